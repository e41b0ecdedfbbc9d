/*
 * Holds the album from a completed album purchase, alongside inherited purchase data.
 */
package com.pelvazo.common.store;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.partner.store.PurchaseInfo;

public class AlbumPurchaseResult extends PurchaseInfo {
	/**
	 * The purchased album.
	 */
	public AlbumInfo album;
}
