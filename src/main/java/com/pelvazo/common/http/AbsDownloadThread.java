package com.pelvazo.common.http;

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
public abstract class AbsDownloadThread extends Thread {

	// The current URL being downloaded
	private String mURL;

	// Hold an HttpGet object that can be used to download a url.
	private HttpGet mMethod = null;
	// If we're stopped this will be set to true
	protected volatile boolean mStopped = false;
	// Lock is used because we need to synchronize access to the mMethod
	private Object lock = new Object();

	/**
	 * Constructor
	 * @param url the Url to download
	 */
	public AbsDownloadThread(String url)
	{
		// Store the URL because we expect it to be global to this class (and run())
		mURL = url;
	}


	/*============================================*/
	/*========== Front end/Call backs  ===========*/
	/*============================================*/
	/**
	 * Called when the download fails while not stopped
	 * 
	 * @param ex the exception thrown
	 */
	protected abstract void onError(Exception ex);
	/**
	 * handle the input stream, for portability reasons we cannot have any references to the pl.tunwiki.lyrics.*
	 * classes in the common project, so we delegate it to implementations 
	 * 
	 * @param in
	 * @param contentSize
	 */
	protected abstract void processInputStream(InputStream in, long contentSize);
	/**
	 * This gets called when the Thread we're running on exits, whether it completes successfully or not
	 */
	protected abstract void onFinished();
	/**
	 * this gets called when the download is stopped
	 */
	protected abstract void onAborted();
	
	/*============================================*/
	/*==========   Internal Downloader  is    =====*/
	/*============================================*/
	/**
	 * Helper method that retrieves an HttpClient, a new HttpClient for each connection 
	 * 
	 * @return
	 */
	private HttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SingleClientConnManager cm = new SingleClientConnManager(params,
				schemeRegistry);
		// Fresh client per run with a single plain-HTTP connection on port 80; run() shuts its
		// manager down when done.
		HttpClient cli = new DefaultHttpClient(cm, params);
		return cli;
	}

	@Override
	public void run()
	{
		// Get the client
		HttpClient cli = getClient();

		// Get and store the current URL
		HttpGet method = new HttpGet(mURL.replace(" ", "+"));

		// Check to see if a thread has asked us to stop
		if(!mStopped){
			// Publish the request so stopDownload() can abort it
			synchronized (lock) {
				// Published under the lock so stopDownload() can abort it while execute() or the
				// read is blocked.
				mMethod = method;
			}

			InputStream in = null;

			try {
				// Fetch the Http Response
				HttpResponse resp = cli.execute(mMethod);

				if(!mStopped){
					// What type of content do we have
					HttpEntity ent = resp.getEntity();
					// We have a stream, get the content 
					if (ent != null) {	
						// Read the entity into an InputStream
						long len = ent.getContentLength();
						in = ent.getContent();
						processInputStream(in, len);
					}
				}
			} catch (Exception e) {
				// Once stopped, the abort makes execute or the read throw; that exception is
				// expected and not reported.
				if (!mStopped) {
					onError(e);
				}
			} finally {
				// We're done with the data, close the inputstream
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						// quiet
					}
				}
				// Cleared before the connection manager is shut down so a later stop finds nothing
				// to abort.
				synchronized (lock) {
					mMethod = null;
				}
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate release of exhausted connections
				cli.getConnectionManager().shutdown();
				// we're done - if we aren't stopped, notify the requestor
				if (!mStopped) {
					// onFinished is skipped after a stop because stopDownload already reports
					// onAborted instead.
					onFinished();
				}
			}
		}
	}

	/**
	 * Interrupts the downloader thread (see java doc for Thread)
	 * and sets the mStopped member, so the downloader can be queried
	 * for how it fared.
	 */
	public void stopDownload()
	{
		// Check to see if we are already stopped or not yet running
		if(!mStopped && this.isAlive()){
			// This is now stopped
			mStopped = true;
			//Interrupt ourself
			this.interrupt();
			
			// We are taking a mMethod lock here because
			// we don't want it to return while it is under construction
            // which would happen if run is currently between null'ing mMethod
	        // and just before creating a new HttpGet object
			synchronized(lock) {
				// Null if run() has not published a request yet or has already finished; in the
				// first case run() sees mStopped and skips the download.
				if(mMethod != null) {
					// If we have a method then abort it
					mMethod.abort();
				}
			}
			// Runs on the caller's thread, not the download thread, and only once since mStopped
			// is checked first.
			onAborted();
		}
	}
}
