/*
 * Drives the location picker dialog from two screens. From MainActivity's prayer-location card, it
 * uses the list tab's city search and picks a row. From QiblaActivity's change-location button, it
 * uses the GPS path, which first asks for the fine-location permission. Each test ends by checking
 * that the chosen place reached PrayerTimes and the launching screen's text.
 */
package com.dranonor.muslim.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.MainActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.pray.PrayerTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    @Test
    public void searchFromTheHomeCardListsTheMatchingCitiesAndARowSavesThePlace() throws Exception {
        LocationTests.startApp(true);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Tapping the card opens the picker, which getLatestDialog then returns.
        home.findViewById(R.id.card_text_prays_locaion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.list_tab).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.list_layout).getVisibility());

        // With the text box still empty, searching only shows the SearchHint toast.
        dialog.findViewById(R.id.search).performClick();
        assertEquals(home.getString(R.string.SearchHint), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.location_text)).setText(" Lond ");
        dialog.findViewById(R.id.search).performClick();
        final ListView list = dialog.findViewById(R.id.location_list);
        // Results arrive later, so the test polls until the list has an adapter.
        LocationTests.until(() -> list.getAdapter() != null);
        // Each row reads city, two spaces, country; row 2 is London, Canada, and row 1 is not
        // checked.
        assertEquals("London  United Kingdom", row(list, 0));
        assertEquals("London  Canada", row(list, 2));

        // Picking row 0 closes the dialog, stores the place with country GB and time zone
        // Europe/London, and renames the home card.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("GB", PrayerTimes.getLocation().getCountryCode());
        assertEquals("Europe/London", PrayerTimes.getTimeZone().getID());
        assertEquals("London", ((TextView) home.findViewById(R.id.card_text_prays_locaion)).getText().toString());
    }

    @Test
    public void gpsTabAsksForThePermissionThenConfirmsTheFoundPlace() throws Exception {
        LocationTests.startApp(false);
        LocationTests.deviceFixAt(40.71, -74.01);
        QiblaActivity activity = Robolectric.setupActivity(QiblaActivity.class);
        activity.findViewById(R.id.change_location).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling 500 ms lets the dialog's scheduled work run, after which a permission request
        // exists to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The request's code and permission names are read back so the result can be sent with the
        // same values.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The shadow app grants the permission before the result is delivered, so a permission
        // check made while handling it sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Right after the grant, the name field shows the Locating text while the fix is worked
        // out.
        assertEquals(activity.getString(R.string.Locating), name(dialog));

        // The dialog joins place and country with a bare comma, unlike the LocationBean address
        // text, which has a space after the comma.
        LocationTests.until(() -> name(dialog).equals("New York,United States of America"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.confrim).getVisibility());
        dialog.findViewById(R.id.confrim).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("New York", PrayerTimes.getLocation().getAdminArea());
        // Confirming also redraws the Qibla screen; 58° is the bearing shown for the New York fix.
        assertTrue(((TextView) activity.findViewById(R.id.angle_text)).getText().toString().contains("58°"));
    }

    private static String row(ListView list, int position) {
        // getView with a null convertView builds a fresh row, so no layout pass is needed to read
        // its text.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static String name(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.location_name)).getText().toString();
    }
}
