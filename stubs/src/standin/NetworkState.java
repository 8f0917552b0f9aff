// Stand-in for the network interfaces of a stand-in device (see StandIn): one LAN interface per
// port, static on the port's address, one more that no cable reaches (DHCP, no address), and a
// Thunderbolt interface like it.
// Interface.php reports and changes them; Network.php reports their traffic.
package standin;

import java.util.ArrayList;
import java.util.List;

public class NetworkState {
    public static class Interface {
        public int id;
        /** Shown name, e.g. LAN1, and the system's own, e.g. eth0. */
        public String name;
        public String origName;
        /** dhcp, bootp or static. */
        public String type;
        public String address;
        public String mask;
        public String gateway;
        public String mac;
        public String localIp6;
        /** The port the stand-in listens on through this interface; null for the extra one. */
        public Device.Port port;
    }

    public final List<Interface> interfaces = new ArrayList<>();
    /** The Thunderbolt interfaces, listed apart: one that no cable reaches (DHCP, no address). */
    public final List<Interface> tbt = new ArrayList<>();
    public volatile String dns = "10.99.0.1";

    NetworkState(Device device) {
        for (Device.Port port : device.ports) {
            add(port, "static", port.address, port.mac);
        }
        String lastMac = device.ports.get(device.ports.size() - 1).mac;
        add(null, "dhcp", "", lastMac.substring(0, 15) + String.format("%02x", (Integer.parseInt(lastMac.substring(15), 16) + 0x10) & 0xff));
        Interface thunderbolt = new Interface();
        thunderbolt.type = "dhcp";
        thunderbolt.address = thunderbolt.mask = thunderbolt.gateway = "";
        tbt.add(thunderbolt);
    }

    private void add(Device.Port port, String type, String address, String mac) {
        Interface lan = new Interface();
        lan.id = interfaces.size();
        lan.name = "LAN" + (lan.id + 1);
        lan.origName = "eth" + lan.id;
        lan.type = type;
        lan.address = address;
        lan.mask = address.isEmpty() ? "" : "255.255.255.0";
        lan.gateway = address.isEmpty() ? "" : "10.99.0.1";
        lan.mac = mac;
        lan.localIp6 = "fe80::" + mac.substring(9).replace(":", "");
        lan.port = port;
        interfaces.add(lan);
    }

    /** The device's interfaces, made from its ports on first use. */
    public static NetworkState of(Device device) {
        return device.state(NetworkState.class, NetworkState::new);
    }
}
