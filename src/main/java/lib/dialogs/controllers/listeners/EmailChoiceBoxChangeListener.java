/*
 * Builds the sender ("mail from") section of the notification dialog for whichever mail provider
 * is selected, and runs test-mail and Gmail login/logout requests against the backend. The
 * constructor copies shared state from the controller, and initialSetting fills the controls from
 * the saved sender settings and wires their validation. Each selection change removes every grid
 * child after the first two and adds the provider's rows, rebinding the confirm button to that
 * provider's validity flags. Requests run as background Tasks that POST or GET JSON at MAIL_URL;
 * their handlers update the UI on the FX thread. A Gmail login opens the login page, then
 * CheckStatusThread polls each second until the backend reports the login and rebuilds the Gmail
 * rows.
 */
package lib.dialogs.controllers.listeners;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.util.Base64;
import java.util.List;
import java.util.ResourceBundle;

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
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import lib.XFinderGlobal;
import lib.dialogs.XAlertDialog;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.controllers.XNotificationDialogController;
import lib.manager.DataManager;
import lib.objects.XNotification;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;
import lib.utils.QsanEncryptUtil;

import okhttp3.FormBody;

public class EmailChoiceBoxChangeListener implements ChangeListener<String> {

	/**
	 * Every request here, the JSON POSTs and the status GETs alike, goes to this one backend path
	 * through notificationManager.
	 */
	private static final String MAIL_URL = "/app/ControlPanel/subapp/System/backend/notification/Mail.php";


	private ResourceBundle bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

	private Label serverLabel = new Label(bundle.getString("smtpServer")); 
	private Label authLabel = new Label(bundle.getString("authentication"));
	private Label emailLabel = new Label(bundle.getString("emailAddress"));
	private Label accountLabel = new Label(bundle.getString("account"));
	private Label passwordLabel = new Label(bundle.getString("password"));
	/**
	 * Shows the logged-in Gmail account; SendMailTask also reads its text as the account and
	 * sender for the "Gmail" choice.
	 */
	private Label gmailLabel = new Label();

	/**
	 * The same control instances are removed from the grid and added back by each create method,
	 * so typed values survive switching providers.
	 */
	private TextField serverTextField = new TextField();
	private TextField emailTextField = new TextField();
	private TextField accountTextField = new TextField();
	private TextField gmailTextField = new TextField();
	private PasswordField passwordField= new PasswordField();



	/**
	 * Raw ComboBox whose value is looked up in authList, so its items must be the authList
	 * strings.
	 */
	private ComboBox authComboBox = new ComboBox();

	private Button sendMailButton = new Button(bundle.getString("sendTestMail"));
	/**
	 * Separate from sendMailButton because its disable binding depends on the Gmail login instead
	 * of the typed fields.
	 */
	private Button sendGmailButton = new Button(bundle.getString("sendTestMail"));
	private Button gmailLoginButton = new Button(bundle.getString("login"));
	private Button gmailLogoutButton = new Button(bundle.getString("logout"));

	private Button confirmButton;

	private GridPane mailFromGridPane;

	private String selectedItem;

	/**
	 * Overwritten by each request from any task or the poller, so it holds only the latest
	 * response.
	 */
	private HttpUtils.HttpResponse response = null;
	private DataManager notificationManager = null;
	private XWaitingDialog xWaitingDialog = null;
	private XAlertDialog sendMailAlert = null;

	/**
	 * Starts as the controller's sender settings and is replaced with backend data by the logout
	 * task and the poller; createGmailGridPane reads its Gmail login flag.
	 */
	private XNotification.MailFrom mailFrom = null;
	private List<XNotification.MailTo> mailToList = null;

	/**
	 * The index in this list is the auth_method number sent to the backend: "Disable" is 0 and
	 * "Enable with TLS" is 3, the value preset for Outlook, while "Enable with SSL" is 2, the
	 * value preset for Gmail and the other providers.
	 */
	private ObservableList<String> authList = FXCollections.observableArrayList("Disable","Enable","Enable with SSL","Enable with TLS"); 
	/**
	 * Replaced in the constructor by the controller's list; both send buttons bind to its size, so
	 * they are disabled while it has no recipients.
	 */
	private ObservableList<XNotification.MailTo> mailToTableList = FXCollections.observableArrayList();

	private JsonUtils jsonUtils = new JsonUtils();

	/**
	 * Stops a second login click from starting another poller; it is only read and written on the
	 * FX thread.
	 */
	private boolean isPolling = false;

	private QsanEncryptUtil qsanEncrypt = new QsanEncryptUtil();

	public XNotificationDialogController controller;


	/**
	 * Each flag starts true and is changed only by the text listeners, so the buttons start
	 * enabled for the saved values.
	 */
	private BooleanProperty validServer = new SimpleBooleanProperty(true);
	private BooleanProperty validEmail = new SimpleBooleanProperty(true);
	private BooleanProperty validAccount = new SimpleBooleanProperty(true);
	private BooleanProperty validPassword = new SimpleBooleanProperty(true);
	private BooleanProperty validGmail = new SimpleBooleanProperty(true);



	/**
	 * One poller instance is reused; the login handler submits it to XFinderGlobal.executor.
	 */
	CheckStatusThread checkStatusThread = new CheckStatusThread(); 

	/**
	 * The controller's fields must be copied before initialSetting runs, since it reads mailFrom
	 * and binds to mailToTableList.
	 */
	public EmailChoiceBoxChangeListener(XNotificationDialogController controller) {
		this.controller = controller;
		mailFromGridPane = controller.getMailFromGridPane();
		mailFrom = controller.getMailFrom();
		mailToList = controller.getMailToList();
		mailToTableList = controller.getMailToTableList();
		xWaitingDialog = controller.getWaitingDialog();
		notificationManager = controller.getDataManager();
		confirmButton = controller.getConfirmButton();
		XFinderGlobal.checkExecutor();

		initialSetting();
	}

	public boolean isValidServer() {
		return validServer.get();
	}

	public void setValidServer(boolean valid) {
		this.validServer.set(valid);
	}

	/**
	 * These property accessors feed the Bindings that enable or disable the confirm and send
	 * buttons.
	 */
	public BooleanProperty validServerProperty() {
		return validServer;
	}

	public boolean isValidEmail() {
		return validEmail.get();
	}

	public void setValidEmail(boolean valid) {
		this.validEmail.set(valid);
	}

	public BooleanProperty validEmailProperty() {
		return validEmail;
	}

	public boolean isValidAccount() {
		return validAccount.get();
	}

	public void setValidAccount(boolean valid) {
		this.validAccount.set(valid);
	}

	public BooleanProperty validAccountProperty() {
		return validAccount;
	}

	public boolean isValidPassword() {
		return validPassword.get();
	}

	public void setValidPassword(boolean valid) {
		this.validPassword.set(valid);
	}

	public BooleanProperty validPasswordProperty() {
		return validPassword;
	}

	public boolean isValidGmail() {
		return validGmail.get();
	}

	public void setValidGmail(boolean valid) {
		this.validGmail.set(valid);
	}

	public BooleanProperty validGmailProperty() {
		return validGmail;
	}


	/**
	 * Builds a "test_mail" request from the current provider choice and controls, off the FX
	 * thread, and returns whether the backend reported success.
	 */
	class SendMailTask extends Task<Boolean> {
		public SendMailTask() {}

		@Override
		protected Boolean call() throws InterruptedException {

			// Port stays empty for "Custom", where the server is sent as typed.
			String port = "";
			String mailTo = "";
			String gmailAccount = "";
			String gmailMailFrom = "";
			// the backend expects the password Base64-encoded with a fixed suffix
			String password = passwordField.getText()==null?"":Base64.getEncoder().encodeToString((passwordField.getText() + "QsAn").getBytes());

			StringBuilder builder = new StringBuilder();
			// Re-read at send time so recipients added after construction are included.
			mailToList = controller.getMailToList();

			String server;
			String auth;
			String account;
			String mailFrom;

			// selectedItem is set by changed(); the send buttons exist in the grid only after
			// changed() has added them.
			if(selectedItem.equals("Custom")) {
				server = serverTextField.getText();
				// For example "Enable with TLS" is at index 3, so auth becomes "3".
				auth = Integer.toString(authList.indexOf(authComboBox.getValue()));
				account = accountTextField.getText();
				mailFrom = emailTextField.getText();
			} else if(selectedItem.equals("Outlook")) {
				server = "smtp.office365.com:587";
				auth = "3";
				port = "587";
				account = emailTextField.getText();
				mailFrom = emailTextField.getText();
			} else if(selectedItem.equals("Gmail")) {
				server = "smtp.gmail.com:465";
				auth = "2";
				port = "465";
				// Gmail sends with the logged-in account shown in gmailLabel, not a typed address.
				account = gmailLabel.getText();
				mailFrom = gmailLabel.getText();
			} else {
				// Any provider other than Custom, Outlook or Gmail gets a server name built from
				// its lowercased display name after "smtp.mail.", always on port 465 with auth
				// method 2.
				server = "smtp.mail." + selectedItem.toLowerCase() + ".com:465";
				auth = "2";
				port = "465";
				account = emailTextField.getText();
				mailFrom = emailTextField.getText();
			}
			// The server and account are typed freely, so their quotes and backslashes are escaped
			// for the JSON.
			server = new String(JsonStringEncoder.getInstance().quoteAsString(server));
			account = new String(JsonStringEncoder.getInstance().quoteAsString(account));

			for(int index = 0; index < mailToList.size(); index++) {
				mailTo += "\"" + mailToList.get(index).getMailTo() + "\"";
				if(index != mailToList.size() - 1) {
					mailTo += ",";
				}
			}
			mailTo = "'[" + mailTo + "]'";

			builder.append(
					"\"op\":\"test_mail\",\"smtp_server\":\"" + server + "\",\"auth_method\":\"" + auth + "\",\"port\":\"" + 
							port + "\",\"account\":\"" + account + "\",\"password\":\"" + password + "\",\"mail_from\":\"" + 
							mailFrom + "\",\"mail_to_arr\":" + mailTo + ",\"mail_type\":\"" + selectedItem.toLowerCase() +  "\"");

			// The braces are added after all fields are joined; the builder is then cleared.
			String jsonStr = "{" + builder.toString() + "}";
			FormBody body = notificationManager.genRequestBody(jsonStr);
			builder.delete(0, builder.length());
			response = notificationManager.sendRequest("POST", MAIL_URL, body);

			String responseStr = response.getResponseContent();

			// Only a "success" value whose text form is "true" gives true; anything else gives
			// false, which sendEmail shows as the failure alert.
			if("true".equals(jsonUtils.parseJsonString(responseStr).get("success").toString())) {
				return true;
			} else {
				return false;
			}

		}

	}

	/**
	 * Asks the backend for the Gmail login page address and opens it; polling for the login result
	 * starts from the login handler once this task succeeds.
	 */
	class GetGmailUrlTask extends Task<Void> {
		public GetGmailUrlTask() {}

		@Override
		protected Void call() throws InterruptedException {
			StringBuilder builder = new StringBuilder();
			builder.append("\"op\":\"login_gmail_auth\""); 
			String jsonStr = "{" + builder.toString() + "}";
			System.out.println(jsonStr);
			FormBody body = notificationManager.genRequestBody(jsonStr);
			builder.delete(0, builder.length());
			response = notificationManager.sendRequest("POST", MAIL_URL, body);

			String responseStr = response.getResponseContent();
			// The text form of the data node keeps its JSON quotes, so they are stripped to leave
			// the bare address.
			String gmailUrl = jsonUtils.parseJsonString(responseStr).get("data").toString().replace("\"", "");

			// Opens the login page in the first browser found, as the program's other links do
			// (Desktop.browse threw UnsupportedOperationException where the platform has no BROWSE
			// action, which failed the task before the status polling started). A browser that
			// fails to start is not reported, so the task still succeeds and polling starts anyway.
			XFinderGlobal.showInBrowser(gmailUrl);
			return null;
		}
	}

	/**
	 * Logs out the account shown in gmailLabel, then reloads the sender settings into mailFrom for
	 * the success handler to redraw.
	 */
	class GmailLogoutTask extends Task<Void> {
		public GmailLogoutTask() {}

		@Override
		protected Void call() throws InterruptedException {
			StringBuilder builder = new StringBuilder();
			builder.append("\"op\":\"logout_gmail_auth\",\"gmail_account\":\"" + gmailLabel.getText() + "\""); 
			String jsonStr = "{" + builder.toString() + "}";
			System.out.println(jsonStr);
			FormBody body = notificationManager.genRequestBody(jsonStr);
			builder.delete(0, builder.length());
			// This POST's response is not checked; the state shown afterwards comes from the GET
			// below.
			response = notificationManager.sendRequest("POST", MAIL_URL, body);
			
			// A GET with an empty body returns the current settings, including data.mail_from.
			body = notificationManager.genRequestBody("");

			response = notificationManager.sendRequest("GET", MAIL_URL, body);
			String responseStr = response.getResponseContent();
			String data = jsonUtils.parseJsonString(responseStr).get("data").get("mail_from").toString();

			mailFrom = jsonUtils.parseJsonString(data, XNotification.MailFrom.class);

			return null;
		}
	}

	/**
	 * Polls the backend's Gmail login state once a second on an executor thread; suspend and
	 * resume pause and wake it through lock.
	 */
	class CheckStatusThread implements Runnable {
		Object lock = new Object();
		/**
		 * Volatile so a suspend or resume from another thread is seen by the polling loop.
		 */
		private volatile boolean suspended = false;

		public void suspend() {this.suspended = true;}
		public void resume()  {
			suspended = false;
			// notify must run while holding lock, the same monitor the loop waits on.
			synchronized (lock) {
				lock.notify();
			}
		}


		@Override
		public void run() {
			try {

				// poll the backend until the Gmail login has completed
				while(true) {
					if(!suspended) {
						FormBody body = notificationManager.genRequestBody("");

						response = notificationManager.sendRequest("GET", MAIL_URL, body);

						String responseStr = response.getResponseContent();
						// Reads data.mail_from.gmail_info.login; any exception from the request or
						// this parsing leaves the loop through the catch below.
						String gmailLogin = jsonUtils.parseJsonString(responseStr).get("data").get("mail_from").get("gmail_info").get("login").toString();
						System.out.println(gmailLogin);
						if("true".equals(gmailLogin)) {
							String data = jsonUtils.parseJsonString(responseStr).get("data").get("mail_from").toString();
							// Sender state and controls are changed on the FX thread, not on the
							// polling thread.
							Platform.runLater(new Runnable() {
								public void run() {
									mailFrom = jsonUtils.parseJsonString(data, XNotification.MailFrom.class);
									
									// Cleared here, after a successful login, and when the
									// poller fails, so a later login click can start polling again.
									isPolling = false;
									gmailLabel.setText(mailFrom.getGmailInfo().getAccount());
									setValidGmail(mailFrom.getGmailInfo().isLogin());
									// Same removal as in changed(), keeping only the first two
									// children before the Gmail rows are added back for the new
									// login state.
									int size = mailFromGridPane.getChildren().size();
									if(size > 2) {
										mailFromGridPane.getChildren().remove(2, size);
									}
									createGmailGridPane();
								}
							});
							
							// Leaving the loop ends run(), so the same runnable can be submitted
							// again for a later login.
							break;
						}
					} else {
						// The loop re-checks suspended after each wake, so only a resume() ends
						// the wait.
						while(suspended) {
							synchronized (lock) {lock.wait();}
						}
					}
					// One second between polls, also right after a resume.
					Thread.sleep(1000);
				}

			} catch(Exception err) {
				err.printStackTrace();
				// The poller has ended, so a later login click may start it again.
				Platform.runLater(() -> isPolling = false);
			}


		}	
	}


	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Stored for SendMailTask, which picks the server, port and auth values from it.
		selectedItem = observable.getValue().toString(); 


		if(oldValue == null) {
			oldValue = "";
		}

		System.out.println(mailFromGridPane.getChildren());

		int size = mailFromGridPane.getChildren().size();
		// remove(2, size) drops indices 2 to size-1; with the 11 Custom nodes shown there are 13
		// children, and all 11 are removed.
		if(size > 2) {
			mailFromGridPane.getChildren().remove(2, size);
		}

		switch(selectedItem) {
		case "Custom":
			// With auth "Disable" the account and password fields are disabled; initialSetting has
			// already set a value, so it is not null here.
			if(authComboBox.getValue().equals("Disable")) {
				accountTextField.setDisable(true);
				passwordField.setDisable(true);
			}
			// bind() replaces the earlier binding, so each choice leaves exactly one rule on the
			// confirm button.
			confirmButton.disableProperty().bind(Bindings.not(validServerProperty().and(validEmailProperty()).and(validAccountProperty()).and(validPasswordProperty())));
			createCustomGridPane();
			break;
		case "Gmail":
			// For Gmail only the login state decides whether confirm is enabled.
			confirmButton.disableProperty().bind(Bindings.not(validGmailProperty()));
			createGmailGridPane();
			break;
		default:
			// Re-enabled because the Custom case may have disabled them while auth was "Disable".
			accountTextField.setDisable(false);
			passwordField.setDisable(false);
			confirmButton.disableProperty().bind(Bindings.not(validServerProperty().and(validEmailProperty()).and(validAccountProperty()).and(validPasswordProperty())));
			createNormalGridPane();
			break;
		}

	}

	/**
	 * Fills each control from mailFrom before adding its listener, so the saved values are not
	 * validated and the flags stay true until the user edits.
	 */
	private void initialSetting() {


		serverTextField.setPrefSize(150, 25);
		serverTextField.setText(mailFrom.getSmtpServer());
		serverTextField.textProperty().addListener((value, oldValue, newValue) -> {
			System.out.println(value);
			System.out.println("Old value: " + oldValue);
			System.out.println("New value: " + newValue);
			if(serverTextField.getText().length() == 0) {
				serverTextField.setStyle("-fx-text-box-border: #ff6130;");
				setValidServer(false);
			} else {
				// Restores the default border after the red error border.
				serverTextField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
				setValidServer(true);
			}
		});

		emailTextField.setPrefSize(150, 25);
		emailTextField.setText(mailFrom.getMailFrom());
		emailTextField.textProperty().addListener((value, oldValue, newValue) -> {
			System.out.println(value);
			System.out.println("Old value: " + oldValue);
			System.out.println("New value: " + newValue);
			if(!emailTextField.getText().matches("[a-zA-Z0-9][a-zA-Z0-9._+-]*@[a-zA-Z0-9-]+([.][a-zA-Z-]+)+")) {
				emailTextField.setStyle("-fx-text-box-border: #ff6130;");
				setValidEmail(false);
			} else {
				emailTextField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
				setValidEmail(true);
			}
		});

		accountTextField.setPrefSize(150, 25);
		accountTextField.setText(mailFrom.getAccount());
		accountTextField.textProperty().addListener((value, oldValue, newValue) -> {
			System.out.println(value);
			System.out.println("Old value: " + oldValue);
			System.out.println("New value: " + newValue);
			if(accountTextField.getText().length() == 0) {
				accountTextField.setStyle("-fx-text-box-border: #ff6130;");
				setValidAccount(false);
			} else {
				accountTextField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
				setValidAccount(true);
			}
		});


		passwordField.setPrefSize(150, 25);
		passwordField.setText(mailFrom.getPassword());
		passwordField.textProperty().addListener((value, oldValue, newValue) -> {
			if(passwordField.getText().length() == 0) {
				passwordField.setStyle("-fx-text-box-border: #ff6130;");
				setValidPassword(false);
			} else {
				passwordField.setStyle("-fx-text-box-border: ladder( -fx-background, black 10%, derive(-fx-background, -15%) 30% ;");
				setValidPassword(true);
			}
		});

		sendMailButton.setPrefSize(140, 25);
		sendMailButton.setId("defaultButton");
		sendMailButton.setOnAction(e -> sendEmail());
		// Disabled if any of the four typed-field flags is false or the recipient list is empty.
		sendMailButton.disableProperty().bind(Bindings.not(validServerProperty().and(validEmailProperty()).and(validAccountProperty()).and(validPasswordProperty())).or(Bindings.size(mailToTableList).isEqualTo(0)));

		gmailLoginButton.setPrefSize(60, 25);
		gmailLoginButton.setId("defaultButton");
		// Login runs GetGmailUrlTask under the waiting dialog; on success the poller is started
		// unless one is already running.
		gmailLoginButton.setOnAction(e -> {
			GetGmailUrlTask getGmailUrlTask = new GetGmailUrlTask();

			xWaitingDialog.activateProgressBar(getGmailUrlTask);
			xWaitingDialog.setDialogPosToCaller(
					controller.getCaller().getX(), 
					controller.getCaller().getY(), 
					controller.getCaller().getWidth(), 
					controller.getCaller().getHeight());
			xWaitingDialog.getDialogStage().show();

			getGmailUrlTask.setOnSucceeded(new EventHandler<WorkerStateEvent>(){
				@Override
				public void handle(WorkerStateEvent t) {
					System.out.println(t);
					xWaitingDialog.getDialogStage().close();

					// isPolling is cleared again by the poller after a login or an error.
					if(!isPolling) {
						isPolling = true;	
						XFinderGlobal.executor.execute(checkStatusThread);
					}

				}
			});
			getGmailUrlTask.setOnFailed(new EventHandler<WorkerStateEvent>(){
				@Override
				public void handle(WorkerStateEvent t) {
					xWaitingDialog.getDialogStage().close();
					getGmailUrlTask.getException().printStackTrace();
				}

			});
			// Each task gets a plain new thread; its handlers run on the FX thread.
			new Thread(getGmailUrlTask).start();
		});

		gmailTextField.setPrefSize(150, 25);
		gmailTextField.setEditable(false);

		// Starts with the saved Gmail account and is refreshed after logout or a completed login.
		gmailLabel.setText(mailFrom.getGmailInfo().getAccount());
		gmailLogoutButton.setPrefSize(60, 25);
		gmailLogoutButton.setId("defaultButton");
		// Logout runs GmailLogoutTask, then redraws the Gmail rows from the reloaded mailFrom.
		gmailLogoutButton.setOnAction(e ->  {
			GmailLogoutTask gmailLogoutTask = new GmailLogoutTask();

			xWaitingDialog.activateProgressBar(gmailLogoutTask);
			xWaitingDialog.setDialogPosToCaller(
					controller.getCaller().getX(), 
					controller.getCaller().getY(), 
					controller.getCaller().getWidth(), 
					controller.getCaller().getHeight());
			xWaitingDialog.getDialogStage().show();

			gmailLogoutTask.setOnSucceeded(new EventHandler<WorkerStateEvent>(){
				@Override
				public void handle(WorkerStateEvent t) {
					System.out.println(t);
					xWaitingDialog.getDialogStage().close();
					gmailLabel.setText(mailFrom.getGmailInfo().getAccount());
					setValidGmail(mailFrom.getGmailInfo().isLogin());
					
					// Same removal as in changed(), so the rows for the new login state replace
					// the old ones.
					int size = mailFromGridPane.getChildren().size();
					if(size > 2) {
						mailFromGridPane.getChildren().remove(2, size);
					}
					createGmailGridPane();
				}
			});
			gmailLogoutTask.setOnFailed(new EventHandler<WorkerStateEvent>(){
				@Override
				public void handle(WorkerStateEvent t) {
					xWaitingDialog.getDialogStage().close();
					gmailLogoutTask.getException().printStackTrace();
				}
			});
			new Thread(gmailLogoutTask).start();
		});

		sendGmailButton.setPrefSize(140, 25);
		sendGmailButton.setId("defaultButton");
		sendGmailButton.setOnAction(e -> sendEmail());
		sendGmailButton.disableProperty().bind(Bindings.not(validGmailProperty()).or(Bindings.size(mailToTableList).isEqualTo(0)));
		// Sets the Gmail flag from the saved login state, which the send and confirm bindings use.
		setValidGmail(mailFrom.getGmailInfo().isLogin());

		authComboBox.setPrefSize(150, 25);
		// Added before setItems and setValue so setting the saved value below already reaches this
		// listener.
		authComboBox.getSelectionModel().selectedItemProperty().addListener(new AuthChoiceBoxChangeListener(emailTextField,accountTextField,passwordField));
		authComboBox.setItems(authList);
		// The saved auth method is an index into authList; 2 selects "Enable with SSL", and a
		// value outside 0 to 3 throws.
		authComboBox.setValue(authList.get(mailFrom.getAuthMethod()));


	}


	/**
	 * Custom layout adds 11 nodes in rows 1 to 6, labels in column 0 and controls in column 1.
	 */
	private void createCustomGridPane() {
		mailFromGridPane.setHgap(10);
		mailFromGridPane.add(serverLabel, 0, 1);
		mailFromGridPane.add(serverTextField, 1, 1);
		mailFromGridPane.add(authLabel, 0, 2);
		mailFromGridPane.add(authComboBox, 1, 2);
		mailFromGridPane.add(emailLabel, 0, 3);
		mailFromGridPane.add(emailTextField, 1, 3);
		mailFromGridPane.add(accountLabel, 0, 4);
		mailFromGridPane.add(accountTextField, 1, 4);
		mailFromGridPane.add(passwordLabel, 0, 5);
		mailFromGridPane.add(passwordField, 1, 5);
		mailFromGridPane.add(sendMailButton, 0, 6);
	}

	/**
	 * Layout for presets, which need only the sender address and password; server and auth come
	 * from SendMailTask.
	 */
	private void createNormalGridPane() {
		mailFromGridPane.setHgap(10);
		mailFromGridPane.add(emailLabel, 0, 1);
		mailFromGridPane.add(emailTextField, 1, 1);
		mailFromGridPane.add(passwordLabel, 0, 2);
		mailFromGridPane.add(passwordField, 1, 2);
		mailFromGridPane.add(sendMailButton, 0, 3);
	}

	/**
	 * Shows the account with a logout button when logged in, or the read-only field with a login
	 * button otherwise, then the send button in row 2.
	 */
	private void createGmailGridPane() {
		mailFromGridPane.setHgap(10);
		mailFromGridPane.add(emailLabel, 0, 1);
		if(mailFrom.getGmailInfo().isLogin()) {
			mailFromGridPane.add(gmailLabel, 1, 1);
			mailFromGridPane.add(gmailLogoutButton, 2, 1);
		} else {
			mailFromGridPane.add(gmailTextField, 1, 1);
			mailFromGridPane.add(gmailLoginButton, 2, 1);
		}

		mailFromGridPane.add(sendGmailButton, 0, 2);
	}


	/**
	 * Runs SendMailTask under the waiting dialog placed over the caller, then shows a success or
	 * failure alert there.
	 */
	private void sendEmail() {
		SendMailTask sendEmailTask = new SendMailTask();

		xWaitingDialog.activateProgressBar(sendEmailTask);
		xWaitingDialog.setDialogPosToCaller(
				controller.getCaller().getX(), 
				controller.getCaller().getY(), 
				controller.getCaller().getWidth(), 
				controller.getCaller().getHeight());
		xWaitingDialog.getDialogStage().show();

		sendEmailTask.setOnSucceeded(new EventHandler<WorkerStateEvent>(){
			@Override
			public void handle(WorkerStateEvent t) {
				System.out.println(t);
				xWaitingDialog.getDialogStage().close();

				// getValue is the task's returned Boolean, set only once it has succeeded.
				if(sendEmailTask.getValue()) {
					sendMailAlert = new XAlertDialog(Alert.AlertType.INFORMATION, bundle.getString("sendTestMailSuccess"));
				} else {
					sendMailAlert = new XAlertDialog(Alert.AlertType.ERROR, bundle.getString("sendTestMailFail"));
				}

				sendMailAlert.setDialogPosToCaller(
						controller.getCaller().getX(), 
						controller.getCaller().getY(), 
						controller.getCaller().getWidth(), 
						controller.getCaller().getHeight());
				sendMailAlert.getDialogStage().show();
			}
		});
		// On an exception the waiting dialog closes and no alert is shown.
		sendEmailTask.setOnFailed(new EventHandler<WorkerStateEvent>(){
			@Override
			public void handle(WorkerStateEvent t) {
				xWaitingDialog.getDialogStage().close();
				sendEmailTask.getException().printStackTrace();
			}
		});
		new Thread(sendEmailTask).start();
	}




}
