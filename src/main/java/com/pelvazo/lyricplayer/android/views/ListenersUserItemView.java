/*
 * Fills one row of a listeners list with a user's avatar, handle and last played song, plus a
 * follow or unfollow button. setData must be called before the row shows content; it reads
 * everything from the given FollowUser and builds the avatar URL through the protocol object. A
 * last play newer than SONG_LEN counts as "now playing", otherwise it is labelled as last played.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.library.R;

public class ListenersUserItemView extends FrameLayout {

    /**
     * Assumed song length in milliseconds (220 s), used as the cut-off between "now playing" and
     * "last played".
     */
    private static final long SONG_LEN = 220 * 1000;

    private Button mInviteBtn;
    private AvatarView mAvatarArt;
    private TextView mTitle, mText1, mText2;
    private int mInviteBtnColor;

    public ListenersUserItemView(Context context) {
        super(context);
        inflate(context, R.layout.listeners_user_list_item, this);

        setBackgroundResource(android.R.drawable.list_selector_background);
        mTitle = (TextView) findViewById(R.id.title);
        mText1 = (TextView) findViewById(R.id.text1);
        mText2 = (TextView) findViewById(R.id.text2);

        mAvatarArt = (AvatarView) findViewById(R.id.avatar);

        mInviteBtn = (Button) findViewById(R.id.invite);
        mInviteBtnColor = context.getResources().getColor(R.color.button_text_color);
    }

    /**
     * Rebinds every child view from the given data, so the same row view can be filled again for a
     * different user.
     */
    public void setData(RemoteImageLoader imageLoader, PelvaZoProtocol protocol,
            FollowUser data, String userVerifiedUuid,
            OnClickListener onExtraClick) {

        // The button is hidden when there is no verified user or the row shows that same user;
        // otherwise isMuse selects the unfollow label and its absence the follow label.
        if (TextUtils.isEmpty(userVerifiedUuid) || data.uuid.equals(userVerifiedUuid)) {
            mInviteBtn.setVisibility(View.GONE);
        } else {
            if (data.isMuse) {
                mInviteBtn.setVisibility(View.VISIBLE);
                mInviteBtn.setText(R.string.listeners_btn_unfollow);
            } else {
                mInviteBtn.setVisibility(View.VISIBLE);
                mInviteBtn.setText(R.string.listeners_btn_follow);
            }
        }
        // Colour, enabled state and text appearance are set on every call, not only in the
        // constructor, so they are re-applied each time data is bound.
        mInviteBtn.setTextColor(mInviteBtnColor);
        mInviteBtn.setEnabled(true);
        mInviteBtn.setTextAppearance(getContext(), R.style.textButtonLabel);
        ViewUtil.setOnClickListener(mInviteBtn, onExtraClick);

        mAvatarArt.initialize(imageLoader, BitmapCache.BitmapType.AVATAR_OTHER);
        String url = null;
        // avatarURL is only checked for presence; the URL actually loaded is built from the user's
        // uuid at medium size, and null is passed when there is no avatar.
        if (!TextUtils.isEmpty(data.avatarURL)) {
            url = protocol.getAvatarUrl(data.uuid, AvatarSize.MEDIUM);
        }
        mAvatarArt.setUrl(url);

        if (!TextUtils.isEmpty(data.handle)) {
            mTitle.setText(data.handle);
        } else {
            mTitle.setText(R.string.unknown);
        }

        ListenerSong lastPlay = data.lastPlay;
        if (lastPlay == null) {
            mText1.setText(R.string.listeners_no_last_song);
            mText2.setText("");
        } else {
            // whenPlayed is in seconds and is turned into milliseconds to compare with
            // currentTimeMillis.
            mText1.setText(getPlayedOrPlaying(System.currentTimeMillis(),
                    lastPlay.whenPlayed * 1000L));
            mText2.setText(getSongArtistTitle(lastPlay));
        }

    }

    /**
     * now is the current time; the gap is compared with SONG_LEN.
     */
    private String getPlayedOrPlaying(long now, long playedAt) {
        // For example, a gap of 300 000 ms exceeds 220 000 and picks the last-played label, while
        // 100 000 ms picks now-playing; a play time in the future gives a negative gap and also
        // counts as now playing.
        return getContext().getString(
                (now - playedAt) > SONG_LEN ? R.string.listeners_last_played
                        : R.string.listeners_now_playing);
    }

    /**
     * Returns "" when both fields are blank, the single non-blank field when only one is set, and
     * the formatted title-by-artist string when both are set.
     */
    private String getSongArtistTitle(ListenerSong songInfo) {
        String title = "";
        if (StringUtils.hasChars(songInfo.artist) || StringUtils.hasChars(songInfo.title)) {

            if (!StringUtils.hasChars(songInfo.artist)) {
                title = songInfo.title;
            } else if (!StringUtils.hasChars(songInfo.title)) {
                title = songInfo.artist;
            } else {
                title = String.format(getContext().getString(R.string.format_str_by_str),
                        songInfo.title, songInfo.artist);
            }

        }
        return title;
    }
}
