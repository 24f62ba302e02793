/*
 * Lets the user pick a planting length in whole minutes and returns it to the caller as a string
 * under the extra "Time", with result code MainAct.REQ_TIME. The bounds come from plantSetting's
 * leastTime and mostTime, each read as a count of minutes.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.Constant;
import com.elbemex.jrc.plantgame.common.NetActivity;

/**
 * 选择种植时间：整分钟，范围 leastTime 到 mostTime
 */
public class SelectTimeAct extends NetActivity {
    private NumberPicker minutePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_time;
    }

    @Override
    protected void initView() {
        minutePicker = (NumberPicker) findViewById(R.id.minutePicker);
        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Seconds are always zero: picking 25 returns "25:00".
                intent.putExtra("Time", minutePicker.getValue() + ":00");
                setResult(MainAct.REQ_TIME, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Before the server's time scope arrives both ends fall back to the default minutes.
        int defaultMinutes = Integer.parseInt(Constant.defaultTimeStr.split(":")[0]);
        String least = ApplicationCotroller.plantSetting.leastTime;
        String most = ApplicationCotroller.plantSetting.mostTime;
        // leastTime and mostTime must be plain decimal integers; any other text makes parseInt
        // throw NumberFormatException out of initData.
        minutePicker.setMinValue(least == null ? defaultMinutes : Integer.parseInt(least));
        minutePicker.setMaxValue(most == null ? defaultMinutes : Integer.parseInt(most));
        // Called after both bounds are set, because NumberPicker recomputes wrapping whenever its
        // range changes. It stops the wheel from jumping from the top value back to the bottom
        // one.
        minutePicker.setWrapSelectorWheel(false);
    }
}
