/*
 * Converts a binder for the marker delegate into an f. Null stays null, a same-process f is
 * returned as-is, and any other binder is wrapped in proxy h.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aba;

public abstract class g extends aba
implements f {
	public static f a(final IBinder binder) {
		if (binder == null) {
			return null;
		}
		final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
		if (localInterface instanceof f) {
			return (f)localInterface;
		}
		return new h(binder);
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply,
			final int flags) throws RemoteException {
		throw new NoSuchMethodError();
	}
}
