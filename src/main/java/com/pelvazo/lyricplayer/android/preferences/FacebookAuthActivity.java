/*
 * Runs the Facebook login flow through FacebookHelper and keeps the resulting access token and
 * expiry in the shared preferences from MainPreferencesBaseActivity. onCreate either authorizes at
 * once or, when checking is on and a stored session is still valid, asks whether to log in again.
 * A yes logs out first, and onLogoutFinish then clears the stored token and starts authorization.
 * The helper's callbacks end the activity: success saves the token, failure shows the error and
 * cancel just finishes. The static helpers let other code load or test the stored token without
 * this activity.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.pelvazo.common.StringUtils;
import com.pelvazo.facebook.FacebookHelper;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;

/**
 * Initial auth view helper for facebook auth integration. 
 * Needs to be called explicitly when a user wants auth facebook.
 *
 */
public class FacebookAuthActivity extends Activity implements FacebookHelper.AuthListener,
        FacebookHelper.LogoutListener {

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Preference keys shared by onAuthSucceed, onLogoutFinish, isFacebookSetup and
     * setUpFacebookHelper; values stored under old keys are no longer read if these change.
     */
    public static final String TOKEN = "facebook_access_token";
    public static final String EXPIRES = "facebook_expires_in";
    public static final String KEY_CHECK_AUTHORIZATION = "key_authorization";

    private FacebookHelper mFacebookHelper;
    /**
     * Stays true when the launching intent has no extras; with extras but no
     * KEY_CHECK_AUTHORIZATION entry, getBoolean yields false and authorization starts directly.
     */
    private boolean checkAuthorization = true;
    private ProgressDialog mSpinner;
    /**
     * Set by the Yes answer so that the logout callback chains into a fresh authorization.
     */
    private boolean startAuthorize = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mFacebookHelper = new FacebookHelper();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            checkAuthorization = bundle.getBoolean(KEY_CHECK_AUTHORIZATION);
        
        if(checkAuthorization) // logout and re-authorize from the start            
            setTitle(getString(R.string.facebook_login));           
        else
            setTitle(getString(R.string.facebook_auth));     
        
        
        if(checkAuthorization){
        	// The helper must be loaded from stored prefs before isSessionValid can report an
        	// existing login.
        	SharedPreferences sp = MainPreferencesBaseActivity.getSharedPreferences(this);
        	setUpFacebookHelper(mFacebookHelper, sp);
        	
        	if(mFacebookHelper.isSessionValid()) {
        		MessageDialog.showYesNo(new ErrorDialog(this), getString(R.string.facebook_login),
                getString(R.string.facebook_authenticated),
                new Runnable() {
                    @Override
                    public void run() {
                        startAuthorize = true;
                        logoutFacebook();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
        	} else
        		authorizeFacebook();
        }
        
        else{
            authorizeFacebook();
        }
    }

   
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the helper adjust its login view when the activity handles a configuration change
        // itself.
        mFacebookHelper.screenOrientationChanged();
    }
    
    @Override
    public void onAuthFail(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthSucceed() {
        // commit writes synchronously, so the token is stored before finish closes the activity.
        SharedPreferences.Editor e = MainPreferencesBaseActivity.getSharedPreferences(this).edit();
        e.putString(TOKEN, mFacebookHelper.getAccessToken());
        e.putLong(EXPIRES, mFacebookHelper.getAccessExpires());
        e.commit();
        Toast.makeText(this, R.string.facebook_auth_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthCancel() {
        finish();
    }
    
    /**
     * Check if our SharedPrefs is already setup properly.
     * @param sp Shared Prefs object.
     * @return true if a stored, still valid session exists
     */
    public static boolean isFacebookSetup(SharedPreferences sp) {
        // A missing token skips helper creation and returns false; the expiry defaults to 0 when
        // absent.
        String access_token = sp.getString(TOKEN, null);
        long expires = sp.getLong(EXPIRES, 0);

        FacebookHelper facebookHelper = null;
        if (StringUtils.hasChars(access_token))
        {
        	facebookHelper = new FacebookHelper();
            facebookHelper.setAccessToken(access_token);
            facebookHelper.setAccessExpires(expires);
        }

        // Check for expired credentials
        if (facebookHelper != null) {
            return facebookHelper.isSessionValid();
        } else {
            return false;
        }
    }
    
    /**
     * Setup this facebook helper from the Shared prefs
     * @param facebookHelper The Facebook helper object
     * @param sp The shared preferences to read the token from
     */
    public static void setUpFacebookHelper(FacebookHelper facebookHelper, SharedPreferences sp){
    	 if (facebookHelper == null || sp == null)
    		 return;
    	
    	 String access_token = sp.getString(TOKEN, null);
    	
         long expires = sp.getLong(EXPIRES, 0);
         // Without a stored token, the helper is left as it was.
         if (StringUtils.hasChars(access_token))
         {
             facebookHelper.setAccessToken(access_token);
             facebookHelper.setAccessExpires(expires);
         }     	
    }
    private void logoutFacebook() {

        // onLogoutFinish dismisses this spinner, so a logout must go through this method before
        // that callback fires.
        mSpinner = new ProgressDialog(this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getString(R.string.facebook_logout));

        mSpinner.show();
        
        mFacebookHelper.addLogoutListener(this);
        mFacebookHelper.logout(this);
        
        // logoutListener notifies when all done.
    }

    private void authorizeFacebook() {


        mFacebookHelper.addAuthListener(this);
        // Registers this activity for the auth callbacks before starting the login.
        mFacebookHelper.authorize(this, 0x01, APP_ID);

    }
    
    @Override
    public void onLogoutBegin() {
        
    }
    @Override
    public void onLogoutFinish() {
        mSpinner.dismiss();

        // Clear the access tokens
        SharedPreferences.Editor e = MainPreferencesBaseActivity.getSharedPreferences(this).edit();
        // The token and expiry are removed from stored prefs before any new authorization starts.
        e.putString(TOKEN, null);
        e.putLong(EXPIRES, 0);
        e.commit();

        if (startAuthorize) {
            // Reset first, so a later logout does not start another authorization.
            startAuthorize = false;
            authorizeFacebook();
        }
        
    }
    
   

}
