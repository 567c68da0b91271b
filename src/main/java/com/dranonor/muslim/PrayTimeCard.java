/*
 * Fills a card with today's Gregorian and Hijri dates, the weekday, the location name and the
 * current prayer state, then keeps a countdown and a progress bar ticking once per second.
 * updateViews loads today's, the next day's and the previous day's prayer times into shared lists.
 * It then calls scheduleUpdate, which asks PrayerTimes.getPrayStatus for a state code, shows
 * either a countdown or a current-prayer label, and posts that code to the ticker Handler. Each
 * tick checks whether its state still holds: if so it calls updateProgress and reposts itself
 * after one second, otherwise it goes back to scheduleUpdate. updateViews must succeed before any
 * tick runs, since the handler reads the lists it fills, and stop cancels every pending tick.
 */
package com.dranonor.muslim;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranonor.muslim.pray.PrayActivity;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.view.PrayTimeProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements OnClickListener itself so the constructor can register this one object on both link
 * views, and onClick tells them apart by view id.
 */
public final class PrayTimeCard implements View.OnClickListener {
    private SharedPreferences preferences;
    private Context context;
    private View container;
    private TextView gregorianDateView;
    private TextView weekdayView;
    private TextView hijriDateView;
    private TextView currentPrayView;
    private TextView remainingView;
    private TextView locationView;
    private PrayTimeProgressBar progressBar;
    private TextView prayNameView;
    private TextView progressLabelView;
    /**
     * Today's prayer times in epoch milliseconds, read by index 0 to 5 in the ticker and in
     * updateProgress; updateViews replaces the list rather than filling it.
     */
    private ArrayList<Long> timeMillis;
    private ArrayList<String> timeLabels;
    private PrayerTimes prayTimes;
    /**
     * Next day's times; only entry 0 is read, and one hour before it marks the end of state 6.
     */
    private ArrayList<Long> nextDayTimeMillis;
    /**
     * Previous day's times; only entry 5 is read, as the start of the bar in state 0.
     */
    private ArrayList<Long> previousDayTimeMillis;
    /**
     * Set to true on each updateViews, so the first progress update after a refresh starts the bar
     * animation while later ticks only set the value.
     */
    private boolean firstProgress = true;
    // Re-checks the current state once per second; when it no longer holds, the state is computed again
    private Handler ticker = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so this runs on the UI thread and can
            // change the views directly.
            final long now = System.currentTimeMillis();
            // msg.what is the state code from getPrayStatus. Each case either keeps its state,
            // updating progress and reposting itself one second later, or calls scheduleUpdate to
            // choose a new state. Removing the code before each repost keeps at most one pending
            // tick per code.
            switch (msg.what) {
                case 0:
                    final Calendar hourBeforeFajr = Calendar.getInstance();
                    hourBeforeFajr.setTimeInMillis(timeMillis.get(0));
                    hourBeforeFajr.add(Calendar.HOUR_OF_DAY, -1);
                    // State 0 lasts until one hour before today's entry 0, where state 11 would
                    // begin.
                    if (now < hourBeforeFajr.getTimeInMillis()) {
                        updateProgress(0);
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        scheduleUpdate();
                    }
                    break;
                case 1:
                    // States 1, 2, 3 and 5 end as soon as the clock passes the entry with the same
                    // index.
                    if (now > timeMillis.get(1)) {
                        scheduleUpdate();
                    } else {
                        updateProgress(1);
                        removeMessages(1);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    if (now > timeMillis.get(2)) {
                        scheduleUpdate();
                    } else {
                        updateProgress(2);
                        removeMessages(2);
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 3:
                    if (now > timeMillis.get(3)) {
                        scheduleUpdate();
                    } else {
                        updateProgress(3);
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 4:
                    final Calendar maghribSoon = Calendar.getInstance();
                    maghribSoon.setTimeInMillis(timeMillis.get(4));
                    maghribSoon.add(Calendar.MINUTE, -15);
                    // State 4 ends 15 minutes before entry 4, where state 10 takes over.
                    if (now > maghribSoon.getTimeInMillis()) {
                        scheduleUpdate();
                    } else {
                        updateProgress(4);
                        removeMessages(4);
                        sendEmptyMessageDelayed(4, 1000);
                    }
                    break;
                case 5:
                    if (now > timeMillis.get(5)) {
                        scheduleUpdate();
                    } else {
                        updateProgress(5);
                        removeMessages(5);
                        sendEmptyMessageDelayed(5, 1000);
                    }
                    break;
                case 6:
                    final Calendar hourBeforeNextFajr = Calendar.getInstance();
                    hourBeforeNextFajr.setTimeInMillis(nextDayTimeMillis.get(0));
                    hourBeforeNextFajr.add(Calendar.HOUR_OF_DAY, -1);
                    // State 6 covers the time after today's entry 5 up to one hour before the next
                    // day's entry 0.
                    if (now > timeMillis.get(5)
                            && nextDayTimeMillis != null && nextDayTimeMillis.size() > 0
                            && now < hourBeforeNextFajr.getTimeInMillis()) {
                        updateProgress(6);
                        removeMessages(6);
                        sendEmptyMessageDelayed(6, 1000);
                    } else {
                        scheduleUpdate();
                    }
                    break;
                case 10:
                    final Calendar maghribSoonStart = Calendar.getInstance();
                    maghribSoonStart.setTimeInMillis(timeMillis.get(4));
                    maghribSoonStart.add(Calendar.MINUTE, -15);
                    // State 10 is the 15-minute window just before entry 4; with entry 4 at 18:00
                    // it runs from 17:45 to 18:00.
                    if (now > maghribSoonStart.getTimeInMillis() && now < timeMillis.get(4)) {
                        updateProgress(10);
                        removeMessages(10);
                        sendEmptyMessageDelayed(10, 1000);
                    } else {
                        scheduleUpdate();
                    }
                    break;
                case 11:
                    final Calendar fajrHourStart = Calendar.getInstance();
                    fajrHourStart.setTimeInMillis(timeMillis.get(0));
                    fajrHourStart.add(Calendar.HOUR_OF_DAY, -1);
                    // State 11 is the hour just before today's entry 0.
                    if (now > fajrHourStart.getTimeInMillis() && now < timeMillis.get(0)) {
                        updateProgress(11);
                        removeMessages(11);
                        sendEmptyMessageDelayed(11, 1000);
                    } else {
                        scheduleUpdate();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up every view once from viewParent. Later methods use these views without null checks,
     * except setLocationClickListener.
     */
    public PrayTimeCard(Context context, View viewParent) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        container = viewParent.findViewById(R.id.pray_time_card);

        viewParent.findViewById(R.id.view_pray_times).setOnClickListener(this);
        viewParent.findViewById(R.id.view_calendar).setOnClickListener(this);

        weekdayView = (TextView) viewParent.findViewById(R.id.card_text_weekday);
        hijriDateView = (TextView) viewParent.findViewById(R.id.card_text_date_hijri);
        gregorianDateView = (TextView) viewParent.findViewById(R.id.card_text_date_greg);
        // On Jelly Bean and later the large status view is used, otherwise the smaller one;
        // whichever is chosen is made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            currentPrayView = (TextView) viewParent.findViewById(R.id.card_text_prays_status_large);
        } else {
            currentPrayView = (TextView) viewParent.findViewById(R.id.card_text_prays_status);
        }
        currentPrayView.setVisibility(View.VISIBLE);
        progressLabelView = (TextView) viewParent.findViewById(R.id.card_text_prays_status_msg);
        remainingView = (TextView) viewParent.findViewById(R.id.card_text_prays_remain);
        progressBar = (PrayTimeProgressBar) viewParent.findViewById(R.id.story_progress);
        locationView = (TextView) viewParent.findViewById(R.id.card_text_prays_locaion);
        prayNameView = (TextView) viewParent.findViewById(R.id.card_text_current_pray);
    }

    /**
     * Lets the owner react to taps on the location name; does nothing when the layout has no
     * location view.
     */
    public void setLocationClickListener(View.OnClickListener listener) {
        if (locationView != null) {
            locationView.setOnClickListener(listener);
        }
    }

    /**
     * Same result as updateViews: false when PrayerTimes has no data, true once the tick is
     * started.
     */
    public boolean refresh() {
        return updateViews();
    }

    // Stops the once-per-second tick; refresh starts it again.
    public void stop() {
        ticker.removeCallbacksAndMessages(null);
    }

    /**
     * Dates and the location are shown even without prayer data. In that case it returns false and
     * starts no tick.
     */
    public boolean updateViews() {
        final Date today = new Date();
        prayTimes = PrayerTimes.forDate(context, today);
        // set date logic
        gregorianDateView.setText(prayTimes.getGregorianDate());
        hijriDateView.setText(prayTimes.getHijriDate());
        weekdayView.setText(new SimpleDateFormat("EEEE").format(prayTimes.getDate()));
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        }

        // Uses the place name, falls back to the country name, and if both are empty shows the
        // location_not_set string.
        String locationName = preferences.getString("location_placename", "");
        if (TextUtils.isEmpty(locationName)) {
            locationName = preferences.getString("location_countryname", "");
        }

        if (!TextUtils.isEmpty(locationName)) {
            locationView.setText(locationName);
        } else {
            locationView.setText(this.context.getResources().getString(R.string.location_not_set));
        }

        if (!PrayerTimes.hasData(this.context)) {
            return false;
        }

        firstProgress = true;

        if (timeLabels == null) {
            timeLabels = new ArrayList<String>();
        }

        if (timeMillis == null) {
            timeMillis = new ArrayList<Long>();
        }

        timeLabels.clear();
        timeMillis.clear();

        // The labels are formatted from the same times, so label and time indexes line up.
        timeMillis = prayTimes.getTimeMillis();
        timeLabels = PrayerTimes.formatTimes(timeMillis);
        // The neighbouring days are loaded only when today has times, because states 0 and 6 read
        // them.
        if (timeMillis != null && timeMillis.size() != 0) {
            PrayerTimes nextDayPrayTimes = PrayerTimes.forNextDay(context);
            nextDayTimeMillis = nextDayPrayTimes.getTimeMillis();

            PrayerTimes previousDayPrayTimes = PrayerTimes.forPreviousDay(context);
            previousDayTimeMillis = previousDayPrayTimes.getTimeMillis();
        }

        // Picks the current state and starts the once-per-second tick.
        scheduleUpdate();
        return true;
    }

    /**
     * Shows the prayer that is now due. It hides the progress label, uses the pray-period colour,
     * names the prayer at prayIndex + 1 and shows the formatted time of entry prayIndex.
     */
    private void showPrayPeriod(int prayIndex) {
        progressLabelView.setVisibility(View.GONE);
        prayNameView.setTextColor(context.getResources().getColor(R.color.pray_period_text));
        currentPrayView.setTextColor(context.getResources().getColor(R.color.pray_period_text));
        prayNameView.setText(context.getResources().getString(R.string.current_pray_title));
        currentPrayView.setText(PrayerTimes.getPrayName(context, prayIndex + 1));
        if (timeLabels != null && timeLabels.size() > 0) {
            remainingView.setText(timeLabels.get(prayIndex));
        }
    }

    /**
     * Shows the upcoming prayer by the name at prayIndex, with no +1 offset unlike showPrayPeriod,
     * in the countdown colour with the progress label visible. updateProgress fills in the
     * remaining time.
     */
    private void showCountdown(int prayIndex) {
        progressLabelView.setVisibility(View.VISIBLE);
        prayNameView.setTextColor(context.getResources().getColor(R.color.countdown_text));
        currentPrayView.setTextColor(context.getResources().getColor(R.color.countdown_text));
        prayNameView.setText(context.getResources().getString(R.string.next_pray_title));
        currentPrayView.setText(PrayerTimes.getPrayName(context, prayIndex));
    }

    /**
     * Maps the state code to a display mode and a tick. A negative status changes nothing, so the
     * card and any pending ticks stay as they are.
     */
    private void scheduleUpdate() {
        final long now = System.currentTimeMillis();
        int status = PrayerTimes.getPrayStatus(timeMillis, nextDayTimeMillis, now);
        // All nine tick codes are cleared, so only the new state's tick runs.
        if (status >= 0) {
            ticker.removeMessages(1);
            ticker.removeMessages(2);
            ticker.removeMessages(3);
            ticker.removeMessages(4);
            ticker.removeMessages(5);
            ticker.removeMessages(6);
            ticker.removeMessages(0);
            ticker.removeMessages(10);
            ticker.removeMessages(11);
            switch (status) {
                // States 0 and 6 both count down to the name at index 6.
                case 0:
                    showCountdown(6);
                    ticker.sendEmptyMessage(0);
                    break;
                case 1:
                    showCountdown(1);
                    ticker.sendEmptyMessage(1);
                    break;
                // State 2 shows a current-prayer label, and updateProgress keeps the bar at 0 for
                // it.
                case 2:
                    showPrayPeriod(2);
                    ticker.sendEmptyMessage(2);
                    break;
                case 3:
                    showCountdown(3);
                    ticker.sendEmptyMessage(3);
                    break;
                case 4:
                    showCountdown(4);
                    ticker.sendEmptyMessage(4);
                    break;
                case 5:
                    showCountdown(5);
                    ticker.sendEmptyMessage(5);
                    break;
                case 6:
                    showCountdown(6);
                    ticker.sendEmptyMessage(6);
                    break;
                // States 10 and 11 show entries 4 and 0 as the current prayer.
                case 10:
                    showPrayPeriod(4);
                    ticker.sendEmptyMessage(10);
                    break;
                case 11:
                    showPrayPeriod(0);
                    ticker.sendEmptyMessage(11);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.view_pray_times) {
            context.startActivity(new Intent(context, PrayActivity.class));
        } else if (id == R.id.view_calendar) {
            // The calendar screen is opened by action name, and setPackage limits resolution to
            // activities in this app's package.
            Intent intent = new Intent("com.dranonor.muslim.calendar.ACTION_ISLAMIC_CALENDAR_ACTIVITY");
            intent.setPackage(MuslimApp.getInstance().getPackageName());
            context.startActivity(intent);
        }
    }

    // Updates the progress bar and the remaining time for the given state
    private void updateProgress(int index) {
        // Chooses a start and an end for the bar. State 6 runs from entry 5 to an hour before the
        // next day's entry 0. State 0 runs from the previous day's entry 5 to an hour before
        // today's entry 0. State 4 runs from entry 3 to 15 minutes before entry 4, and other
        // states run from the previous entry to their own. States 10 and 11 keep both at 0, so
        // their bar is cleared.
        final long now = System.currentTimeMillis();
        long startTime = 0;
        long endTime = 0;
        if (index == 6) {
            final Calendar hourBeforeNextFajr = Calendar.getInstance();
            hourBeforeNextFajr.setTimeInMillis(nextDayTimeMillis.get(0));
            hourBeforeNextFajr.add(Calendar.HOUR_OF_DAY, -1);
            if (now > timeMillis.get(5)
                    && nextDayTimeMillis != null && nextDayTimeMillis.size() > 0
                    && now < hourBeforeNextFajr.getTimeInMillis()) {
                startTime = timeMillis.get(index - 1);
                endTime = hourBeforeNextFajr.getTimeInMillis();
            }
        } else if (index == 0) {
            final Calendar hourBeforeFajr = Calendar.getInstance();
            hourBeforeFajr.setTimeInMillis(timeMillis.get(0));
            hourBeforeFajr.add(Calendar.HOUR_OF_DAY, -1);
            startTime = previousDayTimeMillis.get(5);
            endTime = hourBeforeFajr.getTimeInMillis();
        } else if (index != 10 && index != 11) {
            if (index == 4) {
                startTime = timeMillis.get(3);

                final Calendar maghribSoon = Calendar.getInstance();
                maghribSoon.setTimeInMillis(timeMillis.get(4));
                maghribSoon.add(Calendar.MINUTE, -15);
                endTime = maghribSoon.getTimeInMillis();
            } else {
                startTime = timeMillis.get(index - 1);
                endTime = timeMillis.get(index);
            }
        }

        long total = endTime - startTime;
        long remaining = endTime - now;

        // A zero-length span, an end already passed, or state 2 clears the bar instead of filling
        // it.
        if (total > 0 && remaining > 0 && index != 2) {
            // The bar shows the share of time still remaining. With a 2-hour span (7,200,000 ms)
            // and 30 minutes (1,800,000 ms) left, 100 × 1,800,000 / 7,200,000 = 25. A result of 0
            // is raised to 1, so a running countdown never shows an empty bar.
            int percentage = (int) (100L * remaining / (int) total);
            if (percentage <= 0) {
                percentage = 1;
            }

            progressBar.stopAnimation();
            progressBar.setProgress(percentage);

            // The remaining milliseconds are formatted as a time of day in GMT so no zone offset
            // is added; 1,800,000 ms gives -0:30:00.
            SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            remainingView.setText("-" + dateFormat.format(new Date(remaining)));
            // Only the first update after updateViews starts the animation from this percentage.
            if (firstProgress) {
                firstProgress = false;
                progressBar.startAnimation(percentage);
            }
        } else {
            progressBar.stopAnimation();
            progressBar.setProgress(0);
        }
    }
}
