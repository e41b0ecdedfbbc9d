/*
 * Stages of a follow request; saved by ordinal, so their order matters.
 */
package com.pelvazo.lyricplayer.android.listeners;

enum DialogFollowUserState {
	INITIAL,
	TASK,
	DONE,
}
