package com.dranonor.muslim.util;

import android.content.Context;

import com.dranonor.muslim.share.ShareDialog;

public final class NotificationUtil {

    /**
     * Shows a ShareDialog built from these values. No system notification is posted here.
     */
    public static void showNotification(
            Context context, String title, String url, String content, int picId) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.show(title, url, content, picId);
    }
}
