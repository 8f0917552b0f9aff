/*
 * Loads the toolbar layout from /style/XFinderToolBar.fxml using the localized bundle and a
 * controller created here. It then exposes the toolbar and passes the main stage and the table
 * controller on to that controller.
 */
package lib;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Background;
import javafx.stage.Stage;

public class XFinderToolBar {
    private ToolBar           toolBar;
    private String            selectedIp;
    private XFinderToolBarController toolBarController;
    private XFinderTreeTableViewController    tableViewController;

    public XFinderToolBar() {
        try {
            URL location = getClass().getResource("/style/XFinderToolBar.fxml");
            XFinderLogger.log(Level.FINE, XFinderToolBar.class.getName() + " Load XFinderToolBar FXML from: " + location);
            ResourceBundle bundle;
            bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

            toolBarController = new XFinderToolBarController();
            FXMLLoader fxmlLoader = new FXMLLoader(location, bundle);
            // The controller must be set before load so that its @FXML fields are injected and its
            // initialize method runs during load.
            fxmlLoader.setController(toolBarController);
            toolBar = fxmlLoader.load();
            toolBar.setBackground(Background.EMPTY);
            XFinderLogger.log(Level.FINE, XFinderToolBar.class.getName() + " XFinderToolBar: " + toolBar);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public XFinderToolBarController getController() {
        return toolBarController;
    }

    public void setMainCaller(Stage mainStage) {
        toolBarController.setMainCaller(mainStage);
    }

    public void setSelectedIp(String IpAddr) {
        selectedIp = IpAddr;
    }

    /**
     * Call setMainCaller first, because the controller hands the stage to its handlers only inside
     * setTableViewController.
     */
    public void setTreeTableViewController(XFinderTreeTableViewController tableViewController) {
        this.tableViewController = tableViewController;
        toolBarController.setTableViewController(this.tableViewController);
    }
}
