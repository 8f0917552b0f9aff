package lib.dialogs.controllers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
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
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.controllers.listeners.LanChoiceBoxChangeListener;
import lib.dialogs.controllers.listeners.ResourceTabPaneChangeListener;
import lib.manager.DataManager;
import lib.objects.XComboboxItem;
import lib.objects.XLoginSession;
import lib.objects.XMonitor;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;

public class XMonitorDialogController implements Initializable {
    @FXML private VBox diskVBox;

    @FXML private VBox diskLineChartVBox;

    @FXML private TabPane resourceTabPane;

    @FXML private Tab cpuTab;

    @FXML private Tab memoryTab;

    @FXML private Tab storageTab;

    @FXML private Tab diskTab;

    @FXML private ComboBox poolComboBox;

    @FXML private ComboBox volumeComboBox;

    @FXML private ComboBox diskComboBox;

    @FXML private PieChart storagePieChart;

    @FXML private LineChart<Number, Number> cpuLineChart;

    @FXML private LineChart<Number, Number> memoryLineChart;

    @FXML private LineChart<Number, Number> diskLineChart;

    @FXML private TableView storageTableView;

    @FXML private TableColumn folderTableColumn;

    @FXML private TableColumn usedTableColumn;

    @FXML private TableColumn totalTableColumn;

    @FXML private Label cpuTypeLabel;

    @FXML private Label totalLabel;

    @FXML private Label usedLabel;

    @FXML private GridPane hardwareGridPane;

    @FXML private TableView serviceTableView;

    @FXML private TableColumn statusTableColumn;

    @FXML private TableColumn nameTableColumn;

    @FXML private TableColumn portTableColumn;

    @FXML private VBox lanLineChartVBox;

    @FXML private VBox lanGridPaneVBox;

    @FXML private ComboBox lanComboBox;

    @FXML private TabPane monitorTabPane;

    @FXML private ToolBar monitorDialogHeader;

    @FXML private Button closeButton;

    private static final String CPU_URL = "/app/Monitor/backend/resource/Cpu.php";

    private static final String DISK_URL = "/app/Monitor/backend/resource/Disk.php";

    private static final String HARDWARE_URL = "/app/Monitor/backend/Hardware.php";

    private static final String SERVICE_URL = "/app/Monitor/backend/Service.php";

    private static final String NETWORK_URL = "/app/Monitor/backend/Network.php";

    private static final String IFACE_URL = "/app/ControlPanel/subapp/System/backend/network/Interface.php";

    private Stage caller;

    private double initX;

    private double initY;

    private String content;

    private String selectedIp;

    private ResourceBundle bundle;

    private Timeline animation = new Timeline();

    private Headers requestHeaders = null;

    private JsonUtils jsonUtils = new JsonUtils();

    private XWaitingDialog xWaitingDialog;

    private XLoginSession xLoginSession = null;

    private DataManager monitorManager = null;

    private XMonitor xMonitor = null;

    private XMonitor.Network.Init init = null;

    private LanChoiceBoxChangeListener lanChoiceBoxChangeListener = null;

    private NumberAxis xAxis = new NumberAxis();

    private NumberAxis yAxis = new NumberAxis();

    // LineChart 에 사용하는 Timeline 들을 Control 객체 종료 시 해당 Timeline 을 종료시가기 위해 List 에 담아 둔다.
    private List<Timeline> animationList = new ArrayList<>();

    private List<XMonitor.Network.Interface> interfaceList = null;

    private List<XMonitor.Network.Traffic> trafficList = null;

    private ObservableList<XComboboxItem> lanNameList = FXCollections.observableArrayList();

    private ObservableList<XMonitor.Service> serviceTableList = FXCollections.observableArrayList();

    // LineChart 의 data 를 만들 변수 ( Series )
    private XYChart.Series<Number, Number> lanDataSeries = new XYChart.Series<>();

    private XYChart.Series<Number, Number> cpuDataSeries = new XYChart.Series<>();

    private XYChart.Series<Number, Number> memoryDataSeries = new XYChart.Series<>();

    /***********************************************************************************************************
     * ' 모니터 다이얼로그 초기화
     ***********************************************************************************************************/
    /**
    * @param caller : pass information to the dialog controller
    **/
    public void setCaller(Stage caller) {
        this.caller = caller;
    }

    /**
    * @param xWaitingDialog : pass information to the dialog controller
    **/
    public void setWaitingDialog(XWaitingDialog xWaitingDialog) {
        this.xWaitingDialog = xWaitingDialog;
    }

    /**
    * @param xLoginSession : pass information to the dialog and controller
    **/
    public void setLoginSession(XLoginSession xLoginSession) {
        this.xLoginSession = xLoginSession;
        // The manager is built with whatever selectedIp holds now, so setSelectedIp must be called
        // before setLoginSession or the manager gets a null IP.
        this.monitorManager = new DataManager(xLoginSession, this.selectedIp);
    }

    /**
    * @param selectedIp : pass information to the dialog and controller
    **/
    public void setSelectedIp(String selectedIp) {
        this.selectedIp = selectedIp;
    }

    /**
    * @Desc : Instance 객체들 가져오기
    **/
    public Stage getCaller() {
        return caller;
    }

    public DataManager getManager() {
        return monitorManager;
    }

    public Timeline getAnimation() {
        return animation;
    }

    public LineChart<Number, Number> getCpuLineChart() {
        return cpuLineChart;
    }

    public LineChart<Number, Number> getMemoryLineChart() {
        return memoryLineChart;
    }

    public PieChart getStoragePieChart() {
        return storagePieChart;
    }

    public ComboBox getPoolComboBox() {
        return poolComboBox;
    }

    public ComboBox getVolumeComboBox() {
        return volumeComboBox;
    }

    public ComboBox getDiskComboBox() {
        return diskComboBox;
    }

    public TableView getStorageTableView() {
        return storageTableView;
    }

    public TableColumn getFolderTableColumn() {
        return folderTableColumn;
    }

    public TableColumn getUsedTableColumn() {
        return usedTableColumn;
    }

    public TableColumn getTotalTableColumn() {
        return totalTableColumn;
    }

    public Label getTotalLabel() {
        return totalLabel;
    }

    public Label getUsedLabel() {
        return usedLabel;
    }

    public VBox getDiskLineChartVBox() {
        return diskLineChartVBox;
    }

    public VBox getLanLineChartVBox() {
        return lanLineChartVBox;
    }

    public VBox getLanGridPaneVBox() {
        return lanGridPaneVBox;
    }

    public ObservableList<XComboboxItem> getLanNameList() {
        return lanNameList;
    }

    public List<XMonitor.Network.Interface> getInterfaceList() {
        return interfaceList;
    }

    public List<XMonitor.Network.Traffic> getTrafficList() {
        return trafficList;
    }

    public List<Timeline> getAnimationList() {
        return animationList;
    }

    public XWaitingDialog getWaitingDialog() {
        return xWaitingDialog;
    }

    public Headers getRequestHeaders() {
        return requestHeaders;
    }

    public XMonitor getXMonitor() {
        return xMonitor;
    }

    public XMonitor.Network.Init getInit() {
        return init;
    }

    public LanChoiceBoxChangeListener getLanChoiceBoxChangeListener() {
        return lanChoiceBoxChangeListener;
    }

    /**
     * Any name other than "CPU" falls back to the memory series, so an unknown name never returns
     * null.
     */
    public XYChart.Series<Number, Number> getDataSeries(String name) {
        switch (name) {
            case "CPU":
                return cpuDataSeries;
            case "Memory":
                return memoryDataSeries;
            default:
                return memoryDataSeries;
        }
    }


    /**
    * @param : bundle : 저장된 로케일 정보를 가져오기 위한 기능
    **/
    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        XFinderLogger.log(Level.FINE, XMonitorDialogController.class.getName() + " Initailize monitor dialog...");
        // An empty label as placeholder keeps the default "no content" text from showing while the
        // tables are still loading.
        this.storageTableView.setPlaceholder(new Label(""));
        this.serviceTableView.setPlaceholder(new Label(""));
        this.bundle = bundle;

        // The drag offset is taken from the header press so that the window keeps the same
        // distance to the pointer while dragged, instead of jumping its corner to the pointer.
        this.monitorDialogHeader.setOnMousePressed(event ->{
            this.initX = event.getScreenX() - this.caller.getX();
            this.initY = event.getScreenY() - this.caller.getY();
        });

        this.monitorDialogHeader.setOnMouseDragged(event ->{
            this.caller.setX(event.getScreenX() - this.initX);
            this.caller.setY(event.getScreenY() - this.initY);
        });

        // 모니터 다이얼로그 정보 로딩 TASK 를 생성
        Task task = new LoadMonitorInfoTask();

        // 다이얼로그 초기 위치 = 메인창 위치
        this.xWaitingDialog.setDialogPosToMain();

        // 다이얼로그 보여주기
        this.xWaitingDialog.getDialogStage().show();
        // XWaitingDialog 의 progressbar 에 다이얼로그 요청 메시지 전송
        this.xWaitingDialog.activateProgressBar(task);

        // The monitor stage is shown once loading ends, whether or not its requests failed, so
        // the waiting dialog never stays open over the main window.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println(event);
                // 다이얼로그 닫기
                xWaitingDialog.getDialogStage().close();
                // 모니터 창 보여주기
                caller.show();
            }
        });
        task.setOnFailed(task.getOnSucceeded());

        // SwingWorker 기능을 하는 task 를 thread 에 넣어준다. 그렇지 않을 시 프로그램의 반응이 없어진다. ( 무거운 작업을 백그라운드에서 실행시키는 것 )
        new Thread(task).start();
    }

    /**
    * @Desc : 요청 헤더, Tab 리스너, LineChart 초기화 후 최초 Resource 정보 요청
    **/
    public void initialDialog() {
        // Without a login session no header is built and requestHeaders stays null, so callers
        // that read getRequestHeaders must handle null.
        if(xLoginSession != null)
            this.requestHeaders = new Headers.Builder()
                    .add("cookie", "PHPSESSID=" + xLoginSession.getSessionId())
                    .build();

        // The executor is checked here because the tab listener below shuts it down on every tab
        // switch and re-checks it afterwards; requests that run on it need it live before the
        // first switch.
        XFinderGlobal.checkExecutor();

        /**
        * @Desc : TabPane 이 선택된 후 쓰레드와 Animation 초기화, 정보 불러오기 Request 보내기
        **/
        this.monitorTabPane.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) {
                // The tab text, not an id, decides which loader runs, so the texts in the resource
                // bundle for "resource", "hardware", "service" and "network" must match the tab
                // labels exactly or no request is sent.
                String tabName = observable.getValue().getText();

                // 정보 요청 보내는 Executor 종료
                XFinderGlobal.executor.shutdownNow();
                // LanTab 에서만 사용할 변수 초기화
                lanNameList.clear();
                // Key frames are cleared before stop so a restarted timeline cannot carry handlers
                // from an earlier tab; the list is then emptied so later cleanup does not touch
                // stopped timelines again.
                if(animationList != null) {
                    for(Timeline timeline : animationList) {
                        timeline.getKeyFrames().clear();
                        timeline.stop();
                    }
                    animationList.clear();
                }

                // Resource Tab 에서만 사용할 변수 초기화
                animation.getKeyFrames().clear();
                animation.stop();
                // The executor was shut down just above, so it is re-checked before any tab
                // handler below can submit work to it.
                XFinderGlobal.checkExecutor();

                if (tabName.equals(bundle.getString("resource"))) {
                    sendResourceRequest();
                }
                else if (tabName.equals(bundle.getString("hardware"))) {
                    // 하드웨어 정보 로딩 TASK 를 생성
                    Task task = new LoadHardwareInfoTask();

                    // 다이얼로그 위치 = 모니터 창 위치
                    xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());

                    // 다이얼로그 보여주기
                    xWaitingDialog.getDialogStage().show();
                    // XWaitingDialog 의 progressbar 에 다이얼로그 요청 메시지 전송
                    xWaitingDialog.activateProgressBar(task);

                    task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            System.out.println(event);
                            // 다이얼로그 닫기
                            xWaitingDialog.getDialogStage().close();
                        }
                    });
                    // A failed request ends the task too, and the waiting dialog must close then as well.
                    task.setOnFailed(task.getOnSucceeded());

                    // SwingWorker 기능을 하는 task 를 thread 에 넣어준다. 그렇지 않을 시 프로그램의 반응이 없어진다. ( 무거운 작업을 백그라운드에서 실행시키는 것 )
                    new Thread(task).start();
                }
                else if (tabName.equals(bundle.getString("service"))) {
                    Task task = new LoadServiceInfoTask();
                    xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());

                    xWaitingDialog.getDialogStage().show();
                    xWaitingDialog.activateProgressBar(task);

                    task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            System.out.println(event);
                            xWaitingDialog.getDialogStage().close();
                        }
                    });
                    task.setOnFailed(task.getOnSucceeded());

                    new Thread(task).start();
                }
                else if (tabName.equals(bundle.getString("network"))) {
                    Task task = new LoadNetworkInfoTask();
                    xWaitingDialog.setDialogPosToCaller(caller.getX(), caller.getY(), caller.getWidth(), caller.getHeight());

                    xWaitingDialog.getDialogStage().show();
                    xWaitingDialog.activateProgressBar(task);

                    task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            System.out.println(event);
                            xWaitingDialog.getDialogStage().close();
                        }
                    });
                    task.setOnFailed(task.getOnSucceeded());

                    new Thread(task).start();
                }
            }
        });

        // Tab Pane changeListener
        // Generate Animation when to monitor tab pane change
        this.resourceTabPane.getSelectionModel().selectedItemProperty().addListener(new ResourceTabPaneChangeListener(this));

        // LineChart Tab 에 들어갈 LineChart 변수 초기화
        initalLineChart();

        // 최초 모니터 정보 로딩
        sendResourceRequest();
    }

    /**
    * @Desc : Line Chart 초기화
    **/
    public void initalLineChart() {
        cpuLineChart.getData().add(cpuDataSeries);
        System.out.println(cpuLineChart.getAxisSortingPolicy());
        memoryLineChart.getData().add(memoryDataSeries);
    }

    /**
    * @param hardware : pass the basic hardware information
    **/
    private void createHardwarePane(XMonitor.Hardware hardware) {
        List<XMonitor.Hardware.Fan> fanList = hardware.getFanList();
        hardwareGridPane.getChildren().clear();
        // The order of these eight fixed rows sets the grid rows, and fan rows are indexed from
        // position 8, so adding or removing a fixed row here must also change the offset in the
        // default branch.
        String[] attributeList = {"Hostname", "Model", "S/N", "System uptime", "Firmware version", "Time zone", "CPU", "Memory"};
        List<String> totalList = new ArrayList<>(Arrays.asList(attributeList));

        // get item of fan speed
        for(XMonitor.Hardware.Fan fan : fanList) {
            totalList.add(fan.getItem() + " speed");
        }

        System.out.println(totalList);
        Label[] hardwareAttributeLabel = new Label[totalList.size()];
        Label[] hardwareValueLabel = new Label[totalList.size()];

        for(int i = 0;i < totalList.size();i++) {
            hardwareAttributeLabel[i] = new Label(totalList.get(i));
            hardwareAttributeLabel[i].setId("attributeLabel");

            // Matching is by row label, so a fan whose item plus " speed" equals a fixed label
            // would take that fixed value; all other fan rows use the default branch.
            switch (totalList.get(i)) {
                case "Hostname":
                    hardwareValueLabel[i] = new Label(hardware.getHostname());
                    break;
                case "Model":
                    hardwareValueLabel[i] = new Label(hardware.getModel());
                    break;
                case "S/N":
                    hardwareValueLabel[i] = new Label(hardware.getSerialNumber());
                    break;
                case "System uptime":
                    hardwareValueLabel[i] = new Label(hardware.getUptime());
                    break;
                case "Firmware version":
                    hardwareValueLabel[i] = new Label(hardware.getFirmwareVersion());
                    break;
                case "Time zone":
                    hardwareValueLabel[i] = new Label(hardware.getTimeZone());
                    break;
                case "CPU":
                    hardwareValueLabel[i] = new Label(hardware.getCpuType());
                    break;
                case "Memory":
                    hardwareValueLabel[i] = new Label(hardware.getMemorySize());
                    break;
                default:
                    // fan 항목은 고정 항목 8개 뒤에 위치
                    hardwareValueLabel[i] = new Label(fanList.get(i - 8).getCurrentValue());
            }

            // Column 0 holds the label and column 1 the value, on the same row index i.
            hardwareGridPane.add(hardwareAttributeLabel[i], 0, i);
            hardwareGridPane.add(hardwareValueLabel[i], 1, i);
        }
    }

    /**
    * @param list : pass the service information
    **/
    private void createServiceTableView(List<XMonitor.Service> list) {
        // The list is cleared first so reloading the service tab replaces rows instead of
        // appending them.
        serviceTableList.clear();

        for(XMonitor.Service service : list) {
            serviceTableList.add(service);
        }

        serviceTableView.setItems(serviceTableList);

        System.out.println(statusTableColumn.getComparator());
        statusTableColumn.setStyle( "-fx-alignment: CENTER;");
        // The factory is replaced on each load, so every status cell is drawn with a coloured
        // circle rather than text.
        statusTableColumn.setCellFactory(new Callback<TableColumn<String, String>, TableCell<String, String>>() {
            @Override
            public TableCell call(TableColumn<String, String> param) {
                return new StatusCell();
            }
        });
        statusTableColumn.setCellValueFactory(new PropertyValueFactory<>("status"));
        nameTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        portTableColumn.setCellValueFactory(new PropertyValueFactory<>("port"));
    }

    /**
     *  Service TableView 의 Status 부분에 들어갈 Circle 를 생성 및 배치시키기 위한 클래스
     */
    class StatusCell extends TableCell<String, String> {
        /**
         * Each cell owns its own circles, because a JavaFX node can have only one parent and cells
         * are shown at the same time.
         */
        private Circle runningCircle = new Circle(5, Color.LIMEGREEN);
        private Circle stopCircle = new Circle(5, Color.GOLD);
        private Circle abnormalCircle = new Circle(5, Color.RED);

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);

            // "1" shows green and "0" shows gold; any other non-empty value, including an
            // unexpected code, shows red. Empty cells clear the graphic so reused cells do not
            // keep a stale circle.
            if(!empty) {
                // A non-empty cell with a null item would throw here, since a switch on a null
                // string throws NullPointerException.
                switch (item) {
                    case "1":
                        setGraphic(runningCircle);
                        break;
                    case "0":
                        setGraphic(stopCircle);
                        break;
                    default:
                        setGraphic(abnormalCircle);
                }
            }
            else setGraphic(null);
        }
    }

    /**
    * @param interfaceList : pass the network interface information
    * @param trafficList : pass the network traffic information
    * @param init :  pass the network interface setting information
    **/
    private void createNetworkPane(List<XMonitor.Network.Interface> interfaceList, List<XMonitor.Network.Traffic> trafficList, XMonitor.Network.Init init) {
        boolean isBondingExist;
        List<String> bondingNameArray = new ArrayList<>();
        String displayName;
        String originName;

        // Traffic entries become combo box items in list order, and the first one added is
        // selected below.
        for(XMonitor.Network.Traffic traffic : trafficList) {
            displayName = "";
            originName = "";
            isBondingExist = false;

            // Members of a bond already shown under a link entry are skipped, so each member only
            // appears inside its bond's name. This only works if the bond comes before its members
            // in the traffic list.
            if(bondingNameArray.contains(traffic.getName())) continue;

            if(!traffic.getBondContent().isEmpty()) {
                isBondingExist = true;
            }

            // Select non-bond network interface
            if(traffic.getVswitchBind().equals("none")) {
                displayName = originName = xMonitor.xNetwork.getInterfaceName(traffic.getName());
            }
            else {
                displayName = originName = xMonitor.xNetwork.getInterfaceName(traffic.getVswitchBind());
            }

            // Select link aggregation(bonding) interface
            if(isBondingExist) {
                List<String> tempNameList = new ArrayList<>();

                for(String bondContent : traffic.getBondContent()) {
                    bondingNameArray.add(bondContent);

                    for(XMonitor.Network.Interface iface : interfaceList) {
                        // A bond member such as "eth2" is matched to the interface whose id is 2,
                        // and the first match is used; members with no match are left out of the
                        // display name.
                        if(bondContent.replace("eth", "").equals(Integer.toString(iface.getId()))) {
                            tempNameList.add(iface.getInterfaceName());
                            break;
                        }
                    }
                }

                // bondX 에서 X 숫자를 반환 후 +1 연산을 통해 표시하고자 하는 인터페이스 숫자를 정함
                int inter = Integer.parseInt(traffic.getName().replace("bond", "")) + 1;
                displayName = "Link" + inter + " (" + String.join(" + ", tempNameList) + ")";
            }

            lanNameList.add(new XComboboxItem(displayName, originName));
        }

        // A new listener is built on each load, but it is only attached when there is at least one
        // item; with an empty list the combo box keeps its old items and no entry is selected. The
        // listener of the load before is removed, so that only this load's fires.
        if(lanChoiceBoxChangeListener != null) {
            lanComboBox.getSelectionModel().selectedItemProperty().removeListener(lanChoiceBoxChangeListener);
        }
        lanChoiceBoxChangeListener = new LanChoiceBoxChangeListener(this);

        if(!lanNameList.isEmpty()) {
            lanComboBox.getSelectionModel().selectedItemProperty().addListener(lanChoiceBoxChangeListener);
            // The listener is added before the value is set, so selecting the first item fires it
            // and fills the LAN pane straight away.
            lanComboBox.setItems(lanNameList);
            lanComboBox.setValue(lanNameList.get(0));
        }
    }

    /**
    * @Desc : send request to look up the cpu type and start the cpu line chart animation
    **/
    private void sendResourceRequest() {
        XMonitor.Resource resource = new XMonitor.Resource();
        FormBody requestBody = this.monitorManager.genRequestBody("{\"op\":\"get_cpu_type\"}");

        // The call blocks until the server answers: the loading task's thread when the dialog
        // opens, the FX thread on a switch back to this tab. A missing "data" key throws a
        // NullPointerException here.
        content = this.monitorManager.sendRequest("GET", this.CPU_URL, requestBody).getResponseContent();
        String dataJson = jsonUtils.parseJsonString(content).get("data").toString();
        XMonitor.Resource.Cpu cpu = jsonUtils.parseJsonString(dataJson, XMonitor.Resource.Cpu.class);
        this.cpuTypeLabel.setText(cpu.getType());
        resource.setCpu(cpu);
        // This makes a new XMonitor holding only the CPU resource, dropping any hardware, service
        // or network data gathered earlier.
        xMonitor = new XMonitor.Builder().resource(resource).build();

        // One frame every 1000 ms repeated forever gives one CPU sample per second until the
        // timeline is stopped on a tab switch or close. The timeline is started on the FX thread.
        Platform.runLater(() -> {
            this.animation.getKeyFrames().add(new KeyFrame(Duration.millis(1000),
                    new ResourceTabPaneChangeListener.CpuLineChartEventHandler(this)));
            this.animation.setCycleCount(Timeline.INDEFINITE);
            this.animation.play();
        });
    }

    /**
    * @Desc : send request to look up the memory size, fan status, cpu type, hostname, timezone, model, serial number, system uptime and firmware version
    **/
    private void sendHardwareRequest() {
        // send request to lookup the hardware general data.
        FormBody requestBodySysGeneral = this.monitorManager.genRequestBody("{\"op\":\"get_local_general\"}");
        FormBody requestBodyMemory = this.monitorManager.genRequestBody("{\"op\":\"get_memory_size\"}");
        FormBody requestBodyFan = this.monitorManager.genRequestBody("{\"op\":\"get_fan_status\"}");
        FormBody requestBodyCPU = this.monitorManager.genRequestBody("{\"op\":\"get_cpu_type\"}");
        // The request bodies are built first and sent one after another; the general info must
        // come first because the later replies are written into the Hardware object it creates.
        content = this.monitorManager.sendRequest("GET", this.HARDWARE_URL, requestBodySysGeneral).getResponseContent();

        String dataJson = jsonUtils.parseJsonString(content).get("data").toString();
        XMonitor.Hardware hardware = jsonUtils.parseJsonString(dataJson, XMonitor.Hardware.class);

        // send request to lookup the hardware fan status.
        content = this.monitorManager.sendRequest("GET", this.HARDWARE_URL, requestBodyFan).getResponseContent();
        String fanJson = jsonUtils.parseJsonString(content).get("data").toString();
        hardware.setFanList(jsonUtils.parseJsonStringToList(fanJson, XMonitor.Hardware.Fan.class));

        // send request to look up the hardware memory status.
        content = this.monitorManager.sendRequest("GET", this.HARDWARE_URL, requestBodyMemory).getResponseContent();
        hardware.setMemorySize(jsonUtils.parseJsonString(content).get("data").asText());

        // send request to look up the hardware cpu type status.
        content = this.monitorManager.sendRequest("GET", this.CPU_URL, requestBodyCPU).getResponseContent();
        // The quotes are stripped because toString on a JSON string node keeps its quotes; memory
        // size above is read with asText, which has none.
        hardware.setCpuType(jsonUtils.parseJsonString(content).get("data").get("cpu_type").toString().replace("\"", ""));
        System.out.println(hardware + "\n" + hardware.getFanList());

        // Building from the current xMonitor keeps the resource data and adds the hardware part.
        xMonitor = new XMonitor.Builder(xMonitor).hardware(hardware).build();

        Platform.runLater(() -> createHardwarePane(hardware));
    }

    /**
    * @Desc : send request to look up the service list
    **/
    private void sendServiceRequest() {
        FormBody requestBody = this.monitorManager.genRequestBody("{\"op\":\"get_service_info\"}");
        content = this.monitorManager.sendRequest("GET", this.SERVICE_URL, requestBody).getResponseContent();

        String dataJson = jsonUtils.parseJsonString(content).get("data").toString();
        List<XMonitor.Service> serviceList = jsonUtils.parseJsonStringToList(dataJson, XMonitor.Service.class);
        System.out.println(serviceList);

        xMonitor = new XMonitor.Builder(xMonitor).service(serviceList).build();

        Platform.runLater(() -> createServiceTableView(serviceList));
    }

    /**
    * @Desc : send request to look up the network status
    **/
    private void sendNetworkRequest() {
        FormBody requestBody = this.monitorManager.genRequestBody("{\"op\":\"get_network_traffic\"}");
        content = this.monitorManager.sendRequest("GET", this.NETWORK_URL, requestBody).getResponseContent();

        String dataJson = jsonUtils.parseJsonString(content).get("data").get("lanInfo").get("state").get("LAN").toString();
        this.interfaceList = jsonUtils.parseJsonStringToList(dataJson, XMonitor.Network.Interface.class);

        // TBT 인터페이스가 있으면 목록에 추가
        if (jsonUtils.parseJsonString(content).get("data").get("lanInfo").get("state").get("TBT") != null) {
            String tbtJson = jsonUtils.parseJsonString(content).get("data").get("lanInfo").get("state").get("TBT").toString();
            this.interfaceList.addAll(jsonUtils.parseJsonStringToList(tbtJson, XMonitor.Network.Interface.class));
        }

        // An empty body is sent because this endpoint needs no op to return the interface
        // settings.
        content = this.monitorManager.sendRequest("GET", this.IFACE_URL,
                this.monitorManager.genRequestBody("")).getResponseContent();
        dataJson = jsonUtils.parseJsonString(content).get("data").get("init").toString();
        this.init = jsonUtils.parseJsonString(dataJson, XMonitor.Network.Init.class);

        // The traffic request is sent a second time with the same body, and its reply is read for
        // "networkTraffic" instead of "lanInfo".
        content = this.monitorManager.sendRequest("GET", this.NETWORK_URL, requestBody).getResponseContent();

        dataJson = jsonUtils.parseJsonString(content).get("data").get("networkTraffic").toString();
        this.trafficList = jsonUtils.parseJsonStringToList(dataJson, XMonitor.Network.Traffic.class);

        XFinderLogger.log(Level.FINE, XMonitorDialogController.class.getName() + " Interface List: " + this.interfaceList);
        XFinderLogger.log(Level.FINE, XMonitorDialogController.class.getName() + " Interface Setting: " + this.init);
        XFinderLogger.log(Level.FINE, XMonitorDialogController.class.getName() + " Traffic List: " + this.trafficList);

        XMonitor.Network network = new XMonitor.Network();
        network.setInterfaceList(this.interfaceList);
        network.setInit(this.init);

        xMonitor = new XMonitor.Builder(xMonitor).network(network).build();
        // The pane is built from the fields just filled, so getInterfaceList and getTrafficList
        // return the same lists the listener works with.
        Platform.runLater(() -> createNetworkPane(this.interfaceList, this.trafficList, this.init));
    }

    /**
    * @param : event : 닫기 버튼 이벤트, Executor 와 Animation 을 종료 후 창 닫기
    **/
    @FXML
    protected void pressCloseButton(ActionEvent event) {
        // 정보 요청 보내는 Executor 종료
        XFinderGlobal.executor.shutdownNow();
        // LanTab 에서만 사용할 변수 초기화
        if(animationList != null) {
            for(Timeline timeline : animationList) {
                timeline.getKeyFrames().clear();
                timeline.stop();
            }
            animationList.clear();
        }

        // Resource Tab 에서만 사용할 변수 초기화
        this.animation.getKeyFrames().clear();
        this.animation.stop();
        // The executor is left shut down here; whatever opens the dialog next must rely on
        // checkExecutor to restart it.
        this.caller.close();
    }

    /****************************************************************************************
    * 쓰레드 처리기 ( Monitor )
    *****************************************************************************************/
    class LoadMonitorInfoTask extends Task<Void> {
        public LoadMonitorInfoTask() {
        }

        @Override
        public Void call() throws InterruptedException {
            //Content of Task will be done by a new thread, and it should be coded to independent designing.
            Thread.sleep(2000);
            // The requests run on this thread, so the task reports success once they are answered;
            // the stage is not showing yet, and the timeline is started on the FX thread.
            initialDialog();
            return null;
        }
    }

    class LoadHardwareInfoTask extends Task<Void> {
        public LoadHardwareInfoTask() {
        }

        @Override
        public Void call() throws InterruptedException {
            //Content of Task will be done by a new thread, and it should be coded to independent designing.
            Thread.sleep(2000);
            // The requests run on this thread; the view is built on the FX thread.
            sendHardwareRequest();
            return null;
        }
    }

    class LoadServiceInfoTask extends Task<Void> {
        public LoadServiceInfoTask() {
        }

        @Override
        public Void call() throws InterruptedException {
            //Content of Task will be done by a new thread, and it should be coded to independent designing.
            Thread.sleep(2000);
            // The requests run on this thread; the view is built on the FX thread.
            sendServiceRequest();
            return null;
        }
    }

    class LoadNetworkInfoTask extends Task<Void> {
        public LoadNetworkInfoTask() {
        }

        @Override
        public Void call() throws InterruptedException {
            //Content of Task will be done by a new thread, and it should be coded to independent designing.
            Thread.sleep(2000);
            // The requests run on this thread; the view is built on the FX thread.
            sendNetworkRequest();
            return null;
        }
    }
}
