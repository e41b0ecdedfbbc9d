package com.pelvazo.common.http;

import com.pelvazo.lyricplayer.android.common.UserTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * A service thats strives to run independently from any Activity, and downloads data
 * from a URL using any method 
 * 
 */
public abstract class AbsDownloadTask extends
		UserTask<String, Integer, Boolean> {

	// The current URL being downloaded
	private String mURL;

	// Hold an HttpGet object that can be used to download a url.
	private HttpGet mMethod = null;
	// Lock is used because we need to synchronize access to the mMethod
	private Object lock = new Object();
	
	/*============================================*/
	/*==========   Construction/Options  =========*/
	/*============================================*/
	public AbsDownloadTask(){
		
	}
	/*============================================*/
	/*========== Front end/Call backs  ===========*/
	/*============================================*/	
	/**
	 * Helper method that retrieves an HttpClient, a new HttpClient for each connection 
	 * 
	 * @return
	 */
	private HttpClient getClient() {
		// Each call builds a fresh client with one plain-HTTP connection on port 80, so the task
		// owns it and must shut it down.
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SingleClientConnManager cm = new SingleClientConnManager(params,
				schemeRegistry);
        return new DefaultHttpClient(cm, params);
	}

    /*============================================*/
    /*==========   Internal Downloader  is    =====*/
    /*============================================*/
    
    /* (non-Javadoc)
	 * @see com.pelvazo.common.concurrent.UserTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(String... url) {
		boolean result;
		
		// Get the client
		HttpClient cli = getClient();

		// Only the first argument is downloaded; any further URLs are ignored, and an empty array
		// throws here.
		mURL = url[0];
		// Get and store the current URL
		HttpGet method = new HttpGet(mURL.replace(" ", "+"));

		//Before we even start, check if we have been cancelled
		if(isCancelled()){ 
			result = false; 
		}else{
			InputStream in = null;
	
			// Publish the request so stopDownload() can abort it
			synchronized (lock) {
				// Published under the lock so stopDownload() either sees no request or this one,
				// never a half-built one.
				mMethod = method;
			}
	
			try {
				// Fetch the Http Response
				HttpResponse resp = cli.execute(mMethod);
	
				if(!isCancelled()){
					// What type of content do we have
					HttpEntity ent = resp.getEntity();
					// We have a stream, get the content 
					if (ent != null) {	
						// Read the entity into an InputStream
						long len = ent.getContentLength();
						in = ent.getContent();
						
						processInputStream(in, len);
					}
					// Cancellation during processInputStream turns the result false even though
					// data may have been partly handled.
					result = (!isCancelled());
				}else{
					result = false;
				}
			} catch (Exception e) {
				// A failure is reported as an unsuccessful download.
				result = false;
			} finally {
				// We're done with the data, close the inputstream
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						// quiet
					}
				}
	
				// Cleared before shutdown so a late stopDownload() does not abort a request that
				// has already finished.
				synchronized (lock) {
					mMethod = null;
				}
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate release of exhausted connections
				cli.getConnectionManager().shutdown();
	
			}
		}
		return result;
	}
	
	
	/**
	 * Cancels the task and aborts the request that is currently running, if any.
	 */
	public void stopDownload()
	{
		if (!isCancelled()) {
			// Passing false avoids interrupting the worker; the abort below is what unblocks a
			// pending read.
			cancel(false);
			// We are taking a mMethod lock here because
			// we don't want it to return while it is under construction
            // which would happen if run is currently between null'ing mMethod
	        // and just before creating a new HttpGet object
			synchronized(lock) {
				if(mMethod!=null) {
					// If we have a method then abort it
					mMethod.abort();
				}
			}
		}
	}

	/**
	 * handle the input stream, for portability reasons we cannot have any references to the pl.tunwiki.lyrics.*
	 * classes in the common project, so we delegate it to implementations 
	 * 
	 * @param in
	 * @param contentSize
	 */
	protected abstract void processInputStream(InputStream in, long contentSize);
}
