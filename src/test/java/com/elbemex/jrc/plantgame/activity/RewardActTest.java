/*
 * Tests RewardAct for each award type and for a full ticket storage. reward(type) starts a
 * 1-minute planting on the server, sets the type of its next award and opens RewardAct for that
 * plant id; shown waits for the award text or an error toast and returns one of them. The single
 * test runs in order over shared server state: one ticket fills the storage to 5 of 5, the next
 * two meet the full dialog, storage is bought up from 5 to 10, and the plant last awarded is
 * opened again to see the award already taken.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.loopj.android.image.SmartImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** RewardAct shows each award type; a full storage offers BuyStorageAct. */
public class RewardActTest extends AppTest {

	/** "name num" once RewardAct shows its award (the toast if it fails). */
	static String shown(final RewardAct r) throws Exception {
		// Final so the anonymous Cond can read it.
		final TextView num = (TextView) r.findViewById(R.id.numTv);
		waitFor(new Cond() {
			public boolean ok() {
				// Stops on either outcome, so a failed award does not wait forever.
				return num.length() > 0 || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// An empty numTv means no award was shown, so the toast's text is returned instead.
		if (num.length() == 0)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) r.findViewById(R.id.rewardNameTv)).getText() + " " + num.getText();
	}

	static RewardAct open(int plantId) {
		return Robolectric.buildActivity(RewardAct.class, new Intent().putExtra(RewardAct.INTENT_ID, plantId)).setup().get();
	}

	/** RewardAct for a new planting of the logged-in user whose award is of this type. */
	static RewardAct reward(int type) throws Exception {
		// The planting is started straight on the server with the session id, giving a fresh plant
		// id whose award is not yet taken.
		int id = StandIns.call(NetCenter.PHPSESSID, "pandora.plant.startPlant", "minutes", "1").getJSONObject("data")
				.getInt("plant_id");
		// Set before open, because RewardAct asks for the award while it is being set up.
		StandIns.server().nextAwardType = type;
		return open(id);
	}

	static int image(RewardAct r) {
		return shadowOf(((ImageView) r.findViewById(R.id.rewardIv)).getDrawable()).getCreatedFromResId();
	}
	@Test
	public void showsCoinsDiamondsAndTicketsAndOffersStorageWhenFull() throws Exception {
		login(ACCOUNT);
		RewardAct r = reward(3);
		assertEquals("金币 10个", shown(r));
		assertEquals(R.drawable.ic_reward_coin, image(r));
		r = reward(2);
		assertEquals("钻石 1个", shown(r));
		assertEquals(R.drawable.ic_reward_diamond, image(r));

		// The user holds 4 of 5 tickets: this one fits, and a tap opens its item.
		r = reward(1);
		assertEquals("钻石兑换券 1张", shown(r));
		assertTrue(((SmartImageView) r.findViewById(R.id.rewardIv)).getImageUrl().startsWith(NetCenter.SRCPATH + "/Uploads/"));
		// The ticket fits, so no full-storage dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		r.findViewById(R.id.rewardIv).performClick();
		// A tap opens the ticket's item, id 102, and closes RewardAct.
		assertEquals(102, next(ItemDetailAct.class).getIntent().getIntExtra(ItemDetailAct.INTENT_NAME, 0));
		assertTrue(r.isFinishing());

		// Storage full: "not now" closes, "upgrade" opens BuyStorageAct, which buys the next level.
		r = reward(1);
		// Waited on so the full-storage dialog exists before its button is pressed.
		shown(r);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the dialog's click takes effect before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
		r = reward(1);
		shown(r);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的仓位已满，请升级仓位!", shadowOf(full).getMessage());
		full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
		final BuyStorageAct buy = next(BuyStorageAct.class);
		final TextView storage = (TextView) buy.findViewById(R.id.storageNumTv);
		assertEquals("当前仓位：5", storage.getText().toString());
		buy.findViewById(R.id.buyBtn).performClick();
		// The purchase answer comes later; the count rises from 5 to 10.
		waitFor(new Cond() {
			public boolean ok() {
				return storage.getText().toString().equals("当前仓位：10");
			}
		});
		assertEquals("升级价格：30", ((TextView) buy.findViewById(R.id.nextStoragePriceTv)).getText().toString());

		// An award already taken: the error shows and closing puts the planting state back.
		ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_SINGLE_ING);
		// Cleared so shown cannot return an earlier toast.
		ShadowToast.reset();
		// Reopens the plant whose award was just taken, so the server answers with an error.
		r = open(Integer.parseInt(StandIns.server().lastParams.get("pandora.plant.getAward").get("plant_id")));
		assertEquals("奖励已领取", shown(r));
		// OK after the error must still put the planting state back to STATE_ZERO.
		r.findViewById(R.id.okBtn).performClick();
		assertEquals(PlantSetting.STATE_ZERO, ApplicationCotroller.plantSetting.getState());
		assertTrue(r.isFinishing());
	}
}
