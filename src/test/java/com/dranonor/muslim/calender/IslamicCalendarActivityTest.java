/*
 * Robolectric tests of the Hijri calendar screen, with Mecca saved as the place. The screen opens
 * on today's Hijri month, and tapping an event row moves the grid to that event's month and marks
 * its day. The next and previous buttons cross the year end, and the saved hijri_adjustment
 * preference shifts both which day counts as today and the Gregorian date shown for each Hijri
 * day. Expected values come from Joda-Time's IslamicChronology in the Asia/Riyadh zone on the day
 * the tests run. The helpers read the grid through its adapter: positions 0 to 6 hold the weekday
 * names, and a cell whose item id is 1 holds a day of the shown month.
 */
package com.dranonor.muslim.calender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.pray.PrayTestSupport;
import com.dranonor.muslim.pray.PrayerTimes;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Hijri month grid of the place saved (Mecca), on the day the test runs. */
@RunWith(RobolectricTestRunner.class)
public class IslamicCalendarActivityTest {
    /**
     * Hijri dates are taken in Saudi Arabia's zone so that "today" matches the saved place rather
     * than the machine's own zone.
     */
    private static final IslamicChronology HIJRI = IslamicChronology.getInstance(DateTimeZone.forID("Asia/Riyadh"));

    private IslamicCalendarActivity screen;

    @Before
    public void setUp() throws Exception {
        // The place is saved in setUp, before any test calls open() to build the screen.
        PrayTestSupport.start(RuntimeEnvironment.getApplication());
        PrayerTimes.getInstance(RuntimeEnvironment.getApplication()).setLocation(PrayTestSupport.mecca());
    }

    private void open() {
        screen = Robolectric.buildActivity(IslamicCalendarActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String gregorian(DateTime day) {
        // Converts a Hijri date to the Gregorian calendar in the same zone and formats it as
        // month/day/year, the form the screen shows in its Gregorian line.
        return day.withChronology(GregorianChronology.getInstance(day.getZone())).toString("MM/dd/yyyy");
    }

    /** The drawn cell of a day of the shown month. */
    private View cell(int day) {
        GridView grid = (GridView) screen.findViewById(R.id.calendarGrid);
        ListAdapter cells = grid.getAdapter();
        // Skips the seven weekday-name positions, then builds a fresh view for the first day cell
        // whose item equals the day number as a string. When no such day is shown it returns null,
        // so callers fail with a NullPointerException.
        for (int pos = 7; pos < cells.getCount(); pos++) {
            // Only cells with item id 1 are matched, so the same number in any other cell is
            // ignored.
            if (cells.getItemId(pos) == 1 && String.valueOf(day).equals(cells.getItem(pos))) {
                return cells.getView(pos, null, grid);
            }
        }
        return null;
    }

    private int dayColor(int day) {
        // The day label's text colour tells today apart: todaySelectedText for the selected today,
        // dayText for other days.
        return ((TextView) cell(day).findViewById(R.id.dayLabel)).getCurrentTextColor();
    }

    private void tapEvent(int index) {
        // The shadow's performItemClick runs the list's item click handling just as a user tap
        // would.
        shadowOf((ListView) screen.findViewById(R.id.eventList)).performItemClick(index);
    }

    @Test
    public void opensOnTodayAndAnEventJumpsToItsMarkedDay() {
        open();
        DateTime today = DateTime.now(HIJRI);
        // The title is month number/year followed by " AH".
        assertEquals(today.getMonthOfYear() + "/" + today.getYear() + " AH", text(R.id.monthTitle));
        assertEquals(gregorian(today), text(R.id.gregorianDate));
        assertEquals(screen.getResources().getColor(R.color.todaySelectedText), dayColor(today.getDayOfMonth()));
        // The list holds ten events. Row 4 falls on the 15th of month 8, row 5 on the 1st of month
        // 9, and row 8 in month 12, as the later tests rely on.
        assertEquals(10, ((ListView) screen.findViewById(R.id.eventList)).getAdapter().getCount());

        tapEvent(4);
        // Tapping row 4 must show month 8 of this Hijri year, with the Gregorian line giving the
        // date of day 15.
        DateTime midShaban = new DateTime(today.getYear(), 8, 15, 12, 0, HIJRI);
        assertEquals("8/" + today.getYear() + " AH", text(R.id.monthTitle));
        assertEquals(gregorian(midShaban), text(R.id.gregorianDate));
        // Only the event's own day carries a visible marker; the day before keeps an INVISIBLE
        // one.
        assertEquals(View.VISIBLE, cell(15).findViewById(R.id.eventMarker).getVisibility());
        assertEquals(View.INVISIBLE, cell(14).findViewById(R.id.eventMarker).getVisibility());
    }

    /** A day tapped on the cell where the next month's day 1 will sit is relabelled by that month. */
    @Test
    public void theNextMonthRelabelsTheCellTappedBefore() {
        open();
        // Finds a later month whose final day lies in the week column where the following month's
        // day 1 will sit, taps the cell at that position, and then moves on one month.
        GridView grid = (GridView) screen.findViewById(R.id.calendarGrid);
        ListAdapter cells = grid.getAdapter();
        DateTime today = DateTime.now(HIJRI);
        // month is advanced alongside each click so it always holds day 1 of the month shown.
        DateTime month = new DateTime(today.getYear(), today.getMonthOfYear(), 1, 12, 0, HIJRI);
        int next;
        do {
            screen.findViewById(R.id.nextMonth).performClick();
            month = month.plusMonths(1);
            int last = cells.getCount() - 1;
            // Scans back over trailing cells whose id is not 1 to reach the position of the
            // month's last day.
            while (cells.getItemId(last) != 1) {
                last--;
            }
            // The cell after the last day is position last + 1; taking it modulo 7 and adding 7
            // gives the same column in the first day row, which is where the next month's day 1
            // lands. For example, a last day at position 40 gives 7 + 41 % 7 = 13, the Saturday
            // column. The loop repeats until that cell is a real day of the current month.
            next = 7 + (last + 1) % 7;
        } while (cells.getItemId(next) != 1);
        grid.performItemClick(null, next, next);
        screen.findViewById(R.id.nextMonth).performClick();
        // month still holds day 1 of the tapped month, so one month later is day 1 of the month
        // now shown, which must become the selection.
        assertEquals(gregorian(month.plusMonths(1)), text(R.id.gregorianDate));
    }

    @Test
    public void dhuAlHijjahTurnsIntoTheNextYearsMuharram() {
        open();
        int year = DateTime.now(HIJRI).getYear();
        // Row 8 lies in month 12, so tapping it reaches the last month of this Hijri year.
        tapEvent(8);
        assertEquals("12/" + year + " AH", text(R.id.monthTitle));
        screen.findViewById(R.id.nextMonth).performClick();
        // The next button must roll month 12 into month 1 of the following year, and the previous
        // button must bring month 12 back.
        assertEquals("1/" + (year + 1) + " AH", text(R.id.monthTitle));
        DateTime muharram = new DateTime(year + 1, 1, 1, 12, 0, HIJRI);
        assertEquals(gregorian(muharram), text(R.id.gregorianDate));
        // Day 1 sits in its weekday's column (Sunday first) of the row after the weekday names.
        GridView grid = (GridView) screen.findViewById(R.id.calendarGrid);
        // Joda's getDayOfWeek numbers Monday 1 through Sunday 7, so % 7 maps Sunday to 0 and the
        // other days to 1–6, matching the Sunday-first columns. For example, a Wednesday (3) lands
        // at position 7 + 3 = 10.
        assertEquals("1", grid.getAdapter().getItem(7 + muharram.getDayOfWeek() % 7));
        // Day 1 of the new year's first month carries an event marker.
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.eventMarker).getVisibility());
        screen.findViewById(R.id.previousMonth).performClick();
        assertEquals("12/" + year + " AH", text(R.id.monthTitle));
    }

    /** Under each day offset, the first day of Ramadan keeps its Hijri day and moves its Gregorian one. */
    @Test
    public void eventsKeepTheirHijriDayUnderTheOffset() {
        int year = DateTime.now(HIJRI).getYear();
        DateTime ramadan = new DateTime(year, 9, 1, 12, 0, HIJRI);
        // Offsets -1, 0 and 1 are each saved as a string, and the screen is rebuilt after each
        // save.
        for (int offset = -1; offset <= 1; offset++) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("hijri_adjustment", String.valueOf(offset)).commit();
            open();
            ListView list = (ListView) screen.findViewById(R.id.eventList);
            View row = list.getAdapter().getView(5, null, list);
            // Row 5 shows Ramadan's first day as 9/1/year AH under every offset.
            assertEquals("9/1/" + year + " AH", ((TextView) row.findViewById(R.id.eventIslamicDate)).getText().toString());
            // The Gregorian date moves opposite to the offset: with offset 1, the event is shown
            // one Gregorian day earlier than the unadjusted chronology gives.
            assertEquals(gregorian(ramadan.minusDays(offset)),
                    ((TextView) row.findViewById(R.id.eventGregorianDate)).getText().toString());
            tapEvent(5);
            // After the tap, the marker stays on Hijri day 1 and not on day 2.
            assertEquals(View.VISIBLE, cell(1).findViewById(R.id.eventMarker).getVisibility());
            assertEquals(View.INVISIBLE, cell(2).findViewById(R.id.eventMarker).getVisibility());
        }
    }

    @Test
    public void theDayOffsetMovesToday() {
        DateTime today = DateTime.now(HIJRI);
        // An offset of +1 is used only before day 28, and -1 from then on, so today plus the
        // offset is still a day of the shown month.
        int offset = today.getDayOfMonth() < 28 ? 1 : -1;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hijri_adjustment", String.valueOf(offset)).commit();
        open();
        int selected = screen.getResources().getColor(R.color.todaySelectedText);
        // The selected colour moves to the adjusted day and the unadjusted day returns to plain
        // dayText, while the Gregorian line still shows the real date.
        assertEquals(selected, dayColor(today.getDayOfMonth() + offset));
        assertEquals(screen.getResources().getColor(R.color.dayText), dayColor(today.getDayOfMonth()));
        assertEquals(gregorian(today), text(R.id.gregorianDate));
    }
}
