/*
 * Adds an empty RssItem to the shared list at the start of each item element, so the title, link
 * and thumbnail listeners always have a last entry to fill.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.StartElementListener;

import java.util.List;

import org.xml.sax.Attributes;

final class ItemStartListener implements StartElementListener{

    private final List items;

    ItemStartListener(List items)
    {
        this.items = items;
    }

    @Override
    public final void start(Attributes attributes)
    {
        items.add(new RssItem());
    }
}
