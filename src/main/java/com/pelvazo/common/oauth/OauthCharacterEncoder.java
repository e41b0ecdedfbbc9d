package com.pelvazo.common.oauth;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * A class to correctly encode the parameters of an oauth request.
 * The java.net.URLEncoder.encode() method is mostly compliant, but doesn't handle 
 * oauth compliant encoding of the '*' (%2A) and the ' ' (%20) characters.
 */
public class OauthCharacterEncoder {

	protected OauthCharacterEncoder() {
		
	}
	
	/**
	 * Oauth-specific way of percent-encoding URL's.
	 * From RFC 5849:
		The percent_encoding() method implements the following escaping rules:
	
		1.  Characters in the unreserved character set MUST NOT be encoded.
	
		2.  All other characters MUST be encoded.
	
		3.  The two hexadecimal characters used to represent encoded
		    characters MUST be uppercase.
	
		    unreserved  = ALPHA, DIGIT, '-', '.', '_', '~'
			ALPHA       = %x41-5A / %x61-7A
			DIGIT       = %x30-39		
		
	 * 
	 * Values will be escaped as UTF-8
	 * @param toEncode - String to escape
	 * @return escaped string
	 */
	public static String encode(String toEncode) {
		StringBuilder builder = new StringBuilder();
		String s = "";
		
		byte[] bytes;
		try {
			// Bytes are taken as UTF-8 so multi-byte characters become several percent escapes,
			// e.g. an e with acute accent becomes %C3%A9.
			bytes = toEncode.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Returns an empty string, not null, when UTF-8 is unavailable.
			return s;
		}
		for(byte b : bytes) {
			if(isReserved(b)) {
				builder.append((char) b);
			} else {
				builder.append(percentEncode(b));
			}
		}

		s = builder.toString();		
		return s;
	}
	
	private static String percentEncode(byte character) {
		// Uppercase hex as the rule requires, e.g. a space 0x20 becomes %20 and '*' becomes %2A.
		return String.format("%%%02x", character).toUpperCase(Locale.US);
	}
	
	
	// True for characters in the unreserved set, which are left as they are
	private static boolean isReserved(byte character) {
		// Bytes of 0x80 and above are negative in Java, so they fall outside every range here and
		// are always percent-encoded.
		return (character >= 0x61 && character <= 0x7A) ||
				(character >= 0x41 && character <= 0x5A) ||
				(character >= 0x30 && character <= 0x39) ||
				(character == 0x2D) || (character == 0x2E) || 
				(character == 0x5F) || (character == 0x7E ); 
	}
	
}
