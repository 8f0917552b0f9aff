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

/**
 * Polls network traffic in the background and draws received plus sent traffic for one interface,
 * newest at x = 0.
 */
class LanLineChartEventHandler implements EventHandler<ActionEvent> { 
	private static final String NETWORK_URL = "/app/Monitor/backend/Network.php";

	private int lastPos;
	private String origName;
	
	private String content, data;
	private Headers requestHeaders;
	private HttpUtils.HttpResponse response = null;

	private DataManager	monitorManager;
	private JsonUtils jsonUtils = new JsonUtils();
	private TrafficRequestThread trafficThread;
		
	private LineChart<Number, Number> lineChart;
	/**
	 * Concurrent because the polling task fills it off the FX thread while the timeline drains it
	 * on the FX thread.
	 */
	private ConcurrentLinkedQueue<Number> dataQueue = new ConcurrentLinkedQueue<Number>();
	private XYChart.Data<Number, Number> lastData;
	private List<XMonitor.Network.Traffic>	trafficList;
	
	private XYChart.Series<Number, Number> dataSeries;
	private XMonitorDialogController controller;
	
	public LanLineChartEventHandler(XMonitorDialogController controller,
									LineChart<Number, Number> lineChart, 
									XYChart.Series<Number, Number> dataSeries,
									String origName) {
		this.controller = controller;
		this.requestHeaders = controller.getRequestHeaders();
		this.monitorManager = controller.getManager();
		
		this.origName = origName;
		this.lineChart = lineChart;
		this.dataSeries = dataSeries;		
		this.trafficThread = new TrafficRequestThread();
		
		// Polling starts when the handler is built; the newest sample waits for the timeline's
		// first tick.
		XFinderGlobal.executor.execute(trafficThread);
	}
	
    @Override 
    public void handle(ActionEvent event) {
        for (XYChart.Series<Number, Number> serie : lineChart.getData()) {
        	updateDataSeries();
        }
    } 
    
    /**
     * Same shifting as the disk chart: the new or repeated value at x = 0, old points renumbered 1
     * upward, at most 61 kept.
     */
    private void updateDataSeries() {
        int    		i = 1;
        
        XYChart.Series<Number, Number>	sortedSeries	= new XYChart.Series<Number, Number>();
        
    	if (dataQueue.isEmpty()) {
    		if (dataSeries.getData().size() != 0) {
    			// clone the last y value to the new data series
    			sortedSeries.getData().add(new XYChart.Data<Number, Number>(0, dataSeries.getData().get(0).getYValue()));
    		}
    	} else {
    		// newest item as the first
    		sortedSeries.getData().add(new XYChart.Data<Number, Number>(0, dataQueue.remove()));
    	}
    	
    	// Removing index 60 caps the old points at 60, so with the new one the series has 61, for
    	// example x = 0 to 60.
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
        	dataSeries.getData().add(data);
        }      
    }
      
    private class TrafficRequestThread implements Runnable {        
		@Override
        public void run() {
            try {
				try {
					XMonitor.Network.Traffic tempTraffic = sendTrafficRequest();

					// The plotted value is rx plus tx; a null match from the lookup throws here.
					dataQueue.add((tempTraffic.getRx() + tempTraffic.getTx()));
					// Half-second pauses mean about two samples per one-second tick, so only the
					// newest is kept and the tick never shows an older one.
					while (dataQueue.size() > 1) {
						dataQueue.poll();
					}
				} catch (RuntimeException e) {
					// A failed request or reply gives no sample this time; polling goes on.
				}
				Thread.sleep(500);
				
				XFinderGlobal.executor.submit(this);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
     * this function use to get the request of traffic data
     */
    private XMonitor.Network.Traffic sendTrafficRequest() {
		FormBody		body = null;
		String			json = "{\"op\":\"get_network_traffic\"}";
		
		body = monitorManager.genRequestBody(json);	
		response = monitorManager.sendRequest("GET", NETWORK_URL, body);
		
		// parse the data
		content		= response.getResponseContent();
		data		= jsonUtils.parseJsonString(content).get("data").get("networkTraffic").toString();
		trafficList	= jsonUtils.parseJsonStringToList(data, XMonitor.Network.Traffic.class);
		
		// get the internal name
		// check name or vswitch_bind
		return getTrafficObject(origName, trafficList);
	}
    
    /**
     * Matches either the interface name or its vswitch bind name and stops at the first hit;
     * returns null if neither matches.
     */
    public XMonitor.Network.Traffic getTrafficObject(String interface_name, List<XMonitor.Network.Traffic> trafficList) {
		XMonitor.Network.Traffic	temp	= null;
		
		for (XMonitor.Network.Traffic traffic : trafficList) {			
			if (traffic.getName().equals(interface_name)) {
				temp	= traffic;
				break;
			} else if (traffic.getVswitchBind().equals(interface_name)) {
				temp	= traffic;
				break;
			}
		}
		
		return temp;
	}    
}
