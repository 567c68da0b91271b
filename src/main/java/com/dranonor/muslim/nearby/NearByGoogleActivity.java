/*
 * Shows a map with two markers: a destination place, passed in the intent as a NearBy parcelable,
 * and the current position, passed as two double extras. The user can switch the map type and open
 * a directions route. setUpMap requests the map asynchronously, and the first onMapReady stores
 * it, wires the navigate, map-type and marker-click listeners, and calls addMarkers. Clicking a
 * marker other than the current-location one stores its position in destLatitude and
 * destLongitude. The navigate button uses that position as the route end and the current-location
 * marker as the start. nearby_map_button clears the chosen destination and calls addMarkers again.
 */
package com.dranonor.muslim.nearby;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.R;
import com.dranonor.muslim.util.AppUtils;

public class NearByGoogleActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Null until the first onMapReady. All listeners and addMarkers use it without a null check.
     */
    private GoogleMap map;
    /**
     * The current-location marker. Each addMarkers call replaces it with the newly added one.
     * Marker clicks compare against it, and the navigate route starts from its position.
     */
    private Marker marker;
    private ImageButton navigateButton;
    private Button normalButton;
    private Button hybridButton;
    private Button terrainButton;
    private int mapType;
    /**
     * A value of 0 means no destination is chosen, and the navigate button then only shows a
     * toast.
     */
    private double destLatitude;
    private double destLongitude;
    
    @Override
    protected void onResume() {
        super.onResume();
        // Map setup runs again on every resume. The null checks below mean the map is set up only
        // once, even when a second callback was registered before it was ready.
        setUpMap();
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosque);
        setTitle(R.string.title_activity_nearby_mosque);
        setupBackButton();
        hideLeftIcon();
        findViewById(R.id.nearby_map_button).setOnClickListener(this);
        setUpMap();
    }
    
    /**
     * The fragment found by R.id.nearby_map is cast to SupportMapFragment, and the map arrives
     * later through the callback on the main thread.
     */
    private void setUpMap() {
        if (map == null) {
            ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.nearby_map)).getMapAsync(new OnMapReadyCallback() {
                
                @Override
                public final void onMapReady(final GoogleMap googleMap) {
                    if (map != null) return;
                    map = googleMap;
                    // If the callback gets a null map, the else branch hides the map and buttons
                    // and shows the location-unavailable view.
                    if (map != null) {
                        findViewById(R.id.location_unavailable).setVisibility(View.GONE);
                        findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.map_buttons).setVisibility(View.VISIBLE);
                        mapType = GoogleMap.MAP_TYPE_NORMAL;
                        // No destination is chosen until a marker other than the current-location
                        // one is clicked.
                        destLatitude = 0;
                        
                        // Navigate button UI
                        navigateButton = (ImageButton) findViewById(R.id.nearby_navigate_button);
                        // The button is hidden when AppUtils reports that the maps app package is
                        // not installed, but the listener below is still attached.
                        if (!AppUtils.isPackageInstalled("com.google.android.apps.maps")) {
                            navigateButton.setVisibility(View.GONE);
                        }
                        navigateButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(final View v) {
                                // For example, a current marker at (30.0, 31.2) and a destination
                                // at (30.05, 31.25) give "...saddr=30.0,31.2&daddr=30.05,31.25",
                                // which opens through ACTION_VIEW with whatever app the system
                                // resolves.
                                if ((marker != null) && (destLatitude != 0)) {
                                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                            .parse("http://maps.google.com/maps?saddr=" + marker.getPosition().latitude + ","
                                                    + marker.getPosition().longitude + "&daddr=" + destLatitude + ","
                                                    + destLongitude));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(NearByGoogleActivity.this, getString(R.string.toast_select_location),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        
                        // Map UI
                        normalButton = (Button) findViewById(R.id.map_normal);
                        hybridButton = (Button) findViewById(R.id.map_hybrid);
                        terrainButton = (Button) findViewById(R.id.map_terrain);
                        // Normal starts as the selected button, matching the mapType chosen above
                        // and applied after the listeners are wired.
                        normalButton.setBackgroundResource(R.drawable.selected_button);
                        normalButton.setTextColor(Color.WHITE);
                        // Each of the three listeners marks its own button as selected with white
                        // text and the other two as unselected with black text, then sets the
                        // matching map type. None of them updates the mapType field.
                        normalButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(final View v) {
                                normalButton.setBackgroundResource(R.drawable.selected_button);
                                normalButton.setTextColor(Color.WHITE);
                                hybridButton.setBackgroundResource(R.drawable.nonselect_button);
                                hybridButton.setTextColor(Color.BLACK);
                                terrainButton.setBackgroundResource(R.drawable.nonselect_button);
                                terrainButton.setTextColor(Color.BLACK);
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                        });
                        
                        hybridButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(final View v) {
                                hybridButton.setBackgroundResource(R.drawable.selected_button);
                                hybridButton.setTextColor(Color.WHITE);
                                normalButton.setBackgroundResource(R.drawable.nonselect_button);
                                normalButton.setTextColor(Color.BLACK);
                                terrainButton.setBackgroundResource(R.drawable.nonselect_button);
                                terrainButton.setTextColor(Color.BLACK);
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            }
                        });
                        
                        terrainButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(final View v) {
                                terrainButton.setBackgroundResource(R.drawable.selected_button);
                                terrainButton.setTextColor(Color.WHITE);
                                normalButton.setBackgroundResource(R.drawable.nonselect_button);
                                normalButton.setTextColor(Color.BLACK);
                                hybridButton.setBackgroundResource(R.drawable.nonselect_button);
                                hybridButton.setTextColor(Color.BLACK);
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        });
                        
                        map.setMapType(mapType);
                        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            
                            @Override
                            public boolean onMarkerClick(final Marker marker) {
                                // A click on the current-location marker, matched through getId(),
                                // only shows a toast. Any other marker becomes the destination and
                                // gets the walking icon.
                                if (marker.getId().equalsIgnoreCase(NearByGoogleActivity.this.marker.getId())) {
                                    Toast.makeText(NearByGoogleActivity.this,
                                            getString(R.string.toast_your_location_mosque), Toast.LENGTH_SHORT).show();
                                } else {
                                    destLatitude = marker.getPosition().latitude;
                                    destLongitude = marker.getPosition().longitude;
                                    // The walking icon is not reset on a previously chosen marker,
                                    // so after several choices more than one marker can show it.
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.walking));
                                }
                                // Returning false keeps the map's default marker-click behaviour,
                                // which moves the camera to the marker and opens its info window.
                                return false;
                            }
                        });
                        addMarkers();
                    } else {
                        findViewById(R.id.map_layout).setVisibility(View.GONE);
                        findViewById(R.id.map_buttons).setVisibility(View.GONE);
                        findViewById(R.id.location_unavailable).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * Expects the launching intent to carry a NearBy under "dest_location". Each call adds two
     * markers without removing any earlier ones.
     */
    private void addMarkers() {
        
        // Destination location
        final NearBy nearby = getIntent().getExtras().getParcelable("dest_location");
        final double latitude = nearby.latitude;
        final double longitude = nearby.longitude;
        final LatLng destination = new LatLng(latitude, longitude);
        final MarkerOptions mark = new MarkerOptions().position(destination).title(nearby.name)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.options_about)).snippet(nearby.address);
        map.addMarker(mark);
        
        // Current location
        final double currentLat = getIntent().getDoubleExtra("current_latitude", 0.0);
        final double currentLng = getIntent().getDoubleExtra("current_longitude", 0.0);
        final LatLng latLng = new LatLng(currentLat, currentLng);
        marker = map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.your_location))
                .icon(BitmapDescriptorFactory.defaultMarker()).snippet(getString(R.string.toast_selectdest)));
        // Centres the camera on the destination, not the current position, and leaves the zoom
        // unchanged.
        map.moveCamera(CameraUpdateFactory.newLatLng(destination));
    }
    
    @Override
    public void onClick(final View view) {
        
        // Only nearby_map_button is handled. A click on it resets the chosen destination and adds
        // a fresh pair of markers over the existing ones, and marker then points to the new
        // current-location marker.
        switch (view.getId()) {
        case R.id.nearby_map_button:
            destLatitude = 0;
            addMarkers();
            break;
        }
    }
}
