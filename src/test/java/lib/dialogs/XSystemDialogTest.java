/*
 * Exercises NAS-02's system dialog: device name, time and zone, network interfaces, admin password
 * and firmware upgrade. Each test opens the dialog through XLoginDialog with one of the toolbar's
 * or menu's action names, drives controls by id on the FX thread, confirms the alert, and checks
 * the device or a later search. The most recent stage is kept in a field so that node, selectTab
 * and closeDialog act on it and tests can close and reopen midway. Finally blocks put the shared
 * device's name, clock, interface, password, version and upgrade status back.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import lib.XFinderGlobal;
import lib.objects.XDevice;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Device;
import standin.NetworkState;
import standin.SystemApi;
import standin.UpgradeApi;
import support.App;
import support.Fx;

/** The system dialog of NAS-02, opened as the toolbar and the menu do: an action, then the login. */
class XSystemDialogTest {
    private static final String IP = "10.99.0.4";
    /**
     * Text of the success alert that every apply waits for before going on.
     */
    private static final String APPLIED = "Settings applied successfully.";
    private static Device nas;
    /**
     * Set by open, so reopening replaces it and the helpers always act on the most recent dialog.
     */
    private Stage dialog;

    @BeforeAll
    static void startApp() throws Exception {
        App.start();
        // The device is looked up by address here, the same key App.item uses.
        nas = App.standIn.device(IP);
    }

    @AfterEach
    void closeDialog() throws Exception {
        // Cancels rather than closing so that the dialog's own cancel handling runs. When a test
        // has already closed the dialog, the after-each call does nothing.
        Fx.run(() -> {
            if (dialog != null && dialog.isShowing()) {
                this.<Button>node("cancelSystemButton").fire();
            }
        });
    }

    private void open(String action, String password) throws Exception {
        XDevice device = App.item(IP).getValue();
        Fx.run(() -> new XLoginDialog(action, device, null));
        App.submitLogin(App.loginDialog(), password, false);
        // Recognises the system dialog by its tab pane, waiting up to the limit given to
        // Fx.waitFor.
        assertTrue(Fx.waitFor(20, () -> App.findWindow("#systemTabPane") != null));
        dialog = Fx.call(() -> App.findWindow("#systemTabPane"));
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String id) {
        // The unchecked cast is only checked where the caller uses the result, and an id not in
        // the scene yields null.
        return (T) dialog.getScene().lookup("#" + id);
    }

    private void selectTab(String id) throws Exception {
        Fx.run(() -> {
            // Selects the tab by id, and get fails when no tab has that id. Switching tabs this
            // way is what raises the unapplied-changes alert in the network test.
            TabPane tabs = node("systemTabPane");
            tabs.getSelectionModel().select(tabs.getTabs().stream().filter(tab -> tab.getId().equals(id)).findFirst().get());
        });
    }

    @Test
    void renameIsAppliedAndIsTheNameTheNextSearchShows() throws Exception {
        open("Device Name Setting", "admin");
        try {
            Fx.run(() -> {
                this.<TextField>node("deviceNameTextField").setText("NAS-02-Lab");
                this.<Button>node("applySystemButton").fire();
            });
            App.press(App.alert(APPLIED), ButtonType.OK);
            App.search();
            assertEquals("NAS-02-Lab", App.item(IP).getValue().getDeviceName());
        } finally {
            // The name is restored on the device and the tree refreshed by a new search, whether
            // or not the assertions passed.
            nas.name = "NAS-02";
            App.search();
        }
    }

    @Test
    void anEmptyLongOrForbiddenNameKeepsApplyDisabled() throws Exception {
        open("System", "admin");
        // Tries an empty name, a seventeen-character name, one containing # and the current valid
        // name. Only the last leaves Apply enabled and also restores the field.
        for (String name : new String[] {"", "NAS-02-Laboratory", "NAS#02", "NAS-02"}) {
            Fx.run(() -> this.<TextField>node("deviceNameTextField").setText(name));
            // The name is passed as the assertion message so that a failure shows which input
            // failed.
            assertEquals(!name.equals("NAS-02"), Fx.call(() -> node("applySystemButton").isDisabled()), name);
        }
    }

    @Test
    void manualTimeAndZoneAreAppliedAndReadBackOnReopening() throws Exception {
        open("System", "admin");
        try {
            Fx.run(() -> {
                // NTP sync is off so that the manual zone, hour, minute, second, period and date
                // are sent with Apply.
                this.<CheckBox>node("syncCheckBox").setSelected(false);
                this.<ComboBox<Object>>node("timeZoneComboBox").setValue("(GMT+09:00) Tokyo");
                this.<ComboBox<Object>>node("hourComboBox").setValue(3);
                this.<ComboBox<Object>>node("minuteComboBox").setValue(4);
                this.<ComboBox<Object>>node("secondComboBox").setValue(0);
                this.<ComboBox<Object>>node("timePeriodComboBox").setValue("PM");
                this.<DatePicker>node("systemDatePicker").setValue(LocalDate.of(2027, 1, 5));
                this.<Button>node("applySystemButton").fire();
            });
            App.press(App.alert(APPLIED), ButtonType.OK);
            // Closed and reopened through the login so that the values are read back from the
            // device.
            closeDialog();
            open("System", "admin");
            // The time is joined from the raw box values, so minute 4 reads as 4, not 04.
            assertEquals(List.of(false, "(GMT+09:00) Tokyo", "2027-01-05", "3:4 PM"), Fx.call(() -> List.of(
                    this.<CheckBox>node("syncCheckBox").isSelected(),
                    this.<ComboBox<?>>node("timeZoneComboBox").getValue(),
                    this.<DatePicker>node("systemDatePicker").getValue().toString(),
                    this.<ComboBox<?>>node("hourComboBox").getValue() + ":" + this.<ComboBox<?>>node("minuteComboBox").getValue()
                            + " " + this.<ComboBox<?>>node("timePeriodComboBox").getValue())));
        } finally {
            // Puts NTP and the Asia/Taipei zone back on the device model.
            SystemApi.Clock.of(nas).ntp = true;
            nas.timeZone = "Asia/Taipei";
            closeDialog();
            // The kept dialog's change listeners still compare with the values set here: a fresh
            // one for the next test.
            XFinderGlobal.allSystemDialogController.remove(nas.data.get("serial").asText());
        }
    }

    /** The radio buttons and the address fields of an interface tab. */
    private static List<Node> controls(Tab tab) {
        // Radio buttons come first in the tab's order and text fields from its grids after them.
        // For an interface tab this gives DHCP, BOOTP and Static at 0 to 2 and address, mask and
        // gateway at 3 to 5.
        List<Node> controls = ((Pane) tab.getContent()).getChildren().stream()
                .filter(node -> node instanceof RadioButton).collect(Collectors.toList());
        ((Pane) tab.getContent()).getChildren().stream().filter(node -> node instanceof GridPane)
                .forEach(grid -> ((GridPane) grid).getChildren().stream()
                        .filter(node -> node instanceof TextField).forEach(controls::add));
        return controls;
    }

    /** Selects LAN2, the interface no cable reaches, and gives its DHCP, BOOTP, Static radios and address fields. */
    private List<Node> lan2() throws Exception {
        return Fx.call(() -> {
            TabPane lans = node("networkTabPane");
            // Position 1 of the network tab pane is LAN2.
            lans.getSelectionModel().select(1);
            return controls(lans.getTabs().get(1));
        });
    }

    @Test
    void unconnectedInterfaceGoesStaticThenBackToDhcp() throws Exception {
        open("Network Setting", "admin");
        try {
            List<Node> lan2 = lan2();
            // Fires Static at 2, then fills the address, mask and gateway.
            Fx.run(() -> {
                ((RadioButton) lan2.get(2)).fire();
                ((TextField) lan2.get(3)).setText("192.168.5.20");
                ((TextField) lan2.get(4)).setText("255.255.255.0");
                ((TextField) lan2.get(5)).setText("192.168.5.1");
            });
            // Leaving the tab with unapplied edits raises a warning, and after returning to the
            // tab Apply still sends the edits.
            selectTab("systemInfoTab");
            App.press(App.alert("Changes on another tab have not been applied yet."), ButtonType.OK);
            selectTab("networkTab");
            Fx.run(() -> this.<Button>node("applyNetworkButton").fire());
            App.press(App.alert(APPLIED), ButtonType.OK);

            // The tab is read again after applying to check what the dialog now shows.
            List<Node> applied = lan2();
            assertEquals(List.of(true, "192.168.5.20", "255.255.255.0", "192.168.5.1"), Fx.call(() -> List.of(
                    ((RadioButton) applied.get(2)).isSelected(), ((TextField) applied.get(3)).getText(),
                    ((TextField) applied.get(4)).getText(), ((TextField) applied.get(5)).getText())));
            // Switching back to DHCP and applying leaves the address field empty.
            Fx.run(() -> {
                ((RadioButton) applied.get(0)).fire();
                this.<Button>node("applyNetworkButton").fire();
            });
            App.press(App.alert(APPLIED), ButtonType.OK);
            List<Node> dhcp = lan2();
            assertEquals(List.of(true, ""), Fx.call(() -> List.of(
                    ((RadioButton) dhcp.get(0)).isSelected(), ((TextField) dhcp.get(3)).getText())));
        } finally {
            // Always puts LAN2 back to DHCP, even when an assertion failed.
            setLan2("dhcp", "");
        }
    }

    /** Sets the stand-in's LAN2: static on this address, or DHCP with none. */
    private static void setLan2(String type, String address) {
        NetworkState.Interface lan = NetworkState.of(nas).interfaces.get(1);
        lan.type = type;
        lan.address = address;
        lan.mask = address.isEmpty() ? "" : "255.255.255.0";
        lan.gateway = address.isEmpty() ? "" : "192.168.5.1";
    }

    @Test
    void addressEditAloneIsAppliedToItsEthernetInterfaceBesideAThunderboltOne() throws Exception {
        // LAN2 starts static, so only the address field changes before Apply.
        setLan2("static", "192.168.5.20");
        open("Network Setting", "admin");
        try {
            List<Node> lan2 = lan2();
            Fx.run(() -> {
                ((TextField) lan2.get(3)).setText("192.168.5.21");
                this.<Button>node("applyNetworkButton").fire();
            });
            App.press(App.alert(APPLIED), ButtonType.OK);
            // The device model's LAN2 address shows that the edit reached that interface.
            assertEquals("192.168.5.21", NetworkState.of(nas).interfaces.get(1).address);
        } finally {
            setLan2("dhcp", "");
        }
    }

    @Test
    void newAdminPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        open("Change Password", "admin");
        try {
            Fx.run(() -> {
                this.<TextField>node("newPasswordField").setText("Newpw12");
                this.<TextField>node("confirmPasswordField").setText("Newpw12");
                this.<Button>node("applyPasswordButton").fire();
            });
            App.press(App.alert(APPLIED), ButtonType.OK);
            // Closed so that the next login shows the dialog again.
            closeDialog();

            XDevice device = App.item(IP).getValue();
            Fx.run(() -> new XLoginDialog("Change Password", device, null));
            Stage login = App.loginDialog();
            App.submitLogin(login, "admin", false);
            // The old password is refused with an alert, and the same login dialog then accepts
            // the new one, which shows the stage kept in dialog again.
            App.press(App.alert("Login failed. Incorrect account or password."), ButtonType.OK);
            App.submitLogin(login, "Newpw12", false);
            assertTrue(Fx.waitFor(20, () -> dialog.isShowing()));
        } finally {
            // Restores the device's password so that later logins with admin succeed.
            nas.password = "admin";
        }
    }

    @Test
    void applyPasswordNeedsTwoMatchingPasswords() throws Exception {
        open("Change Password", "admin");
        Fx.run(() -> {
            this.<TextField>node("newPasswordField").setText("Newpw12");
            this.<TextField>node("confirmPasswordField").setText("Newpw13");
        });
        // Different confirm text keeps Apply disabled.
        assertTrue(Fx.call(() -> node("applyPasswordButton").isDisabled()));
        Fx.run(() -> this.<TextField>node("confirmPasswordField").setText("Newpw12"));
        assertTrue(Fx.call(() -> !node("applyPasswordButton").isDisabled()));
        // A new password changed after the confirm no longer matches it.
        Fx.run(() -> this.<TextField>node("newPasswordField").setText("Newpw34"));
        assertTrue(Fx.call(() -> node("applyPasswordButton").isDisabled()));
        // Both fields are cleared so that these entries do not remain in the kept dialog for later
        // tests.
        Fx.run(() -> {
            this.<TextField>node("newPasswordField").clear();
            this.<TextField>node("confirmPasswordField").clear();
        });
    }

    @Test
    void automaticUpgradeDownloadsThenUpgradesToTheOfferedVersion() throws Exception {
        open("Upgrade Firmware", "admin");
        try {
            // Waits until the status read on opening reports that a new version is offered.
            assertTrue(Fx.waitFor(10, () -> this.<Label>node("statusLabel").getText().equals("A new firmware version is available.")));
            Fx.run(() -> this.<Button>node("upgradeButton").fire());
            // Upgrade with no method chosen only warns.
            App.press(App.alert("Please select an upgrade method (automatic or manual)."), ButtonType.OK);

            Fx.run(() -> {
                this.<RadioButton>node("autoRadioButton").fire();
                this.<Button>node("upgradeButton").fire();
            });
            // The status passes through Upgrading before the completion alert appears.
            assertTrue(Fx.waitFor(15, () -> this.<Label>node("statusLabel").getText().startsWith("Upgrading")));
            App.press(App.alert("NAS-02 firmware upgrade completed successfully."), ButtonType.OK);
            assertTrue(Fx.waitFor(10, () -> this.<Label>node("statusLabel").getText().equals("Your firmware is up to date.")));
            closeDialog();
            App.search();
            // A fresh search reports the offered version 3.2.0.
            assertEquals("3.2.0", App.item(IP).getValue().getFirmwareVersion());
        } finally {
            // Puts the device version back so that later tests see an upgrade offered again.
            nas.version = "3.1.4";
        }
    }

    @Test
    void statusCodesSetTheTextAndWhichUpgradeControlsWork() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
        open("Upgrade Firmware", "admin");
        try {
            for (int code = 7700; code <= 7709; code++) {
                int status = code;
                // Codes 7700 to 7708 map to statusStatement0 to statusStatement8, so 7703 expects
                // statusStatement3, while 7709 has no entry and is expected as the bare number.
                String text = code == 7709 ? "7709" : bundle.getString("statusStatement" + (code - 7700));
                UpgradeApi.of(nas).status = code;
                // Entering the upgrade tab reads the status at once.
                selectTab("systemInfoTab");
                selectTab("upgradeTab");
                assertTrue(Fx.waitFor(10, () -> this.<Label>node("statusLabel").getText().equals(text)), text);
                if (code != 7709) {
                    // Automatic is enabled only for 7708, and Browse only for 7704 to 7706. For
                    // example, 7705 leaves Automatic disabled and Browse enabled.
                    assertEquals(List.of(code != 7708, code >= 7704 && code <= 7706), Fx.call(() -> List.of(
                            node("autoRadioButton").isDisabled(), node("browseButton").isDisabled())), text);
                }
            }
        } finally {
            // Resets the upgrade status to 0 for later tests.
            UpgradeApi.of(nas).status = 0;
        }
    }
}
