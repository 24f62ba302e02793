/*
 * Runs the host's side of a multi-player planting session. initData reads the shared
 * ApplicationCotroller.plantSetting state and either asks the server to create a session or, for
 * the multi states, shows the stored plant code and loads the player list. The player list reloads
 * on a pull-up gesture and whenever a broadcast with the JoinFilter action arrives while the
 * activity is resumed. The action bar's extra button shares the plant code as WeChat text.
 * initData writes to plantCodeTv, so it relies on initView having run first, and onResume
 * registers joinReceiver, so initData must create it before the first resume.
 */
package com.elbemex.jrc.plantgame.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.MutiPlantInfo;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.PlayerList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MutiPlantCreateAct extends NetActivity{
    /**
     * Intent action the receiver listens for; any broadcast with this action triggers a player
     * list reload.
     */
    public static final String JoinFilter="com.elbemex.jrc.plant.join";
    private PullToRefreshListView pullToRefreshListView;
    private TextView plantCodeTv;
    /**
     * Whole getPlayerList response parsed by Gson; CoreAdapter reads its data list, so it is set
     * before each new adapter is built.
     */
    private PlayerList coreList;
    private CoreAdapter coreAdapter;
    private JoinReceive joinReceiver;
    @Override
    protected int getLayoutId() {
        return R.layout.act_muti_plant_create;
    }

    @Override
    protected void initView() {
       pullToRefreshListView= (PullToRefreshListView) findViewById(R.id.friendsLv);
        // Only the bottom, pull-up gesture refreshes, so the loading labels are set on the end
        // proxy (false, true) and not the start.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Always reloads the first page of up to 100 players, replacing the list rather
                // than appending.
                getPlayerList(""+ ApplicationCotroller.plantSetting.getPlantID(),0,100);
            }
        });
       plantCodeTv=(TextView) findViewById(R.id.plantCodeTv);
    }

    @Override
    protected void initData() {
        joinReceiver=new JoinReceive();
        // ShareSDK must be initialised before invite asks it for the WeChat platform.
        ShareSDK.initSDK(this);
        int state= ApplicationCotroller.plantSetting.getState();
        // STATE_ZERO starts a new session. getTime is divided by 60 and then 1000 with integer
        // division, so 1,800,000 becomes 30 minutes and 90,000 becomes 1.
        if(state==com.elbemex.jrc.plantgame.data.PlantSetting.STATE_ZERO){
            createMultiPlant(ApplicationCotroller.plantSetting.getTime()/60/1000);
        }else if(state==com.elbemex.jrc.plantgame.data.PlantSetting.STATE_MUTIL_PRE||state==PlantSetting.STATE_MUTIL_CREATE){
            plantCodeTv.setText(ApplicationCotroller.plantSetting.getPlantCode());
            getPlayerList(""+ApplicationCotroller.plantSetting.getPlantID(),0,100);
        }else if(state==PlantSetting.STATE_MUTIL_ING){
            plantCodeTv.setText(ApplicationCotroller.plantSetting.getPlantCode());
            getPlayerList(""+ApplicationCotroller.plantSetting.getPlantID(),0,100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders holding MainAct.PERMISSION_CATCH_APP can reach the receiver; registration
        // here is paired with the unregister in onPause, so reloads happen only while the screen
        // is resumed.
        registerReceiver(joinReceiver,new IntentFilter(JoinFilter),MainAct.PERMISSION_CATCH_APP,null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the onResume registration; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(joinReceiver);
    }

    private void createMultiPlant(long minutes){
        String url= NetCenter.BASEPATH;
        // The request is built from the NetCenter default parameters plus the API name and
        // duration, encrypted, then flattened into a name-to-value map for the Volley POST body.
        List<NameValuePair> params= new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name","pandora.plant.createMultiPlant"));
        params.add(new BasicNameValuePair("minutes",""+minutes));
        params= NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap= new HashMap<>();
        // If two pairs share a name, the later value overwrites the earlier one in the map.
        for(int i=0;i<params.size();i++){
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                try{
                    int code=response.getInt("code");
                    if(code==0){
                        Gson gson=new Gson();
                        java.lang.reflect.Type type=new TypeToken<MutiPlantInfo>(){}.getType();
                        // Only the data object is parsed here, unlike getPlayerList, which parses
                        // the whole response.
                        MutiPlantInfo mutiPlantInfo=gson.fromJson(response.getJSONObject("data").toString(),type);
                        plantCodeTv.setText(mutiPlantInfo.password);
                        // Saves the new session in the shared plantSetting so a later launch takes
                        // the STATE_MUTIL_CREATE branch in initData and invite can read the code.
                        ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_MUTIL_CREATE);
                        // multi_plant_id arrives as a string; a non-numeric value throws
                        // NumberFormatException, which the catch below shows as a toast after the
                        // code has already been displayed.
                        ApplicationCotroller.plantSetting.setPlantID(Integer.parseInt(mutiPlantInfo.multi_plant_id));
                        ApplicationCotroller.plantSetting.setPlantCode(mutiPlantInfo.password);
                        ApplicationCotroller.plantSetting.setIsCreater(true);
                    }else if(code==40011){  // code 40011 shows no toast

                    }else{
                        showShortToast(response.getString("error_msg"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // Parsing failures, such as a missing code or data key, end here and show the
                    // exception text.
                    showShortToast(e.toString());
                }

            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        },mMap){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                // The session cookie is read from NetCenter.PHPSESSID each time the request is
                // sent.
                headers.put("Cookie", "PHPSESSION="+NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Adding request to volley request queue
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,"login");
    }


    /**
     * firstRow and fetch_num set the page window; every caller passes 0 and 100.
     */
    private void getPlayerList(String multi_plant_id,int firstRow,int fetch_num){
        String url= NetCenter.BASEPATH;
        List<NameValuePair> params= new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name","pandora.plant.getPlayerList"));
        params.add(new BasicNameValuePair("firstRow",""+firstRow));
        params.add(new BasicNameValuePair("fetch_num",""+fetch_num));
        params.add(new BasicNameValuePair("multi_plant_id",""+multi_plant_id));
        params=NetCenter.paramEncrypt(params);
        HashMap<String, String> mMap= new HashMap<>();
        for(int i=0;i<params.size();i++){
            mMap.put(params.get(i).getName(), params.get(i).getValue());
        }
        JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                // Called first in both listeners so the pull-up spinner stops whatever the
                // outcome.
                pullToRefreshListView.onRefreshComplete();
                try{
                    int code=response.getInt("code");
                    if(code==0){
                        // A JSON null in data means no one has joined yet; the existing adapter is
                        // left in place. A missing data key throws and is caught below.
                        if(!JSONObject.NULL.equals(response.get("data"))){
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<PlayerList>() {}.getType();
                            coreList = gson.fromJson(response.toString(),type);
                            // Each successful load installs a new adapter instead of notifying the
                            // old one, so the list is fully redrawn.
                            coreAdapter= new CoreAdapter();
                            pullToRefreshListView.setAdapter(coreAdapter);
                        }else{
                            showToast("暂无好友加入");
                        }
                    }else if(code==40011){  // code 40011 shows no toast

                    }else{
                        showShortToast(response.getString("error_msg"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    showShortToast(e.toString());
                }

            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pullToRefreshListView.onRefreshComplete();
                showShortToast(JXVolleyRequest.getErrorInfomation(error));
            }
        },mMap){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION="+NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Adding request to volley request queue
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,"login");
    }


    @Override
    public void setActionBarLayout(int id, Context context) {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the view
            // layout parameters without adding it to that parent.
            View v = inflator.inflate(id, new LinearLayout(context),false);
            TextView titleTv= (TextView) v.findViewById(R.id.titleTv);
            titleTv.setText(getTitle());
            v.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView submit=(TextView) v.findViewById(R.id.submitTv);
            submit.setVisibility(View.VISIBLE);
            submit.setText("邀请");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invite();
                }
            });
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
    }

    /**
     * Sends the current plant code as a plain text share through the ShareSDK WeChat platform; the
     * listener only logs the error, completion or cancel result.
     */
    private void invite(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("我在潘朵拉开始多人种植啦,快来一起参加吧!\n种植密码："+ApplicationCotroller.plantSetting.getPlantCode());
        sp.setShareType(Platform.SHARE_TEXT);

        Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.i("share", throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                Log.i("share", "wancheng");

            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.i("share", "cancel");

            }
        });

        wechat.share(sp);
    }

   /**
    * Reloads the player list for the current plant id whenever a JoinFilter broadcast is
    * delivered.
    */
   class JoinReceive extends BroadcastReceiver{

       @Override
       public void onReceive(Context context, Intent intent) {
           getPlayerList(""+ ApplicationCotroller.plantSetting.getPlantID(),0,100);
       }
   }

   /**
    * Lists the players in coreList.data; it is built only after coreList is assigned, so getCount
    * can read it.
    */
   class CoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return coreList.data.size();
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
            // A new row is inflated on every call and convertView is not reused; only the nickname
            // is filled in.
            PlayerList.PlayerInfo playerInfo=coreList.data.get(position);
            View view=View.inflate(mContext,R.layout.item_muti_plant_create,null);
            TextView nickNameTv= (TextView)view.findViewById(R.id.nickNameTv);
            TextView gradeTv= (TextView)view.findViewById(R.id.gradeTv);
            TextView numTv= (TextView)view.findViewById(R.id.numTv);
            Button failedBtn= (Button)view.findViewById(R.id.failedBtn);
            ImageView rewardIv= (ImageView)view.findViewById(R.id.rewardIv);
            nickNameTv.setText(playerInfo.nickname);
            return view;
        }
    }
}
