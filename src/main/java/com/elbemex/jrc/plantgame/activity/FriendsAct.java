/*
 * Shows the signed-in user's friends ten per page, each with avatar, nickname, diamond and coin
 * counts and total planting time, and opens FriendDetailAct for a tapped friend. The first page is
 * requested from initData at offset 0 for the user id held in ApplicationCotroller.systemSetting.
 * Pulling up at the end of the list requests the next page from coreList.nextFirstRow. A
 * first-page reply replaces coreList and attaches the adapter and click listener; later replies
 * append rows and notify the adapter. Server errors, unparsable replies and a page with no friends
 * are shown as toasts.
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
import com.elbemex.jrc.plantgame.data.FriendList;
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

//好友列表
public class FriendsAct extends NetActivity {

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Created in initData and attached only when the first page arrives.
     */
    private CoreAdapter coreAdapter;

    /**
     * Accumulates the loaded friends plus the offset for the next pull; a firstRow 0 reply
     * replaces it and later replies extend it.
     */
    private FriendList coreList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_friends;
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.friendsLv);

        // Only pulling up at the end triggers onRefresh, so the gesture loads the next page
        // instead of reloading.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");// 上拉达到一定距离时，显示的提示

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reads coreList.nextFirstRow, so it relies on initData having created coreList
                // before the user can pull.
                getFriendList(ApplicationCotroller.systemSetting.user_id, coreList.nextFirstRow, 10);
            }
        });
    }

    @Override
    protected void initData() {
        // The request is issued before coreList and coreAdapter exist; this works only because the
        // reply is delivered later through the request queue, after both assignments below have
        // run.
        getFriendList(ApplicationCotroller.systemSetting.user_id, 0, 10);
        coreList = new FriendList();
        coreAdapter = new CoreAdapter();

    }

    /**
     * 获取好友列表
     */
    private void getFriendList(int user_id, final int firstRow, int fetch_num) {

        String url = NetCenter.BASEPATH;
        // 拼装参数数据
        NetCenter netCenter = new NetCenter();
        // Default parameters plus the API name, paging window and user id are encrypted together
        // and then flattened into the posted map, with later duplicate names overwriting earlier
        // ones.
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.friend.getFriendList"));
        params.add(new BasicNameValuePair("firstRow", firstRow + ""));
        params.add(new BasicNameValuePair("fetch_num", fetch_num + ""));
        params.add(new BasicNameValuePair("user_id", user_id + ""));
        // 加密参数数据
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }

        //请求好友列表的json
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ends the pull indicator first, so it stops whatever the code or parse
                        // outcome; the error listener does the same.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {

                                // A JSON null friend_list means there are no more rows; a missing
                                // data object throws and ends in the catch.
                                if (!JSONObject.NULL.equals(response.getJSONObject("data").get("friend_list"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<FriendList>() {
                                    }.getType();
                                    // Offset 0 replaces coreList before attaching the adapter and
                                    // click listener, so getCount first runs against parsed data.
                                    if (firstRow == 0) {
                                        coreList = gson.fromJson(response.getString("data"), type);
                                        pullToRefreshListView.setAdapter(coreAdapter);
                                        pullToRefreshListView.setOnItemClickListener(new FriendOnItemClickListener());
                                    } else {
                                        FriendList tempList = gson.fromJson(response.getString("data"), type);
                                        // Later pages take the new nextFirstRow for the next pull
                                        // and append their friends behind the rows already shown.
                                        coreList.nextFirstRow = tempList.nextFirstRow;
                                        coreList.friend_list.addAll(tempList.friend_list);
                                        coreAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // coreList is unchanged, so the next pull repeats the same
                                    // offset.
                                    showToast("没有更多了");
                                }
                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showShortToast(e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullToRefreshListView.onRefreshComplete();
                showShortToast(JXVolleyRequest.getErrorInfomation(volleyError));
            }
        }, mMap) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);

                return headers;
            }

        };

        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    //好友 item  点击事件
    class FriendOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, FriendDetailAct.class);
            // Positions count the pull-to-refresh header row, so position - 1 indexes friend_list;
            // FriendDetailAct reads this extra with getStringExtra, which returns null unless
            // friend_user_id was put as a String.
            intent.putExtra(FriendDetailAct.INTENT_NAME, coreList.friend_list.get(position - 1).friend_user_id);
            startActivity(intent);
        }
    }

    class CoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads coreList at call time, so it follows the list that the first page reassigns.
            return coreList.friend_list.size();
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
            // Each call inflates a fresh row; convertView is not reused.
            View view = View.inflate(mContext, R.layout.item_friend, null);

            SmartImageView headIv = (SmartImageView) view.findViewById(R.id.headIv);
            TextView nickNameTv = (TextView) view.findViewById(R.id.nickNameTv);
            TextView diamondNumTv = (TextView) view.findViewById(R.id.diamondNumTv);
            TextView coinNumTv = (TextView) view.findViewById(R.id.coinNumTv);
            TextView forceTimeTv = (TextView) view.findViewById(R.id.forceTimeTv);

            FriendList.Friend friend = coreList.friend_list.get(position);

            nickNameTv.setText(friend.nickname);
            diamondNumTv.setText(friend.diamond_num);
            coinNumTv.setText(friend.coin_num);

            // Uses the same hours:minutes:00 padding as the friend detail screen: 59 minutes gives
            // "00:59:00" and 61 gives "01:01:00"; a non-numeric total makes Long.parseLong throw
            // out of getView.
            long totalTime = Long.parseLong(friend.total_plant_minutes);
            String forceTimeStr = "";

            if (totalTime / 60 <= 9) {
                forceTimeStr += "0" + (totalTime / 60) + ":";
            } else {
                forceTimeStr += (totalTime / 60) + ":";
            }

            if (totalTime % 60 <= 9) {
                forceTimeStr += "0" + (totalTime % 60) + ":";
            } else {
                forceTimeStr += (totalTime % 60) + ":";
            }
            forceTimeStr += "00";
            forceTimeTv.setText(forceTimeStr);

            // headimgurl is a relative path and is prefixed with NetCenter.SRCPATH.
            headIv.setImageUrl(NetCenter.SRCPATH + friend.headimgurl);

            return view;
        }
    }
}
