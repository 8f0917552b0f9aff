/*
 * Sends one SLP service request by multicast from each local non-loopback IPv4 address, gathers
 * the replies from all of them and returns each distinct reply once. Replies are merged in
 * srvRplyMap, keyed by service URL, which perform clears at its start. A URL seen from several
 * addresses is therefore kept from the first address that reported it. The service URLs found are
 * also printed for each address, using srvRplyToServiceInfos.
 */
package lib.utils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceInfo;
import org.livetribe.slp.ServiceType;
import org.livetribe.slp.ServiceURL;
import org.livetribe.slp.settings.Settings;
import org.livetribe.slp.spi.filter.Filter;
import org.livetribe.slp.spi.msg.AttributeListExtension;
import org.livetribe.slp.spi.msg.LanguageExtension;
import org.livetribe.slp.spi.msg.ScopeListExtension;
import org.livetribe.slp.spi.msg.SrvRply;
import org.livetribe.slp.spi.msg.SrvRqst;
import org.livetribe.slp.spi.msg.URLEntry;
import org.livetribe.slp.spi.net.UDPConnector;
import org.livetribe.slp.spi.ua.SrvRqstPerformer;

public class QsanMulticastSrvRqstPerformer extends SrvRqstPerformer {
	private final QsanConverger<SrvRply> converger;
	/**
	 * The replies of one perform call by URL; each call starts it empty.
	 */
	private HashMap<String, SrvRply> srvRplyMap = new HashMap<String, SrvRply>();

	public QsanMulticastSrvRqstPerformer(UDPConnector udpConnector, Settings settings) {
		this.converger = new QsanConverger<SrvRply>(udpConnector, settings);
	}

	public List<SrvRply> perform(ServiceType serviceType, String language, Scopes scopes, Filter filter) {
		List<SrvRply> fullyList = new ArrayList<SrvRply>();
		srvRplyMap.clear();

		List<InetAddress> ipList = getMuiltipleNicIpes();

		// One request, marked multicast, is reused for every address.
		SrvRqst srvRqst = this.newSrvRqst(serviceType, language, scopes, filter);
		srvRqst.setMulticast(true);
		for (InetAddress ip : ipList) {

			// Must come before converge, which binds its socket to this address.
			this.converger.setNicAddress(ip);

			List<SrvRply> list = this.converger.converge(srvRqst);
			System.out.println("Interface IP : " + ip.getHostAddress());
			
			for (SrvRply srvRply : list) {
		
				List<ServiceInfo> infos = srvRplyToServiceInfos(srvRply, null);
				
				for (ServiceInfo info : infos) {
				
				ServiceURL serviceUrl = info.getServiceURL();
				System.out.println("Find service ip : " + serviceUrl.toString());
				}
			}

			addToHashTable(list);
		}
		fullyList = hashTableToList();

		return fullyList;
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

					// Only 4-byte (IPv4) addresses are kept; a SocketException returns those
					// gathered so far.
					boolean isIPv4On = (ipAddress.getAddress().getAddress().length == 4) ? true : false;

					if (isIPv4On) {
						ipes.add(ipAddress.getAddress());
					}

				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return ipes;
	}

	private void addToHashTable(List<SrvRply> replies) {
		for (SrvRply srvRply : replies) {
			for (URLEntry entry : srvRply.getURLEntries()) {
				String key = entry.getURL();
				// The first reply seen for a URL wins: if the first address gets reply R1 with URL
				// u and a later one gets R2 with u, the map keeps R1 for u.
				if (!srvRplyMap.containsKey(key)) {
					srvRplyMap.put(key, srvRply);
				}
			}
		}
	}

	private List<SrvRply> hashTableToList() {
		// A reply listing several new URLs is stored under each of them, but goes into the list
		// once.
		return new ArrayList<SrvRply>(new LinkedHashSet<SrvRply>(srvRplyMap.values()));
	}

	/**
	 * Builds one ServiceInfo per URL entry. Language, scopes and attributes come from the
	 * extension at the same position when that extension names the same URL. Otherwise they fall
	 * back to the reply language, defaultScopes and null attributes.
	 */
	private List<ServiceInfo> srvRplyToServiceInfos(SrvRply reply, Scopes defaultScopes) {
		List<ServiceInfo> result = new ArrayList<ServiceInfo>();
		List<LanguageExtension> langExtensions = LanguageExtension.findAll(reply.getExtensions());
		List<ScopeListExtension> scopesExtensions = ScopeListExtension.findAll(reply.getExtensions());
		List<AttributeListExtension> attributesExtensions = AttributeListExtension.findAll(reply.getExtensions());

		for (int i = 0; i < reply.getURLEntries().size(); i++) {
			ServiceURL serviceURL = reply.getURLEntries().get(i).toServiceURL();
			String surl = serviceURL.getURL();

			String language = reply.getLanguage();

			if (!langExtensions.isEmpty()) {
				// We have language extensions, verify that's for this URL
				LanguageExtension le = langExtensions.get(i);
				if (le.getURL().equals(surl)) {
					language = le.getLanguage();
				}
			}

			// perform passes null here, so scopes stay null unless an extension supplies them.
			Scopes scopes = defaultScopes;
			if (!scopesExtensions.isEmpty()) {
				ScopeListExtension sle = scopesExtensions.get(i);
				if (sle.getURL().equals(surl)) {
					scopes = sle.getScopes();
				}
			}

			Attributes attributes = null;
			if (!attributesExtensions.isEmpty()) {
				AttributeListExtension ale = attributesExtensions.get(i);
				if (ale.getURL().equals(surl)) {
					attributes = ale.getAttributes();
				}
			}

			result.add(new ServiceInfo(serviceURL, language, scopes, attributes));
		}
		return result;
	}

}
