/*
 * Holds the SDK and native library version strings; the library string becomes the native library
 * name suffix.
 */
package com.ixdavan.mmid.MobileSDK;

class GNVersion
{
	public static final String GNSDKVersion = "3.1.1.10";

	public static final String GNLibraryVersion = "3.1.1.10";
}
