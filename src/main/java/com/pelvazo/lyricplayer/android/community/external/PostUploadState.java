package com.pelvazo.lyricplayer.android.community.external;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.task.UploadImageTask.UploadImageFeature;

import java.util.ArrayList;

/**
 * Mutable holder for the data of one upload. uploadFeature defaults to PHOTO and networks to an
 * empty list; the other fields stay null or false until assigned.
 */
final class PostUploadState {

	Song song;
	UploadImageFeature uploadFeature;
	ArrayList<String> networks;
	String imagePath;
	boolean watermarked;
	String twobbleId;
	String subject;
	String body;
	boolean uploadReady;
	final PostFragment fragment;

	public PostUploadState(PostFragment fragment) {

		this.fragment = fragment;
		uploadFeature = UploadImageFeature.PHOTO;
		networks = new ArrayList<String>();
	}
}
