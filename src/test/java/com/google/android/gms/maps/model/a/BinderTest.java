/*
 * Runs two Binder round trips under Robolectric with no app class. One is a tile provider whose
 * tile must come back with its size and bytes unchanged. The other is a Binder that records the
 * transaction code of each call made on the object g.a returns for it, and writes canned replies.
 */
package com.google.android.gms.maps.model.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.internal.abb;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinderTest {

    @Test
    public void tileComesBackWholeThroughProxyAndStub() throws Exception {
        b provider = new b() {
            {
                // attachInterface lets a local lookup by this descriptor return this object itself
                // instead of a proxy.
                attachInterface(this, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
            }

            @Override
            public Tile a(int x, int y, int zoom) {
                // The tile's bytes echo the arguments, so 3, 5 and 7 coming back shows they
                // crossed intact.
                return new Tile(256, 128, new byte[]{(byte) x, (byte) y, (byte) zoom});
            }
        };
        assertSame(provider, b.a(provider));

        Tile tile = new c(provider).a(3, 5, 7);

        assertEquals(256, tile.width);
        assertEquals(128, tile.height);
        assertArrayEquals(new byte[]{3, 5, 7}, tile.data);
    }

    @Test
    public void markerProxySendsItsTransactionCodes() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction must carry the marker descriptor, or enforceInterface throws.
                data.enforceInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                codes.add(code);
                reply.writeNoException();
                // Replies per code: 2 gives a string, 4 a LatLng, 16 gives 1 when the binder sent
                // is this one, 17 the int 42; other codes get only the no-exception header.
                if (code == 2) {
                    reply.writeString("m1");
                } else if (code == 4) {
                    abb.b(reply, new LatLng(21.42, 39.83));
                } else if (code == 16 || code == 17) {
                    reply.writeInt(code == 16 ? (data.readStrongBinder() == this ? 1 : 0) : 42);
                }
                return true;
            }
        };
        f marker = g.a(remote);

        assertTrue(marker instanceof h);
        assertTrue(marker.a(marker));
        assertEquals("m1", marker.a());
        LatLng position = marker.b();
        assertEquals(21.42, position.latitude, 0);
        assertEquals(39.83, position.longitude, 0);
        assertEquals(42, marker.c());
        marker.a((com.google.android.gms.a.a_2) null);
        // The codes follow the call order: 16, 2, 4 and 17, then 18 for the last call with a null
        // argument.
        assertEquals(java.util.Arrays.asList(16, 2, 4, 17, 18), codes);
    }
}
