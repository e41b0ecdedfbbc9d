/*
 * Assembles a Lyric from an API XML response. Listeners on the root's "version", "lyric/line",
 * "lyrics_locked", "lyrics_blocked" and "group_id" children store parsed values in instance fields
 * instead of the result object. notifyResultListener then builds the Lyric from those fields and
 * installs it as the result data. Each line's timing attribute is read when the line opens and
 * paired with its text when it closes, passing through decryptTiming first while
 * USE_ENCRYPTED_TIMING is set.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * XML Parser for lyric results.
 */
public class LyricXMLParser extends ApiXmlRootParser<Lyric> {

    /**
     * Static and mutable, so changing it switches timing decoding for every parser instance at
     * once.
     */
    public static boolean USE_ENCRYPTED_TIMING = true;

    /* Members */
    private ArrayList<LyricLine> mLines = new ArrayList<LyricLine>();
    /**
     * Timing of the line currently open; -1 until a line starts, and -1 again when that line's
     * attribute cannot be parsed.
     */
    private long mTiming = -1;
    private int mVersion;
    /**
     * Stays 0 when no lyrics_locked element appears; an unreadable value or -1 becomes 2.
     */
    private int mLockCode;
    private int mGroupId;
    private int mBlockCode;

    @Override
    protected ApiResult<Lyric> createResultInstance() {
        return new ApiResult<Lyric>(new Lyric());
    }

    @Override
    public void setRootChilds(RootElement root) {
        Element version = root.getChild("version");
        Element line = root.getChild("lyric").getChild("line");
        Element lyrics_locked = root.getChild("lyrics_locked");
        Element lyrics_blocked = root.getChild("lyrics_blocked");
        Element group_id = root.getChild("group_id");

        /* Parser for the version number of the returned lyric */
        version.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    mVersion = Integer.parseInt(body);
                } catch (NumberFormatException l) {
                    mVersion = 0; // Parse Error
                }
            }
        });

        /* Parser for a single line of the lyric */
        line.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Blank or whitespace-only lines are dropped and take no index, because the index
                // is the list size at the moment of adding; backslashes are removed from the lines
                // that are kept.
                if (body != null && body.trim().length() > 0) {
                    body = body.replace("\\", "");
                    mLines.add(new LyricLine(mLines.size(), mTiming, body));
                }
            }
        });
        line.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes elementAttributes) {
                long timing;
                try {
                    // A missing timing attribute gives null, which Long.parseLong rejects with
                    // NumberFormatException, so the line gets -1; decryptTiming handles its own
                    // failures and returns 0 instead.
                    timing = Long.parseLong(elementAttributes.getValue("timing"));
                    if (USE_ENCRYPTED_TIMING)
                        timing = decryptTiming(timing);
                } catch (NumberFormatException l) {
                    timing = -1; // Parse Error
                }
                mTiming = timing;
            }
        });

        /* Parser for blocked lyrics info */
        lyrics_blocked.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    mBlockCode = Integer.parseInt(body);
                } catch (NumberFormatException l) {
                    mBlockCode = -1; // Parse Error
                }
            }
        });

        /* Parser for locked lyrics info */
        lyrics_locked.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    mLockCode = Integer.parseInt(body);
                    if (mLockCode == -1) // Error. Only legal values are >= 0
                        mLockCode = 2; // default to locked
                } catch (NumberFormatException l) {
                    mLockCode = 2; // default to locked
                }
            }
        });

        /* Parser for groupID info */
        group_id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    mGroupId = Integer.parseInt(body);
                } catch (NumberFormatException l) {
                    mGroupId = -1; // Parse Error
                }
            }
        });
    }

    @Override
    protected void notifyResultListener() {
        // Replaces the Lyric made in createResultInstance with one built from the collected
        // fields, so listeners reached through the superclass see the parsed values; elements
        // absent from the response leave their int fields at 0.
        Lyric lyric = new Lyric(mVersion, mGroupId, mLockCode, mLines);
        lyric.setBlockedCode(mBlockCode);
        getResult().setResultData(lyric);
        super.notifyResultListener();
    }

    /*
     * Converts the encrypted timing into the actual timing. Returns 0 for
     * non-positive input or when decoding fails.
     */
    private static int decryptTiming(long timingIn) {
        // 0 is returned for non-positive input and for any exception during decoding, such as a
        // leading digit of 0 (division by zero) or too few digits for the substrings.
        int decryptedReturn = 0;
        if (timingIn > 0) {
            // Just simple base 10 string reversal followed by index sizing
            try {
                // reverse string
                String timingInStr = String.valueOf(timingIn);
                String timingInStrReverse = reverseString(timingInStr); // reverse the string
                // get crc then chop it off
                String crcStr = timingInStrReverse.substring(timingInStrReverse.length() - 1); // get the crc
                String timingInReverse1 = timingInStrReverse.substring(0, timingInStrReverse.length() - 1); // trim to make the string index safe
                // get timings
                String timingStr1 = timingInReverse1.substring(0, Integer.valueOf(crcStr));
                // Digits between index crc and 2*crc of the trimmed string are skipped; the tail
                // after them is reversed back into its original order.
                String timingStr2 = reverseString(timingInReverse1.substring(Integer.valueOf(crcStr) * 2));
                String timingStr = timingStr1 + timingStr2;
                long timingx = Long.parseLong(timingStr.toString());
                // Worked through for 2123456: reversed 6543212, check digit 2, remainder 654321,
                // parts 65 and 12, joined 6512, divided by 2 gives 3256.
                long outTiming = timingx / Integer.valueOf(crcStr);
                // The long quotient is narrowed to int, so values beyond int range wrap.
                decryptedReturn = (int) outTiming;
            } catch (Exception e) {
                Log.e("PelvaZo", "Caught Exception", e);
            }
        }
        return decryptedReturn;
    }

    /**
     * Reverses character by character; decryptTiming uses it both to read the digits back to front
     * and to restore the order of the tail segment.
     */
    private static String reverseString(String source) {
        int i, len = source.length();
        StringBuffer dest = new StringBuffer(len);
        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));
        return dest.toString();
    }

}
