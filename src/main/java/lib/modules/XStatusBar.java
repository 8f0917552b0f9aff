package lib.modules;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/*
 * Status Bar module
 */

public class XStatusBar extends HBox {
    /*
     *  create TextField
     * @return textField
     */
	public TextField createTextField() {
		TextField textField = new TextField();
		
		textField.setId("statusBarTextField");
        textField.setEditable(false);
	    // Disabled as well as read-only, so the text cannot be selected or copied.
	    textField.setDisable(true); // disable copy
	    textField.setFocusTraversable(false); // disable default focus
		
		return textField;
	}
    
    /*
     * add Node to Status Bar
     * @param node
     */
	public void addNode(Node node) {
        this.getChildren().add(node);
    }
    
    /*
     * add Nodes to Status Bar
     * @param nodes
     */
    public void addNodes(Node... nodes) {
        this.getChildren().addAll(nodes);
	}
}
