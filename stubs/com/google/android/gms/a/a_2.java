package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.aaz;
import com.google.android.gms.internal.aba;

/**
 * Stand-in for Play services' IObjectWrapper (under its shipped name): an object handed across a
 * binder, with its stub a_3.
 */
public interface a_2 extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class a_3 extends aba implements a_2 {
        /** Null for null, the local wrapper when the binder lives here, else a proxy. */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy extends aaz implements a_2 {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
