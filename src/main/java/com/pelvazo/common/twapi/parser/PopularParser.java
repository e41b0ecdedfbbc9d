/*
 * Reads a trending_items list. The container's totalCount attribute goes to the result data, and
 * each item's history_item child is passed to the inherited setupSongboxItem wiring.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

public class PopularParser extends TrendingParser {

    @Override
    public void setRootChilds(RootElement root) {
        final Element itemsEntry = root.getChild("trending_items");
        
        itemsEntry.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attr) {
                // Integer.parseInt throws NumberFormatException if totalCount is missing or
                // non-numeric; nothing here catches it.
                getResultData().totalCount = Integer.parseInt(attr.getValue("totalCount"));
            }
        });
        
        Element itemEntry = itemsEntry.getChild("item");
        Element lookup = itemEntry.getChild("history_item");
        setupSongboxItem(lookup); 
    }
}
