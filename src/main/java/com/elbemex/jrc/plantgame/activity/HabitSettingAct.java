/*
 * Screen that inflates act_habit_ring_setting through the NetActivity template, and its view setup
 * and data loading hooks add nothing.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * 养成设置Act
 */
public class HabitSettingAct extends NetActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_habit_ring_setting;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
