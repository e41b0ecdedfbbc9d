package com.pelvazo.lyricplayer.android.common.media;

final class ProxyReadyListener implements ReadyCallback {
  final ProxyUrlSource owner;

  ProxyReadyListener(ProxyUrlSource owner) {
    this.owner = owner;
  }

  @Override
  public final void onReady() {
    synchronized (owner.lock) {
      // Mark this instance as ready to use
      owner.ready = true;
      // Wake up a caller waiting for the proxy server to start
      owner.lock.notify();
    }
  }
}
