/*
 * Builds and posts the app's ongoing notifications for prayer times, adhan playback, the radio
 * stream and Quran recitation, plus a short-lived ticker, all through one process-wide instance
 * returned by getInstance. Each show method fills a custom RemoteViews layout, wires its buttons
 * to PendingIntents that start MediaPlayService with an operation extra, and posts under a fixed
 * id: 2000 for both prayer variants, so one replaces the other, 1000 for Quran, 1001 for the
 * ticker and 1002 for radio. Posted ids are recorded in the static activeNotificationIds map and
 * dropped by cancelNotification, both under the instance lock. Prayer index 0 means the current
 * clock time and 1 to 6 the day's prayers.
 */
package com.dranonor.muslim.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dranonor.muslim.R;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.MediaTrack;
import com.dranonor.muslim.pray.AdhanManager;
import com.dranonor.muslim.pray.PrayActivity;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.quran.ReadActivity;
import com.dranonor.muslim.util.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class NotificationHelper {

    /**
     * Context from the first getInstance call only; contexts passed to later calls are ignored, so
     * every resource lookup and PendingIntent here uses this one.
     */
    private Context mContext;

    private NotificationManager notificationManager;

    /**
     * Synchronized so that concurrent first calls still create a single instance; every later call
     * returns that same object regardless of its argument.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationHelper(context);
        }
        return mInstance;
    }

    public static NotificationHelper mInstance;

    private NotificationHelper(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Keys are the notification ids this helper has posted and not yet cancelled; values are
     * always empty strings, so the map works as a set. Being static, it is shared by all callers
     * of the singleton.
     */
    public static HashMap<Integer, String> activeNotificationIds = new HashMap<Integer, String>();

    /**
     * Recomputes today's times on every call and returns the entry at index prayer minus one, e.g.
     * prayer 3 reads index 2. A null or empty list gives an empty string; prayer must be at least
     * 1 and no larger than the list's size.
     */
    private String getPrayerTime(int prayer) {
        ArrayList<String> times = PrayerTimes
                .formatTimes(PrayerTimes.forDate(mContext, new Date()).getTimeMillis());
        if (times == null || times.size() == 0) {
            return "";
        }
        return times.get(prayer - 1);
    }

    /**
     * Writes a label and a time into a prayer layout: index 0 shows the current-time label with
     * the clock as HH:mm, indexes 1 to 6 show the prayer's name and its time today, and any other
     * index leaves the time text empty.
     */
    private void updateViews(RemoteViews contentView, int prayer) {
        String prayerText = "";
        String prayerName;
        if (prayer != 0) {
            prayerName = mContext.getResources().getString(PrayerTimes.getPrayerNameRes(mContext, prayer));
        } else {
            prayerName = mContext.getResources().getString(R.string.current_time);
        }

        switch (prayer) {
            case 0: {

                prayerText = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));

                break;
            }
            case 1: {
                prayerText = getPrayerTime(1);
                break;
            }
            case 2: {
                prayerText = getPrayerTime(2);
                break;
            }
            case 3: {
                prayerText = getPrayerTime(3);
                break;
            }
            case 4: {
                prayerText = getPrayerTime(4);
                break;
            }
            case 5: {
                prayerText = getPrayerTime(5);
                break;
            }
            case 6: {
                prayerText = getPrayerTime(6);
                // Showing the sixth entry also triggers a refresh of the shared PrayerTimes
                // instance held by the application.
                PrayerTimes.getInstance(MuslimApp.getInstance()).refresh();
                break;
            }
        }

        contentView.setTextViewText(R.id.prayer_title, prayerName);
        contentView.setTextViewText(R.id.prayer_time, prayerText);
    }

    /**
     * Silent-on-vibration prayer reminder with a close button and the default notification sound;
     * negative indexes post nothing.
     */
    public final void showPrayerNotification(int prayer) {
        if (prayer >= 0) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_prayer);
            updateViews(contentView, prayer);
            // The request code is the prayer index, so each prayer gets its own PendingIntent;
            // with FLAG_CANCEL_CURRENT a repeat call for the same prayer replaces the earlier one,
            // since extras alone do not make PendingIntents distinct.
            PendingIntent removeIntent = PendingIntent.getService(mContext, prayer, new Intent(mContext, MediaPlayService.class).putExtra("intent_notification_operation__prayer_time",
                            "remove"),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.prayer_close, removeIntent);
            // Tapping the body opens PrayActivity with the same remove extra plus a dedicated
            // action, so the activity can tell it was launched from this notification.
            Intent notificationIntent = new Intent(mContext, PrayActivity.class);
            notificationIntent.putExtra("intent_notification_operation__prayer_time", "remove");
            notificationIntent.setAction("action_notification_prayer_time");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, prayer, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = NotificationUtils.createBuilder(mContext, "prayer_time");
            builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_notification).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.ic_notification)).setOngoing(true)
                    .setCustomContentView(contentView).setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // An empty vibration pattern is set on API 21 and above so the maximum-priority
            // notification does not vibrate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setVibrate(new long[0]);
            }
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);

            // Shares id 2000 with the adhan variant, so posting either replaces whatever prayer
            // notification is showing.
            notificationManager.notify(2000, builder.build());

            recordNotificationId(2000);
        }
    }

    /**
     * Prayer notification without a close button whose sound is the selected adhan; negative
     * indexes post nothing.
     */
    public final void showPrayerSoundNotification(int prayer) {
        if (prayer >= 0) {
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_prayer);
            // The close button is hidden before the text is filled in; this variant offers no
            // remove action at all.
            contentView.setViewVisibility(R.id.prayer_close, View.GONE);
            updateViews(contentView, prayer);

            Intent ntfIntent = new Intent(mContext, PrayActivity.class);
            ntfIntent.setAction("action_notification_prayer_time");

            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, ntfIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = NotificationUtils.createBuilder(mContext, "prayer_time");
            // Ongoing keeps the user from swiping it away, while auto-cancel still removes it when
            // the body is tapped.
            builder.setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(true)//用户不可清除
                    .setCustomContentView(contentView)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification))
                    .setPriority(NotificationCompat.PRIORITY_MAX)//设置此通知的优先级
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);//用于指示锁定屏幕上通知的可见性

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setVibrate(new long[0]);
            }

            // The alarm selection for this prayer is reset before its adhan URI is read.
            AdhanManager.getInstance(mContext).resetAlarmSelection(prayer);
            Uri adhan = null;
            // Index 0 uses the fixed adhan from the static getMadinaAdhanUri; indexes 1 to 6 use
            // the adhan chosen for that prayer.
            if (prayer == 0) {
                AdhanManager.getInstance(mContext);
                adhan = AdhanManager.getMadinaAdhanUri();
            } else {
                adhan = AdhanManager.getInstance(mContext).getAdhanUri(prayer);
            }

            // A null URI leaves no sound on the builder at all, unlike the reminder variant, which
            // asks for the default sound.
            if (adhan != null) {
                builder.setSound(adhan);
            }

            notificationManager.notify(2000, builder.build());

            recordNotificationId(2000);
        }
    }

    /**
     * Ongoing radio notification showing the given title; tapping it opens the radio activity
     * through an implicit action limited to this app's package, with a flag extra marking the
     * launch source.
     */
    public final void showFmNotification(String fm) {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_fm);
        contentView.setTextViewText(R.id.fm_title, fm);
        Intent intent = new Intent("com.dranonor.muslim.radio.ACTION_FM_ACTIVITY");
        intent.setPackage(MuslimApp.getInstance().getPackageName());
        intent.putExtra("action_notification_fm", true);

        // RemoteViews click handlers are wired only above API 10; older versions hide the close
        // button with INVISIBLE, which keeps its space in the layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            contentView.setViewVisibility(R.id.fm_close, View.VISIBLE);

            // The request code is the close button's view id, keeping this service PendingIntent
            // apart from the Quran and prayer ones, which use other codes.
            PendingIntent pendingIntent = PendingIntent.getService(mContext, R.id.fm_close, new Intent(mContext, MediaPlayService.class).putExtra(
                    "intent_notification_operation_fm", "remove"),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.fm_close, pendingIntent);
        } else
            contentView.setViewVisibility(R.id.fm_close, View.INVISIBLE);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = NotificationUtils.createBuilder(mContext, "fm");
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_notification).setOngoing(true)
                .setCustomContentView(contentView)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification))
                .setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);//用于指示锁定屏幕上通知的可见性

        // Posted under id 1002, so each call replaces the previous radio notification in place.
        notificationManager.notify(1002, builder.build());

        recordNotificationId(1002);
    }

    /**
     * Snapshot of the current track and play state; the play or pause icon is fixed when posted,
     * so this must be called again whenever the track or playback state changes.
     */
    public final void showQuranNotification(MediaTrack currentTrack) {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_quran);

        contentView.setTextViewText(R.id.quran_title, mContext.getString(R.string.sura_title_format, currentTrack.getDisplayName(), String.valueOf(currentTrack.getSurahNumber())));
        contentView.setTextViewText(R.id.quran_ayah, mContext.getString(R.string.ayah_format, currentTrack.getAyahNumber()));
        // Ayah 0 hides the ayah line, leaving only the surah title visible.
        if (currentTrack.getAyahNumber() == 0) {
            contentView.setViewVisibility(R.id.quran_ayah, View.INVISIBLE);
        } else {
            contentView.setViewVisibility(R.id.quran_ayah, View.VISIBLE);
        }

        if (MediaPlayerManager.getInstance(mContext).isPlaying()) {
            contentView.setImageViewResource(R.id.quran_play, R.drawable.ic_pause);
        } else {
            contentView.setImageViewResource(R.id.quran_play, R.drawable.ic_play);
        }

        Intent intent = new Intent(mContext, ReadActivity.class);
        intent.putExtra("suraId", currentTrack.getSurahNumber());
        intent.putExtra("ayaId", currentTrack.getAyahNumber());
        // Scroll target is the zero-based ayah position, e.g. ayah 5 gives 4; ayah 0 gives -1.
        intent.putExtra("scollPosition", (currentTrack.getAyahNumber()) - 1);
        intent.putExtra("suraName", currentTrack.getDisplayName());
        intent.setAction("action_notification_quran");
        // Each button's request code is its own view id because the three service intents differ
        // only in extras; sharing one code would make FLAG_CANCEL_CURRENT replace the earlier
        // buttons' intents. Below API 11 the buttons are hidden instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            contentView.setOnClickPendingIntent(R.id.quran_play, PendingIntent.getService(mContext, R.id.quran_play, new Intent(mContext, MediaPlayService.class).putExtra(
                            "intent_notification_operation",
                            "play"), PendingIntent.FLAG_CANCEL_CURRENT));
            contentView.setOnClickPendingIntent(R.id.quran_next, PendingIntent.getService(mContext, R.id.quran_next, new Intent(mContext, MediaPlayService.class).putExtra(
                            "intent_notification_operation",
                            "next"), PendingIntent.FLAG_CANCEL_CURRENT));
            contentView.setOnClickPendingIntent(R.id.quran_close, PendingIntent.getService(mContext, R.id.quran_close, new Intent(mContext, MediaPlayService.class)

                            .putExtra("intent_notification_operation", "remove"),
                    PendingIntent.FLAG_CANCEL_CURRENT));
            contentView.setViewVisibility(R.id.quran_play, View.VISIBLE);
            contentView.setViewVisibility(R.id.quran_next, View.VISIBLE);
            contentView.setViewVisibility(R.id.quran_close, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.quran_play, View.INVISIBLE);
            contentView.setViewVisibility(R.id.quran_next, View.INVISIBLE);
            contentView.setViewVisibility(R.id.quran_close, View.INVISIBLE);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = NotificationUtils.createBuilder(mContext, "quran_play");
        // Low priority and a null sound let this notification be re-posted on every track or state
        // change without alerting the user.
        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_notification).setOngoing(true).setCustomContentView(contentView)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification)).setSound(null)
                .setPriority(NotificationCompat.PRIORITY_LOW).setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);//用于指示锁定屏幕上通知的可见性
        notificationManager.notify(1000, builder.build());

        recordNotificationId(1000);
    }

    /**
     * Posts an auto-cancelling notification only to flash the ticker text with the given icon,
     * then cancels it 20 ms later on the main thread.
     */
    public final void showTickerNotification(int smalResId, String text) {

        Intent intent = new Intent();

        // An empty, immutable intent under request code 1001 gives the notification a content
        // intent without a destination.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = NotificationUtils.createBuilder(mContext, "ticker");
        builder.setContentIntent(contentIntent)
                .setSmallIcon(smalResId)
                .setAutoCancel(true)
                .setTicker(text)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), smalResId))
                .setPriority(NotificationCompat.PRIORITY_MAX)//设置此通知的优先级
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);//用于指示锁定屏幕上通知的可见性
        // Any exception from posting is swallowed and the id is then not recorded; the delayed
        // cancel below is still scheduled either way.
        try {
            notificationManager.notify(1001,
                    builder.build());
            recordNotificationId(1001);
        } catch (Exception e) {
        }
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                cancelNotification(1001);
            }

        }, 20);
    }

    /**
     * Cancels the notification and forgets its id; an id that was never recorded only causes a
     * no-op removal from the map.
     */
    public final void cancelNotification(int notificationId) {
        synchronized (this) {
            notificationManager.cancel(notificationId);
            activeNotificationIds.remove(notificationId);
        }
    }

    /**
     * Adds the id only when absent, so re-posting the same notification keeps a single entry.
     */
    private void recordNotificationId(int notificationId) {
        synchronized (this) {
            if (!activeNotificationIds.containsKey(notificationId)) {
                activeNotificationIds.put(notificationId, "");
            }
        }
    }
}
