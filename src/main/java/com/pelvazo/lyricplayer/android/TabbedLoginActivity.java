/*
 * Runs a login screen inside a tabbed ActivityController parent. The screen offers two social
 * sign-ins through UserAuthenticator over a Gigya GSAPI, and two in-app screens (log in, create
 * account) started with request code 121. A successful social or in-app login ends in
 * loginSuccess, which logs analytics, sets result 31 and asks the parent to go back. A progress
 * dialog is shown around social requests, and the mShowingProgress flag lets it be shown again
 * after the activity is recreated. The origin of the visit, mCodeRequestFrom, is resolved in
 * onCreate and reported with the entry and success events.
 */
package com.pelvazo.lyricplayer.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.TabChildActivityHandleBackButton;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.preferences.UserAuthenticator;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

public class TabbedLoginActivity extends AbsActivity implements TabChildConfigHandler, TabChildActivityHandleBackButton {
    
    /**
     * Key for the entry origin, read from saved state and from the parent's "login_content"
     * bundle.
     */
    private static final String EXTRA_REQUESTFROM = "code_request_from";
    /**
     * Created on the thread that builds the activity; onLogin posts dialog creation through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Saves mShowingProgress so onRestoreInstanceState can show the dialog again after recreation.
     */
    private static final String KEY_SHOW_PROGRESS =  "show_prog";
    
    /**
     * Replaced on each social login click; onDestroy cancels the latest one.
     */
    private UserAuthenticator mAuthenticator;
    
    private GSAPI mAPI;
    private ProgressDialog mProgress;
    /**
     * Tracks whether showProgress last showed or hid the dialog.
     */
    private boolean mShowingProgress = false;
    /**
     * Cleared when any login option is clicked; set back to true on a social error or an in-app
     * result that is neither success nor communication failure.
     */
    private boolean mLogExit = true;
    private String mCodeRequestFrom;
    /**
     * Incremented in every onResume and decremented once in loginSuccess before it is logged as
     * attempts.
     */
    private int mLoginCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mCodeRequestFrom = null;
        // A saved origin takes priority over anything the parent holds.
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_REQUESTFROM) != null) {
            mCodeRequestFrom = savedInstanceState.getString(EXTRA_REQUESTFROM);
           
        }
        // Fallback: the parent's extras for "login_content", then its most recent stored state for
        // that key, but only when the parent is an ActivityController.
        if (mCodeRequestFrom == null && getParent() instanceof ActivityController) {
            Bundle b = ((ActivityController)this.getParent()).getExtras("login_content");
            if (b == null) {
                b = ((ActivityController)this.getParent()).getMostRecentState("login_content");
            }
            
            if (b != null) {
                mCodeRequestFrom = b.getString(EXTRA_REQUESTFROM);
            }
        }
        // Last fallback is this screen's own code name, so the analytics calls below always get a
        // non-null origin.
        if (mCodeRequestFrom == null) {
            mCodeRequestFrom = getCodeName();
        }
        
        MemoryLeaksManager.getInstance().monitorObject(this);
        
        MainPreferencesBaseActivity.setShowMainLogin(this, false);
        
        mAPI = new GSAPI(getString(R.string.gigya_api_key), this);
        
        TwAnalytics.getInstance().logEvent(this, "126", new String[]{"entered_from", mCodeRequestFrom});
        
        initLayout();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putBoolean(KEY_SHOW_PROGRESS, mShowingProgress);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // The dialog object is not saved, so a restored true flag makes showProgress create a new
        // one.
        mShowingProgress = icicle.getBoolean(KEY_SHOW_PROGRESS, false);
        showProgress(mShowingProgress);
    }


    private void initLayout()
    {
        SkinUtils.setupSkin(this);
        setContentView(R.layout.content_login);
        String millions = getString(R.string.login_intro_millions);
        // The offset comes from the unformatted template, so the bold range is right only if
        // nothing before the placeholder changes length. For example, with "Join %1$s fans" the
        // offset is 5, and the bold range runs from 5 to 5 plus the length of millions.
        int milOffset = getString(R.string.login_intro3).indexOf("%1$s");
        SpannableString spanBody = new SpannableString(getString(R.string.login_intro3, millions));
        spanBody.setSpan(new StyleSpan(Typeface.BOLD), milOffset, milOffset+millions.length(), 0);
        ((TextView)findViewById(R.id.welcome_body3)).setText(spanBody);

        // The HTML is parsed and then flattened with toString, so only its text, not its styling,
        // reaches the view.
        Spanned body = Html.fromHtml(getString(R.string.login_intro2));
        ((TextView)findViewById(R.id.welcome_body2)).setText(body.toString());
        ((TextView)findViewById(R.id.welcome_body1)).setText(getString(R.string.login_intro1));
        
        ((ImageView)findViewById(R.id.accountimg1)).setImageResource(R.drawable.btn_facebook);
        ((TextView)findViewById(R.id.accountlabel1)).setText(R.string.facebook);
        findViewById(R.id.account1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(" -- login with facebook");
                mLogExit = false;
                TwAnalytics.getInstance().logSimpleEvent(TabbedLoginActivity.this, "41", "login_facebook");
                // Both social buttons share addConnectionListener, so results from either provider
                // are handled in one place.
                mAuthenticator = new UserAuthenticator(TabbedLoginActivity.this, mAPI, "facebook");
                mAuthenticator.loginViaSso(addConnectionListener);
            }
        });
        
        ((ImageView)findViewById(R.id.accountimg2)).setImageResource(R.drawable.btn_twitter);
        ((TextView)findViewById(R.id.accountlabel2)).setText(R.string.twitter);
        findViewById(R.id.account2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(" -- login with twitter");
                mLogExit = false;
                TwAnalytics.getInstance().logSimpleEvent(TabbedLoginActivity.this, "41", "login_twitter");
                mAuthenticator = new UserAuthenticator(TabbedLoginActivity.this, mAPI, "twitter");
                mAuthenticator.loginViaSso(addConnectionListener);
            }
        });
        
        ((ImageView)findViewById(R.id.accountimg3)).setImageResource(R.drawable.twicon);
        ((TextView)findViewById(R.id.accountlabel3)).setText(R.string.pelvazo);
        findViewById(R.id.account3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(" -- login with pelvazo");
                mLogExit = false;
                TwAnalytics.getInstance().logSimpleEvent(TabbedLoginActivity.this, "41", "login_pelvazo");
                Intent i = new Intent(TabbedLoginActivity.this, UserLoginActivity.class);
                // Both in-app screens use request code 121, so onActivityResult treats their
                // results the same way.
                startActivityForResult(i, 121);
            }
        });
        
        ((TextView)findViewById(R.id.accountlabel4)).setText(R.string.pelvazo_create_account);
        findViewById(R.id.account4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(" -- create new account");
                mLogExit = false;
                TwAnalytics.getInstance().logSimpleEvent(TabbedLoginActivity.this, "41", "new_account");
                Intent i = new Intent(TabbedLoginActivity.this, CreateAccountActivity.class);
                startActivityForResult(i, 121);
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any dialog still showing is hidden before the result is examined.
        if (mProgress != null && mProgress.isShowing()) {
            showProgress(false);
        }
        
        switch (requestCode) {
            case 121: {
                
                // Success logs in; a communication failure shows a toast; any other result code,
                // such as a cancel, only resets mLogExit.
                if (resultCode == UserLoginActivity.RESULT_SUCCESS) {
                    loginSuccess();
                }
                else if (resultCode == UserLoginActivity.RESULT_COMM_FAILURE) {
                    runOnUiThread(new Runnable(){
                        public void run() {
                            Toast.makeText(TabbedLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    mLogExit = true;
                }
                
                
                break;
            }
            
            default:
                // Request codes other than 121 are passed to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
              break;
        }
    }

    /**
     * The listener to the addConnection API method.
     */
    private GigyaTool.LoginListener addConnectionListener = new GigyaTool.LoginListener() {

        // Closes any dialog already open, then shows a new one through runOnUiThread.
        public void onBeforeRequest(GSAPI api) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            Log.d("><><><><>><><><><><><><>>>><><>>>ON BEFORE REQUEST");
            runOnUiThread(new Runnable(){
                public void run()
                {
                    showProgress(true);
                }    
            });
        }
        
        public void onError(GSAPI api, final int errorCode, final String message, final Exception inner)
        {
            mLogExit = true;
            // Code -1 is logged with the inner exception's message, or "unknown error" when there
            // is none; other codes are logged with the code and the message.
            if (errorCode == -1) {
                TwAnalytics.getInstance().logEvent(TabbedLoginActivity.this, "126", new String[]{"pelvazo_error", inner != null ? inner.getMessage() : "unknown error"});
            }else {
                TwAnalytics.getInstance().logEvent(TabbedLoginActivity.this, "126", new String[]{"gigya_error", errorCode + " - " + message});
            }
            Log.e(getString(R.string.pelvazo), "Gigya: addConnection error[" + errorCode + "]: " + message, inner);
            if (mProgress != null && mProgress.isShowing()) {
                showProgress(false);
            }
            
            // Code 200001 shows nothing. Codes 200003 and 403023 show a toast directly. Any other
            // code also logs a "login_error" event and posts its toast to the UI thread.
            if (errorCode != 200001) {
                if (errorCode != 200003 && errorCode != 403023) {
                    TwAnalytics.getInstance().logSimpleEvent(TabbedLoginActivity.this, "126", "login_error");
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            Toast.makeText(TabbedLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(TabbedLoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                }
            }
        }

        public void onLogin(GSAPI api,final Status user)
        {
            // With a dialog present and a site UID, the dialog is dismissed. Otherwise a runnable
            // is posted that opens a dialog only when the UID is a site UID. In both cases
            // loginSuccess then runs on the UI thread.
            if (mProgress != null && user.isSiteUid()) {
                mProgress.dismiss();
            }else {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (user.isSiteUid()) {
                            mProgress = ProgressDialog.show(TabbedLoginActivity.this, null, getString(R.string.logging_in), true, false);
                        }
                    }
                    
                });
            }
            
            runOnUiThread(new Runnable() {
                public void run()
                {
                    loginSuccess();
                } 
            });
        }

        public void onLogout(GSAPI api,Status user)
        {
            if (mProgress != null && mProgress.isShowing()) {
                showProgress(false);
            }
        }

        
    };
    
    /**
     * Casts the parent to ActivityController, so this requires being hosted by one. Example: two
     * resumes followed by a success log an attempts value of 1.
     */
    private void loginSuccess() {
        mLoginCount--;
        TwAnalytics.getInstance().logEvent(this, "126", new String[]{"succeeded_from", mCodeRequestFrom});
        TwAnalytics.getInstance().logEvent(this, "126", new String[]{"attempts_before_login", mLoginCount+""});
        setResult(31);
        ((ActivityController)(TabbedLoginActivity.this.getParent())).goBack();
    }
    

    @Override
    protected String getCodeName()
    {
        return "126";
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Paired with UserSession.commence in onResume.
        UserSession.tearDown(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSession.commence(this);
        // Returning from the in-app login or create-account screen resumes this activity, so each
        // return adds one.
        mLoginCount++;
    }
    
    @Override
    protected void onDestroy() {
        // Closes the dialog and cancels the authenticator from the last social login, if there is
        // one.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        
        if (mAuthenticator != null) {
            mAuthenticator.cancel();
        }
        super.onDestroy();
    }
    
    private void showProgress(boolean show) {
        
        if (show) {
            // The arguments true and false make the dialog indeterminate and not cancelable by the
            // user.
            mProgress = ProgressDialog.show(this, null, getString(R.string.logging_in), true, false);
            mShowingProgress = true;
        } else {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            mShowingProgress = false;
        }
    }
    

    /**
     * Rebuilds the whole layout, including every click listener, when the tab parent reports a
     * configuration change.
     */
    public void onParentConfigChanged(Configuration newConfig) {
        initLayout();
        
    }

    /**
     * Back opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, finishes this screen and returns true.
     */
    public boolean handleBackButton() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Only delegates to the superclass.
        return super.onKeyDown(keyCode, event);
    }
    
}
