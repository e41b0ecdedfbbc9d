/*
 * Signals that a local proxy has bound its port and started listening.
 */
package com.pelvazo.lyricplayer.android.common.media;

public interface ReadyCallback {
  void onReady();
}
