package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

/**
 * Stand-in for the maps SDK's ITileProviderDelegate (under its shipped name): the tile at x, y
 * on a zoom level.
 */
public interface i extends IInterface {
    Tile a(int x, int y, int zoom) throws RemoteException;
}
