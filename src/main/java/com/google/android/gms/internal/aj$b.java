/*
 * Holds one finished result, a type value and an intent, so that a listener of type
 * PanoramaClient$a can later be called with all three through b.
 */
package com.google.android.gms.internal;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.panorama.PanoramaClient$a;

final class aj$b extends aa<bu>.c<PanoramaClient$a>
{
  public final ConnectionResult bn;
  public final Intent bo;
  public final int type;
  final aj aB;
  
  public aj$b(aj paramClient, PanoramaClient$a paramListener, ConnectionResult paramConnectionResult, int paramInt, Intent paramIntent)
  {
    // The qualified superclass call runs the constructor of the aa inner class c for this
    // particular client instance.
    paramClient.super(paramListener);
    this.aB = paramClient;
    this.bn = paramConnectionResult;
    this.type = paramInt;
    this.bo = paramIntent;
  }

  protected final void a(PanoramaClient$a panoramaResultListener)
  {
    if (panoramaResultListener != null) {
      panoramaResultListener.a(this.bn, this.type, this.bo);
    }
  }

  @Override
  protected final void b(Object paramObject)
  {
    a((PanoramaClient$a)paramObject);
  }
}
