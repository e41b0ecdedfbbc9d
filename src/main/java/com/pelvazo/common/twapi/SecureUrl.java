/*
 * Appends apiKey and an HMAC-MD5 apiPass to a URL built by UrlBuilder. The constructor adds the
 * user id as the "tu" parameter; callers then add parameters and optional extra parameters before
 * calling buildSignedUrl. The signature input is every parameter value in order, then the API key,
 * then the extra parameter values, keyed with the API secret.
 */
package com.pelvazo.common.twapi;

import android.text.TextUtils;

import com.pelvazo.common.http.UrlBuilder;

import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

/**
 * Helper for creating the URL endings for secure calls:
 * &apiKey=[key]&apiPass=HmacMD5([params in order] + [key] + [extra params in order])
 */
public final class SecureUrl extends UrlBuilder {

    private final String apiKey;

    private final String apiSecret;

    private List<NameValuePair> extraParams;

    /**
     * Creates a SecureUrl.
     * @param user The user credentials that will be in use.  Either temporary
     * or actual user credentials
     * @param apiKey the apikey for the application.
     * @param apiSecret the secret that goes along with that apikey.
     * @param base the base URL to be used
     */
    public SecureUrl(final UserCredentials user, final String apiKey, 
            final String apiSecret, final String base) {
        // Verified users sign with their display id, others with their temporary id; a null user
        // leaves tu empty.
        this(user == null ? null : (user.isVerified() ? user.getDisplayId() : user.getTemporaryId()),
                apiKey, apiSecret, base);
    }

    public SecureUrl(final String userID, final String apiKey, final String apiSecret, final String base) {
        super(base);
        // An empty key or secret fails here, since both the signature and the apiKey field depend
        // on them.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            throw new IllegalArgumentException(
            "No uuid or API key/secret specified for secure URL"
            );
        }

        this.apiKey = apiKey;
        this.apiSecret = apiSecret;

        // The "twtemp~" prefix is stripped, so "twtemp~abc" is sent as "abc".
        addParam("tu",
                userID != null ? userID.replace("twtemp~", "") : "" /* user ID */
        );
    }


    /** Builds up the signed URL. */
    public String buildSignedUrl() throws IllegalArgumentException {
        // Removing any apiKey or apiPass params keeps them out of the signed values; the real ones
        // are appended after build().
        removeParam("apiKey");
        removeParam("apiPass");

        // without parameters the query string starts here
        final String spliter = getParams().isEmpty() ? "?" :"&"; 

                return ServiceHost.redirect(new StringBuilder(build())
                .append(spliter).append("apiKey=").append(apiKey)
                .append("&apiPass=").append(computeSignature())
                .toString());
    }


    private String computeSignature() {
        final StringBuilder buf = new StringBuilder();

        // Only values are concatenated, not names, in the order getParams returns them.
        for (final String v : getParams().values()) {
            buf.append(v);
        }

        buf.append(apiKey);

        if (extraParams != null) {
            for (final NameValuePair p : extraParams){
                buf.append(p.getValue());
            }
        }

        String  hd = null;
        try {
            final SecretKeySpec key = new SecretKeySpec(apiSecret.getBytes(), "HmacMD5");
            final Mac mac = Mac.getInstance("HmacMD5");
            mac.init(key);
            final byte[] result = mac.doFinal(buf.toString().getBytes());
            // Any failure while computing the MAC leaves hd null.
            hd = (result != null) ? toHex(result) : null;
        }
        catch (Exception e) {
        }

        return hd;
    }

    /**
     * Each byte is masked to 0–255 and written as two hex digits, e.g. -1 gives "ff" and 10 gives
     * "0a".
     */
    private static String toHex(byte[] bytes) {
        String result = "";
        for (int i=0; i < bytes.length; i++) {
            String dt = Integer.toHexString((int) bytes[i] & 0x00FF);
            if (dt.length() == 1) {
                result += "0"+dt;
            }
            else { 
                result += dt;
            }
            if (i < bytes.length -1) {
                result += "";
            }
        }
        return result.toLowerCase(Locale.US);
    }

    /**
     * Any extra parameters that should be used in the signature are added by
     * calling this.
     */
    public void setExtraParams(final List<NameValuePair> extraParams) {
        this.extraParams = extraParams;
    }

    List<NameValuePair> getExtraParams() {
        return extraParams;
    }

    // UrlBuilder's operations under the names the request code uses.
    public void addParam(final String key, final String value) {
        append(key, value);
    }

    public void addParam(final String key, final int value) {
        append(key, value);
    }

    public boolean hasParam(final String key) {
        return containsParam(key);
    }

    public void removeParam(final String key) {
        remove(key);
    }

    String build() {
        return getUrl();
    }
}
