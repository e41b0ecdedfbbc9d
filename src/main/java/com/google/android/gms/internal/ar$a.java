/*
 * Server-side base for the ICreator interface. A subclass supplies the five calls. onTransact
 * unpacks each incoming transaction, calls the matching method and writes its result back as a
 * binder. The static o turns any IBinder into an ar, whether the object is local or remote.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;

public abstract class ar$a extends Binder
  implements ar
{
  public ar$a()
  {
    // Registering this object under the descriptor lets queryLocalInterface in o find it when
    // caller and object share a process.
    attachInterface(this, "com.google.android.gms.maps.internal.ICreator");
  }

  public static ar o(IBinder binder)
  {
    if (binder == null)
    {
      return null;
    }

    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICreator");

    ar instance;

    // A local object is used directly, and any other binder gets an ar$a$a proxy so the same ar
    // calls go through transact.
    if ((iInterface != null) && (iInterface instanceof ar))
      instance = (ar)iInterface;
    else {
      instance = new ar$a$a(binder);
    }
    return instance;
  }

  @Override
  public boolean onTransact(int code, Parcel in, Parcel out, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, in, out, flags);
    case 1:
      // Each case first checks the interface token written by ar$a$a, and enforceInterface throws
      // SecurityException on a mismatch. It then reads the arguments in the same order the proxy
      // wrote them.
      in.enforceInterface("com.google.android.gms.maps.internal.ICreator");
      c(f$a.G(in.readStrongBinder()));

      out.writeNoException();

      return true;
    case 2:
      in.enforceInterface("com.google.android.gms.maps.internal.ICreator");
      IMapFragmentDelegate iMapFragmentDelegate = d(f$a.G(in.readStrongBinder()));

      out.writeNoException();
      out.writeStrongBinder(iMapFragmentDelegate != null ? iMapFragmentDelegate.asBinder() : null);

      return true;
    case 3:
      in.enforceInterface("com.google.android.gms.maps.internal.ICreator");

      f wrapper = f$a.G(in.readStrongBinder());

      GoogleMapOptions googleMapOptions = null;

      // The proxy writes 1 before the options and 0 for none, so a zero here leaves the options
      // null.
      if (in.readInt() != 0) {
        googleMapOptions = (GoogleMapOptions)GoogleMapOptions.CREATOR.createFromParcel(in);
      }
      IMapViewDelegate iMapViewDelegate = a(wrapper, googleMapOptions);

      out.writeNoException();
      out.writeStrongBinder(iMapViewDelegate != null ? iMapViewDelegate.asBinder() : null);

      return true;
    case 4:
      in.enforceInterface("com.google.android.gms.maps.internal.ICreator");
      ICameraUpdateFactoryDelegate iCameraUpdateFactoryDelegate = L();

      out.writeNoException();
      out.writeStrongBinder(iCameraUpdateFactoryDelegate != null ? iCameraUpdateFactoryDelegate.asBinder() : null);

      return true;
    case 5:
      in.enforceInterface("com.google.android.gms.maps.internal.ICreator");
      h localDelegate = M();

      out.writeNoException();
      out.writeStrongBinder(localDelegate != null ? localDelegate.asBinder() : null);

      return true;
    // Interface descriptor query
    case 1598968902:
    }out.writeString("com.google.android.gms.maps.internal.ICreator");
    // Only the descriptor query reaches this point, since every other case returns inside the
    // switch.
    return true;
  }
}
