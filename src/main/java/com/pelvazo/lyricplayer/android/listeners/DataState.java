/*
 * Loading stages of a paged result list: more to fetch, loading, or finished.
 */
package com.pelvazo.lyricplayer.android.listeners;

enum DataState
{
	HAS_MORE_ITEMS,
	IN_PROGRESS,
	COMPLETED,
}
