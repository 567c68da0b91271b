/*
 * Client proxy for the marker delegate. Each method sends one transaction over the binder under
 * its own code and, where a value comes back, reads it from the reply and recycles the reply
 * before returning.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aaz;
import com.google.android.gms.internal.abb;
import com.google.android.gms.maps.model.LatLng;

public final class h extends aaz
implements f {
	h(final IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
	}

	@Override
	public final boolean a(final f other) throws RemoteException {
		final Parcel data = this.t();
		// Passes the other delegate under code 16 and reads the boolean result from the reply.
		abb.a(data, other);
		final Parcel reply = this.a(16, data);
		final boolean result = abb.a(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final String a() throws RemoteException {
		// Calls with no arguments use the Parcel from t() unchanged, here under code 2, and read
		// the string back.
		final Parcel reply = this.a(2, this.t());
		final String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public final LatLng b() throws RemoteException {
		// Code 4 returns the position, read with LatLng.CREATOR.
		final Parcel reply = this.a(4, this.t());
		final LatLng latLng = abb.a(reply, LatLng.CREATOR);
		reply.recycle();
		return latLng;
	}

	@Override
	public final int c() throws RemoteException {
		// Code 17 returns an int read straight from the reply.
		final Parcel reply = this.a(17, this.t());
		final int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public final void a(final com.google.android.gms.a.a_2 descriptor) throws RemoteException {
		final Parcel data = this.t();
		abb.a(data, descriptor);
		// Code 18 goes through b, and no reply is read here.
		this.b(18, data);
	}
}
