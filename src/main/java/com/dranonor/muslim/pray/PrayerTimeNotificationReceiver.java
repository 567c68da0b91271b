package com.dranonor.muslim.pray;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranonor.muslim.mediaplay.PrayerMediaManager;
import com.dranonor.muslim.util.NetworkUtils;

public class PrayerTimeNotificationReceiver extends BroadcastReceiver  {
	
	public static String ACTION_BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;
	public static String ACTION_PRAYER_TIMES_ALARM = "com.dranonor.muslim.PRAYER_TIMES_ALARM";
    public static String ACTION_APPWIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	
	/**
	 * Forwards only when the intent has an action and a "prayer_times" id of 0 or more, or is the
	 * boot broadcast, which carries no id. The action is passed on unchanged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("prayer_times", -1);
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)){
            if (id >= 0 || ACTION_BOOT_COMPLETED.equals(action)) {
                PrayerMediaManager.getInstance(context.getApplicationContext()).onPrayerAlarm(action, id);
            }
        }
        NetworkUtils.isWifiConnectedOrConnecting(context);
	}

}
