/*
 * Orders Pair<String, String> items by key, then by value when the keys tie. Both comparisons use
 * compareNullable, so nulls come first.
 */
package com.pelvazo.common;

import java.util.Comparator;

public final class PairComparator implements Comparator
{
    public final int compare(Object obj1, Object obj2)
    {
        Pair<String, String> one = (Pair<String, String>)obj1;
        Pair<String, String> two = (Pair<String, String>)obj2;

        if (one == null && two == null)
            return 0;

        int result = StringUtils.compareNullable(one.getKey(), two.getKey());
        
        // Example: ("a","z") against ("a","b") ties on the key, so the value decides and the
        // result is positive.
        if (result == 0)
            result = StringUtils.compareNullable(one.getValue(), two.getValue());
        
        return result;
        
    }
}
