/*
 * Parcelable callback passed through argument bundles to the login helper and run against the main
 * activity.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.annotation.SuppressLint;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

@SuppressLint("ParcelCreator")
public interface AfterLoginAction extends Parcelable {

    public void makeAfterLoginAction(MainTabbedActivity activity);
}
