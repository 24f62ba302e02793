package com.elbemex.jrc.plantgame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.activity.*;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.loopj.android.image.SmartImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the side menu: user info, the ad, its entries, locked while planting. */
public class NetActivityMenuTest extends AppTest {

	@Test
	public void menuShowsUserAndAdOpensEachScreenAndLocksWhilePlanting() throws Exception {
		final MainAct main = login(ACCOUNT);
		View menuIv = main.findViewById(R.id.menuIv), treeTv = main.findViewById(R.id.treeTv);
		assertFalse(treeTv.isShown());
		menuIv.performClick();
		assertTrue(treeTv.isShown());
		assertEquals("小朵拉", ((TextView) main.findViewById(R.id.nickNameTv)).getText().toString());
		assertEquals(NetCenter.SRCPATH + "/Uploads/head1.png", ((SmartImageView) main.findViewById(R.id.headIv)).getImageUrl());
		final SmartImageView ad = (SmartImageView) main.findViewById(R.id.adIv);
		waitFor(() -> ad.getImageUrl() != null);
		assertEquals(NetCenter.SRCPATH + "/Uploads/ad.png", ad.getImageUrl());
		Object[][] entries = { { R.id.adIv, WebCenterAct.class, 100 }, { R.id.treeTv, TreeAct.class, -1 },
				{ R.id.friendsTv, FriendsAct.class, -1 }, { R.id.awardTv, AwardAct.class, -1 },
				{ R.id.awardShopTv, AwardShopAct.class, -1 }, { R.id.plantRecordTv, PlantRecordAct.class, -1 },
				{ R.id.messageTv, MessageCenterAct.class, -1 }, { R.id.helpFriendTv, HelpFriendAct.class, -1 },
				{ R.id.habitTv, HabitAct.class, -1 }, { R.id.whiteAppTv, WhiteAppAct.class, -1 },
				{ R.id.noticeTv, WebCenterAct.class, 0 }, { R.id.helpTv, WebCenterAct.class, 3 },
				{ R.id.aboutTv, WebCenterAct.class, 1 }, { R.id.feedbackTv, WebCenterAct.class, 2 } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getIntExtra(WebCenterAct.INTENT_NAME, -1));
			if (e[0].equals(R.id.adIv))
				assertEquals(StandIns.server().base + "/FrontNews/ad.html", i.getStringExtra(WebCenterAct.OTHER_URL_NAME));
		}
		menuIv.performClick();
		assertFalse(treeTv.isShown());
		// planting locks the menu
		main.findViewById(R.id.startBtn).performClick();
		menuIv.performClick();
		assertFalse(treeTv.isShown());
	}
}
