/*
 * Extends UrlBuilder with a signature: the constructors record an API key and secret and add the
 * user id as parameter tu, and getSecureUrl appends apiKey and an apiPass computed as an HMAC-MD5
 * over parameter values, key and post values. setPostVars must be called before getSecureUrl for
 * post values to be signed.
 */
package com.pelvazo.common.http;

import android.text.TextUtils;

import com.pelvazo.common.model.PelvaZoApiCredentials;
import com.pelvazo.common.model.PelvaZoUser;

import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

public class SecureUrlBuilder extends UrlBuilder {

	private final String mApiKey;
	private final String mApiSecret;
	private List<NameValuePair> mPostVars;
	
	public SecureUrlBuilder(PelvaZoUser user, String apiKey, String apiSecret, String base) {
		this(getUserUuid(user), apiKey, apiSecret, base);
	}
	
	public SecureUrlBuilder(PelvaZoApiCredentials apiCredentials, String base) {
	    this(apiCredentials.getUuid(), apiCredentials.getApiKey(), apiCredentials.getApiPass(), base);
	}
	
	public SecureUrlBuilder(String uuid, String apiKey, String apiSecret, String base) {
        super(base);
        // Only key and secret are checked; a null uuid becomes an empty tu, which append skips.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            throw new IllegalArgumentException("No uuid or API key/secret specified for secure URL");
        }
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        // Every occurrence of twtemp~ is removed from the uuid.
        append("tu", uuid != null? uuid.replace("twtemp~", ""): "");
	}

	private static String getUserUuid(PelvaZoUser user) {
		// Verified users give their uuid, others their temporary id; a null user gives null.
		return (user != null) ? (user.isVerified()?user.getUuid():user.getTemporaryId()) : null;
	}

	public String getSecureUrl() throws IllegalArgumentException {
		// Any apiKey or apiPass already among the parameters is dropped, so it is neither repeated
		// in the URL nor signed.
		remove("apiKey");
		remove("apiPass");
		String sep = getParams().isEmpty() ? "?" : "&";
		return getUrl() + sep + "apiKey=" + mApiKey + "&apiPass=" + getApiPass();
	}
	
	private String getApiPass() {
		// apiPass is the HMAC of all parameter values, the api key and the post values
		StringBuilder values = new StringBuilder();
		// Values are taken unencoded in the map's iteration order, the same order getUrl writes
		// them in.
		for (String v : getParams().values()) {
			values.append(v);
		}
		values.append(mApiKey);
		if (mPostVars != null) {
			for (NameValuePair p : mPostVars) {
			  values.append(p.getValue());
			}
		}

		String result;
		try {
			//  get an hmac_md5 key from the raw key bytes
			SecretKey sk = new SecretKeySpec(mApiSecret.getBytes(), "HmacMD5");

			//  get an hmac_md5 Mac instance and initialize with the signing key
			Mac c = Mac.getInstance("HmacMD5");
			c.init(sk);

			//  compute the result
			byte[] rawHmac = c.doFinal(values.toString().getBytes());

			result = rawHmac != null? byte2hex(rawHmac): null;

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	private static String byte2hex(byte[] b) {
		String hs="";
		String stmp="";
		for (int n=0; n<b.length; n++) {
			// Each byte is masked to 0..255 and written as two hex digits, so -1 gives ff and 10
			// gives 0a.
			stmp=(java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length()==1) hs=hs+"0"+stmp;
			else hs=hs+stmp;
			if (n<b.length-1) hs=hs+"";
		}
		return hs.toLowerCase();
	}

	public void setPostVars(List<NameValuePair> postVars) {
		mPostVars = postVars;
	}
}
