/*
 * Builds a signed PelvaZo API request for a NetworkDataTask and turns the parsed ApiResult into
 * success or error callbacks. At construction it snapshots the session's uuid and
 * verified-connection builder under the session lock and may create a RequestProfiler.
 * createRequest asks subclasses for the method name, parameters and GET or POST, then signs the
 * URL and adds the tu token and User-Agent. The lifecycle hooks feed timing marks to the profiler
 * and report start and parse to the session's SyncListener, while deliver re-verifies the OAuth
 * token and re-runs the task once on an OAuth error.
 */
package com.pelvazo.common.twapi;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.network.task.AbstractNetworkDataTask;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An abstract NetworkTask that signs the url and delivers the parsed ApiResult
 * to its callback.
 * 
 */
public abstract class AbstractNetworkTaskTW<T> extends AbstractNetworkDataTask<T, Object> {

    /**
     * GET carries every parameter in the signed URL; POST sends the signed URL with the
     * SecureUrl's extra params as the form body.
     */
    public enum REQUEST_TYPE {
        GET, POST
    }

    private final UserSession2 twContext;
    private final String token;
    private final PelvaZoXAuthConsumer requestBuilder;
    private final RequestProfiler profiler;
    /**
     * Starts true and is cleared by the first OAuth retry in deliver, so one task re-runs at most
     * once for token errors.
     */
    private boolean oauthRetryAllowed;
    /**
     * No code here sets it false, so onBeforeRequest and onParsed always notify the sync listener
     * when one exists.
     */
    private boolean updatesTimestamp = true;

    /**
     * Subclasses require the following arguments.
     * 
     * @param callback The NetworkDataCallback implemented to handle onSuccess etc.
     * @param twContext A TwContext containing user information and authkeys
     * @param enableProfiling Enable request timing instrumentation
     */
    public AbstractNetworkTaskTW(NetworkDataCallback<T> callback, UserSession2 twContext,
            boolean enableProfiling) {
        this(new CallbackHandler<T>(callback), twContext, enableProfiling);
    }

    /** The same task reporting to a NetworkDataHandler, as AbstractNetworkTaskTWXML does. */
    protected AbstractNetworkTaskTW(NetworkDataHandler<T> handler, UserSession2 twContext,
            boolean enableProfiling) {
        super(handler);
        this.oauthRetryAllowed = true;
        setGZippedResponseAllowed(true);
        this.twContext = twContext;

        // Profile requests when asked to or when the session reports itself active
        if (enableProfiling || this.twContext.isSessionActive()) {
            // The session's login-time writer is reused when present; otherwise a new writer
            // starts from the current time.
            ProfileLogWriter profileLogWriter = twContext.getProfileLogWriter();
            if (profileLogWriter == null) {
                profileLogWriter = new ProfileLogWriter(System.currentTimeMillis());
            }
            this.profiler = new RequestProfiler(profileLogWriter);
        } else {
            this.profiler = null;
        }

        // Token and builder are read together under the session lock so both come from the same
        // session state; deliver later reads the session again rather than these copies.
        synchronized (this.twContext.getLock()) {
            this.token = twContext.getUuid();
            this.requestBuilder = twContext.getVerifiedConnection();
        }
    }

    /**
     * Subclasses must override this method to configure the api url call.
     */
    protected abstract void configureRequest(SecureUrl url);

    /** Subclasses must return the api method name. */
    protected abstract String getApiMethod();

    /** Subclasses must override this method to configure the api url call POST/GET */
    protected abstract REQUEST_TYPE getRequestType();

    /**
     * @return The TWContext passed to the NetworkTask constructor
     */
    protected final UserSession2 getTwContext() {
        // deliver uses this to read the session's current verified connection and uuid instead of
        // the values captured at construction.
        return this.twContext;
    }

    /** The session, under the names the request tasks use. */
    protected final UserSession2 getSession() {
        return this.twContext;
    }

    protected final UserSession2 getApiConfig() {
        return this.twContext;
    }

    /**
     * Sign the url using the parameters and the auth keys provided by the twContext.
     */
    @Override
    protected final HttpUriRequest getRequest() {
        // Auth key and secret are read from the session on every call, unlike the token captured
        // in the constructor.
        SecureUrl url = new SecureUrl(
                token, twContext.getAuthKey(), twContext.getAuthSecret(),
                getApiMethod());
        configureRequest(url);

        // All requests with a token or uuid contain it in the tu field
        if (!url.hasParam("tu") &&
                !TextUtils.isEmpty(token)) {
            url.addParam("tu", token);
        }

        HttpUriRequest request = null;
        // Signing comes after tu is added so the signed URL includes it.
        String signedUrl = url.buildSignedUrl();
        List<NameValuePair> extraParams;
        switch (getRequestType()) {
            case GET:
                // Do we have an authenticated HTTP request builder?
                if (this.requestBuilder != null) {
                    request = this.requestBuilder.getGet(signedUrl);
                } else {
                    request = new HttpGet(signedUrl);
                }
                break;
            case POST:
                // For POST the extra params travel in the body rather than the signed URL.
                extraParams = url.getExtraParams();
                // Do we have an authenticated HTTP request builder?
                if (this.requestBuilder != null) {
                    request = this.requestBuilder.getPost(signedUrl, extraParams);
                } else {
                    HttpPost post = new HttpPost(signedUrl);
                    if (extraParams != null) {
                        try {
                            // If the UTF-8 entity cannot be built the failure is only logged and
                            // the post goes out with no body.
                            post.setEntity(new UrlEncodedFormEntity(extraParams, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.verboseWithThrowable(
                                    "AbstractNetworkTaskTW::getRequest", e);
                        }
                    }
                    request = post;
                }
                break;
            default:
                break;
        }

        // Throws rather than handing the task a null request.
        if (request == null) {
            throw new NullPointerException("Request cannot be null");
        }

        // Add the agent string to all requests
        request.addHeader("User-Agent", twContext.getUserAgent());

        return request;
    }

    // Track HTTP request performance metrics
    @Override
    final protected void onBeginRequestExecution() {
        if (this.profiler != null) {
            // Builds a second request, re-running configureRequest and signing, only to record its
            // URI with the profiler.
            this.profiler.beginRequest(this.getRequest().getURI().toString());
        }
    }

    @Override
    final protected void onBeforeNetworkRequest() {
        if (updatesTimestamp) {
            SyncListener l = twContext.getSyncListener();
            if (l != null) {
                // Paired with onItemRemoved in onParsed, both keyed by the API method name and
                // stamped with the current time.
                l.onItemUpdated(getApiMethod(), System.currentTimeMillis());
            }
        }
        if (this.profiler != null) {
            this.profiler.markRequestStart();
        }
    }

    @Override
    final protected void onAfterNetworkResponse() {
        if (this.profiler != null) {
            this.profiler.markResponseReceived();
        }
    }

    @Override
    final protected void onBeforeDownload() {
        if (this.profiler != null) {
            this.profiler.markDownloadStart();
        }
    }

    @Override
    final protected void onEndRequestExecution() {
        if (this.profiler != null) {
            this.profiler.endRequest();
        }
    }

    @Override
    final protected void onHandleData(NetworkDataHandler callback, Object object, String contentType) {
        // A null parse result is reported as PARSE_ERROR with code 0.
        ApiResult result = (ApiResult) object;
        if (result == null) {
            callback.onError(NetworkDataError.PARSE_ERROR, 0);
        } else {
            if (!result.success) {
                UserSession2 ctx = this.getTwContext();
                // Retry requires all four: error code 1008 or 1028, a verified connection, a
                // non-empty uuid, and no earlier retry on this task.
                if ((result.errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode()
                        || result.errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode())
                        && ctx.getVerifiedConnection() != null
                        && StringUtils.hasChars(ctx.getUuid())
                        && this.oauthRetryAllowed) {
                    // Invalidate verified token
                    ctx.getVerifiedConnection().clearCredentials();

                    // Reverify token
                    ctx.getVerifiedConnection().synchronouslyFetchXAuthCredentials(ctx.getUuid(), null, null, null);

                    // Only allow one retry
                    this.oauthRetryAllowed = false;

                    // We'll check for errors after the verification
                    // attempt
                    this.run();
                } else if (result.errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode()
                        || result.errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode()) {
                    // OAuth errors that cannot be retried go out as AUTH_ERROR carrying the
                    // server's code.
                    callback.onError(NetworkDataError.AUTH_ERROR, result.errorCode);
                } else {
                    // Every other failed result is an API_ERROR carrying the server's code.
                    callback.onError(NetworkDataError.API_ERROR, result.errorCode);
                }
            } else {
                // Success hands the callback only the result's data payload plus the content type.
                callback.onDataReady(result.getData(), contentType);
            }
        }
    }

    @Override
    final protected void onAfterDownload(Object parsed) {
        ApiResult result = (ApiResult) parsed;
        if (updatesTimestamp) {
            SyncListener l = twContext.getSyncListener();
            if (l != null) {
                l.onItemRemoved(getApiMethod(), System.currentTimeMillis());
            }
        }

        // Log the request results
        if (this.profiler != null) {
            // The profiler receives the result's toString as bytes in the platform default
            // charset; a reply that did not parse is logged as unavailable.
            this.profiler.logResponse(result == null ? null : result.toString().getBytes());
        }
    }

    /** Hands a NetworkDataCallback the outcomes that the task reports to its NetworkDataHandler. */
    private static final class CallbackHandler<T> implements NetworkDataHandler<T> {
        private final NetworkDataCallback<T> callback;

        CallbackHandler(NetworkDataCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onDataReady(T data, String eTag) {
            callback.onSuccess(data, eTag);
        }

        @Override
        public void onDataNotModified() {
            callback.onNotModified();
        }

        @Override
        public void onError(NetworkDataError error, int errorCode) {
            callback.onError(error, errorCode);
        }

        @Override
        public void onStopLoad() {
            callback.onComplete();
        }
    }
}
