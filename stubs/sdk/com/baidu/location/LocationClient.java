// Stand-in for the Baidu location SDK's LocationClient. On start() it hands the last position
// Android's LocationManager knows (the newest of the gps, network and passive providers) to the
// registered listeners as a BDLocation, on the main thread; then again every scan span while the
// span is 1000 ms or more, until stop(). With no known position nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = lastLocation();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation lastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location best = null;
		for (String provider : PROVIDERS) {
			Location l;
			try {
				l = lm.getLastKnownLocation(provider);
			} catch (RuntimeException e) { // no permission or no such provider
				l = null;
			}
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null)
			return null;
		BDLocation location = new BDLocation();
		location.setLatitude(best.getLatitude());
		location.setLongitude(best.getLongitude());
		location.setRadius(best.getAccuracy());
		return location;
	}
}
