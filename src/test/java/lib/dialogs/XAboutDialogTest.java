/*
 * Opens XAboutDialog on the FX thread and checks that its version label shows
 * XFinderGlobal.version, closing the stage in finally so it cannot stay open into later tests.
 */
package lib.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.Label;
import javafx.stage.Stage;

import lib.XFinderGlobal;
import org.junit.jupiter.api.Test;

import support.Fx;

class XAboutDialogTest {

    @Test
    void aboutDialogShowsTheVersion() throws Exception {
        Fx.start();
        Stage stage = Fx.call(() -> new XAboutDialog().getDialogStage());
        try {
            assertEquals(XFinderGlobal.version,
                    Fx.call(() -> ((Label) stage.getScene().lookup("#versionNumberLabel")).getText()));
        } finally {
            Fx.run(stage::close);
        }
    }
}
