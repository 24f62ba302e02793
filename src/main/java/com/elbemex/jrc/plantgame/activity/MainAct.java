/*
 * Hosts the main planting screen and keeps the shared plant state in
 * ApplicationCotroller.plantSetting in step with a remote service, local broadcasts and the views.
 * Button taps in onClick start, abort or quit single and multi-user plantings through Volley
 * requests that all send encrypted parameters and a session cookie. Progress arrives as
 * ACTION_CATCH_APP broadcasts handled by AppReceive, which updates the timer and tree and raises
 * notifications. The recent-apps key, call state and screen-off receivers watch the phone while a
 * planting runs. Receivers and listeners registered in initView and initData are released in
 * onDestroy.
 */
package com.elbemex.jrc.plantgame.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.Constant;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivityMenu;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.AvdInfo;
import com.elbemex.jrc.plantgame.data.HintList;
import com.elbemex.jrc.plantgame.data.MobileBind;
import com.elbemex.jrc.plantgame.data.PlantInfo;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.elbemex.jrc.plantgame.data.UserInfo;
import com.elbemex.jrc.plantgame.event.ChangePhoneStateEvt;
import com.elbemex.jrc.plantgame.event.ConfuseEvt;
import com.elbemex.jrc.plantgame.event.NoticeNumEvt;
import com.elbemex.jrc.plantgame.event.PandoraSayEvt;
import com.elbemex.jrc.plantgame.receive.ScreenOffReceiver;
import com.elbemex.jrc.plantgame.service.CatchAppService;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.util.ABTimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.image.SmartImageView;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainAct extends NetActivityMenu {
	/**
	 * Text of the next NOTICE notification; AppReceive overwrites it from the broadcast just
	 * before calling notification(NOTIFICATION_NOTICE).
	 */
	public String message = "good news";

	/**
	 * Selectors for notification(); each value builds a different notification, and all of them
	 * are posted under the same id.
	 */
	public static final int NOTIFICATIOIN_DEAD = 1;
	public static final int NOTIFICATION_JOIN = 2;
	public static final int NOTIFICATION_NOTICE = 3;

	/**
	 * Used both as the request code for SelectTimeAct and as the result code expected back;
	 * onActivityResult reads the picked time only when both equal 900.
	 */
	public static final int REQ_TIME = 900;
	/**
	 * Action shared by the progress broadcasts that AppReceive handles and by the broadcast that
	 * getTime sends itself.
	 */
	public static String ACTION_CATCH_APP = "com.pandora.plantgame.catch";// 广播参数
	// 只有持有此签名权限的应用（本应用）发出的广播才会被接收
	public static final String PERMISSION_CATCH_APP = "com.elbemex.jrc.plantgame.permission.CATCH";
	/**
	 * Extra keys; onNewIntent treats a true INTENT_CATCH extra as the signal that the tree has
	 * died.
	 */
	public static final String INTENT_CATCH = "iscatch";
	public static final String INTENT_APPNAME = "appName";

	/**
	 * Registered in init and unregistered in onDestroy; the same holds for the key-press and
	 * screen-off receivers below.
	 */
	private AppReceive appReceive;

	private TextView timeTv, showTv;
	private ImageView seedlingIv, giftIv, treeIv, menuIv, noticeIv;

	private ImageButton startBtn;

	private Animation treeAnimation, giftAnimation;

	private LinearLayout plantCodeLL;

	private ScreenOffReceiver screenOffReceiver;

	private boolean isIng = false;
	// 目标时间
	private long setTime = 0;
	private long startTime;

	private KeyPressReceiver keyPressReceiver;
	/**
	 * Created with the activity so that onDestroy can pass this same instance to listen with
	 * LISTEN_NONE.
	 */
	private CallStateListener callStateListener = new CallStateListener();

	/**
	 * Filled by getHintList's response and read at random by the PandoraSayEvt handler; it stays
	 * empty until that response arrives.
	 */
	private List<String> pandoraSays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			EventBus.getDefault().register(this);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_main;
	}

	protected void initView() {
		// Receivers are registered before the views are looked up, but they deliver on the main
		// thread, so no onReceive can run before this method has assigned every view field.
		init();
		timeTv = (TextView) findViewById(R.id.timeTv);
		startBtn = (ImageButton) findViewById(R.id.startBtn);
		plantCodeLL = (LinearLayout) findViewById(R.id.plantCodeLL);
		showTv = (TextView) findViewById(R.id.showTv);
		giftIv = (ImageView) findViewById(R.id.giftIv);
		treeIv = (ImageView) findViewById(R.id.treeIv);
		seedlingIv = (ImageView) findViewById(R.id.seedlingIv);
		menuIv = (ImageView) findViewById(R.id.menuIv);
		noticeIv = (ImageView) findViewById(R.id.noticeIv);

		// The gift animation is started by AppReceive when a single planting reaches UPDATE_GIFT;
		// its listener does nothing.
		giftAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.tween_alpha2);
		giftAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		treeAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.tween_alpha);
		// AppReceive hides treeIv before starting this animation for tree stages 2 and 3, so
		// showing the view in onAnimationStart is what makes the new stage appear.
		treeAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				treeIv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	@Override
	protected void initData() {
		// The list must exist before getHintList is queued, because the response appends to it.
		pandoraSays = new ArrayList<String>();
		getHintList();
		// The location client reports to MyLocationListenner; onDestroy stops it.
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2); // 设置定位优先级
		option.setProdName("locSDKDemo2"); // 设置产品线名称
		// 600000 ms gives one location fix every ten minutes.
		option.setScanSpan(600000);// 设置定时定位的时间间隔。单位毫秒
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new MyLocationListenner());
		mLocClient.start();
		// The response to this request sets the least and most plant minutes and the default time
		// text used by setUIDefault and setDataDefault.
		getPlantTimeScope();
		startService(new Intent(mContext, PushMessageService.class));
	}

	@Override
	protected void showInfo() {
		// Uses whatever coordinates plantSetting holds at this point, so before the first location
		// fix these are the values stored from an earlier run.
		getAdvInfo((float) ApplicationCotroller.plantSetting.getLon(),
				(float) ApplicationCotroller.plantSetting.getLat());
		getUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked time is shown as text and also parsed into the value that startPlant later
		// divides into minutes.
		if (requestCode == REQ_TIME && resultCode == REQ_TIME) {
			String timeStr = data.getStringExtra("Time");
			timeTv.setText(timeStr);
			setTime = ABTimeUtil.getTimeFromString(timeStr);
			ApplicationCotroller.plantSetting.setTime(setTime);
		}
	}

	private void init() {
		// 注册监听程序切换的广播
		appReceive = new AppReceive();
		// Highest priority so this activity's handler runs first among ordered receivers for the
		// same action.
		IntentFilter intentFilter = new IntentFilter(ACTION_CATCH_APP);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(appReceive, intentFilter, PERMISSION_CATCH_APP, null);
		// 注册按下Home键的广播
		keyPressReceiver = new KeyPressReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra that KeyPressReceiver uses to tell
		// the recent-apps key apart from home and the power menu.
		IntentFilter keyPressFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		keyPressFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(keyPressReceiver, keyPressFilter);

		// 注册接听电话广播
		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// Call state changes only toggle plantSetting.isInCall and post ConfuseEvt; they do not
		// end a planting here.
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// 注册锁屏广播
		screenOffReceiver = new ScreenOffReceiver();
		IntentFilter screenf = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenf.setPriority(Integer.MAX_VALUE);
		registerReceiver(screenOffReceiver, screenf);
	}

	@Override
	protected void onResume() {
		// The background check runs before super.onResume, while the app still counts as in the
		// background, and shows the toast only for a return from it.
		ApplicationCotroller.getsInstance();
		if (ApplicationCotroller.isBackground(ApplicationCotroller
				.getsInstance()))
			showToast("backtofront");
		super.onResume();
		int state = ApplicationCotroller.plantSetting.getState();
		// Only the multi-user created state changes the view here: the plant code is shown in red
		// through Html.fromHtml inside the plant code row.
		if (state == PlantSetting.STATE_ZERO) {
		} else if (state == PlantSetting.STATE_MUTIL_CREATE) {
			String codeHtml = String.format(
					"多人种植密码：<font color = 'red' >%s</font>",
					ApplicationCotroller.plantSetting.getPlantCode());
			showTv.setText(Html.fromHtml(codeHtml));
			plantCodeLL.setVisibility(View.VISIBLE);
		} else if (state == PlantSetting.STATE_SINGLE_ING) {
		} else if (state == PlantSetting.STATE_MUTIL_ING) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(appReceive);
		unregisterReceiver(keyPressReceiver);
		unregisterReceiver(screenOffReceiver);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		mLocClient.stop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra(INTENT_CATCH, false)) {
			startTime = 0;
			stopService(new Intent(this, CatchAppService.class));

			// 获取通知服务
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// NEW_TASK with CLEAR_TOP brings the existing MainAct to the front when the
			// notification is tapped instead of stacking a new copy.
			Intent i = new Intent(getApplicationContext(), MainAct.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 100, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher).setTicker("你种的树已经死了")
					.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
					.setContentTitle("").setContentText("你种的树已经挂了")
					.setContentIntent(pendingIntent).build();
			// The id R.string.app_name is shared by every notification this class posts, so each
			// new one replaces the previous.
			nm.notify(R.string.app_name, notification);
			isIng = false;
		}
	}

	/**
	 * Notification.Builder.build needs API 16, hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notification(int notificationType) {

		// 获取通知服务
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification;
		// A death also ends the planting on the server: a single planting is aborted and a dialog
		// resets the views when confirmed, a multi-user planting is aborted with no dialog. The
		// choice reads the stored state, so callers must invoke this before setDataDefault sets it
		// to STATE_ZERO.
		if (notificationType == NOTIFICATIOIN_DEAD) {
			Intent i = new Intent(getApplicationContext(), MainAct.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 100, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_logo)
					.setTicker(getResources().getString(R.string.plant_death))
					.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true).setContentTitle("")
					.setContentText(getResources().getString(R.string.plant_death))
					.setContentIntent(pendingIntent).build();

			nm.notify(R.string.app_name, notification);

			if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_SINGLE_ING) {
				abortPlant(ApplicationCotroller.plantSetting.getPlantID());
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(R.string.plant_death))
						.setPositiveButton("好",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setUIDefault();
									}
								}).create();
				alertDialog.show();

			} else if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_MUTIL_ING) {
				abortMultiPlant(ApplicationCotroller.plantSetting.getPlantID());
			}

		} else if (notificationType == NOTIFICATION_JOIN) {
			// Tapping this notification opens nothing; it has no content intent and only tells the
			// user to check the icon.
			notification = new Notification.Builder(mContext)
					.setSmallIcon(R.drawable.ic_logo).setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setVibrate(new long[] { 1000, 1000 })
					.setContentTitle("有新成员加入多人种植")
					.setContentText("请点击右上角的图标查看").build();
			nm.notify(R.string.app_name, notification);

			showShortToast("有新成员加入");
		} else if (notificationType == NOTIFICATION_NOTICE) {
			// Shows the text stored in message, which AppReceive sets just before this call.
			notification = new Notification.Builder(mContext)
					.setSmallIcon(R.drawable.ic_logo).setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setVibrate(new long[] { 1000, 1000 }).setContentTitle("小朵拉")
					.setContentText(message).build();
			nm.notify(R.string.app_name, notification);
		}
	}

	/**
	 * Click handler for the screen's buttons; each branch decides by the stored plant state, so
	 * the same button can start, abort or quit depending on where the planting stands.
	 */
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		int state = ApplicationCotroller.plantSetting.getState();
		ApplicationCotroller.plantSetting.isCreater();
		switch (id) {
		case R.id.menuIv:
			menu.toggle();
			break;
		// Any multi-user state opens the create screen, a running single planting refuses with a
		// toast, and the idle state opens the join/choose screen.
		case R.id.mutilIv:
			if (state == PlantSetting.STATE_MUTIL_PRE
					|| state == PlantSetting.STATE_MUTIL_CREATE
					|| state == PlantSetting.STATE_MUTIL_ING) {
				startActivity(new Intent(mContext, MutiPlantCreateAct.class));
			} else if (state == PlantSetting.STATE_SINGLE_ING) {
				showToast(R.string.plant_notice_attention);
			} else {
				startActivity(new Intent(mContext, MutiPlantAct.class));
			}

			break;
		case R.id.editIv:
			// The time can be changed only while idle; SelectTimeAct returns the choice to
			// onActivityResult.
			if (state == PlantSetting.STATE_ZERO) {
				intent = new Intent(mContext, SelectTimeAct.class);
				startActivityForResult(intent, REQ_TIME);
			}
			break;
		case R.id.giftIv:
			if (state == PlantSetting.STATE_SINGLE_ING) {
				// The plant id is passed to getAward as its id argument, and getAward forwards it
				// as the userid extra to RewardAct.
				getAward(ApplicationCotroller.plantSetting.getPlantID(),
						(float) ApplicationCotroller.plantSetting.getLat(),
						(float) ApplicationCotroller.plantSetting.getLon());
				giftIv.clearAnimation();
				setUIDefault();
			} else if (state == PlantSetting.STATE_MUTIL_ING) {

			}
			break;
		case R.id.noticeIv:
			intent = new Intent(mContext, WebCenterAct.class);
			intent.putExtra("urls", WebCenterAct.AWARD);
			startActivity(intent);
			break;
		case R.id.startBtn:
			// Stored time is divided by 60000 to send minutes, e.g. 1800000 becomes 30. The views
			// lock at once, before the server replies; state changes to SINGLE_ING only in
			// startPlant's response.
			if (state == PlantSetting.STATE_ZERO) {
				startPlant(ApplicationCotroller.plantSetting.getTime()
						/ (1000 * 60));
				plantCodeLL.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new PandoraSayEvt());
				setCtrLock();
			} else if (state == PlantSetting.STATE_MUTIL_CREATE) {
				startMultiPlant(ApplicationCotroller.plantSetting.getPlantID());
			} else if (state == PlantSetting.STATE_SINGLE_ING) {
				abortPlant(ApplicationCotroller.plantSetting.getPlantID());
				showToast(R.string.plant_death);
				stopService(new Intent(mContext, CatchAppService.class));
				startBtn.setImageResource(R.drawable.ic_plant_btn_start);
				setUIDefault();
				setDataDefault();
				timeTv.setText(Constant.defaultTimeStr);

			} else if (state != PlantSetting.STATE_MUTIL_PRE
					&& ApplicationCotroller.plantSetting.isCreater()) {
				if (state == PlantSetting.STATE_MUTIL_ING) {
					abortMultiPlant(ApplicationCotroller.plantSetting
							.getPlantID());
					ApplicationCotroller.plantSetting
							.setState(PlantSetting.STATE_ZERO);
					ApplicationCotroller.plantSetting.setPlantID(0);
					ApplicationCotroller.plantSetting
							.setPlantCode("1111");
					showToast("多人种植失败");
					stopService(new Intent(mContext, CatchAppService.class));
					startBtn.setImageResource(R.drawable.ic_plant_btn_stop);
					setUIDefault();
					setDataDefault();
				} else if (state == PlantSetting.STATE_ZERO) {
					setUIDefault();
				}
			} else {
				// Everyone else, including non-creators and the MUTIL_PRE state, leaves the group;
				// the views reset only after the server confirms in quitMultiPlant.
				quitMultiPlant(ApplicationCotroller.plantSetting
						.getPlantID());
				stopService(new Intent(mContext, CatchAppService.class));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, keyCode + "");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_ZERO) {
				new AlertDialog.Builder(this)
						.setNegativeButton("否", null)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming finishes this activity, terminates the
										// application object, stops the push service and restarts
										// from LoadingAct with CLEAR_TOP.
										MainAct.this.finish();
										ApplicationCotroller.getsInstance()
												.onTerminate();
										Intent intent = new Intent(mContext,
												LoadingAct.class);
										stopService(new Intent(mContext,
												PushMessageService.class));
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(intent);
									}
								}).setTitle("真的要退出吗？").show();
			} else {
				showToast(getResources().getString(
						R.string.plant_notice_attention));
			}
		}
		return false;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Stores every fix in plantSetting. The first fix sets isRequest to true, and since
		 * nothing clears it, that fix and every later one are also sent to the server through
		 * setLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			ApplicationCotroller.plantSetting.setLon(location.getLongitude());
			ApplicationCotroller.plantSetting.setLat(location.getLatitude());
			if (isFirstLoc || isRequest) {
				isFirstLoc = false;
				isRequest = true;
				new LatLng(location.getLatitude(),
						location.getLongitude());
				Log.i(TAG, "lat=" + location.getLatitude() + "  lon="
						+ location.getLongitude());
				setLocation((float) location.getLongitude(),
						(float) location.getLatitude());

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Reports the coordinates; code 0 and 40011 are silent, any other code shows error_msg, and a
	 * parse failure or network error shows a toast.
	 */
	private void setLocation(float lon, float lat) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		// The default parameters plus the method's own are encrypted as one list, then flattened
		// into a map; a repeated name keeps only its last value.
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.user.setLocation"));
		params.add(new BasicNameValuePair("lon", "" + lon));
		params.add(new BasicNameValuePair("lat", "" + lat));
		params = n.paramEncrypt(params);
		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0
									|| code == 40011) {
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
					public void onErrorResponse(VolleyError error) {
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			// Every request in this class sends the same headers, with the session id from
			// NetCenter.PHPSESSID as a cookie named PHPSESSION.
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		// All requests are queued under the same "login" tag.
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Loads the hints shown on start; each hint in the response's data list is appended to
	 * pandoraSays, so calling this twice would list them twice.
	 */
	private void getHintList() {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.getHintList"));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								Type type = new TypeToken<HintList>() {
								}.getType();
								HintList hintList = gson.fromJson(
										response.toString(), type);
								for (int i = 0; i < hintList.data.size(); i++) {
									pandoraSays.add(hintList.data.get(i).hint);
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * On success the least minutes become the default time text, e.g. "30" becomes "30:00", which
	 * is shown and parsed into plantSetting's time; setUIDefault and setDataDefault reuse that
	 * text later.
	 */
	private void getPlantTimeScope() {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.getPlantTimeScope"));
		params = n.paramEncrypt(params);
		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								ApplicationCotroller.plantSetting.leastTime = response
										.getJSONObject("data").getString(
												"least_plant_minutes");
								ApplicationCotroller.plantSetting.mostTime = response
										.getJSONObject("data").getString(
												"most_plant_minutes");
								Constant.defaultTimeStr = ApplicationCotroller.plantSetting.leastTime
										+ ":00";
								timeTv.setText(Constant.defaultTimeStr);
								ApplicationCotroller.plantSetting
										.setTime(ABTimeUtil.getTimeFromString(Constant.defaultTimeStr));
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Starts a single planting for the given minutes. On success the server's plant id and start
	 * time are stored, the state becomes SINGLE_ING, CatchAppService starts and the tree slides
	 * out before the seedling appears.
	 */
	private void startPlant(long time) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.startPlant"));
		params.add(new BasicNameValuePair("minutes", "" + time));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								Type type = new TypeToken<PlantInfo>() {
								}.getType();
								PlantInfo plantInfo = gson.fromJson(response
										.getJSONObject("data").toString(), type);

								ApplicationCotroller.plantSetting
										.setPlantID(plantInfo.plant_id);
								ApplicationCotroller.plantSetting
										.setStartTime(plantInfo.start_time);
								ApplicationCotroller.plantSetting
										.setState(PlantSetting.STATE_SINGLE_ING);
								startService(new Intent(mContext,
										CatchAppService.class));
								startBtn.setImageResource(R.drawable.ic_plant_btn_stop);

								Animation animation = AnimationUtils
										.loadAnimation(mContext,
												R.anim.tween_traslate);
								animation
										.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
												treeIv.setVisibility(View.VISIBLE);
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												// The seedling appears only after the slide
												// animation ends; tree stage 1 from AppReceive hides
												// it again.
												treeIv.setVisibility(View.INVISIBLE);
												showBlueToast("种植走起！看你的了！");
												seedlingIv
														.setVisibility(View.VISIBLE);
											}
										});
								treeIv.startAnimation(animation);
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Fire-and-forget: callers reset their own state without waiting for this reply, so a failed
	 * abort only shows a toast.
	 */
	private void abortPlant(int plant_id) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.abortPlant"));
		params.add(new BasicNameValuePair("plant_id", "" + plant_id));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * On success only the toast and button image change; the start_time read from the response is
	 * not stored here.
	 */
	private void startMultiPlant(int multi_plant_id) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.startMultiPlant"));
		params.add(new BasicNameValuePair("multi_plant_id", ""
				+ multi_plant_id));
		params = n.paramEncrypt(params);
		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								long time = response.getJSONObject("data")
										.getInt("start_time");
								showToast("多人种植已经开始");
								startBtn.setImageResource(R.drawable.ic_plant_btn_muti_stop);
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Aborts a group planting on the server; like abortPlant, callers reset locally without
	 * waiting for the reply.
	 */
	private void abortMultiPlant(int multi_plant_id) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.abortMultiPlant"));
		params.add(new BasicNameValuePair("multi_plant_id", ""
				+ multi_plant_id));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Sent when a group planting reaches its gift stage; success posts NoticeNumEvt, while the
	 * screen reset waits for the PLANT_STATE_MUTI_SUCCESS broadcast.
	 */
	private void setMultiPlantSuccess(int multi_plant_id) {
		Log.e("jx", "success");
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.setMultiPlantSuccess"));
		params.add(new BasicNameValuePair("multi_plant_id", ""
				+ multi_plant_id));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								EventBus.getDefault().post(new NoticeNumEvt());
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	private void getAdvInfo(float lon, float lat) {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.user.getAdvInfo"));
		params.add(new BasicNameValuePair("lon", "" + lon));
		params.add(new BasicNameValuePair("lat", "" + lat));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								// The ad is optional: a JSON null in data leaves the menu's ad
								// view untouched.
								if (!JSONObject.NULL.equals(response.get("data"))) {
									Gson gson = new Gson();
									Type type = new TypeToken<AvdInfo>() {
									}.getType();
									AvdInfo avdInfo = gson.fromJson(response
											.getJSONObject("data").toString(),
											type);
									SmartImageView adIv = (SmartImageView) menu
											.findViewById(R.id.adIv);
									// The picture path from the response is appended to
									// NetCenter.SRCPATH; tapping the ad opens its link through
									// ADOnClickListener.
									adIv.setImageUrl(NetCenter.SRCPATH
											+ avdInfo.pic);
									adIv.setOnClickListener(new ADOnClickListener(avdInfo.link));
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	// 获取用户信息
	public void getUserInfo() {
		// Fetches the user profile and stores it in ApplicationCotroller.userInfo. An empty
		// nickname or head image leaves the menu views as they were, and an empty mobile number
		// opens MobileBind.
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.user.getUserInfo"));
		params = n.paramEncrypt(params);

		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}

		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								Type type = new TypeToken<UserInfo>() {
								}.getType();
								UserInfo userInfo = gson.fromJson(response
										.getJSONObject("data").toString(), type);
								ApplicationCotroller.userInfo = userInfo;
								if (userInfo.nickname.length() > 0)
									nickNameTv.setText(userInfo.nickname);
								if (userInfo.headimgurl.length() > 0)
									headIv.setImageUrl(NetCenter.SRCPATH
											+ userInfo.headimgurl);
								if (userInfo.mobile.length() < 1)
									startActivity(new Intent(mContext,
											MobileBind.class));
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Syncs a multi-user planting with the server clock once its start broadcast arrives. The
	 * remaining value is stored time minus server time plus start time: 1800 - 1300 + 1000 gives
	 * 1500. It is broadcast as UPDATE_TIME, the state becomes MUTIL_ING and CatchAppService
	 * starts.
	 */
	public void getTime() {
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.user.getTime"));
		params = n.paramEncrypt(params);
		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								long now = response.getLong("data");
								long time = ApplicationCotroller.plantSetting
										.getTime() - now
										+ ApplicationCotroller.plantSetting
												.getStartTime();
								ApplicationCotroller.plantSetting.setTime(time);
								// Going through the broadcast rather than setting timeTv directly
								// lets AppReceive format the time the same way as the updates sent
								// during the planting.
								Intent intent = new Intent(ACTION_CATCH_APP);
								intent.putExtra(UpdateUIForPlant.UPDATE_NAME,
										UpdateUIForPlant.UPDATE_TIME);
								intent.putExtra(UpdateUIForPlant.TIME_NAME,
										time);
								sendBroadcast(intent);
								ApplicationCotroller.plantSetting
										.setState(PlantSetting.STATE_MUTIL_ING);
								startService(new Intent(mContext,
										CatchAppService.class));
								Animation animation = AnimationUtils
										.loadAnimation(mContext,
												R.anim.tween_traslate);
								animation
										.setAnimationListener(new AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
												treeIv.setVisibility(View.VISIBLE);
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												treeIv.setVisibility(View.INVISIBLE);
												seedlingIv
														.setVisibility(View.VISIBLE);
											}
										});
								treeIv.startAnimation(animation);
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Leaves a group planting; the views and stored state reset only when the server answers with
	 * code 0.
	 */
	private void quitMultiPlant(int multi_plant_id) {
		Log.e("jx", "success");
		String url = NetCenter.BASEPATH;
		NetCenter n = new NetCenter();
		List<NameValuePair> params = n.getDefaultParams();
		params.add(new BasicNameValuePair("api_name",
				"pandora.plant.quitMultiPlant"));
		params.add(new BasicNameValuePair("multi_plant_id", ""
				+ multi_plant_id));
		params = n.paramEncrypt(params);
		Map<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int code;
						try {
							code = response.getInt("code");
							if (code == 0) {
								showToast("您已退出本次多人种植");
								setUIDefault();
								setDataDefault();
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
						showShortToast(JXVolleyRequest
								.getErrorInfomation(error));
					}
				}, mMap) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest,
				"login");
	}

	/**
	 * Resets the views to the idle layout and unlocks the menu that setCtrLock disabled; stored
	 * plant state is left alone, which is setDataDefault's job.
	 */
	private void setUIDefault() {
		treeIv.setVisibility(View.VISIBLE);
		treeIv.setImageResource(R.drawable.ic_plant_tree_state0);
		giftIv.setVisibility(View.INVISIBLE);
		seedlingIv.setVisibility(View.INVISIBLE);
		timeTv.setText(Constant.defaultTimeStr);
		startBtn.setImageResource(R.drawable.ic_plant_btn_start);
		startBtn.setVisibility(View.VISIBLE);
		plantCodeLL.setVisibility(View.INVISIBLE);
		menu.setSlidingEnabled(true);
		menuIv.setClickable(true);
	}

	/**
	 * Resets the shared plant state to idle. The time comes from the default text set by
	 * getPlantTimeScope, so a call before that response parses whatever text Constant holds.
	 */
	private void setDataDefault() {
		ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_ZERO);
		ApplicationCotroller.plantSetting.setPlantID(0);
		ApplicationCotroller.plantSetting.setIsCreater(false);
		ApplicationCotroller.plantSetting.setTime(ABTimeUtil.getTimeFromString(Constant.defaultTimeStr));
	}

	/**
	 * The views are reset before RewardAct opens, so returning to this screen shows the idle
	 * layout.
	 */
	private void getAward(int id, float lat, float lon) {
		setUIDefault();
		Intent intent = new Intent(mContext, RewardAct.class);
		intent.putExtra("singleormuti", RewardAct.SM_TYPE_SINGLE);
		intent.putExtra("userid", id);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		startActivity(intent);
	}

	// 广播接收动作
	class AppReceive extends BroadcastReceiver {
		/**
		 * Dispatches on the UPDATE_NAME extra; a broadcast without it is treated as UPDATE_TIME,
		 * and a missing time extra then shows the text for 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取更新类型
			int action = intent.getIntExtra(UpdateUIForPlant.UPDATE_NAME,
					UpdateUIForPlant.UPDATE_TIME);
			if (action == UpdateUIForPlant.UPDATE_TIME) {
				long time = intent.getLongExtra(UpdateUIForPlant.TIME_NAME, 0);
				timeTv.setText(ABTimeUtil.getStringFromTime(time) + "");
			} else if (action == UpdateUIForPlant.UPDATE_GIFT) {
				if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_SINGLE_ING) {
					giftIv.setVisibility(View.VISIBLE);
					giftIv.startAnimation(giftAnimation);
					startBtn.setVisibility(View.INVISIBLE);
					timeTv.setText("0:00");
				} else if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_MUTIL_ING) {
					setMultiPlantSuccess(ApplicationCotroller.plantSetting
							.getPlantID());
				}
			} else if (action == UpdateUIForPlant.UPDATE_TREE) {
				int treeAction = intent.getIntExtra(UpdateUIForPlant.TREE_NAME,
						UpdateUIForPlant.TREE_STATE0);
				if (treeAction == UpdateUIForPlant.TREE_STATE0) {
					treeIv.setImageResource(R.drawable.ic_plant_tree_state0);
				} else if (treeAction == UpdateUIForPlant.TREE_STATE1) {
					// Stage 1 replaces the seedling with the tree; stages 2 and 3 hide the tree
					// first so treeAnimation's start listener reveals the new image.
					seedlingIv.setVisibility(View.INVISIBLE);
					treeIv.setImageResource(R.drawable.ic_plant_tree_state1);
					treeIv.startAnimation(treeAnimation);
				} else if (treeAction == UpdateUIForPlant.TREE_STATE2) {
					treeIv.setImageResource(R.drawable.ic_plant_tree_state2);
					treeIv.setVisibility(View.INVISIBLE);
					treeIv.startAnimation(treeAnimation);
				} else if (treeAction == UpdateUIForPlant.TREE_STATE3) {
					treeIv.setImageResource(R.drawable.ic_plant_tree_state3);
					treeIv.setVisibility(View.INVISIBLE);
					treeIv.startAnimation(treeAnimation);
				} else if (treeAction == UpdateUIForPlant.TREE_STATE_BAD1) {
					// In all three bad stages notification runs before setDataDefault, because it
					// reads the state to pick the abort request.
					notification(NOTIFICATIOIN_DEAD);
					setDataDefault();
					treeIv.setImageResource(R.drawable.ic_plant_tree_state_bad1);
				} else if (treeAction == UpdateUIForPlant.TREE_STATE_BAD2) {
					treeIv.setImageResource(R.drawable.ic_plant_tree_state_bad2);
					notification(NOTIFICATIOIN_DEAD);
					setDataDefault();
				} else if (treeAction == UpdateUIForPlant.TREE_STATE_BAD3) {
					notification(NOTIFICATIOIN_DEAD);
					treeIv.setImageResource(R.drawable.ic_plant_tree_state_bad3);
					setDataDefault();
				}
			} else if (action == UpdateUIForPlant.UPDATE_CONTROL_BTN) {
				int btnAction = intent
						.getIntExtra(UpdateUIForPlant.CONTROL_BTN_NAME,
								UpdateUIForPlant.CONTROL_BTN_END);
				// A broadcast without the button extra is treated as CONTROL_BTN_END. The exit
				// image is offered only to members who did not create the group.
				if (btnAction == UpdateUIForPlant.CONTROL_BTN_END) {
					startBtn.setImageResource(R.drawable.ic_plant_btn_muti_stop);
				} else if (btnAction == UpdateUIForPlant.CONTROL_BTN_MUTI_START) {
					startBtn.setImageResource(R.drawable.ic_plant_muti_start);
				} else if (btnAction == UpdateUIForPlant.CONTROL_BTN_SINGLE_START) {
					startBtn.setImageResource(R.drawable.ic_plant_btn_start);
				} else if (btnAction == UpdateUIForPlant.CONTROL_BTN_MUTI_EXIT
						&& !ApplicationCotroller.plantSetting.isCreater()) {
					startBtn.setVisibility(View.VISIBLE);
					startBtn.setImageResource(R.drawable.ic_plant_muti_exit);
				}
			} else if (action == UpdateUIForPlant.UPDATE_PLANT_STATE) {
				int stateAction = intent.getIntExtra(
						UpdateUIForPlant.PLANT_STATE_NAME,
						UpdateUIForPlant.PLANT_STATE_MUTI_START);
				// A broadcast without the state extra counts as a group start, which calls
				// getTime, shows the code row, locks the menu and picks a new hint.
				if (stateAction == UpdateUIForPlant.PLANT_STATE_MUTI_START) {
					Log.i("push", "receive start");
					getTime();
					plantCodeLL.setVisibility(View.VISIBLE);
					setCtrLock();
					EventBus.getDefault().post(new PandoraSayEvt());
				} else if (stateAction == UpdateUIForPlant.PLANT_STATE_MUTI_ABORT) {
					// The abort message comes from the broadcast's msg extra; local state resets
					// only when the dialog is confirmed.
					stopService(new Intent(mContext, CatchAppService.class));
					String msg = intent.getStringExtra("msg");
					Dialog alertDialog = new AlertDialog.Builder(MainAct.this)
							.setMessage(msg)
							.setPositiveButton("好",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											setDataDefault();
											setUIDefault();
										}
									}).create();
					EventBus.getDefault().post(new NoticeNumEvt());
					alertDialog.show();
				} else if (stateAction == UpdateUIForPlant.PLANT_STATE_MUTI_SUCCESS) {
					// The screen and stored state reset before the group reward opens; the timer
					// shows "00:00" after setUIDefault has put back the default text.
					setUIDefault();
					timeTv.setText("00:00");
					setDataDefault();
					Intent in = new Intent(mContext, RewardAct.class);
					in.putExtra("singleormuti", RewardAct.SM_TYPE_MUTI);
					startActivity(in);
				} else if (stateAction == UpdateUIForPlant.PLANT_STATE_MUTI_JOIN) {
					notification(NOTIFICATION_JOIN);
				}
			} else if (action == UpdateUIForPlant.UPDATE_NOTICE) {
				message = intent.getStringExtra(UpdateUIForPlant.NOTICE_NAME);
				notification(NOTIFICATION_NOTICE);
			}
		}

	}

	public void onEventMainThread(NoticeNumEvt event) {
	}

	/**
	 * Shows a random hint, seeded from the current time, or leaves the text unchanged while the
	 * hint list is empty.
	 */
	public void onEventMainThread(PandoraSayEvt event) {
		int size = pandoraSays.size();
		// 提示列表可能尚未加载
		if (size > 0) {
			int position = new Random(new Date().getTime()).nextInt(size);
			showTv.setText(pandoraSays.get(position));
		}
	}

	/**
	 * Runs on a background thread, so the five-second sleep does not block the UI. After it,
	 * isInCall is cleared whatever the call listener set in the meantime.
	 */
	public void onEventBackgroundThread(ChangePhoneStateEvt evt)
			throws InterruptedException {
		Log.e("isBack", "before:"
				+ ((ApplicationCotroller.plantSetting.isInCall) ? "incall"
						: "notinCall"));
		Thread.sleep(5000);
		Log.e("isBack", "middle:"
				+ ((ApplicationCotroller.plantSetting.isInCall) ? "incall"
						: "notinCall"));
		ApplicationCotroller.plantSetting.isInCall = false;
		Log.e("isBack", "after:"
				+ ((ApplicationCotroller.plantSetting.isInCall) ? "incall"
						: "notinCall"));
	}

	/**
	 * Reacts to the system closing dialogs. Only the recent-apps reason ends a planting; the home
	 * key and power menu reasons do nothing here.
	 */
	public class KeyPressReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						int state = ApplicationCotroller.plantSetting
								.getState();
						// A single planting is aborted on the server and reset locally at once,
						// then a death dialog appears whose confirm resets the views again.
						if (state == PlantSetting.STATE_SINGLE_ING) {
							abortPlant(ApplicationCotroller.plantSetting
									.getPlantID());
							stopService(new Intent(mContext,
									CatchAppService.class));
							startBtn.setImageResource(R.drawable.ic_plant_btn_start);
							showPlantDeath();
							setUIDefault();
							setDataDefault();
							timeTv.setText(Constant.defaultTimeStr);
						} else if (state == PlantSetting.STATE_MUTIL_ING) {
							abortMultiPlant(ApplicationCotroller.plantSetting
									.getPlantID());
							ApplicationCotroller.plantSetting
									.setState(PlantSetting.STATE_ZERO);
							ApplicationCotroller.plantSetting.setPlantID(0);
							ApplicationCotroller.plantSetting
									.setPlantCode("1111");
							showToast("多人种植失败");
							stopService(new Intent(mContext,
									CatchAppService.class));
							startBtn.setImageResource(R.drawable.ic_plant_btn_stop);
							setUIDefault();
							setDataDefault();
						}
					} else if (reason.equals(SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS)) {
					}
				}
			}
		}
	}

	/**
	 * Mirrors the phone state into plantSetting.isInCall: ringing and off-hook set it, idle clears
	 * it and posts ConfuseEvt.
	 */
	public class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.e("157", "" + state);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e("IDLE", incomingNumber);
				EventBus.getDefault().post(new ConfuseEvt());
				ApplicationCotroller.plantSetting.isInCall = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e("OFFHOOK", incomingNumber);
				ApplicationCotroller.plantSetting.isInCall = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.e("INCALL", incomingNumber);
				ApplicationCotroller.plantSetting.isInCall = true;
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Takes the text between the last dot and the first "@" of the context's toString, so
	 * "a.b.MainAct@1f" gives "MainAct".
	 */
	private String getRunningActivityName() {
		String contextString = mContext.toString();
		return contextString.substring(contextString.lastIndexOf(".") + 1,
				contextString.indexOf("@"));
	}

	/**
	 * isRequest and isFirstLoc decide which location fixes are sent to the server; TAG is the log
	 * tag used in onKeyDown and the location listener.
	 */
	private boolean isRequest = false;
	LocationClient mLocClient;
	private boolean isFirstLoc = true;// 是否首次定位
	private String TAG = "JXlocation";

	/**
	 * Locks the side menu while a planting runs; setUIDefault unlocks it.
	 */
	private void setCtrLock() {
		menuIv.setClickable(false);
		menu.setSlidingEnabled(false);
	}

	/**
	 * Death dialog whose confirm resets only the views; callers reset stored state themselves.
	 */
	private void showPlantDeath() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.plant_death))
				.setPositiveButton("好", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setUIDefault();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Opens the ad link in WebCenterAct with a fixed title; a link of zero or one character is
	 * ignored.
	 */
	class ADOnClickListener implements View.OnClickListener{
		private String url;
		
		public ADOnClickListener(String url) {
			this.url = url;
		}
		@Override
		public void onClick(View v) {
			if(url.length() > 1) {
				Intent intent = new Intent(mContext, WebCenterAct.class);
				intent.putExtra("urls", WebCenterAct.OTHER);
				intent.putExtra("other_url", url);
				intent.putExtra("other_title", "潘朵拉魔盒种奖攻略");
				startActivity(intent);
			}
		}
	}
}
