/*
 * Shows a dialog that looks up a song in the activity's media store, plays its sample audio with a
 * seekable progress slider, and offers a button to buy it. showPreview packs the launch input into
 * fragment arguments: an item id, an artist/album/title search, or a ready SongInfo.
 * onActivityCreated reads them back through initFromBundle, and resumeState picks the starting
 * step. A parcelable State pairs a step code with the SongInfo it applies to; setState changes it
 * and redraws, while goToNextState acts on it by searching the store or by recording preview
 * history and starting the sample. Search results and player callbacks feed new steps back through
 * setState and goToNextState, and onPause cancels pending work and tears the preview down.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.NotImplementedException;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.common.MediaPlayer;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.PreviewHistoryDb;
import com.pelvazo.lyricplayer.android.common.media.AudioPlayer;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.sevendigital.Track;

import java.util.List;

/**
 * Generic activity for song preview, calls MediaStoreProvider to do the actual lookup
 */
public class MediaStorePreviewActivity extends AbsDialogFragment {

    /**
     * The caller values are passed as the caller argument of showPreview; in this class only
     * CALLER_SONGBOX is checked, to log an extra event when the user taps replay.
     */
    public static final String CALLER_URI = "caller_uri";
    public static final String CALLER_SONG_ID = "caller_song_id";
    public static final String CALLER_LYRIC_VIEW = "caller_lyric_view";
    public static final String CALLER_MYMUSIC = "caller_mymusic";
    public static final String CALLER_STREAMING = "caller_streaming";
    public static final String CALLER_SONGBOX = "caller_songbox";
    public static final String CALLER_PROFILE = "caller_profile";
    /**
     * Public so callers can see the key; onCreateDialog reads it from the arguments to theme the
     * dialog.
     */
    public static final String KEY_THEME_ID = "theme_id";

    /**
     * Fallback slider maximum when the player reports a duration of -1: 30 * 1000 = 30000, in the
     * same units as AudioPlayer.getDuration.
     */
    private static final int DEFAULT_SONG_DURATION = 30 * 1000;
    /**
     * Delay for Handler.postDelayed, so the slider position is polled every 500 ms while playback
     * runs.
     */
    private static final int REFRESH_PROGRESS_DELAY = 500;
    /**
     * These keys serve both the launch arguments and the saved instance state, so initFromBundle
     * can read either bundle the same way.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_SONG_TITLE = "song_title";
    private static final String KEY_SONG_INFO = "song_info";
    private static final String KEY_STATE = "state";
    private static final String KEY_STRONG_MATCH = "strong_match";
    private static final String KEY_CALLER = "caller";

    private TextView mText1;
    private TextView mText2;
    private View mLoadingProgress;
    private TextView mTextStatus;
    private RemoteImageView3 mAlbumArt;
    private HorizontalSlider mProgress;
    private View mStatusLayout;

    /**
     * Lookup inputs: a non-empty mId selects a lookup by id, otherwise artist, album and title
     * drive a search. mSongInfo holds a song passed in directly and is kept apart from the
     * SongInfo inside mState.
     */
    private String mId;
    private String mArtist;
    private String mAlbum;
    private String mSongTitle;
    private SongInfo mSongInfo;
    /**
     * True from the constructor and changed only by a restored bundle; when true and no id is
     * given, search results must pass findSongMatch or the song counts as not found.
     */
    private boolean mStrongMatch;
    private String mCaller;
    /**
     * Current step of the preview; resetState replaces it with a fresh STATE_NONE instance, and
     * initFromBundle may restore it from KEY_STATE.
     */
    private State mState;
    /**
     * Cleared while the user drags the slider so the polling runnable does not move the thumb
     * under the finger.
     */
    private boolean mUpdateProgress;

    // Non instance state.
    private MediaStoreSearchTask<?> mSearchTask;
    /**
     * Created in onActivityCreated and destroyed in resetState, so each pause ends the current
     * playback.
     */
    private AudioPlayer mAudioPlayer;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * it runs the progress polling runnable.
     */
    private final Handler mHandler;
    /**
     * Set only by resumeState when a sample URL has to be fetched; onPause cancels it.
     */
    private SampleUrlFetchTask mSampleUrlFetchTask;

    /**
     * Fields start empty with mStrongMatch true and the step at STATE_NONE; real values arrive
     * through initFromBundle.
     */
    public MediaStorePreviewActivity() {
        mText1 = null;
        mText2 = null;
        mLoadingProgress = null;
        mTextStatus = null;
        mAlbumArt = null;
        mProgress = null;
        mStatusLayout = null;

        mId = null;
        mArtist = null;
        mAlbum = null;
        mSongTitle = null;
        mSongInfo = null;
        mStrongMatch = true;
        mCaller = null;
        mState = new State(State.STATE_NONE);
        mUpdateProgress = true;

        mSearchTask = null;
        mAudioPlayer = null;

        mHandler = new Handler();
    }

    /**
     * Theme id 0 means no theme override, so the dialog uses the activity's own theme.
     */
    public static void showPreview(ScreenNavigator navigator, MediaStoreParams.PreviewParams params, String caller) {
        showPreview(navigator, params, caller, 0);
    }

    public static void showPreview(ScreenNavigator navigator, MediaStoreParams.PreviewParams params, String caller,
            int themeId) {
        Bundle args = new Bundle();
        // Exactly one kind of input is stored; any other PreviewParams subclass throws
        // NotImplementedException before a dialog is created.
        if (params instanceof MediaStoreParams.IDParams) {
            args.putString(KEY_ID, ((MediaStoreParams.IDParams) params).mItemId);
        } else if (params instanceof MediaStoreParams.SearchParams) {
            MediaStoreParams.SearchParams searchParams = (MediaStoreParams.SearchParams) params;
            args.putString(KEY_ARTIST, searchParams.mArtist);
            args.putString(KEY_ALBUM, searchParams.mAlbum);
            args.putString(KEY_SONG_TITLE, searchParams.mTitle);
        } else if (params instanceof MediaStoreParams.SongInfoParams) {
            args.putParcelable(KEY_SONG_INFO, ((MediaStoreParams.SongInfoParams) params).mSongInfo);
        } else {
            throw new NotImplementedException();
        }

        // Caller and theme are written only when set, so a missing caller leaves mCaller null and
        // a missing theme makes onCreateDialog fall back to the activity context.
        if (StringUtils.hasChars(caller)) {
            args.putString(KEY_CALLER, caller);
        }
        if (themeId != 0) {
            args.putInt(KEY_THEME_ID, themeId);
        }
        MediaStorePreviewActivity dialog = new MediaStorePreviewActivity();
        dialog.setArguments(args);
        navigator.show(dialog);
    }

    /**
     * Returning null leaves all content to the dialog built in onCreateDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Intentionally empty.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state does not hold the theme id, so the theme id is read from the fragment
        // arguments.
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_THEME_ID)) {
            savedInstanceState = getArguments();
        }

        final Context contextThemeWrapper;
        // For example, arguments holding KEY_THEME_ID wrap getContext() in that theme, and without
        // the key the activity itself supplies the theme.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_THEME_ID)) {
            contextThemeWrapper = new ContextThemeWrapper(getContext(), savedInstanceState.getInt(KEY_THEME_ID));
        } else {
            contextThemeWrapper = getActivity();
        }

        LayoutInflater lf = LayoutInflater.from(contextThemeWrapper);
        View layout = lf.inflate(R.layout.store_preview_content, null, false);
        AlertDialogForFragment builder = new AlertDialogForFragment(contextThemeWrapper);
        builder.setView(layout);
        // The Get button logs an event and then opens the purchase screen; purchaseSong does
        // nothing while no song info is known.
        builder.setPositiveButton(R.string.get_song, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logSimpleEvent("preview_buysong");
                purchaseSong();
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                logSimpleEvent("preview_close");
            }
        });

        // A brand logo id of 0 means the store has no logo, so the generic album icon is used
        // instead.
        MediaStoreProvider storeProvider = getFragmentActivity().getMediaStoreProvider();
        int iconResId = storeProvider.getBrandLogoResourceId();
        if (iconResId == 0) {
            iconResId = R.drawable.icon_generic_album_popup;
        }
        builder.setIcon(iconResId);
        builder.setTitle(R.string.store_song_preview_title);

        // These view references are used by every later layout update, so updateLayout can only
        // run after this method has bound them.
        mText1 = (TextView) layout.findViewById(R.id.text1);
        mText2 = (TextView) layout.findViewById(R.id.text2);
        mLoadingProgress = layout.findViewById(R.id.progress_indicator);
        mTextStatus = (TextView) layout.findViewById(R.id.text_status);
        mAlbumArt = (RemoteImageView3) layout.findViewById(R.id.img_thumb);
        mStatusLayout = layout.findViewById(R.id.status_layout);
        mProgress = (HorizontalSlider) layout.findViewById(R.id.progress);
        // The touch listener suspends slider polling while dragging and seeks on release.
        mProgress.setOnProgressTouchEventListener(mOnProgressTouchEventListener);

        // AlertDialogForFragment is returned directly as the Dialog, and later code casts
        // getDialog() back to it to reach the buttons.
        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hardware volume keys now adjust the music stream, which the sample plays on, while
        // this screen is showing.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mAudioPlayer = new AudioPlayer(getApplicationContext());

        // Saved state takes priority; on first creation savedInstanceState is null, so the launch
        // arguments are read instead.
        initFromBundle(savedInstanceState == null ? getArguments() : savedInstanceState);
        resumeState();
    }

    /**
     * Only keys that are present overwrite fields, so absent keys keep the constructor defaults. A
     * KEY_STATE entry that parcels to null falls back to a fresh STATE_NONE.
     */
    private void initFromBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(KEY_ID)) {
                mId = bundle.getString(KEY_ID);
            }
            if (bundle.containsKey(KEY_ARTIST)) {
                mArtist = bundle.getString(KEY_ARTIST);
            }
            if (bundle.containsKey(KEY_ALBUM)) {
                mAlbum = bundle.getString(KEY_ALBUM);
            }
            if (bundle.containsKey(KEY_SONG_TITLE)) {
                mSongTitle = bundle.getString(KEY_SONG_TITLE);
            }
            if (bundle.containsKey(KEY_SONG_INFO)) {
                mSongInfo = bundle.getParcelable(KEY_SONG_INFO);
            }
            if (bundle.containsKey(KEY_STRONG_MATCH)) {
                mStrongMatch = bundle.getBoolean(KEY_STRONG_MATCH);
            }
            if (bundle.containsKey(KEY_STATE)) {
                mState = bundle.getParcelable(KEY_STATE);
                if (mState == null) {
                    mState = new State(State.STATE_NONE);
                }
            }
            if (bundle.containsKey(KEY_CALLER)) {
                mCaller = bundle.getString(KEY_CALLER);
            }
        }
    }

    /**
     * Picks the starting step before goToNextState runs. A 7digital store with a SongInfo that has
     * no sample URL moves to SONG_LOADING and fetches the URL in the background; goToNextState
     * then only redraws, and the fetch task continues later. A SongInfo with no lookup yet goes
     * straight to INFO_AVAILABLE. A restored loading or playing step drops back to INFO_AVAILABLE
     * with its song info, so the sample is started again.
     */
    private void resumeState() {
        MediaStoreProvider provider = getFragmentActivity().getMediaStoreProvider();
        if (provider instanceof SevenDigitalMediaStoreProvider && mSongInfo != null
                && TextUtils.isEmpty(mSongInfo.sample_url)) {
            setState(State.STATE_SONG_LOADING, mSongInfo);
            mSampleUrlFetchTask = new SampleUrlFetchTask();
            mSampleUrlFetchTask.execute(mSongInfo.song_id);
        } else if (mSongInfo != null
                && (mState.getState() == State.STATE_NONE || mState.getState() == State.STATE_INFO_LOADING)) {
            setState(State.STATE_INFO_AVAILABLE, mSongInfo);
        } else if (mState.getState() == State.STATE_SONG_LOADING
                || mState.getState() == State.STATE_SONG_PLAYING) {
            setState(State.STATE_INFO_AVAILABLE);
        }
        goToNextState();
    }

    /**
     * STATE_NONE and STATE_INFO_LOADING start a store search. STATE_INFO_AVAILABLE plays the
     * sample only for purchasable songs; otherwise updateStateLayout shows the unavailable
     * message. Every other step just redraws.
     */
    private void goToNextState() {
        switch (mState.getState()) {
            case State.STATE_NONE:
            case State.STATE_INFO_LOADING:
                searchSongInStore();
                break;
            case State.STATE_INFO_AVAILABLE:
                if (mState.getSongInfo().purchasable) {
                    // A failed history write is logged and swallowed, so playback still starts.
                    try {
                        PreviewHistoryDb.PreviewInfo previewInfo = new PreviewHistoryDb.PreviewInfo();
                        previewInfo.mStoreName = getFragmentActivity()
                                .getMediaStoreProvider().getMediaStoreName();
                        previewInfo.mSongId = mState.getSongInfo().song_id;
                        previewInfo.mArtist = mState.getSongInfo().artist;
                        previewInfo.mAlbum = mState.getSongInfo().album;
                        previewInfo.mSongTitle = mState.getSongInfo().title;
                        // Prefers the full album art URL and falls back to the thumbnail URL when
                        // it is empty.
                        previewInfo.mAlbumArtUrl = TextUtils.isEmpty(mState.getSongInfo().album_art_url) ? mState
                                .getSongInfo().album_art_thumb_url : mState.getSongInfo().album_art_url;
                        PreviewHistoryDb.addPreviewInfo(getApplicationContext(),
                                previewInfo);
                    } catch (Exception e) {
                        Log.e("MediaStorePreviewActivity:goToNextState: Failed to save preview history", e);
                    }

                    startPlayingPreview(mState.getSongInfo().sample_url);
                }
                break;
        }

        updateLayout();
    }

    /**
     * The step is set to INFO_LOADING with null info first, because validateState requires null
     * info in that step. If a search is already running, this returns and the running task's
     * result arrives through mSearchSongsListener.
     */
    private void searchSongInStore() {
        setState(State.STATE_INFO_LOADING, null);

        if (mSearchTask != null) {
            // Currently searching.
            return;
        }

        MediaStoreSearchSongsTask.Params params;
        // An empty or null mId builds a search from artist, album and title; otherwise the store
        // is queried by id.
        if (TextUtils.isEmpty(mId)) {
            params = new MediaStoreSearchSongsTask.Params(mSearchSongsListener, false,
                    mArtist, mAlbum, mSongTitle);
        } else {
            params = new MediaStoreSearchSongsTask.Params(mSearchSongsListener, mId);
        }
        // mSearchTask stays non-null until the listener or resetState clears it, and this blocks a
        // second search.
        MainTabbedActivity activity = getFragmentActivity();
        mSearchTask = new MediaStoreSearchSongsTask(getApplicationContext(),
                activity.getMediaStoreHelper(),
                activity.getMediaStoreProvider());
        ((MediaStoreSearchSongsTask) mSearchTask).execute(new MediaStoreSearchTask.Params[]{params});
    }

    /**
     * Keeps the current song info, so it suits only moves between steps that need the same info.
     * For example, a move from STATE_NONE (null info) to STATE_SONG_PLAYING would fail
     * validateState and throw AssertionError.
     */
    private void setState(int newState) {
        setState(newState, mState.getSongInfo());
    }

    /**
     * State.update validates the pair and throws AssertionError on a mismatch, for example
     * STATE_INFO_AVAILABLE with null info.
     */
    private void setState(int newState, SongInfo songInfo) {
        if (!mState.equals(newState)) {
            mState.update(newState, songInfo);
            updateLayout();
        }
    }

    private void updateLayout() {
        updateSongInfoLayout();
        updateStateLayout();
    }

    private void updateSongInfoLayout() {
        // With song info, the store's title, artist and art are shown; without it, the search
        // terms typed by the caller are shown instead.
        final SongInfo songInfo = mState.getSongInfo();
        if (songInfo != null) {
            mText1.setText(songInfo.title);
            mText2.setText(songInfo.artist);

            final Song song = new Song();
            song.artist = songInfo.artist;
            song.album = songInfo.album;
            song.title = songInfo.title;
            String artUrl = songInfo.album_art_url;
            if (TextUtils.isEmpty(artUrl)) {
                // No album art URL from the store; build one from the song's metadata.
                final AlbumArtRequest req = new AlbumArtRequest(song, 0, 0, null);
                artUrl = req.toUri();
            }
            mAlbumArt.setUrl(artUrl);

            // getButton can return null before the dialog is shown, hence the check. A
            // non-purchasable song gets INVISIBLE, which keeps the button's space in the layout.
            Button buttonGet = ((AlertDialogForFragment) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            if (buttonGet != null) {
                buttonGet.setEnabled(true);
                buttonGet.setVisibility(songInfo.purchasable ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            // For lookups by id only, mSongTitle and mArtist are null, so both lines are blank.
            mText1.setText(mSongTitle);
            mText2.setText(mArtist);
            mAlbumArt.setUrl(null);
            if (((AlertDialogForFragment) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                // Shown again once song info is available.
                ((AlertDialogForFragment) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        }
    }

    private void updateStateLayout() {
        // Every status view is hidden first, so each case below only turns on what it needs.
        mLoadingProgress.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mTextStatus.setVisibility(View.GONE);
        mStatusLayout.setOnClickListener(null);
        mStatusLayout.setClickable(false);

        switch (mState.getState()) {
            case State.STATE_NONE:
            case State.STATE_INFO_LOADING:
                mLoadingProgress.setVisibility(View.VISIBLE);
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.store_looking_up_song);
                break;
            case State.STATE_INFO_AVAILABLE:
                if (!mState.getSongInfo().purchasable) {
                    // Song is not purchasable.
                    mTextStatus.setVisibility(View.VISIBLE);
                    mTextStatus.setText(R.string.song_unavailable_for_purchase);
                }
                break;
            case State.STATE_INFO_UNAVAILABLE:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.song_not_found_in_store);
                break;
            case State.STATE_INFO_UNAVAILABLE_ERROR:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.store_network_error);
                break;
            case State.STATE_SONG_LOADING:
                mLoadingProgress.setVisibility(View.VISIBLE);
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.buffering_song);
                break;
            case State.STATE_SONG_PLAYING:
                mProgress.setVisibility(View.VISIBLE);
                break;
            case State.STATE_SONG_PLAYING_FINISHED:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.store_replay);
                // The step is checked again on tap, because the click listener can fire after the
                // step has changed. Moving to INFO_AVAILABLE and calling goToNextState plays the
                // sample again.
                ViewUtil.setOnClickListener(mStatusLayout, new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mState.getState() == State.STATE_SONG_PLAYING_FINISHED) {
                            if (CALLER_SONGBOX.equals(mCaller)) {
                                logSimpleEvent("usp_playsong");
                            }
                            setState(State.STATE_INFO_AVAILABLE);
                            goToNextState();
                        } else {
                            updateLayout();
                        }
                    }
                });
                break;
            case State.STATE_SONG_PLAYING_ERROR:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.store_network_error);
                break;
            case State.STATE_SONG_AVAILABLE_NOPREV:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.song_unavailable_for_preview);
                break;
            default:
                // Unknown codes cannot reach here, because State.update rejects them.
                throw new AssertionError("State: " + mState);
        }
    }

    /**
     * Clamps to the slider range: with a maximum of 30000, a position of 31000 shows as 30000 and
     * -5 shows as 0. Nothing moves while the user is dragging.
     */
    private void setProgressPosition(int progress) {
        if (mUpdateProgress) {
            mProgress.setProgress(Math.max(0, Math.min(progress, mProgress.getMax())));
        }
    }

    /**
     * The player's -1 duration is replaced so the slider still has a usable range.
     */
    private void setSongDuration(int duration) {
        if (duration == -1) {
            duration = DEFAULT_SONG_DURATION;
        }
        mProgress.setMax(duration);
    }

    /**
     * The sample URL fetch is cancelled, and destroy stops the search, progress polling and player
     * before calling goBack.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSampleUrlFetchTask != null) {
            mSampleUrlFetchTask.cancel(true);
        }
        destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The slider values are read before super runs and then written back afterwards.
        long maxProgress = mProgress.getMax();
        long progress = mProgress.getProgress();
        super.onConfigurationChanged(newConfig);

        // Restore the slider values after the configuration change.
        mProgress.setMax(maxProgress);
        mProgress.setProgress(progress);
    }

    /**
     * Progress polling restarts on every resume. The Get button is enabled only when the current
     * step carries song info.
     */
    @Override
    public void onResume() {
        super.onResume();
        startProgressUpdate();

        boolean enabled = mState != null && mState.getSongInfo() != null;
        ((AlertDialogForFragment) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
    }

    /**
     * Polling stops before the player is destroyed, so the runnable no longer queries it. The
     * listener is removed first so teardown callbacks do not change the step, and the step then
     * returns to STATE_NONE.
     */
    private void resetState() {
        stopProgressUpdate();
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
        mAudioPlayer.removeListener(mAudioPlayerListener);
        mAudioPlayer.destroy();

        mState = new State(State.STATE_NONE);
    }

    private void destroy() {
        resetState();
        goBack();
    }

    /**
     * The app's main player service is asked to pause its own playback so the two do not play at
     * once. The preview listener is removed before stop so the stop callback cannot mark the
     * preview as finished. An empty URL moves to SONG_AVAILABLE_NOPREV, which keeps the current
     * song info.
     */
    private void startPlayingPreview(String sampleUrl) {
        runPlayerServiceCommand(new PlayerServiceCommand() {
            public void runPlayerServiceCommand(IPelvaZoMPD pelvazoMPD) {
                try {
                    pelvazoMPD.pauseIfPlaying();
                } catch (RemoteException e) {
                    Log.e("Play preview pauseIfPlaying", e);
                }
            }
        });

        mAudioPlayer.removeListener(mAudioPlayerListener);
        mAudioPlayer.stop();
        if (!TextUtils.isEmpty(sampleUrl)) {
            mAudioPlayer.addListener(mAudioPlayerListener);
            mAudioPlayer.load(sampleUrl);
        } else {
            Log.d("MediaStorePreviewActivity:startPlayingPreview: url is empty");
            setState(State.STATE_SONG_AVAILABLE_NOPREV);
        }
    }

    /**
     * Opens the store's purchase screen for the current song; nothing happens until a song has
     * been found.
     */
    private void purchaseSong() {
        if (mState.getSongInfo() != null) {
            getFragmentActivity().getMediaStoreScreenHelper().showPurchaseActivity(mState.getSongInfo());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every key that initFromBundle reads; the theme id is left out because
        // onCreateDialog takes it from the arguments.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ID, mId);
        outState.putString(KEY_ARTIST, mArtist);
        outState.putString(KEY_ALBUM, mAlbum);
        outState.putString(KEY_SONG_TITLE, mSongTitle);
        outState.putParcelable(KEY_SONG_INFO, mSongInfo);
        // The caller is saved here, so after recreation mCaller is restored from saved state.
        outState.putString(KEY_CALLER, mCaller);
        outState.putParcelable(KEY_STATE, mState);
        outState.putBoolean(KEY_STRONG_MATCH, mStrongMatch);
    }

    private void startProgressUpdate() {
        // Pending callbacks are removed before posting, so only one polling chain runs at a time.
        stopProgressUpdate();
        mHandler.post(mUpdateProgressRunnable);
    }

    private void stopProgressUpdate() {
        mHandler.removeCallbacks(mUpdateProgressRunnable);
    }

    /**
     * mSearchTask is cleared first so a later search can start. A null list means a network error
     * and an empty list means not found. With strong matching and no id, findSongMatch picks an
     * index, and -1 means not found; otherwise the first result is used. goToNextState then acts
     * on the result.
     */
    private final MediaStoreSearchTask.Listener<SongInfo> mSearchSongsListener = new MediaStoreSearchTask.Listener<SongInfo>() {
        public void onSearchComplete(MediaStoreSearchTask<SongInfo> searchTask, List<SongInfo> songs) {
            mSearchTask = null;

            if (songs == null) {
                setState(State.STATE_INFO_UNAVAILABLE_ERROR, null);
            } else {
                if (songs.isEmpty()) {
                    setState(State.STATE_INFO_UNAVAILABLE, null);
                } else {
                    int match = -1;
                    if (mStrongMatch && TextUtils.isEmpty(mId)) {
                        match = getFragmentActivity().getMediaStoreHelper().findSongMatch(mArtist, mSongTitle, songs);
                        if (match != -1) {
                            setState(State.STATE_INFO_AVAILABLE, songs.get(match));
                        } else {
                            setState(State.STATE_INFO_UNAVAILABLE, null);
                        }
                    } else {
                        // Get best match.
                        setState(State.STATE_INFO_AVAILABLE, songs.get(0));
                    }

                }
            }
            goToNextState();
        }
    };

    /**
     * Reposts itself every REFRESH_PROGRESS_DELAY until stopProgressUpdate removes it, so it runs
     * from onResume until resetState.
     */
    private final Runnable mUpdateProgressRunnable = new Runnable() {
        public void run() {
            setProgressPosition(mAudioPlayer.getPosition());
            mHandler.postDelayed(this, REFRESH_PROGRESS_DELAY);
        }
    };

    /**
     * Down and move events pause polling. Up seeks to the touched position only while the player
     * is in state 2 or 3, and otherwise snaps the slider back to 0. Cancel resumes polling without
     * seeking.
     */
    private final HorizontalSlider.OnProgressTouchEvent mOnProgressTouchEventListener = new HorizontalSlider.OnProgressTouchEvent() {
        @Override
        public void onProgressMouseEvent(View progress, MotionEvent event, long position) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mUpdateProgress = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mUpdateProgress = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Seek only while the player is playing (2) or paused (3).
                    if (mAudioPlayer.getState().getState() == 2
                            || mAudioPlayer.getState().getState() == 3) {
                        mAudioPlayer.seek((int) position);
                    } else {
                        setProgressPosition(0);
                    }
                    mUpdateProgress = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the player's state codes onto preview steps. Code 0 (stopped) becomes finished or error
     * depending on the stop flag, code 1 becomes loading, and code 2 becomes playing or loading.
     * Other codes are ignored.
     */
    private MediaPlayer.Listener mAudioPlayerListener = new MediaPlayer.Listener() {
        public void onMediaPlayerStateChanged(MediaPlayer player,
                MediaPlayer.State<? extends MediaPlayer.StateData> oldState,
                MediaPlayer.State<? extends MediaPlayer.StateData> newState) {

            switch (newState.getState()) {
                case 0: {
                    MediaPlayer.StoppedStateData stoppedState = (MediaPlayer.StoppedStateData) newState.getData();
                    // Stopped with the error flag set.
                    if ((stoppedState.getFlag() & 0x8000) != 0) {
                        setState(State.STATE_SONG_PLAYING_ERROR);
                    } else {
                        setState(State.STATE_SONG_PLAYING_FINISHED);
                    }
                }
                    break;
                case 1:
                    setState(State.STATE_SONG_LOADING);
                    updateLayout();
                    break;
                case 2:
                    boolean buffering = false;
                    // rtsp URLs are never treated as buffering. For other URLs, a playing flag of
                    // 1 marks buffering, and the step shows as loading.
                    if (!player.getUrl().startsWith("rtsp://")) {
                        MediaPlayer.PlayingStateData playingdata = (MediaPlayer.PlayingStateData) newState
                                .getData();
                        if (playingdata.getFlag() == 1) {
                            buffering = true;
                        }
                    }

                    if (buffering) {
                        setState(State.STATE_SONG_LOADING);
                    } else {
                        setState(State.STATE_SONG_PLAYING);
                    }
                    // The duration is read only on the first entry into player state 2, not on
                    // each later buffering flag change.
                    if (oldState.getState() != 2) {
                        setSongDuration(mAudioPlayer.getDuration());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pairs a step code with the SongInfo it applies to, validates each change, and is parcelable
     * so the step survives in saved state.
     */
    private static class State implements Parcelable {
        public static final int STATE_NONE = 0;
        public static final int STATE_INFO_LOADING = 1;
        public static final int STATE_INFO_AVAILABLE = 2;
        public static final int STATE_INFO_UNAVAILABLE = 3;
        public static final int STATE_INFO_UNAVAILABLE_ERROR = 4;
        public static final int STATE_SONG_LOADING = 5;
        public static final int STATE_SONG_PLAYING = 6;
        public static final int STATE_SONG_PLAYING_FINISHED = 7;
        public static final int STATE_SONG_PLAYING_ERROR = 8;
        public static final int STATE_SONG_AVAILABLE_NOPREV = 9;

        /**
         * validateState ties the two fields together: codes 0, 1, 3 and 4 require null info, codes
         * 2 and 5 to 9 require non-null info, and any other code is invalid.
         */
        private int mState = STATE_NONE;
        private SongInfo mSongInfo = null;

        public State(int state, SongInfo info) {
            update(state, info);
        }

        public State(int state) {
            this(state, null);
        }

        private State(Parcel source) {
            // Reads the int and then the SongInfo, in the same order writeToParcel writes them;
            // the restored pair passes through update and its validation.
            this(source.readInt(), (SongInfo) source.readParcelable(SongInfo.class.getClassLoader()));
        }

        public void update(int state, SongInfo songInfo) {
            mState = state;
            mSongInfo = songInfo;

            if (!validateState()) {
                throw new AssertionError("State: " + mState + ", info: " + mSongInfo);
            }
        }

        public int getState() {
            return mState;
        }

        public SongInfo getSongInfo() {
            return mSongInfo;
        }

        private boolean validateState() {
            boolean result = true;
            switch (mState) {
                case STATE_NONE:
                case STATE_INFO_LOADING:
                case STATE_INFO_UNAVAILABLE:
                case STATE_INFO_UNAVAILABLE_ERROR:
                    if (mSongInfo != null) {
                        result = false;
                    }
                    break;
                case STATE_INFO_AVAILABLE:
                case STATE_SONG_LOADING:
                case STATE_SONG_PLAYING:
                case STATE_SONG_PLAYING_FINISHED:
                case STATE_SONG_PLAYING_ERROR:
                case STATE_SONG_AVAILABLE_NOPREV:
                    if (mSongInfo == null) {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mState);
            dest.writeParcelable(mSongInfo, flags);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof State)) {
                return false;
            }
            // The step codes are compared by value, but the SongInfo is compared by reference, so
            // two equal-looking songs from different objects are not equal.
            return mState == ((State) o).mState && mSongInfo == ((State) o).mSongInfo;
        }
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SONG_PREVIEW;
    }

    /**
     * Fetches the sample URL with Track.preview off the main thread, using the song id passed to
     * execute. onPostExecute stores the result in mSongInfo and continues as INFO_AVAILABLE, so a
     * null or empty URL ends at SONG_AVAILABLE_NOPREV through startPlayingPreview.
     */
    private class SampleUrlFetchTask extends AbsAsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return Track.preview(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mSongInfo != null) {
                mSongInfo.sample_url = result;
            }

            setState(State.STATE_INFO_AVAILABLE, mSongInfo);
            goToNextState();
        }

    }
}
