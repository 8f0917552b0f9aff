// Part of the stand-in devices (see StandIn): the receive loop their UDP services share.
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

abstract class UdpListener implements Runnable {
    private final String name;
    protected final DatagramSocket socket;

    UdpListener(String name, DatagramSocket socket) {
        this.name = name;
        this.socket = socket;
    }

    /** Handles one datagram; its bytes are a copy. */
    abstract void receive(byte[] bytes, DatagramPacket packet) throws Exception;

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                receive(Arrays.copyOf(packet.getData(), packet.getLength()), packet);
            } catch (Exception exception) {
                if (!socket.isClosed()) {
                    System.out.println("[" + name + "] " + exception);
                }
            }
        }
    }
}
