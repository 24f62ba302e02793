package com.elbemex.jrc.plantgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The start (README: mvn -q test -Dtest=StartApp; the default surefire includes skip this class):
 * starts the stand-ins, logs in as the seeded user from LoadingAct, follows to MainAct, builds the
 * push service it starts, prints what the main screen shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final MainAct main = login(ACCOUNT);
		// Read after login, when systemSetting holds the logged-in user's id.
		final int userId = ApplicationCotroller.systemSetting.user_id;
		// The test host does not run services by itself, so the one MainAct started is built here.
		startService(PushMessageService.class);
		// The quote view stays hidden until planting starts; the quotes are the hints MainAct loaded.
		Field says = MainAct.class.getDeclaredField("pandoraSays");
		says.setAccessible(true);
		final List<?> hints = (List<?>) says.get(main);
		final TextView nick = (TextView) main.findViewById(R.id.nickNameTv);
		waitFor(new Cond() {
			public boolean ok() {
				return StandIns.push().isRegistered(userId) && !hints.isEmpty()
						&& nick.getText().length() > 0;
			}
		});
		TextView showTv = (TextView) main.findViewById(R.id.showTv);
		System.out.println("time:      " + ((TextView) main.findViewById(R.id.timeTv)).getText());
		System.out.println("quote:     " + (showTv.isShown() ? showTv.getText()
				: "(hidden until planting) first hint loaded: " + hints.get(0)));
		System.out.println("nickname:  " + nick.getText());
		// LinkedHashSet drops repeats but keeps the order in which the answers first came.
		System.out.println("answered:  " + new LinkedHashSet<String>(StandIns.server().answered));
		System.out.println("push:      user " + userId + " registered: " + StandIns.push().isRegistered(userId));

		View decor = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels. The decor view has a size because
		// setup() laid it out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
