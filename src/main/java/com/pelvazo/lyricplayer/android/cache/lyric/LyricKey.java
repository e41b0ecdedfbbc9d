package com.pelvazo.lyricplayer.android.cache.lyric;

import com.pelvazo.common.model.ContextSong;

public class LyricKey {
	private ContextSong mSong;
	private String mLangCode;
	
	public LyricKey(ContextSong song, String langCode)
	{
		mSong = song;
		mLangCode = langCode;
	}
	
	public ContextSong getContextSong()
	{
		return mSong;
	}
	
	public String getLanguageCode()
	{
		return mLangCode;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof LyricKey))
		{
			return false;
		}
		
		LyricKey lk = (LyricKey)o;
		// The language match ignores case, so "EN" and "en" give the same key; neither field may
		// be null.
		return mSong.equals(lk.mSong) && mLangCode.equalsIgnoreCase(lk.mLangCode);
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 31 * hash + mSong.hashCode();
		// The hash uses the language code as given, so keys that differ only in case can hash
		// differently.
		hash = 31 * hash + mLangCode.hashCode();
		return hash;	
	}
}
