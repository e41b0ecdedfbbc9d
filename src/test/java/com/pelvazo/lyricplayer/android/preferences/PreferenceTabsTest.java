/*
 * Drives the legacy settings host, whose LocalActivityManager runs each tab as an embedded
 * activity, through tab buttons and preference rows. start() first patches ActivityThread's system
 * context, sets the SIM state, builds the host and runs the main looper. tab() reads the current
 * embedded activity, gives its shadow the host as parent and runs the looper again. clickRow()
 * clicks a preference by key. Together they check which activity each tab shows, that a signed-out
 * user on the accounts tab lands on the login even across a pause and resume, and that a settings
 * checkbox is persisted.
 */
package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.TabbedLoginActivity;
import com.pelvazo.lyricplayer.android.preferences.accounts.AccountsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The legacy settings host, started from its manifest entry, shows its settings tab. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTabsTest {

    @Test
    public void theAccountsTabSendsAUserNotSignedInToTheLoginAndTheNotificationEntryOpensItsSettings() throws Exception {
        PreferenceTabsActivity host = start();
        host.findViewById(R.id.minorTab3).performClick();
        // tab() takes the activity before it runs the looper, so it still returns
        // AccountsActivity. During that looper run the accounts tab's check finishes, and the next
        // read of the current activity finds the login.
        assertEquals(AccountsActivity.class, tab(host).getClass());
        assertEquals(TabbedLoginActivity.class, host.getLocalActivityManager().getCurrentActivity().getClass());

        host.findViewById(R.id.minorTab1).performClick();
        // The first minor tab shows a preference screen whose "notification" row replaces the
        // current tab with NotificationSettingsActivity.
        clickRow((PreferenceActivity) tab(host), "notification");
        assertEquals(NotificationSettingsActivity.class, tab(host).getClass());
    }

    @Test
    public void theAccountsTabPausedBeforeItsCheckEndsStillSendsAUserNotSignedInToTheLogin() throws Exception {
        PreferenceTabsActivity host = start();
        host.findViewById(R.id.minorTab3).performClick();
        // the screen goes off and on again before the background check has answered
        host.getLocalActivityManager().dispatchPause(false);
        host.getLocalActivityManager().dispatchResume();
        // tab() runs the looper after the resume, which gives the pending check its chance to
        // answer, and the current activity is then the login.
        assertEquals(AccountsActivity.class, tab(host).getClass());
        assertEquals(TabbedLoginActivity.class, host.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void theSettingsTabIsShownAndASettingChangedThereIsStored() throws Exception {
        PreferenceTabsActivity host = start();
        Activity tab = tab(host);
        assertEquals(CustomPreferencesActivity.class, tab.getClass());

        Application app = RuntimeEnvironment.getApplication();
        // The auto-hide setting starts on, so clicking its row must store off.
        assertTrue(new PreferenceTools(app).isAutoHideNoLyrics());
        clickRow((PreferenceActivity) tab, "hide_no_lyrics");
        assertFalse(new PreferenceTools(app).isAutoHideNoLyrics());
    }

    /**
     * The host's LocalActivityManager starts its tabs through ActivityThread, which asks the system
     * context (none under Robolectric) whether the intent is an SDK sandbox one: it gets a context
     * whose package manager names no sandbox package.
     */
    static void givesTheTabHostASystemContext(Application app) throws Exception {
        // A package context of the app's own package stands in as the system context; its package
        // manager field is replaced below.
        Context system = app.createPackageContext(app.getPackageName(), 0);
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        Object robolectricPm = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "getPackageManager");
        // Every IPackageManager call except the sandbox-name query is forwarded reflectively to
        // Robolectric's own package manager.
        Object pm = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm}, (proxy, method, args) ->
                "getSdkSandboxPackageName".equals(method.getName()) ? "" : method.invoke(robolectricPm, args));
        // ApplicationPackageManager's constructor is not public, so it is fetched by its parameter
        // types and made accessible.
        Constructor<?> apm = Class.forName("android.app.ApplicationPackageManager")
                .getDeclaredConstructor(Class.forName("android.app.ContextImpl"), ipm);
        apm.setAccessible(true);
        ReflectionHelpers.setField(system, "mPackageManager", apm.newInstance(system, pm));
        // From here on, ActivityThread answers getSystemContext() with the patched context instead
        // of having none.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", system);
    }

    private static PreferenceTabsActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before the host is built, because setup() already starts the first tab
        // through ActivityThread.
        givesTheTabHostASystemContext(app);
        // A phone without a SIM card (the state is shared by every context's TelephonyManager).
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PreferenceTabsActivity host = Robolectric.buildActivity(PreferenceTabsActivity.class,
                new Intent(app, PreferenceTabsActivity.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Searches the list in order and clicks the first row whose key matches, then returns. Every
     * adapter item must be an android.preference.Preference, or the cast fails. If no row has the
     * key, an AssertionError names the key.
     */
    private static void clickRow(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * The host's current tab, with its parent known to Robolectric's activity shadow (which
     * answers getParent() from its own field), then the main looper run.
     */
    private static Activity tab(PreferenceTabsActivity host) {
        // The activity is read before the looper runs, so a tab that replaces itself during that
        // run is still the one returned.
        Activity tab = host.getLocalActivityManager().getCurrentActivity();
        Shadows.shadowOf(tab).setParent(host);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }
}
