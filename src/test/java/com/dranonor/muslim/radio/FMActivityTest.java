/*
 * Plays a radio station from FMActivity and follows it through the player, the station's
 * notification and the screen's state text. It then checks that the ticked station carries over
 * into a fresh activity.
 */
package com.dranonor.muslim.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.quran.QuranTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FMActivityTest {

    @Test
    public void aStationPlaysWithItsNotificationUntilClosedAndStaysTicked() throws Exception {
        MuslimApp app = QuranTestSupport.startApp();
        MediaPlayerManager player = MediaPlayerManager.getInstance(app);
        FMActivity fm = Robolectric.buildActivity(FMActivity.class).setup().get();
        ListView stations = fm.findViewById(R.id.fm_list);
        // Four stations are listed; the second is tapped and the main looper idled so playback can
        // start.
        assertEquals(4, stations.getCount());
        stations.performItemClick(stations.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected source is entry 1 of the fmStationUrls array, matching the tapped position.
        String url = app.getResources().getStringArray(R.array.fmStationUrls)[1];
        assertEquals(DataSource.toDataSource(url), QuranTestSupport.source(player));
        assertTrue(player.isPlaying());
        // The service reports fm as its playing type.
        assertEquals("fm", player.mediaService.getPlayingType());
        assertEquals("Playing", ((TextView) fm.findViewById(R.id.fm_state)).getText().toString());
        assertEquals("Tarateel", ((TextView) QuranTestSupport.notification(app, 1002).findViewById(R.id.fm_title)).getText().toString());
        // The notification's content intent must resolve to FMActivity.
        Intent open = shadowOf(QuranTestSupport.notifications(app).getNotification(1002).contentIntent).getSavedIntent();
        assertEquals(FMActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // Closing from notification 1002 stops playback, removes the notification and sets the
        // screen's state to Stopped.
        QuranTestSupport.tap(app, 1002, R.id.fm_close);
        assertFalse(player.isPlaying());
        assertNull(QuranTestSupport.notification(app, 1002));
        assertEquals("Stopped", ((TextView) fm.findViewById(R.id.fm_state)).getText().toString());

        // A new activity still ticks position 1, so the choice is kept outside the activity.
        FMActivity again = Robolectric.buildActivity(FMActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.fm_list)).getCheckedItemPosition());
    }
}
