/*
 * Shows a pop-up panel with one listener's profile: name, recent song, location, counters, top
 * artists, avatar and follow/profile/preview buttons. show() fills the panel at once from the
 * given profile and, in full mode, starts a UserInfoRetrieveTask whose result replaces mProfile
 * and redraws through setData and updateUI. A FollowUnfollowTask flips the profile's muse flag and
 * reports back through the UserProfilePopupListener, which also serves horizontal swipes for the
 * next or previous profile. hide() sends onDone with mProfileChanged once and then drops the
 * listener, so later task results and swipes no longer reach it. Static helpers build the
 * song-related menu items and carry out the chosen item.
 */
package com.pelvazo.lyricplayer.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.ListenersData;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.UserProfilePopupInfo;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.HostActivity;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.DiscoverMapActivity;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Pop-up view to display user profile information.
 */
public class UserProfilePopupView extends LinearLayout {
    
    /**
     * Click handler for the follow button; it is built in updateUIWithUUID with the session user's
     * uuid, the shown profile and the action code picked there.
     */
    private class FollowClickListener implements OnClickListener {
        private String currentUuid;
        private ListenerProfileInfo profile;
        private int action;

        public FollowClickListener(String currentUuid, ListenerProfileInfo profile, int action) {
            super();
            this.currentUuid = currentUuid;
            this.profile = profile;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // An unverified user only gets the login dialog, and no follow or unfollow request is
            // sent.
            if(!User.getInstance(getContext()).isVerified()) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://login")).setPackage(getContext().getPackageName()));
            }
            else {
                TwAnalytics.getInstance().logSimpleEvent(getContext(), "18", "mp_unfollow");
                // The task is kept in mTaskFollow, and its callbacks update this view when it
                // ends.
                mTaskFollow = new FollowUnfollowTask(getContext(), action, currentUuid, profile);
                mTaskFollow.execute();
            }
        }
    }
    
    /**
     * Fetches the full profile for the popup; callbacks check isCancelled because show and
     * retrieveData cancel a running task before starting a new one, and a stale result must not
     * overwrite the newer profile.
     */
    private class UserInfoRetrieveTask extends ListenersTool.AbsUserInfoRetrieveTask {
        
        public UserInfoRetrieveTask(Context context, ListenerProfileInfo profile) {
            super(context, profile);
        }

        @Override
        protected void onResults(UserProfilePopupInfo result) {
            if(isCancelled()) {
                Log.w("profile popup fetch cancelled3");
            }
            else {
                // getProfileInfo() supplies the profile held by the base task; setData makes it
                // the current mProfile and redraws every field.
                UserProfilePopupView.this.setData(getProfileInfo());
                UserProfilePopupView.this.hideProgress();
                mTaskRetrieve = null;
            }
        }

        @Override
        protected void onError(Throwable exception, Void... p) {
            super.onError(exception, p);
            // The base class's onError runs first, and this popup's error handling runs only for a
            // task that is still current.
            if(isCancelled()) {
                Log.w("profile popup fetch cancelled2");
            }
            else {
                Log.e("could not load user info for " + getProfileInfo().getUuid(), exception);
                mTaskRetrieve = null;
                UserProfilePopupView.this.hideProgress();
                // A failed fetch closes the popup, which also sends onDone to the listener, before
                // the error dialog is shown.
                UserProfilePopupView.this.hide();
                if(exception instanceof CommunicationException) {
                    MessageDialog.showOk(new CommunicationsErrorDialog(getContex()));
                }
                else {
                    MessageDialog.showOk(new ErrorDialog(getContex(), 
                            getContex().getString(R.string.communications_error)));
                }
                
            }
        }

        @Override
        protected void onCancelled() {
            Log.w("profile popup fetch cancelled");
        }
    }
    
    /**
     * Sends a follow or unfollow request for the given profile; the base class gets only the uuid,
     * and mProfile keeps the object whose muse flag is changed when the request succeeds.
     */
    private class FollowUnfollowTask extends ListenersTool.AbsFollowUnfollowTask {
        private ListenerProfileInfo mProfile;
        
        public FollowUnfollowTask(Context ctx, int action, String currentUuid, ListenerProfileInfo profile) {
            super(ctx, ((LyricPlayerLib) ctx.getApplicationContext()).getPelvaZoProtocol(), action, currentUuid, profile.getUuid());
            mProfile = profile;
        }
        
        /**
         * Shows the spinner in place of the body while the request runs; each outcome path below
         * hides it again.
         */
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(ApiStdResult result) {

            // Results that arrive after the popup has been hidden are dropped, so the UI and
            // listener are left as they are.
            if(isShown()) {
                Context ctx = getContext();
                if(result.success) {
                    // isFollowTask() true marks the profile as a muse, false clears it; updateUI
                    // then flips the button label and the action code of its next click.
                    mProfile.setMuseFlag(isFollowTask());
                    updateUI();
                    // Recorded so that hide() can tell the listener through onDone that the
                    // profile was changed.
                    mProfileChanged = true;
                    if(mListener != null) {
                        if(isFollowTask()) {
                            mListener.onPopupUserFollowed(mProfile, UserProfilePopupView.this);
                        } else {
                            mListener.onPopupUserUnFollowed(mProfile, UserProfilePopupView.this);
                        }
                    }
                    // Asks for a new layout pass because the follow button's text can change
                    // width, and onMeasure evens out the button widths again.
                    UserProfilePopupView.this.requestLayout();
                }
                else {
                    Log.w("can not execute follow action [" + action + "]; message is [" + result.message + "]");
                    MessageDialog.showOk(new ErrorDialog(ctx),
                            ctx.getString(R.string.communications_error), null);
                }
                hideProgress();
            }
        }

        /**
         * Unlike the other error handler, this one keeps the popup open and only shows a generic
         * communications error.
         */
        protected void onError(Throwable exception, Void... params) {
            Context ctx = getContext();
            Log.d(getErrorMessage());
            hideProgress();
            MessageDialog.showOk(new ErrorDialog(ctx),
                    ctx.getString(R.string.communications_error), null);
        }

        /**
         * A cancelled request still has to put the body back in place of the spinner.
         */
        @Override
        protected void onCancelled() {
            hideProgress();
        }
    }
    
    /**
     * Turns a horizontal swipe into a request for the next or previous profile; nothing happens
     * when no listener is set.
     */
    private class gestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(mListener != null) {
                // get horizontal shift
                float dist = e1.getX() - e2.getX();
                // dist is start x minus end x, so a swipe to the left is positive; any swipe
                // shorter than mFlingThreshold pixels either way is passed on unhandled.
                if (Math.abs(dist) < mFlingThreshold) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            
                if (mListener != null) {
                    // Example: a fling from x=400 to x=150 gives dist 250, and if that is at least
                    // the threshold it asks for the next profile; from 150 to 400 it gives -250
                    // and asks for the previous one.
                    if (dist > 0) {
                        mListener.requestNextProfile(mProfile);
                    } else {
                        mListener.requestPrevProfile(mProfile);
                    }
                    return true;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
    
    /**
     * Callbacks for the popup's owner; a listener is given per show() call and is cleared by
     * hide().
     */
    public interface UserProfilePopupListener {
        /**
         * Fan started following the Muse (either P2P or auto because of auto-followed-back)
         * @param profile
         * @param v
         */
        public void onPopupUserFollowed(ListenerProfileInfo profile, View v);
        
        /**
         * Fan stopped following the Muse
         * @param profile
         * @param v
         */
        public void onPopupUserUnFollowed(ListenerProfileInfo profile, View v);
        
        /**
         * Should be notified that popup has been discarded
         * @param profileChanged TRUE if any changes (like follow/unfollow) has been executed 
         */
        public void onDone(boolean profileChanged);
        
        /**
         * Get next item to show profile for (to iterate through collection)
         * @param current
         * @return TRUE - profile found, FALSE - nothing next
         */
        public boolean requestNextProfile(ListenerProfileInfo current);
        
        /**
         * Get previous item to show profile for (to iterate through collection)
         * @param current
         * @return TRUE - profile found, FALSE - nothing prev.
         */
        public boolean requestPrevProfile(ListenerProfileInfo current);
        
        /**
         * Extra menu requested for profile
         * @param current
         */
        public void showExtraMenu(ListenerProfileInfo current, View v);
    }
    
    /**
     * Compared with each artist lowercased, so any casing of this marker is left out of the
     * top-artists line.
     */
    private static final String cUnknownArtist = "<unknown>";
    
    protected static final UserProfilePopupInfo cEmptyProfile = new UserProfilePopupInfo();
    /**
     * Unit suffixes used by formatNumber, one per division by step (1000); index 0 is no suffix.
     */
    private static final String[] cFormatLetters = { "", "K", "M", "G", "T", "E", "Z", "Y"  };
    /**
     * At most two fraction digits and no forced trailing zeros, so 1.5 prints as "1.5" and 2.0 as
     * "2".
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");
    
    /** 
     * Single step of the counters that we should trigger updating representation
     */
    private static final int step = 1000;
    
    // members
    private TextView mUserNameText;
    private TextView mSongInfoText;
    private TextView mSongLabelText;
    private TextView mUserLocationText;
    private TextView mCounters;
    private TextView mTopArtists;
    private TextView mTopArtistsTitle;
    private Button mBtnProfile;
    private Button mBtnFollow;
    private ImageView mBtnExtra;
    private Button mBtnPreview;
    private View mBody;
    private Button mBtnDone;
    private View mProgress;
    private AvatarView mAvatarImage;
    
    private boolean mDisplayFull; // full interface mode, or partial?
    
    // processed data object!
    protected ListenerProfileInfo mProfile;
    
    /**
     * The most recent follow or unfollow task; a new click replaces the reference and does not
     * cancel the old task.
     */
    protected FollowUnfollowTask mTaskFollow;
    
    // reference to the current sub-task
    private UserInfoRetrieveTask mTaskRetrieve;
    
    /**
     * Set by show() and cleared by hide(); every callback checks it for null.
     */
    private UserProfilePopupListener mListener;
    
    // flag, indicting any changes in profile (upon hide, false by default)
    public boolean mProfileChanged;
 
    private GestureDetector mGestureDetector;
    /**
     * Least horizontal distance in pixels that counts as a swipe, computed from 100 via
     * AndroidUtils.getScaledPixels.
     */
    private int mFlingThreshold;

    /**
     * Inflates the popup layout into this LinearLayout, then looks up the child views;
     * setSongCaption must come after mSongLabelText is found because it writes into that view.
     */
    public UserProfilePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mFlingThreshold = AndroidUtils.getScaledPixels(context, 100);
        
        mGestureDetector = new GestureDetector(new gestureListener());
        
        inflate(context, R.layout.user_profile_popup, this);
        
        mProgress = findViewById(R.id.progress_view);
        mUserNameText = (TextView)findViewById(R.id.user_name);
        mSongInfoText = (TextView)findViewById(R.id.recent_song_text);
        mSongLabelText = (TextView)findViewById(R.id.recent_song_title);
        setSongCaption(R.string.recent_song);
        mUserLocationText = (TextView)findViewById(R.id.user_location);
        mCounters = (TextView)findViewById(R.id.counters);
        mTopArtists = (TextView)findViewById(R.id.top_artists);
        mTopArtistsTitle = (TextView)findViewById(R.id.top_artists_title);
        mBtnProfile = (Button)findViewById(R.id.btn_profile);
        mBtnFollow = (Button)findViewById(R.id.btn_follow);
        mBtnExtra = (ImageView)findViewById(R.id.btn_extra);
        mBtnPreview = (Button)findViewById(R.id.btn_preview);
        mBody = findViewById(R.id.body);
        
        mAvatarImage = (AvatarView)findViewById(R.id.avatar);
        // Image caching is turned off for the avatar on this view.
        mAvatarImage.setSaveToFSCache(false);
        
        mBtnDone = (Button)findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TwAnalytics.getInstance().logSimpleEvent(getContext(), "18", "mp_close");
                // hide() also reports onDone to the listener with the current mProfileChanged
                // value.
                hide();
            }
        });
        
        mBtnProfile.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Context ctx = getContext();
                // The profile screen is opened through the owning activity's parent, which is cast
                // to HostActivity, so a context that is not an Activity does nothing.
                if(!(ctx instanceof Activity)) {
                    Log.w("view context is not an activity");
                    return;
                }
                Activity owner = (Activity)ctx;
                ListenersTool.showUserProfile(getContext(), (HostActivity)owner.getParent(), mProfile);
            }
        });
    }

    /**
     * Builds "title by artist" from the recent song; when that gives an empty string, "unknown" is
     * shown and preview is disabled, otherwise preview opens profile.getSong().
     */
    private void setSongInfo(ListenerProfileInfo profile) {
        final ListenerSong song = profile.getRecentSong();
        String songInfoString = "";
        if (song != null) {
            songInfoString = StringUtils.combineStrings(song.title, song.artist, " " + getResources().getString(R.string.by) + " ");
        }
                
        if (TextUtils.isEmpty(songInfoString)) {
            songInfoString = getContext().getString(R.string.unknown);
            mBtnPreview.setEnabled(false);
        }
        else {
            mBtnPreview.setEnabled(true);
            mBtnPreview.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so this view must be hosted directly by an
                    // activity for preview to work.
                    ListenersTool.showSongPreview((Activity)getContext(), profile.getSong());
                }
            });
        }
        mSongInfoText.setText(songInfoString);
    }
    
    /**
     * A missing location shows "unknown"; otherwise city and country are combined with ", ".
     */
    private void setLocationInfo(ListenerProfileInfo profile) {
        LocationInfo liLoc = profile.getLocation();
        if (liLoc == null) {
            mUserLocationText.setText(R.string.unknown);
            
        } else {
            mUserLocationText.setText(StringUtils.combineStrings(liLoc.city, liLoc.country, ", "));
        }
    }
    
    /**
     * Redraws everything from mProfile; it is called on show, after a fetched profile arrives and
     * after a successful follow or unfollow.
     */
    private void updateUI() {
        mUserNameText.setText(mProfile.getUserName());
        setSongInfo(mProfile);
        setLocationInfo(mProfile);
        
        String url = mProfile.getThumbnailUrl();
        if(!TextUtils.isEmpty(url)) {
            // A non-empty thumbnail URL is wrapped by SecureUrlBuilder with the session user and
            // the app's API key and secret before loading; an empty one falls back to the default
            // thumbnail drawable.
            SecureUrlBuilder urlBuilder = new SecureUrlBuilder(User.getInstance(getContext()), AbsAppConfigSettings.getInstance().getApiKey(),
                    AbsAppConfigSettings.getInstance().getApiSecret(), url);
            url = urlBuilder.getSecureUrl();
        }
        else {
            url = "";
        }
        if(!TextUtils.isEmpty(url)) {
            mAvatarImage.setImageUrl(url, true);
        } else {
            mAvatarImage.setImageResource(R.drawable.icon_musethumb);
        }
        
        mBtnExtra.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.showExtraMenu(mProfile, v);
                }
            }
        });
        
        // A profile without a uuid cannot be followed or opened, so all social parts are hidden
        // and no fetch is made for it.
        if(TextUtils.isEmpty(mProfile.getUuid())) {
            TwAnalytics.getInstance().logSimpleEvent(getContext(), "5", "map_user_unreg");
            updateUINoUUID();
        }
        else {
            TwAnalytics.getInstance().logSimpleEvent(getContext(), "5", 
                    mProfile.isFan() ? "map_user_fan" : "map_user_reg");
            updateUIWithUUID();
        }
    }
    
    /**
     * Hides top artists, follow, profile and stats; cleanData has already blanked the text of
     * these views.
     */
    private void updateUINoUUID() {
        mTopArtists.setVisibility(GONE);
        mTopArtistsTitle.setVisibility(GONE);
        mBtnFollow.setVisibility(GONE);
        mBtnProfile.setVisibility(GONE);
        mCounters.setVisibility(GONE); // hide stats
    }

    /**
     * Shows the social parts for a registered user; the follow button is enabled only when the
     * profile is authenticated.
     */
    private void updateUIWithUUID() {
        String sessionUuid = ListenersTool.getUserUUID(getContext());
        

        mTopArtists.setVisibility(VISIBLE);
        mTopArtistsTitle.setVisibility(VISIBLE);
        mBtnFollow.setVisibility(VISIBLE);
        mBtnProfile.setVisibility(VISIBLE);
        mCounters.setVisibility(VISIBLE);
        
        mCounters.setText(formatCounters(mProfile));
        mTopArtists.setText(formatArtists(mProfile.getTopArtists()));
        
        mBtnFollow.setEnabled(mProfile.isAuthenticated());
        // no follow button for the current user's own profile
        if(StringUtils.compare(sessionUuid, mProfile.getUuid()) != 0) {
            // An existing muse gets the remove label with action 2, and anyone else gets the
            // follow label with action 1.
            mBtnFollow.setText(mProfile.isMuse() ? R.string.remove : R.string.listeners_btn_follow);
            mBtnFollow.setOnClickListener(new FollowClickListener(sessionUuid, mProfile, mProfile.isMuse() ?
                    2 : 1));
        }
        else {
            mBtnFollow.setVisibility(GONE);
        }
    }
    
    /**
     * Main function to enable popup and update if for passed user
     * @param profileInfo
     */
    public void show(ListenerProfileInfo profileInfo, UserProfilePopupListener listener) {
        // The listener is replaced before anything else, so only the new caller gets onDone from
        // later hide() calls.
        mListener = listener;
        
        // make sure we have no unwanted requests pending
        cancelRetrieveProfile();
        // The old request is cancelled and the spinner hidden first, so a late result for a
        // previous profile cannot replace the one being shown.
        hideProgress();

        // update UI immidiately
        cleanData();
        // The change flag is reset for each profile, so onDone reports only changes made while
        // this profile was shown.
        mProfile = profileInfo;
        mProfileChanged = false;
        updateUI();
        
        // display
        mBody.setVisibility(mDisplayFull ? VISIBLE : GONE);
        // In partial mode the body is gone and the extra button stays INVISIBLE, keeping its space
        // in the header.
        mBtnExtra.setVisibility(mDisplayFull ? VISIBLE : INVISIBLE);
        // Only full mode with a uuid fetches more data; retrieveData turns the body INVISIBLE
        // behind the spinner until a result or error arrives.
        if(mDisplayFull && !TextUtils.isEmpty(profileInfo.getUuid())) {
            retrieveData(profileInfo);
        }
        
        setVisibility(VISIBLE);
        // Marks the listener's ListenersData entry as no longer new once the popup has been shown
        // for it.
        ListenersData.setIsNew(getContext(), profileInfo.getUuid(), false);
    }
    
    /**
     * Blanks the text fields so nothing from the previous profile remains in fields that updateUI
     * leaves unset.
     */
    private void cleanData() {
        // till we get data back from the server 
        mUserNameText.setText("");
        mSongInfoText.setText("");
        mUserLocationText.setText("");
        mCounters.setText("");
        mTopArtists.setText("");
    }

    /**
     * Cancels any running fetch before starting the new one, so mTaskRetrieve always refers to the
     * latest request.
     */
    private void retrieveData(ListenerProfileInfo profileInfo) {
        // try begin data fetch
        showProgress();
        cancelRetrieveProfile();
        Context ctx = getContext();
        mTaskRetrieve = new UserInfoRetrieveTask(ctx, profileInfo);
        mTaskRetrieve.execute();
    }

    /**
     * Stop processing of the retrieve 'user profile' task (if any)
     */
    private void cancelRetrieveProfile() {
        // cancel(true) may interrupt the running task; its callbacks check isCancelled and drop
        // the late result.
        if(mTaskRetrieve != null) {
            mTaskRetrieve.cancel(true);
            mTaskRetrieve = null;
        }
    }
    
    /**
     * Fans and muses go on one line separated by a space, and plays go on a second line; each
     * plural form is chosen from the raw count, not the shortened one.
     */
    private String formatCounters(ListenerProfileInfo profile) {
        String tmp = "";
        int val;
        val = profile.getFansCount();
        tmp += String.format(getResources().getQuantityString(R.plurals.N_listeners_fans_count, val), formatNumber(val)); 
        
        val = profile.getMusesCount();
        // Example: 1500 muses picks the plural form for 1500 while formatNumber prints "1.5K".
        tmp += " " + String.format(getResources().getQuantityString(R.plurals.N_listeners_muses_count, val), formatNumber(val)); 

        val = profile.getRecentPlaysCnt();
        tmp += System.getProperty("line.separator") +
                String.format(getResources().getQuantityString(R.plurals.N_listeners_playback, val), formatNumber(val)); 
        
        return tmp;
    }
    
    /**
     * Used only for fetched data: it replaces mProfile with the server's profile and redraws.
     */
    private void setData(ListenerProfileInfo profileInfo) {
        mProfile = profileInfo;
        updateUI();
    }
    
    /**
     * Join artists, skip <unknown>
     * @param topArtists
     * @return Array of the strings for display
     */
    private CharSequence formatArtists(String[] topArtists) {
        // Joins non-empty artist names with ", "; a null or empty array gives an empty string.
        if(topArtists != null && topArtists.length > 0) {
            StringBuilder strArt = new StringBuilder(topArtists.length * 2 - 1);
            String item;
            boolean needSep = false;
            for(int i = 0; i < topArtists.length; i++) {
                item = topArtists[i];
                // Example: {"A", "", "<Unknown>", "B"} yields "A, B"; the separator goes in only
                // after something has been written, so nothing leads or trails.
                if(StringUtils.hasChars(item) && !cUnknownArtist.equals(item.toLowerCase())) {
                    if(needSep) {
                        strArt.append(", ");
                    }
                   strArt.append(item);
                   needSep = true;
                }
            }
            return new SpannableString(strArt.toString());
        }
        else {
            return new SpannableString("");
        }
    }
    
    /**
     * Starts the shortening with no suffix, at depth 0.
     */
    private String formatNumber(int val) {
        return formatNumber(val, 0);
    }
    
    /**
     * Divides by step and recurses while the quotient stays above 1, adding one suffix letter per
     * level.
     */
    private String formatNumber(float val, int depth) {
        float newVal = val / step;
        // Example: 2500000 gives 2500 at depth 1 and 2.5 at depth 2, then 0.0025 stops it, so
        // "2.5M"; 1000 gives exactly 1, which is not above 1, so it prints "1000".
        if(newVal > 1 && depth < cFormatLetters.length) {
            return formatNumber(newVal, depth + 1);
        }
        else {
            // Example: 1234 gives 1.234 at depth 1 and prints "1.23K" because of the two-digit
            // format.
            return df.format(val) + cFormatLetters[depth];
        }
    }
    
    /**
     * INVISIBLE, not GONE, keeps the body's space so the popup does not shrink while the spinner
     * shows.
     */
    private void showProgress() {
        mBody.setVisibility(INVISIBLE);
        mProgress.setVisibility(VISIBLE);
    }
    
    private void hideProgress() {
        mBody.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
    }
    
    /**
     * Each touch goes to the gesture detector so swipes are recognized on the popup's own surface.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = processTouchEvent(event);

        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this view, or the detector
        // would never see the fling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            res = true;
        }
        
        return res;
    }

    /**
     * Children's touches are watched as well; the event is taken from the child only when the
     * detector consumes it, as with a handled fling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return processTouchEvent(ev);
    }

    private boolean processTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * If popup view should display not only the main info, but others as well
     * @param displayFull
     */
    public void setDisplayFull(boolean displayFull) {
        // Read only by show(), so it must be set before show() is called to take effect.
        mDisplayFull = displayFull;
    }

    /**
     * Hide view
     */
    public void hide() {
        // INVISIBLE keeps the popup's space in the parent layout.
        setVisibility(INVISIBLE);
        if(mListener != null) {
            mListener.onDone(mProfileChanged);
            // The listener is cleared after onDone, so repeated hide() calls report only once.
            mListener = null;
        }
    }
    
    /**
     * Adds song actions only when the profile has a non-empty song; lyrics and video always come
     * first and the map item last, with two extra items between them only in the special mode.
     */
    public static void prepareSongMenuItems(Context ctx, ListenerProfileInfo profile, ArrayList<PopupMenuItem> items) {
        Song song = profile.getSong();
        if(song != null && !song.isEmpty()) {
            items.add(new PopupMenuItem(ctx, R.string.find_lyrics));
            // video search option
            items.add(new PopupMenuItem(ctx, R.string.view_music_video));
            // Verizon extra options
            if(VerizonUtils.isVerizonMode(ctx)) {
                items.add(new PopupMenuItem(ctx, R.string.create_radio_station));
                items.add(new PopupMenuItem(ctx, R.string.view_artist_in_rhapsody));
            }
            items.add(new PopupMenuItem(ctx, R.string.map_recent_song));
        }
    }
    
    /**
     * Fan menu: view profile first, then the song items.
     */
    public static ArrayList<PopupMenuItem> getFanMenu(Context ctx, ListenerProfileInfo profile) {
        ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        items.add(new PopupMenuItem(ctx, R.string.view_profile));
        prepareSongMenuItems(ctx, profile, items);
        return items;
    }
    
    /**
     * Same items as getFanMenu.
     */
    public static ArrayList<PopupMenuItem> getMuseMenu(Context ctx, ListenerProfileInfo profile) {
        ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        items.add(new PopupMenuItem(ctx, R.string.view_profile));
        prepareSongMenuItems(ctx, profile, items);
        return items;
    }

    /**
     * No view-profile item here, so a profile without an account gets only song actions and may
     * get an empty list.
     */
    public static ArrayList<PopupMenuItem> getAnonymousMenu(Context ctx, ListenerProfileInfo profile) {
        ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        prepareSongMenuItems(ctx, profile, items);
        return items;
    }
    
    /**
     * Menu item ids are the string resource ids the builders above used, so the ids are matched
     * against those; any other id does nothing.
     */
    public static void handleContextMenuAction(Activity owner, ListenerProfileInfo profile, int menuItemId) {
        Song song = profile.getSong();
        // Most branches cast owner.getParent() to a tab host type and use fields of
        // profile.getSong(), so the owner must be hosted in such a parent and the song must be
        // present.
        switch(menuItemId) {
            case R.string.create_radio_station: {
                ExternalRadioAppHelper startAppHelper = new ExternalRadioAppHelper(owner, song.album, song.artist, song.title);
                startAppHelper.startMakeRadioApp();
            }
            break;
            case R.string.find_lyrics: {
                LyricsSearchActivity.startLyricsSearch((SmpTabbedActivity)owner.getParent(), song.artist, song.title);
            }
            break;
            case R.string.map_recent_song: {
                DiscoverMapActivity.showFor((ActivityController)owner.getParent(), song, profile);
            }
            break;
            case R.string.view_artist_in_rhapsody: {
                ExternalRadioAppHelper startAppHelper = new ExternalRadioAppHelper(owner, song.album, song.artist, song.title);
                startAppHelper.startViewArtistPageRhapsody();
            }
            break;
            case R.string.view_music_video: {
                MainVideoActivity.startVideoSearch((SmpTabbedActivity)owner.getParent(), song.artist, song.title);
            }
            break;
            case R.string.view_profile: {
                ListenersTool.showUserProfile(owner, (HostActivity)owner.getParent(), profile);
            }
            break;
        }
    }

    /**
     * Changes the label above the song text; the constructor sets the recent-song caption.
     */
    public void setSongCaption(int resId) {
        mSongLabelText.setText(resId);
    }
    
    /**
     * After the normal measure, every button gets the widest button's measured width as its
     * minimum.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // uniform sizes for buttons (reset minimum or Done, figure out max width, set max width for all)
        Button[] btns = new Button[] { mBtnFollow, mBtnPreview, mBtnProfile, mBtnDone };
        // wMax starts at -1, so if every button measures zero width no minimum is set.
        int wMax = -1, len = btns.length;
        for(int i = 0; i < len; i++) {
            int w = btns[i].getMeasuredWidth();
            if(wMax < w) {
                wMax = w;
            }
        }
        // Example: widths 80, 120, 95 and 60 set all four minimums to 120; the new minimum takes
        // effect on the next measure pass.
        if(wMax > 0) {
            for(int i = 0; i < len; i++) {
                btns[i].setMinimumWidth(wMax);
            }
        }
    }
    
    /**
     * Resets every button's minimum width to 0 after layout, so the next onMeasure begins from
     * natural widths and the buttons can shrink when their text gets shorter.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // uniform sizes for buttons (reset minimum or Done)
        Button[] btns = new Button[] { mBtnFollow, mBtnPreview, mBtnProfile, mBtnDone };
        for(int i = 0, len = btns.length; i < len; i++) {
            btns[i].setMinimumWidth(0);
        }
    }

    /**
     * Layout params for a RelativeLayout parent that depend on orientation.
     */
    public static RelativeLayout.LayoutParams getLayoutParamsRelative(Context context) {
        RelativeLayout.LayoutParams p;
        // Portrait docks the popup at the bottom, full width with wrapped height; landscape docks
        // it at the right edge, full height with wrapped width.
        if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
            p = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        } else {
            p = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        }
        return p;
    }

}
