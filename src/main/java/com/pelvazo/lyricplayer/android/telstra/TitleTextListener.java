/*
 * Sets the title of the last RssItem in the shared list from an item's title text. It fires only
 * inside an item, after ItemStartListener has added one.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.sax.TextElementListener;

import java.util.List;

import org.xml.sax.Attributes;

final class TitleTextListener implements TextElementListener{

    private final List items;

    TitleTextListener(List items)
    {
        this.items = items;
    }

    @Override
    public final void end(String body)
    {
        ((RssItem)items.get(items.size() - 1)).title = body;
        
    }

    @Override
    public final void start(Attributes attributes)
    {
    }
}
