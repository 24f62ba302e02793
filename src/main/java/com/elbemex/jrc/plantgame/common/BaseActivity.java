package com.elbemex.jrc.plantgame.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen: sets the layout, then finds the views and loads the data.
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// initView and initData run after setContentView, so findViewById in them finds this
		// layout's views.
		setContentView(getLayoutId());
		initView();
		initData();
	}

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();
}
