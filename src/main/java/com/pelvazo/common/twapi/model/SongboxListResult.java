/*
 * The songs of a songbox list reply (SongboxListParser): the items in reply order, their count,
 * and the server's clear_cache time. It is a SongboxApiResponse under the names the list callers
 * use.
 */
package com.pelvazo.common.twapi.model;

import java.util.ArrayList;

public class SongboxListResult extends SongboxApiResponse {

    public ArrayList<SongboxListItemInfo> getItems() {
        return getData();
    }

    public int getTotalCount() {
        return getData().size();
    }

    public void setTimestamp(long timestamp) {
        setClearCacheServerTime(timestamp);
        setCacheClearedFromServer(true);
    }
}
