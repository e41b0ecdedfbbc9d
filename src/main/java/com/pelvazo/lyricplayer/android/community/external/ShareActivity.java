/*
 * Lets the user share the current song, with optional comment text and a lyric excerpt, to
 * PelvaZo and to the checked Facebook or Twitter toggles through one signed HTTP POST. onCreate
 * reads the song, lyric and text from the parent controller or the intent, then sets each toggle
 * from saved preferences; checking a Facebook or Twitter toggle starts a Gigya status check and a
 * login or connect if needed. The share button collects the networks, runs ShareTask off the UI
 * thread, and hands the parsed result to checkShareResult. That method then goes back, retries
 * failed networks, or logs into unauthorized ones through a login chain that shares again
 * afterwards. State shared across these steps lives in mShareTask, mTwobbleId, mLoggingInProvider
 * and the mUnauthorizedNetworks/mRetryNetworks pair.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.ApiRequest;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.GigyaTool.LoginListener;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.http.ApiProfiler;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.parsers.ShareResultParser;
import com.pelvazo.lyricplayer.android.player.LyricFullScreenActivity;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ShareActivity extends AbsActivity implements ChildActivity {

    /**
     * The three KEY_ constants are read from the "share_song" bundle in onCreate and written by
     * onChildSaveInstanceState, so both sides must use the same keys.
     */
    public static final String KEY_SONG = "key_song";

    public static final String KEY_LYRIC = "key_lyric";

    public static final String KEY_TEXT = "key_text";

    /**
     * PELVAZO's toggle is forced checked and disabled in initializeUI; having it among the
     * networks adds the "lk" and "c" post variables and changes how analytics are logged.
     */
    private static final String PELVAZO = "pelvazo";

    private Song mSong;

    private TextView mCharsCount;

    private EditText mText;

    private TextView mLyrics;

    private Button mShare;

    private ProgressDialog mProgress;

    private GSAPI mGSAPI;

    private ShareTask mShareTask;

    @Override
    protected String getCodeName() {
        return "59";
    }

    /**
     * Index into mIds and mNetworks of the toggle whose login is in progress, or -1 for none; it
     * must be set before login() so addConnectionListener knows which toggle to uncheck if the
     * login fails.
     */
    private int mLoggingInProvider = -1;

    /**
     * Queue of networks the server reported as unauthorized; index 0 is the one currently being
     * logged into, and mPostShareLoginListener removes it on each callback.
     */
    private List<String> mUnauthorizedNetworks;

    /**
     * Networks whose login succeeded during the post-share chain; they are shared again once the
     * queue is empty. Both lists are non-null only from checkShareResult until the chain ends.
     */
    private List<String> mRetryNetworks;

    /**
     * mIds and mNetworks are parallel arrays in which index i pairs a toggle view with its network
     * name. Preference keys, request parameters and logins all depend on the two orders matching.
     */
    private final int[] mIds = { R.id.facebook, R.id.pelvazo, R.id.twitter };

    private final String[] mNetworks = { "facebook", "pelvazo", "twitter" };

    private final View.OnClickListener[] mToggleListeners = new View.OnClickListener[mIds.length];

    /**
     * Id returned by the server after a share. Later shares from this screen, such as retries,
     * send it as twobble_id instead of the full set of song fields.
     */
    private String mTwobbleId;

    /**
     * The hint is put into the EditText as real text, so every reader of the field compares
     * against mHint and treats a match as empty.
     */
    private String mHint;

    private OnFocusChangeListener mOnFocusChangeListener;

    private OnClickListener mOnTextXClickListener;

    private OnClickListener mOnLyricsXClickListener;

    private OnClickListener mOnShareClickListener;

    private OnClickListener mOnAddLyricsClickListener;

    private TextWatcher mTextWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHint = getString(R.string.share_hint);

        // On gaining focus the field is cleared if it holds only the hint; on losing focus an
        // empty field gets the hint back. An untouched field therefore always shows the hint.
        mOnFocusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mHint.equals(mText.getText().toString())) {
                        mText.setText("");
                    }
                } else if (mText.getText().length() == 0) {
                    mText.setText(mHint);
                }
            }
        };

        mOnTextXClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the field is being edited the X clears it; otherwise it restores the hint,
                // so the field is never blank without focus.
                mText.setText(mText.hasFocus() ? "" : mHint);
            }
        };

        mOnLyricsXClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLyrics.setText("");
                mLyricLines = null;
                // Hiding the lyric zone and showing add_lyrics lets the user pick a lyric
                // selection again.
                findViewById(R.id.lyrics_zone).setVisibility(View.GONE);
                findViewById(R.id.add_lyrics).setVisibility(View.VISIBLE);
            }
        };

        mOnShareClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                share(null);
            }
        };

        mOnAddLyricsClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full-screen lyric view under the "share_song" tag; its "selection"
                // comes back through the external data bundle that onCreate reads.
                LyricFullScreenActivity.launch((SmpTabbedActivity) getParent(),
                        2, mSong, false, 0, "share_song", true);
            }
        };

        mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateCharsNumber();
            }
        };

        // Lookup order for the input bundle: the parent's extras for "share_song", then the
        // parent's most recent saved state, then the intent extra. The first non-null bundle wins.
        Bundle b = null;
        ActivityController parent = (ActivityController) getParent();
        if (null != parent) {
            b = parent.getExtras("share_song");
            if (null == b) {
                b = parent.getMostRecentState("share_song");
            }
        }

        if (null == b) {
            b = getIntent().getBundleExtra("share_song");
        }

        if (null != b) {
            mSong = b.getParcelable(KEY_SONG);
        }

        // Must run before setLyric and the text restore below, because both write into the views
        // that initializeUI binds.
        initializeUI();

        // A lyric selection returned from LyricFullScreenActivity takes precedence over the
        // KEY_LYRIC value in the bundle.
        Bundle resultBundle = null != parent
                ? ((SmpTabbedActivity) getParent()).getExternalDataBundleFor("share_song") : null;
        if (resultBundle != null) {
            setLyric(resultBundle.getString("selection"));
        } else if (b != null) {
            setLyric(b.getString(KEY_LYRIC));
        }

        if (null != b) {
            String text = b.getString(KEY_TEXT);
            if (!TextUtils.isEmpty(text)) {
                mText.setText(text);
            }
        }

        mGSAPI = new GSAPI(getString(R.string.gigya_api_key), this);

        // Each toggle uses the saved "share_checked_network_<name>" flag. When that flag is
        // absent, pelvazo defaults to true and the others fall back to the boolean stored under
        // the bare network name; for example, a first launch with "twitter" stored as true starts
        // with Twitter checked.
        SharedPreferences sp = getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        for (int i = 0; i < mIds.length; i++) {
            final ToggleButton toggleButton = (ToggleButton) findViewById(mIds[i]);
            toggleButton
                    .setChecked(sp.getBoolean(
                            "share_checked_network_" + mNetworks[i],
                            PELVAZO.equals(mNetworks[i]) ? true : sp
                                    .getBoolean(mNetworks[i], false)));

            final int finalI = i;
            mToggleListeners[i] = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only checking Facebook or Twitter, never unchecking, triggers this. If the
                    // status request fails, or the status has no identity for that network, a
                    // login starts for it, and mLoggingInProvider is recorded first so a failed
                    // login can uncheck this toggle.
                    if (!PELVAZO.equals(mNetworks[finalI]) && ((ToggleButton) view).isChecked()) {
                        GigyaTool.loadStatus(mGSAPI, new GigyaTool.ResponseListener<Status>() {
                            @Override
                            public void onError(GSAPI gsApi, int errorCode, String msg, Exception e) {
                                mLoggingInProvider = finalI;
                                login(finalI);
                            }

                            @Override
                            public void onBeforeRequest(GSAPI gsApi) {
                            }

                            @Override
                            public void onDataAvailable(GSAPI gsApi, Status gigyaStatus) {
                                if (gigyaStatus.getIdentity(mNetworks[finalI]) == null) {
                                    mLoggingInProvider = finalI;
                                    login(finalI);
                                }
                            }
                        });
                    }
                }
            };
            toggleButton.setOnClickListener(mToggleListeners[i]);
        }
    }

    /**
     * Inflates the layout and rebinds every view and listener. It runs from onCreate and again
     * after a configuration change, so all view fields are replaced each time.
     */
    private void initializeUI() {
        setContentView(R.layout.share);

        mCharsCount = (TextView) findViewById(R.id.character_count);

        mText = (EditText) findViewById(R.id.text);
        mText.setOnFocusChangeListener(mOnFocusChangeListener);
        mText.addTextChangedListener(mTextWatcher);

        ((ImageButton) findViewById(R.id.text_x_btn)).setOnClickListener(mOnTextXClickListener);
        ((ImageButton) findViewById(R.id.lyrics_x_btn)).setOnClickListener(mOnLyricsXClickListener);

        mShare = (Button) findViewById(R.id.share);
        mShare.setOnClickListener(mOnShareClickListener);

        findViewById(R.id.add_lyrics).setOnClickListener(mOnAddLyricsClickListener);

        if (null != mSong) {
            ((AlbumArtView) findViewById(R.id.albumart)).setSong(mSong);

            ((TextView) findViewById(R.id.title)).setText(getString(R.string.format_str_by_str,
                    mSong.title, mSong.artist));
        }

        mLyrics = (TextView) findViewById(R.id.lyrics);

        ToggleButton twCheckbox = (ToggleButton) findViewById(R.id.pelvazo);
        twCheckbox.setChecked(true);
        twCheckbox.setEnabled(false);
    }

    /**
     * mLyricLines, which is what gets sent, is always updated, even when the view is missing or
     * the text is blank. The view and zone change only when the lines contain characters, rendered
     * as HTML after StringUtils.htmlFormatNewlines.
     */
    private void setLyric(String lines) {
        mLyricLines = lines;
        if (mLyrics != null && StringUtils.hasChars(lines)) {
            mLyrics.setText(Html.fromHtml(StringUtils.htmlFormatNewlines(lines)));
            if (!TextUtils.isEmpty(lines)) {
                findViewById(R.id.lyrics_zone).setVisibility(View.VISIBLE);
                findViewById(R.id.add_lyrics).setVisibility(View.GONE);
            }
        }
    }

    private void invalidateCharsNumber() {
        String text = mText.getText().toString();
        // Empty text or the hint counts as 0, and 0 is shown as a blank label; typing "hello"
        // shows "5".
        int count = ((TextUtils.isEmpty(text)) || (mHint.equals(text))) ? 0 : text.length();

        mCharsCount.setText(0 == count ? "" : Integer.toString(count));
    }

    /**
     * With null, the checked toggles decide the networks and every toggle's state is saved to
     * preferences. A given list, from a retry or the login chain, is used as is and preferences
     * are left alone.
     */
    private void share(List<String> specificNetworks) {
        List<String> networks = specificNetworks;
        if (networks == null) {
            networks = new ArrayList<String>();
            SharedPreferences.Editor edit = getSharedPreferences(
                    "PelvaZoPrefsFile", Context.MODE_PRIVATE).edit();
            for (int i = 0; i < mIds.length; i++) {
                if (((ToggleButton) findViewById(mIds[i])).isChecked()) {
                    networks.add(mNetworks[i]);
                    edit.putBoolean("share_checked_network_" + mNetworks[i], true);
                } else {
                    edit.putBoolean("share_checked_network_" + mNetworks[i], false);
                }
            }
            edit.commit();
        }

        // An empty network list only shows a toast. Otherwise the button stays disabled until
        // onPostExecute or onCancelled, and any earlier task is cancelled so only one request is
        // in flight.
        if (networks != null && !networks.isEmpty()) {
            mShare.setEnabled(false);

            if (null != mShareTask) {
                mShareTask.cancel(true);
            }

            mShareTask = new ShareTask();
            ShareData data = new ShareData();
            data.context = getApplicationContext();
            data.networks = networks;
            data.twobbleId = mTwobbleId;
            data.song = mSong;

            // Text and lyrics stay null in ShareData when the field holds the hint or nothing.
            String text = getText();
            if (null != text) {
                data.text = text;
            }

            if (null != mLyrics) {
                data.lyrics = getLyricText();
            }

            mShareTask.execute(data);
        } else {
            Toast.makeText(ShareActivity.this, R.string.blip_no_provider, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void goBack() {
        ActivityController parent = (ActivityController) getParent();
        if (null != parent) {
            parent.goBack();
        } else {
            finish();
        }
    }

    /**
     * A null result, from an exception, is ignored. Otherwise the checks run in order: a local
     * error shows a toast; unauthorized networks start the login chain before anything else; full
     * success goes back; anything else offers a retry.
     */
    private void checkShareResult(final ShareResult result) {

        if (null == result) {
            return;
        }

        if (!TextUtils.isEmpty(result.localErrorMessage)) {
            Toast.makeText(getApplicationContext(), result.localErrorMessage, Toast.LENGTH_SHORT)
                    .show();
        } else {

            if (!TextUtils.isEmpty(result.twobbleId)) {
                mTwobbleId = result.twobbleId;
            }

            if (null != result.unauthorizedNetworks && !result.unauthorizedNetworks.isEmpty()) {
                mRetryNetworks = new ArrayList<String>();
                mUnauthorizedNetworks = result.unauthorizedNetworks;

                // With a valid Gigya session the network is connected to it; without one, a login
                // for that network is started. The listener callbacks make the same choice.
                if (GigyaTool.isSessionValid(mGSAPI)) {
                    GigyaTool.connectTo(ShareActivity.this, mGSAPI, mUnauthorizedNetworks.get(0),
                            mPostShareLoginListener);
                } else {
                    GigyaTool.login(ShareActivity.this, mGSAPI, mUnauthorizedNetworks.get(0),
                            mPostShareLoginListener);
                }

            } else if (result.success && (result.failedNetworks == null || result.failedNetworks.isEmpty())) {
                goBack();
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(ShareActivity.this);
                b.setTitle(R.string.share);
                b.setMessage(R.string.blip_retry);
                b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        goBack();
                    }
                });
                b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        share(result.failedNetworks);
                    }
                });
                b.show();
            }
        }
    }

    /**
     * Cancelling here makes AsyncTask call onCancelled, which hides the progress dialog and
     * re-enables the share button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mShareTask) {
            mShareTask.cancel(true);
            mShareTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onParentConfigChanged(Configuration newConfig) {
        super.onParentConfigChanged(newConfig);

        // The snapshot must be taken before the views are replaced, because initializeUI rebinds
        // fresh views that lose the typed text, lyric and checked toggles.
        UIState uiState = new UIState();
        setContentView(R.layout.share);
        initializeUI();
        for (int i = 0; i < mIds.length; i++) {
            findViewById(mIds[i]).setOnClickListener(mToggleListeners[i]);
        }
        uiState.apply();
    }

    /**
     * localErrorMessage is set only for client-side failures (unparseable response, unverified
     * user); success is true only when parsing worked and the server sent no error code.
     */
    private class ShareResult {
        String localErrorMessage;

        boolean success;

        String twobbleId;

        String errorCode;

        List<String> failedNetworks;

        List<String> unauthorizedNetworks;
    }

    /**
     * Returns null when the field is missing, empty or showing the hint, so the hint is never sent
     * or saved as comment text.
     */
    private String getText() {
        String text = null;
        if (null != mText) {
            String inp = mText.getText().toString();
            if ((!TextUtils.isEmpty(inp)) && (!mHint.equals(inp))) {
                text = inp;
            }
        }

        return text;
    }

    private String mLyricLines;

    /**
     * Turns an empty selection into null so callers can test for null alone.
     */
    private String getLyricText() {
        return TextUtils.isEmpty(mLyricLines) ? null : mLyricLines;
    }

    /**
     * The dialog can be cancelled, and cancelling it cancels the running task; dismissal is
     * skipped if no dialog was ever shown.
     */
    private void showProgress(boolean show) {
        if (show) {
            mProgress = ProgressDialog.show(ShareActivity.this, null, getString(R.string.please_wait),
                true, true, new OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        if ((null != mShareTask) && (!mShareTask.isCancelled())) {
                            mShareTask.cancel(true);
                        }
                    }
                });
        } else if (null != mProgress) {
            mProgress.dismiss();
        }
    }

    /**
     * Inputs captured on the UI thread and handed to ShareTask, so the background code does not
     * read views.
     */
    private class ShareData {
        Context context;

        List<String> networks;

        Song song;

        String text;

        String lyrics;

        String twobbleId;
    }

    private class ShareTask extends AsyncTask<ShareData, Void, ShareResult> {

        private ShareData mShareData;

        private ApiProfiler mProfiler;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Makes sure the song has a play hash and registers a scrobble event, whose existing id
         * may be reused. Then, for a verified user, it builds the URL with uuid, one
         * "<network>=true" per network and the locale, adds indexed post variables, posts, and
         * parses the reply. finishTwobbleEvent runs in the finally block on every path after the
         * request is built.
         */
        @Override
        protected ShareResult doInBackground(ShareData... params) {
            ShareResult result = new ShareResult();
            mShareData = params[0];
            if (!StringUtils.hasChars(mSong.playhash)) {
                mSong.playhash = mSong.generateHash();
            }

            ScrobbleEvent event = new ScrobbleEvent(PreferenceTools.getDeviceLastKnownLocation(ShareActivity.this), mSong, mSong.duration,
                    ScrobbleEvent.getSource(mSong), -1);
            String existingId = ScrobbleQueue.startingTwobbleEvent(ShareActivity.this, event);
            // An id already held by this screen wins over the one the scrobble queue returns.
            if (TextUtils.isEmpty(mShareData.twobbleId) && !TextUtils.isEmpty(existingId)) {
                mShareData.twobbleId = existingId;
            }

            User user = User.getInstance(mShareData.context);
            if (null != user && user.isVerified()) {
                InputStream stream = null;

                SecureUrlBuilder urlBuilder = new SecureUrlBuilder(user,
                        AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings
                                .getInstance().getApiSecret(),
                        UrlServiceApi.API_URL_GIGYA_SOCIALIZE);
                urlBuilder.append("uuid", user.getUuid());

                for (String network : mShareData.networks) {
                    urlBuilder.append(network, "true");
                }

                urlBuilder.append("locale", Locale.getDefault().getLanguage());

                List<NameValuePair> postVars = new ArrayList<NameValuePair>();

                if (!TextUtils.isEmpty(mShareData.twobbleId)) {
                    urlBuilder.append("twobble_id", mShareData.twobbleId);
                } else {
                    // Milliseconds are cut to whole seconds by integer division; for example,
                    // 123456789 ms becomes "123456".
                    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    now.set(Calendar.ZONE_OFFSET, 0);
                    long gmt = now.getTimeInMillis();
                    gmt /= 1000;

                    String timeStamp = String.valueOf(gmt);
                    postVars.add(new BasicNameValuePair("device_time", timeStamp));

                    // Without a known id, the song itself is described with [0]-indexed fields:
                    // artist, title, length and played seconds, user, device, source, a version
                    // flag and a time.
                    postVars.add(fmtPrm("a", 0, mShareData.song.artist));
                    postVars.add(fmtPrm("t", 0, mShareData.song.title));
                    // Both "l" and "p" carry the duration in whole seconds; for example, a
                    // duration of 215000 ms sends "215".
                    postVars.add(fmtPrm("l", 0, String.valueOf(mShareData.song.duration / 1000)));
                    postVars.add(fmtPrm("p", 0, String.valueOf(mShareData.song.duration / 1000)));
                    postVars.add(fmtPrm("u", 0, user.getUuid()));

                    postVars.add(fmtPrm("d", 0, AbsAppConfigSettings.getInstance().getDeviceId()));

                    // Checks run in this order, so a song matching several types takes the first:
                    // shoutcast, then local, then video as "youtube", else "unknown".
                    String src;
                    if (mShareData.song.isShoutCast()) {
                        src = "shoutcast";
                    } else if (Song.isLocal(mShareData.song.song_type)) {
                        src = "local";
                    } else if (Song.isVideo(mShareData.song.song_type)) {
                        src = "youtube";
                    } else {
                        src = "unknown";
                    }

                    postVars.add(fmtPrm("s", 0, src));
                    postVars.add(fmtPrm("v", 0, "1"));
                    postVars.add(fmtPrm("e", 0, String.valueOf(now.getTimeInMillis() / 1000)));
                }

                if (mShareData.networks.contains(PELVAZO)) {
                    postVars.add(fmtPrm("lk", 0, "1"));
                    if (!TextUtils.isEmpty(mShareData.text)) {
                        postVars.add(fmtPrm("c", 0, mShareData.text));
                    }
                }

                if (!TextUtils.isEmpty(mShareData.lyrics)) {
                    postVars.add(fmtPrm("ll", 0, mShareData.lyrics));
                }

                // The post variables are given to the URL builder before getSecureUrl is called,
                // and the same list is used as the POST body.
                if (!postVars.isEmpty()) {
                    urlBuilder.setPostVars(postVars);
                }

                String strUrl = urlBuilder.getSecureUrl();
                HttpPost postMethod = HttpUtils
                        .getPost(strUrl, user.getConsumer(), postVars);
                try {
                    if (ApiRequest.DEBUG) {
                        mProfiler = new ApiProfiler(ApiRequest.DEBUG_TIME);
                        mProfiler.startProfiling(strUrl, postVars);
                        mProfiler.eventStartRequest();
                    }

                    // Returning null after cancellation means onCancelled, not onPostExecute,
                    // handles the end of the task.
                    if (isCancelled()) {
                        return null;
                    }

                    stream = HttpUtils.getPostHttpStream(strUrl,
                            postVars, true, postMethod, null);

                    // In debug mode the response is buffered so the profiler can measure it
                    if (ApiRequest.DEBUG) {
                        mProfiler.eventMarkResponse();
                        mProfiler.eventMarkStartDownload();
                        String mResponse = StringUtils.slurp(stream);
                        stream = new ByteArrayInputStream(mResponse.getBytes("utf-8"));
                        mProfiler.eventEndRequest(mResponse.getBytes());
                        mProfiler.eventStartParsing();
                    }

                    ShareResultParser parser = new ShareResultParser();
                    boolean parsed = parser.parse(stream);

                    if (!parsed) {
                        result.localErrorMessage = "Response parsing error has occured";
                        return result;
                    }

                    // A server error code returns at once, leaving success false and no network
                    // lists.
                    String lastError = parser.getErrorCode();
                    if (!TextUtils.isEmpty(lastError)) {
                        result.errorCode = lastError;
                        return result;
                    }

                    result.success = true;

                    List<String> failedNetworks = parser.getFailedNetworks();
                    if (null != failedNetworks && !failedNetworks.isEmpty()) {
                        result.failedNetworks = failedNetworks;
                    }

                    List<String> unauthorizedNetworks = parser
                            .getUnauthorizedNetworks();
                    if (null != unauthorizedNetworks
                            && !unauthorizedNetworks.isEmpty()) {
                        result.unauthorizedNetworks = unauthorizedNetworks;
                    }

                    result.twobbleId = parser.getTwobbleId();

                    // The returned id is stored on the event before the finally block passes it to
                    // finishTwobbleEvent.
                    event.twobbleId = result.twobbleId;
                } catch (Exception e) {
                    // Any failure gives a null result, which checkShareResult ignores apart from
                    // the button being re-enabled in onPostExecute.
                    Log.e("PelvaZo", "An exception has occured during sharing attempt",
                        e);
                    result = null;
                } finally {
                    ScrobbleQueue.finishTwobbleEvent(ShareActivity.this, event);
                    if (null != stream) {
                        try {
                            stream.close();
                            if (ApiRequest.DEBUG) {
                                mProfiler.eventEndParsing();
                                mProfiler.endProfiling();
                            }
                        } catch (IOException ioe) {

                        }
                    }
                }
            } else {
                // Without a verified user no request is made and the message is shown as a toast.
                result.localErrorMessage = "Invalid user";
            }
            return result;
        }

        /**
         * Analytics are logged only for networks that neither failed nor were unauthorized, and
         * for pelvazo only when it was the sole network. For example, with networks [facebook,
         * pelvazo, twitter] and failed [twitter], only facebook is logged.
         */
        @Override
        protected void onPostExecute(ShareResult result) {
            super.onPostExecute(result);
            showProgress(false);
            mShare.setEnabled(true);

            checkShareResult(result);

            if (null == result) {
                return;
            }

            for (String network : mShareData.networks) {
                if ((network.equals(PELVAZO) && 1 != mShareData.networks.size()) ||
                        (null != result.unauthorizedNetworks && result.unauthorizedNetworks.contains(network)) ||
                        (null != result.failedNetworks && result.failedNetworks.contains(network))) {
                    continue;
                }
                String token;
                // Any network other than pelvazo and facebook maps to the twitter token; the
                // lyrics variants are used whenever a lyric was sent.
                if (TextUtils.isEmpty(mShareData.lyrics)) {
                    token = network.equals(PELVAZO) ? "share_pelvazo"
                            : network.equals("facebook") ? "share_facebook"
                                    : "share_twitter";
                } else {
                    token = network.equals(PELVAZO) ? "share_lyrics_pelvazo"
                            : network.equals("facebook") ? "share_lyrics_facebook"
                                    : "share_lyrics_twitter";
                }
                TwAnalytics.getInstance().logSimpleEvent(ShareActivity.this, getCodeName(), token);
            }
        }

        /**
         * Mirrors the cleanup in onPostExecute so a cancelled share leaves the screen usable.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
            mShare.setEnabled(true);
        }
    }

    /**
     * Appends the index in brackets and turns a null value into an empty string; for example,
     * fmtPrm("a", 0, null) gives a[0]="".
     */
    private static NameValuePair fmtPrm(String param, final int i, String value) {
        value = (null == value) ? "" : value;
        return new BasicNameValuePair(param + "[" + i + "]", value);
    }

    @Override
    public Object onChildRetainObject() {
        return null;
    }

    /**
     * Writes the keys onCreate reads; the lyric comes from the view's displayed text, and the
     * comment is null when the field shows only the hint.
     */
    @Override
    public void onChildSaveInstanceState(Bundle b) {
        b.putParcelable(KEY_SONG, mSong);
        b.putString(KEY_LYRIC, mLyrics.getText().toString());
        b.putString(KEY_TEXT, getText());
    }

    /**
     * Used only for logins started from a toggle. On error or logout the recorded toggle is
     * unchecked so it does not claim a network that is not connected; success just clears the
     * index.
     */
    private LoginListener addConnectionListener = new LoginListener() {
        @Override
        public void onError(GSAPI gsApi, int errorCode, String errorMessage, Exception exception) {
            if (-1 != mLoggingInProvider) {
                ((ToggleButton) findViewById(mIds[mLoggingInProvider])).setChecked(false);
                mLoggingInProvider = -1;
            }
        }

        @Override
        public void onBeforeRequest(GSAPI gsApi) {
        }

        @Override
        public void onLogin(GSAPI gsApi, Status gigyaStatus) {
            mLoggingInProvider = -1;
        }

        @Override
        public void onLogout(GSAPI gsApi, Status gigyaStatus) {
            if (-1 != mLoggingInProvider) {
                ((ToggleButton) findViewById(mIds[mLoggingInProvider])).setChecked(false);
                mLoggingInProvider = -1;
            }
        }
    };

    /**
     * Works through mUnauthorizedNetworks one head at a time. A login moves the head into
     * mRetryNetworks, and an error drops it unless it is the last; when none remain, the collected
     * networks are shared again and both lists are cleared.
     */
    private LoginListener mPostShareLoginListener = new LoginListener() {
        @Override
        public void onError(GSAPI gsApi, int errorCode, String errorMessage, Exception exception) {
            if (null != mUnauthorizedNetworks && (mUnauthorizedNetworks.size() > 1)) {
                mUnauthorizedNetworks.remove(0);
                if (GigyaTool.isSessionValid(mGSAPI)) {
                    GigyaTool.connectTo(ShareActivity.this, mGSAPI,
                            mUnauthorizedNetworks.get(0),
                            ShareActivity.this.mPostShareLoginListener);
                } else {
                    GigyaTool.login(ShareActivity.this, mGSAPI,
                            mUnauthorizedNetworks.get(0),
                            ShareActivity.this.mPostShareLoginListener);
                }
            } else {
                if (!mRetryNetworks.isEmpty()) {
                    share(mRetryNetworks);
                }

                mRetryNetworks = null;
                mUnauthorizedNetworks = null;
            }
        }

        @Override
        public void onBeforeRequest(GSAPI gsApi) {
        }

        @Override
        public void onLogin(GSAPI gsApi, Status gigyaStatus) {
            mRetryNetworks.add(mUnauthorizedNetworks.remove(0));
            if (null != mUnauthorizedNetworks && (mUnauthorizedNetworks.size() > 0)) {
                if (GigyaTool.isSessionValid(mGSAPI)) {
                    GigyaTool.connectTo(ShareActivity.this, mGSAPI,
                            mUnauthorizedNetworks.get(0),
                            ShareActivity.this.mPostShareLoginListener);
                } else {
                    GigyaTool.login(ShareActivity.this, mGSAPI,
                            mUnauthorizedNetworks.get(0),
                            ShareActivity.this.mPostShareLoginListener);
                }
            } else {
                if (!mRetryNetworks.isEmpty()) {
                    share(mRetryNetworks);
                }

                mRetryNetworks = null;
                mUnauthorizedNetworks = null;
            }
        }

        @Override
        public void onLogout(GSAPI gsApi, Status gigyaStatus) {
        }
    };

    /**
     * Logs into the network at this mNetworks index when no Gigya session exists, and connects it
     * to the current session otherwise.
     */
    private void login(final int provider) {
        if (!GigyaTool.isSessionValid(mGSAPI)) {
            GigyaTool.login(ShareActivity.this, mGSAPI, mNetworks[provider], addConnectionListener);
        } else {
            GigyaTool.connectTo(ShareActivity.this, mGSAPI, mNetworks[provider],
                    addConnectionListener);
        }
    }

    /**
     * Snapshot of user input taken before a relayout; null fields mean nothing to restore. Toggles
     * are stored by view id and only re-checked, so unchecked ones keep the state the new layout
     * gives them.
     */
    private class UIState {
        String text;

        String lyricText;

        List<Integer> checkedNetworks;

        public UIState() {

            String _text = getText();
            if (null != _text) {
                text = _text;
            }

            lyricText = getLyricText();

            List<Integer> _checkedNetworks = new ArrayList<Integer>();
            for (int id : mIds) {
                if (((ToggleButton) findViewById(id)).isChecked()) {
                    _checkedNetworks.add(id);
                }
            }
            if (!_checkedNetworks.isEmpty()) {
                checkedNetworks = _checkedNetworks;
            }
        }

        public void apply() {
            if (!TextUtils.isEmpty(text) && mText != null) {
                mText.setText(text);
            }

            if (!TextUtils.isEmpty(lyricText) && mLyrics != null) {
                setLyric(lyricText);
            }

            if (checkedNetworks != null) {
                for (Integer id : checkedNetworks) {
                    ((ToggleButton) findViewById(id)).setChecked(true);
                }
            }
        }
    }

}
