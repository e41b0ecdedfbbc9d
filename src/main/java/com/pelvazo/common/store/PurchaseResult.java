/*
 * Outcome of a purchase: an error code plus, on success, the purchase date and the item bought.
 * All fields are final, and the two public constructors fix the two shapes: failure or success.
 */
package com.pelvazo.common.store;

public class PurchaseResult <Item> {
	
	public static final int ERROR_NONE = 0;
	public static final int ERROR_GENERAL = 1;

	public final int mErrorCode;
	public final long mPurchaseDate;
	private final Item mPurchasedItem;
	
	/**
	 * Failure result: the date is 0 and the item is null.
	 */
	public PurchaseResult(int errorCode) {
		this(errorCode, 0, null);
	}
	
	public PurchaseResult(long purchaseDate, Item item) {
		this(ERROR_NONE, purchaseDate, item);
	}
	
	private PurchaseResult(int errorCode, long purchaseDate, Item item) {
		mErrorCode = errorCode;
		mPurchaseDate = purchaseDate;
		mPurchasedItem = item;
	}
	
	public final int getErrorCode() {
		return mErrorCode;
	}
	
	public final long getPurchaseDate() {
		return mPurchaseDate;
	}
	
	public final Item getPurchasedItem() {
		return mPurchasedItem;
	}

}
