package com.pelvazo.lyricplayer.android.viewpager;

import android.os.Bundle;

/**
 * Receives results that carry a request code, in the style of activity results.
 */
public interface FragmentResultHandler {
    /**
     * Callback invoked with the result of a fragment that was started
     * with the given request code.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
