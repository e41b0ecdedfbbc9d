/*
 * Runs a tag-saving job behind a progress dialog. It optionally stores a custom album art bitmap,
 * then queries the songs selected by the MediaInfo ids. For each song it writes the tags to the
 * file, asks the media scanner to rescan it and updates its song-type flags. processState drives
 * every step: each callback (art request, background task, scanner connection, scan completion)
 * clears its pending handle and calls processState again, which advances mState when nothing is
 * pending. The state, the current item index, the item list and the error counters are saved with
 * the instance state, so a recreated fragment resumes near where it stopped; at the end it sets
 * RESULT_OK or RESULT_HAS_ISSUES and calls goBack.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.album.AlbumArtCacheTaskType;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.AlbumArtSource;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.ProgressDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.SongType;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;
import com.pelvazo.lyricplayer.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Displays a dialog with the progress bar while the selected action is taking place, and handles the actual work
 * <p/>
 * Call setArguments before onCreate.
 */
public class DialogApply extends AbsDialogFragment {
    /**
     * Result code set instead of RESULT_OK when Stat.hasIssues reports any failed tag write,
     * failed song-type update or failed art save; it is the first code Activity leaves for
     * user-defined results.
     */
    public static final int RESULT_HAS_ISSUES = Activity.RESULT_FIRST_USER;

    /**
     * The ordinal is what onSaveInstanceState stores and what onCreate maps back through values(),
     * so reordering or inserting constants changes how a saved state is read back.
     */
    private static enum State {
        /* vvv the order matters */
        INITIAL,
        SAVING_ART,
        GETTING_INFO,
        CONNECTING_TO_MEDIA_SCANNER,
        UPDATING_TAG, // NOTE: UPDATING_TAG, SCANNING, UPDATING_SONG_TYPES go in cycles
        SCANNING,
        UPDATING_SONG_TYPES,
        DONE,
        /* ^^^ */
        ;
    }

    /**
     * Prefixing each key with the class name keeps it apart from any other key stored in the same
     * Bundle.
     */
    private static final String KEY_BASE = DialogApply.class.getName();
    private static final String KEY_INFO = KEY_BASE + ".info";
    private static final String KEY_TO_WRITE = KEY_BASE + ".to_write";
    private static final String KEY_ART = KEY_BASE + ".art";
    private static final String KEY_STATE = KEY_BASE + ".state";
    private static final String KEY_SUBSTATE = KEY_BASE + ".substate";
    private static final String KEY_ITEMS = KEY_BASE + ".items";
    private static final String KEY_STAT = KEY_BASE + ".stat";

    /**
     * One static executor is shared by all instances; within one job at most one task is pending
     * at a time, because processState only starts a task while mTask is null.
     */
    private static final Executor EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(DialogApply.class.getSimpleName(), 1, 3);

    /**
     * Tag values and the artist, album and song ids from the arguments; each task reads what it
     * needs from here when it is constructed.
     */
    private MediaInfo mInfo;
    private int mToWrite;
    private Bitmap mArt;
    private State mState;
    /**
     * Index into mItems of the song being processed; -1 before the first item, and
     * startUpdatingTags increments it before each item.
     */
    private int mSubState;
    /**
     * Songs filled in by TaskGetInfo; saved with the instance state so a restored job reuses them
     * instead of querying again.
     */
    private ArrayList<Item> mItems;
    /**
     * The single pending background task, or null; processState waits while it is set.
     */
    private TaskBase<?> mTask;
    private MediaScanner mMediaScanner;
    /**
     * Pending art save, or null; processState also waits while it is set.
     */
    private AlbumArtRequest mRequestArt;
    private Stat mStat;
    /**
     * Created once in startUpdatingTags and passed by reference to every TaskUpdateTag of this
     * instance; it is not saved with the instance state.
     */
    private TagEditor.TmpInfo mTmpInfo;

    public DialogApply() {
    }

    /**
     * Packs the MediaInfo, the toWrite value and the optional art bitmap into the arguments that
     * onCreate unpacks; info must not be null, because processState reads its ids without a check.
     */
    public void setArguments(MediaInfo info, int toWrite, Bitmap art) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_INFO, info);
        args.putInt(KEY_TO_WRITE, toWrite);
        args.putParcelable(KEY_ART, art);
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mInfo = args.getParcelable(KEY_INFO);
        mToWrite = args.getInt(KEY_TO_WRITE);
        mArt = args.getParcelable(KEY_ART);

        // A missing or out-of-range saved ordinal leaves mState null, so the job falls back to
        // INITIAL below.
        mState = null;
        mSubState = -1;
        if (savedInstanceState != null) {
            int stAsInt = savedInstanceState.getInt(KEY_STATE);
            final State[] ALL_STATES = State.values();
            if ((stAsInt >= 0) && (stAsInt < ALL_STATES.length)) {
                mState = ALL_STATES[stAsInt];
            }
            mSubState = savedInstanceState.getInt(KEY_SUBSTATE);

            // adjust sub-states, continue from where we left off if we were in the middle
            if (mState != null) {
                // Each interrupted step moves back one state so processState redoes it. An art
                // save restarts from INITIAL. A song query restarts from SAVING_ART, which starts
                // TaskGetInfo without saving the art again. Any per-item step restarts from
                // GETTING_INFO, which reconnects the scanner and works on the restored mItems.
                switch (mState) {
                    case SAVING_ART:
                        mState = State.INITIAL;
                        break;
                    case GETTING_INFO:
                        mState = State.SAVING_ART;
                        break;
                    case CONNECTING_TO_MEDIA_SCANNER:
                    case UPDATING_TAG:
                    case SCANNING:
                    case UPDATING_SONG_TYPES:
                        mState = State.GETTING_INFO;
                        // The decrement cancels the increment in startUpdatingTags, so the
                        // interrupted item runs again. For example, a saved sub-state of 3 becomes
                        // 2, and the next step works on item 3 again; -1 (no item started yet)
                        // stays -1 and restarts at item 0.
                        if (mSubState >= 0) {
                            mSubState--;
                        }
                        break;
                }
            }
        }
        if (mState == null) {
            mState = State.INITIAL;
        }

        // Restored items and counters are reused, so errors counted before recreation still decide
        // the final result.
        mItems = null;
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList(KEY_ITEMS);
        }
        if (mItems == null) {
            mItems = new ArrayList<Item>();
        }

        mStat = null;
        if (savedInstanceState != null) {
            mStat = savedInstanceState.getParcelable(KEY_STAT);
        }
        if (mStat == null) {
            mStat = new Stat();
        }

        // The result stays RESULT_CANCELED unless processState reaches completion and replaces it.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialogForFragment dlg = new ProgressDialogForFragment(getContext());
        dlg.setTitle(R.string.saving_tags);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        adjustProgress(dlg);
        // The only button carries the cancel text and has no listener, so pressing it just
        // dismisses the dialog; setCancelable(false) turns off cancelling by the back key or an
        // outside touch.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(DialogConfirmation.TEXT_BTN_CANCEL),
                (DialogInterface.OnClickListener) null /* dismiss */);
        setCancelable(false);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no content view; the progress dialog from onCreateDialog is the whole UI.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // processState does nothing while the fragment is not resumed, so this call performs the
        // first step after creation and any step deferred while the fragment was paused.
        processState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as an ordinal and read back by index in onCreate; the current step is only
        // adjusted on restore.
        outState.putInt(KEY_STATE, mState.ordinal());
        outState.putInt(KEY_SUBSTATE, mSubState);
        outState.putParcelableArrayList(KEY_ITEMS, mItems);
        outState.putParcelable(KEY_STAT, mStat);
    }

    @Override
    public void onDestroyView() {
        // stopTasks runs here and again in onDestroy; the second call finds every handle already
        // null and does nothing.
        stopTasks();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        stopTasks();
        super.onDestroy();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }

    /**
     * The bar is indeterminate during the art save and the song query. After that it counts items:
     * max is the item count (at least 1), and progress is mSubState clamped to 0..max, or max once
     * DONE. For example, with 5 items and sub-state 2 it shows 2 of 5 with item 2's file name;
     * when DONE it shows 5 of 5 with an empty message.
     */
    private void adjustProgress(ProgressDialogForFragment dlg) {
        int max = 0;
        int cur = 0;
        boolean indet = true;
        String msg = null;
        if ((mState != State.INITIAL) && (mState != State.SAVING_ART) && (mState != State.GETTING_INFO)) {
            int mx = mItems.size();
            max = Math.max(mx, 1);
            cur = Math.max(0, Math.min(mState != State.DONE ? mSubState : max, max));
            indet = false;

            if (cur < mx) {
                msg = mItems.get(cur).mShortName;
            }
        }
        dlg.setMax(max);
        dlg.setProgress(cur);
        dlg.setIndeterminate(indet);
        if (msg == null) {
            msg = "";
        }
        dlg.setMessage(msg);
    }

    /**
     * Updates the dialog only while resumed, since getDialog is cast and used directly.
     */
    private void adjustProgess() {
        if (isResumed()) {
            adjustProgress((ProgressDialogForFragment) getDialog());
        }
    }

    /**
     * Each handle is released and set to null. Tasks are disconnected before cancel, and their
     * onPostExecute checks both isCancelled and mOwner, so a late completion never calls back into
     * this fragment.
     */
    private void stopTasks() {
        if (mRequestArt != null) {
            mRequestArt.cancel();
            mRequestArt = null;
        }
        if (mTask != null) {
            mTask.disconnectFromOwner();
            mTask.cancel(false);
            mTask = null;
        }
        if (mMediaScanner != null) {
            mMediaScanner.close();
            mMediaScanner = null;
        }
    }

    /**
     * Guards are checked in order: not resumed means wait for onResume; no writable storage ends
     * the job with an error counted; a pending task or art request means wait for its callback.
     * Otherwise the current state advances, starting at most one asynchronous operation per call.
     */
    private void processState() {
        boolean completed = false;
        if (!isResumed()) {
            // we get back here when we are resumed
        } else if (!AndroidUtils.hasStorage(true)) {
            Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState
                    + " - no writable storage");
            // A job that already reached DONE is not charged another error when it runs again.
            if (mState != State.DONE) {
                mStat.mCountErrorUpdateTag++;
            }
            completed = true;
        } else if (mTask != null) {
            // stay in the current state
        } else if (mRequestArt != null) {
            // stay in the current state
        } else {
            Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState);

            if (mState == State.DONE) {
                // && binds tighter than ||, so in INITIAL the assignment always moves mState to
                // SAVING_ART. With no art the branch is taken and goes straight to the song query;
                // with art the test fails and the else-if below starts the art save. Any later
                // state enters the branch unchanged.
                completed = true;
            } else if ((mState != State.INITIAL)
                    || (mState = State.SAVING_ART).equals(State.SAVING_ART)
                    && (mArt == null)
                    ) {
                if (mState.equals(State.SAVING_ART)) {
                    // All three ids zero or negative means no songs were selected; the job
                    // completes without counting an error.
                    if ((mInfo.getArtistId() <= 0) && (mInfo.getAlbumId() <= 0) && (mInfo.getSongId() <= 0)) {
                        Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState
                                + " - nothing specified");
                        completed = true;
                    } else {
                        mState = State.GETTING_INFO;
                        mTask = new TaskGetInfo(this);
                        mTask.executeOnExecutor(EXECUTOR);
                    }
                } else if (mState.equals(State.GETTING_INFO)) {
                    // No songs means there is nothing to write, and the job ends here.
                    if (mItems.size() <= 0) {
                        Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState
                                + " - nothing to apply to");
                        completed = true;
                    } else {
                        // The connection is asynchronous; onMediaScannerConnected calls
                        // processState again once it is up.
                        mState = State.CONNECTING_TO_MEDIA_SCANNER;
                        mMediaScanner = new MediaScanner(this);
                        mMediaScanner.connect();
                    }
                } else if (mState.equals(State.CONNECTING_TO_MEDIA_SCANNER)) {
                    // If processState runs before the connection callback, for example after a
                    // resume, it just waits; the callback calls it again.
                    if (mMediaScanner.getConnectionState() != MediaScanner.ConnectionState.CONNECTED) {
                        // wait for the connection
                    } else {
                        // startUpdatingTags moves the sub-state from -1 to 0 and starts the first
                        // tag write, or reports completion.
                        completed = startUpdatingTags();
                    }
                } else if (mState.equals(State.UPDATING_TAG)) {
                    // Reached after TaskUpdateTag has finished. Without a scanner the remaining
                    // items cannot be rescanned, so the job ends.
                    if (mMediaScanner == null) {
                        Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState
                                + " - scanner lost");
                        completed = true;
                    } else {
                        mState = State.SCANNING;
                        // scanFile returns false for an empty path or an unconnected scanner; in
                        // that case the scan is skipped and the song-type update starts at once,
                        // and the log line reports SCANNING.
                        if (!mMediaScanner.scanFile(mItems.get(mSubState).mPath)) {
                            Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState
                                    + " - scanFile failed");
                            mState = State.UPDATING_SONG_TYPES;
                            mTask = new TaskUpdateSongTypes(this, mItems.get(mSubState).mId);
                            mTask.executeOnExecutor(EXECUTOR);
                        }
                    }
                } else if (mState.equals(State.SCANNING)) {
                    // Waits while the scanner reports a scan in progress; onScanCompleted calls
                    // processState again.
                    if (mMediaScanner.isScanning()) {
                        // wait for the scan to finish
                    } else {
                        mState = State.UPDATING_SONG_TYPES;
                        mTask = new TaskUpdateSongTypes(this, mItems.get(mSubState).mId);
                        mTask.executeOnExecutor(EXECUTOR);
                    }
                } else if (mState.equals(State.UPDATING_SONG_TYPES)) {
                    // After the song types of item mSubState are updated, the cycle moves on to
                    // the next item, or completes after the last one.
                    completed = startUpdatingTags();
                } else {
                    // Every state is handled above, so this only guards against an unexpected
                    // value.
                    Log.d("DialogApply::processState: st=" + mState + " sub.st=" + mSubState + " - unhandled state");
                    completed = true;
                }
            } else if (mState.equals(State.SAVING_ART)) {
                // The request is built from the MediaInfo's artist, album and song names;
                // putCustom stores mArt in the album art cache, and the listener runs when that
                // finishes.
                mRequestArt = new AlbumArtRequest(0, mInfo.getArtist(), mInfo.getAlbum(), mInfo.getSong(),
                        0, 0, new AlbumArtRequest.OnRequestCompletedListener() {
                    @Override
                    public void onRequestComplete(AlbumArtRequest request,
                                                  AlbumArtCacheTaskType taskType,
                                                  boolean succeeded, Bitmap image,
                                                  AlbumArtSource artSource, String artPath) {
                        Log.d("DialogApply::processState::onRequestComplete: succ=" + succeeded);
                        // Clearing mRequestArt lets the next processState call go on. The state is
                        // still SAVING_ART, so it now starts the song query. A failed save is
                        // recorded but does not stop the tag writes.
                        mRequestArt = null;
                        if (!succeeded) {
                            mStat.mSavingArtFailed = true;
                        }
                        processState();
                    }
                });
                getFragmentActivity().getDataCache().getAlbumArtCache().putCustom(mRequestArt, mArt);
            }
        }

        // The progress is refreshed on every call, including calls that only wait.
        adjustProgess();

        if (completed) {
            Log.d("DialogApply::processState: completed. stat: " + mStat);
            // Any later call, such as one from onResume, sees DONE and completes again without
            // further work.
            mState = State.DONE;
            stopTasks();
            setResult(mStat.hasIssues() ? RESULT_HAS_ISSUES : Activity.RESULT_OK);
            goBack();
        }
    }

    /**
     * Either starts new instance of the TaskUpdateTag after incrementing the sub-state, or returns true (when all is done)
     */
    private boolean startUpdatingTags() {
        boolean completed = false;
        // The increment comes before the checks, so after the last item mSubState equals
        // mItems.size(). For example, with 3 items, the call that moves it from 2 to 3 reports
        // completion. A negative value only results from a sub-state below -1.
        if ((mSubState = mSubState + 1) < 0) {
            Log.d("DialogApply::startUpdatingTags: invalid sub.st=" + mSubState);
            completed = true;
        } else if (mSubState >= mItems.size()) {
            Log.d("DialogApply::startUpdatingTags: processed all");
            completed = true;
        } else {
            mState = State.UPDATING_TAG;

            if (mTmpInfo == null) {
                mTmpInfo = new TagEditor.TmpInfo();
            }

            mTask = new TaskUpdateTag(this, mItems.get(mSubState).mPath);
            mTask.executeOnExecutor(EXECUTOR);
        }

        return completed;
    }

    private void onGettingInfoCompleted(ArrayList<Item> items) {
        Log.d("DialogApply::onGettingInfoCompleted: cnt=" + (items != null ? items.size() : 0));

        // Each completion callback clears mTask before calling processState, because processState
        // keeps waiting while a task is set.
        mTask = null;

        // A failed query leaves mItems as it was and is counted as an issue. An empty list causes
        // processState to complete with nothing to apply to.
        if (items != null) {
            mItems = items;
        } else {
            mStat.mCountErrorUpdateTag++;
        }

        processState();
    }

    private void onUpdatingTagCompleted(String path, boolean succeeded) {
        Log.d("DialogApply::onUpdatingTagCompleted: path[" + path + "] succ=" + succeeded);

        mTask = null;

        // A failed write is counted, but processing continues with the scan and the song-type
        // update for the same file.
        if (!succeeded) {
            mStat.mCountErrorUpdateTag++;
        }

        processState();
    }

    private void onUpdatingSongTypesCompleted(int songId, boolean succeeded) {
        Log.d("DialogApply::onUpdatingSongTypesCompleted: id[" + songId + "] succ=" + succeeded);

        mTask = null;

        // Counted separately from tag errors; both make hasIssues true.
        if (!succeeded) {
            mStat.mCountErrorUpdateSongTypes++;
        }

        processState();
    }

    /**
     * Reached through MediaScanner once the connection is up; processState then starts the first
     * item if the job is still in CONNECTING_TO_MEDIA_SCANNER.
     */
    private void onMediaScannerConnected() {
        Log.d("DialogApply::onMediaScannerConnected:");

        processState();
    }

    /**
     * The path and success flag are only logged; a failed scan is not counted as an issue.
     */
    final void onScanCompleted(String path, boolean succeeded) {
        Log.d("DialogApply::onScanCompleted: path[" + path + "] succ[" + succeeded + "]");

        processState();
    }

    /**
     * One song from the query: its MediaStore _ID, its file path from the DATA column, and the
     * file name shown as the dialog message. mShortName stays null when the path is empty.
     */
    private static class Item implements Parcelable {
        public int mId; // _id
        public String mPath; // _data
        public String mShortName;

        public Item() {
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the same order the Parcel constructor reads them, so the two must
         * change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mPath);
            dest.writeString(mShortName);
        }

        private Item(Parcel in) {
            mId = in.readInt();
            mPath = in.readString();
            mShortName = in.readString();
        }
    }

    /**
     * Error counters and the art-save flag, saved with the instance state so that failures from
     * before a recreation still produce RESULT_HAS_ISSUES.
     */
    private static class Stat implements Parcelable {
        public int mCountErrorUpdateTag;
        public int mCountErrorUpdateSongTypes;
        public boolean mSavingArtFailed;

        public Stat() {
        }

        public boolean hasIssues() {
            return (mCountErrorUpdateTag > 0) || (mCountErrorUpdateSongTypes > 0) || mSavingArtFailed;
        }

        public static final Parcelable.Creator<Stat> CREATOR = new Parcelable.Creator<Stat>() {
            public Stat createFromParcel(Parcel in) {
                return new Stat(in);
            }

            public Stat[] newArray(int size) {
                return new Stat[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mCountErrorUpdateTag);
            dest.writeInt(mCountErrorUpdateSongTypes);
            // The boolean is stored as an int: 1 for true, and any non-zero value reads back as
            // true.
            dest.writeInt(mSavingArtFailed ? 1 : 0);
        }

        private Stat(Parcel in) {
            mCountErrorUpdateTag = in.readInt();
            mCountErrorUpdateSongTypes = in.readInt();
            mSavingArtFailed = in.readInt() != 0;
        }

        @Override
        public String toString() {
            return "{"
                    + "errTag:" + mCountErrorUpdateTag
                    + ", errSongType:" + mCountErrorUpdateSongTypes
                    + ", errArt:" + mSavingArtFailed
                    + "}";
        }
    }

    /**
     * Base for the background steps. It keeps the owner for the completion callback and the
     * application context for queries; disconnectFromOwner is how stopTasks stops a late
     * completion from calling into the fragment.
     */
    private static abstract class TaskBase<Result> extends AsyncTaskCompat<Void, Void, TaskResult<Result>> {
        protected DialogApply mOwner;
        protected Context mContext;

        public TaskBase(DialogApply owner) {
            mOwner = owner;
            mContext = mOwner.getApplicationContext();
        }

        public void disconnectFromOwner() {
            mOwner = null;
        }
    }

    /**
     * Selects a single song when the MediaInfo has a song id above 0; otherwise it selects all
     * songs that match its album and artist ids.
     */
    private static class TaskGetInfo extends TaskBase<ArrayList<Item>> {
        private MediaInfo mInfo;

        public TaskGetInfo(DialogApply owner) {
            super(owner);
            mInfo = mOwner.mInfo;
        }

        @Override
        protected TaskResult<ArrayList<Item>> doInBackground(Void... params) {
            ArrayList<Item> out = new ArrayList<Item>();
            Cursor cursor = null;
            try {
                int songId = mInfo.getSongId();
                if (songId > 0) {
                    cursor = MediaCursorFetcher.getSongById(mContext, songId);
                } else {
                    cursor = MediaCursorFetcher.getSongs(mContext, mInfo.getAlbumId(), mInfo.getArtistId(), 0, null);
                }
                if (cursor != null) {
                    // Reserves room for one Item per cursor row.
                    out.ensureCapacity(cursor.getCount());

                    int colIdIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    // A missing ID or DATA column yields an empty list, which ends the job as
                    // having nothing to apply to; it is not counted as an error.
                    if (colIdIdx < 0) {
                        Log.d("DialogApply::TaskGetInfo::doInBackground: no ID column");
                    } else {
                        int colDataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (colDataIdx < 0) {
                            Log.d("DialogApply::TaskGetInfo::doInBackground: no DATA column");
                        } else {
                            // moveToFirst returns false for an empty cursor, so no rows means an
                            // empty list.
                            for (boolean run = cursor.moveToFirst(); run; run = cursor.moveToNext()) {
                                Item item = new Item();
                                item.mId = cursor.getInt(colIdIdx);
                                item.mPath = cursor.getString(colDataIdx);
                                // For example, a path ending in a.mp3 gives the short name a.mp3;
                                // if getName comes back empty, the whole path is shown instead.
                                if (!TextUtils.isEmpty(item.mPath)) {
                                    File f = new File(item.mPath);
                                    item.mShortName = f.getName();
                                    if (TextUtils.isEmpty(item.mShortName)) {
                                        item.mShortName = item.mPath;
                                    }
                                }
                                out.add(item);
                            }
                        }
                    }
                }
            } catch (Throwable exception) {
                // Any failure returns a result built from the exception; onPostExecute passes that
                // result's mData to the owner.
                Log.e("DialogApply::TaskGetInfo::doInBackground: failed", exception);
                return new TaskResult<ArrayList<Item>>(exception);
            } finally {
                // The cursor is closed on every path, including the exception path.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new TaskResult<ArrayList<Item>>(out);
        }

        @Override
        protected void onPostExecute(TaskResult<ArrayList<Item>> result) {
            // The owner's callback is skipped after a cancel or a disconnect from stopTasks.
            if (!isCancelled() && (mOwner != null)) {
                ArrayList<Item> data = (result != null) ? result.mData : null;
                mOwner.onGettingInfoCompleted(data);
            }
        }
    }

    /**
     * Writes the tag values to one file through TagEditor.saveTag, using the MediaInfo, the
     * toWrite value and the shared TmpInfo taken from the owner at construction.
     */
    private static class TaskUpdateTag extends TaskBase<Boolean> {
        private MediaInfo mInfo;
        private int mToWrite;
        private String mPath;
        private TagEditor.TmpInfo mTmpInfo;

        public TaskUpdateTag(DialogApply owner, String path) {
            super(owner);
            mInfo = mOwner.mInfo;
            mToWrite = mOwner.mToWrite;
            mPath = path;
            mTmpInfo = mOwner.mTmpInfo;
        }

        @Override
        protected TaskResult<Boolean> doInBackground(Void... params) {
            boolean out = false;
            try {
                if (!TagEditor.saveTag(mPath, mInfo, mToWrite, mTmpInfo)) {
                    Log.d("DialogApply::TaskUpdateTag::doInBackground: saveTag[" + mPath + "] failed");
                } else {
                    out = true;
                }
            } catch (Throwable exception) {
                Log.e("DialogApply::TaskUpdateTag::doInBackground: failed", exception);
                return new TaskResult<Boolean>(exception);
            }
            return new TaskResult<Boolean>(out);
        }

        @Override
        protected void onPostExecute(TaskResult<Boolean> result) {
            if (!isCancelled() && (mOwner != null)) {
                // Success only when the result holds Boolean true; a null result or null data
                // counts as a failed write.
                boolean succ = (result != null) && (result.mData != null) && result.mData.booleanValue();
                mOwner.onUpdatingTagCompleted(mPath, succ);
            }
        }
    }

    /**
     * Reads the song-type bitmask from the MediaInfo at construction, splits it into five flags
     * with SongType.has, and applies them to one song by id; a returned count of zero or less is a
     * failure.
     */
    private static class TaskUpdateSongTypes extends TaskBase<Boolean> {
        private int mSongTypes;
        private int mSongId;

        public TaskUpdateSongTypes(DialogApply owner, int songId) {
            super(owner);
            mSongTypes = mOwner.mInfo.getSongTypes();
            mSongId = songId;
        }

        @Override
        protected TaskResult<Boolean> doInBackground(Void... params) {
            boolean out = false;
            try {
                if (
                        MediaCursorFetcher.setSongTypeBySongId(mContext, mSongId, SongType.ALARM.has(mSongTypes),
                                SongType.MUSIC.has(mSongTypes), SongType.NOTIFICATION.has(mSongTypes),
                                SongType.PODCAST.has(mSongTypes), SongType.RINGTONE.has(mSongTypes)) <= 0
                        ) {
                    Log.d("DialogApply::TaskUpdateSongTypes::doInBackground: no song affected id=" + mSongId);
                } else {
                    out = true;
                }
            } catch (Throwable exception) {
                Log.e("DialogApply::TaskUpdateSongTypes::doInBackground: failed", exception);
                return new TaskResult<Boolean>(exception);
            }
            return new TaskResult<Boolean>(out);
        }

        @Override
        protected void onPostExecute(TaskResult<Boolean> result) {
            if (!isCancelled() && (mOwner != null)) {
                boolean succ = (result != null) && (result.mData != null) && result.mData.booleanValue();
                mOwner.onUpdatingSongTypesCompleted(mSongId, succ);
            }
        }
    }

    /**
     * Wraps a MediaScannerConnection, tracking the connection state and whether a scan is in
     * progress; the owner reference is dropped on close so later callbacks do not reach the
     * fragment.
     */
    static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public static enum ConnectionState {
            INITIAL, CONNECTING, CONNECTED,
            ;
        }

        private static final int MSG_SCAN_COMPLETED = 1;

        DialogApply mOwner;
        private MediaScannerConnection mConnection;
        private ConnectionState mConnectionState;
        /**
         * Set to true by scanFile; isScanning reports it.
         */
        boolean mScanning;
        private final Handler mHandler;

        public MediaScanner(DialogApply owner) {
            mOwner = owner;
            mConnection = new MediaScannerConnection(mOwner.getApplicationContext(), this);
            mConnectionState = ConnectionState.INITIAL;
            // Scan-completed messages from onScanCompleted go through this handler.
            mHandler = new DialogApplyMediaScannerClosure(this);
        }

        @Override
        public void onMediaScannerConnected() {
            // The state is set before the owner is notified, so processState sees CONNECTED.
            mConnectionState = ConnectionState.CONNECTED;
            if (mOwner != null) {
                mOwner.onMediaScannerConnected();
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // arg1 is 1 when the scanner returned a uri and 0 otherwise; obj carries the scanned
            // path.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SCAN_COMPLETED, uri != null ? 1 : 0, 0, path));
        }

        /**
         * The owner is cleared first, then the connection is closed, and
         * removeCallbacksAndMessages(null) drops every pending scan message.
         */
        public void close() {
            mOwner = null;
            mConnection.disconnect();
            mHandler.removeCallbacksAndMessages(null);
        }

        public ConnectionState getConnectionState() {
            return mConnectionState;
        }

        public void connect() {
            // Only the first call connects; calls in CONNECTING or CONNECTED do nothing.
            if (mConnectionState == ConnectionState.INITIAL) {
                mConnectionState = ConnectionState.CONNECTING;
                mConnection.connect();
            }
        }

        public boolean isScanning() {
            return mScanning;
        }

        /**
         * Returns false without scanning for an empty path or before the connection is up;
         * otherwise it starts a scan with no MIME type and marks a scan as in progress.
         */
        public boolean scanFile(String path) {
            boolean out = false;
            if (TextUtils.isEmpty(path)) {
                Log.d("DialogApply::MediaScanner::scanFile: no path");
            } else if (mConnectionState != ConnectionState.CONNECTED) {
                Log.d("DialogApply::MediaScanner::scanFile: no connected yet");
            } else {
                mConnection.scanFile(path, null /* MIME */);
                mScanning = true;
                out = true;
            }
            return out;
        }
    }
}
