package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * 分享助力码
 */
public class HelpShareAct extends NetActivity {
    /**
     * The base class shows act_help_share; initView and initData add nothing to it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.act_help_share;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
