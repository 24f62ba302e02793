/*
 * Shows one friend's planting totals and a paged list of the awards that friend holds, and opens
 * an item's details when a row is tapped. The friend id comes from the launching intent and feeds
 * two independent requests. The first fills the four summary text views once. The second loads
 * award rows ten at a time. Both requests encrypt their parameters through NetCenter, post them
 * with the session cookie, and report server errors or parse failures as toasts. The award rows
 * live in coreList: a first page replaces it and attaches the adapter, and each later page,
 * requested by pulling up, is appended using the offset the previous page returned.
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
import com.elbemex.jrc.plantgame.data.FriendDetail;
import com.elbemex.jrc.plantgame.data.UserAwardList;
import com.elbemex.jrc.plantgame.util.DateStringChangeUtil;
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

//好友详情
public class FriendDetailAct extends NetActivity {

    /**
     * 好友详情
     */
    public static String INTENT_NAME = "friend_id";

    /**
     * The four summary views are written only by getFriendDetail's success branch, so they keep
     * their layout text if that request fails or returns a non-zero code.
     */
    private TextView successNumTv;

    private TextView plantTimeTv;

    private TextView failedNumTv;

    private TextView coinNumTv;

    /**
     * Every award request must end with onRefreshComplete, or the pull indicator keeps spinning;
     * both listeners of getUserAwardList call it.
     */
    private PullToRefreshListView pullToRefreshListView;

    /**
     * Created once in initData but attached to the list only when the first award page arrives, so
     * an empty screen has no adapter at all.
     */
    private CoreAdapter coreAdapter;

    /**
     * Holds every award row loaded so far plus nextFirstRow, the offset for the next pull; a
     * firstRow 0 reply replaces it and later replies extend it.
     */
    private UserAwardList coreList;

    /**
     * Sent as friend_id for the detail and as user_id for the award list; if the extra is absent
     * it is null, and both requests send the text "null" because of the string concatenation.
     */
    private String id;

    @Override
    protected int getLayoutId() {
        return R.layout.act_friends_detail;
    }

    @Override
    protected void initView() {
        plantTimeTv = (TextView) findViewById(R.id.plantTimeTv);
        successNumTv = (TextView) findViewById(R.id.successNumTv);
        failedNumTv = (TextView) findViewById(R.id.failedNumTv);
        coinNumTv = (TextView) findViewById(R.id.coinNumTv);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listLv);

        // Only pulling up at the end of the list triggers onRefresh, so the gesture means "load
        // more" rather than a reload.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");// 上拉达到一定距离时，显示的提示

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next 10 rows from the offset the last loaded page reported;
                // coreList is created in initData, so this relies on initData having run before
                // the user can pull.
                getUserAwardList(id, coreList.nextFirstRow, 10);
            }
        });
    }

    @Override
    protected void initData() {

        coreAdapter = new CoreAdapter();

        coreList = new UserAwardList();

        id = getIntent().getStringExtra(INTENT_NAME);

        // The detail and the first award page are requested back to back; their replies are
        // handled independently and may arrive in either order.
        getFriendDetail(id);

        //获取奖励列表
        getUserAwardList(id, 0, 10);

    }

    /**
     * 查询好友详情
     *
     * @param user_id
     */
    private void getFriendDetail(String user_id) {
        String url = NetCenter.BASEPATH;

        NetCenter netCenter = new NetCenter();

        // Starts from NetCenter's default parameters and adds the API name and friend id; the
        // whole list is then encrypted before sending.
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.friend.getFriendDetail"));
        params.add(new BasicNameValuePair("friend_id", user_id + ""));
        params = NetCenter.paramEncrypt(params);
        // The encrypted pairs are flattened into the map that the request posts; if two pairs
        // share a name, the later one wins because HashMap.put overwrites.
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
                            // Only code 0 carries usable data; 40011 produces no message at all,
                            // and any other code shows the server's error_msg.
                            if (code == 0) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<FriendDetail>() {
                                }.getType();
                                FriendDetail friendDetail = gson.fromJson(response.getJSONObject("data").toString(), type);

                                // total_plant_minutes arrives as text; a non-numeric value throws
                                // NumberFormatException, which the catch below turns into a toast.
                                long totalTime = Long.parseLong(friendDetail.total_plant_minutes);
                                String forceTimeStr = "";

                                // Formats minutes as hours:minutes:00 with each part padded to two
                                // digits: 125 minutes gives 125/60 = 2 and 125%60 = 5, so
                                // "02:05:00"; 600 gives "10:00:00"; hours above 99 simply take
                                // more digits.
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

                                plantTimeTv.setText(forceTimeStr);
                                successNumTv.setText(friendDetail.success_plant_num);
                                failedNumTv.setText(friendDetail.failure_plant_num);
                                coinNumTv.setText(friendDetail.coin_num + "个");

                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while parsing or filling the views, including a missing
                            // key, is shown as the exception's own text.
                            showShortToast(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showShortToast(JXVolleyRequest.getErrorInfomation(volleyError));
            }
        }, mMap) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Besides the two fixed headers, the cookie is built from NetCenter.PHPSESSID each
                // time getHeaders runs, so it carries whatever session id is current then.
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }

        };

        // Queued on the shared request queue under the tag "login", as the other requests in these
        // screens are.
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * 获取奖励列表
     */
    private void getUserAwardList(String user_id, final int firstRow, int fetch_num) {
        // firstRow is final because the response listener reads it to choose between replacing and
        // appending; both callers here pass 10 as fetch_num.
        String url = NetCenter.BASEPATH;

        NetCenter netCenter = new NetCenter();

        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.getUserAwardList"));
        params.add(new BasicNameValuePair("user_id", user_id + ""));
        params.add(new BasicNameValuePair("firstRow", firstRow + ""));
        params.add(new BasicNameValuePair("fetch_num", fetch_num + ""));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }

        //返回 response  数据data
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the pull indicator before parsing, so it ends even when the code
                        // is non-zero or parsing throws.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // A JSON null for user_award_list means there are no more rows.
                                // If "data" itself is missing, getJSONObject throws and the catch
                                // below shows the error.
                                if (!JSONObject.NULL.equals(response.getJSONObject("data").get("user_award_list"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<UserAwardList>() {
                                    }.getType();
                                    // An offset of 0 replaces the whole list and only then
                                    // attaches the adapter and click listener, so getCount never
                                    // reads a list that hasn't been parsed yet.
                                    if (firstRow == 0) {
                                        coreList = gson.fromJson(response.getString("data"), type);
                                        pullToRefreshListView.setAdapter(coreAdapter);
                                        pullToRefreshListView.setOnItemClickListener(new AwardOnItemClickListener());
                                    } else {
                                        // A later page keeps the existing list and adapter: it
                                        // takes the new page's nextFirstRow for the next pull and
                                        // appends its rows after those already shown.
                                        UserAwardList tempList = gson.fromJson(response.getString("data"), type);
                                        coreList.nextFirstRow = tempList.nextFirstRow;
                                        coreList.user_award_list.addAll(tempList.user_award_list);
                                        coreAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // coreList is left untouched, so another pull asks for the
                                    // same offset again.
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

    //item  点击事件
    class AwardOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, ItemDetailAct.class);
            // Positions from the pull-to-refresh list count a header row ahead of the items, so
            // position - 1 indexes user_award_list; a non-numeric item_id makes Integer.parseInt
            // throw here.
            intent.putExtra(ItemDetailAct.INTENT_NAME, Integer.parseInt(coreList.user_award_list.get(position - 1).item_id));
            startActivity(intent);
        }
    }

    /**
     * getItem and getItemId return placeholders, so the only way to reach a row is by its
     * position, as the click listener does.
     */
    class CoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads coreList at call time, so after a first page reassigns coreList the adapter
            // sees the new list without being rebuilt.
            return coreList.user_award_list.size();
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
            View view = View.inflate(mContext, R.layout.item_friend_record, null);
            SmartImageView awardIv = (SmartImageView) view.findViewById(R.id.awardIv);
            TextView itemNameTv = (TextView) view.findViewById(R.id.itemNameTv);
            TextView addTimeTv = (TextView) view.findViewById(R.id.addTimeTv);
            UserAwardList.Award award = coreList.user_award_list.get(position);
            // base_pic is a relative path and is prefixed with NetCenter.SRCPATH to form the image
            // URL.
            awardIv.setImageUrl(NetCenter.SRCPATH + award.base_pic);
            itemNameTv.setText(award.item_name);
            // addtime is converted by DateStringChangeUtil before display.
            String addTime = DateStringChangeUtil.SmartString10ToDateString(award.addtime);
            addTimeTv.setText(addTime);
            return view;
        }
    }
}
