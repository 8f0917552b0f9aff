/*
 * Turns the account and password fields on or off to follow a choice box. The exact choice
 * "Disable" greys out both fields, and any other choice makes both editable again. The email field
 * is held, but its state is never changed here.
 */
package lib.dialogs.controllers.listeners;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

class AuthChoiceBoxChangeListener implements ChangeListener<String> { 
	private TextField emailTextField, accountTextField;
	private PasswordField passwordField;
	private String selectedItem;
	

	public AuthChoiceBoxChangeListener(TextField emailTextField, TextField accountTextField, PasswordField passwordField) {
		this.emailTextField = emailTextField;
		this.accountTextField = accountTextField;
		this.passwordField = passwordField;
	}

	@Override
	@SuppressWarnings("unused")
	public void changed(ObservableValue<? extends String> value, String oldChoice, String newChoice) {
		// The choice is read from the observed value, not from newChoice. A null value here throws
		// before any field changes.
		selectedItem = value.getValue().toString();	
		
		String oldValue = (oldChoice == null) ? "" : oldChoice;

		if (selectedItem.equals("Disable")) {
			accountTextField.setDisable(true);
			passwordField.setDisable(true);
		} else {
			accountTextField.setDisable(false);
			passwordField.setDisable(false);
		}	
	}
}
