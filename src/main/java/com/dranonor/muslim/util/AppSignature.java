/*
 * getSignature hashes the first signing certificate with MD5 into 32 upper-case hex characters and
 * keeps the result in a static field, guarded by the class lock. getScreenWidth reads the pixel
 * width of the default display.
 */
package com.dranonor.muslim.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The app's signing certificate as a stable hash, and the screen width. */
public final class AppSignature {
    private static String signature;

    private AppSignature() {
    }

    /**
     * Upper-case hex MD5 of the first signing certificate, computed once and cached: callers read it
     * on every draw. "" when the package has no signature.
     */
    @SuppressWarnings("deprecation")
    public static synchronized String getSignature(Context context) {
        // A null value means the hash has not been computed yet. An empty result is also cached,
        // so a failed lookup is not retried.
        if (signature == null) {
            String hex = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                if (signatures != null && signatures.length > 0) {
                    byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
                    StringBuilder builder = new StringBuilder();
                    for (byte b : digest) {
                        // Masking with 0xff reads the byte as unsigned, so byte -1 becomes "FF"
                        // rather than a negative value. "%02X" pads each byte to two digits, so
                        // the 16-byte digest gives 32 characters.
                        builder.append(String.format("%02X", b & 0xff));
                    }
                    hex = builder.toString();
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                Logger.error("AppSignature", e.getMessage());
            }
            // This runs after an exception too, storing "".
            signature = hex;
        }
        return signature;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
