/*
 * Item detail screen that loads an item's HTML description and its collection progress through two
 * independent server requests. The item id comes from the starting Intent. The description is
 * rendered twice, as styled text in itemDetailTv and as a page in itemDetailWv. The progress fills
 * progressTv and turns ctrBtn into either an exchange button or a back-to-planting button, held by
 * CtrlOnClick. The exchange path calls exchangeAward with the stored itemId, and stopThread, set
 * in onDestroy, tells imageGetter to stop resizing drawables.
 */
package com.elbemex.jrc.plantgame.activity;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.event.BackToPlantEvt;
import com.elbemex.jrc.plantgame.util.URLImageParser;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.xml.sax.XMLReader;

/**
 * 商品详情
 */
public class ItemDetailAct extends NetActivity {

    /**
     * Intent extra key for the item id; a caller that leaves it out gets id 0.
     */
    public static String INTENT_NAME="item_id";

    /**
     * itemDetailTv gets the description through Html.fromHtml, and progressTv gets the text
     * now/need from the collect info response.
     */
    private TextView itemDetailTv,progressTv;
    private HtmlTextView htmlTextView;
    private WebView itemDetailWv;
    /**
     * Its text and click listener are assigned only after the collect info response arrives.
     */
    private Button ctrBtn;
    /**
     * Stored in initData so the exchange click sends the same id that was loaded.
     */
    private int itemId;
    private int screenWidth;
    /**
     * Written on destroy and read by imageGetter; while it is true, fetched drawables are returned
     * without screen-width bounds.
     */
    private boolean stopThread=false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_item_detail;
    }

    @Override
    protected void initView() {
        itemDetailTv= (TextView) findViewById(R.id.itemDetailTv);
        htmlTextView= (HtmlTextView) findViewById(R.id.itemDetailHtv);
        itemDetailWv= (WebView) findViewById(R.id.itemDetaiWv);
        progressTv= (TextView) findViewById(R.id.progressTv);
        ctrBtn= (Button) findViewById(R.id.ctrBtn);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void initData() {
        // With no extra the id is 0, and both requests are still sent with item_id 0.
        itemId=getIntent().getIntExtra(INTENT_NAME,0);

        // With a WebViewClient set, link clicks stay in this WebView; the super call returns
        // false, which lets the WebView load the URL itself.
        itemDetailWv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        itemDetailWv.setWebChromeClient(new WebChromeClient());
        // JavaScript and automatic image loading are turned on for the HTML description loaded
        // later.
        itemDetailWv.getSettings().setJavaScriptEnabled(true);
        itemDetailWv.getSettings().setLoadsImagesAutomatically(true);

        // The two requests are queued independently. Their responses may arrive in either order,
        // and each updates only its own views.
        getItemDetail(itemId);
        getItemCollectInfo(itemId);

        screenWidth=itemDetailWv.getMeasuredWidth();
        // Wide viewport with overview mode zooms wide pages out to the view width. With Volley's
        // main-thread delivery the response runs after initData returns, so these settings are in
        // place before the page is loaded even though they are set after the requests.
        itemDetailWv.getSettings().setUseWideViewPort(true);
        itemDetailWv.getSettings().setLoadWithOverviewMode(true);
        itemDetailWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 缩放至屏幕的大小
    }

    /**
     * 获取商品详情
     * @param itemId
     */
    private void getItemDetail(int itemId){
        // Every request in this class posts to the single NetCenter.BASEPATH endpoint, and
        // api_name picks the operation.
        String url = NetCenter.BASEPATH;
        NetCenter netCenter = new NetCenter();
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.item.getItemDetails"));
        params.add(new BasicNameValuePair("item_id", itemId+""));
        // paramEncrypt replaces the list, so it runs only after item_id has been added.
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
                            // The code is read with getInt; a missing key throws and is handled by
                            // the catch below.
                            int code = response.getInt("code");
                            if (code == 0) {
                                String detailSrc;
                                // Root-relative paths are made absolute, e.g. src="/Uploads/a.jpg"
                                // becomes SRCPATH + "/Uploads/a.jpg". Every "/Uploads" substring
                                // is prefixed, including ones already inside a full URL. The WebView
                                // gets no base URL and Html.fromHtml hands the raw src to the image
                                // getter, so relative paths would not resolve.
                                detailSrc=response.getString("data").replace("/Uploads",NetCenter.SRCPATH+"/Uploads");
                                Log.e("jx",detailSrc);

                                // URLImageParser, bound to itemDetailTv, is the image getter for
                                // img tags. The null tag handler means tags that Html does not
                                // know are ignored while their text is kept.
                                URLImageParser image = new URLImageParser(itemDetailTv, mContext);
                                CharSequence itemDetailCS=Html.fromHtml(detailSrc,image , null);
                                itemDetailTv.setText(itemDetailCS);
                                // The same HTML is also loaded as a page, as text/html in UTF-8
                                // with no history URL.
                                itemDetailWv.loadDataWithBaseURL(null, detailSrc, "text/html", "UTF-8", null);
                            } else {
                                // 40011 is ignored without a toast; other nonzero codes show the
                                // server's error_msg.
                                switch (code) {
                                    case 40011:
                                        break;
                                    default:
                                        showShortToast(response.getString("error_msg"));
                                }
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        // Each request in this class is queued under the same tag as the one in HelpFriendAct.
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * 获取商品进度
     * @param itemId
     */
    private void getItemCollectInfo(int itemId){
        String url = NetCenter.BASEPATH;
        NetCenter netCenter = new NetCenter();
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.item.getItemCollectInfo"));
        params.add(new BasicNameValuePair("item_id", itemId+""));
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
                                String needNum=response.getJSONObject("data").getString("need_num");
                                String nowNum=response.getJSONObject("data").getString("now_num");

                                // Shown as now/need, for example "3/5".
                                progressTv.setText(nowNum+"/"+needNum);
                                // Both counts arrive as strings and are parsed as ints. With
                                // now_num 5 and need_num 5 the button becomes exchange (type 2);
                                // with 3 and 5 it becomes back-to-planting (type 1). A non-numeric
                                // value throws after progressTv is already set, and the catch
                                // shows the exception.
                                if (Integer.parseInt(nowNum)>=Integer.parseInt(needNum)){
                                    ctrBtn.setText("兑换");
                                    // Each new listener replaces any earlier one, so the button's
                                    // role follows the latest response.
                                    ctrBtn.setOnClickListener(new CtrlOnClick(2));
                                }else {
                                    ctrBtn.setText("返回继续种植");
                                    ctrBtn.setOnClickListener(new CtrlOnClick(1));
                                }
                            } else {
                                switch (code) {
                                    case 40011:
                                        break;
                                    default:
                                        showShortToast(response.getString("error_msg"));
                                }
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * 兑换接口
     * @param itemId
     */
    private void exchangeAward(int itemId){
        // Same endpoint and request pattern as the two loads above, with the api_name for the
        // exchange.
        String url = NetCenter.BASEPATH;
        NetCenter netCenter = new NetCenter();
        List<NameValuePair> params = netCenter.getDefaultParams();
        params.add(new BasicNameValuePair("api_name", "pandora.userAward.exchangeAward"));
        params.add(new BasicNameValuePair("item_id", itemId+""));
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
                                showBlueToast("兑换成功，请到［我的奖品］查看");
                                // INVISIBLE keeps the button's layout space, and an invisible view
                                // gets no clicks, so a second exchange cannot be started from it.
                                ctrBtn.setVisibility(View.INVISIBLE);
                            } else {
                                switch (code) {
                                    // 42096 is ignored without a toast; other nonzero codes show
                                    // error_msg.
                                    case 42096:
                                        break;
                                    default:
                                        showShortToast(response.getString("error_msg"));
                                }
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("CUSTOM_HEADER", "Yahoo");
                headers.put("ANOTHER_CUSTOM_HEADER", "Google");
                headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
                return headers;
            }
        };
        ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * Click handler whose type sets the button's role. Type 1 posts BackToPlantEvt and closes the
     * screen, type 2 asks for the exchange, and any other value does nothing.
     */
    class CtrlOnClick implements View.OnClickListener{
        private int type;

        public CtrlOnClick(int type) {
            this.type=type;
        }

        @Override
        public void onClick(View v) {
            if (type==1){
                // The event goes to the default EventBus before finish, while this activity still
                // exists.
                EventBus.getDefault().post(new BackToPlantEvt());
                finish();
            }else if (type==2){
                exchangeAward(itemId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; imageGetter checks it before scaling a drawable.
        stopThread=true;
    }

    /**
     * Clickable span whose onClick also meets View.OnClickListener, since both use the
     * onClick(View) signature; a click shows a toast.
     */
    class MSpan extends ClickableSpan implements View.OnClickListener{
        @Override
        public void onClick(View widget) {
            showToast("nihao");
        }
    }

    /**
     * Tag handler whose handleTag leaves the output unchanged for every tag.
     */
    class MyTagHandler implements Html.TagHandler{

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        }
    }

    /**
     * Image getter that downloads each src on the calling thread with URL.openStream and decodes
     * it with Drawable.createFromStream. A failed download or decode is printed, and the getter
     * returns null.
     */
    Html.ImageGetter imageGetter=new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            URL url;
            Drawable drawable = null;
            try {
                System.gc();
                try {
                    url = new URL(source);
                    drawable = Drawable.createFromStream(url.openStream(),"temp.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {

                // Scales to the display width and keeps the aspect ratio, so a 540x300 image on a
                // 1080-pixel display gets bounds 1080x600. Integer division drops any fraction of
                // the height, and if stopThread is set the drawable is returned with its bounds
                // unset.
                if (drawable != null && !stopThread){
                    // 按屏幕宽度等比缩放
                    drawable.setCallback(null);
                    // Display.getWidth gives the whole screen width, not the TextView's width.
                    Display display = getWindowManager().getDefaultDisplay();
                    int srcWidth = drawable.getIntrinsicWidth();
                    int srcHeight = drawable.getIntrinsicHeight();
                    drawable.setBounds(0, 0, display.getWidth(), display.getWidth() * srcHeight
                                / srcWidth);
                }
            }
            return drawable;
        }
    };
}
