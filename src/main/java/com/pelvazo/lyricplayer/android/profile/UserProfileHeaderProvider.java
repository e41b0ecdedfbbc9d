/*
 * Builds and refreshes the header row of the user profile list from state held by
 * UserProfileActivity. On the first call it inflates the layout and stores its key child views on
 * the activity. On later calls it reuses the given container but binds everything again, because
 * the profile or the empty-message state may have changed. It fills in the avatar, counts, handle,
 * location, follow state and tagline. It then attaches listeners that route clicks to song
 * history, muses, fans, following, tabs, the action menu and the enlarged avatar.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvazo.common.image.ImageUrls;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.view.ToggleButtonText;
import com.pelvazo.common.view.ViewUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.adapters.HeaderViewProvider;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;

final class UserProfileHeaderProvider implements HeaderViewProvider {
    final UserProfileActivity activity;

    UserProfileHeaderProvider(UserProfileActivity activity) {
        this.activity=activity;
    }

    @Override
    public final View getHeaderView(View container, int index) {
        LayoutInflater inflater = activity.getLayoutInflater(null);
        final View view;
        // The activity's view fields are assigned only when the header is inflated. A reused
        // container relies on the references saved from that first inflation, so it must be the
        // same header view.
        if (container == null) {
            view = inflater.inflate(R.layout.user_profile_header, null);
            activity.avatarView = (RemoteImageView3) view.findViewById(R.id.user_avatar);
            activity.nameView = (TextView) view.findViewById(R.id.personal_message);
            activity.topArtistsToggle = (ToggleButtonText) view.findViewById(R.id.btn_top_artists);
            activity.sharesToggle = (ToggleButtonText) view.findViewById(R.id.btn_shares);
            activity.titleView = (TextView) view.findViewById(R.id.empty_text);
        } else {
            /*
             * Whatever state is retained, we need to redraw the header
             */
            view = container;
        }

        /*
         * Ensure the shown user is right
         */
        activity.avatarView.setUrl(ImageUrls.getAvatarUrl(activity.profile.getUuid(),AvatarSize.LARGE));
        
        /*
         * Empty text
         */
        activity.titleView.setText(activity.emptyMessageId);
        // Both the message and its visibility come from the activity, so the empty text is shown
        // or hidden again on every redraw.
        activity.titleView.setVisibility(activity.showEmptyMessage ? View.VISIBLE : View.GONE);

        /*
         * Update the numbers
         */
        // song history
        View.OnClickListener tpc = new SongHistoryClickListener(this);
        // The label button and its count number open the same screen, so each pair shares one
        // listener.
        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_total_plays), tpc);
        ViewUtils.setOnClickListener(view.findViewById(R.id.total_plays_count), tpc);
        ((TextView) view.findViewById(R.id.total_plays_count)).setText(String.valueOf(activity.profile
                .getPlayCount()));
        // muses
        View.OnClickListener mc = new MusesClickListener(this);
        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_muses), mc);
        ViewUtils.setOnClickListener(view.findViewById(R.id.muses_count), mc);
        ((TextView) view.findViewById(R.id.muses_count)).setText(String.valueOf(activity.profile
                .getMusesCount()));

        // fans
        View.OnClickListener fc = new FansClickListener(this);
        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_fans), fc);
        ViewUtils.setOnClickListener(view.findViewById(R.id.fans_count), fc);
        ((TextView) view.findViewById(R.id.fans_count)).setText(String.valueOf(activity.profile
                .getFansCount()));

        // Only the user's own profile gets the edit control, which is wired to the activity's
        // tabClickListener; on another user's profile it is hidden.
        if (activity.isOwnProfile()) {
            View editView = view.findViewById(R.id.edit);
            ViewUtils.setOnClickListener(editView, activity.tabClickListener);
        } else {
            View editView = view.findViewById(R.id.edit);
            editView.setVisibility(View.GONE);
        }
        
        /*
         * Top bar bar contents
         */
        TextView userName = (TextView) view.findViewById(R.id.user_name);
        userName.setText(activity.getString(R.string.user_handle, activity.profile.getHandle()));

        TextView userLocation = (TextView) view.findViewById(R.id.user_location);
        View locationContainer = view.findViewById(R.id.location_container);
        // When there is no location, the whole location container is hidden rather than leaving an
        // empty label.
        if (activity.profile.hasLocation()) {
            locationContainer.setVisibility(View.VISIBLE);
            userLocation.setText(activity.profile.getLocation().getName());
        } else {
            locationContainer.setVisibility(View.GONE);
        }
        
        TextView otherUserFollowingLabel = (TextView) view
                .findViewById(R.id.other_user_following_label);
        Button followButton = (Button) view.findViewById(R.id.btn_follow_btn);
        // The follow button and the "follows you" label apply only to another user's profile, so
        // both are hidden on the user's own profile.
        if (activity.isOwnProfile()) {
            otherUserFollowingLabel.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            // The button's background and text follow the current follow state, so a profile that
            // is already followed offers unfollow.
            if (activity.profile.isFollowing()) {
                followButton.setBackgroundResource(R.drawable.btn_following);
                followButton.setText(R.string.listeners_btn_unfollow);
            } else {
                followButton.setBackgroundResource(R.drawable.btn_follow);
                followButton.setText(R.string.listeners_btn_follow);
            }
            if (activity.profile.isFollower()) {
                otherUserFollowingLabel.setText(
                        activity.getString(R.string.other_user_following_label_text,activity.profile.getHandle()));
                otherUserFollowingLabel.setVisibility(View.VISIBLE);
            } else {
                otherUserFollowingLabel.setVisibility(View.GONE);
            }
            ViewUtils.setOnClickListener(followButton, new FollowClickListener(this));
        }

        // tagline
        if (activity.profile.hasTagline()) {
            activity.nameView.setText(activity.profile.getTagline());
            activity.nameView.setVisibility(View.VISIBLE);
        } else {
            activity.nameView.setVisibility(View.GONE);
        }

        activity.updateHeader(view, activity.heading);

        // A new TabClickListener is built on each call around this header view, so the top artists
        // and shares toggles act on the header currently shown.
        final View.OnClickListener tabClickListener=new TabClickListener(this,view);

        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_menu), new ActionClickListener(this));
        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_top_artists), tabClickListener);
        ViewUtils.setOnClickListener(view.findViewById(R.id.btn_shares), tabClickListener);

        View enlargeView=view.findViewById(R.id.enlarge);
        // The enlarge control is offered only when the profile has a full-size avatar URL; a null
        // or empty URL hides it.
        if (TextUtils.isEmpty(activity.profile.getFullAvatarUrl())) {
            enlargeView.setVisibility(View.GONE);
        }
        else {
            enlargeView.setVisibility(View.VISIBLE);
            ViewUtils.setOnClickListener(enlargeView,new AvatarClickListener(this));
        }
        return view;
    }
}
