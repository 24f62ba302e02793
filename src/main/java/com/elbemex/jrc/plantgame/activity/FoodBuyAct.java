/*
 * Lists fertilizer packs for sale and buys the one the user taps. initData asks for the first page
 * of the list. The reply fills coreList, and CoreAdapter and the click handler both index its
 * storage_list by position, so a tap sends the item_id of the row shown. A purchase only confirms
 * with a toast: the list and coreList stay as loaded and no count changes here. Both requests
 * follow one pattern: default parameters plus the call's own fields, passed through
 * NetCenter.paramEncrypt, sent with the session cookie on the shared queue.
 */
package com.elbemex.jrc.plantgame.activity;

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
import com.elbemex.jrc.plantgame.data.FertilizerList;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 购买养料（TreeAct 打开；TreeAct 回到前台时重新读取养料数）
 */
public class FoodBuyAct extends NetActivity {
    private ListView foodLv;
    /**
     * Parsed data object of the list reply, null until it arrives. The adapter is set only once
     * storage_list is non-null, so a click never sees a null list.
     */
    private FertilizerList coreList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_food_buy;
    }

    @Override
    protected void initView() {
        foodLv = (ListView) findViewById(R.id.foodLv);
        foodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to storage_list, because CoreAdapter shows
                // storage_list.get(position) in that row.
                buyFertilizer(coreList.storage_list.get(position).item_id);
            }
        });
    }

    @Override
    protected void initData() {
        // Asks for one page only, rows 0 to 19. No later page is requested, so packs past the
        // twentieth are never shown.
        getFertilizerList(0, 20);
    }

    /**
     * 获取养料列表
     */
    private void getFertilizerList(int firstRow, int fetch_num) {
        String url = NetCenter.BASEPATH;
        NetCenter n = new NetCenter();
        List<NameValuePair> params = n.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.tree.getFertilizerList"));
        // Numbers go out as decimal strings: firstRow 0 becomes "0" and fetch_num 20 becomes "20".
        params.add(new BasicNameValuePair("firstRow", firstRow + ""));
        params.add(new BasicNameValuePair("fetch_num", fetch_num + ""));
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
                                // Only the data object is parsed. A reply without it throws and
                                // ends in the catch toast, and coreList keeps its previous value.
                                coreList = gson.fromJson(response.getJSONObject("data").toString(), FertilizerList.class);
                                // A null storage_list means nothing is for sale. An empty list
                                // still gets an adapter and simply shows no rows.
                                if (coreList.storage_list != null) {
                                    foodLv.setAdapter(new CoreAdapter());
                                } else {
                                    showToast("暂无养料");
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * 购买养料
     */
    private void buyFertilizer(String item_id) {
        String url = NetCenter.BASEPATH;
        NetCenter n = new NetCenter();
        List<NameValuePair> params = n.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.tree.buyFertilizer"));
        // item_id is sent exactly as it was read from the tapped row.
        params.add(new BasicNameValuePair("item_id", item_id));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Success gives only a toast; nothing is reloaded, so the shown packs
                            // and prices stay as they were.
                            if (code == 0) {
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
                // The session id is read when Volley builds the headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * One text row per pack: how many and its price.
     */
    class CoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coreList.storage_list.size();
        }

        @Override
        public Object getItem(int position) {
            return coreList.storage_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions; the click handler relies on position alone.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FertilizerList.Fertilizer fertilizer = coreList.storage_list.get(position);
            TextView view = new TextView(mContext);
            // For example, num 5 and mall_price 10 render as "养料 ×5    价格：10".
            view.setPadding(20, 20, 20, 20);
            view.setText("养料 ×" + fertilizer.num + "    价格：" + fertilizer.mall_price);
            return view;
        }
    }
}
