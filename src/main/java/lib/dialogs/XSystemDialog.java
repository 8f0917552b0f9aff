package lib.dialogs;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XSystemDialogController;
import lib.objects.XDevice;
import lib.objects.XLoginSession;

/**
 * System settings of one device, kept per serial in XFinderGlobal.allSystemDialogController: a
 * second open for the same device shows the kept dialog on the asked tab with fresh data. The
 * controller shows a new dialog once its data is loaded.
 */
public class XSystemDialog {
    private Stage systemDialog;
    private XSystemDialogController xSystemDialogController;

    public XSystemDialog(XDevice device, String ip, String startTab, XLoginSession session,
                         XWaitingDialog xWaitingDialog, String serial) {
        // A kept controller keeps its stage, waiting dialog and system name from the first open;
        // only IP and session are renewed.
        xSystemDialogController = XFinderGlobal.allSystemDialogController.get(serial);
        if (xSystemDialogController != null) {
            xSystemDialogController.setSelectedIp(ip);
            xSystemDialogController.setLoginSession(session);
            // Through the first tab: selecting the tab it was closed on would fire nothing, and
            // the upgrade tab reads the firmware status only when it is entered.
            xSystemDialogController.initialStartTab("systemInfo");
            xSystemDialogController.initialStartTab(startTab);
            xSystemDialogController.refreshSystemDialogInfo();
            // A kept stage is shown here at once, not by the controller after loading.
            xSystemDialogController.getCaller().show();
            return;
        }
        systemDialog = new Stage();
        xSystemDialogController = new XSystemDialogController();

        xSystemDialogController.setCaller(systemDialog);
        xSystemDialogController.setWaitingDialog(xWaitingDialog);
        // The session's DataManager takes the IP, so the IP comes first.
        xSystemDialogController.setSelectedIp(ip);
        xSystemDialogController.setLoginSession(session);
        xSystemDialogController.setSelectedSystemName(device.getDeviceName());
        xSystemDialogController.setSelectedSerial(serial);
        xSystemDialogController.setStartTab(startTab);

        if (XDialogLoader.load(systemDialog, StageStyle.UNDECORATED, "XSystemDialog", xSystemDialogController)) {
            // Only a loaded dialog is kept, so after a failed load the next open builds a new one.
            XFinderGlobal.allSystemDialogController.put(serial, xSystemDialogController);
        }
    }
}
