package com.elbemex.jrc.plantgame.data;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * A NetActivity subclass that supplies act_mobile_bind through getLayoutId and overrides initView
 * and initData from its base class.
 */
public class MobileBind extends NetActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.act_mobile_bind;
	}
	@Override
	protected void initView() {
	}
	@Override
	protected void initData() {
	}
}
