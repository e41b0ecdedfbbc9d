/*
 * showVideoScreen starts the lyric service and repoints the URL holders at it. It then starts the
 * app with the player service bound and registers media info for the video URL. Finally it shows
 * LyricFullScreenVideoActivity with the arguments its launch builds. Two tests run that screen on
 * the looper clock: a tap after the countdown must mark lyric row 1, and the progress slider must
 * move. The other two use VideoPlayer and MediaPlayer directly: a pause before the video is
 * prepared must still hold afterwards, and a 0 by 0 size report must leave the surface at
 * MATCH_PARENT width.
 */
package com.pelvazo.lyricplayer.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvazo.common.media.VideoPlayer;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.android.views.LyricListView;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Lyrics synced over a video: the screen counts down, plays the video, and each tap stamps the next
 * lyric line at the video's position (the video itself can't decode here: Robolectric's media
 * player reports its position as the clock runs).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLyricsSyncTest {

    private static LyricFullScreenVideoActivity showVideoScreen(LyricServiceStandIn service) throws Exception {
        // The property is set before the URL holders are repointed and before the app starts.
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        // The URL holders keep an earlier test's port otherwise (the class's tests share one JVM).
        ServiceHost.pointAt(com.pelvazo.common.twapi.UrlServiceApi.class, ApiUrls.class, UrlServiceApi.class);
        MainTabbedActivity activity = NowPlayingScreenTest.startApp(); // the screen starts once the player service is bound
        Video video = new Video("The Loopbacks", "Home Address");
        // Both quality URLs are the same, so whichever one the screen picks has media info
        // registered.
        video.hq_url = video.lq_url = "http://127.0.0.1/home-address.mp4";
        // Robolectric's media player plays only sources it has info for: here 60000 ms long with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.lq_url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Bundle args = new Bundle(); // as LyricFullScreenVideoActivity.launch builds it
        args.putInt("mode", 1);
        args.putParcelable(LyricFullScreenVideoActivity.KEY_VIDEO, video);
        args.putParcelable("song", new Song(video));
        LyricFullScreenVideoActivity screen = new LyricFullScreenVideoActivity();
        screen.setArguments(args);
        // The screen is shown through the navigator, and settle lets it attach and build its
        // views.
        activity.getScreenNavigator().show(screen);
        NowPlayingScreenTest.settle();
        return screen;
    }

    @Test
    public void aTapDuringTheVideoMarksTheNextLyricLine() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        try {
            LyricFullScreenVideoActivity screen = showVideoScreen(service);
            assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.video).getVisibility());

            // Fifty 100 ms advances move the looper clock 5 s, covering the countdown and the
            // start of playback.
            for (int i = 0; i < 50; i++) { // the countdown, then the video plays
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            LyricListView lyrics = (LyricListView) screen.getView().findViewById(R.id.lyric_view);
            long t = SystemClock.uptimeMillis();
            // Down and up at the same time and point form a single tap on the lyric view.
            lyrics.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            lyrics.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
            ListView list = (ListView) lyrics.findViewById(android.R.id.list);
            // Passing null as the convert view makes the adapter build a fresh row for position 1,
            // showing its current sync state.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.sync_selection).getVisibility());
        } finally {
            service.stop();
        }
    }

    @Test
    public void pausingWhileTheVideoLoadsLeavesItPausedWhenReady() {
        final String url = "http://127.0.0.1/home-address.mp4";
        // The same URL is registered with no preparation delay, so preparing completes on the next
        // looper run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        VideoPlayer player = new VideoPlayer(app, new SurfaceView(app));
        player.load(new VideoPlayer.VideoUrlProvider() {
            public boolean isAsynchronous() { return false; }
            public String getVideoUrl() { return url; }
        });
        // pause is called before the looper has run, so preparing has not completed, and the state
        // must stay PAUSED once it does.
        player.pause(); // the screen pauses before the video is ready
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoPlayer.State.PAUSED, player.getState().getState());
    }

    @Test
    public void aVideoOfNoKnownSizeKeepsItsSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surface = new SurfaceView(activity);
        surface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null player and a 0 by 0 size reach both player classes, and the surface must keep its
        // MATCH_PARENT width.
        new VideoPlayer(activity, surface).onVideoSizeChanged(null, 0, 0); // as reported for a stream with no picture
        new com.pelvazo.lyricplayer.android.common.MediaPlayer(activity, surface).onVideoSizeChanged(null, 0, 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);
    }

    @Test
    public void theProgressBarFollowsThePlayingVideo() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        try {
            LyricFullScreenVideoActivity screen = showVideoScreen(service);
            // 150 advances of 100 ms move the clock 15 s, the countdown plus about ten seconds of
            // video.
            for (int i = 0; i < 150; i++) { // the countdown, then about ten seconds of the video
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            HorizontalSlider progress = (HorizontalSlider) screen.getView().findViewById(R.id.progress);
            // Any progress above 0 shows the slider follows the player's position.
            assertTrue(progress.getProgress() > 0);
        } finally {
            service.stop();
        }
    }
}
