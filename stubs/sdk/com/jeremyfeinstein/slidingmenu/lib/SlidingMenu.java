// Stand-in for the SlidingMenu library: a FrameLayout laid over the activity that holds the menu
// view at its left edge. toggle() shows or hides it (unless sliding is disabled); tapping the strip
// of content left uncovered (the behind offset, dimmed by the fade degree) hides it. No dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private View menuView;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffset(int offsetPx) {
		behindOffset = offsetPx;
		if (menuView != null)
			menuView.setLayoutParams(menuParams());
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setFadeDegree(float degree) {
		setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0));
	}

	/** Lays the menu over the activity's content view (SLIDING_CONTENT; call after setContentView) or its whole window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW
				? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setMenu(View view) {
		removeAllViews();
		menuView = view;
		// Taps on the menu itself stay there instead of closing it.
		view.setClickable(true);
		addView(view, menuParams());
	}

	public void toggle() {
		if (slidingEnabled)
			setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	private LayoutParams menuParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		lp.rightMargin = behindOffset;
		return lp;
	}
}
