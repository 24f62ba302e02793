/*
 * Shows the user's notices in a list that loads more pages on pull-up, and tells the server a
 * notice was read when its row is tapped. initData asks for the first page from row 0. Each later
 * pull-up asks for 20 rows starting at nextFirstRow, which the previous response set. Both
 * requests put the default parameters and an api_name into an encrypted map and send it through
 * the shared Volley queue with a session cookie header. The JSON reply is handled by its code
 * field. Parsed notices are appended to coreList, which CoreAdapter draws row by row, and the
 * click listener maps a row back to coreList to get the notice's mid.
 */
package com.elbemex.jrc.plantgame.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.elbemex.jrc.plantgame.data.Message;
import com.elbemex.jrc.plantgame.util.DateStringChangeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterAct extends NetActivity {
    private PullToRefreshListView pullToRefreshListView;
    private CoreAdapter coreAdapter;
    private List<Message> coreList;
    /**
     * Holds total_num from the last page that had a notice_list, and stays "0" until such a page
     * arrives.
     */
    private String totalNum = "0";
    /**
     * Row offset for the next page, taken from the last response; it stays 0 until a page arrives,
     * so a pull-up before then sends the first-page request again.
     */
    private int nextFirstRow = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_message_center;
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.messageLv);
        // Only a pull up from the end of the list starts a refresh, so the gesture loads more rows
        // rather than reloading.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // getLoadingLayoutProxy(false, true) selects the end loading layout, which matches the
        // pull-up mode set above.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for 20 rows from the offset the last response gave; both response listeners
                // call onRefreshComplete to end the indicator.
                getNoticeList(nextFirstRow, 20);

            }
        });

    }

    @Override
    protected void initData() {
        // coreList must exist before the first response arrives, because both branches of the
        // response handler append to it.
        coreList = new ArrayList<>();
        getNoticeList(0, 20);
    }

    /**
     * Builds and queues a request for one page of notices, where firstRow is the row offset and
     * fetch_num is the page size. The reply comes back later on the Volley callback, and the
     * listener keeps firstRow to choose between a first load and an append.
     */
    private void getNoticeList(int firstRow, int fetch_num) {
        String urlFinalString = NetCenter.BASEPATH;
        List<NameValuePair> pairsList = new NetCenter().getDefaultParams();
        pairsList.add(new BasicNameValuePair("api_name", "pandora.notice.getNoticeList"));
        pairsList.add(new BasicNameValuePair("firstRow", firstRow + ""));
        pairsList.add(new BasicNameValuePair("fetch_num", fetch_num + ""));
        // pairsList is replaced by the result of paramEncrypt, and only that result is copied into
        // the request map.
        pairsList = NetCenter.paramEncrypt(pairsList);
        HashMap<String, String> mMap = new HashMap<String, String>();
        // Copies the pairs into a map; if two pairs share a name, the later value replaces the
        // earlier one.
        for (int i = 0; i < pairsList.size(); i++) {
            mMap.put(pairsList.get(i).getName(), pairsList.get(i).getValue());
        }
        JXVolleyRequest jsonRequest = new JXVolleyRequest(urlFinalString, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the pull-up indicator before parsing, so it ends even when parsing throws.
                pullToRefreshListView.onRefreshComplete();
                try {

                    switch (response.getInt("code")) {

                        case 0:
                            // A null notice_list means there are no more rows; totalNum and
                            // nextFirstRow then keep their old values and only a toast is shown.
                            if (!JSONObject.NULL.equals(response.getJSONObject("data").get("notice_list"))) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                totalNum = jsonObject.getString("total_num");
                                // The next offset comes straight from the server and is not
                                // computed as firstRow plus the number of rows received.
                                nextFirstRow = jsonObject.getInt("nextFirstRow");
                                JSONArray jsonArray = jsonObject.getJSONArray("notice_list");
                                int length = jsonArray.length();
                                // A firstRow of 0 is the first load from initData. Only that load
                                // attaches the click listener. Both branches append to
                                // coreList.
                                if (firstRow == 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        Message message = new Message();
                                        message.opt = json.getString("opt");
                                        message.mid = json.getString("mid");
                                        message.addTime = json.getString("addtime");
                                        message.is_read = json.getString("is_read");
                                        if(message.opt.equals("plant_success")){

                                        }else if(message.opt.equals("ticket_expired")){

                                        }else{

                                        }
                                        coreList.add(message);
                                    }
                                    // The adapter is created and attached only here, so the append
                                    // branch depends on an earlier first load having set
                                    // coreAdapter.
                                    coreAdapter = new CoreAdapter();
                                    pullToRefreshListView.setAdapter(coreAdapter);
                                    pullToRefreshListView.setOnItemClickListener(new MessageOnItemClickListener());
                                } else {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        Message message = new Message();
                                        message.opt = json.getString("opt");
                                        message.mid = json.getString("mid");
                                        message.addTime = json.getString("addtime");
                                        message.is_read = json.getString("is_read");
                                        if(message.opt.equals("plant_success")){

                                        }else if(message.opt.equals("ticket_expired")){

                                        }else{

                                        }
                                        coreList.add(message);
                                    }
                                    // The adapter reads the whole of coreList, so earlier
                                    // pages stay visible after later ones are appended.
                                    coreAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showToast("没有更多消息了");
                            }

                            break;
                        // Code 40011 ends the request quietly, with no toast.
                        case 40011:
                            break;
                        default:
                            // Any other code shows the server's error_msg; if error_msg is absent,
                            // the call throws into the catch below.
                            showShortToast(response.getString("error_msg"));

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also end the indicator; nextFirstRow is unchanged, so
                // the next pull-up asks for the same page again.
                pullToRefreshListView.onRefreshComplete();

                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        }, mMap) {
            // 请求头中带上会话 Cookie
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };

        // 将请求加入全局队列中
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonRequest, "login");
    }

    /**
     * Tells the server that the notice with this mid was read. On code 0 or 40011 nothing more
     * happens, and neither coreList nor the row's unread mark is updated here.
     */
    private void setNoticeRead(String mid) {
        String urlFinalString = NetCenter.BASEPATH;
        List<NameValuePair> pairsList = new NetCenter().getDefaultParams();
        pairsList.add(new BasicNameValuePair("api_name", "pandora.notice.noticeRead"));
        pairsList.add(new BasicNameValuePair("mid", mid + ""));
        pairsList = NetCenter.paramEncrypt(pairsList);
        HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < pairsList.size(); i++) {
            mMap.put(pairsList.get(i).getName(), pairsList.get(i).getValue());
        }
        JXVolleyRequest jsonRequest = new JXVolleyRequest(urlFinalString, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    switch (response.getInt("code")) {

                        case 0:

                            break;
                        case 40011:
                            break;
                        default:
                            showShortToast(response.getString("error_msg"));

                            break;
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
            // 请求头中带上会话 Cookie
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };

        // 将请求加入全局队列中
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonRequest, "login");
    }

    class MessageOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The clicked position is reduced by one before the coreList lookup, so position 1
            // reaches coreList index 0.
            setNoticeRead(coreList.get(position - 1).mid);

        }

    }

    /**
     * Draws coreList directly, so appending to the list and calling notifyDataSetChanged is enough
     * to show new pages.
     */
    class CoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coreList.size();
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
            // A new row view is inflated on every call and convertView is not reused, so readIv
            // starts each row with the visibility the layout gives it.
            View view = View.inflate(mContext, R.layout.item_message, null);
            ImageView messageIv = (ImageView) view.findViewById(R.id.messageIv);
            ImageView readIv = (ImageView) view.findViewById(R.id.readIv);
            TextView titleTv = (TextView) view.findViewById(R.id.titleTv);
            TextView timeTv = (TextView) view.findViewById(R.id.timeTv);

            Message notice = coreList.get(position);
            // readIv is made visible only when is_read is "0"; any other value leaves it as the
            // layout defines it.
            if (notice.is_read.equals("0")) {
                readIv.setVisibility(View.VISIBLE);
            }

            // Three opt values set an icon and a title; any other opt keeps the layout's default
            // icon and title text.
            if (notice.opt.equals("plant_success")) {
                messageIv.setImageResource(R.drawable.ic_message_success);
                titleTv.setText("种植成功");
            } else if (notice.opt.equals("plant_abort")) {
                messageIv.setImageResource(R.drawable.ic_message_failed);
                titleTv.setText("种植失败");
            } else if (notice.opt.equals("ticket_expired")) {
                messageIv.setImageResource(R.drawable.ic_message_order);
                titleTv.setText("你的奖券已过期");
            }
            // addTime is passed on as received in the addtime field, and DateStringChangeUtil
            // decides the displayed format.
            timeTv.setText(DateStringChangeUtil.SmartString10ToDateString(notice.addTime));

            return view;
        }
    }
}
