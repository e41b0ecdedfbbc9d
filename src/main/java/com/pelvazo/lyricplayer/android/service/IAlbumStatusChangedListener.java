/*
 * Binder interface through which a client receives album status changes as an album id and status
 * pair. Stub is the receiving side and unpacks incoming transactions into onStatusChanged. Proxy
 * is the calling side: it packs the two ints into a parcel and sends a blocking transaction.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlbumStatusChangedListener extends IInterface {

   abstract class Stub extends Binder implements IAlbumStatusChangedListener {
      private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IAlbumStatusChangedListener";

      /** Construct the stub and attach it to the interface. */
      public Stub()
      {
         // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly to
         // callers in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Cast an IBinder object into an IAlbumStatusChangedListener interface, generating
       * a proxy if needed.
       */
      public static IAlbumStatusChangedListener asInterface(IBinder obj)
      {
         if ((obj==null)) {
            return null;
         }
         // Same-process callers get the local object and skip parceling; anything else is wrapped
         // in a Proxy.
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (((iin!=null)&&(iin instanceof IAlbumStatusChangedListener))) {
            return ((IAlbumStatusChangedListener)iin);
         }
         return new IAlbumStatusChangedListener.Stub.Proxy(obj);
      }

      public IBinder asBinder()
      {
         return this;
      }

      @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code)
         {
         case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
         }
         case TRANSACTION_onStatusChanged: {
            // Throws if the parcel does not start with the token written by writeInterfaceToken,
            // which rejects calls meant for another interface.
            data.enforceInterface(DESCRIPTOR);
            // The read order must match the proxy's write order: album id first, then status.
            int albumId = data.readInt();
            int status = data.readInt();
            this.onStatusChanged(albumId, status);
            reply.writeNoException();
            return true;
         }
         }
         return super.onTransact(code, data, reply, flags);
      }

      private static class Proxy implements IAlbumStatusChangedListener {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            mRemote = remote;
         }

         public IBinder asBinder() {
            return mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         /**
          * Called when the status of a album has changed.
          */
         public void onStatusChanged(int albumId, int status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeInt(albumId);
               _data.writeInt(status);
               // A flags value of zero makes this a two-way call. It blocks until the stub
               // replies, and readException rethrows any exception the stub wrote.
               mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
               _reply.readException();
            }
            finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }

      static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

   }

   public void onStatusChanged(int albumId, int status) throws RemoteException;
}
