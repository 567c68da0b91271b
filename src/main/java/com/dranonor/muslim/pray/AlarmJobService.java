/*
 * Runs a scheduled prayer job: it reads the prayer number, action and scheduled time from the job
 * extras. It drops jobs that start more than five seconds late or lack an action or valid prayer
 * number, and hands the rest to PrayerMediaManager.
 */
package com.dranonor.muslim.pray;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

import com.dranonor.muslim.mediaplay.PrayerMediaManager;

public class AlarmJobService extends JobService {
    public static int defaultFlags = 4096;

    @Override
    public boolean onStartJob(JobParameters params) {
        int prayerTime = params.getExtras().getInt("prayer_times");
        String type = params.getExtras().getString("action");
        long calledTime = params.getExtras().getLong("when");
        // Ignore jobs that run more than 5 seconds after their scheduled time
        boolean isValid = calledTime + 5 * 1000 >= System.currentTimeMillis();

        if (isValid && !TextUtils.isEmpty(type) && prayerTime >= 0) {
            PrayerMediaManager.getInstance(getApplicationContext()).onPrayerAlarm(type, prayerTime);
        }
        // Returning false tells the scheduler the work finished inside this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
