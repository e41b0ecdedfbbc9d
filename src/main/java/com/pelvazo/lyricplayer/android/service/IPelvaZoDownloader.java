/*
 * Defines a binder interface for a download service, with a Stub for the service side and a Proxy
 * for the client side. A client gets an IPelvaZoDownloader from asInterface. Within the same
 * process it receives the Stub object itself. Across processes it receives a Proxy, which writes
 * each call's arguments into a Parcel, sends them with that method's transaction code and reads
 * the reply. On the service side, onTransact decodes the request by code, checks the interface
 * token, calls the abstract method the service implements and writes the result. For each code,
 * the Proxy's writes and the Stub's reads must keep the same order and encoding.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelvazo.lyricplayer.android.common.model.DownloadJob;

import java.util.List;

/**
 * Every method declares RemoteException because a Proxy call can fail while crossing the binder.
 */
public interface IPelvaZoDownloader extends IInterface {
	
	/**
	 * The callback crosses as a binder, and a null callback is written as a null binder.
	 */
	public void registerUpdateCallback(IDownloadStateChangeListener callback) throws RemoteException;
	public void unregisterUpdateCallback(IDownloadStateChangeListener callback) throws RemoteException;

	public List<DownloadJob> getAllJobs() throws RemoteException;
	/**
	 * The job is sent as a flag int, 1 when present or 0 for null, followed by the job's parcel
	 * form when present; the boolean result comes back as 1 or 0.
	 */
	public boolean queueJob(DownloadJob job) throws RemoteException;
	public void cancelJob(long jobId) throws RemoteException;
	
    /**
     * Enables or disables progress notifications.
     * @param pNotifyDownloadsAndProgress true to enable notifications or false to disable them.
     * @throws RemoteException
     */
    public void enableProgressNotifications(boolean pNotifyDownloadsAndProgress) throws RemoteException;

	/** Jobs waiting or running, and the running job (null when none); getAllQueue lists the waiting and blocked ones. */
	public int getQueueCount() throws RemoteException;
	public DownloadJob getActiveJob() throws RemoteException;
	public List<DownloadJob> getAllQueue() throws RemoteException;

	public static abstract class Stub extends Binder implements IPelvaZoDownloader {
		/**
		 * Each Proxy method writes this token first, and each Stub case other than
		 * INTERFACE_TRANSACTION checks it with enforceInterface, so both ends must use the same
		 * string.
		 */
		private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IPelvaZoDownloader";
		/**
		 * Both Proxy and Stub use these codes, so both ends must agree on each offset; for
		 * example, queueJob is FIRST_CALL_TRANSACTION + 3.
		 */
		static final int TRANSACTION_registerUpdateCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterUpdateCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAllJobs = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_queueJob = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_cancelJob = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_enableProgressNotifications = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getQueueCount = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getActiveJob = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getAllQueue = (IBinder.FIRST_CALL_TRANSACTION + 8);

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns this;
			// that is how asInterface avoids a Proxy within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder.
		 */
		public static IPelvaZoDownloader asInterface(IBinder ibinder) {
			IPelvaZoDownloader pelvaZoDownloader = null;
			if (ibinder != null) {
				IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
				// A local match is returned as is, so its calls are plain method calls with no
				// parceling; any other binder is wrapped in a Proxy.
				if (iinterface != null && iinterface instanceof IPelvaZoDownloader){
					pelvaZoDownloader = (IPelvaZoDownloader)iinterface;
				} else {
					pelvaZoDownloader = new IPelvaZoDownloader.Stub.Proxy(ibinder);
				}	
			}
			return pelvaZoDownloader;
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true for each code handled here; for any other code it returns the result of
		 * Binder.onTransact.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;
			boolean handled = true;
			switch (code) {
			// Replies with the descriptor and does no token check.
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				break;
			}
			case TRANSACTION_registerUpdateCallback: {
				data.enforceInterface(descriptor);
				IDownloadStateChangeListener downloadStateChangeListener = IDownloadStateChangeListener.Stub.asInterface(data.readStrongBinder());
				this.registerUpdateCallback(downloadStateChangeListener);
				// writeNoException is written before any result, so the Proxy's readException
				// reads the status header first.
				reply.writeNoException();
				break;
			}
			case TRANSACTION_unregisterUpdateCallback: {
				data.enforceInterface(descriptor);
				IDownloadStateChangeListener downloadStateChangeListener = IDownloadStateChangeListener.Stub.asInterface(data.readStrongBinder());
				this.unregisterUpdateCallback(downloadStateChangeListener);
				reply.writeNoException();
				break;
			}
			case TRANSACTION_getAllJobs: {
				data.enforceInterface(descriptor);
				List<DownloadJob> result = this.getAllJobs();
				reply.writeNoException();
				// writeTypedList writes a count and then each element; a null list is written as
				// -1, which createTypedArrayList on the Proxy side reads back as null.
				reply.writeTypedList(result);
				break;
			}
			case TRANSACTION_queueJob: {
				data.enforceInterface(descriptor);
				DownloadJob job;
				// Mirrors Proxy.queueJob: a leading 0 means the caller passed null, so no job
				// bytes follow and the implementation receives null.
				if (0 != data.readInt()){
					job = DownloadJob.CREATOR.createFromParcel(data);
				} else {
					job = null;
				}
				boolean result = this.queueJob(job);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_cancelJob: {
				data.enforceInterface(descriptor);
				long jobId = data.readLong();
				this.cancelJob(jobId);
				reply.writeNoException();
				break;
			}
			case TRANSACTION_enableProgressNotifications: {
				data.enforceInterface(descriptor);
				// Any nonzero int decodes as true, matching the Proxy's write of 1 or 0.
				this.enableProgressNotifications(0 != data.readInt());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_getQueueCount: {
				data.enforceInterface(descriptor);
				int result = this.getQueueCount();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_getActiveJob: {
				data.enforceInterface(descriptor);
				DownloadJob result = this.getActiveJob();
				reply.writeNoException();
				// Writes a marker first: 1 followed by the job's fields, or only 0 when there is
				// no active job; Proxy.getActiveJob reads this marker before deciding whether to
				// unparcel.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case TRANSACTION_getAllQueue: {
				data.enforceInterface(descriptor);
				List<DownloadJob> result = this.getAllQueue();
				reply.writeNoException();
				reply.writeTypedList(result);
				break;
			}
			default: {
				handled = super.onTransact(code, data, reply, flags);
			}
			}
			return handled;
		}

		/**
		 * Each method obtains two Parcels, writes the token and its arguments, calls transact with
		 * flags 0 and recycles both Parcels in finally, even when transact or readException
		 * throws.
		 */
		private static class Proxy implements IPelvaZoDownloader {
			private IBinder mRemote;

			Proxy(IBinder ibinder) {
				mRemote = ibinder;
			}

			/**
			 * Returns the wrapped remote binder, not the Proxy.
			 */
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void registerUpdateCallback(IDownloadStateChangeListener callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : null);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_registerUpdateCallback, data, reply, 0);
					// readException rethrows any exception recorded by the service side before a
					// result is read.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void unregisterUpdateCallback(IDownloadStateChangeListener callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? (callback.asBinder()) : null);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_unregisterUpdateCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
	
			public List<DownloadJob> getAllJobs() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<DownloadJob> jobs;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_getAllJobs, data, reply, 0);
					reply.readException();
					// If any step throws, the exception propagates after the Parcels are recycled,
					// and no list is returned.
					jobs = reply.createTypedArrayList(DownloadJob.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return jobs;
			}

			public boolean queueJob(DownloadJob job) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean queued;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (job != null) {
						data.writeInt(1);
						job.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_queueJob, data, reply, 0);
					reply.readException();
					// Any nonzero value counts as queued; the Stub writes only 1 or 0.
					queued = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return queued;
			}
			
			public void cancelJob(long jobId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(jobId);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_cancelJob, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			public void enableProgressNotifications(boolean pNotifyDownloadsAndProgress) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pNotifyDownloadsAndProgress ? 1 : 0);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_enableProgressNotifications, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		
			public int getQueueCount() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_getQueueCount, data, reply, 0);
					reply.readException();
					// The finally block still runs after readInt has taken the value, so both
					// Parcels are recycled before the caller receives the count.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public DownloadJob getActiveJob() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_getActiveJob, data, reply, 0);
					reply.readException();
					// Example: a reply of the no-exception header followed by 0 gives null; the
					// header followed by 1 and the job's fields gives a new DownloadJob built by
					// CREATOR.
					return (0 != reply.readInt()) ? DownloadJob.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public List<DownloadJob> getAllQueue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(IPelvaZoDownloader.Stub.TRANSACTION_getAllQueue, data, reply, 0);
					reply.readException();
					// A -1 count from a null list on the Stub side comes back as null, not as an
					// empty list.
					return reply.createTypedArrayList(DownloadJob.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
