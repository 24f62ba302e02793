/*
 * Tests entering an aid code on the help-friend screen: the tutorial screen, the server's error
 * and success toasts, and the length check made before any request. aid() resets toasts first, so
 * each call returns the toast its own tap caused.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Helping a friend with an aid code, and the tutorial. */
public class HelpFriendActTest extends AppTest {
	private HelpFriendAct help;

	/** Types the code, taps okBtn; the toast. */
	private String aid(String code) throws Exception {
		ShadowToast.reset();
		((EditText) help.findViewById(R.id.codeEt)).setText(code);
		help.findViewById(R.id.okBtn).performClick();
		// Polls until a toast appears, whether it comes from the local check or the server's
		// answer.
		waitFor(() -> Ui.toast() != null);
		return Ui.toast();
	}

	@Test
	public void codeAidsTheFriendOrShowsTheServersError() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.helpFriendTv);
		help = next(HelpFriendAct.class);
		help.findViewById(R.id.helpBtn).performClick();
		HelpShowAct show = next(HelpShowAct.class);
		show.findViewById(R.id.okBtn).performClick();
		assertTrue(show.isFinishing());
		assertEquals("助力码不存在", aid("A9999"));
		assertFalse(help.isFinishing());
		// A valid code succeeds, is sent as aid_code, and closes the screen.
		assertEquals("助力成功", aid("A5012"));
		assertEquals("A5012", StandIns.server().lastParams.get("pandora.userAward.aid").get("aid_code"));
		assertTrue(help.isFinishing());
	}

	@Test
	public void codesUnderThreeCharactersAreNotSent() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.helpFriendTv);
		help = next(HelpFriendAct.class);
		assertEquals("请输入正确的助力码", aid(""));
		// Two characters are still refused without a request, as the next line shows; three
		// characters reach the server, which reports the code as unknown.
		assertEquals("请输入正确的助力码", aid("A5"));
		assertFalse(StandIns.server().answered.contains("pandora.userAward.aid"));
		assertEquals("助力码不存在", aid("A50"));
	}
}
