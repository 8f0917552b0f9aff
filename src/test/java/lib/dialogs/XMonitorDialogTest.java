/*
 * Tests XMonitorDialog, opened by logging in to a NAS for the Monitor action, and XUnitFormatter.
 * It covers the resource charts, the storage pie and folder table, the hardware grid, the service
 * table and the network tab. Several tests swap handlers in App.endpoints() so that the device
 * replies empty, with errors, slowly or while being counted, and each puts the original handler
 * back in finally. The charts poll on XFinderGlobal.executor. The tests read the newest chart
 * points and the pool's active-thread count to tell which charts are still polling. The dialog
 * field holds the open window so that close, after each test, can shut it through its own button.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ArrayNode;

import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.objects.XDevice;
import lib.objects.XMonitor;
import lib.objects.XUnitFormatter;
import lib.utils.JsonUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Http;
import support.App;
import support.Fx;

class XMonitorDialogTest {
    /**
     * Every test in this class works against the NAS at this address.
     */
    private static final String IP = "10.99.0.4";
    /**
     * JUnit makes a new instance for each test, so this starts null, and close skips tests that
     * open no window.
     */
    private Stage dialog;

    @BeforeAll
    static void startApp() throws Exception {
        App.start();
    }

    /** Logs in to NAS-02 for the Monitor action, as the toolbar button and menu item do. */
    private Stage open() throws Exception {
        // The localized "monitor" string is passed as the action, so the login leads to the
        // monitor window as the toolbar action does.
        String monitor = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control())
                .getString("monitor");
        XDevice nas = App.item(IP).getValue();
        Fx.run(() -> new XLoginDialog(monitor, nas, null));
        App.submitLogin(App.loginDialog(), "admin", false);
        // The window appears only after the login reply, so the test waits up to 20 s for any
        // window that contains #monitorTabPane.
        assertTrue(Fx.waitFor(20, () -> App.findWindow("#monitorTabPane") != null));
        dialog = Fx.call(() -> App.findWindow("#monitorTabPane"));
        return dialog;
    }

    @AfterEach
    void close() throws Exception {
        if (dialog != null) {
            // Closes through the dialog's close button rather than the stage, so its own close
            // handling runs. The result of the wait is ignored.
            Fx.run(() -> ((Button) node("#closeButton")).fire());
            Fx.waitFor(5, () -> !dialog.isShowing());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(String selector) {
        // The cast is unchecked, so a wrong type fails only where the caller uses the node. lookup
        // gives the first match or null.
        return (T) dialog.getScene().lookup(selector);
    }

    private void select(String tabPane, int index) throws Exception {
        Fx.run(() -> ((TabPane) node(tabPane)).getSelectionModel().select(index));
    }

    private void choose(String comboBox, String item) throws Exception {
        Fx.run(() -> this.<ComboBox<String>>node(comboBox).getSelectionModel().select(item));
    }

    private static List<String> texts(List<Node> nodes) {
        return nodes.stream().filter(node -> node instanceof Label).map(node -> ((Label) node).getText())
                .collect(Collectors.toList());
    }

    /** The y values of the first chart in the box, newest first. */
    private static List<Number> points(LineChart<Number, Number> chart) {
        // Reads only series 0. Callers run it on the FX thread or inside Fx.call.
        return chart.getData().get(0).getData().stream().map(XYChart.Data::getYValue).collect(Collectors.toList());
    }

    /** The chart in the box, below its label. */
    @SuppressWarnings("unchecked")
    private LineChart<Number, Number> chartIn(String box) {
        // Child 1 of the box is the chart, after the label at 0. This throws if the box has fewer
        // than two children.
        return (LineChart<Number, Number>) ((VBox) node(box)).getChildren().get(1);
    }

    /** Whether the newest three points of the chart in the box differ, as a polled chart's do. */
    private boolean moving(String box) throws Exception {
        // subList(0, 3) throws when there are fewer than three points. A distinct count above 1
        // means at least two of the three differ: 5, 5, 7 gives 2, but 5, 5, 5 gives 1.
        return Fx.call(() -> points(chartIn(box)).subList(0, 3).stream().distinct().count() > 1);
    }

    /** The busy threads of the executor the charts poll on. */
    private static int pollers() {
        // getActiveCount is only an estimate, so the checks use it inside waitFor and allow one
        // busy thread.
        return ((ThreadPoolExecutor) XFinderGlobal.executor).getActiveCount();
    }

    /** Bytes received and sent on lo, which the stand-in reports as a connected LAN's traffic. */
    private static double loTraffic() throws Exception {
        // A /proc/net/dev line reads "iface: counters". After the colon, field 0 is received bytes
        // and field 8 is transmitted bytes. For "lo: 1200 10 0 0 0 0 0 0 3400 ..." this gives
        // 4600.
        for (String line : Files.readAllLines(Path.of("/proc/net/dev"))) {
            if (line.trim().startsWith("lo:")) {
                String[] fields = line.substring(line.indexOf(':') + 1).trim().split("\\s+");
                return Double.parseDouble(fields[0]) + Double.parseDouble(fields[8]);
            }
        }
        // Reached on a host whose /proc/net/dev has no lo line, or when the file exists but lists
        // no lo.
        throw new IllegalStateException("no lo in /proc/net/dev");
    }

    @Test
    void resourceChartsReceivePointsAndTheCpuTypeShows() throws Exception {
        open();
        // The CPU chart needs three points within 10 s, all between 0 and 100 inclusive.
        assertTrue(Fx.waitFor(10, () -> points(node("#cpuLineChart")).size() >= 3));
        assertTrue(Fx.call(() -> !((Label) node("#cpuTypeLabel")).getText().isEmpty()));
        assertTrue(Fx.call(() -> points(node("#cpuLineChart")).stream().allMatch(y -> y.doubleValue() >= 0 && y.doubleValue() <= 100)));

        select("#resourceTabPane", 1);
        assertTrue(Fx.waitFor(10, () -> points(node("#memoryLineChart")).size() >= 3));
        // Memory points must lie strictly between 0 and 100, so a zero or full reading fails.
        assertTrue(Fx.call(() -> points(node("#memoryLineChart")).stream().allMatch(y -> y.doubleValue() > 0 && y.doubleValue() < 100)));

        // The pool (disk) tab plots the first pool's bandwidth; choosing another plots that one's.
        select("#resourceTabPane", 3);
        // The pool list fills only after the device replies, so the test waits for exactly two
        // entries before reading them.
        assertTrue(Fx.waitFor(15, () -> ((ComboBox<?>) node("#diskComboBox")).getItems().size() == 2));
        assertEquals(List.of("Pool1", "Pool2"), Fx.call(() -> ((ComboBox<?>) node("#diskComboBox")).getItems()));
        // Each pool is chosen in turn. Afterwards pollers() <= 1 leaves room for only the shown
        // chart's poll, so the chart of the pool chosen first must have stopped.
        for (String pool : new String[] {"Pool1", "Pool2"}) {
            choose("#diskComboBox", pool);
            assertTrue(Fx.waitFor(15, () -> {
                List<Node> children = ((VBox) node("#diskLineChartVBox")).getChildren();
                // The box must hold just one label, reading "<pool> (KB/s)", and one chart. A
                // chart left from the previous pool would make three children.
                return children.size() == 2 && texts(children).equals(List.of(pool + " (KB/s)"))
                        && points((LineChart<Number, Number>) children.get(1)).size() >= 3;
            }), pool);
        }
        // The chart of the pool chosen before stops polling.
        assertTrue(Fx.waitFor(5, () -> pollers() <= 1), "pollers: " + pollers());
    }

    @Test
    void chartsGoOnAfterAnEmptyOrFailedReply() throws Exception {
        Map<String, Http.Endpoint> endpoints = App.endpoints();
        Http.Endpoint memory = endpoints.get("/app/Monitor/backend/resource/Memory.php");
        AtomicInteger memoryReplies = new AtomicInteger();
        // The counter rises on every request. The first two Memory.php replies are an ok empty
        // list, and later ones go to the original handler.
        endpoints.put("/app/Monitor/backend/resource/Memory.php", (device, port, request) ->
                memoryReplies.incrementAndGet() <= 2 ? Http.Reply.ok(List.of()) : memory.handle(device, port, request));
        try {
            open();
            // The device has no memory figure yet ("data":[]) for the first two requests.
            select("#resourceTabPane", 1);
            assertTrue(Fx.waitFor(10, () -> points(node("#memoryLineChart")).size() >= 3));
        } finally {
            // The memory handler is restored before the disk and network parts, which rely on
            // normal replies.
            endpoints.put("/app/Monitor/backend/resource/Memory.php", memory);
        }

        select("#resourceTabPane", 3);
        assertTrue(Fx.waitFor(15, () -> ((VBox) node("#diskLineChartVBox")).getChildren().size() == 2
                && points(chartIn("#diskLineChartVBox")).size() >= 3));
        // Disk.php replies 500 for two seconds. Four seconds later the newest three points must
        // differ, so polling went on after the errors instead of stopping.
        failFor2Seconds("/app/Monitor/backend/resource/Disk.php");
        assertTrue(moving("#diskLineChartVBox"));

        select("#monitorTabPane", 3);
        assertTrue(Fx.waitFor(15, () -> ((VBox) node("#lanLineChartVBox")).getChildren().size() == 2
                && points(chartIn("#lanLineChartVBox")).size() >= 3));
        failFor2Seconds("/app/Monitor/backend/Network.php");
        assertTrue(moving("#lanLineChartVBox"));
    }

    /** The device answers this path with an error for two seconds; then four chart ticks pass. */
    private static void failFor2Seconds(String path) throws Exception {
        // put returns the handler it replaces, which is kept so it can be restored.
        Http.Endpoint endpoint = App.endpoints().put(path, (device, port, request) -> Http.Reply.text(500, "Busy"));
        try {
            Thread.sleep(2000);
        } finally {
            App.endpoints().put(path, endpoint);
        }
        // The extra four seconds give the chart time to add fresh points after the errors end.
        Thread.sleep(4000);
    }

    @Test
    void aTabLoadsWhileTheWindowKeepsAnswering() throws Exception {
        open();
        Map<String, Http.Endpoint> endpoints = App.endpoints();
        Http.Endpoint hardware = endpoints.get("/app/Monitor/backend/Hardware.php");
        // The latch opens when the request arrives, so the timing below starts while the handler
        // is still inside its 1.5 s delay.
        CountDownLatch asked = new CountDownLatch(1);
        endpoints.put("/app/Monitor/backend/Hardware.php", (device, port, request) -> {
            asked.countDown();
            Thread.sleep(1500);
            return hardware.handle(device, port, request);
        });
        try {
            select("#monitorTabPane", 1);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            long start = System.nanoTime();
            // An empty FX task that finishes in under 2 s shows the FX thread is not blocked
            // waiting for the slow Hardware.php reply.
            Fx.run(() -> { });
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2), "The window froze while the device answered");
            // 20 children is the full label-value grid that hardwareGridListsTheDevicesFigures
            // spells out.
            assertTrue(Fx.waitFor(20, () -> ((GridPane) node("#hardwareGridPane")).getChildren().size() == 20));
        } finally {
            endpoints.put("/app/Monitor/backend/Hardware.php", hardware);
        }
    }

    @Test
    void storageShowsTheChosenVolumesFoldersInUnits() throws Exception {
        open();
        select("#resourceTabPane", 2);
        // The table shows the folders of the first pool's first volume, two rows here.
        assertTrue(Fx.waitFor(15, () -> ((TableView<?>) node("#storageTableView")).getItems().size() == 2));
        // Each row is its cells joined by spaces, as in "Backup 10.0 GB 20.0 GB", with "-" in the
        // last cell of Public. The pie has one slice per folder plus free.
        assertStorage("100.0 GB", "11.5 GB", List.of("Public", "Backup", "free"),
                List.of("Public 1.5 GB -", "Backup 10.0 GB 20.0 GB"));

        choose("#poolComboBox", "Pool2");
        // Choosing Pool2 refills the volume box with its one volume, Vol3, and selects it.
        assertTrue(Fx.waitFor(10, () -> "Vol3".equals(((ComboBox<?>) node("#volumeComboBox")).getValue())));
        assertEquals(List.of("Vol3"), Fx.call(() -> ((ComboBox<?>) node("#volumeComboBox")).getItems()));
        assertStorage("200.0 GB", "50.0 GB", List.of("Media", "free"), List.of("Media 50.0 GB -"));

        choose("#poolComboBox", "Pool1");
        choose("#volumeComboBox", "Vol2");
        // Vol2 has no folders, so it shows 0.0 GB used and only the free slice. The table's first
        // cell reads "No folder", so rows is null and the rows are not compared.
        assertStorage("50.0 GB", "0.0 GB", List.of("free"), null);
        assertEquals("No folder", Fx.call(() -> ((TableView<?>) node("#storageTableView")).getColumns().get(0).getCellData(0)));
    }

    /** A pool without volumes (Pool3) is added to the device's for this test. */
    @Test
    void storageRevisitedListsEachVolumeOnceAndAnEmptyPoolNone() throws Exception {
        // Pool3 is appended with an empty volumes array. pools.remove(2) in finally relies on it
        // landing after the device's two pools.
        ArrayNode pools = (ArrayNode) App.standIn.device(IP).data.get("pools");
        pools.addObject().put("name", "Pool3").putArray("volumes");
        Map<String, Http.Endpoint> endpoints = App.endpoints();
        Http.Endpoint storage = endpoints.get("/app/Monitor/backend/resource/Storage.php");
        AtomicInteger folderRequests = new AtomicInteger();
        endpoints.put("/app/Monitor/backend/resource/Storage.php", (device, port, request) -> {
            // Only get_folder_list requests are counted, so the check below can see how many
            // folder fetches one volume choice makes.
            if ("get_folder_list".equals(request.param("op"))) {
                folderRequests.incrementAndGet();
            }
            return storage.handle(device, port, request);
        });
        try {
            open();
            select("#resourceTabPane", 2);
            assertTrue(Fx.waitFor(15, () -> ((TableView<?>) node("#storageTableView")).getItems().size() == 2));
            choose("#poolComboBox", "Pool2");
            // Leaving the storage tab and coming back must leave three pools, Vol1 selected and
            // Vol1 and Vol2 each listed once.
            select("#resourceTabPane", 0);
            select("#resourceTabPane", 2);
            assertTrue(Fx.waitFor(15, () -> ((ComboBox<?>) node("#poolComboBox")).getItems().size() == 3
                    && "Vol1".equals(((ComboBox<?>) node("#volumeComboBox")).getValue())));
            // List.copyOf takes the items on the FX thread, so the comparison reads a fixed list.
            assertEquals(List.of("Vol1", "Vol2"), Fx.call(() -> List.copyOf(((ComboBox<?>) node("#volumeComboBox")).getItems())));

            // The count is reset after the tab settles, so only the Vol2 choice counts. Exactly
            // one request means the earlier visits add no extra fetches.
            folderRequests.set(0);
            choose("#volumeComboBox", "Vol2");
            assertEquals(1, folderRequests.get());

            choose("#poolComboBox", "Pool2");
            // Pool3 has no volumes, so the volume box empties and its value becomes "", not null.
            choose("#poolComboBox", "Pool3");
            assertEquals(List.of(), Fx.call(() -> List.copyOf(((ComboBox<?>) node("#volumeComboBox")).getItems())));
            assertEquals("", Fx.call(() -> ((ComboBox<?>) node("#volumeComboBox")).getValue()));
        } finally {
            endpoints.put("/app/Monitor/backend/resource/Storage.php", storage);
            pools.remove(2);
        }
    }

    private void assertStorage(String total, String used, List<String> slices, List<String> rows) throws Exception {
        // The total label updates once the reply arrives, so it is awaited first. The other fields
        // are read once it matches.
        assertTrue(Fx.waitFor(10, () -> ((Label) node("#totalLabel")).getText().equals(total)));
        assertEquals(used, Fx.call(() -> ((Label) node("#usedLabel")).getText()));
        assertEquals(slices, Fx.call(() -> ((PieChart) node("#storagePieChart")).getData().stream()
                .map(PieChart.Data::getName).collect(Collectors.toList())));
        // A null rows skips the table read and compares null with null.
        assertEquals(rows, rows == null ? null : Fx.call(() -> {
            TableView<?> table = node("#storageTableView");
            // indexOf(row) finds each row's index for getCellData. Two equal rows would both
            // resolve to the first one.
            return table.getItems().stream().map(row -> table.getColumns().stream()
                    .map(column -> String.valueOf(column.getCellData(table.getItems().indexOf(row))))
                    .collect(Collectors.joining(" "))).collect(Collectors.toList());
        }));
    }

    @Test
    void unitFormatterPicksTheLargestUnitOfAtLeastOne() {
        // 1536 MB becomes 1.5 GB at 1024 per step. 0.5 MB becomes 512.0 KB with "/s" appended.
        // 1000 MB stays in MB because 1000 / 1024 is below 1 GB.
        assertEquals("1.5 GB", new XUnitFormatter(1536, "MB", 2, "")._toString());
        assertEquals("512.0 KB/s", new XUnitFormatter(0.5, "MB", 2, "/s")._toString());
        assertEquals("1000.0 MB", new XUnitFormatter(1000, "MB", 2, "")._toString());
    }

    @Test
    void hardwareGridListsTheDevicesFigures() throws Exception {
        open();
        select("#monitorTabPane", 1);
        // 20 children are ten label-value pairs, read in order as texts.
        assertTrue(Fx.waitFor(15, () -> ((GridPane) node("#hardwareGridPane")).getChildren().size() == 20));
        List<String> grid = Fx.call(() -> texts(((GridPane) node("#hardwareGridPane")).getChildren()));
        assertEquals(List.of("Hostname", "NAS-02", "Model", "NAS-2200", "S/N", "SNAS2200B7"), grid.subList(0, 6));
        // Index 7 is the value after the label at 6. It changes with time, so only its pattern is
        // matched.
        assertTrue(grid.get(7).matches("\\d+ days, \\d+ hour, \\d+ minutes"), grid.get(7));
        assertEquals(List.of("Firmware version", "3.1.4", "Time zone", "Asia/Taipei", "CPU"), grid.subList(8, 13));
        // The CPU value must be present and hold no quote marks.
        assertTrue(!grid.get(13).isEmpty() && !grid.get(13).contains("\""));
        assertEquals(List.of("Memory", "4096 MB", "FAN1 speed", "1980 RPM", "FAN2 speed", "2010 RPM"), grid.subList(14, 20));
    }

    @Test
    void serviceTableShowsEachServicesStatusAndPort() throws Exception {
        open();
        select("#monitorTabPane", 2);
        TableView<?> table = node("#serviceTableView");
        // Waits for the three services. The colour check then sorts cells with a Circle graphic by
        // row index, so the fills come out in service order.
        assertTrue(Fx.waitFor(15, () -> table.getItems().size() == 3));
        assertEquals(List.of("SMB 445", "AFP 548", "Rsync 873"), Fx.call(() -> table.getItems().stream()
                .map(row -> ((XMonitor.Service) row).getName() + " " + ((XMonitor.Service) row).getPort())
                .collect(Collectors.toList())));
        // Status "1" is running (green), "0" stopped (gold), anything else abnormal (red).
        assertTrue(Fx.waitFor(5, () -> List.of(Color.LIMEGREEN, Color.GOLD, Color.RED).equals(table.lookupAll(".table-cell").stream()
                .filter(cell -> ((TableCell<?, ?>) cell).getGraphic() instanceof Circle)
                .sorted((a, b) -> Integer.compare(((TableCell<?, ?>) a).getIndex(), ((TableCell<?, ?>) b).getIndex()))
                .map(cell -> ((Circle) ((TableCell<?, ?>) cell).getGraphic()).getFill()).collect(Collectors.toList()))));
    }

    @Test
    void networkShowsTheChosenLansTrafficAndAddresses() throws Exception {
        open();
        select("#monitorTabPane", 3);
        assertTrue(Fx.waitFor(15, () -> ((ComboBox<?>) node("#lanComboBox")).getItems().size() == 2));
        // LAN1 shows the NAS's own address, so IP appears in its grid.
        assertLan("LAN1", List.of("Interface", "LAN1", "IP address", IP, "IPv6 address", "fe80::334403",
                "MAC address", "00:11:22:33:44:03", "Subnet mask", "255.255.255.0", "DNS", "10.99.0.1"));
        // The chart plots rx + tx, which grow as the program talks to the device.
        assertTrue(Fx.waitFor(10, () -> {
            // points.get(0) is the newest point, so a newest point above the oldest shows the
            // counter rising.
            List<Number> points = points((LineChart<Number, Number>) ((VBox) node("#lanLineChartVBox")).getChildren().get(1));
            return points.size() >= 3 && points.get(0).doubleValue() > points.get(points.size() - 1).doubleValue();
        }));
        // Each tick shows the newest sample, not one from further and further back.
        Thread.sleep(6000);
        // Six seconds let the chart settle, then lo is read, and four seconds later the newest
        // point must be at least that reading. A chart lagging several samples behind would fall
        // below it.
        double before = loTraffic();
        Thread.sleep(4000);
        assertTrue(Fx.call(() -> points(chartIn("#lanLineChartVBox")).get(0).doubleValue()) >= before);

        // Choosing the second LAN must leave at most one active poller, the new chart's,
        // afterwards.
        Fx.run(() -> ((ComboBox<?>) node("#lanComboBox")).getSelectionModel().select(1));
        // LAN2 has no IPv4 address or mask, and these show as empty labels.
        assertLan("LAN2", List.of("Interface", "LAN2", "IP address", "", "IPv6 address", "fe80::334413",
                "MAC address", "00:11:22:33:44:13", "Subnet mask", "", "DNS", "10.99.0.1"));
        // The first LAN's chart stops polling.
        assertTrue(Fx.waitFor(5, () -> pollers() <= 1), "pollers: " + pollers());
    }

    private void assertLan(String name, List<String> pane) throws Exception {
        assertTrue(Fx.waitFor(10, () -> texts(((VBox) node("#lanLineChartVBox")).getChildren()).equals(List.of(name))));
        assertEquals(pane, Fx.call(() -> texts(((GridPane) ((VBox) node("#lanGridPaneVBox")).getChildren().get(0)).getChildren())));
    }

    /** A bond is one entry named after its members' interfaces (matched by id); its members get none. */
    @Test
    void bondIsListedOnceWithItsMembersInterfaces() throws Exception {
        // Logs in with action "test" and builds XMonitorDialog directly, so its controller can be
        // reached through the private field.
        XDevice nas = App.item(IP).getValue();
        Fx.run(() -> new XLoginDialog("test", nas, null));
        App.submitLogin(App.loginDialog(), "admin", true);
        assertTrue(Fx.waitFor(15, () -> nas.getLoginSession() != null));
        try {
            XMonitorDialog monitor = Fx.call(() -> new XMonitorDialog(IP, nas.getLoginSession(), new XWaitingDialog()));
            Field field = XMonitorDialog.class.getDeclaredField("xMonitorDialogController");
            field.setAccessible(true);
            XMonitorDialogController controller = (XMonitorDialogController) field.get(monitor);
            assertTrue(Fx.waitFor(20, () -> App.findWindow("#monitorTabPane") != null));
            dialog = Fx.call(() -> App.findWindow("#monitorTabPane"));
            select("#monitorTabPane", 3);
            assertTrue(Fx.waitFor(15, () -> ((ComboBox<?>) node("#lanComboBox")).getItems().size() == 2));

            // bond0 binds eth0 and has members eth0 and eth1, while the members themselves have
            // vswitch_bind "none".
            List<XMonitor.Network.Traffic> traffic = new JsonUtils().parseJsonStringToList("["
                    + "{\"name\":\"bond0\",\"vswitch_bind\":\"eth0\",\"bond_content\":[\"eth0\",\"eth1\"]},"
                    + "{\"name\":\"eth0\",\"vswitch_bind\":\"none\"},{\"name\":\"eth1\",\"vswitch_bind\":\"none\"}]",
                    XMonitor.Network.Traffic.class);
            Method createNetworkPane = XMonitorDialogController.class.getDeclaredMethod("createNetworkPane",
                    List.class, List.class, XMonitor.Network.Init.class);
            createNetworkPane.setAccessible(true);
            Fx.run(() -> {
                // The LAN names are cleared first, so the entries from createNetworkPane replace
                // the two already loaded instead of joining them.
                controller.getLanNameList().clear();
                try {
                    // The private method is invoked inside the FX task, and its checked reflection
                    // exception is wrapped in an unchecked one.
                    createNetworkPane.invoke(controller, controller.getInterfaceList(), traffic, controller.getInit());
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException(exception);
                }
            });
            // A single entry is expected, and the pane for the bond shows LAN1's addresses.
            assertEquals("[Link1 (LAN1 + LAN2)]", Fx.call(() -> ((ComboBox<?>) node("#lanComboBox")).getItems().toString()));
            assertLan("Link1 (LAN1 + LAN2)", List.of("Interface", "Link1 (LAN1 + LAN2)", "IP address", IP, "IPv6 address",
                    "fe80::334403", "MAC address", "00:11:22:33:44:03", "Subnet mask", "255.255.255.0", "DNS", "10.99.0.1"));
        } finally {
            // Clears the session this test set, so later tests log in afresh.
            nas.setLoginSession(null);
        }
    }
}
