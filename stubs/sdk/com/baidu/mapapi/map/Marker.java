// Stand-in for the Baidu map SDK's Marker: one marker on a BaiduMap (position, icon, z-index,
// title, draggable).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private boolean draggable;
	private String title;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
