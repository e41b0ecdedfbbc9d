/*
 * Drives profile features end to end against the local service. Each test starts from a
 * LauncherFixture signed in as ada, moves between screens through the navigator, clicks views or
 * injects activity results, waits with settle, and then checks both the UI and what the service
 * answers for the same data. The helpers read list rows by building each adapter view afresh,
 * click rows by their text, poll for the avatar, build scrobble events, and query cy's profile as
 * ada sees it, where is_muse tells whether a follow took. stopApp tears the fixture down after
 * every test.
 */
package com.pelvazo.lyricplayer.android.profile;

import static com.pelvazo.lyricplayer.android.profile.LauncherFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.listeners.EmailSearchResultsActivity;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.InviteActivity;
import com.pelvazo.lyricplayer.android.listeners.SongHistoryActivity;
import com.pelvazo.lyricplayer.android.photo_crop.CropImageGallery3D;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** Profiles from the launcher, signed in: one's own (what it shows, editing it with a new avatar, the old and then the new one shown, its songs played and top artists after two plays), following another user, finding one by e-mail from "Add friends" (the profile pager's invite page), and one's own empty fans list offering "Add friends". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    LauncherFixture app;

    @Before
    public void startApp() throws Exception {
        // A fresh fixture per test, so each test gets its own service and activity.
        app = new LauncherFixture();
        app.signIn("ada@example.test", "lovelace1");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    @Test
    public void myProfileShowsTheServiceCountsAndTakesANewMessageAndAvatar() throws Exception {
        Bitmap before = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888); // the photo I had, as uploadUserThumb's form carries it
        before.eraseColor(Color.BLUE);
        // The PNG bytes are used twice: inside the upload form given to the service and, decoded,
        // as the picture the profile must show.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        before.compress(Bitmap.CompressFormat.PNG, 100, png);
        java.util.Map<String, String> form = new java.util.HashMap<String, String>();
        form.put("tu", "u-ada");
        // ISO-8859-1 maps each byte value 0-255 to exactly one char, so the binary PNG goes into a
        // String without loss.
        form.put("multipart", "--b\r\nContent-Disposition: form-data; name=\"file\"\r\n\r\n"
                + new String(png.toByteArray(), StandardCharsets.ISO_8859_1) + "\r\n--b--\r\n");
        // Answers an uploadUserThumb request carrying this form as ada (tu is u-ada), so the
        // profile opened next has this blue photo to show.
        app.service.answer("uploadUserThumb", form);
        app.navigator.show(new ViewPagerFragmentProfile());
        settle();
        // sameAs compares size, config and every pixel, so the decoded PNG and the shown bitmap
        // must match exactly.
        assertTrue(profileShows(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())));
        View header = app.navigator.getCurrentFragment().getView();
        // The counts are compared as the exact text shown, against the service's data for ada.
        assertEquals("1", ((TextView) header.findViewById(R.id.muses_count)).getText().toString());
        assertEquals("3", ((TextView) header.findViewById(R.id.total_plays_count)).getText().toString());
        RoboMenu options = new RoboMenu(app.activity); // its overflow: the common menu's items, once
        app.activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, options);
        app.activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, options);
        // Counts visible settings items; exactly one is required, so a menu that adds the settings
        // item twice, or hides it, fails.
        int settings = 0;
        for (int i = 0; i < options.size(); i++) {
            settings += options.getItem(i).getItemId() == R.id.menu_settings && options.getItem(i).isVisible() ? 1 : 0;
        }
        assertEquals(1, settings);
        header.findViewById(R.id.edit).performClick();
        settle();
        EditProfileFragment edit = (EditProfileFragment) app.navigator.getCurrentFragment();

        clickRow(edit.getListView(), "Personal message");
        settle();
        // The message prompt is an AlertDialog held by a support DialogFragment; the text field
        // and the positive button are reached through that dialog.
        AlertDialog ask = (AlertDialog) ((DialogFragment) app.navigator.getCurrentDialog()).getDialog();
        ((EditText) ask.findViewById(R.id.text)).setText("Counting engines");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Checks the saved note at the service, not just on screen: ada's userProfile answer must
        // carry the new text in profile_note.
        assertTrue(app.service.answer("userProfile", java.util.Collections.singletonMap("profileUuid", "u-ada"))
                .contains("<profile_note>Counting engines</profile_note>"));

        // Saved, the editor went back to the profile. The avatar: the editor again, the photo picker,
        // then the square crop screen, then the upload.
        assertEquals(UserProfileActivity.class, app.navigator.getCurrentFragment().getClass());
        app.navigator.getCurrentFragment().getView().findViewById(R.id.edit).performClick();
        settle();
        edit = (EditProfileFragment) app.navigator.getCurrentFragment();
        // The change-photo row starts a chooser for a result; the test plays the picker's part by
        // returning the 120x80 file from photo().
        clickRow(edit.getListView(), app.activity.getString(R.string.change_photo));
        ShadowActivity host = Shadows.shadowOf(app.activity);
        Intent picker = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        host.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        assertEquals(CropImageGallery3D.class.getName(), cropIntent.getComponent().getClassName());
        // The crop activity is built on its own from the intent the app sent, and its save item is
        // fired directly; its result is then handed back to the launcher as if the crop screen had
        // finished.
        CropImageGallery3D crop = Robolectric.buildActivity(CropImageGallery3D.class, cropIntent).setup().get();
        RoboMenu menu = new RoboMenu(crop);
        crop.onCreateOptionsMenu(menu);
        crop.onOptionsItemSelected(menu.findItem(R.id.save));
        ShadowActivity cropped = Shadows.shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        host.receiveResult(cropIntent, cropped.getResultCode(), cropped.getResultIntent());
        settle();

        // The new avatar is fetched from the service at LARGE size; since photo() is 120x80, equal
        // width and height show the picture went through the square crop before upload.
        String url = app.activity.getPelvaZoProtocol().getAvatarUrl("u-ada", AvatarSize.LARGE);
        InputStream in = new URL(url).openStream();
        Bitmap avatar = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertTrue(profileShows(avatar)); // back on my profile, which asks for the new one (getProfilePic)
    }

    /** Whether my profile comes to show this picture (waited for, with a deadline). */
    private boolean profileShows(Bitmap picture) throws InterruptedException {
        // Up to 20 tries with a settle of about 1.5 s between them, so the picture has roughly 30
        // s to appear; the avatar view is looked up anew on each try, from whatever fragment is
        // current then.
        for (int i = 0; i < 20; i++) {
            Bitmap shown = ((RemoteImageView3) app.navigator.getCurrentFragment().getView().findViewById(R.id.user_avatar)).getBestBitmap();
            if (shown != null && shown.sameAs(picture)) {
                return true;
            }
            settle();
        }
        return false;
    }

    @Test
    public void followingAnotherUserFromTheirProfileLinkAndUnfollowing() throws Exception {
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://profile?handle=cy")));
        settle();
        UserProfileActivity other = (UserProfileActivity) app.navigator.getCurrentFragment();
        assertEquals("@cy", ((TextView) other.getView().findViewById(R.id.user_name)).getText().toString());
        Button follow = (Button) other.getView().findViewById(R.id.btn_follow_btn);
        assertEquals(app.activity.getString(R.string.listeners_btn_follow), follow.getText().toString());
        follow.performClick();
        settle();
        // After following, the service must report cy as a muse of ada.
        assertTrue(cyAsAdaSeesIt().contains("<is_muse>true</is_muse>"));

        // The label must now offer unfollowing, and a second click must undo the follow at the
        // service.
        follow = (Button) other.getView().findViewById(R.id.btn_follow_btn);
        assertEquals(app.activity.getString(R.string.listeners_btn_unfollow), follow.getText().toString());
        follow.performClick();
        settle();
        assertTrue(cyAsAdaSeesIt().contains("<is_muse>false</is_muse>"));
    }

    @Test
    public void topSongsChartOfAnotherUserFromTheirProfileMenu() throws Exception {
        UserProfileActivity other = new UserProfileActivity();
        // Opens bo's profile directly, with bo's id and handle as arguments, instead of through a
        // link.
        other.setArguments(new UserId("u-bo", "bo"));
        app.navigator.show(other);
        settle();
        // Fires the profile's top-songs menu item without going through a menu view.
        other.onTwMenuItemClicked(UserProfileActivity.MENU_TOP_SONGS);
        settle();
        TopSongsGridFragment chart = (TopSongsGridFragment) app.navigator.getCurrentFragment();
        ListView grid = chart.getListView();
        // The chart must list exactly one song, whose title and artist are read from a freshly
        // built row.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Port Of Call", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("The Loopbacks", ((TextView) row.findViewById(R.id.artist)).getText().toString());
    }

    @Test
    public void afterTwoPlaysSongsPlayedListsThemAndTopArtistsNamesTheirArtists() throws Exception {
        PelvaZoProtocol me = app.activity.getPelvaZoProtocol();
        // Uploads two plays straight through ScrobbleUploader with ada's user, key and secret, and
        // device-1 as the device.
        ScrobbleUploader.doUpload(app.activity, me, Arrays.asList(play("The Loopbacks", "Port Of Call"), play("Null Set", "Empty Rooms")),
                me.getUser(), me.getApiKey(), me.getApiSecret(), "device-1");
        // The profile loaded at sign-in is kept a minute (of the real clock): signed in again with the
        // kept profiles cleared, as after the songs' minutes, the app asks for it anew.
        app.activity.logoutUser();
        app.activity.getDataCache().getUserProfileCache().clearData();
        app.signIn("ada@example.test", "lovelace1");
        app.navigator.show(new ViewPagerFragmentProfile());
        settle();
        UserProfileActivity profile = (UserProfileActivity) app.navigator.getCurrentFragment();
        profile.getView().findViewById(R.id.btn_top_artists).performClick();
        settle();
        String artists = texts(profile.getListView());
        // Top artists must name both artists and no song title; the joined text is the assertion
        // message, so a failure shows what the list held.
        assertTrue(artists, artists.contains("The Loopbacks") && artists.contains("Null Set") && !artists.contains("Port Of Call"));

        profile.getView().findViewById(R.id.btn_total_plays).performClick();
        settle();
        SongHistoryActivity played = (SongHistoryActivity) app.navigator.getCurrentFragment();
        String songs = texts(played.getListView());
        // Songs played must list both titles.
        assertTrue(songs, songs.contains("Port Of Call") && songs.contains("Empty Rooms"));
    }

    @Test
    public void addFriendsFindsAUserByEmailAndFollowsThem() throws Exception {
        // Opens Add friends from the side navigation.
        app.activity.findViewById(R.id.side_navigate_add_friends).performClick();
        settle();
        InviteActivity invite = (InviteActivity) app.navigator.getCurrentFragment();
        ListView networks = (ListView) invite.getView().findViewById(R.id.network_list);
        ((EditText) networks.findViewById(R.id.edit_email)).setText("cy@example.test");
        networks.findViewById(R.id.btn_find).performClick();
        settle();
        ListView found = ((EmailSearchResultsActivity) app.navigator.getCurrentFragment()).getListView();
        // Waits up to 30 settles, about 45 s, for the search results' first row to be attached.
        for (int i = 0; i < 30 && found.getChildCount() == 0; i++) {
            settle();
        }
        assertEquals(1, found.getAdapter().getCount());
        // getChildAt gives the attached row, not a freshly built one, so the click below acts on
        // the view the screen shows and its label change can be watched.
        View row = found.getChildAt(0);
        assertEquals("cy", ((TextView) row.findViewById(R.id.name)).getText().toString());
        Button follow = (Button) row.findViewById(R.id.btn_follow);
        follow.performClick();
        String unfollow = app.activity.getString(R.string.listeners_btn_unfollow);
        // Polls up to 30 settles for the button's own text to switch to the unfollow label, then
        // checks the service.
        for (int i = 0; i < 30 && !unfollow.equals(follow.getText().toString()); i++) {
            settle();
        }
        assertEquals(unfollow, follow.getText().toString());
        assertTrue(cyAsAdaSeesIt().contains("<is_muse>true</is_muse>"));
        // Reopening cy's profile by link checks that the follow shows there too, and that the
        // other-user-following label is hidden.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://profile?handle=cy")));
        settle();
        View cy = app.navigator.getCurrentFragment().getView();
        assertEquals(unfollow, ((Button) cy.findViewById(R.id.btn_follow_btn)).getText().toString());
        assertEquals(View.GONE, cy.findViewById(R.id.other_user_following_label).getVisibility());
    }

    @Test
    public void ownEmptyFansListOffersInvitingFriendsAndTheInviteRowOpensAddFriends() throws Exception {
        app.navigator.show(new ViewPagerFragmentProfile());
        settle();
        app.navigator.getCurrentFragment().getView().findViewById(R.id.btn_fans).performClick();
        settle();
        FansActivity fans = (FansActivity) app.navigator.getCurrentFragment();
        assertEquals(View.VISIBLE, fans.getView().findViewById(R.id.friend_finder_placeholder).getVisibility());
        ListView prompt = (ListView) fans.getView().findViewById(R.id.empty_followers_list);
        // texts starts each row with a newline and follows each TextView's text with " | ": three
        // one-text rows A, B, C give "\nA | \nB | \nC | ", so the prompt must have exactly these
        // three rows in this order.
        assertEquals("\n" + app.activity.getString(R.string.no_followers_description_followers) + " | \nInvite friends | \nSee what is popular | ",
                texts(prompt));
        // Clicks the second row, "Invite friends", which must open InviteActivity.
        prompt.performItemClick(prompt.getChildAt(1), 1, 1);
        settle();
        assertEquals(InviteActivity.class, app.navigator.getCurrentFragment().getClass());
    }

    private static ScrobbleEvent play(String artist, String title) {
        Song song = new Song();
        song.artist = artist;
        song.title = title;
        // Only artist and title are set on the song; the other arguments are the same for both
        // plays.
        return new ScrobbleEvent(null, song, 0, "local", 30, 180000);
    }

    /** What a list's rows show, a line a row. */
    private static String texts(ListView list) {
        // Each row is built afresh with getView(i, null, list), so rows that are not on screen
        // count too.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), b.append('\n'));
        }
        return b.toString();
    }

    private static void texts(View view, StringBuilder b) {
        // Walks the view tree depth first; Buttons and EditTexts are TextViews and so add their
        // text, and any other leaf view adds nothing.
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    /** Clicks the profile settings row that shows this text. */
    static void clickRow(ListView list, String text) {
        // Each row must hold a TextView with id text; the first row whose text matches is clicked
        // with its position as both position and id, and no match fails the test naming the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private String cyAsAdaSeesIt() {
        java.util.Map<String, String> q = new java.util.HashMap<String, String>();
        q.put("profileUuid", "u-cy");
        // tu names ada as the viewer, so is_muse in the answer says whether ada follows cy.
        q.put("tu", "u-ada");
        return app.service.answer("userProfile", q);
    }

    public static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // 120 by 80, wider than tall, so a square avatar afterwards shows the crop changed its
        // shape.
        Bitmap wide = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
