// Stand-in for a storage device on the LAN (part of the stand-in devices, see StandIn): its
// state, built from the entries of stubs/devices.json that share its serial, one port each.
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Device {
    /** One network port: its own address, MAC and HTTP listener. */
    public static class Port {
        public final String address;
        public final String mac;
        public final int httpPort;

        Port(JsonNode entry) {
            address = entry.get("address").asText();
            mac = entry.get("mac").asText();
            httpPort = entry.get("httpPort").asInt();
        }
    }

    /** The first data file entry with this serial: the device's fixed figures. */
    public final JsonNode data;
    public final List<Port> ports = new CopyOnWriteArrayList<>();
    public volatile String name;
    public volatile String version;
    public volatile String password;
    public volatile int flags;
    /** The device's time zone, e.g. Asia/Taipei: DateTime.php sets it, Hardware.php reports it. */
    public volatile String timeZone;
    volatile boolean power;
    StandIn standIn;
    /** Session ids handed out by a login; a power cycle forgets them. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<Class<?>, Object> states = new ConcurrentHashMap<>();

    Device(JsonNode entry) {
        data = entry;
        name = entry.get("name").asText();
        version = entry.get("version").asText();
        password = entry.get("password").asText();
        flags = Integer.parseInt(entry.get("flags").asText().substring(2), 16);
        timeZone = entry.get("timeZone").asText();
        power = entry.get("power").asBoolean();
    }

    public boolean isSan() {
        return data.get("type").asText().equals("SAN");
    }

    public boolean isOn() {
        return power;
    }

    /** Switches the device off or on as its power button would. */
    public void switchPower(boolean on) {
        try {
            standIn.setPower(this, on);
        } catch (Exception exception) {
            log("power " + (on ? "on" : "off") + " failed: " + exception);
        }
    }

    /** The state one part of the device API keeps, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(Class<T> type, Function<Device, T> create) {
        return (T) states.computeIfAbsent(type, key -> create.apply(this));
    }

    public void log(String line) {
        System.out.println("[" + name + "] " + line);
    }
}
