package com.pelvazo.common;

import java.util.Comparator;

/**
 * A generic key-value pair. The nested comparators enforce a
 * standard ordering for pairs of strings so that it is easier
 * to compare two instances.
 * 
 * The sorting algorithm will compare keys and then
 * values. Uses a null-safe comparator so it can deal 
 * if either string is null. 
 *
 * Example
 * Given
 *   Pair p1 = ("apple", "ash");
 *   Pair p2 = ("ziggy", "ash");
 *   Pair p3 = ("apple", "ardvark");
 *   Pair p4 = (null, null);
 *   Pair p5 = (null, "joe");
 * Sorting will yeild: (p4, p5, p3, p1, p2)
 * Note: null values always come first, even before a blank string "".
 */
public class Pair<K, V>
{
	private K mKey;
	private V mValue;
	
	public Pair(K key, V value) {
		mKey = key;
		mValue = value;
	}

	public K getKey() {
		return mKey;
	}

	public V getValue() {
		return mValue;
	}
	
	// Comparator that only compares on keys. A null-pointer safe
	// comparison is done. Blank strings "" are considered less than
	// valid values. 
	public static class StringKeyComparator implements Comparator<Pair<String, ?>> {
		/**
		 * Returns 0 when both pairs are null; a null pair sorts before a non-null one. Null keys
		 * sort before all non-null keys.
		 */
		public int compare(Pair<String, ?> val1, Pair<String, ?> val2) {
			if (val1 == null || val2 == null) {
				return (val1 == null) ? ((val2 == null) ? 0 : -1) : 1;
			}
			else {
				return StringUtils.compare(val1.getKey(), val2.getKey());
			}
		}
	}

	// Same as StringKeyComparator except this is for both keys and values
	// of the Pair<> being compared. 
    public static class StringKeyValueComparator implements Comparator<Pair<String, String>> {

        // Compare by key, then by value.
        public int compare(Pair<String, String> pair1, Pair<String, String> pair2) {
        	// Same null rule as StringKeyComparator: two null pairs give 0, and a single null pair
        	// sorts first.
        	int res = 0;
        	
        	if (pair1 == null || pair2 == null ) {
        		res = (pair1 == null) ? ((pair2 == null) ? 0 : -1) : 1;
        	}
        	else {
        		// Keys decide first; values are compared only on a key tie. With (null,"joe") and
        		// ("apple","ash"), the null key sorts first no matter what the values are.
        		res = StringUtils.compare(pair1.getKey(), pair2.getKey());
        		if (res == 0) {
        			res = StringUtils.compare(pair1.getValue(), pair2.getValue());
        		}
        	}
        	return res;
        }
	}
}
