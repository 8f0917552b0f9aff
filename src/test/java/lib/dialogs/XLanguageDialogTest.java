/*
 * Checks that choosing zh-TW in XLanguageDialog and firing its primary button closes the dialog
 * and writes the locale file, which the private getLocale then reads back through reflection.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import javafx.scene.control.Button;

import lib.XFinderGlobal;
import org.junit.jupiter.api.Test;

import support.Fx;

class XLanguageDialogTest {

    @Test
    void okWritesTheChosenLanguageForTheNextStart() throws Exception {
        Fx.start();
        Locale chinese = new Locale("zh", "TW");
        try {
            XLanguageDialog dialog = Fx.call(() -> new XLanguageDialog(null));
            assertTrue(dialog.getLanguageComboBox().getItems().contains(chinese));
            // The value is set and the button fired in one FX task, so the press sees the chosen
            // language.
            Fx.run(() -> {
                dialog.getLanguageComboBox().setValue(chinese);
                ((Button) dialog.getDialogStage().getScene().lookup("#primaryButton")).fire();
            });
            assertFalse(Fx.call(dialog.getDialogStage()::isShowing));

            Method getLocale = XFinderGlobal.class.getDeclaredMethod("getLocale");
            getLocale.setAccessible(true);
            assertEquals(chinese, getLocale.invoke(null));
        } finally {
            // Deleting the file sends later runs back to the supported-locale fallback instead of
            // the language written here.
            new File(XFinderGlobal.localeFilePath).delete();
        }
    }
}
