/*
 * Static tutorial screen inflated from act_help_show, built on BaseActivity rather than
 * NetActivity; onClick closes it with finish for any view that calls it.
 */
package com.elbemex.jrc.plantgame.activity;

import android.view.View;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.BaseActivity;

/**
 * 教学页面
 */
public class HelpShowAct extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_help_show;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    public void onClick(View view){
        finish();
    }
}
