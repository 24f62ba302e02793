/*
 * Shows the act_muti_plant_join layout through NetActivity; initView and initData are empty, so it
 * sets up no views or data.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

public class MutiPlantJoinAct extends NetActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.act_muti_plant_join;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
