package com.tbruyelle.rxpermissions2;

/** Stand-in for RxPermissions' result (not served by Maven Central): a permission and its answer. */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
