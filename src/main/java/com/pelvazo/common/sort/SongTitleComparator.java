/*
 * Orders SongInfo objects by title, alphabetically and ignoring case, for use with Java sorting
 * APIs.
 */
package com.pelvazo.common.sort;

import com.pelvazo.common.model.SongInfo;

import java.util.Comparator;

public final class SongTitleComparator implements Comparator
{
    /** Compare objects.
     * @return &lt; 0 if lhs &lt; rhs
     *         = 0 if lhs == rhs
     *         &gt; 0 if lhs &gt; rhs
     */
    @Override
    public final int compare(Object lhs, Object rhs)
    {
        // Both arguments must be SongInfo; any other type throws ClassCastException.
        SongInfo left = (SongInfo) lhs;
        SongInfo right = (SongInfo) rhs;

        // Titles must be non-null; titles that differ only in case compare as 0.
        return left.title.compareToIgnoreCase(right.title);
    }
}
