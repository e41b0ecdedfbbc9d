/*
 * Base purchase result shared by song and album purchases: a purchased flag that starts false, an
 * error code that starts at ERROR_NONE and a purchase date.
 */
package com.pelvazo.common.partner.store;

public class PurchaseInfo {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_CC_INVALID = 1;

    public boolean purchased = false;
    public int error_code = ERROR_NONE;
    public long purchase_date;
}
