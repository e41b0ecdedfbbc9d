package com.pelvazo.common;

/** Small object helpers. */
public final class Objects {

	private Objects() {
	}

	/** Casts without a compiler warning; the caller knows the element type (e.g. a list read from a Bundle). */
	@SuppressWarnings("unchecked")
	public static <T> T uncheckedCast(Object o) {
		return (T) o;
	}
}
