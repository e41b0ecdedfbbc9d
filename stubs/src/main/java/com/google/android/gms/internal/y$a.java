// Stand-in for a Play-services internal (com.google.android.gms.internal, not served as a jar):
// the base of a service-callbacks receiver, written from the callbacks that its one subclass in
// this project (internal/ao) overrides; no service calls it here.
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;

public abstract class y$a {
    public abstract void a(int statusCode, Bundle bundle, bs result);

    public abstract void a(DataHolder holder, String str);

    public abstract void a(DataHolder holder, String str1, String str2);

    public abstract void b(DataHolder holder, String str);

    public abstract void b(int statusCode, Bundle bundle1, Bundle bundle2);

    public abstract void a(int statusCode, Bundle bundle, ParcelFileDescriptor fd) throws RemoteException;

    public abstract void a(int statusCode, Bundle bundle);

    public abstract void a(int statusCode, Bundle bundle1, Bundle bundle2) throws RemoteException;

    public abstract void h(String str) throws RemoteException;
}
