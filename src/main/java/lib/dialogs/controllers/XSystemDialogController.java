/*
 * Drives a JavaFX dialog that reads a device's name, date and time, network interfaces and
 * firmware status over HTTP through a DataManager, shows them across four tabs, and posts the
 * user's edits back. The owner sets the stage, waiting dialog, selected IP, login session and
 * start tab; initialize then shows the waiting dialog, and a short background task queues
 * initialDialog on the FX thread, which wires the listeners and runs the loading requests. Control
 * listeners compare each edit with the loaded value and raise one of four need...Post flags. The
 * Apply tasks read these flags to decide what to send, the tab listener reads them to warn about
 * unapplied edits, and success, cancel or refresh clears them. A firmware upgrade chains a
 * download or a chunked upload into a polling upgrade task, while a shared Runnable polls the
 * firmware status every ten seconds and is suspended while those tasks run.
 */
package lib.dialogs.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.controllers.listeners.SyncCheckBoxChangeListener;
import lib.manager.DataManager;
import lib.objects.XLoginSession;
import lib.objects.XSystem;
import lib.objects.XTimeZone;
import lib.objects.XUpgrade;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class XSystemDialogController implements Initializable {

    @FXML
    private TextField deviceNameTextField;

    @FXML
    private CheckBox syncCheckBox;

    @FXML
    private ComboBox syncComboBox;

    @FXML
    private ComboBox timeZoneComboBox;

    @FXML
    private ComboBox hourComboBox;

    @FXML
    private ComboBox minuteComboBox;

    @FXML
    private ComboBox secondComboBox;

    @FXML
    private ComboBox timePeriodComboBox;

    @FXML
    private DatePicker systemDatePicker;

    @FXML
    private Button applySystemButton;

    @FXML
    private Button cancelSystemButton;

    @FXML
    private TabPane networkTabPane;

    @FXML
    private Button applyNetworkButton;

    @FXML
    private Button cancelNetworkButton;

    @FXML
    private PasswordField newPasswordField;

    @FXML
    private PasswordField confirmPasswordField;

    @FXML
    private Button applyPasswordButton;

    @FXML
    private Button cancelPasswordButton;

    @FXML
    private Label statusLabel;

    @FXML
    private TextField upgradePathTextField;

    @FXML
    private Button browseButton;

    @FXML
    private RadioButton autoRadioButton;

    @FXML
    private RadioButton manualRadioButton;

    @FXML
    private Hyperlink downloadHyperlink;

    @FXML
    private Button upgradeButton;

    @FXML
    private Button cancelUpgradeButton;

    @FXML
    private VBox systemVBox;

    @FXML
    private Tab systemInfoTab;

    @FXML
    private Tab networkTab;

    @FXML
    private Tab passwordTab;

    @FXML
    private Tab upgradeTab;

    @FXML
    private TabPane systemTabPane;

    @FXML
    private ToolBar systemDialogHeader;

    /**
     * One upload part is 1024 * 1024 = 1,048,576 bytes. UploadTask divides the chosen file by this
     * size to count its parts, so a 2.5 MiB file of 2,621,440 bytes is sent as 3 parts.
     */
    final private static long CHUNK_SIZE = 1024 * 1024;

    /**
     * Request paths handed to systemManager. A single path serves several operations, and the "op"
     * field in the request body chooses which one; for example, UPGRADE_URL serves get_fw_info,
     * get_fw_version_status, download, upload and upgrade calls.
     */
    final private static String SYSTEM_INFO_URL = "/app/ControlPanel/subapp/System/backend/generalsetting/System.php";
    final private static String TIME_URL = "/app/ControlPanel/subapp/System/backend/generalsetting/DateTime.php";
    final private static String NETWORK_URL = "/app/ControlPanel/subapp/System/backend/network/Interface.php";
    final private static String UPGRADE_URL = "/app/ControlPanel/subapp/System/backend/maintenance/Upgrade.php";
    /**
     * Media type of the raw byte part in each multipart upload request that UploadTask builds.
     */
    final private static MediaType STREAM_TYPE = MediaType.
            parse("application/octet-stream");

    /**
     * Dirty flags, one per apply group. Listeners set a flag when a control differs from the
     * loaded value. An Apply task sends only its own flagged group, and the tab listener warns
     * when another tab still has a flag set. Success handlers, pressCancelButton,
     * refreshSystemDialogInfo and RefreshTask clear them.
     */
    private boolean needSystemPost = false;
    private boolean needTimePost = false;
    private boolean needInterfacePost = false;
    private boolean needPasswordPost = false;

    /**
     * Offset between the pointer and the caller stage's top-left corner, recorded when the header
     * is pressed and used while it is dragged.
     */
    private double initX;
    private double initY;

    /**
     * Last response and its body text. Every request overwrites them, from the FX thread and from
     * the background tasks alike, so each method reads content right after its own sendRequest.
     */
    private String content;
    private String startTab;
    /**
     * Text of the selected network sub-tab, which is the interface name. ApplyNetworkChangeTask
     * turns it into an id through getLanId.
     */
    private String selectedSystemName;
    private String selectedIp;
    private String selectedSerial;
    private String selectedLan;
    private String selectedLanType;
    /**
     * isConnectedLan is true while the selected sub-tab's interface has the address in selectedIp.
     * isChangeConnectedIp records that this interface's settings were edited. When both are set, a
     * successful network apply closes the dialog instead of reloading it.
     */
    private Boolean isConnectedLan = false;
    private Boolean isChangeConnectedIp = false;
    /**
     * Pending network values for the next apply. Whichever radio or address listener ran last, on
     * any sub-tab, writes them. selectedLanType holds the localized label of the chosen type, not
     * the op value.
     */
    private boolean selectedLanIsTbt;
    private String ipTextFieldString;
    private String maskTextFieldString;
    private String gatewayTextFieldString;
    /**
     * File picked in pressBrowseButton; UploadTask reads it.
     */
    private File selectedFile;

    private Stage caller;
    private ResourceBundle bundle;
    /**
     * Set in initialDialog before initialStartTab selects a tab through it; it stays null until
     * then.
     */
    private SingleSelectionModel<Tab> selectionModel = null;
    private Headers requestHeaders = null;
    private HttpUtils.HttpResponse response = null;
    private XWaitingDialog xWaitingDialog;
    private XLoginSession xLoginSession = null;
    private DataManager systemManager = null;
    /**
     * Groups the auto and manual upgrade radios. Its listener copies the selection into
     * selectedUpgradeButton, which becomes null when the toggle is cleared.
     */
    private ToggleGroup upgradeToggleGroup = new ToggleGroup();
    private RadioButton selectedUpgradeButton = null;
    private JsonUtils jsonUtils = new JsonUtils();
    private XSystem xSystem = null;
    /**
     * Built once in initialize from bundle texts and reused. Each use repositions the alert over
     * the caller before showing it.
     */
    private XAlertDialog applySuccessAlert;
    private XAlertDialog applyFailAlert;
    private XAlertDialog changeNotApplyAlert;
    /**
     * Result of the get_fw_info request. DownloadTask sends its version as cur_version.
     */
    private XUpgrade.FirmwareInfo firmwareInfo = null;
    /**
     * Loaded in setCaller. Each entry pairs a display string (getTzList), shown in
     * timeZoneComboBox, with the configuration value (getTzConf) that the device reports and
     * accepts.
     */
    private List<XTimeZone> xTimeZoneList = null;
    /**
     * Rebuilt by each sendNetworkRequest, with the "grid" entries first, tagged eth, and the "tbt"
     * entries after them, tagged tbt.
     */
    private List<XSystem.Network> networkList = null;
    /**
     * Used as a set of interface names whose selected type differs from the loaded type; each key
     * maps to itself. When it is empty, no type change is pending on any sub-tab.
     */
    private Map<String, String> netChangedList = new HashMap<String, String>();

    /**
     * NTP servers offered in syncComboBox. The device's current server is set as the value even
     * when it is not in this list.
     */
    private ObservableList<String> ntpServerList =
            FXCollections.observableArrayList(
                    "pool.ntp.org",
                    "time.windows.com",
                    "time.nist.gov",
                    "time-a.nist.gov"
            );

    /**
     * Validity of the two password fields. Both must be true for applyPasswordButton to be
     * enabled, through the binding in initialAllTextField.
     */
    private BooleanProperty validNewPassword =
            new SimpleBooleanProperty(false);

    private BooleanProperty validConfirmPassword =
            new SimpleBooleanProperty(false);

    /**
     * Drives autoRadioButton through a binding, so the button is disabled while this is false.
     * sendUpgradeInfoRequest sets it to true only for status 7708.
     */
    private BooleanProperty autoUpgrade =
            new SimpleBooleanProperty(true);

    /**
     * One Runnable instance, submitted to XFinderGlobal.executor each time the upgrade tab is
     * selected. Its suspended flag therefore carries over between submissions. The download,
     * upload and upgrade tasks suspend it and resume it in their finally blocks.
     */
    CheckFirmwareThread checkFirmwareThread = new CheckFirmwareThread();

    /**
     * Also loads the time zone list, which initialAllChoiceBox and sendSystemInfoRequest iterate,
     * so this must be called before initialDialog runs. If the read fails, only a warning is
     * logged and parseJsonStringToList still receives a null string.
     */
    public void setCaller(Stage caller) {
        this.caller = caller;
        String timezone = null;
        try {
            timezone = readFile("/config/timeZoneList.txt");
        } catch (IOException ioe) {
            XFinderLogger.log(Level.WARNING, XSystemDialogController.class.getName() +
                    " timeZoneList.txt read failed.", ioe);
        }
        xTimeZoneList = jsonUtils.parseJsonStringToList(timezone, XTimeZone.class);
    }

    public void setWaitingDialog(XWaitingDialog xWaitingDialog) {
        this.xWaitingDialog = xWaitingDialog;
    }

    /**
     * The DataManager captures selectedIp at construction, so setSelectedIp must be called first;
     * a later setSelectedIp does not reach this manager. The read timeout of 60 is in whatever
     * unit DataManager uses.
     */
    public void setLoginSession(XLoginSession xLoginSession) {
        this.xLoginSession = xLoginSession;
        systemManager = new DataManager(xLoginSession, selectedIp);
        systemManager.setReadTimeout(60);
    }

    public void setSelectedSystemName(String selectedSystemName) {
        this.selectedSystemName = selectedSystemName;
    }

    public void setSelectedIp(String selectedIp) {
        this.selectedIp = selectedIp;
    }

    public void setSelectedSerial(String selectedSerial) {
        this.selectedSerial = selectedSerial;
    }

    public void setStartTab(String startTab) {
        this.startTab = startTab;
    }

    /**
     * Lets code outside this class mark the time settings as changed. SyncCheckBoxChangeListener,
     * for one, receives this controller.
     */
    public void setNeedTimePost(boolean needTimePost) {
        this.needTimePost = needTimePost;
    }

    public XSystem getXSystem() {
        return xSystem;
    }

    public ComboBox getSyncComboBox() {
        return syncComboBox;
    }

    public ComboBox getTimePeriodComboBox() {
        return timePeriodComboBox;
    }

    public ComboBox getHourComboBox() {
        return hourComboBox;
    }

    public ComboBox getMinuteComboBox() {
        return minuteComboBox;
    }

    public ComboBox getSecondComboBox() {
        return secondComboBox;
    }

    public DatePicker getSystemDatePicker() {
        return systemDatePicker;
    }

    public Stage getCaller() {
        return caller;
    }

    /**
     * Linear scan of networkList by interface name. It does not break, so with duplicate names the
     * last match wins. It returns -1 when no name matches; for example, the tab "TBT1" yields the
     * id copied from tbt_id 0.
     */
    private int getLanId(String lanName) {
        int id = -1;
        for (XSystem.Network network : networkList) {
            if (network.getName().equals(lanName)) {
                id = network.getId();
            }
        }
        return id;
    }

    /**
     * Maps a display string back to its configuration value, where the last match wins and no
     * match gives "". ApplySystemChangeTask uses it to send the time zone the device expects.
     */
    private String getTzConf(String tzList) {
        String tzConf = "";
        for (XTimeZone xTimeZone : xTimeZoneList) {
            if (xTimeZone.getTzList().equals(tzList)) {
                tzConf = xTimeZone.getTzConf();
            }
        }
        return tzConf;
    }

    public boolean isValidNewPassword() {
        return validNewPassword.get();
    }

    public void setValidNewPassword(boolean validNewPassword) {
        this.validNewPassword.set(validNewPassword);
    }

    public BooleanProperty validNewPasswordProperty() {
        return validNewPassword;
    }

    public boolean isValidConfirmPassword() {
        return validConfirmPassword.get();
    }

    public void setValidConfirmPassword(boolean validConfirmPassword) {
        this.validConfirmPassword.set(validConfirmPassword);
    }

    public BooleanProperty validConfirmPasswordProperty() {
        return validConfirmPassword;
    }

    public boolean isAutoUpgrade() {
        return autoUpgrade.get();
    }

    public void setAutoUpgrade(boolean autoUpgrade) {
        this.autoUpgrade.set(autoUpgrade);
    }

    public BooleanProperty autoUpgradeProperty() {
        return autoUpgrade;
    }

    /**
     * Runs after FXML injection. It builds the alerts, the drag handlers and the network sub-tab
     * listener, then starts loading. It uses xWaitingDialog at once and caller once the task
     * succeeds, so both must be set before FXML loading reaches this point.
     */
    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        XFinderLogger.log(Level.FINE, XSystemDialogController.class.getName() +
                " Initailize system dialog...");
        this.bundle = bundle;
        applySuccessAlert = new XAlertDialog(Alert.AlertType.INFORMATION,
                this.bundle.getString("applySuccessStatement"));
        applyFailAlert = new XAlertDialog(Alert.AlertType.INFORMATION,
                this.bundle.getString("applyFailStatement"));
        changeNotApplyAlert = new XAlertDialog(Alert.AlertType.WARNING,
                this.bundle.getString("changeNotApply"));
        // Dragging the header moves the whole stage while keeping the grabbed point under the
        // pointer. For example, a press at screen x 500 with the stage at x 300 gives initX 200,
        // and a drag to x 650 puts the stage at x 450.
        systemDialogHeader.setOnMousePressed((mouseEvent) -> {
            initX = mouseEvent.getScreenX() - caller.getX();
            initY = mouseEvent.getScreenY() - caller.getY();
        });
        systemDialogHeader.setOnMouseDragged((mouseEvent) -> {
            caller.setX(mouseEvent.getScreenX() - initX);
            caller.setY(mouseEvent.getScreenY() - initY);
        });
        // Runs whenever the network sub-tab selection changes, including while sendNetworkRequest
        // clears and rebuilds the tabs. networkList is assigned before any tab is added, so the
        // loop always has a list. A null selection leaves selectedLan at its previous value.
        networkTabPane.getSelectionModel().selectedItemProperty().
                addListener(new ChangeListener<Tab>() {
                    @Override
                    public void changed(ObservableValue<? extends Tab> selected,
                                        Tab previousTab, Tab currentTab) {
                        isConnectedLan = false;
                        System.out.println(selected);
                        if (selected.getValue() != null) {
                            selectedLan = selected.getValue().getText();
                        }
                        for (XSystem.Network network : networkList) {
                            if (network.getName().equals(selectedLan) &&
                                    network.getAddress().equals(selectedIp)) {
                                System.out.println("is connect lan");
                                isConnectedLan = true;
                            }
                        }
                    }
                });

        // The task only pauses and queues initialDialog, so the actual requests run on the FX
        // thread. initialDialog is queued before the task finishes, so it runs ahead of the
        // success handler that closes the waiting dialog and shows caller.
        Task<Void> task = new LoadSystemInfoTask();
        xWaitingDialog.activateProgressBar(task);
        xWaitingDialog.setDialogPosToMain();
        xWaitingDialog.getDialogStage().show();
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                XFinderLogger.log(Level.FINE, XSystemDialogController.class.getName()
                        + " Load system info success event: " + event);
                xWaitingDialog.getDialogStage().close();
                caller.show();
            }
        });
        // Daemon, so this loader thread does not keep the JVM alive on exit.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Installs the main tab listener before initialStartTab, so choosing the upgrade tab at start
     * already starts the firmware poll. The text field listeners are added before
     * sendSystemInfoRequest sets the device name, and xSystem is built before that setText, so the
     * name listener has a loaded name to compare against.
     */
    public void initialDialog() {
        selectionModel = systemTabPane.getSelectionModel();
        // ExecutorService.shutdownNow interrupts a running checkFirmwareThread, whose sleep or
        // wait then throws and ends its run, so polling stops whenever the user leaves a tab.
        // checkExecutor is called before anything new is submitted. Each branch then checks only
        // the flags of the other tabs; for example, pending network edits warn when the user moves
        // to systemInfoTab.
        systemTabPane.getSelectionModel().selectedItemProperty().
                addListener((ObservableValue<? extends Tab> value, Tab oldTab, Tab newTab) -> {
                    if (null != XFinderGlobal.executor) {
                        XFinderGlobal.executor.shutdownNow();
                    }
                    XFinderGlobal.checkExecutor();
                    if (newTab == systemInfoTab) {
                        if (needInterfacePost || needPasswordPost) {
                            changeNotApplyAlert.setDialogPosToCaller(caller.getX(),
                                    caller.getY(), caller.getWidth(), caller.getHeight());
                            changeNotApplyAlert.getDialogStage().show();
                        }
                    } else if (newTab == networkTab) {
                        if (needSystemPost || needTimePost || needPasswordPost) {
                            changeNotApplyAlert.setDialogPosToCaller(caller.getX(),
                                    caller.getY(), caller.getWidth(), caller.getHeight());
                            changeNotApplyAlert.getDialogStage().show();
                        }
                    } else if (newTab == passwordTab) {
                        if (needSystemPost || needTimePost || needInterfacePost) {
                            changeNotApplyAlert.setDialogPosToCaller(caller.getX(),
                                    caller.getY(), caller.getWidth(), caller.getHeight());
                            changeNotApplyAlert.getDialogStage().show();
                        }
                    } else if (newTab == upgradeTab) {
                        if (needSystemPost || needTimePost || needInterfacePost || needPasswordPost) {
                            changeNotApplyAlert.setDialogPosToCaller(caller.getX(),
                                    caller.getY(), caller.getWidth(), caller.getHeight());
                            changeNotApplyAlert.getDialogStage().show();
                        }
                        System.out.println("upgradeTab");
                        // Starts the ten-second status poll for as long as the upgrade tab stays
                        // selected.
                        XFinderGlobal.executor.execute(checkFirmwareThread);
                    }
                });
        initialStartTab(startTab);
        initialAllTextField();
        initialAllChoiceBox();
        initialAllComboBox();
        sendSystemInfoRequest();
        sendNetworkRequest();
        sendCheckUpgradeRequest();
    }

    /**
     * Wires the validation and dirty tracking for the device name and the password fields, then
     * binds the apply and auto-upgrade buttons to their properties.
     */
    private void initialAllTextField() {
//set deviceNameTextField
        deviceNameTextField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    System.out.println(observable);
                    System.out.println("Old value: " + oldValue);
                    System.out.println("New value: " + newValue);
                    //reg for device name
                    if (deviceNameTextField.getText().length() == 0
                            || deviceNameTextField.getText().length() > 15
                            || !deviceNameTextField.getText().matches("^[^`~!@#$^&*()\\|;:'\",<>/?]+$")) {
                        deviceNameTextField.setStyle("-fx-text-box-border: #ff6130");
                        applySystemButton.setDisable(true);
                    } else {
                        deviceNameTextField.setStyle("-fx-text-box-border: "
                                + "ladder( -fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30%)");
                        applySystemButton.setDisable(false);
                    }

                    //judge if name is changed or not.
                    if (xSystem.xInfo.getName().equals(newValue)) {
                        needSystemPost = false;
                    } else {
                        needSystemPost = true;
                    }
                });

        //set newPasswordTextField
        newPasswordField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    //reg for password
                    if (newPasswordField.getText().isEmpty()
                            || !XFinderGlobal.userPasswordRule(newValue)) {
                        newPasswordField.setStyle("-fx-text-box-border: #ff6130");
                        setValidNewPassword(false);
                        needPasswordPost = false;
                    } else {
                        newPasswordField.setStyle("-fx-text-box-border: "
                                + "ladder( -fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30%)");
                        setValidNewPassword(true);
                        needPasswordPost = true;
                    }
                    // A filled confirm field is checked again against the changed new password.
                    if (!confirmPasswordField.getText().isEmpty()) {
                        boolean confirmed = isValidNewPassword() && newValue.equals(confirmPasswordField.getText());
                        confirmPasswordField.setStyle(confirmed ? "-fx-text-box-border: "
                                + "ladder( -fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30%)" : "-fx-text-box-border: #ff6130");
                        setValidConfirmPassword(confirmed);
                    }
                });

        //set confirmPasswordTextField
        confirmPasswordField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    //check if password is same
                    if (!newPasswordField.getText().equals(confirmPasswordField.getText())
                            || confirmPasswordField.getText().isEmpty()
                            || !XFinderGlobal.userPasswordRule(newValue)) {
                        confirmPasswordField.setStyle("-fx-text-box-border: #ff6130");
                        setValidConfirmPassword(false);
                    } else {
                        confirmPasswordField.setStyle("-fx-text-box-border: "
                                + "ladder( -fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30%)");
                        setValidConfirmPassword(true);
                    }

                    //check if confirm password is needed to post
                    if (confirmPasswordField.getText().isEmpty()) {
                        needPasswordPost = false;
                    } else {
                        needPasswordPost = true;
                    }
                });

        // applyPasswordButton is enabled only while both password properties are true; the
        // listeners above keep those properties in step with the fields.
        applyPasswordButton.disableProperty().bind(Bindings.not(
                validNewPasswordProperty().
                        and(validConfirmPasswordProperty())));
        autoRadioButton.disableProperty().bind(Bindings.not(
                autoUpgradeProperty()));
    }

    /**
     * Fills the AM/PM choices and lists the time zone display strings in the order of
     * xTimeZoneList.
     */
    private void initialAllChoiceBox() {
        ObservableList<String> timePeriodList =
                FXCollections.observableArrayList("AM", "PM");
        ObservableList<String> list = FXCollections.observableArrayList();
        for (XTimeZone xTimeZone : xTimeZoneList) {
            list.add(xTimeZone.getTzList());
        }
        timePeriodComboBox.setItems(timePeriodList);
        timeZoneComboBox.setItems(list);
    }

    /**
     * The hour combo offers 1 to 12 for a 12-hour clock with AM/PM, and the minute and second
     * combos offer 0 to 59. The toggle listener also runs when the selection is cleared; casting
     * null gives null, so selectedUpgradeButton then reads as no choice.
     */
    private void initialAllComboBox() {
        ObservableList<Integer> hourList = createIntegerObservableArrayList(12, false);
        ObservableList<Integer> minuteList = createIntegerObservableArrayList(59, true);
        ObservableList<Integer> secondList = createIntegerObservableArrayList(59, true);
        hourComboBox.setItems(hourList);
        minuteComboBox.setItems(minuteList);
        secondComboBox.setItems(secondList);
        upgradeToggleGroup.selectedToggleProperty().
                addListener((ObservableValue<? extends Toggle> value,
                             Toggle oldButton, Toggle newButton) ->
                        selectedUpgradeButton = (RadioButton) newButton
                );
        autoRadioButton.setToggleGroup(upgradeToggleGroup);
        manualRadioButton.setToggleGroup(upgradeToggleGroup);
    }

    /**
     * Builds consecutive Integers up to max inclusive, starting at 0 when start is true and at 1
     * otherwise. For example, (12, false) gives 1 to 12, which is 12 items, and (59, true) gives 0
     * to 59, which is 60 items.
     */
    private ObservableList<Integer> createIntegerObservableArrayList(int max, boolean start) {
        ObservableList<Integer> list = FXCollections.observableArrayList();
        int begin = 1;
        if (start) {
            begin = 0;
        }
        for (int i = begin; i <= max; i++) {
            list.addAll(new Integer(i));
        }
        return list;
    }

    private void createLanTab(XSystem.Network network) {
        int type = -1;
        int editable = 0;
        String[] netOption;
        boolean isTbt = network.getNetType().equals("tbt");
        RadioButton[] buttons;
        VBox vbox = new VBox(8);
        vbox.setPadding(new Insets(5, 0, 0, 5));
        GridPane gridPane = new GridPane();
        Tab tab = new Tab();
        tab.setId("tabSecond");
        Label ipLabel = new Label(bundle.getString("ipAddress"));
        Label subnetMaskLabel = new Label(bundle.getString("subnetMask"));
        Label gatewayLabel = new Label(bundle.getString("gateway"));
        TextField ipAddressTextField = new TextField();
        TextField subnetMaskTextField = new TextField();
        TextField gatewayTextField = new TextField();

        //add action listener.
        ToggleGroup group = new ToggleGroup();
        // Fires on every type change of this sub-tab and overwrites the shared pending fields with
        // this interface's values. A non-static type blanks the address strings, because
        // ApplyNetworkChangeTask sends them only for static.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> value,
                                Toggle oldButton, Toggle newButton) {
                // The radio text is the localized label, so every comparison here and in
                // ApplyNetworkChangeTask goes through bundle strings.
                selectedLanType = ((RadioButton) value.getValue()).getText();
                selectedLanIsTbt = isTbt;
                if (selectedLanType.equals(bundle.getString("static"))) {
                    ipAddressTextField.setDisable(false);
                    subnetMaskTextField.setDisable(false);
                    gatewayTextField.setDisable(false);
                    ipTextFieldString = ipAddressTextField.getText();
                    maskTextFieldString = subnetMaskTextField.getText();
                    gatewayTextFieldString = gatewayTextField.getText();
                } else {
                    ipAddressTextField.setDisable(true);
                    subnetMaskTextField.setDisable(true);
                    gatewayTextField.setDisable(true);
                    ipTextFieldString = "";
                    maskTextFieldString = "";
                    gatewayTextFieldString = "";
                }

                //judge if type is changed or not.
                if (!selectedLanType.equals(bundle.getString(network.getType()))) {
                    netChangedList.put(network.getName(), network.getName());
                } else {
                    netChangedList.remove(network.getName());
                }
                // needInterfacePost is cleared only when no sub-tab has a pending type change.
                // isChangeConnectedIp follows it only while the selected sub-tab is the connected
                // interface.
                if (netChangedList.isEmpty()) {
                    needInterfacePost = false;
                    if (isConnectedLan) {
                        isChangeConnectedIp = false;
                    }
                } else {
                    needInterfacePost = true;
                    if (isConnectedLan) {
                        isChangeConnectedIp = true;
                    }
                }
            }

        });
        // The option order fixes the radio indexes: eth has dhcp 0, bootp 1 and static 2, and tbt
        // has dhcp 0 and static 1. The switch below maps the loaded type to the matching index;
        // for example, a static tbt interface gets index 1.
        if (isTbt) {
            netOption = new String[2];
            netOption[0] = bundle.getString("dhcp");
            netOption[1] = bundle.getString("static");
        } else {
            netOption = new String[3];
            netOption[0] = bundle.getString("dhcp");
            netOption[1] = bundle.getString("bootp");
            netOption[2] = bundle.getString("static");
        }
        buttons = new RadioButton[netOption.length];
        tab.setText(network.getName());
        switch (network.getType()) {
            case "dhcp":
                type = 0;
                break;
            case "bootp":
                type = 1;
                break;
            case "static":
                type = isTbt ? 1 : 2;
                // Only a static interface starts with its address fields editable. editable is 1
                // only for static, and the fields are disabled when it is 0.
                editable = 1;
                break;
        }

        // The fields are filled before their listeners are attached, so loading the address, mask
        // and gateway does not mark the interface as changed.
        ipAddressTextField.setText(network.getAddress());
        subnetMaskTextField.setText(network.getMask());
        gatewayTextField.setText(network.getGateway());
        ipAddressTextField.setDisable((editable == 0));
        subnetMaskTextField.setDisable((editable == 0));
        gatewayTextField.setDisable((editable == 0));

        // Each address listener re-reads all three fields and forces the type to static, because
        // the fields can be edited only while static is selected. Each listener enables or
        // disables applyNetworkButton from its own field alone.
        ipAddressTextField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    if (!ipAddressTextField.getText().matches(
                            "^(([1-9]?\\d|1\\d\\d|2[0-5][0-5]|2[0-4]\\d)\\."
                                    + "){3}([1-9]?\\d|1\\d\\d|2[0-5][0-5]|2[0-4]\\d)$")) {
                        ipAddressTextField.setStyle(
                                "-fx-text-box-border: #ff6130;");
                        applyNetworkButton.setDisable(true);
                    } else {
                        ipAddressTextField.setStyle("-fx-text-box-border: ladder( "
                                + "-fx-background, black 10%, "
                                + "derive(-fx-background, -15%) 30% );");
                        applyNetworkButton.setDisable(false);
                    }
                    //put ip to variable.
                    ipTextFieldString = ipAddressTextField.getText();
                    maskTextFieldString = subnetMaskTextField.getText();
                    gatewayTextFieldString = gatewayTextField.getText();
                    selectedLanType = bundle.getString("static");
                    selectedLanIsTbt = isTbt;

                    //judge if ip is changed or not.
                    if (network.getAddress().equals(ipTextFieldString)) {
                        needInterfacePost = !network.getMask().equals(maskTextFieldString)
                                || !network.getGateway().equals(gatewayTextFieldString);
                        if (isConnectedLan) {
                            isChangeConnectedIp = false;
                        }
                    } else {
                        needInterfacePost = true;
                        if (isConnectedLan) {
                            isChangeConnectedIp = true;
                        }
                    }
                }
        );

        subnetMaskTextField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    if (!subnetMaskTextField.getText().matches(
                            "^(([1-9]?\\d|1\\d\\d|2[0-5][0-5]|2[0-4]\\d)"
                                    + "\\.){3}([1-9]?\\d|1\\d\\d|2[0-5][0-5]|"
                                    + "2[0-4]\\d)$")) {
                        subnetMaskTextField.setStyle("-fx-text-box-border: #ff6130;");
                        applyNetworkButton.setDisable(true);
                    } else {
                        subnetMaskTextField.setStyle("-fx-text-box-border: ladder( "
                                + "-fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30% );");
                        applyNetworkButton.setDisable(false);
                    }
                    //put mask to variable.
                    ipTextFieldString = ipAddressTextField.getText();
                    maskTextFieldString = subnetMaskTextField.getText();
                    gatewayTextFieldString = gatewayTextField.getText();
                    selectedLanType = bundle.getString("static");
                    selectedLanIsTbt = isTbt;
                    //judge if mask is changed or not.
                    if (network.getMask().equals(maskTextFieldString)
                            && network.getAddress().equals(ipTextFieldString)
                            && network.getGateway().equals(gatewayTextFieldString)) {
                        needInterfacePost = false;
                    } else {
                        needInterfacePost = true;
                    }
                }
        );

        gatewayTextField.textProperty().addListener(
                (ObservableValue<? extends String> observable,
                 String oldValue, String newValue) -> {
                    if (!gatewayTextField.getText().matches(
                            "^(([1-9]?\\d|1\\d\\d|2[0-5][0-5]|2[0-4]\\d)"
                                    + "\\.){3}([1-9]?\\d|1\\d\\d|2[0-5][0-5]|"
                                    + "2[0-4]\\d)$")) {
                        gatewayTextField.setStyle("-fx-text-box-border: #ff6130;");
                        applyNetworkButton.setDisable(true);
                    } else {
                        gatewayTextField.setStyle("-fx-text-box-border: ladder( "
                                + "-fx-background, black 10%,"
                                + " derive(-fx-background, -15%) 30% );");
                        applyNetworkButton.setDisable(false);
                    }
                    //put gateway to variable.
                    ipTextFieldString = ipAddressTextField.getText();
                    maskTextFieldString = subnetMaskTextField.getText();
                    gatewayTextFieldString = gatewayTextField.getText();
                    selectedLanType = bundle.getString("static");
                    selectedLanIsTbt = isTbt;
                    //judge if gateway is changed or not.
                    if (network.getGateway().equals(gatewayTextFieldString)
                            && network.getAddress().equals(ipTextFieldString)
                            && network.getMask().equals(maskTextFieldString)) {
                        needInterfacePost = false;
                    } else {
                        needInterfacePost = true;
                    }
                }
        );

        // The buttons are created after the group listener is attached, so preselecting the loaded
        // type fires that listener once. That call fills the pending fields with this interface's
        // values and removes it from netChangedList. A type of -1 selects no button.
        for (int i = 0; i < netOption.length; i++) {
            buttons[i] = new RadioButton(netOption[i]);
            buttons[i].setUserData(netOption[i]);
            buttons[i].setToggleGroup(group);
            if (i == type) {
                buttons[i].setSelected(true);
            }
        }

        // Labels go in column 0 and fields in column 1, in rows 0 to 2. The sub-tab shows the
        // radio buttons above this grid.
        gridPane = new GridPane();
        gridPane.setHgap(8);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(0, 0, 10, 25));
        gridPane.add(ipLabel, 0, 0);
        gridPane.add(ipAddressTextField, 1, 0);
        gridPane.add(subnetMaskLabel, 0, 1);
        gridPane.add(subnetMaskTextField, 1, 1);
        gridPane.add(gatewayLabel, 0, 2);
        gridPane.add(gatewayTextField, 1, 2);
        vbox.getChildren().addAll(buttons);
        vbox.getChildren().addAll(gridPane);
        tab.setContent(vbox);
        networkTabPane.getTabs().add(tab);
    }

    /**
     * Reads a classpath resource line by line. The line breaks are dropped when joining, which
     * leaves a JSON list intact. The finally block closes the reader whether or not reading
     * succeeds.
     */
    private String readFile(String fileName) throws IOException {
        InputStream is = this.getClass().getResourceAsStream(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Two GET requests on the calling thread, which is the FX thread in every call here. One reads
     * data.system_name. The other reads the date and time settings in data into XSystem.Info.
     * Together they replace xSystem before any control is filled.
     */
    private void sendSystemInfoRequest() {
        FormBody requestBody1 = systemManager.genRequestBody("");
        response = systemManager.sendRequest("GET",
                SYSTEM_INFO_URL, requestBody1);
        content = response.getResponseContent();
        String systemName = jsonUtils.parseJsonString(content).
                get("data").get("system_name").textValue();

        FormBody requestBody2 = systemManager.genRequestBody(
                "{\"op\":\"get_conf\"}");
        response = systemManager.sendRequest("GET",
                TIME_URL, requestBody2);
        content = response.getResponseContent();
        String dateTimeJsonString = jsonUtils.parseJsonString(content).get("data").toString();
        XSystem.Info xInfo = jsonUtils.parseJsonString(
                dateTimeJsonString, XSystem.Info.class);
        xSystem = new XSystem.Builder().
                info(xInfo).
                sync(xInfo.getNtpChecked(), xInfo.getNtpServer()).
                name(systemName).build();

        deviceNameTextField.setText(systemName);
        // Shows the display string whose configuration value matches the device's time zone, and
        // stops at the first match. Its listener compares later picks with that entry. When
        // nothing matches, the combo stays empty and no listener is added.
        for (XTimeZone xTimeZone : xTimeZoneList) {
            if (xTimeZone.getTzConf().equals(xSystem.xInfo.getTimeZone())) {
                timeZoneComboBox.setValue(xTimeZone.getTzList());
                timeZoneComboBox.getSelectionModel().selectedItemProperty().
                        addListener(new ChangeListener() {
                            @Override
                            public void changed(ObservableValue value, Object oldValue, Object newValue) {
                                if (xTimeZone.getTzList().equals(newValue)) {
                                    needTimePost = false;
                                } else {
                                    needTimePost = true;
                                }
                            }
                        });
                break;
            }
        }
        // The listener is registered before setSelected, so restoring the loaded state notifies it
        // whenever that state differs from the box's current state.
        syncCheckBox.selectedProperty().addListener(
                new SyncCheckBoxChangeListener(this));
        syncCheckBox.setSelected(xSystem.xInfo.isSync());
        syncComboBox.setItems(ntpServerList);
        syncComboBox.setValue(xSystem.xInfo.getNtpServer());
        // These listeners are added after setValue, so loading the values does not raise
        // needTimePost. Each listener recomputes the flag from its own control alone.
        syncComboBox.getSelectionModel().selectedItemProperty().
                addListener((value, oldValue, newValue) -> {
                    if (xSystem.xInfo.getNtpServer().equals(newValue)) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        timePeriodComboBox.setValue(xSystem.xInfo.getTimePeriod());
        timePeriodComboBox.getSelectionModel().selectedItemProperty().
                addListener((value, oldValue, newValue) -> {
                    if (xSystem.xInfo.getTimePeriod().equals(newValue)) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        // The time combos hold Integers, so the loaded strings are set as Integers: a String
        // matches no item, and the combo shows it blank once an item has been picked.
        hourComboBox.setValue(Integer.valueOf(xSystem.xInfo.getHour()));
        hourComboBox.getSelectionModel().selectedItemProperty().
                addListener((value, oldValue, newValue) -> {
                    System.out.println(xSystem.xInfo.getHour() + " " + xSystem.xInfo.getHour().getClass());
                    System.out.println(newValue + " " + newValue.getClass());
                    System.out.println(xSystem.xInfo.getHour() == newValue);

                    // The loaded hour is a String and the combo holds Integers, so the new value
                    // is turned into text first; for example, a loaded "7" with 7 picked gives
                    // "7".equals("7") and clears the flag.
                    if (xSystem.xInfo.getHour().equals("" + newValue)) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        minuteComboBox.setValue(Integer.valueOf(xSystem.xInfo.getMinute()));
        minuteComboBox.getSelectionModel().selectedItemProperty().
                addListener((value, oldMinute, newMinute) -> {
                    if (xSystem.xInfo.getMinute().equals("" + newMinute)) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        secondComboBox.setValue(Integer.valueOf(xSystem.xInfo.getSecond()));
        secondComboBox.getSelectionModel().selectedItemProperty().
                addListener((value, oldSecond, newSecond) -> {
                    if (xSystem.xInfo.getSecond().equals("" + newSecond)) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        // The date is built from the loaded year, month and day. Its ISO text is compared with the
        // picked date's text, which amounts to a date equality check.
        final LocalDate date = LocalDate.of(xSystem.xInfo.getYear(),
                xSystem.xInfo.getMonth(),
                xSystem.xInfo.getDay());
        systemDatePicker.setValue(date);
        systemDatePicker.valueProperty().
                addListener((ObservableValue<? extends LocalDate> value,
                             LocalDate oldDate, LocalDate newDate) -> {
                    if (date.toString().equals(newDate.toString())) {
                        needTimePost = false;
                    } else {
                        needTimePost = true;
                    }
                });
        // NTP sync and manual time are exclusive: with sync on, the manual time controls are
        // disabled; with it off, the server combo is disabled.
        if (syncCheckBox.isSelected()) {
            timePeriodComboBox.setDisable(true);
            hourComboBox.setDisable(true);
            minuteComboBox.setDisable(true);
            secondComboBox.setDisable(true);
            systemDatePicker.setDisable(true);
        } else {
            syncComboBox.setDisable(true);
        }
    }

    /**
     * GETs the interface list on the calling thread. It tags each "grid" entry as eth. Each "tbt"
     * entry gets an id copied from tbt_id, a name of "TBT" plus tbt_id + 1 (tbt_id 0 gives "TBT1")
     * and the type tbt. The merged list then rebuilds the sub-tabs and the networks held in
     * xSystem.
     */
    private void sendNetworkRequest() {
        FormBody requestBody3 = systemManager.genRequestBody("");
        response = systemManager.sendRequest("GET",
                NETWORK_URL, requestBody3);
        content = response.getResponseContent();
        JsonNode jsonNodeEth = jsonUtils.parseJsonString(content).
                get("data").get("grid");
        for (JsonNode jsonNode : jsonNodeEth) {
            ((ObjectNode) jsonNode).put("netType", "eth");
        }
        JsonNode jsonNodeTbt = jsonUtils.parseJsonString(content).
                get("data").get("tbt");
        // The edits change the parsed tree in place, and the tree is serialised afterwards, so
        // Jackson maps the added id, name and netType fields into XSystem.Network.
        for (JsonNode jsonNode : jsonNodeTbt) {
            ((ObjectNode) jsonNode).put("id", jsonNode.get("tbt_id"));
            ((ObjectNode) jsonNode).put("name",
                    "TBT" + (Integer.parseInt(jsonNode.get("tbt_id").toString()) + 1));
            ((ObjectNode) jsonNode).put("netType", "tbt");
        }
        networkList = jsonUtils.
                parseJsonStringToList(jsonNodeEth.toString(), XSystem.Network.class);
        networkList.addAll(jsonUtils.
                parseJsonStringToList(jsonNodeTbt.toString(), XSystem.Network.class));
        // Clearing first keeps a reload from doubling the sub-tabs. Every rebuilt tab runs its
        // type listener once, which resets the shared pending network fields.
        networkTabPane.getTabs().clear();
        for (XSystem.Network network : networkList) {
            createLanTab(network);
            xSystem = new XSystem.Builder(xSystem).network(network).build();
        }
    }

    /**
     * Reads the firmware info, then asks for the version status with need_update "1". A success
     * there leads on to sendUpgradeInfoRequest; a failure is only logged, and the status label
     * keeps its text.
     */
    private void sendCheckUpgradeRequest() {
        FormBody fwInfoRequestBody = systemManager.genRequestBody("{\"op\":\"get_fw_info\"}");
        response = systemManager.sendRequest("GET",
                UPGRADE_URL, fwInfoRequestBody);
        content = response.getResponseContent();
        String upgradeJsonString = jsonUtils.parseJsonString(content).
                get("data").toString();
        firmwareInfo = jsonUtils.parseJsonString(upgradeJsonString,
                XUpgrade.FirmwareInfo.class);
        FormBody fwStatusRequestBody = systemManager.genRequestBody(
                "{\"op\":\"get_fw_version_status\",\"need_update\":\"1\"}");
        response = systemManager.sendRequest("GET",
                UPGRADE_URL, fwStatusRequestBody);
        content = response.getResponseContent();
        if (jsonUtils.parseJsonString(content).get("success").asBoolean()) {
            sendUpgradeInfoRequest();
        } else {
            XFinderLogger.log(Level.WARNING, XSystemDialogController.class.getName() +
                    " get_fw_version_status failed.");
        }

    }

    /**
     * Runs on the FX thread, whether from initialDialog, from the poll's runLater or from
     * UpgradeTask's runLater. A failed request is printed and the method returns, leaving the
     * label and buttons unchanged.
     */
    private void sendUpgradeInfoRequest() {
        try {
            FormBody statusRequestBody = systemManager.genRequestBody(
                    "{\"op\":\"get_fw_version_status\"}");
            response = systemManager.sendRequest("GET",
                    UPGRADE_URL, statusRequestBody);
            content = response.getResponseContent();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Taking the node's JSON text and stripping quotes makes a numeric 7700 and a string
        // "7700" both become 7700.
        String status = jsonUtils.parseJsonString(content).
                get("data").get("status").toString().replace("\"", "");
        // Each known code picks its bundle statement and sets the auto-upgrade state and the
        // upgrade controls. Codes 7704 to 7706 disable browse and upgrade, and only 7708 enables
        // the auto radio. An unlisted code shows the raw code and leaves the controls as they
        // were.
        switch (status) {
            case "7700":
                status = bundle.getString("statusStatement0");
                setAutoUpgrade(false);
                upgradeDisable(false);
                break;

            case "7701":
                status = bundle.getString("statusStatement1");
                setAutoUpgrade(false);
                upgradeDisable(false);
                break;

            case "7702":
                status = bundle.getString("statusStatement2");
                setAutoUpgrade(false);
                upgradeDisable(false);
                break;

            case "7703":
                status = bundle.getString("statusStatement3");
                setAutoUpgrade(false);
                upgradeDisable(false);
                break;

            case "7704":
                status = bundle.getString("statusStatement4");
                setAutoUpgrade(false);
                upgradeDisable(true);
                break;

            case "7705":
                status = bundle.getString("statusStatement5");
                setAutoUpgrade(false);
                upgradeDisable(true);
                break;

            case "7706":
                status = bundle.getString("statusStatement6");
                setAutoUpgrade(false);
                upgradeDisable(true);
                break;

            case "7707":
                status = bundle.getString("statusStatement7");
                setAutoUpgrade(false);
                upgradeDisable(false);
                break;

            case "7708":
                status = bundle.getString("statusStatement8");
                setAutoUpgrade(true);
                upgradeDisable(false);
                break;
        }

        statusLabel.setText(status);
    }

    /**
     * A value matching no case selects nothing. startTab must be non-null, because switching on a
     * null String throws NullPointerException.
     */
    public void initialStartTab(String startTab) {
        switch (startTab) {
            case "systemInfo":
                selectionModel.select(systemInfoTab);
                break;

            case "network":
                selectionModel.select(networkTab);
                break;

            case "password":
                selectionModel.select(passwordTab);
                break;

            case "upgrade":
                selectionModel.select(upgradeTab);
                break;
        }
    }

    /**
     * Sends the same need_update status request as sendCheckUpgradeRequest, but only logs the
     * outcome, at WARNING level for both results.
     */
    public void initialFirmwareStatus() {
        FormBody requestBody2 = systemManager.genRequestBody(
                "{\"op\":\"get_fw_version_status\",\"need_update\":\"1\"}");
        response = systemManager.sendRequest("GET",
                UPGRADE_URL, requestBody2);
        content = response.getResponseContent();
        if (jsonUtils.parseJsonString(content).get("success").asBoolean()) {
            XFinderLogger.log(Level.WARNING, XSystemDialogController.class.getName() +
                    " get_fw_version_status success.");
        } else {
            XFinderLogger.log(Level.WARNING, XSystemDialogController.class.getName() +
                    " get_fw_version_status failed.");
        }
    }

    /**
     * Clears every pending flag, then reloads the system and network settings on the calling
     * thread. The firmware status is not reloaded.
     */
    public void refreshSystemDialogInfo() {
        needSystemPost = false;
        needTimePost = false;
        needInterfacePost = false;
        needPasswordPost = false;
        isChangeConnectedIp = false;
        isConnectedLan = false;
        sendSystemInfoRequest();
        sendNetworkRequest();
    }

    private void upgradeDisable(Boolean disable) {
        browseButton.setDisable(disable);
        upgradeButton.setDisable(disable);
    }

    /**
     * ApplySystemChangeTask sends the flagged name and time changes on a new thread. On success
     * the alert and the reload run only if something was flagged, so an apply with no edits just
     * closes the waiting dialog.
     */
    @FXML
    protected void pressApplySystemButton(ActionEvent event) {
        Task<Void> task = new ApplySystemChangeTask();
        xWaitingDialog.activateProgressBar(task);
        xWaitingDialog.setDialogPosToCaller(caller.getX(),
                caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();
        task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            if (needSystemPost || needTimePost) {
                applySuccessAlert.setDialogPosToCaller(caller.getX(),
                        caller.getY(), caller.getWidth(), caller.getHeight());
                applySuccessAlert.getDialogStage().show();
                needSystemPost = false;
                needTimePost = false;
                sendSystemInfoRequest();
            }
        });
        task.setOnFailed((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            task.getException().printStackTrace();
            applyFailAlert.setDialogPosToCaller(caller.getX(),
                    caller.getY(), caller.getWidth(), caller.getHeight());
            applyFailAlert.getDialogStage().show();
        });
        new Thread(task).start();
    }

    /**
     * ApplyNetworkChangeTask catches its own send errors, so onFailed is reached only by other
     * exceptions. On success, a change to the connected interface closes the dialog instead of
     * reloading; otherwise the interfaces are re-read.
     */
    @FXML
    protected void pressApplyNetworkButton(ActionEvent event) {
        Task<Void> task = new ApplyNetworkChangeTask();
        xWaitingDialog.activateProgressBar(task);
        xWaitingDialog.setDialogPosToCaller(caller.getX(),
                caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();
        task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            if (needInterfacePost) {
                if (isConnectedLan && isChangeConnectedIp) {
                    // Drops this dialog's entry, keyed by serial, from the global map before
                    // closing through pressCancelButton.
                    XFinderGlobal.allSystemDialogController.remove(selectedSerial);
                    pressCancelButton(null);
                } else {
                    applySuccessAlert.setDialogPosToCaller(caller.getX(),
                            caller.getY(), caller.getWidth(), caller.getHeight());
                    applySuccessAlert.getDialogStage().show();
                    needInterfacePost = false;
                    isChangeConnectedIp = false;
                    sendNetworkRequest();
                }
            }
        });
        task.setOnFailed((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            task.getException().printStackTrace();
            applyFailAlert.setDialogPosToCaller(caller.getX(),
                    caller.getY(), caller.getWidth(), caller.getHeight());
            applyFailAlert.getDialogStage().show();
        });
        try {
            new Thread(task).start();
        } catch (Exception e) {
        }
    }

    @FXML
    protected void pressApplyPasswordButton(ActionEvent event) {
        Task<Void> task = new ApplyPasswordChangeTask();
        xWaitingDialog.activateProgressBar(task);
        xWaitingDialog.setDialogPosToCaller(caller.getX(),
                caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();
        // Clearing the fields fires both listeners, which mark them invalid and empty. That clears
        // needPasswordPost and both validity flags, so the binding disables applyPasswordButton
        // again.
        task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            if (needPasswordPost) {
                applySuccessAlert.setDialogPosToCaller(caller.getX(),
                        caller.getY(), caller.getWidth(), caller.getHeight());
                applySuccessAlert.getDialogStage().show();
                //update password info
                needPasswordPost = false;
                newPasswordField.clear();
                confirmPasswordField.clear();
            }
        });
        task.setOnFailed((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
            task.getException().printStackTrace();
            applyFailAlert.setDialogPosToCaller(caller.getX(),
                    caller.getY(), caller.getWidth(), caller.getHeight());
            applyFailAlert.getDialogStage().show();
        });
        new Thread(task).start();
    }

    /**
     * Stops the firmware poll, clears all pending flags and closes the dialog. Clearing the toggle
     * afterwards also sets selectedUpgradeButton to null through its listener.
     */
    @FXML
    protected void pressCancelButton(ActionEvent event) {
        if (null != XFinderGlobal.executor) {
            XFinderGlobal.executor.shutdownNow();
        }
        needSystemPost = false;
        needTimePost = false;
        needInterfacePost = false;
        needPasswordPost = false;
        isChangeConnectedIp = false;
        isConnectedLan = false;
        caller.close();
        upgradeToggleGroup.selectToggle(null);
    }

    /**
     * Opens the download page that matches the locale language: ja and zh each have their own
     * page, and every other language gets the default page.
     */
    @FXML
    protected void pressHyperLink(ActionEvent event) {
        switch (XFinderGlobal.LOCALE.getLanguage()) {
            case "ja":
                XFinderGlobal.showInBrowser(
                        "https://www.vendor.example/jp/download.php");
                break;
            case "zh":
                XFinderGlobal.showInBrowser(
                        "https://www.vendor.example/zh-tw/download.php");
                break;
            default:
                XFinderGlobal.showInBrowser(
                        "https://www.vendor.example/en/download.php");
                break;
        }
    }

    /**
     * Cancelling the chooser keeps the previous path text and selectedFile.
     */
    @FXML
    protected void pressBrowseButton(ActionEvent event) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(bundle.getString("browseStatement"));
        selectedFile = chooser.showOpenDialog(caller);
        if (selectedFile != null) {
            upgradePathTextField.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * With auto selected, DownloadTask runs and then UpgradeTask; with manual selected, a
     * non-empty path is required and UploadTask runs before UpgradeTask. With neither selected,
     * only a warning is shown. Each failure shows an error alert and fires cancelUpgradeButton,
     * which runs its action handler as if it had been clicked.
     */
    @FXML
    protected void pressUpgradeButton(ActionEvent event) {
        if (selectedUpgradeButton == autoRadioButton) {
            Task<Void> downloadTask = new DownloadTask();
            downloadTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    // DownloadTask's finally block resumed the poll, so it is suspended again
                    // before the upgrade starts.
                    checkFirmwareThread.suspend();
                    Task<Void> task = new UpgradeTask();
                    task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
                        XFinderLogger.log(Level.FINE, XSystemDialogController.class.getName() +
                                " Upgrade task success event: " + taskEvent);
                        XAlertDialog alertDialog = new XAlertDialog(
                                Alert.AlertType.INFORMATION, selectedSystemName + " " +
                                bundle.getString("upgradeSuccessStatement"));
                        alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                                caller.getWidth(), caller.getHeight());
                        alertDialog.getDialogStage().show();
                    });
                    task.setOnFailed((WorkerStateEvent taskEvent) -> {
                        task.getException().printStackTrace();
                        XAlertDialog alertDialog = new XAlertDialog(
                                Alert.AlertType.ERROR, selectedSystemName + " " +
                                bundle.getString("upgradeFailStatement"));
                        alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                                caller.getWidth(), caller.getHeight());
                        alertDialog.getDialogStage().show();
                        cancelUpgradeButton.fire();
                    });
                    new Thread(task).start();
                }
            });
            downloadTask.setOnFailed((WorkerStateEvent taskEvent) -> {
                downloadTask.getException().printStackTrace();
                XAlertDialog alertDialog = new XAlertDialog(
                        Alert.AlertType.ERROR, selectedSystemName + " " +
                        bundle.getString("downloadFailStatement"));
                alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                        caller.getWidth(), caller.getHeight());
                alertDialog.getDialogStage().show();
                cancelUpgradeButton.fire();
            });
            new Thread(downloadTask).start();
            // Runs right after the thread starts: the upgrade controls are disabled and the poll
            // is suspended until a finally block resumes it.
            upgradeDisable(true);
            checkFirmwareThread.suspend();
        } else if (selectedUpgradeButton == manualRadioButton) {
            // Only the path text is checked here; UploadTask then reads selectedFile from the last
            // browse.
            if (upgradePathTextField.getText().equals("")) {
                XAlertDialog alertDialog = new XAlertDialog(
                        Alert.AlertType.WARNING,
                        bundle.getString("notSelectedUpgradeFile"));
                alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                        caller.getWidth(), caller.getHeight());
                alertDialog.getDialogStage().show();
            } else {
                Task<Void> uploadTask = new UploadTask();
                uploadTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        checkFirmwareThread.suspend();
                        Task<Void> task = new UpgradeTask();
                        task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
                            XFinderLogger.log(Level.FINE, XSystemDialogController.class.getName() +
                                    " Upgrade task success event: " + taskEvent);
                            XAlertDialog alertDialog = new XAlertDialog(
                                    Alert.AlertType.INFORMATION, selectedSystemName + " " +
                                    bundle.getString("upgradeSuccessStatement"));
                            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                                    caller.getWidth(), caller.getHeight());
                            alertDialog.getDialogStage().show();
                        });
                        task.setOnFailed((WorkerStateEvent taskEvent) -> {
                            task.getException().printStackTrace();
                            XAlertDialog alertDialog = new XAlertDialog(
                                    Alert.AlertType.ERROR, selectedSystemName + " " +
                                    bundle.getString("upgradeFailStatement"));
                            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                                    caller.getWidth(), caller.getHeight());
                            alertDialog.getDialogStage().show();
                            cancelUpgradeButton.fire();
                        });
                        new Thread(task).start();
                    }

                });
                uploadTask.setOnFailed((WorkerStateEvent taskEvent) -> {
                    uploadTask.getException().printStackTrace();
                    XAlertDialog alertDialog = new XAlertDialog(
                            Alert.AlertType.ERROR, selectedSystemName + " " +
                            bundle.getString("uploadFailStatement"));
                    alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                            caller.getWidth(), caller.getHeight());
                    alertDialog.getDialogStage().show();
                    cancelUpgradeButton.fire();
                });
                new Thread(uploadTask).start();
                upgradeDisable(true);
                checkFirmwareThread.suspend();
            }
        } else {
            XAlertDialog alertDialog = new XAlertDialog(
                    Alert.AlertType.WARNING,
                    bundle.getString("notSelectedUpgradeOption"));
            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(),
                    caller.getWidth(), caller.getHeight());
            alertDialog.getDialogStage().show();
        }
    }


    /**
     * RefreshTask waits about a second, then reloads whichever of the system or network tabs is
     * selected. The password and upgrade tabs reload nothing. The waiting dialog closes on both
     * success and failure.
     */
    @FXML
    protected void pressRefreshButton(ActionEvent event) {
        Task<Void> task = new RefreshTask();
        xWaitingDialog.activateProgressBar(task);
        xWaitingDialog.setDialogPosToCaller(caller.getX(),
                caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();

        task.setOnSucceeded((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
        });
        task.setOnFailed((WorkerStateEvent taskEvent) -> {
            xWaitingDialog.getDialogStage().close();
        });
        new Thread(task).start();
    }

    @FXML
    protected void changeNameTextField(Event event) {
        /* Do nothing but keeps do not delete it */
    }

    @FXML
    protected void changeCheckBox(Event event) {
        /* Do nothing but keeps do not delete it */
    }

    @FXML
    protected void changeComboBox(Event event) {
        /* Do nothing but keeps do not delete it */
    }

    @FXML
    protected void changeDatePicker(Event event) {
        /* Do nothing but keeps do not delete it */
    }

    @FXML
    protected void changePasswordTextField(Event event) {
        /* Do nothing but keeps do not delete it */
    }

    /**
     * Polls the firmware status every 10 seconds by queueing sendUpgradeInfoRequest on the FX
     * thread, so the request and the label update happen there. An interrupt from shutdownNow
     * throws out of sleep or wait and is caught outside the loop, which ends the run.
     */
    class CheckFirmwareThread implements Runnable {
        Object lock = new Object();
        /**
         * Volatile, so a flag written by the FX or task threads is seen by the polling thread at
         * its next loop check. A suspend takes effect only after the current 10-second sleep.
         */
        private volatile boolean suspended = false;

        public void suspend() {
            suspended = true;
        }

        /**
         * The flag is cleared before notify, so the woken loop sees false and leaves its wait.
         * Object.notify must be called while holding lock, or it throws
         * IllegalMonitorStateException.
         */
        public void resume() {
            suspended = false;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    if (!suspended) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                sendUpgradeInfoRequest();
                            }
                        });
                    } else {
                        // The wait sits inside a loop on suspended, so a wakeup that happens while
                        // still suspended goes back to waiting. Only resume() clears the flag and
                        // notifies; its notify needs the lock, which is held from the check to the
                        // wait, so a resume() between them is not lost.
                        synchronized (lock) {
                            while (suspended) {
                                lock.wait();
                            }
                        }
                    }
                    Thread.sleep(10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts start_fw_upgrade, then polls get_fw_upgrade_status about once a second until the state
     * is finish, error or none. The finally block always resumes the poll and re-enables the
     * upgrade controls, on success and on failure alike.
     */
    class UpgradeTask extends Task<Void> {

        public UpgradeTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws Exception {
            int progress = 0;
            int pre_progress = 0;
            StringBuilder sb = new StringBuilder();
            // The body becomes {"op":"start_fw_upgrade"}; the StringBuilder is then reused for the
            // status request.
            sb.append("\"op\":\"start_fw_upgrade\"");
            String request = "{" + sb.toString() + "}";
            FormBody requestBody = systemManager.genRequestBody(request);
            response = systemManager.sendRequest("POST", UPGRADE_URL, requestBody);
            sb.delete(0, sb.length());
            sb.append("\"op\":\"get_fw_upgrade_status\"");
            request = "{" + sb.toString() + "}";
            try {
                while (true) {
                    FormBody requestBody2 = systemManager.genRequestBody(request);
                    response = systemManager.sendRequest("GET", UPGRADE_URL, requestBody2);
                    content = response.getResponseContent();
                    String upgradeJsonString = jsonUtils.parseJsonString(content).
                            get("data").toString();
                    XUpgrade xUpgrade = jsonUtils.parseJsonString(upgradeJsonString,
                            XUpgrade.class);
                    XFinderLogger.log(Level.FINE, UpgradeTask.class.getName() + " " + xUpgrade);
                    progress = xUpgrade.getProgress();
                    // Progress is shown only when it does not go backwards and stays within 100.
                    // For example, 30 followed by 25 skips 25 and keeps pre_progress at 30.
                    if (progress >= pre_progress && progress <= 100) {
                        final String progressString = bundle.getString("upgrading") +
                                " " + progress + "%";
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(progressString);
                            }
                        });
                        updateProgress(progress, 100);
                        pre_progress = progress;
                    }
                    // finish forces 100%, then refreshes the status label on the FX thread before
                    // the loop ends.
                    if (xUpgrade.getState().equals("finish")) {
                        final String progressString = bundle.getString("upgrading") +
                                " 100%";
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(progressString);
                            }
                        });
                        updateProgress(100, 100);
                        sb.delete(0, sb.length());
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                sendUpgradeInfoRequest();
                            }
                        });
                        break;
                    }
                    if (xUpgrade.getState().equals("error") ||
                            xUpgrade.getState().equals("none")) {
                        // Throwing ends the loop and makes the task fail, so its onFailed handler
                        // shows the device's message path; the finally block still runs.
                        throw new InterruptedException(xUpgrade.getMsg());
                    }

                    // An interrupt during the one-second pause is caught and polling goes on.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            } finally {
                // Controller changes must run on the FX thread, so re-enabling the controls and
                // clearing the toggle go through runLater.
                checkFirmwareThread.resume();
                Platform.runLater(() -> {
                    upgradeDisable(false);
                    upgradeToggleGroup.selectToggle(null);
                });
            }
            return null;
        }

    }

    /**
     * Runs the chunked upload of selectedFile on the task thread. When it succeeds,
     * pressUpgradeButton chains UpgradeTask.
     */
    class UploadTask extends Task<Void> {

        public UploadTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws Exception {
            readFromSelectedFile(selectedFile);
            return null;
        }

        // Uploads the file in CHUNK_SIZE parts, reporting progress after each part.
        private void readFromSelectedFile(File selectedFile) throws IOException {
            BufferedInputStream reader = null;
            byte[] bytes = null;
            long fileSize = selectedFile.length();
            int count = 0;
            // The part count is the whole-chunk count plus one. For example, 2,621,440 bytes gives
            // 2 + 1 = 3 parts: two of 1,048,576 bytes and a last part of 2,621,440 - 2,097,152 =
            // 524,288 bytes. A size that is an exact multiple ends with a final part of 0 bytes.
            int remainingSize = (int) fileSize;
            int chunk = (int) (fileSize / CHUNK_SIZE) + 1;
            try {
                reader = new BufferedInputStream(new FileInputStream(selectedFile.getAbsolutePath()));
                while (count < chunk) {
                    if (count == chunk - 1) {
                        bytes = new byte[remainingSize];
                        reader.read(bytes, 0, remainingSize);
                    } else {
                        bytes = new byte[(int) CHUNK_SIZE];
                        reader.read(bytes, 0, (int) CHUNK_SIZE);
                    }
                    // Each part is a multipart form carrying op fw_upload, the file name twice,
                    // the part index, the part total and the bytes under the form name "file" with
                    // the filename "blob".
                    MultipartBody requestBody = new MultipartBody.Builder().
                            setType(MultipartBody.FORM).
                            addFormDataPart("op", "fw_upload").
                            addFormDataPart("name", selectedFile.getName()).
                            addFormDataPart("chunk", Integer.toString(count)).
                            addFormDataPart("chunks", Integer.toString(chunk)).
                            addFormDataPart("fileName", selectedFile.getName()).
                            addFormDataPart("file", "blob", RequestBody.
                                    create(STREAM_TYPE, bytes)).build();
                    response = systemManager.sendMultipartReuest(UPGRADE_URL, requestBody);
                    remainingSize -= CHUNK_SIZE;
                    // The percentage is taken before count increases, so 3 parts show 0%, 33% and
                    // 66%; the finally block then shows 100%.
                    final String progressString = bundle.getString("uploading") +
                            " " + count * 100 / chunk + "%";
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText(progressString);
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    count++;
                }
            } finally {
                // Runs even when a part fails: it shows 100%, closes the stream and resumes the
                // poll. The success handler in pressUpgradeButton suspends the poll again.
                try {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText(bundle.getString("uploading") +
                                    " 100%");
                        }
                    });
                    if (reader != null) {
                        reader.close();
                    }
                    checkFirmwareThread.resume();
                } catch (IOException e) {
                    System.out.println("Error in closing the BufferedReader");
                }
            }
        }
    }

    /**
     * Posts download_fw_from_server with the current firmware version, then polls
     * get_download_status about once a second and reads data.status as a percentage. The finally
     * block resumes the poll whatever the outcome.
     */
    class DownloadTask extends Task<Void> {

        public DownloadTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws Exception {
            int progress = 0;
            int pre_progress = 0;
            StringBuilder sb = new StringBuilder();
            FormBody requestBody2 = null;
            boolean statusSuccess = false;

            try {
                sb.append("\"op\":\"download_fw_from_server\",\"cur_version\":" +
                        "\"" + firmwareInfo.getVersion() + "\"");
                String request = "{" + sb.toString() + "}";
                FormBody requestBody = systemManager.genRequestBody(request);
                response = systemManager.sendRequest("POST", UPGRADE_URL, requestBody);
                sb.delete(0, sb.length());
                sb.append("\"op\":\"get_download_status\"");
                request = "{" + sb.toString() + "}";
                while (true) {
                    requestBody2 = systemManager.genRequestBody(request);
                    response = systemManager.sendRequest("GET", UPGRADE_URL, requestBody2);
                    content = response.getResponseContent();
                    progress = jsonUtils.parseJsonString(content).
                            get("data").get("status").asInt();
                    statusSuccess = jsonUtils.parseJsonString(content).
                            get("success").asBoolean();
                    // Any backwards step, a value over 100 or success false fails the task. For
                    // example, 0, 40, 100 completes, while 40 followed by 35 fails with the
                    // upgrade failure text.
                    if (progress >= pre_progress
                            && progress <= 100
                            && statusSuccess) {
                        final String progressString = bundle.getString("downloading") +
                                " " + progress + "%";
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                statusLabel.setText(progressString);
                            }
                        });
                    } else {
                        throw new InterruptedException(
                                bundle.getString("upgradeFailStatement"));
                    }

                    pre_progress = progress;
                    // Only an exact 100 ends the download; pressUpgradeButton then starts
                    // UpgradeTask.
                    if (progress == 100) {
                        sb.delete(0, sb.length());
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            } finally {
                checkFirmwareThread.resume();
            }
            return null;
        }
    }


    /**
     * The pause runs on the task thread, while the reload touches controls and therefore runs on
     * the FX thread through runLater.
     */
    class RefreshTask extends Task<Void> {

        public RefreshTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws InterruptedException {
            Thread.sleep(1000);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (systemInfoTab.isSelected()) {
                        needSystemPost = false;
                        needTimePost = false;
                        sendSystemInfoRequest();
                    } else if (networkTab.isSelected()) {
                        needInterfacePost = false;
                        isConnectedLan = false;
                        isChangeConnectedIp = false;
                        sendNetworkRequest();
                    }
                }
            });
            return null;
        }

    }

    /**
     * Sends chg_pwd only when needPasswordPost is set. The new_password value is the confirm field
     * text with a fixed literal appended, turned into bytes in the platform default charset and
     * Base64 encoded. The request goes to SYSTEM_INFO_URL.
     */
    class ApplyPasswordChangeTask extends Task<Void> {

        public ApplyPasswordChangeTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws InterruptedException {
            StringBuilder sb = new StringBuilder();
            if (needPasswordPost) {
                sb.append("\"op\":\"chg_pwd\",\"new_password\":" +
                        "\"" + Base64.getEncoder().encodeToString(
                        (confirmPasswordField.getText() +
                                "<PASSWORD_SALT>").getBytes()) + "\"");
                String request = "{" + sb.toString() + "}";
                FormBody requestBody7 = systemManager.genRequestBody(request);
                response = systemManager.sendRequest("POST", SYSTEM_INFO_URL, requestBody7);
                sb.delete(0, sb.length());
            }
            return null;
        }
    }

    /**
     * Builds one request for the pending interface values, using the tbt op with tbt_id for tbt
     * interfaces and nic_setting with id for eth. Only static adds the address, mask and gateway.
     * For example, a dhcp eth interface with id 1 sends
     * {"op":"nic_setting","type":"dhcp","id":"1"}.
     */
    class ApplyNetworkChangeTask extends Task<Void> {

        public ApplyNetworkChangeTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws InterruptedException {
            StringBuilder sb = new StringBuilder();
            if (needInterfacePost) {
                System.out.println(selectedLanIsTbt);
                if (selectedLanIsTbt) {
                    if (selectedLanType.equals(bundle.getString("static"))) {
                        sb.append("\"op\":\"thunderbolt_setting\",\"type\":" +
                                "\"static\",\"tbt_id\":" + "\"" +
                                Integer.toString(getLanId(selectedLan)) + "\"" +
                                ",\"address\":" + "\"" + ipTextFieldString + "\"" +
                                ",\"mask\":" + "\"" + maskTextFieldString + "\"" +
                                ",\"gateway\":" + "\"" + gatewayTextFieldString + "\"");
                    } else if (selectedLanType.equals(bundle.getString("dhcp"))) {
                        sb.append("\"op\":\"thunderbolt_setting\"," +
                                "\"type\":" + "\"dhcp\",\"tbt_id\":" + "\"" +
                                Integer.toString(getLanId(selectedLan)) + "\"");
                    }
                } else {
                    if (selectedLanType.equals(bundle.getString("static"))) {
                        sb.append("\"op\":\"nic_setting\",\"type\":" +
                                "\"static\",\"id\":" + "\"" +
                                Integer.toString(getLanId(selectedLan)) + "\"" +
                                ",\"address\":" + "\"" + ipTextFieldString + "\"" +
                                ",\"mask\":" + "\"" + maskTextFieldString + "\"" +
                                ",\"gateway\":" + "\"" + gatewayTextFieldString + "\"");
                    } else if (selectedLanType.equals(bundle.getString("bootp"))) {
                        sb.append("\"op\":\"nic_setting\",\"type\":" +
                                "\"bootp\",\"id\":" + "\"" +
                                Integer.toString(getLanId(selectedLan)) + "\"");
                    } else if (selectedLanType.equals(bundle.getString("dhcp"))) {
                        sb.append("\"op\":\"nic_setting\",\"type\":" +
                                "\"dhcp\",\"id\":" + "\"" +
                                Integer.toString(getLanId(selectedLan)) + "\"");
                    }
                }
                // If no type branch matched, the body is just {}. A send error is printed and
                // swallowed, so the task still succeeds.
                String request = "{" + sb.toString() + "}";
                FormBody requestBody7 = systemManager.genRequestBody(request);
                try {
                    response = systemManager.sendRequest("POST", NETWORK_URL, requestBody7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb.delete(0, sb.length());
            }
            return null;
        }
    }

    /**
     * Sends the device name and then the time settings, each only if its flag is set. The values
     * are read from the controls at run time. An empty time zone combo makes toString throw, which
     * fails the task and shows applyFailAlert.
     */
    class ApplySystemChangeTask extends Task<Void> {

        public ApplySystemChangeTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws InterruptedException {
            StringBuilder sb = new StringBuilder();
            if (needSystemPost) {
                sb.append("\"op\":\"sys_seting\",\"system_name\":" +
                        "\"" + deviceNameTextField.getText() + "\"");
                String request = "{" + sb.toString() + "}";
                FormBody requestBody7 = systemManager.genRequestBody(request);
                response = systemManager.sendRequest("POST", SYSTEM_INFO_URL, requestBody7);
                sb.delete(0, sb.length());
            }
            if (needTimePost) {
                FormBody requestBody5 = null;
                // With NTP on, the form sends the server and the time zone configuration value.
                // With it off, the manual time goes as a JSON string in the form field time_arr,
                // next to op manually and the time zone.
                if (syncCheckBox.isSelected()) {
                    sb.append("\"op\":\"set_by_ntp\",\"ntp_server\":" + "\"" +
                            syncComboBox.getValue().toString() + "\",\"timezone\":" + "\"" +
                            getTzConf(timeZoneComboBox.getValue().toString()) + "\"");
                    String request = "{" + sb.toString() + "}";
                    requestBody5 = systemManager.genRequestBody(request);
                } else {
                    // The hour is an unquoted number while the other fields are quoted, and only
                    // the day is zero-padded; for example, month 3 and day 5 give "3" and "05".
                    sb.append("{\"ntp_checked\":\"off\",\"time_zone\":" +
                            "\"" + getTzConf(timeZoneComboBox.getValue().toString()) + "\"," +
                            "\"hour\":" + hourComboBox.getValue().toString() + ",\"min\":" + "\"" +
                            minuteComboBox.getValue().toString() + "\",\"sec\":\"" +
                            secondComboBox.getValue().toString() + "\"," +
                            "\"ampm\":\"" + timePeriodComboBox.getValue().toString() + "\"," +
                            "\"year\":\"" + Integer.toString(systemDatePicker.getValue().getYear()) +
                            "\"," + "\"month\":\"" + Integer.toString(systemDatePicker.getValue().getMonth().getValue()) + "\"," +
                            "\"day\":\"" + String.format("%02d", systemDatePicker.getValue().getDayOfMonth()) + "\"}");
                    requestBody5 = new FormBody.Builder()
                            .add("op", "manually")
                            .add("time_arr", sb.toString())
                            .add("timezone", getTzConf(timeZoneComboBox.getValue().toString())).build();
                }
                response = systemManager.sendRequest("POST", TIME_URL, requestBody5);
                sb.delete(0, sb.length());
            }
            return null;
        }
    }

    /**
     * The task thread only pauses; initialDialog touches controls and sends its requests, so it is
     * queued onto the FX thread.
     */
    class LoadSystemInfoTask extends Task<Void> {

        public LoadSystemInfoTask() {
            /* Do nothing */
        }

        @Override
        protected Void call() throws InterruptedException {
            Thread.sleep(1000);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    initialDialog();
                }
            });
            return null;
        }
    }
}
