/*
 * Holds a list of handle strings that starts empty and is returned as the live list.
 */
package com.pelvazo.common.twapi.model;

import java.util.ArrayList;

public class AutocompleteResponse {

    private ArrayList<String> mHandles = new ArrayList<String>();

    /**
     * @return the mHandles
     */
    public ArrayList<String> getHandles() {
        return mHandles;
    }
}
