/*
 * Converts a binder for the bitmap descriptor factory delegate into an a_2. It returns null for a
 * null binder, the in-process object when the binder holds one, and otherwise a new proxy e.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aba;

public abstract class d extends aba
implements a_2 {
	public static a_2 a(final IBinder binder) {
		if (binder == null) {
			return null;
		}
		final IInterface localInterface = binder.queryLocalInterface(
				"com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
		if (localInterface instanceof a_2) {
			return (a_2)localInterface;
		}
		return new e(binder);
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply,
			final int flags) throws RemoteException {
		throw new NoSuchMethodError();
	}
}
