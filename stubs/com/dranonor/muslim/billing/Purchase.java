package com.dranonor.muslim.billing;

/** Part of the in-app billing stand-in (see IabHelper): one owned item. */
public class Purchase {
    public final String sku;
    public final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }
}
