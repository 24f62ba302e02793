// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's markers in a list, its location
// layer settings and its current MapStatus. animateMapStatus/setMapStatus apply the update and
// report the new status to the OnMapStatusChangeListener on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> overlays = new ArrayList<Marker>();
	// Starts over Beijing at zoom 12 until the app moves it.
	private MapStatus mapStatus = new MapStatus(12, new LatLng(39.915, 116.404));
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapStatusChangeListener onMapStatusChangeListener;
	private boolean destroyed;

	BaiduMap() {
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.createMarker();
		overlays.add(marker);
		return marker;
	}

	public void clear() {
		overlays.clear();
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getOverlays() {
		return new ArrayList<Marker>(overlays);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed)
					return;
				OnMapStatusChangeListener l = onMapStatusChangeListener;
				if (l != null)
					l.onMapStatusChangeStart(mapStatus);
				mapStatus = update.applyTo(mapStatus);
				if (l != null) {
					l.onMapStatusChange(mapStatus);
					l.onMapStatusChangeFinish(mapStatus);
				}
			}
		});
	}

	void destroy() {
		destroyed = true;
		overlays.clear();
		onMapStatusChangeListener = null;
		onMarkerClickListener = null;
	}
}
