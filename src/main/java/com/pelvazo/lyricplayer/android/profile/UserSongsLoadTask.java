/*
 * Fetches one page of the user's shared songs and appends them to the activity's profile as
 * songbox items, copying each field across. After a non-empty page it either advances the
 * activity's pagination or marks that no pages remain. It then rebuilds the list while keeping its
 * scroll position, and clears the activity's share task.
 */
package com.pelvazo.lyricplayer.android.profile;

import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.common.twapi.task.UserSongsTask;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;

import java.util.ArrayList;

/**
 * Loads a page of the user's shared songs into the profile.
 */
final class UserSongsLoadTask extends UserSongsTask {

    UserSongsLoadTask(UserProfileActivity parent, UserSession2 session, int startPage) {
        // The 28 passed here is the same value onPostExecute compares the returned list size
        // against.
        super(session, startPage, 28);
        this.activity = parent;
    }

    @Override
    public void onPostExecute(final Object data) {
        @SuppressWarnings("unchecked")
        final ArrayList<SharedSong> songList = (ArrayList<SharedSong>) data;
        // A cancelled task returns before touching the profile, the pagination or the share task,
        // so its results are dropped.
        if (isCancelled()) {
            return;
        }

        if (songList != null && !songList.isEmpty()) {
            // map the shared songs from the server into the profile

            if (this.activity.profile.getSharedSongs() == null) {
                // The list is created on the first non-empty page; later pages append to the same
                // list.
                this.activity.profile.setSharedSongs(new ArrayList<SongboxListItemInfo>());
            } 
            for (SharedSong s : songList) {
                SongboxListItemInfo sb = new SongboxListItemInfo();
                sb.setTitle(s.title);
                sb.setArtist(s.artist);
                sb.setImageUrl(s.imageUrl);
                sb.setComment(s.comment);
                sb.setResharer(s.resharer);
                sb.setSongboxOwnerId(s.songboxOwnerId);
                sb.setShareDate(s.shareDate);

                this.activity.profile.getSharedSongs().add(sb);
            }
            
            // check size of returned list and then increment
            // pagination if needed
            if (songList.size() == 28) {
                // Exactly 28 results move the activity to the next page.
                this.activity.pagination = this.activity.pagination.nextPage(); 
            } else {
                // Fewer results, say 12, mark the last page; a null or empty result skips both
                // branches and leaves the pagination unchanged.
                this.activity.pagination.setHasMore(false);
            }
        }
        // save the state of the list and update the list
        AbsListFragment.ListScrolledState scrollState = this.activity.getListScrollState(); 
        this.activity.refreshContent();
        this.activity.setListScrollState(scrollState);
        this.activity.shareTask = null;
    }
    
    final UserProfileActivity activity;

}
