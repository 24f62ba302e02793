/*
 * Tests TreeAct and what it opens: the rank image and fertilizer badge, buying fertilizer in
 * FoodBuyAct, fertilizing until the rank rises or none is left, and TreeWorldAct's map with
 * markers by zoom. openTree logs in and builds TreeAct from the intent the menu started, keeping
 * the controller in tree so tests can pause and resume it; openWorld goes on to the map and keeps
 * it in map. Each marker batch is told apart by the first overlay's zIndex, which waitMarkers
 * compares with the expected zoom.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

/** The tree (rank image, fertilizer badge, fertilizing), buying fertilizer, the tree world map. */
public class TreeActTest extends AppTest {
	private ActivityController<TreeAct> tree;
	private BaiduMap map;

	/** Logs in (experience 80, rank 1, 3 fertilizer) and opens the tree from the menu. */
	private void openTree() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.treeTv);
		tree = Robolectric.buildActivity(TreeAct.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// The badge fills in after the server replies, so the test waits for the 3 it expects.
		waitFor(() -> badge().equals("3"));
	}

	private String badge() {
		return Ui.texts(tree.get(), R.id.foodNumBv);
	}

	private int image() {
		return shadowOf(((ImageView) tree.get().findViewById(R.id.treeIv)).getDrawable()).getCreatedFromResId();
	}

	/** Taps feedIv and waits for the answer (the badge drops or a toast shows). */
	private void feed() throws Exception {
		String before = badge();
		// Cleared first so an old toast cannot end the wait at once.
		ShadowToast.reset();
		tree.get().findViewById(R.id.feedIv).performClick();
		// Either a toast or a changed badge means the server has answered.
		waitFor(() -> Ui.toast() != null || !badge().equals(before));
	}

	@Test
	public void treeShowsRankAndBadgeAndBoughtFertilizerCounts() throws Exception {
		openTree();
		assertEquals("我的树", ((TextView) tree.get().getActionBar().getCustomView().findViewById(R.id.titleTv))
				.getText().toString());
		assertEquals(R.drawable.ic_tree_state0, image());
		tree.get().findViewById(R.id.buyNutritionIv).performClick();
		// Paused as if hidden by FoodBuyAct, so resume can load the count again.
		tree.pause();
		FoodBuyAct food = next(FoodBuyAct.class);
		ListView list = (ListView) food.findViewById(R.id.foodLv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1); // 5 more
		waitFor(() -> "购买成功".equals(Ui.toast()));
		food.finish();
		tree.resume();
		// After resume the badge shows 3 + 5 = 8.
		waitFor(() -> badge().equals("8"));
	}

	@Test
	public void fertilizeGivesExperienceOrRanksUpOrAsksToBuy() throws Exception {
		openTree();
		feed(); // experience 90, rank 1
		assertEquals("您增加了10点经验 2", Ui.toast() + " " + badge());
		feed(); // experience 100, rank 2
		// Ranking up shows no toast, so Ui.toast() prints "null", and the badge drops from 2 to 1.
		assertEquals("null 1", Ui.toast() + " " + badge());
		assertEquals(R.drawable.ic_tree_state1, image());
		feed();
		feed(); // none left: 42095
		assertEquals(tree.get().getString(R.string.tree_no_food) + " 0", Ui.toast() + " " + badge());
	}

	@Test
	public void eachRankHasItsTreeImageNowAndAfterResume() throws Exception {
		openTree();
		assertEquals(R.drawable.ic_tree_state0, image());
		// A second session changes the server's state without touching the screen.
		String sid = StandIns.login(ACCOUNT, PASSWORD);
		for (int i = 0; i < 3; i++)
			StandIns.call(sid, "pandora.tree.buyFertilizer", "item_id", "203");
		// Each fertilizing adds 10 experience, so the server calls bring it to 10 under the next
		// hundred and the tap crosses it.
		int calls = 1; // experience 80 -> 90, then 100 -> 190, 200 -> 290
		for (int image : new int[] { R.drawable.ic_tree_state1, R.drawable.ic_tree_state2, R.drawable.ic_tree_state3 }) {
			for (int i = 0; i < calls; i++)
				StandIns.call(sid, "pandora.tree.fertilize");
			calls = 9;
			tree.get().findViewById(R.id.feedIv).performClick(); // to the next rank
			waitFor(() -> image() == image);
			// The rank image must survive a pause and resume.
			tree.pause().resume();
			assertEquals(image, image());
		}
	}

	/** Opens the world from the tree with no device position; waits for the provinces (zoom 3). */
	private void openWorld() throws Exception {
		openTree();
		// With no last known position, the world opens before any position is known.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tree.get().findViewById(R.id.treeWorldIv).performClick();
		map = ((MapView) next(TreeWorldAct.class).findViewById(R.id.mapMv)).getMap();
		waitMarkers(3);
	}

	private void waitMarkers(int zoom) throws Exception {
		// The first overlay's zIndex is the zoom its batch was fetched for.
		waitFor(() -> !map.getOverlays().isEmpty() && map.getOverlays().get(0).getZIndex() == zoom);
	}

	/** The markers' counts (each drawn in its picture) or nearby users' ranks. */
	private String markers() {
		List<String> l = new ArrayList<String>();
		for (Marker m : map.getOverlays()) {
			View v = m.getIcon().getView();
			// Count markers hold numTv; nearby users' markers hold gradeTv instead.
			boolean count = v.findViewById(R.id.numTv) != null;
			// A count marker's bitmap must match a fresh render of its view, so the number is
			// drawn into the picture.
			assertTrue(!count || BitmapDescriptorFactory.fromView(v).getBitmap().sameAs(m.getIcon().getBitmap()));
			l.add(Ui.texts(v, count ? R.id.numTv : R.id.gradeTv));
		}
		return l.toString();
	}

	@Test
	public void worldCentresOnThePositionAndShowsEveryNearbyUser() throws Exception {
		openWorld();
		setLocation(LAT, LON);
		// Idling lets the position reach the map, which then moves to zoom 17 with nearby users.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitMarkers(17);
		assertEquals(17f, map.getMapStatus().zoom, 0);
		assertEquals(LAT, map.getMapStatus().target.latitude, 1e-6);
		assertEquals("[1, 2, 2, 2, 3, 3]", markers()); // users 3-8, within 5 km
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // so that a marker's picture shows its text
	public void zoomRangesFetchProvincesCitiesAreasOrNearby() throws Exception {
		openWorld();
		int[] zooms = { 3, 6, 7, 8, 9, 11, 12 };
		String[] markers = { "[9, 3, 2]", "[9, 3, 2]", "[9, 3, 1, 1]", "[9, 3, 1, 1]", "[7, 2, 3, 1, 1]",
				"[7, 2, 3, 1, 1]", "[1, 2, 2, 2, 3, 3]" };
		for (int i = 0; i < zooms.length; i++) {
			// Each zoom is set 0.7 above the level, and the batch must still carry the whole
			// level, for example 6 at 6.7; the markers change only at 7, 9 and 12.
			if (i > 0)
				map.animateMapStatus(MapStatusUpdateFactory.zoomTo(zooms[i] + 0.7f));
			waitMarkers(zooms[i]);
			assertEquals(markers[i], markers());
		}
		// far from everyone, once MainAct's next position report (every 10 minutes) moves the user
		setLocation(10, 10);
		// Idles 600 seconds so MainAct's next position report sends the new place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		waitFor(() -> ApplicationCotroller.plantSetting.getLat() == 10);
		ShadowToast.reset();
		// At zoom 13 the map asks for nearby users, and none are near (10, 10), so a toast says
		// so.
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(13));
		waitFor(() -> "附近没有好友".equals(Ui.toast()));
	}
}
