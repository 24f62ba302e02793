/*
 * Gives a screen a left SlidingMenu over the whole content, with the user's head image, the
 * nickname and one clickable entry per row of ENTRIES. onCreate first runs the NetActivity chain:
 * layout, initView, initData, then setActionBarLayout, which here hides the action bar, so no
 * custom bar or titleTv is made. Only after that does it attach the menu, bind the entries and
 * call showInfo, so subclasses can fill headIv and nickNameTv from data loaded in initData.
 */
package com.elbemex.jrc.plantgame.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.activity.AwardAct;
import com.elbemex.jrc.plantgame.activity.AwardShopAct;
import com.elbemex.jrc.plantgame.activity.FriendsAct;
import com.elbemex.jrc.plantgame.activity.HabitAct;
import com.elbemex.jrc.plantgame.activity.HelpFriendAct;
import com.elbemex.jrc.plantgame.activity.MessageCenterAct;
import com.elbemex.jrc.plantgame.activity.PlantRecordAct;
import com.elbemex.jrc.plantgame.activity.TreeAct;
import com.elbemex.jrc.plantgame.activity.WebCenterAct;
import com.elbemex.jrc.plantgame.activity.WhiteAppAct;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.image.SmartImageView;

/**
 * Screen with the side menu: the user's head and nickname, the ad and an entry for each screen.
 */
public abstract class NetActivityMenu extends NetActivity {
	protected SlidingMenu menu;
	protected SmartImageView headIv;
	protected TextView nickNameTv;

	/** Menu entry id, screen it opens, page for WebCenterAct (-1: none). */
	private static final Object[][] ENTRIES = {
			{ R.id.treeTv, TreeAct.class, -1 },
			{ R.id.friendsTv, FriendsAct.class, -1 },
			{ R.id.awardTv, AwardAct.class, -1 },
			{ R.id.awardShopTv, AwardShopAct.class, -1 },
			{ R.id.plantRecordTv, PlantRecordAct.class, -1 },
			{ R.id.messageTv, MessageCenterAct.class, -1 },
			{ R.id.helpFriendTv, HelpFriendAct.class, -1 },
			{ R.id.habitTv, HabitAct.class, -1 },
			{ R.id.whiteAppTv, WhiteAppAct.class, -1 },
			{ R.id.noticeTv, WebCenterAct.class, WebCenterAct.SYSTEM_NOTICE },
			{ R.id.helpTv, WebCenterAct.class, WebCenterAct.HELP },
			{ R.id.aboutTv, WebCenterAct.class, WebCenterAct.ABOUT },
			{ R.id.feedbackTv, WebCenterAct.class, WebCenterAct.FEEDBACK } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_left);
		headIv = (SmartImageView) menu.findViewById(R.id.headIv);
		nickNameTv = (TextView) menu.findViewById(R.id.nickNameTv);
		// Every id in ENTRIES has to be in menu_left, or findViewById returns null and the
		// setOnClickListener call fails.
		for (final Object[] entry : ENTRIES) {
			menu.findViewById((Integer) entry[0]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// mContext was set by BaseActivity.onCreate, long before any click can
							// arrive.
							Intent intent = new Intent(mContext, (Class<?>) entry[1]);
							// Only a third value of 0 or more is sent as the INTENT_NAME extra;
							// the -1 rows open their screen with no extra.
							if ((Integer) entry[2] >= 0)
								intent.putExtra(WebCenterAct.INTENT_NAME, (Integer) entry[2]);
							startActivity(intent);
						}
					});
		}
		showInfo();
	}

	@Override
	public void setActionBarLayout(int id, Context context) {
		// The main screen draws its own bar.
		if (getActionBar() != null)
			getActionBar().hide();
	}

	/** Fills the menu's user info; called once, after initData. */
	protected void showInfo() {
	}
}
