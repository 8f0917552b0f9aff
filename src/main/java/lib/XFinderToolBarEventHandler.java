/*
 * Handles toolbar clicks by matching the clicked control's localized label to an action: search,
 * about, language, or a device page that needs a selected device. Search clears the shared device
 * list, shows a waiting dialog and starts an SLP search that is given the tree table and the
 * status bar.
 */
package lib;

import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import lib.dialogs.XAboutDialog;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XLanguageDialog;
import lib.dialogs.XLoginDialog;
import lib.dialogs.XWaitingDialog;
import lib.objects.XDevice;
import lib.utils.SlpUtils;

class XFinderToolBarEventHandler implements EventHandler<MouseEvent> {
    private String       action;
    private Stage        mainCaller;
    private TreeTableView         xTreeTableView;
    private Button       xFinderToolBarButton;
    private Hyperlink    xFinderToolBarHyperlink;
    private XDevice      selectedDevice = null;
    private XWaitingDialog xWaitingDialog;
    private XFinderTreeTableViewController       tableViewController;
    private ResourceBundle bundle;

    public XFinderToolBarEventHandler(Stage mainStage, XFinderTreeTableViewController tableViewController, Button button) {
        bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
        mainCaller = mainStage;
        xFinderToolBarButton = button;
        this.tableViewController = tableViewController;
    }

    public void setHyperlink(Hyperlink hyperlink) {
        xFinderToolBarHyperlink = hyperlink;
    }

    /**
     * The label is read at click time and compared with strings from the same bundle, so labels
     * and bundle entries must agree in the current locale. If neither control is set, action stays
     * null and equals throws.
     */
    public void handle(MouseEvent event) {
        if (xFinderToolBarButton != null)
            action = xFinderToolBarButton.getText();
        else if (xFinderToolBarHyperlink != null) {
            action = xFinderToolBarHyperlink.getText();
        }

        XFinderLogger.log(Level.FINE, XFinderToolBarController.class.getName() + " Select tool bar action: " + this.action);
        selectedDevice = tableViewController.getSelectedDevice();
        if (action.equals(bundle.getString("search"))) {
            xTreeTableView = tableViewController.getXFinderTreeTableView();
            // deviceList is static on the table controller class, so clearing it empties the list
            // for every user of that class before the new search starts.
            XFinderTreeTableViewController.deviceList.clear();
            tableViewController.setSelectedDevice(null);
            xWaitingDialog = new XWaitingDialog();
            xWaitingDialog.setDialogPosToMain();
            xWaitingDialog.getDialogStage().show();
            SlpUtils slp = new SlpUtils(xTreeTableView, xWaitingDialog, tableViewController.getStatusBar());
            slp.searchQsanDevice();
        }
        else if (action.equals(bundle.getString("about"))) {
            XAboutDialog xAboutDialog = new XAboutDialog();
        }
        else if (action.equals(bundle.getString("language"))) {
            XLanguageDialog xLanguageDialog = new XLanguageDialog(this.mainCaller);
        }
        else if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
            if (selectedDevice == null) {
                XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.INFORMATION, bundle.getString("alertSelectDevice"));
                xAlertDialog.setDialogPosToMain();
                xAlertDialog.getDialogStage().show();
            }
            else {
                XLoginDialog xLoginDialog = new XLoginDialog(this.action, this.selectedDevice, null);
            }
        }
    }
}
