package com.pelvazo.common.oauth;

import android.net.Uri;

import com.pelvazo.common.Base64Codec;
import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.StringUtils;

import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignatureBuilder {

	private SignatureBuilder() {
		
	}
	
	/**
	 * 
	 * @param consumerSecret
	 * @param tokenSecret - If token not yet supplied, this may be empty
	 * @param httpMethod - HTTP method name
	 * @param uri - Request uri; its query parameters are included in the signature
	 * @param params - OAuth parameters; any oauth_signature entry is ignored
	 * @return Signature string, or null if signing failed
	 */
	public static String getSignature(String consumerSecret, 
			String tokenSecret,
			String httpMethod,
			URI uri,
			List<Pair<String, String>> params) {
		
		/*
		 * Signature key - 'secret'
		 */
		StringBuilder b = new StringBuilder();
		// The ampersand is always present, so with no token secret the key is just the consumer
		// secret followed by "&".
		b.append(consumerSecret).append("&");
		if(StringUtils.hasChars(tokenSecret)) {
			b.append(tokenSecret);
		}

		String base = createSignatureBaseString(httpMethod, uri, params);
		String key = b.toString();
		String ret = null;
		
		Log.d("PelvaZo", "Signature base string created for " + httpMethod);
		
		// getBytes uses the platform default charset, not an explicit UTF-8.
		SecretKey keyObj = new SecretKeySpec(key.getBytes(), "HmacSHA1");
		
		try {
			Mac m = Mac.getInstance("HmacSHA1"); 
			m.init(keyObj);
			m.update(base.getBytes());
			ret = new String(Base64Codec.encode(m.doFinal()));
		} catch (NoSuchAlgorithmException e) {
			Log.e("PelvaZo", "Bet you never see this.", e);
		} catch (InvalidKeyException e) {
			Log.e("PelvaZo", "PUT A MESSAGE HERE", e);
		}
		
		// Null when the HMAC could not be computed; the caller then adds an oauth_signature with a
		// null value.
		return ret;
	}
	
	private static String createSignatureBaseString(String httpMethod, 
			URI uri,
			List<Pair<String, String>> params) {
				
		// Copies the list so the query parameters added below never reach the caller's list.
		List<Pair<String, String>> baseStringParams = new ArrayList<Pair<String, String>>(params);
		
		String query = uri.getRawQuery(); // This gets the encoded version

		// Parsed separately to get decoded query values, which are encoded once more below.
		Uri androidUri = Uri.parse(uri.toString());

		if(StringUtils.hasChars(query)) {
			String[] queryParams = query.split("&");
			for(String s : queryParams) {
				/*
				 * Since we're not encoding the equals sign, use limit of 2 on split
				 */
				String[] kv = s.split("=", 2);
				// A parameter with no '=' is logged and left out of the signature.
				if( kv.length == 2 ) {
					String key = OauthCharacterEncoder.encode(kv[0]);
					/*
					 * Use android URI to get decoded values, 
					 * then re-encode into query params
					 */
					String value = androidUri.getQueryParameter(kv[0]);
					/*
					 * Spaces are turned into '+' before encoding
					 */
					value = OauthCharacterEncoder.encode(value.replaceAll(" ", "+")); 
					baseStringParams.add(new Pair<String, String>(key, value));
				} else {
					Log.v("PelvaZo", "Malformed parameter: " + s);
				}
			}
		}

		// Pairs are sorted by key, then value; this order is the final one.
		Collections.sort(baseStringParams, new Pair.StringKeyValueComparator());

		List<String> baseParamStrings = new ArrayList<String>();
				
		for (Pair<String, String> s : baseStringParams) {

			/*
			 * Do not include the oauth_signature parameter
			 */
			if (!s.getKey().equals(HMACOAuthHttpGet.OAUTH_SIGNATURE)) {
				StringBuilder b = new StringBuilder(s.getKey());
				b.append("=");

				String value = s.getValue();
				b.append(value);
				baseParamStrings.add(b.toString());
			}
		}

		/*
		 * Now create the base string
		 */
		String toEncode = OauthCharacterEncoder.encode(uri.getScheme() + "://" +
				uri.getAuthority() + uri.getPath());
	
		// Each key and value was already encoded, and the joined string is encoded again, so e.g.
		// '=' becomes %3D and an earlier %20 becomes %2520.
		String paramsPart = OauthCharacterEncoder.encode(StringUtils
				.implode(baseParamStrings, "&"));
		
		/*
		 * method & encoded scheme://authority/path & encoded parameters joined with &
		 */
		
		return new StringBuilder(httpMethod).append("&").append(toEncode).append('&').append(paramsPart).toString();
	}
	
	

}
