/*
 * Owns one loopback HTTP proxy: the constructor builds a listener that has already bound a free
 * port, starts it, then signals readiness; stop() ends it for good.
 */
package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.common.Log;

public final class LocalProxyServer {
  boolean stopped = false;
  private ReadyCallback readyListener = null;
  int port = 0;
  private RequestListenerThread listenerThread;
  
  public LocalProxyServer(ReadyCallback rdl) {
    readyListener = rdl;
    try {
      listenerThread = new RequestListenerThread(LocalProxyServer.this); 
      
      // Run the listener as a non-daemon thread, so it keeps the application alive
      listenerThread.setDaemon(false);
      listenerThread.start();
      // Only reached if the listener was built, so getPort() already holds the bound port; a
      // failure skips onReady and is only logged.
      if (readyListener != null) readyListener.onReady();
    }
    catch (Exception e) {
        Log.verboseTaggedWithThrowable("PelvaZo", "Caught Exception", e);
    }
  }

  public final int getPort() {
    return port;
  }

  public final void stop() {
    stopped = true;
    if (listenerThread != null) {
      listenerThread.quit();
      listenerThread = null;
    }
  }

}
