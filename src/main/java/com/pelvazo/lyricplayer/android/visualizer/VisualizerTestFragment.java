/*
 * Test screen that binds a PlayingIndicatorView to a swappable FftProvider. A random provider is
 * built at creation, and checking the checkbox either way stops the current provider and starts a
 * new one. The new one is random when checked or on platforms older than Gingerbread, and
 * Visualizer-based otherwise; the view is then rebound to it. onResume starts the current provider
 * and onPause stops it, so data flows only while the fragment is resumed.
 */
package com.pelvazo.lyricplayer.android.visualizer;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class VisualizerTestFragment extends AbsFragment {
    private FftProvider mFft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but started only in onResume, so the view can be bound to it in
        // onActivityCreated first.
        mFft = new RandomFftProvider(getFragmentActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playing_indicator_test,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PlayingIndicatorView) findViewById(R.id.indicator))
                .setProvider(mFft);
        ((CheckBox) findViewById(R.id.checkbox))
                .setOnCheckedChangeListener(mCheckChanged);
    }

    private CompoundButton.OnCheckedChangeListener mCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The old provider is stopped before it is replaced, so its ticks or capture end.
            if (mFft != null) {
                mFft.stop();
            }
            // The Visualizer API needs Gingerbread, so older platforms always get the random
            // provider.
            if (isChecked
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                mFft = new RandomFftProvider(getFragmentActivity());
            } else {
                mFft = new VisualizerFftProvider(getFragmentActivity());
            }
            // The provider is started before rebinding, and setProvider removes the view from the
            // previous provider.
            mFft.start();
            ((PlayingIndicatorView) findViewById(R.id.indicator))
                    .setProvider(mFft);
        }
    };

    @Override
    public String getFragmentTitle(boolean isActivityRootFrag) {
        return "Visualizer Test";
    }


    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        // No analytics screen is reported for this test fragment.
        return null;
    }

    @Override
    public void onResume() {
        // The super calls here are onResume and onPause.
        super.onResume();
        if (mFft != null) {
            // Restarts whichever provider was last chosen.
            mFft.start();
        }
    }

    @Override
    public void onPause() {
        if (mFft != null) {
            // Capture stops before the base pause runs.
            mFft.stop();
        }
        super.onPause();
    }
}
