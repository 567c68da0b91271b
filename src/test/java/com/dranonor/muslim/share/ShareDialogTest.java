/*
 * Tests the share dialog, a grid of ACTION_SEND targets. addSendTarget registers test targets in
 * Robolectric's package manager, and the dialog is opened from AboutActivity's info button or from
 * NotificationUtil.showShareDialog. tap then finds a target by package, clicks it and returns the
 * intent the activity started. The checks cover which targets are listed for a type and what each
 * sent intent carries.
 */
package com.dranonor.muslim.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dranonor.muslim.AboutActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** Tells Robolectric's package manager that pkg/.Send takes ACTION_SEND of the given type. */
    private static void addSendTarget(Activity activity, String pkg, String type) throws Exception {
        ComponentName send = new ComponentName(pkg, pkg + ".Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        // Implicit activity intents only match filters that include the default category, so
        // without it the target would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addIntentFilterForActivity needs the component to be known to the package manager, hence
        // it is added first.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(send);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    /** Taps the target of the given package in the shown share dialog and returns what it sent. */
    private static Intent tap(Activity activity, String pkg) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter targets = ((GridView) dialog.findViewById(R.id.share_grid)).getAdapter();
        int position = 0;
        // A linear search with no bound: the package must be in the grid, or the lookup runs past
        // the adapter's items.
        while (!pkg.equals(((ResolveInfo) targets.getItem(position)).activityInfo.packageName)) {
            position++;
        }
        // The item view is built fresh with no parent and clicked directly, as a tap on its grid
        // cell would do.
        targets.getView(position, null, null).performClick();
        // Choosing a target must dismiss the dialog before the started intent is read.
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoListsTheTextTargetsCancelsAndSendsTheTextToTheTappedOne() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        addSendTarget(about, "org.example.mail", "text/plain");
        addSendTarget(about, "org.example.chat", "text/plain");
        // The gallery takes only image/png, so with text to share only the mail and chat targets
        // are listed.
        addSendTarget(about, "org.example.gallery", "image/png");
        about.findViewById(R.id.info_button).performClick();
        // Cancel closes the first dialog; a second press of the info button opens a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.info_button).performClick();
        assertEquals(2, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid)).getAdapter().getCount());
        Intent sent = tap(about, "org.example.chat");
        // The sent intent names the chosen component explicitly and carries the info title and
        // message, with no type set.
        assertEquals(new ComponentName("org.example.chat", "org.example.chat.Send"), sent.getComponent());
        assertEquals(about.getString(R.string.info_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.info_message), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getType());
    }

    @Test
    public void anImageShareAttachesTheFileAndFacebookGetsOnlyTheStoreLink() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = "com.facebook.katana";
        // Facebook is installed as a package as well as registered as a text target.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        addSendTarget(activity, "org.example.gallery", "image/png");
        addSendTarget(activity, "com.facebook.katana", "text/plain");
        File image = new File(activity.getCacheDir(), "save.png");
        // An empty file in the cache directory is enough here, as only its path and URI are
        // checked.
        new FileOutputStream(image).close();

        // With an image path, the gallery receives image/png, the file's URI as the stream, and
        // the text.
        NotificationUtil.showShareDialog(activity, "", "Al-Fatiha 1:1", image.getPath(), 2);
        Intent sent = tap(activity, "org.example.gallery");
        assertEquals("image/png", sent.getType());
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Al-Fatiha 1:1", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Without an image, the Facebook target gets its package set on the intent, and the store
        // link in place of the given text.
        NotificationUtil.showShareDialog(activity, "", "Try it", null, 1);
        sent = tap(activity, "com.facebook.katana");
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.dranonor.muslim",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
