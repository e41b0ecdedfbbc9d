/*
 * Shows a login prompt whose rows start either a social sign-in through
 * UserAuthenticator.loginViaSso (Facebook, Twitter) or an activity for the app's own login or
 * account creation. The constructor builds a GSAPI client bound to the host Activity and names the
 * content layout. onCreate then inflates that layout and wires each row in initLayout. Social rows
 * report to the listener from setLoginListener when one was set, otherwise to the internal
 * addConnectionListener, which shows and clears a progress dialog and closes this dialog on
 * success. Each row logs an analytics event before it acts.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.UserAuthenticator;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

/**
 * Dialog that allows the user to log in via a social network or a PelvaZo account.
 */
public class LoginDialog extends TWCustomDialog {

	private Context mContext;
	private GSAPI mAPI;
	private GigyaTool.LoginListener mLoginListener;
	private UserAuthenticator mAuthenticator;
	private Handler mHandler = new Handler();
	private ProgressDialog mProgress = null;
	/**
	 * Default login callback: the progress dialog opened in onBeforeRequest is dismissed on both
	 * login and error, but only a successful login closes this dialog, so after an error the user
	 * can pick another network.
	 */
	private GigyaTool.LoginListener addConnectionListener = new GigyaTool.LoginListener() {
        @Override
        public void onBeforeRequest(GSAPI api) {
            mProgress = ProgressDialog.show(mContext, null, mContext.getString(R.string.logging_in), true, false);
        }
		@Override
		public void onError(GSAPI api, final int code, final String msg,
				Exception ex) {
	        Log.e(mContext.getString(R.string.pelvazo), "Gigya: addConnection error: "+msg, ex);
	        // The alert and dismissal are posted through mHandler, which was created without a
	        // Looper argument and so runs them on the thread that built this dialog.
	        mHandler.post(new Runnable() {
	            @Override
				public void run() {
                    // show an alert unless the error code is 200001
                    if (200001 != code)
                    {
                        AlertDialog alert = new AlertDialog.Builder(getContext()).setTitle(R.string.pelvazo)
                                .setMessage(R.string.communications_error)
                                .setNegativeButton(R.string.ok, null).create();
                        alert.show();
                    }
                    // The progress dialog is cleared whether or not the alert was shown.
                    if (null != mProgress)
                    {
                        mProgress.dismiss();
                    }
	            }
	        });
		}
		@Override
		public void onLogin(GSAPI api, Status status) {
            if (null != mProgress)
            {
                mProgress.dismiss();
            }
			dismiss();
		}
		@Override
		public void onLogout(GSAPI api, Status status) {

		}
	};

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// The context is cast to Activity here, so both constructors require an Activity; any
		// other Context type throws ClassCastException before the instanceof checks in the click
		// handlers are ever reached.
		mAPI = new GSAPI(mContext.getString(R.string.gigya_api_key), (Activity)context);
		setLayoutResId(R.layout.content_login);
	}

	public LoginDialog(Context context) {
		this(context, R.style.Theme_twSearchDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initLayout();
	}

	private void initLayout() {
		setNegativeButton(R.string.later, null);
		setIcon(R.drawable.twicon);
		setTitle(R.string.please_login);

		// inflate content
		((ViewStub)findViewById(R.id.content)).inflate();
		
        // set millions of fans in bold
        String millions = mContext.getString(R.string.login_intro_millions);
        // The offset comes from the unformatted template, so the span covers the substituted text
        // only when nothing before %1$s changes length on formatting. E.g. template "Join %1$s
        // now" with millions "X fans" gives offset 5 and a bold span over 5..11. A template
        // without the placeholder gives -1, which setSpan rejects.
        int milOffset = mContext.getString(R.string.login_intro3).indexOf("%1$s");
        SpannableString spanBody = new SpannableString(mContext.getString(R.string.login_intro3, millions));
        spanBody.setSpan(new StyleSpan(Typeface.BOLD), milOffset, milOffset + millions.length(), 0);
        ((TextView)findViewById(R.id.welcome_body3)).setText(spanBody);
        
        // strip the html 
	    Spanned body = Html.fromHtml(mContext.getString(R.string.login_intro2));
	    ((TextView)findViewById(R.id.welcome_body2)).setText(body.toString());
	    
      ((TextView)findViewById(R.id.welcome_body1))
	        .setText(mContext.getString(R.string.login_intro1));

		((ImageView)findViewById(R.id.accountimg1)).setImageResource(R.drawable.btn_facebook);
		((TextView)findViewById(R.id.accountlabel1)).setText(R.string.facebook);
		findViewById(R.id.account1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" -- login with facebook");
				TwAnalytics.getInstance().logSimpleEvent(
						LoginDialog.this.mContext, "41",
						"login_facebook");

				// A new authenticator is created on every click and replaces any earlier one in
				// mAuthenticator, while the same mAPI client is shared by all of them.
				mAuthenticator = new UserAuthenticator(mContext, mAPI, "facebook");
				// When a caller listener is set, addConnectionListener is bypassed, so this dialog
				// shows no progress or error alert and is not dismissed on login; the caller's
				// listener has to handle that.
				mAuthenticator.loginViaSso(mLoginListener != null ? mLoginListener : addConnectionListener);
			}
		});

		((ImageView)findViewById(R.id.accountimg2)).setImageResource(R.drawable.btn_twitter);
		((TextView)findViewById(R.id.accountlabel2)).setText(R.string.twitter);
		findViewById(R.id.account2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" -- login with twitter");
				TwAnalytics.getInstance().logSimpleEvent(
						LoginDialog.this.mContext, "41",
						"login_twitter");

				mAuthenticator = new UserAuthenticator(mContext, mAPI, "twitter");
				mAuthenticator.loginViaSso(mLoginListener != null ? mLoginListener : addConnectionListener);
			}
		});

		((ImageView)findViewById(R.id.accountimg3)).setImageResource(R.drawable.twicon);
		((TextView)findViewById(R.id.accountlabel3)).setText(R.string.pelvazo);
		findViewById(R.id.account3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" -- login with pelvazo");
				TwAnalytics.getInstance().logSimpleEvent(
						LoginDialog.this.mContext, "41",
						"login_pelvazo");

				// From an Activity, request code 121 routes the result back to that Activity's
				// onActivityResult; any other context gets a plain start with no result. The
				// dialog is dismissed right after launching in both cases.
				Intent i = new Intent(mContext, UserLoginActivity.class);
				if(mContext instanceof Activity)
				    ((Activity) mContext).startActivityForResult(i, 121);
				else
				    mContext.startActivity(i);
				dismiss();
			}
		});

		((TextView)findViewById(R.id.accountlabel4)).setText(R.string.pelvazo_create_account);
		findViewById(R.id.account4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" -- create new account");
				TwAnalytics.getInstance().logSimpleEvent(
						LoginDialog.this.mContext, "41",
						"new_account");

				Intent i = new Intent(mContext, CreateAccountActivity.class);
				if(mContext instanceof Activity)
				    ((Activity) mContext).startActivityForResult(i, 121);
				else
				    mContext.startActivity(i);
				dismiss();
			}
		});
	}

	/**
	 * The listener is chosen at click time, so it must be set before a social row is tapped;
	 * passing null restores the internal default.
	 */
	public void setLoginListener(GigyaTool.LoginListener listener) {
		mLoginListener = listener;
	}

    @Override
    protected String getCodeName()
    {
        return "L1";
    }

}
