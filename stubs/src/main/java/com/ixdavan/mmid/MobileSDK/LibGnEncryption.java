// Stand-in for the song-ID SDK's native cipher, libgnencryption (loaded by GNBundleIngest; the
// vendor's .so files are not in the first commit and no registry serves them). The vendor's cipher
// and bundle key cannot be had: encrypt and decrypt, which only wrap the local cache's own fields,
// keep the bytes as they are (the cache database is private to the app), and decryptBundle, which
// would open the vendor's bundles, refuses with null.
package com.ixdavan.mmid.MobileSDK;

final class LibGnEncryption {
	private LibGnEncryption() { }

	static byte[] encrypt(byte[] data, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, 0, out, 0, length);
		return out;
	}

	static byte[] decrypt(byte[] data, int length) {
		return encrypt(data, length);
	}

	static byte[] decryptBundle(String secret, byte[] encryptedKey, int encryptedKeyLength, byte[] iv, int ivLength) {
		return null;
	}
}
