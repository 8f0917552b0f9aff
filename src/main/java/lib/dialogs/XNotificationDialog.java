package lib.dialogs;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.dialogs.controllers.XNotificationDialogController;
import lib.objects.XLoginSession;

/**
 * Mail notification settings of one device; the controller shows the dialog once they are loaded.
 */
public class XNotificationDialog {
    private Stage notificationDialog;
    private XNotificationDialogController xNotificationDialogController;

    public XNotificationDialog(String ip, XLoginSession session, XWaitingDialog xWaitingDialog) {
        notificationDialog = new Stage();
        xNotificationDialogController = new XNotificationDialogController();

        xNotificationDialogController.setCaller(notificationDialog);
        xNotificationDialogController.setWaitingDialog(xWaitingDialog);
        // The session's DataManager takes the IP, so the IP comes first.
        xNotificationDialogController.setSelectedIp(ip);
        xNotificationDialogController.setLoginSession(session);

        // Not shown here; the controller shows the stage once the settings are loaded. A failed
        // load leaves it unshown and unreported.
        XDialogLoader.load(notificationDialog, StageStyle.UNDECORATED, "XNotificationDialog", xNotificationDialogController);
    }
}
