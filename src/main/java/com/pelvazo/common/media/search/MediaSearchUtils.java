/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvazo.common.media.search;

public final class MediaSearchUtils {
}
