/*
 * Plays adhan and other prayer-time audio through the same MediaPlayService that Quran and FM use,
 * as one shared instance. onPrayerAlarm receives a prayer alarm and binds the service again, with
 * itself as callback. onServiceConnected then calls onResult with the alarm id, which shows the
 * prayer notification and plays the sound chosen for that prayer in preferences. Before any prayer
 * audio starts, setSuppressAutoPlay stops FM or pauses Quran through MediaPlayerManager. The
 * suppressAutoPlay flag marks alarm-started audio, which stopPrayer leaves playing and the
 * notification's remove action ends.
 */
package com.dranonor.muslim.mediaplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dranonor.muslim.R;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.pray.AdhanManager;
import com.dranonor.muslim.pray.PrayerTimeNotificationReceiver;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.util.Logger;
import com.dranonor.muslim.util.StorageUtil;

import java.io.File;

public final class PrayerMediaManager implements PlaybackCallback {
    // =========================================================================
    // Static
    // =========================================================================
    private static final byte[] LOCK = new byte[] {};
    /**
     * Created on the first getInstance call under LOCK; the Context given then is kept.
     */
    private static PrayerMediaManager instance;

    public static PrayerMediaManager getInstance(Context context) {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new PrayerMediaManager(context);
            }
            return instance;
        }
    }

    // =========================================================================
    // Fields
    // =========================================================================
    private Context context;

    /**
     * This manager's own reference to the service, set in onServiceConnected. It stays null until
     * then, and the play methods do nothing without it.
     */
    public MediaPlayService mediaService;

    /**
     * When this is true, onPrayerAlarm unbinds first, so that binding again brings a fresh
     * onServiceConnected and with it the alarm callback.
     */
    private boolean bound = false;

    public enum PlayState {
        PREPARE, PLAY, PAUSE, STOP
    }

    public PlayState playState = PlayState.STOP;

    /**
     * onPrayerAlarm sets this to the instance itself, and onServiceConnected uses it. While it is
     * null, a connection only binds and plays nothing.
     */
    private PlaybackCallback callback;

    /**
     * Id of the prayer whose alarm is pending, handed to onResult once connected; -1 before any
     * alarm.
     */
    private int alarmId = -1;

    /**
     * Default shared preferences, loaded the first time onPrayerAlarm or onResult needs them.
     */
    private SharedPreferences prefs;

    // =========================================================================
    // Constructor
    // =========================================================================
    private PrayerMediaManager(Context context) {

        this.context = context;
    }

    // =========================================================================
    // Methods
    // =========================================================================

    public void clearCallback() {

        // Stops a pending bind from playing the alarm sound when it connects.
        callback = null;
    }

    public void bindMediaService() {

        // Same two-step bind as in MediaPlayerManager: the action intent first, and the explicit
        // class only if that throws. The result arrives later in serviceConnection.
        boolean success = false;

        try {
            Intent intent = new Intent("com.dranonor.muslim.MUSIC_ACTION");
            MuslimApp.getInstance().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            success = true;
        }
        catch (Exception e) {}

        if (!success) {
            try {
                Intent intent = new Intent(MuslimApp.getInstance(), MediaPlayService.class);
                MuslimApp.getInstance().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            catch (Exception e) {}
        }
    }

    /**
     * Play prayer
     * 
     * @param filepath
     */
    public void playPrayerAudio(String filepath, boolean autoPlaying) {

        // Other players are silenced first, and the flag records whether this playback was started
        // by an alarm.
        if (null != mediaService && !TextUtils.isEmpty(filepath)) {

            setSuppressAutoPlay(autoPlaying);

            try {
                mediaService.play(filepath, "pray");

            }
            catch (Exception e) {
                Logger.error("MediaModuleManager", e.getMessage());
            }
        }
    }

    /**
     * @param afd
     * @param autoPlaying
     */
    public void playAssetPrayer(AssetFileDescriptor afd, boolean autoPlaying) {

        // Used for the bundled adhan resource, with the same silencing of other players first.
        if (null != mediaService && null != afd) {

            setSuppressAutoPlay(autoPlaying);

            mediaService.playPrayerAsset(afd);
        }
    }

    /**
     * @param context
     * @param autoPlaying
     */
    public void playDefaultPrayer(Context context, boolean autoPlaying) {

        // The flag is set and other players are silenced even when the service is not bound,
        // although no ringtone then plays.
        setSuppressAutoPlay(autoPlaying);

        if (null != mediaService) {
            mediaService.playRingtone(context);
        }
    }

    /**
     * True while the current prayer audio was started by an alarm. stopPrayer refuses to stop such
     * audio, while onAction("remove") stops only such audio.
     */
    private boolean suppressAutoPlay = false;

    /**
     * Stop ringtone notifications action
     */
    public void onAction(String action) {

        // Stops alarm-started prayer audio if the service is still playing it, then cancels
        // notification 2000 in any case.
        if ("remove".equals(action)) {

            if (suppressAutoPlay
                    && null != mediaService
                    && mediaService.isPlaying()
                    && "pray"
                            .equalsIgnoreCase(mediaService.getPlayingType())) {
                mediaService.stop();

                playState = PlayState.STOP;
            }

            NotificationHelper.getInstance(MuslimApp.getInstance()).cancelNotification(
                    2000);
        }
    }

    public void onPrayerAlarm(String action, int id) {

        // Boot reschedules the alarms. On API levels above GINGERBREAD_MR1 (10), a prayer alarm
        // binds the service again so that onServiceConnected calls onResult(id); older levels only
        // show the sound notification. Any nonzero id also broadcasts a widget update.
        if (action.equalsIgnoreCase(PrayerTimeNotificationReceiver.ACTION_BOOT_COMPLETED)) {
            PrayerTimes.getInstance(MuslimApp.getInstance()).rescheduleAlarms();

        }
        if (action.equalsIgnoreCase(PrayerTimeNotificationReceiver.ACTION_PRAYER_TIMES_ALARM)) {

            // Must be loaded here: onResult reads prefs for id 2 before its own null check, and it
            // is reached only through the callback armed below.
            if (null == prefs) {
                prefs = PreferenceManager.getDefaultSharedPreferences(MuslimApp.getInstance());
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

                // rebind ringtone service
                if (bound) {
                    // The callback is cleared before the old binding is dropped, so nothing fires
                    // with the previous id. Prayer audio not started by an alarm is stopped along
                    // the way.
                    callback = null;

                    stopPrayer();
                    try {
                        MuslimApp.getInstance().unbindService(serviceConnection);
                    }
                    catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }

                alarmId = id;
                callback = this;

                bindMediaService();
            }
            else {
                // show notification of prayer
                boolean showNotification = false;
                // For prayer id 2 the notification appears only when its sound choice, stored
                // under "prayer_times_alarmid_v22", is nonzero; every other id always notifies.
                if (id == 2) {
                    if (0 != prefs.getInt("prayer_times_alarmid_v22", 0)) {
                        showNotification = true;
                    }
                }
                else {
                    showNotification = true;
                }

                if (showNotification) {
                    NotificationHelper.getInstance(MuslimApp.getInstance())
                            .showPrayerSoundNotification(id);
                }
            }

            if (id != 0) {
                MuslimApp.getInstance().sendBroadcast(
                        new Intent(PrayerTimeNotificationReceiver.ACTION_APPWIDGET_UPDATE));
            }
        }
    }

    /**
     * @param suppress
     */
    private void setSuppressAutoPlay(boolean suppress) {

        // Besides setting the flag, stops FM and pauses Quran so prayer audio is not mixed with
        // them, going by the other player's playing type.
        suppressAutoPlay = suppress;

        MediaPlayerManager mp = MediaPlayerManager.getInstance(context);

        // stop other players if they are playing
        if (mp.isPlaying()) {

            // Reads through the other manager's public mediaService, which isPlaying has just
            // shown to be non-null.
            String type = mp.mediaService.getPlayingType();
            if ("fm".equals(type)) {
                mp.stopPlayback("fm", false);
            }
            else if ("quran".equals(type)) {
                mp.pauseTrack(type);
            }
        }

    }

    /**
     * Stop ringtone notifications
     */
    public void stopPrayer() {

        // Stops only prayer audio not started by an alarm, and only while the service's type is
        // "pray". A Quran start through MediaPlayerManager.playTrack therefore leaves an alarm
        // adhan running.
        if (null != mediaService && !suppressAutoPlay
                && "pray".equalsIgnoreCase(mediaService.getPlayingType())) {
            mediaService.stop();

            playState = PlayState.STOP;
        }
    }

    /**
     * Play adhan / prayer notifications interface
     */
    @Override
    public void onResult(int id) {

        // show notification
        boolean showNotification = false;
        // Called from onServiceConnected with the alarm id. It shows the prayer notification,
        // resets the alarm selection for the id, then plays the choice stored under
        // "prayer_times_alarmid_v2" plus the id. Defaults depend on the id: 0 falls back to choice
        // 2, the bundled adhan; 2 falls back to 0, silence; others fall back to 1, the ringtone.
        // Id 3, for example, reads "prayer_times_alarmid_v23" with default 1.
        if (id == 2) {
            if (0 != prefs.getInt("prayer_times_alarmid_v22", 0)) {
                showNotification = true;
            }
        }
        else {
            showNotification = true;
        }

        if (showNotification) {
            NotificationHelper.getInstance(MuslimApp.getInstance())
                    .showPrayerNotification(id);
        }

        if (null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MuslimApp
                    .getInstance());
        }

        AdhanManager.getInstance(context).resetAlarmSelection(id);

        // play adhan choice
        if (id == 0) {
            playAdhanChoice(prefs.getInt("prayer_times_alarmid_v2"
                    + id,
                    2));
        }
        else if (id == 2) {
            // This key is the same one checked for the id-2 notification above, so by default
            // prayer 2 neither notifies nor plays.
            playAdhanChoice(prefs.getInt("prayer_times_alarmid_v2"
                    + id,
                    0));
        }
        else {
            playAdhanChoice(prefs.getInt("prayer_times_alarmid_v2"
                    + id, 1));
        }
    }

    /**
     * @param choice
     *            0 plays nothing, 1 the ringtone, 2 the bundled adhan, others a downloaded
     *            adhan file
     */
    private void playAdhanChoice(int choice) {

        // Choices from 3 upward index adhan_names and name a downloaded file in the "adhan" folder
        // of the audio directory, and a missing file plays nothing. Every choice that plays passes
        // autoPlaying as true, which marks the audio as alarm-started.
        if (choice == 0) {

            return;
        }
        else if (choice == 1) {

            playDefaultPrayer(context, true);

        }
        else if (choice == 2) {

            AssetFileDescriptor afd = MuslimApp.getInstance().getResources()
                    .openRawResourceFd(R.raw.adhan_madina);
            playAssetPrayer(afd, true);
        }
        else {

            String adhans[] = MuslimApp.getInstance().getResources()
                    .getStringArray(R.array.adhan_names);
            String filePath = StorageUtil.getAudioDirectory() + "adhan"
                    + File.separator + adhans[choice];

            if (new File(filePath).exists()) {
                playPrayerAudio(filePath, true);
            }
        }
    }

    public void stopAllPlayers() {

        // The alarm flag is cleared first, so stopPrayer, reached when the service plays something
        // other than FM or Quran, can stop alarm-started prayer audio too. Quran is paused rather
        // than stopped.
        suppressAutoPlay = false;

        MediaPlayerManager mp = MediaPlayerManager.getInstance(context);

        if (mp.isPlaying()) {

            String type = mp.mediaService.getPlayingType();
            if ("fm".equals(type)) {
                mp.stopPlayback("fm", false);
            }
            else if ("quran".equals(type)) {
                mp.pauseTrack(type);
            }
            else {
                stopPrayer();
            }
        }
    }

    // =========================================================================
    // Services Connection
    // =========================================================================
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Logger.debug("MediaModuleManager", "connection is disconnected");

            // Only marks the binding lost; mediaService keeps its last value.
            bound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            bound = true;

            Logger.debug("MediaModuleManager", "connection is connected");

            mediaService = ((MediaPlayService.LocalBinder) service).getService();

            // Only an armed callback plays anything, so a bind without a pending alarm just
            // connects.
            if (null != mediaService && null != callback) {
                callback.onResult(alarmId);
            }
        }
    };
}
