/*
 * Plays Quran, stream and prayer audio through one shared MediaPlayer that bound clients drive
 * through the LocalBinder. It also forwards notification actions from start intents to
 * MediaPlayerManager or PrayerMediaManager. Each play method resets the player, loads a source and
 * starts an asynchronous prepare. onPrepared then takes audio focus, starts playback, holds a
 * 30-second partial wake lock and reports to MediaPlayerManager unless the type is "pray".
 * playingType, prepared, state and the repeat counters are shared between the play methods and the
 * player, focus and phone-call callbacks, and stop releases the player so the next play call
 * builds a new one.
 */
package com.dranonor.muslim.mediaplay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dranonor.muslim.R;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.util.Logger;

import java.io.IOException;

public class MediaPlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener {
    private static final String TAG = "MediaPlayService";

    /**
     * Tag for the current source: "quran", "pray", or whatever type play was given; every value
     * other than "pray" makes onPrepared and onCompletion report to MediaPlayerManager.
     */
    private String playingType = "";

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    /**
     * Set true once a source is loaded and prepareAsync has been requested, not when preparation
     * finishes; onPrepared starts audio only while it is true, and resume uses it to tell a paused
     * source from none.
     */
    private boolean prepared = false;
    public int state = 0; // 0 --- STOP, 1 --- PREPARING, 2 --- PLAYING

    /**
     * Completions counted since playQuran last set it to zero; onCompletion compares it with
     * repeatCount.
     */
    private int playCount;
    /**
     * How many plays make a track finished; onCompletion overwrites it from the repeat preference
     * on every completion.
     */
    private int repeatCount = 1;

    /**
     * Not reference counted, so a single release undoes any number of acquires.
     */
    private WakeLock wakeLock;
    private PhoneCallListener phoneCallListener;

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // Lets the player keep the CPU running while it plays with the screen off.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        phoneCallListener = new PhoneCallListener();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        Logger.log(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each of the three extras is checked on its own, so one intent can trigger a Quran, an fm
        // and a prayer action together.
        if (intent != null) {
            String operation = intent.getStringExtra("intent_notification_operation");
            if (!TextUtils.isEmpty(operation)) {
                MediaPlayerManager manager = MediaPlayerManager.getInstance(getApplicationContext());
                manager.handleAction(operation, "quran");
            }
            String operationFM
                    = intent.getStringExtra("intent_notification_operation_fm");
            if (!TextUtils.isEmpty(operationFM)) {
                MediaPlayerManager manager = MediaPlayerManager.getInstance(getApplicationContext());
                manager.handleAction(operationFM, "fm");
            }
            String prayerOperation
                    = intent.getStringExtra("intent_notification_operation__prayer_time");
            if (!TextUtils.isEmpty(prayerOperation)) {
                PrayerMediaManager manager = PrayerMediaManager
                        .getInstance(getApplicationContext());
                manager.onAction(prayerOperation);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            // Gives up focus so onAudioFocusChange is no longer called once the service is gone.
            audioManager.abandonAudioFocus(this);
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneCallListener, PhoneStateListener.LISTEN_NONE);
        // Notifications 1000, 2000 and 1002 are cancelled when the service is destroyed.
        NotificationHelper.getInstance(getApplicationContext())
                .cancelNotification(1000);
        NotificationHelper.getInstance(getApplicationContext())
                .cancelNotification(2000);
        NotificationHelper.getInstance(getApplicationContext())
                .cancelNotification(1002);
    }

    /**
     * Every client gets the same binder instance, which hands back this service.
     */
    public final class LocalBinder extends Binder {
        public MediaPlayService getService() {
            return MediaPlayService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Starts a Quran track from a URL and resets playCount to zero; a null url does nothing. If
     * the source cannot be set, prepared stays false and no completion or error listener is
     * attached. Otherwise prepared is set before preparation finishes, and onPrepared starts the
     * audio.
     */
    public final void playQuran(String url, int repeatCount) {
        // Locks on the service so two play calls cannot interleave their reset, setDataSource and
        // prepareAsync on the shared player.
        synchronized (MediaPlayService.this) {
            try {
                if (url == null) {
                    return;
                }
                playingType = "quran";
                playCount = 0;
                this.repeatCount = repeatCount;
                // stop and onDestroy null the player, so a fresh one is built here with the same
                // wake mode.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                }
                // reset returns the player to idle, which setDataSource requires whatever state it
                // was in before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                prepared = false;
                Logger.log(TAG, e.getLocalizedMessage());
                return;
            } catch (IllegalArgumentException e) {
                prepared = false;
                Logger.log(TAG, e.getLocalizedMessage());
                return;
            }
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            prepared = true;
        }
    }

    /**
     * Works like playQuran for any type tag, but also sets state to preparing and attaches the
     * info listener so buffering is reported; playCount and repeatCount are left unchanged.
     */
    public final void play(String url, String type) {
        if (url == null) {
            return;
        }
        synchronized (MediaPlayService.this) {
            state = 1;
            try {
                playingType = type;
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                prepared = false;
                Logger.log(TAG, e.getLocalizedMessage());
                return;
            } catch (IllegalArgumentException e) {
                prepared = false;
                Logger.log(TAG, e.getLocalizedMessage());
                return;
            }
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            prepared = true;
        }
    }

    /**
     * Plays the asset's byte range with type "pray", which onPrepared and onCompletion both keep
     * out of MediaPlayerManager reporting. Unlike playQuran and play, it attaches no completion
     * listener itself.
     */
    public final void playPrayerAsset(AssetFileDescriptor afd) {
        if (afd == null) {
            return;
        }
        synchronized (MediaPlayService.this) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                }

                mediaPlayer.reset();
                playingType = "pray";
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.log(TAG, e.getLocalizedMessage());
                prepared = false;
                return;
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, e.getLocalizedMessage());
                prepared = false;
                return;
            }
            mediaPlayer.setOnErrorListener(this);
            prepared = true;
        }
    }

    /**
     * Plays the device's default notification sound, also tagged "pray". The URI is resolved
     * through the given context, the call is not synchronized on the service, and any exception
     * leaves prepared false.
     */
    public final void playRingtone(Context context) {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Returns at once when no default notification sound is set.
        if (ringtoneUri == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            }

            mediaPlayer.reset();
            playingType = "pray";
            mediaPlayer.setDataSource(context, ringtoneUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            prepared = false;
            return;
        }
        mediaPlayer.setOnErrorListener(this);
        prepared = true;
    }

    /**
     * Pauses only when isPlaying holds, then releases the wake lock; prepared stays true, so
     * resume continues from the same position.
     */
    public final void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            wakeLock.release();
        }
    }

    public final String getPlayingType() {
        return playingType;
    }

    public final boolean isPlaying() {
        // All three conditions must hold; after stop, prepared is false and the player is null, so
        // this returns false without touching a released player.
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * With a loaded source, this takes focus again and restarts at the current position.
     * Otherwise, for example after stop, it plays url from the start as a Quran track with the
     * given repeatCount.
     */
    public final void resume(String url, int repeatCount) {
        if (prepared) {
            audioManager.requestAudioFocus(MediaPlayService.this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
            // The lock times out after 30 seconds unless it is released earlier.
            wakeLock.acquire(30000);
        } else {
            playQuran(url, repeatCount);
        }
    }

    /**
     * Releases the player outright rather than leaving it stopped, so every later play method must
     * build a new one; state returns to 0 and the wake lock is released.
     */
    public final void stop() {
        Logger.log(TAG, "the service's STOP method has been called");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = 0;
        wakeLock.release();
    }

    /**
     * Only a dead media server is handled: the player is replaced by a fresh one with no source,
     * prepared is cleared, and true is returned. Every other error returns false, which makes
     * MediaPlayer go on to call the completion listener if one is set.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean result = false;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                prepared = false;
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setWakeMode(MediaPlayService.this,
                        PowerManager.PARTIAL_WAKE_LOCK);
                result = true;
            }
            break;
            default:
        }
        return result;
    }

    /**
     * state becomes 2 as soon as preparation finishes, even before the focus request and start.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 2;
        if (prepared) {
            audioManager.requestAudioFocus(MediaPlayService.this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.start();
            wakeLock.acquire(30000);
        }

        if (!playingType.equalsIgnoreCase("pray")) {
            MediaPlayerManager manager = MediaPlayerManager.getInstance(
                    MediaPlayService.this.getApplicationContext());
            manager.startPlayback(playingType);
        }
    }

    /**
     * For non-prayer audio, the repeat preference is an index into the repeatCounts array, which
     * gives how many plays come before the manager is told the track finished. With an entry of 3,
     * the first completion makes playCount 1 and the track restarts, the second makes it 2, and
     * the third makes it 3 and onTrackCompleted runs. The preference must be a valid index into
     * that array.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!playingType.equalsIgnoreCase("pray")) {
            Context context = MediaPlayService.this.getApplicationContext();
            int repeatMode = QuranPrefs.getInstance(context).getRepeat();
            int[] repeatArr = getResources().getIntArray(R.array.repeatCounts);
            repeatCount = repeatArr[repeatMode];
            ++playCount;
            if (playCount >= repeatCount) {
                wakeLock.release();
                MediaPlayerManager manager = MediaPlayerManager.getInstance(
                        MediaPlayService.this.getApplicationContext());
                manager.onTrackCompleted(playingType);
            } else if (playingType == "fm") {
                wakeLock.release();
                MediaPlayerManager manager = MediaPlayerManager.getInstance(getApplicationContext());
                manager.onTrackCompleted(playingType);
            } else {
                // Calling start on a completed player begins playback again from the beginning.
                mediaPlayer.start();
            }
        }
    }

    /**
     * Transient and permanent focus loss both pause through MediaPlayerManager, and only permanent
     * loss also abandons focus. Focus gain is ignored, so playback comes back only through resume,
     * which requests focus again.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            MediaPlayerManager manager = MediaPlayerManager.getInstance(getApplicationContext());
            manager.pauseTrack(playingType);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Logger.log(TAG, "AudioManager.AUDIOFOCUS_LOSS");
            audioManager.abandonAudioFocus(MediaPlayService.this);
            MediaPlayerManager manager = MediaPlayerManager.getInstance(getApplicationContext());
            manager.pauseTrack(playingType);
        }
    }

    /**
     * Buffering start and end are passed to MediaPlayerManager as notifyTrackStarted and
     * notifyTrackEnded, and true is returned for every info code. Only play attaches this
     * listener.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                MediaPlayerManager manager = MediaPlayerManager.getInstance(
                        MediaPlayService.this.getApplicationContext());
                manager.notifyTrackStarted();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                MediaPlayerManager managerMediaPlayerManager = MediaPlayerManager.getInstance(
                        MediaPlayService.this.getApplicationContext());
                managerMediaPlayerManager.notifyTrackEnded();
                break;
            default:
        }
        return true;
    }

    /**
     * Registered in onCreate. A ringing call stops prayer audio outright and marks
     * PrayerMediaManager as stopped, but only pauses other audio and remembers that it did. When
     * the line goes idle, that paused audio resumes through MediaPlayerManager. Off-hook is
     * ignored, so an answered call keeps the audio paused until the call ends.
     */
    private final class PhoneCallListener extends PhoneStateListener {
        /**
         * Set only when a ringing call paused non-prayer audio, and cleared once that audio
         * resumes at idle.
         */
        private boolean wasPlayingBeforeCall;

        @Override
        public final void onCallStateChanged(final int state, final String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (isPlaying()) {
                        if (playingType.equalsIgnoreCase("pray")) {
                            stop();
                            PrayerMediaManager manager = PrayerMediaManager
                                    .getInstance(MuslimApp.getInstance());
                            manager.playState = PrayerMediaManager.PlayState.STOP;
                        } else {
                            wasPlayingBeforeCall = true;
                            MediaPlayerManager manager = MediaPlayerManager.getInstance(
                                    MediaPlayService.this.getApplicationContext());
                            manager.pauseTrack(playingType);
                        }
                    }
                }
                break;
                case TelephonyManager.CALL_STATE_IDLE: {
                    if (wasPlayingBeforeCall) {
                        MediaPlayerManager manager = MediaPlayerManager.getInstance(
                                MediaPlayService.this.getApplicationContext());
                        manager.resumeTrack();
                        wasPlayingBeforeCall = false;
                    }
                }
                break;
                default:
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
