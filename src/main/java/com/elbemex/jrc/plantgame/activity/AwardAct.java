/*
 * Lists the current user's awards in a pull-up-to-load list and lets each row's button act on its
 * award. A first page of ten rows is fetched on every resume and on each RefreshAwardListEvt, and
 * pulling up fetches ten more from nextFirstRow and appends them. A row's button opens the address
 * picker, confirms receipt through confirmOrder, or opens the award's link in WebCenterAct. The
 * address picker's result, together with the award id held in user_award_id, is submitted by
 * addOrder. A successful addOrder posts RefreshAwardListEvt, which this same activity receives and
 * answers by reloading the first page.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.elbemex.jrc.plantgame.data.UserAwardList;
import com.elbemex.jrc.plantgame.event.RefreshAwardListEvt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AwardAct extends NetActivity {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Holds the loaded awards and the offset for the next page. A first-page response replaces it,
     * later pages append to its list, and the adapter reads it directly.
     */
    private UserAwardList coreList;
    private CoreAdapter coreAdapter;
    /**
     * Serves as both the request code sent with the address picker and the result code expected
     * back. onActivityResult acts only when both equal 100.
     */
    public static final int RESULT_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets onEventMainThread receive RefreshAwardListEvt, including the one
        // addOrder posts. onDestroy unregisters, so the bus no longer holds this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_award;
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.awardLv);
        //设置刷新模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        //设置刷新标签
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");
        // Pulling up asks for ten rows starting at the offset the last response stored in
        // nextFirstRow. For example, if that response set nextFirstRow to 10, the request sends
        // firstRow 10 and fetch_num 10.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getUserAwardList(coreList.nextFirstRow, 10);
            }
        });
    }

    @Override
    protected void initData() {
        coreList = new UserAwardList();
        coreAdapter = new CoreAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen and always starts from offset 0, so pages appended
        // earlier are replaced by a fresh first page.
        getUserAwardList(0, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 answered with result 100 submits an order. The picked address id comes
        // from the result intent, and the award id comes from the field getAward set just before
        // the picker started.
        if (requestCode == RESULT_CODE && resultCode == RESULT_CODE) {
            String user_address_id = data.getStringExtra("user_address_id");
            addOrder(user_award_id, user_address_id);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getBtn:
                showToast("success!");
                break;
        }
    }

    /**
     * Adapter over coreList.user_award_list. getItem and getItemId return fixed values, so the
     * click listener reads the list by position instead.
     */
    class CoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
            // A new row is inflated on every call, with convertView unused, so each button starts
            // from its layout's default text and background and has no listener until set below.
            View view = View.inflate(mContext, R.layout.item_award, null);
            UserAwardList.Award item = coreList.user_award_list.get(position);
            TextView rewardNameTv = (TextView) view.findViewById(R.id.rewardNameTv);
            SmartImageView rewardIv = (SmartImageView) view.findViewById(R.id.rewardIv);
            Button getBtn = (Button) view.findViewById(R.id.getBtn);
            rewardNameTv.setText(item.item_name);
            rewardIv.setImageUrl("" + NetCenter.SRCPATH + item.base_pic);

            // Both counts arrive as strings and are compared as integers. Only when the received
            // count has reached the required count (for example 3 >= 3) can the button get an
            // action; otherwise it shows state_name on the plain background.
            if (Integer.parseInt(item.reced_user_num) >= Integer.parseInt(item.rec_user_num)) {
                getBtn.setText(item.state_name);
                // For award type "5", state "1" asks for an address and state "3" confirms
                // receipt. Any other state shows state_name with no listener.
                if (item.award_type.equals("5")) {
                    if (item.state.equals("1")) {
                        getBtn.setOnClickListener(new GetAwardOnClick(item.user_award_id, GetAwardOnClick.METHOD_GET_AWARD));
                        getBtn.setText("填写地址");
                    } else if (item.state.equals("3")) {
                        getBtn.setOnClickListener(new GetAwardOnClick(item.user_award_id, GetAwardOnClick.METHOD_CONFIRM));
                        getBtn.setText("确认收货");
                    } else {
                        getBtn.setBackgroundResource(R.drawable.shape_rectangle_tran_tran);
                        getBtn.setText(item.state_name);
                    }
                } else if (item.award_type.equals("4")) {
                    getBtn.setText("可领取");
                    getBtn.setBackgroundResource(R.drawable.shape_rectangle_tran_tran);
                    getBtn.setText(item.state_name);
                } else if (item.award_type.equals("3")) {
                    if (item.state.equals("1")) {
                        getBtn.setText("可领取");
                        getBtn.setOnClickListener(new GetAwardOnClick(item.user_award_id, GetAwardOnClick.METHOD_LINK, item.link));
                    } else {
                        getBtn.setBackgroundResource(R.drawable.shape_rectangle_tran_tran);
                        getBtn.setText(item.state_name);
                    }
                } else {
                    getBtn.setBackgroundResource(R.drawable.shape_rectangle_tran_tran);
                    getBtn.setText(item.state_name);
                }
            } else {
                getBtn.setBackgroundResource(R.drawable.shape_rectangle_tran_tran);
                getBtn.setText(item.state_name);
            }
            return view;
        }
    }

    //领取奖品
    private String user_award_id;

    /**
     * Button listener carrying the row's award id and one of three action codes. link is set only
     * by the three-argument constructor, which the adapter uses for METHOD_LINK.
     */
    class GetAwardOnClick implements View.OnClickListener {
        private String userAwardId;
        private int method;
        private String link;

        public static final int METHOD_GET_AWARD = 1;
        public static final int METHOD_CONFIRM = 2;
        public static final int METHOD_LINK = 3;


        public GetAwardOnClick(String id, int md) {
            userAwardId = id;
            method = md;
        }

        public GetAwardOnClick(String id, int md, String link) {
            userAwardId = id;
            method = md;
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            if (method == METHOD_GET_AWARD) {
                getAward();
            } else if (method == METHOD_CONFIRM) {
                confirm();
            } else if (method == METHOD_LINK) {
                jumpLink();
            }
        }

        private void getAward() {
            Intent intent = new Intent(mContext, AddressManagerAct.class);
            // The address screen reads the addressManger extra, and this screen always passes 2.
            intent.putExtra("addressManger", 2);
            user_award_id = userAwardId;
            // Starting the picker with RESULT_CODE is what routes the chosen address back to
            // onActivityResult, and from there to addOrder.
            startActivityForResult(intent, RESULT_CODE);
        }

        private void jumpLink() {
            // Opens WebCenterAct in its OTHER mode, with the award's link as the URL and a fixed
            // title.
            Intent intent = new Intent(mContext, WebCenterAct.class);
            intent.putExtra("urls", WebCenterAct.OTHER);
            intent.putExtra("other_url", link);
            intent.putExtra("other_title", "奖品详情");
            startActivity(intent);
        }

        private void confirm() {
            confirmOrder(userAwardId);
        }
    }


    class AwardOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, AwardDetailAct.class);
            // The click position runs one above the data index, so the first award arrives as
            // position 1 and is read from index 0.
            intent.putExtra("item_id", coreList.user_award_list.get(position - 1).item_id);
            intent.putExtra("user_award_id", coreList.user_award_list.get(position - 1).user_award_id);
            startActivity(intent);
        }
    }

    //我的奖品列表
    private void getUserAwardList(final int firstRow, int fetch_num) {
        // Requests one page of the user's awards, where firstRow is the offset and fetch_num the
        // page size. A firstRow of 0 means the list is replaced, and any other value means the
        // page is appended.
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.getUserAwardList"));
        params.add(new BasicNameValuePair("user_id", "" + ApplicationCotroller.systemSetting.user_id));
        params.add(new BasicNameValuePair("firstRow", "" + firstRow));
        params.add(new BasicNameValuePair("fetch_num", "" + fetch_num));
        // All parameters are added before NetCenter.paramEncrypt runs, and its output is then
        // flattened into a map for the request body. If a name repeats, the map keeps its last
        // value.
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ending the refresh before parsing stops the loading indicator whatever
                        // the outcome, including when an exception is caught below.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // A JSON null user_award_list means there are no more rows: the
                                // current list is kept and a toast is shown. A missing data object
                                // throws here, and the catch turns that into a toast.
                                if (!JSONObject.NULL.equals(response.getJSONObject("data").get("user_award_list"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<UserAwardList>() {
                                    }.getType();
                                    // Offset 0 replaces coreList and re-attaches the adapter and
                                    // item click listener. Later pages copy only nextFirstRow,
                                    // append the rows and notify the adapter, so ten loaded rows
                                    // plus ten more show twenty.
                                    if (firstRow == 0) {
                                        coreList = gson.fromJson(response.getString("data"), type);
                                        pullToRefreshListView.setAdapter(coreAdapter);
                                        pullToRefreshListView.setOnItemClickListener(new AwardOnItemClickListener());
                                    } else {
                                        UserAwardList tempList = gson.fromJson(response.getString("data"), type);
                                        coreList.nextFirstRow = tempList.nextFirstRow;
                                        coreList.user_award_list.addAll(tempList.user_award_list);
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
                // A network failure also ends the refresh, so the pull-up indicator does not stay
                // spinning.
                pullToRefreshListView.onRefreshComplete();
                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        }, mMap) {
            // Every request here sends the session id from NetCenter.PHPSESSID as a cookie, along
            // with two fixed custom headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Queued on the application-wide request queue under the tag "login", the same tag the
        // other two requests in this class use.
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    //提交实物奖品
    private void addOrder(String user_award_id, String user_address_id) {
        // Submits the award with the chosen address. On code 0 it shows a toast and posts
        // RefreshAwardListEvt, which reaches onEventMainThread here and reloads the first page.
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.addOrder"));
        params.add(new BasicNameValuePair("user_award_id", "" + user_award_id));
        params.add(new BasicNameValuePair("user_address_id", "" + user_address_id));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<>();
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
                                showToast("兑换成功");
                                EventBus.getDefault().post(new RefreshAwardListEvt());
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
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    //确认收货接口
    private void confirmOrder(String user_award_id) {
        // Marks the award as received. On success it shows a toast and finishes this activity
        // instead of reloading the list.
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.confirm"));
        params.add(new BasicNameValuePair("user_award_id", "" + user_award_id));
        params = NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap = new HashMap<>();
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
                                showBlueToast("确认收货成功!");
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
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    //订阅更新我的奖品列表
    public void onEventMainThread(RefreshAwardListEvt event) {
        // EventBus delivers this on the main thread, where the list views may be updated. It
        // reloads from offset 0, which replaces any appended pages.
        getUserAwardList(0, 10);
    }
}
