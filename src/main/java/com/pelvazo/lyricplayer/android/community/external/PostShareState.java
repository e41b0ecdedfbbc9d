/*
 * Mutable holder for the outcome of one share. errors starts as an empty list; the other fields
 * stay null or false until assigned.
 */
package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.twapi.parser.TwapiTrackInfo;

import java.util.ArrayList;
import java.util.Map;

final class PostShareState {

	String body;
	ArrayList<String> errors;
	Map<String, TwapiTrackInfo> tracks;
	boolean succeeded;
	String imageUrl;
	String twobbleId;
	final PostFragment fragment;

	public PostShareState(PostFragment fragment) {

		this.fragment = fragment;
		errors = new ArrayList<String>();
	}
}
