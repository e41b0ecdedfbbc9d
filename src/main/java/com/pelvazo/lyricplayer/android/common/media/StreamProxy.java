package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * Implements an HTTP server for forwarding HTTP audio streams to the
 * MediaPlayer.
 * 
 */
public class StreamProxy {
	private RequestListenerThread mRequestThread;
	private boolean mStopRequested = false;
	private StreamProxyListener mProxyReadyListener = null;
	private int mPort = 0;
	private final List<WorkerThread> mWorkerThreads = new ArrayList<WorkerThread>();
	
	// Public Interface Methods
	
	public interface StreamProxyListener {
		public void onStreamProxyReady();
	}
	
	/**
	 * Initialize and run the RequestListenerThread to serve incoming requests.
	 * 
	 * @param cb
	 *            notified once the listener thread has been started
	 */
	public StreamProxy(StreamProxyListener cb) {
		// Set the port to listen on and create the thread
		mProxyReadyListener = cb;
		
		try {
			mRequestThread = new RequestListenerThread();
			mRequestThread.setDaemon(false);
			mRequestThread.start();
			
			// The listener fires right after the thread starts, before accept() runs, but the port
			// is already bound in the thread's constructor so the URL is usable.
			if (mProxyReadyListener != null)
				mProxyReadyListener.onStreamProxyReady();
		} catch (Exception e) {
			// If the socket cannot be opened the listener is never called and the port stays 0, so
			// the caller times out.
			Log.e("PelvaZo", "Caught Exception", e);
		}
	}
	
	/**
	 * @return the port used by the proxy
	 */
	public int getPort() {
		return mPort;
	}
	
	/**
	 * Shuts down the HTTP server.
	 * This should be called by the application's onStop or
	 * onDestroy to ensure the server and its threads are shutdown and
	 * their resources collected.
	 */
	public void stop() {
		// Once set, any later attempt to build a listener thread in this proxy throws.
		mStopRequested = true;
		if (mRequestThread != null) {
			mRequestThread.quit();
			mRequestThread = null;
		}
	}
	
	// Internal Classes / Threads

	/**
	 * Thread responsible for handling new client HTTP requests.
	 */
	private class RequestListenerThread extends Thread {
		private final HttpParams params;
		private final ServerSocket serversocket;
		private final HttpService httpService;
		private Thread mWorkerThread;

		public RequestListenerThread() throws IOException {
			// A proxy that has been stopped cannot be restarted; create a new StreamProxy instead.
			if (mStopRequested) {
				throw new IOException("Server has been stopped. No retries allowed.");
			}
			
			// Start server
			serversocket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")); // Pick un-used port on loopback
			mPort = serversocket.getLocalPort();
			// Called after bind, so it has no effect on this socket's own bind.
			serversocket.setReuseAddress(true);
			
			// Connection socket timeout = 5 sec
			params = new BasicHttpParams();
			params
					.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
					.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
							8 * 1024).setBooleanParameter(
							CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
					.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
					.setParameter(CoreProtocolPNames.ORIGIN_SERVER,
							"HttpComponents/1.1");

			// Set up basic HTTP Processor with response interceptors
			final BasicHttpProcessor httpproc = new BasicHttpProcessor();
			httpproc.addInterceptor(new ResponseDate());
			httpproc.addInterceptor(new ResponseServer());
			httpproc.addInterceptor(new ResponseContent());
			httpproc.addInterceptor(new ResponseConnControl());
			
			// Set up request/response handlers
			final HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
			// Every request path goes to the same handler, which reads the target from the "/url="
			// path.
			reqistry.register("*", new SongSampleStreamProxyHandler());
			
			// Set up the HTTP service
			httpService = new HttpService(httpproc,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());
			httpService.setParams(params);
			httpService.setHandlerResolver(reqistry);
		}

		/**
		 * The RequestListenerThread thread does the following: - Set up a new
		 * HTTP Connection for incoming requests - Start a new HTTP connection
		 * on a new worker thread to handle any incoming requests
		 */
		@Override
		public void run() {
			Log.d("PelvaZo", "Listening on port "
					+ serversocket.getLocalPort());
			// Interrupt alone does not unblock accept(); quit() closes the socket so accept throws
			// and the loop exits.
			while (!Thread.interrupted()) {
				try {
					// Set up HTTP connection
					final Socket socket = serversocket.accept();
					final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
					Log.d("PelvaZo", "Incoming connection from "
							+ socket.getInetAddress());
					conn.bind(socket, params);

					// Start a new worker thread for the request
					mWorkerThread = new WorkerThread(httpService, conn);
					mWorkerThread.setDaemon(true);
					synchronized (mWorkerThreads) {
						mWorkerThreads.add((WorkerThread) mWorkerThread);
					}
					mWorkerThread.start();
				} catch (InterruptedIOException ex) {
					break;
				} catch (Exception ex) {
					Log.d("PelvaZo",
							"I/O error initialising connection thread: "
									+ ex.getMessage());
					break;
				}
			}
		}

		public void quit() {
			Log.d("PelvaZo",
					"RequestListenerThread.quit(). Stopping incoming data.");
			try { 
				// Closing first makes the blocked accept() fail, ending run().
				serversocket.close();
			} catch (Exception e) { }
			
			try {
				synchronized (mWorkerThreads) {
					for (WorkerThread worker : mWorkerThreads)
						worker.shutdownServer();
				}
			} catch (Exception e) { }
			interrupt();
		}
	}

	/**
	 * This thread is responsible for processing incoming connections and
	 * sending responses.
	 *@see #stop()
	 */
	private class WorkerThread extends Thread {
		private final HttpService httpservice;
		private final HttpServerConnection mpConnection;

		public WorkerThread(final HttpService httpservice,
				final HttpServerConnection conn) {
			super();
			this.httpservice = httpservice;
			this.mpConnection = conn;
		}

		public void shutdownServer() {
			// Closes the client connection served by this thread
			try { mpConnection.close();
			} catch (Exception e) {
				Log.d("PelvaZo", "Exception trying to shut down server: " + e.getMessage());
			}
		}
		
		@Override
		public void run() {
			Log.d("PelvaZo", "New connection thread");
			HttpContext context = new BasicHttpContext(null);
			try {
				while (!Thread.interrupted() && mpConnection.isOpen()) {
					// Each call serves one request; for a stream it returns only when the body has
					// been fully written or the socket fails.
					httpservice.handleRequest(mpConnection, context); // This blocks until end of stream
				}
			} catch (ConnectionClosedException e) {
				Log.d("PelvaZo", "Client closed connection");
			} catch (IOException ex) {
				Log.d("PelvaZo", "I/O error: " + ex.getMessage());
			} catch (HttpException ex) {
				Log.d("PelvaZo",
						"Unrecoverable HTTP protocol violation: "
								+ ex.getMessage());
			} catch (Exception ex) {
				Log.d("PelvaZo", "Unknown exception: " + ex.getMessage());
			} finally {
				shutdownServer();
				synchronized (mWorkerThreads) {
					mWorkerThreads.remove(this);
				}
			}
		}
	}
}
