/*
 * Builds an OAuth GET request signed with HMAC-SHA1. Each add step appends one name/value pair to
 * a shared list, and most steps rewrite the Authorization header from the whole list. prepare runs
 * the steps in a fixed order and signs last, because the signature covers the list and the URL
 * query as they stand at that moment. To sign, the code builds a base string from the method, the
 * URL and the sorted parameters, keys an HMAC with both secrets, and stores the Base64 result as
 * oauth_signature.
 */
package com.pelvazo.common.oauth;

import com.pelvazo.common.Base64Codec;
import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PelvaZoOAuthHttpGet extends HMACOAuthHttpGet {
	/**
	 * Starts empty in the constructor and only grows, since nothing removes pairs; calling prepare
	 * twice on the same request repeats every pair.
	 */
	private List<Pair<String, String>> mAuthParams = null;

	/**
	 * Create a new PelvaZoOAuthHttpGet for the given url.
	 * @param url
	 */
	public PelvaZoOAuthHttpGet(String url) {
		super(url);
		mAuthParams = new ArrayList<Pair<String, String>>();
	}

	/**
	 * Add an authorization header built from the collected OAuth parameters.
	 */
	protected PelvaZoOAuthHttpGet addAuthorizationHeader() {
		// Rebuilds the header from scratch in list order, giving a value such as
		// OAuth oauth_version="1.0",oauth_nonce="ab12". Values are written as stored, with no
		// further encoding.
		StringBuilder b = new StringBuilder();
		b.append("OAuth ");
		boolean first = true;
		for(Pair<String, String> s: mAuthParams) {
			if(!first) {
				b.append(',');
			}
			first = false;
			b.append(s.getKey());
			b.append("=\"");
			b.append(s.getValue());
			b.append("\"");
		}
		this.setHeader("Authorization", b.toString());
		return this;
	}

	protected List<Pair<String, String>> getAuthParams() {
		return mAuthParams;
	}

	public HMACOAuthHttpGet addConsumerKey(String consumerKey) {
		mAuthParams.add(new Pair<String, String>("oauth_consumer_key", consumerKey));
		addAuthorizationHeader();
		return this;
	}

	public HMACOAuthHttpGet addNonce() {
		mAuthParams.add(new Pair<String, String>("oauth_nonce", generateNonce()));
		addAuthorizationHeader();
		return this;
	}
	
	public HMACOAuthHttpGet addSignatureMethod() {
		mAuthParams.add(new Pair<String, String>("oauth_signature_method", "HMAC-SHA1"));
		addAuthorizationHeader();
		return this;
	}

	public HMACOAuthHttpGet sign(String consumerSecret, String tokenSecret) {
		/* this is where we compute the signature and add as
		 * a paramater, as the last thing to do.
		 */
		mAuthParams.add(new Pair<String, String>("oauth_signature", createSignatureString(consumerSecret, tokenSecret)));
		addAuthorizationHeader();
		return this;
	}
	
	/**
	 * Builds the OAuth signature base string for this request.
	 */
	protected String createSignatureBaseString() {
		/* The signature base string is constructed by
		 * concatenating encoded versions of the HTTP Method,
		 * request URI and parameters.
		 */
		List<Pair<String,String>> baseStringParams = new ArrayList<Pair<String,String>>(mAuthParams);
		// getQuery returns the decoded query, so each key and value is percent-encoded again here,
		// a space as '+' as SignatureBuilder does. Each piece splits at its first equals sign; a
		// piece with no equals sign, such as flag, is logged and left out.
		String query = getURI().getQuery();
		try {
			if(StringUtils.hasChars(query)) {
				String[] queryParams = query.split("&");
				for(String s: queryParams) {
					String[] kv = s.split("=", 2);
					if(kv.length == 2) {
						baseStringParams.add(new Pair<String, String>(percentEncode(kv[0]), percentEncode(kv[1])));
					} else {
						Log.v("PelvaZo", "Malformed parameter: " + s);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("Your device doesn't support UTF-8?  Might as well give up on life");
		}
		// Sorted by name, then value; this order is the final one.
		Collections.sort(baseStringParams, new Pair.StringKeyValueComparator());
		List<String> baseParamStrings = new ArrayList<String>();
		for(Pair<String,String> s: baseStringParams) {
			if(!s.getKey().equals("oauth_signature")) { //oauth_signature is the one param we never include
				StringBuilder b = new StringBuilder(s.getKey());
				b.append("=");
				b.append(s.getValue());
				baseParamStrings.add(b.toString());
			}
		}
		String paramsPart = null;
		String toEncode;
		try {
			toEncode = URLEncoder.encode(getURI().getScheme() + "://" + getURI().getAuthority() + getURI().getPath(),"UTF-8");
			paramsPart = URLEncoder.encode(StringUtils.implode(baseParamStrings, "&"), "UTF-8").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			Log.e("PelvaZo", "PUT A MESSAGE HERE", e);
			toEncode = "if you can see this, you are on a device that does not support UTF-8 encoding and are encouraged to build a time machine and travel to the present.";
		}
		String base = "GET" + "&"
		+ toEncode + "&"
		+ paramsPart;
	return base;
	}

	private static String percentEncode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s.replace(' ', '+'), "UTF-8").replace("*", "%2A").replace("%7E", "~");
	}

	private String createSignatureString(String consumerSecret,
			String tokenSecret) {
		/* mix the consumer and token secrets */
		StringBuilder b = new StringBuilder();
		// The key is the consumer secret, then an ampersand, then the token secret. Secrets cs and
		// ts give cs&ts; when the token secret has no characters, the key ends at the ampersand,
		// as in cs&.
		b.append(consumerSecret).append("&");
		if(StringUtils.hasChars(tokenSecret)) {
			b.append(tokenSecret);
		}
		String base = createSignatureBaseString();
		String key = b.toString();
		
		String ret = null;
		
		Log.d("PelvaZo", base);

		// Get an hmac_sha1 key from the raw key bytes 
		SecretKey keyObj = new SecretKeySpec(key.getBytes(), "HmacSHA1"); 
		
		// Get an hmac_sha1 Mac instance and initialize with the signing key 
		Mac m;
		try {
			m = Mac.getInstance("HmacSHA1");
			m.init(keyObj);
			
			// Compute the hmac on input data bytes 
			m.update(base.getBytes()); 
			// If the Mac cannot be created or initialised, the exception is only logged and null
			// is returned, and sign then stores null as the oauth_signature value.
			ret = new String(Base64Codec.encode(m.doFinal()));
		} catch (NoSuchAlgorithmException e) {
			Log.e("PelvaZo", "Bet you never see this.",e);
		} catch (InvalidKeyException e) {
			Log.e("PelvaZo", "PUT A MESSAGE HERE", e);
		}
		return ret;
	}

	public HMACOAuthHttpGet addTimestamp() {
		mAuthParams.add(new Pair<String, String>("oauth_timestamp", new Long(System.currentTimeMillis()/1000).toString()));
		addAuthorizationHeader();
		return this;
	}
	
	public HMACOAuthHttpGet addVersion() {
		mAuthParams.add(new Pair<String, String>("oauth_version", "1.0"));
		addAuthorizationHeader();
		return this;
	}
	
	private String generateNonce() {
		Random g = new SecureRandom();
		// Produces 128 random bits in hexadecimal; leading zeros are dropped, so the nonce has at
		// most 32 digits.
		return new BigInteger(128, g).toString(16);
	}

	@Override
	public PelvaZoOAuthHttpGet addAccessToken(String accessToken) {
		// Unlike the other add steps, this one does not rewrite the header, so prepare relies on
		// the later sign call and the final header call to include the token.
		mAuthParams.add(new Pair<String,String>("oauth_token", accessToken));
		return this;
	}

	@Override
	public HMACOAuthHttpGet prepare(String consumerKey, String consumerSecret,
			String tokenKey, String tokenSecret) {
		// sign must stay after every other add step so that the token, nonce and timestamp are
		// covered by the signature. The trailing header call rewrites the header once more after
		// all pairs are in place.
		addTimestamp().
		addConsumerKey(consumerKey).
		addNonce().
		addSignatureMethod().
		addAccessToken(tokenKey).
		addVersion().
		sign(consumerSecret, tokenSecret).
		addAuthorizationHeader();
		return this;
	}

}
