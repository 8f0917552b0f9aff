/*
 * Keeps the volume combo box in step with the pool combo box. When a pool name is chosen, it finds
 * that pool in the list given at construction, refills one reused observable list with the pool's
 * volume names in order, and selects the first. ResourceTabPaneChangeListener creates it after
 * loading pools and attaches it to the pool combo box selection.
 */
package lib.dialogs.controllers.listeners;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ComboBox;

import lib.objects.XMonitor;
import lib.utils.JsonUtils;

public class PoolChoiceBoxChangeListener implements ChangeListener<String> {
    private List<XMonitor.Resource.Storage.Pool> poolList;
    private List<XMonitor.Resource.Storage.Pool.Volume> volumeList;
    private JsonUtils jsonUtils = new JsonUtils();
    private PieChart storagePieChart;
    private ComboBox volumeComboBox;
    private String firstVolumeName = "";
    private String selectedItem;
    private ObservableList<String> volumeNameList = FXCollections.observableArrayList();


    public PoolChoiceBoxChangeListener(List<XMonitor.Resource.Storage.Pool> poolList, ComboBox volumeComboBox, PieChart storagePieChart) {
        this.poolList = poolList;
        this.volumeComboBox = volumeComboBox;
        this.storagePieChart = storagePieChart;
    }
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        System.out.println(observable);
        System.out.println("Old choice: " + oldValue);
        System.out.println("New choice: " + newValue);
        // A cleared choice has no volumes to list.
        if (newValue == null) {
            return;
        }
        // selectedItem is the name that getVolumeList matches against each pool, so it must be set
        // before that call.
        selectedItem = observable.getValue().toString();
        oldValue = (oldValue == null) ? "" : oldValue;
            // The same observable list is cleared and refilled on every change, so after the first
            // setItems the combo box already shows it; a pool with volumes a and b yields items
            // [a, b] and value a.
            volumeNameList.clear();
            firstVolumeName = "";
            getVolumeList();
            System.out.println(volumeList);
            for (int i = 0; i < volumeList.size(); i ++) {
                if (i == 0) {
                    // A pool with no volume leaves firstVolumeName empty, and so the volume.
                    firstVolumeName = volumeList.get(i).getName();
                }
                volumeNameList.add(volumeList.get(i).getName());
            }
            volumeComboBox.setItems(volumeNameList);
            // Setting the value selects that volume, and the volume listener that
            // ResourceTabPaneChangeListener attaches to this combo box reacts to it.
            volumeComboBox.setValue(firstVolumeName);
    }

    /**
     * Scans every pool without stopping, so if two pools share the selected name the later pool's
     * volumes win.
     */
    private void getVolumeList() {
        for (XMonitor.Resource.Storage.Pool pool : poolList) {
            if (pool.getName().equals(selectedItem)) {
                volumeList = pool.getVolumeList();
            }
        }
    }
}
