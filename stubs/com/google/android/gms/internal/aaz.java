package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play services proxy base (under its shipped name): it writes the interface
 * token and runs the transactions of an AIDL proxy over its binder.
 */
public class aaz implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected aaz(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** A data parcel that starts with the interface token. */
    protected final Parcel t() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Runs the transaction and returns its reply, past the exception header; data is recycled. */
    protected final Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        binder.transact(code, data, reply, 0);
        reply.readException();
        data.recycle();
        return reply;
    }

    /** Runs the transaction; the reply is checked for an exception and dropped. */
    protected final void b(int code, Parcel data) throws RemoteException {
        a(code, data).recycle();
    }
}
