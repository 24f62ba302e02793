/*
 * Shows a paged list of items fetched through pandora.item.getItemList and opens an item's detail
 * screen when a row is tapped. initData loads the first ten rows with no name, item-type or
 * award-type filter, and pulling up requests ten more from the offset the last response returned.
 * A first-page response replaces coreList and installs a new adapter and click listener. Later
 * pages are appended to the same list, and the existing adapter is notified.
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
import com.elbemex.jrc.plantgame.data.ItemList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AwardShopAct extends NetActivity {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Starts empty in initData and is replaced by the first-page response. Its nextFirstRow feeds
     * the next pull-up request.
     */
    private ItemList coreList;
    /**
     * Stays null until the first page arrives, because only the firstRow 0 branch creates it.
     */
    private CoreAdapter coreAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_award_shop;
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.awardShopLv);
        //设置刷新模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        //设置刷新标签
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");
        //设置刷新监听
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getItemList("", -1, -1, coreList.nextFirstRow, 10);
            }
        });
    }

    @Override
    protected void initData() {
        coreList = new ItemList();
        // The first page is requested as soon as data setup runs. The list view must already exist
        // by the time the response arrives, because the response calls onRefreshComplete on it.
        getItemList("", -1, -1, 0, 10);
    }

    class CoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coreList.item_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = View.inflate(mContext, R.layout.item_award_shop, null);
            TextView rewardNameTv = (TextView) view.findViewById(R.id.rewardNameTv);
            TextView limitTimeTv = (TextView) view.findViewById(R.id.limitTimeTv);
            SmartImageView rewardIv = (SmartImageView) view.findViewById(R.id.rewardIv);
            ItemList.Item item = coreList.item_list.get(position);
            rewardNameTv.setText(item.item_name);
            // Shows the first ten characters of each time joined by "--", so a "yyyy-MM-dd
            // HH:mm:ss" value would show only its "yyyy-MM-dd" part.
            limitTimeTv.setText(item.start_time.substring(0, 10) + "--" + item.end_time.substring(0, 10));
            // small_img is preferred, and an empty one falls back to base_pic. Either path is
            // prefixed with NetCenter.SRCPATH.
            if (item.small_img.length() > 0) {
                rewardIv.setImageUrl("" + NetCenter.SRCPATH + item.small_img);
            } else {
                rewardIv.setImageUrl("" + NetCenter.SRCPATH + item.base_pic);
            }
            return view;
        }
    }

    class OnMyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, ItemDetailAct.class);
            // The click position runs one above the data index, so position 1 opens the item at
            // index 0.
            intent.putExtra(ItemDetailAct.INTENT_NAME, coreList.item_list.get(position-1).item_id);
            startActivity(intent);
        }
    }

    //获取奖品列表
    private void getItemList(String item_name, int item_type, int award_type, final int firstRow, int fetch_num) {
        // Each filter is optional: an empty item_name, or a type below zero, leaves that parameter
        // out. For example, item_type 2 sends "2", while -1 sends nothing.
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.item.getItemList"));

        if (item_name.length() > 0) {
            params.add(new BasicNameValuePair("item_name", item_name));
        }
        if (item_type > -1) {
            params.add(new BasicNameValuePair("item_type", "" + item_type));
        }
        if (award_type > -1) {
            params.add(new BasicNameValuePair("award_type", "" + award_type));
        }

        params.add(new BasicNameValuePair("firstRow", "" + firstRow));
        params.add(new BasicNameValuePair("fetch_num", "" + fetch_num));
        // The parameters go through NetCenter.paramEncrypt and are then flattened into a map for
        // the request body. If a name repeats, the map keeps its last value.
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ending the refresh before parsing stops the loading indicator whether
                        // the response succeeds, fails, or throws.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // A JSON null item_list means there are no more rows: the current
                                // list is kept and a toast is shown. A missing data object throws,
                                // and the catch turns that into a toast.
                                if (!JSONObject.NULL.equals(response.getJSONObject("data").get("item_list"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ItemList>() {
                                    }.getType();
                                    // Offset 0 replaces coreList and builds a fresh adapter and
                                    // click listener. Any other offset appends the rows and copies
                                    // nextFirstRow, so the next pull-up continues from the new
                                    // position.
                                    if (firstRow == 0) {
                                        coreList = gson.fromJson(response.getString("data"), type);
                                        coreAdapter = new CoreAdapter();
                                        pullToRefreshListView.setAdapter(coreAdapter);
                                        pullToRefreshListView.setOnItemClickListener(new OnMyItemClickListener());
                                    } else {
                                        ItemList tempList = gson.fromJson(response.getString("data"), type);
                                        coreList.nextFirstRow = tempList.nextFirstRow;
                                        coreList.item_list.addAll(tempList.item_list);
                                        coreAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showToast("没有更多了");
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
                pullToRefreshListView.onRefreshComplete();
                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        }, mMap) {
            // The request sends the session id from NetCenter.PHPSESSID as a cookie, along with
            // two fixed custom headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Queued on the application-wide request queue under the tag "login".
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }
}
