/*
 * Play count task for the ranked play counts screen that turns each returned PlayCountEntry into a
 * list row and appends the rows as the next page. Rows are laid out by the activity's request
 * type, songs or artists, and show a formatted play count. On failure it starts login for OAuth
 * errors or shows a communications error otherwise.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiClient;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.parser.RankedPlayCountParser;
import com.pelvazo.common.twapi.task.GetUserPlayCountTask;
import com.pelvazo.common.twapi.task.GetUserPlayCountTask.RequestType;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RankedPlaycountsTask
        extends GetUserPlayCountTask {
    final RankedPlaycountsActivityAbs activity;
    RankedPlaycountsTask(final RankedPlaycountsActivityAbs activity,
            final ApiClient user,
            final int before, final int after, final String requestUUID) {
        super(user, before, after, requestUUID);
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(final List<RankedPlayCountParser.ResponseHolder> arg0) {
        final List<RankedPlayCountParser.ResponseHolder> items =
            arg0;
        // A cancelled run or a null list counts as failure, and the error code then decides the
        // response.
        if (!this.isCancelled() && items != null) {
            final RequestType requestType =
                this.activity.getRequestType();
            final String format =
                this.activity.getString(
                    R.string.format_n_plays);
            // Sized to the entry count, since every entry yields exactly one row.
            final ArrayList results =
                new ArrayList(items.size());
            final Iterator<RankedPlayCountParser.ResponseHolder> it = items.iterator();
            while (it.hasNext()) {
                final RankedPlayCountParser.ResponseHolder entry = it.next();
                final StandardListItemInfo item =
                    new StandardListItemInfo();
                // Only artist and title are copied into the Song.
                final Song song = new Song();
                song.artist = entry.artistName;
                song.title  = entry.songTitle;
                
                item.getData().put(
                    "song", song);
                // The raw count is kept in the data map next to the song, apart from its display
                // text.
                item.getData().put(
                    "count", entry.playCount);
                // Song rows show the title with the artist in text1; artist rows show only the
                // artist as title; any other request type gets no title.
                if (requestType == RequestType.SONG) {
                    item.getViewData().put(
                        android.R.id.text1, song.artist);
                    item.getViewData().put(
                        android.R.id.title, song.title);
                } else if (requestType == RequestType.ARTIST) {
                    item.getViewData().put(
                        android.R.id.title, song.artist);
                }
                // The count goes through the localized plays format, so an entry with count 12
                // passes 12 to that pattern.
                item.getViewData().put(
                    android.R.id.text2, String.format(format, entry.playCount));
                results.add(item);
            }
            this.activity.setProgressVisible(true);
            // The page advances before the rows are added, so the next request asks for the
            // following page.
            this.activity.setPage(this.activity.getPage() + 1);
            this.activity.addItems(results);
            this.activity.refreshList();
        } else {
            final int errorCode = this.getErrorCode();
            // Both OAuth codes send the user to login instead of showing the error message.
            if (errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode() ||
                    errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode()) {
                RankedPlaycountsActivityAbs.access$2100(this.activity).getLoginManager().startLogin(this.activity);
            } else {
                this.activity.showError(this.activity.getString(R.string.communications_error));
            }
        }
        return;
    }
    
    @Override
    protected final void onPreExecute() {
        this.activity.setProgressVisible(true);
        return;
    }
}
