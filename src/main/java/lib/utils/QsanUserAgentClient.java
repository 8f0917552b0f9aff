/*
 * Acts as an SLP user agent that finds services and their attributes either through directory
 * agents or, when none are cached or discovered, by multicast. init fills a cache of directory
 * agents from the configured addresses. findDirectoryAgents consults that cache before falling
 * back to the inherited discovery, and findServices and findAttributes both branch on the list it
 * returns. Service and attribute multicasts use the Qsan performers, and findServices repeats an
 * overflowed multicast reply over TCP to the same responder. Construct the client, then call init
 * before any lookup if the configured directory agents should be used; the Factory does both.
 */
package lib.utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.SLPError;
import org.livetribe.slp.Scopes;
import org.livetribe.slp.ServiceInfo;
import org.livetribe.slp.ServiceLocationException;
import org.livetribe.slp.ServiceType;
import org.livetribe.slp.da.DirectoryAgentInfo;
import org.livetribe.slp.settings.Defaults;
import org.livetribe.slp.settings.Factories;
import org.livetribe.slp.settings.Keys;
import org.livetribe.slp.settings.Settings;
import org.livetribe.slp.spi.MulticastDASrvRqstPerformer;
import org.livetribe.slp.spi.da.DirectoryAgentInfoCache;
import org.livetribe.slp.spi.filter.Filter;
import org.livetribe.slp.spi.filter.FilterParser;
import org.livetribe.slp.spi.msg.AttrRply;
import org.livetribe.slp.spi.msg.SrvRply;
import org.livetribe.slp.spi.net.TCPConnector;
import org.livetribe.slp.spi.net.UDPConnector;
import org.livetribe.slp.spi.ua.AbstractUserAgent;
import org.livetribe.slp.spi.ua.MulticastSrvTypeRqstPerformer;
import org.livetribe.slp.spi.ua.UnicastAttrRqstPerformer;
import org.livetribe.slp.spi.ua.UnicastSrvRqstPerformer;
import org.livetribe.slp.spi.ua.UnicastSrvTypeRqstPerformer;
import org.livetribe.slp.ua.UserAgentClient;

/**
 * Override the multicastSrvRqst function
 */

public class QsanUserAgentClient extends AbstractUserAgent implements UserAgentClient {

   private final MulticastDASrvRqstPerformer multicastDASrvRqst;
   private final UnicastSrvRqstPerformer unicastSrvRqst;
   /**
    * Service and attribute multicasts go through the Qsan performers; every other request uses the
    * library's own performer.
    */
   private final QsanMulticastSrvRqstPerformer multicastSrvRqst;
   private final UnicastAttrRqstPerformer unicastAttrRqst;
   private final QsanMulticastAttrRqstPerformer multicastAttrRqst;
   private final UnicastSrvTypeRqstPerformer unicastSrvTypeRqst;
   private final MulticastSrvTypeRqstPerformer multicastSrvTypeRqst;
   /**
    * The port is only used to re-ask a multicast responder over TCP after an overflowed reply; it
    * stays at the library default unless the settings give one.
    */
   private int port = Defaults.get(Keys.PORT_KEY);
   /**
    * When true, unicast requests to a directory agent ask for TCP; the overflow retry in
    * findServices forces TCP whatever this says.
    */
   private boolean preferTCP = Defaults.get(Keys.UA_UNICAST_PREFER_TCP);
   /**
    * Filled only by init and read only by findDirectoryAgents, so it stays empty on any instance
    * whose init was never called.
    */
   private final DirectoryAgentInfoCache directoryAgents = new DirectoryAgentInfoCache();
   /**
    * Read only by init, so replacing it through the setter after init has run leaves the cache
    * unchanged.
    */
   private String[] directoryAgentAddresses = Defaults.get(Keys.DA_ADDRESSES_KEY);

   public static QsanUserAgentClient newInstance(Settings settings)
   {
      // newInstance does not call init, so the directory agent cache of the returned client starts
      // empty.
      UDPConnector.Factory udpFactory = Factories.newInstance(settings, Keys.UDP_CONNECTOR_FACTORY_KEY);
      TCPConnector.Factory tcpFactory = Factories.newInstance(settings, Keys.TCP_CONNECTOR_FACTORY_KEY);
      return new QsanUserAgentClient(udpFactory.newUDPConnector(settings), tcpFactory.newTCPConnector(settings), settings);
   }

   public QsanUserAgentClient(UDPConnector udpConnector, TCPConnector tcpConnector)
   {
      this(udpConnector, tcpConnector, null);
   }

   public QsanUserAgentClient(UDPConnector udpConnector, TCPConnector tcpConnector, Settings settings)
   {
      super(udpConnector, tcpConnector, settings);
      this.multicastSrvRqst = new QsanMulticastSrvRqstPerformer(udpConnector, settings);
      this.unicastSrvRqst = new UnicastSrvRqstPerformer(udpConnector, tcpConnector, settings);
      this.multicastDASrvRqst = new MulticastDASrvRqstPerformer(udpConnector, settings);
      this.unicastAttrRqst = new UnicastAttrRqstPerformer(udpConnector, tcpConnector, settings);
      this.multicastAttrRqst = new QsanMulticastAttrRqstPerformer(udpConnector, settings);
      this.unicastSrvTypeRqst = new UnicastSrvTypeRqstPerformer(udpConnector, tcpConnector, settings);
      this.multicastSrvTypeRqst = new MulticastSrvTypeRqstPerformer(udpConnector, settings);
      // With null settings the defaults assigned to the fields stay in place, and the performers
      // still receive the null settings.
      if (settings != null) setSettings(settings);
   }

   private void setSettings(Settings settings)
   {
      // Only keys that are present override a default, so partial settings keep the remaining
      // defaults.
      if (settings.containsKey(Keys.DA_ADDRESSES_KEY)) directoryAgentAddresses = settings.get(Keys.DA_ADDRESSES_KEY);
      if (settings.containsKey(Keys.PORT_KEY)) port = settings.get(Keys.PORT_KEY);
      if (settings.containsKey(Keys.UA_UNICAST_PREFER_TCP)) preferTCP = settings.get(Keys.UA_UNICAST_PREFER_TCP);
   }

   public String[] getDirectoryAgentAddresses()
   {
      return directoryAgentAddresses;
   }

   public void setDirectoryAgentAddresses(String[] directoryAgentAddresses)
   {
      this.directoryAgentAddresses = directoryAgentAddresses;
   }

   public void init()
   {
      // A null address array leaves the cache untouched; otherwise each address becomes one
      // DirectoryAgentInfo in the cache.
      if (directoryAgentAddresses != null)
      {
         for (String directoryAgentAddress : directoryAgentAddresses)
         {
            directoryAgents.add(DirectoryAgentInfo.from(directoryAgentAddress));
         }
      }
   }

   @Override
   protected List<DirectoryAgentInfo> findDirectoryAgents(Scopes scopes, Filter filter)
   {
      // Cached agents that match the scopes and filter are used as they are; only an empty match
      // triggers the inherited discovery, so a single cached match skips discovery.
      List<DirectoryAgentInfo> result = directoryAgents.match(scopes, filter);
      return result.isEmpty() ? discoverDirectoryAgents(scopes, filter) : result;
   }

   @Override
   public List<ServiceInfo> findServices(ServiceType serviceType, String language, Scopes scopes, String ldapFilter)
   {
      // The LDAP filter narrows services only: the directory agent lookup just below gets a null
      // filter.
      Filter filter = new FilterParser().parse(ldapFilter);

      List<ServiceInfo> result = new ArrayList<ServiceInfo>();
      try {
         // The catch at the end covers both branches, so a ServiceLocationException from one agent
         // or from the multicast ends the search and returns whatever was gathered so far,
         // possibly nothing.
         List<DirectoryAgentInfo> directoryAgentInfos = findDirectoryAgents(scopes, null);
         if (!directoryAgentInfos.isEmpty())
         {
            for (DirectoryAgentInfo directoryAgentInfo : directoryAgentInfos)
            {
               InetSocketAddress directoryAgentAddress = resolveDirectoryAgentAddress(directoryAgentInfo);
               SrvRply reply = unicastSrvRqst.perform(directoryAgentAddress, preferTCP, serviceType, language, scopes, filter);
               // A reply carrying an SLP error adds nothing, and the remaining agents are still
               // asked.
               if (reply.getSLPError() == SLPError.NO_ERROR) result.addAll(srvRplyToServiceInfos(reply, scopes));
            }
         }
         else
         {
            // No directory agent was found, so every responder to the multicast can contribute a
            // reply.
            List<SrvRply> replies = multicastSrvRqst.perform(serviceType, language, scopes, filter);
            for (SrvRply reply : replies)
            {
               if (reply.getSLPError() == SLPError.NO_ERROR)
               {
                  // An overflowed UDP reply holds only part of the results. The retry goes to the
                  // responder's address on the configured port with TCP forced; if it throws, the
                  // truncated reply is kept and its entries are still added.
                  if (reply.isOverflow())
                  {
                     try {
                        // Reply overflowed: ask the responder again over TCP
                        InetSocketAddress directoryAgentAddress = new InetSocketAddress(reply.getResponder(), port);
                        reply = unicastSrvRqst.perform(directoryAgentAddress, true, serviceType, language, scopes, filter);
                     }
                     catch (Exception e)
                     {
                        // Ignore
                     }
                  }
                  result.addAll(srvRplyToServiceInfos(reply, scopes));
               }
            }
         }
      } catch (ServiceLocationException e) {
            System.out.println(e.toString());
         }
      return result;
   }

   @Override
   protected Attributes findAttributes(String serviceURL, String language, Scopes scopes, Attributes attributes)
   {
      // Starts from Attributes.NONE and merges each accepted reply into it, so attributes from
      // several agents or responders combine; with no replies the result stays NONE.
      Attributes result = Attributes.NONE;
      // Branches like findServices but has no catch, so any exception from a performer reaches the
      // caller.
      List<DirectoryAgentInfo> directoryAgentInfos = findDirectoryAgents(scopes, null);
      if (!directoryAgentInfos.isEmpty())
      {
         for (DirectoryAgentInfo directoryAgentInfo : directoryAgentInfos)
         {
            InetSocketAddress directoryAgentAddress = resolveDirectoryAgentAddress(directoryAgentInfo);
            AttrRply reply = unicastAttrRqst.perform(directoryAgentAddress, preferTCP, serviceURL, language, scopes, attributes);
            if (reply.getSLPError() == SLPError.NO_ERROR) result = result.merge(reply.getAttributes());
         }
      }
      else
      {
         List<AttrRply> replies = multicastAttrRqst.perform(serviceURL, language, scopes, attributes);
         for (AttrRply reply : replies)
         {
            // Every multicast reply is merged as received, with no check of its error code.
            result = result.merge(reply.getAttributes());
         }
      }
      return result;
   }

   /**
    * The factory is the path that seeds the directory agent cache, by calling init right after
    * newInstance.
    */
   public static class Factory implements UserAgentClient.Factory
   {
      @Override
      public UserAgentClient newUserAgentClient(Settings settings)
      {
         QsanUserAgentClient ua = QsanUserAgentClient.newInstance(settings);
         ua.init();
         return ua;
      }
   }
}
