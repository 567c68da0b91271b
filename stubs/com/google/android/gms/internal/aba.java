package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play services stub base (under its shipped name): a Binder whose subclasses
 * attach themselves under their interface descriptor.
 */
public class aba extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Handles the system transactions (true when handled); for a call, reads and checks the
     * interface token and returns false, so that the subclass reads the arguments next.
     */
    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
