/*
 * Start screen that logs in with the typed account and password and, on success, moves on to
 * MainAct. The login reply sets up state that every later request depends on. It replaces
 * ApplicationCotroller.systemSetting, and it stores the session cookie in NetCenter.PHPSESSID,
 * which the other activities put into their Cookie header. Both happen before MainAct is started,
 * so MainAct's first requests already carry the session.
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
import com.elbemex.jrc.plantgame.data.SystemSetting;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录页面（启动页）
 */
public class LoadingAct extends NetActivity {
    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected int getLayoutId() {
        return R.layout.act_loading;
    }

    @Override
    protected void initView() {
        accountEt = (EditText) findViewById(R.id.accountEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are sent exactly as typed. Nothing checks for empty input here, so
                // empty fields go to the server as empty strings.
                login(accountEt.getText().toString(), passwordEt.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * 登录；成功后保存系统设置和会话，进入主页面
     */
    private void login(String account, String password) {
        String url = NetCenter.BASEPATH;
        NetCenter n = new NetCenter();
        List<NameValuePair> params = n.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.user.login"));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("password", password));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // The processed pairs, the password among them, are copied into the request's field map; a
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
                                // If data is missing or is not an object, this throws before
                                // anything is stored: the catch shows the error and the user stays
                                // on this screen.
                                SystemSetting systemSetting = gson.fromJson(response.getJSONObject("data").toString(), SystemSetting.class);
                                // The whole SystemSetting object is replaced, not merged;
                                // BuyStorageAct later updates its storage fields in place.
                                ApplicationCotroller.systemSetting = systemSetting;
                                NetCenter.PHPSESSID = systemSetting.cookie;
                                startActivity(new Intent(mContext, MainAct.class));
                                // finish closes the login screen, so Back from MainAct does not
                                // return here.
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
                // Sends whatever PHPSESSID holds when this request goes out; the session from this
                // reply applies only to the requests that follow it.
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }
}
