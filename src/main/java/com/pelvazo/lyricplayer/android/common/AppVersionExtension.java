package com.pelvazo.lyricplayer.android.common;

/**
 * Provider of Android global application version
 *
 */
public class AppVersionExtension extends AppVersion
{
	/**
	 * Public no-argument constructor required by reflective creation in
	 * AppVersion.getPelvazoVersion.
	 */
	public AppVersionExtension() 
	{
		
	}
	
	@Override
	/**
	 * Get the name of the PelvaZo application in the Android components
	 */
	public String getPelvazoPackageName() {
		return "com.pelvazo.lyricplayer.android";
	}
}
