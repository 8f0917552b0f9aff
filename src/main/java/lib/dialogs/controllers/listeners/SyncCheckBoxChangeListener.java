/*
 * Switches the system time controls between automatic sync and manual entry as the sync check box
 * changes. It also records on the controller whether the chosen mode differs from the one stored
 * in the system info, which decides whether a time update must be posted.
 */
package lib.dialogs.controllers.listeners;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;

import lib.dialogs.controllers.XSystemDialogController;

public class SyncCheckBoxChangeListener implements ChangeListener<Boolean>  {
    private XSystemDialogController controller;
    private ComboBox syncComboBox;
    private ComboBox hourComboBox;
    private ComboBox minuteComboBox;
    private ComboBox secondComboBox;
    private ComboBox timePeriodComboBox;
    private DatePicker systemDatePicker;
    private boolean selectedValue;

    /**
     * The controls are read from the controller once, so it must have created them before this
     * listener is built.
     */
    public SyncCheckBoxChangeListener(XSystemDialogController controller) {
        this.controller = controller;
        syncComboBox = controller.getSyncComboBox();
        timePeriodComboBox = controller.getTimePeriodComboBox();
        hourComboBox = controller.getHourComboBox();
        minuteComboBox = controller.getMinuteComboBox();
        secondComboBox = controller.getSecondComboBox();
        systemDatePicker = controller.getSystemDatePicker();
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        selectedValue = observable.getValue();
        System.out.println(observable);
        System.out.println("Old choice: " + oldValue);
        System.out.println("New choice: " + newValue);
        // Example: with sync stored as true, unchecking gives false against true, so a post is
        // needed; checking the box again clears the flag.
        controller.setNeedTimePost((newValue != controller.getXSystem().xInfo.isSync()) ? true : false);
        // Checked enables only the sync combo box; unchecked enables the manual date and time
        // controls and disables the sync combo box.
        if (selectedValue) {
            timePeriodComboBox.setDisable(true);
            hourComboBox.setDisable(true);
            minuteComboBox.setDisable(true);
            secondComboBox.setDisable(true);
            systemDatePicker.setDisable(true);
            syncComboBox.setDisable(false);
        } else {
            timePeriodComboBox.setDisable(false);
            hourComboBox.setDisable(false);
            minuteComboBox.setDisable(false);
            secondComboBox.setDisable(false);
            systemDatePicker.setDisable(false);
            syncComboBox.setDisable(true);
        }
    }

}
