/*
 * Looks up the SLP attributes of one discovered service on its own thread, turns them into an
 * XDevice and adds that device to the shared deviceList. run calls getAttributes, which fills the
 * attributes field, before setDeviceAttributes reads it. The list is changed through
 * Platform.runLater, so only on the JavaFX application thread. Any exception is logged as severe,
 * and then no device is added.
 */
package lib.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;

import javafx.application.Platform;

import lib.XFinderLogger;
import lib.XFinderTreeTableViewController;
import lib.objects.XDevice;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceURL;
import org.livetribe.slp.ua.UserAgentClient;

class GetServiceAttributesThread extends Thread {
	
	private ServiceURL serviceUrl;
	private String language;
	private Scopes scopes;
	/**
	 * Empty at the start, so getAttributes always queries at least once.
	 */
	private Attributes attributes = Attributes.NONE;
	
	public GetServiceAttributesThread(ServiceURL serviceUrl, String language, Scopes scopes) {
		this.serviceUrl = serviceUrl;
		this.language = language;
		this.scopes = scopes;
	}
	
	@Override
	public void run() {		
		try {
			if(serviceUrl.getHost().isEmpty())
				return;
			
			getAttributes();
			XDevice device = setDeviceAttributes();
			
			Platform.runLater(new Runnable() {
			     @Override
			     public void run() {
			         XFinderTreeTableViewController.deviceList.addAll(device);
			     }
		    });
			
		} catch(Exception e) {
			XFinderLogger.log(Level.SEVERE, GetServiceAttributesThread.class.getName()+ " GetServiceAttributesThread failed.", e);
		}
	}
	
	private void getAttributes() {
		UserAgentClient uc = QsanUserAgentClient.newInstance(null);
		// Retry if returned attributes are empty.
		int retry = 5; 
		// There are at most five queries, and the loop stops at the first non-empty result; if all
		// five come back empty, the device has only its IP and is typed NAS.
		while(retry > 0 && attributes.isEmpty()) {				
			attributes = uc.findAttributes(serviceUrl, language, scopes, null);
			retry--;
		}
	}
	
	private XDevice setDeviceAttributes() {
		XDevice device = new XDevice(false);
		String qlink = "";
		String type = "";
		String product = "";
		
		device.setIp(serviceUrl.getHost());
		
		for (String key : attributes) {
			String value = attributes.valueFor(key).getValue().toString();
			
			switch(key) {
				case "serial":
					device.setSerial(value);
					break;
				case "model":
					device.setType(value);
					break;
				case "product":
					product = value;
					device.setModel(value);
					break;
				case "type":
					type = value;
					break;
				case "hostname":
					device.setDeviceName(value);
					break;
				case "version":
					device.setFirmwareVersion(value);
					break;
				case "flags":
					// Drops the first two characters and reads the rest as hex: 0x0C gives 12, and
					// 12 & 4 is 4, so notification is On.
					int flags_16 = Integer.parseInt( value.substring(2) ,16);
					device.setNotification( (flags_16 & 4) != 0 ? "On" : "Off" );
					break;
				case "qlinkHost":
					if (!value.equals("")) {
						Base64.Decoder decoder = Base64.getDecoder();								
						String qlinkh = new String(decoder.decode(value), StandardCharsets.UTF_8);
						// Either order of the two keys gives host:port. Port 8080 first and then
						// host h yields h:8080; host first yields h: and the port is then
						// appended.
						qlink = qlinkh + ":" + qlink;
					}
					device.setQlink(qlink);
					break;
				case "qlinkPort":
					if (!value.equals("")) {
						qlink += value;
					}
					qlink = qlink.equals("") ? "-" : qlink;
					device.setQlink(qlink);
					break;
				case "httpPort":
					device.setHttpPort(value);
					break;
				case "httpsPort":
					device.setHttpsPort(value);
					break;
				case "mac":
					device.setMac(value);
					break;
			}
		}
		
		// For SAN, a product of XF plus at least one more character selects TYPE_AFA_SAN, and
		// ports 80 and 443 replace any ports read above.
		if (type.equals("SAN")) {
			if (product.matches("^XF.+$")) {
				device.setDeviceType(XDevice.TYPE_AFA_SAN);
			} else {
				device.setDeviceType(XDevice.TYPE_SAN);
			}
			
			device.setHttpPort("80");
			device.setHttpsPort("443");
		} else {
			device.setDeviceType(XDevice.TYPE_NAS);
		}
					
		return device;
	}
}
