/*
 * Accepts client connections for a LocalProxyServer on a loopback socket and starts one
 * ConnectionHandlerThread per connection. All of them share one HttpService that sends every
 * request to SampleRequestHandler. The constructor binds the socket and writes its port into the
 * proxy before the thread starts. run() loops on accept() until interrupted or an accept fails.
 * quit() closes the server socket, which makes a blocked accept() throw, then closes every tracked
 * connection and interrupts the thread. The handler list is locked on its own monitor because
 * run() and quit() use it from different threads.
 */
package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

final class RequestListenerThread extends Thread {
    private Thread connectionThread;
    private final List<ConnectionHandlerThread> connectionThreads = new ArrayList<ConnectionHandlerThread>();
    private final HttpParams params; 
    private final ServerSocket serverSocket; 
    private final HttpService service;
    final LocalProxyServer proxy;
    
    public RequestListenerThread(LocalProxyServer p) throws IOException {
      super();
      proxy = p;

      // After stop() has set this flag, no new listener can be created for the same proxy.
      if (proxy.stopped) throw new IOException("Server has been stopped. No retries allowed.");
      
      // Bind to any free port on the loopback interface
      serverSocket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
      // Set here so LocalProxyServer.getPort() is valid before onReady fires.
      proxy.port = serverSocket.getLocalPort();
      serverSocket.setReuseAddress(true);

      this.params = new BasicHttpParams();
      // Applied to each accepted connection in run(); the 5000 ms read timeout makes handleRequest
      // fail on an idle client rather than block forever.
      this.params
          .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)     // 5 second socket timeout
          .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
          .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
          .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
          .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

      // Set up the HTTP protocol processor
      BasicHttpProcessor httpproc = new BasicHttpProcessor();
      httpproc.addInterceptor(new ResponseDate());
      httpproc.addInterceptor(new ResponseServer());
      httpproc.addInterceptor(new ResponseContent());
      httpproc.addInterceptor(new ResponseConnControl());

      // Set up the request handler
      HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
      // The "*" pattern matches any request URI, so every path goes to this one handler.
      reqistry.register("*", new SampleRequestHandler());
        
      // Set up the HTTP service
      this.service = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
      this.service.setParams(this.params);
      this.service.setHandlerResolver(reqistry);
    }
    
    @Override
    public final void run() {
      Log.debugTagged("PelvaZo", "Listening on port " + this.serverSocket.getLocalPort());
      while (!Thread.interrupted()) {
        try {
          // Set up HTTP connection
          Socket socket = this.serverSocket.accept();
          DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
          Log.debugTagged("PelvaZo", "Incoming connection from " + socket.getInetAddress());
          conn.bind(socket, this.params);
          
          // Start worker thread
          this.connectionThread = new ConnectionHandlerThread(proxy, this.service, conn); 
          this.connectionThread.setDaemon(true);
          // Finished handlers are pruned before adding, so the list keeps only live connections;
          // the lock stops quit() iterating at the same time.
          synchronized (connectionThreads) {
            for (Iterator<ConnectionHandlerThread> it = connectionThreads.iterator(); it.hasNext();) {
              if (!it.next().isAlive()) it.remove();
            }
            connectionThreads.add((ConnectionHandlerThread) this.connectionThread);
          }
          this.connectionThread.start();
        } catch (InterruptedIOException ex) {
          break;
        } catch (Exception e) {
          Log.debugTagged("PelvaZo", "I/O error initialising connection thread: " + e.getMessage());
          break;
        }
      }
    }
    public final void quit() {
        Log.debugTagged("PelvaZo", "RequestListenerThread.quit(). Stopping incoming data.");
        try { this.serverSocket.close(); } catch (Exception e) {}
        synchronized (connectionThreads) {
            for (ConnectionHandlerThread t : connectionThreads) {
                try { t.close(); } catch (Exception e) {}
            }
            connectionThreads.clear();
        }
        this.interrupt();
    }
}
