package com.pelvazo.lyricplayer.android.common.media;

import com.pelvazo.lyricplayer.android.common.UrlProvider;

import java.io.NotActiveException;
import java.net.URLEncoder;

final class ProxyUrlSource implements UrlProvider {
  private final String url;
  final SampleStreamLoader owner;
  final Object lock;
  LocalProxyServer server;
  boolean ready;
  private ReadyCallback readyListener;

  public ProxyUrlSource(SampleStreamLoader infoSource, String givenUrl) {
    owner = infoSource;
    lock = new Object();
    server = null;
    ready = false;
    readyListener = new ProxyReadyListener(ProxyUrlSource.this);
    url = givenUrl;                                              
  }

  @Override
  public final String getUrl() throws Exception {
    String returnUrl = "";
    if (url.startsWith("http://")) {
      // If the local Java proxy hasn't been started, start it listening.
      if (server == null) {
        server = new LocalProxyServer(readyListener);
      }
      
      // Wait a max of one second for the proxy server to start up, then
      // stop if it fails to start
      synchronized (lock) {
        if (!ready) {
          lock.wait(1000);
          if (!ready) {
            throw new NotActiveException();
          }
        }
      }
      
      // SHOUTcast - construct URL to local Java proxy
      returnUrl = "http://127.0.0.1:" + server.getPort() + "/url=" + URLEncoder.encode(url, "UTF-8");
    } else {
      // Not SHOUTcast - use original URL
      returnUrl = url;
    }

    return returnUrl;
  }
}
