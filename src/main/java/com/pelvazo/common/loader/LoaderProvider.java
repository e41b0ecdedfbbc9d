package com.pelvazo.common.loader;

import com.pelvazo.common.media.album.GenericAlbumArtLoader;

/**
 * An interface to provide access to the loader modules to an application
 */
public interface LoaderProvider {

	/**
	 * Returns the loader for drawable resource ids.
	 */
	public DrawableLoader getDrawableLoader();

	public GenericImageLoader getGenericImageLoader();

	public GenericImageScaler getGenericImageScaler();

	public GenericAlbumArtLoader getGenericAlbumArtLoader();

}
