/*
 * Binder interface of the update check service: who to tell, and start a check. The Stub is the
 * in-process binder a concrete UpdateCheckService returns from getBinder.
 */
package com.pelvazo.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateCheckService extends IInterface {
	void setListener(IUpdateCheckListener listener) throws RemoteException;

	void checkForUpdate() throws RemoteException;

	abstract class Stub extends Binder implements IUpdateCheckService {
		private static final String DESCRIPTOR = "com.pelvazo.common.service.IUpdateCheckService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUpdateCheckService asInterface(IBinder binder) {
			return binder == null ? null : (IUpdateCheckService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
