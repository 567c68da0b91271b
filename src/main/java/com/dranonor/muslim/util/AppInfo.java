package com.dranonor.muslim.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Facts about the installed app: its version name and the channel it was distributed through. */
public final class AppInfo {
    private static final String DEFAULT_CHANNEL = "google";

    private AppInfo() {
    }

    /** The manifest's versionName, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = AppUtils.getPackageInfoOrNull(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The manifest's meta-data "channel", or "google" when it is absent. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("channel") != null) {
                return info.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppInfo", e.getMessage());
        }
        return DEFAULT_CHANNEL;
    }
}
