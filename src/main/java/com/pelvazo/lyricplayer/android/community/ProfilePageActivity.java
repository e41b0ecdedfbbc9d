/*
 * Shows a profile page inside a tab for a user, song, album or artist, chosen from the arguments
 * the parent tab activity supplies. onCreate reads those arguments into the subject fields. Once
 * the user check passes, init() fetches the page on a background thread with ProfilePageParser,
 * and the mHandler callbacks then fill the header, action rows, info scroller and shoutwall.
 * Posting a shout goes through NewShoutDialog and onActivityResult, sends the text on another
 * thread, and then calls init() again to reload the page. The subject fields are set before the
 * worker threads start, while mProfilePage is written by the fetch thread and read in the handler
 * callbacks.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.community.Friend;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.ResultsHandler;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.UserRequiredActivity;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;
import com.pelvazo.lyricplayer.android.views.ShoutwallGroup;
import com.pelvazo.lyricplayer.android.views.TextArraySwitcher;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ProfilePageActivity extends UserRequiredActivity implements TabChildActivity {
    /**
     * These values are sent as the type query parameter, both when fetching the page and when
     * posting a shout.
     */
    private static final String TYPE_USER = "user";
    private static final String TYPE_ARTIST = "artist";
    private static final String TYPE_ALBUM = "album";
    private static final String TYPE_SONG = "song";

    /**
     * These are the argument keys read by init(Bundle). KEY_ARTIST, KEY_ALBUM, KEY_TITLE and
     * KEY_FRIEND are also written by onTabSaveInstanceState, so a restored state resolves to the
     * same subject.
     */
    public static final String KEY_USER_UUID = "prof_user_uuid";
    public static final String KEY_FRIEND = "parcelable_friend";
    public static final String KEY_ARTIST = "prof_artist";
    public static final String KEY_ALBUM = "prof_album";
    public static final String KEY_TITLE = "prof_song";

    private String mType;
    private String mArtist;
    private String mAlbum;
    private String mTitle;
    private Friend mFriend;

    private TopBar mBar;
    private TextArraySwitcher mInfoScroller;
    private ShoutwallGroup mShoutwall;
    private LinearLayout mLayout;

    private TableRow mFriendReqRow;
    private TableRow mVideoRow;
    private TableRow mPlsRow;

    private ProfilePage mProfilePage;

    /**
     * onActivityResult matches this request code to recognise the result from NewShoutDialog.
     */
    private static final int REQ_NEW_SHOUT = 0x01;

    /**
     * Base URL for shout posts; postNewMessage adds every parameter to it through
     * StringUtilsExtended.appendQueryString.
     */
    private static final String NEW_SHOUT_URL = "http://lyrics.example/services/sendMessage.php?";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_page);

        mShoutwall = (ShoutwallGroup) findViewById(R.id.shoutwall);
        mLayout = (LinearLayout) findViewById(R.id.everything_layout);
        mBar = (TopBar) findViewById(R.id.top_bar);
        mInfoScroller = (TextArraySwitcher) findViewById(R.id.top_scroller);
        mInfoScroller.setAnimations(R.anim.fade_in, R.anim.fade_out);

        mFriendReqRow = (TableRow) findViewById(R.id.row_add_friend);
        mVideoRow = (TableRow) findViewById(R.id.row_watch_video);
        mPlsRow = (TableRow) findViewById(R.id.row_playlists);

        // The shoutwall's button opens NewShoutDialog for a result, and onActivityResult turns
        // that result into a post.
        mShoutwall.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ProfilePageActivity.this, NewShoutDialog.class), REQ_NEW_SHOUT);
            }
        });

        // Fresh extras from the parent tab take priority, and the most recent saved state is the
        // fallback. With neither, init(Bundle) is not called and mType stays null.
        Bundle args = ((AbsMainActivity)getParent()).getExtras("com_profile");
        if (args != null) {
            init(args);
        } else {
            args = ((AbsMainActivity)getParent()).getMostRecentState("com_profile");
            if (args != null) {
                init(args);
            }
        }
    }

    /**
     * Resolves the page type by precedence: a parcelled Friend, then a bare uuid (wrapped in a new
     * Friend), then title, album and artist, and otherwise the current user's own page. For
     * example, args with an artist and a title but no user fields give TYPE_SONG, and mArtist,
     * mAlbum and mTitle are all kept for the fetch.
     */
    private void init(Bundle args) {
        String uuid = args.getString(KEY_USER_UUID);
        mFriend = args.getParcelable(KEY_FRIEND);
        mArtist = args.getString(KEY_ARTIST);
        mAlbum = args.getString(KEY_ALBUM);
        mTitle = args.getString(KEY_TITLE);

        if (mFriend != null) {
            mType = TYPE_USER;
            FlurryAgent.getInstance().onEvent("Viewed User Profile Page");
        } else if (uuid != null) {
            mFriend = new Friend();
            mFriend.uuid = uuid;
            mType = TYPE_USER;
            FlurryAgent.getInstance().onEvent("Viewed User Profile Page");
        } else if (mTitle != null) {
            mType = TYPE_SONG;
            FlurryAgent.getInstance().onEvent("Viewed Song Profile Page");
        } else if (mAlbum != null) {
            mType = TYPE_ALBUM;
            FlurryAgent.getInstance().onEvent("Viewed Album Profile Page");
        } else if (mArtist != null) {
            mType = TYPE_ARTIST;
            FlurryAgent.getInstance().onEvent("Viewed Artist Profile Page");
        } else {
            // With no subject at all the page is treated as a user page with mFriend null, and
            // init() later fills it with the signed-in user's uuid.
            mType = TYPE_USER;
            FlurryAgent.getInstance().onEvent("Viewed User Profile Page");
        }
    }

    private void goBack() {
        ((AbsMainActivity)getParent()).goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is routed to the parent tab activity's history, and returning true keeps the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Starts the fetch. It needs mType set by init(Bundle) and mUser available, so it is called
     * only after verification succeeds or after a shout is posted.
     */
    private void init() {
        mBar.showProgress();
        // For one's own profile, this gives the Friend the signed-in user's uuid, so the fetch and
        // the add-friend check in onFinished have a uuid to use.
        if (mType == TYPE_USER && mFriend == null) {
            mFriend = new Friend();
            mFriend.uuid = mUser.getUuid();
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // A new parser is made for each fetch because the parser keeps its results in
                    // instance lists.
                    ProfilePageParser parser = new ProfilePageParser();
                    String uuid = null;
                    // An empty or missing uuid is passed to the parser as null.
                    if (mFriend != null && mFriend.uuid != null && mFriend.uuid.length() > 0) {
                        uuid = mFriend.uuid;
                    }
                    // Viewing one's own profile clears the home notification before the fetch.
                    if (uuid != null && uuid.equals(mUser.getUuid())) {
                        NotificationUtilities.cancelHomeNotification(ProfilePageActivity.this);
                    }
                    mProfilePage = parser.getProfilePage(mType, mArtist, mAlbum, mTitle, uuid);
                    // Results and failures are reported through mHandler, whose onFinished and
                    // onCommunicationsError update the views.
                    mHandler.dispatchFinished();
                } catch (CommunicationException e) {
                    mHandler.dispatchCommunicationsError();
                }
            }
        };
        t.start();
    }


    private void sendFriendRequest() {
        final ProgressDialog prog = ProgressDialog.show(this, null, "Sending friend request.");
        //TODO make the contacts service call

        Runnable r = new Runnable() {
            @Override
            public void run() {
                prog.dismiss();
                Toast.makeText(ProfilePageActivity.this, "Friend Request Sent", Toast.LENGTH_LONG).show();
                findViewById(R.id.button_add_friend).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.text_add_friend)).setText(R.string.friend_request_pending);
            }
        };
        mHandler.postDelayed(r, 2500);
    }


    private void launchPlaylists() {
        //TODO parse user's playlist instead of hard code
        //be sure to check that the featured playlist can be retrieve in a format that can initialize VideoPlaylist
        Bundle args = new Bundle();
        args.putString(AbsGeneralVideoResultsActivity.KEY_URL, "http://lyrics.example/services/getPlaylistXML?playlistId=43c1d522-28ea-102c-b757-0050455d1662");
        // Uses the handle from the last fetch, so mProfilePage must be set; the button that calls
        // this is wired only in onFinished.
        args.putString(AbsGeneralVideoResultsActivity.KEY_TITLE, mProfilePage.handle + "'s " + getString(R.string.playlist));
        ((AbsMainActivity)getParent()).setCurActivity("video_results", args, false);
    }

    /**
     * Switches the main activity to the video_results tab and passes the last played artist and
     * title as the search.
     */
    private void launchVideoPlayer() {
        Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
        i.putExtra("set_tab", "video_results");
        i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, mProfilePage.last_artist);
        i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, mProfilePage.last_title);
        startActivity(i);
    }

    /**
     * Receives the outcomes of fetches and posts. Both paths hide the top bar's progress indicator
     * that init() and postNewMessage show.
     */
    private final ResultsHandler mHandler = new ResultsHandler() {
        @Override
        public void onCommunicationsError() {
            mBar.hideProgress();
            MessageDialog.showOk(new CommunicationsErrorDialog(ProfilePageActivity.this));
        }

        @Override
        public void onFinished() {
            mBar.hideProgress();
            ((RemoteImageView) findViewById(R.id.img_top)).setImageUrl(mProfilePage.thumbnail_url, true);
            ((TextView) findViewById(R.id.top_text1)).setText(mProfilePage.handle);

            /* populate the appropriate sections if profile page is user profile */

            if (mType.equals(TYPE_USER)) {
                // The add-friend row is hidden on one's own page.
                if (mFriend.uuid.equals(mUser.getUuid())) {
                    findViewById(R.id.row_add_friend).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.text_playlists)).setText(getString(R.string.view) + " " + mProfilePage.handle + "'s " + getString(R.string.playlists));

                ((ImageButton) findViewById(R.id.button_add_friend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFriendRequest();
                    }
                });

                ((ImageButton) findViewById(R.id.button_playlists)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchPlaylists();
                    }
                });

                // The now-playing or last-played line and the watch-video row need both an artist
                // and a title. Otherwise only the watch-video text is hidden.
                if (StringUtilsExtended.hasChars(mProfilePage.last_artist) && StringUtilsExtended.hasChars(mProfilePage.last_title)) {
                    // The bold span starts right after the label and its newline. With a label of
                    // "Last played", title_start is 12, and a title "Hello" is bold over
                    // characters 12 to 17, leaving " by" and the artist plain.
                    String label = getString(mProfilePage.cur_playing ? R.string.currently_playing : R.string.last_played) + '\n';
                    int title_start = label.length();
                    label += mProfilePage.last_title + " by " + mProfilePage.last_artist;
                    Spannable span = Spannable.Factory.getInstance().newSpannable(label);
                    span.setSpan(new StyleSpan(Typeface.BOLD), title_start, title_start + mProfilePage.last_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) findViewById(R.id.top_text2)).setText(span);

                    ((TextView) findViewById(R.id.text_watch_video)).setText(getString(R.string.watch_video_for) + " " + mProfilePage.last_title + " by " + mProfilePage.last_artist);
                    ((ImageButton) findViewById(R.id.button_watch_video)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchVideoPlayer();
                        }
                    });

                } else {
                    ((TextView) findViewById(R.id.text_watch_video)).setVisibility(View.GONE);
                }
            } else {
                // Song, album and artist pages have no friend, playlist or video actions.
                mFriendReqRow.setVisibility(View.GONE);
                mPlsRow.setVisibility(View.GONE);
                mVideoRow.setVisibility(View.GONE);
            }

            // The parser assigns these arrays only when at least one entry was read.
            mInfoScroller.setText(mProfilePage.info_messages);
            mShoutwall.setMessages(mProfilePage.shout_messages);
            // The content layout is revealed last, after every view is filled.
            mLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called with the outcome of the user check. The page loads only for a verified user;
     * otherwise the tab goes back.
     */
    @Override
    public void onUserVerification(User u, boolean verified) {
        if (verified) {
            init();
        } else {
            goBack();
        }
    }

    /**
     * The type is not saved because init(Bundle) derives it again from which keys are non-null.
     * The Friend carries the uuid, so KEY_USER_UUID is not needed.
     */
    @Override
    public void onTabSaveInstanceState(Bundle outState) {
        outState.putString(KEY_ARTIST, mArtist);
        outState.putString(KEY_ALBUM, mAlbum);
        outState.putString(KEY_TITLE, mTitle);
        outState.putParcelable(KEY_FRIEND, mFriend);
    }

    @Override
    public Object onTabSaveObject() {
        // No object is kept across tab changes; all state goes through the Bundle.
        return null;
    }


    /**
     * Sends a shout on a background thread using a GET URL. User pages address the shout with
     * forUser, and other pages with artist, title and album. Every post carries the type, the
     * sender's uuid and the text.
     */
    private void postNewMessage(final String msg) {
        mBar.showProgress();
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                String url_string = NEW_SHOUT_URL;

                if (mType.equals(TYPE_USER)) {
                    url_string = StringUtilsExtended.appendQueryString(url_string, "forUser", mFriend.uuid);
                } else {
                    url_string = StringUtilsExtended.appendQueryString(url_string, "artist", mArtist);
                    url_string = StringUtilsExtended.appendQueryString(url_string, "title", mTitle);
                    url_string = StringUtilsExtended.appendQueryString(url_string, "album", mAlbum);
                }
                url_string = StringUtilsExtended.appendQueryString(url_string, "type", mType);
                url_string = StringUtilsExtended.appendQueryString(url_string, "user", mUser.getUuid());
                url_string = StringUtilsExtended.appendQueryString(url_string, "message", msg);

                Log.d("PelvaZo", "Posting a shoutwall message: " + url_string);

                try {
                    URL url = new URL(url_string);
                    URLConnection conn = url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(10000);
                    InputStream in = conn.getInputStream();
                    // The response body is read fully and discarded; only success or an exception
                    // matters.
                    StringUtilsExtended.slurp(in);

                    // On success the page is fetched again so the new shout appears, and init()
                    // runs through mHandler rather than on this worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            /* reinitialize to refresh shoutwall */
                            init();
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a malformed URL or a timeout, ends in the same
                    // communications error dialog.
                    Log.e("PelvaZo", "Couldn't post messsage", e);
                    mHandler.dispatchCommunicationsError();
                }
            }
        };
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_NEW_SHOUT) {
            if (resultCode == Activity.RESULT_OK) {
                // NewShoutDialog returns the text in the "result" extra. Messages that hasChars
                // rejects are not posted.
                String msg = data.getStringExtra("result");
                if (StringUtilsExtended.hasChars(msg)) {
                    postNewMessage(msg);
                }
            }
        }
    }

}
