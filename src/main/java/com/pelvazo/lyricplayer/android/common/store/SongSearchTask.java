/*
 * Runs a store song search in the background for a SearchRequest. A non-empty query is looked up
 * as a song id and yields a one-item list or null. Otherwise the provider's song source searches
 * by artist, album and title, and the hits are cleaned, fuzzily filtered through SongMatcher,
 * optionally stripped of library songs and sorted by title. SearchTaskBase passes the result,
 * which may be null or empty, to the request's listener.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.market.StoreProvider;
import com.pelvazo.common.sort.SongTitleComparator;
import com.pelvazo.common.model.SongInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SongSearchTask extends SearchTaskBase<SongInfo> {
  private SongMatcher  songSource;
  private StoreProvider provider;

  public SongSearchTask(
      Context context, SongMatcher songSource, StoreProvider provider) {
    super(context);
    this.songSource = songSource;
    this.provider = provider;
  }

  @Override
  protected final List<SongInfo> fetchSongs(SearchRequestBase<SongInfo> req)
      throws Exception {
    List<SongInfo> result = null;
    // Any other request type fails the check and yields null.
    if (AssertUtils.check(req instanceof SearchRequest)) {
      SearchRequest request = (SearchRequest) req;
      // With no provider or song source the result is an empty list, not null, which the preview
      // callback shows as no results rather than a failure.
      if (provider != null && provider.getSongSource() != null) {
        if (TextUtils.isEmpty(request.query)) {
          List<SongInfo> found = provider.getSongSource().searchSongs(
              request.artist, request.album, request.title);
          // After cancellation result stays null; SearchTaskBase does not call the listener then
          // anyway.
          if (!isCancelled()) {
            if (found != null && found.size() > 0) {
              // Edits the list from searchSongs in place, going backwards so removals skip
              // nothing; songs missing an artist or a title are dropped.
              for (int i = found.size() - 1; i >= 0; i--) {
                SongInfo tmp = found.get(i);
                if (TextUtils.isEmpty(tmp.artist) || TextUtils.isEmpty(tmp.title)) {
                  found.remove(i);
                }
              }
              // filterSongs returns a new list, so the sort below does not reorder found.
              result = songSource.filterSongs(request.artist, request.album, request.title, found);
              // When flag is set, songs already in the local library are removed as well.
              if (request.flag) {
                result = songSource.removeLibrarySongs(result);
              }
              Collections.sort(result, new SongTitleComparator());
              Log.debug("MediaStoreSearchSongsTask: " + result.size() + " songs found for " + request.artist + "/" +
                  request.album + "/" + request.title);
            } else {
              Log.debug("MediaStoreSearchSongsTask: no songs found for " + request.artist + "/" +
                  request.album + "/" + request.title);
              // Passes a null or empty result through unchanged.
              result = found;
            }
          }
        } else {
          SongInfo info = provider.getSongSource().getSongById(request.query);
          if (info != null) {
            result = new ArrayList<SongInfo>();
            result.add(info);
          }
        }
      } else {
        result = new ArrayList<SongInfo>();
      }
    }
    return result;
  }
}
