/*
 * Holds the song from a completed song purchase, alongside inherited purchase data.
 */
package com.pelvazo.common.store;

import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.partner.store.PurchaseInfo;

public class SongPurchaseResult  extends PurchaseInfo {
	/**
	 * The purchased song.
	 */
	public SongInfo song;
}
