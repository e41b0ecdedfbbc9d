/*
 * StoreProvider backed by TrackApi through SevenDigitalSongSource. It keeps the application
 * context, reads the store name from a string resource, exposes one song source created at
 * construction, and offers no purchase intent.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.market.IntentRequest;
import com.pelvazo.common.market.SongSource;
import com.pelvazo.common.market.StoreProvider;
import com.pelvazo.lyricplayer.R;

/**
 * Wrapper around the 7digital API
 *
 */
public final class SevenDigitalProvider implements StoreProvider {
  final Context context;
  private final SongSource songSource;
  private SongMatcher fallback;

  public SevenDigitalProvider(Context context, SongMatcher fallback) {
    // Keeps the application context, which the song source also reads, so the provider does not
    // hold on to a caller's activity.
    this.context = context.getApplicationContext();
    this.songSource = new SevenDigitalSongSource(this);
    this.fallback = fallback;
  }

  @Override
  public final String getName() {
    return context.getString(R.string.sevendigital_store_name);
  }

  @Override
  public final Intent getIntent(IntentRequest request) {
    // this provider offers no intent
    return null;
  }

  @Override
  public final SongSource getSongSource() {
    return songSource;
  }
}
