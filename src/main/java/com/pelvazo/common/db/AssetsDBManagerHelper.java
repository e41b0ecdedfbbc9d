/*
 * Supplies DatabaseManager with SQL scripts read from the application's assets, and logs its
 * messages under one fixed tag.
 */
package com.pelvazo.common.db;

import android.content.Context;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetsDBManagerHelper implements DatabaseManager.Helper {

	private Context mContext;
	
	public AssetsDBManagerHelper(Context context){
		mContext = context;
	}
	
	@Override
	public InputStream getFileStream(String fileName) throws IOException {
		return mContext.getAssets().open(fileName);
	}

	@Override
	public boolean hasFile(String fileName) {
		String[] items;
		try {
			items = mContext.getAssets().list("");
		} catch (IOException e) {
			this.e("can not list asset files!", e);
			return false;
		}

		for(int k=0; k<items.length; ++k){
			if(fileName.equals(items[k])){
				// found!
				return true;
			}
		}

		return false;
	}

	@Override
	public void e(String message, Exception e){
		Log.e("AndroidDBManager", message, e);
	}

	@Override
	public void i(String message) {
		Log.i("AndroidDBManager", message);
	}

	@Override
	public void e(String message) {
		Log.e("AndroidDBManager", message);
	}

}
