package com.dranonor.muslim.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.download.DownloadManager;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.prefs.ConfigPrefs;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.util.ServerSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** What the Quran tests share: a fresh app with its database, the network, the player and the server. */
public final class QuranTestSupport {
    /** How long each ayah clip plays under the shadow media player. */
    static final int AYAH_MS = 1000;

    private QuranTestSupport() {
    }

    /**
     * Drops the singletons an earlier test's application left behind, waits until the data thread
     * has extracted quran_v2.db, and lets MediaPlayerManager's bind reach a running
     * MediaPlayService whose player plays every source for AYAH_MS; external storage is mounted.
     */
    public static MuslimApp startApp() throws Exception {
        for (Class<?> c : new Class<?>[]{QuranPrefs.class, ConfigPrefs.class, BookmarkStore.class,
                MediaPlayerManager.class, FontManager.class, DownloadManager.class, DownloadTaskManager.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        NotificationHelper.mInstance = null;
        NotificationHelper.activeNotificationIds.clear();
        MuslimApp app = (MuslimApp) RuntimeEnvironment.getApplication();
        File db = new File(app.getFilesDir(), "quran_v2.db");
        while (!MuslimApp.isDataReady() || !db.exists()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AYAH_MS, 0));
        MediaPlayService service = Robolectric.setupService(MediaPlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayService.class), service.onBind(null));
        return app;
    }

    /** Wi-Fi, mobile data or neither. */
    public static void network(Context context, boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Starts the stand-in server and points the audio and translation settings at it. */
    public static StandInServer startServer(Context context) throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ServerSettings.QURAN_AUDIO, server.url("/data/"))
                .putString(ServerSettings.TRANSLATION, server.url("/download/quran/translation/"))
                .commit();
        return server;
    }

    static void play(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** What the bound MediaPlayService's media player was given to play. */
    public static DataSource source(MediaPlayerManager player) throws Exception {
        Field field = player.mediaService.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(player.mediaService)).getDataSource();
    }

    public static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The posted notification's view as the status bar shows it, or null. */
    public static View notification(Context context, int id) {
        Notification shown = notifications(context).getNotification(id);
        return shown == null ? null : shown.contentView.apply(context, new FrameLayout(context));
    }

    /** Taps a notification button; its PendingIntent reaches MediaPlayService as it would. */
    public static void tap(Application app, int id, int viewId) {
        shadowOf(app).clearStartedServices();
        notification(app, id).findViewById(viewId).performClick();
        MediaPlayerManager.getInstance(app).mediaService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        play(10);
    }
}
