package com.pelvazo.lyricplayer.android.lyricart.filters;

/**
 * Filter factory interface
 */
public interface FilterFactory {
	// public interface members
	
	Filter createFilter(FilterType filterType);
}
