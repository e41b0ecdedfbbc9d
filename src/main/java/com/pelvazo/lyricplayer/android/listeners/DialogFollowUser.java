/*
 * A dialog fragment that sends one follow or unfollow request for a user and hands the outcome
 * back as a fragment result. setArguments stores the target UserId and a start flag, where true
 * means follow and false means unfollow. onCreate reads those arguments and restores a three-step
 * state plus any saved API result. Each onResume calls processState: from INITIAL it starts the
 * background Task, during TASK it waits, and in DONE it shows a toast and closes with RESULT_OK.
 * The Task calls onTaskCompleted, which sets DONE, and callers read the result Bundle through the
 * static getResult helpers, which use makeResult's keys.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.ProgressDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DialogFollowUser extends AbsDialogFragment {
    
    /**
     * The canonical class name prefixes every argument, state and result key, so all of these keys
     * belong to this class.
     */
    private static final String KEY_BASE = DialogFollowUser.class.getCanonicalName();
    private static final String KEY_USER_ID = KEY_BASE+".user_id";
    private static final String KEY_START = KEY_BASE+".start";
    private static final String KEY_STATE = KEY_BASE+".state";
    private static final String KEY_API_RESULT = KEY_BASE+".api_result";
    
    /**
     * Must be called before the fragment is created, because onCreate dereferences getArguments()
     * without a null check.
     */
    public void setArguments(UserId userId, boolean start) {
        Bundle b = new Bundle();
        b.putParcelable(KEY_USER_ID, userId);
        b.putBoolean(KEY_START, start);
        super.setArguments(b);
    }
    
    /**
     * Reads back the user ID that makeResult stored; a null bundle gives null.
     */
    public static UserId getResultUserId(Bundle dialogResult) {
        UserId out = null;
        if (dialogResult != null) {
            out = (UserId) dialogResult.getParcelable(KEY_USER_ID);
        }
        return out;
    }
    
    /**
     * A null bundle or a missing key gives false, which reads as unfollow.
     */
    public static boolean getResultStart(Bundle dialogResult) {
        boolean out = false;
        if (dialogResult != null) {
            out = dialogResult.getBoolean(KEY_START);
        }
        return out;
    }
    
    /**
     * Gives null for a null bundle, for the cancelled result set in onCreate, and for every early
     * exit in processState that closes before a request ran.
     */
    public static ApiStdResult getResultApiResult(Bundle dialogResult) {
        ApiStdResult out = null;
        if (dialogResult != null) {
            out = (ApiStdResult) dialogResult.getParcelable(KEY_API_RESULT);
        }
        return out;
    }
    
    /**
     * INITIAL means no request has been sent, TASK means one is running, and DONE means a result
     * is waiting to be reported. The ordinal is what gets saved, so reordering the constants
     * changes how saved states restore.
     */
    private enum State { INITIAL, TASK, DONE }
    
    private UserId mUserId;
    private boolean mStart;
    
    private State mState;
    private ApiStdResult mApiResult;
    /**
     * Non-null only while a request runs; onTaskCompleted and stopTask clear it, and it is not
     * saved with the instance state.
     */
    private Task mTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        
        mUserId = (UserId) args.getParcelable(KEY_USER_ID);
        mStart = args.getBoolean(KEY_START);
        
        // A missing key reads as 0, and any out-of-range ordinal also falls back to INITIAL; a
        // saved 2, for example, restores DONE.
        int stateInt = 0;
        if (savedInstanceState != null) {
            stateInt = savedInstanceState.getInt(KEY_STATE);
        }
        State[] states = State.values();
        if (stateInt < 0 || stateInt >= states.length) {
            stateInt = 0;
        }
        mState = states[stateInt];
        
        mApiResult = null;
        if (savedInstanceState != null) {
            mApiResult = (ApiStdResult) savedInstanceState.getParcelable(KEY_API_RESULT);
        }
        
        // Only on first creation, the result is preset to RESULT_CANCELED with a null API result,
        // so dismissing the dialog early reports a cancel that still carries the user and the
        // start flag.
        if (savedInstanceState == null) {
            setResult(Activity.RESULT_CANCELED, makeResult(null));
        }
    }

    /**
     * The dialog is an indeterminate progress dialog, and the fragment has no view of its own
     * because onCreateView returns null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // don't call super here.
        
        ProgressDialogForFragment dialog = new ProgressDialogForFragment(getContext());
        dialog.setMessage(getString(R.string.loading_list));
        dialog.setIndeterminate(true);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onTaskCompleted may run while the fragment is paused, and processState then does
        // nothing, so the DONE state is handled here on the next resume.
        processState();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Task itself is not saved, so a restored TASK state finds mTask null.
        outState.putInt(KEY_STATE, mState.ordinal());
        outState.putParcelable(KEY_API_RESULT, mApiResult);
    }
    
    @Override
    public void onDestroy() {
        // Detaches and cancels the Task first, so its onPostExecute cannot call back into a
        // destroyed fragment.
        stopTask();
        super.onDestroy();
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    
    private void processState() {
        // Starts true, and only the branches that must keep waiting clear it; every other path
        // ends in RESULT_OK and goBack, including failures and missing input.
        boolean toGoBack = true;
        
        if (!isResumed()) {
            toGoBack = false;
            
        } else if (mState == State.INITIAL) {
            // The state leaves INITIAL before any check runs, so a later resume cannot start a
            // second request.
            mState = State.TASK;
            
            if (null == mUserId) {
                Log.d("DialogFollowUser::processState: no other user ID");
            } else {
                String uuid = mUserId.getUuid();
                if (TextUtils.isEmpty(uuid)) {
                    Log.d("DialogFollowUser::processState: no other uuid UUID[" + mUserId + "]");
                } else {
                    // nb: need to be logged in to perform this op!
                    if (!getUser().isVerified()) {
                        Log.d("DialogFollowUser::processState: not logged in");
                    } else {
                        // The Task constructor reads mStart, mUserId and the current user's uuid
                        // from this fragment.
                        mTask = new Task(this);
                        mTask.execute();
                        toGoBack = false;
                    }
                }
            }
            
        } else if (mState == State.TASK) {
            // After a restore with a saved TASK state, mTask is null, so the dialog closes with
            // whatever mApiResult was restored.
            if (mTask == null) {
                Log.d("DialogFollowUser::processState: [task] no task");
            } else {
                toGoBack = false;
            }
            
        } else {
            Log.d("DialogFollowUser::processState: [done] apires[" + mApiResult + "]");
            
            String msg = null;
            // A null result, meaning no response reached here, is shown as a communications error.
            if (mApiResult == null) {
                msg = getString(R.string.communications_error);
            } else if (!mApiResult.success) {
                // The muse-limit message applies only to follow (mStart true), so an unfollow
                // failure with that code falls through to the generic error.
                if (mStart && mApiResult.errorCode == ApiErrorCode.MUSE_LIMIT_REACHED.getCode()) {
                    msg = getString(R.string.max_muses);
                } else {
                    msg = getString(R.string.communications_error);
                }
            } else {
                DataCache dataCache = getFragmentActivity().getDataCache();
                // On success, the current user's muse count is changed by +1 for a follow or -1
                // for an unfollow.
                dataCache.getUserProfileCache().incCurrentUserMuseCount(mStart ? 1 : -1);
                dataCache.getUserCache().markFeedForRefresh();
                
                String handle = mUserId.getHandle();
                if (!TextUtils.isEmpty(handle)) {
                    msg = getString(mStart ? R.string.you_following_user : R.string.you_not_following_user, handle);
                }
            }
            // msg stays null when a request succeeds but the user has no handle, so no toast
            // appears in that case.
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
        
        if (toGoBack) {
            Log.d("DialogFollowUser::processState: will go back apires[" + mApiResult + "]");
            // Callers tell success from failure by the API result, not by the result code, which
            // is RESULT_OK here in every case.
            setResult(Activity.RESULT_OK, makeResult(mApiResult));
            goBack();
        }
    }
    
    /**
     * This bundle layout is what the static getResult helpers read back.
     */
    private Bundle makeResult(ApiStdResult apiResult) {
        Bundle out = new Bundle();
        out.putParcelable(KEY_USER_ID, mUserId);
        out.putBoolean(KEY_START, mStart);
        out.putParcelable(KEY_API_RESULT, apiResult);
        return out;
    }
    
    private void stopTask() {
        if (mTask != null) {
            // The owner is detached before the cancel, so even a completion that slips through is
            // dropped.
            mTask.disconnectOwner();
            mTask.cancel();
            mTask = null;
        }
    }
    
    private void onTaskCompleted(ApiStdResult apiResult) {
        Log.d("DialogFollowUser::onTaskCompleted: uuid[" + mUserId + "] apires[" + apiResult + "]");
        
        // mTask is cleared before processState runs, so that call does not treat the finished task
        // as still running.
        mTask = null;
        mApiResult = apiResult;
        mState = State.DONE;
        processState();
    }
    
    /**
     * Sends a follow or unfollow, chosen by the owner's mStart, from the current user's uuid to
     * the target user's uuid.
     */
    private static class Task extends ListenersTool.AbsFollowUnfollowTask {
        
        private DialogFollowUser mOwner;
        
        public Task(DialogFollowUser owner) {
            super(owner.getApplicationContext(), owner.getFragmentActivity().getPelvaZoProtocol(),
                owner.mStart ? ACTION_FOLLOW : ACTION_UNFOLLOW,
                owner.getUser().getUuid(), 
                owner.mUserId.getUuid());
            mOwner = owner;
        }
        
        @Override
        protected void onPostExecute(ApiStdResult result) {
            // A result is dropped when the task was cancelled or its owner was detached.
            if (!isCancelled()) {
                if (mOwner != null) {
                    mOwner.onTaskCompleted(result);
                }
            }
        }
        
        public void disconnectOwner() {
            mOwner = null;
        }
    }
}
