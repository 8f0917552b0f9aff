/*
 * Provides a tab pane held at a fixed size, with tabs that the user cannot close. Small factories
 * create tabs and check boxes without adding them, and addTab or addTabs puts tabs on the pane.
 */
package lib.modules;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/*
 * TabPane module
 */

public class XTabPane extends TabPane {
    // TabPane width
	private int tabPaneWidth;

    // TabPane height
	private int tabPaneHeight;
	
	public XTabPane(int tabPaneWidth, int tabPaneHeight) {
		super();
		
		this.tabPaneWidth = tabPaneWidth;
		this.tabPaneHeight = tabPaneHeight;

		this.setPrefSize(tabPaneWidth, tabPaneHeight);
		// Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so minimum and maximum equal the
		// preferred size and the pane stays at the given width and height.
		this.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		this.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		this.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
	}
	
	public XTabPane(int tabPaneWidth, int tabPaneHeight, Tab... tabs) {
		super(tabs);

		this.tabPaneWidth = tabPaneWidth;
		this.tabPaneHeight = tabPaneHeight;

		this.setPrefSize(tabPaneWidth, tabPaneHeight);
		this.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		this.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		this.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
	}
	
	/**
	 * Both tab factories return a plain tab that is not yet on the pane; the caller adds it with
	 * addTab.
	 */
	public Tab createTab(String text) {
		return new Tab(text);
	}
	
	public Tab createSubtab(String text) {
		return new Tab(text);
	}
	
	public CheckBox createCheckBox(String text) {
		return new CheckBox(text);
	}
	
	public void addTab(Tab tab) {
		this.getTabs().add(tab);
	}
	
	public void addTabs(Tab... tabs) {
		this.getTabs().addAll(tabs);
	}
}
