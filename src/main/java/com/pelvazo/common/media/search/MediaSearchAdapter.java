/*
 * Adapter base for media search results; it only hands the context and the item array to
 * ArrayAdapterBase.
 */
package com.pelvazo.common.media.search;

import android.content.Context;

import com.pelvazo.common.adapters.ArrayBaseAdapter;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;

public abstract class MediaSearchAdapter extends ArrayBaseAdapter<AbsItem> {

    public MediaSearchAdapter(final Context context, final AbsItem[] media) {
        super(context, media);
    }
}
