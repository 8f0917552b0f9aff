/*
 * Sends one SLP attribute request by multicast from each local non-loopback IPv4 address in turn.
 * It returns the replies of the first address that gets a reply with attributes. Addresses are
 * tried in the order the network interfaces list them.
 */
package lib.utils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.settings.Settings;
import org.livetribe.slp.spi.msg.AttrRply;
import org.livetribe.slp.spi.msg.AttrRqst;
import org.livetribe.slp.spi.net.UDPConnector;
import org.livetribe.slp.spi.ua.AttrRqstPerformer;

public class QsanMulticastAttrRqstPerformer extends AttrRqstPerformer {
	private final QsanConverger<AttrRply> converger;

	public QsanMulticastAttrRqstPerformer(UDPConnector udpConnector, Settings settings) {
		this.converger = new QsanConverger<AttrRply>(udpConnector, settings);
	}

	public List<AttrRply> perform(String url, String language, Scopes scopes, Attributes attributes) {

		List<InetAddress> ipList = getMuiltipleNicIpes();

		List<AttrRply> list = new ArrayList<AttrRply>();
		AttrRqst attrRqst = this.newAttrRqst(url, language, scopes, attributes);
		attrRqst.setMulticast(true);
		for (InetAddress ip : ipList) {

			this.converger.setNicAddress(ip);

			// Each address's replies replace the previous ones. If no reply has attributes, the
			// result is the last address's replies, or an empty list when no address was found.
			list = this.converger.converge(attrRqst);

			for (AttrRply rply : list) {
				Attributes resultAttributes = rply.getAttributes();
				String result = new String(resultAttributes.toString());
				// A reply counts only if its attributes print as non-blank text.
				if (!result.trim().isEmpty()) {
					System.out.println(url + " find Attr at Address: " + ip);
					return list;
				}
			}
		}

		return list;
	}

	private List<InetAddress> getMuiltipleNicIpes() {

		List<InetAddress> ipes = new ArrayList<InetAddress>();
		try {

			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface current = (NetworkInterface) en.nextElement();
				java.util.List<InterfaceAddress> interfaceAddresses = current.getInterfaceAddresses();
				for (InterfaceAddress ipAddress : interfaceAddresses) {

					if (ipAddress.getAddress().isLoopbackAddress()) {
						continue;
					}

					// A 4-byte raw address is IPv4; 16-byte IPv6 addresses are skipped.
					boolean isIPv4On = (ipAddress.getAddress().getAddress().length == 4) ? true : false;

					if (isIPv4On) {
						ipes.add(ipAddress.getAddress());
					}

				}
			}
		} catch (SocketException e) {
			// On failure the addresses gathered so far are returned, possibly none.
			e.printStackTrace();
		}

		return ipes;
	}
}
