/*
 * Abstract base making playable items Parcelable and Comparable; the lint suppression lets it omit
 * a CREATOR.
 */
package com.torredex.winamp.playable;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class Playable implements Parcelable, Comparable {
}
