/*
 * Drives account flows through a LauncherFixture, with a stub service and registered social
 * provider users, the way a user taps them. The flows are the login dialog's buttons, the create
 * and sign-in forms, the provider's web page, the profile's logout row and the friend-finder deep
 * link. Results are read from the activity's current user, the side navigator and the stub
 * service's answers. Helpers chain: showLoginAndTap opens the dialog and taps a button, submit
 * fills and sends a form, and signInWith adds signInAtProviderPage. That method takes the web view
 * through providerPage and feeds its client the provider's redirect URL.
 */
package com.pelvazo.lyricplayer.android.profile;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gigya.socialize.SocialProviders;
import com.gigya.socialize.android.GSWebViewActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.activity.FacebookInviteActivity;
import com.pelvazo.lyricplayer.android.common.TWUriParser;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialogFragment;
import com.pelvazo.lyricplayer.android.listeners.FriendFinderActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Signing up, out and in with the app's own account, and in with a social network, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A new fixture is made before each test and stopped after it, so no signed-in user carries
     * over.
     */
    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        app = new LauncherFixture();
        // fb-ann's entry lists fb-bo and fb-zed after the null. fb-bo carries the app uuid u-bo
        // that the follow check later looks for, while fb-ann and fb-zed carry none.
        SocialProviders.addUser("facebook", "fb-ann", "AnnLee", null, "fb-bo", "fb-zed");
        SocialProviders.addUser("facebook", "fb-bo", "Bo", "u-bo");
        SocialProviders.addUser("facebook", "fb-zed", "Zed", null);
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void signUpThenSignOutFromTheProfileThenSignUpAndInAgain() throws Exception {
        // account4 opens the create-account form, whose class is checked by name on the next line.
        showLoginAndTap(R.id.account4);
        Fragment create = app.navigator.getCurrentDialog();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity", create.getClass().getName());
        submit(create, "dee@example.test", "deepass4");
        // A successful sign-up closes the dialog.
        assertNull(app.navigator.getCurrentDialog());
        assertTrue(app.activity.getUser_2().isVerified());
        assertEquals("dee@example.test", app.activity.getUser_2().getEmail());
        assertEquals("@dee", signOutFromMyProfile());

        // A second account made after the sign-out sees its own profile, then signs out the same way.
        showLoginAndTap(R.id.account4);
        submit(app.navigator.getCurrentDialog(), "eve@example.test", "evepass5");
        assertEquals("@eve", signOutFromMyProfile());

        // account3 opens the sign-in form; the first account signs back in after the second one
        // has signed out.
        showLoginAndTap(R.id.account3);
        submit(app.navigator.getCurrentDialog(), "dee@example.test", "deepass4");
        assertTrue(app.activity.getUser_2().isVerified());
        assertEquals("dee@example.test", app.activity.getUser_2().getEmail());
    }

    @Test
    public void aTurkishDeviceSignsUpAnAddressWithACapitalIAsItIs() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            showLoginAndTap(R.id.account4);
            submit(app.navigator.getCurrentDialog(), "IVY@Example.test", "ivypass7");
            assertTrue(app.activity.getUser_2().isVerified());
            // The stub service is asked directly for the new user's data by uuid; the answer is
            // markup text that is searched for the handle.
            String account = app.service.answer("getUserData", Collections.singletonMap("idList", app.activity.getUser_2().getUuid()));
            assertTrue(account, account.contains("<handle>ivy</handle>"));
        } finally {
            // The device locale is restored even on failure, so later tests do not run in Turkish.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aTurkishDeviceKeepsTheAddressSignedInWithACapitalIAsItIs() throws Exception {
        Map<String, String> account = new HashMap<>();
        account.put("email", "ivy@example.test");
        account.put("pass", "ivypass7");
        // The account is created at the service with a lowercase email before the app signs in
        // with mixed case.
        app.service.answer("addEditUser", account);
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            showLoginAndTap(R.id.account3);
            submit(app.navigator.getCurrentDialog(), "IVY@Example.test", "ivypass7");
            assertTrue(app.activity.getUser_2().isVerified());
            assertEquals("ivy@example.test", app.activity.getUser_2().getEmail());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void signInWithFacebookMakesAndSignsInAnAccountNamedAfterTheProviderUser() throws Exception {
        // account1 is the Facebook button; fb-ann signs in at the provider page.
        signInWith(R.id.account1, "fb-ann");
        assertNull(app.navigator.getCurrentDialog());
        assertTrue(app.activity.getUser_2().isVerified());
        assertEquals("AnnLee", app.activity.getUser_2().getScreenName());
        // After sign-in the side navigator hides its login entry and shows the profile entry.
        assertEquals(View.GONE, app.activity.findViewById(R.id.side_navigate_login).getVisibility());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.side_navigate_profile).getVisibility());
        assertTrue(app.service.answer("getUserData", Collections.singletonMap("idList", app.activity.getUser_2().getUuid()))
                .contains("<handle>AnnLee</handle>"));
    }

    @Test
    public void friendFinderListsTheFacebookFriendsWhoUseTheAppAndFollowsOne() throws Exception {
        signInWith(R.id.account1, "fb-ann");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://friendFinder?network=facebook"));
        // The deep link is handed to the app's URI parser as an incoming intent; after it settles,
        // the current fragment is the friend finder for Facebook.
        new TWUriParser(app.activity, link).parseIncomingIntent();
        settle();
        ListView list = ((FriendFinderActivity) app.navigator.getCurrentFragment()).getListView();
        assertEquals(4, list.getAdapter().getCount()); // the app's users, Bo; the other friends, Zed
        // Bo's row shows his app handle, "bo", in tw_user_name, while Zed's row at index 3 shows
        // the provider name in title.
        View bo = list.getAdapter().getView(1, null, list);
        assertEquals("bo", ((TextView) bo.findViewById(R.id.tw_user_name)).getText().toString());
        assertEquals("Zed", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.title)).getText().toString());
        // Inviting a friend who uses the app follows them; the service's "muses" list for the
        // signed-in user must then contain u-bo.
        bo.findViewById(R.id.invite).performClick();
        settle();
        Map<String, String> muses = new HashMap<>();
        muses.put("type", "muses");
        muses.put("uuid", app.activity.getUser_2().getUuid());
        assertTrue(app.service.answer("following", muses).contains("<uuid>u-bo</uuid>"));

        // Zed uses no app: inviting him opens Facebook's request dialog addressed to him.
        list.getAdapter().getView(3, null, list).findViewById(R.id.invite).performClick();
        // The invite click started an activity; its intent is taken from the shadow and carries
        // Zed's provider id.
        Intent invite = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals("fb-zed", invite.getStringExtra(FacebookInviteActivity.KEY_FRIEND_ID));
        // Robolectric does not run the started activity, so it is built by hand from that intent.
        FacebookInviteActivity facebook = Robolectric.buildActivity(FacebookInviteActivity.class, invite).setup().get();
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        // Dismissing the request dialog finishes the invite activity, as checked after settling.
        request.dismiss();
        settle();
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void aSecondFacebookSignInReturnsToTheAccountTheFirstMade() throws Exception {
        signInWith(R.id.account1, "fb-ann");
        String first = app.activity.getUser_2().getUuid();
        signInWith(R.id.account1, "fb-ann");
        assertTrue(app.activity.getUser_2().isVerified());
        // The second sign-in as the same provider user returns the same uuid, so no new account
        // was made.
        assertEquals(first, app.activity.getUser_2().getUuid());
        assertEquals("AnnLee", app.activity.getUser_2().getScreenName());
    }

    @Test
    public void aFailedSignInAtTheProviderPageLeavesTheUserSignedOutWithAnError() throws Exception {
        showLoginAndTap(R.id.account2);
        WebView view = providerPage();
        // The provider's redirect is fed straight to the web view client, here with an error
        // result instead of a sign-in.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gsapi://result/#error_description=403042+-+Invalid+login");
        settle();
        assertFalse(app.activity.getUser_2().isVerified());
        assertEquals(app.activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // The login dialog stays open after the error toast.
        assertTrue(app.navigator.getCurrentDialog() instanceof LoginDialogFragment);
    }

    @Test
    public void friendFinderOfAnOwnAccountLinksFacebookFirst() throws Exception {
        app.signIn("ada@example.test", "lovelace1");
        new TWUriParser(app.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://friendFinder?network=facebook")))
                .parseIncomingIntent();
        settle();
        // The own account is linked with fb-ann; its uuid stays u-ada rather than switching to
        // another account.
        signInAtProviderPage("fb-ann");
        assertEquals("u-ada", app.activity.getUser_2().getUuid());
        ListView list = ((FriendFinderActivity) app.navigator.getCurrentFragment()).getListView();
        assertEquals(4, list.getAdapter().getCount());
        Button bo = (Button) list.getAdapter().getView(1, null, list).findViewById(R.id.invite);
        // The friend finder now lists fb-ann's friends for the own account, and Bo's row offers
        // unfollow.
        assertEquals(app.activity.getString(R.string.listeners_btn_unfollow), bo.getText().toString());
    }

    /** My profile, its edit button, the logout row of the profile settings; returns the handle the profile showed. */
    private String signOutFromMyProfile() throws InterruptedException {
        // The profile fragment is shown directly through the navigator, not through the side menu.
        app.navigator.show(new ViewPagerFragmentProfile());
        settle();
        View profile = app.navigator.getCurrentFragment().getView();
        String shown = ((TextView) profile.findViewById(R.id.user_name)).getText().toString();
        profile.findViewById(R.id.edit).performClick();
        settle();
        // The logout row is found by its label text, not by a preference key.
        ProfileJobsTest.clickRow(((EditProfileFragment) app.navigator.getCurrentFragment()).getListView(),
                app.activity.getString(R.string.logout));
        settle();
        assertFalse(app.activity.getUser_2().isVerified());
        return shown;
    }

    /** Taps a social button of the login screen, then signs the provider's user in on its page. */
    private void signInWith(int button, String providerUser) throws InterruptedException {
        showLoginAndTap(button);
        signInAtProviderPage(providerUser);
    }

    /** The sign-in page the app opened: the provider's user signs in there. */
    private void signInAtProviderPage(String providerUser) throws InterruptedException {
        WebView view = providerPage();
        ShadowWebView shadow = Shadows.shadowOf(view);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, SocialProviders.signIn(shadow.getLastLoadedUrl(), providerUser));
        // Several settle passes are needed, because work queued during one pass gets its own run
        // in the next.
        for (int i = 0; i < 5; i++) {
            settle();
        }
    }

    /** The web view of the sign-in screen that the app opened last. */
    private WebView providerPage() {
        // getNextStartedActivity consumes the intent, so each call returns the next page the app
        // started.
        Intent page = Shadows.shadowOf(app.activity).getNextStartedActivity();
        GSWebViewActivity web = Robolectric.buildActivity(GSWebViewActivity.class, page).setup().get();
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        // The web view is taken as the last child of the content view.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The side navigator's login entry, then a button of the login screen it opens. */
    private void showLoginAndTap(int button) throws InterruptedException {
        app.activity.findViewById(R.id.side_navigate_login).performClick();
        settle();
        app.navigator.getCurrentDialog().getView().findViewById(button).performClick();
        settle();
    }

    /**
     * The create and sign-in forms share these field and button ids, so one helper serves both.
     */
    private static void submit(Fragment form, String email, String password) throws InterruptedException {
        ((EditText) form.getView().findViewById(R.id.user_email)).setText(email);
        ((EditText) form.getView().findViewById(R.id.user_password)).setText(password);
        form.getView().findViewById(R.id.user_login).performClick();
        settle();
    }
}
