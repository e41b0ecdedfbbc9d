/*
 * Wraps the platform MediaPlayer so that position queries and seeks tolerate calls made in the
 * wrong player state. getNewInstance picks a concrete subclass by API level, and the overridden
 * transport methods keep a playing flag that isPlaying reports instead of asking the player.
 */
package com.pelvazo.common.media;

import android.media.MediaPlayer;
import android.os.Build;

import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;

public abstract class AbsSafeMediaPlayer extends MediaPlayer {

	/**
	 * Set only after the superclass call returns, so a transport call that throws leaves it
	 * unchanged; volatile lets the unsynchronized isPlaying see the last write.
	 */
	private volatile boolean mPlaying = false;
	
	public static AbsSafeMediaPlayer getNewInstance(EqualizerData equalizerData){
		AbsSafeMediaPlayer player = null;
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){	
			try{
				player = new MediaPlayerGingerbread(equalizerData);
			}catch (Exception e){ 
				Log.w("Gingerbread Media Player Equalizer instantiation failed.  Are you on an emulator?", e);
			}
		}
		
		// Reached on Froyo or lower, or when the Gingerbread player threw; if this constructor
		// also throws, player stays null.
		if (player == null){
			try{
				player = new MediaPlayerEclair();
			}catch (Exception e){ Assert.ASSERT(); }
		}

		return player;
	}

	/*
	 * If subclass' instance has Equalizer functionality.
	 */
	public abstract boolean hasEqualizer();
	public void setEqualizerLevel(int nEQBand, int nLevel){}
	public void setEqualizerEnabled(boolean enabled){}
	
	
	@Override
	public boolean isPlaying(){
		return mPlaying;
	}
	
	@Override
	public int getCurrentPosition(){
    	try {
    		return super.getCurrentPosition();
    	}catch (IllegalStateException e){
    		return 0;
    	}
    }
	
	@Override
	public void seekTo(int msec){
		try {
			super.seekTo(msec);
		}catch (IllegalStateException e){
			
		}
	}
	
	@Override
	public synchronized void reset(){
		super.reset();
		mPlaying = false;
	}

    @Override
    public synchronized void start() throws IllegalStateException {
    	super.start();
    	mPlaying = true;
    }

    @Override
    public synchronized void stop() throws IllegalStateException {
    	super.stop();
    	mPlaying = false;
    }

    @Override
    public synchronized void pause() throws IllegalStateException {
    	super.pause();
    	mPlaying = false;
    }
}
