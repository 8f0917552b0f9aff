/*
 * Controller for an about dialog. Once FXML loading injects the labels and links, initialize
 * writes the application version into its label. The two link handlers open web pages in a browser
 * through a global helper.
 */
package lib.dialogs.controllers;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import lib.XFinderGlobal;
import lib.XFinderLogger;

public class XAboutDialogController implements Initializable {
    @FXML private Label appNameLabel;
    @FXML private Label versionLabel;
    @FXML private Label versionNumberLabel;

    @FXML private Hyperlink downloadHyperlink;
    @FXML private Hyperlink qsanHyperlink;

    @FXML private ImageView xFinderImageView;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        XFinderLogger.log(Level.FINE, XAboutDialogController.class.getName() + " Initialize XAboutDialogController...");

        versionNumberLabel.setText(XFinderGlobal.version);
    }

    @FXML
    protected void pressDownloadHyperlink(ActionEvent event) {
        // The download page is chosen by the locale's language code. "zh" and "ja" have their own
        // pages, and every other language, not just "en", falls through to the English one.
        switch (XFinderGlobal.LOCALE.getLanguage()) {
            case "zh":
                XFinderGlobal.showInBrowser("https://www.vendor.example/zh-tw/download.php");
                break;
            case "ja":
                XFinderGlobal.showInBrowser("https://www.vendor.example/jp/download.php");
                break;
            case "en":
            default:
                XFinderGlobal.showInBrowser("https://www.vendor.example/en/download.php");
                break;
        }
    }

    @FXML
    protected void pressQsanHyperlink(ActionEvent event) {
        XFinderGlobal.showInBrowser("http://www.vendor.example");
    }
}
