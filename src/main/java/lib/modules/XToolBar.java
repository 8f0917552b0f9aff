/*
 * Builds a toolbar and creates icon buttons, icon labels and separators that it does not add
 * itself; the caller adds them with addNode or addNodes. A button's icon is split into two
 * side-by-side cells and starts on the left one. The sprite and the button go to an
 * XToolBarButtonEventHandler registered for mouse enter and exit.
 */
package lib.modules;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;

/*
 * ToolBar module
 */

public class XToolBar extends ToolBar {
    public XToolBar() {
		super();
	}

	public XToolBar(Node... items) {
		super(items);
	}
	
    /*
     * create a button
     * @param text String
     * @param icon String
     * @return button
     */
    public Button createButton(String text, String icon, double maxWidth, double maxHeight) {
        // The icon string is passed to Image, which loads it as a URL.
        Image itemsImage = new Image(icon);
        // Two cells across and one down; getStartImage shows the first cell.
        ImageSprite imageSprite = new ImageSprite(itemsImage, 2, 1);
        
        final Button button = new Button(text, imageSprite.getStartImage());
        XToolBarButtonEventHandler toolBarButtonEventHandler = new XToolBarButtonEventHandler(button, imageSprite);

        button.setMaxSize(maxWidth, maxHeight);
		button.setContentDisplay(ContentDisplay.TOP);
		// Keeps the button out of keyboard focus order.
		button.setFocusTraversable(false); // disable default focus
		// An empty background leaves only the text and icon visible.
		button.setBackground(Background.EMPTY);
		button.addEventHandler(MouseEvent.MOUSE_ENTERED, toolBarButtonEventHandler);
		button.addEventHandler(MouseEvent.MOUSE_EXITED, toolBarButtonEventHandler);
		
		return button;
    }
	
    /*
     * create a Label
     * @param icon String
     * @return label
     */
    public Label createLabel(String icon, double maxWidth, double maxHeight) {
        // Unlike a button, the label shows the whole image with no sprite cell.
        Image itemsImage = new Image(icon);
        ImageView imageView = new ImageView(itemsImage);
        Label label = new Label();
		
        label.setGraphic(imageView);
        label.setMaxSize(maxWidth, maxHeight);
        
		return label;
	}
    
    /*
	 * create a separator
	 * @param orientation Orientation
     * @return separator 
	 */
	public Separator createSeparator(Orientation orientation, double maxWidth, double maxHeight) {
		Separator separator = new Separator(orientation);
		separator.setMaxSize(maxWidth, maxHeight);
		
		return separator;
	}

    public void addNode(Node node) {
        this.getItems().add(node);
    }
    
    public void addNodes(Node... nodes) {
        this.getItems().addAll(nodes);
    }
}
