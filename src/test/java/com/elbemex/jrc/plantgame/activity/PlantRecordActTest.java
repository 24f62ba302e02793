package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** Job 13: plant records, their totals and rows. */
public class PlantRecordActTest extends AppTest {

	@Test
	public void recordsShowTotalsAndEachRecordsTitleAndTime() throws Exception {
		MainAct main = login(ACCOUNT);
		StandIns.call(StandIns.login(ACCOUNT, PASSWORD), "pandora.plant.startPlant", "minutes", "30");
		Ui.menu(main, R.id.plantRecordTv);
		final PlantRecordAct records = next(PlantRecordAct.class);
		final PullToRefreshListView l = (PullToRefreshListView) records.findViewById(R.id.plantLv);
		final TextView failed = (TextView) records.findViewById(R.id.failedNumTv);
		waitFor(() -> Ui.rows(l) == 10 && failed.length() > 0);
		assertEquals("06:50:00", ((TextView) records.findViewById(R.id.plantTimeTv)).getText().toString());
		assertEquals("8", ((TextView) records.findViewById(R.id.successNumTv)).getText().toString());
		assertEquals("4", failed.getText().toString());
		// newest first: the running planting, a failed 120 minutes, a successful 90 minutes
		String[] titles = { "种植中", "种植失败", "种植成功" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], Ui.text(l, i, R.id.titleTv));
		assertEquals("02:00:00", Ui.text(l, 1, R.id.totalTimeTv));
		ListView lv = l.getRefreshableView();
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.totalTimeTv).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.totalTimeTv).getVisibility());
	}
}
