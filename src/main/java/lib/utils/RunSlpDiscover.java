/*
 * Runs one SLP search for the device service type on a background thread, then hands the results
 * to a JavaFX Task that fills the device tree. The task starts one attribute thread per found
 * service and waits for those threads and the UI updates they queue. It then merges the devices
 * listed in the pin file, groups devices that share a serial under one row and saves the pinned
 * devices. Found devices collect in the static XFinderTreeTableViewController.deviceList, which
 * the task reads and appends to. Changes to the tree and list are posted with Platform.runLater
 * and kept in order by waiting on the FX queue.
 */
package lib.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.concurrent.Task;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.XFinderStatusBar;
import lib.XFinderTreeTableViewController;
import lib.dialogs.XWaitingDialog;
import lib.objects.XDevice;

import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceInfo;
import org.livetribe.slp.ServiceType;
import org.livetribe.slp.ServiceURL;
import org.livetribe.slp.ua.UserAgentClient;

/**
 * Run Service Location Protocol discover
 */

public class RunSlpDiscover extends Thread {

    /**
     * Set once in the constructor. The view and dialog are touched only on the FX thread; the
     * status bar is called from the task thread.
     */
    private TreeTableView xFinderTreeTableView;
    private XWaitingDialog xWaitingDialog;
    private XFinderStatusBar xFinderStatusBar;
    private int cnt = 0;

    private UserAgentClient uac;
    private ServiceType serviceType;
    private String language;
    private String filter;
    private Scopes liveScopes;
    private List<ServiceInfo> services;
    private JsonUtils jsonUtils;

    public RunSlpDiscover(TreeTableView xFinderTreeTableView, XWaitingDialog xWaitingDialog, XFinderStatusBar xFinderStatusBar) {

        // Built with null settings and without init, so its directory agent cache starts empty and
        // findServices relies on discovery or multicast.
        uac = QsanUserAgentClient.newInstance(null);
        serviceType = new ServiceType("service:raid.001378");
        language = null;
        // The device filter from XFinderGlobal becomes the LDAP filter for findServices; language
        // stays null.
        filter = XFinderGlobal.getDeviceFilter();
        liveScopes = Scopes.DEFAULT;
        services = null;
        jsonUtils = new JsonUtils();
        this.xFinderTreeTableView = xFinderTreeTableView;
        this.xFinderStatusBar = xFinderStatusBar;
        this.xWaitingDialog = xWaitingDialog;

    }

    @Override
    public void run() {

        // Blocks this thread for the whole network search before any dialog appears.
        // QsanUserAgentClient.findServices returns a list even when it catches a failure, so the
        // task never iterates over null.
        services = uac.findServices(serviceType, language, liveScopes, filter);
        
        Task searchDeviceTask = new SearchDeviceTask(); 

        XFinderLogger.log(Level.FINE, RunSlpDiscover.class.getName() + " Create search device task: " + searchDeviceTask);

        // Keeps the JavaFX runtime running after its last window closes, so closing the waiting
        // dialog does not shut down the FX thread.
        Platform.setImplicitExit(false);
        // The dialog must be set up on the FX thread. It is only queued here, so it may run after
        // the task thread below has already started.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                //associate the progress indicator in xWaitingDialog with the search task
                xWaitingDialog.activateProgressBar(searchDeviceTask);
                //set waiting dialog position to main window
                xWaitingDialog.setDialogPosToMain();
                //show the waiting dialog
                xWaitingDialog.getDialogStage().show();
            }
        });

        // Close the waiting dialog when the search task succeeds
        searchDeviceTask.setOnSucceeded(event -> {
            XFinderLogger.log(Level.FINE, RunSlpDiscover.class.getName() + " Search device task success event:" + event);
            xWaitingDialog.getDialogStage().close();
        });

        // Log the failure
        searchDeviceTask.setOnFailed(event -> {
            XFinderLogger.log(Level.SEVERE, RunSlpDiscover.class.getName() + " Search device task failed.", searchDeviceTask.getException());
        });
        // The task gets its own thread, so run returns right after starting it; Task calls the
        // success and failure handlers set above on the FX thread.
        Thread th = new Thread(searchDeviceTask);
        th.start();
    }

    class SearchDeviceTask extends Task<Void> {

        /**
         * Hidden root that receives one child per device group; it is created with the task and
         * attached to the view in call.
         */
        private TreeItem<XDevice> root = new TreeItem<>(new XDevice(true));

        public SearchDeviceTask() {
        }

        @Override
        public Void call() throws InterruptedException {
            // Every Exception is caught and logged at the end, including an InterruptedException
            // from the joins. The task then returns normally, so the success handler still closes
            // the dialog.
            try {
                List<Thread> serviceInfoThreadArray = new ArrayList<>();

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                    xFinderTreeTableView.setRoot(root);
                    xFinderTreeTableView.setShowRoot(false);
                    }
                });

                // All threads start before any join, so the lookups for, say, 4 services run at
                // the same time and the wait lasts about as long as the slowest one.
                for(ServiceInfo service: services) {
                    ServiceURL serviceURL = service.getServiceURL();
                    Thread serviceInfoThread = new Thread(new GetServiceAttributesThread(serviceURL, language, liveScopes));
                    serviceInfoThread.start();
                    serviceInfoThreadArray.add(serviceInfoThread);
                }

                for(int i=0; i<serviceInfoThreadArray.size(); i++) {
                    serviceInfoThreadArray.get(i).join();
                }

                serviceInfoThreadArray.clear();
                // The threads add their devices through Platform.runLater: let those run first.
                waitForQueuedChanges();
                
                XFinderLogger.log(Level.FINE, SearchDeviceTask.class.getName() + " Found device: " + XFinderTreeTableViewController.deviceList.size());

                // Merge pinned devices from the pin file; pinned devices not found are added as offline
                if(new File(XFinderGlobal.pinFilePath).exists()) {
                    // Offline devices are gathered off the FX thread and added to deviceList in
                    // one queued step.
                    ObservableList tempList = FXCollections.observableArrayList();
                    FileInputStream fis = new FileInputStream(XFinderGlobal.pinFilePath);
                    InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
                    BufferedReader br = new BufferedReader(isr);

                    try {
                        String readLine = "";
                        while(br.ready()) {
                            boolean macExist = false;
                            readLine = br.readLine();
                            JsonNode jsonNode = jsonUtils.parseJsonString(readLine);
                            for(XDevice device: XFinderTreeTableViewController.deviceList) {
                                if (device != null && device.getMac().equals(jsonNode.get("mac").asText())){
                                    device.setWol(true);
                                    macExist = true;
                                    break;
                                }
                            }
                            if (!macExist) {
                                tempList.add(new XDevice(jsonNode.get("wol").asBoolean(),
                                        jsonNode.get("deviceName").asText(),
                                        jsonNode.get("model").asText(),
                                        jsonNode.get("ip").asText(),
                                        jsonNode.get("mac").asText(),
                                        jsonNode.get("version").asText(),
                                        jsonNode.get("notification").asText(),
                                        jsonNode.get("serial").asText(),
                                        jsonNode.get("httpPort").asText(),
                                        jsonNode.get("httpsPort").asText(),
                                        jsonNode.get("qlink").asText(),
                                        0 // offline devices
                                ));
                            }
                        }
                    } finally {
                        // Closing the BufferedReader also closes the reader and file stream
                        // beneath it, even when a line fails to parse.
                        br.close();
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            XFinderTreeTableViewController.deviceList.addAll(tempList);
                        }
                    });

                    // Makes sure the pinned devices are in deviceList before groupDevice reads it.
                    waitForQueuedChanges();
                }

                // groupDevice returns as soon as the tree build is queued, not once it has run on
                // the FX thread.
                groupDevice();

                XFinderGlobal.savePinnedDevice(XFinderTreeTableViewController.deviceList);
            } catch (Exception ex) {
                XFinderLogger.log(Level.SEVERE, SearchDeviceTask.class.getName() + " SLP find service failed.", ex);
            }
            return null;
        }

        /**
         * The device list is changed on the JavaFX thread; a runnable queued after those changes
         * runs only once they have.
         */
        private void waitForQueuedChanges() throws InterruptedException {
            // Must not be called on the FX thread: it would block the same thread that has to
            // count the latch down.
            CountDownLatch queued = new CountDownLatch(1);
            Platform.runLater(queued::countDown);
            queued.await();
        }

        /**
         * Group the same device and prepare root(TreeItem<XDevice>) for TreeTableView
         */
        private void groupDevice() {
            List<XDevice> temp = new ArrayList<>();
            ObservableMap<String, ObservableList<XDevice>> groupMap = FXCollections.observableHashMap();
            // Members of a group are ordered by mac, with nulls first; the first device after
            // sorting becomes the parent row.
            Comparator<XDevice> comparator =
                    Comparator.comparing(
                            XDevice::getMac,
                            Comparator.nullsFirst(Comparator.naturalOrder())
                    );

            XFinderLogger.log(Level.FINE, SearchDeviceTask.class.getName() + " " + XFinderTreeTableViewController.deviceList);
            for (XDevice xd: XFinderTreeTableViewController.deviceList) {
                if(xd == null) {
                    continue;
                }
                // Devices are keyed by serial, and an empty serial falls back to the mac, which
                // gives that device a group of its own. Example: serials S, S and empty with macs
                // A, B and C give two groups, S holding A and B, and C alone.
                String key = xd.getSerial();
                if(key.isEmpty()) {
                    ObservableList<XDevice> tempList = FXCollections.observableArrayList();
                    tempList.add(xd);
                    groupMap.put(xd.getMac(), tempList);
                } else {
                    if(groupMap.containsKey(key)) {
                        groupMap.get(key).add(xd);
                    } else {
                        ObservableList<XDevice> tempList = FXCollections.observableArrayList();
                        tempList.add(xd);
                        groupMap.put(key, tempList);
                    }
                }

            }

            // Tree nodes and wol bindings are changed on the FX thread, using the groupMap and
            // comparator built on the task thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    for(Map.Entry<String, ObservableList<XDevice>> item: groupMap.entrySet()) {
                        ObservableList<XDevice> values = item.getValue();
                        // Example: a group with macs B and A, both with the same getPower, sorts
                        // to A, B; A becomes the row and B its child. A member whose getPower
                        // differs from the first member's gets no node at all.
                        if(values.size() > 1) {
                            FXCollections.sort(values, comparator);
                            BooleanProperty myBooleanProperty = values.get(0).wolProperty();
                            TreeItem<XDevice> childNode = new TreeItem<>(values.get(0));
                            for (int i = 1; i < values.size(); i++) {
                                XDevice xd = values.get(i);
                                if (xd.getPower() == values.get(0).getPower()) {
                                    //The master's wol flag is passed on to the slave device.
                                    if (values.get(0).isWol()) {
                                        xd.setWol(true);
                                    }
                                    //Otherwise the slave's wol flag is passed on to the master device.
                                    else if (xd.isWol()) {
                                        values.get(0).setWol(true);
                                    }
                                    // Child rows show a blank name and model, so only the parent
                                    // row carries them; this changes the device objects in
                                    // deviceList itself.
                                    xd.setDeviceName("");
                                    xd.setModel("");
                                    // The flags were made equal just above, and the binding keeps
                                    // parent and child wol in step from then on; with several
                                    // children, all of them are tied through the parent.
                                    myBooleanProperty.bindBidirectional(xd.wolProperty());
                                    TreeItem<XDevice> grandChildNode = new TreeItem<>(xd);
                                    childNode.getChildren().add(grandChildNode);
                                }
                            }
                            root.getChildren().add(childNode);
                        } else if(values.size() == 1) {
                            TreeItem<XDevice> treeItem = new TreeItem<>(values.get(0));
                            root.getChildren().add(treeItem);
                        }
                    }
                }
            });
            // Counts groups, not devices: 5 devices in 3 groups report 3. It runs on the task
            // thread right away, not inside the queued tree build.
            xFinderStatusBar.setStatus(groupMap.size());
        }
    }
}
