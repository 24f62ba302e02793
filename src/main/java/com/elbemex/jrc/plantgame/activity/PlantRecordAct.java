/*
 * Shows the current user's planting history: a header with total planting time and success and
 * failure counts, and a paged list of single plantings that grows on pull-up. initData resets
 * coreList and sends two independent requests: getFriendDetail fills the header, and getPlantList
 * from row 0 fills the first page. Each later pull-up asks for the next page from the offset the
 * server returned in coreList.nextFirstRow. Every request builds default params, encrypts them,
 * sends them with the session cookie and handles the JSON reply in a Volley callback. CoreAdapter
 * draws its rows straight from coreList.plant_list.
 */
package com.elbemex.jrc.plantgame.activity;

import android.view.View;
import android.view.ViewGroup;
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
import com.elbemex.jrc.plantgame.data.PlantList;
import com.elbemex.jrc.plantgame.data.UserInfo;
import com.elbemex.jrc.plantgame.util.DateStringChangeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PlantRecordAct extends NetActivity {

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Recreated each time page zero arrives; later pages only notify it.
     */
    private CoreAdapter coreAdapter;
    /**
     * Shared by the adapter and the paging callback. Page zero replaces it outright, and later
     * pages append to its plant_list and overwrite its nextFirstRow.
     */
    private PlantList coreList;
    
    private TextView plantTimeTv;
    private TextView successNumTv;
    private TextView failedNumTv;
    
    @Override
    protected int getLayoutId() {
        return R.layout.act_plant_record;
    }

    @Override
    protected void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plantLv);
        // Only pull-up is enabled, so the list can load more rows at the bottom but has no
        // pull-down reload of page zero.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.getLoadingLayoutProxy(false ,true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false ,true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false ,true).setReleaseLabel("放开刷新");

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues from the offset the server returned with the last page. The page size
                // of 10 matches the first request in initData.
                getPlantList(ApplicationCotroller.systemSetting.user_id, coreList.nextFirstRow, 10);
            }
        });
        
        plantTimeTv = (TextView) findViewById(R.id.plantTimeTv);
        successNumTv = (TextView) findViewById(R.id.successNumTv);
        failedNumTv = (TextView) findViewById(R.id.failedNumTv);
    }

    @Override
    protected void initData() {
        // Must exist before any pull-up, because onRefresh reads its nextFirstRow. It stays an
        // empty PlantList until the first page replaces it.
        coreList = new PlantList();
        // The header request and the list request run independently, so the header and the list
        // can fill in either order.
        getFriendDetail(ApplicationCotroller.systemSetting.user_id+"");
        getPlantList(ApplicationCotroller.systemSetting.user_id, 0, 10);
    }

    /**
     * Fetches the user's info and writes total_plant_minutes into plantTimeTv as HH:MM:SS,
     * splitting the number as seconds: 3725 gives 01:02:05.
     */
    private void getUserInfo() {
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.user.getUserInfo"));
        // Runs after every field, api_name included, has been added, so all of them go through the
        // encryption step.
        params = NetCenter.paramEncrypt(params);
        final HashMap<String, String> mMap = new HashMap<String, String>();
        // Copies the encrypted pairs into the form map that JXVolleyRequest sends. If a name
        // repeats, only its last value is kept.
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<UserInfo>() {

                        }.getType();

                        UserInfo userInfo = gson.fromJson(response.getJSONObject("data").toString(), type);
                        long totalTime = Long.parseLong(userInfo.total_plant_minutes);
                        String forceTimeStr = "";
                        // Each part is padded to two digits only when it is 9 or less, so 36000 or
                        // more gives an hour part of three or more digits.
                        if (totalTime / 60 / 60 <= 9) {
                            forceTimeStr = forceTimeStr + "0" + (totalTime / 60 / 60) + ":";
                        } else {
                            forceTimeStr = forceTimeStr + (totalTime / 60 / 60) + ":";
                        }
                        if (totalTime / 60 % 60 <= 9) {
                            forceTimeStr = forceTimeStr + "0" + (totalTime / 60 % 60) + ":";
                        } else {
                            forceTimeStr = forceTimeStr + (totalTime / 60 % 60) + ":";
                        }
                        if (totalTime % 60 <= 9) {
                            forceTimeStr = forceTimeStr  +"0"+ (totalTime % 60);
                        } else {
                            forceTimeStr = forceTimeStr  + (totalTime % 60);
                        }
                        plantTimeTv.setText(forceTimeStr);

                    } else if (code != 40011) {
                        // Code 40011 is passed over with no toast. Any other non-zero code shows
                        // the server's error_msg.
                        showShortToast(response.getString("error_msg"));
                    }
                } catch (Exception e) {
                    // A missing field, a JSON error or a non-numeric total all end here, and the
                    // exception text is shown as a toast.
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
                // Headers are built again for each request, so the cookie carries the value
                // NetCenter.PHPSESSID has when the request is sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };

        // The request goes through the app-wide Volley queue under the tag "login", which all
        // three requests here share.
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");

    }
    
    
    /**
     * Requests fetch_num plantings of user_id starting at firstRow. A firstRow of 0 replaces
     * coreList and installs a new adapter. Any other offset appends the page and takes its
     * nextFirstRow. For example, if page zero returns nextFirstRow 10, the next pull-up asks for
     * rows from 10.
     */
    private void getPlantList(int user_id,final int firstRow, int fetch_num) {
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.plant.getPlantList"));
        params.add(new BasicNameValuePair("firstRow", firstRow+""));
        params.add(new BasicNameValuePair("fetch_num", fetch_num+""));
        params.add(new BasicNameValuePair("user_id", user_id+""));
        params = NetCenter.paramEncrypt(params);
        final HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs before any parsing so the pull-up spinner stops even when the reply is an
                // error or fails to parse.
                pullToRefreshListView.onRefreshComplete();

                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        
                        // A JSON null plant_list means no rows exist at this offset. The list is
                        // left as it is and a "no more" toast is shown.
                        if(!JSONObject.NULL.equals(response.getJSONObject("data").get("plant_list"))) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<PlantList>() {

                            }.getType();
                            
                            if(firstRow==0){
                                // The whole data object is parsed, so both plant_list and
                                // nextFirstRow come from this reply.
                                coreList = gson.fromJson(response.getString("data"), type);
                                coreAdapter = new CoreAdapter();
                                pullToRefreshListView.setAdapter(coreAdapter);
                               
                            }else{
                                PlantList tempList = gson.fromJson(response.getString("data"), type);
                                // Only the offset and the rows are merged. Other fields in
                                // tempList are dropped.
                                coreList.nextFirstRow = tempList.nextFirstRow;
                                coreList.plant_list.addAll(tempList.plant_list);
                                // The adapter reads coreList directly, so notifying it is enough
                                // to show the appended rows.
                                coreAdapter.notifyDataSetChanged();
                            }
                        }else{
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
                // Stops the spinner on network failure too; otherwise the list would stay in its
                // refreshing state.
                pullToRefreshListView.onRefreshComplete();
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
    
    
    
    /**
     * Calls the friend-detail endpoint with the user's own id as friend_id and fills the header
     * with total time and the success and failure counts.
     */
    private void getFriendDetail(String user_id) {
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.friend.getFriendDetail"));
        params.add(new BasicNameValuePair("friend_id", user_id+""));
        params = NetCenter.paramEncrypt(params);
        final HashMap<String, String> mMap = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<FriendDetail>() {
                        }.getType();
                        FriendDetail friendDetail = gson.fromJson(response.getJSONObject("data").toString(), type);
                        
                        // Here the total is split as minutes and shown as HH:MM:00: 125 gives
                        // 02:05:00, and 600 gives 10:00:00.
                        long totalTime = Long.parseLong(friendDetail.total_plant_minutes);
                        String forceTimeStr = "";
                        if (totalTime / 60 <= 9) {
                            forceTimeStr = forceTimeStr + "0" + (totalTime / 60) + ":";
                        } else {
                            forceTimeStr = forceTimeStr + (totalTime / 60) + ":";
                        }
                        if (totalTime % 60 <= 9) {
                            forceTimeStr = forceTimeStr + "0" + (totalTime % 60) + ":";
                        } else {
                            forceTimeStr = forceTimeStr + (totalTime % 60) + ":";
                        }
                        forceTimeStr = forceTimeStr +  "00" ;
                        plantTimeTv.setText(forceTimeStr);
                        successNumTv.setText(friendDetail.success_plant_num);
                        failedNumTv.setText(friendDetail.failure_plant_num);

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
    
    
    
    
    
    
    /**
     * Serves rows straight from coreList.plant_list, so its count follows whatever the paging
     * callback has loaded. getItem and getItemId carry no data.
     */
    class CoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return coreList.plant_list.size();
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
        public View getView(int index, View view, ViewGroup parent) {
            view = View.inflate(mContext, R.layout.item_my_force, null);
            
            final TextView totalTimeTv = (TextView)view.findViewById(R.id.totalTimeTv);
            TextView addTimeTv = (TextView)view.findViewById(R.id.addTimeTv); 
            TextView titleTv = (TextView)view.findViewById(R.id.titleTv); 
            final PlantList.Plant plantInfo = coreList.plant_list.get(index);
            // end_time is turned into the shown date string by DateStringChangeUtil.
            String addTime = DateStringChangeUtil.SmartString10ToDateString(plantInfo.end_time);
            // minutes is split into hours and minutes. The hour part is left out below 60: 45
            // gives 45:00, and 125 gives 02:05:00.
            long totalTime = Long.parseLong(plantInfo.minutes);
            String forceTimeStr = "";
            if(totalTime/60>0){
                if(totalTime/60<=9){
                    forceTimeStr = forceTimeStr + "0" + (totalTime/60) + ":";
                }else{
                    forceTimeStr = forceTimeStr + (totalTime/60) + ":";
                }
            }
            
            if(totalTime%60<=9){
                forceTimeStr = forceTimeStr + "0" + (totalTime%60);
            }
            else{
                forceTimeStr = forceTimeStr + (totalTime%60);
            }
            
            forceTimeStr= forceTimeStr + ":00";
            totalTimeTv.setText(forceTimeStr);
            addTimeTv.setText(addTime);
            // State "1" means success and "2" means failure, and both make the time visible. State
            // "0" sets only the title. Any other state leaves the layout's title and visibility
            // unchanged.
            if(plantInfo.state.equals("1")){
                totalTimeTv.setVisibility(View.VISIBLE);
                titleTv.setText("种植成功");
                
            }else if(plantInfo.state.equals("2")){
                titleTv.setText("种植失败");
                totalTimeTv.setVisibility(View.VISIBLE);
            }else if(plantInfo.state.equals("0")){
                titleTv.setText("种植中");
            }
            return view;
        }
        
    }
    
    
    
    
}
