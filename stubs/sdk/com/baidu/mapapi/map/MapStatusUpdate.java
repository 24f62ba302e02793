// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom that
// BaiduMap applies to its MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng target; // null: keep the centre
	private final float zoom; // NaN: keep the zoom

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		// Baidu maps zoom from 3 to 19 (TreeWorldAct's ranges rely on that).
		float z = Float.isNaN(zoom) ? status.zoom : Math.max(3f, Math.min(19f, zoom));
		return new MapStatus(z, target != null ? target : status.target);
	}
}
