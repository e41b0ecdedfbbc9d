package com.pelvazo.lyricplayer.android.profile;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up, out and in with the app's own account, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void signUpThenSignOutFromTheProfileThenSignInAgain() throws Exception {
        showLoginAndTap(R.id.account4);
        Fragment create = app.navigator.getCurrentDialog();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity", create.getClass().getName());
        submit(create, "dee@example.test", "deepass4");
        assertNull(app.navigator.getCurrentDialog());
        assertTrue(app.activity.getUser_2().isVerified());
        assertEquals("dee@example.test", app.activity.getUser_2().getEmail());

        // Sign out: my profile, its edit button, the last row of the profile settings.
        app.navigator.show(new ViewPagerFragmentProfile());
        settle();
        app.navigator.getCurrentFragment().getView().findViewById(R.id.edit).performClick();
        settle();
        EditProfileFragment edit = (EditProfileFragment) app.navigator.getCurrentFragment();
        edit.getListView().performItemClick(null, 4, 4);
        settle();
        assertFalse(app.activity.getUser_2().isVerified());

        showLoginAndTap(R.id.account3);
        submit(app.navigator.getCurrentDialog(), "dee@example.test", "deepass4");
        assertTrue(app.activity.getUser_2().isVerified());
        assertEquals("dee@example.test", app.activity.getUser_2().getEmail());
    }

    private void showLoginAndTap(int button) throws InterruptedException {
        LoginDialogFragment login = new LoginDialogFragment();
        login.setArguments((TwAnalyticScreen) null);
        app.navigator.show(login);
        settle();
        login.getView().findViewById(button).performClick();
        settle();
    }

    private static void submit(Fragment form, String email, String password) throws InterruptedException {
        ((EditText) form.getView().findViewById(R.id.user_email)).setText(email);
        ((EditText) form.getView().findViewById(R.id.user_password)).setText(password);
        form.getView().findViewById(R.id.user_login).performClick();
        settle();
    }
}
