/*
 * Restarts the line chart whenever the choice box selection changes: it prints the old and new
 * choices, stops the running animation, clears the data series, then calls setLineChart with the
 * new choice parsed by Integer.valueOf, which throws NumberFormatException for a non-numeric
 * choice after the series is cleared.
 */
package lib.practices;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class choiceBoxChangeListener implements ChangeListener<String> {

    private LineChartPracticeController lineChartPracticeController;

    public choiceBoxChangeListener(LineChartPracticeController lineChartPracticeController) {
        this.lineChartPracticeController = lineChartPracticeController;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        System.out.println(observable);
        System.out.println("Old choice: " + oldValue);
        System.out.println("New choice: " + newValue);

        // A null selection would throw NullPointerException here, before anything is stopped or
        // cleared.
        String newStringValue = observable.getValue().toString();
        if (oldValue == null) {
            String oldStringValue = "";
        }

        lineChartPracticeController.stopOldAnimation();
        lineChartPracticeController.getDataSeries().getData().clear();
        lineChartPracticeController.setLineChart(Integer.valueOf(newStringValue));
    }
}
