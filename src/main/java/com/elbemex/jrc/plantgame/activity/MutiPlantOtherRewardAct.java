/*
 * Shows the act_muti_plant_other_reward layout through NetActivity; initView and initData are
 * empty, so nothing is set up.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

public class MutiPlantOtherRewardAct extends NetActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.act_muti_plant_other_reward;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
