/*
 * Purchase result that adds the SongInfo concerned to the PurchaseInfo fields; the song is null
 * until set.
 */
package com.pelvazo.common.partner.store;

import com.pelvazo.common.model.SongInfo;

public class SongPurchaseInfo extends PurchaseInfo {
    public SongInfo song = null;
}
