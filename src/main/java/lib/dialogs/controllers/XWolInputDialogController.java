/*
 * setSelectedDevice must run before FXML loading calls initialize, which reads the device to fill
 * the labels and propose a target address. Confirm stays enabled only while that address is valid
 * IPv4 text and the device's type and firmware allow WOL. A press sends the packet on a daemon
 * thread and closes the window. On success the device and its group get status 4, and a second
 * thread polls by SLP until the device answers, then sets status 1. On failure an error alert is
 * shown instead.
 */
package lib.dialogs.controllers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.stage.Stage;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XWolSuccessDialog;
import lib.objects.XDevice;
import lib.utils.SlpUtils;
import lib.utils.WakeOnLanUtils;

/**
 * Asks where the wake-on-LAN packet for an offline device goes (its subnet's broadcast address by
 * default), sends it, marks the device booting and waits until the device reports itself ready.
 */
public class XWolInputDialogController implements Initializable {
    private static final String IPV4_PATTERN = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";
    // The device's SLP reply is awaited this many times before the row is left as it is.
    private static final int MAX_POWER_ON_CHECKS = 120;

    @FXML
    private ToolBar wolDialogHeader;
    @FXML
    private Label deviceNameLabel, macLabel;
    @FXML
    private TextField addressTextField;
    @FXML
    private Button confirmButton, cancelButton;

    /**
     * The dialog's own stage; it is closed by both buttons and moved by dragging the header.
     */
    private Stage caller;
    private XDevice selectedDevice;
    private TreeTableRow selectedRow;
    private ResourceBundle bundle;
    /**
     * Pointer offset from the window's corner, taken at press, so that dragging moves the window
     * without a jump.
     */
    private double initX, initY;

    public void setCaller(Stage caller) {
        this.caller = caller;
    }

    public void setSelectedDevice(XDevice device) {
        this.selectedDevice = device;
    }

    public void setSelectedRow(TreeTableRow row) {
        this.selectedRow = row;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        wolDialogHeader.setOnMousePressed(event -> {
            initX = event.getScreenX() - caller.getX();
            initY = event.getScreenY() - caller.getY();
        });
        wolDialogHeader.setOnMouseDragged(event -> {
            caller.setX(event.getScreenX() - initX);
            caller.setY(event.getScreenY() - initY);
        });
        XFinderLogger.log(Level.FINE, XWolInputDialogController.class.getName() + " Initialize WOL dialog for " + selectedDevice);

        deviceNameLabel.setText(selectedDevice.getDeviceName());
        macLabel.setText(selectedDevice.getMac());
        // Registered before the default text is set, so the proposed address is checked at once
        // and Confirm starts in the matching state.
        addressTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(IPV4_PATTERN)) {
                addressTextField.setStyle("-fx-text-box-border: #ff6130;");
                confirmButton.setDisable(true);
            } else {
                addressTextField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
                confirmButton.setDisable(false);
            }
        });
        // The subnet's broadcast address: 10.99.0.5 gives 10.99.0.255.
        addressTextField.setText(selectedDevice.getIp().replaceFirst("\\.\\d+$", ".255"));
        // Runs after setText, so the listener cannot enable Confirm again for a device that lacks
        // WOL support.
        if (!XFinderGlobal.checkActionSupport(selectedDevice.getDeviceType(), selectedDevice.getFirmwareVersion(), "WOL")) {
            addressTextField.setDisable(true);
            confirmButton.setDisable(true);
        }
    }

    @FXML
    protected void pressConfirmButton(ActionEvent event) {
        // Read on the FX thread before the task starts, because the task runs elsewhere and must
        // not touch controls.
        String address = addressTextField.getText();
        Task<Boolean> sendTask = new Task<Boolean>() {
            @Override
            protected Boolean call() {
                // sendPacket returns false rather than throwing, so the task always succeeds and
                // its value decides the branch.
                return new WakeOnLanUtils(address, selectedDevice.getMac()).sendPacket();
            }
        };
        // Runs on the FX thread, and the input window closes in both branches.
        sendTask.setOnSucceeded(taskEvent -> {
            caller.close();
            if (sendTask.getValue()) {
                new XWolSuccessDialog();
                // Status 4 is set before polling starts, so the rows already carry it during the
                // wait.
                setPowerStatus(4);
                waitForPowerOn();
            } else {
                XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.ERROR, bundle.getString("wolFail"));
                xAlertDialog.setDialogPosToMain();
                xAlertDialog.getDialogStage().show();
            }
        });
        Thread thread = new Thread(sendTask);
        // A daemon thread does not keep the application alive if it quits during the send.
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    protected void pressCancelButton(ActionEvent event) {
        caller.close();
    }

    /**
     * Polls the device by SLP until it reports webReady=Yes, then shows its power buttons again.
     */
    private void waitForPowerOn() {
        String ip = selectedDevice.getIp();
        Thread thread = new Thread(() -> {
            SlpUtils slpUtils = new SlpUtils();
            // The wait lasts as long as 120 calls of isQsanDevicePowerOn take; if none returns
            // true, the thread ends and the status set earlier stays.
            for (int i = 0; i < MAX_POWER_ON_CHECKS; i++) {
                if (slpUtils.isQsanDevicePowerOn(ip)) {
                    // The devices are changed on the FX thread because they are the values of the
                    // table's tree items.
                    Platform.runLater(() -> setPowerStatus(1));
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The device's row and the rows grouped with it (same serial) share one power status.
     */
    private void setPowerStatus(int powerStatus) {
        List<XDevice> devices = new ArrayList<XDevice>();
        devices.add(selectedDevice);
        // Without a row, only the selected device changes.
        TreeItem<XDevice> groupItem = selectedRow == null ? null : selectedRow.getTreeItem();
        if (groupItem != null && groupItem.isLeaf() && groupItem.getParent() != null && !groupItem.getParent().getValue().isRoot()) {
            groupItem = groupItem.getParent();
        }
        if (groupItem != null) {
            devices.add(groupItem.getValue());
            for (TreeItem<XDevice> childItem : groupItem.getChildren()) {
                devices.add(childItem.getValue());
            }
        }
        for (XDevice device : devices) {
            device.setPower(powerStatus);
        }
    }
}
