/*
 * Builds, in code rather than FXML, a modal picker of the locales named by the keys of
 * /res/support.json, with the running locale preselected. OK hands the chosen locale to
 * saveLocale, which overwrites the locale file with two lines, and closes the window only when
 * that write succeeds. Cancel closes it with nothing written.
 */
package lib.dialogs;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import lib.XFinderGlobal;
import lib.utils.JsonUtils;

/**
 * Lets the user choose one of the languages /res/support.json offers and writes it to the locale
 * file (language, then country), which XFinderGlobal reads at the next start. Shown at once.
 */
public class XLanguageDialog {
    private Stage languageDialog;
    private ComboBox<Locale> languageComboBox;

    public XLanguageDialog(Stage owner) {
        ResourceBundle resources = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

        languageComboBox = new ComboBox<Locale>();
        // Each entry is named in its own language, so de_DE shows as Deutsch (Deutschland)
        // whatever the current locale is.
        languageComboBox.setConverter(new StringConverter<Locale>() {
            @Override
            public String toString(Locale locale) {
                return locale == null ? "" : locale.getDisplayName(locale);
            }

            @Override
            public Locale fromString(String string) {
                // Only an editable box turns typed text back into a value; this one is left
                // non-editable, so this method's null is never used.
                return null;
            }
        });
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                XLanguageDialog.class.getResourceAsStream("/res/support.json"), StandardCharsets.UTF_8))) {
            JsonNode supported = new JsonUtils().parseJsonString(reader.lines().collect(Collectors.joining()));
            // Only the keys of the JSON object matter: a key such as en_US splits at the
            // underscore into language en and country US, so each key needs both parts.
            for (Iterator<String> names = supported.fieldNames(); names.hasNext(); ) {
                String[] strings = names.next().split("_");
                languageComboBox.getItems().add(new Locale(strings[0], strings[1]));
            }
        } catch (IOException exception) {
            // On a read failure the box keeps whatever locales were added before it, and the
            // dialog still opens.
            exception.printStackTrace();
        }
        // Preselects the running locale, so pressing OK at once writes the current choice again.
        languageComboBox.setValue(XFinderGlobal.LOCALE);

        Button confirmButton = new Button(resources.getString("ok"));
        confirmButton.setId("primaryButton");
        // Enter fires this button and Escape fires Cancel below.
        confirmButton.setDefaultButton(true);
        confirmButton.setOnAction(event -> {
            // A failed write leaves the dialog open, so the user can try again or cancel.
            if (saveLocale(languageComboBox.getValue())) {
                languageDialog.close();
            }
        });
        Button cancelButton = new Button(resources.getString("cancel"));
        cancelButton.setId("defaultButton");
        cancelButton.setCancelButton(true);
        cancelButton.setOnAction(event -> languageDialog.close());

        HBox buttonHBox = new HBox(10, confirmButton, cancelButton);
        buttonHBox.setAlignment(Pos.CENTER_RIGHT);
        Label restartLabel = new Label(resources.getString("languageRestart"));
        restartLabel.setWrapText(true);
        VBox languagePane = new VBox(12, languageComboBox, restartLabel, buttonHBox);
        languagePane.setPadding(new Insets(15));
        languagePane.setPrefWidth(320);

        languageDialog = new Stage();
        // Owned by the window passed in rather than by the main window XDialogLoader uses, and
        // modal, so the rest of the application waits for it.
        languageDialog.initOwner(owner);
        languageDialog.initStyle(StageStyle.UTILITY);
        languageDialog.initModality(Modality.APPLICATION_MODAL);
        languageDialog.setTitle(resources.getString("language"));
        Scene dialogScene = new Scene(languagePane);
        dialogScene.getStylesheets().add(XLanguageDialog.class.getResource("/style/XDialog.css").toExternalForm());
        languageDialog.setScene(dialogScene);
        languageDialog.setResizable(false);
        languageDialog.show();
    }

    private boolean saveLocale(Locale locale) {
        // Nothing chosen gives false, and the dialog stays open.
        if (locale == null) {
            return false;
        }
        XFinderGlobal.prepareConfigDir();
        // Opened without append, so the file is replaced: choosing de_DE leaves exactly the lines
        // de and DE. Failing to open the file returns false.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(XFinderGlobal.localeFilePath, false), StandardCharsets.UTF_8))) {
            writer.println(locale.getLanguage());
            writer.println(locale.getCountry());
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public ComboBox<Locale> getLanguageComboBox() {
        return languageComboBox;
    }

    public Stage getDialogStage() {
        return languageDialog;
    }
}
