/*
 * Reports two separate flags: whether something is enabled and whether it is active.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface StatusQuery
{
	boolean isEnabled();
	
	boolean isActive();
}
