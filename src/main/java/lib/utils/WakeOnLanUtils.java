package lib.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a wake-on-LAN magic packet: 6 bytes 0xFF, then the MAC 16 times, by UDP to port 9.
 */
public class WakeOnLanUtils {
    public static final int PORT = 9;
    private String address;
    private String mac;

    /**
     * @param address the device's or its subnet's broadcast address, e.g. "10.99.0.255"
     * @param mac     "00:11:22:33:44:55" or "00-11-22-33-44-55"
     */
    public WakeOnLanUtils(String address, String mac) {
        this.address = address;
        this.mac = mac;
    }

    /**
     * False when the MAC is malformed or the packet could not be sent.
     */
    public boolean sendPacket() {
        try (DatagramSocket socket = new DatagramSocket()) {
            String[] hex = mac.split("[:\\-]");
            if (hex.length != 6) {
                throw new IllegalArgumentException("Invalid MAC address: " + mac);
            }
            // 6 + 16 × 6 = 102 bytes.
            byte[] bytes = new byte[6 + 16 * 6];
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) 0xff;
            }
            for (int i = 6; i < bytes.length; i++) {
                // (i - 6) % 6 cycles through the six MAC bytes: bytes 6 and 12 both take hex[0].
                // "ff" parses to 255, which the cast wraps to -1.
                bytes[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
            }
            // Needed to send to a broadcast address such as 10.99.0.255.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(address), PORT));
            return true;
        } catch (Exception exception) {
            System.out.println(exception);
            return false;
        }
    }
}
