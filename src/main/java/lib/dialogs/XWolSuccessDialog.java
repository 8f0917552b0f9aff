/*
 * Builds an undecorated application-modal stage owned by the main window, loads its content from
 * FXML with a controller created here, and shows it at the end of the constructor. Creating an
 * instance is therefore all a caller needs to do. The stage stays private, and the only reference
 * passed out is the one given to the controller before loading.
 */
package lib.dialogs;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;
import lib.XFinderLogger;
import lib.dialogs.controllers.XWolSuccessDialogController;

public class XWolSuccessDialog {
    private Stage successDialog;
    private XWolSuccessDialogController xWolSuccessDialogController;

    public XWolSuccessDialog() {
        successDialog = new Stage();
        xWolSuccessDialogController = new XWolSuccessDialogController();

        URL fxmlURL = getClass().getResource("/style/XWolSuccessDialog.fxml");
        XFinderLogger.log(Level.FINE, XWolSuccessDialog.class.getName() + " Load XWolSuccessDialog FXML from: " + fxmlURL);

        ResourceBundle resources = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

        successDialog.initOwner(XFinderGlobal.mainCaller);
        successDialog.initStyle(StageStyle.UNDECORATED);
        successDialog.initModality(Modality.APPLICATION_MODAL);

        try {
            FXMLLoader xWolSuccessDialogLoader;

            xWolSuccessDialogController.setCaller(this.successDialog);

            xWolSuccessDialogLoader = new FXMLLoader(fxmlURL, resources);
            xWolSuccessDialogLoader.setController(this.xWolSuccessDialogController);
            Parent xWolSuccessDialogScene = xWolSuccessDialogLoader.load();

            Scene dialogScene = new Scene(xWolSuccessDialogScene);
            dialogScene.getStylesheets().add(XWolSuccessDialog.class.getResource("/style/XDialog.css").toExternalForm());

            this.successDialog.setScene(dialogScene);
            this.successDialog.setResizable(false);
            // show() is reached only when loading succeeded. On an IOException the stack trace is
            // printed and no stage appears.
            this.successDialog.show();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
