/*
 * Removes newline, carriage return and tab characters from text entering a field. The whole source
 * is cleaned. For Spanned input, spans from start to start plus the cleaned length are copied onto
 * a SpannableString; otherwise the plain cleaned string is returned.
 */
package com.pelvazo.lyricplayer.android.community;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class wikiInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, 
            Spanned dest, int dstart, int dend) {
        String strOut = source.toString().replace("\n" , "").replace("\r" , "").replace("\t", "");
        
        CharSequence out;
        if(source instanceof Spanned) {
            SpannableString string = new SpannableString(strOut);
            out = string;
            TextUtils.copySpansFrom((Spanned)source, start, Math.min(end, start + strOut.length()), null, string, 0);
        } else {
            out = strOut;
        }
        return out;
    }
}
