/*
 * Adds the app's custom action bar and toast helpers to the BaseActivity start-up. onCreate lets
 * BaseActivity set the layout and run initView and initData, then inflates bar_title into the
 * action bar, with a title and a back icon that finishes the screen. setActionBarTitle has an
 * effect only once that bar is in place, because before it titleTv is null and the call is
 * ignored.
 */
package com.elbemex.jrc.plantgame.common;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbemex.jrc.plantgame.R;

/**
 * Screen that talks to the server: toasts for its answers and the custom action bar.
 */
public abstract class NetActivity extends BaseActivity {
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After initData, so that a title set there is the one shown.
		setActionBarLayout(R.layout.bar_title, this);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showBlueToast(String msg) {
		// The toast gets its own TextView, with white text on blue and padding in pixels, instead
		// of the standard look.
		TextView tv = new TextView(this);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.rgb(33, 118, 210));
		tv.setPadding(30, 20, 30, 20);
		Toast toast = new Toast(this);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void setActionBarLayout(int id, Context context) {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			// Only the custom view is shown, so the system title and home icon give way to the
			// inflated layout.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View v = LayoutInflater.from(context).inflate(id,
					new LinearLayout(context), false);
			titleTv = (TextView) v.findViewById(R.id.titleTv);
			// A title set in initData (WebCenterAct) is on the bar; else the activity's label.
			titleTv.setText(TextUtils.isEmpty(actionBar.getTitle()) ? getTitle() : actionBar.getTitle());
			v.findViewById(R.id.backIv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			actionBar.setCustomView(v, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
		}
	}

	public void setActionBarTitle(String title) {
		if (titleTv != null)
			titleTv.setText(title);
	}
}
