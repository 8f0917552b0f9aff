/*
 * Reacts to switching tabs in the resource monitor dialog: it first tears down what the previous
 * tab left running (chart points, the shared timelines and the pollers on XFinderGlobal.executor),
 * then sets up the new tab. The CPU and memory tabs get a one-second key frame on the controller's
 * shared Timeline, whose handler redraws a line chart from values that a self-resubmitting
 * background poller fetches every half second into a queue. The storage and pool tabs show a
 * waiting dialog and run a task that, after two seconds, posts an HTTP request to the FX thread;
 * its reply fills the pool, volume or disk combo boxes and attaches the choice listeners. Listener
 * instances are kept in fields so the next visit can detach them.
 */
package lib.dialogs.controllers.listeners;

import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.util.Duration;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.manager.DataManager;
import lib.objects.XMonitor;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;

public class  ResourceTabPaneChangeListener implements ChangeListener<Tab> {
    private PieChart storagePieChart;
    private ComboBox poolComboBox;
    private ComboBox volumeComboBox;
    private ComboBox diskComboBox;
    private String content;
    private String data;
    private ResourceBundle bundle;
    private Headers requestHeaders;
    private HttpUtils.HttpResponse response = null;
    private XWaitingDialog xWaitingDialog = null;
    private JsonUtils jsonUtils = new JsonUtils();
    private DataManager monitorManager;
    private List<XMonitor.Resource.Disk> diskList;
    private List<XMonitor.Resource.Storage.Pool> poolList;
    private List<XMonitor.Resource.Storage.Pool.Volume> volumeList;
    private List<XMonitor.Resource.Storage.Pool.Volume.Folder> folderList;
    private Timeline animation;
    private List<Timeline> animationList = null;
    private XMonitorDialogController controller;
    private VolumeChoiceBoxChangeListener volumeChoiceBoxChangeListener;
    private PoolChoiceBoxChangeListener poolChoiceBoxChangeListener;
    private DiskChoiceBoxChangeListener diskChoiceBoxChangeListener;
    /**
     * Paths passed to monitorManager.sendRequest; storage replies are parsed into pools with their
     * volumes, disk replies into disks.
     */
    private static final String STORAGE_URL = "/app/Monitor/backend/resource/Storage.php";
    private static final String DISK_URL = "/app/Monitor/backend/resource/Disk.php";

    /**
     * These lists are handed to the combo boxes by setItems and then refilled in place, so
     * clearing one also empties the combo box that shows it.
     */
    private ObservableList<String> diskNameList = FXCollections.observableArrayList();
    private ObservableList<String> poolNameList = FXCollections.observableArrayList();
    private ObservableList<String> volumeNameList = FXCollections.observableArrayList();
    private ObservableList<PieChart.Data> folderPieChartList = FXCollections.observableArrayList();

    /**
     * The shared timeline, its child timelines, the data manager and the waiting dialog are taken
     * from the controller once, so every tab change works on the same instances the controller
     * returned.
     */
    public ResourceTabPaneChangeListener(XMonitorDialogController controller) {
        this.bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
        this.controller = controller;
        this.animation = controller.getAnimation();
        this.animationList = controller.getAnimationList();
        this.monitorManager = controller.getManager();
        this.xWaitingDialog = controller.getWaitingDialog();
    }
    @Override
    public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
        // The tab text, not the Tab object, picks the branch below by comparing it with the
        // localized cpu, memory, storage and pool strings of the XFinder bundle; a tab matching
        // none only restarts the emptied timeline.
        String selectedItem = observable.getValue().getText();
        System.out.println(observable + "\nOld choice: " + oldValue + "\nNew choice: " + newValue + "\nselectedItem: " + selectedItem);

        // Empties the chart series the controller keys by the text of the tab being left, so
        // returning to that tab starts a fresh chart.
        controller.getDataSeries(oldValue.getText()).getData().clear();
        // shutdownNow interrupts the running pollers; their sleep then throws, so they stop
        // resubmitting themselves and the previous tab stops fetching.
        XFinderGlobal.executor.shutdownNow();

        // Child timelines are stopped with their key frames removed, and the list is emptied so
        // the next change has nothing left to stop.
        if (animationList != null) {
            for (Timeline childAnimation : animationList) {
                childAnimation.getKeyFrames().clear();
                childAnimation.stop();
            }
            animationList.clear();
        }

        // The shared timeline loses the previous tab's key frame here; only the branches below add
        // a new one, and it is played again at the end of this method.
        animation.getKeyFrames().clear();
        animation.stop();

        // Runs after the shutdown and before the handler constructors below, which submit their
        // pollers to XFinderGlobal.executor.
        XFinderGlobal.checkExecutor();

        // getDiskNameList only appends, so the names of an earlier pool visit are removed here;
        // once setItems has used this list, the disk combo box is emptied too.
        diskNameList.clear();
        if (selectedItem.equals(bundle.getString("cpu"))) {
            // Each visit builds a new handler, whose constructor starts its poller at once; the
            // key frame then calls it every 1000 ms.
            animation.getKeyFrames().add(new KeyFrame(Duration.millis(1000), new CpuLineChartEventHandler(controller)));
        } else if (selectedItem.equals(bundle.getString("memory"))) {
            animation.getKeyFrames().add(new KeyFrame(Duration.millis(1000), new MemoryLineChartEventHandler(controller)));

        } else if (selectedItem.equals(bundle.getString("storage"))) {

            storagePieChart = controller.getStoragePieChart();
            volumeComboBox = controller.getVolumeComboBox();
            poolComboBox = controller.getPoolComboBox();
            volumeComboBox = controller.getVolumeComboBox();
            requestHeaders = controller.getRequestHeaders();
            // The listeners of the visit before are removed first, so clearing the lists fires none
            // of them; sendListRequest attaches this visit's.
            if (poolChoiceBoxChangeListener != null) {
                poolComboBox.getSelectionModel().selectedItemProperty().removeListener(poolChoiceBoxChangeListener);
                volumeComboBox.getSelectionModel().selectedItemProperty().removeListener(volumeChoiceBoxChangeListener);
            }
            poolComboBox.getItems().clear();
            volumeComboBox.getItems().clear();
            
            // The waiting dialog is placed over the caller window and its progress bar follows the
            // task; it is closed only when the task succeeds.
            Task<Void> task = new LoadStorageInfoTask();
            xWaitingDialog.setDialogPosToCaller(controller.getCaller().getX(), controller.getCaller().getY(), controller.getCaller().getWidth(), controller.getCaller().getHeight());
            xWaitingDialog.getDialogStage().show();
            xWaitingDialog.activateProgressBar(task);
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent t) {
                    System.out.println(t);
                    xWaitingDialog.getDialogStage().close();
                }
            });

            // A plain thread, not the shared executor, so a later shutdownNow does not reach this
            // task.
            new Thread(task).start();
        } else if (selectedItem.equals(bundle.getString("pool"))) {
            diskComboBox = controller.getDiskComboBox();
            // Same flow as the storage tab, but the task loads disks through sendDiskRequest into
            // the disk combo box.
            Task<Void> task = new LoadDiskInfoTask();
            xWaitingDialog.setDialogPosToCaller(controller.getCaller().getX(), controller.getCaller().getY(), controller.getCaller().getWidth(), controller.getCaller().getHeight());
            xWaitingDialog.getDialogStage().show();
            xWaitingDialog.activateProgressBar(task);
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent t) {
                    System.out.println(t);
                    xWaitingDialog.getDialogStage().close();
                }
            });

            new Thread(task).start();
        }
        
        // Played on every tab change; for the storage, pool or an unknown tab it has no key frames
        // after the clear above and does nothing.
        animation.setCycleCount(Timeline.INDEFINITE);
        animation.play();
    }

    /**
     * Runs on the FX thread through LoadStorageInfoTask. Asks the storage path for
     * get_volume_list, keeps the reply's data element and parses it into pools, each carrying its
     * volumes.
     */
    private void sendListRequest() {
        FormBody requestBody = monitorManager.genRequestBody("{\"op\":\"get_volume_list\"}");
        response = monitorManager.sendRequest("GET", STORAGE_URL, requestBody);
        content = response.getResponseContent();
        data = jsonUtils.parseJsonString(content).get("data").toString();
        poolList = jsonUtils.parseJsonStringToList(data, XMonitor.Resource.Storage.Pool.class);
        XFinderLogger.log(Level.FINE, ResourceTabPaneChangeListener.class.getName() + " Pool List: " + poolList);
        // Built before setInitialValue, which calls its sendFolderListRequest for the first
        // volume.
        volumeChoiceBoxChangeListener = new VolumeChoiceBoxChangeListener(controller, poolList, storagePieChart, folderPieChartList);

        // The combo box values are set before the listeners are attached, so initial selection
        // does not trigger them. The pair of the visit before was removed when this visit began.
        setInitialValue();

        poolChoiceBoxChangeListener = new PoolChoiceBoxChangeListener(poolList, volumeComboBox, storagePieChart);
        poolComboBox.getSelectionModel().selectedItemProperty().addListener(poolChoiceBoxChangeListener);
        volumeComboBox.getSelectionModel().selectedItemProperty().addListener(volumeChoiceBoxChangeListener);
    }
    
    /**
     * Runs on the FX thread through LoadDiskInfoTask; the data element of the get_pool_list reply
     * is parsed into disks, and their names go into diskNameList.
     */
    private void sendDiskRequest() {
        FormBody requestBody = monitorManager.genRequestBody("{\"op\":\"get_pool_list\"}");
        response = monitorManager.sendRequest("GET", DISK_URL, requestBody);
        content = response.getResponseContent();
        data = jsonUtils.parseJsonString(content).get("data").toString();
        diskList = jsonUtils.parseJsonStringToList(data, XMonitor.Resource.Disk.class);
        XFinderLogger.log(Level.FINE, ResourceTabPaneChangeListener.class.getName() + " Disk List: " + diskList);
        getDiskNameList();
        // The listener is attached before setValue, so selecting the first disk triggers it once;
        // the listener of the visit before is removed, so that only this visit's fires.
        if (!diskNameList.isEmpty()) {
            if (diskChoiceBoxChangeListener != null) {
                diskComboBox.getSelectionModel().selectedItemProperty().removeListener(diskChoiceBoxChangeListener);
            }
            diskChoiceBoxChangeListener = new DiskChoiceBoxChangeListener(controller, diskList);
            diskComboBox.getSelectionModel().selectedItemProperty().addListener(diskChoiceBoxChangeListener);
            diskComboBox.setItems(diskNameList);
            diskComboBox.setValue(diskNameList.get(0));
        }
    }

    /**
     * Appends one name per disk in reply order; it relies on changed having cleared the list
     * beforehand.
     */
    private void getDiskNameList()
    {
        for (XMonitor.Resource.Disk disk : diskList) {
            diskNameList.add(disk.getName());
        }
    }

    /**
     * Fills both combo boxes from the first pool and its first volume, then loads the folders of
     * that volume. Both name lists are refilled on each visit; with no pool the combo boxes stay
     * empty, and a first pool with no volume leaves the volume empty.
     */
    private void setInitialValue() {
        String firstPoolName = "";
        String firstVolumeName = "";
        poolNameList.clear();
        volumeNameList.clear();
        if (poolList.isEmpty()) {
            return;
        }
        for (int i = 0; i < poolList.size(); i++) {
            if (i == 0) {
                firstPoolName = poolList.get(i).getName();
            }
            poolNameList.add(poolList.get(i).getName());
        }
        // Volumes come only from the first pool, matching the pool value set below; pools P1 (v1,
        // v2) and P2 (v3) give pool items [P1, P2] with value P1 and volume items [v1, v2] with
        // value v1.
        volumeList = poolList.get(0).getVolumeList();
        for (int i = 0; i < volumeList.size(); i ++) {
            if (i == 0) {
                firstVolumeName = volumeList.get(i).getName();
            }
            volumeNameList.add(volumeList.get(i).getName());
        }
        poolComboBox.setItems(poolNameList);
        poolComboBox.setValue(firstPoolName);
        volumeComboBox.setItems(volumeNameList);
        volumeComboBox.setValue(firstVolumeName);

        // Loads the folder chart for the selected volume directly, because the volume listener is
        // not attached yet; firstVolumeName is empty when the first pool has no volume.
        volumeChoiceBoxChangeListener.sendFolderListRequest(firstVolumeName);

    }

    /**
     * Timeline handler for the memory chart. A background runnable queues a sample every 500 ms
     * and keeps only the newest, which the one-second tick consumes.
     */
    public class MemoryLineChartEventHandler implements EventHandler<ActionEvent> {
        private static final String MEMORY_URL = "/app/Monitor/backend/resource/Memory.php";
        private int lastPos;
        private String content;
        private String data;
        private Headers requestHeaders;
        private HttpUtils.HttpResponse response = null;
        private JsonUtils jsonUtils = new JsonUtils();
        private DataManager monitorManager;
        private MemoryUsageRequestThread memoryUsageRequestThread;
        private XMonitor.Resource.Memory memory;
        private XYChart.Data<Number, Number> lastData;
        private XYChart.Series<Number, Number> dataSeries;
        private LineChart<Number, Number> memoryLineChart;
        private ConcurrentLinkedQueue<Number> dataQueue = new ConcurrentLinkedQueue<>();
        private XMonitorDialogController controller;

        /**
         * The poller starts as soon as the handler is built, before the key frame first fires, so
         * the first tick may find the queue empty.
         */
        public MemoryLineChartEventHandler(XMonitorDialogController controller) {
            this.controller = controller;
            this.memoryLineChart = controller.getMemoryLineChart();
            this.requestHeaders = controller.getRequestHeaders();
            this.dataSeries = controller.getDataSeries("Memory");
            this.monitorManager = controller.getManager();
            memoryUsageRequestThread = new MemoryUsageRequestThread();
            XFinderGlobal.executor.execute(memoryUsageRequestThread);
        }
        
        @Override
        public void handle(ActionEvent actionEvent) {
            // updateDataSeries runs once for each series in the chart, and each run shifts
            // this.dataSeries; with one series that is one shift per tick.
            for (XYChart.Series<Number, Number> dataSeries : memoryLineChart.getData()) {
                System.out.println("MemoryLineChart XYChart.Data: " + this.dataSeries.getData());
                updateDataSeries();
            }
        }

        // Prepend the newest value at x = 0, shift existing points one unit right
        // and keep the series capped at 60 points.
        private void updateDataSeries() {
            XYChart.Series<Number, Number> updatedSeries = new XYChart.Series<>();

            // move all data back by one X value unit
            if (dataQueue.isEmpty()) {
                // Without a new sample the newest plotted value is repeated at x = 0, so the line
                // keeps moving; an empty series with an empty queue stays empty.
                if (dataSeries.getData().size() != 0) {
                    updatedSeries.getData().add(new XYChart.Data<>(0, dataSeries.getData().get(0).getYValue()));
                }
            } else {
                updatedSeries.getData().add(new XYChart.Data<>(0, dataQueue.remove()));
            }

            // Trace: with 61 points (x 0 to 60), the point at index 60 is dropped, the other 60
            // become x 1 to 60 and the new one is x 0, so a full series stays at 61 points.
            if (dataSeries.getData().size() > 60) {
                // drop off oldest value from graph
                dataSeries.getData().remove(60);
            }

            // Example: y values [5, 4] at x 0 and 1, with 7 queued, become (0, 7), (1, 5), (2, 4).
            int count = 1;
            for (XYChart.Data<Number, Number> memoryUsage : dataSeries.getData()) {
                memoryUsage.setXValue(count++);
                updatedSeries.getData().add(memoryUsage);
            }

            // The same Data objects are cleared and re-added in the new order, so the series
            // object obtained from the controller stays the same one.
            dataSeries.getData().clear();

            for (XYChart.Data<Number, Number> memoryUsage : updatedSeries.getData()) {
            dataSeries.getData().add(memoryUsage);
            }
        }

        /**
         * Runs on an executor thread. Reads the data element of a get_memory_usage reply; a
         * non-empty element is read for its memory_usage field.
         */
        private String sendUsageRequest() {
            FormBody requestBody = monitorManager.genRequestBody("{\"op\":\"get_memory_usage\"}");
            response = monitorManager.sendRequest("GET", MEMORY_URL, requestBody);
            content = response.getResponseContent();
            data = jsonUtils.parseJsonString(content).get("data").toString();
            // While data is the empty array, the loop polls again every 10 ms until a reply has
            // memory_usage or the poller is stopped; a reply without it leaves data as it is.
            if (data.equals("[]")) {
                while (data.equals("[]")) {
                    response = monitorManager.sendRequest("GET", MEMORY_URL, requestBody);
                    content = response.getResponseContent();
                    try {
                        data = jsonUtils.parseJsonString(content).get("data").get("memory_usage").toString();
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        // Stopped: the interrupt is kept so the poller ends after this sample.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } else {
                data = jsonUtils.parseJsonString(content).get("data").get("memory_usage").toString();
            }
            // Only a value that Double can parse is returned and anything else becomes "0", so the
            // caller's Double.valueOf never throws.
            try {
                Double.valueOf(data);
            } catch (NumberFormatException e) {
                return "0";
            }
            return data;
        }
        

        /**
         * Each run takes one sample, trims the queue, sleeps 500 ms and resubmits itself, so
         * sampling is a chain of tasks rather than a loop; an interrupt during the sleep ends the
         * chain because submit is never reached.
         */
        private class MemoryUsageRequestThread implements Runnable {
            @Override
            public void run() {
                try {
                    dataQueue.add(Double.valueOf(sendUsageRequest()));
                    // Only the newest sample is kept, so the tick never shows an older one.
                    while (dataQueue.size() > 1) {
                        dataQueue.poll();
                    }
                    Thread.sleep(500);
                    XFinderGlobal.executor.submit(this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
        }

    }

    /**
     * Same scheme as the memory handler, for the CPU tab: values come from the cpu_usage field of
     * get_cpu_usage replies and are drawn into the series the controller returns for "CPU". Unlike
     * the memory handler it is static, so it reaches the dialog only through the controller passed
     * in.
     */
    public static class CpuLineChartEventHandler implements EventHandler<ActionEvent> {
        private static final String CPU_URL = "/app/Monitor/backend/resource/Cpu.php";
        private int lastPos;
        private String content;
        private String data;
        private Headers requestHeaders;
        private HttpUtils.HttpResponse response = null;
        private JsonUtils jsonUtils = new JsonUtils();
        private DataManager monitorManager;
        private CpuUsageRequestThread cpuUsageRequestThread;
        private XMonitor.Resource.Cpu.Usage cpuUsage;
        private XYChart.Data<Number, Number> lastData;
        private XYChart.Series<Number, Number> dataSeries;
        private LineChart<Number, Number> cpuLineChart;
        private ConcurrentLinkedQueue<Number> dataQueue = new ConcurrentLinkedQueue<>();
        private XMonitorDialogController controller;

        /**
         * As with memory, building the handler starts its poller.
         */
        public CpuLineChartEventHandler(XMonitorDialogController controller) {
            this.controller = controller;
            this.cpuLineChart = controller.getCpuLineChart();
            this.requestHeaders = controller.getRequestHeaders();
            this.dataSeries = controller.getDataSeries("CPU");
            this.monitorManager = controller.getManager();
            cpuUsageRequestThread = new CpuUsageRequestThread();

            XFinderGlobal.executor.execute(cpuUsageRequestThread);
        }
        
        @Override
        public void handle(ActionEvent actionEvent) {
            for (XYChart.Series<Number, Number> dataSeries : cpuLineChart.getData()) {
                System.out.println("CpuLineChart XYChart.Data: " + this.dataSeries.getData());
                updateDataSeries();
            }
        }

        // Prepend the newest value at x = 0, shift existing points one unit right
        // and keep the series capped at 60 points.
        private void updateDataSeries() {
            XYChart.Series<Number, Number> updatedSeries = new XYChart.Series<>();

            // move all data back by one X value unit
            if (dataQueue.isEmpty()) {
                if (dataSeries.getData().size() != 0) {
                    updatedSeries.getData().add(new XYChart.Data<>(0, dataSeries.getData().get(0).getYValue()));
                }
            } else {
                updatedSeries.getData().add(new XYChart.Data<>(0, dataQueue.remove()));
            }

            if (dataSeries.getData().size() > 60) {
                // drop off oldest value from graph
                dataSeries.getData().remove(60);
            }

            int count = 1;
            for (XYChart.Data<Number, Number> cpuUsage : dataSeries.getData()) {
                cpuUsage.setXValue(count++);
                updatedSeries.getData().add(cpuUsage);
            }

            dataSeries.getData().clear();

            for (XYChart.Data<Number, Number> cpuUsage : updatedSeries.getData()) {
            dataSeries.getData().add(cpuUsage);
            }
        }
            
        /**
         * The first parse reads data, while the polling loop and the else branch read
         * data.cpu_usage; every parse failure is swallowed and leaves data unchanged.
         */
        private String sendUsageRequest() {
            FormBody requestBody = monitorManager.genRequestBody("{\"op\":\"get_cpu_usage\"}");
            response = monitorManager.sendRequest("GET", CPU_URL, requestBody);
            content = response.getResponseContent();
            // Parse errors are swallowed, so a reply that cannot be read leaves data empty and
            // plots as zero.
            data = "";
            try {
                data = jsonUtils.parseJsonString(content).get("data").toString();
            } catch (Exception e) {
            }
            if (data.equals("[]")) {
                while (data.equals("[]")) {
                    response = monitorManager.sendRequest("GET", CPU_URL, requestBody);
                    content = response.getResponseContent();
                    try {
                        data = jsonUtils.parseJsonString(content).get("data").get("cpu_usage").toString();
                    } catch (Exception e) {
                    }

                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        // The interrupt is restored, so the caller's sleep throws and the chain of
                        // samples stops.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } else {
                try {
                    data = jsonUtils.parseJsonString(content).get("data").get("cpu_usage").toString();
                } catch (Exception e) {
                }
            }
            try {
                Double.valueOf(data);
            } catch (NumberFormatException e) {
                return "0";
            }
            return data;
        }
        
        /**
         * Like the memory poller, but any other exception, such as one from submit, is also
         * printed and ends the chain without resubmitting.
         */
        private class CpuUsageRequestThread implements Runnable {
            @Override
            public void run() {
                try {
                    dataQueue.add(Double.valueOf(sendUsageRequest()));
                    while (dataQueue.size() > 1) {
                        dataQueue.poll();
                    }
                    Thread.sleep(500);
                    XFinderGlobal.executor.submit(this);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }

    }

    /**
     * Sleeps two seconds on its own thread, then posts sendDiskRequest to the FX thread and
     * returns at once, so the task succeeds and the waiting dialog closes as soon as the request
     * is queued, before it is sent.
     */
    class LoadDiskInfoTask extends Task<Void> {

        public LoadDiskInfoTask() {
        }

        protected Void call() throws InterruptedException {
            // An interrupt here fails the task, and sendDiskRequest is never posted.
            Thread.sleep(2000);
            Platform.runLater(new Runnable() {
                public void run() {
                    sendDiskRequest();
                }
            });
            return null;
        }
    }

    /**
     * Same two-second delay and hand-off as LoadDiskInfoTask, for sendListRequest.
     */
    class LoadStorageInfoTask extends Task<Void> {

        public LoadStorageInfoTask() {
        }

        protected Void call() throws InterruptedException {
            Thread.sleep(2000);
            Platform.runLater(new Runnable() {
                public void run() {
                    sendListRequest();
                }
            });
            return null;
        }
    }
}
