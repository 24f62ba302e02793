/*
 * Lists the installed non-system apps and lets the user toggle a white flag on each one, with the
 * flag kept through AppDao. onCreate builds AppInfo entries from the package manager and hands
 * them to the DAO. It then replaces the list with what syncData returns, and that list feeds both
 * the adapter and the click listener. The adapter paints a row white when its flag is 1 and grey
 * otherwise. A click flips the flag in memory, repaints the row and writes the new state by
 * package name. All of this loading runs inside onCreate on the main thread while the progress
 * dialog is shown.
 */
package com.elbemex.jrc.plantgame.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.data.AppBase;
import com.elbemex.jrc.plantgame.data.AppInfo;
import com.elbemex.jrc.plantgame.db.AppDao;

import java.util.ArrayList;
import java.util.List;

public class WhiteAppAct extends Activity {
	/**
	 * List shared by the adapter and the click listener; after onCreate it holds the objects
	 * returned by syncData, so their isWhite values drive row colors.
	 */
	private List<AppInfo> appInfos;
	private ListView appLv;
	private AppDao dao;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_whiteapp);
		pd= new ProgressDialog(this);
		pd.setMessage("请稍后");
		pd.show();
		appLv = (ListView) findViewById(R.id.appLv);
		appInfos = new ArrayList<AppInfo>();
		dao = new AppDao(this);
		// Flag 0 asks for no extra package details; only the label, icon and package name are read
		// below.
		List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(packageInfos.get(i).applicationInfo.loadLabel(getPackageManager()).toString());
			appInfo.setIcon(packageInfos.get(i).applicationInfo.loadIcon(getPackageManager()));
			appInfo.setPackageName(packageInfos.get(i).packageName);
			// 只保留用户应用，跳过系统应用
			if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				appInfos.add(appInfo);
			}
		}
		// The scanned list is written before syncData runs, and the list syncData returns replaces
		// appInfos.
		dao.addAppList(appInfos);
		List<AppBase> baseInfo = dao.getAppList();
		baseInfo.size();
		appInfos = dao.syncData(appInfos);
		// The adapter is attached only after the sync, so the first drawing already uses the
		// synced flags.
		appLv.setAdapter(new AppAdapter());
		 appLv.setOnItemClickListener(new AppItemOnClick());
		 pd.dismiss();
	}

	class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appInfos.size();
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
			// A new row is inflated on every call, so convertView is never reused.
			View view = View.inflate(WhiteAppAct.this, R.layout.item_app, null);
			ImageView appIcon = (ImageView) view.findViewById(R.id.appIconIV);
			TextView appName = (TextView) view.findViewById(R.id.appNameTv);
			appIcon.setImageDrawable(appInfos.get(position).getIcon());
			appName.setText(appInfos.get(position).getAppName());
			// 1 marks the app as white-listed; any other value, including 0, gives grey.
			if (appInfos.get(position).getIsWhite() == 1) {
				view.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.grey));
			}
			return view;
		}

	}
	
	class AppItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The toggle repaints the tapped row directly instead of notifying the adapter, then
			// persists the new state keyed by package name: 1 becomes 0 with false, anything else
			// becomes 1 with true.
			if(appInfos.get(position).getIsWhite()==1){
				view.setBackgroundColor(getResources().getColor(R.color.grey));
				appInfos.get(position).setIsWhite(0);
				dao.updateAppInfo(appInfos.get(position).getPackageName(), false);
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.white));
				appInfos.get(position).setIsWhite(1);
				dao.updateAppInfo(appInfos.get(position).getPackageName(), true);
			}			
		}
		
	}

	/**
	 * Has no body and is not called from this class.
	 */
	private void updateDatabase() {

	}
}
