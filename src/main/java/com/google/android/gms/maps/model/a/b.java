/*
 * Binder stub for the tile provider delegate descriptor. a(IBinder) converts a binder into an i,
 * returning the local object when the binder holds one of that type and wrapping it in proxy c
 * otherwise. onTransact serves code 1, the code c sends.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aba;
import com.google.android.gms.internal.abb;
import com.google.android.gms.maps.model.Tile;

public abstract class b extends aba
implements i {
	public static i a(final IBinder binder) {
		// A null binder yields null instead of a proxy.
		if (binder == null) {
			return null;
		}
		final IInterface localInterface = binder.queryLocalInterface(
				"com.google.android.gms.maps.model.internal.ITileProviderDelegate");
		if (localInterface instanceof i) {
			return (i)localInterface;
		}
		return new c(binder);
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply,
			final int flags) throws RemoteException {
		// Calls the inherited a first, and if it returns true the transaction is done.
		if (a(code, data, reply, flags)) {
			return true;
		}
		switch (code) {
		default: {
			return false;
		}
		case 1: {
			// The three ints are read in the order c writes them: x, y, zoom.
			final Tile tile = this.a(
					data.readInt(), data.readInt(), data.readInt());
			// The no-exception header is written before the tile.
			reply.writeNoException();
			abb.b(reply, tile);
			return true;
		}
		}
	}
}
