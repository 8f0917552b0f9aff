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

/**
 * The loading steps XWolInputDialog follows, shared by the other dialogs: a modal stage owned by
 * the main window, the view /style/<viewName>.fxml with the given controller and the XFinder
 * bundle, and the dialog stylesheet. The controller's setters must already have been called.
 */
class XDialogLoader {
    static boolean load(Stage stage, StageStyle style, String viewName, Object controller) {
        URL fxmlURL = XDialogLoader.class.getResource("/style/" + viewName + ".fxml");
        XFinderLogger.log(Level.FINE, XDialogLoader.class.getName() + " Load " + viewName + " FXML from: " + fxmlURL);

        ResourceBundle resources = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

        // Owner, style and modality can only be set before a stage is first shown, so each stage
        // goes through here once, unshown.
        stage.initOwner(XFinderGlobal.mainCaller);
        stage.initStyle(style);
        stage.initModality(Modality.APPLICATION_MODAL);

        try {
            FXMLLoader loader = new FXMLLoader(fxmlURL, resources);
            loader.setController(controller);
            Parent root = loader.load();

            Scene dialogScene = new Scene(root);
            dialogScene.getStylesheets().add(XDialogLoader.class.getResource("/style/XDialog.css").toExternalForm());

            stage.setScene(dialogScene);
            stage.setResizable(false);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
