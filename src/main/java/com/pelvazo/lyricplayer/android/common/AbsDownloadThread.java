/*
 * Runs a single HTTP GET on its own thread and hands the response body to the subclass through
 * processInputStream. It then reports exactly one outcome: onFinished, onError or onAborted.
 * Another thread may call stopDownload, which sets mStopped, interrupts the thread and aborts the
 * in-flight request under lock. Once stopped, run suppresses the finish and error callbacks. Each
 * run builds its own client and shuts down its connection manager in the finally block.
 */
package com.pelvazo.lyricplayer.android.common;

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

public abstract class AbsDownloadThread extends Thread{

	private HttpGet mMethod = null;
	private String mURL;
	/**
	 * Volatile so that a stop requested from another thread is seen by run.
	 */
	protected volatile boolean mStopped = false;
	
	/**
	 * Guards mMethod, which run publishes and clears and stopDownload reads to abort.
	 */
	private Object lock = new Object();
	
	public AbsDownloadThread(String url){
		mURL = url;
	}
	
	/**
	 * Only plain http on port 80 is registered with this client.
	 */
	private HttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SingleClientConnManager cm = new SingleClientConnManager(params, schemeRegistry);
		HttpClient cli = new DefaultHttpClient(cm, params);

		return cli;
	}
	
	@Override
	public void run() {
		HttpClient cli = getClient();
		
	    // Spaces become '+', because HttpGet parses the string as a URI, which rejects a raw
	    // space.
	    HttpGet method = new HttpGet(mURL.replace(" ", "+")); 
	    if (mStopped) {
			return;
		}
	    
	    synchronized (lock) {
	    	mMethod = method;
		}

	    InputStream in = null;
	    boolean failed = false;

	    try {
	    	HttpResponse resp = cli.execute(mMethod);
	    	// Returning here still runs the finally block, which closes the stream and shuts down
	    	// the client but skips onFinished.
	    	if (mStopped) {
				return;
			}
	    	
	    	HttpEntity ent = resp.getEntity();
	    	if (ent != null) {
				long len = ent.getContentLength();
    			in = ent.getContent();
    			processInputStream(in, len);
	    	}
	    } catch (Exception e) {
	    	// Marks the failure so the finally block does not also call onFinished after onError.
	    	failed = true;
	    	if (!mStopped) {
				onError(e);			
			}
		} finally {        	
	    	if (in != null) {
	    		try {
					in.close();
				} catch (IOException e) {}
	    	}
	    	
	    	synchronized (lock) {
	    		mMethod = null;
	    	}
	    	
	    	cli.getConnectionManager().shutdown();
	    	
	    	// Also reached when the response has no entity, so onFinished can fire without
	    	// processInputStream having been called.
	    	if (!mStopped && !failed) {
	    		onFinished();
			}
	    }
	}
	
	public void stopDownload() {
		// Only the first call on a live thread acts. onAborted runs on the caller's thread, not
		// the download thread.
		if (!mStopped && this.isAlive()) { 
			mStopped = true;		
			interrupt();
	        synchronized (lock) {
	            if (mMethod != null) {
	                mMethod.abort();
	            }
	        }
			
			onAborted();
		}
	}
	
	protected abstract void onFinished();
	protected abstract void onError(Exception e);
	protected abstract void onAborted();
	/**
	 * size is -1 when the response gives no content length. The base class closes the stream after
	 * this returns.
	 */
	protected abstract void processInputStream(InputStream in, long size);
}
