package com.pelvazo.lyricplayer.android.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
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
import org.robolectric.fakes.RoboMenuItem;

/** The dialogs that screens open, each shown through the launcher's screen navigator. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private LyricServiceStandIn service;
    private MainTabbedActivity activity;
    /**
     * The launched activity's navigator, taken after settling; most tests show dialogs and look up
     * the current one through it.
     */
    private ScreenNavigator navigator;

    @Before
    public void startApp() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        // The URL that start returns becomes the ServiceHost property before pointAt is called
        // with the API classes.
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
        Application app = RuntimeEnvironment.getApplication();
        // The flag is committed synchronously, before the launcher activity is built.
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (MainTabbedActivity) Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup().get();
        settle();
        navigator = activity.getScreenNavigator();
    }

    @After
    public void stopService() {
        // Logging out in teardown undoes any sign-in a test made, such as the login test's.
        activity.logoutUser();
        System.clearProperty(ServiceHost.PROPERTY);
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
        service.stop();
    }

    @Test
    public void networkErrorDialogOffersRetryAndCloses() throws Exception {
        Fragment home = navigator.getCurrentTopLevelFragment();
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        // An empty bundle is passed, and the dialog is shown for a result with the current
        // top-level fragment as its target.
        dialog.setArgumentsForRetryCancel(new Bundle());
        navigator.showForResult(dialog, home, 5);
        settle();

        assertSame(dialog, navigator.getCurrentDialog());
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals(activity.getString(R.string.communications_error),
                Shadows.shadowOf(shown).getMessage().toString());
        Button retry = shown.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        assertEquals(activity.getString(R.string.cancel),
                shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Retry closes the dialog, so after settling the navigator has no current dialog.
        retry.performClick();
        settle();
        assertNull(navigator.getCurrentDialog());
    }

    @Test
    public void yesNoConfirmationIgnoresBackAndClosesOnNo() throws Exception {
        DialogConfirmation dialog = new DialogConfirmation();
        dialog.setArgumentsForYesNo(null, R.string.discard_share, R.string.discard_share_message, false);
        navigator.showForResult(dialog, navigator.getCurrentTopLevelFragment(), 6);
        settle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertEquals(activity.getString(R.string.discard_share_message), Shadows.shadowOf(shown).getMessage().toString());
        assertEquals(activity.getString(R.string.yes), shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Back pressed on the dialog: its key hook (DialogKeyListener) hands it on, the dialog ignores it
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The up event completes the press, and the dialog must still be current afterwards, since
        // here only No closes it.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertSame(dialog, navigator.getCurrentDialog());
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(navigator.getCurrentDialog());
    }

    @Test
    public void newPlaylistDialogHandsOnTheTypedName() throws Exception {
        final String[] created = {null};
        // The callback is handed over through the static display call before the dialog is
        // created, and the dialog built next still delivers to it.
        CreatePlaylistDialog.display(new CreatePlaylistDialog.OnCreatePlaylist() {
            public void createPlaylist(String name) {
                created[0] = name;
            }
        });
        CreatePlaylistDialog dialog = new CreatePlaylistDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.new_playlist), Shadows.shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.text1)).setText("Road trip");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Road trip", created[0]);
        // OK both passes the typed name on and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void loginDialogSignsInWithAPelvazoAccountAndCloses() throws Exception {
        LoginDialogFragment dialog = new LoginDialogFragment();
        // The null is cast so that the overload taking an analytics screen is chosen.
        dialog.setArguments((TwAnalyticScreen) null);
        navigator.show(dialog);
        settle();

        assertSame(dialog, navigator.getCurrentDialog());
        Button pelvazo = (Button) dialog.getView().findViewById(R.id.account3);
        assertEquals(activity.getString(R.string.pelvazo), pelvazo.getText().toString());
        // Choosing the account button replaces the chooser with the login screen as the
        // navigator's current dialog, which is checked by class name.
        pelvazo.performClick();
        settle();
        Fragment login = navigator.getCurrentDialog();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.UserLoginActivity", login.getClass().getName());

        ((EditText) login.getView().findViewById(R.id.user_email)).setText("ada@example.test");
        ((EditText) login.getView().findViewById(R.id.user_password)).setText("lovelace1");
        login.getView().findViewById(R.id.user_login).performClick();
        settle();
        assertNull(navigator.getCurrentDialog());
        assertEquals("ada@example.test", activity.getUser_2().getEmail());
    }

    @Test
    public void addToPlaylistFromASongsMenuListsThePlaylistsAndAddsTheSongToThePickedOne() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        long song = store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Road trip");
        Uri roadTrip = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        // startUpdate runs after both inserts, so the library update begins with the song and the
        // playlist in place.
        activity.getDataCache().getLibraryDataManager().startUpdate();
        navigator.show(new ViewPagerFragmentMyMusic());
        settle();
        // The songs page is found by its tag, view_page_3, once the music pager has settled.
        SongsListActivity songs = (SongsListActivity) activity.getSupportFragmentManager().findFragmentByTag("view_page_3");
        ListView list = songs.getListView();
        // Position getHeaderViewsCount() is the first song past any header rows. Clicking its
        // extra button and then selecting context item 1 opens the playlist picker.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.extra_btn).performClick();
        activity.onContextItemSelected(new RoboMenuItem(1));
        settle();

        DialogSelectPlaylist dialog = (DialogSelectPlaylist) navigator.getCurrentDialog();
        ListView choices = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // The picker lists a new-playlist entry first and then the existing playlists, so one
        // playlist gives two rows.
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals(activity.getString(R.string.new_playlist), text(choices, 0));
        assertEquals("Road trip", text(choices, 1));
        // Position 1 is "Road trip"; picking it closes the picker and adds the song.
        choices.performItemClick(null, 1, 1);
        settle();
        assertNull(navigator.getCurrentDialog());
        // The playlist's members are read back by the id parsed from its insert URI, and the first
        // member's audio_id must be the song's id.
        Cursor members = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri(
                "external", ContentUris.parseId(roadTrip)), new String[] {"audio_id"}, null, null, null);
        assertTrue(members.moveToFirst());
        assertEquals(song, members.getLong(0));
    }

    /**
     * Renders a fresh row for the position and returns the text of its text1 view.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Fifteen rounds of idling and a 100 ms sleep give other threads about 1.5 seconds to post
     * work. The final idle runs whatever the last sleep let in.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
