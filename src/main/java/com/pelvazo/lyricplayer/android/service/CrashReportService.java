/*
 * Gives the crash-report base service a device id and an app version, both read from the
 * application object, which is cast to LyricPlayerLib.
 */
package com.pelvazo.lyricplayer.android.service;

import com.pelvazo.common.service.AbsCrashReportService;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

public class CrashReportService extends AbsCrashReportService{
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getDeviceId_2() {
		return getLyricPlayer().getDeviceId_2();
	}

	@Override
	protected String getSoftwareVersion() {
		return getLyricPlayer().getAppVersion();
	}

	private LyricPlayerLib getLyricPlayer()
	{
		return (LyricPlayerLib)getApplication();
	}

}
