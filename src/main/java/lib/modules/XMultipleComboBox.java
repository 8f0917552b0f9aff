/*
 * Lays out a row of empty combo boxes spaced 9 pixels apart, with a label holding the split text
 * between each pair. For example 3 and "." give box, dot, box, dot, box, and zero or fewer boxes
 * give an empty row.
 */
package lib.modules;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/*
 * Multiple Identifier ComboBox
 */

public class XMultipleComboBox extends HBox {
	private int comboBoxNumber;
    
	private String splitCharacter;
	
	public XMultipleComboBox(int comboBoxNumber, String splitCharacter) {
		this.comboBoxNumber = comboBoxNumber;
		this.splitCharacter = splitCharacter;
		
		this.setSpacing(9.0);
		
		addChoiceBox();
	}
    
    private void addChoiceBox() {
		for(int i = 1; i <= this.comboBoxNumber; i++) {
			// add ComboBox
			ComboBox comboBox = new ComboBox();
			this.getChildren().add(comboBox);
			
			// if no identifier ComboBox anymore , break the loop
			if(i == this.comboBoxNumber) {
				// Stops after the last box so no separator label trails it.
				break;
			}
			
			// add split character label
			addsplitCharacterLabel();
		}
	}
    
    private void addsplitCharacterLabel() {
		Label label = new Label(this.splitCharacter);
		this.getChildren().add(label);
	}
}
