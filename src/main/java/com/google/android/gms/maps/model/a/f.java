/*
 * Declares five marker-delegate calls that proxy h implements, each able to throw RemoteException.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface f extends IInterface {
	boolean a(final f other) throws RemoteException;

	String a() throws RemoteException;

	LatLng b() throws RemoteException;

	int c() throws RemoteException;

	void a(final com.google.android.gms.a.a_2 descriptor) throws RemoteException;
}
