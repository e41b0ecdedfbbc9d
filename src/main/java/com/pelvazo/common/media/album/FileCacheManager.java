/*
 * Stores album art as PNG files in an albumart folder on external storage, two files per request.
 * One file, named by the full-size cache id, holds the source image; the other, named by the cache
 * id, holds a copy scaled to the request. scaleAndWriteToCache writes the source, decodes it back
 * scaled and writes that copy. readFromCache prefers the scaled file and otherwise rebuilds it
 * from the full-size file. isCached looks only for the full-size file.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvazo.common.Log;
import com.pelvazo.common.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCacheManager {
	
	public FileCacheManager() {
		// Creates the folder up front, and each write does it again in case the folder was removed
		// meanwhile.
		new File(getAlbumArtPath()).mkdirs();
	}
	
	/*
	 * interface
	 */
	
	public boolean isExactSizeCached(final AlbumArtRequest request) {
		return new File(getPath(request)).exists();
	}
	
	public boolean isCached(final AlbumArtRequest request) {
		return new File(getPathForMaxSize(request)).exists();
	}
	
	public Bitmap scaleAndWriteToCache(final AlbumArtRequest request, final Bitmap bitmap) {
		FileOutputStream fos = null;
        try {
        	new File(getAlbumArtPath()).mkdirs();
            File file = new File(getPathForMaxSize(request));
            fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush();
			
			// Both target dimensions use the smaller side: for a 200x120 request, scaleSize is 120
			// and the decode targets 120x120.
			int scaleSize = (request.getWidth() < request.getHeight()) ? request.getWidth() : request.getHeight();
			Bitmap scaledBM = BitmapUtil.decode565AndScale(getPathForMaxSize(request), scaleSize, scaleSize);
			// If the decode yields null, writeToCache catches and logs the resulting exception,
			// and this method then returns that null.
			writeToCache(request, scaledBM);
			return scaledBM;
		} catch(Exception e) {
			Log.e(this.getClass().getName(), "Error caching full size bitmap", e);
		} finally {
			try { if(fos != null) fos.close(); } catch(IOException ignore) {}
        }
        // Reached only after an exception was caught above.
        return null;
	}
		
	public void writeToCache(final AlbumArtRequest request, final Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
        	new File(getAlbumArtPath()).mkdirs();
            File file = new File(getPath(request));
            fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush();
        } catch(Exception e) {
			Log.e(this.getClass().getName(), "Error caching bitmap", e);
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { }
            }
        }
	}
	
	public Bitmap readFromCache(final AlbumArtRequest request) {
		final Bitmap ret;
		// A scaled file that already exists is decoded as is, with no resizing.
		if(isExactSizeCached(request)) {
			ret = BitmapUtil.decode565(getPath(request));
		} else {
			int scaleSize = (request.getWidth() < request.getHeight()) ? request.getWidth() : request.getHeight();
			ret = BitmapUtil.decode565AndScale(getPathForMaxSize(request), scaleSize, scaleSize);
			if(ret == null) {
				// Deleting an unreadable full-size file makes isCached false, so the next fetch
				// goes on to the media store or network instead of failing here again.
				new File(getPathForMaxSize(request)).delete();
			} else {
				writeToCache(request, ret);
			}
		}
		return ret;
	}
	
	/*
	 * private
	 */
	
	private String getAlbumArtPath() {
		// Rooted at the external storage directory, so it depends on that storage being mounted.
		return Environment.getExternalStorageDirectory() + "/albumart";
	}
	
	private String getPath(final AlbumArtRequest request) {
		return new StringBuilder(getAlbumArtPath()).append("/").append(request.getCacheId()).toString();
	}
	
	private String getPathForMaxSize(final AlbumArtRequest request) {
		return new StringBuilder(getAlbumArtPath()).append("/").append(request.getFullSizeCacheId()).toString();
	}
	
}
