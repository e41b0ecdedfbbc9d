package com.pelvazo.lyricplayer.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Sign-up, sign-out and sign-in with the app's own account, from the launcher's screen navigator. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    LyricServiceStandIn service;
    MainTabbedActivity activity;
    ScreenNavigator navigator;

    @Before
    public void startApp() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (MainTabbedActivity) Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup().get();
        settle();
        navigator = activity.getScreenNavigator();
    }

    @After
    public void stopService() {
        activity.logoutUser();
        System.clearProperty(ServiceHost.PROPERTY);
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
        service.stop();
    }

    @Test
    public void signUpThenSignOutFromTheProfileThenSignInAgain() throws Exception {
        LoginDialogFragment login = new LoginDialogFragment();
        login.setArguments((TwAnalyticScreen) null);
        navigator.show(login);
        settle();
        login.getView().findViewById(R.id.account4).performClick();
        settle();
        Fragment create = navigator.getCurrentDialog();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity", create.getClass().getName());
        submit(create, "dee@example.test", "deepass4");
        assertNull(navigator.getCurrentDialog());
        assertTrue(activity.getUser_2().isVerified());
        assertEquals("dee@example.test", activity.getUser_2().getEmail());

        // Sign out: my profile, its edit button, the last row of the profile settings.
        navigator.show(new ViewPagerFragmentProfile());
        settle();
        UserProfileActivity profile = (UserProfileActivity) navigator.getCurrentFragment();
        profile.getView().findViewById(R.id.edit).performClick();
        settle();
        EditProfileFragment edit = (EditProfileFragment) navigator.getCurrentFragment();
        ListView rows = edit.getListView();
        rows.performItemClick(null, 4, 4);
        settle();
        assertFalse(activity.getUser_2().isVerified());

        login = new LoginDialogFragment();
        login.setArguments((TwAnalyticScreen) null);
        navigator.show(login);
        settle();
        login.getView().findViewById(R.id.account3).performClick();
        settle();
        submit(navigator.getCurrentDialog(), "dee@example.test", "deepass4");
        assertTrue(activity.getUser_2().isVerified());
        assertEquals("dee@example.test", activity.getUser_2().getEmail());
    }

    static void submit(Fragment form, String email, String password) throws InterruptedException {
        ((EditText) form.getView().findViewById(R.id.user_email)).setText(email);
        ((EditText) form.getView().findViewById(R.id.user_password)).setText(password);
        form.getView().findViewById(R.id.user_login).performClick();
        settle();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
