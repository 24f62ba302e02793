/*
 * Loads the user's saved addresses from the server when the screen opens, shows one row for each,
 * and hands the tapped entry's user_address_id back to the caller. initData sends the request, and
 * its listener fills coreList before it installs CoreAdapter. Until a reply with non-null data
 * arrives the list has no rows, so the click listener cannot fire. The adapter and the click
 * handler both index the same coreList.data by position, so row N always maps to entry N.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.AddressList;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 收货地址：选择一个地址，以结果码 100 和 "user_address_id" 返回（AwardAct、AwardDetailAct 打开它）
 */
public class AddressManagerAct extends NetActivity {
    private ListView addressLv;
    /**
     * Whole parsed reply; stays null until a code-0 reply with non-null data arrives.
     */
    private AddressList coreList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_address_manager;
    }

    @Override
    protected void initView() {
        addressLv = (ListView) findViewById(R.id.addressLv);
        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position comes from the same row order that CoreAdapter builds, so it indexes
                // coreList.data directly.
                intent.putExtra("user_address_id", coreList.data.get(position).user_address_id);
                // 100 is the request and result code AwardAct and AwardDetailAct both check.
                setResult(100, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        getAddressList();
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        String url = NetCenter.BASEPATH;
        NetCenter n = new NetCenter();
        List<NameValuePair> params = n.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.user.getAddressList"));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // The pairs returned by NetCenter.paramEncrypt are copied into a map that becomes the
        // request's fields; if a name repeats, only its last value is kept, because HashMap.put
        // overwrites.
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-integer code throws JSONException, and the catch
                            // below shows it as a toast.
                            int code = response.getInt("code");
                            if (code == 0) {
                                // JSON null in data means there are no addresses: a toast is shown
                                // and no adapter is set, so the list stays empty.
                                if (!JSONObject.NULL.equals(response.get("data"))) {
                                    Gson gson = new Gson();
                                    // The whole reply is parsed; AddressList reads the entries from its data field.
                                    coreList = gson.fromJson(response.toString(), AddressList.class);
                                    addressLv.setAdapter(new CoreAdapter());
                                } else {
                                    showToast("暂无地址");
                                }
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
                // NetCenter.PHPSESSID is read when Volley asks for the headers, not when the
                // request is built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Goes on the application's shared Volley queue under the tag "login", as every request in
        // these activities does.
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * One text row per address: name, mobile, area and street.
     */
    class CoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coreList.data.size();
        }

        @Override
        public Object getItem(int position) {
            return coreList.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions; the click handler uses position, not id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressList.AddressInfo addressInfo = coreList.data.get(position);
            TextView view = new TextView(mContext);
            // Each row is a new TextView with 20-pixel padding. For example, realname A and mobile
            // 1 give the first line "A  1", and the second line joins area_string and address with
            // no separator.
            view.setPadding(20, 20, 20, 20);
            view.setText(addressInfo.realname + "  " + addressInfo.mobile + "\n"
                    + addressInfo.area_string + addressInfo.address);
            return view;
        }
    }
}
