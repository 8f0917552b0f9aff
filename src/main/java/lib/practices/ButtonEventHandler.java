/*
 * Handles input events for a button shown with an image by printing each event it receives to
 * standard output.
 */
package lib.practices;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.InputEvent;

class ButtonEventHandler implements EventHandler<InputEvent> {

    private Button button;
    private ImageView image;

    public ButtonEventHandler(Button button, ImageView image) {
        super();
        this.button = button;
        this.image = image;
    }

    @Override
    public void handle(InputEvent event) {
        System.out.println(event);
    }
}
