/*
 * Keeps a per-package whitelist flag in the tb_app table of PandoraSQLiteOpenHelper's database.
 * addAppList adds a row for each package not yet stored, getAppList reads every row back,
 * updateAppInfo sets one package's flag and checkIsWhite reads it, treating an unknown package as
 * white. syncData runs checkIsWhite over a list to mark its entries.
 */
package com.elbemex.jrc.plantgame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elbemex.jrc.plantgame.data.AppBase;
import com.elbemex.jrc.plantgame.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppDao {
	private PandoraSQLiteOpenHelper helper;
	public AppDao(Context context) {
		this.helper = new PandoraSQLiteOpenHelper(context);
	}
	
	public List<AppBase> getAppList(){
		List<AppBase> applist = new ArrayList<AppBase>();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows come back newest first, since id is an autoincrement key that rises with each
		// insert.
		Cursor cursor = db.query(PandoraSQLiteOpenHelper.TB_APP, new String[]{"packageName","isWhite"}, null, null, null, null, "id desc");
		while(cursor.moveToNext()){
			AppBase appBase = new AppBase();
			appBase.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
			appBase.setIsWhite(cursor.getInt(cursor.getColumnIndex("isWhite")));
			applist.add(appBase);
		}
		cursor.close();
		return applist;
	}
	
    public boolean addAppList(List<AppInfo> appInfos){
        SQLiteDatabase db = helper.getWritableDatabase();
        // The stored list is read once, before the loop, so rows inserted in this call are not
        // seen by later checks here; a package listed twice in appInfos is inserted twice.
        List<AppBase> dbApps = getAppList();
        for(AppInfo appInfo : appInfos){
        	boolean isNew = true;
        	for(AppBase appbase : dbApps){
        		if(appbase.getPackageName().equals(appInfo.getPackageName())){
        			isNew = false;
        			break;
        		}
        	}
        	if(isNew){
        		// Only packageName is written, so a new row takes the column default isWhite 0.
        		ContentValues value = new ContentValues();
        		value.put("packageName", appInfo.getPackageName());
        		db.insert(PandoraSQLiteOpenHelper.TB_APP, null, value);
        	}
        }
        return true;
    }
    
    /**
     * Sets isWhite to 1 on entries whose package checks white and leaves the rest as they are, so
     * it never clears a flag; the same list object is returned.
     */
    public List<AppInfo> syncData(List<AppInfo> appInfos){
    	for(int i=0;i<appInfos.size();i++){
    		if(checkIsWhite(appInfos.get(i).getPackageName())){
    			appInfos.get(i).setIsWhite(1);
    		}
    	}
    	return appInfos;
    }
    
	/**
     * 更新应用的白名单状态
     * @param packageName
     * @param isWhite
     * @return
     */
    public boolean updateAppInfo(String packageName,boolean isWhite){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isWhite", isWhite?1:0);
        // result is the number of matched rows, so false means no row holds that package.
        int result = db.update(PandoraSQLiteOpenHelper.TB_APP, values, "packageName=?", new String[]{packageName});
        if(result > 0)
            return true;
        else
            return false;
    }
    
    // 表中没有该应用的记录时视为白名单
    public boolean checkIsWhite(String packageName){
    	 SQLiteDatabase db = helper.getWritableDatabase();
    	 Cursor cursor = db.query(PandoraSQLiteOpenHelper.TB_APP, new String[]{"packageName","isWhite"}, "packageName=?", new String[]{String.valueOf(packageName)}, null, null, null);
         boolean isWhite;
         if(cursor.getCount() == 0){
         	isWhite = true;
         }else{
         	cursor.moveToFirst();
         	int isWhiteValue = cursor.getInt(cursor.getColumnIndex("isWhite"));
         	isWhite = (isWhiteValue==1)?true:false;
         }
         cursor.close();
         return isWhite;
    }
    
}
