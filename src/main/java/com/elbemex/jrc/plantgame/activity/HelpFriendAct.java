/*
 * Screen where the user enters a help code and sends it to the server. onClick either opens the
 * HelpShowAct tutorial or checks the code length, hides the keyboard and calls aid. aid builds the
 * encrypted parameter map, attaches the session cookie and queues a JSON request. On success the
 * response closes the screen; otherwise it shows an error toast.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 助力页面
 */
public class HelpFriendAct extends NetActivity {
    /**
     * Input for the help code; it is assigned in initView and read by onClick.
     */
    private EditText codeEt;

    @Override
    protected int getLayoutId() {
        return R.layout.act_help_friend;
    }

    @Override
    protected void initView() {
        codeEt= (EditText) findViewById(R.id.codeEt);
    }

    @Override
    protected void initData() {
    }

    public void onClick(View view){
        if (view.getId()==R.id.helpBtn){
            startActivity(new Intent(mContext,HelpShowAct.class));
        }else if (view.getId()==R.id.okBtn){
            // Codes shorter than three characters are rejected on the device, so "ab" shows the
            // toast while "abc" is sent. The keyboard is hidden in both branches before the toast
            // or the request.
            if (codeEt.getText().length()<3){
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEt.getWindowToken(), 0);
                showToast("请输入正确的助力码");
            }else {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEt.getWindowToken(), 0);
                aid(codeEt.getText().toString());
            }
        }
    }

    /**
     * 助力接口
     * @param aidCode 助力码
     */
    private void aid(String aidCode){
        String url = NetCenter.BASEPATH;
        NetCenter netCenter = new NetCenter();
        // Default parameters come from NetCenter. The API name and the code are added before
        // paramEncrypt, which runs over the whole list.
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.aid"));
        params.add(new BasicNameValuePair("aid_code", aidCode));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // The list is flattened into a map for the request body; if two parameters share a name,
        // the later one wins.
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 0 means success: a toast is shown and finish returns to the
                            // previous screen.
                            if (code == 0) {
                                showBlueToast("助力成功");
                                finish();
                            } else {
                                switch (code) {
                                    // 40011 is dropped without a message; any other nonzero code
                                    // shows the server's error_msg.
                                    case 40011:
                                        break;
                                    default:
                                        showShortToast(response.getString("error_msg"));
                                }
                            }
                        } catch (Exception e) {
                            // A missing code or error_msg key lands here, and the exception text
                            // is shown as a toast.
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
                // Headers are rebuilt for every send; the cookie carries NetCenter.PHPSESSID under
                // the name PHPSESSION.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }
}
