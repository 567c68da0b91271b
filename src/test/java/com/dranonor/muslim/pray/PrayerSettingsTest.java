/*
 * Uses the same fixed 13:00 Mecca clock, and sets Mecca in setUp so the alarms exist before each
 * test. The first test picks an offset for Asr on the adjust screen, then checks the stored
 * string, the recomputed time, the moved alarm and the row's label. The second works through
 * SettingsActivity's dialogs for calculation method, high-latitude rule and time format, then
 * reset and the two Quran screens. Times are read back with formatTimes over forDate at NOW, so
 * they follow the preferences in force at that point.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.quran.QuranAudioSettingActivity;
import com.dranonor.muslim.settings.QuranTextAudioSettingActivity;
import com.dranonor.muslim.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** Offsets and settings change the times and move the alarms (13:00 in Mecca on 2026-12-16). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dranonor.muslim")
public class PrayerSettingsTest {
    private static final long NOW = PrayTestSupport.noon("Asia/Riyadh", 2026, 12, 16).getTime() + 3600000L;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        SystemClock.setCurrentTimeMillis(NOW);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PrayTestSupport.start(app);
        PrayerTimes.getInstance(app).setLocation(PrayTestSupport.mecca());
    }

    /**
     * Returns the trigger time of the prayer's alarm, or -1 when none carries that number.
     */
    private long alarm(int prayer) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("prayer_times", -1) == prayer) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    private List<String> today() {
        return PrayerTimes.formatTimes(PrayerTimes.forDate(app, new Date(NOW)).getTimeMillis());
    }

    /**
     * Clicks a row of the given list inside the most recently shown dialog.
     */
    private static void pick(int list, int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(list)).performItemClick(position);
    }

    @Test
    public void anOffsetShiftsItsPrayerAndItsAlarm() {
        long asr = alarm(4);
        AdjuestPrayTimesActivity screen = Robolectric.buildActivity(AdjuestPrayTimesActivity.class).setup().get();
        ListView prayers = (ListView) screen.findViewById(R.id.prayer_list);
        // Row 3 is the fourth prayer, Asr, whose offset is stored under prayer_times_adjust_4.
        shadowOf(prayers).performItemClick(3);
        // Position 65 of the offset list stores "5", five minutes, as the assertions below show.
        pick(R.id.offset_list, 65);
        assertEquals("5", prefs.getString("prayer_times_adjust_4", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 15:20 plus five minutes gives 15:25.
        assertEquals("15:25", today().get(3));
        // The alarm moves by 5 * 60,000 = 300,000 ms.
        assertEquals(asr + 5 * 60000L, alarm(4));
        // The looper is idled so the list rebinds its rows with the new offset.
        ShadowLooper.idleMainLooper();
        assertEquals("5 min", ((TextView) prayers.getChildAt(3).findViewById(R.id.prayer_offset)).getText().toString());
    }

    @Test
    public void settingsDialogsTickSaveAndUpdateTheTimes() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.settings_calculation_method).performClick();
        // Position 4 stores method 4, which moves the sixth time from 18:56 to 19:11.
        pick(R.id.dialog_list_view, 4);
        assertEquals(4, prefs.getInt("prayer_times_calculation", -1));
        assertEquals("19:11", today().get(5));
        // The sixth prayer's alarm follows the new time straight away.
        assertEquals(PrayerTimes.forDate(app, new Date(NOW)).getTimeMillis().get(5), (Long) alarm(6));

        // Stored value 2 shows as option_check_3; rows and checks are numbered one above the
        // stored value, so option_row_2 stores 1.
        prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 2).commit();
        screen.findViewById(R.id.settings_higher_latitude).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.option_check_3)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.option_check_1)).isChecked());
        dialog.findViewById(R.id.option_row_2).performClick();
        assertEquals(1, prefs.getInt("prayer_times_higher_latitude_adjustment", -1));

        screen.findViewById(R.id.settings_time_format).performClick();
        // option_row_2 switches to the 12-hour format, so 19:11 reads 7:11 PM; toUpperCase makes
        // the check ignore the case of the PM marker.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_row_2).performClick();
        assertEquals("12-hour", ((TextView) screen.findViewById(R.id.time_format_value)).getText().toString());
        assertEquals("7:11 PM", today().get(5).toUpperCase());

        screen.findViewById(R.id.settings_reset).performClick();
        assertEquals(app.getString(R.string.reset_done), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.settings_quran_text_audio).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so the two checks see
        // one launch each.
        assertEquals(QuranTextAudioSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.settings_quran_audio).performClick();
        assertEquals(QuranAudioSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
