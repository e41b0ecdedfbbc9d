package com.pelvazo.common.view;

import com.pelvazo.common.model.Song;

/**
 * Fetches lyrics on demand.
 */
public interface LyricFetcher {
    /**
     * Begins fetching
     *
     * @param song     Song object to fetch for
     * @param callback Source of callbacks.
     */
    void fetchLyrics(Song song, String callback);

    /**
     * Cancels any ongoing lyric fetches.
     */
    void cancelFetching();
}
