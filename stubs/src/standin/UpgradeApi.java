// Stand-in for the firmware part of the stand-in devices' NAS API (see StandIn), which the system
// dialog's upgrade tab uses: Upgrade.php reports the running firmware and a status code, downloads
// the newer firmware "the server" offers (the data file's offeredVersion), takes a firmware file
// uploaded in chunks, and upgrades to either over a few seconds. The new version is then the
// device's version, which SLP reports too.
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Http.Reply;

public class UpgradeApi {
    static final double DOWNLOAD_STEP_SECONDS = 0.6;
    static final double UPGRADE_STEP_SECONDS = 1;
    /** A firmware file's name carries its version: <name>-<x.y.z>.<ext>. */
    static final Pattern VERSIONED_NAME = Pattern.compile(".+-(\\d+\\.\\d+\\.\\d+)\\.[^.]+");

    /** What the firmware part of one device is doing. */
    public static class Firmware {
        /**
         * The code get_fw_version_status reports: 7704 downloading, 7705 uploading, 7706
         * upgrading; 0 when idle, which reports 7708 while the server offers a newer version than
         * the running one, else 7700.
         */
        public volatile int status;
        volatile int download;
        volatile long uploaded;
        /** The version of the firmware downloaded or uploaded and not yet installed; "" when its file name has none. */
        volatile String image;
        volatile int progress;
        volatile String state = "none";
        volatile String msg = "";
    }

    public static Firmware of(Device device) {
        return device.state(Firmware.class, key -> new Firmware());
    }

    static void register() {
        Http.ENDPOINTS.put(SystemApi.PATH + "maintenance/Upgrade.php", (device, port, request) -> {
            Firmware firmware = of(device);
            String type = request.headers.getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                return upload(device, firmware, parts(request.body, type));
            }
            JsonNode offered = device.data.get("offeredVersion");
            switch (String.valueOf(request.param("op"))) {
                case "get_fw_info":
                    return Reply.ok(Http.map("version", device.version));
                case "get_fw_version_status":
                    if (request.param("need_update") != null) {
                        return Reply.ok(Http.map());
                    }
                    int status = firmware.status;
                    if (status == 0) {
                        status = offered != null && newer(offered.asText(), device.version) ? 7708 : 7700;
                    }
                    return Reply.ok(Http.map("status", status));
                case "download_fw_from_server":
                    if (offered == null) {
                        return Reply.json(Http.map("success", false, "msg", "No firmware on the server."));
                    }
                    firmware.status = 7704;
                    firmware.download = 0;
                    firmware.image = null;
                    for (int step = 1; step <= 5; step++) {
                        int percent = step * 20;
                        StandIn.later(step * DOWNLOAD_STEP_SECONDS, () -> {
                            firmware.download = percent;
                            if (percent == 100) {
                                firmware.image = offered.asText();
                                firmware.status = 0;
                            }
                        });
                    }
                    return Reply.ok(null);
                case "get_download_status":
                    return Reply.ok(Http.map("status", firmware.download));
                case "start_fw_upgrade":
                    upgrade(device, firmware);
                    return Reply.ok(null);
                case "get_fw_upgrade_status":
                    return Reply.ok(Http.map("progress", firmware.progress, "state", firmware.state, "msg", firmware.msg));
                default:
                    return SystemApi.unknown();
            }
        });
    }

    /** One chunk of a firmware file; the last one makes it the image to upgrade to. */
    private static Reply upload(Device device, Firmware firmware, Map<String, byte[]> parts) throws Exception {
        if (!"fw_upload".equals(text(parts.get("op")))) {
            return SystemApi.unknown();
        }
        int chunk = Integer.parseInt(text(parts.get("chunk")));
        if (chunk == 0) {
            firmware.uploaded = 0;
            firmware.image = null;
        }
        firmware.uploaded += parts.get("file").length;
        firmware.status = 7705;
        if (chunk == Integer.parseInt(text(parts.get("chunks"))) - 1) {
            Matcher versioned = VERSIONED_NAME.matcher(text(parts.get("fileName")));
            firmware.image = versioned.matches() ? versioned.group(1) : "";
            firmware.status = 0;
            device.log("firmware " + text(parts.get("fileName")) + " uploaded, " + firmware.uploaded + " bytes");
        }
        return Reply.ok(null);
    }

    /** Installs the image over UPGRADE_STEP_SECONDS steps of 20 %; an image without a version fails at once. */
    private static void upgrade(Device device, Firmware firmware) {
        String version = firmware.image;
        firmware.image = null;
        firmware.progress = 0;
        if (version == null || version.isEmpty()) {
            firmware.state = "error";
            firmware.msg = version == null ? "No firmware to upgrade to."
                    : "The firmware file name carries no version (<name>-<x.y.z>.<ext>).";
            return;
        }
        firmware.state = "upgrading";
        firmware.msg = "";
        firmware.status = 7706;
        for (int step = 1; step <= 5; step++) {
            int percent = step * 20;
            StandIn.later(step * UPGRADE_STEP_SECONDS, () -> {
                if (percent == 100) {
                    device.version = version;
                    firmware.state = "finish";
                    firmware.status = 0;
                }
                firmware.progress = percent;
            });
        }
    }

    /** Whether version a is newer than version b, part by part. */
    static boolean newer(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // Latin-1 keeps one char per byte, so indexes into the text are indexes into the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int content = text.indexOf("\r\n\r\n", at);
            int end = text.indexOf("\r\n" + boundary, content);
            if (content < 0 || end < 0) {
                break;
            }
            Matcher header = name.matcher(text.substring(at, content));
            if (header.find()) {
                parts.put(header.group(1), Arrays.copyOfRange(body, content + 4, end));
            }
            at = end + 2;
        }
        return parts;
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }
}
