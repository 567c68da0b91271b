/*
 * Client proxy for the bitmap descriptor factory delegate. Each call fills the Parcel from t(),
 * sends it under its transaction code and turns the returned strong binder into a descriptor with
 * a_2.a_3.a, recycling the reply afterwards.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aaz;

public final class e extends aaz
implements a_2 {
	e(final IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
	}

	@Override
	public final com.google.android.gms.a.a_2 a(final int resId) throws RemoteException {
		final Parcel data = this.t();
		// Sends the resource id alone under transaction code 1.
		data.writeInt(resId);
		final Parcel reply = this.a(1, data);
		final com.google.android.gms.a.a_2 descriptor = com.google.android.gms.a.a_2.a_3.a(reply.readStrongBinder());
		reply.recycle();
		return descriptor;
	}

	@Override
	public final com.google.android.gms.a.a_2 a() throws RemoteException {
		final Parcel data = this.t();
		// Takes no argument; the parcel always carries the same float value under code 5.
		data.writeFloat(210.0f);
		final Parcel reply = this.a(5, data);
		final com.google.android.gms.a.a_2 descriptor = com.google.android.gms.a.a_2.a_3.a(reply.readStrongBinder());
		reply.recycle();
		return descriptor;
	}
}
