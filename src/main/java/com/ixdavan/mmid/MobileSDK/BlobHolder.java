package com.ixdavan.mmid.MobileSDK;

/**
 * Out parameter of the fingerprinter calls: the native side stores a handle or a fingerprint here.
 */
class BlobHolder {
	byte[] blob;
}
