/*
 * Runs a login dialog for one networked storage device and, once the login works, opens the dialog
 * or runs the power action chosen earlier. The device must be set before initialize runs, and the
 * stage, action text and tree row must be set before the user acts. pressConfirmButton checks both
 * fields, then runs checkLogin on a daemon thread. checkLogin posts the credentials to an endpoint
 * picked by device type and turns the reply into a status code. On success, createActionDialog
 * uses the session held in xLoginSession to open a system, monitor or notification dialog, or to
 * send a shutdown or restart request. For shutdown and restart it polls the device in the
 * background and updates power states in the device tree through setPowerStatus.
 */
package lib.dialogs.controllers;

import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XMonitorDialog;
import lib.dialogs.XNotificationDialog;
import lib.dialogs.XSystemDialog;
import lib.dialogs.XWaitingDialog;
import lib.manager.DataManager;
import lib.objects.XDevice;
import lib.objects.XLoginSession;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.controlsfx.control.PopOver;

/**
 * Login results pass between methods through shared fields. The login methods run on a background
 * thread and write response, statusCode, content and xLoginSession. The success handler on the FX
 * thread then reads xLoginSession in createActionDialog.
 */
public class XLoginDialogController implements Initializable {

    @FXML
    private Label accountLabel, passwordLabel;
    @FXML
    private TextField accountTextField;
    @FXML
    private PasswordField passwordPasswordField;
    /**
     * Remember option: when it is ticked on a successful login, the credentials are stored in the
     * session attached to the device; when it is cleared, the device's stored session is removed.
     */
    @FXML
    private CheckBox rebemberCheckBox;
    @FXML
    private Button confirmButton, cancelButton;
    /**
     * Toolbar that serves as the drag handle for moving the caller stage.
     */
    @FXML
    private ToolBar loginDialogHeader;

    /**
     * Stage holding this dialog. It is closed on cancel, on a successful login and when a shutdown
     * or restart is declined, and its position and size place the follow-up alerts.
     */
    private Stage caller;
    public void setCaller(Stage caller) {
        this.caller = caller;
    }

    /**
     * Tree item of the device row. setPowerStatus calls methods on it, so setSelectedRow must
     * receive a real row before a shutdown or restart is confirmed.
     */
    private TreeItem selectedTreeItem = null;

    /**
     * Warning popovers built once in initialDialog and shown by pressConfirmButton when a field is
     * empty.
     */
    private PopOver accountValidPopOver, passwordValidPopOver;

    /**
     * Offset from the pointer to the stage's top-left corner, recorded on press and kept constant
     * while dragging.
     */
    private double initX, initY;
    
    /**
     * Last HTTP reply with its code and body, written by the login methods on the background
     * thread. statusCode is also reused for the NAS shutdown and restart reply.
     */
    private HttpUtils.HttpResponse response = null;
    private int statusCode;
    private String content;

    /**
     * Localized action name. createActionDialog compares it with bundle strings, so it must be the
     * exact text from the same resource bundle.
     */
    private String xFinderAction;
    
    /**
     * Waiting dialog handed to the follow-up dialogs; the login check creates its own.
     */
    private XWaitingDialog xWaitingDialog = new XWaitingDialog();

    /**
     * Session used for later requests. It is loaded from the device in initialDialog and replaced
     * by each successful login, even when remember is off, so the follow-up action gets the new
     * session.
     */
    private XLoginSession xLoginSession;
    private XDevice selectedDevice;
    public void setAction(String xFinderAction) {
        this.xFinderAction = xFinderAction;
    }
    /**
     * Also takes the IP and serial from the device; a later setSelectedIp call overrides that IP.
     * Must run before initialize, which reads the device.
     */
    public void setSelectedDevice(XDevice device) {
        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Set selected device: "+device);
        selectedDevice = device;
        selectedIp = device.getIp();
        selectedSerial = device.getSerial();
    }
    /**
     * The IP addresses every request and poll, the serial goes only to system dialogs, and the
     * device name appears only in the confirmation text.
     */
    private String selectedIp, selectedMac, selectedDeviceName, selectedSerial;
    public void setSelectedIp(String ip){
        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Set selected IP: "+ip);
        selectedIp = ip;
    }
    public void setSelectedMac(String mac){
        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Set selected Mac: "+mac);
        selectedMac = mac;
    }
    /**
     * A null row is ignored and keeps the earlier item. Otherwise the item's value is cast to
     * XDevice without a check.
     */
    public void setSelectedRow(TreeTableRow row) {
        if(row != null) {
            selectedTreeItem = row.getTreeItem();
            XDevice rowItemDevice = (XDevice)selectedTreeItem.getValue();
            selectedDeviceName = rowItemDevice.getDeviceName();
        }
    }
    
    private ResourceBundle bundle;
    /**
     * Login paths for NAS, SAN and AFA SAN devices; TASKBAR_URL is the NAS endpoint for shutdown
     * and restart.
     */
    private static final String LOGIN_URL = "/login/login_auth.php";
    private static final String SAN_LOGIN_URL = "/login.php";
    private static final String AFA_SAN_LOGIN_URL = "/backend/Login/Login.php";
    private static final String TASKBAR_URL = "/app/Desktop/backend/Taskbar.php";
    
    /**
     * Applies powerStatus to the selected item's group. When the status is 0, tree items whose
     * device has isWol false are removed instead of being updated.
     */
    private void setPowerStatus(XDevice device, TreeItem deviceTreeItem, int powerStatus) {
        TreeItem<XDevice> parentTreeItem = null;
        XDevice parentDevice = null;
        TreeItem<XDevice> childTreeItem = null;
        XDevice childDevice = null;
        ObservableList<TreeItem<XDevice>> childrenTreeItems = FXCollections.observableArrayList();
        ObservableList<XDevice> childrenDevices = FXCollections.observableArrayList();
        
        // A leaf stands for one device, and its group is its parent plus all siblings, itself
        // included. A leaf directly under the root forms a group of just itself. A non-leaf item
        // is its own group together with its children.
        if(deviceTreeItem.isLeaf()) {
            parentTreeItem = deviceTreeItem.getParent();
            parentDevice = parentTreeItem.getValue();
            if(!parentDevice.isRoot()) {
                childrenTreeItems = parentTreeItem.getChildren();
            }
            else {
                childrenTreeItems.add(deviceTreeItem);
            }
        }
        else {
            parentTreeItem = deviceTreeItem;
            parentDevice = (XDevice)deviceTreeItem.getValue();
            childrenTreeItems = deviceTreeItem.getChildren();
        }

        // Status 0 removes the group item itself unless its device is the root or isWol, and this
        // removal is immediate. Example: powerStatus 0 for a leaf in a group whose device has
        // isWol false removes the whole group item from its parent. With powerStatus 3 the group
        // device is only marked.
        if(powerStatus == 0 && !parentDevice.isWol() && !parentDevice.isRoot()) {
            XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Remove tree item "+parentTreeItem);
            parentTreeItem.getParent().getChildren().remove(parentTreeItem);
        }
        else {
            childrenDevices.add(parentDevice);
        }

        // Children with isWol false are removed when the status is 0; the others are queued for
        // the update. Removal is deferred with Platform.runLater so the children list does not
        // change while this iterator walks it.
        for (Iterator<TreeItem<XDevice>> iterator = childrenTreeItems.iterator(); iterator.hasNext(); ) {
            childTreeItem = iterator.next();
            childDevice = childTreeItem.getValue();
            if(powerStatus == 0 && !childDevice.isWol()) {
                XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Remove tree item "+childTreeItem);
                TreeItem tempItem = childTreeItem;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() { tempItem.getParent().getChildren().remove(tempItem); }
                });
            }
            else { childrenDevices.add(childDevice); }
        }

        // Every kept device, starting with the group device when it was kept, receives the new
        // status.
        for (Iterator<XDevice> iterator = childrenDevices.iterator(); iterator.hasNext(); ) {
            childDevice = iterator.next();

            XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Change " + childDevice + " to power status " + Integer.toString(powerStatus));
            childDevice.setPower(powerStatus);
        }
    }
    
    /**
     * Called by the FXML loader after injection. It dereferences selectedDevice, so
     * setSelectedDevice must already have been called. The drag handlers read caller, which only
     * has to be set before the first drag.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        // Example: with the stage at x 100, a press at screen x 130 gives initX 30; dragging to
        // screen x 200 then moves the stage to x 170.
        loginDialogHeader.setOnMousePressed(event -> {
            initX = event.getScreenX() - caller.getX();
            initY = event.getScreenY() - caller.getY();
        });
        loginDialogHeader.setOnMouseDragged(event -> {
            caller.setX(event.getScreenX() - initX);
            caller.setY(event.getScreenY() - initY);
        });
        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Initailize login dialog for " + selectedDevice.toString());
        initialDialog();
    }

    /**
     * Builds the two warning popovers from localized text and wires the field events. It relies on
     * bundle and selectedDevice being set already.
     */
    private void initialDialog() {
        ImageView accountImageView = new ImageView("/images/popover-warning.png");
        ImageView passwordImageView = new ImageView("/images/popover-warning.png");
        HBox accountHBox = new HBox(5, accountImageView, new Label(bundle.getString("enterAccountPopOver")));
        HBox passwordHBox = new HBox(5, passwordImageView, new Label(bundle.getString("enterPasswordPopOver")));
        accountHBox.setAlignment(Pos.CENTER_LEFT);
        passwordHBox.setAlignment(Pos.CENTER_LEFT);
        
        accountValidPopOver = new PopOver(accountHBox);
        passwordValidPopOver = new PopOver(passwordHBox);
        xLoginSession = selectedDevice.getLoginSession();
        
        // Clicking a field dismisses its warning unless the user detached the popover.
        accountTextField.setOnMouseClicked(event -> {
            if(accountValidPopOver != null && (!accountValidPopOver.isDetached())) {
                accountValidPopOver.hide();
            }
            
        });
        passwordPasswordField.setOnMouseClicked(event -> {
            if(passwordValidPopOver != null && (!passwordValidPopOver.isDetached())) {
                passwordValidPopOver.hide();
            }
        });
        // Pressing Enter in the password field submits, just like the confirm button.
        passwordPasswordField.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.ENTER) {
                pressConfirmButton(event);
            }
        });
        
        // A stored session fills in both fields and ticks remember. Its ports are refreshed from
        // the device, so later requests use the device's current ports.
        if(xLoginSession != null) {
            xLoginSession.setHttpPort(selectedDevice.getHttpPort());
            xLoginSession.setHttpsPort(selectedDevice.getHttpsPort());
            accountTextField.setText(xLoginSession.getUsername());
            passwordPasswordField.setText(xLoginSession.getPassword());
            rebemberCheckBox.setSelected(true);
        }
    }

    /**
     * Posts op=login with the credentials as a form to the NAS login path on the HTTP port. Only a
     * 200 reply is parsed, as JSON, into a new session, and a false success flag turns the code
     * into 401. Other codes are returned unchanged. pressConfirmButton treats 302 as success and
     * every code except 401 as a connection error.
     */
    private int loginToNAS(String account, String password) {
        HttpUtils httpUtils = new HttpUtils();
        JsonUtils jsonUtils = new JsonUtils();
        response = httpUtils.sendReuest("POST", selectedIp, selectedDevice.getHttpPort(), LOGIN_URL, null,
                (new FormBody.Builder()).add("op", "login").add("username", account).add("password", password).build());
        statusCode = response.getResponseStatusCode();
        content = response.getResponseContent();
        if(statusCode == 200) {
            xLoginSession = jsonUtils.parseJsonString(content, XLoginSession.class);
            xLoginSession.setHttpPort(selectedDevice.getHttpPort());
            xLoginSession.setHttpsPort(selectedDevice.getHttpsPort());
            if(!xLoginSession.isSuccess()){
                statusCode = 401;
            } else {
                // Remembered credentials are read from the fields, which hold the same text as
                // account and password. Without remember, the device's stored session is cleared,
                // but xLoginSession still keeps the new session for the action.
                if (rebemberCheckBox.isSelected()) {
                    xLoginSession.setUsername(accountTextField.getText());
                    xLoginSession.setPassword(passwordPasswordField.getText());
                    selectedDevice.setLoginSession(xLoginSession);
                } else {
                    selectedDevice.setLoginSession(null);
                }
            }
        }
        return statusCode;
    }
    /**
     * Posts a login form with lang_sel set to en to the SAN path. Any code below 400, redirects
     * included, is checked further: the Login-Check header must contain success, otherwise the
     * code becomes 401. Any exception while reading it also gives 401. On success the session id
     * is the raw Set-Cookie header value. Codes of 400 and above are returned unchanged.
     */
    private int loginToSAN(String account, String password) {
        HttpUtils httpUtils = new HttpUtils();
        response = httpUtils.sendReuest("POST", selectedIp, selectedDevice.getHttpPort(), SAN_LOGIN_URL, null,
                (new FormBody.Builder()).add("login", "login").add("username", account).add("password", password).add("lang_sel", "en").build());
        statusCode = response.getResponseStatusCode();
        if (statusCode < 400) {
            try {
                boolean loginvalid = (response.getResponseHeaders("Login-Check").indexOf("success") >= 0);
                if (loginvalid) {
                    System.out.println("Login success");
                    xLoginSession = new XLoginSession();
                    xLoginSession.setSessionId(response.getResponseHeaders("Set-Cookie"));
                    if (rebemberCheckBox.isSelected()) {
                        xLoginSession.setUsername(accountTextField.getText());
                        xLoginSession.setPassword(passwordPasswordField.getText());
                        selectedDevice.setLoginSession(xLoginSession);
                    } else {
                        selectedDevice.setLoginSession(null);
                    }
                } else {
                    System.out.println("Login fail");
                    statusCode = 401;
                }
            } catch (Exception exception) {
                System.out.println(exception);
                statusCode = 401;
            }
        }
        return statusCode;
    }
    
        /**
         * Posts the same form as the NAS login, but to the AFA SAN path. Only a 200 reply is
         * examined, and there only the JSON success field decides; false turns the code into 401.
         * As with SAN, the session id is the raw Set-Cookie header value.
         */
        private int loginToAFASAN(String account, String password) {
        HttpUtils httpUtils = new HttpUtils();
        response = httpUtils.sendReuest("POST", selectedIp, selectedDevice.getHttpPort(), AFA_SAN_LOGIN_URL, null,
                (new FormBody.Builder()).add("op", "login").add("username", account).add("password", password).build());
        statusCode = response.getResponseStatusCode();
        System.out.println("headers: \n" + response.getRawResponseHeaders());
        if (statusCode == 200) {
            content = response.getResponseContent();
            if ((new JsonUtils()).parseJsonString(content).get("success").asBoolean()) {
                xLoginSession = new XLoginSession();
                xLoginSession.setSessionId(response.getResponseHeaders("Set-Cookie"));
                if (rebemberCheckBox.isSelected()) {
                    xLoginSession.setUsername(accountTextField.getText());
                    xLoginSession.setPassword(passwordPasswordField.getText());
                    selectedDevice.setLoginSession(xLoginSession);
                } else {
                    selectedDevice.setLoginSession(null);
                }
            } else {
                statusCode = 401;
            }
        }
        return statusCode;
    }
    /**
     * Runs on the CheckLoginTask thread, reads both fields from there and picks the login routine
     * by device type. An unknown type returns 400, which pressConfirmButton reports as a
     * connection error.
     */
    private int checkLogin() {
        int tempStatusCode;
        String account = accountTextField.getText();
        String password = passwordPasswordField.getText();
        switch (selectedDevice.getDeviceType()) {
            case XDevice.TYPE_SAN: // SAN
                tempStatusCode = loginToSAN(account, password);
                break;
            case XDevice.TYPE_NAS: // NAS
                tempStatusCode = loginToNAS(account, password);
                break;
            case XDevice.TYPE_AFA_SAN: // AFA SAN
                tempStatusCode = loginToAFASAN(account, password);
                break;
            default:
                tempStatusCode = 400;
                break;
        }
        return tempStatusCode;
    }

    /**
     * Dispatches on the action text. System, device name, network, password and upgrade each open
     * an XSystemDialog on a matching page, with system and device name both on systemInfo. Monitor
     * and notification open their own dialogs. When this is called from the login handler the
     * caller stage is already closed, but its position and size still place the confirmation
     * alerts.
     */
    public void createActionDialog() {
        
        DataManager dataManager;
        // DataManager carries the session and IP; only the NAS shutdown and restart requests use
        // it.
        dataManager = new DataManager(xLoginSession, selectedIp);
        
        if (xFinderAction.equals(bundle.getString("system"))) {
            new XSystemDialog(selectedDevice, selectedIp, "systemInfo", xLoginSession, xWaitingDialog, selectedSerial);
        }
        else if (xFinderAction.equals(bundle.getString("deviceNameSetting"))) {
            new XSystemDialog(selectedDevice, selectedIp, "systemInfo", xLoginSession, xWaitingDialog, selectedSerial);
        }
        else if (xFinderAction.equals(bundle.getString("networkSetting"))) {
            new XSystemDialog(selectedDevice, selectedIp, "network", xLoginSession, xWaitingDialog, selectedSerial);
        }
        else if (xFinderAction.equals(bundle.getString("changePassword"))) {
            new XSystemDialog(selectedDevice, selectedIp, "password", xLoginSession, xWaitingDialog, selectedSerial);
        }
        else if (xFinderAction.equals(bundle.getString("upgradeFirmware"))) {
            new XSystemDialog(selectedDevice, selectedIp, "upgrade", xLoginSession, xWaitingDialog, selectedSerial);
        }
        else if (xFinderAction.equals(bundle.getString("monitor"))) {
            new XMonitorDialog(selectedIp, xLoginSession, xWaitingDialog);
        }
        else if (xFinderAction.equals(bundle.getString("notification"))) {
            new XNotificationDialog(selectedIp, xLoginSession, xWaitingDialog);
        }
        else if (xFinderAction.equals(bundle.getString("shutdown"))) {
            XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.CONFIRMATION, bundle.getString("shutdownConfirmStatement")+" "+selectedDeviceName+"?");
            xAlertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            xAlertDialog.getDialogStage().showAndWait();
            // If the user confirms, the request is sent according to device type; otherwise the
            // else branch closes the caller. SAN and AFA SAN requests carry the session id as a
            // Cookie header and count as sent without their reply being read. NAS goes through
            // DataManager and needs a 200. An unknown type leaves success false, so nothing
            // further happens.
            if(xAlertDialog.isConfirm()) {
                HttpUtils httpUtils = new HttpUtils();
                XDevice device = selectedDevice;
                final TreeItem deviceTreeItem = selectedTreeItem;
                boolean success = false;
                String checkAliveTarget = "";
                switch (device.getDeviceType()) {
                    case XDevice.TYPE_SAN: // SAN
                        httpUtils.sendReuest("POST", selectedIp, device.getHttpPort(), "/index.php", (new Headers.Builder()).add("Cookie", xLoginSession.getSessionId()).build(),
                                (new FormBody.Builder()).add("page", "system").add("op", "mt").add("act", "SHUTDOWN").build());
                        success = true;
                        // Each type has its own address to poll: the SAN login page, fixed port
                        // 13080 for NAS, or the root of the AFA SAN HTTP port.
                        checkAliveTarget = "http://"+selectedIp+":"+device.getHttpPort()+SAN_LOGIN_URL;
                        break;
                    case XDevice.TYPE_NAS: // NAS
                        statusCode = dataManager.sendRequest("POST", TASKBAR_URL, dataManager.genRequestBody("{\"op\":\"shutdown\"}")).getResponseStatusCode();
                        success = statusCode==200;
                        checkAliveTarget = "http://"+selectedIp+":"+"13080";
                        break;
                    case XDevice.TYPE_AFA_SAN: // AFA SAN
                        httpUtils.sendReuest("POST", selectedIp, device.getHttpPort(), "/backend/Account/Account.php",
                            (new Headers.Builder()).add("Cookie", xLoginSession.getSessionId()).build(),
                            (new FormBody.Builder()).add("op", "shutdown").build());
                        success = true;
                        checkAliveTarget = "http://"+selectedIp+":"+ device.getHttpPort();
                        break;
                }
                if(success) {
                    // Status 3 marks the group while the shutdown is under way, before the poll
                    // settles on 0 or 1.
                    setPowerStatus(device, deviceTreeItem, 3);
                    final String checkAlive = checkAliveTarget;
                    final XDevice checkDevice = device;
                    // The task's success and failure handlers run on the FX thread, so the result
                    // handler may change the tree; the extra runLater only defers the change.
                    Task task = new Task<Boolean>() {
                        {
                            setOnSucceeded((WorkerStateEvent event) -> {
                                XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Shutdown task success event: "+event);
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Off once it went down; a device still reachable stays on.
                                        setPowerStatus(checkDevice, deviceTreeItem, getValue() ? 0 : 1);
                                    }
                                });
                            });
                            setOnFailed((WorkerStateEvent event) -> {
                                XFinderLogger.log(Level.SEVERE, XLoginDialogController.class.getName()+" Shutdown task failed.", this.getException());
                            });
                        }
                        @Override
                        protected Boolean call() throws Exception {
                            boolean turnOff = false;
                            Thread.sleep(2000); // Wait for the device to react.
                            int i = 0;
                            while(i<600) {
                                if(isCancelled()) { break; }
                                turnOff = !XFinderGlobal.isServiceReachable(checkAlive);
                                System.out.print(selectedIp + " isDevicePowerOn? ");
                                System.out.println(!turnOff);
                                if (turnOff) { break; }
                                Thread.sleep(1000); // Wait for the device to react.
                                i++;
                            }
                            // This 20 s pause runs even after a cancel or a timeout.
                            Thread.sleep(20000);
                            return turnOff;
                        }
                    };
                    Thread th = new Thread(task);
                    th.setDaemon(true);
                    th.start();
                }
            }
            else { caller.close(); }
        }
        else if (xFinderAction.equals(bundle.getString("restart"))) {
            XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.CONFIRMATION, bundle.getString("restartConfirmStatement")+" "+selectedDeviceName+"?");
            xAlertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            xAlertDialog.getDialogStage().showAndWait();
            if(xAlertDialog.isConfirm()) {
                HttpUtils httpUtils = new HttpUtils();
                XDevice device = selectedDevice;
                final TreeItem deviceTreeItem = selectedTreeItem;
                boolean success = false;
                String checkAliveTarget = "";
                switch(device.getDeviceType()) {
                    case XDevice.TYPE_SAN: // SAN
                        httpUtils.sendReuest("POST", selectedIp, device.getHttpPort(), "/index.php", (new Headers.Builder()).add("Cookie", xLoginSession.getSessionId()).build(),
                                (new FormBody.Builder()).add("page", "system").add("op", "mt").add("act", "REBOOT").build());
                        success = true;
                        checkAliveTarget = "http://"+selectedIp+":"+device.getHttpPort()+SAN_LOGIN_URL;
                        break;
                    case XDevice.TYPE_NAS: // NAS
                        statusCode = dataManager.sendRequest("POST", TASKBAR_URL, dataManager.genRequestBody("{\"op\":\"restart\"}")).getResponseStatusCode();
                        success = statusCode==200;
                        checkAliveTarget = "http://"+selectedIp+":"+"13080";
                        break;
                    case XDevice.TYPE_AFA_SAN: // AFA SAN
                        System.out.println("owwwwwww "+selectedIp);
                        httpUtils.sendReuest("POST", selectedIp, device.getHttpPort(), "/backend/Account/Account.php",
                            (new Headers.Builder()).add("Cookie", xLoginSession.getSessionId()).build(),
                            (new FormBody.Builder()).add("op", "reboot").add("ctrl", "ALL").build());
                        success = true;
                        checkAliveTarget = "http://"+selectedIp+":"+ device.getHttpPort();
                        break;
                }
                if(success) {
                    // Status 2 marks the group while the restart is under way, before the poll
                    // settles on 1 or 0.
                    setPowerStatus(device, deviceTreeItem, 2);
                    final String checkAlive = checkAliveTarget;
                    final XDevice checkDevice = device;
                    Task task = new Task<Boolean>() {
                        {
                            setOnSucceeded((WorkerStateEvent event) -> {
                                XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Restart task success event: "+event);
                                // Back on, or still on when it never went down; else off.
                                setPowerStatus(checkDevice, deviceTreeItem, getValue() ? 1 : 0);
                            });
                            setOnFailed((WorkerStateEvent event) -> {
                                XFinderLogger.log(Level.SEVERE, XLoginDialogController.class.getName()+" Restart task failed.", this.getException());
                            });
                        }
                        @Override
                        protected Boolean call() throws Exception {
                            // Example: a device that never drops is checked every 5 s up to 600
                            // times, about 50 minutes, and reported true. One that drops gets up
                            // to 600 more checks 5 s apart, another 50 minutes, and is reported
                            // false if it never returns.
                            boolean bootUp = false;
                            Thread.sleep(2000); // Wait for the device to react.
                            int i = 0;
                            // Wait until the device goes down, then poll until it is reachable again; a device
                            // that does not go down within as many polls is left as on.
                            do {
                                System.out.println(selectedIp + " isDevicePowerOn? ");
                                bootUp = XFinderGlobal.isServiceReachable(checkAlive);
                                if(!bootUp) {
                                    // Resetting i gives the wait for the reboot its own full 600
                                    // polls, however many came before. The break after the loop
                                    // also ends the outer loop.
                                    i=0;
                                    while(i<600) {
                                        if(isCancelled()) { break; }
                                        bootUp =  XFinderGlobal.isServiceReachable(checkAlive);
                                        System.out.print(selectedIp + " isDevicePowerOn? ");
                                        System.out.println(bootUp);
                                        if (bootUp) { break; }
                                        Thread.sleep(5000); // Wait for the device to react.
                                        i++;
                                    }
                                    break;
                                }
                                Thread.sleep(5000); // Wait for the device to react.
                            } while (++i < 600 && !isCancelled());

                            return bootUp;
                        }
                    };
                    Thread th = new Thread(task);
                    th.setDaemon(true);
                    th.start();
                }
            }
            else { caller.close(); }
        }
        else {
            XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Unknown action type.");
        }
    }

    /**
     * FXML key handler: only Enter submits.
     */
    @FXML
    protected void pressKeyboard(KeyEvent event) {
        if(event.getCode()== KeyCode.ENTER) { pressConfirmButton(event); }
    }
    /**
     * Checks the account first and then the password for emptiness, showing one warning popover at
     * a time. Only when both are filled does it start the login. Length counts characters, so
     * whitespace alone passes.
     */
    @FXML
    protected void pressConfirmButton(Event event) {
       if(accountTextField.getLength()==0){
            accountValidPopOver.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);
            accountValidPopOver.setFadeOutDuration(new Duration(100));
            accountValidPopOver.show(accountTextField);
        }
        else if(passwordPasswordField.getLength()==0){
            passwordValidPopOver.setArrowLocation(PopOver.ArrowLocation.LEFT_CENTER);
            passwordValidPopOver.setFadeOutDuration(new Duration(100));
            passwordValidPopOver.show(passwordPasswordField);
        }
        else {
            // The login runs on a daemon thread so the FX thread stays responsive and an
            // unfinished check does not keep the JVM alive. The waiting dialog tracks this task's
            // progress.
            Task<Integer> checkLoginTask = new CheckLoginTask();
            XWaitingDialog checkLoginWaitingDialog = new XWaitingDialog();
            checkLoginWaitingDialog.activateProgressBar(checkLoginTask);
            checkLoginWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            checkLoginWaitingDialog.getDialogStage().show();
            checkLoginTask.setOnSucceeded((WorkerStateEvent t) -> {
                XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" checkLoginTask run success event: "+t);
                // 200 and 302 count as success and close both dialogs before the action opens. 401
                // warns of a bad login and leaves this dialog open for another try. 400 and any
                // other code report a connection error.
                switch (checkLoginTask.getValue()) {
                    case 200:
                    case 302:
                        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Check login : Success.");
                        checkLoginWaitingDialog.getDialogStage().close();
                        caller.close();
                        createActionDialog();
                        break;
                    case 401:
                        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Check login : Fail.");
                        XAlertDialog xAlertFail = new XAlertDialog(Alert.AlertType.WARNING, bundle.getString("loginFail"));
                        xAlertFail.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
                        xAlertFail.getDialogStage().show();
                        checkLoginWaitingDialog.getDialogStage().close();
                        break;
                    case 400:
                    default:
                        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Check login : Connection Error.");
                        XAlertDialog xAlertError = new XAlertDialog(Alert.AlertType.ERROR, bundle.getString("connectionError"));
                        xAlertError.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
                        xAlertError.getDialogStage().show();
                        checkLoginWaitingDialog.getDialogStage().close();
                        break;
                }
            });
            // An exception thrown by checkLogin ends up here and is also reported as a connection
            // error.
            checkLoginTask.setOnFailed((WorkerStateEvent t) -> {
                XFinderLogger.log(Level.SEVERE, XLoginDialogController.class.getName()+" checkLoginTask failed.", checkLoginTask.getException());
                XAlertDialog xAlertError = new XAlertDialog(Alert.AlertType.ERROR, bundle.getString("connectionError"));
                xAlertError.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
                xAlertError.getDialogStage().show();
                checkLoginWaitingDialog.getDialogStage().close();
            });
            Thread th = new Thread(checkLoginTask);
            th.setDaemon(true);
            th.start();
        }
    }

    /**
     * Closes the stage without touching the device's stored session.
     */
    @FXML
    protected void pressCancelButton(ActionEvent event) {
        XFinderLogger.log(Level.FINE, XLoginDialogController.class.getName()+" Press cancel on login dialog. "+event);
        caller.close();
    }
    
    /**
     * Inner task so that checkLogin can use the controller's fields. Its value is the status code
     * returned by the chosen login routine.
     */
    class CheckLoginTask extends Task<Integer> {
        public CheckLoginTask () {}
        @Override
        protected Integer call() throws InterruptedException {
            return checkLogin();
        }
    }
    
}
