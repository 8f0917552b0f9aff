/*
 * Redraws the pie chart whenever the choice box selection changes: it prints the old and new
 * choices and passes the new choice string to setPieChart, then stops the running animation only
 * when that choice is "Normal".
 */
package lib.practices;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class pieChartChoiceBoxChangeListener implements ChangeListener<String> {

    private PieChartPracticeController pieChartPracticeController;

    public pieChartChoiceBoxChangeListener(PieChartPracticeController pieChartPracticeController) {
        this.pieChartPracticeController = pieChartPracticeController;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        System.out.println(observable);
        System.out.println("Old choice: " + oldValue);
        System.out.println("New choice: " + newValue);

        // A null selection would throw NullPointerException here, before setPieChart runs.
        String newStringValue = observable.getValue().toString();
        if (oldValue == null) {
            String oldStringValue = "";
        }

        pieChartPracticeController.setPieChart(newStringValue);

        // equals is case-sensitive, so only the exact string "Normal" stops the animation.
        if (newStringValue.equals("Normal")) {
            pieChartPracticeController.stopOldAnimation();
        }

    }
}
