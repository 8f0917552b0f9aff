/*
 * Provides an editable table at a preferred size, with factories that bind each column to a row
 * property via PropertyValueFactory. createTableColumn remembers the last column made and
 * createTableColumns remembers the last list. addColumn and addColumns append those remembered
 * columns, so a create call must come first.
 */
package lib.modules;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/*
 * TableView module
 */

public class XTableView extends TableView {
	/**
	 * Rewritten by every createTableColumn call, including each pass of createTableColumns, so it
	 * holds the last column made.
	 */
	private TableColumn tableColumn;
	private ObservableList<TableColumn> tableColumnList;
	
	public XTableView(double tablePrefWidth, double tablePrefHeight) {
		super();
		
		this.setPrefSize(tablePrefWidth, tablePrefHeight);
		this.setEditable(true);
	}
	
	public TableColumn createTableColumn(String text, double prefWidth, String property) {
		this.tableColumn = new TableColumn(text);
		
		this.tableColumn.setPrefWidth(prefWidth);
		this.tableColumn.setCellValueFactory(new PropertyValueFactory(property));
		
		return this.tableColumn;
	}
	
	/**
	 * Reads all three lists by index, so the width and property lists need at least as many
	 * entries as textList; each call replaces the remembered list.
	 */
	public ObservableList<TableColumn> createTableColumns(ObservableList<String> textList, ObservableList<Double> prefWidthList, ObservableList<String> propertyList) {
		this.tableColumnList = FXCollections.observableArrayList();
		
		for(int i = 0; i < textList.size(); i++) {
			TableColumn tc = createTableColumn(textList.get(i), prefWidthList.get(i), propertyList.get(i));
			tc.setPrefWidth(prefWidthList.get(i));
			System.out.println(propertyList.get(i));
			tc.setCellValueFactory(new PropertyValueFactory(propertyList.get(i)));
			this.tableColumnList.add(tc);
		}

		return this.tableColumnList;
	}
	
	public void addColumn() {
		this.getColumns().add(this.tableColumn);
	}
	
	public void addColumns() {
		// Needs an earlier createTableColumns call, because tableColumnList is null until then.
		for(TableColumn tableColumn : this.tableColumnList) {
			this.getColumns().add(tableColumn);
		}
	}
}
