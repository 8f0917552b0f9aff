/*
 * Drives the device tree table. setTreeTableView ties each column to an XDevice property by name
 * and installs custom cells: a hyperlink for the cloud link, a toggle for wake-on-LAN pinning, and
 * a stack of power buttons and status boxes. It also adds a selection listener that enables or
 * disables the tool bar's page buttons and a row factory that handles double-clicks and the
 * context menu, and finally starts the SLP device search. The bundle, status bar and tool bar must
 * be set before setTreeTableView, because the cells, the listener and the search read them. The
 * static deviceList is shared by every instance and saved whenever a wake-on-LAN toggle is
 * clicked.
 */
package lib;

import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableNumberValue;
import javafx.beans.value.ObservableStringValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import lib.dialogs.XLoginDialog;
import lib.dialogs.XWaitingDialog;
import lib.dialogs.XWolInputDialog;
import lib.objects.XDevice;
import lib.utils.SlpUtils;

public class XFinderTreeTableViewController {
    
    /**
     * Injected by the FXML loader, then overwritten by setTreeTableView with the view that the
     * load returned.
     */
    @FXML
    private TreeTableView xTreeTableView;
    
    @FXML
    private TreeTableColumn wolTreeTableColumn;
    
    @FXML
    private TreeTableColumn deviceNameTreeTableColumn;
    
    @FXML
    private TreeTableColumn modelTreeTableColumn;
    
    @FXML
    private TreeTableColumn ipTreeTableColumn;
    
    @FXML
    private TreeTableColumn qsanCloudTreeTableColumn;
    
    @FXML
    private TreeTableColumn macTreeTableColumn;
    
    @FXML
    private TreeTableColumn versionTreeTableColumn;
    
    @FXML
    private TreeTableColumn notificationTreeTableColumn;
    
    @FXML
    private TreeTableColumn powerTreeTableColumn;
    
    private String selectedIp = null;
    
    private String selectedMac = null;
    
    /**
     * PowerButtonsCell constructors read this bundle for tooltips and dialog titles, so it must be
     * non-null before the table creates its first power cell.
     */
    private ResourceBundle bundle = null;
    
    private XFinderStatusBar statusBar = null;
    
    private XFinderToolBar toolBar = null;
    
    /**
     * Kept in step with the table selection by the listener in setTreeTableView, and set to null
     * when the selection clears.
     */
    private XDevice selectedDevice = null;
    
    /**
     * A single waiting dialog, created with the controller and handed to the SLP search.
     */
    private XWaitingDialog xWaitingDialog = new XWaitingDialog();

    /**
     * Static, so all controllers share one list; the wake-on-LAN toggle handler passes it whole to
     * savePinnedDevice.
     */
    public static ObservableList<XDevice> deviceList = FXCollections.observableArrayList();
    
    public XDevice getSelectedDevice() {
        return this.selectedDevice;
    }
    
    public XFinderStatusBar getStatusBar() {
        return this.statusBar;
    }
    
    public XFinderToolBar getToolBar() {
        return this.toolBar;
    }
    
    public TreeTableView getXFinderTreeTableView() {
        return this.xTreeTableView;
    }
    
    public void setSelectedDevice(XDevice device) {
        this.selectedDevice = device;
    }
    
    public void setStatusBar(XFinderStatusBar xFinderStatusBar) {
        this.statusBar = xFinderStatusBar;
    }
    
    public void setToolBar(XFinderToolBar xFinderToolBar) {
        this.toolBar = xFinderToolBar;
    }
    
    public void setResourceBundle(ResourceBundle res) {
        this.bundle = res;
    }
    
    /**
     * Must run once, after load and after the bundle, status bar and tool bar setters, since it
     * configures the injected columns and then starts the search with the current status bar.
     */
    public void setTreeTableView(TreeTableView treeTableView) {
        this.xTreeTableView = treeTableView;
        // An empty label replaces the default placeholder text shown when the table has no rows.
        xTreeTableView.setPlaceholder(new Label(""));
        // The tree column is the one that draws the expand arrows and indentation for child
        // devices.
        xTreeTableView.setTreeColumn(deviceNameTreeTableColumn);// set deviceName Column as tree column
        
        qsanCloudTreeTableColumn.setStyle("-fx-alignment: CENTER;");
        // TreeItemPropertyValueFactory looks for a qlinkProperty() method on the device; the
        // hyperlink cell binds its disabled state only when that lookup yields a StringProperty.
        qsanCloudTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("qlink"));
        // Cells made by these factories are reused as the table scrolls, which is why each custom
        // cell re-reads and rebinds its row's property in updateItem.
        qsanCloudTreeTableColumn.<String>setCellFactory(new Callback<TreeTableColumn<XDevice, String>, TreeTableCell<XDevice, String>>() {
            @Override
            public TreeTableCell call(TreeTableColumn<XDevice, String> p) {
                return new HyperlinkCell<>();
            }
        });  // set HyperlinkCell for qsanCloudTreeTableColumn
        
        wolTreeTableColumn.setStyle("-fx-alignment: CENTER;"); // column data center align
        wolTreeTableColumn.<Boolean>setCellFactory(new Callback<TreeTableColumn<XDevice, Boolean>, TreeTableCell<XDevice, Boolean>>() {
            @Override
            public TreeTableCell call(TreeTableColumn<XDevice, Boolean> col) {
                return new WolButtonCell<>();
            }
        }); // set WolButtonCell for WolTreeTableColumn
        // The toggle cell binds bidirectionally only when the wol property it gets here is a
        // BooleanProperty; a read-only value leaves the toggle unbound.
        wolTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("wol"));
        // set powerTreeTableColumn (powerStatus)
        powerTreeTableColumn.setStyle("-fx-alignment: CENTER;"); // column data center align
        // The power cell expects an IntegerProperty with status codes 0 to 4, which it maps to its
        // stacked boxes.
        powerTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("power"));
        powerTreeTableColumn.<Integer>setCellFactory(new Callback<TreeTableColumn<XDevice, Integer>, TreeTableCell<XDevice, Integer>>() {
            @Override
            public TreeTableCell call(TreeTableColumn<XDevice, Integer> col) {
                return new PowerButtonsCell();
            }
        });
        deviceNameTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        deviceNameTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("deviceName"));
        modelTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        modelTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("model"));
        ipTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        ipTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("ip"));
        macTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        macTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("mac"));
        versionTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        versionTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("firmwareVersion"));
        notificationTreeTableColumn.setStyle("-fx-alignment: CENTER-LEFT;");
        notificationTreeTableColumn.setCellValueFactory(new TreeItemPropertyValueFactory<>("notification"));
                
        // Reacts to selection changes, including those caused by keyboard navigation, not only
        // mouse clicks.
        xTreeTableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<XDevice>>() { // set ChangeListener for add one click event
            @Override
            public void changed(ObservableValue<? extends TreeItem<XDevice>> observable, TreeItem<XDevice> oldValue, TreeItem<XDevice> newValue) {
                TreeItem treeItem = observable.getValue();
                if (treeItem == null) {
                    // Nothing selected, as after a new search: the page buttons ask for a device.
                    selectedDevice = null;
                    toolBar.getController().setPageButtonDisabled(false);
                    return;
                }
                // The device cast here and the selectedDevice assigned below come from the same
                // selected item.
                XDevice device = (XDevice) treeItem.getValue();
                
                // set selected device
                selectedDevice = observable.getValue().getValue();
                
                // set button disable false or true
                boolean enablePageButton = XFinderGlobal.checkActionSupport(device.getDeviceType(), device.getFirmwareVersion(), "toolbar");
                // checkActionSupport reports whether the action is supported, so it is negated
                // because setPageButtonDisabled takes a disabled flag.
                toolBar.getController().setPageButtonDisabled(!enablePageButton);
            }
        });
        
        // Needed so the wake-on-LAN toggles start enabled, since each one is disabled unless the
        // table, column and cell are all editable.
        xTreeTableView.setEditable(true);
        xTreeTableView.setRowFactory(new Callback<TreeTableView<XDevice>, TreeTableRow<XDevice>>() {
            @Override
            public TreeTableRow<XDevice> call(TreeTableView<XDevice> tableView) {
                return new DeviceRow<>();
            }
        });
        
        // create SlpUtils Object and search qsan device
        SlpUtils slpUtils = new SlpUtils(xTreeTableView, xWaitingDialog, statusBar);
        XFinderLogger.log(Level.FINE, XFinderTreeTableViewController.class.getName() + " Create Slp util Object: " + slpUtils);
        // The search starts only after the cell factories, listener and row factory are in place,
        // so the devices it finds are drawn with the custom cells.
        slpUtils.searchQsanDevice();
    }
    
    /**
     * Shows the cell value as a clickable link that opens in the browser, and is disabled while
     * the device's qlink value is the placeholder "--".
     */
    class HyperlinkCell<S, T> extends TreeTableCell<S, T> {
        private Hyperlink hyperlink;

        private ObservableStringValue qlinkProperty;
        
        /**
         * One Hyperlink is built per cell and reused for whichever row the cell displays.
         */
        public HyperlinkCell() {
            hyperlink = new Hyperlink();
            hyperlink.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    String qsanLink = hyperlink.getText();
                    XFinderLogger.log(Level.FINE, HyperlinkCell.class.getName() + " Pressed hyperlink: " + e);
                    XFinderLogger.log(Level.FINE, HyperlinkCell.class.getName() + " Qsan cloud link: " + qsanLink);
                    if (!qsanLink.startsWith("http")) {
                        XFinderGlobal.showInBrowser("http://" + qsanLink);
                    } else {
                        XFinderGlobal.showInBrowser(qsanLink);
                    }
                }
            });
        }

        /**
         * On each reuse, the cell fetches the current row's property and rebinds; bind() replaces
         * the earlier binding, so the link follows only the row now shown.
         */
        @Override protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            if (!empty) {
                ObservableValue qlinkProperty = getQlinkProperty();
                if (qlinkProperty instanceof StringProperty) {
                    this.qlinkProperty = (ObservableStringValue) qlinkProperty;
                    // qlink is "--", disable hyperlink
                    hyperlink.disableProperty().bind(Bindings.equal(this.qlinkProperty, "--"));
                }
                // The text is set even when the value is "--", so the placeholder still shows,
                // only as a disabled link.
                hyperlink.setText(item.toString());
                setGraphic(hyperlink);
            } else {
                setGraphic(null);
            }
        }
        
        /**
         * Returns the observable that the column's value factory gives for this row, so the cell
         * can bind to the device's live property instead of to a copied value.
         */
        private ObservableValue<?> getQlinkProperty() {
            return getTableColumn().getCellObservableValue(getIndex());
        }
    }
    
    /**
     * Shows a borderless toggle whose selected state is bound both ways to the row device's wol
     * property.
     */
    class WolButtonCell<S, T> extends TreeTableCell<S, T> {
        private ToggleButton wolToggleButton;
        
        private ObservableValue<Boolean> booleanProperty;
        
        private ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallback =
                new SimpleObjectProperty<Callback<Integer, ObservableValue<Boolean>>>(this, "selectedStateCallback");
        
        public WolButtonCell() {
            wolToggleButton = new ToggleButton();
            wolToggleButton.setId("wolToggleButton");
            wolToggleButton.setBackground(Background.EMPTY);
            wolToggleButton.setPrefSize(20, 20);
            // ToggleButton flips its selected state before firing the action, so the bound wol
            // property already holds the new value when the whole device list is saved.
            wolToggleButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    System.out.println(e);
                    System.out.println(wolToggleButton.isSelected());
                    TreeTableRow treeTableRow = getTreeTableRow();
                    XDevice device = (XDevice) treeTableRow.getItem();
                    System.out.println(device);
                    XFinderGlobal.savePinnedDevice(deviceList);
                }
                
            });
        }
        
        public final ObjectProperty<Callback<Integer, ObservableValue<Boolean>>> selectedStateCallbackProperty() {
            return selectedStateCallback;
        }
        
        public final void setSelectedStateCallback(Callback<Integer, ObservableValue<Boolean>> callback) {
            selectedStateCallbackProperty().set(callback);
        }
        
        public final Callback<Integer, ObservableValue<Boolean>> getSelectedStateCallback() {
            return selectedStateCallbackProperty().get();
        }
        
        /**
         * Cells are reused across rows, so the binding to the previous row's property is removed
         * before binding the new one; otherwise clicking one toggle would change two devices.
         */
        @Override protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);

            if (!empty) {
                
                // The toggle is shown even when the property is not a BooleanProperty; it then
                // stays unbound.
                setGraphic(wolToggleButton);
                if (booleanProperty instanceof BooleanProperty) {
                    wolToggleButton.selectedProperty().unbindBidirectional((BooleanProperty) booleanProperty);
                }
                ObservableValue selectedProperty = getSelectedProperty();
                if (selectedProperty instanceof BooleanProperty) {
                    booleanProperty = selectedProperty;
                    wolToggleButton.selectedProperty().bindBidirectional((BooleanProperty) booleanProperty);
                }
                // disabled unless the table, the column and the cell are all editable
                wolToggleButton.disableProperty().bind(Bindings.not(
                                      getTreeTableView().editableProperty().and(
                                      getTableColumn().editableProperty()).and(
                                      editableProperty()))
                            );
            } else {
                setGraphic(null);
            }
        }
        
        private ObservableValue<?> getSelectedProperty() {
            return getTableColumn().getCellObservableValue(getIndex());
        }
    }
    
    /**
     * Shows, for one device, either power action buttons or a busy indicator, chosen by the
     * integer power status of the row.
     */
    class PowerButtonsCell extends TreeTableCell<XDevice, Integer> {
        
        private StackPane stackPane;
        
        private HBox powerOnHBox, powerOffHBox, restartHBox, shutdownHBox, 
                bootingHBox, uploadHBox, upgradeHBox;
        
        private ImageView restartLoadingIcon, shutdownLoadingIcon, bootingLoadingIcon, 
                uploadLoadingIcon, upgradeLoadingIcon;
        
        private Label restartLabel, shutdownLabel, bootingLabel, uploadLabel, upgradeLabel;
        
        private Tooltip powerTooltip, wolTooltip, restartTooltip;
        
        private Button powerButton, wolButton, restartButton, restartDisableButton;
        
        private ObservableNumberValue powerStatusProperty;
        
        /**
         * Reads the enclosing controller's bundle, so constructing this cell fails if
         * setResourceBundle has not been called.
         */
        public PowerButtonsCell() {
            powerTooltip = new Tooltip(bundle.getString("shutdown"));
            wolTooltip = new Tooltip(bundle.getString("powerOn"));
            restartTooltip = new Tooltip(bundle.getString("restart"));
            
            powerButton = new Button();
            powerButton.setGraphic(new ImageView("/images/toolBtn_power.png"));
            powerButton.setPrefSize(20, 20);
            powerButton.setTooltip(powerTooltip);
            // Each handler reads the device from the row at click time rather than at
            // construction, because the cell and row are reused for other devices.
            powerButton.setOnAction(e->{
                System.out.println(e);
                TreeTableRow treeTableRow = getTreeTableRow();
                XDevice device = (XDevice) treeTableRow.getItem();
                new XLoginDialog(bundle.getString("shutdown"), device, treeTableRow);
            });
            
            wolButton = new Button();
            wolButton.setGraphic(new ImageView("/images/toolBtn_wake.png"));
            wolButton.setPrefSize(20, 20);
            wolButton.setTooltip(wolTooltip);
            wolButton.setOnAction(e->{
                System.out.println(e);
                TreeTableRow treeTableRow = getTreeTableRow();
                XDevice device = (XDevice) treeTableRow.getItem();
                // The wake dialog is shown here through its stage, while the login dialogs for
                // shutdown and restart are only constructed in this class.
                new XWolInputDialog(device, treeTableRow).getDialogStage().show();
            });
            
            restartButton = new Button();
            restartButton.setGraphic(new ImageView("/images/toolBtn_restart.png"));
            restartButton.setPrefSize(20, 20);
            restartButton.setTooltip(restartTooltip);
            restartButton.setOnAction(e->{
                System.out.println(e);
                TreeTableRow treeTableRow = getTreeTableRow();
                XDevice device = (XDevice) treeTableRow.getItem();
                new XLoginDialog(bundle.getString("restart"), device, treeTableRow);
            });
            
            // A permanently disabled restart icon that keeps the powered-off box the same
            // two-button width as the powered-on box.
            restartDisableButton = new Button();
            restartDisableButton.setGraphic(new ImageView("/images/toolBtn_restart_disable.png"));
            restartDisableButton.setPrefSize(20, 20);
            restartDisableButton.setDisable(true);
            
            // Powered on: shutdown and restart buttons side by side.
            powerOnHBox = new HBox();
            powerOnHBox.setAlignment(Pos.CENTER);
            powerOnHBox.setSpacing(5);
            powerOnHBox.getChildren().addAll(powerButton, restartButton);
            
            // Powered off: a wake button beside the disabled restart icon.
            powerOffHBox = new HBox();
            powerOffHBox.setAlignment(Pos.CENTER);
            powerOffHBox.setSpacing(5);
            powerOffHBox.getChildren().addAll(wolButton, restartDisableButton);
            
            // status
            restartLoadingIcon = new ImageView(new Image("/images/ic_loading_flower_grey_bgWhite_24x24.gif"));
            shutdownLoadingIcon = new ImageView(new Image("/images/ic_loading_flower_grey_bgWhite_24x24.gif"));
            bootingLoadingIcon = new ImageView(new Image("/images/ic_loading_flower_grey_bgWhite_24x24.gif"));
            uploadLoadingIcon = new ImageView(new Image("/images/ic_loading_flower_grey_bgWhite_24x24.gif"));
            upgradeLoadingIcon = new ImageView(new Image("/images/ic_loading_flower_grey_bgWhite_24x24.gif"));
            
            restartLabel = new Label("restarting...");
            shutdownLabel = new Label("shutting down...");
            bootingLabel = new Label("booting...");
            uploadLabel = new Label("uploading...");
            upgradeLabel = new Label("upgrading...");
            
            shutdownHBox = new HBox();
            shutdownHBox.setSpacing(6);
            shutdownHBox.setPrefHeight(40);
            shutdownHBox.setAlignment(Pos.CENTER_LEFT);
            shutdownHBox.getChildren().addAll(restartLoadingIcon, shutdownLabel);
            
            restartHBox = new HBox();
            restartHBox.setSpacing(6);
            restartHBox.setAlignment(Pos.CENTER_LEFT);
            restartHBox.getChildren().addAll(shutdownLoadingIcon, restartLabel);
            
            bootingHBox = new HBox();
            bootingHBox.setSpacing(6);
            bootingHBox.setAlignment(Pos.CENTER_LEFT);
            bootingHBox.getChildren().addAll(bootingLoadingIcon, bootingLabel);
            
            uploadHBox = new HBox();
            uploadHBox.setSpacing(6);
            uploadHBox.setVisible(false);
            uploadHBox.setAlignment(Pos.CENTER_LEFT);
            uploadHBox.getChildren().addAll(uploadLoadingIcon, uploadLabel);
            
            upgradeHBox = new HBox();
            upgradeHBox.setSpacing(6);
            upgradeHBox.setVisible(false);
            upgradeHBox.setAlignment(Pos.CENTER_LEFT);
            upgradeHBox.getChildren().addAll(upgradeLoadingIcon, upgradeLabel);
            
            // All boxes are overlaid in one StackPane; the visibility bindings in updateItem
            // decide which one is seen.
            stackPane = new StackPane();
            stackPane.getChildren().addAll(powerOnHBox, powerOffHBox, restartHBox, shutdownHBox, bootingHBox, uploadHBox, upgradeHBox);
        }
        
        @Override
        protected void updateItem(Integer t, boolean empty) {
            super.updateItem(t, empty);

            if (!empty) {
                setGraphic(stackPane);
                ObservableValue powerStatusProperty = getPowerStatusProperty();
                if (powerStatusProperty instanceof IntegerProperty) {
                    this.powerStatusProperty = (ObservableNumberValue) powerStatusProperty;
                    
                    // Status mapping: 0 off, 1 on, 2 restarting, 3 shutting down, 4 booting. For
                    // example, status 2 leaves only the restart spinner box visible, and a value
                    // outside 0 to 4 hides all five bound boxes.
                    powerOffHBox.visibleProperty().bind(Bindings.equal(this.powerStatusProperty, 0));
                    powerOnHBox.visibleProperty().bind(Bindings.equal(this.powerStatusProperty, 1));
                    restartHBox.visibleProperty().bind(Bindings.equal(this.powerStatusProperty, 2));
                    shutdownHBox.visibleProperty().bind(Bindings.equal(this.powerStatusProperty, 3));
                    bootingHBox.visibleProperty().bind(Bindings.equal(this.powerStatusProperty, 4));
                }
            } else {
                setGraphic(null);
            }
        }
        
        private ObservableValue<?> getPowerStatusProperty() {
            return getTableColumn().getCellObservableValue(getIndex());
        }
    }
    
    /**
     * A table row that opens the device's web page on double-click and shows a context menu on
     * right-click when the device type and firmware allow it.
     */
    class DeviceRow<T> extends TreeTableRow<T> {
        
        /**
         * One menu per row, re-pointed at the row's current device on every click.
         */
        private XFinderMenu xFinderMenu;
        
        public DeviceRow() {
            xFinderMenu = new XFinderMenu();
            
            // The menu is given the row's current device and row on every click, before the click
            // type is examined, so the menu always refers to the device under the pointer.
            this.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    XDevice selectedItem = (XDevice) getItem();

                    xFinderMenu.setSelectedDevice(selectedItem);
                    xFinderMenu.setSelectedRow(DeviceRow.this);
                    xFinderMenu.setEventHandler();

                    if (mouseEvent.getClickCount() == 2 && (!DeviceRow.this.isEmpty())) {
                        XFinderGlobal.showInBrowser("http://" + selectedItem.getIp() + ":" + selectedItem.getHttpPort());
                    } else if (mouseEvent.getEventType() == MouseEvent.MOUSE_CLICKED && mouseEvent.getButton() == MouseButton.SECONDARY
                            && selectedItem != null) {
                        // The menu appears only when checkActionSupport allows the
                        // "rightclickMenu" action for this device type and firmware; otherwise the
                        // right-click does nothing.
                        if (XFinderGlobal.checkActionSupport(selectedItem.getDeviceType(), selectedItem.getFirmwareVersion(), "rightclickMenu")) {
                            xFinderMenu.show(DeviceRow.this, mouseEvent.getScreenX(), mouseEvent.getScreenY());
                        }
                    } else {
                        // Any other click, such as a single left click or a right-click on an
                        // empty row, hides the menu.
                        xFinderMenu.hide();
                    }
                }
            });
        }
                
        /**
         * bind() replaces the previous binding, so a reused row follows the power status of the
         * device it now shows.
         */
        @Override protected void updateItem(T t, boolean empty) {
            super.updateItem(t, empty);

            if (!empty) {
                // disable the row while the device is shutting down (power status 3)
                disableProperty().bind(Bindings.equal(((XDevice) getItem()).powerProperty(), 3));
            } else {
                setGraphic(null);
            }
        }
        
        public void getPowerCellData() {
            Object obj = getTreeTableView().getTreeColumn().getCellData(getIndex());
            
            System.out.println(obj);
        }
    }
}
