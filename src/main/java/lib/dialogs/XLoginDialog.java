package lib.dialogs;

import javafx.scene.control.TreeTableRow;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XLoginDialogController;
import lib.objects.XDevice;

/**
 * Login to a device before the given action (a bundle text such as "System" or "Shutdown") runs;
 * shown at once, where the device's type and firmware allow a login.
 */
public class XLoginDialog {
    private Stage loginDialog;
    private XLoginDialogController xLoginDialogController;

    public XLoginDialog(String action, XDevice device, TreeTableRow selectedRow) {
        // An unsupported device gets no dialog and no message; getDialogStage then returns null.
        if (!XFinderGlobal.checkActionSupport(device.getDeviceType(), device.getFirmwareVersion(), "login")) {
            return;
        }
        loginDialog = new Stage();
        xLoginDialogController = new XLoginDialogController();

        // initialize() reads the device, and the action decides what follows the login.
        xLoginDialogController.setCaller(loginDialog);
        xLoginDialogController.setSelectedDevice(device);
        xLoginDialogController.setSelectedRow(selectedRow);
        xLoginDialogController.setAction(action);

        // A failed load leaves the stage unshown, with the error printed only.
        if (XDialogLoader.load(loginDialog, StageStyle.UNDECORATED, "XLoginDialog", xLoginDialogController)) {
            loginDialog.show();
        }
    }

    public Stage getDialogStage() {
        return loginDialog;
    }
}
