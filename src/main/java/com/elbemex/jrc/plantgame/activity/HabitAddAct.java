/*
 * Shows the habit-adding layout; initView and initData are empty, so no views are wired and no
 * data is loaded.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * 添加养成Act
 */
public class HabitAddAct extends NetActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_habit_add;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
