/*
 * Lets the user pick a new screen name. Typing schedules a delayed server check of the handle, and
 * its answer drives a validation indicator. The submit button either sends the edit at once, shows
 * an invalid-handle dialog, or waits for a pending check before sending. mHandleNeedsChecked and
 * mHandleOkay record whether the current text has been checked and whether it passed, while
 * mLoginAfterUserNameCheck ties a submit to the next check result. On success the result becomes
 * OK with the sent handle and the screen goes back, and a network error shows a dialog whose
 * result also leads back.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.AddEditUserResult;
import com.pelvazo.common.twapi.model.CheckUserHandleResult;
import com.pelvazo.common.twapi.task.AddEditUserTask;
import com.pelvazo.common.twapi.task.CheckUserHandleTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.LoginHandleValidationView;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;
import com.pelvazo.lyricplayer.library.R;

/**
 * Check handle against server and submit it as the new screen name.
 *
 */
public class ChangeScreenNameActivity extends AbsDialogFragment implements FragmentResultHandler {

    private static final String LOG_PREFIX = "CreateScreenNameActivity: ";
    /**
     * Each keystroke restarts this delay, so a check runs only after 750 ms without typing.
     */
    private static final long   CHECK_DELAY = 750; // milliseconds to wait until checking name

    /**
     * Request code of the error dialog; any result for it leads back in onFragmentResult.
     */
    private static final int REQUEST_GO_BACK = 1;
    /**
     * Key of the accepted handle in the result bundle, which getResultHandle reads.
     */
    private static final String KEY_NEW_HANDLE = "new_handle";


    private LoginHandleValidationView mValidationView;

    private ProgressDialog mProgress;
    
    /**
     * Set when submit is pressed before a check has finished; the next check result either starts
     * the edit or shows the invalid-handle dialog, and then clears the flag.
     */
    private boolean mLoginAfterUserNameCheck;
    /**
     * Set by cancelling the progress dialog; it stops a waiting submit from starting the edit
     * after the check passes.
     */
    boolean mCanceledLogin;
    private AddEditUserTask mTask;
    private CheckUserHandleTask mCheckHandleTask;
    
    private String mUserNameInput;
    /**
     * True from onCreate and after every text change, and cleared only by a check result.
     */
    private boolean mHandleNeedsChecked;
    /**
     * Means something only once mHandleNeedsChecked is false.
     */
    private boolean mHandleOkay;

    /**
     * On the rejection path, the progress dialog is not dismissed while the fragment is paused.
     */
    private boolean mPaused;
    
    private Handler mHandler;

    public ChangeScreenNameActivity() { }

    public static String getResultHandle(Bundle result) {
        return result.getString(KEY_NEW_HANDLE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The result defaults to cancelled, so leaving without a successful edit reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        
        mHandler = new Handler();

        mHandleNeedsChecked = true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.enter_handle_activity, container, false);
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        Button createButton = (Button) findViewById(R.id.user_login);
        TouchEnableEditText handleInputView = (TouchEnableEditText) findViewById(R.id.screen_name);
        mValidationView = (LoginHandleValidationView) findViewById(R.id.valid_indicator);
        mValidationView.setVisibility(View.GONE);

        handleInputView.setOnTextChangedListener(new TouchEnableEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the callback before posting keeps at most one check pending.
                mHandleNeedsChecked = true;
                mUserNameInput = s.toString();
                mHandler.removeCallbacks(mCheckUserNameRunnable);
                mHandler.postDelayed(mCheckUserNameRunnable, CHECK_DELAY);
            }
        });

        ViewUtil.setOnClickListener(createButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserNameClick();
            }
        });
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onFragmentResult(final int requestCode, final int resultCode, final Bundle resultData) {
        Log.d("ChangeScreenNameActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);

        if (requestCode == REQUEST_GO_BACK) {
            Log.d("ChangeScreenNameActivity::onFragmentResult: back - will do");
            goBack();
        }
    }

    private DialogInterface.OnCancelListener mOnProgressCancelListener = new DialogInterface.OnCancelListener () {
        @Override
        public void onCancel(final DialogInterface dialog) {
            Log.d("Create Screen Name Activity - User cancelled login");
            mCanceledLogin = true;
        }
    };

    private Runnable mCheckUserNameRunnable = new Runnable() {
        @Override
        public void run() {
            // Null or blank input is shown as rejected without asking the server, and
            // mHandleNeedsChecked stays true, so submit then falls through to the blank-handle
            // branch.
            if (StringUtils.hasChars(mUserNameInput)) {
                mValidationView.setVisibility(View.VISIBLE);
                mValidationView.showProgress();
                // A check that is still running is cancelled so that only the newest one reports.
                if ( mCheckHandleTask != null ) {
                    mCheckHandleTask.cancel();
                }
                // Captured so that a reply for text the user has since changed is dropped, because
                // a newer check is already scheduled for it.
                final String checkedHandle = mUserNameInput;
                mCheckHandleTask = new CheckUserHandleTask(new NetworkDataHandler<CheckUserHandleResult>() {
                    @Override
                    public void onDataReady(final CheckUserHandleResult data, final String etag) {
                        if (!checkedHandle.equals(mUserNameInput))
                            return;
                        setUserHandleAvailable(data.isAvailable());
                    }
    
                    @Override
                    public void onDataNotModified() {
                        // A not-modified reply and an error both count as the handle being
                        // unavailable.
                        setUserHandleAvailable(false);
                    }
    
                    @Override
                    public void onError(final NetworkDataError status, final int responseCode) {
                        setUserHandleAvailable(false);
                    }

                    @Override
                    public void onStopLoad() {
                        mCheckHandleTask = null;
                    }
                }, getFragmentActivity().getPelvaZoProtocol(), mUserNameInput);
                mCheckHandleTask.execute();
            } else {
                mValidationView.setVisibility(View.VISIBLE);
                mValidationView.showRejected();
            } 
        }
    };

    private void onUserNameClick() {
        if (mUserNameInput != null) {
            Log.d(LOG_PREFIX + " Checking this screen name: " + mUserNameInput);
        }
        
        // Three cases: checked and accepted sends at once; checked and rejected shows the dialog;
        // unchecked and non-blank waits for a check.
        if (mHandleOkay && !mHandleNeedsChecked) { // ready to go
            Log.d(LOG_PREFIX + " Handle is fine and doesn't need checked.  Starting login");
            mCanceledLogin = false;
            // The dialog is cancelable, and cancelling it sets mCanceledLogin through
            // mOnProgressCancelListener.
            mProgress = ProgressDialog.show(getContext(), null, getString(R.string.changing_handle), true, true, mOnProgressCancelListener);
            startNewAddEditUserTask();
        } else if (mHandleNeedsChecked==false) { // already checked and rejected
            Log.d(LOG_PREFIX + " Handle is bad and doesn't need checked.  Complaining...");
            DialogConfirmation dialog = new DialogConfirmation();
            dialog.setArgumentsForOk(null, R.string.handle_invalid, 0, true);
            getScreenNavigator().show(dialog);
        } else if (mHandleNeedsChecked && StringUtils.hasChars(mUserNameInput)) {
            Log.d(LOG_PREFIX + " Handle is not blank and needs to be checked.  Checking and loggin in");
            mCanceledLogin = false;
            mProgress = ProgressDialog.show(getContext(), null, getString(R.string.changing_handle), true, true, mOnProgressCancelListener);
            // setUserHandleAvailable reads this flag to decide whether the check result should
            // start the edit.
            mLoginAfterUserNameCheck = true;

            // reschedule the username check; the edit follows once it passes
            mHandler.removeCallbacks(mCheckUserNameRunnable);
            mHandler.postDelayed(mCheckUserNameRunnable, CHECK_DELAY);
        } else {
            Log.d(LOG_PREFIX + " Handle was blank.  Technically, nothing should happen");
        }
    }

    private void startNewAddEditUserTask() {
        final String submittedHandle = mUserNameInput;
        // An edit that is still running is cancelled before a new one is started.
        if(null != mTask) {
            mTask.cancel();
        }
        mTask = new AddEditUserTask(new NetworkDataHandler<AddEditUserResult>() {
            @Override
            public void onDataReady(final AddEditUserResult data, final String etag) {
                Bundle b = new Bundle();
                // The result uses the name that was sent, not text typed while the request was
                // running.
                b.putString(KEY_NEW_HANDLE, submittedHandle);
                setResult(Activity.RESULT_OK, b);
                goBack();
            }

            @Override
            public void onDataNotModified() {
            }

            @Override
            public void onError(final NetworkDataError status, final int responseCode) {
                Log.d(LOG_PREFIX + " Error from API: " + responseCode);
                NetworkErrorDialog dialog = new NetworkErrorDialog();
                dialog.setArgumentsForOk();
                // Once this dialog is dismissed, onFragmentResult gets REQUEST_GO_BACK and leaves
                // the screen.
                getScreenNavigator().showForResult(dialog, ChangeScreenNameActivity.this, REQUEST_GO_BACK);
            }

            @Override
            public void onStopLoad() {
                // Runs after both success and error, clearing the task and dismissing any progress
                // dialog.
                mTask = null;
                if (null!=mProgress) {
                    mProgress.dismiss();
                }
            }
        }, getFragmentActivity().getPelvaZoProtocol());
        mTask.executeUserEdit(submittedHandle, null);
    }
    
    private void setUserHandleAvailable(boolean isAvailable) {
        if (isAvailable) {
            mValidationView.showAccepted();
            mValidationView.setVisibility(View.VISIBLE);
            mHandleOkay = true;
            mHandleNeedsChecked = false;
            // The flag is cleared before the edit starts, so a later check result cannot start a
            // second edit.
            if(mLoginAfterUserNameCheck && !mCanceledLogin) {
                mLoginAfterUserNameCheck=false;
                startNewAddEditUserTask();
            }
        } else {
            mValidationView.showRejected();
            mValidationView.setVisibility(View.VISIBLE);
            mHandleOkay = false;
            mHandleNeedsChecked = false;
            // A submit that was waiting on this check ends here with the invalid-handle dialog,
            // and its progress dialog is dismissed.
            if(mLoginAfterUserNameCheck) {
                DialogConfirmation dialog = new DialogConfirmation();
                dialog.setArgumentsForOk(null, R.string.handle_invalid, 0, true);
                getScreenNavigator().show(dialog);
                mLoginAfterUserNameCheck=false;
                if(null != mProgress && !mPaused) {
                    mProgress.dismiss();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The check task, the pending delayed check and the edit task are all dropped before the
        // view goes, so no callback touches destroyed views.
        if ( mCheckHandleTask != null ) {
            mCheckHandleTask.cancel();
            mCheckHandleTask = null;
        }
        mHandler.removeCallbacks(mCheckUserNameRunnable);
        if(null != mTask) {
            mTask.cancel();
            mTask = null;
        }

        super.onDestroyView();
    }
    
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.CHANGE_SCREEN_NAME;
	}

}
