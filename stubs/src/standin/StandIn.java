// Stand-in for the storage devices XFinder finds and manages: a plain program that answers SLP
// discovery, HTTP and wake-on-LAN for the devices listed in stubs/devices.json, from its own state.
// It runs only inside the stand-in LAN (stubs/lan): it adds its devices' addresses to v0 there.
//
//   java standin.StandIn stubs/devices.json [control-file]
//
// A line "off <name|address>" or "on <name|address>" appended to the control file switches a
// device off or on while it runs. Its log, one line per request, goes to stdout.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandIn {
    static final String LAN_INTERFACE = "v0";

    private final List<Device> devices = new ArrayList<>();
    private final Http http = new Http();
    private SlpResponder slpResponder;
    private WolListener wolListener;

    public static StandIn start(File dataFile) throws Exception {
        StandIn standIn = new StandIn();
        Map<String, Device> bySerial = new LinkedHashMap<>();
        for (JsonNode entry : new ObjectMapper().readTree(dataFile)) {
            Device device = bySerial.computeIfAbsent(entry.get("serial").asText(), serial -> new Device(entry));
            device.ports.add(new Device.Port(entry));
            addAddress(entry.get("address").asText());
        }
        standIn.devices.addAll(bySerial.values());
        for (Device device : standIn.devices) {
            device.standIn = standIn;
            if (device.power) {
                standIn.http.open(device);
            }
        }
        standIn.slpResponder = new SlpResponder(standIn.devices, LAN_INTERFACE);
        startDaemon(standIn.slpResponder);
        standIn.wolListener = new WolListener(standIn.devices);
        startDaemon(standIn.wolListener);
        System.out.println("[stand-in] ready: " + standIn.devices.size() + " devices");
        return standIn;
    }

    private static void addAddress(String address) throws IOException, InterruptedException {
        Process ip = new ProcessBuilder("ip", "addr", "add", address + "/24", "dev", LAN_INTERFACE)
                .redirectErrorStream(true).start();
        String output = new String(ip.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (ip.waitFor() != 0 && !output.contains("exists")) {
            throw new IOException("ip addr add " + address + ": " + output);
        }
    }

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the action that many seconds from now. */
    static void later(double seconds, Runnable action) {
        SCHEDULER.schedule(action, (long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    static void startDaemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        slpResponder.close();
        wolListener.close();
        for (Device device : devices) {
            http.close(device);
        }
    }

    public List<Device> devices() {
        return devices;
    }

    /** The device with this name or one of its addresses. */
    public Device device(String nameOrAddress) {
        for (Device device : devices) {
            if (device.name.equals(nameOrAddress)
                    || device.ports.stream().anyMatch(port -> port.address.equals(nameOrAddress))) {
                return device;
            }
        }
        throw new IllegalArgumentException("No stand-in device " + nameOrAddress);
    }

    /** Off closes the device's listeners and silences it on SLP; on opens them again. */
    public synchronized void setPower(Device device, boolean on) throws IOException {
        if (device.power == on) {
            return;
        }
        device.power = on;
        if (on) {
            http.open(device);
        } else {
            http.close(device);
            device.sessions.clear();
        }
        device.log(on ? "power on" : "power off");
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = start(new File(args[0]));
        if (args.length < 2) {
            Thread.currentThread().join();
        }
        // Follows the control file as lines are appended to it.
        try (RandomAccessFile control = new RandomAccessFile(args[1], "r")) {
            control.seek(control.length());
            while (true) {
                String line = control.readLine();
                if (line == null) {
                    Thread.sleep(300);
                    continue;
                }
                String[] words = line.trim().split("\\s+");
                try {
                    if (words.length == 2 && (words[0].equals("on") || words[0].equals("off"))) {
                        standIn.setPower(standIn.device(words[1]), words[0].equals("on"));
                    }
                } catch (IllegalArgumentException exception) {
                    System.out.println("[stand-in] " + exception.getMessage());
                }
            }
        }
    }
}
