package lib.dialogs;

import java.util.ResourceBundle;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XAboutDialogController;

/**
 * The program's name, version and links; shown at once. Its controller has no close button, so
 * the stage keeps the window's own decorations.
 */
public class XAboutDialog {
    private Stage aboutDialog;

    public XAboutDialog() {
        aboutDialog = new Stage();
        aboutDialog.setTitle(ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control()).getString("about"));

        // When the view fails to load, the stage is never shown, though getDialogStage still
        // returns it.
        if (XDialogLoader.load(aboutDialog, StageStyle.UTILITY, "XAboutDialog", new XAboutDialogController())) {
            aboutDialog.show();
        }
    }

    public Stage getDialogStage() {
        return aboutDialog;
    }
}
