// Stand-in for the SLP service agent of the stand-in devices (see StandIn): answers multicast
// SrvRqst for service:raid.001378 and AttrRqst for a device URL, each device from its own address.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.livetribe.slp.Attributes;
import org.livetribe.slp.spi.msg.AttrRply;
import org.livetribe.slp.spi.msg.AttrRqst;
import org.livetribe.slp.spi.msg.Message;
import org.livetribe.slp.spi.msg.Rply;
import org.livetribe.slp.spi.msg.Rqst;
import org.livetribe.slp.spi.msg.SrvRply;
import org.livetribe.slp.spi.msg.SrvRqst;
import org.livetribe.slp.spi.msg.URLEntry;

class SlpResponder extends UdpListener {
    static final String SERVICE_TYPE = "service:raid.001378";
    private static final String GROUP = "239.255.255.253";
    private static final int PORT = 427;

    private final List<Device> devices;

    SlpResponder(List<Device> devices, String interfaceName) throws IOException {
        super("slp", new MulticastSocket(PORT));
        this.devices = devices;
        ((MulticastSocket) socket).joinGroup(new InetSocketAddress(GROUP, PORT), NetworkInterface.getByName(interfaceName));
    }

    @Override
    void receive(byte[] bytes, DatagramPacket packet) throws Exception {
        answer(Message.deserialize(bytes), packet.getAddress(), packet.getPort());
    }

    /**
     * Only the service type and the URL are matched here. The scope list and predicate of a
     * SrvRqst are ignored, and so is the tag list of an AttrRqst, so every device that is on
     * answers with all of its attributes. A standard SLP service agent filters its replies on all
     * of these.
     */
    private void answer(Message message, InetAddress client, int clientPort) throws Exception {
        for (Device device : devices) {
            if (!device.isOn()) {
                continue;
            }
            for (Device.Port port : device.ports) {
                Rply reply = null;
                if (message instanceof SrvRqst && ((SrvRqst) message).getServiceType().asString().equals(SERVICE_TYPE)) {
                    SrvRply srvRply = new SrvRply();
                    URLEntry entry = new URLEntry();
                    entry.setURL(SERVICE_TYPE + "://" + port.address);
                    entry.setLifetime(65535);
                    srvRply.addURLEntry(entry);
                    reply = srvRply;
                } else if (message instanceof AttrRqst && ((AttrRqst) message).getURL().equals(SERVICE_TYPE + "://" + port.address)) {
                    AttrRply attrRply = new AttrRply();
                    attrRply.setAttributes(attributes(device, port));
                    reply = attrRply;
                }
                // A device already listed as a previous responder stays silent.
                if (reply != null && !((Rqst) message).containsResponder(port.address)) {
                    reply.setXID(message.getXID());
                    reply.setLanguage(message.getLanguage());
                    byte[] bytes = reply.serialize();
                    try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(port.address, 0))) {
                        out.send(new DatagramPacket(bytes, bytes.length, client, clientPort));
                    }
                    device.log("SLP " + (reply instanceof SrvRply ? "SrvRply" : "AttrRply") + " from " + port.address + " to " + client.getHostAddress());
                }
            }
        }
    }

    static Attributes attributes(Device device, Device.Port port) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("serial", device.data.get("serial").asText());
        values.put("model", device.data.get("model").asText());
        values.put("product", device.data.get("product").asText());
        values.put("type", device.data.get("type").asText());
        values.put("hostname", device.name);
        values.put("version", device.version);
        values.put("flags", String.format("0x%04X", device.flags));
        if (device.data.has("qlinkHost")) {
            values.put("qlinkHost", Base64.getEncoder().encodeToString(device.data.get("qlinkHost").asText().getBytes()));
            values.put("qlinkPort", device.data.get("qlinkPort").asText());
        }
        values.put("httpPort", Integer.toString(port.httpPort));
        values.put("httpsPort", device.data.get("httpsPort").asText());
        values.put("mac", port.mac);
        values.put("webReady", "Yes");
        values.replaceAll((tag, value) -> Attributes.escapeValue(value));
        return Attributes.from(values);
    }
}
