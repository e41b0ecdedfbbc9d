/*
 * Purchase result that adds the AlbumInfo concerned to the PurchaseInfo fields; the album is null
 * until set.
 */
package com.pelvazo.common.partner.store;

import com.pelvazo.common.model.AlbumInfo;

public class AlbumPurchaseInfo extends PurchaseInfo {
    public AlbumInfo album = null;
}
