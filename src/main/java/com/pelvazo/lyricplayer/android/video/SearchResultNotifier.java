/*
 * Runnable that YouTubeVideoSearchThread posts. It reads the thread's listener and status only
 * when it runs, so a listener cleared in between receives nothing.
 */
package com.pelvazo.lyricplayer.android.video;

final class SearchResultNotifier implements Runnable {

    final YouTubeVideoSearchThread owner;

    SearchResultNotifier(YouTubeVideoSearchThread ytst) {
        owner = ytst;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            owner.listener.onSearchResult(owner.status);
        }
    }

}
