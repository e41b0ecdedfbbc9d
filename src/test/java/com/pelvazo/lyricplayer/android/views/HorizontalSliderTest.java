/*
 * Inflates songid_view into a bare Robolectric activity at a fixed 400 by 700 pixels. It then
 * checks the progressbar slider in two ways: by rendering it to a bitmap with native graphics and
 * sampling pixel colours, and by feeding it MotionEvents. The steps run in order on one slider, so
 * each check starts from the progress the step before it left.
 */
package com.pelvazo.lyricplayer.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The progress slider of the Song ID screen (layout songid_view): drawn, and seeking by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorizontalSliderTest {

    /**
     * Expected ARGB colours of the track and progress drawables. The comparison is on exact ints,
     * so a colour change in either drawable fails the test.
     */
    private static final int TRACK = 0xff265584;    // bg_nowplaying_slider
    private static final int PROGRESS = 0xff2e6e80; // bg_nowplaying_play_progress

    private static HorizontalSlider showSongIdLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.songid_view);
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 400x700 so the slider gets a real width;
        // at width 0, Bitmap.createBitmap in draw would throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 700);
        return (HorizontalSlider) activity.findViewById(R.id.progressbar);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static MotionEvent touch(int action, float x) {
        // Down time and event time are both now, y is fixed at 5 and metaState is 0, so only the
        // action and x vary.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
    }

    @Test
    public void progressIsDrawnUpToItsShareOfTheTrackAndATouchSeeks() {
        HorizontalSlider slider = showSongIdLayout();
        assertEquals(400, slider.getWidth());
        assertTrue(slider.getHeight() > 0);

        slider.setShowThumb(false);
        slider.setProgress(50);
        int middle = slider.getHeight() / 2;
        Bitmap half = draw(slider);
        // Progress 50 of a maximum of 100 covers about half of the 400-pixel width, roughly x 0 to
        // 200; x 100 falls in the progress colour and x 300 in the track colour.
        assertEquals(PROGRESS, half.getPixel(100, middle));
        assertEquals(TRACK, half.getPixel(300, middle));

        // values past the ends are held to 0..max
        slider.setProgress(250);
        assertEquals(100, slider.getProgress());
        // Once progress is held at 100 it reaches the end of the track, so even x 390 shows the
        // progress colour.
        assertEquals(PROGRESS, draw(slider).getPixel(390, middle));

        // with the thumb shown, a touch moves the progress there and tells the listener
        slider.setShowThumb(true);
        final long[] told = {-1};
        slider.setOnProgressTouchEventListener(new HorizontalSlider.OnProgressTouchEvent() {
            public void onProgressMouseEvent(View v, MotionEvent evt, long progress) {
                told[0] = progress;
            }
        });
        assertTrue(slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
        // x 100 of 400 is about a quarter, so the progress is near 25; the 20..30 window allows a
        // few units either way.
        assertTrue(slider.getProgress() > 20 && slider.getProgress() < 30);
        assertEquals(slider.getProgress(), told[0]);

        // a slider that is not seekable leaves the progress alone
        slider.setSeekable(false);
        // Taken, x 350 would give a progress of about 87, so a false return and a progress still
        // under 30 show the touch was ignored.
        assertFalse(slider.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 350)));
        assertTrue(slider.getProgress() < 30);
    }
}
