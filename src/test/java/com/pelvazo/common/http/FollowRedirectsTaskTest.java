/*
 * Runs a JDK HttpServer on a free loopback port whose handler records each path and answers it
 * with a 302, then shows DialogFollowRedirects in a running app with a link to that server. One
 * chain ends at an app link, which must close the dialog and open the settings screen. The other
 * loops between two paths, which must close the dialog and leave the current screen as it was.
 */
package com.pelvazo.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;

import com.pelvazo.common.testutil.RunningApp;
import com.pelvazo.lyricplayer.android.common.DialogFollowRedirects;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shortened link: its redirects are followed on 127.0.0.1 until an address of the site, which then opens. */
@RunWith(RobolectricTestRunner.class)
public class FollowRedirectsTaskTest {

    private RunningApp app;
    private HttpServer shortener;
    private String base;
    /**
     * Synchronized because the handler adds paths from the server's own thread while the test
     * reads the list.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private ScreenNavigator navigator;

    @Before
    public void startApp() throws Exception {
        shortener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 asks for any free port, so the base address is built from the port actually
        // bound.
        base = "http://127.0.0.1:" + shortener.getAddress().getPort();
        // /a -> /b -> the app's settings link; /loop1 <-> /loop2 forever.
        shortener.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            String next = path.equals("/a") ? base + "/b"
                    : path.equals("/b") ? "pelvazo://settings?via=music-site.example"
                    : path.equals("/loop1") ? base + "/loop2" : base + "/loop1";
            exchange.getResponseHeaders().set("Location", next);
            // A length of -1 sends the redirect with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        shortener.start();
        app = new RunningApp();
        navigator = app.activity.getScreenNavigator();
    }

    @After
    public void stop() {
        shortener.stop(0);
        app.stop();
    }

    private DialogFollowRedirects open(String path) throws Exception {
        DialogFollowRedirects dialog = new DialogFollowRedirects();
        dialog.setArguments(base + path);
        navigator.show(dialog);
        // Settling lets the dialog follow the chain before the asserts run.
        RunningApp.settle();
        return dialog;
    }

    @Test
    public void theRedirectsAreFollowedToTheAppLinkThatOpens() throws Exception {
        open("/a");

        // The app link is not fetched, so only two paths reach the server.
        assertEquals("[/a, /b]", asked.toString());
        assertNull(navigator.getCurrentDialog());
        Fragment shown = navigator.getCurrentTopLevelFragment();
        assertEquals("com.pelvazo.lyricplayer.android.preferences.PreferencesFragmentCompat", shown.getClass().getName());
    }

    @Test
    public void aRedirectLoopStopsAndOpensNothing() throws Exception {
        Fragment home = navigator.getCurrentTopLevelFragment();
        open("/loop1");

        // Following stops after the third request, which is the second visit to /loop1.
        assertEquals("[/loop1, /loop2, /loop1]", asked.toString());
        assertNull(navigator.getCurrentDialog());
        assertSame(home, navigator.getCurrentTopLevelFragment());
    }
}
