/*
 * Shows one day's six prayer times with the Hijri and Gregorian date and the chosen place, and
 * highlights the prayer period that is running now with a countdown bar. Each resume rebuilds the
 * screen for today through refreshToday, which loads the shown day's times plus next-day and
 * previous-day times into list fields. updateNextPrayer clears every highlight and pending tick,
 * then highlightNextPrayer asks getPrayStatus for the current state and posts that state's message
 * code to timeHandler. The handler re-posts that code once a second until its period ends, then
 * calls updateNextPrayer again, which closes the loop. onPause drops all pending ticks, so the
 * loop only runs while the screen is in front.
 */
package com.dranonor.muslim.pray;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MainActivity;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.qibla.LocationPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Acts as the click listener for all six rows, the two day-step buttons, the location bar and the
 * right action icon, and as the callback that reloads the screen when a place is chosen.
 */
public class PrayActivity extends BaseActivity implements View.OnClickListener, LocationPicker.OnLocationChosenListener {
    private SharedPreferences preferences;
    /**
     * Holds the date being shown; the day-step buttons move it with setDate, and each refreshToday
     * replaces it with a model for the current date.
     */
    private PrayerTimes prayerTimesModel;
    /**
     * Created on the first tap of the location bar and reused after that; it stays null until
     * then, which dispatchTouchEvent checks.
     */
    private LocationPicker locationPicker;
    private TextView hijriYearText;
    private TextView hijriMonthText;
    private TextView hijriDayText;
    private TextView weekdayText;
    private TextView dayOfMonthText;
    private TextView monthYearText;
    private TextView prayerName1;
    private TextView prayerName2;
    private TextView prayerName3;
    private TextView prayerName4;
    private TextView prayerName5;
    private TextView prayerName6;
    private TextView prayerTimeText1;
    private TextView prayerTimeText2;
    private TextView prayerTimeText3;
    private TextView prayerTimeText4;
    private TextView prayerTimeText5;
    private TextView prayerTimeText6;
    private ImageView prayerIcon1;
    private ImageView prayerIcon2;
    private ImageView prayerIcon3;
    private ImageView prayerIcon4;
    private ImageView prayerIcon5;
    private ImageView prayerIcon6;
    private ProgressBar prayerProgress1;
    private TextView prayerCountdown1;
    private ProgressBar prayerProgress2;
    private TextView prayerCountdown2;
    private ProgressBar prayerProgress3;
    private TextView prayerCountdown3;
    private ProgressBar prayerProgress4;
    private TextView prayerCountdown4;
    private ProgressBar prayerProgress5;
    private TextView prayerCountdown5;
    private ProgressBar prayerProgress6;
    private TextView prayerCountdown6;
    private RelativeLayout prayerRow1;
    private RelativeLayout prayerRow2;
    private RelativeLayout prayerRow3;
    private RelativeLayout prayerRow4;
    private RelativeLayout prayerRow5;
    private RelativeLayout prayerRow6;
    /**
     * Display strings built by PrayerTimes.formatTimes from prayerTimes, with list index 0 shown
     * in row 1 and index 5 in row 6.
     */
    private ArrayList<String> prayerTimeLabels;
    /**
     * Millisecond timestamps of the shown day's six times, in row order; every handler case and
     * every progress window reads from this list.
     */
    private ArrayList<Long> prayerTimes;
    /**
     * Next-day times from PrayerTimes.forNextDay; only element 0 is read, as the end of the last
     * row's second waiting window.
     */
    private ArrayList<Long> secondaryTimes1;
    /**
     * Also filled from PrayerTimes.forNextDay; element 0, less one hour, ends the last row's first
     * window and its progress bar.
     */
    private ArrayList<Long> secondaryTimes2;
    /**
     * Previous-day times; only element 5 is read, as the start of the progress window for index 0.
     */
    private ArrayList<Long> previousDayTimes;
    private TextView locationText;
    // Each message re-posts itself every second while its period lasts, then the highlight is recomputed.
    private Handler timeHandler = new Handler() {
        // Runs on the thread that built the activity, so the views it touches are updated on the
        // UI thread.
        @Override
        public final void handleMessage(Message message) {
            // One clock reading per tick, so every comparison in a case uses the same instant.
            long now = System.currentTimeMillis();
            Calendar limit;
            // Codes 1 to 6 match rows 1 to 6. Code 0 waits for the hour before the first time.
            // Code 10 covers the 15 minutes before the fifth time, and code 11 covers the hour
            // before the first time.
            switch(message.what) {
                // Keeps ticking while now is more than an hour before the first time. For example,
                // with a first time of 05:00 the tick stops at 04:00, when updateNextPrayer moves
                // to the next state.
                case 0:
                    limit = Calendar.getInstance();
                    limit.setTimeInMillis((prayerTimes.get(0)).longValue());
                    limit.add(Calendar.HOUR_OF_DAY, -1);
                    if(now < limit.getTimeInMillis()) {
                        // Removing the code before re-sending leaves at most one pending message
                        // per code, even if a tick was also posted from elsewhere.
                        timeHandler.removeMessages(0);
                        timeHandler.sendEmptyMessageDelayed(0, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                case 1:
                    // The end time is inclusive, so at exactly the prayer time the bar still
                    // updates, and the next tick moves on.
                    if(now <= ((prayerTimes.get(1)).longValue())) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress1, prayerCountdown1, 1);
                        timeHandler.removeMessages(1);
                        timeHandler.sendEmptyMessageDelayed(1, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                case 2:
                    if(now <= ((prayerTimes.get(2)).longValue())) {
                        // Index 2 makes updatePrayerProgress hide row 2's bar and countdown, so
                        // this case only keeps the loop alive until the second time passes.
                        updatePrayerProgress(PrayActivity.this, prayerProgress2, prayerCountdown2, 2);
                        timeHandler.removeMessages(2);
                        timeHandler.sendEmptyMessageDelayed(2, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                case 3:
                    if(now <= ((prayerTimes.get(3)).longValue())) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress3, prayerCountdown3, 3);
                        timeHandler.removeMessages(3);
                        timeHandler.sendEmptyMessageDelayed(3, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                // The fourth row's period ends 15 minutes early. With a fifth time of 15:30, the
                // tick stops at 15:15, and those last 15 minutes belong to code 10.
                case 4:
                    limit = Calendar.getInstance();
                    limit.setTimeInMillis((prayerTimes.get(4)).longValue());
                    limit.add(Calendar.MINUTE, -15);
                    if(now <= limit.getTimeInMillis()) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress4, prayerCountdown4, 4);
                        timeHandler.removeMessages(4);
                        timeHandler.sendEmptyMessageDelayed(4, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                case 5:
                    if(now <= ((prayerTimes.get(5)).longValue())) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress5, prayerCountdown5, 5);
                        timeHandler.removeMessages(5);
                        timeHandler.sendEmptyMessageDelayed(5, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                case 6:
                    limit = Calendar.getInstance();
                    limit.setTimeInMillis((secondaryTimes1.get(0)).longValue());
                    limit.add(Calendar.HOUR_OF_DAY, -1);
                    Calendar secondaryLimit = Calendar.getInstance();
                    secondaryLimit.setTimeInMillis((secondaryTimes2.get(0)).longValue());
                    secondaryLimit.add(Calendar.HOUR_OF_DAY, -1);
                    // First window: after the shown day's last time and up to one hour before
                    // secondaryTimes2[0]. With times of 20:00 and 05:00 next day, it runs from
                    // 20:00 to 04:00.
                    if(now > (prayerTimes.get(5)).longValue() && now < secondaryLimit.getTimeInMillis()) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress6, prayerCountdown6, 6);
                        timeHandler.removeMessages(6);
                        timeHandler.sendEmptyMessageDelayed(6, 1000L);
                        return;
                    }

                    // Second window: the open hour before secondaryTimes1[0], for example 04:00 to
                    // 05:00. Outside both windows the state is recomputed.
                    if(now < ((secondaryTimes1.get(0)).longValue()) && now > limit.getTimeInMillis()) {
                        updatePrayerProgress(PrayActivity.this, prayerProgress6, prayerCountdown6, 6);
                        timeHandler.removeMessages(6);
                        timeHandler.sendEmptyMessageDelayed(6, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                // Only keeps ticking inside the 15 minutes before the fifth time. No bar is drawn
                // here, because updatePrayerProgress hides bars for code 10.
                case 10:
                    limit = Calendar.getInstance();
                    limit.setTimeInMillis((prayerTimes.get(4)).longValue());
                    limit.add(Calendar.MINUTE, -15);
                    if(now > limit.getTimeInMillis() && now < ((prayerTimes.get(4)).longValue())) {
                        timeHandler.removeMessages(10);
                        timeHandler.sendEmptyMessageDelayed(10, 1000L);
                        return;
                    }

                    updateNextPrayer();
                    break;
                // Mirrors code 10 for the hour before the first time, again with no progress bar.
                case 11:
                    limit = Calendar.getInstance();
                    limit.setTimeInMillis((prayerTimes.get(0)).longValue());
                    limit.add(Calendar.HOUR_OF_DAY, -1);
                    if(now > limit.getTimeInMillis() && now < ((prayerTimes.get(0)).longValue())) {
                        timeHandler.removeMessages(11);
                        timeHandler.sendEmptyMessageDelayed(11, 1000L);
                        return;
                    }

                    updateNextPrayer();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only finds views and wires listeners here; times and texts are filled in onResume, so
        // every view field must be set before the first refreshToday.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_prayer_times);
        // Registered in the app's activity stack here and removed in onDestroy; onBackPressed
        // relies on that stack.
        MuslimApp.addActivity(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.setTitle(R.string.prayer_times);
        this.setupBackButton();
        this.hideLeftIcon();
        // Taps on this icon reach onClick, which opens the info dialog for action_button_right.
        this.setRightIcon(R.drawable.ic_gps_fixed_white_24dp, this);
        this.findViewById(R.id.prayertime_lock).setOnClickListener(this);
        this.findViewById(R.id.prayertime_music).setOnClickListener(this);
        this.prayerRow1 = (RelativeLayout)findViewById(R.id.prayertime_row1);
        this.prayerRow1.setOnClickListener(this);
        this.prayerRow2 = (RelativeLayout)findViewById(R.id.prayertime_row2);
        this.prayerRow2.setOnClickListener(this);
        this.prayerRow3 = (RelativeLayout)findViewById(R.id.prayertime_row3);
        this.prayerRow3.setOnClickListener(this);
        this.prayerRow4 = (RelativeLayout)findViewById(R.id.prayertime_row4);
        this.prayerRow4.setOnClickListener(this);
        this.prayerRow5 = (RelativeLayout)findViewById(R.id.prayertime_row5);
        this.prayerRow5.setOnClickListener(this);
        this.prayerRow6 = (RelativeLayout)findViewById(R.id.prayertime_row6);
        this.prayerRow6.setOnClickListener(this);
        this.findViewById(R.id.prayertime_location).setOnClickListener(this);
        this.locationText = (TextView)findViewById(R.id.prayertime_locationpoint);
        this.hijriYearText = (TextView)findViewById(R.id.prayertime_hijri_year);
        this.hijriMonthText = (TextView)findViewById(R.id.prayertime_hijri_month);
        this.hijriDayText = (TextView)findViewById(R.id.prayertime_hijri_day);
        this.weekdayText = (TextView)findViewById(R.id.prayertime_date_weekday);
        this.dayOfMonthText = (TextView)findViewById(R.id.prayertime_date_day);
        this.monthYearText = (TextView)findViewById(R.id.prayertime_date_month);
        this.prayerName1 = (TextView)findViewById(R.id.prayertime_name1);
        this.prayerName2 = (TextView)findViewById(R.id.prayertime_name2);
        this.prayerName3 = (TextView)findViewById(R.id.prayertime_name3);
        this.prayerName4 = (TextView)findViewById(R.id.prayertime_name4);
        this.prayerName5 = (TextView)findViewById(R.id.prayertime_name5);
        this.prayerName6 = (TextView)findViewById(R.id.prayertime_name6);
        this.prayerTimeText1 = (TextView)findViewById(R.id.prayertime_time1);
        this.prayerTimeText2 = (TextView)findViewById(R.id.prayertime_time2);
        this.prayerTimeText3 = (TextView)findViewById(R.id.prayertime_time3);
        this.prayerTimeText4 = (TextView)findViewById(R.id.prayertime_time4);
        this.prayerTimeText5 = (TextView)findViewById(R.id.prayertime_time5);
        this.prayerTimeText6 = (TextView)findViewById(R.id.prayertime_time6);
        this.prayerIcon1 = (ImageView)findViewById(R.id.prayertime_icon1);
        this.prayerIcon2 = (ImageView)findViewById(R.id.prayertime_icon2);
        this.prayerIcon3 = (ImageView)findViewById(R.id.prayertime_icon3);
        this.prayerIcon4 = (ImageView)findViewById(R.id.prayertime_icon4);
        this.prayerIcon5 = (ImageView)findViewById(R.id.prayertime_icon5);
        this.prayerIcon6 = (ImageView)findViewById(R.id.prayertime_icon6);
        this.prayerProgress1 = (ProgressBar)findViewById(R.id.prayertime_progress1);
        this.prayerCountdown1 = (TextView)findViewById(R.id.prayertime_countdown1);
        this.prayerProgress2 = (ProgressBar)findViewById(R.id.prayertime_progress2);
        this.prayerCountdown2 = (TextView)findViewById(R.id.prayertime_countdown2);
        this.prayerProgress3 = (ProgressBar)findViewById(R.id.prayertime_progress3);
        this.prayerCountdown3 = (TextView)findViewById(R.id.prayertime_countdown3);
        this.prayerProgress4 = (ProgressBar)findViewById(R.id.prayertime_progress4);
        this.prayerCountdown4 = (TextView)findViewById(R.id.prayertime_countdown4);
        this.prayerProgress5 = (ProgressBar)findViewById(R.id.prayertime_progress5);
        this.prayerCountdown5 = (TextView)findViewById(R.id.prayertime_countdown5);
        this.prayerProgress6 = (ProgressBar)findViewById(R.id.prayertime_progress6);
        this.prayerCountdown6 = (TextView)findViewById(R.id.prayertime_countdown6);
    }

    private void refreshToday() {
        // Always resets to the current date, so a day chosen with the step buttons is lost on the
        // next resume or location change.
        this.prayerTimesModel = PrayerTimes.forDate(this, new Date());
        String placeName = this.preferences.getString("location_placename", "");
        String countryName = this.preferences.getString("location_countryname", "");
        // Joins place and country with a bare comma, for example "Town,Land". If either is empty
        // the other is shown alone, and if both are empty a prompt to choose a location is shown.
        if(!TextUtils.isEmpty(placeName) && !TextUtils.isEmpty(countryName)) {
            this.locationText.setText(placeName + "," + countryName);
        } else if(!TextUtils.isEmpty(placeName)) {
            this.locationText.setText(placeName);
        } else if(!TextUtils.isEmpty(countryName)) {
            this.locationText.setText(countryName);
        } else {
            this.locationText.setText(this.getString(R.string.prayer_times_location_select));
        }

        this.updateDateTexts();
        // Without stored data, the rows are returned to their plain look and no tick is started,
        // so the time texts keep whatever they last showed.
        if(!PrayerTimes.hasData(this)) {
            this.resetRowLayouts();
            this.hideProgressBars();
            this.resetPrayerBackgrounds();
        } else {
            // loadPrayerTimes must run before the texts and updateNextPrayer, because both read
            // the lists it fills.
            this.loadPrayerTimes();
            this.prayerName1.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 1)));
            this.prayerName2.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 2)));
            this.prayerName3.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 3)));
            this.prayerName4.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 4)));
            this.prayerName5.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 5)));
            this.prayerName6.setText(this.getString(PrayerTimes.getPrayerNameRes(this, 6)));
            this.updatePrayerIcons();
            this.updatePrayerTimeTexts();
            this.updateNextPrayer();
        }
    }

    /**
     * Hides every bar and countdown; updatePrayerProgress shows the active one again on its next
     * tick.
     */
    private void hideProgressBars() {
        this.prayerProgress1.setVisibility(View.GONE);
        this.prayerCountdown1.setVisibility(View.GONE);
        this.prayerProgress2.setVisibility(View.GONE);
        this.prayerCountdown2.setVisibility(View.GONE);
        this.prayerProgress3.setVisibility(View.GONE);
        this.prayerCountdown3.setVisibility(View.GONE);
        this.prayerProgress4.setVisibility(View.GONE);
        this.prayerCountdown4.setVisibility(View.GONE);
        this.prayerProgress5.setVisibility(View.GONE);
        this.prayerCountdown5.setVisibility(View.GONE);
        this.prayerProgress6.setVisibility(View.GONE);
        this.prayerCountdown6.setVisibility(View.GONE);
    }

    /**
     * Fills the Hijri parts from the model and formats the Gregorian parts with the default
     * locale.
     */
    private void updateDateTexts() {
        Date date = this.prayerTimesModel.getDate();
        this.hijriDayText.setText(this.prayerTimesModel.getHijriDay());
        this.hijriMonthText.setText(this.prayerTimesModel.getHijriMonth());
        this.hijriYearText.setText(this.prayerTimesModel.getHijriYear());
        Calendar shownDay = Calendar.getInstance();
        shownDay.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Compares year and day-of-year rather than raw millis, so any time on the same calendar
        // day counts as today.
        if(today.get(Calendar.YEAR) == shownDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == shownDay.get(Calendar.DAY_OF_YEAR)) {
            this.weekdayText.setText(this.getString(R.string.prayer_times_date_today));
        } else if(tomorrow.get(Calendar.YEAR) == shownDay.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == shownDay.get(Calendar.DAY_OF_YEAR)) {
            this.weekdayText.setText(this.getString(R.string.prayer_times_date_tomorrow));
        } else {
            // Other days show the full weekday name, for example the "EEEE" pattern gives the
            // day's whole name in the default locale.
            this.weekdayText.setText((new SimpleDateFormat("EEEE")).format(date));
        }

        this.monthYearText.setText((new SimpleDateFormat("MM/yyyy")).format(date));
        this.dayOfMonthText.setText((new SimpleDateFormat("d")).format(date));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the ticking again.
        this.timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so the app's stack does not keep a finished screen.
        MuslimApp.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here also restarts the tick loop that onPause stopped.
        this.refreshToday();
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first. The extra step only applies when the screen was
        // opened from a prayer-time notification or the widget, which are the two actions checked
        // here.
        super.onBackPressed();
        String action = this.getIntent().getAction();
        if(action != null) {
            if(action.equals("action_notification_prayer_time") || action.equals("widget_prayertime")) {
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity is started before the tracked activities are finished, so the user
                // lands there instead of leaving the app.
                this.startActivity(intent);
                Stack<Activity> stack = MuslimApp.getActivityStack();
                if(stack != null && stack.size() > 0) {
                    MuslimApp.finishAllActivities();
                }
            }
        }

    }

    /**
     * Single place that recomputes the highlight. It first undoes every row height, bar and
     * background and cancels every tick code in use, so no stale state or duplicate loop survives.
     */
    private void updateNextPrayer() {
        this.resetRowLayouts();
        this.hideProgressBars();
        this.resetPrayerBackgrounds();
        this.timeHandler.removeMessages(1);
        this.timeHandler.removeMessages(2);
        this.timeHandler.removeMessages(3);
        this.timeHandler.removeMessages(4);
        this.timeHandler.removeMessages(5);
        this.timeHandler.removeMessages(6);
        this.timeHandler.removeMessages(0);
        this.timeHandler.removeMessages(10);
        this.timeHandler.removeMessages(11);
        // Highlights are shown only for today, or for yesterday during a short window after its
        // last time. Other days show the plain list.
        Calendar shownDay = Calendar.getInstance();
        shownDay.setTime(this.prayerTimesModel.getDate());
        Calendar today = Calendar.getInstance();
        if(today.get(Calendar.YEAR) == shownDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == shownDay.get(Calendar.DAY_OF_YEAR)) {
            this.highlightNextPrayer();
        }

        // Handles the late part of the night. When the shown day is yesterday, the last row's
        // period can still be running after midnight.
        Calendar dayAfterShown = Calendar.getInstance();
        dayAfterShown.setTime(this.prayerTimesModel.getDate());
        dayAfterShown.add(Calendar.DAY_OF_YEAR, 1);
        if(today.get(Calendar.YEAR) == dayAfterShown.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dayAfterShown.get(Calendar.DAY_OF_YEAR)) {
            if(this.secondaryTimes1 != null && this.secondaryTimes1.size() > 0) {
                Calendar hourBefore = Calendar.getInstance();
                hourBefore.setTimeInMillis((this.secondaryTimes1.get(0)).longValue());
                hourBefore.add(Calendar.HOUR_OF_DAY, -1);
                // Applies only while now is after the shown day's last time and before one hour
                // ahead of secondaryTimes1[0]. For example, with 20:00 and 05:00 the window is
                // 20:00 to 04:00.
                if(System.currentTimeMillis() > (this.prayerTimes.get(5)).longValue() && System.currentTimeMillis() < hourBefore.getTimeInMillis()) {
                    this.highlightNextPrayer();
                }
            }
        }

    }

    /**
     * getPrayStatus picks the state from the primary times and secondaryTimes2. A negative
     * result leaves every row plain and starts no tick.
     */
    private void highlightNextPrayer() {
        // MATCH_PARENT keeps the row at full width, so only its height changes to the
        // selected size.
        LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.prayer_times_height_selected));
        long now = System.currentTimeMillis();
        int currentIndex = PrayerTimes.getPrayStatus(this.prayerTimes, this.secondaryTimes2, now);
        if(currentIndex < 0) {
            return;
        } else {
            switch(currentIndex) {
                // State 0 enlarges no row; it only waits until the hour before the first time.
                case 0:
                    this.timeHandler.sendEmptyMessage(0);
                    return;
                case 1:
                    this.prayerRow1.setLayoutParams(selectedParams);
                    this.prayerTimeText1.setBackgroundResource(R.drawable.item_prayertime_bg_selected);
                    this.timeHandler.sendEmptyMessage(1);
                    return;
                // Row 2 is not enlarged or restyled, and its tick draws no bar, so only the loop
                // runs.
                case 2:
                    this.timeHandler.sendEmptyMessage(2);
                    return;
                case 3:
                    this.prayerRow3.setLayoutParams(selectedParams);
                    this.prayerTimeText3.setBackgroundResource(R.drawable.item_prayertime_bg_selected);
                    this.timeHandler.sendEmptyMessage(3);
                    return;
                case 4:
                    this.prayerRow4.setLayoutParams(selectedParams);
                    this.prayerTimeText4.setBackgroundResource(R.drawable.item_prayertime_bg_selected);
                    this.timeHandler.sendEmptyMessage(4);
                    return;
                case 5:
                    this.prayerRow5.setLayoutParams(selectedParams);
                    this.prayerTimeText5.setBackgroundResource(R.drawable.item_prayertime_bg_selected);
                    this.timeHandler.sendEmptyMessage(5);
                    return;
                case 6:
                    if(this.secondaryTimes1 != null && this.secondaryTimes1.size() > 0) {
                        Calendar hourBefore = Calendar.getInstance();
                        hourBefore.setTimeInMillis((this.secondaryTimes1.get(0)).longValue());
                        hourBefore.add(Calendar.HOUR_OF_DAY, -1);
                        // Row 6 is enlarged unless now falls in the open hour before
                        // secondaryTimes1[0]. With a value of 05:00, it stays plain only from just
                        // after 04:00 until just before 05:00.
                        if(System.currentTimeMillis() >= ((this.secondaryTimes1.get(0)).longValue()) || System.currentTimeMillis() <= hourBefore.getTimeInMillis()) {
                            this.prayerRow6.setLayoutParams(selectedParams);
                            this.prayerTimeText6.setBackgroundResource(R.drawable.item_prayertime_bg_selected);
                        }
                    }

                    // The tick for row 6 starts even when the row is not enlarged, because handler
                    // case 6 covers both windows.
                    this.timeHandler.sendEmptyMessage(6);
                    return;
                // Codes 10 and 11 only start their waiting ticks; no row changes size.
                case 10:
                    this.timeHandler.sendEmptyMessage(10);
                    return;
                case 11:
                    this.timeHandler.sendEmptyMessage(11);
                default:

            }
        }
    }

    /**
     * Gives each row's time text back its own background, which undoes the selected background set
     * by highlightNextPrayer.
     */
    private void resetPrayerBackgrounds() {
        this.prayerTimeText1.setBackgroundResource(R.drawable.prayertime_bg_1);
        this.prayerTimeText2.setBackgroundResource(R.drawable.prayertime_bg_2);
        this.prayerTimeText3.setBackgroundResource(R.drawable.prayertime_bg_3);
        this.prayerTimeText4.setBackgroundResource(R.drawable.prayertime_bg_4);
        this.prayerTimeText5.setBackgroundResource(R.drawable.prayertime_bg_5);
        this.prayerTimeText6.setBackgroundResource(R.drawable.prayertime_bg_6);
    }

    /**
     * All six rows share one params object at the normal height, which replaces any enlarged row.
     */
    private void resetRowLayouts() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.prayer_times_height));
        this.prayerRow1.setLayoutParams(rowParams);
        this.prayerRow2.setLayoutParams(rowParams);
        this.prayerRow3.setLayoutParams(rowParams);
        this.prayerRow4.setLayoutParams(rowParams);
        this.prayerRow5.setLayoutParams(rowParams);
        this.prayerRow6.setLayoutParams(rowParams);
    }

    /**
     * Sets each row's icon from its stored alarm choice: 0 means off, 1 means vibrate and any
     * value above 1 means an alarm sound. A negative value leaves the icon unchanged.
     */
    private void updatePrayerIcons() {
        for (int index=1;index < 7;index += 1) {
            // The alarm manager is called for each row before the preference is read, so the value
            // read is the one left after that call.
            AdhanManager.getInstance(this).resetAlarmSelection(index);
            // The key is the prefix with the row number appended, for example
            // "prayer_times_alarmid_v23" for row 3. A missing key counts as vibrate.
            final int alarmId = this.preferences.getInt("prayer_times_alarmid_v2" + index, 1);
            switch (index) {
                case 1:
                    if (alarmId == 0) {
                        this.prayerIcon1.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (alarmId == 1) {
                        this.prayerIcon1.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (alarmId > 1) {
                        this.prayerIcon1.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                case 2:
                    // Row 2 reads the same key again with a default of 0, so a missing value shows
                    // the off icon there, while the other rows show vibrate.
                    int defaultAlarmId = this.preferences.getInt("prayer_times_alarmid_v2" + index, 0);
                    if (defaultAlarmId == 0) {
                        this.prayerIcon2.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (defaultAlarmId == 1) {
                        this.prayerIcon2.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (defaultAlarmId > 1) {
                        this.prayerIcon2.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                case 3:
                    if (alarmId == 0) {
                        this.prayerIcon3.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (alarmId == 1) {
                        this.prayerIcon3.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (alarmId > 1) {
                        this.prayerIcon3.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                case 4:
                    if (alarmId == 0) {
                        this.prayerIcon4.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (alarmId == 1) {
                        this.prayerIcon4.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (alarmId > 1) {
                        this.prayerIcon4.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                case 5:
                    if (alarmId == 0) {
                        this.prayerIcon5.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (alarmId == 1) {
                        this.prayerIcon5.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (alarmId > 1) {
                        this.prayerIcon5.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                case 6:
                    if (alarmId == 0) {
                        this.prayerIcon6.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_off_selected);
                    }
                    if (alarmId == 1) {
                        this.prayerIcon6.setBackgroundResource(R.drawable.item_prayertime_icon_vibrate_selected);
                    }
                    if (alarmId > 1) {
                        this.prayerIcon6.setBackgroundResource(R.drawable.item_prayertime_icon_alarm_on_selected);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Expects six labels whenever the list is not empty. An empty or null list leaves the old
     * texts in place.
     */
    private void updatePrayerTimeTexts() {
        if(this.prayerTimeLabels != null && this.prayerTimeLabels.size() != 0) {
            this.prayerTimeText1.setText(this.prayerTimeLabels.get(0));
            this.prayerTimeText2.setText(this.prayerTimeLabels.get(1));
            this.prayerTimeText3.setText(this.prayerTimeLabels.get(2));
            this.prayerTimeText4.setText(this.prayerTimeLabels.get(3));
            this.prayerTimeText5.setText(this.prayerTimeLabels.get(4));
            this.prayerTimeText6.setText(this.prayerTimeLabels.get(5));
        }

    }

    /**
     * Fills every list the tick loop reads. It returns true only when the shown day produced at
     * least one time, and only then are the next-day and previous-day lists refreshed.
     */
    private boolean loadPrayerTimes() {
        boolean loaded = false;
        if(this.prayerTimeLabels == null) {
            this.prayerTimeLabels = new ArrayList<>();
        }

        if(this.prayerTimes == null) {
            this.prayerTimes = new ArrayList<>();
        }

        // The old lists are cleared and then replaced by new lists from the model and the
        // formatter, so the fields end up pointing at the new lists.
        this.prayerTimeLabels.clear();
        this.prayerTimes.clear();
        this.prayerTimes = this.prayerTimesModel.getTimeMillis();
        this.prayerTimeLabels = PrayerTimes.formatTimes(this.prayerTimes);
        if(this.prayerTimes != null && this.prayerTimes.size() != 0) {
            // Next-day and previous-day lists come from the model's static helpers, not from the
            // shown date, so stepping days does not move them.
            PrayerTimes model = PrayerTimes.forNextDay(this);
            this.secondaryTimes1 = model.getTimeMillis();
            model = PrayerTimes.forNextDay(this);
            this.secondaryTimes2 = model.getTimeMillis();
            model = PrayerTimes.forPreviousDay(this);
            this.previousDayTimes = model.getTimeMillis();
            loaded = true;
        }

        return loaded;
    }

    @Override
    public void onClick(View view) {
        // The two step buttons move the shown date by one day. The date texts always update, but
        // times and highlight reload only when stored data exists.
        int id = view.getId();
        Calendar calendar;
        // prayertime_lock moves the shown date one day forward.
        if(id == R.id.prayertime_lock) {
            calendar = Calendar.getInstance();
            calendar.setTime(this.prayerTimesModel.getDate());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            this.prayerTimesModel.setDate(calendar.getTime());
            this.updateDateTexts();
            if(PrayerTimes.hasData(this)) {
                this.loadPrayerTimes();
                this.updatePrayerTimeTexts();
                this.updateNextPrayer();
            }

        } else if(id == R.id.prayertime_music) {
            calendar = Calendar.getInstance();
            calendar.setTime(this.prayerTimesModel.getDate());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            this.prayerTimesModel.setDate(calendar.getTime());
            this.updateDateTexts();
            if(PrayerTimes.hasData(this)) {
                this.loadPrayerTimes();
                this.updatePrayerTimeTexts();
                this.updateNextPrayer();
            }

        } else if(id == R.id.prayertime_row1) {
            this.openPrayerAlarm(1);
        } else if(id == R.id.prayertime_row2) {
            this.openPrayerAlarm(2);
        } else if(id == R.id.prayertime_row3) {
            this.openPrayerAlarm(3);
        } else if(id == R.id.prayertime_row4) {
            this.openPrayerAlarm(4);
        } else if(id == R.id.prayertime_row5) {
            this.openPrayerAlarm(5);
        } else if(id == R.id.prayertime_row6) {
            this.openPrayerAlarm(6);
        } else if(id == R.id.prayertime_location) {
            // The picker is not shown while the activity is finishing, because a dialog shown then
            // has no live window.
            if(!this.isFinishing()) {
                if(this.locationPicker == null) {
                    this.locationPicker = new LocationPicker(this);
                    this.locationPicker.setOnLocationChosenListener(this);
                }

                this.locationPicker.show();
            }

        } else {
            // Any click not matched above is ignored unless it comes from the right action icon.
            if(id == R.id.action_button_right) {
                this.showInfoDialog();
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(this.locationPicker != null) {
            this.locationPicker.hideKeyboard(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Opens the alarm settings for one row, passing its number 1 to 6 as the int extra
     * "prayer_times_name". Nothing happens without stored data.
     */
    private void openPrayerAlarm(int prayerIndex) {
        if(PrayerTimes.hasData(this)) {
            Intent intent = new Intent();
            intent.putExtra("prayer_times_name", prayerIndex);
            intent.setClass(this, PrayTimesAlarmActivity.class);
            this.startActivity(intent);
        }

    }

    @Override
    public final void onLocationChosen(LocationBean bean) {
        this.refreshToday();
    }

    /**
     * Static, and reads the lists through the passed activity. It draws how much of the current
     * period is left as a percentage, with a countdown text, for row index 1 to 6 or for 0.
     */
    private static void updatePrayerProgress(PrayActivity activity, ProgressBar bar, TextView countdown, int index) {
        // Codes 2, 10 and 11 only hide this bar and countdown.
        if(index != 2 && index != 10 && index != 11) {
            long now = System.currentTimeMillis();
            bar.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.VISIBLE);
            long startMillis = 0L;
            long endMillis = 0L;
            Calendar limit;
            // For the last row the window runs from the shown day's last time to one hour before
            // secondaryTimes2[0]. Outside that window start and end stay 0, so the bar is shown
            // empty with no countdown.
            if(index == 6) {
                limit = Calendar.getInstance();
                limit.setTimeInMillis((activity.secondaryTimes2.get(0)).longValue());
                limit.add(Calendar.HOUR_OF_DAY, -1);
                if(now > (activity.prayerTimes.get(5)).longValue() && activity.secondaryTimes2 != null && activity.secondaryTimes2.size() > 0 && now < limit.getTimeInMillis()) {
                    startMillis = (activity.prayerTimes.get(index - 1)).longValue();
                    endMillis = limit.getTimeInMillis();
                }
            } else if(index == 0) {
                limit = Calendar.getInstance();
                limit.setTimeInMillis((activity.prayerTimes.get(0)).longValue());
                limit.add(Calendar.HOUR_OF_DAY, -1);
                startMillis = (activity.previousDayTimes.get(5)).longValue();
                endMillis = limit.getTimeInMillis();
            } else if(index == 4) {
                startMillis = (activity.prayerTimes.get(3)).longValue();
                limit = Calendar.getInstance();
                limit.setTimeInMillis((activity.prayerTimes.get(4)).longValue());
                limit.add(Calendar.MINUTE, -15);
                endMillis = limit.getTimeInMillis();
            } else {
                // Otherwise row k runs from time k-1 to time k. For example, row 1 runs from the
                // first to the second time.
                startMillis = (activity.prayerTimes.get(index - 1)).longValue();
                endMillis = (activity.prayerTimes.get(index)).longValue();
            }

            // An empty or reversed window, or one that has already ended, shows an empty bar and
            // leaves the countdown text as it was.
            long span = endMillis - startMillis;
            long remaining = endMillis - now;
            if(span <= 0L || remaining <= 0L) {
                bar.setMax(100);
                bar.setProgress(0);
                return;
            }

            // The bar shows the fraction left, so it shrinks over time. With a span of 3,600,000
            // ms and 900,000 ms left, the result is 90,000,000 / 3,600,000 = 25.
            int percent = (int)(remaining * 100L / (int)span);
            int progress = percent;
            // Integer division drops to 0 near the end; for example 30,000 ms left of 3,600,000
            // gives 0, which is shown as 1 so the bar stays visible.
            if(percent <= 0) {
                progress = 1;
            }

            bar.setMax(100);
            bar.setProgress(progress);
            // The remaining millis are formatted as a time of day in GMT, so the duration shows
            // without any zone offset. For example, 900,000 ms becomes "-0:15:00".
            SimpleDateFormat format = new SimpleDateFormat("H:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            countdown.setText("-" + format.format(new Date(remaining)));
        } else {
            bar.setVisibility(View.GONE);
            countdown.setVisibility(View.GONE);
        }

    }
}
