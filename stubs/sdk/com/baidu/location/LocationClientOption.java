// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options the app sets;
// LocationClient reads only the scan span (repeat interval in ms, repeats when >= 1000).
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int priority;
	private String prodName;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
