/*
 * Screen that inflates act_habit_join through the NetActivity template, and its view setup and
 * data loading hooks add nothing.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * 养成加入Act
 */
public class HabitJoinAct extends NetActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_habit_join;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
