/*
 * Renders lyric art through RenderEngine and checks the result. A red 600x600 photo with one text
 * line goes through the inverting filter and the as-is filter. The inverting filter's output is
 * checked by pixel colour, by finding the drawn text, and after saving and reading back the file.
 * Art with nothing set renders to null. The sepia-noise filter is checked on a green bitmap, and
 * every FilterType is built by FilterFactoryImpl and checked for matching type and kept size.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.impl.FilterFactoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Lyric art: a photo with a lyric line laid on it through a filter, rendered and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderEngineTest {

    /**
     * Writes a 600x600 solid red PNG to the cache directory and builds art with one line at (240,
     * 300) over it, using the given filter.
     */
    private static LyricArt artOnRedPhoto(FilterType filter) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        LyricArt art = new LyricArt();
        art.setImageOriginalUri(Uri.fromFile(photo).toString());
        ArtText line = new ArtText();
        line.setText("HELLO HELLO");
        line.setPos(240, 300);
        art.setLines(Collections.singletonList(line));
        art.getFilterDesc().setType(filter);
        return art;
    }

    @Test
    public void photoWithLyricLineThroughFilterIsRenderedAndSaved() throws Exception {
        RenderEngine engine = new RenderEngine(RuntimeEnvironment.getApplication(), artOnRedPhoto(FilterType.JHLABS_INVERT));
        engine.render();
        Bitmap result = engine.getResult();

        // The 600x600 photo comes out 480x480.
        assertEquals(480, result.getWidth());
        assertEquals(480, result.getHeight());
        // the inverting filter turned the red photo cyan; the white line is drawn over it
        assertEquals(Color.CYAN, result.getPixel(20, 20));
        // Scans x 120 to 359 and y 300 to 359 and stops at the first pixel that is not cyan, which
        // can only be text.
        boolean textDrawn = false;
        for (int x = 120; x < 360 && !textDrawn; x++)
            for (int y = 300; y < 360 && !textDrawn; y++)
                textDrawn = result.getPixel(x, y) != Color.CYAN;
        assertTrue(textDrawn);

        // saveImage returns the file's path; decoding it back checks the stored size and colour,
        // not just the in-memory bitmap.
        String path = engine.saveImage(result);
        assertNotNull(path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(480, saved.getWidth());
        assertEquals(Color.CYAN, saved.getPixel(20, 20));
    }

    @Test
    public void asIsFilterKeepsThePhotoAndNothingToRenderGivesNoResult() throws Exception {
        RenderEngine engine = new RenderEngine(RuntimeEnvironment.getApplication(), artOnRedPhoto(FilterType.ASIS));
        engine.render();
        assertEquals(Color.RED, engine.getResult().getPixel(20, 20));

        // LyricArt with no photo and no lines renders to a null result.
        RenderEngine empty = new RenderEngine(RuntimeEnvironment.getApplication(), new LyricArt());
        empty.render();
        assertNull(empty.getResult());
    }

    @Test
    public void sepiaNoiseTonesAGreenPhotoWarm() {
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Bitmap out = new FilterFactoryImpl().createFilter(FilterType.JHLABS_SEPIA_NOISE).execute(green, null);
        // Sums red over all 40 x 30 = 1200 pixels, so red / 1200 is the mean red value.
        long red = 0;
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++)
                red += Color.red(out.getPixel(x, y));
        // sepia takes 0.769 of green into red: about 196 before the grain
        assertTrue("mean red " + red / 1200, red / 1200 > 150);
    }

    @Test
    public void everyFilterTypeIsBuiltAndKeepsTheSizeAndAnInvalidSourceComesBack() {
        FilterFactoryImpl factory = new FilterFactoryImpl();
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 120, 40));
        // Each type must report itself through getType and keep the 40x30 size.
        for (FilterType type : FilterType.values()) {
            Filter filter = factory.createFilter(type);
            assertEquals(type, filter.getType());
            Bitmap out = filter.execute(source, null);
            assertEquals(type.name(), 40, out.getWidth());
            assertEquals(type.name(), 30, out.getHeight());
        }
        assertNull(factory.createFilter(null));
        // A recycled source cannot be filtered; the inverting filter returns it as given.
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        assertEquals(recycled, factory.createFilter(FilterType.JHLABS_INVERT).execute(recycled, null));
    }
}
