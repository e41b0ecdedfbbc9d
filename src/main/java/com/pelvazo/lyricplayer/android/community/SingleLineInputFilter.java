/*
 * Input filter that removes newline, carriage return and tab characters from incoming text, and
 * keeps the spans when the source carries them.
 */
package com.pelvazo.lyricplayer.android.community;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Filter for a single line input.
 */
public final class SingleLineInputFilter implements InputFilter {
  @Override
  public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                             final int dend) {
    // For example a\tb\nc becomes abc; the returned value is never null, so it always replaces the
    // typed text.
    String rsl = source.subSequence(start, end).toString().replace("\n", "").replace("\r", "").replace("\t", "");
    if(source instanceof Spanned) {
      SpannableStringBuilder sp = new SpannableStringBuilder(source, start, end);
      for (int i = sp.length() - 1; i >= 0; i--) {
        char c = sp.charAt(i);
        if (c == '\n' || c == '\r' || c == '\t') {
          sp.delete(i, i + 1);
        }
      }
      return sp;
    } else {
      return rsl;
    }
  }
}
