package lib.practices;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class LanguagePracticeMainController implements Initializable {

    @FXML
    private Button changeButton;

    @FXML
    private Button pressMeButton;

    @FXML
    private Label helloLabel;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        System.out.println(location);
        System.out.println(resources.getLocale().toString());
    }

    /**
     * Builds the view again in this window from the base (English) bundle, which the root locale
     * picks whatever the system's locale; JavaFX allows launch only once per process.
     */
    @FXML
    protected void pressChangeButton(Event event) {
        LanguagePracticeMain.setLocale("", "");
        new LanguagePracticeMain().start((Stage) changeButton.getScene().getWindow());

    }
}
