package com.pelvazo.common.oauth;

import org.apache.http.client.methods.HttpPost;

/**
 * Each add method returns this so calls can be chained.
 */
public abstract class HMACOAuthHttpPost extends HttpPost {

    public HMACOAuthHttpPost(String uri) {
		super(uri);
	}

	public abstract HMACOAuthHttpPost addCallback();
    
    public abstract HMACOAuthHttpPost addVerifier(String pin);
    
    public abstract HMACOAuthHttpPost addConsumerKey(String consumerKey);
    
    public abstract HMACOAuthHttpPost addNonce();
    
    public abstract HMACOAuthHttpPost addSignatureMethod();

    public abstract HMACOAuthHttpPost addTimestamp();
    
    public abstract HMACOAuthHttpPost addAccessToken(String token);
    
    public abstract HMACOAuthHttpPost addVersion();
    
    /**
     * Must run after sign for the header to carry the signature.
     */
    public abstract HMACOAuthHttpPost addAuthorizationHeader();
    
    public abstract HMACOAuthHttpPost addMimeType();
  
    
    public abstract HMACOAuthHttpPost addTokenKey(String tokenKey);
    
    /**
     * Adds the OAuth parameters (signature method, nonce, timestamp, consumer key and so forth)
     * and signs the request.
     */
    public abstract HMACOAuthHttpPost prepare(String consumerKey, String consumerSecret, String tokenKey,
            String tokenSecret);
    
    /**
     * Computes the HMAC-SHA1 OAuth signature and puts it in place.
     */
    public abstract HMACOAuthHttpPost sign(String consumerSecret, String tokensSecret);

}
