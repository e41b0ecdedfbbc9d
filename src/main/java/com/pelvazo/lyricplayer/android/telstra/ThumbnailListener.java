/*
 * At each thumbnail start tag, copies its url attribute into the last RssItem. A missing attribute
 * gives null, which RssItemAdapter then skips.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.ElementListener;

import java.util.List;

import org.xml.sax.Attributes;

final class ThumbnailListener implements ElementListener {

    private final List items;

    ThumbnailListener(List items)
    {
        this.items = items;
    }

    @Override
    public final void end()
    {
    }

    @Override
    public final void start(Attributes attributes)
    {
        ((RssItem)items.get(items.size() - 1)).thumbnailUrl = attributes.getValue("url");
    }
}
