package com.pelvazo.common;

public class VersionCompare {

	private static final String REGEX = "\\.";
	
	/**
	 * Compare two version strings.
	 * Return true is v1 is newer than v2. Otherwise, return false.
	 */
	public static boolean isNewer(String v1, String v2) {
		boolean res = false;
		String ver1 = formatVersion(v1);
		String ver2 = formatVersion(v2);

		// An unsupported part count formats to "", which splits to a single element, so vals[1]
		// throws ArrayIndexOutOfBoundsException. Non-numeric parts throw NumberFormatException.
		String[] vals1 = ver1.split(REGEX);
		String[] vals2 = ver2.split(REGEX);

		// go through every component of the version
		for (int ii=0; ii<3; ii++) {
			if (Integer.parseInt(vals1[ii]) > Integer.parseInt(vals2[ii])) {
				res = true;
				break;
			} else if (Integer.parseInt(vals1[ii]) < Integer.parseInt(vals2[ii])) {
				res = false;
				break;
			}
			// if they were the same - keep loopin'
		}		
		return res;
	}
	
	/**
	 * Pads a version with one or two parts with zeros up to three parts.
	 * Returns an empty string for any other number of parts.
	 */
	public static String formatVersion(String v) {
		// "2" becomes "2.0.0" and "2.1" becomes "2.1.0". Four or more parts give "".
		String[] vals = v.split(REGEX);
		String formatted = "";
		if (vals.length == 1) {
			formatted = vals[0] + ".0.0";
		} else if (vals.length == 2) {
			formatted = vals[0] + "." + vals[1] + ".0";
		} else if (vals.length == 3) {
			formatted = vals[0] + "." + vals[1] + "." + vals[2];
		} 
		
		return formatted;
	}
}
