/*
 * Entry to shared planting. One button opens MutiPlantCreateAct; the other joins an existing group
 * with the password typed in. A successful join writes the group into the shared
 * ApplicationCotroller.plantSetting and marks this user as a member rather than the creator. Only
 * then does it broadcast to MainAct. The screen closes after a successful join and on the create
 * path, and stays open when a join fails.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.MutiPlantInfo;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 多人种植：创建或用密码加入
 */
public class MutiPlantAct extends NetActivity {
    private EditText passwordEt;

    @Override
    protected int getLayoutId() {
        return R.layout.act_muti_plant;
    }

    @Override
    protected void initView() {
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        Button createBtn = (Button) findViewById(R.id.createBtn);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MutiPlantCreateAct.class));
                // Closing this screen first means Back from the create screen skips it.
                finish();
            }
        });
        Button joinBtn = (Button) findViewById(R.id.joinBtn);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is sent as typed; nothing checks for empty input.
                joinMultiPlant(passwordEt.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * 用密码加入多人种植
     */
    private void joinMultiPlant(String password) {
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.plant.joinMultiPlant"));
        params.add(new BasicNameValuePair("password", password));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // Copies the processed pairs into the request's field map; a repeated name keeps only its
        // last value.
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                // Only the data object is parsed; a reply without it throws before
                                // plantSetting is touched.
                                MutiPlantInfo mutiPlantInfo = gson.fromJson(response.getJSONObject("data").toString(), MutiPlantInfo.class);
                                // setState runs first. If multi_plant_id is not a decimal integer,
                                // parseInt throws after the state is already STATE_MUTIL_PRE, the
                                // id and code keep their old values, and the catch shows the
                                // exception.
                                ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_MUTIL_PRE);
                                ApplicationCotroller.plantSetting.setPlantID(Integer.parseInt(mutiPlantInfo.multi_plant_id));
                                // The code stored is the password the server returned, not the
                                // text that was typed.
                                ApplicationCotroller.plantSetting.setPlantCode(mutiPlantInfo.password);
                                // false marks this user as a member of the group rather than its
                                // creator.
                                ApplicationCotroller.plantSetting.setIsCreater(false);
                                // MainAct shows the exit button for a member.
                                Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
                                intent.putExtra(UpdateUIForPlant.UPDATE_NAME, UpdateUIForPlant.UPDATE_CONTROL_BTN);
                                intent.putExtra(UpdateUIForPlant.CONTROL_BTN_NAME, UpdateUIForPlant.CONTROL_BTN_MUTI_EXIT);
                                // Sent only after all four settings are written, so anything that
                                // reads plantSetting when the broadcast arrives sees the joined
                                // group.
                                sendBroadcast(intent);
                                showToast("加入成功");
                                finish();
                            } else if (code != 40011) {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showShortToast(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        }, mMap) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // PHPSESSID is read when the headers are requested.
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }
}
