/*
 * Declares the five calls of the ICreator binder interface, each able to throw RemoteException.
 * ar$a maps incoming transaction codes 1 to 5 onto them, and ar$a$a carries out the same calls on
 * a remote IBinder.
 */
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;

public abstract interface ar extends IInterface
{
  public abstract h M()
    throws RemoteException;

  public abstract ICameraUpdateFactoryDelegate L()
    throws RemoteException;

  public abstract IMapViewDelegate a(f paramWrapper, GoogleMapOptions paramGoogleMapOptions)
    throws RemoteException;

  public abstract void c(f paramWrapper)
    throws RemoteException;

  public abstract IMapFragmentDelegate d(f paramWrapper)
    throws RemoteException;
}
