/*
 * Holds one network device's details as JavaFX observable properties so they can be bound to views
 * and still be read and written through plain getters and setters. Most fields have a property
 * accessor that hands out the live property, so a later set is seen by every binding. Two string
 * forms are built from the getters: a JSON-style string and a debug string that also shows the
 * login session.
 */
package lib.objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class XDevice {
	
	/**
	 * Values for deviceType; within this class only TYPE_SAN is used, as the default.
	 */
	public static final int TYPE_SAN = 0;
	public static final int TYPE_NAS = 1;
	public static final int TYPE_AFA_SAN = 2;

    /**
     * Text fields start at "-" except serial and the two ports, which start empty; power starts at
     * 1 and wol at false.
     */
    private final SimpleBooleanProperty wol = new SimpleBooleanProperty(false);
    private final SimpleIntegerProperty deviceType = new SimpleIntegerProperty(TYPE_SAN);
    private final SimpleStringProperty deviceName = new SimpleStringProperty("-");
    private final SimpleStringProperty type = new SimpleStringProperty("-");
    private final SimpleStringProperty model = new SimpleStringProperty("-");
    private final SimpleStringProperty ip = new SimpleStringProperty("-");
    private final SimpleStringProperty mac = new SimpleStringProperty("-");
    private final SimpleStringProperty firmwareVersion = new SimpleStringProperty("-");
    private final SimpleStringProperty notification = new SimpleStringProperty("-");
    private final SimpleStringProperty serial = new SimpleStringProperty("");
    private final SimpleStringProperty httpPort = new SimpleStringProperty("");
    private final SimpleStringProperty httpsPort = new SimpleStringProperty("");
    private final SimpleStringProperty qlink = new SimpleStringProperty("-");
    private final SimpleIntegerProperty power = new SimpleIntegerProperty(1);
    /**
     * Kept outside the observable set: no accessor returns a property for it, and toJsonString
     * leaves it out.
     */
    private XLoginSession xLoginSession;
    /**
     * Set by the first constructor or setRoot; the full constructor leaves it false.
     */
    private boolean Root=false;
    
    /**
     * Sets only the root flag; every other field keeps its default, for example name "-", serial
     * "" and power 1.
     */
    public XDevice(boolean Root){
    	this.Root=Root;
    }

    /**
     * Fills each field it is given but leaves type at "-", deviceType at TYPE_SAN, Root false and
     * the login session null.
     */
    public XDevice(boolean wol, String deviceName, String model, String ip, String mac, String firmwareVersion, String notification, String serial, String httpPort, String httpsPort, String qlink, int power) {
        this.wol.set(wol);
        this.deviceName.set(deviceName);
        this.model.set(model);
        this.ip.set(ip);
        this.mac.set(mac);
        this.firmwareVersion.set(firmwareVersion);
        this.notification.set(notification);
        this.serial.set(serial);
        this.httpPort.set(httpPort);
        this.httpsPort.set(httpsPort);
        this.qlink.set(qlink);
        this.power.set(power);
    }

    public int getDeviceType() {
        return deviceType.get();
    }

    public void setDeviceType(int deviceType) {
        this.deviceType.set(deviceType);
    }

    /**
     * Returns the field itself, so listeners attached here see every later setDeviceType.
     */
    public IntegerProperty deviceTypeProperty() {
        return deviceType;
    }

    

    public boolean isWol() {
        return wol.get();
    }

    public void setWol(boolean wol) {
        this.wol.set(wol);
    }

    public BooleanProperty wolProperty() {
        return wol;
    }
    
    public String getDeviceName() {
        return deviceName.get();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName.set(deviceName);
    }

    public StringProperty deviceNameProperty() {
        return deviceName;
    }
    
    /**
     * type is a free-text label, separate from the numeric deviceType; nothing here keeps the two
     * in step.
     */
    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public StringProperty typeProperty() {
        return type;
    }

    public String getModel() {
        return model.get();
    }

    public void setModel(String model) {
        this.model.set(model);
    }

    public StringProperty modelProperty() {
        return model;
    }

    public String getIp() {
        return ip.get();
    }

    public void setIp(String ip) {
        this.ip.set(ip);
    }

    public StringProperty ipProperty() {
        return ip;
    }

    public String getMac() {
        return mac.get();
    }

    public void setMac(String mac) {
        this.mac.set(mac);
    }

    public StringProperty macProperty() {
        return mac;
    }

    public String getFirmwareVersion() {
        return firmwareVersion.get();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion.set(firmwareVersion);
    }

    public StringProperty firmwareVersionProperty() {
        return firmwareVersion;
    }

    public String getNotification() {
        return notification.get();
    }

    public void setNotification(String notification) {
        this.notification.set(notification);
    }

    public StringProperty notificationProperty() {
        return notification;
    }
    
    public String getSerial() {
        return serial.get();
    }

    public void setSerial(String serial) {
        this.serial.set(serial);
    }

    public StringProperty serialProperty() {
        return serial;
    }

    public String getHttpPort() {
        return httpPort.get();
    }

    public void setHttpPort(String httpPort) {
        this.httpPort.set(httpPort);
    }

    public StringProperty httpPortProperty() {
        return httpPort;
    }

    public String getHttpsPort() {
        return httpsPort.get();
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort.set(httpsPort);
    }

    public StringProperty httpsPortProperty() {
        return httpsPort;
    }

    public String getQlink() {
        return qlink.get();
    }

    public void setQlink(String qlink) {
        this.qlink.set(qlink);
    }

    public StringProperty qlinkProperty() {
        return qlink;
    }
    
    /**
     * Defaults to 1 and is written as a bare number in both string forms.
     */
    public int getPower() {
        return power.get();
    }

    public void setPower(int power) {
        this.power.set(power);
    }

    public IntegerProperty powerProperty() {
        return power;
    }
    
    /**
     * Null until setLoginSession is called; neither constructor sets it.
     */
    public XLoginSession getLoginSession() {
    	return xLoginSession;
    }
    
    /**
     * Stores the reference as given, so toString later reflects the session's own current state.
     */
    public void setLoginSession(XLoginSession xLoginSession) {
    	this.xLoginSession=xLoginSession;
    }
    
    public boolean isRoot() {
        return Root;
    }
    
    public void setRoot(boolean Root) {
        this.Root = Root;
    }
    
    /**
     * Builds the JSON by concatenation: text fields go inside quotes, while wol, power and Root
     * are written as bare literals. firmwareVersion appears under the key version, and deviceType
     * and the login session are not written. A device made with new XDevice(true) gives
     * {"deviceName":"-","type":"-",...,"serial":"","httpPort":"",...,"wol":false,"power":1,"Root":true}.
     */
    public String toJsonString() {
      return "{" +
    	  "\"deviceName\":\"" + getDeviceName() + "\"" +
    	  ",\"type\":\"" + getType() + "\"" +
    	  ",\"model\":\"" + getModel() + "\"" +
          ",\"ip\":\"" + getIp() + "\"" +
          ",\"mac\":\"" + getMac() + "\"" +
          ",\"version\":\"" + getFirmwareVersion() + "\"" +
          ",\"notification\":\"" + getNotification() + "\"" +
          ",\"serial\":\"" + getSerial() + "\"" +
          ",\"httpPort\":\"" + getHttpPort() + "\"" +
          ",\"httpsPort\":\"" + getHttpsPort() + "\"" +
          ",\"qlink\":\"" + getQlink() + "\"" +
          ",\"wol\":" + (Boolean.toString(isWol())) + "" +
          ",\"power\":" + (Integer.toString(getPower())) + "" +
          ",\"Root\":" + (Boolean.toString(isRoot())) + "" +
          "}";
    	
    }

	@Override
	public String toString() {
		// Unlike toJsonString this includes the login session, printed through its own toString or
		// as the word null when unset, so a missing session is never dereferenced.
		return "XDevice{" +
				 "deviceName=" + getDeviceName() +
				 ", type=" + getType() +
				 ", model=" + getModel() +
		         ", ip=" + getIp() +
		         ", mac=" + getMac() +
		         ", version=" + getFirmwareVersion() +
		         ", notification=" + getNotification() +
		         ", serial=" + getSerial() +
		         ", httpPort=" + getHttpPort() +
		         ", qlink=" + getQlink() +
		         ", wol=" + (Boolean.toString(isWol())) +
		         ", power=" + (Integer.toString(getPower())) +
		         ", LoginSession=" + (getLoginSession()==null?"null":getLoginSession().toString())+
		         ", Root=" + (Boolean.toString(isRoot())) +
		     '}';
	 }
	
  }
