package com.pelvazo.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so it can be advanced past a marker string; reads are delegated one byte at a
 * time.
 */
public class ReadToInputStream extends InputStream {
    protected InputStream mStream;
    
    public ReadToInputStream(InputStream is) {
        mStream = is;
    }
    
    /**
     * 
     * @param end
     * @return True if end string was found, false if no
     * @throws IOException if an I/O error occurs
     */
    public boolean readToString(String end) throws IOException {
        if (end == null || end.length() <= 0)
            throw new IllegalArgumentException("Must supply string to find.");
        int count = 0;
        // Holds the full marker length, so a match is reported once every character has been read.
        final int end_len = end.length();
        char end_char;
        try {
            char c;
            while (true) {
                c = (char) read();
                // Casting -1 to char gives 0xFFFF, so end of stream is detected, but so is a
                // genuine 0xFF byte.
                if (c == (char) -1)
                    return false;
                end_char = end.charAt(count);
                if (c == end_char) {
                    count++;
                    if (count >= end_len)
                        return true;
                } else {
                    // On a mismatch, fall back to the longest marker prefix ending at this character,
                    // so overlapping prefixes are not missed.
                    String seen = end.substring(0, count) + c;
                    count = 0;
                    for (int k = seen.length() - 1; k > 0; k--) {
                        if (seen.endsWith(end.substring(0, k))) {
                            count = k;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        }
    }
      
    public int read() throws IOException {
        return mStream.read();
    }
}
