/*
 * Pins the clock to 13:00 Mecca time on 2026-12-16 and sets Mecca as the location, which leaves
 * six alarms scheduled. Each alarm's saved intent is then handed to PrayerTimeNotificationReceiver
 * by hand. A fired alarm posts notification 2000, whose view shows the prayer's name and time, and
 * plays the sound chosen under prayer_times_alarmid_v2N. The media service's remove command stops
 * that sound and cancels the notification. Boot and time-change broadcasts rebuild the alarms from
 * whatever the clock reads at that moment. instrumentedPackages makes the app's own classes read
 * SystemClock's fixed time.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.receiver.TimeChangeReceiver;
import com.dranonor.muslim.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The alarm path on a fixed clock: 13:00 on 2026-12-16 in Mecca, between Dhuhr (12:16) and Asr
 * (15:20). The app's own classes read that clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dranonor.muslim")
public class PrayerAlarmTest {
    /**
     * Noon plus 3,600,000 ms is 13:00 in Asia/Riyadh, after Dhuhr at 12:16 and before Asr at
     * 15:20.
     */
    private static final long NOW = PrayTestSupport.noon("Asia/Riyadh", 2026, 12, 16).getTime() + 3600000L;

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The clock is set before start so that every time computed afterwards uses the fixed
        // moment.
        SystemClock.setCurrentTimeMillis(NOW);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PrayTestSupport.start(app);
    }

    /**
     * Finds the alarm whose intent carries this number in prayer_times; returns null when none
     * matches, and callers that use the result then throw.
     */
    private ScheduledAlarm alarm(int prayer) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("prayer_times", -1) == prayer) {
                return alarm;
            }
        }
        return null;
    }

    private List<Long> day(int offset) {
        // offset is in days of 86,400,000 ms, so offset 1 gives the times of 2026-12-17.
        return PrayerTimes.forDate(app, new java.util.Date(NOW + offset * 86400000L)).getTimeMillis();
    }

    /** Delivers a prayer's alarm to its receiver, as the system does when it goes off. */
    private void deliver(int prayer) throws InterruptedException {
        new PrayerTimeNotificationReceiver().onReceive(app, shadowOf(alarm(prayer).operation).getSavedIntent());
        // Five idle rounds let the receiver's posted work put up the notification and start the
        // player.
        PrayTestSupport.idle(5);
    }

    /** Fires a prayer's alarm and returns the texts of the prayer notification it posts. */
    private String fire(int prayer) throws InterruptedException {
        deliver(prayer);
        // 2000 is the notification id under which the prayer notification is posted.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
        // The RemoteViews are inflated into a throwaway FrameLayout so their TextViews can be
        // read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.prayer_title)).getText() + " " + ((TextView) view.findViewById(R.id.prayer_time)).getText();
    }

    @Test
    public void sixAlarmsAtTheNextTimesAndAFiredOneNotifiesAndPlaysTheChosenSound() throws Exception {
        PrayerTimes.getInstance(app).setLocation(PrayTestSupport.mecca());
        assertEquals(6, alarms.getScheduledAlarms().size());
        List<Long> today = day(0), tomorrow = day(1);
        // Prayer numbers run from 1 to 6, and prayer n's time is at index n - 1 of each day's
        // list.
        for (int prayer = 1; prayer <= 6; prayer++) {
            // Fajr, Sunrise and Dhuhr have passed: theirs are tomorrow's.
            long expected = prayer <= 3 ? tomorrow.get(prayer - 1) : today.get(prayer - 1);
            assertEquals(expected, alarm(prayer).getTriggerAtMs());
        }

        // The clock is moved to Asr's moment, as when that alarm really fires.
        SystemClock.setCurrentTimeMillis(today.get(3));
        assertEquals("Asr 15:20", fire(4));
        // With no choice stored, Asr plays the default notification ringtone.
        assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                shadowOf(PrayTestSupport.player).getDataSource());
        assertTrue(PrayTestSupport.player.isPlaying());

        // The close button asks the media service to remove: the adhan stops, the notification goes.
        Intent close = new Intent(app, MediaPlayService.class).putExtra("intent_notification_operation__prayer_time", "remove");
        // startCommand delivers the close intent to a freshly created service.
        Robolectric.buildService(MediaPlayService.class, close).create().startCommand(0, 1);
        assertFalse(PrayTestSupport.player.isPlaying());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000));
    }

    @Test
    public void eachChoicePlaysItsSound() throws Exception {
        PrayerTimes.getInstance(app).setLocation(PrayTestSupport.mecca());
        // Sunrise is silent by default: no notification, no sound.
        deliver(2);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000));
        // A null URI for prayer 2 is what makes Sunrise silent.
        assertNull(AdhanManager.getInstance(app).getAdhanUri(2));

        // Choice 2 for prayer 5 plays the bundled adhan_madina resource.
        prefs.edit().putInt("prayer_times_alarmid_v25", 2).commit();
        fire(5);
        assertEquals(AdhanManager.getMadinaAdhanUri(), AdhanManager.getInstance(app).getAdhanUri(5));
        AssetFileDescriptor madina = app.getResources().openRawResourceFd(R.raw.adhan_madina);
        // start's file-descriptor transform turns each descriptor into text carrying its offset,
        // so the player's source and this freshly opened one compare equal.
        assertEquals(DataSource.toDataSource(madina.getFileDescriptor(), madina.getStartOffset(), madina.getLength()),
                shadowOf(PrayTestSupport.player).getDataSource());

        // A downloaded adhan plays from its file; once the file is gone the choice falls back.
        File file = new File(StorageUtil.getAudioDirectory() + "adhan/makkah.mp3");
        file.getParentFile().mkdirs();
        // An empty file is enough here, because the player is only given its path.
        new FileOutputStream(file).close();
        prefs.edit().putInt("prayer_times_alarmid_v26", 3).commit();
        fire(6);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(PrayTestSupport.player).getDataSource());
        file.delete();
        // Once the file is deleted, resetAlarmSelection sets the choice for prayer 6 back to 1.
        AdhanManager.getInstance(app).resetAlarmSelection(6);
        assertEquals(1, prefs.getInt("prayer_times_alarmid_v26", -1));
    }

    @Test
    public void bootAndTimeChangeRearmTheAlarms() throws Exception {
        PrayerTimes.getInstance(app).setLocation(PrayTestSupport.mecca());
        List<Long> today = day(0), tomorrow = day(1);

        // reset clears every alarm, so the six counted next come from the boot broadcast alone;
        // the shadow is then fetched again.
        ShadowAlarmManager.reset();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new PrayerTimeNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(6, alarms.getScheduledAlarms().size());

        // The clock is set past Asr: its alarm moves to tomorrow.
        SystemClock.setCurrentTimeMillis(today.get(3) + 60000L);
        // The time-change receiver reschedules, and Asr has now passed, so its alarm moves to
        // tomorrow's Asr.
        new TimeChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals((long) tomorrow.get(3), alarm(4).getTriggerAtMs());
    }
}
