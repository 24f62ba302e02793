/*
 * Shows the current storage slots, the slot count after an upgrade and its price, and buys the
 * upgrade when the button is pressed. All three values live in the shared
 * ApplicationCotroller.systemSetting, which login fills. showStorage only reads them. The purchase
 * reply writes the new values back into systemSetting and then calls showStorage again, so any
 * other screen reading systemSetting sees the upgrade too. The purchase request carries no item or
 * amount, only the api_name and the default parameters.
 */
package com.elbemex.jrc.plantgame.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.StorageInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 购买仓位
 */
public class BuyStorageAct extends NetActivity {
    private TextView storageNumTv;
    private TextView nextStorageNumTv;
    private TextView nextStoragePriceTv;

    @Override
    protected int getLayoutId() {
        return R.layout.act_buy_storage;
    }

    @Override
    protected void initView() {
        storageNumTv = (TextView) findViewById(R.id.storageNumTv);
        nextStorageNumTv = (TextView) findViewById(R.id.nextStorageNumTv);
        nextStoragePriceTv = (TextView) findViewById(R.id.nextStoragePriceTv);
        Button buyBtn = (Button) findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyStorage();
            }
        });
    }

    @Override
    protected void initData() {
        showStorage();
    }

    private void showStorage() {
        // Reads the static systemSetting on every call, so calling it again after its fields
        // change is enough to refresh the three lines.
        storageNumTv.setText("当前仓位：" + ApplicationCotroller.systemSetting.storage_num);
        nextStorageNumTv.setText("升级后仓位：" + ApplicationCotroller.systemSetting.next_storage_num);
        nextStoragePriceTv.setText("升级价格：" + ApplicationCotroller.systemSetting.next_storage_price);
    }

    /**
     * 购买仓位；返回新的仓位信息
     */
    private void buyStorage() {
        String url = NetCenter.BASEPATH;
        NetCenter n = new NetCenter();
        List<NameValuePair> params = n.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.user.buyStorage"));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // Copies the pairs returned by NetCenter.paramEncrypt into the request's field map; a
        // repeated name keeps only its last value.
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
                                // Only data is parsed into StorageInfo. A reply without a data
                                // object throws here, ends in the catch, and leaves systemSetting
                                // unchanged.
                                StorageInfo storageInfo = gson.fromJson(response.getJSONObject("data").toString(), StorageInfo.class);
                                // The three fields are copied one by one onto the existing
                                // systemSetting rather than replacing it, so its other fields stay
                                // as login set them.
                                ApplicationCotroller.systemSetting.storage_num = storageInfo.storage_num;
                                ApplicationCotroller.systemSetting.next_storage_num = storageInfo.next_storage_num;
                                ApplicationCotroller.systemSetting.next_storage_price = storageInfo.next_storage_price;
                                // Must come after the three copies, because showStorage reads
                                // nothing but systemSetting.
                                showStorage();
                                showToast("购买成功");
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
                // PHPSESSID is read when the headers are requested, so the session stored at login
                // is the one sent.
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }
}
