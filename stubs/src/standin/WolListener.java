// Stand-in for the wake-on-LAN receivers of the stand-in devices (see StandIn): a well-formed
// magic packet on UDP 9 (6 x 0xFF, then one MAC 16 times) powers on the off device with that MAC.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

class WolListener extends UdpListener {
    private final List<Device> devices;

    WolListener(List<Device> devices) throws IOException {
        super("wol", new DatagramSocket(new InetSocketAddress(9)));
        this.devices = devices;
    }

    @Override
    void receive(byte[] bytes, DatagramPacket packet) {
        String mac = magicPacketMac(bytes);
        if (mac == null) {
            System.out.println("[wol] malformed packet from " + packet.getAddress().getHostAddress());
            return;
        }
        for (Device device : devices) {
            if (!device.isOn() && device.ports.stream().anyMatch(port -> port.mac.equalsIgnoreCase(mac))) {
                device.log("magic packet for " + mac);
                device.switchPower(true);
            }
        }
    }

    /** The MAC a magic packet carries, as 00:11:22:33:44:55; null when it is not one. */
    static String magicPacketMac(byte[] packet) {
        // Only an exact 102-byte payload counts here; real receivers also find the sequence inside
        // longer frames.
        if (packet.length != 102) {
            return null;
        }
        for (int i = 0; i < 6; i++) {
            if (packet[i] != (byte) 0xff) {
                return null;
            }
        }
        for (int i = 12; i < 102; i++) {
            if (packet[i] != packet[6 + (i - 6) % 6]) {
                return null;
            }
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 6; i < 12; i++) {
            mac.append(String.format(i == 6 ? "%02x" : ":%02x", packet[i]));
        }
        return mac.toString();
    }
}
