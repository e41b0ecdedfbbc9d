/*
 * Binder interface by which the update check service reports its result to the app. The Stub is
 * the in-process binder (the service runs in the app's process, so asInterface hands back the
 * object itself).
 */
package com.pelvazo.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateCheckListener extends IInterface {
	void onUpdateStatus(UpdateCheckStatus status) throws RemoteException;

	abstract class Stub extends Binder implements IUpdateCheckListener {
		private static final String DESCRIPTOR = "com.pelvazo.common.service.IUpdateCheckListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUpdateCheckListener asInterface(IBinder binder) {
			return binder == null ? null : (IUpdateCheckListener) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
