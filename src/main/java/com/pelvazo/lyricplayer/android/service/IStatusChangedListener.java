/*
 * Callback that PelvaZoMPD calls on each registered client when the player status or the play queue
 * changes; in the aidl form of IPelvaZoMPD (Stub on the client side, Proxy in the service). Two
 * generations of clients implement it: the older ones answer isShowingLyrics and have no
 * onPlayQueueChanged, the newer ones the other way round, so the Stub answers both by default.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelvazo.common.media.MPDStatus;

public interface IStatusChangedListener extends IInterface
{
	public abstract static class Stub extends Binder implements IStatusChangedListener
	{
		/**
		 * The interface token: Proxy writes it into each call and the Stub checks it with
		 * enforceInterface, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IStatusChangedListener";

		/**
		 * Stub and Proxy share these codes, so a call arrives under the method it was sent for.
		 */
		static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onPlayQueueChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isShowingLyrics = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub()
		{
			// Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
			// finds it in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in this process gives the Stub itself, called
		 * directly with nothing parceled. Any other binder is wrapped in a Proxy.
		 */
		public static IStatusChangedListener asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IStatusChangedListener)
				return (IStatusChangedListener) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public void onPlayQueueChanged() throws RemoteException
		{
		}

		@Override
		public boolean isShowingLyrics() throws RemoteException
		{
			// A service asking a client that does not override this gets false.
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the interface's descriptor when asked for it.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_onStatusChanged:
					data.enforceInterface(DESCRIPTOR);
					// A leading int says whether a status follows: 0 passes null to the listener,
					// and any other value reads an MPDStatus with its CREATOR. The Proxy's
					// writeParcelable must write this same layout.
					this.onStatusChanged(data.readInt() != 0 ? MPDStatus.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					return true;
				case TRANSACTION_onPlayQueueChanged:
					data.enforceInterface(DESCRIPTOR);
					this.onPlayQueueChanged();
					reply.writeNoException();
					return true;
				case TRANSACTION_isShowingLyrics:
					data.enforceInterface(DESCRIPTOR);
					boolean result = this.isShowingLyrics();
					reply.writeNoException();
					// The boolean goes as 1 or 0 after the no-exception marker, matching the
					// Proxy, which calls readException before readInt.
					reply.writeInt(result ? 1 : 0);
					return true;
				default:
					// Unknown codes fall back to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IStatusChangedListener
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			/**
			 * Sends a synchronous call (flags 0) with the token, and a status only for
			 * onStatusChanged. It then rethrows any exception the remote side reported. The reply
			 * goes back to the caller, who must recycle it. On RemoteException it is recycled
			 * here, and data is recycled in every case.
			 */
			private Parcel call(int code, MPDStatus status) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (code == TRANSACTION_onStatusChanged) {
						IPelvaZoMPD.Stub.writeParcelable(data, status);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onStatusChanged(MPDStatus status) throws RemoteException
			{
				// The reply carries nothing to read, so it is recycled at once.
				call(TRANSACTION_onStatusChanged, status).recycle();
			}

			@Override
			public void onPlayQueueChanged() throws RemoteException
			{
				call(TRANSACTION_onPlayQueueChanged, null).recycle();
			}

			@Override
			public boolean isShowingLyrics() throws RemoteException
			{
				Parcel reply = call(TRANSACTION_isShowingLyrics, null);
				try {
					// Reads the 1 or 0 that onTransact wrote after the no-exception marker.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}
		}
	}

	/**
	 * The status may be null: the Stub passes null when the leading flag int is 0.
	 */
	public void onStatusChanged(MPDStatus status) throws RemoteException;

	public void onPlayQueueChanged() throws RemoteException;

	public boolean isShowingLyrics() throws RemoteException;
}
