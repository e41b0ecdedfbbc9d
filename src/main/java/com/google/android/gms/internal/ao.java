/*
 * Implements every callback of y$a as an empty method, so a subclass overrides only the callbacks
 * it handles. Any other callback that reaches it has no effect. The methods that declare
 * RemoteException never throw it here.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;

public abstract class ao extends y$a
{
  @Override
  public void a(int statusCode, Bundle bundle, bs result)
  {
  }

  @Override
  public void a(DataHolder holder, String str)
  {
  }

  @Override
  public void a(DataHolder holder, String str1, String str2)
  {
  }

  @Override
  public void b(DataHolder paramDataHolder, String paramString)
  {
  }

  @Override
  public void b(int paramInt, Bundle paramBundle1, Bundle paramBundle2)
  {
  }

  @Override
  public void a(int paramInt, Bundle paramBundle, ParcelFileDescriptor paramParcelFileDescriptor)
    throws RemoteException
  {
  }

  @Override
  public void a(int paramInt, Bundle paramBundle)
  {
  }

  @Override
  public void a(int paramInt, Bundle statusStatus, Bundle bundle2)
    throws RemoteException
  {
  }

  @Override
  public void h(String str) throws RemoteException {
  }
}
