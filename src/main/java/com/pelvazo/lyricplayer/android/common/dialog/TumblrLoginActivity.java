/*
 * Login screen that checks that both fields are filled, shows a cancelable progress dialog, and
 * fetches credentials in the background through the Tumblr xAuth consumer. On status 0 it loads
 * the user's blogs: a single blog is used directly, while several are offered in
 * TumblrBlogPickerDialog, whose pick returns through onFragmentResult. blogNameChosen stores the
 * name and runs TumblrSettingsTask, and only that task's data-ready callback sets RESULT_OK and
 * closes the screen. onDestroyView cancels every pending task and dismisses the progress dialog.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.network.task.AbstractNetworkDataTask;
import com.pelvazo.common.oauth.tumblr.TumblrXAuthConsumer;
import com.pelvazo.common.tumblrapi.TumblrUserInfo;
import com.pelvazo.common.tumblrapi.TumblrUserInfoTask;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.TumblrSettings;
import com.pelvazo.common.twapi.task.TumblrSettingsTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;
import com.pelvazo.lyricplayer.library.R;

public class TumblrLoginActivity extends AbsDialogFragment implements FragmentResultHandler {
    
    /**
     * Request code for the blog picker; onFragmentResult acts only on this code.
     */
    private static final int REQUEST_TUMBLR_BLOG_PICK = 1;

    private TouchEnableEditText mUserEmail;
    private TouchEnableEditText mUserPassword;
    private Button mCancelButton;
    private Button mLoginButton;
    /**
     * The tasks are kept in fields so that a new login or onDestroyView can cancel them.
     */
    private AbsAsyncTask<Void, Void, Integer> mCredentialTask;
    private AsyncTask<Void, Void, TumblrUserInfo> mUserInfoTask;
    /**
     * One progress dialog spans the credential, user info and settings steps; the error branches
     * and the settings handler cancel it.
     */
    private ProgressDialog mPd;
    private AbstractNetworkDataTask<TumblrSettings, ?> mSettingsTask;

    /**
     * Backing out of the progress dialog only re-enables Login; the running task is not stopped
     * here.
     */
    private DialogInterface.OnCancelListener mOnProgressCancel = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface v) {
            if (mLoginButton != null) mLoginButton.setEnabled(true);
        }
    }; 
                
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tumblr_login_activity, container, false);
        return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Canceled by default, so leaving through Cancel reports no login.
        setResult(Activity.RESULT_CANCELED);
        
        mUserEmail = (TouchEnableEditText)findViewById(R.id.user_email);
        mUserPassword = (TouchEnableEditText)findViewById(R.id.user_password);
    
        mUserPassword.setTypeface(Typeface.DEFAULT);
    
        mLoginButton = (Button)findViewById(R.id.user_login);
        mCancelButton = (Button)findViewById(R.id.user_login_cancel);
        
        ViewUtil.setOnClickListener(findViewById(R.id.tumblr_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration page outside the app with a VIEW intent.
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse("https://www.tumblr.com/register"));
                startActivity(i);
            }
        });
        
        ViewUtil.setOnClickListener(mCancelButton, new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
                AndroidUtils.hideSoftwareKeyboard(getActivity());
	            goBack();
	        }
        });

        ViewUtil.setOnClickListener(mLoginButton, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // don't even try to login if credentials are not there
                if (!StringUtils.hasChars(mUserEmail.getEditableText().toString())
                        || !StringUtils.hasChars(mUserPassword.getEditableText().toString())) {
                    showErrorOutput(R.string.login_no_credentials);
                } else {
                    // Disabled to block a second login while one runs; it is enabled again by
                    // cancelling the progress dialog or by onResume.
                    v.setEnabled(false);
                    AndroidUtils.hideSoftwareKeyboard(getActivity());
                    // The progress dialog is indeterminate and can be cancelled with back, but not
                    // by touching outside it.
                    mPd = ProgressDialog.show(getContext(), null, getString(R.string.logging_in),
                                true, true, mOnProgressCancel);
                    mPd.setCanceledOnTouchOutside(false);
                    doLogin();
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Restores the button when the screen comes back, for example after the picker or an error
        // dialog.
        if (mLoginButton != null) mLoginButton.setEnabled(true);
    }

    private void doLogin() {
        final String email = mUserEmail.getEditableText().toString();
        final String password = mUserPassword.getEditableText().toString();
 
        final TumblrXAuthConsumer consumer= getFragmentActivity().getTumblrConsumer();
        final PelvaZoProtocol pelvaZoProtocol = getFragmentActivity().getPelvaZoProtocol();
        // A new attempt cancels the earlier credential task, so only the latest one reports.
        if (mCredentialTask != null)
        	mCredentialTask.cancel(true);
        mCredentialTask = new AbsAsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread and returns the status code that onPostExecute switches
				// on.
				return consumer.synchronouslyFetchXAuthCredentials(email, password, pelvaZoProtocol);
			}
	
			@Override
			protected void onPostExecute(Integer status) {
				// A task cancelled in onDestroyView skips its result and touches no views.
				if (!isCancelled()) {
                    switch (status) {
                    case 0:
                        // credentials accepted; fetch the user's blogs
                        mUserInfoTask = new TumblrUserInfoTask(getFragmentActivity().getTumblrConsumer()) {
                            @Override
                            protected void onPostExecute(TumblrUserInfo result) {
                                // Only a successful lookup that returned at least one blog goes
                                // on.
                                if (!isCancelled() && result.success && !result.blogNames.isEmpty()) {
                                    // Exactly one blog skips the picker, which itself refuses
                                    // lists shorter than two.
                                    if (result.blogNames.size() == 1) {
                                        try {
                                            String name = result.blogNames.get(0);
                                            blogNameChosen(name);
                                        } catch (Exception e) {
                                            showErrorOutput(R.string.communications_error);
                                        }
                                    } else {
                                        TumblrBlogPickerDialog dialog = new TumblrBlogPickerDialog();
                                        dialog.setArguments(result.blogNames);
                                        getScreenNavigator().showForResult(dialog, TumblrLoginActivity.this, REQUEST_TUMBLR_BLOG_PICK);
                                    }
                                }
                            }
                        }.execute();
                        break;
					case 7:
						// bad credentials
						showErrorOutput(R.string.wrong_credentials);
						// Cancelling the progress dialog also runs mOnProgressCancel, which
						// re-enables Login.
						mPd.cancel();
						break;
                    default:
						showErrorOutput(R.string.communications_error);
						mPd.cancel();
						break;
					}
				}
			}
        	
        };
    	mCredentialTask.execute();
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCredentialTask != null)
			mCredentialTask.cancel(true);
        if (mUserInfoTask != null)
            mUserInfoTask.cancel(true);
        // The settings task has its own cancel() that takes no argument.
        if (mSettingsTask != null)
            mSettingsTask.cancel();
        if (mPd != null && mPd.isShowing())
            mPd.dismiss();
	}
	
    /**
     * Errors appear as a separate OK-only dialog shown through the screen navigator.
     */
    protected void showErrorOutput(int msg_id) {
        DialogConfirmation dialog = new DialogConfirmation();
        dialog.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, msg_id, false);
        
        getScreenNavigator().show(dialog);
    }
    
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.TUMBLR_LOGIN;
	}

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
        // Any other result, including a cancelled picker, leaves the login screen open.
        if (requestCode == REQUEST_TUMBLR_BLOG_PICK && resultCode == Activity.RESULT_OK) {
            String blogName = result.getString(TumblrBlogPickerDialog.KEY_BLOG_NAME_CHOSEN);
            blogNameChosen(blogName);
        }
    }

    /**
     * The blog name is saved before the settings request, so it stays stored even if that request
     * fails.
     */
    private void blogNameChosen(String blogName) {
        getPreferences().setTumblrBlogName(blogName);
        if (mSettingsTask != null) mSettingsTask.cancel();
        mSettingsTask = new TumblrSettingsTask(new NetworkDataHandler<TumblrSettings>() {
            @Override
            public void onStopLoad() {
                // Called when loading stops; cancelling the progress dialog here also re-enables
                // Login.
                mPd.cancel();
            }
            @Override
            public void onError(NetworkDataError error, int errorCode) {
                showErrorOutput(R.string.communications_error);
            }
            @Override
            public void onDataNotModified() {
            }
            @Override
            public void onDataReady(TumblrSettings data, String etag) {
                // The only place where RESULT_OK is set.
                setResult(Activity.RESULT_OK);
                goBack();
            }
        }, getFragmentActivity().getPelvaZoProtocol(), blogName, null, null);
        mSettingsTask.execute();
    }
}
