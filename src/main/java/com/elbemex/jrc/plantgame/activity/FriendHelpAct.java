/*
 * Lists the friends who gave aid for one user award, showing each one's avatar and nickname. The
 * award id is read from the intent extra under INTENT_NAME, sent in encrypted form with
 * NetCenter's default parameters to pandora.userAward.getAidList, and the reply replaces coreList
 * in one step without paging. A new CoreAdapter is attached only after a successful parse, so the
 * list stays empty when data is null, the code is non-zero or anything fails.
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
import com.elbemex.jrc.plantgame.data.AidList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//好友助力
public class FriendHelpAct extends NetActivity {
    /**
     * 助力好友
     */
    public static String INTENT_NAME = "friendList";

    /**
     * Set in initView and given an adapter only once the aid list has been parsed.
     */
    public ListView listLv;

    /**
     * Starts as an empty AidList, so the field is not null before the reply arrives; a successful
     * reply replaces it.
     */
    private AidList coreList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_friend_help;
    }

    @Override
    protected void initView() {
        listLv = (ListView) findViewById(R.id.listLv);
    }

    @Override
    protected void initData() {
        // The extra under INTENT_NAME is read as the user award id; if it is absent, null is sent
        // as the text "null".
        String awardId = getIntent().getStringExtra(INTENT_NAME);

        coreList = new AidList();

        getAidList(awardId);
    }

    private void getAidList(String user_award_id) {
        String url = NetCenter.BASEPATH;

        NetCenter netCenter = new NetCenter();

        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.getAidList"));
        params.add(new BasicNameValuePair("user_award_id", user_award_id + ""));
        //建立好参数准备加密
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
                            if (code == 0) {
                                // Unlike the paged screens, this checks the top-level data value
                                // rather than a list nested inside it.
                                if (!JSONObject.NULL.equals(response.get("data"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<AidList>() {
                                    }.getType();
                                    // The whole response is parsed, not just its data object, so
                                    // AidList.data maps directly onto the response's data list.
                                    coreList = gson.fromJson(response.toString(), type);
                                    // A new adapter is attached for each reply; its getCount reads
                                    // coreList.data, so that list must be present once parsed.
                                    listLv.setAdapter(new CoreAdapter());
                                } else {
                                    // With data null the adapter is never set and the screen stays
                                    // empty.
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

    class CoreAdapter extends BaseAdapter {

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
            // Each call inflates a fresh row, and the avatar path is prefixed with
            // NetCenter.SRCPATH.
            View view = View.inflate(mContext, R.layout.item_friend_help, null);
            SmartImageView headIv = (SmartImageView) view.findViewById(R.id.headIv);
            TextView nickNameTv = (TextView) view.findViewById(R.id.nickNameTv);
            AidList.Aid aid = coreList.data.get(position);
            headIv.setImageUrl(NetCenter.SRCPATH + aid.headimgurl);
            nickNameTv.setText(aid.nickname);
            return view;
        }
    }
}
