/*
 * End-to-end tests that start the application once, run its device search against the devices
 * App.standIn controls, and check the tree table, the pin file and SLP lookups. The second and
 * third tests switch a device off and always switch it back on in finally. The second also deletes
 * the pin file and searches again, so later tests see the starting state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;

import lib.XFinderGlobal;
import lib.objects.XDevice;
import lib.utils.QsanUserAgentClient;
import lib.utils.SlpUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceType;
import org.livetribe.slp.ua.UserAgentClient;

import standin.Device;
import support.App;
import support.Fx;

class DiscoveryTest {

    @BeforeAll
    static void startApp() throws Exception {
        App.start();
    }

    @Test
    void discoveryGroupsDevicesBySerialAndCountsGroups() throws Exception {
        App.search();
        assertEquals("4 systems found", Fx.call(() -> App.statusField().getText()));

        TreeItem<XDevice> nas01 = App.item("10.99.0.2");
        assertNotNull(nas01);
        List<String> children = Fx.call(() -> nas01.getChildren().stream()
                .map(child -> child.getValue().getIp()).collect(Collectors.toList()));
        assertEquals(List.of("10.99.0.3"), children);
        XDevice device = nas01.getValue();
        assertEquals("NAS-01", device.getDeviceName());
        assertEquals("NAS-4100", device.getModel());
        assertEquals("00:11:22:33:44:01", device.getMac());
        assertEquals("On", device.getNotification());
        assertEquals("nas01.qlink.example:8080", device.getQlink());
        assertEquals(1, device.getDeviceType());
        assertEquals(2, App.item("10.99.0.6").getValue().getDeviceType());
        assertEquals("80", App.item("10.99.0.5").getValue().getHttpPort());
    }

    @Test
    void searchDropsADeviceSwitchedOffAndPinnedOneComesBackOffline() throws Exception {
        Device nas02 = App.standIn.device("NAS-02");
        try {
            App.standIn.setPower(nas02, false);
            App.search();
            // A device that does not answer and is not pinned gets no row at all.
            assertNull(App.item("10.99.0.4"));

            App.standIn.setPower(nas02, true);
            App.search();
            // Pin NAS-02 with its WOL toggle, as a user does.
            Fx.run(() -> {
                for (javafx.scene.Node node : App.table().lookupAll("#wolToggleButton")) {
                    TreeTableCell<?, ?> cell = (TreeTableCell<?, ?>) node.getParent();
                    XDevice device = (XDevice) cell.getTableRow().getItem();
                    if (device != null && device.getIp().equals("10.99.0.4")) {
                        ((ToggleButton) node).fire();
                    }
                }
            });
            // Pinning writes the device's MAC to the pin file.
            String pins = Files.readString(new File(XFinderGlobal.pinFilePath).toPath());
            assertTrue(pins.contains("\"mac\":\"00:11:22:33:44:03\""), pins);

            App.standIn.setPower(nas02, false);
            App.search();
            TreeItem<XDevice> offline = App.item("10.99.0.4");
            assertNotNull(offline);
            // A pinned device missing from the search is kept, with power 0 and its WOL flag set.
            assertEquals(0, offline.getValue().getPower());
            assertTrue(offline.getValue().isWol());
        } finally {
            App.standIn.setPower(nas02, true);
            new File(XFinderGlobal.pinFilePath).delete();
            App.search();
        }
    }

    /**
     * Hosts of every service of this type that the client finds in the default scope.
     */
    private static List<String> hosts(UserAgentClient client) {
        return client.findServices(new ServiceType("service:raid.001378"), null, Scopes.DEFAULT, null).stream()
                .map(service -> service.getServiceURL().getHost()).collect(Collectors.toList());
    }

    @Test
    void isQsanDevicePowerOnAndAReusedClientFollowThePower() throws Exception {
        Device san = App.standIn.device("SAN-01");
        // Created before the power change and reused after it, to show that a kept client's
        // lookups also follow the device's power.
        UserAgentClient client = QsanUserAgentClient.newInstance(null);
        assertTrue(new SlpUtils().isQsanDevicePowerOn("10.99.0.5"));
        assertTrue(hosts(client).contains("10.99.0.5"));
        try {
            App.standIn.setPower(san, false);
            assertFalse(new SlpUtils().isQsanDevicePowerOn("10.99.0.5"));
            assertFalse(hosts(client).contains("10.99.0.5"));
        } finally {
            App.standIn.setPower(san, true);
        }
    }
}
