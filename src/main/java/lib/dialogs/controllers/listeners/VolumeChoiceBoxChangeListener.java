/*
 * Reacts to a new volume choice by asking the storage backend for that volume's folders, then
 * redraws the shared pie chart, the storage table and the total and used labels. changed calls
 * sendFolderListRequest, which first looks up the volume's size, then builds one pie slice per
 * folder plus a free slice, fills the table, and attaches hover and click handlers to each slice.
 * The request goes through the controller's DataManager with that manager's session. The pie data
 * list and the table widgets come from the caller and are cleared and refilled on every change, so
 * they always show only the latest selection.
 */
package lib.dialogs.controllers.listeners;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.PieChart.Data;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.effect.Glow;
import javafx.scene.input.MouseEvent;

import lib.XFinderLogger;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.manager.DataManager;
import lib.objects.XMonitor;
import lib.objects.XMonitor.Resource.Storage.Pool;
import lib.objects.XMonitor.Resource.Storage.Pool.Volume;
import lib.objects.XMonitor.Resource.Storage.Pool.Volume.Folder;
import lib.objects.XUnitFormatter;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;

public class VolumeChoiceBoxChangeListener implements ChangeListener<String> {
    private XMonitorDialogController controller;
    // manager
    private DataManager manager;

    /**
     * A path only; DataManager adds the host and port.
     */
    private static final String STORAGE_URL = "/app/Monitor/backend/resource/Storage.php";

    private Headers requestHeaders;
    private HttpUtils.HttpResponse response = null;
    private JsonUtils jsonUtils = new JsonUtils();

    // response string
    private String content;
    private String data;

    private Label totalLabel;
    private Label usedLabel;

    private TableView storageTableView;
    private TableColumn folderTableColumn;
    private TableColumn usedTableColumn;
    private TableColumn totalTableColumn;

    private PieChart storagePieChart;

    private String firstVolumeName = "";
    private String selectedItem;

    private List<Pool> poolList;
    private List<Volume> volumeList;
    private List<Folder> folderList;

    private ObservableList<String> volumeNameList = FXCollections.observableArrayList();
    private ObservableList<Data> folderPieChartList = FXCollections.observableArrayList();
    private ObservableList<Folder> folderTableList = FXCollections.observableArrayList();

    private Tooltip tooltip;
    private Data selectedData;

    /**
     * The caller's pie data list replaces the field's initial empty list, so the chart data is a
     * list the caller also holds.
     */
    public VolumeChoiceBoxChangeListener(XMonitorDialogController controller, List<Pool> poolList, PieChart storagePieChart, ObservableList<Data> folderPieChartList) {
        this.controller = controller;
        this.poolList = poolList;
        this.storagePieChart = storagePieChart;
        this.folderPieChartList = folderPieChartList;

        this.requestHeaders = controller.getRequestHeaders();
        this.storageTableView = controller.getStorageTableView();
        this.folderTableColumn = controller.getFolderTableColumn();
        this.usedTableColumn = controller.getUsedTableColumn();
        this.totalTableColumn = controller.getTotalTableColumn();
        this.totalLabel = controller.getTotalLabel();
        this.usedLabel = controller.getUsedLabel();

        this.manager = controller.getManager();
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        selectedItem = observable.getValue().toString();

        // Only the printout below uses this empty-string default.
        if(oldValue == null) {
            oldValue = "";
        }

        System.out.println(selectedItem + "\nOld choice: " + oldValue + "\nNew choice: " + newValue);

        sendFolderListRequest(selectedItem);
    }

    public void sendFolderListRequest(String volumeName) {
        // Both lists are cleared first so a new selection replaces the old rows and slices instead
        // of appending to them.
        folderPieChartList.clear();
        folderTableList.clear();

        // genRequestBody turns this flat JSON into two form fields, op and vol_name.
        String requestString = "{"
                + "\"op\":\"get_folder_list\","
                + "\"vol_name\":\"" + volumeName + "\""
                + "}";
        FormBody formBody = manager.genRequestBody(requestString);

        response = manager.sendRequest("GET", STORAGE_URL, formBody);

        // parse json to string
        content = response.getResponseContent();
        // Expects the response JSON to hold the folder array under data.folderInfo.
        data = jsonUtils.parseJsonString(content).get("data").get("folderInfo").toString();

        // convert string to java object
        folderList = jsonUtils.parseJsonStringToList(data, XMonitor.Resource.Storage.Pool.Volume.Folder.class);

        XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Folder List: " + folderList);

        // Size in MB, read before the loops below, which change folder totals and then subtract
        // from this value; the call also updates the labels.
        double volumeSize = getVolumeSize(volumeName);

        for(Folder folder : folderList) {
            // A folder with no quota is given the whole volume as its total, truncated to whole
            // MB; for example a 2.0 GB volume gives 2048.0 and so "2048M".
            if(folder.getTotal().equals("none")) {
                folder.setTotal(Integer.toString((new Double(volumeSize)).intValue()) + "M");
            }
        }

        // With no folders the whole volume becomes a single free slice, and the table shows one
        // placeholder row.
        if(folderList.isEmpty()) {
            folderPieChartList.add(new PieChart.Data("free", volumeSize));

            createEmptyStorageTableView();
        } else {
            for(Folder folder : folderList) {
                // Each slice is the folder's quota when positive, otherwise its used size, and
                // that amount is taken off the remaining volume size; for example a 2048 MB volume
                // with quotas 512 and 1024 leaves 512.
                if(folder.getTotalValue() > 0) {
                    folderPieChartList.add(new PieChart.Data(folder.getName(), folder.getTotalValue()));
                    volumeSize -= folder.getTotalValue();
                } else {
                    folderPieChartList.add(new PieChart.Data(folder.getName(), folder.getUsedValue()));
                    volumeSize -= folder.getUsedValue();
                }
            }

            // The free slice is added only if space remains, so no free slice appears when the
            // folder amounts reach or exceed the volume size.
            if(volumeSize > 0) {
                folderPieChartList.add(new PieChart.Data("free", volumeSize));
            }

            XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Folder PieChart List: " + folderPieChartList);

            createStorageTableView();
        }

        // Tooltips and handlers are attached after setData, so each slice's node is taken from
        // data the chart now holds.
        storagePieChart.setData(folderPieChartList);

        // One tooltip is shared by all slices, and its text is rewritten on each hover.
        tooltip = new Tooltip("");
        tooltip.setStyle("-fx-font: 14 arial;-fx-background-radius: 0 0 0 0;");

        // Pie chart mouse move event handler
        for(final Data data : storagePieChart.getData()) {
            Tooltip.install(data.getNode(), tooltip);

            addPiechartMouseEvents(data);
        }
    }

    /**
     * Hover adds a glow and sets the shared tooltip to the slice name and value, leaving the slice
     * removes the glow, and a mouse release records the slice in selectedData.
     */
    private void addPiechartMouseEvents(final Data data) {
        final Node node = data.getNode();

        // Mouse on mouse hover node.
        node.setOnMouseEntered(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // Mouse hover glow effect.
                node.setEffect(new Glow());

                // Format value data.
                XUnitFormatter formatter = new XUnitFormatter(data.getPieValue(), "MB", 2, "");

                tooltip.setText(String.valueOf(data.getName() + ": " + formatter._toString()));
            }
        });

        // Mouse exit mouse hover node.
        node.setOnMouseExited(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                node.setEffect(null);
            }
        });

        node.setOnMouseReleased(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                selectedData = data;
                System.out.println("Selected data " + selectedData.toString());
            }
        });
    }

    /**
     * Only the folder column gets a cell factory here, so the placeholder row shows just its name.
     */
    private void createEmptyStorageTableView() {
        XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Create empty storage table.");
        Folder folder = new Folder();

        folder.setName("No folder");
        folder.setUsed("");
        folder.setTotal("");

        folderTableList.add(folder);

        XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Folder Table List: " + folderTableList);
        storageTableView.setItems(folderTableList);
        // PropertyValueFactory looks up folderName on each row object by property or getter name,
        // so Folder must expose it under that name.
        folderTableColumn.setCellValueFactory(new PropertyValueFactory<Folder, String>("folderName"));

    }

    /**
     * Rows are the same Folder objects whose missing totals were filled in above, so the table
     * shows those filled values.
     */
    private void createStorageTableView() {
        XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Create storage table.");

        for(Folder folder : folderList) {
            folderTableList.add(folder);
        }

        XFinderLogger.log(Level.FINE, VolumeChoiceBoxChangeListener.class.getName() + " Folder Table List: " + folderTableList);
        storageTableView.setItems(folderTableList);
        folderTableColumn.setCellValueFactory(new PropertyValueFactory<Folder, String>("folderName"));
        usedTableColumn.setCellValueFactory(new PropertyValueFactory<Folder, String>("folderUsed"));
        totalTableColumn.setCellValueFactory(new PropertyValueFactory<Folder, String>("folderTotal"));
    }

    /**
     * Scans every volume of every pool; if several share the name the last match wins, and if none
     * match the result is 0 and the labels keep their earlier text. A 2.0 GB volume gives 2048.0.
     */
    private double getVolumeSize(String volumeName) {
        double volumeSize = 0;

        // get volume total size
        for(Pool pool : poolList) {
            for(Volume volume : pool.getVolumeList()) {
                if(volume.getName().equals(volumeName)) {
                    totalLabel.setText(Double.toString(volume.getTotal()) + " GB");
                    usedLabel.setText(Double.toString(volume.getUsed()) + " GB");
                    volumeSize = volume.getTotal() * 1024;
                }
            }
        }

        return volumeSize;
    }
}
