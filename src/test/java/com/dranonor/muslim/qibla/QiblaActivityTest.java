/*
 * Tests QiblaActivity's compass screen. With shadow accelerometer and magnetometer present, it
 * finds New York, shows the bearing, and turns the dial and the needle as fake readings point the
 * phone at chosen headings. Without sensors, the needle shows the bearing measured from the top of
 * the screen, together with a warning. With both providers off, a dialog opens the location
 * settings.
 */
package com.dranonor.muslim.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.R;
import com.dranonor.muslim.view.Qibla2DView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
    /**
     * Taken from the application so that the shadow used to add sensors and send events is the one
     * the activity registers with.
     */
    private SensorManager sensorManager;

    @Before
    public void setUp() throws Exception {
        LocationTests.startApp(true);
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void dialAndNeedleTurnWithTheSensorsTowardTheFoundPlace() throws Exception {
        // Sensors are added before setupActivity, so they already exist when the activity looks
        // them up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        LocationTests.deviceFixAt(40.71, -74.01);
        final QiblaActivity activity = Robolectric.setupActivity(QiblaActivity.class);
        LocationTests.until(() -> text(activity, R.id.current_location).equals("New York,United States of America"));
        assertEquals("Qibla is 58° from the north", text(activity, R.id.angle_text));
        Qibla2DView dial = activity.findViewById(R.id.compass_view);
        Qibla2DView needle = activity.findViewById(R.id.qibla_view);

        // Facing 90° turns the dial to -90°, and the needle to bearing minus heading: 58 - 90 =
        // -32.
        face(90, accelerometer, magnetometer);
        assertEquals(-90, dial.getRotation(), 0.5);
        assertEquals(58 - 90, needle.getRotation(), 0.5);

        // Facing 200°, the dial turns on to 160° the short way round, through -180°.
        face(-160, accelerometer, magnetometer);
        // face does not idle for a negative azimuth, so the animation is still running here.
        assertTrue(dial.isInAnim());
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After one step the dial has gone below -90°, moving negative toward -200° (the same as
        // 160°), a 110° turn rather than +250°.
        assertTrue(dial.getRotation() < -90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(160, dial.getRotation(), 0.5);
        // An empty warning means both sensors were found.
        assertEquals("", text(activity, R.id.sensor_warning));
    }

    @Test
    public void withoutSensorsTheNeedleTurnsFromTheTopOfTheScreen() throws Exception {
        LocationTests.deviceFixAt(51.5, -0.12);
        final QiblaActivity activity = Robolectric.setupActivity(QiblaActivity.class);
        // For this fix the location line shows only the country.
        LocationTests.until(() -> text(activity, R.id.current_location).equals("United Kingdom"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Qibla is 119° from the north", text(activity, R.id.angle_text));
        // With no heading, the needle rotation equals the 119° bearing.
        assertEquals(119, ((Qibla2DView) activity.findViewById(R.id.qibla_view)).getRotation(), 0.5);
        assertEquals(activity.getString(R.string.SensorNotSupported), text(activity, R.id.sensor_warning));
    }

    @Test
    public void locationOffShowsTheDialogThatOpensTheSettings() {
        // Both providers are switched off before the activity starts, so it opens the location-off
        // dialog.
        LocationTests.locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationTests.locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        QiblaActivity activity = Robolectric.setupActivity(QiblaActivity.class);

        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Lays the phone flat with its top toward the azimuth and lets the views turn. */
    private void face(double azimuth, Sensor accelerometer, Sensor magnetometer) {
        // Converted once, because Math.sin and Math.cos take radians.
        double a = Math.toRadians(azimuth);
        // Gravity wholly on +z (9.81) means the phone lies flat, face up.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        // The horizontal field turns with the azimuth: at 0° it is (0, 30), along the top edge; at
        // 90° it is (-30, 0). The -40 z part stays constant.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{(float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40}).build());
        // Only positive headings idle, which leaves the negative case mid-animation for the caller
        // to inspect.
        if (azimuth > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(QiblaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
