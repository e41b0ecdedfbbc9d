/*
 * Builds OAuth 1.0a POST requests signed with HMAC-SHA1. Most add* calls append an oauth_* pair to
 * mAuthParams and rebuild the Authorization header from the whole list, so the header shows every
 * pair added so far in insertion order. addMimeType only sets Content-Type, and addAccessToken
 * appends without rebuilding. sign hashes the pairs present at that moment together with the URL
 * query and mPostParams, then appends oauth_signature, so pairs added later are sent but not
 * signed. The builder calls return the request so they can be chained.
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

import org.apache.http.NameValuePair;

public class PelvaZoOAuthHttpPost
	extends HMACOAuthHttpPost {
	
    /**
     * Keeps insertion order for the header while the signature works on a sorted copy; a name
     * added twice appears twice in both.
     */
    private List<Pair<String, String>> mAuthParams = null;
    /**
     * Read only by createSignatureBaseString; a null or empty list adds nothing to the signature.
     */
    private List<NameValuePair> mPostParams = null;
    
    public PelvaZoOAuthHttpPost(String apiUrl, String userAgent) {
		super(apiUrl);
        this.addHeader("User-Agent", userAgent);
        mAuthParams = new ArrayList<Pair<String, String>>();
    }

    public void setPostParams(List<NameValuePair> params) {
        mPostParams = params;
    }
    public List<NameValuePair> getPostParams() {
        return mPostParams;
    }

    @Override 
    public PelvaZoOAuthHttpPost addAuthorizationHeader() {
        // Example: the pairs (oauth_nonce, n1) and (oauth_token, t) give OAuth
        // oauth_nonce="n1",oauth_token="t". Values go in unencoded, an empty list gives just
        // "OAuth ", and setHeader replaces any earlier Authorization header.
        StringBuilder b = new StringBuilder();
        b.append("OAuth ");
        boolean is2nd = false;
        for (Pair<String, String> s : mAuthParams) {
            if (is2nd) {
                b.append(",");
            } else {
                is2nd = true;
            }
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

	@Override 
	public HMACOAuthHttpPost addCallback() {
	    mAuthParams.add(new Pair<String, String>("oauth_callback", "oob"));
	    addAuthorizationHeader();
	    return this;
	}

	@Override 
	public HMACOAuthHttpPost addConsumerKey(String key) {
	    mAuthParams.add(new Pair<String, String>("oauth_consumer_key", key));
	    addAuthorizationHeader();
	    return this;
	}
	
	@Override 
	public HMACOAuthHttpPost addMimeType() {
	    // Adds no pair, so the header rebuild that follows produces the same value as before.
	    setHeader("Content-Type", "application/x-www-form-urlencoded");
	    addAuthorizationHeader();
	    return this;
	}
	
	@Override 
	public HMACOAuthHttpPost addNonce() {
	    mAuthParams.add(
	            new Pair<String, String>("oauth_nonce", generateNonce()));
	    addAuthorizationHeader();
	    return this;
	}
	
	@Override 
    public HMACOAuthHttpPost addSignatureMethod() {
        mAuthParams.add(new Pair<String, String>("oauth_signature_method", "HMAC-SHA1"));
        addAuthorizationHeader();
        return this;
    }
    
	@Override 
	public HMACOAuthHttpPost sign(String consumerSecret, String tokenSecret) {
	    // The signature is computed before its own pair is added, and the base string skips
	    // oauth_signature, so signing a second time does not feed the first signature into the
	    // second.
	    mAuthParams.add(new Pair<String, String>("oauth_signature", createSignatureString(consumerSecret, tokenSecret)));
	    addAuthorizationHeader();
	    return this;
	}
	
	protected String createSignatureBaseString() {
        // Works on a copy so that sorting does not reorder mAuthParams, which sets the header
        // order.
        List<Pair<String, String>> items = new ArrayList<Pair<String, String>>(mAuthParams);
        // getQuery returns the decoded query, which is why each name and value is URL-encoded
        // again here.
        String query = this.getURI().getQuery();
        try {
            if (StringUtils.hasChars(query)) {
                String[] params = query.split("&");
                for (String s : params) {
                    final String[] kv = s.split("=", 2);
                    // Each pair splits at its first "="; a query piece without "=", such as "a",
                    // is only logged and left out of the signature.
                    if (kv.length == 2) {
                        items.add(new Pair<String, String>(URLEncoder.encode(kv[0], "UTF-8"), URLEncoder.encode(kv[1], "UTF-8")));
                    } else {
                        Log.v("PelvaZo", "Malformed parameter: " + s);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        try {
            if (mPostParams !=null && !mPostParams.isEmpty()) {
                for (NameValuePair p : mPostParams) {
                    items.add(new Pair<String, String>(URLEncoder.encode(p.getName(), "UTF-8"),
                                                       URLEncoder.encode(p.getValue(), "UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        // Sorted by name, then value; this order is the final one.
        Collections.sort(items, new Pair.StringKeyValueComparator());
        // Joins each pair as name=value and leaves out oauth_signature; for example, the sorted
        // pairs (a,1),(b,2) give "a=1" and "b=2".
        List<String> specialItems = new ArrayList<String>();
        for (Pair<String,String> s : items) {
            if (!s.getKey().equals("oauth_signature")) {
                StringBuilder b = new StringBuilder(s.getKey());
                b.append("=");
                b.append(s.getValue());
                specialItems.add(b.toString());
            }
        }
        StringBuilder builder = new StringBuilder("POST&");
        String target = null;
        String params = null;
        try {
            StringBuilder tmpTarget = new StringBuilder(String.valueOf(this.getURI().getScheme()));
            tmpTarget.append("://");
            tmpTarget.append(this.getURI().getAuthority());
            tmpTarget.append(this.getURI().getPath());
            target = URLEncoder.encode(tmpTarget.toString(), "UTF-8");
            // The pairs, already encoded once, are encoded again as one string, so "=" and "&"
            // become %3D and %26. A space in a post value goes from "+" to "%2B" to "%252B" after
            // the replace.
            params = URLEncoder.encode(StringUtils.implode(specialItems, "&"), "UTF-8");
            // A plus sign in the parameters has to be encoded twice in the base string.
            params = params.replace("%2B", "%252B");
            
        } catch (UnsupportedEncodingException e) {
        	Log.e("PelvaZo", "PUT A MESSAGE HERE", e);
            target = "if you can see this, you are on a device that does not support UTF-8"
                   + " encoding and are encouraged to build a time machine and travel to the "
                   + "present.";
        }
        builder.append(target);
        builder.append("&");
        builder.append(params);
        return builder.toString();
    }
    
	/**
	 * The key is the consumer secret, then "&", then the token secret when it has characters, e.g.
	 * "cs&ts", or "cs&" without a token. Key and base string are turned into bytes with the
	 * platform default charset. The 20-byte HMAC-SHA1 result is Base64-encoded to 28 characters,
	 * and null is returned if the Mac cannot be created or initialised.
	 */
	private String createSignatureString(String consumerSecret, String tokenSecret) {
        StringBuilder b = new StringBuilder();
        b.append(consumerSecret);
        b.append("&");
        if (StringUtils.hasChars(tokenSecret)) {
            b.append(tokenSecret);
        }
        String base = createSignatureBaseString();
        SecretKey key = new SecretKeySpec(b.toString().getBytes(), "HmacSHA1");
        String returnStr = null;
        
        try {
            Mac m  = Mac.getInstance("HmacSHA1");
            m.init(key);
            m.update(base.getBytes());
            returnStr = new String(Base64Codec.encode(m.doFinal()));
        } catch (NoSuchAlgorithmException e) {
            /* HmacSHA1 is expected to always be available. */
            Log.e("PelvaZo", "Bet you never see this.", e);
        } catch (InvalidKeyException e) {
                   Log.e("PelvaZo", "PUT A MESSAGE HERE", e);
           }
        return returnStr;
    }
	
	@Override 
	public HMACOAuthHttpPost addTimestamp() {
	    // Whole seconds since the epoch; for example, 1234567890123 ms becomes "1234567890".
	    mAuthParams.add(new Pair<String, String>("oauth_timestamp", Long.valueOf(System.currentTimeMillis() / 1000L).toString()));
	    addAuthorizationHeader();
	    return this;
	}
	
	/**
	 * Adds the token key if it is available, doesn't add otherwise.
	 */
	@Override 
	public HMACOAuthHttpPost addTokenKey(String key) {
		// An empty or null key adds nothing and leaves the header untouched; a present key also
		// rebuilds the header, unlike addAccessToken.
		if (StringUtils.hasChars(key)) {
	        	mAuthParams.add(new Pair<String, String>("oauth_token", key));
	    	addAuthorizationHeader();
		}
	    return this;
	}

	@Override 
	public PelvaZoOAuthHttpPost addVerifier(String verifier) {
	    mAuthParams.add(new Pair<String, String>("oauth_verifier", verifier));
	addAuthorizationHeader();
	    return this;
	}
	
	@Override 
    public HMACOAuthHttpPost addVersion () {
        mAuthParams.add(new Pair<String, String>("oauth_version", "1.0"));
        addAuthorizationHeader();
        return this;
    }
	
	private String generateNonce() {
        // Produces 128 random bits from SecureRandom printed in hex: 32 digits at most, and fewer
        // when the leading bits are zero (a zero top nibble gives 31).
        Random r = new SecureRandom();
        return (new BigInteger(128, r)).toString(16);
    }

	@Override 
	public PelvaZoOAuthHttpPost addAccessToken(String token) {
	    // Adds the pair even for a null or empty token and leaves the header unchanged, so a later
	    // addAuthorizationHeader or another rebuilding add* call is needed before the pair is
	    // sent.
	    mAuthParams.add(new Pair<String, String>("oauth_token", token));
	    return this;
	}
	
	@Override 
    public HMACOAuthHttpPost prepare(String consumerKey, String consumerSecret, String tokenKey, String tokenSecret) {
        // addVersion comes before sign so that oauth_version is covered by the signature. The
        // token goes in before signing here, unlike the access fetch in PelvaZoOAuthConsumer.
        addTimestamp()
            .addConsumerKey(consumerKey)
            .addNonce()
            .addSignatureMethod()
            .addAccessToken(tokenKey)
            .addVersion()
            .sign(consumerSecret, tokenSecret)
            .addAuthorizationHeader();
        return this;
    }
}
