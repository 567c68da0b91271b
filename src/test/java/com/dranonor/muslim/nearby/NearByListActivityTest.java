/*
 * Robolectric tests of the nearby list screen against a StandInServer on a free port, serving
 * files from stubs/data. Before each test, the app's Google Places and Foursquare search URLs are
 * saved in the default preferences so that both point at that server. showAt sets the device fix,
 * opens the screen and waits until either the list is shown with loading gone or the error view
 * appears. The tests cover ordering by distance, a row opening the map, the Foursquare results
 * when the Places path gives none, ties in distance, the empty view far from every place, retry
 * once the server answers, and the GPS timeout that turns retry into choosing a place.
 */
package com.dranonor.muslim.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.R;
import com.dranonor.muslim.util.ServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NearByListActivityTest {
    /**
     * Replaced whenever a test restarts the server, and stopped after every test.
     */
    private StandInServer server;
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LocationTests.startApp(true);
        // Port 0 lets the server take any free port, so the saved URLs must be rebuilt from
        // server.url after every start.
        server = StandInServer.start(0, new File("stubs/data"));
        pointAt("/maps/api/place/nearbysearch/json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsThePlacesNearestFirstAndARowOpensTheMap() throws Exception {
        // Rows show the place name and its distance in km to one decimal, nearest first.
        NearByListActivity activity = showAt(51.5170, -0.0640);

        assertEquals("United Kingdom", text(activity, R.id.locationName));
        ListView list = activity.findViewById(R.id.nearbyListView);
        assertEquals(4, list.getCount());
        assertEquals("Tayyabs 0.0KM", row(list, 0));
        assertEquals("East London Mosque 0.1KM", row(list, 1));
        assertEquals("Lahore Kebab House 0.3KM", row(list, 2));
        assertEquals("London Central Mosque 7.0KM", row(list, 3));

        // Row 3 is the farthest place. The intent it starts carries the user's latitude and that
        // place as dest_location.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearByGoogleActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(51.5170, map.getDoubleExtra("current_latitude", 0), 0);
        assertEquals("London Central Mosque", ((NearBy) map.getExtras().getParcelable("dest_location")).name);
    }

    @Test
    public void withNoPlacesAnswerFoursquareFillsTheList() throws Exception {
        // With the Places search pointed at "/none", the same four rows still appear, which come
        // from the Foursquare search path.
        pointAt("/none");
        ListView list = showAt(51.5170, -0.0640).findViewById(R.id.nearbyListView);

        assertEquals(4, list.getCount());
        assertEquals("Tayyabs 0.0KM", row(list, 0));
        assertEquals("London Central Mosque 7.0KM", row(list, 3));
    }

    @Test
    public void placesAtEqualDistancesAreListedNearestFirst() throws Exception {
        // six mosques and six halal places on each of three spots: 36 rows, many at one distance
        StringBuilder places = new StringBuilder();
        for (String kind : new String[]{"mosque", "halal"}) {
            // Each kind gets 18 rows with latitude "51.5" followed by i / 6 + 1, so i 0–5 sit at
            // 51.51, 6–11 at 51.52 and 12–17 at 51.53. From 51.5170, those spots lie about 0.8,
            // 0.3 and 1.4 km away, so mosque6 opens the list and halal17 closes it.
            for (int i = 0; i < 18; i++) {
                places.append(kind).append('\t').append(kind).append(i).append("\tLondon\t51.5").append(i / 6 + 1).append("\t-0.064\n");
            }
        }
        data.newFolder("places");
        // Links the ayah_audio folder from stubs/data into the new root so that path is still
        // served after the switch.
        Files.createSymbolicLink(new File(data.getRoot(), "ayah_audio").toPath(), new File("stubs/data/ayah_audio").getAbsoluteFile().toPath());
        Files.write(data.newFile("places/places.tsv").toPath(), places.toString().getBytes("UTF-8"));
        server.stop();
        // After the restart, the Places answers come from places.tsv; the port changes, so the
        // URLs are saved again.
        server = StandInServer.start(0, data.getRoot());
        pointAt("/maps/api/place/nearbysearch/json");
        ListView list = showAt(51.5170, -0.0640).findViewById(R.id.nearbyListView);

        assertEquals(36, list.getCount());
        assertEquals("mosque6 0.3KM", row(list, 0));
        assertEquals("halal17 1.4KM", row(list, 35));
    }

    @Test
    public void farFromEveryPlaceTheEmptyViewShows() throws Exception {
        // At 60 N, 40 W no place in the data is near, so the list stays empty and the empty view
        // shows.
        NearByListActivity activity = showAt(60.0, -40.0);

        assertEquals(0, ((ListView) activity.findViewById(R.id.nearbyListView)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void withTheServerOffRetryLoadsOnceItAnswers() throws Exception {
        // Stopping the server before the screen opens makes the first load end in the error view.
        server.stop();
        final NearByListActivity activity = showAt(51.5170, -0.0640);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());

        server = StandInServer.start(0, new File("stubs/data"));
        pointAt("/maps/api/place/nearbysearch/json");
        activity.findViewById(R.id.retryButton).performClick();
        // The reload is not finished when the click returns, so the test polls until the list
        // holds the four rows.
        LocationTests.until(() -> ((ListView) activity.findViewById(R.id.nearbyListView)).getCount() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void afterTheGpsTimeoutRetryOffersToChooseAPlace() {
        // No deviceFixAt call is made here, and idling the main looper for 15 seconds lets the
        // wait for a location time out.
        NearByListActivity activity = Robolectric.setupActivity(NearByListActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(activity.getString(R.string.locationTimeoutTitle), text(activity, R.id.errorTitle));
        assertEquals(activity.getString(R.string.chooseLocation), text(activity, R.id.retryButton));
        activity.findViewById(R.id.retryButton).performClick();
        // Retry now opens a dialog that holds the location tab.
        assertEquals(R.id.location_tab, ShadowDialog.getLatestDialog().findViewById(R.id.location_tab).getId());
    }

    private NearByListActivity showAt(double latitude, double longitude) throws Exception {
        LocationTests.deviceFixAt(latitude, longitude);
        final NearByListActivity activity = Robolectric.setupActivity(NearByListActivity.class);
        // Either a finished list or the error view ends the wait, so showAt also returns in the
        // tests where loading fails.
        LocationTests.until(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE
                && activity.findViewById(R.id.nearbyListView).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Points the app's Places searches at the path on the stand-in, and Foursquare's at its own. */
    private void pointAt(String placesPath) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerSettings.GOOGLE_PLACES, server.url(placesPath))
                .putString(ServerSettings.FOURSQUARE, server.url("/v2/venues/search"))
                .commit();
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.itemName) + " " + text(row, R.id.itemDistance);
    }

    private static String text(Object parent, int id) {
        // Looks the id up under a view or an activity, whichever is passed, so rows and screens
        // share one helper.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
