/*
 * Carries three calls from a client to the album art download service over Binder. On the client
 * side, Proxy writes the interface token and the arguments into a Parcel, sends them under a
 * transaction code and rethrows any exception the reply holds. On the service side, Stub checks
 * the token, reads the arguments in the same order and calls the matching method on the
 * implementation. asInterface hands back the Stub object itself when it lives in the caller's
 * process, so only calls from another process are marshalled.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of AlbumArtDownloader: AlbumArtManagerActivity registers its status listener
 * and asks for the art of one album or of every album that has none.
 */
public interface IAlbumArtDownloader extends IInterface {

   abstract class Stub extends Binder implements IAlbumArtDownloader {
      /**
       * Proxy writes this token at the start of every call and onTransact checks it. Both sides
       * must use the same string.
       */
      private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IAlbumArtDownloader";
      /**
       * The codes go up by one from FIRST_CALL_TRANSACTION. Stub and Proxy must use the same
       * numbers, so renumbering them breaks any client that was built against the old ones.
       */
      static final int TRANSACTION_setAlbumStatusChangeListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
      static final int TRANSACTION_fetchAlbum = (IBinder.FIRST_CALL_TRANSACTION + 1);
      static final int TRANSACTION_fetchAllMissingArt = (IBinder.FIRST_CALL_TRANSACTION + 2);

      public Stub() {
         // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
         // finds it when the caller is in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /** The stub itself in the same process, else a proxy that marshals the calls. */
      public static IAlbumArtDownloader asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (iin instanceof IAlbumArtDownloader) {
            return (IAlbumArtDownloader) iin;
         }
         return new Proxy(obj);
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * INTERFACE_TRANSACTION is answered with the descriptor. Codes not listed in the switch fall
       * through to Binder's own handling.
       */
      @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         case TRANSACTION_setAlbumStatusChangeListener:
            // Throws a SecurityException when the caller's token differs from DESCRIPTOR, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // The listener arrives as a binder and is turned back into an interface object. Proxy
            // writes a null binder for a null listener.
            this.setAlbumStatusChangeListener(IAlbumStatusChangedListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_fetchAlbum:
            data.enforceInterface(DESCRIPTOR);
            this.fetchAlbum(data.readInt());
            reply.writeNoException();
            return true;
         case TRANSACTION_fetchAllMissingArt:
            data.enforceInterface(DESCRIPTOR);
            this.fetchAllMissingArt();
            reply.writeNoException();
            return true;
         }
         return super.onTransact(code, data, reply, flags);
      }

      private static class Proxy implements IAlbumArtDownloader {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            mRemote = remote;
         }

         public IBinder asBinder() {
            return mRemote;
         }

         public void setAlbumStatusChangeListener(IAlbumStatusChangedListener cb) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            call(TRANSACTION_setAlbumStatusChangeListener, data);
         }

         public void fetchAlbum(int albumId) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(albumId);
            call(TRANSACTION_fetchAlbum, data);
         }

         public void fetchAllMissingArt() throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            call(TRANSACTION_fetchAllMissingArt, data);
         }

         /**
          * Flag 0 makes the call synchronous. Both parcels go back to the pool in finally, also
          * when transact or readException throws.
          */
         private void call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
               mRemote.transact(code, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /** Sets the one listener told when an album's download starts and ends; null removes it. */
   public void setAlbumStatusChangeListener(IAlbumStatusChangedListener cb) throws RemoteException;

   /**
    * albumId travels as a single int, written by Proxy and read by Stub with readInt.
    */
   public void fetchAlbum(int albumId) throws RemoteException;

   public void fetchAllMissingArt() throws RemoteException;
}
