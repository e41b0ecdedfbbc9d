package com.pelvazo.common.oauth;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;

/**
 * Makes requests by combining a fixed consumer key/secret with the access pair held by
 * AbsOAuthConsumer. getGet always signs. getPost(uri) signs only when both the access key and
 * secret are non-empty, and otherwise returns the post unsigned. getPost(uri, params) sends
 * non-empty params as a UTF-8 form body and signs the request, but delegates to getPost(uri) when
 * params are null or empty. The key and secret are read together under the consumer's lock.
 */
public abstract class PelvaZoBaseAuthConsumer extends AbsOAuthConsumer {

	/*
	 * Consumer key and secret
	 */
	protected final AccessPair mConsumerPair;

	/**
	 * This is passed to every POST but not to the GET.
	 */
	protected final String mUserAgent;
	
	public PelvaZoBaseAuthConsumer(AccessPairStorage storage, AccessPair consumerPair, String userAgent) {
		super(storage);
		mConsumerPair = consumerPair;
		mUserAgent = userAgent;
	}


	@Override
	public HttpGet getGet(String uri) {
		
        HMACOAuthHttpGet twGet = new HMACOAuthHttpGet(uri);
        
        String accessKey;
        String accessSecret;
        // setAccessKeyAndSecret is synchronized on the same object, so both reads here come from a
        // single pair.
        synchronized (this) {
        	accessKey = getAccessKey();
        	accessSecret = getAccessSecret();
		}
        
        Log.d("PelvaZo", "Access Key in getGet is "+accessKey);
        // Unlike getPost(uri), this signs even when the access key or secret is empty.
        twGet.prepare(mConsumerPair.getKey(), mConsumerPair.getSecret(), accessKey, accessSecret);
        
        return twGet;
    }
	
	@Override
	public PelvaZoOAuthHttpPost getPost(String uri) {
		
        PelvaZoOAuthHttpPost twPost;
        synchronized (this) {
        	twPost = new PelvaZoOAuthHttpPost(uri, mUserAgent);
        	
        	String accessKey;
        	String accessSecret;
        	// This nested lock is on the object already held; Java locks are reentrant, so it does
        	// not block.
        	synchronized (this) {
        		accessKey = getAccessKey();
        		accessSecret = getAccessSecret();
        	}
            
        	// If either value is missing, the post goes out with no OAuth parameters and no
        	// Authorization header.
        	if(StringUtils.hasChars(accessKey) && StringUtils.hasChars(accessSecret)) {
				twPost.prepare(mConsumerPair.getKey(), mConsumerPair.getSecret(), accessKey, accessSecret);
        	}
        }
       
		return twPost;
    }

    @Override
    public PelvaZoOAuthHttpPost getPost(String uri, List<NameValuePair> params) {
		
        PelvaZoOAuthHttpPost twPost;
        synchronized (this) {
        	
        	twPost = new PelvaZoOAuthHttpPost(uri, mUserAgent);
        	if ((params != null) && (!params.isEmpty())) {
        		
        		try {
					twPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					twPost.setPostParams(params);
				} catch (UnsupportedEncodingException e) {
					/* 
					 * Really should never get here
					 */
					Log.e("UTF-8 is unsupported by this platform.  You will never see this message.", e);
				}
            
        		/*
        		 * Prepare the Oauth parameters - everything but the request body
        		 */
        		String accessKey;
        		String accessSecret;
        		synchronized (this) {
					accessKey = getAccessKey();
					accessSecret = getAccessSecret();
				}

	        	// This signs without the empty-credential check that getPost(uri) makes.
	        	twPost.prepare(mConsumerPair.getKey(), mConsumerPair.getSecret(), accessKey, accessSecret);
        	}
        	else{
        		// This discards the post created above; the reentrant lock lets the nested
        		// synchronized call proceed.
        		twPost=getPost(uri);
        	}
        }
       
		return twPost;
    }
	
}
