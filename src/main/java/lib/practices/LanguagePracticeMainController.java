package lib.practices;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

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
     * Launches the application again through main; JavaFX allows launch only once per process, so
     * this throws IllegalStateException while the app runs.
     */
    @FXML
    protected void pressChangeButton(Event event) {
        String argv[] = null;
        LanguagePracticeMain.setLocale("zh", "TW");
        LanguagePracticeMain.main(argv);

    }
}
