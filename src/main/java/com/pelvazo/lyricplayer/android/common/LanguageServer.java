/*
 * Supplies the app-specific parts the shared language server base needs: one lazily created
 * instance, the default language description taken from string resources, and the private
 * preferences file the base reads and writes.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.common.server.AbsLanguageServer;
import com.pelvazo.lyricplayer.android.R;

public class LanguageServer extends AbsLanguageServer
{
	static private LanguageServer mInstance = null;

	/**
	 * Only the first call creates the instance; later calls ignore ctx and return the same object.
	 */
	static public LanguageServer getInstance(Context ctx)
	{
		if (mInstance == null)
			mInstance = new LanguageServer(ctx);
		return mInstance;
	}

	protected LanguageServer(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected String getDefaultLanguageDesc()
	{
		return getContext().getString(R.string.songs_native_lang);

	}

	@Override
	protected SharedPreferences getSharedPreferences()
	{
		// SystemMessageFetcher opens the same private preferences file to record which system
		// messages have been read.
		return getContext().getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
	}
}
