package lib.dialogs;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.dialogs.controllers.XAddMailDialogController;
import lib.dialogs.controllers.XNotificationDialogController;
import lib.objects.XLoginSession;

/**
 * Adds one mail recipient to the notification dialog that opened it; shown at once.
 */
public class XAddMailDialog {
    private Stage addMailDialog;
    private XAddMailDialogController xAddMailDialogController;

    public XAddMailDialog(String ip, XLoginSession session, XWaitingDialog xWaitingDialog,
                          XNotificationDialogController notificationDialogController) {
        addMailDialog = new Stage();
        xAddMailDialogController = new XAddMailDialogController();

        // XDialogLoader requires every setter to run before it loads the view.
        xAddMailDialogController.setCaller(addMailDialog);
        xAddMailDialogController.setWaitingDialog(xWaitingDialog);
        // The session's DataManager takes the IP, so the IP comes first.
        xAddMailDialogController.setSelectedIp(ip);
        xAddMailDialogController.setLoginSession(session);
        xAddMailDialogController.setNotificationDialogController(notificationDialogController);

        // A failed load only prints the error; the user sees nothing and the waiting dialog is
        // left to the caller.
        if (XDialogLoader.load(addMailDialog, StageStyle.UNDECORATED, "XAddMailDialog", xAddMailDialogController)) {
            addMailDialog.show();
        }
    }
}
