/*
 * Shows one user's award. On start it fetches the item's HTML description and the user's award
 * record from the server, then fills the views according to award type and claim state. Every
 * server call follows the same steps: default params plus an api_name, NetCenter.paramEncrypt,
 * flattening into a map, and a JXVolleyRequest that carries the PHP session cookie, with a handler
 * that acts on the data only when code is 0. The award record kept in userAwardDetail drives the
 * later actions: picking an address leads through onActivityResult to addOrder, and confirming
 * receipt calls confirmOrder, and each posts EventBus events when it succeeds. Tapping share first
 * fetches share parameters into shareParam and only then opens the popup whose buttons send them
 * through ShareSDK.
 */
package com.elbemex.jrc.plantgame.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.ShareParam;
import com.elbemex.jrc.plantgame.data.UserAwardDetail;
import com.elbemex.jrc.plantgame.event.AwardDetailEvt;
import com.elbemex.jrc.plantgame.event.RefreshAwardListEvt;
import com.elbemex.jrc.plantgame.util.URLImageParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Inherits mContext, showToast and showShortToast from NetActivity or its ancestors, and overrides
 * its getLayoutId, initView and initData hooks.
 */
public class AwardDetailAct extends NetActivity {


    /**
     * Serves both as the request code when AddressManagerAct is started for a result and as the
     * result code expected back; onActivityResult acts only when both equal 100.
     */
    public final static int RESULT_CODE = 100;

    /**
     * Intent extra keys the caller supplies: the item id drives the description fetch, and the
     * user award id drives the record, share and helper-list requests. A missing extra reaches the
     * request as the string "null" through the + "" concatenation.
     */
    public final static String INTENT_ITEM_ID = "item_id";
    public final static String INTENT_USER_AWARD_ID = "user_award_id";
    /**
     * Shipping, shop-address, QR and helper-info sections, shown or hidden per award type and
     * state by getUserAwardDetail.
     */
    private LinearLayout expressLL;//物流模块
    private LinearLayout expressCoLL;
    private LinearLayout shopAddressLL;//商家地址
    private LinearLayout qrCodeLL;
    private LinearLayout mutiInfoLL;
    private TextView itemDetailTv;//图文本

    /**
     * Shows the item description HTML fetched by getItemDetail as a full page.
     */
    private WebView itemDetailWv;//图文本（WebView实现）

    private TextView aidCodeTv;
    private TextView progressTv;
    private TextView progressTitleTv;
    private TextView expressCoTv;
    private TextView expressNumTv;
    private TextView shopAddressTv;
    private TextView stateTv;
    private TextView mutiTv;
    private ImageView aidListIv;
    private ImageView shareIv;

    /**
     * Null until the getUserAwardDetail response parses. The click listeners and onActivityResult
     * read it, and they are only installed or reached from inside that response, so it is set by
     * the time they run.
     */
    private UserAwardDetail userAwardDetail;

    /**
     * Filled by getShareParam on success just before the popup opens, so each share button can
     * read it once the popup is visible.
     */
    ShareParam shareParam;

    /**
     * Share popup built once in initView and reused for every share tap; each of its buttons
     * dismisses it.
     */
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy; greenrobot EventBus requires a registered object
        // to have at least one onEvent method, which onEventMainThread provides.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the AwardDetailEvt posted by confirmOrder on the main thread; with an empty body
     * the event changes nothing on this screen.
     */
    public void onEventMainThread(AwardDetailEvt evt) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_award_detail;
    }


    /**
     * Finds every view the response handlers write into, so it has to run before any request
     * started in initData completes; it also builds the share popup and configures the WebView.
     */
    @Override
    protected void initView() {
        progressTv = (TextView) findViewById(R.id.progressTv);
        aidCodeTv = (TextView) findViewById(R.id.aidCodeTv);
        stateTv = (TextView) findViewById(R.id.stateTv);
        expressNumTv = (TextView) findViewById(R.id.expressNumTv);
        shopAddressTv = (TextView) findViewById(R.id.shopAddressTv);
        expressCoTv = (TextView) findViewById(R.id.expressCoTv);
        itemDetailTv = (TextView) findViewById(R.id.itemDetailTv);
        mutiTv = (TextView) findViewById(R.id.mutiTv);
        progressTitleTv = (TextView) findViewById(R.id.progressTitleTv);

        // Lets ClickableSpan taps in the description text reach their spans; a TextView without a
        // movement method does not deliver link clicks.
        itemDetailTv.setMovementMethod(LinkMovementMethod.getInstance());
        aidListIv = (ImageView) findViewById(R.id.aidListIv);
        shareIv = (ImageView) findViewById(R.id.shareIv);

        expressLL = (LinearLayout) findViewById(R.id.expressLL);
        shopAddressLL = (LinearLayout) findViewById(R.id.shopAddressLL);
        expressCoLL = (LinearLayout) findViewById(R.id.expressCoLL);
        qrCodeLL = (LinearLayout) findViewById(R.id.qrCodeLL);
        mutiInfoLL = (LinearLayout) findViewById(R.id.mutiInfoLL);
        // Each share icon gets a listener carrying a platform number: 1 WeChat, 2 QZone (on the
        // qqIv icon), 3 Sina Weibo, 4 WeChat Moments, 5 cancel. OnShareClickListener branches on
        // that number, not on the view id.
        LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        ImageView wechatIv = (ImageView) popLayout.findViewById(R.id.wechatIv);
        wechatIv.setOnClickListener(new OnShareClickListener(1));
        ImageView weiboIv = (ImageView) popLayout.findViewById(R.id.weiboIv);
        weiboIv.setOnClickListener(new OnShareClickListener(3));
        ImageView qqIv = (ImageView) popLayout.findViewById(R.id.qqIv);
        qqIv.setOnClickListener(new OnShareClickListener(2));
        ImageView momentIv = (ImageView) popLayout.findViewById(R.id.momentIv);
        momentIv.setOnClickListener(new OnShareClickListener(4));
        Button cancelBtn = (Button) popLayout.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnShareClickListener(5));
        // Full width and wrap-content height, with focusable true so the popup takes input focus
        // while it is shown.
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        itemDetailWv = (WebView) findViewById(R.id.itemDetailWv);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to a browser app.
        itemDetailWv.setWebViewClient(new WebViewClient());
        itemDetailWv.setWebChromeClient(new WebChromeClient());
        itemDetailWv.getSettings().setJavaScriptEnabled(true);
        itemDetailWv.getSettings().setLoadsImagesAutomatically(true);
        // Single-column layout with wide viewport and overview mode makes the page fit the screen
        // width instead of opening zoomed in.
        itemDetailWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        itemDetailWv.getSettings().setUseWideViewPort(true);
        itemDetailWv.getSettings().setLoadWithOverviewMode(true);

    }


    /**
     * HTML that AsyncLoadNetworkPic.onPostExecute renders into itemDetailTv.
     */
    private String DetailSrc = "";

    /**
     * Both fetches are queued at once and may complete in either order; each response writes its
     * own views, so neither depends on the other. ShareSDK is initialised here, before the share
     * popup can be reached.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        getItemDetail(intent.getStringExtra(INTENT_ITEM_ID));
        getUserAwardDetail(intent.getStringExtra(INTENT_USER_AWARD_ID));
        ShareSDK.initSDK(this);
    }

    /**
     * Handles the return from the address picker started in the logistics branch: the chosen
     * user_address_id and the award's user_award_id go to addOrder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE && resultCode == RESULT_CODE) {
            String user_address_id = data.getStringExtra("user_address_id");
            addOrder(userAwardDetail.user_award_id, user_address_id);
        }
    }

    /**
     * Dispatches taps on the helper-list icon, the aid code and the share icon by view id. Sharing
     * does not open the popup directly but waits for getShareParam to succeed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aidListIv:
                Intent intent = new Intent(mContext, FriendHelpAct.class);
                // FriendHelpAct receives the user award id under its own INTENT_NAME key.
                intent.putExtra(FriendHelpAct.INTENT_NAME, getIntent().getStringExtra(INTENT_USER_AWARD_ID));
                startActivity(intent);
                break;
            case R.id.aidCodeTv:
                showToast("让好友输入助力码，可以让自己增加助力数。让你离奖品更近一步！");
                break;
            case R.id.shareIv:
                getShareParam(getIntent().getStringExtra(INTENT_USER_AWARD_ID));
                break;
        }
    }

    /**
     * Fetches the share title, description, picture and link for this award. Only on code 0 is
     * shareParam set and the popup shown, so a failed call leaves the popup closed and shows an
     * error toast instead.
     */
    private void getShareParam(String user_award_id) {
        String url = NetCenter.BASEPATH;
        NetCenter authCenter = new NetCenter();
        List<NameValuePair> list = authCenter.getDefaultParams();
        list.add(new BasicNameValuePair("api_name", "pandora.userAward.getShareParam"));
        list.add(new BasicNameValuePair("user_award_id", user_award_id + ""));
        // The returned list replaces the plain one, so only what paramEncrypt produces reaches the
        // map below.
        list = NetCenter.paramEncrypt(list);
        // Flattens the pairs into the map handed to JXVolleyRequest; if two pairs share a name,
        // HashMap.put keeps the later value.
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            mMap.put(list.get(i).getName(), list.get(i).getValue());
        }

        JXVolleyRequest request = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ShareParam>() {
                                }.getType();
                                shareParam = gson.fromJson(response.getJSONObject("data").toString(), type);
                                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                int xpos = wm.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
                                // showAtLocation uses itemDetailTv only for its window token;
                                // Gravity.BOTTOM with zero offsets pins the popup to the bottom
                                // edge of the window.
                                popupWindow.showAtLocation(itemDetailTv, Gravity.BOTTOM, 0, 0); //显示窗口
                            } else if (code == 40011) {

                            } else {
                                // Code 40011 falls into the empty branch above and produces no
                                // message; every other non-zero code shows the server's error_msg.
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception ex) {
                            // Any JSON or Gson failure, including a missing data object, ends here
                            // and is shown to the user as the exception text.
                            ex.printStackTrace();
                            showShortToast(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are turned into text by
                        // JXVolleyRequest.getErrorInfomation and shown in a short toast.
                        showShortToast(JXVolleyRequest.getErrorInfomation(error));
                    }
                }, mMap
        ) {
            // Volley asks for headers when it sends the request, so the cookie carries the
            // PHPSESSID value current at send time.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("CUSTOM_HEADER", "Yahoo");
                params.put("ANOTHER_CUSTOM_HEADER", "Google");
                params.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return params;
            }
        };
        // Every request in this class is queued under this same tag string.
        ApplicationCotroller.getsInstance().addToRequestQueue(request, "login");

    }


    /**
     * Loads the user's award record and lays out the screen from it: progress toward the required
     * helper count, the aid code and the state text, then the sections and tap actions chosen by
     * award_type and state.
     */
    private void getUserAwardDetail(String user_award_id) {

        String url = NetCenter.BASEPATH;
        NetCenter authCenter = new NetCenter();
        List<NameValuePair> list = authCenter.getDefaultParams();
        list.add(new BasicNameValuePair("api_name", "pandora.userAward.getUserAwardDetail"));
        list.add(new BasicNameValuePair("user_award_id", user_award_id + ""));
        list = NetCenter.paramEncrypt(list);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            mMap.put(list.get(i).getName(), list.get(i).getValue());
        }

        JXVolleyRequest request = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<UserAwardDetail>() {
                                }.getType();
                                // Gson maps the data object onto UserAwardDetail. award_type and
                                // state are compared below against string literals, so a value
                                // such as "01" matches no branch.
                                userAwardDetail = gson.fromJson(response.getJSONObject("data").toString(), type);
                                // rec_user_num is the required helper count; when it is anything
                                // but "0" the helper info and progress title become visible,
                                // otherwise they keep their layout visibility.
                                if (!userAwardDetail.rec_user_num.equals("0")) {
                                    mutiInfoLL.setVisibility(View.VISIBLE);
                                    progressTitleTv.setVisibility(View.VISIBLE);
                                }
                                // Both counts are parsed as ints. Reced "3" of rec "5" shows
                                // "3/5", while "5" of "5" or "6" of "5" shows the completed text
                                // at size 40. A non-numeric count throws NumberFormatException,
                                // which is caught below, and the remaining views stay unfilled.
                                if (Integer.parseInt(userAwardDetail.reced_user_num) >= Integer.parseInt(userAwardDetail.rec_user_num))
                                {
                                    progressTv.setText("完成");
                                    progressTv.setTextSize(40);
                                }
                                else progressTv.setText(userAwardDetail.reced_user_num + "/" + userAwardDetail.rec_user_num);
                                aidCodeTv.setText(userAwardDetail.aid_code);
                                stateTv.setText(userAwardDetail.state_name);
                                // Award types 1 and 2 hide all four optional sections, leaving
                                // only progress, code and state.
                                if (userAwardDetail.award_type.equals("1") || userAwardDetail.award_type.equals("2"))
                                {
                                    expressLL.setVisibility(View.GONE);
                                    shopAddressLL.setVisibility(View.GONE);
                                    expressCoLL.setVisibility(View.GONE);
                                    qrCodeLL.setVisibility(View.GONE);

                                } else if (userAwardDetail.award_type.equals("3"))//外链
                                {

                                    // Type 3 hides shipping and shows the exchange code in mutiTv;
                                    // only state "1" turns stateTv into a button opening
                                    // WebCenterAct on userAwardDetail.link.
                                    expressLL.setVisibility(View.GONE);
                                    mutiTv.setText("兑换码：" + userAwardDetail.confirm_code);
                                    if (userAwardDetail.state.equals("1")) {
                                        stateTv.setText("可领取");
                                        stateTv.setBackgroundResource(R.drawable.selector_btn_reward);
                                        stateTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(mContext, WebCenterAct.class);
                                                intent.putExtra("urls", WebCenterAct.OTHER);
                                                intent.putExtra("other_url", userAwardDetail.link);
                                                intent.putExtra("other_title", "奖品详情");
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    expressCoLL.setVisibility(View.GONE);
                                    qrCodeLL.setVisibility(View.GONE);

                                } else if (userAwardDetail.award_type.equals("4"))//实体
                                {
                                    // Type 4 hides both shipping sections; any state other than
                                    // "0" shows the QR section, and tapping it opens ShowQRCodeAct
                                    // with confirm_code to display.
                                    expressLL.setVisibility(View.GONE);
                                    expressCoLL.setVisibility(View.GONE);
                                    if (!userAwardDetail.state.equals("0")) {
                                        qrCodeLL.setVisibility(View.VISIBLE);
                                        qrCodeLL.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(mContext, ShowQRCodeAct.class);
                                                intent.putExtra("showQrcode", userAwardDetail.confirm_code);
                                                startActivity(intent);
                                            }
                                        });
                                    } else if (userAwardDetail.state.equals("0")) {
                                        qrCodeLL.setVisibility(View.GONE);
                                    }

                                } else if (userAwardDetail.award_type.equals("5")) //物流
                                {
                                    // Type 5 first shows both shipping sections, then each state
                                    // narrows them: states "0", "1" and "2" hide them again, while
                                    // "3" and "4" keep them and fill in carrier and tracking
                                    // number. A state outside 0 to 4 leaves them visible but
                                    // unfilled.
                                    expressLL.setVisibility(View.VISIBLE);
                                    expressCoLL.setVisibility(View.VISIBLE);
                                    shopAddressLL.setVisibility(View.GONE);
                                    qrCodeLL.setVisibility(View.GONE);
                                    if (userAwardDetail.state.equals("0"))//未获得
                                    {
                                        expressLL.setVisibility(View.GONE);
                                        expressCoLL.setVisibility(View.GONE);
                                    } else if (userAwardDetail.state.equals("1")) //已获得
                                    {
                                        expressLL.setVisibility(View.GONE);
                                        expressCoLL.setVisibility(View.GONE);
                                        // In state 1, stateTv becomes the address button; the
                                        // picker result comes back through onActivityResult, which
                                        // then calls addOrder.
                                        stateTv.setText("填写地址");
                                        stateTv.setBackgroundResource(R.drawable.selector_btn_reward);
                                        stateTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(mContext, AddressManagerAct.class);
                                                intent.putExtra("addressManger", 3);
                                                startActivityForResult(intent,RESULT_CODE);
                                            }
                                        });
                                    } else if (userAwardDetail.state.equals("2"))//已填地址
                                    {
                                        expressLL.setVisibility(View.GONE);
                                        expressCoLL.setVisibility(View.GONE);
                                    } else if (userAwardDetail.state.equals("3"))//商家已发货
                                    {
                                        // State 3 shows carrier and tracking number and turns
                                        // stateTv into a receipt button that asks for confirmation
                                        // before calling confirmOrder; choosing no only closes the
                                        // dialog.
                                        expressCoTv.setText(userAwardDetail.shipping_company_name);
                                        expressNumTv.setText(userAwardDetail.express_number);
                                        stateTv.setBackgroundResource(R.drawable.selector_btn_reward);
                                        stateTv.setText("确认收货");
                                        stateTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(AwardDetailAct.this);
                                                builder.setMessage("是否确认收货")
                                                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                confirmOrder(userAwardDetail.user_award_id);
                                                            }
                                                        })
                                                        .setNegativeButton("否", null)
                                                        .show();
                                            }
                                        });
                                    } else if (userAwardDetail.state.equals("4"))//已完成
                                    {
                                        // State 4 keeps the shipping details visible and adds no
                                        // tap action.
                                        expressCoTv.setText(userAwardDetail.shipping_company_name);
                                        expressNumTv.setText(userAwardDetail.express_number);
                                    }
                                }
                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showShortToast(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast(JXVolleyRequest.getErrorInfomation(error));
                    }
                }, mMap
        ) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("CUSTOM_HEADER", "Yahoo");
                params.put("ANOTHER_CUSTOM_HEADER", "Google");
                params.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return params;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(request, "login");

    }

    /**
     * 获取奖品详情
     *
     * @param item_id
     */
    private void getItemDetail(String item_id) {

        // The data field of this response is an HTML string rather than a JSON object; it is
        // rewritten and handed to the WebView.
        String url = NetCenter.BASEPATH;
        NetCenter authCenter = new NetCenter();
        List<NameValuePair> list = authCenter.getDefaultParams();
        list.add(new BasicNameValuePair("api_name", "pandora.item.getItemDetails"));
        list.add(new BasicNameValuePair("item_id", item_id + ""));
        list = NetCenter.paramEncrypt(list);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            mMap.put(list.get(i).getName(), list.get(i).getValue());
        }

        JXVolleyRequest request = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // Every "/Uploads" in the HTML is prefixed with SRCPATH so
                                // relative image paths become absolute. For example,
                                // "/Uploads/a.jpg" becomes SRCPATH + "/Uploads/a.jpg". This is
                                // needed because the WebView below is given no base URL to
                                // resolve relative paths against.
                                String DetailSrc = response.getString("data").replace("/Uploads", NetCenter.SRCPATH + "/Uploads");
                                // Logs the whole rewritten HTML at error level under tag "jx".
                                Log.e("jx", DetailSrc);
                                // Html.fromHtml calls the image getter for each img tag as it
                                // parses, so URLImageParser sees every image source in the
                                // description.
                                URLImageParser image = new URLImageParser(itemDetailTv, mContext);
                                Html.fromHtml(DetailSrc, image, null);
                                // Loaded as text/html decoded as UTF-8, so the description's
                                // non-ASCII text displays correctly.
                                itemDetailWv.loadDataWithBaseURL(null, DetailSrc, "text/html", "UTF-8", null);
                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showShortToast(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast(JXVolleyRequest.getErrorInfomation(error));
                    }
                }, mMap
        ) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("CUSTOM_HEADER", "Yahoo");
                params.put("ANOTHER_CUSTOM_HEADER", "Google");
                params.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return params;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(request, "login");
    }

    /**
     * Submits the chosen delivery address for the award. On code 0 it confirms with a toast and
     * posts RefreshAwardListEvt for any subscriber; this screen's own views are not re-read from
     * the server here.
     */
    private void addOrder(String user_award_id, String user_address_id) {

        String url = NetCenter.BASEPATH;
        NetCenter authCenter = new NetCenter();
        List<NameValuePair> list = authCenter.getDefaultParams();
        list.add(new BasicNameValuePair("api_name", "pandora.userAward.addOrder"));
        list.add(new BasicNameValuePair("user_award_id", user_award_id + ""));
        list.add(new BasicNameValuePair("user_address_id", user_address_id + ""));
        list = NetCenter.paramEncrypt(list);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            mMap.put(list.get(i).getName(), list.get(i).getValue());
        }

        JXVolleyRequest request = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                showToast("领取成功");
                                EventBus.getDefault().post(new RefreshAwardListEvt());
                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showShortToast(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast(JXVolleyRequest.getErrorInfomation(error));
                    }
                }, mMap
        ) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("CUSTOM_HEADER", "Yahoo");
                params.put("ANOTHER_CUSTOM_HEADER", "Google");
                params.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return params;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(request, "login");

    }

    /**
     * Confirms receipt for the award. On code 0 it posts RefreshAwardListEvt and AwardDetailEvt
     * and shows no toast, while failures produce toasts as in the other calls.
     */
    private void confirmOrder(String user_award_id) {

        String url = NetCenter.BASEPATH;
        NetCenter authCenter = new NetCenter();
        List<NameValuePair> list = authCenter.getDefaultParams();
        list.add(new BasicNameValuePair("api_name", "pandora.userAward.confirmOrder"));
        list.add(new BasicNameValuePair("user_award_id", user_award_id + ""));
        list = NetCenter.paramEncrypt(list);
        HashMap<String, String> mMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            mMap.put(list.get(i).getName(), list.get(i).getValue());
        }

        JXVolleyRequest request = new JXVolleyRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                EventBus.getDefault().post(new RefreshAwardListEvt());
                                EventBus.getDefault().post(new AwardDetailEvt());
                            } else if (code == 40011) {

                            } else {
                                showShortToast(response.getString("error_msg"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showShortToast(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast(JXVolleyRequest.getErrorInfomation(error));
                    }
                }, mMap
        ) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("CUSTOM_HEADER", "Yahoo");
                params.put("ANOTHER_CUSTOM_HEADER", "Google");
                params.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return params;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(request, "login");
    }

    /**
     * Image getter that onPostExecute passes to Html.fromHtml when it re-renders the description
     * text.
     */
    NetworkImageGetter mImageGetter;

    /**
     * Resolves http image sources from the single cache file picName. If the file exists it is
     * decoded and scaled; otherwise a download starts and null is returned, which Html shows as a
     * placeholder. Sources not starting with "http" always yield null.
     */
    private final class NetworkImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            File file = new File(Environment.getExternalStorageDirectory(), picName);
            if (source.startsWith("http")) {
                if (file.exists()) {
                    drawable = Drawable.createFromPath(file.getAbsolutePath());
                    // Height is halved before scaling to the display width: an 800x600 image on a
                    // 1080-pixel-wide display gets bounds 1080 by 1080*300/800 = 405.
                    Display currentDisplay = getWindowManager().getDefaultDisplay();
                    int srcWidth = drawable.getIntrinsicWidth();
                    int srcHeight = drawable.getIntrinsicHeight() / 2;
                    drawable.setBounds(0, 0, currentDisplay.getWidth(), currentDisplay.getWidth() * srcHeight / srcWidth);
                } else {
                    // The task writes the file, and its onPostExecute re-runs Html.fromHtml, which
                    // calls this getter again and now finds the file.
                    new AsyncLoadNetworkPic().execute(source);
                }
            }
            return drawable;
        }
    }

    /**
     * Cache file name under the external storage root, shared by NetworkImageGetter and
     * loadNetPic; each download overwrites it.
     */
    private String picName = "jxtemp.jpg";

    /**
     * Fetches each image synchronously on the thread that runs Html.fromHtml, so it has to be used
     * off the main thread. Any failure yields null. When stopThread is false, the drawable is
     * scaled to the display width keeping aspect ratio: 600x400 on a 1080-pixel display becomes
     * 1080x720.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            System.gc();
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), "temp.png"); // 获取网路图片
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (drawable != null && !stopThread) {
                    // Clearing the callback keeps the drawable from holding a reference to any
                    // view.
                    drawable.setCallback(null);
                    Display currentDisplay = getWindowManager().getDefaultDisplay();
                    int srcWidth = drawable.getIntrinsicWidth();
                    int srcHeight = drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, currentDisplay.getWidth(), currentDisplay.getWidth() * srcHeight / srcWidth);
                }
            }
            return drawable;
        }
    };

    /**
     * On every tag callback, opening or closing, attaches an MSpan over characters 0 to 100 of the
     * output built so far.
     */
    class MyTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            output.setSpan(new MSpan(), 0, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Clickable span whose tap shows a fixed toast; it only receives taps in a TextView with a
     * movement method, such as itemDetailTv.
     */
    class MSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View widget) {
            showToast("nihao");
        }
    }

    /**
     * When true, imageGetter returns fetched drawables without setting their bounds.
     */
    private boolean stopThread = false;


    /**
     * Downloads one image into the picName cache file on a background thread, then re-renders
     * itemDetailTv on the main thread so NetworkImageGetter can pick up the file.
     */
    private final class AsyncLoadNetworkPic extends AsyncTask<String, Integer, Void> {

        private static final String TAG = "JX:AsyncLoadNetworkPic";

        @Override
        protected Void doInBackground(String... params) {
            loadNetPic(params);
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so it may touch itemDetailTv; it renders the DetailSrc
            // field through mImageGetter.
            itemDetailTv.setText(Html.fromHtml(DetailSrc, mImageGetter, null));

        }

        /**
         * Only params[0] is used. Streams the body into the cache file in 1024-byte chunks, so a
         * 2500-byte image is written as 1024, 1024 and 452 bytes. A non-200 response only logs its
         * code and leaves the file as it was.
         */
        private void loadNetPic(String... params) {
            String path = params[0];// 加载网络图片路径
            File file = new File(Environment.getExternalStorageDirectory(), picName);// 创建应用缓存在SD卡上的文件
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(path);
                HttpURLConnection connUrl = (HttpURLConnection) url.openConnection();
                connUrl.setConnectTimeout(5 * 1000);// 设置连接超时时间为5秒
                connUrl.setRequestMethod("GET");// 通过get方式获取服务器的数据
                if (connUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {// 如果响应值为200，表示数据获取成功
                    inputStream = connUrl.getInputStream();
                    // FileOutputStream truncates an existing file, so a new download replaces the
                    // previous image instead of being appended to it.
                    outputStream = new FileOutputStream(file);
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } else {
                    Log.i(TAG, connUrl.getResponseCode() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Share button handler whose type, fixed at construction, selects the platform. Each branch
     * builds its own ShareParams from shareParam, prefixing pic and link with NetCenter.SRCPATH,
     * calls share with a fresh PAListener and dismisses the popup.
     */
    class OnShareClickListener implements View.OnClickListener {

        private int type;

        public OnShareClickListener(int t) {
            type = t;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
            }
            // WeChat, like Moments in type 4, gets webpage parameters: title, image URL, comment
            // text and page URL. A link "/s/1", for instance, is sent as SRCPATH + "/s/1".
            if (type == 1) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareParam.title);
                sp.setImageUrl(NetCenter.SRCPATH + shareParam.pic);
                sp.setComment(shareParam.desc);
                sp.setUrl(NetCenter.SRCPATH + shareParam.link);
                Log.e("jx", sp.getUrl());
                Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
                wechat.setPlatformActionListener(new PAListener());
                wechat.share(sp);
                popupWindow.dismiss();
            }else if (type == 2) {
                // QZone takes the link as titleUrl and the description as text, alongside title
                // and image.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(shareParam.title);
                sp.setTitleUrl(NetCenter.SRCPATH + shareParam.link);
                sp.setText(shareParam.desc);

                sp.setImageUrl(NetCenter.SRCPATH + shareParam.pic);
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(new PAListener());
                qzone.share(sp);
                popupWindow.dismiss();
            } else if (type == 3) {
                // Sina Weibo receives only the title, as plain text, with no link or image.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(shareParam.title);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(new PAListener());
                weibo.share(sp);
                popupWindow.dismiss();
            } else if (type == 4) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareParam.title);
                sp.setImageUrl(NetCenter.SRCPATH + shareParam.pic);
                sp.setComment(shareParam.desc);
                sp.setUrl(NetCenter.SRCPATH + shareParam.link);
                Log.e("jx", sp.getUrl());
                Platform moment = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
                moment.setPlatformActionListener(new PAListener());
                moment.share(sp);
                popupWindow.dismiss();
            } else if (type == 5) {
                // Cancel only closes the popup.
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Share callbacks: only errors are acted on, by logging them under tag "share"; completion and
     * cancel do nothing.
     */
    class PAListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.i("share", throwable.toString());

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }
}
