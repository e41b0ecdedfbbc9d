/*
 * Mutable record of algorithm name, version, sample rate, channels and encoding code handed to the
 * native fingerprinter.
 */
package com.ixdavan.mmid.MobileSDK;

class Fingerprint_info_t {
	public String alg_name;
	public String alg_version;

	public int sample_rate;
	public int channels;
	public int encoding;
	public Fingerprint_info_t() {
	}
}
