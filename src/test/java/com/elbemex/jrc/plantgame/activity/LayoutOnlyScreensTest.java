/*
 * Opens each screen that only shows a layout and checks three things: the screen is declared in
 * the manifest, it gets to resumed, and it shows the same top-level views as its layout inflated
 * on its own. shape() turns a view's top level into one string so two trees compare in a single
 * assertEquals. HabitAddAct needs the intent HabitAct starts for it, so that intent is captured
 * and passed to assertOpens.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.data.MobileBind;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens that only show their layout open. */
public class LayoutOnlyScreensTest extends AppTest {

	/** The root's class and its children's classes, ids and texts. */
	static String shape(View root) {
		// Lists only the root's direct children, with simple class name, id and TextView text;
		// deeper views are not compared, and a root that is not a ViewGroup fails the cast.
		String s = root.getClass().getName();
		ViewGroup g = (ViewGroup) root;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			s += " " + c.getClass().getSimpleName() + "#" + c.getId()
					+ (c instanceof TextView ? "'" + ((TextView) c).getText() + "'" : "");
		}
		return s;
	}

	static void assertOpens(Class<? extends Activity> cls, Intent intent, int layout) throws Exception {
		// The name labels each assertion; the getActivityInfo lookup below throws
		// NameNotFoundException for an undeclared class, which fails the test before the screen is
		// built.
		String name = cls.getSimpleName();
		// Declared in the manifest, so the app can start it.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0);
		// setup() runs the screen through create, start and resume, which the isResumed check
		// relies on.
		Activity act = Robolectric.buildActivity(cls, intent).setup().get();
		assertTrue(name, act.isResumed());
		// The first child of android.R.id.content is the root that setContentView placed there.
		View shown = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// A fresh inflate with no parent gives the layout's expected shape to compare with what
		// the screen shows.
		assertEquals(name, shape(LayoutInflater.from(act).inflate(layout, null)), shape(shown));
	}

	static void assertOpens(Class<? extends Activity> cls, int layout) throws Exception {
		assertOpens(cls, null, layout);
	}

	@Test
	public void layoutOnlyScreensOpen() throws Exception {
		assertOpens(AwardOfflineDetailAct.class, R.layout.act_award_offline);
		assertOpens(AwardOnlineDetailAct.class, R.layout.act_award_online);
		assertOpens(HabitDetailAct.class, R.layout.act_habit_detail);
		assertOpens(HabitJoinAct.class, R.layout.act_habit_join);
		assertOpens(HabitPlanAct.class, R.layout.act_habit_plan);
		assertOpens(HabitSettingAct.class, R.layout.act_habit_ring_setting);
		assertOpens(HabitShareAct.class, R.layout.act_habit_share);
		assertOpens(HelpShareAct.class, R.layout.act_help_share);
		assertOpens(MutiPlantJoinAct.class, R.layout.act_muti_plant_join);
		assertOpens(MutiPlantLeaderAct.class, R.layout.act_muti_plant_leader);
		assertOpens(MutiPlantMemberAct.class, R.layout.act_muti_plant_member);
		assertOpens(MutiPlantOtherRewardAct.class, R.layout.act_muti_plant_other_reward);
		assertOpens(MutiPlantingAct.class, R.layout.act_muti_planting);
		assertOpens(MobileBind.class, R.layout.act_mobile_bind);
		// HabitAddAct is reached from HabitAct's add button.
		Robolectric.buildActivity(HabitAct.class).setup().get().findViewById(R.id.addHabitBtn).performClick();
		// The add button's intent is taken from the application's started list, so the same intent
		// can be replayed into HabitAddAct.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HabitAddAct.class.getName(), intent.getComponent().getClassName());
		assertOpens(HabitAddAct.class, intent, R.layout.act_habit_add);
	}
}
