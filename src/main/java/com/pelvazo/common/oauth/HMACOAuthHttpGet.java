/*
 * Builds a GET request that signs itself with OAuth 1.0 HMAC-SHA1 and carries the result in an
 * Authorization header. prepare appends timestamp, consumer key, nonce, signature method, token
 * and version to the parameter list. sign then passes that list, with the request method and URI,
 * to SignatureBuilder and appends the signature. addOAuthHeader finally writes every pair in list
 * order. The signature must be computed after all other parameters are added and before the header
 * is built.
 */
package com.pelvazo.common.oauth;

import com.pelvazo.common.Pair;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;

public class HMACOAuthHttpGet extends HttpGet {

    /**
     * The list of auth parameters.
     */
    private List<Pair<String, String>> mAuthParams;


	/**
	 * Only the advertised name changes if getSignatureMethod is overridden; sign still calls
	 * SignatureBuilder, which always uses HmacSHA1.
	 */
	private static final String OAUTH_DEFAULT_SIGNATURE_METHOD = "HMAC-SHA1";
	
	/** OAuth parameter keys */
	public static final String OAUTH_NONCE = "oauth_nonce";
	public static final String OAUTH_SIGNATURE = "oauth_signature";
	public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
	public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	public static final String OAUTH_VERSION = "oauth_version";
	public static final String OAUTH_TOKEN = "oauth_token";
	
	public static final String OAUTH_VERSION_1_0 = "1.0";
	
	public HMACOAuthHttpGet(String uri) {
		super(uri);
		// Each request starts with its own empty parameter list, which prepare fills.
		mAuthParams = new ArrayList<Pair<String, String>>();
	}
    
    public HMACOAuthHttpGet prepare(String consumerKey, String consumerSecret, String tokenKey,
            String tokenSecret) {
        // Set timestamp in seconds
    	addOAuthParam(OAUTH_TIMESTAMP, Long.valueOf(System.currentTimeMillis() / 1000).toString());
    	addOAuthParam(OAUTH_CONSUMER_KEY, consumerKey);
    	addOAuthParam(OAUTH_NONCE, generateNonce());

    	addOAuthParam(OAUTH_SIGNATURE_METHOD, getSignatureMethod());
    	addOAuthParam(OAUTH_TOKEN, tokenKey);
    	addOAuthParam(OAUTH_VERSION, OAUTH_VERSION_1_0);    		
    	
    	// Signing comes after all six parameters are in the list, so every one of them goes into
    	// the base string.
    	sign(consumerSecret, tokenSecret);
    	// The header is built after signing, so oauth_signature appears last, after the other six
    	// pairs.
    	addOAuthHeader();
    	
        return this;
    }

    protected String getSignatureMethod() {
		return OAUTH_DEFAULT_SIGNATURE_METHOD;
	}

    protected String generateNonce() {
        // The nonce is 128 random bits printed as a non-negative hex number: at most 32 digits,
        // fewer when the leading bits are zero.
        Random rand = new SecureRandom();
        return new BigInteger(128, rand).toString(16);
    }
	
	protected void addOAuthParam(String param, String value) {
		mAuthParams.add(new Pair<String, String>(param, value));
	}
	
	protected HMACOAuthHttpGet sign(String consumerSecret, String tokenSecret) {
		mAuthParams.add(new Pair<String, String>(OAUTH_SIGNATURE, 
				SignatureBuilder.getSignature(consumerSecret, tokenSecret, getMethod(), getURI(), mAuthParams)));
		return this;
	}
	
	/**
	 * Sets the 'Authorization' header from the collected auth parameters, replacing any existing one.
	 */
	protected void addOAuthHeader() {
		StringBuilder b = new StringBuilder();
		b.append("OAuth ");
		Iterator<Pair<String, String>> itr = mAuthParams.iterator();
		while (itr.hasNext()) {
			Pair<String, String> s = itr.next();
			// A space follows "OAuth" and commas separate parameters, giving e.g. OAuth oauth_timestamp="1700000000",...
			// Values are written as they are, with no percent-encoding.
			if (b.length() > "OAuth ".length()) {
				b.append(',');
			}
			b.append(s.getKey());
			b.append("=\"");
			b.append(s.getValue());
			b.append("\"");
		}
		
		setHeader("Authorization", b.toString());
	}
}
