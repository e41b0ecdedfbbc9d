/*
 * Reads and writes audio tags through the entagged library. `saveTag` reads a file, converts an
 * ID3v2 tag that is not 2.3 to 2.4, and copies the fields chosen by a `MediaInfo.EditableItem`
 * mask into the tag. It then commits, and for MP3 years it may re-read and commit again to add a
 * TYER frame. `TmpInfo` keeps the normalized strings so one instance can be reused over several
 * files. `GetGenre`, `getTagsFromFile` and `fillSongFromTag` only read tags.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;
import entagged.audioformats.Tag;
import entagged.audioformats.exceptions.CannotReadException;
import entagged.audioformats.mp3.Id3V2TagConverter;
import entagged.audioformats.mp3.Id3v2Tag;
import entagged.audioformats.mp3.util.id3frames.TextId3Frame;

import miage.sgbd.SqlProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class TagEditor {

    /**
     * ID3v2.3 year frame, set directly on MP3 files on top of `tag.setYear`.
     */
    private final static String ID3V23_FRAME_YEAR = "TYER";

    /**
     * A null field means the value is not yet computed. Once a field is set, later `saveTag` calls
     * with the same instance write it and ignore `info` for that item.
     */
    public static class TmpInfo {
        private String mArtist;
        private String mAlbum;
        private String mTitle;
        private String mGenre;
        private String mTrack;
        private String mYear;
    }

    /**
     * Returns true when nothing needed writing or every commit succeeded. It returns false for an
     * empty path, a failed read, a missing tag or a failed write. A failure in the second MP3 pass
     * returns false after the file has already been committed once. `info` is read only for set
     * bits whose `TmpInfo` field is still null; for example, `SET_ALBUM` writes artist, album,
     * genre and year.
     */
    public static boolean saveTag(String filePath, MediaInfo info, int toWrite, TmpInfo tmpInfo) {
        boolean out = false;
        if (TextUtils.isEmpty(filePath)) {
            Log.d("TagEditor::saveTag: no path");
            return out;
        }

        final File file = new File(filePath);
        AudioFile audioFile;
        
        // read tag
        try {
            // Catches every exception, so unreadable or unsupported files end in false.
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            Log.e("TagEditor::saveTag: reading from[" + filePath + "] failed", e);
            return out;
        }
        
        if (audioFile == null) {
            Log.d("TagEditor::saveTag: nothing read from[" + filePath + "]");
            return out;
        }

        Tag tag = audioFile.getTag();
        if (tag == null) {
            Log.d("TagEditor::saveTag: no tag from[" + filePath + "]");
            return out;
        }
        
        // convert an ID3v2 tag to ID3v2.4
        boolean modified = false;
        if (tag instanceof Id3v2Tag) {
            // Any ID3v2 tag counts as modified, so such a file is always rewritten even when
            // toWrite is 0. Debian's entagged 0.35 converts a 2.2 tag (through 2.3) and leaves a
            // 2.4 one as it is, but hands a 2.3 tag on as null: a 2.3 tag is written as 2.3.
            if (((Id3v2Tag) tag).getRepresentedVersion() != Id3v2Tag.ID3V23) {
                tag = Id3V2TagConverter.convert((Id3v2Tag) tag, Id3v2Tag.ID3V24);
            }
            modified = true;
        }
        
        // With a fresh instance, every written value comes from `info`.
        if (tmpInfo == null) {
            tmpInfo = new TmpInfo();
        }
        
        if (MediaInfo.EditableItem.ARTIST.has(toWrite)) {
            if (tmpInfo.mArtist == null) {
                // Normalized so the tag never receives null or `MediaStore`'s unknown marker.
                tmpInfo.mArtist = validateStringValue(info.getArtist());
            }
            tag.setArtist(tmpInfo.mArtist);
            modified = true;
        }
        if (MediaInfo.EditableItem.ALBUM.has(toWrite)) {
            if (tmpInfo.mAlbum == null) {
                tmpInfo.mAlbum = validateStringValue(info.getAlbum());
            }
            tag.setAlbum(tmpInfo.mAlbum);
            modified = true;
        }
        if (MediaInfo.EditableItem.SONG.has(toWrite)) {
            if (tmpInfo.mTitle == null) {
                tmpInfo.mTitle = validateStringValue(info.getSong());
            }
            tag.setTitle(tmpInfo.mTitle);
            modified = true;
        }
        if (MediaInfo.EditableItem.GENRE.has(toWrite)) {
            if (tmpInfo.mGenre == null) {
                tmpInfo.mGenre = validateStringValue(info.getGenre());
            }
            tag.setGenre(tmpInfo.mGenre);
            modified = true;
        }
        if (MediaInfo.EditableItem.SONG_TRACK.has(toWrite)) {
            if (tmpInfo.mTrack == null) {
                int tmp = info.getSongTrack();
                // A track of 0 or less becomes "", clearing the field; 5 becomes "5".
                tmpInfo.mTrack = (tmp > 0) ? Integer.toString(tmp) : "";
            }
            tag.setTrack(tmpInfo.mTrack);
            modified = true;
        }
        boolean hackMp3Year = false;
        if (MediaInfo.EditableItem.YEAR.has(toWrite)) {
            if (tmpInfo.mYear == null) {
                int tmp = info.getYear();
                tmpInfo.mYear = (tmp > 0) ? Integer.toString(tmp) : "";
            }
            tag.setYear(tmpInfo.mYear);
            
            // for MP3 files also write the ID3v2.3 year frame
            if (filePath.toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
                // Frames already holding the year frame ID; a non-empty list decides between
                // replacing it now and adding it after the commit.
                List<?> frames = tag.get(ID3V23_FRAME_YEAR);
                if (frames.size() > 0) {
                    // the frame exists already, update it
                    tag.set(new TextId3Frame(ID3V23_FRAME_YEAR, tmpInfo.mYear));
                } else {
                    // no such frame yet, add it after the
                    // file has been written
                    hackMp3Year = true;
                }
            }
            
            modified = true;
        }

        // False only for a tag that is not ID3v2 when `toWrite` has none of the six item bits;
        // then the file is left untouched and the call reports success.
        if (!modified) {
            // no modification found, nothing done
            out = true;
        } else {
            // write to file
            try {
                // Debian's entagged records each written file in its catalogue: the app makes its
                // tables (existing ones are kept).
                SqlProvider.createDataBase();
                audioFile.commit();
            } catch (Exception e) {
                Log.e("TagEditor::saveTag: writing to[" + filePath + "] failed", e);
                return out;
            }
            
            // Second round trip: the written file is read again, the frame is added to that fresh
            // tag and committed.
            if (hackMp3Year) {
                // re-read the audio file and its tag
                AudioFile audioFile2;
                try {
                    audioFile2 = AudioFileIO.read(file);
                } catch (Exception e) {
                    Log.e("TagEditor::saveTag: hack.year - reading from[" + filePath + "] failed", e);
                    return out;
                }
                
                if (audioFile2 == null) {
                    Log.d("TagEditor::saveTag: hack.year - nothing read from[" + filePath + "]");
                    return out;
                }
                
                Tag tag2 = audioFile2.getTag();
                if (tag2 == null) {
                    Log.d("TagEditor::saveTag: hack.year - no tag from[" + filePath + "]");
                    return out;
                }
                
                // manually add year
                tag2.set(new TextId3Frame(ID3V23_FRAME_YEAR, tmpInfo.mYear));
                
                // write the audio file + its tag
                try {
                    audioFile2.commit();
                } catch (Exception e) {
                    Log.e("TagEditor::saveTag: hack.year - writing to[" + filePath + "] failed", e);
                    return out;
                }
            }
            
            out = true;
        }
        
        return out;
    }
    
    /**
     * Trims the value and never returns null: null, `MediaStore.UNKNOWN_STRING` and blank input
     * all give "". For example, "  Foo " gives "Foo".
     */
    private static String validateStringValue(String str) {
        String out = null;
        if (str != null) {
            if (MediaStore.UNKNOWN_STRING.equals(str) == false) {
                str = str.trim();
                if (!TextUtils.isEmpty(str)) {
                    out = str;
                }
            }
        }
        if (out == null) {
            // use empty strings rather than null
            out = "";
        }
        return out;
    }

    /**
     * Returns null for an empty path, a `CannotReadException`, a null read result or a file
     * without a tag. Otherwise it returns the tag's first genre, as `GenresScanner` uses for each
     * row.
     */
    public static String GetGenre(String filePath) {
        String out = null;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            AudioFile f;
            try {
                f = AudioFileIO.read(file);
                if (f == null)
                    return out;
            } catch (CannotReadException e) {
                return out;
            }
            Tag tag = f.getTag();
            if (tag != null) {
                out = tag.getFirstGenre();
            }
        }
        return out;
    }

    /**
     * Has no empty-path check. It logs a `CannotReadException` and returns null; other exceptions
     * pass to the caller.
     */
    public static Tag getTagsFromFile(String filePath) {
        File file = new File(filePath);
        AudioFile f;
        try {
            f = AudioFileIO.read(file);
            if (f == null)
                return null;
        } catch (CannotReadException e) {
            Log.e("Cannot read tags", e);
            return null;
        }
        Tag tag = f.getTag();
        return tag;
    }

    /**
     * When a tag is found, title, artist and album are replaced with whatever the tag returns.
     * Without a tag the song is left as it was.
     */
    public static void fillSongFromTag(Song song) {
        if (song != null && StringUtils.hasChars(song.path)) {
            Tag tag = getTagsFromFile(song.path);
            if (tag != null) {
                song.title = tag.getFirstTitle();
                Log.v("loaded title: " + song.title);
                song.artist = tag.getFirstArtist();
                Log.v("loaded artist: " + song.artist);
                song.album = tag.getFirstAlbum();
                Log.v("loaded album: " + song.album);
            }
        } else {
            Log.w("song or song path is null");
        }
    }

}
