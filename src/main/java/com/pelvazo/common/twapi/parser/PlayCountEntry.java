/*
 * Holds one play-count row as raw strings; toString joins the fields with spaces and prints absent
 * ones as "null", giving for example "Song A 12 80 5".
 */
package com.pelvazo.common.twapi.parser;

public final class PlayCountEntry {
	public String title;
	public String artist;
	public String relativePercent;
	public String percent;
	public String count;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(title));
		sb.append(' ');
		sb.append(artist);
		sb.append(' ');
		sb.append(count);
		sb.append(' ');
		sb.append(relativePercent);
		sb.append(' ');
		sb.append(percent);
		return sb.toString();
	}
}
