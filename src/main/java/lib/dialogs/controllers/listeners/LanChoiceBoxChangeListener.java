/*
 * Rebuilds the network view each time the interface choice changes, with one traffic line chart
 * plus one detail grid per shown interface. A change stops and discards the old timelines, charts,
 * labels and grids. It then builds for every entry in the traffic list ("All interfaces"), or for
 * the single chosen item. Label-and-chart pairs stack in one VBox and detail grids in another.
 * Each chart's one-second Timeline drives a LanLineChartEventHandler that polls traffic in the
 * background.
 */
package lib.dialogs.controllers.listeners;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.Duration;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.objects.XComboboxItem;
import lib.objects.XMonitor;
import lib.utils.HttpUtils;

import okhttp3.Headers;

public class LanChoiceBoxChangeListener implements ChangeListener<XComboboxItem> { 
	private VBox				lanLineChartVBox, lanGridPaneVBox;	
	private String				content, data, selectedItem;
	private Headers				requestHeaders;
	private HttpUtils.HttpResponse		response = null;
	private	XMonitor			xMonitor = null;
	private	XMonitor.Network.Init	init = null;
	private	List<XMonitor.Network.Interface>	interfaceList = null;
	private List<XMonitor.Network.Traffic>		trafficList = null;	
	
	private List<GridPane>						lanGridPaneList = null;
	private List<Timeline> animationList = null;
	private List<Label> lanLabelList = new ArrayList<>();
	private List<LineChart<Number, Number>>		lanLineChartList = null;
	
	private ObservableList<XComboboxItem> lanNameList;
	public XMonitorDialogController controller;
	
	public LanChoiceBoxChangeListener(XMonitorDialogController controller) {
		this.controller = controller;
		
		this.lanNameList = controller.getLanNameList();
		this.lanLineChartVBox = controller.getLanLineChartVBox();
		this.lanGridPaneVBox = controller.getLanGridPaneVBox();
		
		// These references are read from the controller once, here. Every later choice builds from
		// these same objects rather than asking the controller again.
		this.xMonitor = controller.getXMonitor();
		this.init = controller.getInit();
		this.interfaceList = controller.getInterfaceList();
		this.trafficList = controller.getTrafficList();
		// This listener stops, clears and refills whatever timelines the returned list holds, not
		// only the ones it created.
		this.animationList = controller.getAnimationList();
		this.lanLineChartList = new ArrayList<>();		
	}

	@Override
	@SuppressWarnings("unused")
	public void changed(ObservableValue<? extends XComboboxItem> value, XComboboxItem oldChoice, XComboboxItem newChoice) {		
		// Clearing the interface list on a tab change clears the choice: there is nothing to draw.
		if (newChoice == null) {
			return;
		}
		// The display value only labels the chart and grid; the item value decides what is drawn.
		String displayName = value.getValue().getDisplayValue();
		String internalName = value.getValue().getItemValue();
		
		// Charts, labels and both views are cleared first so that a new choice replaces the old
		// content rather than adding to it; the old charts' timelines are stopped, and their
		// polling ends with the executor, which is made anew for the new charts.
		XFinderGlobal.executor.shutdownNow();
		for (Timeline animation : animationList) {
			animation.stop();
		}
		animationList.clear();
		// This must run before the charts are built, because each LanLineChartEventHandler submits
		// its polling task to XFinderGlobal.executor in its constructor.
		XFinderGlobal.checkExecutor();
		lanLineChartList.clear();
		lanLabelList.clear();
		lanLineChartVBox.getChildren().clear();
		lanGridPaneVBox.getChildren().clear();

		// "All interfaces" creates one chart and one detail pane per entry in the traffic list,
		// each followed by a separator and labelled with its own interface name.
		if (internalName.equals("All interfaces")) {		
			for (XMonitor.Network.Traffic traffic : trafficList) {
				// The traffic name goes to the chart handler and the detail lookup, while xNetwork
				// supplies the label shown for it.
				String interfaceName = xMonitor.xNetwork.getInterfaceName(traffic.getName());
				
				createLanLineChart(traffic.getName(), interfaceName);				
				// Passing true puts a separator after each detail grid, the last one included, so
				// the panes for several interfaces are split apart.
				createLanGridPane(traffic.getName(), true, interfaceName);
			}
		} else {
			// The chosen item value is turned into the name passed on. The chart handler matches
			// that name against each traffic entry's name or getVswitchBind(), and the grid
			// matches it against interface names.
			String nicName = xMonitor.xNetwork.getName(internalName);
			
			createLanLineChart(nicName, displayName);
			createLanGridPane(nicName, false, displayName);
		}

		// Index i pairs each label with its chart because createLanLineChart appends to both lists
		// in the same call.
		for (int i = 0; i < lanLineChartList.size(); i++) {
			// 1. lanLabel, 2. lanLineChart
			lanLineChartVBox.getChildren().addAll(lanLabelList.get(i), lanLineChartList.get(i));
		}

		// All timelines in the controller's shared list are played: only this selection's are left
		// in it.
		for (Timeline animation : animationList) {
			animation.play();
		}
	}
	
	/**
	 * The chart is laid out like the disk charts. The x axis is fixed at 0 to 60, with the newest
	 * sample at 0 drawn on the right. Its size is held at 800 by 150 through
	 * Double.NEGATIVE_INFINITY, which is Region.USE_PREF_SIZE. The label carries the display name
	 * only.
	 */
	private void createLanLineChart(String nicName, String displayName) {
		Label						lanLabel = new Label(displayName);		
		final NumberAxis			xAxis	 = new NumberAxis();
		final NumberAxis			yAxis	 = new NumberAxis();
		LineChart<Number, Number>	lineChart = new LineChart<Number, Number>(xAxis, yAxis);
		XYChart.Series<Number, Number> dataSeries = new XYChart.Series<>();
		Timeline animation = new Timeline();
		
		xAxis.setAnimated(false);
		xAxis.setAutoRanging(false);
		xAxis.setUpperBound(60);
		xAxis.setLowerBound(0);
		yAxis.setAnimated(false);

		lineChart.setPrefSize(800, 150);
		lineChart.setMinWidth(Double.NEGATIVE_INFINITY);
		lineChart.setMinHeight(Double.NEGATIVE_INFINITY);
		lineChart.setMaxWidth(Double.NEGATIVE_INFINITY);
		lineChart.setMaxHeight(Double.NEGATIVE_INFINITY);
		lineChart.setAnimated(false);
		lineChart.setCreateSymbols(false);
		lineChart.setLegendVisible(false);
		lineChart.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		lineChart.getYAxis().setSide(Side.LEFT);

		lineChart.getData().add(dataSeries);

		// Building the handler already starts its polling; this timeline only redraws, once a
		// second after play().
		KeyFrame				frame = new KeyFrame(Duration.millis(1000 * 1), 
														new LanLineChartEventHandler(controller, lineChart, dataSeries, nicName));

		animation.getKeyFrames().add(frame);
		animation.setCycleCount(Animation.INDEFINITE);
		
		lanLabelList.add(lanLabel);
		lanLineChartList.add(lineChart);		
		animationList.add(animation);
	}
	
	/**
	 * A name with no matching interface adds nothing to the grid VBox, not even the separator, yet
	 * its chart is still built. For example, a traffic entry with no interface of the same name
	 * gets a chart without details.
	 */
	private void createLanGridPane(String nicName, boolean has_separator, String displayName) {
		GridPane gridPane = new GridPane();	
		// If no interface has this name, there are no details to show.
		XMonitor.Network.Interface tempInterface = getInterface(nicName);
		if (tempInterface == null) {
			return;
		}

		Separator separator = new Separator(Orientation.HORIZONTAL);
		
		Label interfaceTitleLabel = new Label("Interface");
		Label interfaceNameLabel = new Label(displayName);
		Label ipAddressTitleLabel = new Label("IP address");
		Label ipAddressActualLabel = new Label(tempInterface.getAddress());
		Label ipv6AddressTitleLabel = new Label("IPv6 address");
		Label ipv6AddressActualLabel = new Label(tempInterface.getIpv6Address());
		Label macAddressTitleLabel = new Label("MAC address");
		Label macAddressActualLabel = new Label(tempInterface.getMac());
		Label subnetTitleNameLabel = new Label("Subnet mask");
		Label subnetActualLabel = new Label(tempInterface.getMask());
		Label dnsTitleLabel = new Label("DNS");
		// The DNS row shows init's primary DNS, the same value for every interface.
		Label dnsActualLabel = new Label(init.getPrimaryDns());

		// This makes a 54 by 1 rule with 10 px above and below it, drawn between grids.
		separator.setMaxSize(54, 1);
		separator.setPadding(new Insets(10, 0, 10, 0));
		interfaceTitleLabel.setFont(new Font("System Bold", 14));
		interfaceNameLabel.setFont(new Font(14));
		ipAddressTitleLabel.setFont(new Font("System Bold", 14));
		ipAddressActualLabel.setFont(new Font(14));
		ipv6AddressTitleLabel.setFont(new Font("System Bold", 14));
		ipv6AddressActualLabel.setFont(new Font(14));
		macAddressTitleLabel.setFont(new Font("System Bold", 14));
		macAddressActualLabel.setFont(new Font(14));
		subnetTitleNameLabel.setFont(new Font("System Bold", 14));
		subnetActualLabel.setFont(new Font(14));
		dnsTitleLabel.setFont(new Font("System Bold", 14));
		dnsActualLabel.setFont(new Font(14));

		gridPane.setHgap(10);
		// Column 0 holds the bold titles and column 1 their values, one row each from 0 to 5.
		gridPane.add(interfaceTitleLabel, 0, 0);
		gridPane.add(interfaceNameLabel, 1, 0);
		gridPane.add(ipAddressTitleLabel, 0, 1);
		gridPane.add(ipAddressActualLabel, 1, 1); 
		gridPane.add(ipv6AddressTitleLabel, 0, 2);
		gridPane.add(ipv6AddressActualLabel, 1, 2);
		gridPane.add(macAddressTitleLabel, 0, 3);
		gridPane.add(macAddressActualLabel, 1, 3); 
		gridPane.add(subnetTitleNameLabel, 0, 4);
		gridPane.add(subnetActualLabel, 1, 4);
		gridPane.add(dnsTitleLabel, 0, 5);
		gridPane.add(dnsActualLabel, 1, 5);

		lanGridPaneVBox.setPadding(new Insets(5, 10, 5, 10));
		
		if (has_separator) {
			lanGridPaneVBox.getChildren().addAll(gridPane, separator);
		} else {
			lanGridPaneVBox.getChildren().add(gridPane);
		}
	}

	/**
	 * The scan runs over the whole list without stopping, so the last interface with that name
	 * wins. No match, or an empty list, gives null.
	 */
	private XMonitor.Network.Interface getInterface(String name) {
		XMonitor.Network.Interface temp	= null;
		for (XMonitor.Network.Interface nic: interfaceList) {
			if (nic.getName().equals(name)) {
				temp	= nic;
			}
		}
		
		return temp;
	}	
}
