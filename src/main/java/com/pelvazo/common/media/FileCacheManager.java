/*
 * Maps integer cache types to directories under the external storage root and offers existence
 * checks, path building, prefix-based listing and deletion of cached files. Type-based lookups all
 * go through getCacheDirectoryByType, so each one rechecks that external storage is mounted and,
 * when asked, creates the directory. findFilesByMask first asks getCachedFilelist for an in-memory
 * list and lists the directory itself only when that returns null, which the base version always
 * does. deleteFiles calls invalidateCacheFileList after each removal, so a subclass keeping such a
 * list can drop it. The mode, clean-up type and clean-up value fields are state for subclasses to
 * read, and cleanUp does nothing here.
 */
package com.pelvazo.common.media;

import android.os.Environment;

import com.pelvazo.common.exception.FileCacheException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements a generic cache for storing files in the file system.
 * 
 */
public class FileCacheManager {
	
	// cache root directory
	public static final int CACHE_ROOT = 0;
	
	// cache type for common images 
	public static final int CACHE_COMMON_IMAGES = 1;
	
	// cache type for album art images
	public static final int CACHE_ALBUMART = 2;
	
	
	/**
	 * Message texts passed to FileCacheException, one for each kind of failure raised below.
	 */
	protected static final String E_NO_EXTERNAL_STORAGE = "No external storage is present.";
	
	protected static final String E_INVALID_PARAMETER = "Invalid method's parameter.";
	
	protected static final String E_CACHE_CANNOT_BE_CREATED = "Cache directory could not be created.";
	
	protected static final String E_INVALID_FILE_CONTENT = "Invalid file content.";
	
	protected static final String E_INVALID_CACHE_TYPE = "Invalid cache type.";
	
	protected static final String E_INVALID_CACHE_PATH = "Invalid cache path.";	
	
	
	// cache modes
	public static final int CACHE_MODE_LFU = 0;
	
	/**
	 * Mode values stored in mCacheMode; in ImageCacheManager only FIFO leads cleanUp to delete
	 * anything.
	 */
	public static final int CACHE_MODE_LRU = 1;
	
	public static final int CACHE_MODE_FIFO = 2;
	
	
	// cache "clean up" types
	public static final int CACHE_CLEANUP_TYPE_COUNT = 0;
	
	/**
	 * Values stored in mCacheCleanUpType; with the count type, one clean-up deletes at most
	 * mCacheCleanUpValue files.
	 */
	public static final int CACHE_CLEANUP_TYPE_SIZE = 1;		
	
	
	/**
	 * Relative to the external storage directory. The other two directories are nested inside this
	 * one, so any path under them also starts with this root prefix.
	 */
	private static final String CACHE_DIRECTORY_ROOT = "/PelvaZo/cache"; // cache root directory
	
	private static final String CACHE_DIRECTORY_COMMON_IMAGES = CACHE_DIRECTORY_ROOT + "/common/images"; // common images
	
	private static final String CACHE_DIRECTORY_AlBUMART = CACHE_DIRECTORY_ROOT + "/albumart"; // album art images	
	
	/**
	 * Current cache mode.
	 */
	protected int mCacheMode = CACHE_MODE_LFU;
	
	/**
	 * "Clean up" type.
	 */
	protected int mCacheCleanUpType = CACHE_CLEANUP_TYPE_COUNT;
	
	/**
	 * Default number of files removed by a count based "clean up". 
	 */
	protected static final int CACHE_CLEANUP_BY_COUNT_DEFAULT_VALUE = 10;
	
	/**
	 * Default value for a size based "clean up".
	 */
	protected static final int CACHE_CLEANUP_BY_SIZE_DEFAULT_VALUE = 1024 * 100;
	
	/**
	 * "Clean up" value.
	 */
	protected int mCacheCleanUpValue = CACHE_CLEANUP_BY_COUNT_DEFAULT_VALUE;
	
	
	
	// ****************************************************************************************************************
	public FileCacheManager() {
		
	}
	
	
	/**
	 * Checks, if there is already a file with the specified name in the cache.
	 * 
	 * @param absolutePath must be specified
	 * @return
	 * @throws FileCacheException
	 */
	public boolean isFileCached(String absolutePath) throws FileCacheException {
		// Null is rejected with an exception rather than answered with false.
		if (absolutePath == null){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		boolean result = false;
		// isCachePath never returns false: it returns true or throws E_INVALID_CACHE_PATH, which
		// propagates. So false here means only that an in-cache path has no file.
		if (isCachePath(absolutePath)){
			result = new File(absolutePath).exists();
		}
		return result;
	}	
	
	/**
	 * Checks, if there is already a file with the specified name in the cache.
	 * 
	 * @param fileName
	 * @param cacheType
	 * @return
	 * @throws FileCacheException
	 */
	public boolean isFileCached(String fileName, int cacheType) throws FileCacheException {
		if (fileName == null){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}		
		boolean result = false;
		// Unlike the path overload, failures here (unknown type, storage not mounted) are
		// swallowed and reported as not cached. Passing false avoids creating a missing directory
		// just to answer the check.
		try {
			String cacheDirectory = getCacheDirectoryByType(cacheType, false);
			File file = new File(cacheDirectory + "/" + fileName);
			result = file.exists();
		} catch (FileCacheException e) {
			// do nothing
		}
		return result;
	}
	
	/**
	 * Checks, if the external storage is mounted.
	 * 
	 * @return false if external storage is not available. 
	 */
	private boolean isExternalStorageMounted(){
		boolean result = false;
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
		// unavailable.
		String status = Environment.getExternalStorageState();
		result = status.equals(Environment.MEDIA_MOUNTED); //"mounted"
		return result;
	}
	
	/**
	 * Checks, if a file with the specified path can be located under the cache directory.
	 * 
	 * @param absolutePath
	 * @return
	 * @throws FileCacheException
	 */
	private boolean isCachePath(String absolutePath) throws FileCacheException {
		boolean result = false;
		// Matching is by string prefix only. The root comes first and contains the other two, so
		// it decides for every cache path. For example, with storage at /sdcard,
		// /sdcard/PelvaZo/cache/albumart/a.jpg matches on the root prefix.
		String[] cacheDirectories = {CACHE_DIRECTORY_ROOT, CACHE_DIRECTORY_AlBUMART, CACHE_DIRECTORY_COMMON_IMAGES};
		for (String dir : cacheDirectories) {
			if (absolutePath.startsWith(Environment.getExternalStorageDirectory() + dir)){
				result = true;
				break;
			}
		}
		if (!result){
			throw new FileCacheException(E_INVALID_CACHE_PATH);
		}
		return result;
	}
	
	/**
	 * Determines the full path to the cache directory, according to the specified <code>cacheType</code>.
	 * If<code>required</code> parameter is <code>true</code>, then cache direcotry will be automatically created,
	 * 
	 * @param cacheType
	 * @param required
	 * @return
	 * @throws FileCacheException
	 */
	protected String getCacheDirectoryByType(int cacheType, boolean required) throws FileCacheException{
		String dir = null;
		// An unknown type number throws before the storage state is read.
		switch (cacheType) {
			case CACHE_ROOT:
				dir = CACHE_DIRECTORY_ROOT;
				break;
			case CACHE_COMMON_IMAGES:
				dir = CACHE_DIRECTORY_COMMON_IMAGES;
				break;
			case CACHE_ALBUMART:
				dir = CACHE_DIRECTORY_AlBUMART;
				break;
			default:
				throw new FileCacheException(E_INVALID_CACHE_TYPE);
		}
		String result = null;
		// The storage state is read on every call rather than remembered.
		if (!isExternalStorageMounted()){
			throw new FileCacheException(E_NO_EXTERNAL_STORAGE);
		}
		else
		{
			result = Environment.getExternalStorageDirectory() + dir;
			File cacheDirectory = new File(result);
			// With required false, a missing directory is still returned as a path, so callers
			// must check that it exists. mkdirs also creates the PelvaZo and cache parents.
			if (!cacheDirectory.exists() && required){
				if (!cacheDirectory.mkdirs()){
					throw new FileCacheException(E_CACHE_CANNOT_BE_CREATED);
				}
			}
		}
		return result;
	}
	
	/**
	 * Gets a full list of files from the specified <code>cacheType</code> and returns an array of all files, that start with the specified <code>mask</code>.
	 * 
	 * @param mask If <code>mask</code> is a valid string, then only file names that start with this string are being matched. 
	 * If <code>mask</code> is <code>null</code> or <code>""</code>, then full list of files will be returned.
	 * @param cacheType Must be a valid integer. See <code>CACHE_</code>x static constants.
	 * @return
	 * @throws FileCacheException 
	 */
	protected String[] findFilesByMask(final String mask, int cacheType) throws FileCacheException {
		// getCacheDirectoryByType either returns a string or throws, so this null check does not
		// trigger on its result.
		String directory = getCacheDirectoryByType(cacheType, false);
		if (directory == null){
			return null;
		}
		// A subclass list takes precedence. From it, no match yields null, while the directory
		// branch below can return an empty array.
		String[] fileList = getCachedFilelist(cacheType);
		if (fileList != null){
			List<String> results = new ArrayList<String>();
			for (String fileName : fileList) {
				if (fileName.startsWith(mask)){
					results.add(fileName);						
				}				
			}
			return results.size() == 0 ? null : results.toArray(new String[results.size()]);
		}
		File cacheDirectory = new File(directory);
		// A directory that does not exist is reported as null, not as an error, because required
		// was false above.
		if (!cacheDirectory.exists()){
			return null;
		}		
		
 		FilenameFilter filter = new FilenameFilter() {  
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(mask);
			}
		};		
		
		String[] results = null;
		// A null or empty mask lists every entry, subdirectories included. File.list returns null
		// if the listing fails.
		if (mask == null || mask.length() == 0){
			results = cacheDirectory.list();
		}
		else
		{
			results = cacheDirectory.list(filter);
		}
		return results;
	}
	
	/**
	 * Loads a complete cache file list from the file system into the memory 
	 * and returns a list of files from the specified <code>cacheType</code>.
	 * 
	 * <code>null</code> is returned by default. Should be overridden in child classes. 
	 */
	protected String[] getCachedFilelist(int cacheType) {
		// Returning null sends findFilesByMask to the directory listing branch.
		return null; // base version doesn't use this method
	}
	
	/**
	 * Flags the current cache file list as expired.
	 */
	protected void invalidateCacheFileList() {
		// do nothing by default
	}
	
	/**
	 * Gets a full absolute file path from the specified relative path.
	 * 
	 * @param fileName must be specified.
	 * @return
	 * @throws FileCacheException
	 */
	protected String getAbsolutePath(String fileName, int cacheType) throws FileCacheException{
		if (fileName == null){
			throw new FileCacheException(E_INVALID_PARAMETER);
		}
		// Passing true means computing a path, even for lookup or deletion, may create the cache
		// directory as a side effect.
		String directory = getCacheDirectoryByType(cacheType, true);
		if (directory == null){
			return null;
		}
		return directory + "/" + fileName;
	}
	
	/**
	 * Looks for files that match the specified mask and delets them.
	 * 
	 * @param mask
	 * @param cacheType
	 */
	protected void deleteFiles(String mask, int cacheType){
		// Every lookup failure ends quietly. The method reports nothing back, and a file that
		// fails to delete is passed over without notice.
		String[] fileNames = null;
		try {
			fileNames = findFilesByMask(mask, cacheType);
			if (fileNames == null){
				return;
			}
		} catch (FileCacheException e) {
			// do nothing
			return;
		}
		
		for (String fileName : fileNames) {
			try {
				String path = getAbsolutePath(fileName, cacheType);
				if (path == null){
					continue;
				}
				File file = new File(path);
				// invalidateCacheFileList runs after each delete whatever delete returned, so a
				// kept list is flagged whenever a removal was attempted.
				if (file.exists()){
					file.delete();
					invalidateCacheFileList();
				}
			} catch (FileCacheException e) {
				// do nothing
				continue;
			}
		}
	}
	
	/**
	 * A no-op hook. ImageCacheManager overrides it and calls it after a failed write.
	 */
	protected void cleanUp() {
		
	}
}
