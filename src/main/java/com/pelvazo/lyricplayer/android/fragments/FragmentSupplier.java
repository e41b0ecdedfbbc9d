/*
 * Lets an object hand out a support-library Fragment on request.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.support.v4.app.Fragment;

public interface FragmentSupplier {

	Fragment getFragment();
}
