package lib.dialogs;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.dialogs.controllers.XMonitorDialogController;
import lib.objects.XLoginSession;

/**
 * Monitor of one device; the controller shows the dialog once its first data is loaded.
 */
public class XMonitorDialog {
    private Stage monitorDialog;
    private XMonitorDialogController xMonitorDialogController;

    public XMonitorDialog(String ip, XLoginSession session, XWaitingDialog xWaitingDialog) {
        monitorDialog = new Stage();
        xMonitorDialogController = new XMonitorDialogController();

        xMonitorDialogController.setCaller(monitorDialog);
        xMonitorDialogController.setWaitingDialog(xWaitingDialog);
        // The session's DataManager takes the IP, so the IP comes first.
        xMonitorDialogController.setSelectedIp(ip);
        xMonitorDialogController.setLoginSession(session);

        // Not shown here; the controller shows the stage once its data is in. A failed load leaves
        // it unshown and unreported.
        XDialogLoader.load(monitorDialog, StageStyle.UNDECORATED, "XMonitorDialog", xMonitorDialogController);
    }
}
