/*
 * FXML controller for the toolbar: FXMLLoader injects four buttons and two hyperlinks, and
 * setTableViewController attaches one click handler to each of them. The handlers get the stage
 * and table controller as they stand at that call, so setMainCaller has to come first.
 */
package lib;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class XFinderToolBarController implements Initializable {
    @FXML
    private Button searchButton;
    @FXML
    private Button systemButton;
    @FXML
    private Button monitorButton;
    @FXML
    private Button notificationButton;
    @FXML
    private Hyperlink aboutHyperlink;
    @FXML
    private Hyperlink languageHyperlink;
    private Stage mainCaller;
    private XFinderTreeTableViewController tableViewController;

    @Override
    public void initialize(URL fxml, ResourceBundle rb) {
        XFinderLogger.log(Level.FINE, XFinderToolBarController.class.getName() + " Initialize XFinderToolBarController...");
    }

    /**
     * Requires the FXML load to have finished, otherwise the fields are null. addEventHandler adds
     * rather than replaces, so a second call registers a second handler on each control and runs
     * each action twice per click.
     */
    public void setTableViewController(XFinderTreeTableViewController tableViewController) {
        this.tableViewController = tableViewController;
        XFinderToolBarEventHandler handlerButton;

        handlerButton = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, searchButton);
        searchButton.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerButton);

        handlerButton = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, systemButton);
        systemButton.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerButton);

        handlerButton = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, monitorButton);
        monitorButton.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerButton);

        handlerButton = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, notificationButton);
        notificationButton.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerButton);

        XFinderToolBarEventHandler handlerHyperlink;
        // Hyperlinks pass a null button and set the link afterwards; the handler reads whichever
        // control is non-null to get its action text.
        handlerHyperlink = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, null);
        handlerHyperlink.setHyperlink(aboutHyperlink);
        aboutHyperlink.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerHyperlink);

        handlerHyperlink = new XFinderToolBarEventHandler(mainCaller, this.tableViewController, null);
        handlerHyperlink.setHyperlink(languageHyperlink);
        languageHyperlink.addEventHandler(MouseEvent.MOUSE_CLICKED, handlerHyperlink);
    }

    public void setMainCaller(Stage mainStage) {
        mainCaller = mainStage;
    }

    /**
     * The search button and hyperlinks are left alone, so a search stays possible while the page
     * buttons are disabled.
     */
    public void setPageButtonDisabled(boolean disabled) {
        systemButton.setDisable(disabled);
        monitorButton.setDisable(disabled);
        notificationButton.setDisable(disabled);
    }
}
