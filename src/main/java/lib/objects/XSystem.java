/*
 * Holds system settings in four parts (info, network, password and upgrade), assembled through a
 * nested Builder, and maps Info and Network to JSON with Jackson annotations. A Builder starts
 * either with new empty parts or with the parts of an existing XSystem. Its setters write into its
 * Info object or swap in a new Info or Network, and build hands every part to a new XSystem.
 * Builder(XSystem) takes the same part objects by reference, so its setters also change the source
 * system's Info until that part is replaced.
 */
package lib.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

import javafx.scene.control.DatePicker;

public class XSystem {

    public Info xInfo;
    public Network xNetwork;
    public Password xPassword;
    public Upgrade xUpgrade;

    /**
     * Each part is cleared and then, being null, taken from the builder, so the new XSystem holds
     * the builder's own part objects, not copies of them.
     */
    public XSystem(Builder builder) {
        this.xInfo = null;
        this.xNetwork = null;
        this.xPassword = null;
        this.xUpgrade = null;

        if(this.xInfo == null) {
            this.xInfo = builder.xInfo;
        }

        if(this.xNetwork == null) {
            this.xNetwork = builder.xNetwork;
        }

        if(this.xPassword == null) {
            this.xPassword = builder.xPassword;
        }

        if(this.xUpgrade == null) {
            this.xUpgrade = builder.xUpgrade;
        }
    }

    /**
     * Every setter returns this builder so calls can be chained, and each one marks the flag for
     * the part it touched.
     */
    public static class Builder {
        private Info xInfo;
        private boolean info;
        private Network xNetwork;
        private boolean network;
        private Password xPassword;
        private boolean password;
        private Upgrade xUpgrade;
        private boolean upgrade;

        /**
         * Starts from new, empty parts with every flag false, so name, sync, timeZone, time and
         * date have an Info to write into.
         */
        public Builder() {
            info = false;
            network = false;
            password = false;
            upgrade = false;

            this.xInfo = new Info();
            this.xNetwork = new Network();
            this.xPassword = new Password();
            this.xUpgrade = new Upgrade();
        }

        /**
         * The given system must be non-null; its parts are shared, not copied, and the flags keep
         * Java's default of false.
         */
        public Builder(XSystem system) {
            this.xInfo = system.xInfo;
            this.xNetwork = system.xNetwork;
            this.xPassword = system.xPassword;
            this.xUpgrade = system.xUpgrade;
        }

        public Builder name(String name) {
            this.xInfo.setName(name);
            info = true;
            return this;
        }

        public Builder sync(String checked, String serverURL) {
            this.xInfo.setNtpChecked(checked, serverURL);
            info = true;
            return this;
        }

        public Builder timeZone(String timeZone) {
            this.xInfo.setTimeZone(timeZone);
            info = true;
            return this;
        }

        public Builder time(String hour, String min, String sec) {
            this.xInfo.setTime(hour, min, sec);
            info = true;
            return this;
        }

        public Builder date(String year, String month, String day) {
            this.xInfo.setDate(year, month, day);
            info = true;
            return this;
        }

        /**
         * Replaces the Info object, so values set earlier through name, sync, timeZone, time or
         * date are dropped unless the new Info carries them; later calls write into the new one.
         */
        public Builder info(Info info) {
            this.xInfo = info;
            this.info = true;
            return this;
        }

        public Builder network(Network network) {
            this.xNetwork = network;
            this.network = true;
            return this;
        }

        public XSystem build() {
            return new XSystem(this);
        }
    }

    /**
     * Jackson skips the dst_day, unix_time and offset keys; the renamed fields read and write
     * underscore-style keys such as ntp_checked and time_zone, while year, month, day and hour
     * keep their field names.
     */
    @JsonIgnoreProperties({"dst_day", "unix_time", "offset"})
    public static class Info {
        private String name;
        // Derived in setNtpChecked from the ntpChecked string and has no setter of its own.
        private boolean sync;
        @JsonProperty("ntp_checked")
        private String ntpChecked;
        @JsonProperty("ntp_server")
        private String ntpServer;
        @JsonProperty("time_zone")
        private String timeZone;
        @JsonProperty("ampm")
        private String timePeriod; //ex:AM or PM
        @JsonProperty
        private String year;
        @JsonProperty
        private String month;
        @JsonProperty
        private String day;
        @JsonProperty
        private String hour;
        @JsonProperty("min")
        private String minute;
        @JsonProperty("sec")
        private String second;

        public Info() {
            super();
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setNtpChecked(String ntpChecked, String ntpServer) {
            this.ntpChecked = ntpChecked;
            // ntpChecked must be non-null, because equals is called on it. The match is exact and
            // case-sensitive, so "ON" or "true" leaves sync false.
            if(ntpChecked.equals("on")) {
                sync = true;
            } else {
                sync = false;
            }

            this.ntpServer = ntpServer;
        }

        public boolean isSync() {
            return this.sync;
        }

        public String getNtpChecked() {
            return this.ntpChecked;
        }

        public String getNtpServer() {
            return this.ntpServer;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getTimeZone() {
            return this.timeZone;
        }

        public void setTimePeriod(String timePeriod) {
            this.timePeriod = timePeriod;
        }

        public String getTimePeriod() {
            return this.timePeriod;
        }

        // The three strings are stored as given, with no range check or padding.
        public void setTime(String hour, String min, String sec) {
            this.hour = hour;
            this.minute = min;
            this.second = sec;
        }

        public String getHour() {
            return this.hour;
        }

        public String getMinute() {
            return this.minute;
        }

        public String getSecond() {
            return this.second;
        }

        public void setDate(String year, String month, String day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public DatePicker getDate() {
            // Each string must hold a decimal integer, or Integer.valueOf throws
            // NumberFormatException. Together they must form a real calendar date, or LocalDate.of
            // throws DateTimeException, for instance with month "13", or with day "31" and month
            // "4".
            int year = Integer.valueOf(this.year), month = Integer.valueOf(this.month), day = Integer.valueOf(this.day);
            return new DatePicker(LocalDate.of(year, month, day));
        }

        // Parses the stored string on every call, so null or non-numeric text throws
        // NumberFormatException here as in getDate.
        public int getYear() {
            return Integer.valueOf(this.year);
        }

        public int getMonth() {
            return Integer.valueOf(this.month);
        }

        public int getDay() {
            return Integer.valueOf(this.day);
        }

        @Override
        public String toString() {
            // The ntpChecked entry shows the derived sync flag, not the stored string. Only year
            // is tested for null before the date is built, so month and day must be numeric
            // whenever year is set.
            return "XSystem.Info{" +
                    "name=" + getName() +
                    ", ntpChecked=" + Boolean.toString(isSync()) +
                    ", ntpServer=" + getNtpServer() +
                    ", timeZone=" + getTimeZone() +
                    ", time=" + getHour() + ":" + getMinute() + ":" + getSecond() +
                    ", Date=" + (year == null ? null : getDate().getValue().toString()) +
                    '}';
        }
    }


    /**
     * Jackson skips each listed key, such as mac, mtu, the VLAN settings and the IPv6 addresses,
     * so only the annotated fields below are read or written.
     */
    @JsonIgnoreProperties({"qLanguage_name", "orig_name", "default_gateway", "mtu", "vlan_enable", "vlan_id", "vlan_pri", "mac",
                            "link", "ipv6_type", "ipv6_global_addr", "ipv6_local_addr", "ipv6_default_gateway", "ipv6_gateway",
                            "is_link", "max_speed", "tbt_id", "orig_name"})
    public static class Network {
        @JsonProperty
        private int id;
        @JsonProperty
        private String name;
        // No name is given, so this maps to the key netType exactly as the field is spelled.
        @JsonProperty
        private String netType;
        @JsonProperty("type")
        private String type;
        @JsonProperty
        private String address;
        @JsonProperty("gateway")
        private String gateway;
        @JsonProperty("mask")
        private String mask;


        public Network() {

        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setAddress(String ip) {
            this.address = ip;
        }

        public String getAddress() {
            return this.address;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getGateway() {
            return this.gateway;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public String getMask() {
            return this.mask;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public String getNetType() {
            return netType;
        }

        @Override
        public String toString() {
            return "XSystem.Network{" +
                    "name=" + getName() +
                    ", type=" + getType() +
                    ", netType=" + getNetType() +
                    ", ip=" + getAddress() +
                    ", gateway=" + getGateway() +
                    ", mask=" + getMask() +
                    '}';
        }
    }

    public static class Password{
        private String oldPassword;
        private String newPassword;

        public Password() {
            super();
        }

    }

    public static class Upgrade{
        private String oldPassword;
        private String newPassword;

        public Upgrade() {
            super();
        }
    }
}
