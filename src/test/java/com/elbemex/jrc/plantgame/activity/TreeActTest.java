package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the tree (rank image, fertilizer badge, fertilizing) and buying fertilizer. */
public class TreeActTest extends AppTest {
	private ActivityController<TreeAct> tree;

	/** Logs in as the seeded user (experience 80, rank 1, 3 fertilizer) and opens the tree from the menu. */
	private TreeAct openTree() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.treeTv);
		tree = Ui.started(TreeAct.class);
		waitFor(() -> badge().equals("3"));
		return tree.get();
	}

	private String badge() {
		return ((TextView) tree.get().findViewById(R.id.foodNumBv)).getText().toString();
	}

	private int image() {
		ImageView iv = (ImageView) tree.get().findViewById(R.id.treeIv);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** Taps feedIv and waits for the answer (the badge drops or a toast shows). */
	private void feed() throws Exception {
		final String before = badge();
		ShadowToast.reset();
		tree.get().findViewById(R.id.feedIv).performClick();
		waitFor(() -> Ui.toast() != null || !badge().equals(before));
	}

	@Test
	public void treeShowsRankAndBadgeAndBoughtFertilizerCounts() throws Exception {
		TreeAct t = openTree();
		assertEquals(R.drawable.ic_tree_state0, image());
		t.findViewById(R.id.buyNutritionIv).performClick();
		tree.pause();
		final FoodBuyAct food = next(FoodBuyAct.class);
		final ListView list = (ListView) food.findViewById(R.id.foodLv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		waitFor(() -> "购买成功".equals(Ui.toast()));
		assertEquals("202", StandIns.server().lastParams.get("pandora.tree.buyFertilizer").get("item_id"));
		food.finish();
		tree.resume();
		waitFor(() -> badge().equals("8"));
		t.findViewById(R.id.treeWorldIv).performClick();
		next(TreeWorldAct.class);
	}

	@Test
	public void fertilizeGivesExperienceOrRanksUpOrAsksToBuy() throws Exception {
		TreeAct t = openTree();
		feed(); // experience 90, rank 1
		assertEquals("您增加了10点经验", Ui.toast());
		assertEquals("2", badge());
		assertEquals(R.drawable.ic_tree_state0, image());
		feed(); // experience 100, rank 2
		assertNull(Ui.toast());
		assertEquals("1", badge());
		assertEquals(R.drawable.ic_tree_state1, image());
		feed();
		assertEquals("您增加了10点经验", Ui.toast());
		feed(); // none left: 42095
		assertEquals(t.getString(R.string.tree_no_food), Ui.toast());
		assertEquals("0", badge());
	}

	@Test
	public void eachRankHasItsTreeImageNowAndAfterResume() throws Exception {
		openTree();
		assertEquals(R.drawable.ic_tree_state0, image());
		String sid = StandIns.login(ACCOUNT, PASSWORD);
		for (int i = 0; i < 3; i++)
			StandIns.call(sid, "pandora.tree.buyFertilizer", "item_id", "203");
		int[] images = { R.drawable.ic_tree_state1, R.drawable.ic_tree_state2, R.drawable.ic_tree_state3 };
		int calls = 1; // experience 80 -> 90; then 100 -> 190 and 200 -> 290
		for (int image : images) {
			for (int i = 0; i < calls; i++)
				StandIns.call(sid, "pandora.tree.fertilize");
			calls = 9;
			tree.get().findViewById(R.id.feedIv).performClick(); // one more step: the next rank
			waitFor(() -> image() == image);
			tree.pause().resume();
			assertEquals(image, image());
		}
	}
}
