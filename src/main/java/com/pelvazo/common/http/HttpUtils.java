/*
 * Builds and runs HTTP requests on the Apache HttpClient 4 API, from plain and OAuth-signed GETs
 * and POSTs to conditional fetches for caching. The stream helpers build a fresh DefaultHttpClient
 * on each call with short, long or really long timeouts. One pooled client, created in the static
 * block, is shared through getHttpClient and used by getNetworkData. Request builders that reject
 * a malformed URL with IllegalArgumentException retry once after makeFixedUrl re-encodes it.
 * getNetworkData chains readEntity, fetchEtag, fetchTimeHeader and consume: it sends validators
 * from cached data, sorts the reply into a NetworkRequestStatus and releases any response it got.
 * Streams handed back belong to the caller, who must close them.
 */
package com.pelvazo.common.http;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoOAuthHttpPost;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The lint suppression covers the SimpleDateFormat in parseEpochTime,
 * which is built without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public abstract class HttpUtils {

    /**
     * Timeouts are in milliseconds and come in connect/read pairs. The plain pair (15 s each) is
     * the default. LONG is used by getThreadSafeClient and by POSTs with longTimeout. REALLY_LONG
     * is used by getGet and getHttpStream when longTimeout is true.
     */
    public static final int TIMEOUT_READ = 15000;
    public static final int TIMEOUT_CONNECT = 15000;
    public static final int TIMEOUT_READ_LONG = 20000;
    public static final int TIMEOUT_CONNECT_LONG = 18000;
    public static final int TIMEOUT_READ_REALLY_LONG = 30000;
    public static final int TIMEOUT_CONNECT_REALLY_LONG = 25000;

    public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
    public static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HTTP_PAYLOAD_ENCODING_GZIP = "gzip";

    public static final String HTTP_HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HTTP_HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HTTP_HEADER_ETAG = "ETag";
    public static final String HTTP_HEADER_IF_NONE_MATCH = "If-None-Match";
    public static final String HTTP_HEADER_EXPIRES = "Expires";

    /**
     * Pool limits that apply only to the shared sHttpClient. Each target host and port gets at
     * most 4 of the 20 connections.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 20;
    public static final int MAX_CONNECTIONS_PER_ROUTE = 4;

    /**
     * Read by sRetryHandler: up to 5 retries, with a 2000 ms sleep before each one.
     */
    public static final int RETRY_COUNT = 5;
    public static final int RETRY_DELAY = 2000;

    /**
     * Wraps the default retry decision and adds a fixed pause before every retry it allows. It is
     * installed only on sHttpClient, so requests on the per-call clients do not get the pause.
     */
    private static final HttpRequestRetryHandler sRetryHandler = new DefaultHttpRequestRetryHandler(RETRY_COUNT, false) {
        @Override
        public boolean retryRequest(IOException ex, int count, HttpContext context) {
            // The superclass allows up to RETRY_COUNT retries. Because requestSentRetryEnabled is
            // false, it does not repeat a request that was already fully sent.
            boolean willRetry = super.retryRequest(ex, count, context);
            if (!willRetry) {
                Log.d("HttpUtils", "Won't retry");
                willRetry = false;
            }
            else {
                try {
                    // The sleep blocks the thread that runs the request. Five retries therefore
                    // add up to 10 s of waiting on top of the socket timeouts.
                    Thread.sleep(RETRY_DELAY);
                    willRetry = true;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it, and stops
                    // retrying instead of sleeping again.
                    Thread.currentThread().interrupt();
                    willRetry = false;
                }
                Log.d("HttpUtils", "Retrying request...");
            }
            return willRetry;
        }
    };

    /**
     * Shared, pooled client built once when the class loads. It uses the plain 15 s timeouts and
     * the retry and keep-alive policies set below.
     */
    private static final AbstractHttpClient sHttpClient;

    static {
        // create scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // create parameters
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
        // A thread-safe connection manager lets several threads use sHttpClient at once within the
        // per-route and total limits.
        ClientConnectionManager cxMgr = new ThreadSafeClientConnManager(params, schemeRegistry); // creates connection manager
        sHttpClient = new DefaultHttpClient(cxMgr, params);

        sHttpClient.setHttpRequestRetryHandler(sRetryHandler);
        // Reads the server's Keep-Alive header to decide how long an idle pooled connection may be
        // reused.
        sHttpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                long keepAlive = 0;
                HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
                while (it.hasNext()) {
                    HeaderElement he = it.nextElement();
                    String param = he.getName();
                    String value = he.getValue();
                    // Only a "timeout" element that has a value counts, compared
                    // case-insensitively. Other elements such as "max" are skipped.
                    if ((value != null) && (param.equalsIgnoreCase("timeout"))) {
                        try {
                            // The header gives seconds and the strategy returns milliseconds:
                            // "Keep-Alive: timeout=5, max=100" yields 5000. A non-numeric value is
                            // ignored and the scan goes on to the next element.
                            keepAlive = Long.parseLong(value) * 1000;
                            break;
                        } catch (NumberFormatException ignore) {
                            // don't care if it fails
                        }
                    }
                }
                // Returns 0 when no usable timeout element was found.
                return keepAlive;
            }
        });
    }

    public static void setAcceptCharSet(HttpPost method, String charset) {
        method.addHeader("Accept-Charset", charset);
    }

    public static void setUserAgent(HttpGet method, String userAgent) {
        method.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
    }

    /**
     * Adds a header instead of replacing one, so calling it twice with the same key sends both
     * values.
     */
    public static void addHeader(HttpGet method, String key, String value) {
        method.addHeader(key, value);
    }

    /**
     * Copies every map entry into a name/value pair, in the map's own iteration order. An empty
     * map gives an empty list.
     */
    public static List<NameValuePair> createPostEntity(Map<String, String> entityData) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : entityData.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    public static String slurpUrlAndClose(String url, String userAgent) throws CommunicationException {
        return slurpUrlAndClose(url, userAgent, false);
    }
    
    /**
     * Any failure while opening or reading is wrapped in CommunicationException, runtime
     * exceptions included. The finally block closes the stream whether or not reading succeeded,
     * and drops any error from close.
     */
    public static String slurpUrlAndClose(String url, String userAgent, boolean longTimeout) throws CommunicationException {
        InputStream stream = null;
        try {
            stream = getHttpStream(url, userAgent, longTimeout);
            String content = StringUtils.slurp(stream);
            return content;
        } catch (Exception e) {
            throw new CommunicationException("Error connecting to server", e);
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(Exception dropped) {                    
                }
            }            
        }
    }

    public static String appendQueryParam(String url, String key, String value) {
        if(StringUtils.hasChars(value)) {
            url = url + formatQueryParam(key, value);
        }
        return url;
    }

    /**
     * Returns "" for a null or empty value. Only the value is URL-encoded (a space becomes '+');
     * arg is appended as given.
     */
    public static String formatQueryParam(String arg, String val) {
        String rv = "";
        if(val == null || val.length() <= 0) {
            return rv;
        }
        String charSet = "UTF-8";
        try {
            rv = "&" + arg + "=" + URLEncoder.encode(val, charSet);
        } catch(UnsupportedEncodingException dropped) {}
        return rv;
    }

    // scheme registry for http and https with standard host name checks
    private static SchemeRegistry createCertIgnoringSchemeRegistry() {
        // host names must match the certificate
        SchemeRegistry reg = new SchemeRegistry();
        // Plain http on port 80. The https entry below uses a socket factory changed only in its
        // host-name verifier.
        reg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                80));
        SSLSocketFactory stfuFactory = SSLSocketFactory.getSocketFactory();
        // The browser-compatible verifier also accepts a wildcard certificate name for host names
        // with more than one extra label.
        stfuFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        reg.register(new Scheme("https", stfuFactory, 443));
        return reg;
    }

    /**
     * Returns a new client on each call, with the long timeouts (18 s connect, 20 s read) written
     * into its params.
     */
    public static DefaultHttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams,
                TIMEOUT_CONNECT_LONG);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ_LONG);
        client.setParams(httpParams);
        // If the default client's manager is not thread-safe, the client is rebuilt around a
        // ThreadSafeClientConnManager. The same params object is passed in, so the long timeouts
        // set above carry over.
        if (!(mgr instanceof ThreadSafeClientConnManager)) {
            // supply a scheme registry for http and https
            HttpParams params = client.getParams();
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(
                    params, createCertIgnoringSchemeRegistry()), params);
        }
        return client;
    }

    /**
     * Returns null unless the consumer is present and the URI, access key and access secret all
     * have characters. If the consumer rejects the URI, it is retried once with makeFixedUrl's
     * version, and a second rejection propagates.
     */
    public static HttpGet getGet(String uri, AbsOAuthConsumer oAuthClient) {
        HttpGet getRequest = null;
        if(oAuthClient != null && StringUtils.hasChars(uri)
                && StringUtils.hasChars(oAuthClient.getAccessKey())
                && StringUtils.hasChars(oAuthClient.getAccessSecret())) {
            try {
                getRequest = oAuthClient.getGet(uri);
            } catch (IllegalArgumentException e) {
                uri = makeFixedUrl(uri);
                getRequest = oAuthClient.getGet(uri);
            }
        }
        return getRequest;
    }

    private static String makeFixedUrl(String uri) {
        String correctURLHead = "http://";
        Log.d("HttpUtils", "Badly formed URL, attempting to correct: " + uri);

        String rest = uri;
        final int schemeEnd = uri.indexOf("://");
        if (schemeEnd >= 0) {
            correctURLHead = uri.substring(0, schemeEnd + 3);
            rest = uri.substring(schemeEnd + 3);
        }
        String query = "";
        final int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            // the query keeps its separators and escapes; a character no URL may hold is encoded
            for (char c : rest.substring(queryStart).toCharArray()) {
                // Control characters, space, non-ASCII characters and the listed punctuation go
                // through encode. A space there becomes '+', while '&', '=' and '%' pass through
                // unchanged.
                query += (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) ? String.valueOf(c) : encode(String.valueOf(c));
            }
            rest = rest.substring(0, queryStart);
        }
        // Segment 0 is the host with its port. Splitting on '/' after the query is removed keeps
        // '?' out of the last path segment.
        final String[] inParts = rest.split("/"); //get URI only.
        String[] inPartsEncoded = new String[inParts.length];
        for (int i = 0; i < inParts.length; i++) {
            try {
                // the host (with its port) stays as it is; a space in the path is %20, not +
                inPartsEncoded[i] = i == 0 ? inParts[0] : URLEncoder.encode(inParts[i], "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                Log.e("HttpUtils::makeFixedUrl: encode failed on [" + inParts[i] + "] url[" + uri + "]");
            }
        }

        final String fixedPath = StringUtils.implode(
                Arrays.asList(inPartsEncoded), "/");
        // Rejoins the scheme prefix, the '/'-joined segments and the untouched query.
        return correctURLHead + fixedPath + query;
    }

    /**
     * Create an HttpGet with long timeouts and add a User-Agent header
     */
    public static HttpGet getGet(String url, String userAgent) {
        // Passes true, so these requests carry the really long pair: 25 s connect and 30 s read.
        return getGet(url, userAgent, true);
    }
    
    /**
     * Timeouts go into the request's own params, which take precedence over the params of whatever
     * client executes it.
     */
    public static HttpGet getGet(String url, String userAgent, boolean longTimeout) {
        HttpGet method = null;
        try {
            // HttpGet rejects a malformed URI with IllegalArgumentException, which leads to the
            // single retry below. If the fixed URL is also rejected, the exception propagates.
            method = new HttpGet(url);

            if(userAgent != null) {
                method.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
                // Logs the header only on the first path; the retry path below adds the same
                // header without logging it.
                Log.v(" --- -HTTP USERAGENT IS: " + userAgent);
            }
        } catch(IllegalArgumentException e) {
            url = makeFixedUrl(url);
            //try again with the fixed URL.
            method = new HttpGet(url);
            if(userAgent != null) {
                method.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
            }
        }
        if(method != null) {
            // true selects 25 s/30 s, false selects 15 s/15 s.
            if(longTimeout) {
                HttpConnectionParams.setConnectionTimeout(method.getParams(),
                        TIMEOUT_CONNECT_REALLY_LONG);
                HttpConnectionParams.setSoTimeout(method.getParams(),
                        TIMEOUT_READ_REALLY_LONG);
            } else {
                HttpConnectionParams.setConnectionTimeout(method.getParams(),
                        TIMEOUT_CONNECT);
                HttpConnectionParams.setSoTimeout(method.getParams(),
                        TIMEOUT_READ);
            }

        }
        return method;
    }

    /**
     * Applies the same checks and the same single retry through makeFixedUrl as the OAuth getGet.
     * It returns null when any credential is missing.
     */
    @Deprecated
    public static HttpPost getPost(String uri, final PelvaZoXAuthConsumer pelvaZoXAuthConsumer) {
        PelvaZoOAuthHttpPost postRequest = null;
        if (pelvaZoXAuthConsumer != null && StringUtils.hasChars(uri)
                && StringUtils.hasChars(pelvaZoXAuthConsumer.getAccessKey())
                && StringUtils.hasChars(pelvaZoXAuthConsumer.getAccessSecret())) {
            try {
                postRequest = pelvaZoXAuthConsumer.getPost(uri);
            } catch (IllegalArgumentException e) {
                uri = makeFixedUrl(uri);
                postRequest = pelvaZoXAuthConsumer.getPost(uri);
            }
        }
        return postRequest;
    }

    /**
     * Builds the POST through the consumer with params. It returns null under the same
     * missing-credential rules as the OAuth getGet and retries once with a fixed URL.
     */
    public static HttpPost getPost(String uri, final AbsOAuthConsumer oAuthClient, final List<NameValuePair> params) {
        HttpPost getRequest = null;
        if (oAuthClient != null && StringUtils.hasChars(uri)
                && StringUtils.hasChars(oAuthClient.getAccessKey())
                && StringUtils.hasChars(oAuthClient.getAccessSecret())) {
            try {
                getRequest = oAuthClient.getPost(uri, params);
            } catch (IllegalArgumentException e) {
                uri = makeFixedUrl(uri);
                getRequest = oAuthClient.getPost(uri, params);
            }
        }
        return getRequest;
    }


    /**
     * Create an HttpPost and add a User-Agent header
     */
    public static HttpPost getPost(String url, String userAgent) {
        HttpPost method = null;
        try {
            // No timeouts are set on the request here, so the executing client's params decide
            // them.
            method = new HttpPost(url);
            if(userAgent != null) {
                method.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
            }
        } catch(IllegalArgumentException e) {
            url = makeFixedUrl(url);
            //try again with the fixed URL.
            method = new HttpPost(url);
            if(userAgent != null) {
                method.addHeader(HTTP_HEADER_USER_AGENT, userAgent);
            }
        }

        return method;
    }

    /** A GET that sends no User-Agent header. */
    public static InputStream getHttpStream(String url) throws ClientProtocolException, IOException {
        // The cast picks the (String, String) overload. The request then gets the 15 s defaults.
        return getHttpStream(url, (String) null);
    }

    public static InputStream getHttpStream(String url, String userAgent) throws ClientProtocolException, IOException {
        return getHttpStream(url, userAgent, false);
    }
    
    /**
     * Builds a throwaway client with matching timeouts and returns the body stream whatever the
     * status code is. The caller must close the stream to free the connection.
     */
    public static InputStream getHttpStream(String url, String userAgent, boolean longTimeout) throws ClientProtocolException, IOException {
        HttpClient httpClient = null;

        HttpParams httpParams = new BasicHttpParams();
        if(longTimeout) {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT_REALLY_LONG);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ_REALLY_LONG);
        } else {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ);
        }
        // A new client is created on every call; nothing here shuts its connection manager down.
        httpClient = new DefaultHttpClient(httpParams);

        HttpGet method = getGet(url, userAgent, longTimeout);
        HttpResponse response = httpClient.execute(method);
        return response.getEntity().getContent();
    }

    /**
     * Uses the caller's connect and read timeouts in milliseconds for both the client and the
     * request.
     */
    public static InputStream getHttpStream(String url, String userAgent, int timeoutConn, int timeoutRead) throws IOException {
        HttpClient httpClient;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConn);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutRead);
        httpClient = new DefaultHttpClient(httpParams);

        final HttpGet method = getGet(url, userAgent);
        // These must come after getGet(url, userAgent), which has already put the really long pair
        // on the request. Written earlier, they would be overwritten by 25 s/30 s.
        HttpConnectionParams.setConnectionTimeout(method.getParams(), timeoutConn);
        HttpConnectionParams.setSoTimeout(method.getParams(), timeoutRead);
        final HttpResponse response = httpClient.execute(method);
        return response.getEntity().getContent();
    }

    /**
     * Makes a signed call to the api with the url you pass and returns the
     * input stream, or null on failure. Do not forget to close the connection
     * when you are done.
     */
    public static InputStream getHttpStream(String url, final AbsOAuthConsumer absOAuthConsumer) {
        InputStream rv = null;
        // This is null when credentials are missing. The execute below then throws, and the catch
        // block turns that into a logged failure and a null result.
        HttpGet getRequest = getGet(url, absOAuthConsumer);
        // Each call gets its own client with the long timeouts, while the signed request keeps
        // whatever params the consumer gave it.
        final HttpClient mHttpClient = getThreadSafeClient();
        try {
            HttpResponse response = mHttpClient.execute(getRequest);

            rv = response.getEntity().getContent();
            return rv;
        } catch(Exception e) {
            Log.e("PelvaZo", "Api call failed", e);
        }

        return rv;
    }

    /**
     * POSTs postParams and returns the body stream. It uses the long pair (18 s/20 s) for
     * longTimeout and otherwise 15 s/15 s. A caller-supplied method is used as is; otherwise one
     * is built with the user agent.
     */
    public static InputStream getPostHttpStream(String url, 
                                                List<NameValuePair> postParams,
                                                boolean longTimeout,
                                                HttpPost method,
                                                String userAgent,
                                                PelvaZoOAuthConsumer consumer,
                                                String consumerSecret) throws IOException {
        HttpClient httpClient;

        HttpParams httpParams = new BasicHttpParams();
        if(longTimeout) {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT_LONG);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ_LONG);
        } else {
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ);
        }
        httpClient = new DefaultHttpClient(httpParams);

        if(method == null) {
            method = getPost(url, userAgent);
        }

        try {
            // Signing needs the post parameters, so setPostParams has to come before sign. It
            // happens only for the OAuth post type with a non-null consumer.
            if (method instanceof PelvaZoOAuthHttpPost && consumer != null) {
                final PelvaZoOAuthHttpPost xAuthPost = (PelvaZoOAuthHttpPost) method;
                xAuthPost.setPostParams(postParams);
                xAuthPost.sign(consumerSecret, consumer.getAccessSecret());
            }

            // The entity is the UTF-8 form encoding of the same list that was signed. With null
            // params the POST is sent without a form body.
            if(postParams != null) {
                method.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            }
        } catch(UnsupportedEncodingException dropped) {}

        // The body is returned whatever the status code is, and the caller owns the stream.
        HttpResponse response = httpClient.execute(method);
        return response.getEntity().getContent();
    }
    
    /**
     * The unsigned form: with a null consumer the signing step is skipped.
     */
    public static InputStream getPostHttpStream(String url, 
                                                List<NameValuePair> postParams,
                                                boolean longTimeout,
                                                HttpPost method,
                                                String userAgent) throws IOException {
        return getPostHttpStream(url, postParams, longTimeout, method, userAgent, null, null);
    }

    /**
     * Produces appName + " (Android " + release + "; " + device + "; " + model + "; " + brand + ";
     * ; ; " + default locale + ")".
     */
    public static String getUserAgent(String appName) {
        StringBuilder rv = new StringBuilder(appName);

        rv.append(" (Android ");
        rv.append(Build.VERSION.RELEASE);
        rv.append("; ");
        rv.append(Build.DEVICE);
        rv.append("; ");
        rv.append(Build.MODEL);
        rv.append("; ");
        rv.append(Build.BRAND);
        rv.append("; ");

        rv.append("; ");
        rv.append("; ");        
        rv.append(Locale.getDefault().toString());
        rv.append(')');
        return rv.toString();
    }

    /**
     * Takes seconds and sets both the connect and the read timeout, so 10 becomes 10000 ms for
     * each.
     */
    public static void setConnectionTimeout(HttpClient client, int timeoutSeconds) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSeconds * 1000);
    }

    /**
     * Fetch the URL and parse its body as a JSON object; null on failure.
     */
    public static JSONObject getJSONFromUrl(String url, String userAgent) {
        InputStream is = null;
        String result = null;
        JSONObject jArray = null;

        // fetch the response body
        try {
            // This client has the long pair, but the request built next carries the really long
            // pair in its own params.
            HttpClient httpclient = HttpUtils.getThreadSafeClient();
            // This overload sets longTimeout to true, so the request has 25 s connect and 30 s
            // read.
            HttpGet request = HttpUtils.getGet(url, userAgent);
            HttpResponse response = httpclient.execute(request);

            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            result = StringUtils.slurp(is);
        } catch (Exception e) {
            Log.e("HttpUtils", "Error retrieving data from URL: " + url, e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e("HttpUtils", "Error closing stream", e);
            }
        }
        // A fetch or read failure leaves result null, and the method returns null without trying
        // to parse.
        if(result == null) {
            return jArray;
        }

        // try parse the string to a JSON object
        try {
            // The body is parsed whatever the status code is. A non-JSON error page is logged, and
            // null is returned.
            jArray = new JSONObject(result);
        } catch (JSONException e) {
            // if you get here chances are you broke the JSON
            // contract from the server.
            Log.d("PelvaZo", "Error getting JSON data: " + result);
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Encodes s as UTF-8 form data, with a space as '+'. It returns "" if the encoding fails.
     */
    public static String encode(String s) {
        String value = "";
        try {
            value = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("PelvaZo", "Unable to encode data to UTF-8: " + s);
        }
        return value;
    }

    /**
     * Treats timestamp as whole seconds since the epoch and multiplies by 1000, so "90" becomes
     * 90000 ms. A non-numeric or null string throws NumberFormatException.
     */
    public static String parseEpochTime(String timestamp) throws NumberFormatException {
        java.util.Date date = new java.util.Date(Long.valueOf(timestamp) * 1000);

        // Formats as day-month-year hours:minutes in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String formattedTime = sdf.format(date);
        return formattedTime;
    }

    public static void callUrlIgnoreResponse(UrlBuilder qs, String userAgent) {
        // The URL is fixed on the calling thread before the thread starts, so later changes to qs
        // do not reach the request.
        final String q = qs.toString();
        // A fire-and-forget GET on a new thread. The response body is never read, and any failure
        // is swallowed.
        new Thread() {
            @Override
            public void run() {
                super.run();                
                HttpUtils.getGet(q, userAgent);
                InputStream stream = null;
                try {
                    // Opening the stream sends the request. Closing it in finally releases the
                    // connection without reading the body.
                    stream = HttpUtils.getHttpStream(q, userAgent);
                    if(stream == null) {
                        return;
                    }
                } catch (Exception ignore) {
                    // ignore
                } finally {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(Exception dropped) {
                            
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * The same pooled instance is returned on every call. Closing response content streams lets
     * its connections return to the pool.
     */
    public static HttpClient getHttpClient() {
        return sHttpClient;
    }

    /**
     * Closes the entity's content stream so the connection can be released. A null response or
     * entity is only logged, and any exception is logged, never thrown.
     */
    public static void consume(HttpResponse response) {
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = null;
                try {
                    is = entity.getContent();
                } catch (IllegalStateException e) {
                    // getContent throws IllegalStateException when a streamed entity was already
                    // read, so there is nothing left to close.
                    Log.w("HttpUtils::consume: stream already consumed?");
                } catch (Exception e) {
                    Log.w("HttpUtils::consume: error getting stream", e);
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.w("HttpUtils::consume: error consuming content", e);
                    }
                }
            } else
                Log.w("HttpUtils::consume: could not consume entity (null)");
        }
    }

    /**
     * Collects bytes without the copy that toByteArray would make: getData hands out the internal
     * buffer and its fill count directly.
     */
    private static class ReadingData extends ByteArrayOutputStream {
        /**
         * Floor for the starting capacity. An unknown content length of -1 starts at 1024 bytes,
         * and a 50000-byte length starts at 50000.
         */
        private static final int BUFFER_SIZE_MIN = 1 * 1024;
        public ReadingData(int size) {
            super(Math.max(size, BUFFER_SIZE_MIN));
        }
        /**
         * The ReadData shares the stream's current buffer, so it should be taken only after
         * writing has finished, as readEntity does.
         */
        public ReadData getData() {
            return new ReadData(this.buf, this.count);
        }
    }

    /**
     * A byte buffer plus the count of valid bytes. Bytes past mSize are leftover capacity.
     */
    public static class ReadData {
        public ReadData(byte[] buffer, int size) {
            mBuffer = buffer;
            mSize = size;
        }

        public final byte[] mBuffer;
        public final int mSize;

        public byte[] toByteArray() {
            byte[] baos;
            // When the buffer is exactly full, the shared array itself is returned. Otherwise the
            // first mSize bytes are copied, so 10 valid bytes in a 1024-byte buffer give a new
            // 10-byte array.
            if (mSize == mBuffer.length)
                baos = mBuffer;
            else {
                baos = new byte[mSize];
                System.arraycopy(mBuffer, 0, baos, 0, mSize);
            }
            return baos;
        }
    }

    /**
     * Reads the whole entity into memory. It returns null for a null entity or on any Throwable.
     * Both streams are closed in finally either way.
     */
    public static ReadData readEntity(final HttpEntity entity) {
        InputStream is = null;
        ReadData result = null;
        ReadingData storage = null;
        try {
            if (entity != null) {
                is = entity.getContent();
                // getContentLength is -1 when unknown; ReadingData raises that and anything below
                // 1024 to 1024.
                storage = new ReadingData((int) entity.getContentLength());

                byte[] buffer = new byte[16 * 1024];
                int read;
                // read returns -1 at end of stream, which ends the loop. A 16 KB chunk is copied
                // on each pass.
                while ((read = is.read(buffer)) > 0)
                    storage.write(buffer, 0, read);

                // Taken only after the loop completes, so a read that fails midway yields null
                // instead of partial data.
                result = storage.getData();
            } else {
                Log.d("HttpsUtils::readEntity: no entity");
            }
        } catch (Throwable e) {
            Log.e("HttpsUtils::readEntity: failed", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (storage != null) {
                try {
                    storage.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the first ETag header's value, or null when the response, the header or its value is
     * missing or empty.
     */
    public static String fetchEtag(final HttpResponse response) {
        String etag = null;
        if (response != null) {
            Header hdr = response.getFirstHeader(HttpUtils.HTTP_HEADER_ETAG);
            if (hdr != null) {
                String value = hdr.getValue();
                if (!TextUtils.isEmpty(value))
                    etag = value;
            }
        }
        return etag;
    }

    /**
     * Parses an HTTP date header into epoch milliseconds. It returns 0 for a null response, an
     * empty header name, a missing or empty header, an unparsable value or a non-positive result,
     * so callers can test for greater than 0.
     */
    public static long fetchTimeHeader(final HttpResponse response, final String header) {
        long date = 0;
        if (response != null && !TextUtils.isEmpty(header)) {
            Header hdr = response.getFirstHeader(header);
            if (hdr != null) {
                String value = hdr.getValue();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        date = DateUtils.parseDate(value).getTime();
                    } catch (Exception e) {
                        Log.e("HttpUtils::fetchTimeHeader: failed on [" + value + "] of [" + header + "]", e);
                        return 0;
                    }
                    if (date <= 0) {
                        Log.d("HttpUtils::fetchTimeHeader: invalid value[" + date + "] parsed from [" + value + "] of [" + header + "]");
                        date = 0;
                    }
                }
            }
        }
        return date;
    }

    /**
     * Validators from an earlier fetch. mEtag is preferred. mTimeModified is epoch milliseconds
     * and is used only when no ETag is set and it is positive. mCanOptimize turns both off.
     */
    public static class NetworkResourceCachedData {
        public boolean mCanOptimize;
        public String mEtag;
        public long mTimeModified;
    }

    /**
     * SUCCEEDED_NOT_MODIFIED means the cached copy is still good. FAILED_CODE means a status other
     * than 200, or a 304 when no conditional request was allowed.
     */
    public static enum NetworkRequestStatus {
        SUCCEEDED_WITH_DATA, SUCCEEDED_NOT_MODIFIED, FAILED_EXCEPTION, FAILED_CODE,
    }

    /**
     * mData is set only on success. Of the freshness fields, mEtag wins: mTimeModified is filled
     * only without an ETag, and mTimeExpire only when neither was found.
     */
    public static class NetworkRequestResult {
        public NetworkRequestStatus mStatus;
        public ReadData mData;
        public int mHttpCode;
        public String mEtag;
        public long mTimeModified;
        public long mTimeExpire;
    }

    /**
     * Runs one conditional GET on the shared pooled client and never throws; every failure becomes
     * FAILED_EXCEPTION. attempt is used only in the log lines.
     */
    public static NetworkRequestResult getNetworkData(final String uri, final NetworkResourceCachedData cacheData, final int attempt) {
        // conditional GET honouring If-None-Match (Etag) and If-Modified-Since

        HttpResponse response = null;
        NetworkRequestResult result = new NetworkRequestResult();

        try {
            HttpGet request = new HttpGet(uri);
            // Only one validator is sent: If-None-Match when an ETag is cached, otherwise
            // If-Modified-Since when a positive modification time is.
            if (cacheData != null && cacheData.mCanOptimize) {
                if (cacheData.mEtag != null) {
                    request.addHeader(HTTP_HEADER_IF_NONE_MATCH, cacheData.mEtag);
                } else if (cacheData.mTimeModified > 0) {
                    try {
                        request.addHeader(HTTP_HEADER_IF_MODIFIED_SINCE, DateUtils.formatDate(new Date(cacheData.mTimeModified)));
                    } catch (Exception e) {
                        Log.e("HttpUtils::getNetworkData: setting time modification header failed", e);
                        // Clears the flag on the caller's object, so this 304 check and later
                        // calls with the same cacheData send no validator.
                        cacheData.mCanOptimize = false;
                    }
                }
            }

            response = HttpUtils.getHttpClient().execute(request);
            result.mHttpCode = response.getStatusLine().getStatusCode();

            // A 304 counts as not modified only when validators were allowed. Otherwise it falls
            // through to FAILED_CODE.
            if (result.mHttpCode == HttpStatus.SC_NOT_MODIFIED && cacheData != null && cacheData.mCanOptimize) {
                result.mStatus = NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED;

                Log.d("HttpUtils::getNetworkData: [" + uri + "] got not-modified at retry " + attempt);
            } else if (result.mHttpCode != HttpStatus.SC_OK) {
                result.mStatus = NetworkRequestStatus.FAILED_CODE;

                Log.d("HttpUtils::getNetworkData: got[" + uri + "] http=" + result.mHttpCode + " at retry " + attempt);
            } else {
                // The body is read fully before the finally block calls consume, so the data
                // outlives the connection.
                result.mData = HttpUtils.readEntity(response.getEntity());
                if (result.mData == null) {
                    result.mStatus = NetworkRequestStatus.FAILED_EXCEPTION;

                    Log.d("HttpUtils::getNetworkData: [" + uri + "] failed readEntity at retry " + attempt);
                } else {
                    result.mEtag = HttpUtils.fetchEtag(response);
                    // Freshness falls back in order: ETag, then Last-Modified, then Expires. Each
                    // later header is read only when the earlier one gave nothing.
                    if (TextUtils.isEmpty(result.mEtag)) {
                        result.mTimeModified = HttpUtils.fetchTimeHeader(response, HttpUtils.HTTP_HEADER_LAST_MODIFIED);
                        if (result.mTimeModified <= 0)
                            result.mTimeExpire = HttpUtils.fetchTimeHeader(response, HttpUtils.HTTP_HEADER_EXPIRES);
                    }

                    Log.d("HttpUtils::getNetworkData: [" + uri + "] succeeded[data.len=" + result.mData.mSize + "] at retry " + attempt
                            + " etag[" + result.mEtag + "] modified[" + result.mTimeModified + "] expires[" + result.mTimeExpire + "]");
                    result.mStatus = NetworkRequestStatus.SUCCEEDED_WITH_DATA;
                }
            }
        } catch (Exception e) {
            Log.e("HttpUtils::getNetworkData: network failed", e);

            result.mStatus = NetworkRequestStatus.FAILED_EXCEPTION;
            result.mData = null;
        } finally {
            // Runs on every outcome and frees the pooled connection. It does nothing when execute
            // failed before a response existed.
            HttpUtils.consume(response);
        }

        return result;
    }
    // Names the callers use for the helpers above.

    public static DefaultHttpClient createClient() {
        // Returns a new client on every call, unlike getSharedClient.
        return getThreadSafeClient();
    }

    /**
     * Returns the single pooled instance.
     */
    public static HttpClient getSharedClient() {
        return getHttpClient();
    }

    /**
     * Sends no User-Agent header, but the request still gets the really long timeouts.
     */
    public static HttpGet getGet(String url) {
        return getGet(url, (String) null);
    }

    /**
     * Same as getGet(url, userAgent): really long timeouts.
     */
    public static HttpGet createGet(String url, String userAgent) {
        return getGet(url, userAgent);
    }

    /**
     * Same as getGet(url, userAgent): really long timeouts.
     */
    public static HttpGet createHttpGet(String url, String userAgent) {
        return getGet(url, userAgent);
    }

    /**
     * Returns null when the consumer or its credentials are missing.
     */
    public static HttpGet buildGet(String uri, AbsOAuthConsumer oAuthClient) {
        return getGet(uri, oAuthClient);
    }

    /**
     * Uses the 15 s defaults and a throwaway client.
     */
    public static InputStream openStream(String url, String userAgent) throws ClientProtocolException, IOException {
        return getHttpStream(url, userAgent);
    }

    /**
     * true selects 25 s/30 s on both the client and the request.
     */
    public static InputStream openStreamWithTimeouts(String url, String userAgent, boolean longTimeout)
            throws ClientProtocolException, IOException {
        return getHttpStream(url, userAgent, longTimeout);
    }

    /**
     * Reads the whole body as a string with the 15 s defaults, and wraps any failure in
     * CommunicationException.
     */
    public static String fetchString(String url, String userAgent) throws CommunicationException {
        return slurpUrlAndClose(url, userAgent);
    }

    /**
     * Same string as getUserAgent.
     */
    public static String buildUserAgent(String appName) {
        return getUserAgent(appName);
    }

    /**
     * Same as consume: null input is ignored and nothing is thrown.
     */
    public static void consumeResponse(HttpResponse response) {
        consume(response);
    }
}
