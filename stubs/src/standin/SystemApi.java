// Stand-in for the system settings part of the stand-in devices' NAS API (see StandIn), which the
// system dialog uses: System.php (device name, admin password), DateTime.php (NTP, time zone,
// manual time) and Interface.php (the LAN and Thunderbolt interfaces of NetworkState). Each
// answers from and changes the device's own state. Upgrade.php is UpgradeApi.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.Http.Reply;

public class SystemApi {
    static final String PATH = "/app/ControlPanel/subapp/System/backend/";
    /** What the program appends to a new admin password before it Base64-encodes it. */
    static final String PASSWORD_SUFFIX = "<PASSWORD_SALT>";

    /** The device's clock: NTP time in its time zone, or the time last set by hand moving on. */
    public static class Clock {
        public volatile boolean ntp = true;
        volatile String ntpServer = "pool.ntp.org";
        volatile LocalDateTime setTime;
        volatile long setAt;

        LocalDateTime now(Device device) {
            if (ntp) {
                return LocalDateTime.now(ZoneId.of(device.timeZone));
            }
            return setTime.plus(Duration.ofNanos(System.nanoTime() - setAt));
        }

        public static Clock of(Device device) {
            return device.state(Clock.class, key -> new Clock());
        }
    }

    static void register() {
        Http.ENDPOINTS.put(PATH + "generalsetting/System.php", (device, port, request) -> {
            if (request.param("op") == null) {
                return Reply.ok(Http.map("system_name", device.name));
            }
            switch (request.param("op")) {
                case "sys_seting":
                    device.name = request.param("system_name");
                    return Reply.ok(null);
                case "chg_pwd":
                    String password = new String(Base64.getDecoder().decode(request.param("new_password")), StandardCharsets.UTF_8);
                    if (!password.endsWith(PASSWORD_SUFFIX)) {
                        return Reply.json(Http.map("success", false, "msg", "Invalid password."));
                    }
                    device.password = password.substring(0, password.length() - PASSWORD_SUFFIX.length());
                    return Reply.ok(null);
                default:
                    return unknown();
            }
        });
        Http.ENDPOINTS.put(PATH + "generalsetting/DateTime.php", (device, port, request) -> {
            Clock clock = Clock.of(device);
            switch (String.valueOf(request.param("op"))) {
                case "get_conf":
                    LocalDateTime now = clock.now(device);
                    int hour = now.getHour() % 12;
                    return Reply.ok(Http.map("ntp_checked", clock.ntp ? "on" : "off", "ntp_server", clock.ntpServer,
                            "time_zone", device.timeZone, "ampm", now.getHour() < 12 ? "AM" : "PM",
                            "hour", String.valueOf(hour == 0 ? 12 : hour), "min", String.valueOf(now.getMinute()),
                            "sec", String.valueOf(now.getSecond()), "year", String.valueOf(now.getYear()),
                            "month", String.valueOf(now.getMonthValue()), "day", String.valueOf(now.getDayOfMonth())));
                case "set_by_ntp":
                    device.timeZone = request.param("timezone");
                    clock.ntpServer = request.param("ntp_server");
                    clock.ntp = true;
                    return Reply.ok(null);
                case "manually":
                    JsonNode time = new ObjectMapper().readTree(request.param("time_arr"));
                    int hours = time.get("hour").asInt() % 12 + (time.get("ampm").asText().equals("PM") ? 12 : 0);
                    device.timeZone = request.param("timezone");
                    clock.setTime = LocalDateTime.of(time.get("year").asInt(), time.get("month").asInt(),
                            time.get("day").asInt(), hours, time.get("min").asInt(), time.get("sec").asInt());
                    clock.setAt = System.nanoTime();
                    clock.ntp = false;
                    return Reply.ok(null);
                default:
                    return unknown();
            }
        });
        Http.ENDPOINTS.put(PATH + "network/Interface.php", (device, port, request) -> {
            NetworkState network = NetworkState.of(device);
            if (request.param("op") == null) {
                List<Map<String, Object>> grid = new ArrayList<>();
                for (NetworkState.Interface lan : network.interfaces) {
                    grid.add(Http.map("id", lan.id, "name", lan.name, "type", lan.type, "address", lan.address,
                            "mask", lan.mask, "gateway", lan.gateway));
                }
                List<Map<String, Object>> tbt = new ArrayList<>();
                for (NetworkState.Interface lan : network.tbt) {
                    tbt.add(Http.map("tbt_id", lan.id, "type", lan.type, "address", lan.address, "mask", lan.mask,
                            "gateway", lan.gateway));
                }
                return Reply.ok(Http.map("grid", grid, "tbt", tbt, "init", Http.map("default_gateway",
                        network.interfaces.get(0).name, "dns", "manual", "primary", network.dns, "secondary", "")));
            }
            boolean thunderbolt = request.param("op").equals("thunderbolt_setting");
            if (!thunderbolt && !request.param("op").equals("nic_setting")) {
                return unknown();
            }
            NetworkState.Interface lan = thunderbolt ? network.tbt.get(Integer.parseInt(request.param("tbt_id")))
                    : network.interfaces.get(Integer.parseInt(request.param("id")));
            lan.type = request.param("type");
            if (lan.type.equals("static")) {
                lan.address = request.param("address");
                lan.mask = request.param("mask");
                lan.gateway = request.param("gateway");
            } else if (lan.port == null) {
                // No DHCP or BOOTP server answers where no cable is.
                lan.address = "";
                lan.mask = "";
                lan.gateway = "";
            } else {
                // The LAN's server leases the port its own address.
                lan.address = lan.port.address;
                lan.mask = "255.255.255.0";
                lan.gateway = "10.99.0.1";
            }
            return Reply.ok(null);
        });
        UpgradeApi.register();
    }

    /** {"success":true}, with "data" when it is not null. */
    static Reply unknown() throws Exception {
        return Reply.json(Http.map("success", false, "msg", "Unknown operation.")).status(400);
    }
}
