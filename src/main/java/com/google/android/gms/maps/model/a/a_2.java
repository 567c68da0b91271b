/*
 * Binder interface with two calls, one taking an int, each returning a
 * com.google.android.gms.a.a_2.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
	com.google.android.gms.a.a_2 a(final int resId) throws RemoteException;

	com.google.android.gms.a.a_2 a() throws RemoteException;
}
