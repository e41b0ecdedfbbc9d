/*
 * Holds a finished ConnectionResult and a result intent. When b is called with an
 * OnPanoramaInfoLoadedListener, it passes both to onPanoramaInfoLoaded, and a null listener is
 * skipped.
 */
package com.google.android.gms.internal;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.panorama.PanoramaClient$OnPanoramaInfoLoadedListener;

final class aj$c extends aa<bu>.c<PanoramaClient$OnPanoramaInfoLoadedListener>
{
  private final ConnectionResult bn;
  final aj aB;
  private final Intent bo;

  public aj$c(aj paramClient, PanoramaClient$OnPanoramaInfoLoadedListener paramOnPanoramaInfoLoadedListener, ConnectionResult paramConnectionResult, Intent paramIntent)
  {
    // The qualified superclass call binds the inner class c of aa to the given client, and the
    // listener goes to c's constructor.
    paramClient.super(paramOnPanoramaInfoLoadedListener);
    this.aB = paramClient;
    this.bn = paramConnectionResult;
    this.bo = paramIntent;
  }

  protected final void a(PanoramaClient$OnPanoramaInfoLoadedListener panoramaInfoLoadedListener)
  {
    if (panoramaInfoLoadedListener != null)
      panoramaInfoLoadedListener.onPanoramaInfoLoaded(this.bn, this.bo);
  }

  @Override
  protected final void b(Object paramObject)
  {
    a((PanoramaClient$OnPanoramaInfoLoadedListener)paramObject);
  }
}
