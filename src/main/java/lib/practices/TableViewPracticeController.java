/*
 * Builds a JavaFX device table. initialize reads a config resource, then wires four columns and a
 * row factory over an in-memory list of devices. Column one holds a toggle button and column four
 * a check box, each bound two-way to the boolean property the column's value factory gives for
 * that row. Column two shows the ip as text, and column three holds power and restart buttons.
 * Pressing power starts a background thread that disables the row, waits, then removes the device
 * from the shared list on the JavaFX thread, so the table updates. Rows print their device on a
 * double click or a right click.
 */
package lib.practices;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import lib.utils.JsonUtils;

public class TableViewPracticeController implements Initializable {

    @FXML
    private TableView tableView;

    @FXML
    private TableColumn tableColumn1;

    @FXML
    private TableColumn tableColumn2;

    @FXML
    private TableColumn tableColumn3;

    @FXML
    private TableColumn tableColumn4;

    private JsonUtils jsonUtils = new JsonUtils();
    private List<Devices> deviceList = null;
    /**
     * Backing list shared by the table and DeleteRowThread; because it is observable, removing a
     * device from it removes that row from the table. It must only be changed on the JavaFX
     * application thread, which is why DeleteRowThread goes through Platform.runLater.
     */
    private ObservableList<Devices> tableDeviceList = FXCollections.observableArrayList(
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D", true),
            new Devices("QSM-FF1470", "QSM", "192.168.252.163", "00:13:78:FF:14:71", "001378FF1471", false),
            new Devices("XN3002T-FF12C0", "XN3002T", "192.168.252.61", "00:13:78:FF:12:C1", "001378FF12C1", true),
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D", true),
            new Devices("QSM-FF1470", "QSM", "192.168.252.163", "00:13:78:FF:14:71", "001378FF1471", false),
            new Devices("XN3002T-FF12C0", "XN3002T", "192.168.252.61", "00:13:78:FF:12:C1", "001378FF12C1", false),
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D", false),
            new Devices("QSM-FF1470", "QSM", "192.168.252.163", "00:13:78:FF:14:71", "001378FF1471", false),
            new Devices("XN3002T-FF12C0", "XN3002T", "192.168.252.61", "00:13:78:FF:12:C1", "001378FF12C1", false),
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D", false),
            new Devices("QSM-FF1470", "QSM", "192.168.252.163", "00:13:78:FF:14:71", "001378FF1471", false),
            new Devices("XN3002T-FF12C0", "XN3002T", "192.168.252.61", "00:13:78:FF:12:C1", "001378FF12C1", false),
            new Devices("XN3002T-B70", "XN3002T", "192.168.214.71", "00:13:78:EE:B8:3D", "001378EEB83D", false) );

    /**
     * FXMLLoader calls this after injection, so createTable can use the columns; a failure in
     * getDevices only prints a stack trace and the table is still built.
     */
    public void initialize(URL url, ResourceBundle resourceBundle){
        System.out.println("initialize");
        getDevices();
        createTable();
    }

    /**
     * Any IOException, including a missing resource, is printed and swallowed here, so initialize
     * carries on to createTable.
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
     * Joins the resource's lines with no separator, so "a\nb" becomes "ab". getResourceAsStream
     * returns null for a missing path, which is thrown as FileNotFoundException.
     */
    private String readFile(String path) throws IOException {
        // A leading slash makes the path resolve from the classpath root rather than from this
        // class's package.
        InputStream inputStream = getClass().getResourceAsStream(path);
        if (inputStream == null) {
            throw new FileNotFoundException(path);
        }
        // With no charset given, InputStreamReader decodes with the platform default charset.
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
            // Closing the BufferedReader also closes the wrapped reader and the resource stream,
            // and the finally block runs even when readLine throws.
            br.close();
        }
    }

    /**
     * Cell factories build the control inside each cell, and value factories pick the property
     * each cell shows. Editable is switched on at the end because the check box and toggle cells
     * disable themselves unless the table, the column and the cell are all editable.
     */
    private void createTable() {

        tableColumn1.setStyle("-fx-alignment: CENTER;");

            // JavaFX reuses cells as rows scroll, so each WolButtonCell is built once and then
            // rebound in updateItem for whatever row it is given.
            tableColumn1.setCellFactory(new Callback<TableColumn<Devices, Boolean>, TableCell<Devices, Boolean>>() {
                @Override
                public TableCell call(TableColumn<Devices, Boolean> tableColumn) {
                    return new WolButtonCell();
                }
            });

        // PropertyValueFactory calls wolProperty() on each Devices item if it exists; only when
        // that returns a BooleanProperty does WolButtonCell bind its toggle two-way, because a
        // value read from a plain getter is wrapped read-only.
        tableColumn1.setCellValueFactory(new PropertyValueFactory<>("wol"));

        tableColumn2.setStyle("-fx-alignment: CENTER-LEFT;");
        // Column two has no cell factory, so the default cell shows the ip value as plain text.
        tableColumn2.setCellValueFactory(new PropertyValueFactory<Devices, String>("ip"));

        // Column three has no value factory, so its cells carry no device item; the power handler
        // reads the device from the cell's row instead.
        tableColumn3.setCellFactory(new Callback<TableColumn<Devices, Devices>, TableCell<Devices, Devices>>(){
            @Override
            public TableCell call(TableColumn<Devices, Devices> devicesDevicesTableColumn) {
                return new PowerButtonsCell();
            }
        });

        tableColumn4.setStyle("-fx-alignment: CENTER;");
        tableColumn4.setCellFactory(new Callback<TableColumn<Devices, Boolean>, TableCell<Devices, Boolean>>() {
            @Override
            public TableCell call(TableColumn<Devices, Boolean> tableColumn) {
                return new NasCheckBoxCell();
            }
        });

        // Same lookup as column one, here for a nasProperty() that NasCheckBoxCell binds its check
        // box to.
        tableColumn4.setCellValueFactory(new PropertyValueFactory<>("nas"));

        // add RowFactory
        tableView.setRowFactory(new Callback<TableView<Devices>, TableRow<Devices>>() {
            @Override
            public TableRow<Devices> call(TableView<Devices> devicesTableView) {
                return new DeviceRow();
            }
        });

        // The table shows this list itself, so the removal in DeleteRowThread shows up in the
        // table at once.
        tableView.setItems(tableDeviceList);
        // Without this, every check box and toggle button stays disabled, since their disable
        // bindings require the table to be editable.
        tableView.setEditable(true);

        // Prints -1, the default, unless a fixed cell size has been set on the table.
        System.out.println(tableView.getFixedCellSize());
    }

    /**
     * One CheckBox is created per cell and rebound to a different row's boolean each time the cell
     * is reused.
     */
    class NasCheckBoxCell<S,T> extends TableCell<S,T> {
        private final CheckBox nasCheckBox;
        /**
         * The property the check box is bound to now; it is kept so updateItem can unbind it
         * before binding the next row. Without that step a reused cell would stay tied to every
         * row it had shown, and one click would change them all.
         */
        private ObservableValue<Boolean> booleanProperty;

        public NasCheckBoxCell() {

            this.nasCheckBox = new CheckBox();
            // The handler only prints the state; the row's value itself changes through the
            // two-way binding.
            nasCheckBox.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    System.out.println(actionEvent);

                    if (nasCheckBox.isSelected()) {
                        System.out.println("nasCheckBox is selected.");
                    } else {
                        System.out.println("nasCheckBox is not selected.");
                    }
                }
            });
        }

        /**
         * Optional override: when set, it maps a row index to the boolean to bind, and when null
         * getSelectedProperty falls back to the column's cell value.
         */
        private ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallback = new SimpleObjectProperty<Callback<Integer, ObservableValue<Boolean>>>(this, "selectedStateCallback");

        public final ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallbackProperty() {
            return selectedStateCallback;
        }

        public final void setSelectedStateCallback(Callback<Integer, ObservableValue<Boolean>> value) {
            selectedStateCallbackProperty().set(value);
        }

        public final Callback<Integer, ObservableValue<Boolean>> getSelectedStateCallback() {
            return selectedStateCallbackProperty().get();
        }

        /**
         * Called whenever the cell is given another row or item; empty cells below the data get no
         * graphic, so they show nothing.
         */
        @Override protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            if (!empty) {
                setGraphic(nasCheckBox);

                // instanceof is false for null, so on the first call there is nothing to unbind
                // and this step is skipped.
                if (booleanProperty instanceof BooleanProperty) {
                    nasCheckBox.selectedProperty().unbindBidirectional((BooleanProperty) booleanProperty);
                }

                // Get the new booleanProperty corresponding to the current index in the
                // appropriate way, and both enable/disable the check box as well as
                // set the currently selected state.
                ObservableValue<?> obsBoolean = getSelectedProperty();

                // Only a writable BooleanProperty can be bound two-way; any other value leaves the
                // check box unbound for this row.
                if (obsBoolean instanceof BooleanProperty) {
                    booleanProperty = (ObservableValue<Boolean>) obsBoolean;

                    nasCheckBox.selectedProperty().bindBidirectional((BooleanProperty) booleanProperty);
                }

                // Bind the TableCell's editable property to the check box's disability.
                // The additional bindings are for the case where the get(index)
                // method returns a constant value. In this case the table cells
                // are not recreated if the constant value changes and therfore we have to
                // depend explicitely on the changes of the table's and the column's
                // editable property.
                nasCheckBox.disableProperty().bind(Bindings.not(
                        getTableView().editableProperty().and(
                                getTableColumn().editableProperty()).and(
                                editableProperty()
                        )));

            } else {
                setGraphic(null);
            }
        }

        /**
         * Example: with no callback and the cell at index 3, this returns the column's
         * value-factory result for row 3, the nas property of that device.
         */
        private ObservableValue<?> getSelectedProperty() {
            return getSelectedStateCallback() != null ?
                    getSelectedStateCallback().call(getIndex()) :
                    getTableColumn().getCellObservableValue(getIndex());
        }
    }

    /**
     * Same binding scheme as NasCheckBoxCell, with an image ToggleButton in place of the check
     * box.
     */
    class WolButtonCell<S,T> extends TableCell<S,T> {
        private ToggleButton wolToggleButton;
        private ObservableValue<Boolean> booleanProperty;

        public WolButtonCell() {
            wolToggleButton = new ToggleButton();
            // ImageView treats the string as a URL; a path with no scheme is looked up on the
            // classpath.
            wolToggleButton.setGraphic(new ImageView("/images/toolBtn_wake.png"));
            // Caps the button at 25 by 25 so it does not make the row taller.
            wolToggleButton.setMaxSize(25,25);
            wolToggleButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    System.out.println(actionEvent);

                    if (wolToggleButton.isSelected()) {
                        System.out.println("wolToggleButton is selected.");
                    } else {
                        System.out.println("wolToggleButton is not selected.");
                    }
                }
            });
        }

        private ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallback = new SimpleObjectProperty<Callback<Integer, ObservableValue<Boolean>>>(this, "selectedStateCallback");

        public final ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallbackProperty() {
            return selectedStateCallback;
        }

        public final void setSelectedStateCallback(Callback<Integer, ObservableValue<Boolean>> value) {
            selectedStateCallbackProperty().set(value);
        }

        public final Callback<Integer, ObservableValue<Boolean>> getSelectedStateCallback() {
            return selectedStateCallbackProperty().get();
        }

        @Override protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            // Filled rows print the bound value before the graphic is set; empty rows fall to the
            // else branch and lose the button.
            if (!empty) {
                System.out.println("======================");
                System.out.println(item);
                setGraphic(wolToggleButton);

                // Same rule as in NasCheckBoxCell: drop the previous row's binding first, so
                // toggling affects only the row shown now.
                if (booleanProperty instanceof BooleanProperty) {
                    wolToggleButton.selectedProperty().unbindBidirectional((BooleanProperty) booleanProperty);
                }

                // Get the new booleanProperty corresponding to the current index in the
                // appropriate way, and both enable/disable the toggle button as well as
                // set the currently selected state.
                ObservableValue<?> obsBoolean = getSelectedProperty();

                if (obsBoolean instanceof BooleanProperty) {
                    booleanProperty = (ObservableValue<Boolean>) obsBoolean;

                    wolToggleButton.selectedProperty().bindBidirectional((BooleanProperty) booleanProperty);
                }

                // Bind the TableCell's editable property to the toggle button's disability.
                // The additional bindings are for the case where the get(index)
                // method returns a constant value. In this case the table cells
                // are not recreated if the constant value changes and therfore we have to
                // depend explicitely on the changes of the table's and the column's
                // editable property.
                wolToggleButton.disableProperty().bind(Bindings.not(
                        getTableView().editableProperty().and(
                                getTableColumn().editableProperty()).and(
                                editableProperty()
                        )));
            } else {
                setGraphic(null);
            }
        }

        /**
         * With no callback this is the column's value for this cell's index, here the device's wol
         * property.
         */
        private ObservableValue<?> getSelectedProperty() {
            return getSelectedStateCallback() != null ?
                    getSelectedStateCallback().call(getIndex()) :
                    getTableColumn().getCellObservableValue(getIndex());
        }

    }

    /**
     * The button box is built once per cell and reused across rows; the buttons act on whatever
     * row the cell shows when clicked.
     */
    class PowerButtonsCell extends TableCell<Devices,Devices> {

        private HBox hBox;
        private Button powerButton;
        private Button restartButton;

        PowerButtonsCell() {
            powerButton = new Button();
            powerButton.setGraphic(new ImageView("/images/toolBtn_power.png"));
            powerButton.setMaxSize(25, 25);
            // Background.EMPTY removes the painted button background so only the image shows; the
            // restart button keeps its default background.
            powerButton.setBackground(Background.EMPTY);

            powerButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    TableView tableView = getTableView();
                    // The row's item is read at click time, so it is the device the reused row
                    // shows now, not the one it showed when the cell was created.
                    TableRow tableRow = getTableRow();
                    Devices device = (Devices) tableRow.getItem();

                    System.out.println(event);
                    System.out.println(device);

                    // The removal runs on its own thread, so the five-second sleep leaves the
                    // JavaFX application thread free.
                    new Thread(new DeleteRowThread(device, tableRow)).start();
                }
            });

            restartButton = new Button();
            restartButton.setGraphic(new ImageView("/images/toolBtn_restart.png"));
            restartButton.setMaxSize(25, 25);
            // Restart only prints the event.
            restartButton.setOnAction(event -> {
                System.out.println(event);
            });

            // Both buttons sit centred in one HBox, 5 pixels apart, which becomes the graphic of
            // each filled cell.
            hBox = new HBox();
            hBox.setAlignment(Pos.CENTER);
            hBox.setSpacing(5);
            hBox.getChildren().addAll(powerButton, restartButton);
        }

        @Override
        protected void updateItem(Devices devices, boolean empty) {
            super.updateItem(devices, empty);

            // Empty rows below the last device get no buttons.
            if (!empty) {
                setGraphic(hBox);
            } else {
                setGraphic(null);
            }
        }
    }

    /**
     * Disables the row, waits five seconds, then removes the device from the backing list, which
     * removes it from the table, and enables the row again, which the table reuses for another
     * device.
     */
    class DeleteRowThread implements Runnable {

        /**
         * Captured when the click happens, so the row being reused for another device afterwards
         * does not change which device is removed.
         */
        private Devices deleteDevice;
        private TableRow tableRow;


        DeleteRowThread(Devices device, TableRow tableRow) {
            this.deleteDevice = device;
            this.tableRow = tableRow;
        }

        @Override
        public void run() {
            try {
                // Controls may only be changed on the JavaFX thread, so disabling is posted there
                // and can run a moment after the sleep has begun.
                Platform.runLater(() -> tableRow.setDisable(true));
                // If the thread is interrupted during the sleep, the catch prints the trace; the
                // row then stays disabled and the device stays in the list.
                Thread.sleep(5000);
                // Both steps run on the JavaFX thread because tableDeviceList backs the table;
                // remove(Object) drops the first element equal to deleteDevice.
                Platform.runLater(() -> {
                    tableDeviceList.remove(deleteDevice);
                    tableRow.setDisable(false);
                });

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row type supplied by the row factory; clicks anywhere on the row, including on empty rows
     * below the data, reach this handler.
     */
    class DeviceRow extends TableRow<Devices> {
        DeviceRow() {
            this.setOnMouseClicked(event -> {
                // On a quick pair of clicks the first click has count 1 and goes to the else
                // branch; the second has count 2 and prints the device, but only on a filled row.
                if (event.getClickCount() == 2 && (! this.isEmpty())) {
                    Devices rowData = this.getItem();
                    System.out.println(rowData);
                } else if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
                    if (event.getButton() == MouseButton.SECONDARY) {
                        Devices rowData = this.getItem();
                        System.out.println(rowData);
                    }
                }
            });
        }
    }
}
