/*
 * Opens PrayTimesAlarmActivity for prayer 4 with the adhan server's address saved in preferences,
 * taps list rows, and checks the choice stored under prayer_times_alarmid_v24, the toasts and the
 * source being played. The first tap on a downloadable row only fetches its file and leaves the
 * choice as it was; a later tap selects the row and plays the file. An unreachable server ends in
 * the cancelled toast and no file. Each test starts its own server over stubs/data, and tearDown
 * stops it unless the test has already done so.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.download.DownloadTask;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.PrayerMediaManager;
import com.dranonor.muslim.util.ServerSettings;
import com.dranonor.muslim.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Choosing the sound of Asr (prayer 4); rows 3 and up are the downloadable adhans. */
@RunWith(RobolectricTestRunner.class)
public class PrayTimesAlarmActivityTest {
    private Application app;
    private SharedPreferences prefs;
    private StandInServer server;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PrayTestSupport.start(app);
        // Port 0 lets the server take any free port; url() then builds addresses on that port.
        server = StandInServer.start(0, new File("stubs/data"));
    }

    @After
    public void tearDown() {
        // The unreachable-server test stops the server itself and nulls this field, so it is not
        // stopped a second time.
        if (server != null) {
            server.stop();
        }
    }

    private void open(String adhanServer) throws Exception {
        // commit writes synchronously, so the activity built next already reads this address.
        prefs.edit().putString(ServerSettings.ADHAN, adhanServer).commit();
        // The extra prayer_times_name = 4 selects Asr, which is why every choice lands under the
        // v24 key.
        PrayTimesAlarmActivity activity = Robolectric.buildActivity(PrayTimesAlarmActivity.class,
                new Intent(app, PrayTimesAlarmActivity.class).putExtra("prayer_times_name", 4)).setup().get();
        // Two idle rounds give the list time to be filled by work posted back to the main looper.
        PrayTestSupport.idle(2);
        list = (ListView) activity.findViewById(R.id.alarm_list);
    }

    private void tap(int row) throws Exception {
        shadowOf(list).performItemClick(row);
        PrayTestSupport.idle(2);
    }

    /** Waits for the download's end, which its toast reports. */
    private void awaitToast(String text) throws Exception {
        // Polls up to 300 rounds of at least 10 ms each, so three seconds or more, before the
        // assertion below reports the timeout.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            PrayTestSupport.idle(1);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadableAdhanIsFetchedFromTheServerThenChosenAndPlayed() throws Exception {
        open(server.url("/audio/adhan/"));
        // The list has six rows, three of them downloadable (rows 3 to 5).
        assertEquals(6, list.getAdapter().getCount());
        tap(2);
        // Row 2 is not among the downloadable rows, so a single tap stores it at once.
        assertEquals(2, prefs.getInt("prayer_times_alarmid_v24", -1));
        // The bundled adhan's preview plays to its end.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The first tap on row 3 starts a download instead of selecting the row, so the choice
        // stays at 2 until the file exists.
        tap(3);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.adhan_download_started)));
        awaitToast(app.getString(R.string.adhan_download_completed));
        File adhan = new File(StorageUtil.getAudioDirectory() + "adhan/makkah.mp3");
        // Equal lengths show the whole file was saved under the audio directory's adhan folder.
        assertEquals(new File("stubs/data/adhan/makkah.mp3").length(), adhan.length());
        assertEquals(2, prefs.getInt("prayer_times_alarmid_v24", -1));

        // Now that the file is present, the same row is selected and its path is played.
        tap(3);
        assertEquals(3, prefs.getInt("prayer_times_alarmid_v24", -1));
        assertEquals(DataSource.toDataSource(adhan.getPath()), shadowOf(PrayTestSupport.player).getDataSource());
        assertTrue(PrayTestSupport.player.isPlaying());
    }

    @Test
    public void anUnreachableServerReportsTheFailure() throws Exception {
        String url = server.url("/audio/adhan/");
        server.stop();
        server = null;
        // The activity opens on an address whose server is already stopped, so the download cannot
        // connect.
        open(url);
        tap(4);
        awaitToast(app.getString(R.string.adhan_download_cancelled));
        // With default 1, this holds whether nothing is stored or 1 is stored; a failed download
        // must not have stored row 4.
        assertEquals(1, prefs.getInt("prayer_times_alarmid_v24", 1));
        assertTrue(!new File(StorageUtil.getAudioDirectory() + "adhan/alaqsa.mp3").exists());
    }

    @Test
    public void rowsTappedBeforeThePrayerPlayerIsBoundStillStopTheRadio() throws Exception {
        open(server.url("/audio/adhan/"));
        MediaPlayerManager radio = MediaPlayerManager.getInstance(app);
        radio.bindMediaService();
        PrayTestSupport.idle(1);
        // Clearing mediaService leaves the prayer player unbound while the radio stays bound,
        // which is the case under test.
        PrayerMediaManager.getInstance(app).mediaService = null;
        // Rows 0 and 1 are tried in turn, and the radio is restarted before each tap.
        for (int row = 0; row < 2; row++) {
            radio.playFmStation("http://radio.example/live");
            PrayTestSupport.idle(1);
            assertTrue(radio.isPlaying());
            // The tap must both stop the radio and store the row, even with no prayer player
            // bound.
            tap(row);
            assertFalse(radio.isPlaying());
            assertEquals(row, prefs.getInt("prayer_times_alarmid_v24", -1));
        }
    }

    @Test
    public void aDownloadMakesTheMissingFoldersOfItsPath() throws Exception {
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
        items.add(new DownloadItem("makkah.mp3"));
        File saved = new File(StorageUtil.getAudioDirectory() + "new/adhan/makkah.mp3");
        // The folder new/adhan does not exist beforehand, so the task has to create each missing
        // level before it can write the file.
        DownloadTaskManager.getInstance().addTask(new DownloadTask(saved.getParent(), server.url("/audio/adhan/"), items));
        // Polls until the file appears, for at least three seconds.
        for (int i = 0; i < 300 && !saved.exists(); i++) {
            PrayTestSupport.idle(1);
        }
        assertEquals(new File("stubs/data/adhan/makkah.mp3").length(), saved.length());
    }
}
