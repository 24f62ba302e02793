/*
 * Holds the settings and progress of one planting session as a single mutable object. The
 * constructor fills in defaults, and each getter and setter reads or writes one field with no
 * checks. setState therefore accepts any int, not only the five STATE_ codes.
 */
package com.elbemex.jrc.plantgame.data;

/**
 * 种植的设置选项
 * 
 * 
 */
public class PlantSetting {
	// 0为初始状态，1为单人种植，2为多人创建种树，3为多人加入种树，4为准备种树
	public static int STATE_ZERO = 0, STATE_SINGLE_ING = 1,
			STATE_MUTIL_CREATE = 2, STATE_MUTIL_ING = 3, STATE_MUTIL_PRE = 4;
	public String mostTime;
	public String leastTime;
	private int state;
	private long startTime;
	/**
	 * 当前正在种植的ID
	 */
	private int plantID;
	private long time;
	private String plantCode;
	/** 是否是创建的人 */
	private boolean isCreater;
	private boolean isMutiPlant;
	/**
	 * lat, lon and messageID are not set in the constructor, so they start as 0.0, 0.0 and null.
	 */
	private double lat;
	private double lon;
	private String messageID;
	/**
	 * These two public flags are not set in the constructor and start false.
	 */
	public boolean isInCall = false;
	public boolean isScreenOff = false;
	public PlantSetting() {
		// 1000 * 60 * 25 = 1,500,000, which is 25 minutes when read as milliseconds.
		time = 1000 * 60 * 25;
		plantID = 0;
		isMutiPlant = false;
		startTime = 0;
		isCreater = false;
		state = PlantSetting.STATE_ZERO;
		// A fixed default string until setPlantCode replaces it.
		plantCode = "1111";
	}

	public boolean isCreater() {
		return isCreater;
	}

	public void setIsCreater(boolean isCreater) {
		this.isCreater = isCreater;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isMutiPlant() {
		return isMutiPlant;
	}

	public void setIsMutiPlant(boolean isMutiPlant) {
		this.isMutiPlant = isMutiPlant;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getPlantID() {
		return plantID;
	}

	public void setPlantID(int plantID) {
		this.plantID = plantID;
	}
}
