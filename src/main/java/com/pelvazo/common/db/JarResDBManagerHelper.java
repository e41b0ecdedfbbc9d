/*
 * Supplies DatabaseManager with SQL scripts loaded as class-path resources named mPath plus the
 * file name, and logs under one fixed tag.
 */
package com.pelvazo.common.db;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class JarResDBManagerHelper implements DatabaseManager.Helper {
	protected String mPath;
	
	public JarResDBManagerHelper(){
		this("/resources/");
	}
	
	/**
	 * The path is joined to the file name without a separator, so it must end with "/". A path
	 * that starts with "/" is resolved from the class-path root; otherwise it is resolved relative
	 * to this class's package.
	 */
	public JarResDBManagerHelper(String path){
		mPath = path;
	}
	
	@Override
	public InputStream getFileStream(String fileName) throws IOException {
		// Class.getResourceAsStream returns null, and throws nothing, when the resource is
		// missing.
		InputStream schemaStream = this.getClass().getResourceAsStream(mPath + fileName);
		return schemaStream;
	}

	@Override
	public boolean hasFile(String fileName) {
		URL res = this.getClass().getResource(mPath + fileName);
		return res != null;
	}

	@Override
	public void e(String message, Exception e) {
		Log.e("JarResDBManagerHelper", message, e);
	}

	@Override
	public void i(String message) {
		Log.i("JarResDBManagerHelper", message);
	}

	@Override
	public void e(String message) {
		Log.e("JarResDBManagerHelper", message);
	}

}
