/*
 * Shows the player's tree screen: a picture that follows the user's rank, a badge with the
 * fertilizer count, and buttons to fertilize, buy nutrition or open the tree world map. Each time
 * the screen resumes, it asks the server for the tree info and picks the tree picture from the
 * rank cached in ApplicationCotroller.userInfo. Fertilizing sends a second request. On success it
 * lowers the badge, plays a rotation on the feed image and, if the rank changed, writes the new
 * rank into the shared userInfo and swaps the picture. Both requests build default params, add an
 * api_name, run them through NetCenter.paramEncrypt, flatten them into a map and queue them on the
 * application's Volley queue with a session cookie header.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.Fertilize;
import com.elbemex.jrc.plantgame.data.TreeInfo;
import com.elbemex.jrc.plantgame.widget.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TreeAct extends NetActivity {
	/**
	 * Starts as an empty instance from initData and is replaced by the parsed server data on each
	 * successful getTreeInfo response.
	 */
	private TreeInfo treeInfo;
	/**
	 * Badge with the fertilizer count from the server; fertilize lowers it locally instead of
	 * fetching the count again.
	 */
	private BadgeView foodNumBv;
	/**
	 * Overlay shown only while the feeding rotation runs.
	 */
	private ImageView treefeedIv;
	private ImageView treeIv;
	@Override
	protected int getLayoutId() {
		return R.layout.act_tree;
	}

	@Override
	protected void initView() {
		foodNumBv = (BadgeView)findViewById(R.id.foodNumBv);
		// Kept hidden until the first tree info response decides whether there is a count to show.
		foodNumBv.setVisibility(View.INVISIBLE);
		treefeedIv = (ImageView)findViewById(R.id.treefeedIv);
		treeIv = (ImageView)findViewById(R.id.treeIv);
	}

	@Override
	protected void initData() {
		treeInfo = new TreeInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The request is asynchronous, so the picture below comes from the cached rank, not from
		// this response; user_rank_id is a string, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		getTreeInfo(ApplicationCotroller.systemSetting.user_id);
		int rankId = Integer.parseInt(ApplicationCotroller.userInfo.user_rank_id);
		// A rank of 1 or less shows state0, 2 shows state1, 3 shows state2 and 4 shows state3; a
		// rank above 4 leaves the current picture in place. Example: rank "3" gives
		// ic_tree_state2.
		if (rankId < 1) {
			treeIv.setImageResource(R.drawable.ic_tree_state0);
		} else if (rankId == 1) {
			treeIv.setImageResource(R.drawable.ic_tree_state0);
		} else if (rankId == 2) {
			treeIv.setImageResource(R.drawable.ic_tree_state1);
		} else if (rankId == 3) {
			treeIv.setImageResource(R.drawable.ic_tree_state2);
		} else if (rankId == 4) {
			treeIv.setImageResource(R.drawable.ic_tree_state3);
		}
	}

	/**
	 * Picks the action by the clicked view's id; ids not listed are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedIv:
			fertilize();
			break;
		case R.id.buyNutritionIv:
			
			Intent foodBuyIntent = new Intent(mContext, FoodBuyAct.class);
			startActivity(foodBuyIntent);
			// overridePendingTransition applies to the activity start just before it, so it must
			// follow startActivity.
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
			
			break;
		case R.id.treeWorldIv:
			Intent treeWorldIntent = new Intent(mContext, TreeWorldAct.class);
			startActivity(treeWorldIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取树的信息
	 * @param user_id
	 */
	private void getTreeInfo(final int user_id) {
		String url = NetCenter.BASEPATH;
		NetCenter netCenter = new NetCenter();
		List<NameValuePair> params = netCenter.getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.tree.getTreeInfo"));
		// The user id is sent as a decimal string.
		params.add(new BasicNameValuePair("user_id", "" + user_id));
		// Encryption runs after every parameter has been added, so anything added later would not
		// pass through it.
		params = NetCenter.paramEncrypt(params);
		HashMap<String, String> mMap = new HashMap<String, String>();
		// Flattened by name; if a name repeats, the last value wins.
		for (int i = 0; i < params.size(); i++) 
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Code 0 is success, 40011 is silently ignored, and any other code
							// shows the server's error_msg.
							int code = response.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								Type type = new TypeToken<TreeInfo>() {}.getType();
								// Only the "data" object is parsed into TreeInfo.
								treeInfo = gson.fromJson(response.getJSONObject("data").toString(), type);
								// The count is compared as a string, so only the literal "0" hides
								// it.
								if (!treeInfo.fertilizer_num.equals("0")) {
									foodNumBv.setVisibility(View.VISIBLE);
									foodNumBv.setText(treeInfo.fertilizer_num);
								} else {
									foodNumBv.setVisibility(View.INVISIBLE);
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
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures are shown as a toast with the request's error
						// text.
						showShortToast(JXVolleyRequest.getErrorInfomation(error));
					}
				}, mMap) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				// The session id from NetCenter is sent as the PHPSESSION cookie.
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
	}
	/**
	 * 施肥
	 */
	private void fertilize() {
		// Unlike getTreeInfo, no user_id is sent, only the default params and the api name.
		String url = NetCenter.BASEPATH;
		NetCenter netCenter = new NetCenter();
		List<NameValuePair> params = netCenter.getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.tree.fertilize"));
		params = NetCenter.paramEncrypt(params);
		HashMap<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) 
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								Gson gson = new Gson();
								Type type = new TypeToken<Fertilize>() {}.getType();
								// The parsed Fertilize supplies experience_num for the toast and
								// user_rank_id for the rank check below.
								Fertilize fertilize = gson.fromJson(response.getJSONObject("data").toString(), type);
								
								Animation tweenAnimation   = AnimationUtils.loadAnimation(mContext,   R.anim.tween_rotate); 
								// The badge drops by one as soon as the server confirms, before
								// the animation runs.
								foodNumBv.decrement(1);
								// The feed image is visible only from the start to the end of the
								// rotation.
								tweenAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										treefeedIv.setVisibility(View.VISIBLE);
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										treefeedIv.setVisibility(View.INVISIBLE);
										
									}
								});
								treefeedIv.startAnimation(tweenAnimation); 
								// Ranks are compared as strings. If they differ, the shared
								// userInfo is updated before the picture is chosen, so the next
								// onResume keeps the same picture. Example: stored "2", returned
								// "3" gives ic_tree_state2.
								if (fertilize.user_rank_id.equals(ApplicationCotroller.userInfo.user_rank_id)) {
									// 没有升级
									showBlueToast("您增加了" + fertilize.experience_num + "点经验");
								} else {
									// 升级了，需要改变树的图片
									ApplicationCotroller.userInfo.user_rank_id = fertilize.user_rank_id;
									int rankId = Integer.parseInt(ApplicationCotroller.userInfo.user_rank_id);
									if (rankId < 1) {
										treeIv.setImageResource(R.drawable.ic_tree_state0);
									} else if (rankId == 1) {
										treeIv.setImageResource(R.drawable.ic_tree_state0);
									} else if (rankId == 2) {
										treeIv.setImageResource(R.drawable.ic_tree_state1);
									} else if (rankId == 3) {
										treeIv.setImageResource(R.drawable.ic_tree_state2);
									} else if (rankId == 4) {
										treeIv.setImageResource(R.drawable.ic_tree_state3);
									}
								}
								
							} else if (code == 42095) {
								// 您的养料不够了，去买点把。
								showToast(R.string.tree_no_food);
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
	

	
}
