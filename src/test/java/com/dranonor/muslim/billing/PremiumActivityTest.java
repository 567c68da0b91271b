/*
 * Robolectric tests of the premium purchase screen. With no store installed, the screen must show
 * an error dialog and leave its button on retry. With the store package installed, a purchase
 * recorded through IabHelper must turn the button to purchased and make the main screen hide its
 * premium menu entry, the ninth grid tile and the ad area. Recorded purchases are static state in
 * IabHelper, so they are cleared after every test.
 */
package com.dranonor.muslim.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranonor.muslim.MainActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.view.DragGrid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * Without this, a purchase recorded by one test would stay in IabHelper's static store and
     * make the next test's screen start out premium.
     */
    @After
    public void forgetPurchases() {
        IabHelper.clearPurchases();
    }

    private static String buttonText(PremiumActivity premium) {
        return ((Button) premium.findViewById(R.id.premium_button)).getText().toString();
    }

    @Test
    public void withoutBillingItShowsTheErrorAndRetriesOnTap() {
        // No package named com.android.vending is installed in this test, so the screen has no
        // billing service to reach.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Running the main looper lets billing setup report its failure and show the dialog before
        // the assertions read it.
        ShadowLooper.idleMainLooper();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(premium.getString(R.string.premium_error, premium.getString(R.string.premium_product)),
                ((TextView) error.findViewById(R.id.custom_dialog_message)).getText().toString());
        assertEquals(premium.getString(R.string.premium_retry), buttonText(premium));

        // Closing the dialog and tapping retry must bring up a second error dialog, counted among
        // all dialogs shown so far, and leave the button on retry.
        error.findViewById(R.id.custom_dialog_positive).performClick();
        premium.findViewById(R.id.premium_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(premium.getString(R.string.premium_retry), buttonText(premium));
    }

    @Test
    public void anUnpaidPurchaseOffersRetryAndOnlyARecordedPurchaseMakesItPremium() {
        // A package under the store's name lets billing set up, yet with nothing purchased the
        // button still offers retry.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(premium.getString(R.string.premium_retry), buttonText(premium));

        // The purchase is recorded only after the screen has opened, so it is the retry tap that
        // makes the screen read it again.
        IabHelper.recordPurchase("premium", "premium");
        premium.findViewById(R.id.premium_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(premium.getString(R.string.premium_purchased), buttonText(premium));

        // A freshly built main screen must read the same recorded purchase and hide every premium
        // prompt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = main.getWindow().getDecorView();
        // Draws the whole window once into an offscreen bitmap the size of the decor view before
        // the menu icon is tapped.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        main.findViewById(R.id.title_menu_icon).performClick();
        // The menu opens as a popup window, found as the latest popup the application's shadow
        // recorded.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_premium).getVisibility());
        DragGrid grid = main.findViewById(R.id.feature_grid);
        // The child at index 8 is the grid's ninth tile, which must be GONE for a premium user.
        assertEquals(View.GONE, grid.getChildAt(8).getVisibility());
        assertFalse(main.findViewById(R.id.ad_layout).isShown());
    }
}
