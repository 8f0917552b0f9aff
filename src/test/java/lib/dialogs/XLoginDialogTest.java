/*
 * Drives XLoginDialog against the devices that App.standIn holds. It covers a wrong and a correct
 * NAS password, logins to two more devices, the error shown when a device is off or its login
 * throws, and power actions started from the table's power cells. The app starts once for the
 * whole class, so the tests share one table and its XDevice objects. Any test that powers a device
 * off, changes a password or reorders rows puts things back in finally. The power tests poll
 * XDevice.getPower with Fx.waitFor until the expected state value appears.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;
import javafx.stage.Stage;

import lib.objects.XDevice;
import lib.utils.SlpUtils;
import lib.utils.WakeOnLanUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Device;
import support.App;
import support.Fx;

class XLoginDialogTest {

    @BeforeAll
    static void startApp() throws Exception {
        App.start();
    }

    /**
     * The dialog is built on the FX thread, and its stage is then fetched through App.loginDialog.
     */
    private static Stage openLogin(String ip) throws Exception {
        XDevice device = App.item(ip).getValue();
        Fx.run(() -> new XLoginDialog("test", device, null));
        return App.loginDialog();
    }

    @Test
    void nasLoginFailsWithAWrongPasswordAndSucceedsWithTheDevicesOne() throws Exception {
        XDevice nas = App.item("10.99.0.4").getValue();
        Stage login = openLogin("10.99.0.4");
        App.submitLogin(login, "wrong", false);
        App.press(App.alert("Login failed. Incorrect account or password."), ButtonType.OK);
        // After the failure alert the login window stays open, so the second attempt reuses the
        // same stage.
        assertTrue(Fx.call(login::isShowing));

        App.submitLogin(login, "admin", true);
        assertTrue(Fx.waitFor(15, () -> !login.isShowing()));
        assertEquals("admin", nas.getLoginSession().getUsername());
        // The session id kept in the XDevice must be one the device has recorded in its own
        // sessions.
        assertTrue(App.standIn.device("NAS-02").sessions.contains(nas.getLoginSession().getSessionId()));
    }

    @Test
    void sanAndAfaSanLogIn() throws Exception {
        // Each address is logged into in turn. Its device in App.standIn must then hold exactly
        // one session, and the address is the failure message.
        for (String ip : new String[] {"10.99.0.5", "10.99.0.6"}) {
            Stage login = openLogin(ip);
            App.submitLogin(login, "admin", false);
            assertTrue(Fx.waitFor(15, () -> !login.isShowing()), ip);
            assertEquals(1, App.standIn.device(ip).sessions.size(), ip);
        }
    }

    @Test
    void unreachableDeviceGivesTheConnectionError() throws Exception {
        Device san = App.standIn.device("SAN-01");
        Stage login = openLogin("10.99.0.5");
        try {
            // Power is cut only after the dialog has opened, so the failure comes from the login
            // request itself.
            App.standIn.setPower(san, false);
            App.submitLogin(login, "admin", false);
            App.press(App.alert("Unable to connect to the device."), ButtonType.OK);
        } finally {
            Fx.run(login::close);
            App.standIn.setPower(san, true);
        }
    }

    @Test
    void serverErrorOnLoginGivesTheConnectionError() throws Exception {
        Device nas = App.standIn.device("NAS-02");
        Stage login = openLogin("10.99.0.4");
        try {
            // Its password check throws, so the login gets a 500 reply.
            nas.password = null;
            App.submitLogin(login, "admin", false);
            App.press(App.alert("Unable to connect to the device."), ButtonType.OK);
        } finally {
            Fx.run(login::close);
            nas.password = "admin";
        }
    }

    /** The table row that holds this node of one of its cells. */
    private static TreeTableRow<?> rowOf(javafx.scene.Node node) {
        // Climbs parents until it reaches a TreeTableCell. A node outside any cell would reach a
        // null parent and throw a NullPointerException.
        javafx.scene.Parent parent = node.getParent();
        while (!(parent instanceof TreeTableCell)) {
            parent = parent.getParent();
        }
        return ((TreeTableCell<?, ?>) parent).getTableRow();
    }

    /** Presses a power cell button (by its tooltip) of the device's row and logs in; returns the row. */
    private static TreeTableRow<?> pressPowerButton(String ip, String tooltip) throws Exception {
        // Power buttons are told apart by tooltip text, and the IP of the item in the owning row
        // picks the device. orElseThrow fails the test if no such button is rendered.
        Button button = Fx.call(() -> App.table().lookupAll(".button").stream()
                .filter(node -> node instanceof Button && ((Button) node).getTooltip() != null
                        && ((Button) node).getTooltip().getText().equals(tooltip))
                .filter(node -> {
                    Object item = rowOf(node).getItem();
                    return item != null && ((XDevice) item).getIp().equals(ip);
                })
                .findFirst().map(node -> (Button) node).orElseThrow());
        Fx.run(button::fire);
        App.submitLogin(App.loginDialog(), "admin", false);
        // The row is returned so a caller can check what it shows after the table changes.
        return rowOf(button);
    }

    /** Presses a power cell button (by its tooltip) of the device's row, logs in and confirms. */
    private static void powerAction(String ip, String tooltip, String confirmation) throws Exception {
        pressPowerButton(ip, tooltip);
        App.press(App.alert(confirmation), ButtonType.OK);
    }

    @Test
    void shutdownTakesTheDeviceThroughShuttingDownToGone() throws Exception {
        XDevice nas = App.item("10.99.0.4").getValue();
        try {
            powerAction("10.99.0.4", "Shutdown", "Are you sure you want to shut down NAS-02?");
            // 3 is the power value the shutdown must reach within 10 s. The next wait is for the
            // NAS's top-level item to leave the table.
            assertTrue(Fx.waitFor(10, () -> nas.getPower() == 3));
            // Unpinned, its row goes once the device stays unreachable (plus the program's 20 s).
            assertTrue(Fx.waitFor(60, () -> {
                TreeItem<XDevice> root = App.table().getRoot();
                return root.getChildren().stream().noneMatch(item -> item.getValue() == nas);
            }));
            assertTrue(!App.standIn.device("NAS-02").isOn());
        } finally {
            // App.search runs after power is back so that later tests can find NAS-02 in the table
            // again.
            App.standIn.setPower(App.standIn.device("NAS-02"), true);
            App.search();
        }
    }

    @Test
    void restartTakesTheDeviceThroughRestartingBackToOn() throws Exception {
        XDevice nas = App.item("10.99.0.4").getValue();
        powerAction("10.99.0.4", "Restart", "Are you sure you want to restart NAS-02?");
        // The restart must show power 2 within 10 s and get back to 1 within 60 s.
        assertTrue(Fx.waitFor(10, () -> nas.getPower() == 2));
        assertTrue(Fx.waitFor(60, () -> nas.getPower() == 1));
        assertTrue(App.standIn.device("NAS-02").isOn());
    }

    @Test
    void restartConfirmedAfterTheRowChangedGoesToTheDeviceTheDialogWasOpenedFor() throws Exception {
        TreeItem<XDevice> port = App.item("10.99.0.2");
        TreeItem<XDevice> group = port.getParent() == App.table().getRoot() ? port : port.getParent();
        XDevice nas = group.getValue();
        TreeTableRow<?> row = pressPowerButton(nas.getIp(), "Restart");
        DialogPane question = App.alert("Are you sure you want to restart NAS-01?");
        // Its group moves while the question is open: the row now holds another device.
        List<TreeItem<XDevice>> groups = App.table().getRoot().getChildren();
        int index = Fx.call(() -> groups.indexOf(group));
        Fx.run(() -> {
            groups.remove(group);
            // Moves the group to the other end: from index 0 to the end, otherwise to the front.
            // layout() then makes the reused row show another item. With three groups and index 0,
            // size is 2 after the remove, so the group goes back in at 2.
            groups.add(index == 0 ? groups.size() : 0, group);
            App.table().layout();
        });
        XDevice other = (XDevice) Fx.call(row::getItem);
        try {
            // The row now holds a different device at power 1. A restart sent to the row's current
            // item would therefore show up on other.
            assertTrue(other != nas && other.getPower() == 1);
            App.press(question, ButtonType.OK);
            assertTrue(Fx.waitFor(10, () -> nas.getPower() == 2));
            // other stays at 1, so the confirmation acted on the device the dialog was opened for,
            // not on whatever the row holds now.
            assertEquals(1, other.getPower());
            assertTrue(Fx.waitFor(60, () -> nas.getPower() == 1));
        } finally {
            Fx.run(() -> {
                groups.remove(group);
                groups.add(index, group);
                App.table().layout();
            });
        }
    }

    @Test
    void magicPacketWakesTheDevice() throws Exception {
        Device afa = App.standIn.device("AFA-01");
        App.standIn.setPower(afa, false);
        try {
            // The packet goes to the subnet's broadcast address with the AFA device's MAC. The
            // device must come back on within 10 s and then answer SLP as powered on.
            assertTrue(new WakeOnLanUtils("10.99.0.255", "00:11:22:33:44:05").sendPacket());
            assertTrue(Fx.waitFor(10, afa::isOn));
            assertTrue(new SlpUtils().isQsanDevicePowerOn("10.99.0.6"));
        } finally {
            App.standIn.setPower(afa, true);
        }
    }
}
