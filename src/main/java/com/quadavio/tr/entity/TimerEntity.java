/*
 * Holds one timer as plain fields with getters and setters and no checks: a time of day, a
 * temperature, an on/off flag, one flag per weekday, the owning device's id and a name.
 */
package com.quadavio.tr.entity;

/**
 * Row model for one timer in the timer table, filled by TimerDao.
 */
public class TimerEntity {
	/**
	 * Database id, which TempControlTimerListActivity uses to re-read a row before changing it.
	 */
	private int id;
	/**
	 * Hour 0-23 and minute 0-59 as the activity's TimePickerDialog supplies them; nothing here
	 * enforces the range.
	 */
	private int hou;
	private int min;
	/**
	 * Degrees Celsius, copied from the status's timed set point and shown with one decimal.
	 */
	private float temperature;
	/**
	 * Compared with StatusEntity.OPEN, like the day flags below; any other value is shown as off.
	 */
	private int onoff;
	private int mon;
	private int tue;
	private int wed;
	private int thu;
	private int fri;
	private int sat;
	private int sun;
	private String deviceid;
	/**
	 * Not set by TempControlTimerListActivity.addTimer.
	 */
	private String timername;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getHou() {
		return hou;
	}
	public void setHou(int hou) {
		this.hou = hou;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	public int getOnoff() {
		return onoff;
	}
	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}
	public int getMon() {
		return mon;
	}
	public void setMon(int mon) {
		this.mon = mon;
	}
	public int getTue() {
		return tue;
	}
	public void setTue(int tue) {
		this.tue = tue;
	}
	public int getWed() {
		return wed;
	}
	public void setWed(int wed) {
		this.wed = wed;
	}
	public int getThu() {
		return thu;
	}
	public void setThu(int thu) {
		this.thu = thu;
	}
	public int getFri() {
		return fri;
	}
	public void setFri(int fri) {
		this.fri = fri;
	}
	public int getSat() {
		return sat;
	}
	public void setSat(int sat) {
		this.sat = sat;
	}
	public int getSun() {
		return sun;
	}
	public void setSun(int sun) {
		this.sun = sun;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getTimername() {
		return timername;
	}
	public void setTimername(String timername) {
		this.timername = timername;
	}
}
