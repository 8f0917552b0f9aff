/*
 * Swaps a toolbar button's graphic on input events, taking both looks from one sprite object held
 * for the handler's lifetime.
 */
package lib.modules;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.InputEvent;
import javafx.scene.input.MouseEvent;

class XToolBarButtonEventHandler implements EventHandler<InputEvent> {
	
	private Button xToolBarButton;
	private ImageSprite buttonIcon;
						
    public XToolBarButtonEventHandler(Button xToolBarButton, ImageSprite buttonIcon) {
    	this.xToolBarButton= xToolBarButton;
    	this.buttonIcon = buttonIcon;
    }
	
	@Override
	public void handle(InputEvent event) {
	  
	    // Only MOUSE_ENTERED shows the sprite frame at (2, 1); every other event type that reaches
	    // this handler resets the start image.
	    if (event.getEventType() == MouseEvent.MOUSE_ENTERED) {
        	
        	xToolBarButton.setGraphic(buttonIcon.getSpriteImage(2, 1));
            
        }
        else {
        	
        	xToolBarButton.setGraphic(buttonIcon.getStartImage());
        	
        }
	}
}
