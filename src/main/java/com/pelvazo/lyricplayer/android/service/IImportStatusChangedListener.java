/*
 * Binder interface that reports import progress, as songs updated out of total, across processes.
 * Stub is the receiving side: it attaches DESCRIPTOR, and onTransact unpacks two ints and calls
 * onStatusChanged. Proxy is the sending side: it writes the token and the two ints in that order,
 * then waits on transact. asInterface returns the local object when it lives in the same process
 * and otherwise wraps the binder in a Proxy.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImportStatusChangedListener extends IInterface
{
	public abstract static class Stub extends Binder implements IImportStatusChangedListener
	{
		private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IImportStatusChangedListener";

		static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() 
		{
			super();
			attachInterface(this, DESCRIPTOR);
		}

		
		/**
		 * Returns null for a null binder.
		 */
		public static IImportStatusChangedListener asInterface(IBinder obj)
		{
			IInterface localInterface;
			if (obj == null) 
				localInterface = null;
			else 
			{
				localInterface = obj.queryLocalInterface(DESCRIPTOR);
				
				// A null or foreign local interface means the binder is remote, so calls must go
				// through a Proxy.
				if (localInterface == null || !(localInterface instanceof IImportStatusChangedListener))
					localInterface = new Proxy(obj);
				else
					localInterface = (IImportStatusChangedListener) localInterface;
			}
			return (IImportStatusChangedListener) localInterface;
		}

		public IBinder asBinder() {
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			boolean result;
			switch (code) 
			{
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					result = true;
					break;
				case TRANSACTION_onStatusChanged:
					{
						// Checks the interface token that Proxy writes first, and throws if it
						// does not match.
						data.enforceInterface(DESCRIPTOR);
						// The two ints are read in the order Proxy writes them: songs updated
						// first, then total.
						int songsUpdated = data.readInt();
						int totalSongs = data.readInt();
						this.onStatusChanged(songsUpdated, totalSongs);
						// Paired with reply.readException in Proxy, which rethrows on the caller's
						// side any exception recorded in the reply.
						reply.writeNoException();
						result = true;
						break;
					}
				default:
					// Codes other than the two handled here fall back to Binder's default
					// handling.
					result = super.onTransact(code, data, reply, flags);
			}
			return result;
		}
		
		private static class Proxy implements IImportStatusChangedListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote) 
			{
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			public void onStatusChanged(int songsUpdated, int totalSongs)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(songsUpdated);
					data.writeInt(totalSongs);
					// Flag 0 makes this a two-way call, so it blocks until the remote
					// onStatusChanged returns.
					mRemote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
					reply.readException();
				} 
				finally 
				{
					// The finally block recycles both parcels even when transact or readException
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	public void onStatusChanged(int songsUpdated, int totalSongs) throws RemoteException;
}
