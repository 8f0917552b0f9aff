/*
 * Read-only holder that Jackson fills from the upgrade status reply through the field annotations,
 * since there are no setters; unknown keys are skipped. FirmwareInfo is read the same way for the
 * running firmware's version.
 */
package lib.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Firmware upgrade status as Upgrade.php reports it: {"progress":40,"state":"upgrading","msg":""}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XUpgrade {
    /**
     * A reply without progress leaves 0; a missing state or msg stays null, and toString prints it
     * as null.
     */
    @JsonProperty("progress")
    private int progress;
    @JsonProperty("state")
    private String state;
    @JsonProperty("msg")
    private String msg;

    public int getProgress() {
        return progress;
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "XUpgrade{" +
                "progress=" + Integer.toString(getProgress()) +
                ", state=" + getState() +
                ", msg=" + getMsg() +
                '}';
    }

    /**
     * The running firmware: {"version":"3.2.0"}. Static, so Jackson can create it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FirmwareInfo {
        @JsonProperty("version")
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
