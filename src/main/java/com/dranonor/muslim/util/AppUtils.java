/*
 * Groups small app-level helpers: checking or fetching an installed package, saving and checking a
 * verification string in the default shared preferences, and opening this app's store page. The
 * verification pair depends on call order. saveVerificationCode stores the value from
 * AppSignature.getSignature between two fixed pieces. isVerificationCodeValid rebuilds that string
 * and compares, so it stays false until a save has run.
 */
package com.dranonor.muslim.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dranonor.muslim.MuslimApp;

public final class AppUtils {

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager packageManager = MuslimApp.getInstance().getPackageManager();
            // The returned gids are not used. The package counts as installed only if this call
            // doesn't throw; an unknown name throws NameNotFoundException, which the catch turns
            // into false.
            packageManager.getPackageGids(packageName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String buildVerificationCode() {
        StringBuilder builder = new StringBuilder();

        builder.append("sdfwe34r");
        // The stored and compared strings both come from this builder, so they match only while
        // the signature value is unchanged.
        builder.append(AppSignature.getSignature(MuslimApp.getInstance()));
        builder.append("jwefwei");

        return builder.toString();
    }

    public static void saveVerificationCode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                MuslimApp.getInstance());

        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString("base_64code_md5", buildVerificationCode());
        prefsEditor.commit();
    }

    public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        PackageInfo packageInfo = null;

        // A null context or empty name returns null without querying the PackageManager, the same
        // result as an unknown package.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return packageInfo;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_GIDS);
        } catch (Exception e) {
        }

        return packageInfo;
    }

    public static boolean isVerificationCodeValid() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                MuslimApp.getInstance());

        // When nothing was saved, the fallback "null" is compared. It can't equal a built code,
        // because every built code begins with the fixed prefix.
        String costCode = sharedPreferences.getString("base_64code_md5", "null");
        return costCode.equals(buildVerificationCode());
    }

    public static void openRatingPage(Context context) {
        boolean isMarketInstalled = false;

        // getLaunchIntentForPackage returns null when the store package is absent or has no
        // launcher activity, and then nothing is opened. The returned intent keeps the store's
        // component, so the market URI goes to that app.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        if (intent != null) {
            isMarketInstalled = true;
        }

        if (isMarketInstalled) {
            Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required when the context is not an Activity. setFlags replaces any
            // flags the launch intent carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(marketUri);

            // If no activity resolves, the method returns without starting anything instead of
            // throwing.
            if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
                context.startActivity(intent);
            }
        }
    }

}
