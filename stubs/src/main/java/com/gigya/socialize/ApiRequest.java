// Stand-in for the Gigya socialize SDK's API call (com.gigya.socialize; no registry serves this
// API, and the sign-in service is not rebuilt). Plain: there is no Gigya server here, so send()
// answers every call at once as done (error code 0) with the call's parameters as its data, except
// the calls about a signed-in account, which SocialProviders answers.
package com.gigya.socialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiRequest {
    public static long timestampOffset;

    protected final String token;
    protected final String secret;
    public final String apiMethod;
    protected final GSObject params;
    protected Logger logger = new Logger();

    public ApiRequest(String token, String secret, String apiMethod, GSObject params) {
        this.token = token;
        this.secret = secret;
        this.apiMethod = apiMethod;
        this.params = params;
    }

    public void setLogger(Logger logger) {
        if (logger != null) this.logger = logger;
    }

    public SocializeResponse send() {
        logger.log("%s %s", apiMethod, params);
        SocializeResponse account = SocialProviders.answer(apiMethod, token, params, logger);
        if (account != null) return account;
        return new SocializeResponse(apiMethod, params, 0, params, logger);
    }

    public void execute(ResultCallback callback) {
        SocializeResponse response = send();
        if (callback != null) callback.onResult(response);
    }

    public final void execute2(ResultCallback callback) { execute(callback); }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** name=value pairs, URL-encoded, of the parameters that have a value. */
    public static String buildQueryString(GSObject params) {
        StringBuilder query = new StringBuilder();
        for (String key : params.getKeys()) {
            String value = params.getString(key, null);
            if (value == null) continue;
            if (query.length() > 0) query.append('&');
            query.append(urlEncode(key)).append('=').append(urlEncode(value));
        }
        return query.toString();
    }
}
