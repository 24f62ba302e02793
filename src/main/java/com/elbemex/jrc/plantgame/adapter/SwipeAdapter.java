/*
 * Adapts a list of Message notices into swipeable rows, each pairing a content view with a menu
 * view holding a delete button inside a SwipeItemLayout. getView fills the icon, title, time and
 * unread marker from the message at that position. Tapping the content marks the notice read on
 * the server and locally. Tapping delete closes the menu, asks the server to delete the notice and
 * removes it locally. Both requests send encrypted default parameters plus the message id through
 * the shared request queue. When the reply has code 0 they post NoticeNumEvt so that subscribers
 * can refresh the notice count. The caller's list is stored by reference and changed in place.
 */
package com.elbemex.jrc.plantgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.Message;
import com.elbemex.jrc.plantgame.event.NoticeNumEvt;
import com.elbemex.jrc.plantgame.util.DateStringChangeUtil;
import com.elbemex.jrc.plantgame.widget.SwipeItemLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SwipeAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Same list object the caller passed in; removals and read flags set here are visible to the
	 * caller.
	 */
	private List<Message> coreList;
	public SwipeAdapter(Context context, List<Message> messageList) {
		mContext = context;
		coreList = messageList;
	}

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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 缓存中如果没有存着，就自己制定布局
		SwipeItemLayout itemView;
		// Both branches inflate new content and menu views; a recycled view supplies only its
		// ViewHolder, whose button and layout references are overwritten with the new ones.
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
			View menuView = LayoutInflater.from(mContext).inflate(R.layout.test2, null);
			holder.btn = (Button) menuView.findViewById(R.id.btn);
			holder.readLl=(LinearLayout) contentView.findViewById(R.id.readLL);
			
			ImageView messageIv=(ImageView)contentView.findViewById(R.id.messageIv);
			ImageView readIv=(ImageView)contentView.findViewById(R.id.readIv);
			LinearLayout layout=(LinearLayout)contentView.findViewById(R.id.readLL);
			TextView titleTv=(TextView)contentView.findViewById(R.id.titleTv);
			TextView timeTv=(TextView)contentView.findViewById(R.id.timeTv);
			Message notice=coreList.get(position);
			// is_read "0" shows the unread dot, any other value leaves readIv as the layout
			// defines it, and a null is_read throws NullPointerException here.
			if(notice.is_read.equals("0")){
				readIv.setVisibility(View.VISIBLE);
			}
			// opt picks the icon and title; an opt matching none of the three keeps the layout's
			// default icon and text.
			if(notice.opt.equals("plant_success")){
				messageIv.setImageResource(R.drawable.ic_message_success);
				titleTv.setText("种植成功");
			}else if(notice.opt.equals("plant_abort")){
				messageIv.setImageResource(R.drawable.ic_message_failed);
				titleTv.setText("种植失败");
			}else if(notice.opt.equals("ticket_expired")){
				messageIv.setImageResource(R.drawable.ic_message_order);
				titleTv.setText("你的奖券已过期");
			}
			timeTv.setText(DateStringChangeUtil.SmartString10ToDateString(notice.addTime));
			// The listener captures the position at bind time, so it stays correct only until the
			// list changes and the row is bound again.
			holder.readLl.setOnClickListener(new MessageOnClick(position));
			itemView = new SwipeItemLayout(contentView, menuView, null, null);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
			View menuView = LayoutInflater.from(mContext).inflate(R.layout.test2, null);
			holder.btn = (Button) menuView.findViewById(R.id.btn);
			holder.readLl=(LinearLayout) contentView.findViewById(R.id.readLL);
			

			ImageView messageIv=(ImageView)contentView.findViewById(R.id.messageIv);
			ImageView readIv=(ImageView)contentView.findViewById(R.id.readIv);
			TextView titleTv=(TextView)contentView.findViewById(R.id.titleTv);
			TextView timeTv=(TextView)contentView.findViewById(R.id.timeTv);
			LinearLayout layout=(LinearLayout)contentView.findViewById(R.id.readLL);
			Message notice=coreList.get(position);
			if(notice.is_read.equals("0")){
				readIv.setVisibility(View.VISIBLE);
			}
			
			if(notice.opt.equals("plant_success")){
				messageIv.setImageResource(R.drawable.ic_message_success);
				titleTv.setText("种植成功");
			}else if(notice.opt.equals("plant_abort")){
				messageIv.setImageResource(R.drawable.ic_message_failed);
				titleTv.setText("种植失败");
			}else if(notice.opt.equals("ticket_expired")){
				messageIv.setImageResource(R.drawable.ic_message_order);
				titleTv.setText("你的奖券已过期");
			}
			timeTv.setText(DateStringChangeUtil.SmartString10ToDateString(notice.addTime));
			holder.readLl.setOnClickListener(new MessageOnClick(position));
			itemView = new SwipeItemLayout(contentView, menuView, null, null);
			itemView.setTag(holder);

		}
		// The delete listener gets the row's SwipeItemLayout so it can close that row's menu when
		// tapped.
		holder.btn.setOnClickListener(new DelOnClick(position, itemView));
		return itemView;
	}

	/**
	 * Marks a notice read: it sends the request, sets is_read to "1" locally without waiting for
	 * the reply, then notifies so the row is rebound without the unread dot.
	 */
	class MessageOnClick implements View.OnClickListener{

		private int position;
		public MessageOnClick(int pos){
			position=pos;
		}
		
		@Override
		public void onClick(View v) {
			setNoticeRead(coreList.get(position).mid);
			coreList.get(position).is_read="1";
			notifyDataSetChanged();
		}
		
	}
	
	class ViewHolder {
		Button btn = null;
		LinearLayout readLl=null;
	}

	/**
	 * Deletes one notice. It closes the menu, requests the server deletion and removes the local
	 * entry, and the notify call rebinds every row. For example, after deleting position 2 of 5,
	 * the old item 3 becomes position 2 and gets listeners for 2.
	 */
	class DelOnClick implements View.OnClickListener {

		private int position;
		private View view;

		public DelOnClick(int pos, View v) {
			position = pos;
			view = v;
		}

		@Override
		public void onClick(View v) {

			((SwipeItemLayout) view).smoothCloseMenu();
			// The mid is read before remove, because removal shifts later items down one position.
			deleteNotice(coreList.get(position).mid);
			coreList.remove(position);
			notifyDataSetChanged();
		}

	}

	/**
	 * Builds the deletion request: default params plus api_name and mid, encrypted by
	 * NetCenter.paramEncrypt, then flattened into a form map where a repeated parameter name keeps
	 * only its last value.
	 */
	private void deleteNotice(String mid) {
		// 请求数据
		String url = NetCenter.BASEPATH;
		List<NameValuePair> params = new NetCenter().getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.notice.deleteNotice"));
		params.add(new BasicNameValuePair("mid", "" + mid));
		params = NetCenter.paramEncrypt(params);
		HashMap<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}

		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					// Only code 0 posts the count event; other codes, a missing code (caught
					// below) and network errors (empty listener) change nothing, and the list
					// entry already removed locally is not restored.
					if (code == 0) {
						EventBus.getDefault().post(new NoticeNumEvt());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, mMap) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("CUSTOM_HEADER", "Yahoo");
				headers.put("ANOTHER_CUSTOM_HEADER", "Google");
				// Sends the session id kept in NetCenter.PHPSESSID as a cookie header.
				headers.put("Cookie", "PHPSESSION=" + NetCenter.PHPSESSID);
				return headers;
			}
		};
		// Queued under the same tag that setNoticeRead uses.
		ApplicationCotroller.getsInstance().addToRequestQueue(jsonObjectRequest, "login");
	}
	
	
	/**
	 * Same request pipeline as deleteNotice, differing only in api_name; success likewise posts
	 * NoticeNumEvt, and failures are dropped while the local "1" stays set.
	 */
	private void setNoticeRead(String mid) {
		// 请求数据
		String url = NetCenter.BASEPATH;
		List<NameValuePair> params = new NetCenter().getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.notice.noticeRead"));
		params.add(new BasicNameValuePair("mid", "" + mid));
		params = NetCenter.paramEncrypt(params);
		HashMap<String, String> mMap = new HashMap<String, String>();
		for (int i = 0; i < params.size(); i++) {
			mMap.put(params.get(i).getName(), params.get(i).getValue());
		}

		JXVolleyRequest jsonObjectRequest = new JXVolleyRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						EventBus.getDefault().post(new NoticeNumEvt());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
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
