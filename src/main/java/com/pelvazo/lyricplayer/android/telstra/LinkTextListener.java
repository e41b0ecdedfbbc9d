/*
 * Sets the link of the last RssItem from an item's link text. It relies on ItemStartListener
 * having added that item first.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.TextElementListener;

import java.util.List;

import org.xml.sax.Attributes;

final class LinkTextListener implements TextElementListener{

    private final List items;

    LinkTextListener(List items)
    {
        this.items = items;
    }

    @Override
    public final void end(String body)
    {
        ((RssItem)items.get(items.size() - 1)).link = body;
    }

    @Override
    public final void start(Attributes attributes)
    {
    }
}
