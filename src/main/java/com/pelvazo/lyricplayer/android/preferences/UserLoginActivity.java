package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.task.CheckAdFreeTask;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenHelper;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.TouchEnableEditText;
import com.pelvazo.lyricplayer.library.R;

/**
 * Login dialog; its result is RESULT_OK only after a full successful login, otherwise it stays
 * RESULT_CANCELED.
 */
public class UserLoginActivity extends AbsDialogFragment implements FragmentResultHandler
{
	private static final int REQUEST_USER_INFO = 1;
	public static final String KEY_TEXT_ID = "layout_id";
	public static final String KEY_DYNAMIC_PROGRESS_SHOW = "show_progress";
    public static final String KEY_ENTER_INFO = "enter_info";
    
    public static final int RESULT_SUCCESS = 31;
	public static final int RESULT_COMM_FAILURE = -100;
	
	public UserLoginActivity() {}

	private TouchEnableEditText mUserEmail;
	private TouchEnableEditText mUserPassword;
	
	private android.app.ProgressDialog mPd;
	
	private Button mLoginButton;
	
	private Button mCancelButton;
	
	private volatile int mDynamicTextId = 0;

	private volatile boolean mDyanmicProgressBarShow = false;
	
	private volatile boolean mLoginCanceled;

    private  volatile boolean mPaused;
	
	public @Override View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
	    return inflater.inflate(R.layout.login_activity, container, false);
	}
	
	public @Override void onActivityCreated(final Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    
	    // Set first so that leaving the screen by any path reports a cancel.
	    setResult(Activity.RESULT_CANCELED);
	    
	    //Set up the view.
	    mUserEmail = (TouchEnableEditText) findViewById(R.id.user_email);
	    mUserPassword = (TouchEnableEditText) findViewById(R.id.user_password);
	    mUserPassword.setTypeface(Typeface.DEFAULT);
	    mLoginButton = (Button) findViewById(R.id.user_login);
	    mCancelButton = (Button) findViewById(R.id.user_login_cancel);
	    
	    //Restore the state saved in onSaveInstanceState, if any
	    mDynamicTextId = 0;
	    if(savedInstanceState != null)
	    {
	        mDynamicTextId = savedInstanceState.getInt(KEY_TEXT_ID, mDynamicTextId);
	        mDyanmicProgressBarShow = savedInstanceState.getBoolean(KEY_DYNAMIC_PROGRESS_SHOW, mDyanmicProgressBarShow);
	    }
	    
	    ViewUtil.setOnClickListener(mCancelButton, new View.OnClickListener(){

	        @Override
	        public void onClick(final View v)
	        {
	            //Manually hide the keyboard
	            AndroidUtils.hideSoftwareKeyboard(UserLoginActivity.this.getActivity());
	            
	            //close this class, freeing screen for other classes.
	            goBack();
	        }
	        
	    });
	    
	    ViewUtil.setOnClickListener(mLoginButton, new View.OnClickListener() {
	    	public void onClick(final View v) {
	    		// don't allow user to start multiple logins requests
	    		// this also helps if user taps button multiple times
	            
	    	    final String emailString = mUserEmail.getEditableText().toString();
	    	    final String passString = mUserPassword.getEditableText().toString();
	    	    
	    	    // Empty email or password shows an error and never starts a request.
	    	    if (StringUtils.hasChars(emailString) && StringUtils.hasChars(passString))
	    	    {
	    	    	// disable button, will be enabled in onResume or at the end of login call
		    		v.setEnabled(false);
		            
		            //Manually hide the keyboard
		            AndroidUtils.hideSoftwareKeyboard(getActivity());
		    	    
		    	    // The dialog is cancelable; cancelling it runs mOnProgressCancel so a late
		    	    // response is ignored.
		    	    mPd = android.app.ProgressDialog.show(UserLoginActivity.this.getContext(),
		    	        null, UserLoginActivity.this.getString(R.string.logging_in), true, true, mOnProgressCancel);
		    	    mPd.setCanceledOnTouchOutside(false);
	                
		    	    doLogin();
	    	    }
                else
                {
                    showErrorOutput(R.string.login_no_credentials);
                }
	    	}
	    });
	}
	
	private android.content.DialogInterface.OnCancelListener mOnProgressCancel
		= new android.content.DialogInterface.OnCancelListener()
	{
		// The request itself keeps running; onLoginResult sees the flag and logs the user out
		// instead of accepting them.
		public void onCancel(final android.content.DialogInterface dialog) {
			// remember that user canceled login, might still get a response which will have to be ignored
            mLoginCanceled = true;

	        // allow user to try to login again
			if (mLoginButton != null)
				mLoginButton.setEnabled(true);
		}
	};
	
	/**
	 * Called from the login callback, which may not be on the main thread; skipped while paused,
	 * since onResume enables the button anyway.
	 */
	private void enableLoginButtononMainThread(final boolean enable) 
	{
		// the button may only be touched on the main thread
        if(!mPaused)
        {
    		this.runOnUiThread(new Runnable(){
    		      @Override
    		      public void run()
    		      {
    		         if (mLoginButton != null)
    		             mLoginButton.setEnabled(enable);
    		      }
    		   });
        }
	}
	
	public @Override void onPause() {
		super.onPause();
        mPaused = true;
	}
	
	public @Override void onResume() {
		super.onResume();
        mPaused = false;
		if (mLoginButton != null)
			mLoginButton.setEnabled(true);
	}
	
	@Override
	public void onSaveInstanceState(final Bundle out)
	{
	    super.onSaveInstanceState(out);
	    
	    out.putInt(KEY_TEXT_ID, mDynamicTextId);
	    out.putBoolean(KEY_DYNAMIC_PROGRESS_SHOW, mDyanmicProgressBarShow);
	}
	
	/**
	 * Any current user is logged out first, so the stored state reflects only this attempt.
	 */
	private void doLogin() {
		// reset the flag indicating if login was canceled
		mLoginCanceled = false;
		
		final String emailString = this.mUserEmail.getEditableText().toString();
		final String passString = this.mUserPassword.getEditableText().toString();
	
		// Logout the invalid user.
		this.getFragmentActivity().logoutUser();
		
		// check if we can login
		this.getFragmentActivity().getPelvaZoProtocol().invalidateCredentials(
				null, emailString, passString, false, new Runnable()
		{
            public void run() {
                onLoginResult();
            }
		});
	}
	
	/**
	 * Reads the outcome from the stored User: 1 success, 5 communication error, 6 needs more info,
	 * 3 wrong credentials, anything else a general failure.
	 */
	private void onLoginResult()
	{
		// enable the button regardless of what result we get, only return if user is logged in
		enableLoginButtononMainThread(true);
		// use the application context for the user
		final Context appContext = this.getApplicationContext();
		// copy the user in a local variable so that we can check their status below
		final User user = new User(appContext);
		// If the user canceled the login then just get rid of whatever credentials we have and
		// stay where we are as if we were never logged in at all.
		if (mLoginCanceled)
		{
			getFragmentActivity().logoutUser();
		}
		else
		{
            // Cleared before checking, so a new login never inherits the ad-free flag of a
            // previous user.
            getPreferences().setUserAdFree(false);
            
            final int status = user.getVerificationStatus();
			if( status == 1 )
			{
				Log.d("PelvaZo", "UserLoginActivity: Login Successful.");
                // On success the dialog stays open until the ad-free check finishes; onStopLoad
                // then closes it and leaves the screen.
                CheckAdFreeTask adFreeTask = new CheckAdFreeTask(new NetworkDataHandler<Boolean>() {
                    private Boolean mAdFree = null;
                    @Override
                    public void onDataReady(Boolean data, String eTag) {
                        Log.d("UserLoginActivity::onLoginResult::onDataReady: got: " + data);
                        mAdFree = data;
                    }
                    
                    @Override
                    public void onError(NetworkDataError error, int errorCode) {
                        Log.d("UserLoginActivity::onLoginResult::onError: neterr=" + error + " code=" + errorCode);
                    }
                    
                    @Override
                    public void onDataNotModified() {
                        // Nothing to do.
                    }
                    
                    @Override
                    public void onStopLoad()
                    {
                        // the user canceled while the check was running, drop the credentials
                        if (mLoginCanceled)
                        {
                            getFragmentActivity().logoutUser();
                            return;
                        }
                        
                        // dismiss the dialog if it is visible
						if (mPd != null)
							mPd.dismiss();
                        
                        Toast.makeText(UserLoginActivity.this.getContext(), R.string.welcome_to_pelvazo, Toast.LENGTH_LONG).show();
                        
                        // Null means the check failed or gave no data, so the user stays not ad
                        // free.
                        if( mAdFree != null ) { // otherwise the user stays not ad free
                            getPreferences().setUserAdFree(mAdFree);
                        }
                        
                        // log the session action of login success (new user or existing user)
                		final ObveFenHelper obveFen = getFragmentActivity().getObveFen();
                		if(obveFen != null)
                			obveFen.logAction(ObveFenAction.LOGIN_PELVAZO);
                		
                        // Set result of activity to OK since there are no more steps and
        				// Go back.  User has done everything they need to.
                		setResult(Activity.RESULT_OK);
        	            
                		//close this class, freeing screen for other classes.
        	            goBack();	
                    }
                    
                }, getFragmentActivity().getPelvaZoProtocol());
                adFreeTask.execute();
			}
			else if( status == 5 )
			{
				// dismiss the dialog if it is visible
				if (mPd != null)
					mPd.dismiss();
				
				Toast.makeText(getContext(), R.string.login_error, Toast.LENGTH_LONG).show();
	            		
				//close this class, freeing screen for other classes.
	            		goBack();	
				
				Log.d("PelvaZo", "UserLoginActivity: Login failed: Communication Error.");
			}
			
			else if( status == 6 )
			{
				Log.d("PelvaZo", "UserLoginActivity: Login successful, but need more information.");
				
				// dismiss the dialog if it is visible
				if (mPd != null)
					mPd.dismiss();
				
				final EnterInfoActivity enterInfoActivity = new EnterInfoActivity();
				// The answer comes back in onFragmentResult with REQUEST_USER_INFO.
				getScreenNavigator().showForResult(enterInfoActivity, this, REQUEST_USER_INFO);
			}
			else if( status == 3 )
			{
				Log.d("UserLoginActivity: Login failed.  Invalid creds.");
				
				// dismiss the dialog if it is visible
				if (mPd != null)
					mPd.dismiss();
				
				showErrorOutput(R.string.wrong_credentials);
			}
			else
			{
				// dismiss the dialog if it is visible
				if (mPd != null)
					mPd.dismiss();
	
				showErrorOutput(R.string.login_failed);
				
	            Log.v("PelvaZo", "UserLoginActivity: General error logging in " + status);
			}
		}
	}

    @Override
    public void onFragmentResult(final int requestCode, final int resultCode, final Bundle data)
    {
        // Anything but RESULT_OK from the extra-info screen means no usable login, so the
        // credentials are dropped.
        if( requestCode == REQUEST_USER_INFO )
        {
            // Called if the user needed to enter additional info.
            if( resultCode != Activity.RESULT_OK )
            {
            	// If the user backed out or the submission failed
	    		// then we just have invalid user credentials and nothing more to go on.
	    		Log.v("User did not enter new info or submission failed.  Did not log in.");
	    		// Delete the credentials.
	    		getFragmentActivity().logoutUser();
	    		// taking us back to the previous screen.
	    		goBack();
            }
            else
            {
            	// User input their information, was successful.
	    		Log.v("User entered additional info successfully Logging in");
	    		
	    		Toast.makeText(getContext(), R.string.welcome_to_pelvazo, Toast.LENGTH_LONG).show();
	    		
	            // Set result of activity to OK since there are no more steps and
				// Go back.  User has done everything they need to.
	            setResult(Activity.RESULT_OK);
	            // taking us back to the previous screen.
	    		goBack();	
            }
        }
    }
	
	/**
	 * Not shown while paused, so the error is lost if the result arrives in the background.
	 */
	protected void showErrorOutput(final int stringId) {
       
        if(!mPaused)
        {
            DialogConfirmation dlgNoInternet = new DialogConfirmation();
            dlgNoInternet.setArgumentsForOk(null, DialogConfirmation.TEXT_TITLE_APP, stringId, true);
            getScreenNavigator().show(dlgNoInternet);  
        }
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
	
}
