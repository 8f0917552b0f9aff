/*
 * Controller for a dialog that adds one mail recipient to a notification list, with info, warning
 * and error filters for system and connection events and an info filter for app events. Before the
 * dialog is used, the owner injects the dialog stage, the waiting dialog and the notification
 * controller, whose table supplies the next entry number. The selected IP must be set before the
 * login session, because setLoginSession builds the request manager from whatever IP it holds at
 * that moment. initialize wires header dragging, address validation and checkbox tracking. Confirm
 * posts a JSON request on a background Task and, on success, reloads the notification table and
 * closes the dialog.
 */
package lib.dialogs.controllers;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import lib.XFinderLogger;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XWaitingDialog;
import lib.manager.DataManager;
import lib.objects.XLoginSession;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;

public class XAddMailDialogController implements Initializable {
    @FXML private Label emailLabel;
    @FXML private TextField emailTextField;

    @FXML private HBox settingHBox;

    @FXML private CheckBox systemCheckBox;
    @FXML private CheckBox systemInfoCheckBox;
    @FXML private CheckBox systemErrCheckBox;
    @FXML private CheckBox systemWarnCheckBox;

    @FXML private CheckBox connectCheckBox;
    @FXML private CheckBox connectInfoCheckBox;
    @FXML private CheckBox connectErrCheckBox;
    @FXML private CheckBox connectWarnCheckBox;

    @FXML private CheckBox appCheckBox;
    @FXML private CheckBox appInfoCheckBox;

    @FXML private Button cancelButton;
    @FXML private Button confirmButton;
    @FXML private ToolBar addMailDialogHeader;

    private static final String MAIL_URL = "/app/ControlPanel/subapp/System/backend/notification/Mail.php";
    /**
     * Number of child boxes in the system or connect group; when that many are unchecked, the
     * group's parent box is cleared.
     */
    private final int MAX_UNSELECTED_NUM = 3;

    /**
     * Count of rows already in the notification table; the new entry is numbered one past it.
     */
    private int nowRowIndex;
    /**
     * Cursor offset from the stage's top-left corner, kept between a press and the following drags
     * on the header.
     */
    private double initX;
    private double initY;
    private Stage caller;
    private String selectedIp;
    private ResourceBundle bundle;
    private TableView mailToTableView;

    /**
     * Each set holds the children of one group that are currently unchecked. The size bindings
     * below recompute whenever a box enters or leaves a set, and they drive the parent boxes.
     */
    private ObservableSet<CheckBox> unselectedSystemCheckBoxes = FXCollections.observableSet();
    private ObservableSet<CheckBox> unselectedConnectCheckBoxes = FXCollections.observableSet();
    private ObservableSet<CheckBox> unselectedAppCheckBoxes = FXCollections.observableSet();

    private IntegerBinding numSystemCheckBoxesUnselected = Bindings.size(unselectedSystemCheckBoxes);
    private IntegerBinding numConnectCheckBoxesUnselected = Bindings.size(unselectedConnectCheckBoxes);
    private IntegerBinding numAppCheckBoxesUnselected = Bindings.size(unselectedAppCheckBoxes);

    private HttpUtils.HttpResponse response = null;
    private DataManager addMailManager = null;
    private XLoginSession xLoginSession = null;
    private XWaitingDialog xWaitingDialog = null;
    private XNotificationDialogController notificationDialogController = null;

    public void setCaller(Stage caller) {
        this.caller = caller;
    }

    public void setLoginSession(XLoginSession session) {
        this.xLoginSession = session;
        this.addMailManager = new DataManager(this.xLoginSession, this.selectedIp);
    }

    public void setWaitingDialog(XWaitingDialog obj) {
        xWaitingDialog = obj;
    }

    public void setSelectedIp(String obj) {
        selectedIp = obj;
    }

    /**
     * The row count is read once, here. For example, a table with 2 rows gives nowRowIndex 2, so
     * the request uses the keys mail_to_3 and filter_3.
     */
    public void setNotificationDialogController(XNotificationDialogController obj) {
        notificationDialogController = obj;
        mailToTableView = notificationDialogController.getMailToTableView();
        nowRowIndex = mailToTableView.getItems().size();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;

        // Dragging the header moves the whole dialog stage while keeping the cursor at the same
        // spot relative to the stage.
        addMailDialogHeader.setOnMousePressed(t -> {
            initX = t.getScreenX() - caller.getX();
            initY = t.getScreenY() - caller.getY();
        });

        addMailDialogHeader.setOnMouseDragged(t -> {
            caller.setX(t.getScreenX() - initX);
            caller.setY(t.getScreenY() - initY);
        });

        XFinderLogger.log(Level.FINE, XAddMailDialogController.class.getName() + " Initialize XAddMailDialogController...");

        initialDialog();
    }

    private void initialDialog() {
        // setup email text field
        emailTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println(observable);
            System.out.println("Old value: " + oldValue);
            System.out.println("New value: " + newValue);

            if (!emailTextField.getText().matches("[\\p{Alnum}][\\p{Alnum}._+-]*@[\\p{Alnum}-]+([.][\\p{Alpha}-]+)+")) {
                emailTextField.setStyle("-fx-text-box-border: #ff6130;");
                confirmButton.setDisable(true);
            } else {
                // A valid address restores the default text-field border colour and enables
                // confirm.
                emailTextField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
                confirmButton.setDisable(false);
            }
        });

        // setup system check box array
        configureSystemCheckBoxes(systemInfoCheckBox);
        configureSystemCheckBoxes(systemErrCheckBox);
        configureSystemCheckBoxes(systemWarnCheckBox);

        // setup connect check box array
        configureConnectCheckBoxes(connectInfoCheckBox);
        configureConnectCheckBoxes(connectErrCheckBox);
        configureConnectCheckBoxes(connectWarnCheckBox);

        // setup app check box array
        configureAppCheckBoxes(appInfoCheckBox);

        // When all three system children are unchecked the parent is cleared, and any other count
        // checks it. setSelected does not raise an action event, so this does not loop back into
        // setSystemCheckBox.
        numSystemCheckBoxesUnselected.addListener((observable, oldValue, newValue) -> {
            if (newValue.intValue() == MAX_UNSELECTED_NUM) systemCheckBox.setSelected(false);
            else systemCheckBox.setSelected(true);
        });

        numConnectCheckBoxesUnselected.addListener((observable, oldValue, newValue) -> {
            if (newValue.intValue() == MAX_UNSELECTED_NUM) connectCheckBox.setSelected(false);
            else connectCheckBox.setSelected(true);
        });

        numAppCheckBoxesUnselected.addListener((observable, oldValue, newValue) -> {
            // The app group has a single child, so one unchecked box already means the whole group
            // is unchecked.
            if (newValue.intValue() == 1) appCheckBox.setSelected(false);
            else appCheckBox.setSelected(true);
        });

        // The text listener runs only on a change, so confirm starts disabled until a valid
        // address is typed.
        confirmButton.setDisable(true);
        // fire() toggles each parent box and raises its action event as a click would, so each
        // group starts from the toggled state of its FXML default.
        systemCheckBox.fire();
        connectCheckBox.fire();
        appCheckBox.fire();
    }

    /**
     * Seeds the set from the box's current state, then keeps the set in step with later changes.
     * Adding a box that is already present leaves the set unchanged.
     */
    private void configureSystemCheckBoxes(CheckBox obj) {
        if (!obj.isSelected()) {
            unselectedSystemCheckBoxes.add(obj);
        }

        obj.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                unselectedSystemCheckBoxes.remove(obj);
            } else {
                unselectedSystemCheckBoxes.add(obj);
            }
        });
    }

    private void configureConnectCheckBoxes(CheckBox obj) {
        if (!obj.isSelected()) {
            unselectedConnectCheckBoxes.add(obj);
        }

        obj.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                unselectedConnectCheckBoxes.remove(obj);
            } else {
                unselectedConnectCheckBoxes.add(obj);
            }
        });
    }

    private void configureAppCheckBoxes(CheckBox obj) {
        if (!obj.isSelected()) {
            unselectedAppCheckBoxes.add(obj);
        }

        obj.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                unselectedAppCheckBoxes.remove(obj);
            } else {
                unselectedAppCheckBoxes.add(obj);
            }
        });
    }

    @FXML
    protected void pressConfirmButton(ActionEvent event) {
        ApplyChangeTask applyChangeTask = new ApplyChangeTask();
        // The waiting dialog is bound and shown, and both handlers are attached, before the worker
        // thread starts, so even a quick finish is not missed.
        xWaitingDialog.activateProgressBar(applyChangeTask);
        xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();

        // Task success and failure handlers run on the JavaFX application thread, so they may
        // touch the stages and the table directly.
        applyChangeTask.setOnSucceeded(t -> {
            xWaitingDialog.getDialogStage().close();
            // The notification dialog's table is emptied here and then refilled by sendMailRequest.
            mailToTableView.getItems().clear();
            notificationDialogController.sendMailRequest();
            XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.INFORMATION, bundle.getString("applySuccessStatement"));
            xAlertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            xAlertDialog.getDialogStage().show();

            caller.close();
        });

        // On failure the add-mail dialog is left open with its input, so the user can correct it
        // and confirm again.
        applyChangeTask.setOnFailed(t -> {
            xWaitingDialog.getDialogStage().close();
            applyChangeTask.getException().printStackTrace();
            XAlertDialog xAlertDialog = new XAlertDialog(Alert.AlertType.ERROR, bundle.getString("applyFailStatement"));
            xAlertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            xAlertDialog.getDialogStage().show();
        });

        new Thread(applyChangeTask).start();
    }

    @FXML
    protected void pressCancelButton(ActionEvent event) {
        caller.close();
    }

    @FXML
    protected void setSystemCheckBox(ActionEvent event) {
        // Each setSelected call passes through the child's listener. After all three calls the
        // unselected set holds 0 or 3 boxes, and the parent stays as the user set it.
        if (((CheckBox) event.getSource()).isSelected()) {
            systemInfoCheckBox.setSelected(true);
            systemErrCheckBox.setSelected(true);
            systemWarnCheckBox.setSelected(true);
        } else {
            systemInfoCheckBox.setSelected(false);
            systemErrCheckBox.setSelected(false);
            systemWarnCheckBox.setSelected(false);
        }
    }

    @FXML
    protected void setConnectCheckBox(ActionEvent event) {
        if (((CheckBox) event.getSource()).isSelected()) {
            connectInfoCheckBox.setSelected(true);
            connectErrCheckBox.setSelected(true);
            connectWarnCheckBox.setSelected(true);
        } else {
            connectInfoCheckBox.setSelected(false);
            connectErrCheckBox.setSelected(false);
            connectWarnCheckBox.setSelected(false);
        }
    }

    @FXML
    protected void setAppCheckBox(ActionEvent event) {
        if (((CheckBox) event.getSource()).isSelected()) {
            appInfoCheckBox.setSelected(true);
        } else {
            appInfoCheckBox.setSelected(false);
        }
    }

    // "mail_to_N":"<address>","filter_N":"[[system],[connect],[app]]"
    private String genMailToPostData() {
        String postJSONString = "";
        postJSONString += "\"mail_to_" + Integer.toString(nowRowIndex + 1) + "\":\"";
        postJSONString += emailTextField.getText() + "\",";
        postJSONString += "\"filter_" + Integer.toString(nowRowIndex + 1) + "\":\"[";

        postJSONString = postJSONString + checkSystemCheckBoxesSet() + ",";
        postJSONString = postJSONString + checkConnectCheckBoxesSet() + ",";
        postJSONString = postJSONString + checkAppCheckBoxesSet();
        postJSONString += "]\"";

        return postJSONString;
    }

    /**
     * Reads the unselected set rather than the boxes themselves; the listeners keep the two in
     * step, so 1 means checked and 0 means unchecked.
     */
    private String checkSystemCheckBoxesSet() {
        String systemStatusString = "";

        // order: info, warning, error
        if (unselectedSystemCheckBoxes.contains(systemInfoCheckBox)) systemStatusString += "0,";
        else systemStatusString += "1,";

        if (unselectedSystemCheckBoxes.contains(systemWarnCheckBox)) systemStatusString += "0,";
        else systemStatusString += "1,";

        if (unselectedSystemCheckBoxes.contains(systemErrCheckBox)) systemStatusString += "0";
        else systemStatusString += "1";

        return "[" + systemStatusString + "]";
    }

    private String checkConnectCheckBoxesSet() {
        String custormerConnectionString = "";

        // order: info, warning, error
        if (unselectedConnectCheckBoxes.contains(connectInfoCheckBox)) custormerConnectionString += "0,";
        else custormerConnectionString += "1,";

        if (unselectedConnectCheckBoxes.contains(connectWarnCheckBox)) custormerConnectionString += "0,";
        else custormerConnectionString += "1,";

        if (unselectedConnectCheckBoxes.contains(connectErrCheckBox)) custormerConnectionString += "0";
        else custormerConnectionString += "1";

        return "[" + custormerConnectionString + "]";
    }

    private String checkAppCheckBoxesSet() {
        String appStatusString = "";

        if (unselectedAppCheckBoxes.contains(appInfoCheckBox)) appStatusString += "0";
        else appStatusString += "1";

        return "[" + appStatusString + "]";
    }

    /**
     * call() runs on the worker thread started in pressConfirmButton, and its outcome decides
     * which of the two handlers runs.
     */
    class ApplyChangeTask extends Task<Void> {
        public ApplyChangeTask() {

        }

        @Override
        protected Void call() throws InterruptedException {
            StringBuilder stringBuilder = new StringBuilder();
            String postData;
            FormBody requestBody;

            stringBuilder.append("\"op\":\"add_mail\",");
            // The same address from the text field is sent both as mail_from and as the numbered
            // mail_to value.
            stringBuilder.append("\"mail_from\":\"" + emailTextField.getText() + "\",");
            stringBuilder.append(genMailToPostData());

            // Wraps the comma-joined pairs in braces to form the JSON object passed to
            // genRequestBody.
            postData = "{" + stringBuilder.toString() + "}";

            requestBody = addMailManager.genRequestBody(postData);
            // The response is stored in the field as well as checked below. Its content must be
            // JSON with a boolean success member.
            response = addMailManager.sendRequest("POST", MAIL_URL, requestBody);

            stringBuilder.delete(0, stringBuilder.length());

            // A rejection from the server fails the task, so the dialog stays open.
            if (!new JsonUtils().parseJsonString(response.getResponseContent()).get("success").asBoolean()) {
                throw new InterruptedException(bundle.getString("applyFailStatement"));
            }

            return null;
        }
    }
}
