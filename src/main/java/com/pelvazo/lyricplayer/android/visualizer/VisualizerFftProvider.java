/*
 * Real FFT source built on the platform Visualizer attached to audio session 0. start creates and
 * configures the Visualizer so it delivers FFT captures, not waveforms, to mVisListener. Each
 * capture is reduced to four values scaled against the current music volume, stored in the one
 * mLevels array and pushed to every registered listener. stop disables and releases the
 * Visualizer. addListener and removeListener only edit the listener list; they neither start nor
 * stop capture.
 */
package com.pelvazo.lyricplayer.android.visualizer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class VisualizerFftProvider implements FftProvider {

    private ArrayList<FftAvailableCallback> mCallbacks;
    private MainTabbedActivity mActivity;
    private Visualizer mVisualizer;
    private float[] mLevels;
    private AudioManager mAudMgr;

    /**
     * The waveform callback is left empty because start requests FFT data only.
     */
    private Visualizer.OnDataCaptureListener mVisListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
                int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                int samplingRate) {
            // With no listeners, a capture is dropped before any work is done.
            if (mCallbacks == null || mCallbacks.isEmpty()) {
                return;
            }
            Log.d("FFTVAL: fft.length:" + fft.length);
            Log.d("FFTVAL: samplingRate:" + samplingRate);
            Log.d("FFTVAL: vis.capSize: "
                + visualizer.getCaptureSize());
            // The lines from here to the volume calculation only log capture details.
            int range[] = Visualizer.getCaptureSizeRange();
            Log.d("FFTVAL: vis.getCaptureRange: " + range[0] + " - "
                + range[1]);
            // Current music volume scaled to 0-100
            int volMax = Math.round(100
                    * (((float) mAudMgr.getStreamVolume(AudioManager.STREAM_MUSIC)) / mAudMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
            final int numToCount = 3;
            byte rfk, ifk;
            int dbValue = 0;
            int lvlIdx = 0;
            // Average magnitudes over groups of numToCount to get each level
            for (int i = 0; i < 12; i++) {
                // The loop starts at byte 2 and reads bytes as real/imaginary pairs. It covers 12
                // pairs at bytes 2 to 25, and groups of three give exactly NUM_LEVELS = 4 levels.
                rfk = fft[2 * i + 2];
                ifk = fft[2 * i + 3];
                // Compound assignment onto an int truncates the running sum at each step. A pair
                // of 3 and 4 adds 5.
                dbValue += Math.sqrt((rfk * rfk) + (ifk * ifk));
                if (i % numToCount == numToCount - 1) {
                    int dbFinal = dbValue / numToCount;
                    dbValue = 0;
                    // Each level is the group average divided by the 0 to 100 volume, capped at 1.
                    // An average of 20 at volume 47 gives about 0.43, and a muted stream gives 0
                    // instead of dividing by zero.
                    mLevels[lvlIdx++] = volMax == 0 ? 0f : Math.min(((float)dbFinal) / volMax, 1.0f);
                    Log.d("FFTVAL: " + lvlIdx + ", " + dbFinal);

                }
            }
            Log.d("FFTVAL: max: " + volMax);
            for (FftAvailableCallback callback : mCallbacks) {
                // Every listener receives the same mLevels array, and the next capture overwrites
                // it.
                callback.onFftAvailable(mLevels);
            }
        }
    };

    public VisualizerFftProvider(MainTabbedActivity activity) {
        mActivity = activity;
        mLevels = new float[FftProvider.NUM_LEVELS];
    }

    @Override
    public void start() {
        mAudMgr =  (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Audio session 0 is the global output mix
        mVisualizer = new Visualizer(0);
        // The capture size can only be changed while the Visualizer is disabled, so it is enabled
        // only after the setup below.
        mVisualizer.setEnabled(false);
        // Uses the smallest capture size the platform allows.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        mVisualizer.setDataCaptureListener(mVisListener,
            (Visualizer.getMaxCaptureRate() / 2), false, true);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void stop() {
        // stop does nothing if start never ran or stop already ran. start must run again to build
        // a new Visualizer.
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    public void addListener(FftAvailableCallback callback) {
        if (callback != null) {
            if (mCallbacks == null) {
                mCallbacks = new ArrayList<FftAvailableCallback>();
            } else if (mCallbacks.contains(callback)) {
                return;
            }
            mCallbacks.add(callback);
        }
    }

    @Override
    public void removeListener(FftAvailableCallback callback) {
        if (callback != null) {
            if (mCallbacks != null) {
                mCallbacks.remove(callback);
            }
        }
    }

    @Override
    public float[] getLevels() {
        return mLevels;
    }

}
