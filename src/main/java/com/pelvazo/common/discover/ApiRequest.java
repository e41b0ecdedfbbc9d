/*
 * Base for signed HTTP GET calls to an XML API, with the responses parsed into ResultType. A
 * subclass builds a URL with createUrlBuilder and passes it, along with a parser, to
 * executeRequest. The response bytes come from a shared binary cache, keyed by the subclass's
 * simple name plus the signed URL, or else from the network. The parser's generic status then
 * decides whether the result is returned or an APIException is thrown. Subclasses opt into caching
 * through getCacheTTL.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.GlobalCache;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.ApiProfiler;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.model.PelvaZoUser;
import com.pelvazo.common.oauth.PelvaZoXAuthConsumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public abstract class ApiRequest<ResultType>
{
	public static boolean DEBUG = false;
	public static long DEBUG_TIME;
	
	/**
	 * Lifetimes in milliseconds for getCacheTTL overrides: 300,000, 3,600,000 and 86,400,000.
	 */
	protected static final int CACHE_TTL_SHORT = 5 * 60 * 1000; // 5 min
	protected static final int CACHE_TTL_MEDIUM = 60 * 60 * 1000; // 1h
	protected static final int CACHE_TTL_LONG = 24 * 60 * 60 * 1000; // 1 day
	
	private final PelvaZoUser mUser;
	private final PelvaZoXAuthConsumer mOAuth;
	private final String mApiKey;
	private final String mApiSecret;
	private ApiProfiler mProfiler;

	private ApiRequest(PelvaZoUser user, String apiKey, String apiSecret, PelvaZoXAuthConsumer oauth){
		mUser = user;
		mApiKey = apiKey;
		mApiSecret = apiSecret;
		mOAuth = oauth;
		mProfiler = new ApiProfiler(DEBUG_TIME);
	}
	
	/**
	 * Initializer for requests that need an API key, API secret and
	 * PelvaZoUser; the user's consumer is used for OAuth
	 * @param user
	 * @param apiKey
	 */
	public ApiRequest(PelvaZoUser user, String apiKey, String apiSecret){
		// user must be non-null because its consumer is read here. The profiler uses the value
		// DEBUG_TIME holds at construction time.
		this(user,apiKey,apiSecret,user.getConsumer());
	}

	protected String getApiKey() {
		return mApiKey;
	}

	protected String getApiSecret() {
		return mApiSecret;
	}

	protected PelvaZoUser getUser() {
		return mUser;
	}

	protected SecureUrlBuilder createUrlBuilder(String baseUrl)
	{
		return new SecureUrlBuilder(mUser,mApiKey,mApiSecret,baseUrl);
	}

	/**
	 * The default of zero disables caching. executeRequest stores a response only when this value
	 * is positive.
	 */
	protected long getCacheTTL()
	{
		return 0;
	}

	protected ResultType executeRequest(SecureUrlBuilder urlBuilder,
			ApiXmlResponseParser<ResultType> parser)
			throws IOException, CommunicationException, IllegalStateException,
			SAXException, APIException
	{
	    String secureUrl = urlBuilder.getSecureUrl();
	    if (DEBUG) mProfiler.startProfiling(secureUrl);
		// A cache hit skips the whole network block, and the cached bytes go straight to the
		// parser.
		byte[] bytes = GlobalCache.BINARY_CACHE.get(getCachePrefix() +secureUrl);
		boolean fromNetwork = bytes == null;
		if (fromNetwork) {
			HttpGet request;
			// The request is signed when the consumer is ready or a blocking credential fetch
			// returns 0. Otherwise, or when there is no consumer, a plain GET is sent.
			if (mOAuth != null && (mOAuth.isReady() || 0==mOAuth.synchronouslyFetchAccessCredentials(true)))
			    request = mOAuth.getGet(secureUrl);
			else
			    request = new HttpGet(secureUrl);
			if (DEBUG)
				dumpGet(request);
			if (DEBUG)
			    mProfiler.eventStartRequest();
			HttpResponse serverResponse;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try
			{
				serverResponse = httpClient.execute(request);
			}
			catch (Exception e)
			{
				httpClient.getConnectionManager().shutdown();
				// Any failure while executing the request, checked or unchecked, surfaces as a
				// CommunicationException.
				throw new CommunicationException("request execute error", e);
			}
			if (DEBUG)
                mProfiler.eventMarkResponse();
			
			int responseCode = serverResponse.getStatusLine().getStatusCode();
			if (responseCode != HttpStatus.SC_OK)
			{
				httpClient.getConnectionManager().shutdown();
		        throw new CommunicationException("Server respond code:"+responseCode);
			}
			
			if (DEBUG)
				mProfiler.eventMarkStartDownload();
			InputStream inputStream = null;
			try {
				inputStream = serverResponse.getEntity().getContent();
				bytes = readResponse(inputStream);
			} finally {
				try {
					inputStream.close();
				} catch (Exception e){}
				httpClient.getConnectionManager().shutdown();
			}
			if (DEBUG)
				mProfiler.eventEndRequest(bytes);
		}
		
		if (DEBUG)
            mProfiler.eventStartParsing();
		ResultType result = parser.parse(new ByteArrayInputStream(bytes));
		SimpleApiResult genResult = parser.getGenericResults();
        // A well-formed response can still fail. The status parsed from the root success attribute
        // or an error element becomes an APIException with its code and message.
        if (!genResult.success){
            throw new APIException(genResult.errorCode, genResult.message);
        }
		if (fromNetwork) {
			// Only non-empty, successful bodies are cached, so an empty response is fetched again
			// on the next call.
			long cacheTTL = getCacheTTL();
			if (bytes != null && bytes.length > 0
				&& cacheTTL != 0 && cacheTTL > 0) {
				GlobalCache.BINARY_CACHE.put(getCachePrefix() + secureUrl, bytes, cacheTTL);
			}
		}
        if (DEBUG)
            mProfiler.eventEndParsing();
        if (DEBUG)
            mProfiler.endProfiling();
		return result;
	}
	
	
	public static void invalidateCache(Class <? extends ApiRequest<?>> apiRequestClass)
	{
		// Clears by the simple class name, the same prefix that executeRequest puts in front of
		// every URL key.
		GlobalCache.BINARY_CACHE.clear(getCachePrefix(apiRequestClass));
	}
	
	
	private static String getCachePrefix(Class <? extends ApiRequest> apiRequestClass)
	{
		return apiRequestClass.getSimpleName();
	}
	
	
	private String getCachePrefix()
	{
		return getCachePrefix(getClass());
	}
	
	
	/**
	 * Copies the stream into memory in 4,096-byte chunks until end of stream. An empty stream
	 * yields an empty array, and the stream is left open for the caller to close.
	 */
	public static byte[] readResponse(InputStream istream)
		throws IOException
	{
		int read;
        byte[] buffer = new byte[1024*4];
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        while ((read=istream.read(buffer)) != -1) {
        	ostream.write(buffer, 0, read);
        }
        return ostream.toByteArray();
	}
	
	public static void dumpGet(HttpGet request) {
		dumpGet("dump request", request);
	}
	
	public static void dumpGet(String heading, HttpGet request) {
		Log.d(heading + ": " + request.getURI().toString());
	}

}
