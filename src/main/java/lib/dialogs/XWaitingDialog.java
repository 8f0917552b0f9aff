/*
 * Builds a small transparent, application-modal stage owned by the main window that holds only a
 * progress indicator, for display while a background Task runs. The constructor builds the stage
 * once. Callers then bind the indicator to a task with activateProgressBar, place the stage with
 * one of the two positioning methods, and show or close it through getDialogStage. The pane can be
 * dragged to move the stage.
 */
package lib.dialogs;

import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lib.XFinderGlobal;

public class XWaitingDialog {
    /**
     * Offset of the cursor from the stage's top-left corner, captured on press and reused on every
     * drag event so the stage moves with the cursor.
     */
    private double initX;
    private double initY;

    private BorderPane waitingPane;
    private Stage waitingDialog;
    private ProgressIndicator waitingIndicator;

    public final double DialogWidth = 100d;
    public final double DialogHeight = 112d;

    public XWaitingDialog() {
        waitingPane = new BorderPane();
        waitingDialog = null;
        waitingIndicator = new ProgressIndicator();

        ResourceBundle resources = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());

        // These handlers read waitingDialog only when a mouse event arrives, and by then it has
        // been assigned below.
        waitingPane.setOnMousePressed(t -> {
            initX = t.getScreenX() - waitingDialog.getX();
            initY = t.getScreenY() - waitingDialog.getY();
        });
        waitingPane.setOnMouseDragged(t -> {
            waitingDialog.setX(t.getScreenX() - initX);
            waitingDialog.setY(t.getScreenY() - initY);
        });

        waitingDialog = new Stage();
        waitingDialog.initStyle(StageStyle.TRANSPARENT);
        waitingDialog.initOwner(XFinderGlobal.mainCaller);
        waitingDialog.initModality(Modality.APPLICATION_MODAL);

        waitingPane.setId("waitingDialog");

        waitingPane.setCenter(waitingIndicator);

        Scene dialogScene = new Scene(waitingPane, DialogWidth, DialogHeight + 1d);
        dialogScene.getStylesheets().add(XWaitingDialog.class.getResource("/style/XDialog.css").toExternalForm());

        dialogScene.setFill(Color.TRANSPARENT);

        waitingDialog.setScene(dialogScene);
        waitingDialog.setResizable(false);
    }

    /**
     * A Task's progress stays at -1 until it calls updateProgress, and the indicator shows -1 as
     * an indeterminate spinner.
     */
    public void activateProgressBar(Task<?> worker) {
        waitingIndicator.progressProperty().bind(worker.progressProperty());
    }

    public void setDialogPosToMain() {
        // Centres the dialog on the main window. For example, a window at x=200 with width 800
        // gives 200 + (800 - 100) / 2 = 550.
        double dialogX = XFinderGlobal.mainCaller.getX() + (XFinderGlobal.mainCaller.getWidth() - DialogWidth) / 2;
        double dialogY = XFinderGlobal.mainCaller.getY() + (XFinderGlobal.mainCaller.getHeight() - DialogHeight) / 2;

        waitingDialog.setX(dialogX);
        waitingDialog.setY(dialogY);
    }

    public void setDialogPosToCaller(double callerPosX, double callerPosY, double callerWidth, double callerHeight) {
        double dialogX = callerPosX + (callerWidth - DialogWidth) / 2;
        double dialogY = callerPosY + (callerHeight - DialogHeight) / 2;

        waitingDialog.setX(dialogX);
        waitingDialog.setY(dialogY);
    }

    public Stage getDialogStage() {
        return waitingDialog;
    }
}
