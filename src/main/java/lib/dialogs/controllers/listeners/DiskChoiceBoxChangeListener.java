/*
 * Rebuilds the disk bandwidth view each time the disk choice changes. A change stops and discards
 * the previous charts, their timelines and the shared executor's polling tasks. It then builds one
 * labelled line chart per disk for "All", or a single chart for the chosen name. Every chart gets
 * a one-second Timeline whose DiskLineChartEventHandler both polls in the background and redraws
 * the series. The timelines go into the list the controller returns from getAnimationList(), which
 * this listener stops, clears, refills and plays.
 */
package lib.dialogs.controllers.listeners;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Side;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.manager.DataManager;
import lib.objects.XMonitor;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.Headers;

public class DiskChoiceBoxChangeListener implements ChangeListener<String> {
	private static final String DISK_URL = "/app/Monitor/backend/resource/Disk.php";

	private VBox	diskLineChartVBox;
	
	private String content, data, selectedItem;
	private Headers requestHeaders;
	private HttpUtils.HttpResponse response = null;

	private DataManager	monitorManager;
	private JsonUtils	jsonUtils = new JsonUtils();		
	
	private List<Timeline> animationList = null;
	private List<XMonitor.Resource.Disk> diskList = null;
	private List<Label> diskLabelList = new ArrayList<>();
	private List<LineChart<Number, Number>>	diskLineChartList = null;
	
	public XMonitorDialogController controller;
	
	public DiskChoiceBoxChangeListener(XMonitorDialogController controller, 
										List<XMonitor.Resource.Disk> diskList) {
		this.controller = controller;
		
		this.requestHeaders = controller.getRequestHeaders();
		this.diskLineChartVBox = controller.getDiskLineChartVBox();
		
		// This listener stops, clears and refills whatever timelines the returned list holds, not
		// only the ones it created.
		this.animationList = controller.getAnimationList();
		this.diskList = diskList;
		
		this.diskLineChartList = new ArrayList<>();		
	}

	@Override
	@SuppressWarnings("unused")
	public void changed(ObservableValue<? extends String> value, String oldChoice, String newChoice) {
		System.out.println(value);
		System.out.println("Old choice: " + oldChoice);
		System.out.println("New choice: " + newChoice);
		
		// Clearing the disk list on a tab change clears the choice: there is nothing to draw.
		if (newChoice == null) {
			return;
		}
		selectedItem = value.getValue().toString();		
		
		String oldValue = (oldChoice == null) ? "" : oldChoice;

		// Old charts, labels and view children are dropped first so that a new choice never stacks
		// charts on top of the previous ones; their timelines are stopped, and their polling ends
		// with the executor, which is made anew for the new charts.
		XFinderGlobal.executor.shutdownNow();
		for (Timeline animation : animationList) {
			animation.stop();
		}
		animationList.clear();
		// This has to run before the charts are built, because each DiskLineChartEventHandler
		// submits its polling task to XFinderGlobal.executor in its own constructor.
		XFinderGlobal.checkExecutor();
		diskLineChartList.clear();
		diskLabelList.clear();
		diskLineChartVBox.getChildren().clear();
		
		// Only the exact text "All" draws every disk, one chart per entry of the diskList given to
		// the constructor, in list order. Any other text is used as a disk name and gets one
		// chart, even if no disk by that name exists.
		if (selectedItem.equals("All")) {		
			for (XMonitor.Resource.Disk disk : diskList) {
				createDiskLineChart(disk.getName());
			}
		} else {
			createDiskLineChart(selectedItem);
		}
		
		// Index i pairs each label with its chart because createDiskLineChart appends to both
		// lists in the same call.
		for (int i = 0; i < diskLineChartList.size(); i++) {
			// 1. diskLabel, 2. diskLineChart
			diskLineChartVBox.getChildren().addAll(diskLabelList.get(i), diskLineChartList.get(i));
		}
			
		// Every timeline in the shared list is played: only this choice's are left in it.
		for (Timeline animation : animationList) {
			animation.play();
		}
	}
	
	private void createDiskLineChart(String diskName) {
		Label						diskLabel = new Label(diskName + " (KB/s)");		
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
		// Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the chart stays at 800 by 150.
		lineChart.setMinWidth(Double.NEGATIVE_INFINITY);
		lineChart.setMinHeight(Double.NEGATIVE_INFINITY);
		lineChart.setMaxWidth(Double.NEGATIVE_INFINITY);
		lineChart.setMaxHeight(Double.NEGATIVE_INFINITY);
		lineChart.setAnimated(false);
		lineChart.setCreateSymbols(false);
		lineChart.setLegendVisible(false);
		// Right-to-left orientation mirrors the plot, so x = 0, where the handler puts the newest
		// sample, is drawn at the right edge.
		lineChart.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		lineChart.getYAxis().setSide(Side.LEFT);

		lineChart.getData().add(dataSeries);

		// Building the handler already starts its polling; the timeline only redraws, once a
		// second after play().
		KeyFrame				frame = new KeyFrame(Duration.millis(1000 * 1), 
														new DiskLineChartEventHandler(controller, lineChart, dataSeries, diskName));

		animation.getKeyFrames().add(frame);
		animation.setCycleCount(Animation.INDEFINITE);
		
		diskLabelList.add(diskLabel);
		diskLineChartList.add(lineChart);		
		animationList.add(animation);
	}
}
