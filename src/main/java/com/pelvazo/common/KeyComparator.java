/*
 * Orders Pair<String, String> items by key alone. Null keys sort before any non-null key, and two
 * null pairs count as equal.
 */
package com.pelvazo.common;

import java.util.Comparator;

public final class KeyComparator implements Comparator
{
    public final int compare(Object obj1, Object obj2)
    {
        Pair<String, String> one = (Pair<String, String>)obj1;
        Pair<String, String> two = (Pair<String, String>)obj2;

        if (one == null || two == null)
        {
            return (one == null) ? ((two == null) ? 0 : -1) : 1;
        }

        return StringUtils.compareNullable(one.getKey(), two.getKey());
    }
}
