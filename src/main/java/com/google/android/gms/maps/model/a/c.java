/*
 * Client proxy that sends a tile request across the binder as transaction code 1, the code
 * b.onTransact handles.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.aaz;
import com.google.android.gms.internal.abb;
import com.google.android.gms.maps.model.Tile;

public final class c extends aaz
implements i {
	c(final IBinder binder) {
		super(binder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
	}

	@Override
	public final Tile a(final int x, final int y, final int zoom) throws RemoteException {
		final Parcel data = this.t();
		// The argument order x, y, zoom must match the three readInt calls in b.onTransact.
		data.writeInt(x);
		data.writeInt(y);
		data.writeInt(zoom);
		final Parcel reply = this.a(1, data);
		final Tile tile = abb.a(reply, Tile.CREATOR);
		// The tile is read before the reply parcel is recycled.
		reply.recycle();
		return tile;
	}
}
