/*
 * Sends panorama-info load requests for a uri to a bound service and routes each reply to the
 * caller's listener. The three-argument a wraps the listener in an aj$a callback and calls the
 * four-argument a. That method may grant the service package access to the uri, then calls the bu
 * interface. aj$a revokes the grant when the reply arrives. The remaining methods override aa.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesClient$ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient$OnConnectionFailedListener;
import com.google.android.gms.panorama.PanoramaClient$OnPanoramaInfoLoadedListener;

public class aj extends aa {
  public aj(Context paramContext, GooglePlayServicesClient$ConnectionCallbacks paramConnectionCallbacks, GooglePlayServicesClient$OnConnectionFailedListener paramOnConnectionFailedListener)
  {
    super(paramContext, paramConnectionCallbacks, paramOnConnectionFailedListener, null);
  }

  public void a(PanoramaClient$OnPanoramaInfoLoadedListener paramOnPanoramaInfoLoadedListener, Uri paramUri, boolean paramBoolean)
  {
    // The uri is only kept when a permission grant has to be revoked later
    Uri localUri = null;
    if (paramBoolean)
      localUri = paramUri;
    a(new aj$a(this, paramOnPanoramaInfoLoadedListener, localUri), paramUri, null, paramBoolean);
  }

  public void a(aj$a paramCallbacks, Uri paramUri, Bundle paramBundle, boolean paramBoolean)
  {
    w();
    if (paramBoolean)
      getContext().grantUriPermission("com.google.android.gms", paramUri, 1);
    try
    {
      ((bu)x()).a(paramCallbacks, paramUri, paramBundle, paramBoolean);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      // The listener still hears back when the call fails, and because this goes through the
      // callback, any grant made above is revoked as well.
      paramCallbacks.a(8, null, 0, null);
    }
  }

  @Override
  protected void a(n paramServiceBroker, aa$a paramGmsCallbacks)
    throws RemoteException
  {
    Bundle localBundle = new Bundle();
    paramServiceBroker.a(paramGmsCallbacks, 3027100, getContext().getPackageName(), localBundle);
  }

  public bu D(IBinder paramIBinder)
  {
    return bu$a.M(paramIBinder);
  }

  @Override
  public IInterface k(IBinder paramIBinder)
  {
    return D(paramIBinder);
  }

  @Override
  protected String r()
  {
    return "com.google.android.gms.panorama.service.START";
  }

  @Override
  protected String s()
  {
    return "com.google.android.gms.panorama.internal.IPanoramaService";
  }
}
