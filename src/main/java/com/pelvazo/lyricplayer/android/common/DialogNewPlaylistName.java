/*
 * Asks for a playlist name, either for a new playlist or to rename an existing one, and accepts a
 * name only after a background check for clashes. mId from the arguments selects the mode.
 * onCreateDialog starts a background fetch of the starting name (a default for a new playlist, the
 * current name for a rename) that fills the field. A positive click starts a second background
 * lookup of the trimmed name's playlist id, and its completion accepts the name, treats it as
 * unchanged, asks to confirm a duplicate through onFragmentResult, or refuses it. Both tasks run
 * on one shared executor, disable the field while pending, and are cancelled on view destruction
 * or goBack.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.concurrent.Executor;

public class DialogNewPlaylistName extends DialogGetText implements FragmentResultHandler {

    /**
     * Pass this as playlistIdOrNew to get the new-playlist mode; any negative id behaves the same.
     */
    public static final int NEW_PLAYLIST_ID = -1;

    private static final int REQUEST_CONFIRM_DUPLICATE = 1;

    private static final String KEY_BASE = DialogNewPlaylistName.class.getName();
    private static final String KEY_ID = KEY_BASE + ".id";
    private static final String KEY_ORIGINAL_NAME = KEY_BASE + ".original";

    /**
     * Shared by every instance and by both task types.
     */
    private static final Executor EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(DialogNewPlaylistName.class.getSimpleName(), 1, 2);

    /**
     * Id of the playlist being renamed, or negative for a new playlist; read from the arguments in
     * onCreate.
     */
    private int mId;
    /**
     * Name the field was filled with by the starting-name fetch. It is saved across recreation so
     * that a restarted fetch returning the same name leaves the user's restored edits alone.
     */
    private String mOriginalName;
    /**
     * Non-null while a task is pending; each completion callback clears its own field.
     */
    private TaskGetOriginalName mTaskGetOriginalName;
    private TaskGetPlaylistIdByName mTaskGetPlaylistIdByName;

    public DialogNewPlaylistName() {
    }

    /**
     * The result bundle is a copy of the arguments, so it carries the same id. -1 means a new
     * playlist or a missing bundle.
     */
    public static int getResultId(Bundle bundle) {
        return (bundle != null ? bundle.getInt(KEY_ID, -1) : -1);
    }

    public void setArguments(Bundle userData, int playlistIdOrNew) {
        // 256 caps the name length in the field, and the copied userData comes back to the caller
        // in the result.
        final Bundle args = super.createArguments(userData, (playlistIdOrNew < 0 ? R.string.new_playlist : R.string.rename),
                                                  null, 256, 0, null, false, 0);
        args.putInt(KEY_ID, playlistIdOrNew);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mId = args.getInt(KEY_ID, -1);
        // Only saved state restores the fetched name. A fresh fragment starts with null, so the
        // first non-empty fetched name fills the field.
        mOriginalName = (savedInstanceState != null ? savedInstanceState.getString(KEY_ORIGINAL_NAME) : null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Runs on every creation, including after recreation; onGettingOriginalNameCompleted keeps
        // this from overwriting restored edits.
        scheduleGettingOriginalName();
        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateProgress does nothing before the fragment is resumed, so the enabled state is
        // applied here.
        updateProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ORIGINAL_NAME, mOriginalName);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view goes away keeps onPostExecute from reaching a missing dialog.
        stopTasks();
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
        Log.d("DialogNewPlaylistName::onFragmentResult: req=" + requestCode + " code=" + resultCode);
        // The duplicate confirmation was created with createResultBundle(name) as its arguments,
        // so the name is read back from its result with getResultText.
        if (requestCode == REQUEST_CONFIRM_DUPLICATE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d("DialogNewPlaylistName::onFragmentResult: dupe - declined");
            } else {
                final String name = getResultText(resultData);
                if (TextUtils.isEmpty(name)) {
                    Log.d("DialogNewPlaylistName::onFragmentResult: dupe - name lost");
                } else {
                    Log.d("DialogNewPlaylistName::onFragmentResult: dupe - confirmed [" + name + "]");
                    // A confirmed duplicate for a new playlist is accepted as if there were no
                    // clash.
                    setResult(Activity.RESULT_OK, createResultBundle(name));
                    goBack();
                }
            }
        }
    }

    @Override
    protected void goBack() {
        stopTasks();
        super.goBack();
    }

    @Override
    public boolean onClickExt(DialogInterface dialogInterface, int item) {
        Log.d("DialogNewPlaylistName::onClickExt: item=" + item);
        // Returned to AlertDialogForFragment. It is true only for an unchanged rename; empty input
        // and a started lookup report false.
        boolean completed = false;
        // Trimmed, so a name of only spaces counts as empty, and " Rock " is checked and returned
        // as "Rock".
        final String s = getEdit().getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            Log.d("DialogNewPlaylistName::onClickExt: no text");
            final DialogConfirmation dialog = new DialogConfirmation();
            dialog.setArgumentsForOk(null, R.string.playlist_name_empty, 0, true);
            getScreenNavigator().show(dialog);
        } else if ((mId >= 0) && TextUtils.equals(s, mOriginalName)) {
            Log.d("DialogNewPlaylistName::onClickExt: no change");
            completed = true;
        } else {
            Log.d("DialogNewPlaylistName::onClickExt: see ya later");
            // The outcome arrives later in onGettingPlaylistIdByNameCompleted.
            scheduleGettingPlaylistIdByName(s);
        }
        // Disables the field at once if a lookup was just started.
        updateProgress();
        return completed;
    }

    private void updateProgress() {
        if (isResumed()) {
            getEdit().setEnabled(!isInProgress());
        }
    }

    /**
     * The starting-name fetch blocks editing only until a name is known, while the id lookup
     * always blocks it. After recreation with a saved name "Rock", the restarted fetch leaves the
     * field enabled.
     */
    private boolean isInProgress() {
        return ((mOriginalName == null) && (mTaskGetOriginalName != null)) ||
               (mTaskGetPlaylistIdByName != null);
    }

    private void stopTasks() {
        stopGettingOriginalName();
        stopGettingPlaylistIdByName();
    }

    private void stopGettingOriginalName() {
        if (mTaskGetOriginalName != null) {
            mTaskGetOriginalName.cancel(true);
            mTaskGetOriginalName = null;
        }
    }

    private void scheduleGettingOriginalName() {
        // Cancels any earlier fetch so that only one task is tracked in mTaskGetOriginalName.
        stopGettingOriginalName();
        mTaskGetOriginalName = new TaskGetOriginalName(this);
        mTaskGetOriginalName.executeOnExecutor(EXECUTOR);
    }

    /**
     * Static, holding the owner and the application context. It copies mId at construction, so
     * doInBackground reads only its own fields.
     */
    private static class TaskGetOriginalName extends AsyncTaskCompat<Void, Void, TaskResult<String> > {

        private DialogNewPlaylistName mOwner;
        private Context mContext;
        private int mId;

        public TaskGetOriginalName(DialogNewPlaylistName owner) {
            super();
            mOwner = owner;
            mContext = mOwner.getApplicationContext();
            mId = mOwner.mId;
        }

        @Override
        protected TaskResult<String> doInBackground(Void... args) {
            try {
                String out = null;
                final String s = (mId < 0 ?
                                  MediaStoreUtils.getDefaultPlaylistName(mContext, mContext.getString(R.string.playlist)) :
                                  MediaCursorFetcher.getPlaylistNameById(mContext, mId));
                // An empty name is passed on as null, so the owner leaves the field as it is.
                if (!TextUtils.isEmpty(s)) {
                    out = s;
                }
                return new TaskResult<String>(out);
            } catch (final Throwable exception) {
                Log.e("DialogNewPlaylistName::TaskGetOriginalName::doInBackground: failed", exception);
                return new TaskResult<String>(exception);
            }
        }

        @Override
        protected void onPostExecute(TaskResult<String> result) {
            // A cancelled task never calls back, because stopTasks may already have run while the
            // view was being torn down.
            if (!isCancelled()) {
                final String s = (result != null ? result.mData : null);
                mOwner.onGettingOriginalNameCompleted(s);
            }
        }
    }

    private void onGettingOriginalNameCompleted(String name) {
        Log.d("DialogNewPlaylistName::onGettingOriginalNameCompleted: n[" + name + "]");
        mTaskGetOriginalName = null;
        // Ignores empty names and names equal to the saved one. After recreation with saved "Rock"
        // and the restored "Rock 2" in the field, a fetched "Rock" is ignored and "Rock 2" stays.
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(mOriginalName, name)) {
            Log.d("DialogNewPlaylistName::onGettingOriginalNameCompleted: new[" + name + "] was[" + mOriginalName + "]");
            mOriginalName = name;
            getEdit().setText(mOriginalName);
        }
        updateProgress();
    }

    private static class TaskGetPlaylistIdByName extends AsyncTaskCompat<Void, Void, TaskResult<Integer> > {

        private DialogNewPlaylistName mOwner;
        private Context mContext;
        private String mName;

        public TaskGetPlaylistIdByName(DialogNewPlaylistName owner, String name) {
            super();
            mOwner = owner;
            mContext = mOwner.getApplicationContext();
            mName = name;
        }

        @Override
        protected TaskResult<Integer> doInBackground(Void... args) {
            try {
                final Integer out = MediaStoreUtils.getPlaylistId(mContext, mName);
                return new TaskResult<Integer>(out);
            } catch (final Throwable exception) {
                Log.e("DialogNewPlaylistName::TaskGetPlaylistIdByName::doInBackground: failed", exception);
                return new TaskResult<Integer>(exception);
            }
        }

        @Override
        protected void onPostExecute(TaskResult<Integer> result) {
            if (!isCancelled()) {
                // A missing result or id maps to -1, which the completion treats as no existing
                // playlist; this includes a lookup that threw.
                final int i = ((result != null) && (result.mData != null) ? result.mData.intValue() : -1);
                mOwner.onGettingPlaylistIdByNameCompleted(mName, i);
            }
        }
    }

    private void stopGettingPlaylistIdByName() {
        if (mTaskGetPlaylistIdByName != null) {
            mTaskGetPlaylistIdByName.cancel(true);
            mTaskGetPlaylistIdByName = null;
        }
    }

    private void scheduleGettingPlaylistIdByName(String name) {
        // Also stops the starting-name fetch, so it cannot replace the name being checked.
        stopTasks();
        mTaskGetPlaylistIdByName = new TaskGetPlaylistIdByName(this, name);
        mTaskGetPlaylistIdByName.executeOnExecutor(EXECUTOR);
    }

    private void onGettingPlaylistIdByNameCompleted(String name, int playlistId) {
        Log.d("DialogNewPlaylistName::onGettingPlaylistIdByNameCompleted: n[" + name + "] id=" + playlistId);
        mTaskGetPlaylistIdByName = null;
        boolean ok = false;
        String out = name;
        // Take renaming playlist 5 to "Jazz". If no "Jazz" is found, the name is accepted; if id 5
        // is found, the name is its own and nothing changes. If "Jazz" is at id 8, a new playlist
        // asks for confirmation, while playlist 5 is refused.
        if (playlistId < 0) {
            Log.d("DialogNewPlaylistName::onGettingPlaylistIdByNameCompleted: not found[" + name + "]. let it be");
            ok = true;
        } else if (mId == playlistId) {
            Log.d("DialogNewPlaylistName::onGettingPlaylistIdByNameCompleted: no change");
            // A null out skips setResult, so the fragment closes with the cancel result still in
            // place.
            out = null;
            ok = true;
        } else if (mId < 0) {
            Log.d("DialogNewPlaylistName::onGettingPlaylistIdByNameCompleted: dupe for new. will ask");
            final DialogConfirmDupeForNew dialog = new DialogConfirmDupeForNew();
            // The name travels in the confirmation's arguments and comes back through
            // onFragmentResult.
            dialog.setArgumentsForYesNo(createResultBundle(name), 0, 0, true);
            getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIRM_DUPLICATE);
        } else {
            Log.d("DialogNewPlaylistName::onGettingPlaylistIdByNameCompleted: dupe for existing. deny");
            final DialogConfirmDupeForExisting dialog = new DialogConfirmDupeForExisting();
            dialog.setArgumentsForOk(createResultBundle(name), 0, 0, true);
            // Shown without a result request. ok stays false, so goBack is not called here.
            getScreenNavigator().show(dialog);
        }
        updateProgress();
        // The OK result is set before goBack, so it is in place when the fragment closes.
        if (ok) {
            if (out != null) {
                setResult(Activity.RESULT_OK, createResultBundle(out));
            }
            goBack();
        }
    }

    /**
     * The title shows the clashing name, read from the arguments set in
     * onGettingPlaylistIdByNameCompleted.
     */
    private static class DialogConfirmDupeForNew extends DialogConfirmation {

        @Override
        protected CharSequence getTitleText() {
            return String.format(getString(R.string.playlist_already_exists_new),
                    DialogNewPlaylistName.getResultText(getArguments()));
        }
    }

    /**
     * Same as above, with the rename wording for a name that another playlist already uses.
     */
    private static class DialogConfirmDupeForExisting extends DialogConfirmation {

        @Override
        protected CharSequence getTitleText() {
            return String.format(getString(R.string.playlist_already_exists_rename),
                    DialogNewPlaylistName.getResultText(getArguments()));
        }
    }
}
