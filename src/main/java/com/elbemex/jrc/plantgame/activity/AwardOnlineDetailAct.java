/*
 * Shows the act_award_online layout through NetActivity's layout hook and leaves the view and data
 * setup hooks empty.
 */
package com.elbemex.jrc.plantgame.activity;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;

public class AwardOnlineDetailAct extends NetActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_award_online;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
