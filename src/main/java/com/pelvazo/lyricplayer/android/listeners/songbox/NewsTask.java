/*
 * Background task that loads the news feed with the app's API key and secret and maps each feed
 * item to a SongboxImageGroupItem for display. doInBackground issues a NewsFeedRequest with the
 * default paging (first 50 items), then createListItemsFromResponse walks mItems in order, so the
 * output follows the feed order. Each entry gets its time, group flag and history_id, a title
 * built from string resources, a type number per kind, and image, handle and uuid lists filled
 * from the item's users.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;

import java.util.ArrayList;
import java.util.List;

public class NewsTask extends UserTask<String, Void, ArrayList<SongboxImageGroupItem>> {

    Context mContext;

    public NewsTask(Context ctx) {
        mContext = ctx;
    }

    @Override
    protected ArrayList<SongboxImageGroupItem> doInBackground(String... params) throws Exception {
        NewsFeedRequest request = new NewsFeedRequest(User.getInstance(mContext),
                AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret());
        NewsFeedResponse response = request.execute();

        return createListItemsFromResponse(response.mItems);
    }

    public ArrayList<SongboxImageGroupItem> createListItemsFromResponse(final List<NewsFeedResponse.Base> items) {
        final ArrayList<SongboxImageGroupItem> info = new ArrayList<SongboxImageGroupItem>();

        for (final NewsFeedResponse.Base base : items) {
            final SongboxImageGroupItem groupItem = new SongboxImageGroupItem();
            groupItem.setTime(base.mTimestamp);
            groupItem.setIsGroup(base.mIsGroup);
            groupItem.getBaseInfo().put("history_id", base.mHistoryId);

            if (base instanceof NewsFeedResponse.Comment) {
                final NewsFeedResponse.Comment comment = (NewsFeedResponse.Comment) base;

                // A grouped comment gets a count title, e.g. three users formats str_new_comments
                // with 3 and wraps that in on_your_twobble. A single comment names its first user
                // as a profile link and puts the quoted text in text1.
                if (base.mIsGroup) {
                    String formatted = mContext.getString(R.string.str_new_comments, comment.mUsers.size());
                    formatted = mContext.getString(R.string.on_your_twobble, formatted);
                    groupItem.getTextItems().put(android.R.id.title, formatted);
                } else {
                    // With no users, a single comment gets no title but still gets its quoted
                    // text.
                    if (!comment.mUsers.isEmpty()) {
                        final NewsFeedResponse.User user = comment.mUsers.get(0);
                        groupItem.getTextItems().put(
                                android.R.id.title,
                                mContext.getString(R.string.str_commented_song_play,
                                        StringUtils.createProfileLink(user.mName, user.mUuid, user.mName)));
                    }
                    groupItem.getTextItems().put(android.R.id.text1,
                            mContext.getString(R.string.format_quotes, comment.mText));

                }
                // Type 1 marks a comment; fans use 2 and likes 0.
                groupItem.setType(SongboxImageGroupItem.TYPE_COMMENT);
                // Images are the users' thumbnails in order, followed by the album art, so a
                // comment with two users gives three images but two handles and two uuids.
                for (final NewsFeedResponse.User user : comment.mUsers) {
                    groupItem.getImageList().add(user.mThumb);
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                groupItem.getImageList().add(comment.mAlbumArt);
            } else if (base instanceof NewsFeedResponse.Fan) {
                final NewsFeedResponse.Fan fan = (NewsFeedResponse.Fan) base;
                if (base.mIsGroup) {
                    String formatted = mContext.getString(R.string.str_new_fans, fan.mUsers.size());
                    formatted = mContext.getString(R.string.str_started_following, formatted);
                    groupItem.getTextItems().put(android.R.id.title, formatted);
                } else if (!fan.mUsers.isEmpty()) {
                    final NewsFeedResponse.User user = fan.mUsers.get(0);
                    groupItem.getTextItems().put(
                            android.R.id.title,
                            mContext.getString(R.string.str_started_following,
                                    StringUtils.createProfileLink(user.mName, user.mUuid, user.mName)));
                }
                groupItem.setType(SongboxImageGroupItem.TYPE_FAN);
                // Fans add no album art, so their image list holds only user thumbnails.
                for (final NewsFeedResponse.User user : fan.mUsers) {
                    groupItem.getImageList().add(user.mThumb);
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
            } else if (base instanceof NewsFeedResponse.Like) {
                final NewsFeedResponse.Like like = (NewsFeedResponse.Like) base;

                if (base.mIsGroup) {
                    String formatted = mContext.getString(R.string.str_new_likes, like.mUsers.size());
                    formatted = mContext.getString(R.string.on_your_twobble, formatted);
                    groupItem.getTextItems().put(android.R.id.title, formatted);
                } else if (!like.mUsers.isEmpty()) {
                    final NewsFeedResponse.User user = like.mUsers.get(0);
                    groupItem.getTextItems().put(
                            android.R.id.title,
                            mContext.getString(R.string.str_liked_song_play,
                                    StringUtils.createProfileLink(user.mName, user.mUuid, user.mName)));
                }
                groupItem.setType(SongboxImageGroupItem.TYPE_LIKE);
                for (final NewsFeedResponse.User user : like.mUsers) {
                    groupItem.getImageList().add(user.mThumb);
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                // Like art also goes last, after the thumbnails.
                groupItem.getImageList().add(like.mAlbumArt);
            } else {
                Log.d("NewsTask - Unrecognized item type");
            }
            // Every input item yields an entry, including unrecognized kinds that only have time,
            // group flag and history_id, so the output is always as long as the input.
            info.add(groupItem);

        }

        return info;
    }
}
