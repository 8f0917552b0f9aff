/*
 * Feeds one disk's bandwidth chart. The constructor starts a task on XFinderGlobal.executor that
 * requests pool bandwidth and picks this disk's entry. It leaves that bandwidth as the single
 * value in a concurrent queue, then resubmits itself. On each timeline tick on the FX thread,
 * handle() takes that value as the point at x = 0 and shifts the older points right by one. When
 * the queue is empty, it repeats the newest plotted value instead. The queue is how samples pass
 * from the polling thread to the FX thread.
 */
package lib.dialogs.controllers.listeners;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

import lib.XFinderGlobal;
import lib.dialogs.controllers.XMonitorDialogController;
import lib.manager.DataManager;
import lib.objects.XMonitor;
import lib.utils.HttpUtils;
import lib.utils.JsonUtils;

import okhttp3.FormBody;
import okhttp3.Headers;

class DiskLineChartEventHandler implements EventHandler<ActionEvent> { 
	private static final String DISK_URL = "/app/Monitor/backend/resource/Disk.php";

	private int lastPos;
	private Number lastData;
	private DiskChoiceBoxChangeListener listener;
	
	private String content, data, diskName;
	private Headers requestHeaders;
	private HttpUtils.HttpResponse response = null;
	
	private DataManager	monitorManager;	
	private JsonUtils jsonUtils = new JsonUtils();
	private BandwidthRequestThread bandwidthThread;
	
	private LineChart<Number, Number> lineChart;
	
	/**
	 * The polling task writes to this queue and the FX tick reads from it; each write trims it
	 * back to one value.
	 */
	private ConcurrentLinkedQueue<Number> dataQueue = new ConcurrentLinkedQueue<Number>();
	
	private List<XMonitor.Resource.Disk> diskList;
	private XYChart.Series<Number, Number> dataSeries;
	
	private XMonitorDialogController controller;
				
	public DiskLineChartEventHandler(XMonitorDialogController controller,
									LineChart<Number, Number> lineChart, 
									XYChart.Series<Number, Number> dataSeries,
									String diskName) {
		this.controller = controller;
		
		this.requestHeaders = controller.getRequestHeaders();
		this.monitorManager = controller.getManager();
		
		this.diskName = diskName;
		this.lineChart = lineChart;
		this.dataSeries = dataSeries;
		
		bandwidthThread = new BandwidthRequestThread();
		
		XFinderGlobal.executor.execute(bandwidthThread);
	}	
	
    @Override 
    public void handle(ActionEvent event) {
        // This runs once per series in the chart. The disk listener adds exactly one series, so
        // each tick updates once.
        for (XYChart.Series<Number, Number> serie : lineChart.getData()) {
        	System.out.println("DiskLineChart " + diskName + " XYChart.Data: " + dataSeries.getData());
        	updateDataSeries();        	
        }        
    } 
    
    private void updateDataSeries() { 
        // Numbering starts at 1 because x = 0 is taken by the new point.
        int    		i = 1;
    	XYChart.Series<Number, Number>	sortedSeries	= new XYChart.Series<Number, Number>();
        
    	// With no new sample the line still moves, because the current newest y is repeated at x =
    	// 0. Before the first sample arrives both are empty, and the tick adds no point.
    	if (dataQueue.isEmpty()) {
    		if (dataSeries.getData().size() != 0) {
    			// clone the last y value to the new data series
    			sortedSeries.getData().add(new XYChart.Data<Number, Number>(0, dataSeries.getData().get(0).getYValue()));
    		}
    	} else {
    		// newest item as the first
    		sortedSeries.getData().add(new XYChart.Data<Number, Number>(0, dataQueue.remove()));
    	}
    	
    	// Dropping index 60 before the re-add keeps the series at 61 points, x = 0 to 60. At 61
    	// points one is removed, the remaining 60 move to x = 1..60, and the new point goes to 0.
    	if (dataSeries.getData().size() > 60) {
			dataSeries.getData().remove(60);
		}

        for (XYChart.Data<Number, Number> data : dataSeries.getData()) {
        	data.setXValue(i++);
        	sortedSeries.getData().add(data);
        } 
        
        // clear the origin data series
        dataSeries.getData().clear();
        
        // assign again
        for (XYChart.Data<Number, Number> data : sortedSeries.getData()) {
        	// The same Data objects go back, newest first, into the series the chart holds, so the
        	// chart redraws from the reordered list.
        	dataSeries.getData().add(data);
        }
    }

    /**
     * Resubmits itself after each sample instead of looping, so each request runs as a fresh task
     * on the shared executor. Only the newest sample is kept, so the tick never shows an older one.
     */
    private class BandwidthRequestThread implements Runnable {
        @Override
        public void run() {
            try {
				try {
					XMonitor.Resource.Disk tempDisk = sendDiskBandwidthRequest();

					// If the disk name is not in the response, tempDisk is null and this throws.
					dataQueue.add(tempDisk.getBandwidth());
					while (dataQueue.size() > 1) {
						dataQueue.poll();
					}
				} catch (RuntimeException e) {
					// A failed request or reply gives no sample this time; polling goes on.
				}
				// Only a 1 ms pause separates requests, so the request time itself sets the
				// polling pace.
				Thread.sleep(1);
				
				XFinderGlobal.executor.submit(this);

            } catch (InterruptedException e) {
                // shutdownNow() from the listener interrupts the sleep. Control lands here without
                // resubmitting, so this disk's polling stops.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This runs on the polling thread. It overwrites content, data and diskList on each call, and
     * takes the disks from the "data" member of the reply.
     */
    public XMonitor.Resource.Disk sendDiskBandwidthRequest() {
		FormBody		body = null;
		
		body = monitorManager.genRequestBody("{\"op\":\"get_pool_bandwidth\"}");
		response = monitorManager.sendRequest("GET", DISK_URL, body);
		
		// parse the data
		content		= response.getResponseContent();

		data		= jsonUtils.parseJsonString(content).get("data").toString();
		diskList	= jsonUtils.parseJsonStringToList(data, XMonitor.Resource.Disk.class);
		
		return getDiskObject(diskName, diskList);
    }
	
	/**
	 * The scan runs over the whole list without stopping. With two entries of the same name the
	 * later one is returned, and null when none matches.
	 */
	private XMonitor.Resource.Disk getDiskObject(String diskName, List<XMonitor.Resource.Disk> diskList) {
		XMonitor.Resource.Disk temp	= null;
		
		for (XMonitor.Resource.Disk disk : diskList) {
			if (disk.getName().equals(diskName)) {
				temp	= disk;
			}
		}
		
		return temp;
	}	
}
