/*
 * Builds an equalizer screen from the player service once, at UI initialization. It reads the band
 * count and level range, adds a column of dB labels and one vertical seek bar per band to the
 * control container, and draws the current levels in a waveform view. Moving a bar writes that
 * band's level to the service, then re-reads every band to redraw the waveform. With no service
 * interface, or a rejected range or band count, the container holds only an empty status text
 * view.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.player.module.ModuleFragment;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.VerticalSeekBar;
import com.pelvazo.lyricplayer.android.views.WaveformView;
import com.pelvazo.lyricplayer.library.R;

public class EqualizerModule extends ModuleFragment {


	/**
	 * Redrawn from a full array of band levels when the bars are built and after each bar change.
	 */
	WaveformView mWaveformView;
	/**
	 * Added to the container ahead of the equalizer controls; nothing here sets its text.
	 */
	private TextView mStatusTextView;
	private LinearLayout mLinearLayout;

	public String getFragmentTitle(boolean single) {
		return getString(R.string.equalizer);
	}

	@Override
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, boolean initial) {
		return inflater.inflate(R.layout.equalizer, container, false);
	}
	
	protected void onInitializeUiRotated(Bundle bundle, boolean initial) {
		mLinearLayout = (LinearLayout)getView().findViewById(R.id.control_container);
		mWaveformView = (WaveformView)getView().findViewById(R.id.waveform_view);
		
		mStatusTextView = new TextView(getActivity());
		
		mLinearLayout.addView(mStatusTextView);
		
		
		setupEqualizerFxAndUI();
		
	}
	
	public boolean canReuseWithModuleData(ModuleData newData) {
		return isAdded();
	}

	private void setupEqualizerFxAndUI() {
		// Null when no player service is connected, and then no controls are built.
		IPelvaZoMPD mInterface = getFragmentActivity().getPlayerConnection().getPlayerServiceInterface();
		
		if (mInterface != null) {
			try {
				final int bands = mInterface.getNumberOfEqualizerBands();
				final int[] range = mInterface.getEqualizerRange();
				// The range array must hold the minimum at index 0 and the maximum at index 1.
				if (range.length < 2) {
					Log.e("Cannot display equalizer, invalid range");
					return;
				}
				// Fewer than five bands aborts the build, e.g. a 3-band service only logs.
				if (bands < 5) {
					Log.e("Cannot display equalizer, invalid number of bands:" + bands);
					return;
				}

				final int minEQLevel = range[0];
				final int maxEQLevel = range[1];

				LinearLayout labelColumn = new LinearLayout(getActivity());
				labelColumn.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				labelParams.weight = 1;
				labelColumn.setLayoutParams(labelParams);

				// minimum db
				TextView mMinimumLabel = new TextView(getActivity());
				mMinimumLabel.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Integer division gives the label, e.g. -1500 shows "-15 dB" and -1550 also shows
				// "-15 dB".
				mMinimumLabel.setText(minEQLevel / 100 + " dB");

				// spacer between the maximum and minimum labels
				View textViewPlaceholder = new View(getActivity());
				LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				placeholderParams.weight = 1;
				labelColumn.setLayoutParams(labelParams);
				textViewPlaceholder.setLayoutParams(placeholderParams);

				// maximum db
				TextView mMaximumLabel = new TextView(getActivity());
				mMaximumLabel.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mMaximumLabel.setText(maxEQLevel / 100 + " dB");

				// add the labels to the main layout
				labelColumn.addView(mMaximumLabel);
				labelColumn.addView(textViewPlaceholder);
				labelColumn.addView(mMinimumLabel);
				mLinearLayout.addView(labelColumn);

				// The initial levels collected in the loop feed the first waveform draw.
				double[] bandLevels = new double[bands];

				for (short i = 0; i < bands; i++) {
					// Copied to a final local so the listener writes its own band.
					final short band = i;
					TextView freqTextView = new TextView(getActivity());
					ViewGroup.LayoutParams freqTextViewParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					freqTextView.setLayoutParams(freqTextViewParams);
					freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);

					LinearLayout column = new LinearLayout(getActivity());
					column.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params.weight = 1;
					column.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params2.weight = 1;
					VerticalSeekBar mSeekBar = new VerticalSeekBar(getActivity());
					mSeekBar.setLayoutParams(params2);
					// Seek bars start at zero, so levels are offset by the minimum: with range
					// -1500..1500 the max is 3000, and level 300 shows as progress 1800.
					mSeekBar.setMax(maxEQLevel - minEQLevel);
					int eqLevel = mInterface.getEqualizerLevel(i);
					mSeekBar.setProgress(eqLevel - minEQLevel);
					bandLevels[i] = eqLevel;
					mSeekBar.setOnSeekBarChangeListener(
							new SeekBar.OnSeekBarChangeListener() {
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								try {
									IPelvaZoMPD service = getPlayerServiceInterface();
									if ( service != null ){
										// Writes only if the service still reports the band count
										// the bars were built for, so band indexes stay valid.
										if (bands == service.getNumberOfEqualizerBands()) {
											// Converts back: progress 1800 with minimum -1500
											// writes level 300.
											service.setEqualizerLevel(band, minEQLevel + progress);
											// Every band is re-read after the write, so the
											// waveform shows the service's levels, not the bar
											// values.
											double[] bandLevels = new double[bands];
											for (int i = 0; i < bandLevels.length; ++i) {
												bandLevels[i] = service.getEqualizerLevel(i);
											}
											mWaveformView.setData(bandLevels);
										}
									}
								} catch (RemoteException e) {
									Log.e("Can't display equalizer. :'(", e);
								}
							}
							public void onStartTrackingTouch(SeekBar seekBar) {}
							public void onStopTrackingTouch(SeekBar seekBar) {} 
					});

					column.addView(mSeekBar);
					mLinearLayout.addView(column);
				}

				// First waveform draw, with the levels read while building the bars.
				mWaveformView.setData(bandLevels);
			} catch (RemoteException e) {
				Log.e("Can't display equalizer. :'(", e);
			}
		}
		
		
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.EQUALIZER;
	}

}
