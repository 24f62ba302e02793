/*
 * Shows a map of other players' trees, grouped more finely as the zoom grows. initData sets up the
 * image loader and sends a first world request at zoom 3 around the coordinates in
 * ApplicationCotroller.plantSetting. It then sets up the map's traffic and my-location layers and
 * starts the location client, which polls every 1000 ms. The first location fix moves the map to
 * zoom 17. Each finished map move whose whole-number zoom differs from currentLevel requests new
 * data. The zoom band of the response decides which response type is parsed and stored: province,
 * city, area or friend list. initPlace then clears the map and adds one marker per entry. Every
 * request uses plantSetting's coordinates, not the map centre or the device fix.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.JXVolleyRequest;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.TreeFriendList;
import com.elbemex.jrc.plantgame.data.TreeWorldArea;
import com.elbemex.jrc.plantgame.data.TreeWorldCity;
import com.elbemex.jrc.plantgame.data.TreeWorldProvince;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TreeWorldAct extends NetActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationManager locationManager;
	private List<LatLng> locaions;

	/**
	 * Zoom of the last successful response; the map listener compares against it to skip a reload.
	 * It starts at 0, so the first finished move at any zoom above 0 triggers a fetch.
	 */
	private int currentLevel = 0;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;//定位图标
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	@Override
	protected int getLayoutId() {
		return R.layout.act_tree_world;
	}

	@Override
	protected void initView() {
		mMapView = (MapView)findViewById(R.id.mapMv);
		
	}
	/**
	 * Sets up the ImageLoader singleton with memory and disk caching and keeps a reference;
	 * getNearBy needs this reference, so this must run first.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		   .defaultDisplayImageOptions(defaultOptions)
		   .build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	ImageLoader imageLoader;
	@Override
	protected void initData() {
		initImageLoader();
		// Sent before mBaiduMap is assigned below; the response handler, which clears and draws on
		// mBaiduMap, runs later through the Volley queue.
		getTreeWorldInfo(3, (float)ApplicationCotroller.plantSetting.getLon(), (float)ApplicationCotroller.plantSetting.getLat());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setTrafficEnabled(true); //实时路况
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null)); //设置定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				return false;
			}
		});
		// This listener drives every reload after the first one.
		mBaiduMap.setOnMapStatusChangeListener(new MyOnMapStateusChangeListener());//设置地图状态监听
		// 开启定位功能
		mLocClient = new LocationClient(this); 
		// The listener is registered before start, so the first fix reaches it.
		mLocClient.registerLocationListener(myListenner); 
		LocationClientOption option = new LocationClientOption();  
		
		option.setOpenGps(true);// 打开gps  
		option.setCoorType("bd09ll"); // 设置坐标类型  
		option.setScanSpan(1000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		mLocClient.setLocOption(option);  
		mLocClient.start();
	}
	
	
	/**
	 * 初始化地点
	 */
	private void initPlace(int stage, int level) {
		// Clears all overlays first, so markers from the previous band don't pile up. Stage 1
		// draws provinces, 2 cities, 3 areas and 4 friends; any other stage leaves the map empty.
		mBaiduMap.clear();
		if (stage == 4) {
			getNearBy(level);
		} else if (stage == 3) {
			getArea(level);
		} else if (stage == 2) {
			getCity(level);
		} else if (stage == 1) {
			getProvince(level);
		}
		
	}
	private void getProvince(int level) {
		// Each entry is drawn as an inflated view showing user_num, turned into a bitmap and
		// placed at its lat/lon with zIndex equal to the zoom. lat and lon are strings; a bad
		// value throws inside the response handler, which shows a toast and keeps the markers
		// already added.
		for (int i = 0; i < treeWorldProvince.data.size(); i++) {

			View view = View.inflate(mContext, R.layout.icon_tree_word_num, null);
			
			TextView numTv = (TextView)view.findViewById(R.id.numTv);
			numTv.setText(treeWorldProvince.data.get(i).user_num);
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(view);
			double lat = Double.parseDouble(treeWorldProvince.data.get(i).lat);
			double lon = Double.parseDouble(treeWorldProvince.data.get(i).lon);
			LatLng llA = new LatLng(lat,lon); 
			if (bdA != null) {
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(level).draggable(true);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			}
		}
	}
	private void getCity(int level) {
		// Same drawing as getProvince, over the city entries.
		for (int i = 0; i < treeWorldCity.data.size(); i++) {

			View view = View.inflate(mContext, R.layout.icon_tree_word_num, null);
			TextView numTv = (TextView)view.findViewById(R.id.numTv);
			numTv.setText(treeWorldCity.data.get(i).user_num);
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(view);
			double lat = Double.parseDouble(treeWorldCity.data.get(i).lat);
			double lon = Double.parseDouble(treeWorldCity.data.get(i).lon);
			LatLng llA = new LatLng(lat,lon); 
			if (bdA != null) {
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(level).draggable(true);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			}
		}
	}
	private void getArea(int level) {
		// Same drawing as getProvince, over the area entries.
		for (int i = 0; i < treeWorldArea.data.size(); i++) {

			View view = View.inflate(mContext, R.layout.icon_tree_word_num, null);
			TextView numTv = (TextView)view.findViewById(R.id.numTv);
			numTv.setText(treeWorldArea.data.get(i).user_num);
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromView(view);
			double lat = Double.parseDouble(treeWorldArea.data.get(i).lat);
			double lon = Double.parseDouble(treeWorldArea.data.get(i).lon);
			
			LatLng llA = new LatLng(lat,lon); 
			if (bdA != null) {
				OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(level).draggable(true);
				Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			}
		}
	}
	private void getNearBy(int level) {
		// Each friend marker shows a head image loaded from NetCenter.SRCPATH plus headimgurl and
		// the friend's rank text, and is titled "1".
		for (int i = 0; i < treeFriendList.data.size(); i++) {
			BitmapDescriptor bdA;
			View view = View.inflate(mContext, R.layout.icon_tree_word_friend_back, null);
			String url = NetCenter.SRCPATH + treeFriendList.data.get(i).headimgurl;
			Log.e("jx", url);
			SmartImageView image = (SmartImageView)view.findViewById(R.id.headIv);
			imageLoader.displayImage(url, image);
			
			TextView gradeTv = (TextView)view.findViewById(R.id.gradeTv);
			gradeTv.setText(treeFriendList.data.get(i).user_rank_id);
			
			bdA = BitmapDescriptorFactory.fromView(view);
			double lat = Double.parseDouble(treeFriendList.data.get(i).lat);
			double lon = Double.parseDouble(treeFriendList.data.get(i).lon);
			LatLng llA = new LatLng(lat,lon); 
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(level).draggable(true);
			Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
	        //可设置是否拖动标注
	        mMarkerA.setDraggable(true);
	        //标注信息
        	mMarkerA.setTitle("1");  

		}
	}
	/**
	 * One cached response per zoom band; each stays null until the first successful response in
	 * its band.
	 */
	TreeWorldProvince treeWorldProvince;
	TreeWorldCity treeWorldCity;
	TreeWorldArea treeWorldArea;
	TreeFriendList treeFriendList;
	/**
	 * 获取树形世界信息
	 * @param level 地图缩放级别
	 * @param lon
	 * @param lat
	 */
	private void getTreeWorldInfo(final int level,float lon,float lat){
		
		// lon and lat arrive as floats, so they are sent with about seven significant digits of
		// the double settings.
		String url = NetCenter.BASEPATH;
		NetCenter netCenter = new NetCenter();
		List<NameValuePair> params = netCenter.getDefaultParams();
		params.add(new BasicNameValuePair("api_name", "pandora.tree.getTreeWorldInfo"));
		params.add(new BasicNameValuePair("level", "" +level));
		params.add(new BasicNameValuePair("lon", "" +lon));
		params.add(new BasicNameValuePair("lat", "" +lat));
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
							Gson gson = new Gson();
							if (code == 0) {
								// Set before the band check, so a zoom outside 3 to 19, such as 2
								// or 20, counts as loaded even though nothing is cleared or drawn.
								currentLevel = level;
								// Bands: 3 to 6 provinces, 7 to 8 cities, 9 to 11 areas, 12 to 19
								// friends. Example: zoom 10 parses TreeWorldArea and calls
								// initPlace(3, 10). The whole response is parsed, not only "data".
								if (level >= 3 && level <= 6) {
									Type type = new TypeToken<TreeWorldProvince>() {}.getType();
									// A null "data" skips initPlace, so the previous band's
									// markers stay on the map; only the friend band also shows a
									// toast.
									if (!JSONObject.NULL.equals(response.get("data"))) {
										treeWorldProvince = gson.fromJson(response.toString(), type);
										initPlace(1, level);
									}
								}else if (level > 6 && level <= 8) {
									Type type = new TypeToken<TreeWorldCity>() {}.getType();
									if (!JSONObject.NULL.equals(response.get("data"))) {
										treeWorldCity = gson.fromJson(response.toString(), type);
										initPlace(2, level);
									}
								}else if (level > 8 && level <= 11) {
									Type type = new TypeToken<TreeWorldArea>() {}.getType();
									if (!JSONObject.NULL.equals(response.get("data"))) {
										treeWorldArea = gson.fromJson(response.toString(), type);
										initPlace(3, level);
									}
								}else if (level > 11 && level <= 19) {
									if (!JSONObject.NULL.equals(response.get("data"))) {
										Type type = new TypeToken<TreeFriendList>() {}.getType();
										treeFriendList = gson.fromJson(response.toString(), type);
										initPlace(4, level);
									} else {
										showToast("附近没有好友");
									}
								}
								
							} else if (code == 40011){
								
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
	@Override
	protected void onDestroy() {
		// Stops the location client so no further fixes arrive, and destroys the map view.
		super.onDestroy();
		mBaiduMap = null;
		mMapView.onDestroy();
		mLocClient.stop();
		myListenner=null;
	}
	
	/**
	 * Created and started in initData; stopped in onDestroy.
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListenner = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
		    
			// The heading is always 100 degrees; accuracy is the fix's radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);  //配置和自定义定位图层，包括定位图层的显示模式，显示方向，以及更新定位数据
			// Only the first fix moves the map. Zoom 17 falls in the friend band, so when that
			// move finishes the map listener requests nearby friends.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
				mBaiduMap.animateMapStatus(u);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	
	}
	
	
	public class MyOnMapStateusChangeListener implements BaiduMap.OnMapStatusChangeListener {
		// 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			
		}
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			
		}
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			Log.e("jx", "" + mapStatus.zoom);
			// The float zoom is truncated. Example: 6.9 becomes 6 and stays in the province band,
			// and a reload happens only when the whole-number part changes.
			int z = (int)mapStatus.zoom;
			if (z != currentLevel) {
				getTreeWorldInfo((int)mapStatus.zoom, (float)ApplicationCotroller.plantSetting.getLon(), (float)ApplicationCotroller.plantSetting.getLat());
			}
		}
	}
}
