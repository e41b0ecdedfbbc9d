/*
 * Checks AlbumArt.getAlbumArtLocally against a fake media store. AlbumsProvider is registered
 * under MediaStore.AUTHORITY and answers each query with the art path stored for the album id at
 * the end of the URI. picture writes a 40×30 red image as JPEG or PNG into a temporary folder, and
 * song builds a Song carrying the album id to look up. setUp empties the static map and registers
 * the provider again before each test.
 */
package com.pelvazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvazo.common.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Album art of a local song is looked up in the media store's albums table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtTest {
    /**
     * TemporaryFolder deletes the picture files after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The media store's albums: album id to the file of its art. */
    public static class AlbumsProvider extends ContentProvider {
        /**
         * Static so the tests can fill it from outside the provider; because it outlives each
         * test, setUp clears it.
         */
        static final Map<Long, String> ART = new HashMap<Long, String>();

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored. The id is parsed from the end of the URI,
         * and an unknown id gives an empty cursor that still has the ALBUM_ART column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART });
            if (ART.containsKey(ContentUris.parseId(uri))) {
                c.addRow(new Object[] { ART.get(ContentUris.parseId(uri)) });
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String picture(String name, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        // Quality 90 matters only for JPEG; the pixel size stays 40×30, which the found case
        // compares.
        b.compress(format, 90, out);
        out.close();
        return f.getAbsolutePath();
    }

    private static Song song(int albumId) {
        Song s = new Song();
        s.artist = "Artist";
        s.album = "Album " + albumId;
        s.album_id = albumId;
        return s;
    }

    @Before
    public void setUp() {
        AlbumsProvider.ART.clear();
        // Registering under MediaStore.AUTHORITY routes the media-store queries of the code under
        // test to AlbumsProvider.
        Robolectric.setupContentProvider(AlbumsProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void theMediaStoreArtOfTheAlbumIsFound() throws Exception {
        AlbumsProvider.ART.put(5L, picture("cover.jpg", Bitmap.CompressFormat.JPEG));
        // Album id 5 matches the map key, so the provider returns the JPEG path and the decoded
        // bitmap keeps its 40 by 30 size.
        Bitmap art = AlbumArt.getAlbumArtLocally(RuntimeEnvironment.getApplication(), song(5), AlbumArt.CACHE_POSTFIX_THUMB);
        assertEquals(40, art.getWidth());
        assertEquals(30, art.getHeight());
    }

    @Test
    public void noArtOrArtThatIsNoJpegGivesNothing() throws Exception {
        // Album 6 has no row, so the cursor is empty and the result is null; album 7 has a row
        // that points at a PNG, and that too is expected to give null.
        assertNull(AlbumArt.getAlbumArtLocally(RuntimeEnvironment.getApplication(), song(6), AlbumArt.CACHE_POSTFIX_THUMB));
        AlbumsProvider.ART.put(7L, picture("cover.png", Bitmap.CompressFormat.PNG));
        assertNull(AlbumArt.getAlbumArtLocally(RuntimeEnvironment.getApplication(), song(7), AlbumArt.CACHE_POSTFIX_THUMB));
    }
}
