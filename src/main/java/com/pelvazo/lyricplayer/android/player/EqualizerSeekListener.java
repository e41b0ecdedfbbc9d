/*
 * Applies one equalizer seek bar's value to the media service and redraws the module's waveform
 * from all band levels. Each bar has its own listener holding its band index, the band count it
 * was built for, and an offset that converts progress into a level.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.RemoteException;
import android.widget.SeekBar;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class EqualizerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final EqualizerModule module;

	private final int bandCount;
	private final short band;

	/**
	 * Added to progress to get the band level; e.g. with an offset of -15, a progress of 20 sends
	 * level 5.
	 */
	private final int levelOffset;

	EqualizerSeekListener(EqualizerModule module, int bandCount, short band, int levelOffset)
	{
		this.module = module;
		this.bandCount = bandCount;		
		this.band = band;

		this.levelOffset = levelOffset;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar sb){ 
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar sb){ 
	}
	
	@Override
	public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
	{
		try {
			IPelvaZoMPD mis = ((MainTabbedActivity) module.getActivity()).getPlayerConnection().getPlayerServiceInterface();
			// check if we are connected
			if(mis != null)
			{
				// check if the band count matches
				int bandCount2 = mis.getNumberOfEqualizerBands();
				// If the service now reports a different band count, the change is dropped, so a
				// bar never writes into a band layout it was not built for.
				if(bandCount == bandCount2)
				{
					// update equalizer
					mis.setEqualizerLevel(band, levelOffset + progress);
					
					// update equalizer visual
					double[] data = new double[bandCount];
					// Every band level is read back after the write, so the waveform shows the
					// service's values rather than the bar's.
					for (int i = 0; i < data.length; i++) {
						data[i] = mis.getEqualizerLevel(i);
					}
					module.mWaveformView.setData(data);
				}
			}
		} catch(RemoteException e)
		{
			Log.verboseWithThrowable( "Can't display equalizer. :'(", e);
		}
	}
}
