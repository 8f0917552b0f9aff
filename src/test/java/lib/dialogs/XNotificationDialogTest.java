/*
 * Drives NAS-02's notification dialog from start to finish. Each test seeds the shared mail state,
 * opens the dialog through the login as the toolbar does, and works its JavaFX controls on the FX
 * thread through Fx.run and Fx.call. It then checks both what the dialog shows and what the
 * device's mail state holds afterwards. The device and its mail state are static and shared by all
 * tests, so putBack closes leftover windows and restores the settings after each one. Helpers
 * reach the sender grid by child index and the recipient table by id, and turn rows and check
 * boxes into strings so that a whole view compares in one assertion.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import lib.objects.XDevice;
import lib.objects.XNotification;
import lib.objects.XNotification.MailTo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Device;
import standin.Http;
import standin.MailApi;
import support.App;
import support.Fx;

class XNotificationDialogTest {
    /**
     * Key given to App.item to find the device row that the login dialog is opened on.
     */
    private static final String IP = "10.99.0.4";
    private static Device nas;
    /**
     * Mail settings that the tests seed before opening the dialog and read back after applying.
     * putBack and the Gmail test lock on this object while they write to it.
     */
    private static MailApi.State mail;

    @BeforeAll
    static void startApp() throws Exception {
        // Starts the application once for the whole class, and every test shares it and the device
        // found here.
        App.start();
        nas = App.standIn.device("NAS-02");
        mail = MailApi.state(nas);
    }

    /** Closes what a failed test left open and puts back NAS-02's notification settings. */
    @AfterEach
    void putBack() throws Exception {
        // Runs on the FX thread because stages are closed there. A test that failed midway may
        // have left the Add Mail dialog (found by #systemCheckBox) or the notification dialog
        // (found by #mailToTableView) open, and the next test's window lookups would find that
        // stage instead of a fresh one.
        Fx.run(() -> {
            for (String selector : new String[] {"#systemCheckBox", "#mailToTableView"}) {
                Stage stage = App.findWindow(selector);
                if (stage != null) {
                    stage.close();
                }
            }
        });
        // Restores what every test assumes: the custom service, empty sender fields, no
        // authentication, and the password value that the last test shows MailFrom reading back as
        // empty.
        synchronized (mail) {
            mail.type = "custom";
            mail.from = mail.server = mail.account = mail.gmailAccount = "";
            mail.auth = 0;
            mail.password = "UXNBbg==";
            // Arrays.fill puts one empty Recipient instance into every slot, so no recipient from
            // an earlier test survives.
            Arrays.fill(mail.to, new MailApi.Recipient("", ""));
        }
        // Clears bit 4 of the device flags, which adding a recipient sets and a later search
        // reports as notification On.
        nas.flags &= ~4;
    }

    /** Opens the notification dialog as the toolbar's Notification does, through the login. */
    private static Stage open() throws Exception {
        XDevice device = App.item(IP).getValue();
        // Creating XLoginDialog with the action name shows the login, and a successful admin login
        // leads on to the notification dialog.
        Fx.run(() -> new XLoginDialog("Notification", device, null));
        App.submitLogin(App.loginDialog(), "admin", false);
        // Fails the test instead of returning null when no window with the recipient table appears
        // within the wait limit.
        assertTrue(Fx.waitFor(20, () -> App.findWindow("#mailToTableView") != null));
        return Fx.call(() -> App.findWindow("#mailToTableView"));
    }

    private static void close(Stage dialog) throws Exception {
        // Closes through the first button whose isCancelButton is set, so the dialog's own cancel
        // handling runs as it would for a user. orElseThrow fails the test if no such button
        // exists.
        Fx.run(() -> dialog.getScene().getRoot().lookupAll(".button").stream()
                .filter(node -> ((Button) node).isCancelButton()).findFirst().map(node -> (Button) node).orElseThrow().fire());
    }

    /** The sender grid: the service label and box, then the service's fields. */
    private static List<Node> sender(Stage dialog) throws Exception {
        // Child positions depend on the chosen service. For Custom: 1 is the service box, 3 the
        // server, 5 the authentication box, 7 the address, 9 the account, 11 the password and 12
        // Send Test Mail, each field preceded by its label. The returned children list is live, so
        // later reads follow a change of service.
        return Fx.call(() -> ((GridPane) ((VBox) dialog.getScene().lookup("#mailFromVBox")).getChildren().get(0)).getChildren());
    }

    private static String text(Node field) {
        return ((TextField) field).getText();
    }

    @SuppressWarnings("unchecked")
    private static TableView<MailTo> table(Stage dialog) {
        // Looked up by id on each call, so it must run on the FX thread as its callers do.
        return (TableView<MailTo>) dialog.getScene().lookup("#mailToTableView");
    }

    /** The recipients the table lists, each as address, filters and application flag; on the FX thread. */
    private static List<String> rows(Stage dialog) {
        return table(dialog).getItems().stream()
                .map(to -> to.getAddress() + to.getSystem() + to.getConnection() + to.getApplication())
                .collect(Collectors.toList());
    }

    /** The check boxes under this node, in order: x ticked, - not. */
    private static String ticks(Parent parent) {
        // Concatenates one character per check box in the order lookupAll yields them, so a single
        // string describes a whole row or dialog.
        return parent.lookupAll(".check-box").stream().map(box -> ((CheckBox) box).isSelected() ? "x" : "-")
                .collect(Collectors.joining());
    }

    /** Whether each later change of the table's items came on the FX thread. */
    private static List<Boolean> itemChangeThreads(Stage dialog) throws Exception {
        // A CopyOnWriteArrayList, because the listener appends on whichever thread changes the
        // items while the test thread reads the list. Only changes made after this registration
        // are recorded.
        List<Boolean> threads = new CopyOnWriteArrayList<>();
        Fx.run(() -> table(dialog).getItems().addListener((ListChangeListener<MailTo>) change -> threads.add(Platform.isFxApplicationThread())));
        return threads;
    }

    /** The Add Mail dialog, opened from the notification dialog. */
    private static Scene openAddMail(Stage dialog) throws Exception {
        // The Add Mail dialog is recognised by its #systemCheckBox, and its scene is returned so
        // that its controls can be looked up by id.
        Fx.run(() -> ((Button) dialog.getScene().lookup("#addMailButton")).fire());
        assertTrue(Fx.waitFor(10, () -> App.findWindow("#systemCheckBox") != null));
        return Fx.call(() -> App.findWindow("#systemCheckBox").getScene());
    }

    @Test
    void showsTheSenderAndTheRecipientsWithTheirFilters() throws Exception {
        // Authentication 1 appears as Enable. The stored password is base64 of the text followed
        // by four extra characters, and the dialog shows it with those characters removed.
        mail.server = "smtp.example.com";
        mail.auth = 1;
        mail.from = "nas02@example.com";
        mail.account = "nas02";
        mail.password = Base64.getEncoder().encodeToString("s3cretQsAn".getBytes());
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,0,1],[0,0,1],[1]]");
        mail.to[1] = new MailApi.Recipient("it@example.com", "[[0,0,0],[1,1,1],[0]]");
        Stage dialog = open();
        List<Node> sender = sender(dialog);
        assertEquals(List.of("Custom", "smtp.example.com", "Enable", "nas02@example.com", "nas02", "s3cret"),
                Fx.call(() -> List.of(((ComboBox<?>) sender.get(1)).getValue(), text(sender.get(3)),
                        ((ComboBox<?>) sender.get(5)).getValue(), text(sender.get(7)), text(sender.get(9)), text(sender.get(11)))));
        // The second recipient's application value 0 reads back as false.
        assertEquals(List.of("ops@example.com[1, 0, 1][0, 0, 1]true", "it@example.com[0, 0, 0][1, 1, 1]false"),
                Fx.call(() -> rows(dialog)));
        // Each row: System Info, Error, Warning; Connection Info, Error, Warning; Application.
        assertEquals(List.of("xx--x-x", "---xxx-"), Fx.call(() -> {
            // Row cells are reused, and cells past the last item carry other indices, so cells are
            // matched to items by getIndex rather than by position. For filters
            // [1,0,1],[0,0,1],[1], stored as Info, Warning, Error, the columns Info, Error,
            // Warning give xx-, -x- and x.
            List<String> shown = new ArrayList<>(List.of("", ""));
            for (Node row : table(dialog).lookupAll(".table-row-cell")) {
                int index = ((TableRow<?>) row).getIndex();
                if (index == 0 || index == 1) {
                    shown.set(index, ticks((Parent) row));
                }
            }
            return shown;
        }));
        close(dialog);
    }

    @Test
    void eachServiceShowsItsFieldsAndApplyStoresTheCustomSender() throws Exception {
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,0,1],[0,0,1],[1]]");
        Stage dialog = open();
        List<Node> sender = sender(dialog);
        @SuppressWarnings("unchecked")
        ComboBox<String> service = (ComboBox<String>) sender.get(1);
        List<String> fields = new ArrayList<>();
        // Setting the service rebuilds the grid. Skipping the service label and box leaves the
        // fields, written as label text or input class name. Gmail shows a Login button where the
        // others have password fields.
        for (String name : List.of("Gmail", "Yahoo", "Outlook", "Custom")) {
            fields.add(Fx.call(() -> {
                service.setValue(name);
                return sender.stream().skip(2).map(node -> node instanceof Labeled ? ((Labeled) node).getText()
                        : node.getClass().getSimpleName()).collect(Collectors.joining(","));
            }));
        }
        assertEquals(List.of("Email Address,TextField,Login,Send Test Mail",
                "Email Address,TextField,Password,PasswordField,Send Test Mail",
                "Email Address,TextField,Password,PasswordField,Send Test Mail",
                "SMTP Server,TextField,Authentication,ComboBox,Email Address,TextField,Account,TextField,Password,PasswordField,Send Test Mail"),
                fields);

        // The loop ended on Custom, so the Custom positions apply here: server, authentication,
        // address, account and password.
        Fx.run(() -> {
            ((TextField) sender.get(3)).setText("smtp.example.com");
            ((ComboBox<String>) sender.get(5)).setValue("Enable with TLS");
            ((TextField) sender.get(7)).setText("nas02@example.com");
            ((TextField) sender.get(9)).setText("nas02");
            ((TextField) sender.get(11)).setText("pa55word");
            ((Button) dialog.getScene().lookup("#primaryButton")).fire();
        });
        // Once the success alert is acknowledged, Apply closes the dialog.
        App.press(App.alert("Settings applied successfully."), ButtonType.OK);
        assertFalse(Fx.call(dialog::isShowing));
        // Enable with TLS is stored as authentication 3, and the password as base64 of the typed
        // text plus the same four-character suffix.
        assertEquals(List.of("custom", "smtp.example.com", 3, "nas02", Base64.getEncoder().encodeToString("pa55wordQsAn".getBytes()),
                "nas02@example.com"), List.of(mail.type, mail.server, mail.auth, mail.account, mail.password, mail.from));
        // The recipients went along unchanged, the unused slots empty.
        assertEquals(List.of("ops@example.com", List.of(1, 0, 1), List.of(0, 0, 1), true, ""),
                List.of(mail.to[0].address, mail.to[0].system, mail.to[0].connection, mail.to[0].application, mail.to[1].address));

        // Reopening through the login shows the stored values again, with the suffix removed from
        // the password.
        Stage again = open();
        List<Node> shown = sender(again);
        assertEquals(List.of("smtp.example.com", "Enable with TLS", "nas02@example.com", "nas02", "pa55word"),
                Fx.call(() -> List.of(text(shown.get(3)), ((ComboBox<?>) shown.get(5)).getValue(), text(shown.get(7)),
                        text(shown.get(9)), text(shown.get(11)))));
        close(again);
    }

    @Test
    void testMailSucceedsWithGoodSettingsAndFailsWithAMalformedSender() throws Exception {
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,1,1],[1,1,1],[1]]");
        Stage dialog = open();
        List<Node> sender = sender(dialog);
        // Under the reset authentication value 0, a server and an address are enough to send, and
        // Send Test Mail sits at position 12.
        Fx.run(() -> {
            ((TextField) sender.get(3)).setText("smtp.example.com");
            ((TextField) sender.get(7)).setText("nas02@example.com");
            ((Button) sender.get(12)).fire();
        });
        App.press(App.alert("Test mail sent successfully."), ButtonType.OK);
        // A hyphen in the domain and a plus or hyphen in the local part are valid.
        Fx.run(() -> ((TextField) sender.get(7)).setText("nas-02+alerts@my-company.com"));
        // Neither Send Test Mail nor Apply is disabled, so the dialog's address check accepts this
        // address.
        assertEquals(List.of(false, false), Fx.call(() -> List.of(sender.get(12).isDisabled(),
                dialog.getScene().lookup("#primaryButton").isDisabled())));
        Fx.run(() -> ((Button) sender.get(12)).fire());
        App.press(App.alert("Test mail sent successfully."), ButtonType.OK);
        // The dialog's own check lets two dots pass; the mail server does not.
        Fx.run(() -> {
            ((TextField) sender.get(7)).setText("nas02..box@example.com");
            ((Button) sender.get(12)).fire();
        });
        App.press(App.alert("Failed to send the test mail."), ButtonType.OK);
        close(dialog);
    }

    @Test
    @SuppressWarnings("unchecked")
    void yahooTestMailGoesThroughTheServerThatApplyStores() throws Exception {
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,1,1],[1,1,1],[1]]");
        // Wraps the Mail.php handler so that the smtp_server of every test_mail request is
        // recorded and the request is then passed to the wrapped handler unchanged.
        String path = "/app/ControlPanel/subapp/System/backend/notification/Mail.php";
        Map<String, Http.Endpoint> endpoints = App.endpoints();
        Http.Endpoint endpoint = endpoints.get(path);
        List<String> servers = new CopyOnWriteArrayList<>();
        endpoints.put(path, (device, port, request) -> {
            if ("test_mail".equals(request.param("op"))) {
                servers.add(request.param("smtp_server"));
            }
            return endpoint.handle(device, port, request);
        });
        try {
            Stage dialog = open();
            List<Node> sender = sender(dialog);
            Fx.run(() -> {
                ((ComboBox<String>) sender.get(1)).setValue("Yahoo");
                ((TextField) sender.get(3)).setText("nas02@yahoo.com");
                ((TextField) sender.get(5)).setText("pass123");
                ((Button) sender.get(6)).fire();
            });
            App.press(App.alert("Test mail sent successfully."), ButtonType.OK);
            close(dialog);
        } finally {
            // Put back in finally so that a failing test does not leave the wrapper in place for
            // later tests.
            endpoints.put(path, endpoint);
        }
        // Exactly one test mail went out, and it used Yahoo's server and port, which no field on
        // the form supplies.
        assertEquals(List.of("smtp.mail.yahoo.com:465"), servers);
    }

    @Test
    void addMailChecksTheAddressTicksByParentAndAddsTheRecipient() throws Exception {
        // Slots 0 and 1 are filled, so the new recipient must land in slot 2.
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,1,1],[1,1,1],[1]]");
        mail.to[1] = new MailApi.Recipient("it@example.com", "[[1,1,1],[1,1,1],[1]]");
        Stage dialog = open();
        Scene add = openAddMail(dialog);
        Button confirm = (Button) add.lookup("#primaryButton");
        TextField address = (TextField) add.lookup("#emailTextField");
        // Parents and children in order: System, Info, Warning, Error, Connection ..., Application, Info.
        assertEquals("xxxxxxxxxx", Fx.call(() -> ticks(add.getRoot())));
        Fx.run(() -> address.setText("dev.team@example.com"));
        assertFalse(Fx.call(confirm::isDisabled));
        // An address whose domain has no dot disables Confirm.
        Fx.run(() -> address.setText("dev.team@example"));
        assertTrue(Fx.call(confirm::isDisabled));
        Fx.run(() -> address.setText("dev-ops+nas@my-company.com"));
        assertFalse(Fx.call(confirm::isDisabled));
        // Unticking System's Warning leaves System ticked, and firing Connection unticks it
        // together with its three children, which gives xx-x----xx.
        Fx.run(() -> {
            address.setText("dev.team@example.com");
            ((CheckBox) add.lookup("#systemWarnCheckBox")).setSelected(false);
            ((CheckBox) add.lookup("#connectCheckBox")).fire();
        });
        assertEquals("xx-x----xx", Fx.call(() -> ticks(add.getRoot())));
        // Unticking Application's only child leaves the Application parent ticked.
        Fx.run(() -> ((CheckBox) add.lookup("#appInfoCheckBox")).setSelected(false));
        assertEquals("xx-x------", Fx.call(() -> ticks(add.getRoot())));
        List<Boolean> threads = itemChangeThreads(dialog);
        // The resulting recipient is stored with application true, as the checks below show.
        Fx.run(() -> {
            ((CheckBox) add.lookup("#appCheckBox")).fire();
            confirm.fire();
        });
        App.press(App.alert("Settings applied successfully."), ButtonType.OK);

        // The table is refilled after the alert, so the test waits for the third row to appear.
        assertTrue(Fx.waitFor(10, () -> table(dialog).getItems().size() == 3));
        assertEquals("dev.team@example.com[1, 0, 1][0, 0, 0]true", Fx.call(() -> rows(dialog).get(2)));
        // The table is refilled on the FX thread.
        assertEquals(Set.of(true), Set.copyOf(threads));
        // System [1,0,1] is Info, Warning, Error with Warning off, and Connection is all zero
        // after its parent was unticked.
        assertEquals(List.of("dev.team@example.com", List.of(1, 0, 1), List.of(0, 0, 0), true),
                List.of(mail.to[2].address, mail.to[2].system, mail.to[2].connection, mail.to[2].application));
        // Add Mail is disabled once three recipients are listed.
        assertTrue(Fx.call(() -> dialog.getScene().lookup("#addMailButton").isDisabled()));
        close(dialog);
        // Adding a recipient set bit 4 of the device flags, and a fresh search reports the
        // device's notification as On.
        assertEquals(4, nas.flags & 4);
        App.search();
        assertEquals("On", App.item(IP).getValue().getNotification());
    }

    @Test
    void deleteRemovesTheSelectedRecipientAndTheOthersMoveUp() throws Exception {
        mail.to[0] = new MailApi.Recipient("a@example.com", "[[1,0,0],[0,0,0],[0]]");
        mail.to[1] = new MailApi.Recipient("b@example.com", "[[0,1,0],[0,0,1],[1]]");
        mail.to[2] = new MailApi.Recipient("c@example.com", "[[0,0,1],[1,0,0],[0]]");
        // Sets the bit beforehand so that the later check shows deleting a recipient keeps it set
        // while other recipients remain.
        nas.flags |= 4;
        Stage dialog = open();
        List<Boolean> threads = itemChangeThreads(dialog);
        Fx.run(() -> {
            table(dialog).getSelectionModel().select(1);
            ((Button) dialog.getScene().lookup("#deleteMailButton")).fire();
        });
        List<String> left = List.of("a@example.com[1, 0, 0][0, 0, 0]false", "c@example.com[0, 0, 1][1, 0, 0]false");
        assertTrue(Fx.waitFor(10, () -> rows(dialog).equals(left)));
        assertEquals(Set.of(true), Set.copyOf(threads));
        assertEquals(List.of("c@example.com", List.of(0, 0, 1), List.of(1, 0, 0), false, ""),
                List.of(mail.to[1].address, mail.to[1].system, mail.to[1].connection, mail.to[1].application, mail.to[2].address));
        assertEquals(4, nas.flags & 4);
        close(dialog);
    }

    @Test
    void aRefusedAddApplyOrDeleteShowsTheFailureAndKeepsTheDialog() throws Exception {
        mail.to[0] = new MailApi.Recipient("ops@example.com", "[[1,1,1],[1,1,1],[1]]");
        Stage dialog = open();
        Scene add = openAddMail(dialog);
        Fx.run(() -> ((TextField) add.lookup("#emailTextField")).setText("dev.team@example.com"));
        // The device drops its sessions, as a restart does, and so refuses each change.
        Set<String> sessions = Set.copyOf(nas.sessions);
        nas.sessions.clear();
        try {
            Fx.run(() -> ((Button) add.lookup("#primaryButton")).fire());
            App.press(App.alert("Failed to apply the settings."), ButtonType.OK);
            // After the failure the Add Mail dialog stays open, and it is then closed through its
            // own Cancel button.
            assertTrue(Fx.call(() -> add.getWindow().isShowing()));
            close((Stage) add.getWindow());
            // Apply on the notification dialog is refused as well, and the dialog stays shown.
            Fx.run(() -> ((Button) dialog.getScene().lookup("#primaryButton")).fire());
            App.press(App.alert("Failed to apply the settings."), ButtonType.OK);
            assertTrue(Fx.call(dialog::isShowing));
            Fx.run(() -> {
                table(dialog).getSelectionModel().select(0);
                ((Button) dialog.getScene().lookup("#deleteMailButton")).fire();
            });
            App.press(App.alert("Failed to delete the recipient."), ButtonType.OK);
        } finally {
            // Restoring the sessions lets close and later tests log in normally again.
            nas.sessions.addAll(sessions);
        }
        close(dialog);
    }

    @Test
    @SuppressWarnings("unchecked")
    void gmailLoginPollsAgainAfterAStatusRequestFailed() throws Exception {
        Stage dialog = open();
        List<Node> sender = sender(dialog);
        // In the Gmail layout, Login sits at position 4.
        Fx.run(() -> ((ComboBox<String>) sender.get(1)).setValue("Gmail"));
        Fx.run(() -> ((Button) sender.get(4)).fire());
        assertTrue(Fx.waitFor(10, () -> App.findWindow("#waitingDialog") == null));
        // The status poller runs; one of its requests is refused.
        Set<String> sessions = Set.copyOf(nas.sessions);
        // Sessions are dropped for three seconds so that at least one status request is refused,
        // and are then restored.
        nas.sessions.clear();
        Thread.sleep(3000);
        nas.sessions.addAll(sessions);
        Fx.run(() -> ((Button) sender.get(4)).fire());
        assertTrue(Fx.waitFor(10, () -> App.findWindow("#waitingDialog") == null));
        // Written under the lock. The account label appearing afterwards shows that polling went
        // on after the refused request.
        synchronized (mail) {
            mail.gmailAccount = "nas02@gmail.com";
        }
        assertTrue(Fx.waitFor(10, () -> sender.stream().anyMatch(node -> node instanceof Label
                && ((Label) node).getText().equals("nas02@gmail.com"))));
        close(dialog);
    }

    @Test
    void mailPasswordIsBase64WithTheFourSuffixBytesDropped() {
        // Needs no FX thread. Base64 of s3cretQsAn reads back as s3cret with the last four
        // characters dropped, and the reset value reads back as empty.
        XNotification.MailFrom from = new XNotification.MailFrom();
        from.setPassword(Base64.getEncoder().encodeToString("s3cretQsAn".getBytes()));
        assertEquals("s3cret", from.getPassword());
        from.setPassword("UXNBbg==");
        assertEquals("", from.getPassword());
    }
}
