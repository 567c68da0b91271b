package com.dranonor.muslim.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play in-app billing service and its helper: billing is an outside service and
 * is not rebuilt here. It answers unpaid. Setup succeeds only where the store app
 * (com.android.vending) is installed, as the service lives in it; the inventory holds only what a
 * test's own recordPurchase call put there; a purchase flow always ends unpaid. Results reach the
 * listeners on the main thread, one operation at a time.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_NOT_SET_UP = -1009;

    private static final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** The key would verify the service's signed answers; the stand-in signs nothing. */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** Starts the helper afresh: not set up, no operation running. */
    public void init() {
        setupDone = false;
        disposed = false;
        asyncInProgress = false;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (disposed) {
                    return;
                }
                if (!setupDone) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
                    return;
                }
                Inventory inventory = new Inventory();
                synchronized (purchases) {
                    inventory.purchaseMap.putAll(purchases);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, final OnIabPurchaseFinishedListener listener,
            String payload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (disposed) {
                    return;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                        "Purchase of " + sku + " not paid."), null);
            }
        });
    }

    /** The stand-in starts no activity for a result, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    /** For tests only: the service reports the item as owned from now on. */
    public static void recordPurchase(String sku, String developerPayload) {
        synchronized (purchases) {
            purchases.put(sku, new Purchase(sku, developerPayload));
        }
    }

    /** For tests only: the service forgets every recorded purchase. */
    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }
}
