/*
 * Describes one device twice: as plain fields that Jackson maps to the keys deviceName, model, ip
 * and mac, and as JavaFX properties that views can bind to. The constructors fill only the
 * properties. Each setter writes the plain field and replaces the matching property with a new one
 * holding the same value. The serial, NAS and WOL values exist only as properties.
 */
package lib.practices;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Devices {

    @JsonProperty("deviceName")
    private String name;

    @JsonProperty("model")
    private String modelName;

    @JsonProperty("ip")
    private String ipAddress;

    @JsonProperty("mac")
    private String macAddress;

    /**
     * A setter swaps in a new property object, so code holding an earlier property must call the
     * property method again to see the new value.
     */
    private SimpleStringProperty device;
    private SimpleStringProperty model;
    private SimpleStringProperty ip;
    private SimpleStringProperty mac;
    private SimpleStringProperty serial;
    private SimpleBooleanProperty nas;
    private SimpleBooleanProperty wol;

    /**
     * This form sets nas and wol to false.
     */
    public Devices(String name, String modelName, String ipAddress, String macAddress, String serial) {
        this.device = new SimpleStringProperty(name);
        this.model = new SimpleStringProperty(modelName);
        this.ip = new SimpleStringProperty(ipAddress);
        this.mac = new SimpleStringProperty(macAddress);
        this.serial = new SimpleStringProperty(serial);
        this.nas = new SimpleBooleanProperty(false);
        this.wol = new SimpleBooleanProperty(false);    //Default WOL Disable
    }

    /**
     * Same as the five-argument form, except that nas is taken from the argument.
     */
    public Devices(String name, String modelName, String ipAddress, String macAddress, String serial, boolean nas) {
        this.device = new SimpleStringProperty(name);
        this.model = new SimpleStringProperty(modelName);
        this.ip = new SimpleStringProperty(ipAddress);
        this.mac = new SimpleStringProperty(macAddress);
        this.serial = new SimpleStringProperty(serial);
        this.nas = new SimpleBooleanProperty(nas);
        this.wol = new SimpleBooleanProperty(false);    //Default WOL Disable
    }


    public void setName(String name) {
        this.name = name;
        this.device = new SimpleStringProperty(name);
    }

    /**
     * Returns null for a device made by either constructor until setName runs, because the
     * constructors never set the plain field; the same holds for the other plain getters.
     */
    public String getName() {
        return name;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
        this.model = new SimpleStringProperty(modelName);
    }

    public String getModelName() {
        return modelName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        this.ip = new SimpleStringProperty(ipAddress);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        this.mac = new SimpleStringProperty(macAddress);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public StringProperty deviceProperty() {
        return this.device;
    }

    public StringProperty modelProperty() {
        return this.model;
    }

    public StringProperty ipProperty() {
        return this.ip;
    }

    public StringProperty macProperty() {
        return this.mac;
    }

    public StringProperty serialProperty() {
        return this.serial;
    }

    public BooleanProperty nasProperty() {
        return this.nas;
    }

    public BooleanProperty wolProperty() {
        return this.wol;
    }

    /**
     * Reads the properties rather than the plain fields, so it shows the constructor values before
     * any setter runs; serial is left out.
     */
    @Override
    public String toString() {
        return "Devices{" +
                "name=" + deviceProperty().get() +
                ", modelName=" + modelProperty().get() +
                ", ipAddress=" + ipProperty().get() +
                ", macAddress=" + macProperty().get() +
                ", nas=" + nasProperty().get() +
                ", wol=" + wolProperty().get() +
                '}';
    }
}
