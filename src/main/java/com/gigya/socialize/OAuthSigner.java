package com.gigya.socialize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides methods for generating an OAuth 1 signature of requests, using the HmacSHA1 method.<br>
 *
 * Methods of this class may throw security-related exceptions if the running JVM does not have the
 * HmacSHA1 implementation, but this is very unlikely to happen on a valid JVM.<br>
 */
public final class OAuthSigner {
	/**
	 * Generates a HmacSHA1 signature for some base text
	 * @param baseText the text to be signed
	 * @param secret Base-64 encoding of the HMAC shared secret
	 * @return the generated signature
	 * @throws InvalidKeyException if the secret is not properly Base-64 encoded
	 */
	public static String hmacSha1(String baseText,
			String secret) throws InvalidKeyException, MalformedURLException,
			UnsupportedEncodingException {
		return hmac("HmacSHA1", baseText, Base64Codec.decode(secret));
	}

	/**
	 * Generates a signature
	 * @param strSigningMethod the signing method, should be HmacSHA1 or whatever is supported by OAuth
	 * @param baseText the text to sign
	 * @param encryptionKey the encryption key, can be private or secret
	 * @return The generated signature, as a base-64 encoded string, or null if the signing method is not available
	 * @throws InvalidKeyException if the key is not accepted by the signing method
	 * @throws UnsupportedEncodingException if the string text, should be UTF-8
	 */
	private static String hmac(
			String strSigningMethod, String baseText, byte[] encryptionKey)
			throws InvalidKeyException, UnsupportedEncodingException {
		byte[] rawData = baseText.getBytes("UTF-8");

		SecretKeySpec key = new SecretKeySpec(encryptionKey, strSigningMethod);
		String converted = null;

		try {
			Mac mac = Mac.getInstance(strSigningMethod);
			mac.init(key);
			converted = Base64Codec.encode(mac.doFinal(rawData));
		} catch (NoSuchAlgorithmException e) {
			// This should never happen but still compile checks for it...
		}

		return converted;
	}

	/**
	 * Builds the base text to be signed from the HTTP method, the target URL, and the request
	 * parameters.
	 * @param strMethod the HTTP method used (typically POST or GET)
	 * @param strUrl The target URL, excluding the querystring.
	 * @param gsoParams the request parameters.
	 * @return The String to be signed.
	 */
	public static String buildSignatureBase(String strMethod,
			String strUrl, GSObject gsoParams) throws MalformedURLException,
			UnsupportedEncodingException 
    {
    	StringBuilder baseText = new StringBuilder();
    	
	    {
	    	URL url = new URL(strUrl);
	    	baseText.append(url.getProtocol().toLowerCase(Locale.US)).append("://");
	    	baseText.append(url.getHost().toLowerCase(Locale.US));
	    	
	    	if (url.getPort() != -1 && ("http".equalsIgnoreCase(url.getProtocol()) && url.getPort() != 80
	    			|| "https".equalsIgnoreCase(url.getProtocol()) && url.getPort() != 443))
	    	{
	    		baseText.append(':').append(url.getPort());
	    	}
	    	
	    	baseText.append(url.getPath());
	    }
    	    	
    	StringBuilder queryString = new StringBuilder();
    	
    	{
            for (String key : gsoParams.getKeys())
            {
            	if (gsoParams.getString(key, null) != null)
                {
            		queryString.append(key.toString()).append("=").append(
                    		ApiRequest.urlEncode(gsoParams.getString(key, null))).append("&");
                }
            }

            queryString.deleteCharAt(queryString.length() - 1);
    	}
    
    	baseText = new StringBuilder(strMethod.toUpperCase(Locale.US)).append("&").
    		append(ApiRequest.urlEncode(baseText.toString())).append("&").
    		append(ApiRequest.urlEncode(queryString.toString()));
    	    	
    	return baseText.toString();
    	
    }

}
