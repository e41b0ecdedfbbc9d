/*
 * Exposes the data and external storage root paths and reports the free bytes for a given path.
 */
package com.pelvazo.common.util;

import android.os.Environment;
import android.os.StatFs;

public class FileSystemHelper {

	public static final String STORAGE_DATA = Environment.getDataDirectory().getAbsolutePath();
	public static final String STORAGE_EXTERNAL_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	public long getFreeSpaceInBytes(String targetDir){
		StatFs stat = new StatFs(targetDir);
		// Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, beyond int range.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
	
}
