/*
 * Receives a sync timestamp plus per-item update and removal events keyed by uuid.
 */
package com.pelvazo.common.twapi;

public interface SyncListener {

	public void onSyncTime(long timestamp);

	public void onItemUpdated(String uuid, long modified);

	public void onItemRemoved(String uuid, long l);

}
