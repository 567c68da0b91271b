/*
 * A Robolectric test of the map screen for one nearby place, with a package under the Google Maps
 * name installed. The activity starts with the user's coordinates and a NearBy parcel, and the map
 * is captured through getMapAsync. The test then checks the two label views inside the map view,
 * the map-type buttons, and the toasts of the navigate button. Finally it checks the directions
 * intent started once the place label is chosen.
 */
package com.dranonor.muslim.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearByGoogleActivityTest {
    /**
     * Set by the onMapReady callback; the map-type assertions need it to have run before they read
     * it.
     */
    private GoogleMap map;

    @Test
    public void mapShowsThePlaceAndYouAndNavigatesToTheTappedMarker() throws Exception {
        LocationTests.startApp(true);
        PackageInfo mapsApp = new PackageInfo();
        mapsApp.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mapsApp);
        NearBy mosque = new NearBy();
        mosque.name = "East London Mosque";
        mosque.address = "82-92 Whitechapel Road";
        mosque.latitude = 51.5175;
        mosque.longitude = -0.0653;
        Bundle extras = new Bundle();
        // The place travels as a parcelable under dest_location, and the user's position as two
        // double extras.
        extras.putParcelable("dest_location", mosque);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByGoogleActivity.class)
                .putExtra("current_latitude", 51.5170).putExtra("current_longitude", -0.0640).putExtras(extras);
        NearByGoogleActivity activity = Robolectric.buildActivity(NearByGoogleActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nearby_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });

        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.nearby_map);
        // The map view holds two text labels: index 0 for the place and index 1 for the user.
        assertEquals(2, mapView.getChildCount());
        TextView place = (TextView) mapView.getChildAt(0);
        TextView you = (TextView) mapView.getChildAt(1);
        assertEquals("East London Mosque", place.getText().toString());
        assertEquals(activity.getString(R.string.your_location), you.getText().toString());
        // The place label is centred horizontally within one pixel. The user's label sits further
        // right because its longitude, -0.0640, lies east of the place's -0.0653.
        assertEquals(mapView.getWidth() / 2, (place.getLeft() + place.getRight()) / 2, 1);
        assertTrue(you.getLeft() > place.getLeft());

        activity.findViewById(R.id.map_hybrid).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        activity.findViewById(R.id.map_terrain).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        activity.findViewById(R.id.nearby_navigate_button).performClick();
        // Navigating before a label is chosen only shows a toast, and tapping the user's own label
        // is refused with a different toast.
        assertEquals(activity.getString(R.string.toast_select_location), ShadowToast.getTextOfLatestToast());
        you.performClick();
        assertEquals(activity.getString(R.string.toast_your_location_mosque), ShadowToast.getTextOfLatestToast());
        place.performClick();
        // Tapping the place label selects it and extends its text so that it ends with the
        // address.
        assertTrue(place.getText().toString().endsWith("82-92 Whitechapel Road"));
        activity.findViewById(R.id.nearby_navigate_button).performClick();
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Coordinates enter the URL as Java prints doubles, so 51.5170 and -0.0640 become 51.517
        // and -0.064, while the destination stays 51.5175,-0.0653.
        assertEquals("http://maps.google.com/maps?saddr=51.517,-0.064&daddr=51.5175,-0.0653", navigate.getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nearby_navigate_button).getVisibility());
    }
}
