/*
 * Holds a device monitoring snapshot as Jackson-bound objects: a Resource, a Hardware, a Network
 * and a list of Service entries, grouped in one XMonitor built through its nested Builder. JSON
 * keys map onto private fields through @JsonProperty names, and the setters and getters give
 * callers typed access. A few getters return display text instead of the stored value, such as
 * uptime, memory size and folder sizes. Folder and Service also keep JavaFX string properties next
 * to their raw values, and only their setters create them, so those setters must run before the
 * property-backed getters. Network adds lookups between an interface's two name fields.
 */
package lib.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * Root object whose four public fields are filled from a Builder and can still be reassigned
 * afterwards; any of them is null when the builder held null.
 */
public class XMonitor {
    public Resource xResource = null;
    public Hardware xHardware = null;
    public List<Service> xServiceList = null;
    public Network xNetwork = null;

    /**
     * The fields start null, so every test passes and each field takes the builder's reference;
     * nothing is copied, so the monitor and the builder share the same Resource, Hardware, list
     * and Network objects.
     */
    public XMonitor(Builder builder) {
        if (xResource == null) xResource = builder.xResource;
        if (xHardware == null) xHardware = builder.xHardware;
        if (xServiceList == null) xServiceList = builder.xServiceList;
        if (xNetwork == null) xNetwork = builder.xNetwork;
    }

    /**
     * Fluent builder: each setter stores its argument and returns this, so calls chain into
     * build().
     */
    public static class Builder {
        private boolean resource = false, hardware = false, service = false, network = false;
        private Resource xResource = null;
        private Hardware xHardware = null;
        private List<Service> xServiceList = null;
        private Network xNetwork = null;

        /**
         * Starts with empty Resource, Hardware and Network objects but leaves the service list
         * null, so a monitor built without service() has a null xServiceList.
         */
        public Builder() {
            xResource = new Resource();
            xHardware = new Hardware();
            xNetwork = new Network();
        }

        /**
         * Copies references from an existing monitor, so a builder made this way and changed with
         * one setter yields a new monitor that still shares every untouched object with the
         * original.
         */
        public Builder(XMonitor monitor) {
            xResource = monitor.xResource;
            xHardware = monitor.xHardware;
            xServiceList = monitor.xServiceList;
            xNetwork = monitor.xNetwork;
        }

        /**
         * Passing null here replaces the default empty Resource, and the built monitor then holds
         * null; the other setters behave the same way for their own field.
         */
        public Builder resource(Resource xResource) {
            this.xResource = xResource;
            this.resource = true;
            return this;
        }

        public Builder hardware(Hardware xHardware) {
            this.xHardware = xHardware;
            this.hardware = true;
            return this;
        }

        public Builder service(List<Service> xServiceList) {
            this.xServiceList = xServiceList;
            this.service = true;
            return this;
        }

        public Builder network(Network xNetwork) {
            this.xNetwork = xNetwork;
            this.service = true;
            return this;
        }

        /**
         * Each call makes a new XMonitor from the builder's current references, so two builds from
         * one builder share the same nested objects.
         */
        public XMonitor build() {
            return new XMonitor(this);
        }
    }

    /**
     * Holds only a Cpu; Usage, Memory, Storage and Disk are nested here as separate JSON shapes
     * and are not reached through Resource's fields.
     */
    public static class Resource {
        private Cpu cpu;

        public void setCpu(Cpu cpu) {
            this.cpu = cpu;
        }

        public Cpu getCpu() {
            return cpu;
        }

        public static class Cpu {
            /**
             * Cpu carries only the type string from "cpu_type"; the usage reading is a separate
             * Usage object.
             */
            @JsonProperty("cpu_type")
            private String type;

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            public static class Usage {
                /**
                 * Bound from "cpu_usage"; as a primitive double it stays 0.0 when the key is
                 * absent, so a zero reading cannot be told apart from a missing one.
                 */
                @JsonProperty("cpu_usage")
                private double value;

                public void setValue(double value) {
                    this.value = value;
                }

                public double getValue() {
                    return value;
                }
            }
        }

        /**
         * Unknown JSON keys are skipped, so a memory payload may carry more fields than
         * "memory_usage" without failing.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Memory {
            @JsonProperty("memory_usage")
            private double usage;

            public void setUsage(double usage) {
                this.usage = usage;
            }

            public double getUsage() {
                return usage;
            }
        }

        /**
         * Storage has no fields of its own; it only groups the Pool, Volume and Folder shapes.
         */
        public static class Storage {

            /**
             * A storage pool named by "pool_name", with its volumes bound from the "vol_list"
             * array.
             */
            public static class Pool {
                @JsonProperty("pool_name")
                private String name;
                @JsonProperty("vol_list")
                private List<Volume> volumeList;

                public void setName(String name) {
                    this.name = name;
                }

                public String getName() {
                    return name;
                }

                public void setVolumeList(List<Volume> volumeList) {
                    this.volumeList = volumeList;
                }

                public List<Volume> getVolumeList() {
                    return volumeList;
                }


                @Override
                public String toString() {
                    // Calls toString() on the volume list directly, so printing a Pool whose
                    // "vol_list" was absent (list null) throws NullPointerException.
                    return "XMonitor.Resource.Storage.Pool{" +
                            "name=" + getName() +
                            ", volumeList=" + getVolumeList().toString() +
                            '}';
                }

                /**
                 * Sizes come from "avail_gb", "used_gb" and "total_gb" as doubles and are stored
                 * as given; each one stays 0.0 when its key is absent, and unknown keys are
                 * skipped.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class Volume {
                    @JsonProperty("vol_name")
                    private String name;
                    @JsonProperty("avail_gb")
                    private double available;
                    @JsonProperty("used_gb")
                    private double used;
                    @JsonProperty("total_gb")
                    private double total;

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setAvailable(double available) {
                        this.available = available;
                    }

                    public double getAvailable() {
                        return available;
                    }

                    public void setUsed(double used) {
                        this.used = used;
                    }

                    public double getUsed() {
                        return used;
                    }

                    public void setTotal(double total) {
                        this.total = total;
                    }

                    public double getTotal() {
                        return total;
                    }

                    @Override
                    public String toString() {
                        return "XMonitor.Resource.Storage.Pool.Volume{" +
                                "name=" + getName() +
                                ", available=" + Double.toString(getAvailable()) +
                                ", used=" + Double.toString(getUsed()) +
                                ", total=" + Double.toString(getTotal()) +
                                '}';
                    }

                    /**
                     * A folder keeps its sizes twice: as preformatted strings from "USED" and
                     * "RESERV", and as numbers from "exact_used" and "exact_reserv"; the folder
                     * getters used for display format the numbers, not the strings.
                     */
                    public static class Folder {
                        @JsonProperty("folder_name")
                        private String name;
                        @JsonProperty("USED")
                        private String used;
                        @JsonProperty("RESERV")
                        private String total;
                        /**
                         * getFolderUsed and getFolderTotal pass these numbers to XUnitFormatter
                         * with the unit "MB", so these are the values shown, and each stays 0.0
                         * when its key is absent.
                         */
                        @JsonProperty("exact_used")
                        private double usedValue;
                        @JsonProperty("exact_reserv")
                        private double totalValue;

                        /**
                         * JavaFX string properties for table binding; each one exists only after
                         * its matching setter has run, so a property is null until then. They are
                         * kept out of JSON binding: Jackson would otherwise take them as fields of
                         * the getters' properties and reflect into JavaFX's own classes, which the
                         * javafx.base module refuses when JavaFX runs from the module path.
                         */
                        @JsonIgnore
                        private SimpleStringProperty folderName;
                        @JsonIgnore
                        private SimpleStringProperty folderUsed;
                        @JsonIgnore
                        private SimpleStringProperty folderTotal;

                        /**
                         * Replaces folderName with a new property on every call, so a column
                         * already bound to the old property object does not see the new name.
                         */
                        public void setName(String name) {
                            this.name = name;
                            folderName = new SimpleStringProperty(name);
                        }

                        public String getName() {
                            return name;
                        }

                        public void setUsed(String used) {
                            this.used = used;
                            folderUsed = new SimpleStringProperty(used);
                        }

                        public String getUsed() {
                            return used;
                        }

                        public void setTotal(String total) {
                            this.total = total;
                            folderTotal = new SimpleStringProperty(total);
                        }

                        public String getTotal() {
                            return total;
                        }

                        public void setUsedValue(double usedValue) {
                            this.usedValue = usedValue;
                        }

                        public double getUsedValue() {
                            return usedValue;
                        }

                        public void setTotalValue(double totalValue) {
                            this.totalValue = totalValue;
                        }

                        public double getTotalValue() {
                            return totalValue;
                        }

                        /**
                         * Reads the property, not the name field, so it throws
                         * NullPointerException until setName has run.
                         */
                        public String getFolderName() {
                            return folderName.get();
                        }

                        public String getFolderUsed() {
                            // Formats usedValue through XUnitFormatter with unit "MB" and the
                            // arguments 2 and an empty string, and returns its _toString() text
                            // rather than the "USED" string.
                            return (new XUnitFormatter(usedValue, "MB", 2, ""))._toString();
                        }

                        public String getFolderTotal() {
                            // A totalValue of exactly 0.0, as when "exact_reserv" is absent, shows
                            // "-" instead of a formatted zero; any other value, negative ones
                            // included, goes through XUnitFormatter the same way as getFolderUsed.
                            return totalValue == 0.0 ? "-" : (new XUnitFormatter(totalValue, "MB", 2, ""))._toString();

                        }

                        @Override
                        public String toString() {
                            return "XMonitor.Resource.Storage.Pool.Volume.Folder{" +
                                    "name=" + getName() +
                                    ", used=" + getUsed() +
                                    ", total=" + getTotal() +
                                    '}';
                        }
                    }
                }
            }
        }

        /**
         * Per-pool disk figures; the int fields stay 0 when their keys are absent, and with no
         * ignoreUnknown here an unlisted key fails binding under Jackson's default settings.
         */
        public static class Disk {
            @JsonProperty("pool_name")
            private String name;
            @JsonProperty("bandwidth")
            private int bandwidth;
            @JsonProperty("read")
            private int read;
            @JsonProperty("write")
            private int write;
            @JsonProperty("time")
            private String time;

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setBandwidth(int bandwidth) {
                this.bandwidth = bandwidth;
            }

            public int getBandwidth() {
                return bandwidth;
            }

            public void setRead(int read) {
                this.read = read;
            }

            public int getRead() {
                return read;
            }

            public void setWrite(int write) {
                this.write = write;
            }

            public int getWrite() {
                return write;
            }

            @Override
            public String toString() {
                // Prints only the name and bandwidth.
                return "XMonitor.Resource.Disk{" +
                        "name=" + getName() +
                        ", bandwidth=" + Integer.toString(getBandwidth()) +
                        '}';
            }
        }
    }

    /**
     * Device identity and status; unknown keys are skipped, and the getters for uptime and memory
     * size return display text rather than the stored value.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Hardware {
        @JsonProperty
        private String hostname;
        @JsonProperty
        private String model;
        @JsonProperty("serial_no")
        private String serialNumber;
        /**
         * The default is an immutable empty list, so getUptime() throws
         * IndexOutOfBoundsException when "uptime" is absent.
         */
        @JsonProperty("uptime")
        private List<Integer> uptime = Collections.emptyList();
        @JsonProperty("fw_ver")
        private String firmwareVersion;
        @JsonProperty("timezone")
        private String timeZone;
        @JsonProperty("mem_size")
        private String memorySize;
        /**
         * cpuType and fanList carry no annotation, so Jackson binds them through setCpuType and
         * setFanList under the names "cpuType" and "fanList"; fanList starts as an immutable empty
         * list, so getFanList returns null only after setFanList(null).
         */
        private String cpuType;
        private List<Fan> fanList = Collections.emptyList();

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public String getHostname() {
            return hostname;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModel() {
            return model;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setUptime(List<Integer> uptime) {
            this.uptime = uptime;
        }

        /**
         * Joins the first three entries as days, hours and minutes: for uptime [3, 4, 15] it
         * returns "3 days, 4 hour, 15 minutes", and any entries past the third are ignored.
         */
        public String getUptime() {
            return uptime.get(0) + " days, " + uptime.get(1) + " hour, " + uptime.get(2) + " minutes";
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setMemorySize(String memorySize) {
            this.memorySize = memorySize;
        }

        public String getMemorySize() {
            // Appends " MB" to the stored string, so "2048" becomes "2048 MB" and an unset value
            // gives "null MB".
            return memorySize + " MB";
        }

        public void setCpuType(String cpuType) {
            this.cpuType = cpuType;
        }

        public String getCpuType() {
            return cpuType;
        }

        public void setFanList(List<Fan> fanList) {
            this.fanList = fanList;
        }

        public List<Fan> getFanList() {
            return fanList;
        }

        /**
         * Calls getUptime(), so printing a Hardware with fewer than three uptime entries
         * throws instead of returning text.
         */
        @Override
        public String toString() {
            return "XMonitor.Hardware{" +
                    "hostname=" + getHostname() +
                    ", model=" + getModel() +
                    ", serialNumber=" + getSerialNumber() +
                    ", uptime=" + getUptime() +
                    ", firmwareVersion=" + getFirmwareVersion() +
                    ", timeZone=" + getTimeZone() +
                    ", CpuType=" + getCpuType() +
                    ", memorySize=" + getMemorySize() +
                    '}';
        }

        /**
         * Only the listed keys are skipped; unlike the sibling classes there is no ignoreUnknown,
         * so any other unlisted key fails binding under Jackson's default settings.
         */
        @JsonIgnoreProperties({ // ignore the properties below
                "low_warn", "high_warn",
                "low_cri", "high_cri",
                "location", "status2", "status_color", "qLanguage_status", "fan_id"
        })
        public static class Fan {
            @JsonProperty
            private String item;
            @JsonProperty
            private String status;
            // "cur_val" is held as a string, so Jackson's default scalar coercion keeps the value
            // as text whatever its JSON type.
            @JsonProperty("cur_val")
            private String currentValue;

            public void setItem(String item) {
                this.item = item;
            }

            public String getItem() {
                return item;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }

            public void setCurrentValue(String currentValue) {
                this.currentValue = currentValue;
            }

            public String getCurrentValue() {
                return currentValue;
            }

            @Override
            public String toString() {
                return "XMonitor.Hardware.Fan{" +
                        "item=" + getItem() +
                        ", status=" + getStatus() +
                        ", currentValue=" + getCurrentValue() +
                        '}';
            }
        }
    }

    /**
     * Keeps the raw JSON strings and also JavaFX properties mirroring them for table columns; each
     * property is created only by its setter. The properties are kept out of JSON binding, as in
     * Folder.
     */
    public static class Service {
        /**
         * "name", "enable" and "port" are bound as strings, and each setter also builds the
         * matching JavaFX property; a setter runs only when its key is present, so a missing key
         * leaves its property null.
         */
        @JsonProperty("name")
        private String serviceName;
        @JsonProperty
        private String enable;
        @JsonProperty("port")
        private String portNumber;
        @JsonIgnore
        private SimpleStringProperty status, name, port;

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
            this.name = new SimpleStringProperty(serviceName);
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setEnable(String enable) {
            // A null enable is stored as "", so once this setter has run, getEnable and getStatus
            // return empty text instead of null.
            if (enable == null) enable = "";
            this.enable = enable;
            this.status = new SimpleStringProperty(enable);
        }

        public String getEnable() {
            return enable;
        }

        public void setPortNumber(String portNumber) {
            this.portNumber = portNumber;
            this.port = new SimpleStringProperty(portNumber);
        }

        public String getPortNumber() {
            return portNumber;
        }

        /**
         * Reads the property made by setEnable, so it throws NullPointerException until that
         * setter runs; getName and getPort depend on setServiceName and setPortNumber in the same
         * way.
         */
        public String getStatus() {
            return status.get();
        }

        public String getName() {
            return name.get();
        }

        public String getPort() {
            return port.get();
        }

        @Override
        public String toString() {
            return "XMonitor.Service{" +
                    "serviceName=" + getServiceName() +
                    ", enable=" + getEnable() +
                    ", portNumber=" + getPortNumber() +
                    '}';
        }
    }

    /**
     * Interfaces plus global settings; with no annotations here, Jackson binds through setInit and
     * setInterfaceList under "init" and "interfaceList".
     */
    public static class Network {
        private List<Interface> interfaceList;
        private Init init;

        public void setInit(Init init) {
            this.init = init;
        }

        public Init getInit() {
            return init;
        }

        public void setInterfaceList(List<Interface> interfaceList) {
            this.interfaceList = interfaceList;
        }

        public List<Interface> getInterfaceList() {
            return interfaceList;
        }

        /**
         * Scans the whole list without stopping, so when two entries both have interfaceName "X",
         * with names "A" then "B", getName("X") returns "B"; it returns "" when none match, and
         * throws NullPointerException if the list or a scanned entry's interfaceName is null.
         */
        public String getName(String interfaceName) {
            String name = "";
            for (Interface i : interfaceList) {
                if (i.getInterfaceName().equals(interfaceName)) name = i.getName();
            }
            return name;
        }

        /**
         * Reverse of getName, but it stops at the first match, so duplicate names resolve to the
         * earliest entry; it returns "" on no match and throws NullPointerException if the list or
         * a scanned entry's name is null.
         */
        public String getInterfaceName(String name) {
            String interfaceName = "";
            for (Interface i : interfaceList) {
                if (i.getName().equals(name)) {
                    interfaceName = i.getInterfaceName();
                    break;
                }
            }
            return interfaceName;
        }

        /**
         * Unknown keys are skipped; "ID" is a primitive int that stays 0 when absent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Interface {
            @JsonProperty("ID")
            private int id;
            /**
             * The names cross over: JSON "OrigName" fills name and JSON "Name" fills
             * interfaceName, so getName() returns the "OrigName" value.
             */
            @JsonProperty("OrigName")
            private String name;
            @JsonProperty("Name")
            private String interfaceName;
            @JsonProperty("Type")
            private String type;
            @JsonProperty("IP")
            private String address;
            @JsonProperty("MAC")
            private String mac;
            @JsonProperty("Gateway")
            private String gateway;
            @JsonProperty("Mask")
            private String mask;
            @JsonProperty("LocalIP6")
            private String ipv6Address;

            public void setId(int id) {
                this.id = id;
            }

            public int getId() {
                return id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setInterfaceName(String interfaceName) {
                this.interfaceName = interfaceName;
            }

            public String getInterfaceName() {
                return interfaceName;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getAddress() {
                return address;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            public String getMac() {
                return mac;
            }

            public void setGateway(String gateway) {
                this.gateway = gateway;
            }

            public String getGateway() {
                return gateway;
            }

            public void setMask(String mask) {
                this.mask = mask;
            }

            public String getMask() {
                return mask;
            }

            public void setIpv6Address(String ipv6Address) {
                this.ipv6Address = ipv6Address;
            }

            public String getIpv6Address() {
                return ipv6Address;
            }

            @Override
            public String toString() {
                return "XMonitor.Network.Interface{" +
                        "name=" + getName() +
                        ", interfaceName=" + getInterfaceName() +
                        ", type=" + getType() +
                        ", address=" + getAddress() +
                        ", mac=" + getMac() +
                        ", gateway=" + getGateway() +
                        ", mask=" + getMask() +
                        ", ipv6Address=" + getIpv6Address() +
                        '}';
            }
        }

        /**
         * Per-interface traffic counters; rx and tx stay 0.0 and id stays 0 when their keys are
         * absent, and unknown keys are skipped.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Traffic {
            @JsonProperty
            private List<String> bond_content = Collections.emptyList();
            @JsonProperty
            private String name;
            @JsonProperty
            private String type;
            @JsonProperty
            private int id;
            @JsonProperty
            private double rx;
            @JsonProperty
            private double tx;
            @JsonProperty
            private String vswitch_bind;

            public void setBondContent(List<String> bond_content) {
                this.bond_content = bond_content;
            }

            public List<String> getBondContent() {
                return bond_content;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getId() {
                return id;
            }

            public void setRx(double rx) {
                this.rx = rx;
            }

            public double getRx() {
                return rx;
            }

            public void setTx(double tx) {
                this.tx = tx;
            }

            public double getTx() {
                return tx;
            }

            public void setVswitchBind(String vswitch_bind) {
                this.vswitch_bind = vswitch_bind;
            }

            public String getVswitchBind() {
                return vswitch_bind;
            }

            @Override
            public String toString() {
                return "XMonitor.Network.Traffic{" +
                        "name=" + getName() +
                        ", type=" + getType() +
                        ", id=" + Integer.toString(getId()) +
                        ", rx=" + Double.toString(getRx()) +
                        ", tx=" + Double.toString(getTx()) +
                        '}';
            }
        }

        /**
         * Stores "default_gateway", "dns", "primary" and "secondary" as separate strings, each set
         * on its own; unknown keys are skipped.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Init {
            @JsonProperty("default_gateway")
            private String defaultGateway;
            @JsonProperty
            private String dns;
            @JsonProperty("primary")
            private String primaryDns;
            @JsonProperty("secondary")
            private String secondaryDns;

            public void setDefaultGateway(String defaultGateway) {
                this.defaultGateway = defaultGateway;
            }

            public String getDefaultGateway() {
                return defaultGateway;
            }

            public void setDns(String dns) {
                this.dns = dns;
            }

            public String getDns() {
                return dns;
            }

            public void setPrimaryDns(String primaryDns) {
                this.primaryDns = primaryDns;
            }

            public String getPrimaryDns() {
                return primaryDns;
            }

            public void setSecondaryDns(String secondaryDns) {
                this.secondaryDns = secondaryDns;
            }

            public String getSecondaryDns() {
                return secondaryDns;
            }

            @Override
            public String toString() {
                return "XMonitor.Network.Init{" +
                        "defaultGateway=" + getDefaultGateway() +
                        ", dns=" + getDns() +
                        ", primaryDns=" + getPrimaryDns() +
                        ", secondaryDns=" + getSecondaryDns() +
                        '}';
            }
        }
    }
}
