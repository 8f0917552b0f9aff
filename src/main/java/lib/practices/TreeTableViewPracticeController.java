/*
 * Builds a JavaFX tree table that groups devices by serial. initialize reads a config resource,
 * then createTable puts each device from the static list into a map keyed by serial and turns each
 * group into a tree row. A group of one device becomes a single row. A larger group becomes a
 * parent row showing the first device's name and model, with one child row for each device. A
 * hidden root holds every group row, and the four columns show name, model, ip and mac, with the
 * name in a text field and the ip editable.
 */
package lib.practices;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.util.Callback;

import lib.utils.JsonUtils;

public class TreeTableViewPracticeController implements Initializable{

    @FXML
    private TreeTableView treeTableView;

    @FXML
    private TreeTableColumn nameTreeTableColumn;

    @FXML
    private TreeTableColumn modelTreeTableColumn;

    @FXML
    private TreeTableColumn ipTreeTableColumn;

    @FXML
    private TreeTableColumn macTreeTableColumn;

    private JsonUtils jsonUtils = new JsonUtils();
    /**
     * Public and static, so every controller instance and any other class share this one list.
     */
    public static ObservableList<Devices> tableDeviceList = FXCollections.observableArrayList(
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D"),
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.72", "00:13:78:EE:B8:3E", "001378EEB83D"),
            new Devices("QSM-FF1470", "QSM", "192.168.252.163", "00:13:78:FF:14:70", "001378FF1470"),
            new Devices("QSM-FF1470", "QSM", "192.168.252.164", "00:13:78:FF:14:71", "001378FF1470"),
            new Devices("QSM-FF1470", "QSM", "192.168.252.165", "00:13:78:FF:14:72", "001378FF1470"),
            new Devices("QSM-FF1470", "QSM", "192.168.252.166", "00:13:78:FF:14:73", "001378FF1470"),
            new Devices("XN3002T-FF12C0", "XN3002T", "192.168.252.61", "00:13:78:FF:12:C1", "001378FF12C0")
    );

    /**
     * FXMLLoader calls this after injecting the columns; a failed read only prints a stack trace
     * and the tree is still built.
     */
    public void initialize(URL url, ResourceBundle resourceBundle){
        System.out.println("initialize");
        getDevices();
        createTable();
    }

    /**
     * An IOException, including a missing resource, is printed and swallowed, so initialize goes
     * on to createTable.
     */
    private void getDevices() {
        String deviceFilePath = "/config/practiceDevices.txt";
        String deviceListString = null;
        try {
            deviceListString = readFile(deviceFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as the table controller's readFile: lines are joined with no newline, and
     * a missing resource throws FileNotFoundException.
     */
    private String readFile(String path) throws IOException {
        // The leading slash resolves the path from the classpath root.
        InputStream inputStream = getClass().getResourceAsStream(path);
        if (inputStream == null) {
            throw new FileNotFoundException(path);
        }
        // Decodes with the platform default charset, since none is given.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    private void createTable() {
        // Create the root tree item
        TreeItem rootItem = new TreeItem(new Devices("", "", "", "", "") );
        // The root is a placeholder with blank fields; setShowRoot(false) hides it, so its
        // children appear as the top-level rows.
        treeTableView.setRoot(rootItem);
        treeTableView.setShowRoot(false);
        // Together with the ip column's own setEditable, this lets the ip text-field cells enter
        // edit mode.
        treeTableView.setEditable(true);

        // Create map to hold device data.
        ObservableMap map = FXCollections.observableHashMap();
        // Batch the items into map with serialNumber as key and items in the list as value.
        for (Devices c: tableDeviceList) {
            // Grouping key: devices whose serial strings are equal by String.equals end up in the
            // same list.
            String key = c.serialProperty().getValue();

            // The map uses raw types, so each stored list is cast back on lookup.
            if (map.containsKey(key)) {
                ((ObservableList) map.get(key)).add(c);
            } else {
                ObservableList<Devices> item = FXCollections.observableArrayList();
                item.add(c);
                map.put(key, item);
            }
        }

        // Iterate each key's value to judge the size.
        Iterator iterator = map.entrySet().iterator();
        // A hash map iterates in no fixed order, so the group rows need not follow the order of
        // tableDeviceList.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            ObservableList<Devices> value = (ObservableList<Devices>) entry.getValue();
            // If size is bigger than 1, modify the layout.
            if (value.size() > 1) {
                // The parent row copies only the first device's name and model and gets empty
                // strings for its other three fields; for example, a group of four devices gives
                // one parent row with four child rows under it.
                String deviceName = value.get(0).deviceProperty().get();
                String deviceModel = value.get(0).modelProperty().get();

                TreeItem rowItem = new TreeItem(new Devices(deviceName, deviceModel, "", "", ""));
                for (int i=0; i < value.size(); i++) {
                    final TreeItem<Devices> treeItem = new TreeItem<Devices>(value.get(i));
                    rowItem.getChildren().add(treeItem);
                }
                rootItem.getChildren().add(rowItem);
            } else {
                // A lone device is added directly under the root, with no parent row.
                TreeItem rowItem = new TreeItem(value.get(0));
                rootItem.getChildren().add(rowItem);
            }
        }

        // Create name column CellFactory.
        nameTreeTableColumn.setCellFactory(new Callback<TreeTableColumn<Devices, String>, TreeTableCell<Devices, String>>() {
            @Override
            public TreeTableCell call(TreeTableColumn<Devices, String> devicesStringTreeTableColumn) {
                return new TextFieldCell();
            }
        });

        // TreeItemPropertyValueFactory reads the device property from each TreeItem's value, so
        // parent and child rows are handled alike.
        nameTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<Devices, String>("device"));

        // Model column cell values.
        modelTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<Devices, String>("model"));

        // Create ip column CellFactory.
        ipTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<Devices, String>("ip"));
        // The cell shows text and swaps in a TextField only while editing, which needs both the
        // table and the column to be editable.
        ipTreeTableColumn.setCellFactory(TextFieldTreeTableCell.forTreeTableColumn());
        ipTreeTableColumn.setEditable(true);

        // Mac column cell values.
        macTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<Devices, String>("mac"));



    }

    /**
     * The TextField is shown at all times, not only while editing; no listener is registered on
     * it, so typed text stays in the field until updateItem sets it again.
     */
    class TextFieldCell extends TreeTableCell<Devices,String> {
        private TextField textField;
        public TextFieldCell() {
            this.textField = new TextField();
        }

        @Override
        protected void updateItem(String s, boolean empty) {
            super.updateItem(s, empty);
            if (!empty) {
                textField.setText(s);
                setGraphic(textField);
            } else {
                // Empty rows get no text field.
                setGraphic(null);
            }
        }

    }
}
