/*
 * Client-side proxy for the ICreator interface. Each method writes the interface token and its
 * arguments into a request parcel, sends it with a numbered transaction on the stored IBinder,
 * then reads the reply. The codes match ar$a.onTransact: 1 is c, 2 is d, 3 is a, 4 is L and 5 is
 * M. Returned binders are turned back into typed delegates by each delegate's own conversion
 * method.
 */
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate$a;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate$a;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate$a;

class ar$a$a
  implements ar
{
  /**
   * This is the remote binder that every call goes through, and asBinder returns it.
   */
  private IBinder b;

  ar$a$a(IBinder remote)
  {
    this.b = remote;
  }

  @Override
  public ICameraUpdateFactoryDelegate L() throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      // The token must come first, because the receiving side checks it with enforceInterface
      // before it reads anything else.
      localParcel1.writeInterfaceToken("com.google.android.gms.maps.internal.ICreator");
      this.b.transact(4, localParcel1, localParcel2, 0);
      // Rethrows an exception the remote side reported in the reply, before any result is read
      // from it.
      localParcel2.readException();
      ICameraUpdateFactoryDelegate localICameraUpdateFactoryDelegate = ICameraUpdateFactoryDelegate$a.m(localParcel2.readStrongBinder());
      return localICameraUpdateFactoryDelegate;
    }
    finally
    {
      // Both parcels are recycled in finally, so they are released whether the call returns a
      // value or throws.
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public IBinder asBinder()
  {
    return this.b;
  }

  @Override
  public h M()
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.google.android.gms.maps.internal.ICreator");
      this.b.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      h localResult = h$a.c(localParcel2.readStrongBinder());
      return localResult;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public void c(f wrapper) throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.google.android.gms.maps.internal.ICreator");
      // A null wrapper is sent as a null binder rather than failing on asBinder.
      localParcel1.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
      this.b.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public IMapFragmentDelegate d(f wrapper)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.google.android.gms.maps.internal.ICreator");
      localParcel1.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
      this.b.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      IMapFragmentDelegate localIMapFragmentDelegate = IMapFragmentDelegate$a.i(localParcel2.readStrongBinder());
      return localIMapFragmentDelegate;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public IMapViewDelegate a(f wrapper, GoogleMapOptions options) throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.google.android.gms.maps.internal.ICreator");
      IBinder localIBinder = null;
      if (wrapper != null)
        localIBinder = wrapper.asBinder();
      localParcel1.writeStrongBinder(localIBinder);
      // A 1 or 0 marker comes before the options so the receiver knows whether a GoogleMapOptions
      // follows. ar$a reads this int and calls createFromParcel only when it is nonzero.
      if (options != null) {
        localParcel1.writeInt(1);
        options.writeToParcel(localParcel1, 0);
      } else {
        localParcel1.writeInt(0);
      }
      b.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      // The reply carries a binder, which IMapViewDelegate$a.F turns into the delegate returned to
      // the caller.
      IMapViewDelegate localIMapViewDelegate = IMapViewDelegate$a.F(localParcel2.readStrongBinder());
      return localIMapViewDelegate;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
