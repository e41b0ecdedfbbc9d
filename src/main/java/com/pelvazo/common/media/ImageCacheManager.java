/*
 * Stores scaled copies of images in the common-images cache directory. Each copy is named by the
 * hex hash of its source path plus its width and height, so one source can have several cached
 * sizes. get looks up that name and decodes the file; if the copy is missing, it can call put to
 * decode, scale and write it, then recurse once with autoScaleAndKeep false. The bitmap overload
 * of put writes through tryToPut, and on failure runs cleanUp and tries once more. In FIFO mode,
 * which the constructor selects, cleanUp deletes the files with the oldest modification times, up
 * to mCacheCleanUpValue of them.
 */
package com.pelvazo.common.media;

import android.graphics.Bitmap;

import com.pelvazo.common.exception.FileCacheException;
import com.pelvazo.common.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Implements an interface to a cache manager for storing cached images in the file system.
 * 
 */
public class ImageCacheManager extends FileCacheManager{
		
	/**
	 * Used for composing a file name in the cache.
	 */
	private static final String DIVIDER_META = "-";
	
	/**
	 * Used for composing dimensions sign in the name of a cache file.
	 */
	private static final String DIVIDER_DIMENSIONS = "x";
		
	
	// ****************************************************************************************************************	
	public ImageCacheManager() {
		// Selects FIFO so that cleanUp reaches cleanUpFIFO and deletes the oldest files.
		mCacheMode = CACHE_MODE_FIFO;
	}
	
	
	/**
	 * Returns a previously cached Bitmap that corresponds to the specified <code>originalFilePath</code>
	 * and has specified <code>width</code> and <code>height</code> or <code>null</code> if no such file exist in the cache. 
	 * 
	 * @param originalFilePath Non-<code>null</code> <code>String</code> is required.
	 * @param width Non-<code>0</code> integer is required.
	 * @param height Non-<code>0</code> integer is required.
	 * @param autoScaleAndKeep If <code>true</code>, then attempts to return a scaled copy of the original Bitmap
	 * by its corresponding file path and starting from the current cache mode.
	 * @return
	 * @throws FileCacheException
	 */
	public Bitmap get(String originalFilePath, int width, int height, boolean autoScaleAndKeep) throws FileCacheException {
		if (originalFilePath == null || width == 0 || height == 0){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		Bitmap result = null;
		// For example, a source path whose hashCode is 0x1a2b, at 100 by 80, gives the name
		// 1a2b-100x80.
		String cached = getCachedFileName(originalFilePath, width, height);		
		// isFileCached swallows storage errors and returns false, so an unmounted card falls
		// through to the put branch, where getAbsolutePath throws.
		if (isFileCached(cached, CACHE_COMMON_IMAGES)){
			String path = getAbsolutePath(cached, CACHE_COMMON_IMAGES);
			result = path == null ? null : BitmapUtil.decode565(path);
		}
		else
		{
			// The recursive call passes false, so it cannot re-enter put. It decodes the file just
			// written rather than reusing the bitmap scaled inside put.
			if (autoScaleAndKeep && put(originalFilePath, width, height)){
				result = get(originalFilePath, width, height, false);
			}
		}
		return result;
	}
	
	/**
	 * Automatically decodes and scals a Bitmap specified by <code>absolutePath</code> and saves it in cache as a copy.
	 * 
	 * @param absolutePath Non-<code>null</code> <code>String</code> required.
	 * @param width
	 * @param height
	 * @return
	 * @throws FileCacheException
	 */
	public boolean put(String absolutePath, int width, int height) throws FileCacheException {
		if (absolutePath == null || width == 0 || height == 0){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		// A decode failure is returned as false, not thrown.
		Bitmap bitmap = BitmapUtil.decode565AndScale(absolutePath, width, height);
		if (bitmap == null){
			return false;
		}
		String fileName = getCachedFileName(absolutePath, width, height);
		if (fileName == null){
			return false;
		}
		// getAbsolutePath creates the common-images directory if it is missing.
		String fullPath = getAbsolutePath(fileName, CACHE_COMMON_IMAGES); // we don't create cache sub-directories
		if (fullPath == null){
			return false;
		}
		FileOutputStream fos = null;
	    try {
	    	fos = new FileOutputStream(new File(fullPath));
	        // Always written as JPEG at quality 100. Unlike the bitmap overload, a failed write
	        // here does not trigger cleanUp.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.flush();
	    } catch (Exception e) {
	    	// Returning inside the catch still runs the finally block, which closes the stream.
	    	return false;
	    } finally{
	        try { if (fos != null) fos.close(); }
	        catch(IOException ioe) { /* ignore */ }
	    }	    
	    return true;
	}
	
	/**
	 * Allows to save a copy of a Bitmap in the cache.
	 * 
	 * @param originalAbsolutePath Non-<code>null</code> <code>String</code> is required.
	 * If <code>originalAbsolutePath</code> is <code>null</code>, then an exception will be raised.
	 * @param bitmap
	 * @return
	 * @throws FileCacheException
	 */
	public boolean put(String originalAbsolutePath, Bitmap bitmap) throws FileCacheException {
		if (originalAbsolutePath == null || bitmap == null){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		
		// The name uses the bitmap's own dimensions, so get finds this copy only when asked for
		// exactly these sizes.
		String fileName = getCachedFileName(originalAbsolutePath, bitmap.getWidth(), bitmap.getHeight());
		if (fileName == null){
			return false;
		}
		String path = getAbsolutePath(fileName, CACHE_COMMON_IMAGES); // we don't create cache sub-directories
		if (path == null){
			return false;
		}
		
		boolean result = false;
		// A first failure triggers one clean-up and one retry; if the retry also fails, false is
		// returned.
		if (tryToPut(path, bitmap)){
			result = true;
		}
		else
		{
			// only clean-up will make this again possible
			cleanUp(); 
			result = tryToPut(path, bitmap);  
		}		
		return result;
	}
	
	/**
	 * Writes JPEG at quality 80. The result becomes true only after compress and flush complete
	 * without throwing; the boolean that compress returns is not checked.
	 */
	private boolean tryToPut(String fileAbsolutePath, Bitmap bitmap){
		boolean result = false;
		FileOutputStream fos = null;
		try {
	    	fos = new FileOutputStream(new File(fileAbsolutePath));
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        fos.flush();
		    result = true;
	    } catch (Exception e) {
	    	// do nothing
	    } finally{
	        try { if (fos != null) fos.close(); }
	        catch(IOException ioe) { /* ignore */ }
	    }		
	    return result;
	}
		
	/**
	 * Composes and returns a unique name for a cached file.
	 * 
	 * @param absoluteFilePath
	 * @param width
	 * @param height
	 * @return
	 * @throws FileCacheException
	 */
	private String getCachedFileName(String absoluteFilePath, int width, int height) throws FileCacheException {
		if (absoluteFilePath == null || width == 0 || height == 0){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		// Distinct paths with equal String.hashCode values map to the same name. No extension is
		// added, so files are found only by this exact name.
		String fileName = getHashedPart(absoluteFilePath);
		fileName += DIVIDER_META + width + DIVIDER_DIMENSIONS + height; // don't add extension
		return fileName;
	}
	
	private String getHashedPart(String originalFilePath){
		return Integer.toHexString(originalFilePath.hashCode());
	}
	
	
	/**
	 * Cleans up the cache using the current "clean up" type.
	 */
	@Override
	protected void cleanUp() {
		// Only FIFO reaches a deleting routine; with any other mode the cache is left unchanged.
		switch (mCacheMode) {
			case CACHE_MODE_FIFO:
				cleanUpFIFO();
				break;
			case CACHE_MODE_LFU:
				// TODO: implement
				break;				
		}
	}
	
	/**
	 * Gets a list of files from cache and removes them according to the specified <code>mCacheCleanUpType</code>.
	 */
	private void cleanUpFIFO() {
		String[] fileNames = null;
		try {
			// A null mask, together with getCachedFilelist not being overridden here, means the
			// whole directory listing is returned.
			fileNames = findFilesByMask(null, CACHE_COMMON_IMAGES);
			if (fileNames == null){
				return;
			}
		} catch (FileCacheException e) {
			// do nothing
			return;
		}
		
		// sorted by modification time, oldest first
		TreeMap<String, String> cachedFiles = new TreeMap<String, String>();
		for (String fileName : fileNames) {
			try {
				String path = getAbsolutePath(fileName, CACHE_COMMON_IMAGES);
				File file = new File(path);
				// Subdirectories and other non-files are left out.
				if (!file.isFile()){
					continue;
				}				
				cachedFiles.put(String.format(Locale.US, "%020d", file.lastModified()) + path, path);
			} catch (FileCacheException e) {
				// do nothing
				continue;
			}
		}
		
		// With the default value 10 and 25 files, the 10 oldest are deleted. A failed delete still
		// counts toward the limit.
		switch (mCacheCleanUpType) {
			case CACHE_CLEANUP_TYPE_COUNT:
				Collection<String> fileList = cachedFiles.values();
				Iterator<String> iter = fileList.iterator();
				int index = 0;
				while (index < mCacheCleanUpValue && iter.hasNext()){
					String path = iter.next();
					File file = new File(path);
					file.delete();
					index++;
				}
				break;
		}									
	}
	
}
