/*
 * Media player that attaches an Android audio-effect equalizer to its own audio session and
 * forwards band-level and enable changes to it. The equalizer data passed at construction either
 * supplies saved band levels or is filled from the device's defaults. If setup fails, the player
 * runs without an equalizer.
 */
package com.pelvazo.common.media;

import android.annotation.TargetApi;
import android.media.audiofx.Equalizer;
import android.os.Build;

import com.pelvazo.common.Log;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MediaPlayerGingerbread
extends AbsSafeMediaPlayer
{
	private Equalizer mEqualizer;
	
	public MediaPlayerGingerbread(EqualizerData eqd)
	{
		super();
		if (eqd != null)
		{
			try
			{
				// Priority 0 on this player's own audio session, so the effect is tied to this
				// player's output.
				mEqualizer = new Equalizer(0, this.getAudioSessionId());
				if (eqd.isValidated())
				{
					// set from cached settings
					final int cnt = eqd.getBandCount();
					for (int idx = 0; idx < cnt; ++idx)
						mEqualizer.setBandLevel((short)idx, (short) eqd.getBandLevel(idx));
					mEqualizer.setEnabled(eqd.isEnabled());
				}
				else
				{
					// get defaults
					short[] bandLevelRange = mEqualizer.getBandLevelRange();
					eqd.setLevelMin(bandLevelRange[0]);
					eqd.setLevelMax(bandLevelRange[1]);
					// init bands
					final int wasBandCnt = eqd.getBandCount();
					final int bandCnt = mEqualizer.getNumberOfBands();
					eqd.setBandCount(bandCnt);
					// Passes true when the device's band count differs from the stored count, so
					// the stored levels get refilled.
					eqd.validateBandLevels(wasBandCnt != bandCnt); // fill in band levels on change
					eqd.validated();
				}
			}
			catch (Throwable t)
			{
				Log.e("MediaPlayerGingerbread::MediaPlayerGingerbread: equalizer init failed", t);
				// Drops a half-built equalizer so hasEqualizer reports false and the setters do
				// nothing.
				if (mEqualizer != null)
				{
					mEqualizer.release();
					mEqualizer = null;
				}
			}
		}
	}
	
	@Override
	public void setEqualizerLevel(final int band, final int level)
	{
		if (mEqualizer != null)
			mEqualizer.setBandLevel((short)band, (short)level);
	}
	
	@Override
	public void setEqualizerEnabled(final boolean enable)
	{
		if (mEqualizer != null)
			mEqualizer.setEnabled(enable);
	}
	
	@Override
	public boolean hasEqualizer()
	{
		return mEqualizer != null;
	}
	
	@Override
	public void release()
	{
		if (mEqualizer != null)
		{
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
		super.release();
	}
}
