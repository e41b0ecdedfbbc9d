/*
 * Holds a song's artist, title, album and track together with price, ids, download, sample and
 * artwork URLs, and an offset. It has two serialized forms, a Parcel and Java Externalization, and
 * each writes the fields in the same order and reads them back in that order. Strings in the
 * Externalizable form go through the FreezerE read and write helpers, and the purchasable flag
 * travels as a 0/1 int. It can also be seeded from a Song.
 */
package com.pelvazo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.FreezerE;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SongInfo implements Parcelable, Externalizable, Cloneable {

    private static final long serialVersionUID = -1503853501675907770L;

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match SongInfo(Parcel): three strings, track_no, the purchasable int,
     * nine more strings, then offset.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(artist);
        p.writeString(title);
        p.writeString(album);
        p.writeInt(track_no);
        p.writeInt(purchasable ? 1 : 0);
        p.writeString(price);
        p.writeString(artist_id);
        p.writeString(song_id);
        p.writeString(album_id);
        p.writeString(download_url);
        p.writeString(sample_url);
        p.writeString(album_art_url);
        p.writeString(album_art_thumb_url);
        p.writeLong(offset);
    }

    public static final Parcelable.Creator<SongInfo> CREATOR
    = new Parcelable.Creator<SongInfo>() {
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    /**
     * Externalization needs a public no-argument constructor; readExternal fills the fields after
     * it runs.
     */
    public SongInfo () {
    }

    /**
     * Reads in the order writeToParcel writes; any int other than 1 gives purchasable false.
     */
    public SongInfo (Parcel p) {
        this ();
        artist = p.readString();
        title = p.readString();
        album = p.readString();
        track_no = p.readInt();
        purchasable = ((p.readInt() == 1) ? true : false);
        price = p.readString();
        artist_id = p.readString();
        song_id = p.readString();
        album_id = p.readString();
        download_url = p.readString();
        sample_url = p.readString();
        album_art_url = p.readString();
        album_art_thumb_url = p.readString();
        offset = p.readLong();

    }

    /**
     * Copies only artist, title, album and track number; the rest stay null or 0, and purchasable
     * stays true.
     */
    public SongInfo (Song song) {
        artist = song.artist;
        title = song.title;
        album = song.album;
        track_no = song.track_num;
    }

    public String artist;
    public String title;
    public String album;
    public int track_no;
    /**
     * true until a parcel or stream with a value other than 1 overrides it.
     */
    public boolean purchasable = true;
    public String price;
    public String artist_id;
    public String song_id;
    public String album_id;
    public String download_url;
    public String sample_url;
    public String album_art_url;
    public String album_art_thumb_url;
    public long offset;

    /**
     * Null parts print as empty text; for example artist "A", album null and title "T" gives "A, ,
     * T".
     */
    public String toString () {
        return (artist == null ? "" : artist) +
        ", " + (album == null ? "" : album) +
        ", " + (title == null ? "" : title
        );
    }

    /**
     * Must read exactly the sequence writeExternal writes; strings pass through FreezerE so each
     * read mirrors its matching write.
     */
    public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
        artist = FreezerE.readExternalString(input);
        title = FreezerE.readExternalString(input);
        album = FreezerE.readExternalString(input);
        track_no = input.readInt();
        purchasable = ((input.readInt() == 1) ? true : false);
        price = FreezerE.readExternalString(input);
        artist_id = FreezerE.readExternalString(input);
        song_id = FreezerE.readExternalString(input);
        album_id = FreezerE.readExternalString(input);
        download_url = FreezerE.readExternalString(input);
        sample_url = FreezerE.readExternalString(input);
        album_art_url = FreezerE.readExternalString(input);
        album_art_thumb_url = FreezerE.readExternalString(input);
        offset = input.readLong();
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        FreezerE.writeExternalString(output, artist);
        FreezerE.writeExternalString(output, title);
        FreezerE.writeExternalString(output, album);
        output.writeInt(track_no);
        output.writeInt((purchasable ? 1 : 0));
        FreezerE.writeExternalString(output, price);
        FreezerE.writeExternalString(output, artist_id);
        FreezerE.writeExternalString(output, song_id);
        FreezerE.writeExternalString(output, album_id);
        FreezerE.writeExternalString(output, download_url);
        FreezerE.writeExternalString(output, sample_url);
        FreezerE.writeExternalString(output, album_art_url);
        FreezerE.writeExternalString(output, album_art_thumb_url);
        output.writeLong(offset);

    }

    /** @see java.lang.Object#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException {

        // Object.clone works here because the class implements Cloneable. The copy is shallow, but
        // every field is a primitive or an immutable String, so the two objects share no mutable
        // state.
        return super.clone();
    }
}
