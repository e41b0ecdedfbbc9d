/*
 * Keys module results by numeric song id and language code.
 */
package com.pelvazo.lyricplayer.android.cache.module;

public class ModuleKey 
{
    private int mSongId;
    private String mLangCode;
    
    public ModuleKey(int songId, String lang)
    {
        mSongId = songId;
        mLangCode = lang;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ModuleKey))
        {
            return false;
        }
        
        ModuleKey mk = (ModuleKey)o;
        
        // For example, song 12 with "en-US" equals song 12 with "EN-us"; mLangCode must be
        // non-null.
        return mSongId == mk.mSongId && mLangCode.equalsIgnoreCase(mk.mLangCode);
    }
    
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 31 * hash + mSongId;
        hash = 31 * hash + mLangCode.hashCode();
        return hash;    
    }
}
