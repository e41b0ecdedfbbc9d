/*
 * Search parameters plus the text that MediaSearchTask passes to MediaSearchLoader.
 */
package com.pelvazo.common.media.search;

public final class MediaSearchQuery extends MediaSearchParams {

	/** Query. */
    public String query = null;
}
