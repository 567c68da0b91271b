/*
 * Drives Quran recitation end to end under Robolectric. Each test starts the app through
 * QuranTestSupport and opens a sura in ReadActivity, or a settings screen or the service. It
 * presses buttons or notification actions and lets playback time pass with play. It then checks
 * the shared MediaPlayerManager, files under the audio directory, preferences, toasts and
 * notifications. Tests that download poll the disk while idling the main looper, so callbacks
 * posted from background work get to run. Audio files sit under reciter folder, then sura folder,
 * as SSSAAA.mp3, and several tests create them directly as empty files.
 */
package com.dranonor.muslim.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dranonor.muslim.quran.QuranTestSupport.play;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {
    /**
     * Both fields are set anew in setUp before every test; player is the object that the
     * activities' clicks act on, so the assertions read their effects from it.
     */
    private MuslimApp app;
    private MediaPlayerManager player;

    @Before
    public void setUp() throws Exception {
        app = QuranTestSupport.startApp();
        player = MediaPlayerManager.getInstance(app);
    }

    /** With no network, puts the sura's ayah files (Alafasy) on disk, opens the sura and presses play. */
    private ReadActivity playFromDisk(int sura, int... ayahs) throws Exception {
        QuranTestSupport.network(app, false, false);
        String folder = StorageUtil.getAudioDirectory() + "Alafasy_64kbps/" + sura + "/";
        new File(folder).mkdirs();
        for (int ayah : ayahs) {
            // Each file is empty and named by sura, then ayah, in three digits each: sura 113,
            // ayah 0 gives 113000.mp3 in Alafasy_64kbps/113/.
            new File(folder + String.format("%03d%03d.mp3", sura, ayah)).createNewFile();
        }
        ReadActivity read = ReadActivityTest.open(app, sura, 0);
        read.findViewById(R.id.btnPlayPause).performClick();
        // A short run lets the work posted by the click start playback before the activity is
        // handed back.
        play(10);
        return read;
    }

    /**
     * Needs a current track: before playback starts, getCurrentTrack can be null, as the
     * mobile-data test asserts.
     */
    private int ayah() {
        return player.getCurrentTrack().getAyahNumber();
    }

    private static boolean highlighted(ReadActivity read, int position) {
        // The row's item comes from the adapter rather than a child view, so rows off screen can
        // be checked too.
        return ((Sura) ((ListView) read.findViewById(R.id.ayahList)).getItemAtPosition(position)).isPlaying();
    }

    @Test
    public void recitesAyahByAyahWhileTheSuraDownloadsOnWifi() throws Exception {
        // Wifi is on and mobile data off, so the first press plays straight from the server with
        // no prompt while the sura's files download in the background.
        QuranTestSupport.network(app, true, false);
        StandInServer server = QuranTestSupport.startServer(app);
        ReadActivity read = ReadActivityTest.open(app, 112, 0);
        // The reciter shown on the audio settings button is checked through the resource id its
        // drawable was made from.
        assertEquals(R.drawable.reciter_icon_1,
                shadowOf(((ImageView) read.findViewById(R.id.btnAudioSettings)).getDrawable()).getCreatedFromResId());

        read.findViewById(R.id.btnPlayPause).performClick();
        play(10);
        // Before any file exists, the source is the server URL of ayah 0 and row 0 is highlighted;
        // after one ayah's length, ayah 1 and row 1 take over and row 0 loses its highlight.
        assertEquals(DataSource.toDataSource(server.url("/data/Alafasy_64kbps/112000.mp3")), QuranTestSupport.source(player));
        assertTrue(highlighted(read, 0));
        play(QuranTestSupport.AYAH_MS);
        assertEquals(1, ayah());
        assertTrue(highlighted(read, 1));
        assertFalse(highlighted(read, 0));

        File folder = new File(StorageUtil.getAudioDirectory() + "Alafasy_64kbps/112");
        // Polls up to 500 times at 10 ms, about 5 s, for the last file of sura 112; each pass
        // idles the main looper so download callbacks posted there run.
        for (int i = 0; i < 500 && !new File(folder, "112004.mp3").exists(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(new File(folder, "112004.mp3").length() > 0);

        // Play/pause toggles: the first press sets PAUSE and silences the player, and the second
        // resumes it.
        read.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(MediaPlayerManager.PlayState.PAUSE, player.playState);
        assertFalse(player.isPlaying());
        read.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(player.isPlaying());

        // The files are now local, so skipping to ayah 2 plays 112002.mp3 from disk rather than
        // from the server.
        read.findViewById(R.id.btnSkip).performClick();
        play(10);
        assertEquals(2, ayah());
        assertEquals(DataSource.toDataSource(new File(folder, "112002.mp3").getPath()), QuranTestSupport.source(player));
        // Stop is expected to go back to ayah 1, and repeat pressed while stopped must leave the
        // player in STOP.
        read.findViewById(R.id.btnStop).performClick();
        play(10);
        assertEquals(1, ayah());
        read.findViewById(R.id.btnRepeat).performClick();
        assertEquals(MediaPlayerManager.PlayState.STOP, player.playState);
        assertFalse(player.isPlaying());
        server.stop();
    }

    @Test
    public void onMobileDataTheDownloadIsConfirmedFirst() throws Exception {
        // On mobile data only, pressing play first shows a download confirmation, and no track is
        // set until its positive button is clicked.
        QuranTestSupport.network(app, false, true);
        StandInServer server = QuranTestSupport.startServer(app);
        ReadActivity read = ReadActivityTest.open(app, 112, 0);
        read.findViewById(R.id.btnPlayPause).performClick();
        assertNull(player.getCurrentTrack());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        play(10);
        assertTrue(player.isPlaying());
        File last = new File(StorageUtil.getAudioDirectory() + "Alafasy_64kbps/112/112004.mp3");
        // The same bounded poll as in the wifi test, about 5 s, until the last ayah file of 112 is
        // on disk.
        for (int i = 0; i < 500 && !last.exists(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(last.length() > 0);
        server.stop();
    }

    @Test
    public void anAyahMenuClosedByBackGivesWayToTheNextSurasDownloadPrompt() throws Exception {
        // Suras 112 and 113 get ayahs 0 to 5 on disk, so playback can run from one into the other.
        for (int sura = 112; sura <= 113; sura++) {
            File folder = new File(StorageUtil.getAudioDirectory() + "Alafasy_64kbps/" + sura);
            folder.mkdirs();
            for (int ayah = 0; ayah <= 5; ayah++) {
                new File(folder, String.format("%03d%03d.mp3", sura, ayah)).createNewFile();
            }
        }
        QuranTestSupport.network(app, false, true);
        ReadActivity read = ReadActivityTest.open(app, 112, 0);
        read.findViewById(R.id.btnPlayPause).performClick();
        // The mobile-data prompt is accepted; then an ayah row is tapped and the menu dialog it
        // opens is closed with back (cancel).
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        ReadActivityTest.tapRow(read, 1);
        ShadowDialog.getLatestDialog().cancel();
        // Six ayah lengths carry playback past the end of 112; the latest dialog must then be the
        // next sura's download prompt and not the cancelled menu, and accepting it plays 113.
        play(6 * QuranTestSupport.AYAH_MS);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        play(10);
        assertEquals(113, player.getCurrentTrack().getSurahNumber());
        assertTrue(player.isPlaying());
    }

    @Test
    public void repeatsEachAyahFromDiskAndRunsOnIntoTheNextSura() throws Exception {
        // Repeat 1 plays each ayah twice: after one ayah's length ayah 0 is still current, and
        // after two it is ayah 1.
        QuranPrefs.getInstance(app).setRepeat(1);
        ReadActivity read = playFromDisk(113, 0, 1, 2, 3, 4, 5);
        assertEquals(DataSource.toDataSource(StorageUtil.getAudioDirectory() + "Alafasy_64kbps/113/113000.mp3"),
                QuranTestSupport.source(player));
        play(QuranTestSupport.AYAH_MS);
        assertEquals(0, ayah());
        play(QuranTestSupport.AYAH_MS);
        assertEquals(1, ayah());

        // the last ayah ends: sura 114 follows, whose files are neither on disk nor to be had
        play(11 * QuranTestSupport.AYAH_MS);
        assertEquals(114, player.getCurrentTrack().getSurahNumber());
        // The title and the toast show that the switch to 114 happens even though nothing can be
        // played for it.
        assertEquals("114.An-Nas", ((TextView) read.findViewById(R.id.suraTitleTranslation)).getText().toString());
        assertEquals("The recitation cannot be played: no network and no file on the device",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistEndsFollowTheCycleSetting() throws Exception {
        // Sura 1 plays from disk with ayahs 1 to 7; going back from the first track stays on ayah
        // 1.
        playFromDisk(1, 1, 2, 3, 4, 5, 6, 7);
        player.playPreviousTrack();
        play(10);
        assertEquals(1, ayah());

        // With cycle 1, the end of the seventh playlist entry wraps round to ayah 1; with cycle 0,
        // the same end stops the player instead.
        QuranPrefs.getInstance(app).setCycle(1);
        player.playTrack(player.getPlaylist().get(6));
        play(QuranTestSupport.AYAH_MS + 10);
        assertEquals(1, ayah());

        QuranPrefs.getInstance(app).setCycle(0);
        player.playTrack(player.getPlaylist().get(6));
        play(QuranTestSupport.AYAH_MS + 10);
        assertEquals(MediaPlayerManager.PlayState.STOP, player.playState);
        assertFalse(player.isPlaying());

        // filterNewTracks is given the names already present. The result keeps sura 1's ayah order
        // and leaves out 001001 and 001003, although neither name given for 001003 is a bare
        // 001003.mp3.
        ArrayList<DownloadItem> missing = MediaPlayerManager.filterNewTracks(
                BookmarkStore.getInstance().getAyahs(1), new String[]{"001001.mp3", "x/001003.mp3", "001003.mp3.tmp"}, 1);
        StringBuilder names = new StringBuilder();
        for (DownloadItem item : missing) {
            names.append(item.getName()).append(' ');
        }
        assertEquals("001002.mp3 001004.mp3 001005.mp3 001006.mp3 001007.mp3 ", names.toString());
    }

    @Test
    public void theNotificationShowsTheAyahAndDrivesThePlayer() throws Exception {
        playFromDisk(1, 1, 2, 3, 4, 5, 6, 7);
        // Notification 1000 shows the sura title with its number and the current ayah.
        assertEquals("Al-Fatihah (1)", ((TextView) QuranTestSupport.notification(app, 1000).findViewById(R.id.quran_title)).getText().toString());
        assertEquals("Ayah 1", ((TextView) QuranTestSupport.notification(app, 1000).findViewById(R.id.quran_ayah)).getText().toString());

        // Play pauses and resumes from the notification, and next moves to ayah 2 and refreshes
        // the ayah text.
        QuranTestSupport.tap(app, 1000, R.id.quran_play);
        assertFalse(player.isPlaying());
        QuranTestSupport.tap(app, 1000, R.id.quran_play);
        assertTrue(player.isPlaying());
        QuranTestSupport.tap(app, 1000, R.id.quran_next);
        assertEquals(2, ayah());
        assertEquals("Ayah 2", ((TextView) QuranTestSupport.notification(app, 1000).findViewById(R.id.quran_ayah)).getText().toString());

        Notification shown = QuranTestSupport.notifications(app).getNotification(1000);
        // The content intent reopens ReadActivity with the notification action and the ayah now
        // playing as ayaId.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_notification_quran", open.getAction());
        assertEquals(2, open.getIntExtra("ayaId", 0));

        // Close stops the player and removes notification 1000.
        QuranTestSupport.tap(app, 1000, R.id.quran_close);
        assertFalse(player.isPlaying());
        assertNull(QuranTestSupport.notification(app, 1000));
    }

    @Test
    public void aReciterChangeWhilePlayingIsConfirmedAndStopsThePlayer() throws Exception {
        playFromDisk(1, 1);
        assertTrue(player.isPlaying());

        // The grid lists 9 reciters with the first ticked; picking the third while playing only
        // opens a confirmation, and the player keeps going until it is accepted.
        QuranAudioSettingActivity reciters = Robolectric.buildActivity(QuranAudioSettingActivity.class).setup().get();
        GridView grid = reciters.findViewById(R.id.grid_reciters);
        assertEquals(9, grid.getCount());
        assertEquals("Mishary Alafasy", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_reciter_name)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // Accepting stores reader 2, keeps 0 as the last reader and stops playback.
        QuranPrefs prefs = QuranPrefs.getInstance(app);
        assertEquals(2, prefs.getAudioReader());
        assertEquals(0, prefs.getAudioReaderLast());
        assertFalse(player.isPlaying());

        // With the player stopped, picking the fifth reciter takes effect at once with no dialog
        // to accept, and 2 becomes the last reader.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(4, prefs.getAudioReader());
        assertEquals(2, prefs.getAudioReaderLast());
    }

    @Test
    public void theTickerCannotBeRedirected() {
        // Ticker notification 1001 must carry an immutable PendingIntent as its content intent.
        NotificationHelper.getInstance(app).showTickerNotification(R.drawable.quran_notification_icon, "Al-Fatihah");
        assertTrue(shadowOf(QuranTestSupport.notifications(app).getNotification(1001).contentIntent).isImmutable());
    }

    @Test
    public void aPlayerMadeAfterAStopKeepsTheDeviceAwakeAndADestroyedServiceHearsNoCalls() {
        // The service is stopped before playQuran, so the player used here is made after the stop;
        // the latest wake lock must carry the MediaPlayer class name, the tag that
        // MediaPlayer.setWakeMode gives its lock.
        ServiceController<MediaPlayService> controller = Robolectric.buildService(MediaPlayService.class).create();
        controller.get().stop();
        controller.get().playQuran(StorageUtil.getAudioDirectory() + "001001.mp3", 1);
        assertEquals(MediaPlayer.class.getName(), shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // After destroy, the service's phone state listener must be registered for no events.
        controller.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }
}
