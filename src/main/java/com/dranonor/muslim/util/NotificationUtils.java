/*
 * Prepares notifications for the channel model of Android 8 and later. createBuilder attaches the
 * given channel id only on API 26 and above. createNotificationChannel registers a low-importance
 * channel under that id, with a display name picked from the id.
 */
package com.dranonor.muslim.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public final class NotificationUtils {

    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {

        // This builder starts without a channel. On older versions none is set, since channels
        // don't exist there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        boolean isAndroid8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (isAndroid8) {
            builder.setChannelId(channelId);
        }

        return builder;
    }

    public static void createNotificationChannel(Context context, String channelId) {
        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            // "ticker" stays the name for any id not matched below. For example, "other" gets the
            // name "ticker".
            CharSequence channelName = "ticker";
            int importance = NotificationManager.IMPORTANCE_LOW;

            switch (channelId) {
                case "prayer_time":
                    channelName = "prayer";
                    break;
                case "fm":
                    channelName = "fm";
                    break;
                case "quran_play":
                    channelName = "quran";
                    break;
            }

            // Registering an id that already exists does not create a second channel, so this can
            // run on every start.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
            // Failures are printed and not rethrown, so callers go on even if no channel was made.
            e.printStackTrace();
        }

    }

}
