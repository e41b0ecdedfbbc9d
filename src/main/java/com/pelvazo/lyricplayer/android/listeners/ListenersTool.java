package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.discover.UserProfilePopupInfo;
import com.pelvazo.common.discover.UserProfilePopupRequest;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.FollowUserList;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.FollowRequest;
import com.pelvazo.common.twapi.request.FollowUsersListRequest;
import com.pelvazo.common.tabs.HostActivity;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.lyricplayer.library.R;

public class ListenersTool {
    
    public static void showSongPreview(MainTabbedActivity activity, Song song){
        // The caller_songbox tag is passed with the song to the media store screen helper.
        activity.getMediaStoreScreenHelper().showSongPreview(song, "caller_songbox");
    }
    
    /**
     * From a screen of the legacy tab host the preview runs in the main screen, which takes it as
     * a pelvazo://playPreview link.
     */
    public static void showSongPreview(Activity activity, Song song) {
        if (activity instanceof MainTabbedActivity) {
            showSongPreview((MainTabbedActivity) activity, song);
        } else {
            // setPackage keeps the link inside this app; the song's artist and title become query
            // parameters of the link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://playPreview").buildUpon()
                    .appendQueryParameter("artist", song.artist).appendQueryParameter("title", song.title).build())
                    .setPackage(activity.getPackageName()));
        }
    }

    /** Opens the listener's profile in the main screen, as its pelvazo://profile?uuid= link. */
    public static void showUserProfile(Context ctx, HostActivity host, ListenerProfileInfo profile) {
        // The Uri builder encodes the profile's uuid into the uuid query parameter, and setPackage
        // keeps the link inside this app.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://profile").buildUpon()
                .appendQueryParameter("uuid", profile.getUuid()).build()).setPackage(ctx.getPackageName()));
    }

    /** The signed-in user's uuid. */
    public static String getUserUUID(Context ctx) {
        return User.getInstance(ctx).getUuid();
    }

    /**
     * Loads the popup details of a listener (counts, top artists, avatar, last song) into the
     * profile that it is given; getProfileInfo returns that profile.
     */
    public abstract static class AbsUserInfoRetrieveTask extends UserTask<Void, Void, UserProfilePopupInfo> {
        private final Context mContext;
        private final ListenerProfileInfo mProfile;

        public AbsUserInfoRetrieveTask(Context context, ListenerProfileInfo profile) {
            mContext = context;
            mProfile = profile;
        }

        protected Context getContex() {
            return mContext;
        }

        protected ListenerProfileInfo getProfileInfo() {
            return mProfile;
        }

        @Override
        protected UserProfilePopupInfo doInBackground(Void... params) throws Exception {
            // The request uses the stored user together with the configured API key and secret,
            // and asks for the info of the profile's uuid.
            UserProfilePopupInfo info = new UserProfilePopupRequest(User.getInstance(mContext),
                    AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret())
                    .getUserInfo(mProfile.getUuid());
            // The result is written into the profile object on the background thread, so the
            // profile passed in is updated in place as well as returned through getProfileInfo.
            mProfile.setData(info);
            return info;
        }
    }

    /**
     * Looks for more muses: asks which social network to search (the dialog that the map screen
     * creates under R.id.dialog_select_social_network); backing out of it calls onCancel.
     */
    public static void findMoreMuses(Activity activity, DialogInterface.OnCancelListener onCancel) {
        // The cancel listener fires only when the dialog is backed out of; picking a network
        // dismisses the dialog without calling it.
        Dialog dialog = createFindMusesDialog(activity);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
    }

    /**
     * Lists the social networks; the one picked opens the friend finder for it through the app's
     * own link, pelvazo://friendFinder?network=.
     */
    public static Dialog createFindMusesDialog(final Activity activity) {
        // Names are built in the same order as the providers, so the clicked index maps straight
        // back to its provider.
        final SocialProvider[] providers = SocialProvider.values();
        String[] names = new String[providers.length];
        for (int i = 0; i < providers.length; i++) {
            String name = providers[i].getName();
            // Only the first letter is upper-cased, e.g. abc shows as Abc; every name needs at
            // least one character because charAt(0) is read.
            names[i] = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        return new AlertDialog.Builder(activity).setTitle(R.string.find_more_muses)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The provider's raw name, not the capitalized label, goes into the
                        // network parameter.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("pelvazo://friendFinder?network=" + providers[which].getName()))
                                .setPackage(activity.getPackageName()));
                    }
                }).create();
    }

    /**
     * Returns true when there is connectivity; otherwise shows a long no-connection toast and
     * returns false.
     */
    public static boolean checkInterentConnection(Context appContext) {
        boolean result = false;
        if (!AndroidUtils.hasConnectivity(appContext)) {
            Toast.makeText(appContext, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
    /**
     * A failure is only logged; the user sees a toast only when the unfollow succeeds.
     */
    public static void onUserUnFollowResult(Context ctx, ListenerProfileInfo user, ApiStdResult result) {
        if (!result.success) {
            Log.e("Could not unfollow user " + user.getUuid() + " err " + result.message);
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.you_not_following_user, user.getUserName()), Toast.LENGTH_LONG).show();
        }
    }

    public static void onUserFollowResult(Context ctx, ListenerProfileInfo user, ApiStdResult result) {
        if (!result.success) {
            // 3102: the user already follows the maximum number of muses
            if (result.errorCode == ApiErrorCode.MUSE_LIMIT_REACHED.getCode()) {
                Toast.makeText(ctx, R.string.max_muses, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ctx, R.string.communications_error, Toast.LENGTH_LONG).show();
            }

            // Every failure is logged with the server message, whichever toast was shown.
            Log.e("Could not follow user " + user.getUuid() + " err " + result.message);
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.you_following_user, user.getUserName()), Toast.LENGTH_LONG).show();
        }
    }
    
    public abstract static class AbsFollowUnfollowTask extends ApiTask<Void, Void, ApiStdResult> {
        public static final int ACTION_FOLLOW = 1;
        public static final int ACTION_UNFOLLOW = 2;
        
        /**
         * ACTION_FOLLOW follows; any other value, not only ACTION_UNFOLLOW, unfollows.
         */
        public int action;
        public String ourUUID, otherUUID;
        
        private Context mContext;

        public AbsFollowUnfollowTask(Context ctx, PelvaZoProtocol protocol, int action, String uuid, String otherUUID) {
            super(protocol);
            
            mContext = ctx;
            this.action = action;
            ourUUID = uuid;
            this.otherUUID = otherUUID;
        }
        
        protected Context getContext() { return mContext; }

        /**
         * Exceptions come back as a result with success false rather than being thrown: a token
         * error keeps its error code and message, while any other exception leaves those fields at
         * their defaults.
         */
        protected ApiStdResult doInBackground(Void... params) {
            FollowRequest request = new FollowRequest(getProtocol());
            ApiStdResult res = null;
            try {
                switch (action) {
                case ACTION_FOLLOW: {
                    res = request.followUser(ourUUID, otherUUID);
                } break;
                default: {
                    res = request.unfollowUser(ourUUID, otherUUID);
                } break;
                }
            } catch (OAuthTokenInvalidException oauthe) {
                res = new ApiStdResult();
                res.errorCode = oauthe.getErrorCode();
                res.message = oauthe.getErrorMessage();
                res.success = false;
            } catch (Exception e) {
                res = new ApiStdResult();
                res.success = false;
            }
            return res;
        }
        
        public String getErrorMessage() {
            // For example, action 1 with uuids a and b gives Could not execute follow action [1]
            // on [a] and [b].
            return String.format("Could not execute follow action [%1$s] on [%2$s] and [%3$s]", action, ourUUID, otherUUID);
        }
        
        protected boolean isFollowTask() {
            return ACTION_FOLLOW == action;
        }

        protected boolean isUnFollowTask() {
            return ACTION_UNFOLLOW == action;
        }
        
        @Override
        protected String getBaseUrl() {
            return UrlServiceApi.API_URL_FOLLOWING;
        }

    }
    
    public enum FollowUserType {
        MUSE,
        FAN,
        BOTH
    }
    
    /**
     * Loads the muses and/or fans of a user. When no user UUID is given, the
     * supplied user's own UUID is used.
     */
    public static abstract class GetFollowUsersTask extends AsyncTaskCompat<Void, Void, TaskResult<FollowUserList>> {
        
        private PelvaZoProtocol mProtocol;
        String mUserUuid;
        User mUser;
        FollowUserType mType;
        PaginationInfo mPaginationInfo;
        
        
        public GetFollowUsersTask(PelvaZoProtocol protocol, User user, String userUuid, FollowUserType type, PaginationInfo paginationInfo) {
            // Checked here so that a missing user fails when the task is built rather than later
            // on the background thread.
            if (user == null){
                throw new NullPointerException("Must supply a user instance to use this task.");
            }
            mProtocol = protocol;
            mUserUuid = userUuid;
            mUser = user;
            mType = type;
            mPaginationInfo = paginationInfo;
        }
        
        @Override
        protected TaskResult<FollowUserList> doInBackground(Void... params) {
            FollowUserList data = null;
            try {
                String user_uuid;
                if (TextUtils.isEmpty(mUserUuid)){
                    user_uuid = mUser.getUuid();
                } else {
                    user_uuid = mUserUuid;
                }
                // BOTH loads the fans first and appends the muses to that same list.
                switch (mType){
                case MUSE:
                    data = getMuses(mProtocol, mUser, user_uuid, mPaginationInfo);
                    break;
                case FAN:
                    data = getFans(mProtocol, mUser, user_uuid, mPaginationInfo);
                    break;
                case BOTH:
                    data = getFans(mProtocol, mUser, user_uuid, mPaginationInfo);
                    data.addAll(getMuses(mProtocol, mUser, user_uuid, mPaginationInfo));
                default:
                    break;
                }
            } catch (Throwable exception){
                Log.e("ListenersTool::GetFollowUsersTask::doInBackground: failed", exception);
                return new TaskResult<FollowUserList>(exception);
            }
            return new TaskResult<FollowUserList>(data);
        }
    }
    
    /**
     * Unlike getFans, errors propagate to the caller; the signed-in user's uuid is sent along with
     * the uuid whose muses are listed.
     */
    public static FollowUserList getMuses(PelvaZoProtocol protocol, User user, String userUuid, PaginationInfo pInfo) throws Exception{
        FollowUsersListRequest request = new FollowUsersListRequest(protocol);
        return request.listMuses(user.getUuid(), userUuid, pInfo);
    }
    
    public static FollowUserList getFans(PelvaZoProtocol protocol, User user,
            String userUuid, PaginationInfo pInfo) {
        FollowUserList list = null;
        FollowUsersListRequest request = new FollowUsersListRequest(protocol);
        try {
            list = request.listFans(user.getUuid(), userUuid, pInfo);
            
        } catch (Exception e) {
            // A failure is logged and null is returned, so a fans-only load that fails reaches the
            // caller as a result with null data, not as an error.
            Log.e("Failed to get fans from the backend", e);
        }
        return list;
    }

}
