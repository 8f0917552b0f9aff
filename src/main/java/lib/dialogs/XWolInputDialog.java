/*
 * Builds, but does not show, an undecorated application-modal stage owned by the main window. Its
 * content is loaded from FXML with a controller created here. The controller receives the stage,
 * the device and the tree-table row before the FXML is loaded, so these are already set when the
 * loader calls its initialize method. The caller shows the stage through getDialogStage.
 */
package lib.dialogs;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TreeTableRow;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.controllers.XWolInputDialogController;
import lib.objects.XDevice;

public class XWolInputDialog {
    private Stage inputDialog;
    private XWolInputDialogController xWolInputDialogController;

    public XWolInputDialog(XDevice object, TreeTableRow selectedRow) {
        inputDialog = new Stage();
        xWolInputDialogController = new XWolInputDialogController();

        URL fxmlURL = getClass().getResource("/style/XWolInputDialog.fxml");
        XFinderLogger.log(Level.FINE, XWolInputDialog.class.getName() + " Load XWolInputDialog FXML from: " + fxmlURL);

        ResourceBundle resources = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

        // initOwner, initStyle and initModality must all be called before the stage is first
        // shown.
        inputDialog.initOwner(XFinderGlobal.mainCaller);
        inputDialog.initStyle(StageStyle.UNDECORATED);
        inputDialog.initModality(Modality.APPLICATION_MODAL);

        try {
            xWolInputDialogController.setCaller(this.inputDialog);
            xWolInputDialogController.setSelectedDevice(object);
            xWolInputDialogController.setSelectedRow(selectedRow);

            FXMLLoader xWolInputDialogLoader = new FXMLLoader(fxmlURL, resources);
            xWolInputDialogLoader.setController(this.xWolInputDialogController);
            // If loading throws, the exception is only printed and the stage is left without a
            // scene.
            Parent xWolInputDialogScene = xWolInputDialogLoader.load();

            Scene dialogScene = new Scene(xWolInputDialogScene);
            dialogScene.getStylesheets().add(XWolInputDialog.class.getResource("/style/XDialog.css").toExternalForm());

            this.inputDialog.setScene(dialogScene);
            this.inputDialog.setResizable(false);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public Stage getDialogStage() {
        return this.inputDialog;
    }
}
