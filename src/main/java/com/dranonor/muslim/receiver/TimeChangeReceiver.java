/*
 * Refreshes the shared PrayerTimes on every broadcast that arrives with a non-null context,
 * getting it through the MuslimApp instance rather than the broadcast context.
 */
package com.dranonor.muslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.pray.PrayerTimes;

public class TimeChangeReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		if (context != null) {
			PrayerTimes.getInstance(MuslimApp.getInstance()).refresh();
		}
    }
}
