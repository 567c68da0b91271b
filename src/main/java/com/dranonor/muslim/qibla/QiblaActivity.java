/*
 * Shows a compass dial and a Qibla needle, both turned using the device's accelerometer and
 * magnetometer readings and the bearing to the Qibla computed from the current latitude and
 * longitude. onSensorChanged derives the azimuth, and updateBearingText recomputes the bearing and
 * its text. The two update methods then rotate the views: the dial by minus the azimuth, the
 * needle by bearing minus azimuth. Coordinates come from LocationFinder GPS fixes, which the
 * activity receives while resumed, or from a place picked in LocationPicker; while the picker is
 * open, the activity takes itself off LocationFinder. Sensor listeners are registered in onResume
 * and removed in onPause.
 */
package com.dranonor.muslim.qibla;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.util.PermissionUtil;
import com.dranonor.muslim.util.QiblaCalculator;
import com.dranonor.muslim.util.ThemeColors;
import com.dranonor.muslim.util.WindowUtils;
import com.dranonor.muslim.view.CustomDialog;
import com.dranonor.muslim.view.Qibla2DView;
import com.tbruyelle.rxpermissions2.Permission;

public class QiblaActivity extends BaseActivity implements
        SensorEventListener, View.OnClickListener, LocationPicker.OnLocationChosenListener, LocationCallback {

    private SensorManager sensorManager;

    /**
     * Both flags start true, and each is cleared once, when its view's first animation ends. Until
     * the dial's flag clears, sensor events turn the dial whenever it is not animating; once both
     * are cleared, updateBearingText turns both views on every reading.
     */
    boolean compassEnabled = true;
    boolean qiblaEnabled = true;

    private Qibla2DView compassView;
    private Qibla2DView qiblaView;

    /**
     * Latest accelerometer and magnetometer readings; the azimuth is only computed once both have
     * arrived.
     */
    private float[] gravityValues;
    private float[] geomagneticValues;
    private float azimuth;
    /**
     * Zero until a fix arrives; updateBearingText treats either coordinate being exactly 0 as
     * having no location.
     */
    private double latitude;
    private double longitude;
    private TextView angleTextView;
    /**
     * Whole degrees, kept in 0..359 by updateBearingText.
     */
    private int qiblaBearing;

    private LocationBean location;
    private LocationPicker locationPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qibla);
        
        WindowUtils.enableHardwareAcceleration(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        compassView = (Qibla2DView) findViewById(R.id.compass_view);
        qiblaView = (Qibla2DView) findViewById(R.id.qibla_view);

        // The compass bitmap is decoded only to size both views, then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qibla_compass);
        compassView.init(bitmap.getWidth(), bitmap.getHeight());
        qiblaView.init(bitmap.getWidth(), bitmap.getHeight());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // The dial's first animation end hands off to the needle, and the needle's first animation
        // end rotates the dial to the current azimuth, so the two views start one after the other.
        compassView.setAnimListener(new Qibla2DView.AnimationEndListener() {

            @Override
            public void onAnimationEnd() {
                if (compassEnabled) {
                    compassEnabled = false;
                    updateQiblaRotation();
                }
            }
        });
        qiblaView.setAnimListener(new Qibla2DView.AnimationEndListener() {

            @Override
            public void onAnimationEnd() {
                if (qiblaEnabled) {
                    qiblaEnabled = false;
                    updateCompassRotation();
                }
            }
        });

        PrayerTimes.getInstance(getApplicationContext());
        location = PrayerTimes.getLocation();
        showLocationName(location);
        angleTextView = (TextView) findViewById(R.id.angle_text);

        findViewById(R.id.change_location).setOnClickListener(this);

        setupBackButton();
        hideLeftIcon();
        setTitle(R.string.Qibla);

        // If the permission is already granted, the GPS search starts now; otherwise it starts
        // only when the request returns granted, and errors are ignored.
        if (PermissionUtil.hasPermission(MuslimApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationFinder.getInstance().addListenerAndSearch(this, false);
        } else {
            requestLocationPermission(this).subscribe(
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (((Permission) o).granted) {
                                LocationFinder.getInstance().addListenerAndSearch(QiblaActivity.this, false);
                            }
                        }
                    },
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {

                        }
                    });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    final void updateCompassRotation() {
        if (compassView == null) return;
        // Negating the azimuth turns the dial against the device's heading; e.g. an azimuth of 40
        // gives a rotation of -40.
        compassView.setRotation(-azimuth);
    }

    final void updateQiblaRotation() {
        if (qiblaView == null) return;
        // Example: a bearing of 298 with an azimuth of 40 rotates the needle by 258.
        qiblaView.setRotation(qiblaBearing - azimuth);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Values are cloned because the framework can reuse the event's array for later
                // events.
                gravityValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagneticValues = event.values.clone();
                break;
            default:
                break;
        }

        if (geomagneticValues != null && gravityValues != null) {
            float magneticRotationValues[] = new float[16];
            float orientationRotationValues[] = new float[16];
            // The 16-element arrays hold the rotation matrix in 4x4 form, and the remap with
            // AXIS_X, AXIS_Y keeps the device axes unchanged. getOrientation's first value is the
            // azimuth in radians, between about -180 and 180 degrees after conversion.
            SensorManager.getRotationMatrix(magneticRotationValues, null, gravityValues, geomagneticValues);
            SensorManager.remapCoordinateSystem(magneticRotationValues, SensorManager.AXIS_X, SensorManager.AXIS_Y,
                    orientationRotationValues);

            float[] orientationValues = new float[3];
            SensorManager.getOrientation(orientationRotationValues, orientationValues);

            azimuth = (float) Math.toDegrees(orientationValues[0]);

            if (compassEnabled && !compassView.isInAnim()) {
                updateCompassRotation();
            }

            updateBearingText();
        }
    }

    private void updateBearingText() {
        // Example: computeQiblaDirection returning -62.4 rounds to -62, which becomes 298 below; a
        // latitude or longitude of exactly 0 gives a bearing of 0.
        if(latitude != 0 && longitude != 0){
            qiblaBearing = Math.round((float) QiblaCalculator.computeQiblaDirection(latitude, longitude));
        }else{
            qiblaBearing = 0;
        }

        if (qiblaBearing < 0)
            qiblaBearing += 360;

        if (!compassEnabled && !qiblaEnabled) {
            updateCompassRotation();
            updateQiblaRotation();
        }

        // Without both sensors no azimuth is ever computed, so here the needle is rotated with an
        // azimuth of 0 and points at the raw bearing.
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer == null || magnetic == null) {
                updateQiblaRotation();
            }
        }

        // Fills the ExactDirectionFromTheNorth string with the bearing and a degree sign, wrapped
        // in a font tag of the theme's yellow colour and rendered as HTML.
        angleTextView.setText(Html.fromHtml(getString(R.string.ExactDirectionFromTheNorth, String.format("<font color=\"%s\">%s</font>", ThemeColors.ThemeColor.Yellow.hexColor,qiblaBearing + "\u00B0"))));

    }

    private void showLocationName(LocationBean location) {
        String name = "";
        TextView locationTextView = (TextView) findViewById(R.id.current_location);
        if (location != null) {
            // Same label rule as LocationPicker: "admin,country", else either part alone, else the
            // NoLocationName string.
            if (!TextUtils.isEmpty(location.getAdminArea()) && !TextUtils.isEmpty(location.getCountryName())) {
                name = location.getAdminArea() + "," + location.getCountryName();
            } else if (!TextUtils.isEmpty(location.getAdminArea())) {
                name = location.getAdminArea();
            } else if (!TextUtils.isEmpty(location.getCountryName())) {
                name = location.getCountryName();
            }
        }

        if (!TextUtils.isEmpty(name)) {
            locationTextView.setText(name);
        } else {
            locationTextView.setText(getString(R.string.NoLocationName));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_location) {
            if (!isFinishing()) {
                // Create LocationPicker if not exists
                if (locationPicker == null) {
                    locationPicker = new LocationPicker(this);
                    locationPicker.setOnLocationChosenListener(this);
                }
                // Remove LocationCallback from LocationFinder
                LocationFinder.getInstance().removeListener(this);
                locationPicker.show();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Only adds the listener; the search itself was started in onCreate.
        LocationFinder.getInstance().addListener(this);

        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            // Both sensors are needed; if either is missing, the warning text is shown and no
            // sensor listener is registered.
            if (accelerometer != null && magnetic != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
            } else {

                if (!isFinishing()) {
                    TextView textView = (TextView) findViewById(R.id.sensor_warning);
                    textView.setTextColor(getResources().getColor(R.color.warning));
                    textView.setText(R.string.SensorNotSupported);
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // unregister for sensor events.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        LocationFinder.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Location updates are stopped here, while onPause only removed this activity as a
        // listener.
        LocationFinder.getInstance().stopLocationUpdates();

        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onLocationFound(Location loc) {

        // Coordinates and bearing update at once on the calling thread; the place name is built on
        // a worker thread and shown through runOnUiThread.
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            updateBearingText();
            new Thread() {
                @Override
                public void run() {
                    final LocationBean location = LocationFinder.getInstance().buildLocationBean(loc, getApplicationContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLocationName(location);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onLocationUnavailable() {

    }

    @Override
    public void onLocationDisabled() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle(R.string.LocationDisabled);
        builder.setMessage(R.string.EnableLocationMessage);
        builder.setNegativeButton(getString(R.string.Cancel), null);
        builder.setPositiveButton(getString(R.string.Settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the location settings screen cannot be started, the general settings screen
                // is opened instead.
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    QiblaActivity.this.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    QiblaActivity.this.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        // The dialog cannot be closed by the back key or an outside touch, only by its two
        // buttons.
        builder.setCancelable(false);
        builder.create().show();
    }


    @Override
    public void onLocationChosen(LocationBean location) {
        // A null choice redisplays the name of the location already stored.
        if (location == null) {
            if (this.location != null)
                showLocationName(this.location);
        } else {
            this.location = location;
            showLocationName(location);
            // The chosen bean is passed as a Location, so its coordinates set the bearing and its
            // name is rebuilt as for a GPS fix.
            onLocationFound(location);
        }
    }
}
