package com.dranonor.muslim.billing;

import java.util.HashMap;
import java.util.Map;

/** Part of the in-app billing stand-in (see IabHelper): the owned items, keyed by SKU. */
public class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
