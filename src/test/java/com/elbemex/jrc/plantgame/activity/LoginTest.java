/*
 * Drives login end to end: a known account reaches MainAct with its time, nickname and position
 * filled in, a wrong password leaves LoadingAct showing an error toast, and an account without a
 * mobile number goes on to MobileBind. The tests rely on the AppTest helpers login, waitFor and
 * next, and on what StandIns.server() records in its answered set and lastParams map.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.data.MobileBind;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Log in and open the main screen. */
public class LoginTest extends AppTest {

	@Test
	public void loginOpensTheFilledMainScreen() throws Exception {
		final MainAct main = login(ACCOUNT);
		// Copied into a final local so the anonymous Cond below can read it.
		final int userId = ApplicationCotroller.systemSetting.user_id;
		startService(PushMessageService.class);
		// Push registration and the two server calls finish after login returns, so the screen is
		// checked only once all three have been seen.
		waitFor(new Cond() {
			public boolean ok() {
				return StandIns.push().isRegistered(userId)
						&& StandIns.server().answered.contains("pandora.user.setLocation")
						&& StandIns.server().answered.contains("pandora.plant.getHintList");
			}
		});
		String least = ApplicationCotroller.plantSetting.leastTime;
		assertEquals(least + ":00", ((TextView) main.findViewById(R.id.timeTv)).getText().toString());
		// leastTime holds minutes as a string: "1" shows as "1:00" and getTime() gives 1 * 60000 =
		// 60000 ms.
		assertEquals(Integer.parseInt(least) * 60000L, ApplicationCotroller.plantSetting.getTime());
		TextView nick = (TextView) main.findViewById(R.id.nickNameTv);
		assertEquals(ApplicationCotroller.userInfo.nickname, nick.getText().toString());
		Map<String, String> loc = StandIns.server().lastParams.get("pandora.user.setLocation");
		assertEquals(LAT, Double.parseDouble(loc.get("lat")), 0.001);
		assertEquals(LON, Double.parseDouble(loc.get("lon")), 0.001);
		// With a mobile number bound, login starts nothing after MainAct.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}

	@Test
	public void wrongPasswordStaysOnLoading() throws Exception {
		// LoadingAct is built directly rather than through login, so the fields can be filled with
		// a bad password.
		final LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		((EditText) loading.findViewById(R.id.accountEt)).setText(ACCOUNT);
		((EditText) loading.findViewById(R.id.passwordEt)).setText("wrong");
		loading.findViewById(R.id.loginBtn).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isFinishing());
	}

	@Test
	public void userWithoutMobileIsSentToBind() throws Exception {
		login(NO_MOBILE_ACCOUNT);
		// Passes only if login leads on to MobileBind.
		next(MobileBind.class);
	}
}
