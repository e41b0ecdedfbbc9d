/*
 * Told when the system runs low on memory, so that what can be rebuilt is dropped.
 */
package com.pelvazo.common.cache;

public interface OnLowMemory {
	void onLowMemory();
}
