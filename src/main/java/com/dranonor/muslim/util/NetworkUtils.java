/*
 * Answers connectivity questions from ConnectivityManager's per-type NetworkInfo for the mobile
 * and Wi-Fi types only. isNetworkAvailable is true when either type is connected or connecting.
 * isMobileDataAvailable builds on it by excluding Wi-Fi connected or connecting, and
 * isWifiConnected ignores the CONNECTING state that isWifiConnectedOrConnecting accepts. A missing
 * ConnectivityManager or NetworkInfo counts as not connected.
 */
package com.dranonor.muslim.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isMobileDataAvailable(Context context) {
        // If the states don't change between calls, this is true only when mobile is connected or
        // connecting and Wi-Fi is not. For example, mobile CONNECTED with Wi-Fi CONNECTING gives
        // false, and with Wi-Fi DISCONNECTED it gives true.
        return isNetworkAvailable(context) && !isWifiConnectedOrConnecting(context);
    }

    public static boolean isWifiConnectedOrConnecting(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }
        NetworkInfo.State state = networkInfo.getState();

        // A network still in CONNECTING counts here, so true does not promise usable traffic yet.
        return state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
    }

    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }
        final NetworkInfo.State state = networkInfo.getState();

        // Only a fully CONNECTED Wi-Fi network gives true here.
        return state == NetworkInfo.State.CONNECTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        // Mobile is checked before Wi-Fi, but the result is the same in either order, since either
        // one alone returns true.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }

        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return true;
            }
        }

        return false;
    }
}
