/*
 * Specializes AbstractPlaylist for Video items keyed by their video_id strings, supplying a
 * factory that creates typed arrays of both kinds.
 */
package com.pelvazo.common.media;

import com.pelvazo.common.model.Video;

public class VideoPlaylist extends AbstractPlaylist<Video, String>
{
	
	private static final long serialVersionUID = -8233166688598146755L;
	/**
	 * One stateless factory instance is shared by all playlists.
	 */
	private static final VideoFactory FACTORY = new VideoFactory();
	
	/**
	 * Constructor
	 */
	public VideoPlaylist()
	{
		// Starts with no initial media.
		this(null);
	}

	/**
	 * Constructor
	 * @param media Initial media items 
	 */
	public VideoPlaylist(Video[] media)
	{
		super(FACTORY, media);
	}
	
	@Override
	protected final String getMediaId(Video media)
	{
		return media.video_id;
	}

	/**
	 * Video factory
	 */
	private static class VideoFactory implements AbstractPlaylist.Factory<Video, String>
	{

		@Override
		public Video[] createMediaTypeArray(int size)
		{
			return new Video[size];
		}

		@Override
		public String[] createIdTypeArray(int size)
		{
			return new String[size];
		}
		
	}

}
