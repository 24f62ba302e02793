/*
 * Displays one planting reward (a ticket, coins or diamonds) with its image, name and quantity.
 * The SM_NAME extra picks where the reward comes from. The single type, also the default, asks the
 * server for the award of the plant id and coordinates in the intent. The multi type reads the
 * result already held in ApplicationCotroller.optPlantSuccess. A ticket can warn that storage is
 * full and offer BuyStorageAct, and tapping its image opens ItemDetailAct. The shared plant
 * setting is reset to STATE_ZERO when a server award arrives and when onClick closes the screen.
 */
package com.elbemex.jrc.plantgame.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.Award;
import com.elbemex.jrc.plantgame.data.OPTPlantSuccess;
import com.elbemex.jrc.plantgame.data.PlantSetting;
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

public class RewardAct extends NetActivity {
    
    /**
     * Intent extra key whose value is one of the two type constants below.
     */
    public final static String SM_NAME = "singleormuti";
    public final static int SM_TYPE_SINGLE = 1;
    public final static int SM_TYPE_MUTI = 2;
    
    /**
     * Extra keys read only on the single path, to build the getAward request.
     */
    public final static String INTENT_ID = "userid";
    public final static String INTENT_LAT = "lat";
    public final static String INTENT_LON = "lon";

    private SmartImageView rewardIv;
    private TextView rewardNameTv;
    private TextView numTv;

    @Override
    protected int getLayoutId() {
        return R.layout.dia_show_reward;
    }

    @Override
    protected void initView() {
        rewardIv = (SmartImageView) findViewById(R.id.rewardIv);
        rewardNameTv = (TextView) findViewById(R.id.rewardNameTv);
        numTv = (TextView) findViewById(R.id.numTv);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra falls back to single. Any value other than the two types fills nothing.
        final int type = intent.getIntExtra(SM_NAME, SM_TYPE_SINGLE);
        if(type==SM_TYPE_SINGLE) {
            // A missing id defaults to 0 and missing coordinates to 0.0.
            getAward(intent.getIntExtra(INTENT_ID, 0), intent.getFloatExtra(INTENT_LAT, 0), intent.getFloatExtra(INTENT_LON, 0));
        }else if(type==SM_TYPE_MUTI){
            // Shared state stored elsewhere. It and its msg must be set before this screen opens
            // in multi mode, since both are dereferenced at once.
            final OPTPlantSuccess award = ApplicationCotroller.optPlantSuccess;
            if(award.msg.award_type==OPTPlantSuccess.TYPE_TICKET){
                
                rewardIv.setImageUrl(NetCenter.SRCPATH +award.msg.pic);
                rewardNameTv.setText(award.msg.ticket_name);
                numTv.setText("1张");
                // storage_full is compared as a number here, whereas getAward compares
                // Award.storage_full with the string "1".
                if (award.msg.storage_full == 1) {
                    // On this path declining just closes the dialog and the screen stays open.
                    // Upgrading starts BuyStorageAct without finishing.
                    new AlertDialog.Builder(this).setMessage("您的仓位已满，请升级仓位!").setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(mContext, BuyStorageAct.class));
                        }
                    }).setNegativeButton("暂不升级", null).show();
                }
                rewardIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, ItemDetailAct.class);
                        // item_id is held as a string. A non-numeric value throws
                        // NumberFormatException when the image is tapped.
                        intent.putExtra(ItemDetailAct.INTENT_NAME, Integer.parseInt(award.msg.item_id));
                        startActivity(intent);
                        finish();
                    }
                });
                
                
            }else if(award.msg.award_type==OPTPlantSuccess.TYPE_COIN){
                rewardNameTv.setText("金币");
                rewardIv.setImageResource(R.drawable.ic_reward_coin);
                numTv.setText(award.msg.coin_num + "个");
                
            }else if(award.msg.award_type==OPTPlantSuccess.TYPE_DIAMOND){
                rewardNameTv.setText("钻石");
                rewardIv.setImageResource(R.drawable.ic_reward_diamond);
                numTv.setText(award.msg.diamond_num + "个");
                
            }
        }
        
    }

    /**
     * Requests the award of plant_id. lat and lon are sent as float strings, so a missing
     * coordinate goes out as 0.0.
     */
    private void getAward(int plant_id, float lat, float lon) {
        String url = NetCenter.BASEPATH;
        List<NameValuePair> params = new NetCenter().getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.plant.getAward"));
        params.add(new BasicNameValuePair("plant_id", plant_id+""));
        params.add(new BasicNameValuePair("lat", lat+""));
        params.add(new BasicNameValuePair("lon", lon+""));
        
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
                        Type type = new TypeToken<Award>() {
                        }.getType();
                        final Award award = gson.fromJson(response.getJSONObject("data").toString(), type);
                        // 重置种树setting
                        ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_ZERO);
                        if (award.award_type == Award.TYPE_TICKET) {
                            rewardIv.setImageUrl(NetCenter.SRCPATH +award.pic);
                            rewardNameTv.setText(award.ticket_name);
                            numTv.setText("1张");
                            if (award.storage_full.equals("1")) {
                                new AlertDialog.Builder(RewardAct.this).setMessage("您的仓位已满，请升级仓位!").setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                                    // On this path both dialog buttons finish the screen, unlike
                                    // the multi path in initData.
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(mContext, BuyStorageAct.class));
                                        finish();
                                    }
                                }).setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                            }
                            rewardIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, ItemDetailAct.class);
                                    intent.putExtra(ItemDetailAct.INTENT_NAME, Integer.parseInt(award.item_id));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else if(award.award_type==Award.TYPE_COIN){
                            rewardNameTv.setText("金币");
                            rewardIv.setImageResource(R.drawable.ic_reward_coin);
                            numTv.setText(award.coin_num + "个");
                        }else if(award.award_type==Award.TYPE_DIAMOND){
                            rewardNameTv.setText("钻石");
                            rewardIv.setImageResource(R.drawable.ic_reward_diamond);
                            numTv.setText(award.diamond_num + "个");
                        }
                       
                    } else if (code != 40011) {
                        // As elsewhere, code 40011 gets no toast, and other non-zero codes show
                        // error_msg.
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
     * Closing through here also resets the plant setting. This is the only reset on the multi
     * path, which does not do it in initData.
     */
    public void onClick(View view) {
        // 重置种树setting
        ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_ZERO);
        finish();
    }

}
