/*
 * Identifies one cached lyric by context song and language code, treating codes that differ only
 * in letter case as the same key in both equals and hashCode.
 */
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
		// Both fields are dereferenced, so a key must be built with a non-null song and language
		// code.
		return mSong.equals(lk.mSong) && mLangCode.equalsIgnoreCase(lk.mLangCode);
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 31 * hash + mSong.hashCode();
		// The hash folds the case of the language code, so keys that differ only in case hash
		// the same.
		hash = 31 * hash + caseFoldedHash(mLangCode);
		return hash;	
	}
	
	private static int caseFoldedHash(String s)
	{
		int h = 0;
		for (int i = 0; i < s.length(); i++)
		{
			// Upper and then lower casing maps 'E' and 'e' both to 'e', so "EN" and "en" produce
			// the same h.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}
}
