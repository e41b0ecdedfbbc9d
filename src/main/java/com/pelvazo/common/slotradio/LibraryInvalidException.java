package com.pelvazo.common.slotradio;

/**
 * An exception designed to indicate that the slot library is invalid and needs repair 
 */
public class LibraryInvalidException extends Exception {
	/**
	 * Fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 4223671364612652288L;
}
