/*
 * Lists a user's like and comment activity, ten items per page, and loads each page through a
 * GetSocialActionsTask keyed by the user uuid. expandList runs the task. On success it advances
 * the page number and hands the rows to the base list. NewsAdapterExt fills each row's title,
 * album art and icons as the row is drawn. Tapping a group row that has a twobble ID opens its
 * details, and taps on other rows go to the base class.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class LikesAndCommentsActivity extends HistoryActivityAbs {

    public LikesAndCommentsActivity() {
        super();
    }

    /**
     * Stores the uuid under the user_uuid key of the fragment arguments.
     */
    public void setArguments(String userUuid) {
        Bundle args = new Bundle();
        args.putString("user_uuid", userUuid);
        setArguments(args);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Only group items are checked for a twobble_id; a group row whose ID is missing or empty
        // does nothing on tap.
        if (getListAdapter().getItem(position) instanceof SongboxImageGroupItem){

            SongboxImageGroupItem item = (SongboxImageGroupItem) getListAdapter().getItem(position);
            String twobble_id = (String) item.getBaseInfo().get("twobble_id");
            if (StringUtils.hasChars(twobble_id)){
                goToDetails(twobble_id);
            }
        } else {
            super.onListItemClick(lv, v, position, id);    
        }
        
    }

    protected int getItemsPerPage(){ return 10; }
    protected int getProgressBarId() { return R.id.progress_zone;}
    
    /**
     * Each call builds a new adapter over the given info, using the data cache's image loader and
     * the current user.
     */
    protected ListAdapter createListAdapter(ArrayList<? extends StandardListItemInfo> info) {
        NewsAdapter adp = new NewsAdapterExt(getActivity(),
                getFragmentActivity().getDataCache().getRemoteImageLoader(), info, getUser());
        return adp;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.invite_activity; // reuses the invite screen layout
    }

    @Override
    public ApiTask<?, ?, ?> expandList(int totalItems, int itemsPerPage) {
        // The page size and the count of items already loaded go to the task's constructor; the
        // user uuid is passed when the task is executed.
        GetSocialActionsTask task = new GetSocialActionsTask(getApplicationContext(), getFragmentActivity().getPelvaZoProtocol(), itemsPerPage, totalItems) {
            protected void onPreExecute() {
                LikesAndCommentsActivity.this.showLoadingFooter(true);
            };

            @Override
            protected void onPostExecute(ArrayList<SongboxImageGroupItem> info) {
                // A cancelled task and a null result both take the error branch.
                if (!isCancelled() && info != null) {
                    LikesAndCommentsActivity.this.showLoadingFooter(false);
                    // The page number moves on before the rows are delivered, so it counts the
                    // pages received.
                    LikesAndCommentsActivity.this.setCurrentPageNumber(LikesAndCommentsActivity.this.getCurrentPageNumber() + 1);
                    LikesAndCommentsActivity.this.onListDataReceived(info);
                    LikesAndCommentsActivity.this.onExpansionCompleted();
                } else {
                    // Error codes 1008 and 1028 also start a login through the login helper; every
                    // failure still reports the communications error message.
                    switch (getErrorCode()) {
                        case 1008:
                        case 1028: {
                            Log.e("Could not get good auth tokens.");
                            LikesAndCommentsActivity.this.getFragmentActivity().getLoginHelper().login(LikesAndCommentsActivity.this);
                        } break;
                    }
                    LikesAndCommentsActivity.this.onErrorRetrievingListData(LikesAndCommentsActivity.this.getString(R.string.communications_error));
                }
                
            }
        };
        task.execute(getUserUuid());
        return task;
    }
    @Override
    protected String getEmptyMessageString() { return getString(R.string.message_empty_top_likes_comments); }

    private class NewsAdapterExt extends NewsAdapter {
        public NewsAdapterExt(Activity ctx, RemoteImageLoader imageLoader, List<? extends IBaseInfo> items, User user) {
            super(ctx, imageLoader, items, user);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SongboxImageGroupItem item = (SongboxImageGroupItem) getItem(position);
            Song song = (Song) item.getBaseInfo().get("song");

            // The title is built only once per item and stored in its text items, so later redraws
            // reuse it; types other than comment and like get no title here.
            if (item.getTextItems().get(android.R.id.title) == null){
                // type 1: comment, type 0: like
                if (item.getType() == SongboxImageGroupItem.TYPE_COMMENT){
                    item.getTextItems().put(android.R.id.title, LikesAndCommentsActivity.this.getString(R.string.commented_on_str_by_str, song.title, song.artist));
                } else if (item.getType() == SongboxImageGroupItem.TYPE_LIKE){
                    item.getTextItems().put(android.R.id.title, LikesAndCommentsActivity.this.getString(R.string.liked_str_by_str, song.title, song.artist));
                }
            }

            View v = super.getView(position, convertView, parent);

            // The item's media URL, when it has characters, replaces the song's album art URL, and
            // the generic song icon is the default image.
            String album_art_url = song.album_art_url;
            if (StringUtils.hasChars(item.getMediaUrl())) {
                album_art_url = item.getMediaUrl();
            }

            RemoteImageView3 iv = (RemoteImageView3) v.findViewById(R.id.left_icon);
            iv.setDefaultImgResId(R.drawable.icon_generic_song_list_light);
            iv.setUrl(album_art_url);

            // The right icon is hidden on every row of this list.
            v.findViewById(R.id.right_icon).setVisibility(View.GONE);

            return v;
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.LIKES_AND_COMMENTS;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.likes_and_comments);
    }

}
