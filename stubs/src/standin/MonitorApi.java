// Stand-in for the monitor part of the stand-in NAS devices' API (see StandIn): CPU and memory
// usage of this machine, the device's hardware, pools, services and network traffic. The fixed
// figures (memory size, fans, pools with their volumes and folders, services) come from the
// device's entry in stubs/devices.json.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.Http.Reply;

class MonitorApi {
    private static final long STARTED = System.currentTimeMillis();
    private static final OperatingSystemMXBean OS = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);

    /** The pool bandwidth requests a device has answered: its bandwidth figures follow this count. */
    static class DiskCounter {
        final AtomicLong calls = new AtomicLong();
    }

    static void register() {
        Http.ENDPOINTS.put("/app/Monitor/backend/resource/Cpu.php", (device, port, request) ->
                "get_cpu_usage".equals(request.param("op"))
                        ? Reply.ok(Http.map("cpu_usage", Math.round(Math.max(0, OS.getCpuLoad()) * 1000) / 10.0))
                        : Reply.ok(Http.map("cpu_type", cpuType())));
        Http.ENDPOINTS.put("/app/Monitor/backend/resource/Memory.php", (device, port, request) -> {
            Map<String, Long> memory = memInfo();
            double used = 100.0 * (memory.get("MemTotal") - memory.get("MemAvailable")) / memory.get("MemTotal");
            return Reply.ok(Http.map("memory_usage", Math.round(used * 10) / 10.0));
        });
        Http.ENDPOINTS.put("/app/Monitor/backend/Hardware.php", (device, port, request) -> {
            if ("get_fan_status".equals(request.param("op"))) {
                return Reply.ok(device.data.get("fans"));
            }
            if ("get_memory_size".equals(request.param("op"))) {
                return Reply.ok(device.data.get("memorySize"));
            }
            long minutes = (System.currentTimeMillis() - STARTED) / 60000;
            return Reply.ok(Http.map("hostname", device.name, "model", device.data.get("model").asText(),
                    "serial_no", device.data.get("serial").asText(),
                    "uptime", List.of(minutes / 1440, minutes / 60 % 24, minutes % 60),
                    "fw_ver", device.version, "timezone", device.timeZone));
        });
        Http.ENDPOINTS.put("/app/Monitor/backend/resource/Storage.php", MonitorApi::storage);
        Http.ENDPOINTS.put("/app/Monitor/backend/resource/Disk.php", (device, port, request) -> {
            // Kept cheap: the program asks for it in a 1 ms loop per chart.
            long calls = device.state(DiskCounter.class, d -> new DiskCounter()).calls.incrementAndGet();
            String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            List<Object> pools = new ArrayList<>();
            int i = 0;
            for (JsonNode pool : device.data.get("pools")) {
                i++;
                // Made up from the request count and the pool's place in the list, not measured:
                // on the first call, the first pool gives read 253 and write 129.
                long read = 200 + (calls * 53 * i) % 400;
                long write = 100 + (calls * 29 * i) % 300;
                pools.add(Http.map("pool_name", pool.get("name").asText(), "bandwidth", read + write,
                        "read", read, "write", write, "time", time));
            }
            return Reply.ok(pools);
        });
        Http.ENDPOINTS.put("/app/Monitor/backend/Service.php", (device, port, request) -> Reply.ok(device.data.get("services")));
        Http.ENDPOINTS.put("/app/Monitor/backend/Network.php", MonitorApi::network);
    }

    private static String cpuType() throws Exception {
        for (String line : Files.readAllLines(Path.of("/proc/cpuinfo"))) {
            if (line.startsWith("model name")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return System.getProperty("os.arch");
    }

    /** The figures of /proc/meminfo in kB, e.g. MemTotal. */
    private static Map<String, Long> memInfo() throws Exception {
        Map<String, Long> values = new HashMap<>();
        for (String line : Files.readAllLines(Path.of("/proc/meminfo"))) {
            int at = line.indexOf(':');
            if (at > 0) {
                values.put(line.substring(0, at).trim(), Long.parseLong(line.substring(at + 1).trim().split("\\s+")[0]));
            }
        }
        return values;
    }

    /** The volumes of the device's pools; the folders of one volume. Sizes: GB for volumes, MB for folders. */
    private static Reply storage(Device device, Device.Port port, Http.Request request) throws Exception {
        List<Object> pools = new ArrayList<>();
        List<Object> folders = new ArrayList<>();
        for (JsonNode pool : device.data.get("pools")) {
            List<Object> volumes = new ArrayList<>();
            for (JsonNode volume : pool.get("volumes")) {
                double usedMb = 0;
                for (JsonNode folder : volume.get("folders")) {
                    long used = folder.get("usedMb").asLong();
                    long reserved = folder.get("reservedMb").asLong();
                    usedMb += used;
                    if (volume.get("name").asText().equals(request.param("vol_name"))) {
                        folders.add(Http.map("folder_name", folder.get("name").asText(), "USED", used + "M",
                                "RESERV", reserved == 0 ? "none" : reserved + "M", "exact_used", used, "exact_reserv", reserved));
                    }
                }
                double total = volume.get("totalGb").asDouble();
                double used = Math.round(usedMb / 1024 * 100) / 100.0;
                volumes.add(Http.map("vol_name", volume.get("name").asText(), "avail_gb", Math.round((total - used) * 100) / 100.0,
                        "used_gb", used, "total_gb", total));
            }
            pools.add(Http.map("pool_name", pool.get("name").asText(), "vol_list", volumes));
        }
        return Reply.ok("get_folder_list".equals(request.param("op")) ? Http.map("folderInfo", folders) : pools);
    }

    /**
     * The interfaces of NetworkState with their traffic counters in bytes. The program reaches
     * the stand-in's addresses through lo (both live in the stand-in LAN's namespace), so an
     * interface with a port reports lo's rx and tx bytes from /proc/net/dev, which grow with
     * every request; the interface no cable reaches reports 0.
     */
    private static Reply network(Device device, Device.Port port, Http.Request request) throws Exception {
        String lo = "0 0";
        for (String line : Files.readAllLines(Path.of("/proc/net/dev"))) {
            if (line.trim().startsWith("lo:")) {
                String[] fields = line.substring(line.indexOf(':') + 1).trim().split("\\s+");
                lo = fields[0] + " " + fields[8];
            }
        }
        List<Object> lans = new ArrayList<>();
        List<Object> traffic = new ArrayList<>();
        for (NetworkState.Interface lan : NetworkState.of(device).interfaces) {
            String[] bytes = (lan.port == null ? "0 0" : lo).split(" ");
            lans.add(Http.map("ID", lan.id, "OrigName", lan.origName, "Name", lan.name, "Type", lan.type, "IP", lan.address,
                    "MAC", lan.mac, "Gateway", lan.gateway, "Mask", lan.mask, "LocalIP6", lan.localIp6));
            traffic.add(Http.map("name", lan.origName, "type", "eth", "id", lan.id, "rx", Double.parseDouble(bytes[0]),
                    "tx", Double.parseDouble(bytes[1]), "vswitch_bind", "none", "bond_content", List.of()));
        }
        return Reply.ok(Http.map("lanInfo", Http.map("state", Http.map("LAN", lans)), "networkTraffic", traffic));
    }
}
