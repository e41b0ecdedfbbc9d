/*
 * On first open it creates the app_state table, with state_key as primary key plus a timestamp and
 * a blob. onUpgrade does nothing, so raising DATABASE_VERSION alone leaves the existing schema
 * unchanged.
 */
package com.pelvazo.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AppStateDbHelper extends SQLiteOpenHelper {

    public final static int DATABASE_VERSION = 1;
    
	public AppStateDbHelper( Context context, String name) {
        super(context, name, null , DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE 'app_state' (" +
        		"\"state_key\" STRING PRIMARY KEY NOT NULL," +
        		"\"timestamp\" LONG NOT NULL," +
        		"\"state\" BLOB NOT NULL);");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}
}
