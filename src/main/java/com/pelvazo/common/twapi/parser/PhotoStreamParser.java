/*
 * Passes each item element directly under the response root to the inherited setupSongboxItem
 * wiring.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

public class PhotoStreamParser extends TrendingParser {

    @Override
    public void setRootChilds(RootElement root) {
        Element lookup = root.getChild("item");
        setupSongboxItem(lookup);
    }    
}
