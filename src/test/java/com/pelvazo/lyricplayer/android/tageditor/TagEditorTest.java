/*
 * Writes small MP3 files that carry no tag and checks saving and reading tags through TagEditor,
 * as well as collecting genres through GenresScanner. saveTag takes a path, a MediaInfo and an
 * EditableItem that selects which fields are written, and results are read back with
 * getTagsFromFile and GetGenre. The tests check trimmed values under SET_SONG, the merging of an
 * album's genres, the unknown text for an artist without songs, and which fields SET_ARTIST writes
 * and which it leaves out. They also check that an empty path makes the save return false.
 */
package com.pelvazo.lyricplayer.android.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.tageditor.common.GenresScanner;
import com.pelvazo.lyricplayer.android.tageditor.common.MediaInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;

import entagged.audioformats.Tag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Tags of a real MP3 file, written and read back through entagged. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A machine as CI leaves it: entagged's catalogue folder (under the user's home) holds nothing yet. */
    @org.junit.BeforeClass
    public static void newHome() throws IOException {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
    }

    /** Writes 40 silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), with no tag yet. */
    static File writeMp3(File file) throws IOException {
        // Each frame is a zero-filled buffer whose first four bytes form a frame header; it is
        // written 40 times with no tag, so the first save has to add one.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x00;
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 40; i++) {
            out.write(frame);
        }
        out.close();
        return file;
    }

    @Test
    public void savedTagsAreReadBackFromTheFile() throws IOException {
        String path = writeMp3(folder.newFile("song.mp3")).getPath();
        MediaInfo info = new MediaInfo();
        // The title is set with leading and trailing spaces but reads back as 'Night Drive', which
        // shows that saving trims it.
        info.setSong("  Night Drive ");
        info.setArtist("The Examples");
        info.setAlbum("Roads");
        info.setGenre("Rock");
        // The year is set as an int and reads back as the string '1999'.
        info.setYear(1999);
        info.setSongTrack(3);

        // Under the SET_SONG mask, title, artist, album, year and genre all reach the file, as the
        // reads below show.
        assertTrue(TagEditor.saveTag(path, info, MediaInfo.EditableItem.SET_SONG, null));

        Tag tag = TagEditor.getTagsFromFile(path);
        assertEquals("Night Drive", tag.getFirstTitle());
        assertEquals("The Examples", tag.getFirstArtist());
        assertEquals("Roads", tag.getFirstAlbum());
        assertEquals("1999", tag.getFirstYear());
        assertEquals("Rock", TagEditor.GetGenre(path));
    }

    @Test
    public void anAlbumsGenresAreReadFromItsSongsTags() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        // Four tracks of one album with genres Rock, Jazz, Rock and empty; the expected 'Rock |
        // Jazz' shows that duplicates are dropped, the blank is skipped and first-seen order is
        // kept.
        String[] genres = {"Rock", "Jazz", "Rock", ""};
        long albumId = 0;
        for (int i = 0; i < genres.length; i++) {
            String path = writeMp3(folder.newFile("track" + i + ".mp3")).getPath();
            MediaInfo info = new MediaInfo();
            info.setGenre(genres[i]);
            // The save uses SET_ARTIST, which the last test shows still writes the genre.
            TagEditor.saveTag(path, info, MediaInfo.EditableItem.SET_ARTIST, null);
            long id = store.addSong("Track " + i, "The Examples", "Roads", path);
            // All four tracks share artist and album, so the album id of the last one is the album
            // of every track.
            albumId = store.albumIdOf(id);
        }
        GenresScanner scanner = new GenresScanner(RuntimeEnvironment.getApplication(), GenresScanner.GENRES_ALBUM);
        // The scanner runs with the album id, and get waits at most 10 seconds for its genres.
        scanner.execute((int) albumId);
        assertEquals("Rock | Jazz", GenresScanner.getGenresAsString(scanner.get(10, TimeUnit.SECONDS)));

        GenresScanner none = new GenresScanner(RuntimeEnvironment.getApplication(), GenresScanner.GENRES_ARTIST);
        // 424242 is an artist id with no songs in the store, so the result is the app's 'unknown'
        // text.
        none.execute(424242);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown),
                GenresScanner.getGenresAsString(none.get(10, TimeUnit.SECONDS)));
    }

    @Test
    public void onlyTheMaskedFieldsAreWrittenAndNoPathFails() throws IOException {
        String path = writeMp3(folder.newFile("album.mp3")).getPath();
        MediaInfo info = new MediaInfo();
        info.setSong("Not written");
        // The artist is the media store's unknown string, and the artist tag reads back as empty.
        info.setArtist(android.provider.MediaStore.UNKNOWN_STRING);
        info.setGenre("Jazz");
        assertTrue(TagEditor.saveTag(path, info, MediaInfo.EditableItem.SET_ARTIST, null));
        Tag tag = TagEditor.getTagsFromFile(path);
        assertEquals("", tag.getFirstTitle());
        assertEquals("", tag.getFirstArtist());
        assertEquals("Jazz", tag.getFirstGenre());

        // With an empty path saveTag returns false.
        assertFalse(TagEditor.saveTag("", info, MediaInfo.EditableItem.SET_SONG, null));
    }
}
