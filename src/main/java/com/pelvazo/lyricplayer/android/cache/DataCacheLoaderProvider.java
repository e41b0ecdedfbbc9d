package com.pelvazo.lyricplayer.android.cache;

import com.pelvazo.common.loader.DrawableLoader;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.loader.GenericImageScaler;
import com.pelvazo.common.loader.LoaderProvider;
import com.pelvazo.common.media.album.GenericAlbumArtLoader;

/**
 * A host whose remote image views take their loaders from it: it hands on those of its data cache.
 */
public interface DataCacheLoaderProvider extends LoaderProvider {

	public DataCache getDataCache();

	@Override
	default DrawableLoader getDrawableLoader() {
		return getDataCache().getDrawableLoader();
	}

	@Override
	default GenericImageLoader getGenericImageLoader() {
		return getDataCache().getGenericImageLoader();
	}

	@Override
	default GenericImageScaler getGenericImageScaler() {
		return getDataCache().getGenericImageScaler();
	}

	@Override
	default GenericAlbumArtLoader getGenericAlbumArtLoader() {
		return getDataCache().getGenericAlbumArtLoader();
	}
}
