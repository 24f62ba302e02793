package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.data.AppBase;
import com.elbemex.jrc.plantgame.db.AppDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The whitelist of apps allowed while planting. */
public class WhiteAppActTest extends AppTest {
	/**
	 * The user app is installed without flags and the other with FLAG_SYSTEM; the screen is
	 * expected to list only the first.
	 */
	static final String USER_PKG = "com.example.notes", SYSTEM_PKG = "com.android.dialer";

	static void install(String pkg, String label, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.flags = flags;
		// Goes into Robolectric's package manager, so the screen's package query sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** The shown row of the app with this label; null when it is not listed. */
	static View row(ListView lv, String label) {
		// Only laid-out children are searched, so an app scrolled out of view also gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (label.equals(((TextView) v.findViewById(R.id.appNameTv)).getText().toString()))
				return v;
		}
		return null;
	}

	static int colour(View v) {
		// Assumes the row background is a plain ColorDrawable; any other drawable fails the cast.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static ListView open() {
		WhiteAppAct act = Robolectric.buildActivity(WhiteAppAct.class).setup().get();
		// Runs the work the screen posted while starting, so the list is read only after that has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) act.findViewById(R.id.appLv);
	}

	/** The isWhite values stored for USER_PKG, one digit a row. */
	static String stored() {
		// One digit per stored row. No row gives "", and a duplicated row gives two digits, which
		// the checks against "0" and "1" catch.
		String s = "";
		for (AppBase a : new AppDao(RuntimeEnvironment.getApplication()).getAppList())
			if (a.getPackageName().equals(USER_PKG))
				s += a.getIsWhite();
		return s;
	}

	@Test
	public void tapTogglesAUserAppAndTheDaoKeepsIt() throws Exception {
		install(USER_PKG, "Notes", 0);
		install(SYSTEM_PKG, "Dialer", ApplicationInfo.FLAG_SYSTEM);
		AppDao dao = new AppDao(RuntimeEnvironment.getApplication());
		// An update of a package not stored inserts nothing; an unknown package counts as white.
		assertFalse(dao.updateAppInfo(USER_PKG, false));
		assertTrue(dao.checkIsWhite(USER_PKG));
		int white = RuntimeEnvironment.getApplication().getResources().getColor(R.color.white);
		int grey = RuntimeEnvironment.getApplication().getResources().getColor(R.color.grey);
		ListView lv = open();
		assertTrue(row(lv, "Dialer") == null);
		View notes = row(lv, "Notes");
		assertEquals(grey, colour(notes));
		// Opening the screen stored the user app once, as not white, matching its grey row.
		assertEquals("0", stored());
		assertFalse(dao.checkIsWhite(USER_PKG));
		// The system app is not stored (a stored row would start grey), so it counts as white.
		assertTrue(dao.checkIsWhite(SYSTEM_PKG));

		shadowOf(lv).performItemClick(lv.getPositionForView(notes));
		assertEquals(white, colour(notes));
		assertEquals("1", stored());
		// A new AppDao reads what was stored, not state kept by the first instance.
		assertTrue(new AppDao(RuntimeEnvironment.getApplication()).checkIsWhite(USER_PKG));

		// Opened again, the screen neither duplicates the row nor loses its flag.
		lv = open();
		notes = row(lv, "Notes");
		assertEquals(white, colour(notes));
		assertEquals("1", stored());
		shadowOf(lv).performItemClick(lv.getPositionForView(notes));
		assertEquals(grey, colour(notes));
		assertFalse(new AppDao(RuntimeEnvironment.getApplication()).checkIsWhite(USER_PKG));
	}
}
