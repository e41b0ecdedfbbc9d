/*
 * Supplies a new fragment to show as the additional bottom fragment.
 */
package com.pelvazo.lyricplayer.android.fragments;

import android.support.v4.app.Fragment;

public interface IAdditionalBottomFragmentProvider {

	Fragment createAdditionalBottomFragment();

}
