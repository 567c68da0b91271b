/*
 * Checks each incoming broadcast against the connectivity change action. A null intent returns at
 * once, and TextUtils.equals compares a null action without throwing.
 */
package com.dranonor.muslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // connectivity changes are currently not handled
        }
    }
}
