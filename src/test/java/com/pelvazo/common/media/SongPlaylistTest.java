/*
 * Checks SongPlaylist on a three-song queue at position 0. The tests cover the position
 * moveToNextPosition returns under each repeat mode, and what deleteFromPlaylist reports when the
 * current song is or is not removed.
 */
package com.pelvazo.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvazo.common.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play queue rules the player follows when a song ends or songs are removed. */
@RunWith(RobolectricTestRunner.class)
public class SongPlaylistTest {

    private static Song song(int id) {
        Song s = new Song();
        s.song_id = id;
        s.title = "t" + id;
        s.song_type = Song.TYPE_MUSIC_LOCAL;
        return s;
    }

    private static SongPlaylist queue() {
        SongPlaylist p = new SongPlaylist(new Song[] { song(11), song(12), song(13) });
        p.setPosition(0);
        return p;
    }

    @Test
    public void theEndOfTheQueueDependsOnTheRepeatMode() {
        SongPlaylist p = queue();
        // Two moves reach the last position, 2.
        p.moveToNextPosition(false);
        p.moveToNextPosition(false);
        assertEquals(Integer.MAX_VALUE, p.moveToNextPosition(false)); // no repeat: nothing follows

        p = queue();
        p.setRepeatFlag(PlayerRepeatMode.PLAYLIST);
        p.moveToNextPosition(false);
        p.moveToNextPosition(false);
        // With playlist repeat the third move wraps back to 0.
        assertEquals(0, p.moveToNextPosition(false));

        p = queue();
        // One-media repeat returns the current position again unless the move is forced.
        p.setRepeatFlag(PlayerRepeatMode.ONE_MEDIA);
        assertEquals(0, p.moveToNextPosition(false)); // the song repeats
        assertEquals(1, p.moveToNextPosition(true)); // "next" pressed
    }

    @Test
    public void removingTheCurrentSongIsReported() {
        SongPlaylist p = queue();
        p.moveToNextPosition(false); // now at song 12
        assertEquals(12, p.getCurrentSong(RuntimeEnvironment.getApplication()).song_id);

        // Removing 13 while 12 is current returns false and leaves two songs.
        assertFalse(p.deleteFromPlaylist(RuntimeEnvironment.getApplication(), new int[] { 13 }, 12));
        // Removing 12 returns true; the unknown id 99 is skipped, so only song 11 remains.
        assertTrue(p.deleteFromPlaylist(RuntimeEnvironment.getApplication(), new int[] { 12, 99 }, 12));
        assertEquals(1, p.getSize());
        assertEquals(11, p.getSongAtPosition(RuntimeEnvironment.getApplication(), 0).song_id);
    }
}
