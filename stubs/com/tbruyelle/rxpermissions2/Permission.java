package com.tbruyelle.rxpermissions2;

/** Stand-in for RxPermissions' result (not served by Maven Central): the answer for one permission. */
public class Permission {
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.granted = granted;
    }
}
