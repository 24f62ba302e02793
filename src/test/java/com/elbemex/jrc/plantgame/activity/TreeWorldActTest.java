package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 9: the tree world map, by zoom. Native graphics, so that a marker's picture shows its text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreeWorldActTest extends AppTest {
	private BaiduMap map;

	/** Logs in, forgets the device position and opens the tree world from the tree; waits for the provinces (zoom 3). */
	private void openWorld() throws Exception {
		MainAct main = login(ACCOUNT);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Ui.menu(main, R.id.treeTv);
		next(TreeAct.class).findViewById(R.id.treeWorldIv).performClick();
		map = ((MapView) next(TreeWorldAct.class).findViewById(R.id.mapMv)).getMap();
		waitMarkers(3);
	}

	private void waitMarkers(final int level) throws Exception {
		waitFor(() -> !map.getOverlays().isEmpty() && map.getOverlays().get(0).getZIndex() == level);
	}

	/** Each marker's text (its count or rank), checking that its picture was drawn with that text. */
	private List<String> texts(int textId) {
		List<String> l = new ArrayList<String>();
		for (Marker m : map.getOverlays()) {
			if (textId == R.id.numTv)
				assertTrue(BitmapDescriptorFactory.fromView(m.getIcon().getView()).getBitmap().sameAs(m.getIcon().getBitmap()));
			l.add(((TextView) m.getIcon().getView().findViewById(textId)).getText().toString());
		}
		return l;
	}

	@Test
	public void worldCentresOnThePositionAndShowsEveryNearbyUser() throws Exception {
		openWorld();
		setLocation(LAT, LON);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitMarkers(17);
		assertEquals(17f, map.getMapStatus().zoom, 0);
		assertEquals(LAT, map.getMapStatus().target.latitude, 1e-6);
		// users 3-8 are within 5 km; ranks from experience 30 * id
		assertEquals(List.of("1", "2", "2", "2", "3", "3"), texts(R.id.gradeTv));
		assertEquals(116.408, map.getOverlays().get(0).getPosition().longitude, 1e-6);
	}

	@Test
	public void zoomRangesFetchProvincesCitiesAreasOrNearby() throws Exception {
		openWorld();
		assertEquals(List.of("9", "3", "2"), texts(R.id.numTv));
		int[] zooms = { 6, 7, 8, 9, 11, 12 };
		String[][] counts = { { "9", "3", "2" }, { "9", "3", "1", "1" }, { "9", "3", "1", "1" },
				{ "7", "2", "3", "1", "1" }, { "7", "2", "3", "1", "1" }, null };
		for (int i = 0; i < zooms.length; i++) {
			map.animateMapStatus(MapStatusUpdateFactory.zoomTo(zooms[i] + 0.7f));
			waitMarkers(zooms[i]);
			if (counts[i] != null)
				assertEquals(List.of(counts[i]), texts(R.id.numTv));
			else
				assertEquals(6, map.getOverlays().size());
		}
		// far from everyone: once MainAct's next position report (every 10 minutes) moves the user, nobody is near
		setLocation(10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		waitFor(() -> ApplicationCotroller.plantSetting.getLat() == 10);
		ShadowToast.reset();
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(13));
		waitFor(() -> "附近没有好友".equals(Ui.toast()));
	}
}
