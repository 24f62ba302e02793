/*
 * Opens pandora.db at version 1 and, on first open, creates tb_app with an autoincrement id, a
 * packageName column and an isWhite integer defaulting to 0, the table AppDao reads and writes.
 */
package com.elbemex.jrc.plantgame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PandoraSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "TheOneSQLiteOpenHelper";
	public static final String TB_APP = "tb_app";
	private static final String DB_NAME = "pandora.db";
	private static final int VERSION = 1;

	public PandoraSQLiteOpenHelper(Context context) {
		super(context,DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		db.execSQL("create table "+TB_APP+"(id integer primary key autoincrement,"+
				"packageName varchar(60),isWhite integer DEFAULT 0);");
	}

	/**
	 * Empty, so raising VERSION leaves an existing tb_app unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
