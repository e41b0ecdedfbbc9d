/*
 * Turns a list of Friend objects into list rows, optionally split into two captioned sections:
 * site users first under a listeners header, then social-network friends under a header naming the
 * provider. The constructor builds one mixed list of Friend and ListSeparator entries, and
 * getCount, getItemViewType and getView all index into it, so each position is either a friend row
 * (type 0) or a header (type 1). Friend rows show a name, an avatar, an optional handle and an
 * action button whose label and enabled state follow the friend's site membership and invitation
 * status. Button clicks go to the listener stored by setOnInviteClickListener, which is read each
 * time a row is bound.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class FriendFinderAdapter extends BaseAdapter {
    private Context mContext;
    private List<Object> mFriends; // either Friend or ListSeparator objects
    private RemoteImageLoader mImageLoader;
    private View.OnClickListener mOnInviteClickListener;
    private String mProviderName;
    
    public FriendFinderAdapter(Context ctx, RemoteImageLoader loader, List<Friend> friends, String providerName, boolean insertHeaders) {
        mContext = ctx;
        mImageLoader = loader;
        mProviderName = providerName;
        // A null or empty list leaves mFriends null, and getCount then reports zero rows.
        if (friends != null && ! friends.isEmpty()) {
            mFriends = createDividedList(friends, insertHeaders);
        }
    }
    
    private List<Object> createDividedList(List<Friend> friends, boolean insertHeaders) {
        // Capacity reserves room for the two possible headers.
        List<Object> listItems = new ArrayList<Object>(insertHeaders ? friends.size() + 2 : friends.size());
        // There is an assumption that there will be at least one Site user, otherwise the first header will not be added
        if (friends.get(0).isSiteUser() && insertHeaders) {
            listItems.add(new ListSeparator(mContext.getString(R.string.pelvazo_listeners), R.layout.friend_finder_section_header));
        }
        // Starts true so the provider header is inserted once, before the first non-site friend,
        // after which the flag stays false. Headers follow input order, so site users must already
        // come first. Example with headers on: [siteA, siteB, netC] gives [listeners header,
        // siteA, siteB, provider header, netC], while a list starting with netC gets only the
        // provider header.
        boolean siteAddedLast = true;
        for (Friend f : friends) {
            if (! f.isSiteUser() && siteAddedLast && insertHeaders) {
                listItems.add(new ListSeparator(mContext.getString(R.string.social_network_friends, mProviderName), R.layout.friend_finder_section_header));
                siteAddedLast = false;
            }
            listItems.add(f);
        }
        return listItems;
    }

    @Override
    public int getCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        // Header positions yield null, so callers only ever receive a Friend or null.
        return mFriends.get(position) instanceof Friend ? mFriends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int pos) {
        // Matches the two types declared above, so a recycled convertView always comes from a row
        // of the same kind and can be reused without checking its layout.
        return mFriends.get(pos) instanceof Friend ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (mFriends.get(position) instanceof Friend) {
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.friend_finder_item, parent, false);
            } else {
                view = convertView;
            }
            
            TextView friendName = (TextView)view.findViewById(R.id.title);
            TextView friendTwNickname = (TextView)view.findViewById(R.id.tw_user_name);
            LinearLayout friendTwNicknameArea = (LinearLayout)view.findViewById(R.id.tw_user_name_area);
            
            RemoteImageView2 avatar = (RemoteImageView2)view.findViewById(R.id.avatar);
            // Initialized on every bind, since the view may be a recycled row.
            avatar.initialize(mImageLoader, BitmapCache.BitmapType.AVATAR_OTHER);
            
            Friend friend = (Friend)mFriends.get(position);
            
            // Name choice: "first last" through a format string when both have text, otherwise
            // whichever one has text, otherwise the nickname.
            if (StringUtils.hasChars(friend.getFirstName()) || StringUtils.hasChars(friend.getLastName())) {
                String firstName = friend.getFirstName();
                String lastName = friend.getLastName();
                if (StringUtils.hasChars(firstName) && StringUtils.hasChars(lastName)) {
                    friendName.setText(mContext.getString(R.string.firstname_lastname, firstName, lastName));
                } else if (StringUtils.hasChars(firstName)){
                    friendName.setText(firstName);
                } else if (StringUtils.hasChars(lastName)) {
                    friendName.setText(lastName);
                }
            } else { // use the nickname if first and last names are not set
                String nickname = friend.getNickname();
                if (nickname != null) {
                    friendName.setText(nickname);
                }
            }
            
            // The thumbnail is preferred and the full photo is the fallback. A null result shows
            // the default image, so a reused view does not keep the previous picture.
            String url = friend.getThumbnailURL();
            if (!StringUtils.hasChars(url)) {
                url = friend.getPhotoURL();
            }
            
            avatar.setUrl(url);
            
            // Defaults describe a blue, enabled Invite button; the branches below override them.
            boolean showTWHandle = false;
            int actionBtnTextAppearance = R.style.textButtonLabel;
            int actionBtnBackground = R.drawable.btn_blue;
            int actionBtnText = R.string.invite;
            boolean actionBtnEnabled = true;
            boolean showProgress = false;
            
            // Site users get Follow or Unfollow depending on isMuse, and show their handle only
            // when it has text.
            if (friend.isSiteUser()) {
                showTWHandle = StringUtils.hasChars(friend.getTwHandle());
                if (friend.isMuse()) {
                    actionBtnText = R.string.listeners_btn_unfollow;
                } else {
                    actionBtnText = R.string.listeners_btn_follow;
                }
            } else {
                // The button stays enabled only for NOT_INVITED or ERROR, so a friend in INVITING
                // or any other status cannot be invited again from this row; ERROR relabels it as
                // Retry.
                actionBtnEnabled = friend.getInvitationStatus() == Friend.InvitationStatus.NOT_INVITED ||
                        friend.getInvitationStatus() == Friend.InvitationStatus.ERROR;
                if (friend.isInvited()) {
                    // A zero background makes the Invited label look like plain list text, because
                    // passing 0 to setBackgroundResource clears the background.
                    actionBtnBackground = 0;
                    actionBtnTextAppearance = R.style.textListMajor; 
                    actionBtnText = R.string.invited;
                } else if (friend.getInvitationStatus() == Friend.InvitationStatus.INVITING) {
                    actionBtnText = R.string.inviting;
                } else if (friend.getInvitationStatus() == Friend.InvitationStatus.ERROR) {
                    actionBtnText = R.string.retry;
                }
            }
            
            if (showTWHandle) {
                friendTwNicknameArea.setVisibility(View.VISIBLE);
                friendTwNickname.setText(friend.getTwHandle());
            } else {
                friendTwNicknameArea.setVisibility(View.GONE);
            }
            
            Button actionBtn = (Button)view.findViewById(R.id.invite);
            View progressView = view.findViewById(R.id.invite_progress);
            
            actionBtn.setText(actionBtnText);
            actionBtn.setBackgroundResource(actionBtnBackground > 0 ? actionBtnBackground : 0);
            actionBtn.setEnabled(actionBtnEnabled && !showProgress);
            actionBtn.setTextAppearance(mContext, actionBtnTextAppearance);
            // Tagging with the Friend lets the shared click listener tell whose button was
            // pressed.
            actionBtn.setTag(friend);
            
            ViewUtil.setOnClickListener(actionBtn, mOnInviteClickListener);
            
            progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            
            // Clears any row listener and marks only non-site rows as clickable.
            view.setOnClickListener(null);
            view.setClickable(! friend.isSiteUser());
            
        } else if (mFriends.get(position) instanceof ListSeparator) {
            ListSeparator sep = (ListSeparator)mFriends.get(position);
            TextView caption;
            if (convertView != null) {
                view = convertView;
            } else {
                // The separator's own layout is inflated; reusing convertView relies on both
                // headers using the same layout, as they do here.
                view = LayoutInflater.from(mContext).inflate(sep.viewId, parent, false);
            }
            caption = (TextView)view.findViewById(R.id.header_caption);
            caption.setText(sep.text);
        }
        
        return view;
    }
    
    public void setOnInviteClickListener(View.OnClickListener onInviteClickListener) {
        mOnInviteClickListener = onInviteClickListener;
    }

    /**
     * A section header entry: caption text and the layout to inflate for it.
     */
    private class ListSeparator {
        public String text;
        public int viewId;
        public ListSeparator(String text, int viewId) {
            this.text = text;
            this.viewId = viewId;
        }
    }
}
