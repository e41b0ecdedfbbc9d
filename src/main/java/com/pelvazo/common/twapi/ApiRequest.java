package com.pelvazo.common.twapi;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.SAXException;

public abstract class ApiRequest<ResultType> {

	/**
	 * TTLs are in milliseconds; LONG is 24 hours.
	 */
	protected final static int CACHE_TTL_SHORT = 300000; // 5 min 
	protected final static int CACHE_TTL_MEDIUM = 3600000; // 1 hr
	protected final static int CACHE_TTL_LONG = 86400000;

	private final PelvaZoProtocol mProtocol;
	private final ApiProfiler mProfiler;
	private final String mUuid;
	private final AbsOAuthConsumer mOAuth;

	/**
	 * Create request with specified protocol. Profiling may be enabled or
	 * disabled.
	 * 
	 * @param protocol
	 * @param profiling
	 */
	public ApiRequest(PelvaZoProtocol protocol, boolean profiling) {
		mProtocol = protocol;
		if (profiling) {
			// create profiler if the protocol has a profiler storage object
			// but allow standalone in-your-face test of ApiRequest objects
			ApiProfilerStorage storage = protocol.getApiProfilerStorage();
			if (storage == null) {
				storage = new ApiProfilerStorage(System.currentTimeMillis());
			}
			mProfiler = new ApiProfiler(storage);
		} else {
			mProfiler = null;
		}
		// User id and consumer are read under the user-change lock, so both come from the same
		// user.
		synchronized (mProtocol.getUserChangeLock()) {
			mUuid = protocol.getUserUuid();
			mOAuth = protocol.getConsumer();
		} 
	}

	/**
	 * Create request with the specified protocol. Protocol is used to create
	 * secure URL signatures for the specified user and with specified profiling
	 * configuration
	 * 
	 * @param protocol
	 */
	public ApiRequest(PelvaZoProtocol protocol) {
		this(protocol, protocol.isProfiling());
	}

	/**
	 * @return Associated protocol object
	 */
	protected PelvaZoProtocol getProtocol() {
		return mProtocol;
	}

	/**
	 * @return Associated user UUID
	 */
	protected String getUuid() {
		return mUuid;
	}

	/**
	 * Create secure url builder for the specified base url. The builder
	 * operates in the context of the user ID and can create secure urls
	 * 
	 * @param baseUrl
	 *            Base URL. <b>Do not</b> put GET parameters in
	 *            the base url, use the append method of the returned object
	 * @return Secure url builder
	 */
	protected SecureUrlBuilder createUrlBuilder(String baseUrl) {
		return new SecureUrlBuilder(mUuid, mProtocol.getApiKey(), mProtocol
				.getApiSecret(), baseUrl);
	}

	protected ApiResult<ResultType> executeRequest(SecureUrlBuilder urlBuilder,
			ApiXmlRootParser<ResultType> parser) throws IOException, CommunicationException,
			IllegalStateException, SAXException, OAuthTokenInvalidException {

		return executeRequest(urlBuilder, parser, false);
	}

	/**
	 * Executes HTTP GET with the specified URL builder and parses the response
	 * with the specified parser. Returns the result instance from the parser
	 * 
	 * @param urlBuilder
	 * @param parser
	 * @param beenThere is this an immediate retry?
	 * @return
	 */
	protected ApiResult<ResultType> executeRequest(SecureUrlBuilder urlBuilder,
			ApiXmlRootParser<ResultType> parser, boolean beenThere) 
			throws IOException, CommunicationException,
			IllegalStateException, SAXException, OAuthTokenInvalidException {

		/*
		 * To summarize: If we did not/don't need to xAuth, the first request
		 * will execute, and we'll return data as-is - potentially hitting
		 * OAuthTokenInvalidException. If we DID/DO need to xAuth, the first
		 * request will fail and initiate another one. On the secondary run,
		 * beenThere will be true and we'll circumvent invalid token logic.
		 * 
		 * In short: Do not retry ad infinitum.
		 */
		String url = urlBuilder.getSecureUrl();

		Log.d("|||| url = " + url);

		if (mProfiler != null) {
			mProfiler.startProfiling(url);
		}

		HttpGet req;

		if (mOAuth != null) {
			req = mOAuth.getGet(url);
		} else {
			req = new HttpGet(url);
		}

		req.addHeader("User-Agent", mProtocol.getUserAgent());

		if (mProfiler != null) {
			dumpGet(req);
			mProfiler.eventStartRequest();
		}

		byte[] result;
		HttpResponse resp = null;

		try {

			try {
				resp = HttpUtils.getHttpClient().execute(req);
			} catch (Exception e) {
				// Any client failure, runtime exceptions included, is wrapped as a
				// CommunicationException.
				throw new CommunicationException("request execute error", e);
			}
			
			if (mProfiler != null) {
				mProfiler.eventMarkResponse();
			}

			final int responseCode = resp.getStatusLine().getStatusCode();
			// Only 200 is accepted; the entity is still consumed in the finally block.
			if (responseCode != HttpStatus.SC_OK) {
				throw new CommunicationException("Server respond code:"
						+ responseCode);
			}
			
			if (mProfiler != null) {
				mProfiler.eventMarkStartDownload();
			}
			
			InputStream istream = resp.getEntity().getContent();

			result = readResponse(istream);
		} finally {
			// Runs on every path, including when resp is still null because execute failed.
			HttpUtils.consume(resp);
		}

		if (mProfiler != null) {
			// Must run before eventStartParsing: the report is written now, so the parse time it
			// shows is the previous request's or N/A.
			mProfiler.eventEndRequest(result);
		}
		
		if (mProfiler != null) {
			mProfiler.eventStartParsing();
		}
		
		ByteArrayInputStream inputStream = new ByteArrayInputStream(result);
		parser.parse(inputStream, mProfiler != null);
		
		ApiResult<ResultType> apiResult = parser.getResult();
		if (!apiResult.success) {
			// Codes 1008 and 1028 mark an invalid token; a single re-fetch and retry happens only
			// on the first pass and only with a user id.
			if ((apiResult.errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode() || apiResult.errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode()) && !beenThere && mOAuth != null && StringUtils.hasChars(mUuid) ) {				
				mOAuth.clearCredentials();
				
				// The cast assumes the consumer is a PelvaZoXAuthConsumer; any other type throws
				// ClassCastException.
				PelvaZoXAuthConsumer xAuthConsumer = (PelvaZoXAuthConsumer) mOAuth;
				
				xAuthConsumer.synchronouslyFetchXAuthCredentials(mUuid, null, null, null);

				// repeat the request. This time, BEEN THERE will be true
				apiResult = executeRequest(urlBuilder, parser, true);
			} else if (apiResult.errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode() || apiResult.errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode()) {
				// On a retry, or with no consumer or no user, an invalid token is raised to the
				// caller.
				throw new OAuthTokenInvalidException(apiResult.errorCode, apiResult.message, null);
			}
		}
		
		if (mProfiler != null) {
			mProfiler.eventEndParsing();
			mProfiler.endProfiling();
		}

		return apiResult;
	}

	/**
	 * Read all the bytes from the specified input stream.
	 * 
	 * @param istream
	 * @return Read data
	 * @throws IOException
	 */
	/**
	 * A SecureUrl for the given service URL signed for this request's user: the session-side form
	 * of createUrlBuilder.
	 */
	protected SecureUrl buildRequest(String baseUrl) {
		return new SecureUrl(mUuid, mProtocol.getApiKey(), mProtocol.getApiSecret(), baseUrl);
	}

	/**
	 * GETs a signed SecureUrl, signed by the user's OAuth consumer when there is one, and reads the
	 * reply with a session-side parser. A status other than 200 is a CommunicationException.
	 */
	protected Object executeSecureUrl(SecureUrl url, ApiResultParser<?> parser) throws IOException,
			CommunicationException, SAXException {
		String signedUrl = url.buildSignedUrl();
		HttpGet req = mOAuth != null ? mOAuth.getGet(signedUrl) : new HttpGet(signedUrl);
		req.addHeader("User-Agent", mProtocol.getUserAgent());
		HttpResponse resp = null;
		try {
			try {
				resp = HttpUtils.getHttpClient().execute(req);
			} catch (Exception e) {
				throw new CommunicationException("request execute error", e);
			}
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new CommunicationException("Server respond code:" + resp.getStatusLine().getStatusCode());
			}
			byte[] result = readResponse(resp.getEntity().getContent());
			return parser.parse(new ByteArrayInputStream(result), false);
		} finally {
			HttpUtils.consume(resp);
		}
	}

	public static byte[] readResponse(InputStream istream) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		byte[] buf = new byte[4096];
		while (true) {
			// Reads 4096-byte chunks until EOF; an empty stream gives an empty array.
			int readLen = istream.read(buf);
			if (readLen == -1)
				break;
			result.write(buf, 0, readLen);
		}
		return result.toByteArray();
	}

	public static void dumpGet(HttpGet get) {
		dumpGet("dump request", get);
	}

	public static void dumpGet(String prefix, HttpGet get) {
		Log.w(prefix + ": " + get.getURI().toString());
	}

}
