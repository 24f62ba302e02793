package com.elbemex.jrc.plantgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elbemex.jrc.plantgame.activity.LoadingAct;
import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.Constant;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.SystemSetting;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.stub.StandIns;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: starts the server stand-ins, puts the app's shared state back, and plays
 * the host's part (builds what the app starts, runs the main looper while answers arrive).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String ACCOUNT = "13800000000", NO_MOBILE_ACCOUNT = "13900000000",
			PASSWORD = "123456";
	public static final double LAT = 39.915, LON = 116.404;

	public interface Cond {
		boolean ok() throws Exception;
	}

	private static final List<ServiceController<?>> pushServices = new ArrayList<ServiceController<?>>();

	@Before
	public void resetApp() throws Exception {
		// Static state lives on between tests in the same run, so each piece the app keeps
		// statically is set back to its starting value.
		StandIns.start();
		StandIns.server().reset();
		ApplicationCotroller.plantSetting = new PlantSetting();
		ApplicationCotroller.systemSetting = new SystemSetting();
		ApplicationCotroller.userInfo = null;
		ApplicationCotroller.optPlantSuccess = null;
		Constant.defaultTimeStr = "25:00";
		NetCenter.PHPSESSID = "";
		// Clearing EventBus's private default instance drops subscribers that earlier tests
		// registered. The next getDefault builds a fresh bus.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/**
	 * Destroys the push services the test built: the socket.io library caches their socket for the
	 * whole run, so a service left running would handle the next test's pushes too. Stops the app's
	 * Volley queue, so that no answer still on its way lands in the next test.
	 */
	@After
	public void destroyPushServices() throws Exception {
		for (ServiceController<?> s : pushServices)
			s.destroy();
		pushServices.clear();
		// The queue is private, hence reflection. It can be null, and then there is nothing to
		// stop.
		Field queue = ApplicationCotroller.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		RequestQueue requests = (RequestQueue) queue.get(ApplicationCotroller.getsInstance());
		if (requests != null) {
			// A filter that matches every request cancels everything still pending.
			requests.cancelAll(new RequestQueue.RequestFilter() {
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requests.stop();
		}
	}

	/** Runs the main looper until cond holds (10 s at most). */
	public static void waitFor(Cond cond) throws Exception {
		// 400 rounds of 25 ms add up to the 10 s limit. The looper is idled before each check so
		// answers already posted have run.
		for (int i = 0; i < 400; i++) {
			// Volley posts its answers to the main looper, which runs here only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.ok())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Sets the position that Android's location manager knows. */
	public static void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Logs in from LoadingAct and returns the MainAct it opens, once the main screen is filled. */
	public static MainAct login(String account) throws Exception {
		setLocation(LAT, LON);
		final LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		((EditText) loading.findViewById(R.id.accountEt)).setText(account);
		((EditText) loading.findViewById(R.id.passwordEt)).setText(PASSWORD);
		loading.findViewById(R.id.loginBtn).performClick();
		// Waits for LoadingAct to finish; next then checks that what it started is MainAct.
		waitFor(new Cond() {
			public boolean ok() {
				return loading.isFinishing();
			}
		});
		MainAct main = next(MainAct.class);
		// MainAct is set up before its data arrives, so this waits until the user info and the
		// least time are in.
		waitFor(new Cond() {
			public boolean ok() {
				return ApplicationCotroller.userInfo != null
						&& ApplicationCotroller.plantSetting.leastTime != null;
			}
		});
		return main;
	}

	/** Builds the activity the app started last, which must be of this class. */
	public static <T extends Activity> T next(Class<T> cls) {
		// The intent is taken off Robolectric's record, so the same start is not built twice.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			fail("no activity started, expected " + cls.getSimpleName());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Creates and starts the next service of this class that the app started. */
	public static <T extends Service> T startService(Class<T> cls) {
		Intent intent;
		// Intents for services of other classes are consumed and skipped.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null)
				fail(cls.getSimpleName() + " was not started");
		} while (!intent.getComponent().getClassName().equals(cls.getName()));
		// startCommand(0, 1): no flags, start id 1.
		ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		// Only push services are kept, so that destroyPushServices can stop them after the test.
		if (service.get() instanceof PushMessageService)
			pushServices.add(service);
		return service.get();
	}
}
