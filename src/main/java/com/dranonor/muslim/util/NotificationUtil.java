/*
 * Shows a share dialog by building a new ShareDialog for the context and passing it the subject,
 * text, image path and share type.
 */
package com.dranonor.muslim.util;

import android.content.Context;

import com.dranonor.muslim.share.ShareDialog;

public final class NotificationUtil {

    public static void showShareDialog(
            Context context, String subject, String text, String imagePath, int shareType) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.show(subject, text, imagePath, shareType);
    }
}
