package com.pelvazo.lyricplayer.android.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvazo.lyricplayer.android.R;

/**
 * Interface for custom version methods
 * 
 */
public abstract class AppVersion 
{	
    /**
     * BUILD_TAG is built from this value, so changing it also changes the tag, e.g. "109" gives
     * "PelvaZo_snapshot_109".
     */
    public static final String BUILD_NUMBER = "109";
    public static final String BUILD_TAG = "PelvaZo_snapshot_" + BUILD_NUMBER;
    public static final String BUILD_ID = "debug";
    
	/**
	 * Get the package name for the main Pelvazo client
	 */
	public abstract String getPelvazoPackageName();
	
	
	/**
	 * Get the version information for the package containing the given component class.
	 * @param packageClass A class of the package to look up
	 * @return The version string (or "unknown" if it cannot be retrieved)
	 */
	public static String getVersionName(Context context, Class<?> packageClass) {
		// Only the package name of the component is used; the class just locates which package to
		// query.
		ComponentName comp = new ComponentName(context, packageClass);
		return getVersionName(context, comp.getPackageName());
	}
	
	/**
	 * Get the version information for an arbitrary Android package.
	 * @param packageNameStr The package name to look up
	 * @return The version string (or "unknown" if it cannot be retrieved)
	 */
	public static String getVersionName(Context context, String packageNameStr)
	{
		String versionNameStr = null;
		
		/*
		 * Try to look up the version string
		 */
		try {
			PackageManager pm = context.getPackageManager();
			// Flags of 0 request the basic PackageInfo, which is enough for versionName.
			PackageInfo pkgInfo = pm.getPackageInfo(packageNameStr, 0);
			// versionName may be null when the package declares none, so callers can receive null
			// as well as the localized unknown text.
			versionNameStr = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Only a missing package falls back to the "unknown" resource; other exceptions
			// propagate.
			versionNameStr = context.getString(R.string.unknown);
		}
		
		return versionNameStr;
	}
	
	
	/**
	 * Get the version of the system in which this application executes
	 */
	public static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the version of the package named by AppVersionExtension rather than of the calling
	 * package.
	 */
	public static String getPelvazoVersion(Context context) {
		
		String pelvazoVersion = "";
		
		try 
		{
			// The implementation is resolved by name at run time, and it needs a public
			// no-argument constructor for newInstance.
			Class<?> factoryClass = Class.forName("com.pelvazo.lyricplayer.android.common.AppVersionExtension");
			AppVersion ver = (AppVersion)factoryClass.newInstance();
			
			pelvazoVersion = getVersionName(context, ver.getPelvazoPackageName());
		} 
		catch (Exception e) 
		{
			// Any failure, including a lookup failure thrown from getVersionName, becomes an
			// AssertionError with no cause.
			throw new AssertionError();
		}

		return pelvazoVersion;
	}
}
