/*
 * Loads mail notification settings from a backend endpoint and shows them in a JavaFX dialog: the
 * sender settings, and up to three recipients with per-severity filters in a table. It posts the
 * user's edits back to the same endpoint. initialize starts LoadNotificationInfoTask on a plain
 * thread; after a pause that task schedules initialDialog on the JavaFX thread. initialDialog
 * builds the sender grid, calls sendMailRequest to fetch and parse the JSON and fill the table,
 * then sets the type ComboBox, whose listener is given this controller. Confirm runs
 * ApplyChangeTask, which reads the grid's children by position and posts set_mail; delete runs
 * DeleteMailTask, which posts del_mail and then reloads through sendMailRequest. setSelectedIp
 * must be called before setLoginSession, and the waiting dialog must be set before initialize
 * runs.
 */
package lib.dialogs.controllers;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XAddMailDialog;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.controllers.listeners.EmailChoiceBoxChangeListener;
import lib.manager.DataManager;
import lib.objects.XLoginSession;
import lib.objects.XNotification;
import lib.objects.XNotification.MailFrom;
import lib.objects.XNotification.MailTo;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;

/**
 *  System Notification Dialog controller
 */
public class XNotificationDialogController implements Initializable {

    /** VBox which contains the mailFrom GridPane */
    @FXML private VBox                          mailFromVBox;
    /** Translate or Move dialog from Main Stage */
    @FXML private ToolBar                       notificationDialogHeader;
    /** mailToTableView. It shows mailTo's address, system info, system error, system warning, connect info, connect error, connect warning*/
    @FXML private TableView                     mailToTableView;
    /** mailToTable's column for Email Address */
    @FXML private TableColumn                   mailToTableColumn;
    /** mailToTable's column for System Severity*/
    @FXML private TableColumn                   systemTableColumn;
    /** mailToTable's column for Connection Severity*/
    @FXML private TableColumn                   connectTableColumn;
    /** mailToTable's column for Application Log*/
    @FXML private TableColumn                   appTableColumn;
    /** Button to add email */
    @FXML private Button                        addMailButton;
    /** Button to delete email */
    @FXML private Button                        deleteMailButton;
    /** Button to apply changes and close this dialog */
    @FXML private Button                        confirmButton;
    /** Button to close this dialog */
    @FXML private Button                        cancelButton;
    
    /** gridPane to show mailFrom information*/
    private GridPane                            mailFromGridPane;
    /** the Label which will prompt to "Mail From" area */
    private Label                               typeLabel;
    /** mailFrom type's ComboBox */
    private ComboBox                            typeComboBox = new ComboBox();
    /** notification dialog URL as HTTP request */
    private static final String                 MAIL_URL = "/app/ControlPanel/subapp/System/backend/notification/Mail.php";
    /** Limit of mailTo's amount */
    private final int                           MAX_MAIL_NUM = 3;
    /** a Stage param from main */
    private Stage                               caller;
    /** Bundle translates Java Code to the language which has set on UIPlatform */
    private ResourceBundle                      bundle;
    
    private boolean                             isMailRequested = false;
    /** local variable for moving dialog */
    private double                              initX, initY;
    /** HTTP Response's content*/
    private String                              content;
    /** parameter passed from Main dialog. UIPlatform's IP */
    private String                              selectedIp;
    /** HTTP Response instance */
    private HttpUtils.HttpResponse              response = null;
    /** Tool instance to parse JSON formated string */ 
    private JsonUtils                           jsonUtils = new JsonUtils();
    /** instance of notification's manager*/
    private DataManager                         notificationManager = null;
    /** X Waiting Dialog Instance */
    private XWaitingDialog                      xWaitingDialog = null;
    /** X Add Mail Dialog Instance */
    private XAddMailDialog                      xAddMainDialog = null;
    /** XLoginSession Instance based on main dialog*/
    private XLoginSession                       xLoginSession = null;
    /** XNotification Instance */
    private XNotification                       xNotification = null;
    /** XNotification.MailFrom Instance */
    private MailFrom                            mailFrom = null;
    /** XNotification.MailTo List from HTTP response*/
    private List<MailTo>                        mailToList = null;
    /** XNotification.MailTo's temporary list*/
    private List<MailTo>                        iniMailToList = null;
    /** Auth method options */
    private ObservableList<String>              authList = FXCollections.observableArrayList("Disable", "Enable", "Enable with SSL", "Enable with TLS");
    /** mailTo's TableView List */
    private ObservableList<MailTo>              mailToTableList = FXCollections.observableArrayList();
    /** Same GridPane which contains a Label, a TextField or PasswordField */
    public static GridPane                      customMailFromGridPane = new GridPane();
    
    public static GridPane                      normalMailFromGridPane = new GridPane();
    
    /**
     * The caller is the stage that the header drag moves, that the load task shows, and that
     * confirm and cancel close; every task handler reads its position and size.
     */
    public void setCaller(Stage caller){
        this.caller = caller;
    }
    /**
     * The DataManager is built from whatever selectedIp holds at this moment, so setSelectedIp
     * must come first; a later setSelectedIp call does not reach the manager.
     */
    public void setLoginSession(XLoginSession xLoginSession){
        this.xLoginSession = xLoginSession;
        notificationManager = new DataManager(xLoginSession, selectedIp);
    }
    /**
     * initialize dereferences this dialog right away to show progress for the load task, so it
     * must be set before the FXML loader calls initialize.
     */
    public void setWaitingDialog(XWaitingDialog xWaitingDialog){
        this.xWaitingDialog = xWaitingDialog;
    }
    public void setSelectedIp(String selectedIp){
        this.selectedIp = selectedIp;
    }
    
    /**
     * These getters give collaborators that receive this controller, such as the type listener and
     * the add-mail dialog, access to its controls, lists and manager.
     */
    public Stage getCaller(){
        return caller;
    }
    public Button getConfirmButton(){
        return confirmButton;
    }
    /**
     * This returns null until initialDialog has run on the JavaFX thread, because the grid is only
     * created there.
     */
    public GridPane getMailFromGridPane(){
        return mailFromGridPane;
    }
    public XWaitingDialog getWaitingDialog(){
        return xWaitingDialog;
    }
    public DataManager getDataManager(){
        return notificationManager;
    }
    public ComboBox getTypeComboBox(){
        return typeComboBox;
    }
    public TableView getMailToTableView(){
        return mailToTableView;
    }
    public MailFrom getMailFrom(){
        return mailFrom;
    }
    /**
     * This is the parsed list, including entries with an empty address that createMailToTableView
     * leaves out of the table.
     */
    public List<MailTo> getMailToList(){
        return mailToList;
    }
    /**
     * This is the table's backing list, and both button bindings watch its size, so adding or
     * removing here enables or disables add and delete.
     */
    public ObservableList<MailTo> getMailToTableList(){
        return mailToTableList;
    }
    /**
     * Set up dialog moving and start the task which loads
     * notification information
     */
    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        // initialize runs on the JavaFX thread, and the bundle it receives is kept for every later
        // label and alert text.
        XFinderLogger.log(Level.FINE, XNotificationDialogController.class.getName()+ " Initailize notification dialog...");
        // An empty Label replaces the table's default placeholder text, so an empty recipient list
        // shows a blank area.
        mailToTableView.setPlaceholder(new Label(""));
        this.bundle = bundle;
        // The label is created here because the bundle only becomes available now; initialDialog
        // later places it in the grid.
        typeLabel = new Label(this.bundle.getString("selectEmail"));
        
        //Move/Translate dialog function
        notificationDialogHeader.setOnMousePressed(e -> {
            // The press records the pointer's offset from the stage's top-left corner, and the
            // drag keeps that offset. For example, a stage at x=100 pressed at screen x=130 gives
            // initX=30, and dragging to 200 moves the stage to 170 without a jump.
            initX = e.getScreenX() - caller.getX(); 
            initY = e.getScreenY() - caller.getY();
        });
        notificationDialogHeader.setOnMouseDragged(e -> {
            caller.setX(e.getScreenX() - initX); 
            caller.setY(e.getScreenY() - initY); 
        });
        
        // The task itself does no network work; it only waits and then schedules initialDialog, so
        // the HTTP request runs later on the JavaFX thread.
        Task<Void> loadNotificationInfo = new LoadNotificationInfoTask();
        xWaitingDialog.setDialogPosToMain();
        xWaitingDialog.getDialogStage().show();
        // The progress bar is tied to the task before the thread starts, so it follows the task
        // from its first state change.
        xWaitingDialog.activateProgressBar(loadNotificationInfo);
        loadNotificationInfo.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                // On success the waiting dialog is closed and the notification stage is shown; if
                // the task fails, neither happens.
                xWaitingDialog.getDialogStage().close();
                caller.show();
            }
        });
        // The task runs on a new thread rather than an executor, so nothing here can cancel it
        // once started.
        Thread thread = new Thread(loadNotificationInfo);
        thread.start();
    }
    
    /**
     *   Build the mailFrom area, send HTTP request to get notification
     *   information and initial the type ComboBox.
     */
    private void initialDialog() {
        // A fresh grid is built and filled in a fixed order: label at child index 0, ComboBox at
        // index 1. ApplyChangeTask reads child 1 as the type ComboBox and later odd indices as
        // fields, so the type listener must append rows after these two. sendMailRequest is called
        // before initalAllChoiceBox because the ComboBox's first value comes from mailFrom, which
        // only sendMailRequest fills.
        mailFromGridPane = new GridPane();
        mailFromGridPane.setHgap(10);
        mailFromGridPane.setVgap(5);
        mailFromGridPane.add(typeLabel, 0 ,0);
        mailFromGridPane.add(typeComboBox, 1 ,0);
        mailFromVBox.getChildren().add(mailFromGridPane);
        XFinderLogger.log(Level.FINE, XNotificationDialogController.class.getName()+ " Initial Dialog...");
        // Send http request to get notification information
        sendMailRequest();
        // initial ChoiceBox and initial mailFrom dialog
        initalAllChoiceBox();
    }
    
    
    /**
     * The listener is attached before the items and the value are set, so the setValue call below
     * reaches the listener and builds the fields for the stored type. Calling this twice would
     * attach a second listener.
     */
    private void initalAllChoiceBox() {
       // These texts are compared literally in ApplyChangeTask, and with their first letter
       // lower-cased they become mail_type. capitalizeFirstLetter maps a stored type such as
       // "custom" back to "Custom".
       ObservableList<String>                  options = FXCollections.observableArrayList("Custom", "Gmail", "Yahoo", "Outlook");
       typeComboBox.getSelectionModel().selectedItemProperty().addListener(new EmailChoiceBoxChangeListener(this));
       typeComboBox.setItems(options);
       typeComboBox.setPrefSize(150, 25);
       typeComboBox.setValue(XFinderGlobal.capitalizeFirstLetter(mailFrom.getType()));
    }
    
    /**
     * Entries with an empty address are left out, so the table shows only configured recipients.
     * Items are appended to mailToTableList without clearing it, which is why the delete success
     * handler clears the table before reloading. The table holds the same MailTo objects as
     * mailToList, so checkbox edits change those objects.
     */
    private void createMailToTableView(List<MailTo> mailToList){
        for(MailTo obj : mailToList){
            if(!"".equals(obj.getMailTo())){
                mailToTableList.add(obj);
            }
        }
        
        // Add is disabled once the table holds MAX_MAIL_NUM (3) rows. Calling bind again on the
        // next reload replaces the earlier binding instead of stacking a second one.
        addMailButton.disableProperty().bind(Bindings.size(mailToTableList).isEqualTo(MAX_MAIL_NUM));
        // Delete stays disabled while the table is empty or no row is selected, so DeleteMailTask
        // normally sees a selected index of 0 or more.
        deleteMailButton.disableProperty().bind(Bindings.size(mailToTableList).isEqualTo(0).or(Bindings.size(mailToTableView.getSelectionModel().getSelectedItems()).isEqualTo(0)));
        mailToTableView.setItems(mailToTableList);
        mailToTableView.setEditable(true);
        
        mailToTableColumn.setStyle("-fx-alignment: CENTER_LEFT;");
        mailToTableColumn.setCellFactory(new Callback<TableColumn<MailTo, String>, TableCell<MailTo, String>>() {
            @Override
            public TableCell call(TableColumn<MailTo, String> param) {
                return new AddressLabelCell();
            }
        });
        // PropertyValueFactory looks up the MailTo member by naming convention, an
        // addressProperty() method or else a getAddress() getter, and returns a read-only wrapper
        // when it can only find the getter.
        mailToTableColumn.setCellValueFactory(new PropertyValueFactory<MailTo,String>("address"));
        
        systemTableColumn.setStyle("-fx-alignment: CENTER;");
        // Both severity columns hold a List<Integer> of three 0/1 flags, shown by AllCheckBoxCell
        // as three boxes that write back into that list.
        systemTableColumn.setCellFactory(new Callback<TableColumn<MailTo, List<Integer>>, TableCell<MailTo, List<Integer>>>() {
            @Override
            public TableCell call(TableColumn<MailTo, List<Integer>> param) {
                return new AllCheckBoxCell();
            }
         });
         systemTableColumn.setCellValueFactory(new PropertyValueFactory<MailTo,List<Integer>>("system"));
        
        connectTableColumn.setStyle("-fx-alignment: CENTER;");
        connectTableColumn.setCellFactory(new Callback<TableColumn<MailTo, List<Integer>>, TableCell<MailTo, List<Integer>>>() {
            @Override
            public TableCell call(TableColumn<MailTo, List<Integer>> param) {
                return new AllCheckBoxCell();
            }
        });
        connectTableColumn.setCellValueFactory(new PropertyValueFactory<MailTo,List<Integer>>("connection"));
        
        appTableColumn.setStyle("-fx-alignment: CENTER;");
        appTableColumn.setCellFactory(new Callback<TableColumn<MailTo, Boolean>, TableCell<MailTo, Boolean>>() {
            @Override
            public TableCell call(TableColumn<MailTo, Boolean> param) {
                return new InfoCheckBoxCell();
            }
        });
        // InfoCheckBoxCell binds two-way only when this factory hands it a BooleanProperty, which
        // happens when MailTo exposes an applicationProperty() method.
        appTableColumn.setCellValueFactory(new PropertyValueFactory<MailTo,Boolean>("application"));
    }
    
    /**
     * Create notification's HTTP Request and send it
     */
    public void sendMailRequest(){
        XFinderLogger.log(Level.FINE, XNotificationDialogController.class.getName()+ " Send Mail Request...");
        // The GET request carries an empty data string; the endpoint is told apart only by method
        // and URL.
        FormBody mailBody = notificationManager.genRequestBody("");
        // The call is synchronous, and both callers run it on the JavaFX thread: initialDialog
        // through runLater, and the delete success handler.
        response = notificationManager.sendRequest("GET",MAIL_URL, mailBody);
        content = response.getResponseContent();
        // Parse HTTP Response Content, then pass in to XNotification Object
        String mailFromJson = jsonUtils.parseJsonString(content).get("data").get("mail_from").toString();
        mailFrom = jsonUtils.parseJsonString(mailFromJson, MailFrom.class);
        String mailToListJson = jsonUtils.parseJsonString(content).get("data").get("mail_to").toString();
        mailToList = jsonUtils.parseJsonStringToList(mailToListJson, MailTo.class);
        // The mail_to text is parsed a second time so that iniMailToList holds separate objects.
        // Checkbox edits change the table's objects, while iniMailToList keeps the values as
        // loaded, and those loaded values are what DeleteMailTask sends.
        iniMailToList = jsonUtils.parseJsonStringToList(mailToListJson, MailTo.class);
        
        XFinderLogger.log(Level.FINE, XNotificationDialogController.class.getName()+ " " + mailFrom);
        XFinderLogger.log(Level.FINE, XNotificationDialogController.class.getName()+ " " + mailToList);
        
        // The table is filled from mailToList right after this, so the notification object and the
        // table share the same MailTo instances.
        xNotification = new XNotification.Builder()
                .mailFrom(mailFrom)
                .mailTo(mailToList)
                .build();
        
        // mailTo table view area
        createMailToTableView(mailToList);
    }
    
    
    /**
     * This Task will set mailFrom and mailTo with user's option to UIP
     */
    class ApplyChangeTask extends Task<Void>{
        public ApplyChangeTask(){

        }
        
        /**
         * call runs on the worker thread started by pressConfirmButton and reads the sender grid
         * by child index. That ties it to the layout the type listener builds, with labels at even
         * indices and their fields at the following odd index.
         */
        @Override
        protected Void call() throws InterruptedException {
            // Child 1 is typeComboBox, placed there by initialDialog.
            ComboBox tempComboBox = (ComboBox) mailFromGridPane.getChildren().get(1);
            String mail_from;
            String smtp_server;
            String auth_method;
            String account;
            String password;
            // Suffix appended to the password before Base64 encoding
            String pwd = "QsAn";
            StringBuilder sb = new StringBuilder();
            
            // For the Custom type every field is typed in. auth_method is the option's position in
            // authList, so "Enable with SSL" gives "2", and a value not in the list gives "-1".
            if(tempComboBox.getValue().equals("Custom")){
                smtp_server = ((TextField)mailFromGridPane.getChildren().get(3)).getText();
                ComboBox authTempComboBox = (ComboBox)mailFromGridPane.getChildren().get(5);
                auth_method = Integer.toString(authList.indexOf(authTempComboBox.getValue()));
                mail_from = ((TextField)mailFromGridPane.getChildren().get(7)).getText();
                account = ((TextField)mailFromGridPane.getChildren().get(9)).getText();
                password = ((PasswordField)mailFromGridPane.getChildren().get(11)).getText();
            }else if(tempComboBox.getValue().equals("Outlook")){
                mail_from = ((TextField)mailFromGridPane.getChildren().get(3)).getText();
                account = mail_from;
                password = ((PasswordField)mailFromGridPane.getChildren().get(5)).getText();
                smtp_server = "smtp.office365.com";
                auth_method = "3";
            }else if(tempComboBox.getValue().equals("Gmail")){
                mail_from = ((Label)mailFromGridPane.getChildren().get(3)).getText();
                account = mail_from;
                password = "undefined";
                smtp_server = "smtp.gmail.com";
                auth_method = "2";
            }else{
                mail_from = ((TextField)mailFromGridPane.getChildren().get(3)).getText();
                account = mail_from;
                password = ((PasswordField)mailFromGridPane.getChildren().get(5)).getText();
                smtp_server = "smtp.mail."+ XFinderGlobal.decapitalizeFirstLetter(tempComboBox.getValue().toString()) + ".com";
                auth_method = "2";
            }
            // The JSON is assembled by string concatenation. The server and account are typed
            // freely, so their quotes and backslashes are escaped. The trailing comma after
            // mail_from is required because genMailToPostData output is appended directly after
            // it.
            smtp_server = new String(JsonStringEncoder.getInstance().quoteAsString(smtp_server));
            account = new String(JsonStringEncoder.getInstance().quoteAsString(account));
            // mail_type is the option text with its first letter lower-cased, for example "Custom"
            // becomes "custom", the reverse of the mapping used when loading. auth_method is
            // written as a bare number, not a string. The password bytes come from the platform
            // default charset before Base64 encoding.
            sb.append(
                      "\"op\":\"set_mail\","+
                      "\"mail_type\":\""+XFinderGlobal.decapitalizeFirstLetter(tempComboBox.getValue().toString())+"\","+                
                      "\"smtp_server\":\""+smtp_server+"\","+                 
                      "\"auth_method\":"+auth_method+","+                
                      "\"account\":\""+account+"\","+
                      "\"password\":\""+Base64.getEncoder().encodeToString((password+pwd).getBytes())+"\","+
                      "\"mail_from\":\""+mail_from+"\",");
            
            // genMailToPostData reads the table's items, so recipients and checkbox edits made in
            // the table are sent together with the sender settings.
            sb.append(genMailToPostData());
            String data = "{" + sb.toString()  + "}";
            FormBody mailSetBody = notificationManager.genRequestBody(data);
            response = notificationManager.sendRequest("POST", MAIL_URL, mailSetBody);
            sb.delete(0, sb.length());
            // A rejection from the server fails the task, so the dialog stays open.
            if(!jsonUtils.parseJsonString(response.getResponseContent()).get("success").asBoolean()){
                // The exception carries the bundle's failure text, but the onFailed handler in
                // pressConfirmButton shows its own alert with the same key.
                throw new InterruptedException(bundle.getString("applyFailStatement"));
            }
            return null;
        }
    }
    
    /**
     * This Task waits, then builds the notification dialog on the
     * JavaFX application thread.
     */
    class LoadNotificationInfoTask extends Task<Void>{
        public LoadNotificationInfoTask(){
        }

        @Override
        public Void call() throws InterruptedException {
            // The worker thread sleeps a fixed 2000 ms before scheduling anything, so the waiting
            // dialog stays up at least that long.
            Thread.sleep(2000);
            // initialDialog builds nodes in a live scene, so it is handed to the JavaFX thread.
            // call returns as soon as the work is queued, not after initialDialog has run.
            Platform.runLater(new Runnable(){
                @Override
                public void run() {
                    initialDialog();
                }
            });
            return null;
        }
    }
    
    /**
     * Posts a del_mail request that lists the recipients left after removing the selected row. It
     * builds that list from iniMailToList, the values as loaded, so checkbox edits not yet
     * confirmed are not included.
     */
    class DeleteMailTask extends Task<Void> {
        public DeleteMailTask(){
        
        }

        @Override
        protected Void call() throws InterruptedException {
            // The table's selected index is used directly as an index into iniMailToList.
            int selectedIndex = mailToTableView.getSelectionModel().getSelectedIndex();
            XFinderLogger.log(Level.FINE, DeleteMailTask.class.getName()+ " " + selectedIndex);
            String mailToTemp = "";
            StringBuilder sb = new StringBuilder();
            String data;
            sb.append("\"op\":\"del_mail\","); 
            // On success, sendMailRequest parses iniMailToList again, so this removal does not
            // carry over into the next delete.
            iniMailToList.remove(selectedIndex);
            // Every one of the MAX_MAIL_NUM slots is always written, with empty slots getting an
            // empty address and zero filters. For example, with two recipients left, slots 1 and 2
            // hold their data and slot 3 becomes
            // "mail_to_3":"","filter_3":"[[0,0,0],[0,0,0],[0]]".
            for(int i = 0; i < MAX_MAIL_NUM; i++){
                if(i <= iniMailToList.size()-1){
                    // Set Mailto
                    mailToTemp += "\"mail_to_" + Integer.toString(i+1) + "\":\"" + iniMailToList.get(i).getMailTo() + "\",";
                    // Set Filters
                    mailToTemp += "\"filter_" + Integer.toString(i+1) + "\":\"[";
                    MailTo obj = iniMailToList.get(i);
                    mailToTemp += parseListToString(obj.getSystemLog()) + ",";
                    mailToTemp += parseListToString(obj.getConnectionLog()) + ",";
                    // A filter is a JSON string that itself holds nested arrays. System flags
                    // [1,0,1], connection flags [0,0,0] and application true become
                    // "[[1,0,1],[0,0,0],[true]]".
                    mailToTemp += "[" + Boolean.toString(obj.getApplication()) + "]]\"";
                } else {
                    // Set Mailto
                    mailToTemp += "\"mail_to_" + Integer.toString(i+1) + "\":\"\",";
                    // Set Filters
                    mailToTemp += "\"filter_" + Integer.toString(i+1) + "\":\"[";
                    mailToTemp += "[[0,0,0],[0,0,0],[0]]\"";
                }
                // A comma goes between slots but not after the last one, because the caller closes
                // the object with a brace right after this text.
                if(i != MAX_MAIL_NUM-1){
                    mailToTemp += ",";
                }
            }
            sb.append(mailToTemp);
            data = "{" + sb.toString()  + "}";
            FormBody mailSetBody = notificationManager.genRequestBody(data);
            response = notificationManager.sendRequest("POST", MAIL_URL, mailSetBody);
            sb.delete(0, sb.length());
            // A rejection from the server fails the task and shows the failure alert.
            if(!jsonUtils.parseJsonString(response.getResponseContent()).get("success").asBoolean()){
                throw new InterruptedException(bundle.getString("deleteMailToFailStatement"));
            }
            return null;
        }   
    }
    
    /**
     * Press button to confirm and send settings to UIP
     * @param event     event created
     */
    @FXML protected void pressConfirmButton(ActionEvent event){
        // Each press creates a new task, because a JavaFX Task can run only once.
        Task<Void> applyAllChange = new ApplyChangeTask();
        xWaitingDialog.activateProgressBar(applyAllChange);
        // The waiting dialog is placed using the notification stage's current position and size.
        xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();
        // On success an information alert is shown over the stage's last position, and the
        // notification stage is then closed.
        applyAllChange.setOnSucceeded(e ->{
            xWaitingDialog.getDialogStage().close();
            XAlertDialog alertDialog = new XAlertDialog(AlertType.INFORMATION, bundle.getString("applySuccessStatement"));
            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            alertDialog.getDialogStage().show();
            caller.close();
        });
        // Any failure shows the same applyFailStatement alert, whether it comes from the server's
        // rejection or from an exception while reading the grid or sending the request.
        applyAllChange.setOnFailed(e ->{
            xWaitingDialog.getDialogStage().close();
            applyAllChange.getException().printStackTrace();
            XAlertDialog alertDialog = new XAlertDialog(AlertType.ERROR, bundle.getString("applyFailStatement"));
            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            alertDialog.getDialogStage().show();
        });
        Thread thread = new Thread(applyAllChange);
        thread.start();
    }
    
    /**
     * Press button to close dialog
     * @param event     event created
     */
    @FXML protected void pressCancelButton(ActionEvent event){
        System.out.println(event);
        // XFinderGlobal.executor is a static shared executor. shutdownNow interrupts its running
        // tasks and makes it refuse new ones, which affects every user of it, not only this
        // dialog.
        if(XFinderGlobal.executor != null){
            XFinderGlobal.executor.shutdownNow();
        }
        // Closing sends nothing to the server, so checkbox edits held in the MailTo objects are
        // dropped with the dialog.
        caller.close();
    }
    
    @FXML protected void pressAddMailButton(ActionEvent event){
        // The add dialog receives this controller, which gives it the table list and the other
        // getters it needs to add a recipient.
        xAddMainDialog = new XAddMailDialog(selectedIp, xLoginSession, xWaitingDialog, this);
    }
    
    @FXML protected void pressDeleteMailButton(ActionEvent event){
        // This follows the same pattern as confirm: a new task, a waiting dialog over the stage,
        // and then a plain thread.
        Task<Void> deleteMail = new DeleteMailTask();
        xWaitingDialog.activateProgressBar(deleteMail);
        xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
        xWaitingDialog.getDialogStage().show();
        deleteMail.setOnSucceeded(e ->{
            xWaitingDialog.getDialogStage().close();
            // This clears the table and reloads it from the server on the FX thread. sendMailRequest
            // also rebinds the buttons and re-adds cell factories.
            mailToTableView.getItems().clear();
            sendMailRequest();
        });
        // On failure the table is left as it was, and only an error alert appears.
        deleteMail.setOnFailed(e ->{
            xWaitingDialog.getDialogStage().close();
            deleteMail.getException().printStackTrace();
            XAlertDialog alertDialog = new XAlertDialog(AlertType.ERROR, bundle.getString("deleteMailToFailStatement"));
            alertDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());
            alertDialog.getDialogStage().show();
        });
        Thread thread = new Thread(deleteMail);
        thread.start(); 
    }

    
    /**
     * Joins the flags inside brackets: [1,0,1] gives "[1,0,1]", and an empty list gives "[]".
     */
    private String parseListToString(List<Integer> list){
        String temp = "";
        for(int i=0; i<list.size(); i++){
            temp += list.get(i).toString();
            if(i != list.size()-1){
                temp += ",";
            }
        }
        return "[" + temp + "]";
    }

    /**
     * Builds the mail_to_N and filter_N pairs for all MAX_MAIL_NUM slots from the table's current
     * items, in the same format DeleteMailTask uses. For example, one recipient yields data for
     * slot 1 and empty, zero-filter entries for slots 2 and 3. Rows past the third would not be
     * sent, and the add button's binding keeps the table at three or fewer.
     */
    private String genMailToPostData() {
        String mailToTemp = "";
        // The local list shadows the field, but it is the same list, because createMailToTableView
        // passed the field to setItems.
        ObservableList<MailTo> mailToTableList = mailToTableView.getItems();
        for(int i = 0; i < MAX_MAIL_NUM; i++){
            if(i <= mailToTableList.size()-1){
                // Set Mailto
                mailToTemp += "\"mail_to_" + Integer.toString(i+1) + "\":\"" + mailToTableList.get(i).getMailTo() + "\",";
                // Set Filters
                mailToTemp += "\"filter_" + Integer.toString(i+1) + "\":\"[";
                MailTo obj = mailToTableList.get(i);
                mailToTemp += parseListToString(obj.getSystemLog()) + ",";
                mailToTemp += parseListToString(obj.getConnectionLog()) + ",";
                mailToTemp += "[" + Boolean.toString(obj.getApplication()) + "]]\"";
            }else{
                // Set Mailto
                mailToTemp += "\"mail_to_" + Integer.toString(i+1) + "\":\"\",";
                // Set Filters
                mailToTemp += "\"filter_" + Integer.toString(i+1) + "\":\"[";
                mailToTemp += "[[0,0,0],[0,0,0],[0]]\"";
            }
            if(i != MAX_MAIL_NUM-1){
                mailToTemp += ",";
            }
        }
        return mailToTemp;
    }
    
    /**
     * Inner class for TableView's cell, only shows its email address
     *
     */
    class AddressLabelCell extends TableCell<MailTo, String>{
        /**
         * One Label per cell is reused across the items the table recycles the cell for.
         */
        private Label addressLabel = new Label("");
         
        protected void updateItem(String item, boolean empty){
            super.updateItem(item, empty);
            // An empty cell drops its graphic, so a recycled cell shows no address from its
            // earlier row.
            if(!empty){
                addressLabel.setText(item);
                setGraphic(addressLabel);
            }else{
                setGraphic(null);
            }
        }
    }
    
    /**
     * Inner class for TableView's cell,  only contains info checkbox
     */
    class InfoCheckBoxCell extends TableCell<MailTo, Boolean>{
        private HBox infoHBox;
        /**
         * The box text "Info" is fixed and not taken from the bundle.
         */
        private CheckBox infoCheckBox = new CheckBox("Info");
        private ObservableValue<Boolean> booleanProperty;
        
        InfoCheckBoxCell(){
            this.infoHBox = new HBox();
            infoHBox.setAlignment(Pos.CENTER);
            infoHBox.setSpacing(2);
            infoHBox.getChildren().addAll(infoCheckBox);
        }
         
        protected void updateItem(Boolean item, boolean empty){
            super.updateItem(item, empty);
            if(!empty){
                // The column's cell value factory is asked again for this row's observable, which
                // is a property only when MailTo exposes one.
                ObservableValue<Boolean> observableValue = (ObservableValue<Boolean>) getSelectedProperty();
                System.out.println(observableValue);
                if(observableValue instanceof BooleanProperty){
                    // Binding is two-way, so toggling the box writes into the row's property when
                    // the cell value factory exposes a BooleanProperty. The binding to an earlier
                    // item of a reused cell is removed first, or binding the next item would copy
                    // its value into the earlier row.
                    if(booleanProperty != null){
                        infoCheckBox.selectedProperty().unbindBidirectional((BooleanProperty) booleanProperty);
                    }
                    booleanProperty = observableValue;
                    infoCheckBox.selectedProperty().bindBidirectional((BooleanProperty) booleanProperty);
                }
                // A true item ticks the box. For a bound property, the binding above has already
                // copied the row's value into the box.
                if(item){
                    infoCheckBox.setSelected(true);
                }
                setGraphic(infoHBox);
            }else{
                setGraphic(null);
            }
        }
        
        private ObservableValue<?> getSelectedProperty(){
            return getTableColumn().getCellObservableValue(getIndex());
        }
    }
    
    
    /**
     * Inner class for TableView's cell,  contains info, error, warning checkbox and writes
     * their selection back into the item's list.
     */
    class AllCheckBoxCell extends TableCell<MailTo, List<Integer>>{
        private HBox allHBox;
        private CheckBox infoCheckBox;
        private CheckBox errCheckBox;
        private CheckBox warnCheckBox;
        /**
         * allCheckBoxProperty receives the flag list collected in updateItem; within this class it
         * is only written.
         */
        private ObjectProperty<List<Integer>> allCheckBoxProperty = new SimpleObjectProperty<List<Integer>>();
        private ObservableValue<List<Integer>> objectProperty;
        private List<Integer> allCheckBoxList = new ArrayList<Integer>();
        private List<Integer> obsValueList;
        AllCheckBoxCell(){
            this.infoCheckBox = new CheckBox("Info");
            this.errCheckBox = new CheckBox("Error");
            this.warnCheckBox = new CheckBox("Warning");
            this.allHBox = new HBox();
            allHBox.setAlignment(Pos.CENTER);
            allHBox.setSpacing(5);
            allHBox.getChildren().addAll(infoCheckBox,errCheckBox,warnCheckBox);
        }
         
        protected void updateItem(List<Integer> item, boolean empty){
            super.updateItem(item, empty);
            if(!empty){
               // The handlers write 1 or 0 straight into the row's list in place, so the MailTo
               // object is changed and genMailToPostData later sends the change. Indices map to 0
               // info, 1 warning and 2 error, while the boxes appear in the order Info, Error,
               // Warning. For example, ticking Warning on [1,0,0] gives [1,1,0]. Handlers are
               // replaced on each updateItem, so they always write to the current item.
               infoCheckBox.setOnAction((event) ->{
                   item.set(0,((CheckBox) event.getSource()).isSelected() ? 1 : 0);
               });
               
               warnCheckBox.setOnAction((event) ->{
                   item.set(1,((CheckBox) event.getSource()).isSelected() ? 1 : 0 );
               });
               
               errCheckBox.setOnAction((event) ->{
                   item.set(2,((CheckBox) event.getSource()).isSelected() ? 1 : 0);
               });
               
               // Each box is set from the item, so a reused cell keeps no checkmark of its earlier
               // item.
               for(int i=0; i<item.size(); i++){
                   switch(i){
                       case 0:
                           if(item.get(i) == 1){
                               infoCheckBox.setSelected(true);
                               allCheckBoxList.add(1);
                           }else{
                               infoCheckBox.setSelected(false);
                               allCheckBoxList.add(0);
                           }
                           break;
                       case 1:
                           if(item.get(i) == 1){
                               warnCheckBox.setSelected(true);
                               allCheckBoxList.add(1);
                           }else{
                               warnCheckBox.setSelected(false);
                               allCheckBoxList.add(0);
                           }
                           break;
                       case 2:
                           if(item.get(i) == 1){
                               errCheckBox.setSelected(true);
                               allCheckBoxList.add(1);
                           }else{
                               errCheckBox.setSelected(false);
                               allCheckBoxList.add(0);
                           }
                           break;
                   }
               }
               // The list collected in the loop is stored in the cell's property before the boxes
               // are shown.
               setAllCheckBoxProperty(allCheckBoxList);
               setGraphic(allHBox);
            }else{
                setGraphic(null);
            }
        }
        
        private ObjectProperty<List<Integer>> allCheckBoxProperty(){
            return allCheckBoxProperty;
        }
        
        private void setAllCheckBoxProperty(List<Integer> list){
            allCheckBoxProperty().set(list);
        }
        
        private ObservableValue<?> getSelectedProperty(){
            return getTableColumn().getCellObservableValue(getIndex());
        }
    }
}
