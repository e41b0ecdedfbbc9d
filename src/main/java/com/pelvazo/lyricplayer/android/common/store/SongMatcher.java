/*
 * Compares song metadata from store search results against free-text criteria and against the
 * device's audio library. Every comparison runs both sides through normalize, which lowercases,
 * drops ignored words and turns each run of non-alphanumeric characters into one space, then
 * checks either equality or containment in either direction. filterSongs and removeLibrarySongs
 * return filtered shallow copies and never change the caller's list, while findBestMatch returns
 * an index into the given list. The ignored-word list is read from a string resource on first use,
 * so the Context must still be usable then.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.pelvazo.common.AssertUtils;
import com.pelvazo.common.media.MediaQueries;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Matches and filters song lists against query strings and the songs in the
 * local media library.
 */
public final class SongMatcher {
  /**
   * Null until the first normalize call reaches the start of a word; after that it is cached for
   * the life of this matcher.
   */
  private List<String> ignoredWords = null;
  private Context context;

  public SongMatcher(Context context) {
    this.context = context;
  }

  /**
   * @param songs list of SongInfo objects
   * @return a copy of the given list without the songs that match a song in the library MediaStore
   */
  public final List<SongInfo> removeLibrarySongs(List<SongInfo> songs) {
    // Works on a copy, so the caller's list is untouched; a null input returns null, and an empty
    // one returns an empty copy without querying the library.
    List<SongInfo> out = copyList(songs);
    if (out != null && out.size() > 0) {
      // Walks every track in the library and compares each row with every remaining song, so cost
      // grows with library size times list size.
      Cursor c = MediaQueries.query(context, 0, 0, 0, null);
      if (c != null) {
        try {
          while (c.moveToNext()) {
            // Library values are normalized once per row here, which is why compareStrings is told
            // not to normalize them again below.
            String artist = normalize(c.getString(c
                .getColumnIndex(AudioColumns.ARTIST)));
            String album = normalize(c.getString(c
                .getColumnIndex(AudioColumns.ALBUM)));
            String title = normalize(c.getString(c
                .getColumnIndex(AudioColumns.TITLE)));
            // Iterates backwards so removing index i never shifts an index that has not been
            // visited yet.
            for (int i = out.size() - 1; i >= 0; i--) {
              SongInfo s = out.get(i);
              //only remove song if everything matches
              if (compareStrings(artist, false, s.artist, COMPARISON_MODE_EQUAL) &&
                  compareStrings(album, false, s.album, COMPARISON_MODE_EQUAL) &&
                  compareStrings(title, false, s.title, COMPARISON_MODE_EQUAL)) {
                out.remove(i);
              }
            }
          }
        } finally {
          // Closed in finally so the cursor is released even if a column lookup or a comparison
          // throws.
          c.close();
        }
      }
    }
    return out;
  }

  /**
   * Keeps only songs whose fields fuzzily match every non-empty criterion; null or empty criteria
   * are ignored, so three empty criteria return an unchanged copy. Fuzzy means either normalized
   * string contains the other, e.g. criterion "beat" keeps the title "Beat It".
   */
  public final List<SongInfo> filterSongs(String artist, String album,
      String title, List<SongInfo> songs) {
    List<SongInfo> out = copyList(songs);
    if (out != null && out.size() > 0) {
      // Backwards for the same reason as in removeLibrarySongs; the else chain removes a song at
      // most once.
      for (int i = out.size() - 1; i >= 0; i--) {
        SongInfo info = out.get(i);
        if (!TextUtils.isEmpty(artist) && !matchesFuzzy(artist, info.artist)) {
          out.remove(i);
        } else if (!TextUtils.isEmpty(album) && !matchesFuzzy(album, info.album)) {
          out.remove(i);
        } else if (!TextUtils.isEmpty(title) && !matchesFuzzy(title, info.title)) {
          out.remove(i);
        }
      }
    }
    return out;
  }

  /**
   * Find the "best" match in a list of songs, or -1 if none exist this the query
   * parameters. Search is case and punctuation insensitive, and performs 4 passes
   * in this order to find the "most" equal match:
   * 1. 'artist' equals SongInfo.artist, and 'title' equals SongInfo.title
   * 2. 'artist' equals SongInfo.artist, and 'title' contained in SongInfo.title (or vice versa)
   * 3. 'artist' contained in SongInfo.artist (or vice versa), and 'title' equals SongInfo.title
   * 4. 'artist' contained in SongInfo.artist, and 'title' contained SongInfo.title (or vice versa)
   */
  public final int findBestMatch(String artist, String title, List<SongInfo> songs) {
    // The query is normalized once here, while each song's fields are normalized inside
    // compareStrings on every pass. songs must not be null. A null artist or title becomes empty,
    // and an empty string is contained in any string, so the containment passes then accept any
    // value for that field.
    final String normalizedArtist = normalize(artist);
    final String normalizedTitle = normalize(title);
    // 1-st pass, exact artist and exact title
    for (int i = 0; i < songs.size(); i++) {
      SongInfo s = songs.get(i);
      if (compareStrings(normalizedArtist, false, s.artist, COMPARISON_MODE_EQUAL) &&
          compareStrings(normalizedTitle, false, s.title, COMPARISON_MODE_EQUAL)) {
        return i;
      }
    }
    // 2-nd pass, exact artist and partial title
    for (int i = 0; i < songs.size(); i++) {
      SongInfo s = songs.get(i);
      if (compareStrings(normalizedArtist, false, s.artist, COMPARISON_MODE_EQUAL) &&
          compareStrings(normalizedTitle, false, s.title, COMPARISON_MODE_CONTAIN)) {
        return i;
      }
    }
    // 3-rd pass, partial artist and exact title
    for (int i = 0; i < songs.size(); i++) {
      SongInfo s = songs.get(i);
      if (compareStrings(normalizedArtist, false, s.artist, COMPARISON_MODE_CONTAIN) &&
          compareStrings(normalizedTitle, false, s.title, COMPARISON_MODE_EQUAL)) {
        return i;
      }
    }
    // 4-th pass, partial artist and partial title
    for (int i = 0; i < songs.size(); i++) {
      SongInfo s = songs.get(i);
      if (compareStrings(normalizedArtist, false, s.artist, COMPARISON_MODE_CONTAIN) &&
          compareStrings(normalizedTitle, false, s.title, COMPARISON_MODE_CONTAIN)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Unlike the other callers, this normalizes the request side too, because filterSongs passes raw
   * user criteria.
   */
  private boolean matchesFuzzy(String req, String response) {
    return compareStrings(req, true, response, COMPARISON_MODE_CONTAIN);
  }

  private static final int COMPARISON_MODE_EQUAL = 0;
  private static final int COMPARISON_MODE_CONTAIN = 1;

  /**
   * s1 is normalized only when asked; otherwise it is taken as already normalized and only null is
   * mapped to empty. s2 is always normalized, so null becomes empty. In CONTAIN mode "abc" against
   * "xabcx" is true, and an empty side always gives true.
   */
  private boolean compareStrings(String s1, boolean doNormalize1,
      String s2, int mode) {
    if (doNormalize1) {
      s1 = normalize(s1);
    } else if (s1 == null) {
      s1 = "";
    }
    s2 = normalize(s2);
    switch (mode) {
      case COMPARISON_MODE_EQUAL:
        return s1.equals(s2);
      case COMPARISON_MODE_CONTAIN:
        return (s1.contains(s2) || s2.contains(s1));
      default:
        // An unknown mode calls AssertUtils.fail and then answers false.
        AssertUtils.fail();
        return false;
    }
  }

  /**
   * Normalize a string by:
   * 1. Converting to lower case
   * 2. Removing ignored words; a word is only removed at the start of a word
   * 3. Replacing special characters by space and coalescing them to
   * a single space
   */
  private String normalize(String str) {
    // Null and empty input both come out as the empty string at the return below.
    if (!TextUtils.isEmpty(str)) {
      str = str.toLowerCase(Locale.getDefault());
      StringBuffer sb = new StringBuffer();
      // Starts true so an ignored word at the very start is caught and leading punctuation writes
      // no space. Trace for "Hello, World!" with neither word ignored: the comma adds one space,
      // the blank after it is skipped, and "!" adds a trailing space that is dropped after the
      // loop, giving "hello world".
      boolean was_delim = true;
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        if (Character.isLetter(ch) || Character.isDigit(ch)) {
          if (was_delim) {
            int iw_len = ignoredWordLength(str, i);
            if (iw_len != 0) {
              // skip the ignored word and the delimiter after it
              i += iw_len;
              // i now points at the delimiter after the word, or at the end of the string, and the
              // loop's i++ steps over it; was_delim stays true, so a second ignored word in a row
              // is skipped too. For an ignored word of length 3 at offset 0 in "abc def", i
              // becomes 3, then 4, and output resumes at "d".
              continue;
            }
          }
          sb.append(ch);
          was_delim = false;
        } else {
          // Only the first delimiter of a run writes a space, so " - " collapses to a single
          // space.
          if (!was_delim) {
            sb.append(' ');
            was_delim = true;
          }
        }
      }
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
        sb.setLength(sb.length() - 1);
      }
      str = sb.toString();
    }
    return (str != null ? str : "");
  }

  /**
   * Check if there is "ignored_word" at offset in str, if there is
   * return the length of that word; otherwise return 0. Note that
   * the "ignored_word" has boundaries (non-letter non-digit chars).
   */
  private int ignoredWordLength(String str, int offset) {
    // Split on ";" with no trimming, so entries are matched exactly as written in the resource.
    if (ignoredWords == null) {
      String s = context.getString(R.string.search_ignored_words);
      ignoredWords = Arrays.asList(s.split(";"));
    }
    for (String iw : ignoredWords) {
      // The first matching entry wins, so list order matters when one ignored word is a prefix of
      // another.
      if (str.startsWith(iw, offset)) {
        // The word ends exactly at the end of str, so it counts as a whole word.
        if (iw.length() + offset == str.length()) {
          return iw.length();
        }
        // Otherwise the next character must be a delimiter, so a word that is only the prefix of a
        // longer word is not removed.
        char follow_ch = str.charAt(offset + iw.length());
        if (!Character.isLetter(follow_ch) &&
          !Character.isDigit(follow_ch)) {
          return iw.length();
        }
      }
    }
    return 0;
  }

  /**
   * Shallow copy: the list is new but the SongInfo objects are shared, so changes to a song also
   * show in the source list. Null stays null.
   */
  private static <T> List<T> copyList(List<T> src) {
    if (src != null) {
      List<T> res = new ArrayList<T>(src.size());
      for (T t : src) {
        res.add(t);
      }
      return res;
    }
    return null;
  }
}
