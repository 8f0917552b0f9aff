/*
 * Pairs the label a combo box shows with a separate value the program reads back.
 */
package lib.objects;

public class XComboboxItem {
	
	 private String   displayValue;
	 private String   itemValue;
	 
	 /**
	  * With one argument both values hold the same string.
	  */
	 public XComboboxItem(String displayValue) {
		 this.displayValue = displayValue;
		 this.itemValue = displayValue;
	 }
	 
	 public XComboboxItem(String displayValue,String itemValue) {
		 this.displayValue = displayValue;
		 this.itemValue = itemValue;
	 }
	 
	 public void setDisplayValue(String displayValue) {
		 this.displayValue = displayValue;
	 }

	 public String getDisplayValue() {
		 return this.displayValue;
	 }
	 
	 public void setItemValue(String itemValue) {
		 this.itemValue = itemValue;
	 }

	 public String getItemValue() {
		 return this.itemValue;
	 }
	 
	 /**
	  * JavaFX lists without a custom cell show items through toString.
	  */
	 @Override
	 public String toString() {
		 return displayValue;
	 }
	

}
