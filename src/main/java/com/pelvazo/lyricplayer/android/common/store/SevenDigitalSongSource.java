/*
 * SongSourceBase that takes its context and name from its SevenDigitalProvider and loads songs by
 * calling TrackApi.searchTracks with artist, album and title.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;

import com.pelvazo.common.market.SongSourceBase;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.partner.trackapi.TrackApi;

import java.util.List;

final class SevenDigitalSongSource extends SongSourceBase {
  final SevenDigitalProvider provider;

  SevenDigitalSongSource(SevenDigitalProvider provider) {
    this.provider = provider;
  }

  @Override
  protected final Context getContext() {
    return provider.context;
  }

  @Override
  protected final String getName() {
    return provider.getName();
  }

  @Override
  public final List<SongInfo> loadSongs(String artist, String album, String title) throws Exception {
    // Exceptions from the API call are not caught here and reach the caller.
    return TrackApi.searchTracks(artist, album, title);
  }
}
