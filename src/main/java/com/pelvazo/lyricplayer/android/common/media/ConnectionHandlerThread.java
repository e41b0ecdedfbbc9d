/*
 * Serves all HTTP requests on one accepted client connection, on its own thread, by passing each
 * to the shared HttpService. It stops when the connection closes, the thread is interrupted or an
 * error is thrown. The listener can call close() from another thread to end the loop, and run()
 * shuts the connection down whichever way it ends.
 */
package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

final class ConnectionHandlerThread extends Thread {
  private final HttpServerConnection connection;
  private final HttpService service;
  final LocalProxyServer proxy;
  
  public ConnectionHandlerThread(LocalProxyServer p, HttpService httpservice, HttpServerConnection conn) {
    super();
    proxy = p; 
    this.service = httpservice;
    this.connection = conn;
  }
  
  public final void close() {
      try { this.connection.close(); }
      catch (Exception e) { Log.debugTagged("PelvaZo", "Exception trying to shut down server: " + e.getMessage()); }
  }
  
  @Override
  public final void run() {
      Log.debugTagged("PelvaZo", "New connection thread");
      BasicHttpContext context = new BasicHttpContext(null);
      try {
          // One context is reused for every request on this kept-alive connection; close() from
          // outside makes isOpen() false or the pending read fail.
          while (!Thread.interrupted() && this.connection.isOpen()) {
              this.service.handleRequest(this.connection, context);
          }
      } catch (ConnectionClosedException ex) {
          Log.debugTagged("PelvaZo", "Client closed connection");
      } catch (IOException ex) {
          Log.debugTagged("PelvaZo", "I/O error: " + ex.getMessage());
      } catch (HttpException ex) {
          Log.debugTagged("PelvaZo", "Unrecoverable HTTP protocol violation: " + ex.getMessage());
      } catch (Exception ex) {
          Log.debugTagged("PelvaZo", "Unknown exception: " + ex.getMessage());
      } finally {
          try { this.connection.shutdown(); }
          catch (IOException ignore) { }
      }
  }
}
