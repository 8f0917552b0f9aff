/*
 * Controller of the notice shown after a wake-on-LAN packet is sent: dragging its header moves the
 * window and OK closes it.
 */
package lib.dialogs.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;

/**
 * Tells that the wake-on-LAN packet was sent; its OK button closes it.
 */
public class XWolSuccessDialogController implements Initializable {
    @FXML
    private ToolBar wolSuccessDialogHeader;

    /**
     * Used only inside the handlers, so setCaller must run before the user presses the header or
     * OK, not before loading.
     */
    private Stage caller;
    /**
     * Pointer offset from the window's corner at press, kept so that a drag does not make the
     * window jump.
     */
    private double initX, initY;

    public void setCaller(Stage caller) {
        this.caller = caller;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        wolSuccessDialogHeader.setOnMousePressed(event -> {
            initX = event.getScreenX() - caller.getX();
            initY = event.getScreenY() - caller.getY();
        });
        wolSuccessDialogHeader.setOnMouseDragged(event -> {
            caller.setX(event.getScreenX() - initX);
            caller.setY(event.getScreenY() - initY);
        });
    }

    @FXML
    protected void pressConfirmButton(ActionEvent event) {
        caller.close();
    }
}
