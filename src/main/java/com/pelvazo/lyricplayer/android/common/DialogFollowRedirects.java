/*
 * Resolves a shortened link behind a progress dialog, then hands the final URL to TWUriParser as a
 * view intent. processState runs on every resume and drives a small state machine. INITIAL starts
 * a FollowRedirectsTask and moves to TASK. The task's completion stores the URL and moves to DONE,
 * and DONE parses the URL and closes the dialog. State and URI survive recreation through saved
 * state, but the task itself is detached and cancelled in onDestroy.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.common.http.FollowRedirectsTask;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.ProgressDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

/**
 * This takes a shortened URI and follows any redirects until either it fails,
 * or it arrives at a URL matching the end pattern.
 * <p>
 * The resulting URI is then parsed with {@link TWUriParser}.
 */
public class DialogFollowRedirects extends AbsDialogFragment {
    private static final String KEY_BASE = DialogFollowRedirects.class.getCanonicalName();
    private static final String KEY_SHORTENED_URI  = KEY_BASE + "._shortened_uri";
    private static final String KEY_STATE = KEY_BASE + ".state";
    private static final String KEY_URI = KEY_BASE + ".uri";

    public void setArguments(String shortenedUri) {
        Bundle args = new Bundle();
        args.putString (KEY_SHORTENED_URI, shortenedUri);
        super.setArguments (args);
    }

    private enum State {
        /* Pre-initial state. */
        INITIAL,
        /* In the process of resolving shortened URI. */
        TASK,
        /* Done resolving the shortened URI or an error was encountered. */
        DONE,
    }
    
    private String mShortenedUri;
    private State mState;
    private String mUri;
    private Task mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The arguments must already be set through setArguments before the fragment is created.
        Bundle args = getArguments();
        mShortenedUri = args.getString (KEY_SHORTENED_URI);
        
        int stateInt = 0;
        if (savedInstanceState != null) {
            stateInt = savedInstanceState.getInt(KEY_STATE);
        }
        // The saved ordinal is range-checked, so an unknown value restarts from INITIAL. With no
        // saved state, stateInt stays 0, which is also INITIAL.
        State[] states = State.values();
        if ((stateInt < 0) || (stateInt >= states.length)) {
            stateInt = 0;
        }
        mState = states[stateInt];
        
        // mUri is restored only from saved state, so a fresh dialog always begins without a URI.
        mUri = null;
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getString (KEY_URI);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialogForFragment dialog = new ProgressDialogForFragment (getContext());
        dialog.setMessage (getString (R.string.please_wait));
        dialog.setIndeterminate (true);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* not used */
        return null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        processState();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is saved by ordinal, so reordering State changes the meaning of saved values.
        outState.putInt (KEY_STATE, mState.ordinal());
        outState.putString (KEY_URI, mUri);
    }
    
    @Override
    public void onDestroy() {
        stopTask();
        super.onDestroy();
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    
    private void processState() {
        // toGoBack defaults to true, so any branch that does not explicitly wait ends the dialog.
        boolean toGoBack = true;
        
        // If a completion arrives while the dialog is paused, the state is left at DONE and the
        // next onResume runs this method again to finish.
        if (!isResumed()) {
            /* do nothing */
            toGoBack = false;
        }
        
        /* we're in the initial state; start the async task */
        else if (mState == State.INITIAL) {
            mState = State.TASK;
            // Empty input moves to TASK without starting a task and falls through to goBack.
            if (TextUtils.isEmpty (mShortenedUri)) {
                Log.d("DialogFollowRedirects::processState: no shortened URI");
            } else {
                mTask = new Task (this);
                mTask.execute (mShortenedUri);
                
                /* don't go back until the task finishes */
                toGoBack = false;
            }
        }
        
        else if (mState == State.TASK) {
            // After recreation mTask is null, because tasks are not saved, so the dialog closes
            // instead of waiting.
            if (mTask == null) {
                Log.d("DialogFollowRedirects::processState: [task] no task");
            } else {
                /* don't exit while we're doing work */
                toGoBack = false;
            }
        }
        
        else {
            Log.d("DialogFollowRedirects::processState: [done] uri[" + mUri + "]");
            // A link that redirects to a matching URL yields that URL here, and it is parsed as
            // ACTION_VIEW. No match or a failure gives null, and the dialog just closes.
            if (TextUtils.isEmpty (mUri)) {
                Log.d("DialogFollowRedirects::processState: [done] no uri");
            } else {
                /* parse the retrieved URI */
                Uri uriParsed = Uri.parse (mUri);
                Intent intent = new Intent (Intent.ACTION_VIEW, uriParsed);
                TWUriParser twUriParser = new TWUriParser (getFragmentActivity(), intent); 
                twUriParser.parseIncomingIntent();
            }
        }
        
        /* make sure we kill ourselves when the task is done */
        if (toGoBack) {
            Log.d("DialogFollowRedirects::processState: will go back");
            goBack();
        }
    }
    
    private void stopTask() {
        // Detaching before cancelling ensures that onPostExecute, if it still runs, does not call
        // back into a destroyed fragment.
        if (mTask != null) {
            mTask.disconnectOwner();
            mTask.cancel();
            mTask = null;
        }
    }
    
    private void onTaskCompleted (String uri) {
        Log.d("DialogFollowRedirects::onTaskCompleted: uri[" + uri + "] for[" + mShortenedUri + "]");

        // mTask is cleared and DONE is set before processState, so the DONE branch runs now if the
        // dialog is resumed, or on the next resume otherwise.
        mTask = null;
        mUri = uri;
        mState = State.DONE;
        
        processState();
    }
    
    private static class Task extends FollowRedirectsTask {
        /**
         * Redirects are followed until a URL matches this regex, which setEndPattern receives with
         * flags 0.
         */
        private static final String PATTERN_TW_URL = ".*music-site\\.example.*";
        
        private DialogFollowRedirects mOwner;

        public Task (DialogFollowRedirects owner) {
            // The user agent comes from the owner's activity, so the task must be built while the
            // fragment is attached.
            super (owner.getFragmentActivity().getPelvaZoProtocol().getUserAgent());
            
            mOwner = owner;
            
            setEndPattern (PATTERN_TW_URL, 0);
        }
        
        @Override
        protected void onPostExecute(FollowRedirectsTask.State result) {
            if (isCancelled()) {
                /* no-op */
            } else if (mOwner == null) {
                /* owner disconnected */
            } else {
                Log.d("DialogFollowRedirects::Task::onPostExecute: res[" + result + "]");

                String uri = null;
                // Only a successful result's nextUrl is reported. A null result or a failure
                // reports null, which processState treats as having no URI.
                if (result != null) {
                    if (result.isSuccessful()) {
                        /* we want to return the first successfully matched URL */
                        uri = result.nextUrl;
                    }
                }

                mOwner.onTaskCompleted (uri);
            }
        }

        public void disconnectOwner() {
            mOwner = null;
        }
    }
}
