package support;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import lib.objects.XDevice;
import standin.Http;
import standin.StandIn;

/**
 * The stand-in devices and one XFinder main window, started once per test JVM (which surefire
 * runs inside the stand-in LAN). Tests that change a device's state put it back.
 */
public final class App {
    public static StandIn standIn;
    public static BorderPane root;

    private App() {
    }

    public static synchronized void start() throws Exception {
        // Starts only once per JVM: a set root means the devices and the window already exist, and
        // synchronized keeps two callers from both starting them.
        if (root != null) {
            return;
        }
        Fx.start();
        // The path is relative to the working directory the tests run in.
        standIn = StandIn.start(new File("stubs/devices.json"));
        root = Fx.call(() -> {
            Stage stage = new Stage();
            // XFinder is in the unnamed package, which Java does not let a named package import,
            // so it is loaded by name.
            Class.forName("XFinder").asSubclass(javafx.application.Application.class)
                    .getDeclaredConstructor().newInstance().start(stage);
            return (BorderPane) stage.getScene().getRoot();
        });
        // Returns only once the status bar shows text; after 60 seconds it fails instead.
        waitForStatus();
    }

    /** The stand-in's answer to each API path, which a test may swap for a while. */
    @SuppressWarnings("unchecked")
    public static Map<String, Http.Endpoint> endpoints() throws ReflectiveOperationException {
        // ENDPOINTS is package-private in standin, so it is reached by reflection.
        Field field = Http.class.getDeclaredField("ENDPOINTS");
        field.setAccessible(true);
        // A static field, hence get(null); the live map comes back, so a swapped endpoint stays in
        // effect until the test puts the old one back.
        return (Map<String, Http.Endpoint>) field.get(null);
    }

    public static TreeTableView<XDevice> table() {
        @SuppressWarnings("unchecked")
        TreeTableView<XDevice> table = (TreeTableView<XDevice>) root.getCenter();
        return table;
    }

    public static TextField statusField() {
        return (TextField) root.getBottom().lookup("#statusBarTextField");
    }

    public static Button toolBarButton(String text) {
        for (Node node : ((ToolBar) root.getTop()).getItems()) {
            // Only toolbar buttons whose text matches exactly count.
            if (node instanceof Button && ((Button) node).getText().equals(text)) {
                return (Button) node;
            }
        }
        // An unknown text throws rather than returning null.
        throw new IllegalArgumentException(text);
    }

    /** A click as the toolbar handlers take it (they listen for MOUSE_CLICKED, not actions). */
    public static void click(Node node) throws Exception {
        // One primary-button click at 0,0, marked as synthesized, with the other keys and buttons
        // up.
        Fx.run(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
    }

    /** Clicks Search and waits until the status bar shows the new count. */
    public static void search() throws Exception {
        // The status is cleared first so the wait sees the new count, not the one from the
        // previous search.
        Fx.run(() -> statusField().setText(""));
        click(toolBarButton("Search"));
        waitForStatus();
    }

    private static void waitForStatus() throws Exception {
        if (!Fx.waitFor(60, () -> !statusField().getText().isEmpty())) {
            throw new AssertionError("The search did not end");
        }
    }

    /** The tree item of the device with this address, among the groups and their children. */
    public static TreeItem<XDevice> item(String ip) throws Exception {
        return Fx.call(() -> {
            // Only two levels are searched: the groups and their direct children.
            for (TreeItem<XDevice> group : table().getRoot().getChildren()) {
                if (group.getValue().getIp().equals(ip)) {
                    return group;
                }
                for (TreeItem<XDevice> child : group.getChildren()) {
                    if (child.getValue().getIp().equals(ip)) {
                        return child;
                    }
                }
            }
            // Null when no device has this address.
            return null;
        });
    }

    /** The login dialog showing now, as a power button or the toolbar opened it. */
    public static Stage loginDialog() throws Exception {
        // The wait result is ignored: after 10 seconds without a dialog this returns null.
        Fx.waitFor(10, () -> findWindow("#accountTextField") != null);
        return Fx.call(() -> findWindow("#accountTextField"));
    }

    /** The newest showing window whose scene holds a node with this selector. */
    public static Stage findWindow(String selector) {
        Stage found = null;
        // The last match in the order of Window.getWindows() wins.
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && window.isShowing() && window.getScene() != null
                    && window.getScene().lookup(selector) != null) {
                found = (Stage) window;
            }
        }
        return found;
    }

    /** Logs in as admin with this password, as a user types it and presses OK. */
    public static void submitLogin(Stage login, String password, boolean remember) throws Exception {
        // All fields are set and OK is fired in a single FX task, so the fire always sees the
        // typed values.
        Fx.run(() -> {
            ((TextField) login.getScene().lookup("#accountTextField")).setText("admin");
            ((TextField) login.getScene().lookup("#passwordPasswordField")).setText(password);
            ((CheckBox) login.getScene().lookup("#rebemberCheckBox")).setSelected(remember);
            ((Button) login.getScene().lookup("#primaryButton")).fire();
        });
    }

    /** The alert showing this message, once it shows. */
    public static DialogPane alert(String message) throws Exception {
        // Waits up to 30 seconds, then fails with the message rather than returning null.
        Fx.waitFor(30, () -> findAlert(message) != null);
        DialogPane pane = Fx.call(() -> findAlert(message));
        if (pane == null) {
            throw new AssertionError("No alert \"" + message + "\"");
        }
        return pane;
    }

    private static DialogPane findAlert(String message) {
        for (Window window : Window.getWindows()) {
            // The content text has to equal the message exactly.
            if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane
                    && message.equals(((DialogPane) window.getScene().getRoot()).getContentText())) {
                return (DialogPane) window.getScene().getRoot();
            }
        }
        return null;
    }

    public static void press(DialogPane alert, ButtonType buttonType) throws Exception {
        Fx.run(() -> ((Button) alert.lookupButton(buttonType)).fire());
    }
}
