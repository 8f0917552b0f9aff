/*
 * Builds an alert window owned by the main window, swapping in its own dialog pane so every alert
 * lays out its buttons with one fixed order string and uses the dialog stylesheet. Confirmation
 * alerts get an OK and Cancel pane, with Cancel given the id defaultButton. Every other alert type
 * gets an OK-only pane. The position helpers centre a nominal 400 by 150 box over a caller window.
 * isConfirm reads the button that closed the dialog, so call it after showAndWait returns.
 */
package lib.dialogs;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import lib.XFinderGlobal;

public class XAlertDialog extends Alert {
	public final double DialogWidth = 400d;
	public final double DialogHeight = 150d;


	public XAlertDialog(AlertType alertType, String msg) {
		// An empty button list is passed because the panes built below supply their own buttons
		// and replace the default pane.
		super(alertType, msg, new ButtonType[]{});
		
		this.initOwner(XFinderGlobal.mainCaller);
		
		DialogPane dialogPane = new DialogPane() {
		    @Override protected Node createButtonBar() {
		        ButtonBar node = (ButtonBar) super.createButtonBar();
		        // The same order string is set on both panes, so button placement does not depend
		        // on the platform's default ordering.
		        node.setButtonOrder("L_HE+U+FBIX_NCYOA_R");
		        return node;
		    }
		};
		
		dialogPane.getButtonTypes().addAll(ButtonType.OK);
		
		dialogPane.setContentText(msg);

		DialogPane confirmationPane = new DialogPane() {
		    @Override protected Node createButtonBar() {
		        ButtonBar node = (ButtonBar) super.createButtonBar();
		        node.setButtonOrder("L_HE+U+FBIX_NCYOA_R");
		        return node;
		    }
		};
		
		confirmationPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

		// Style classes for the confirmation pane are set here, while the OK-only pane gets its
		// classes inside the branch that picks its type.
		confirmationPane.getStyleClass().addAll("alert", "confirmation", "dialog-pane");
		
		confirmationPane.setContentText(msg);
		
		if(alertType == AlertType.INFORMATION) {
			this.setTitle("Information");
			
			dialogPane.getStyleClass().addAll("alert", "information", "dialog-pane");
			
			this.setDialogPane(dialogPane);
		} else if(alertType == AlertType.WARNING) {
			this.setTitle("Warning");
			
			dialogPane.getStyleClass().addAll("alert", "warning", "dialog-pane");
			
			this.setDialogPane(dialogPane);
		} else if(alertType == AlertType.ERROR) {
			this.setTitle("Error");
			
			dialogPane.getStyleClass().addAll("alert", "error", "dialog-pane");
			
			this.setDialogPane(dialogPane);
		} else if(alertType == AlertType.CONFIRMATION) {
			this.setTitle("Confirmation");
			
			this.setDialogPane(confirmationPane);
			
			((Button) this.getDialogPane().lookupButton(ButtonType.CANCEL)).setId("defaultButton");
		} else {
			this.setTitle("Alert");
			
			this.setDialogPane(dialogPane);
		}

		// The stylesheet is added after setDialogPane so it lands on whichever pane is now active;
		// both panes hold an OK button, so the OK lookup on the next line finds one in every
		// branch.
		this.getDialogPane().getStylesheets().add(XAlertDialog.class.getResource("/style/XDialog.css").toExternalForm());
		((Button) this.getDialogPane().lookupButton(ButtonType.OK)).setId("primaryButton");
		
		// A null header text hides the header area, leaving only the content text.
		this.setHeaderText(null);
	}

	public void setDialogPosToMain() {
		setDialogPosToCaller(XFinderGlobal.mainCaller.getX(), XFinderGlobal.mainCaller.getY(),
				XFinderGlobal.mainCaller.getWidth(), XFinderGlobal.mainCaller.getHeight());
	}

	public void setDialogPosToCaller(double callerPosX, double callerPosY, double callerWidth, double callerHeight) {
		// Uses the fixed DialogWidth and DialogHeight, not the window's real size; for example a
		// caller at x=100 with width 800 gives 100 + (800 - 400) / 2 = 300.
		this.setX(callerPosX + (callerWidth - DialogWidth) / 2);
		this.setY(callerPosY + (callerHeight - DialogHeight) / 2);
	}

	// The alert is its own window: callers show it with show() or showAndWait(), again if need be.
	public XAlertDialog getDialogStage() {
		return this;
	}

	public boolean isConfirm() {
		// False for Cancel and also when the dialog closed with no result, such as a null result.
		return this.getResult() == ButtonType.OK;
	}

	public void setAlertTitle(String title) {
		this.setTitle(title);
	}

	public void setAlertHeaderText(String headerText) {
		this.setHeaderText(headerText);
	}

}
