/*
 * Holds one device's status as plain mutable fields with getters and setters: the in-memory form
 * of a status table row that StatusDao loads and saves. Int fields carry numeric codes, strings
 * carry device identity and version text, and floats carry temperatures that the table keeps as
 * text. StatusDao.updateStatus treats an int or float left at 0, and a string left null, as unset.
 * A partly filled instance therefore only overwrites the columns it carries. Nothing in this class
 * checks a field against the static int constants.
 */
package com.quadavio.tr.entity;

public class StatusEntity {
	/**
	 * The four mode constants are distinct values from 1 to 4, so one int can name exactly one of
	 * them; keep any new mode value distinct from these.
	 */
	public static final int AUTO_MODEL = 2;
	public static final int PROOF_MODEL = 1;
	public static final int HAND_MODEL = 3;
	/**
	 * As a compile-time constant, this string is copied into every class that uses it, so changing
	 * it means recompiling those classes.
	 */
	public static final String TD_NAME = "GS361-H01";
	public static final int INSTALL_MODEL = 4;
	private int id;
	/**
	 * updateStatus skips any of these ints that is 0, so a 0 cannot be stored through it; battery
	 * is the only one it writes unconditionally.
	 */
	private int signal;
	private int battery;
	private int timer;
	private int auto;
	private int proof;
	private int install;
	private int valve;
	private int lock;
	private int window;
	private int valves;
	private int locks;
	private int windows;
	
	private String sn; //serial number
	
	/**
	 * updateStatus skips a null string and leaves the stored column as it was, while an empty
	 * string is written.
	 */
	private String type;
	
	private String version; 
	
	private String softv;
	
    private String hardv;
    
    private String batteryt;
    
    /**
     * StatusDao finds, updates and deletes rows by this value, and updateStatus uses it as the
     * match key, so set it before updating.
     */
    private String deviceid;
    
    private String devicename; 
    
	
	/**
	 * Temperatures go into text columns and come back through Float.parseFloat, so 21.5f is stored
	 * as '21.5' and read back as 21.5f; updateStatus never writes a value of exactly 0.
	 */
	private float tempTimeSet;
	private float tempHandSet;
	private float tempProofSet;
	private float tempLast;
	/**
	 * Neither flag has a column in the status table, so StatusDao never saves or loads them and
	 * they exist only in memory.
	 */
	private boolean onlyTemp;
	private boolean respone;
	/**
	 * Saved in the connected column, which the table defaults to 1 for new rows.
	 */
	private int connected;
	public boolean isRespone() {
		return respone;
	}
	public void setRespone(boolean respone) {
		this.respone = respone;
	}
	public boolean isOnlyTemp() {
		return onlyTemp;
	}
	public void setOnlyTemp(boolean onlyTemp) {
		this.onlyTemp = onlyTemp;
	}
	
	public int getInstall() {
		return install;
	}
	public void setInstall(int install) {
		this.install = install;
	}
	public String getBatteryt() {
		return batteryt;
	}
	public void setBatteryt(String batteryt) {
		this.batteryt = batteryt;
	}
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSoftv() {
		return softv;
	}
	public void setSoftv(String softv) {
		this.softv = softv;
	}
	public String getHardv() {
		return hardv;
	}
	public void setHardv(String hardv) {
		this.hardv = hardv;
	}
	public int getValves() {
		return valves;
	}
	public void setValves(int valves) {
		this.valves = valves;
	}
	public int getLocks() {
		return locks;
	}
	public void setLocks(int locks) {
		this.locks = locks;
	}
	public int getWindows() {
		return windows;
	}
	public void setWindows(int windows) {
		this.windows = windows;
	}
	public int getConnected() {
		return connected;
	}
	public void setConnected(int connected) {
		this.connected = connected;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public float getTempTimeSet() {
		return tempTimeSet;
	}
	public void setTempTimeSet(float tempTimeSet) {
		this.tempTimeSet = tempTimeSet;
	}
	public float getTempHandSet() {
		return tempHandSet;
	}
	public void setTempHandSet(float tempHandSet) {
		this.tempHandSet = tempHandSet;
	}
	public float getTempProofSet() {
		return tempProofSet;
	}
	public void setTempProofSet(float tempProofSet) {
		this.tempProofSet = tempProofSet;
	}
	public float getTempLast() {
		return tempLast;
	}
	public void setTempLast(float tempLast) {
		this.tempLast = tempLast;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public int getTimer() {
		return timer;
	}
	public void setTimer(int timer) {
		this.timer = timer;
	}
	public int getAuto() {
		return auto;
	}
	public void setAuto(int auto) {
		this.auto = auto;
	}
	public int getProof() {
		return proof;
	}
	public void setProof(int proof) {
		this.proof = proof;
	}
	public int getValve() {
		return valve;
	}
	public void setValve(int valve) {
		this.valve = valve;
	}
	public int getLock() {
		return lock;
	}
	public void setLock(int lock) {
		this.lock = lock;
	}
	public int getWindow() {
		return window;
	}
	public void setWindow(int window) {
		this.window = window;
	}
	/**
	 * Lists every field, and updateStatus logs this text after each update.
	 */
	@Override
	public String toString() {
		return "StatusEntity{" +
				"id=" + id +
				", signal=" + signal +
				", battery=" + battery +
				", timer=" + timer +
				", auto=" + auto +
				", proof=" + proof +
				", install=" + install +
				", valve=" + valve +
				", lock=" + lock +
				", window=" + window +
				", valves=" + valves +
				", locks=" + locks +
				", windows=" + windows +
				", sn='" + sn + '\'' +
				", type='" + type + '\'' +
				", version='" + version + '\'' +
				", softv='" + softv + '\'' +
				", hardv='" + hardv + '\'' +
				", batteryt='" + batteryt + '\'' +
				", tempTimeSet=" + tempTimeSet +
				", tempHandSet=" + tempHandSet +
				", tempProofSet=" + tempProofSet +
				", tempLast=" + tempLast +
				", deviceid='" + deviceid + '\'' +
				", devicename='" + devicename + '\'' +
				", connected=" + connected +
				", respone=" + respone +
				", onlyTemp=" + onlyTemp +
				'}';
	}

	/**
	 * These state codes reuse the values 1 to 3 of PROOF_MODEL, AUTO_MODEL and HAND_MODEL, so a
	 * bare int does not tell which group it belongs to.
	 */
	public static final int OPEN = 3;
	public static final int CLOSE = 1;
	public static final int ERROR = 2;

}
