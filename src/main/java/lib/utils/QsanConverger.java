/*
 * Changes how the SLP converger opens its socket, so that a multicast request goes out from one
 * chosen local address. A caller sets that address with setNicAddress before each converge, and
 * convergenceBegin binds a multicast socket to it.
 */
package lib.utils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import org.livetribe.slp.settings.Defaults;
import org.livetribe.slp.settings.Keys;
import org.livetribe.slp.settings.Settings;
import org.livetribe.slp.spi.Converger;
import org.livetribe.slp.spi.msg.Rply;
import org.livetribe.slp.spi.net.UDPConnector;

public class QsanConverger<T extends Rply> extends Converger {
	private final UDPConnector udpConnector;
	/**
	 * The hop limit comes from the library default; setSettings does not change it.
	 */
	private int multicastTimeToLive = Defaults.get(Keys.MULTICAST_TIME_TO_LIVE_KEY);
	private InetAddress nicAddress;
	
	public QsanConverger(UDPConnector udpConnector, Settings settings) {
		super(udpConnector, settings);
		
		this.udpConnector= udpConnector;
		if (settings != null) {
			this.setSettings(settings);
		}
	}
	
	private void setSettings(Settings settings) {
		// Only settings that are present override the base converger's values.
		if (settings.containsKey(Keys.MULTICAST_TIMEOUTS_KEY)) {
			this.setMulticastTimeouts(settings.get(Keys.MULTICAST_TIMEOUTS_KEY));
		}
	 
		if (settings.containsKey(Keys.MULTICAST_MAX_WAIT_KEY)) {
			this.setMulticastMaxWait(settings.get(Keys.MULTICAST_MAX_WAIT_KEY).intValue());
		}
	 
		if (settings.containsKey(Keys.MAX_TRANSMISSION_UNIT_KEY)) {
			this.setMaxTransmissionUnit(settings.get(Keys.MAX_TRANSMISSION_UNIT_KEY).intValue());
		}
	}
	
	public void setNicAddress(InetAddress ia) {
		nicAddress = ia;
	}
	
	@Override
	protected DatagramSocket convergenceBegin() {
		MulticastSocket multicastSocket = null;
		try {
			// Port 0 lets the system pick a free port on the chosen address.
			InetSocketAddress address= new InetSocketAddress(nicAddress.getHostAddress(), 0);
			multicastSocket= new MulticastSocket(address);
			multicastSocket.setTimeToLive(multicastTimeToLive);
		} catch (IOException e) {
			e.printStackTrace();
			// If that socket cannot be opened, the connector's ordinary socket is used instead.
			return this.udpConnector.newDatagramSocket();
		}
		
		return multicastSocket;
	}

}
