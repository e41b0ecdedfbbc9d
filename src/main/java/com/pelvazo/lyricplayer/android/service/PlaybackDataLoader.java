/*
 * Base for background playback-data loaders; release sets the getter to null for subclasses.
 */
package com.pelvazo.lyricplayer.android.service;

import com.pelvazo.common.TaskResult;

abstract class PlaybackDataLoader<Result> extends android.support.v4.content.a<Void,Void,TaskResult<Result>> {
	
	protected ServicePlaybackDataGetter getter;
	
	public final void release(){
		getter = null;
	}
}
