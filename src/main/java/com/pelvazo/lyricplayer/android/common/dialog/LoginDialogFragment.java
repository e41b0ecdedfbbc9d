/*
 * Login chooser that offers social login, in-app account login and account creation, and reports
 * back whether any of them succeeded. Callers pass the requesting screen through makeArguments or
 * setArguments. onCreate reads it back, and it also picks the fragment title and the success
 * analytics label. Each button opens a sub-screen for result under REQUEST_LOGIN. onFragmentResult
 * closes this fragment with RESULT_OK only when that sub-screen returns RESULT_OK; otherwise the
 * RESULT_CANCELED set in onActivityCreated stands. mLoginStyle picks both the inflated layout and
 * the analytics screen.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.DialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.fragments.FragmentTitleProvider;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

public class LoginDialogFragment extends AbsDialogFragment implements FragmentTitleProvider, FragmentResultHandler {

    /**
     * Stores the requesting screen in this fragment's arguments; it must run before the fragment
     * is created, since onCreate reads them.
     */
    public void setArguments(TwAnalyticScreen codeRequestFrom) {
        setArguments(makeArguments(codeRequestFrom));
    }

    /**
     * A null screen is stored as a null string, which later yields no title and a null analytics
     * label.
     */
    public static Bundle makeArguments(TwAnalyticScreen codeRequestFrom) {
        String screenStr = null;
        if ( codeRequestFrom != null ) {
            screenStr = codeRequestFrom.toString();
        }
        final Bundle args = new Bundle();
        args.putString(EXTRA_REQUESTFROM, screenStr);
        return args;
    }

    /**
     * A screen-specific title is returned only when the app name is not wanted and the arguments
     * name one of the two song box screens: SONGBOX_ACTIVE maps to the feed string and
     * SONGBOX_FEED to the playbacks string. Every other case, including missing arguments, gives
     * null.
     */
    @Override
    public String getFragmentTitle( boolean useAppName ) {
        if ( !useAppName ) {
            final Bundle args = getArguments();
            if ( args != null ) {
                String codeRequestFrom = args.getString(EXTRA_REQUESTFROM);
                if ( codeRequestFrom != null ) {
                    if ( codeRequestFrom.equals(TwAnalyticScreen.SONGBOX_ACTIVE.toString()) ) {
                        return getString(R.string.feed);
                    }
                    if ( codeRequestFrom.equals(TwAnalyticScreen.SONGBOX_FEED.toString()) ) {
                        return getString(R.string.playbacks);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The style defaults to ContentLogin before the superclass runs. getArguments() must be
     * non-null here, so arguments have to be set before the fragment is added.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        mLoginStyle = LoginStyle.ContentLogin; 
        super.onCreate(savedInstanceState);

        mCodeRequestFrom = getArguments().getString(EXTRA_REQUESTFROM);
    }
    
    /**
     * Showing this fragment as a dialog switches the style to WelcomeLogin, which then selects the
     * app_login layout and the LOGIN_SCREEN analytics screen. The dialog uses the app theme with
     * no title bar.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mLoginStyle = LoginStyle.WelcomeLogin;
        Dialog dialog = new DialogForFragment(getContext(), R.style.Theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Inflates without attaching to the container, so the host can attach the returned view
     * itself.
     */
    @Override
    protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
            boolean isNew) {
        int layoutId = R.layout.content_login;
        if ( mLoginStyle==LoginStyle.WelcomeLogin ) {
            layoutId = R.layout.app_login;
        }
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Presets a cancelled result so that leaving without a successful login reports
     * RESULT_CANCELED to the caller.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setResult(android.app.Activity.RESULT_CANCELED);
    }

    /**
     * Wires the four account buttons. Each one opens its screen for result with this fragment as
     * target and REQUEST_LOGIN as id, so all of them end in onFragmentResult.
     */
    @Override
    protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isNew) {
        super.onInitializeUiRotated(savedInstanceState, isNew);

        final ViewGroup contentView = (ViewGroup) getView();

        final View button1 = contentView.findViewById(R.id.account1);
        final View button2 = contentView.findViewById(R.id.account2);
        ViewUtil.setOnClickListener(button1, new View.OnClickListener() {
            public void onClick( View v ) {
                Log.v(" -- login with facebook");
                // Both social buttons log out the current user before the social login starts, so
                // the new login replaces that session.
                getFragmentActivity().logoutUser();
                LoginSocialDialog dlg = new LoginSocialDialog();
                dlg.setLoginArguments(SocialProvider.FACEBOOK.getName(), null);
                getScreenNavigator().showForResult(dlg , LoginDialogFragment.this, REQUEST_LOGIN);
            }
        });

        ViewUtil.setOnClickListener(button2, new View.OnClickListener() {
            public void onClick( View v ) {
                Log.v(" -- login with twitter");
                getFragmentActivity().logoutUser();
                LoginSocialDialog dlg = new LoginSocialDialog();
                dlg.setLoginArguments(SocialProvider.TWITTER.getName(), null);
                getScreenNavigator().showForResult(dlg, LoginDialogFragment.this, REQUEST_LOGIN);
            }
        });

        ViewUtil.setOnClickListener(contentView.findViewById(R.id.account3), new View.OnClickListener() {
            public void onClick( View v ) {
                Log.v(" -- login with pelvazo");
                // Only the in-app login and account creation log a simple analytics event before
                // opening their screen.
                logSimpleEvent("login_pelvazo");
                getScreenNavigator().showForResult(new UserLoginActivity(), LoginDialogFragment.this, REQUEST_LOGIN);
            }
        });

        ViewUtil.setOnClickListener(contentView.findViewById(R.id.account4), new View.OnClickListener() {
            public void onClick( View v ) {
                Log.v(" -- create new account");
                logSimpleEvent("new_account");
                getScreenNavigator().showForResult(new CreateAccountActivity(), LoginDialogFragment.this, REQUEST_LOGIN);
            }
        });

        // Focus is moved only for a new view. If the inflated layout has no content_login view,
        // nothing gets focus.
        if ( isNew ) {
            // move the initial focus into the login content
            View alaCarte = contentView.findViewById(R.id.content_login);
            if ( alaCarte != null ) {
                alaCarte.requestFocus(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Any other request id or result code is ignored, and the fragment stays open.
     */
    @Override
    public void onFragmentResult(int requestId, int resultCode, Bundle result) {
        if ( (requestId == REQUEST_LOGIN) && (resultCode == android.app.Activity.RESULT_OK)) {
            loginSuccess();
            setResult(android.app.Activity.RESULT_OK);
            goBack();
        }
    }

    /**
     * Logs two events: the requesting screen as the success label, and mLoginCount after it is
     * lowered by one. mLoginCount counts onResume calls, so a fragment resumed three times before
     * success reports 2.
     */
    private void loginSuccess() {
        mLoginCount--;
        // log analytics event: number of login
        PelvaZoAnalytics analytics = getAnalytics();
        analytics.logEvent(getAnalyticsScreenName(), "Succeeded From", mCodeRequestFrom,
                0L);
        analytics.logEvent(getAnalyticsScreenName(), "Number of Attemps", "",
                mLoginCount);
    }

    ///////////////////// private constants /////////////////////
    private static final int REQUEST_LOGIN = 1;

    //////////////////////Analytics //////////////////////////////
    private static final String EXTRA_REQUESTFROM = "code_request_from";

    private enum LoginStyle {
        WelcomeLogin, // User did not initiate login; suggesting her
        ContentLogin, // User wants to see some content which requires login
    }
    
    private LoginStyle mLoginStyle;
    private String mCodeRequestFrom;
    /**
     * Incremented on every onResume and decremented once on success; only loginSuccess reads it.
     */
    private int mLoginCount;

    /**
     * Maps the login style to an analytics screen, falling back to LOGIN_SCREEN_CONTENT for any
     * value not listed.
     */
    @Override
    public TwAnalyticScreen getAnalyticsScreen() {
        TwAnalyticScreen tag = TwAnalyticScreen.LOGIN_SCREEN_CONTENT;
        switch (mLoginStyle) {
        case WelcomeLogin: // Log login screen
            tag = TwAnalyticScreen.LOGIN_SCREEN;
            break;
        case ContentLogin:// Log login screen content
            tag = TwAnalyticScreen.LOGIN_SCREEN_CONTENT;
            break;
        default:
            break;
        }
        return tag;
    }
    
    @Override
    public void onResume() {
        // log analytics event : number of login
        super.onResume();
        mLoginCount++;
    }
    
}
