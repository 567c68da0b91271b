/*
 * Coordinates Quran recitation and FM radio playback on a bound MediaPlayService, as one shared
 * instance that holds the Quran playlist, the current track, the FM station URL and a coarse play
 * state. Callers register PlaybackListener objects under the keys "fm" and "quran". Each operation
 * looks up the listener for its key and reports preparing, paused, stopped, error and track events
 * to it. Binding must finish before playTrack or playFmStation do anything. startPlayback,
 * onTrackCompleted and the notifyTrack methods take playback events back in, and Quran playback
 * moves along the playlist from buildPlaylist under the repeat and cycle preferences, keeping
 * notifications in step.
 */
package com.dranonor.muslim.mediaplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.dranonor.muslim.R;
import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.quran.Sura;
import com.dranonor.muslim.util.Logger;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.ServerSettings;
import com.dranonor.muslim.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class MediaPlayerManager {
    // =========================================================================
    // Static
    // =========================================================================
    private static final byte[] LOCK = new byte[] {};
    /**
     * Created on the first getInstance call, and the Context given then is kept by the single
     * instance. Context arguments to later calls are ignored.
     */
    private static MediaPlayerManager instance;

    public static MediaPlayerManager getInstance(Context context) {
        // The null check and the creation share LOCK, so concurrent first calls still produce one
        // instance. The same LOCK also guards changes to the listener map.
        synchronized (LOCK) {
            if (null == instance) {
                instance = new MediaPlayerManager(context);
            }
            return instance;
        }
    }

    // =========================================================================
    // Fields
    // =========================================================================
    private Context context;

    /**
     * Set in onServiceConnected and null until binding completes; after a disconnect it still
     * points at the last service. PrayerMediaManager reads the playing type through this public
     * field.
     */
    public MediaPlayService mediaService;

    /**
     * Holds the tracks of one sura in list order, which next and previous navigation follow.
     * buildPlaylist clears and refills this list instead of replacing it, so a list returned by
     * getPlaylist stays live.
     */
    private ArrayList<MediaTrack> playlist = new ArrayList<>();

    /**
     * The track last passed to playTrack. It is found in the playlist by indexOf, and MediaTrack
     * does not override equals, so the match is by identity; after buildPlaylist rebuilds the
     * list, the old track is no longer found.
     */
    private MediaTrack currentTrack;

    /**
     * Holds one listener per key. Keys are "fm" or "quran", or whatever getPlayingType returns in
     * the notifyTrack methods. The map is created on first registration, so every reader checks it
     * for null first.
     */
    private HashMap<String, PlaybackListener> listeners;

    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    private boolean serviceBound = false;

    /**
     * Coarse state shared by Quran and FM: PREPARE while a stream starts, PLAY from startPlayback
     * or resumeTrack, PAUSE from pauseTrack, and STOP from stopPlayback.
     */
    public enum PlayState {
        PREPARE, PLAY, PAUSE, STOP
    }

    /**
     * stopPlayback for Quran sets this and startPlayback consumes it. The ticker therefore appears
     * only on the first Quran start after a stop, and not on the first start after creation.
     */
    private boolean showTickerOnStart = false;

    private ArrayList<String> cachedFileNames = new ArrayList<>();

    private ArrayList<String> downloadedFileNames = new ArrayList<>();

    /**
     * The last URL given to playFmStation or setStationUrl; startPlayback maps it to a station
     * name for the FM notification.
     */
    private String stationUrl;

    /**
     * Written by the play, pause and stop paths of both sources, so it reflects whichever source
     * changed state last.
     */
    public PlayState playState = PlayState.STOP;

    // =========================================================================
    // Constructor
    // =========================================================================
    private MediaPlayerManager(Context context) {

        // currentTrack starts null. A "play" action before any track is selected therefore reaches
        // playTrack(null), which does nothing.
        this.context = context;
        currentTrack = null;
    }

    // =========================================================================
    // Methods
    // =========================================================================

    public boolean isServiceBound() {
        return serviceBound;
    }

    public final boolean isPlaying() {
        // False while the service is not yet bound.
        return null == mediaService ? false : mediaService.isPlaying();
    }

    public void registerListener(String key, PlaybackListener listener) {

        // A later registration under the same key replaces the earlier listener, so each key has
        // at most one receiver.
        synchronized (LOCK) {
            if (null == listeners) {
                listeners = new HashMap<String, PlaybackListener>();
            }

            if (listeners.containsKey(key)) {
                listeners.remove(key);
            }

            listeners.put(key, listener);
        }
    }

    public void unregisterListener(String key) {

        // Removing an unknown key, or removing before any registration, does nothing.
        synchronized (LOCK) {
            if (null != listeners) {
                listeners.remove(key);
            }
        }
    }

    public void bindMediaService() {

        // Binding is asynchronous: mediaService stays null until serviceConnection reports the
        // connection. The explicit-class intent is tried only when the action-based bind throws; a
        // false return from bindService does not lead to it.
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

    public void releaseService(String key) {

        // Stops whatever the service plays and clears the notification for the key before
        // unbinding. An unbind without an active binding throws, and that is logged and ignored.
        stopPlayback(key, true);

        try {
            MuslimApp.getInstance().unbindService(serviceConnection);
        }
        catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void startPlayback(String key) {

        // Called when playback of a source actually begins. Keys other than "fm" and "quran" are
        // ignored.
        PlaybackListener listener = null;
        if (null != listeners) {
            listener = listeners.get(key);
        }

        if (key.equals("fm")) {
            if (null != listener) {
                // FM has no track, so its listener receives null.
                listener.onTrackSelected(null);
            }

            if (null != stationUrl) {
                String stationName = "";
                // fmStationUrls and fmStationNames are parallel arrays: the index of the
                // case-insensitive URL match selects the name. With no match the name stays empty
                // and no FM notification is shown.
                String[] stationUrls = context.getResources().getStringArray(
                        R.array.fmStationUrls);
                if (null != stationUrls) {
                    int i = 0, n = stationUrls.length;
                    for (i = 0; i < n; i++) {
                        if (stationUrl.equalsIgnoreCase(stationUrls[i])) {
                            stationName = context.getResources().getStringArray(
                                    R.array.fmStationNames)[i];
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(stationName)) {
                    NotificationHelper.getInstance(context.getApplicationContext())
                            .showFmNotification(stationName);
                }
            }

            playState = PlayState.PLAY;
        }
        else if (key.equals("quran")) {
            if (null != listener) {
                listener.onTrackSelected(currentTrack);
            }

            if (null != currentTrack) {
                // The ticker needs playState still at STOP. A streamed start with a registered
                // Quran listener has set PREPARE in playTrack and so skips it. The flag is cleared
                // at once, so later starts show no ticker until the next stop.
                if (playState == PlayState.STOP && showTickerOnStart) {
                    showTickerOnStart = false;

                    String tickerText = context.getString(R.string.quranPlayingTicker,
                            currentTrack.getDisplayName(), currentTrack.getSurahNumber() + "");
                    NotificationHelper.getInstance(context.getApplicationContext())
                            .showTickerNotification(R.drawable.quran_notification_icon,
                                    tickerText);
                }

                NotificationHelper.getInstance(context.getApplicationContext())
                        .showQuranNotification(currentTrack);
            }

            playState = PlayState.PLAY;
        }
    }

    public void onTrackCompleted(String key) {

        // The listener is told of the completion before playNextTrack runs. For "quran" it
        // therefore sees onTrackCompleted first, then the events of the next track or the
        // end-of-playlist handling; for "fm" it is only notified.
        PlaybackListener listener = null;
        if (null != listeners) {
            listener = listeners.get(key);
        }

        if (key.equals("fm")) {
            if (null != listener) {
                listener.onTrackCompleted();
            }
        }
        else if (key.equals("quran")) {
            if (null != listener) {
                listener.onTrackCompleted();
            }

            // Without a current track there is no position to advance from, so playback ends here.
            if (null != currentTrack) {
                playNextTrack();
            }
        }
    }

    /**
     * @param action
     */
    public void handleAction(String action, String key) {

        // For "quran", "play" works as a toggle. It pauses when Quran itself is playing, and
        // switches to the current track when FM or prayer audio is playing. When nothing plays, it
        // resumes a paused Quran track that is still the service's type, and otherwise restarts
        // currentTrack. "play" does nothing while the service is unbound or when the key is "fm".
        if ("play".equals(action)) {
            if (key.equals("quran")) {
                if (null != mediaService) {
                    if (isPlaying()) {
                        if (mediaService.getPlayingType().equals("fm")) {
                            playTrack(currentTrack);
                        }
                        else if (mediaService.getPlayingType().equals("pray")) {
                            playTrack(currentTrack);
                        }
                        else if (mediaService.getPlayingType().equals("quran")) {
                            pauseTrack("quran");
                        }
                    }
                    else {
                        // PAUSE alone is not enough. If FM or prayer audio played after the pause,
                        // the service's type is no longer "quran", and the track goes through
                        // playTrack again instead of resume.
                        if (playState == PlayState.PAUSE &&
                                mediaService.getPlayingType().equals("quran")) {
                            resumeTrack();
                        }
                        else {
                            playTrack(currentTrack);
                        }
                    }
                }
            }
        }
        else if ("next".equals(action)) {

            // Advances regardless of key. The notification and onNextTrackReady follow only when a
            // track was chosen and the service reports playing right after.
            MediaTrack track = playNextTrack();

            if (null != track && isPlaying()) {

                NotificationHelper.getInstance(context.getApplicationContext())
                        .showQuranNotification(track);

                PlaybackListener listener;

                if (null != listeners) {
                    listener = listeners.get("fm");
                    listener = listeners.get("quran");

                    if (null != listener) {
                        listener.onNextTrackReady(track);
                    }
                }
            }
        }
        else if ("remove".equals(action)) {
            if (key.equals("quran")) {
                // Stops only when this source is what the service plays, so dismissing the Quran
                // notification (1000) does not cut off FM or prayer audio. The notification is
                // cancelled either way; FM behaves the same with 1002.
                if (isPlaying() && mediaService.getPlayingType().equals("quran")) {
                    stopPlayback("quran", true);
                }

                NotificationHelper.getInstance(context.getApplicationContext())
                        .cancelNotification(1000);
            }
            else if (key.equals("fm")) {
                if (isPlaying() && mediaService.getPlayingType().equals("fm")) {
                    stopPlayback("fm", true);
                }

                NotificationHelper.getInstance(context.getApplicationContext())
                        .cancelNotification(1002);
            }
        }
    }

    /**
     * @param track
     */
    public void playTrack(MediaTrack track) {

        // A local file is played directly; otherwise the remote URL is streamed, which needs a
        // network. Nothing happens without a bound service or with a null track. playState reaches
        // PLAY only later, in startPlayback.
        if (null != mediaService && null != track) {

            // Only FM and prayer audio are stopped first; a playing Quran track is handed straight
            // to playQuran.
            if (isPlaying()) {
                if (mediaService.getPlayingType().equals("fm")) {
                    stopPlayback("fm", false);
                }
                else if (mediaService.getPlayingType().equals("pray")) {
                    PrayerMediaManager.getInstance(context).stopPrayer();
                }
            }

            PlaybackListener listener = null;

            try {
                if (null != listeners) {
                    // The FM listener is told it stopped even when FM was not playing.
                    listener = listeners.get("fm");
                    if (null != listener) {
                        listener.onStopped();
                    }

                    listener = listeners.get("quran");
                }

                // Set before the availability checks, so a track that fails for lack of network
                // still becomes current, and next and previous work from it.
                currentTrack = track;
                String playUrl = null;

                // check file exists declared in the track
                File file = new File(track.getLocalPath());

                // A downloaded file wins over streaming: when the local path exists, no network
                // check is made.
                if (file.exists()) {
                    playUrl = file.getAbsolutePath();
                }
                else {

                    // check network state
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        // Error code 1 means no network here. The error and the notification are
                        // sent only when a Quran listener is registered, but the method returns
                        // either way.
                        if (null != listener) {
                            // no network
                            listener.onError(1);

                            NotificationHelper.getInstance(context.getApplicationContext())
                                    .showQuranNotification(track);
                        }
                        return;
                    }

                    // PREPARE is set only when a listener exists. That in turn decides whether
                    // startPlayback can still show the ticker.
                    if (null != listener) {
                        listener.onPreparing();
                        playState = PlayState.PREPARE;
                    }

                    playUrl = track.getRemoteUrl();
                }

                Logger.debug("MediaModuleManager", playUrl);

                // start play
                if (!TextUtils.isEmpty(playUrl)) {

                    // The repeat preference is an index into repeatCounts, and the count found
                    // there, not the index, goes to the service. An index outside the array throws
                    // and ends in onError(0).
                    int repeat = QuranPrefs.getInstance(context.getApplicationContext())
                            .getRepeat();
                    mediaService.playQuran(playUrl, context.getResources()
                            .getIntArray(R.array.repeatCounts)[repeat]);
                }

            }
            catch (Exception e) {
                // Any failure after the listener lookup is reported to the Quran listener as error
                // code 0.
                Logger.error("MediaModuleManager", e.getMessage());

                if (null != listener) {
                    listener.onError(0);
                }
            }
        }
    }

    /**
     * @param stationUrl
     */
    public void playFmStation(String stationUrl) {

        // Ignores an empty URL or an unbound service. An active Quran session is paused, not
        // stopped, before FM starts, but only when both a current track and a Quran listener
        // exist.
        if (null != mediaService && !TextUtils.isEmpty(stationUrl)) {
            try {

                PlaybackListener listener = null;
                if (null != currentTrack) {
                    if (null != listeners) {
                        listener = listeners.get("quran");
                        if (null != listener) {
                            pauseTrack("quran");
                            listener.onPaused();
                        }
                    }
                }

                if (null != listeners) {
                    listener = listeners.get("fm");
                    if (null != listener) {
                        listener.onPreparing();
                    }
                }

                // Stored before play so that startPlayback can resolve the station name.
                this.stationUrl = stationUrl;

                mediaService.play(stationUrl, "fm");

            }
            catch (Exception e) {
                Logger.error("MediaModuleManager", e.getMessage());
            }
        }
    }

    /**
     * @param key
     */
    public void pauseTrack(String key) {

        // For "quran", pausing needs a non-empty playlist; without one nothing is paused. For "fm"
        // only the listener is told it stopped, and the service keeps playing. Any exception,
        // including one from an unbound service, is logged only.
        try {

            PlaybackListener listener = null;
            if (null != listeners) {
                listener = listeners.get(key);
            }

            if (key.equals("quran")) {
                if (null != playlist && playlist.size() > 0) {
                    // cancel download request
                    String id = playlist.get(0).getCacheKey();
                    DownloadTaskManager.getInstance().cancelTask(id);
                    Logger.debug("MediaModuleManager", "remove key" + id);

                    mediaService.pause();

                    playState = PlayState.PAUSE;

                    if (null != listener) {
                        listener.onPaused();
                    }

                    // Redrawn only while notification 1000 is still active, so pausing does not
                    // bring back a notification the user dismissed.
                    if (NotificationHelper.activeNotificationIds
                            .containsKey(1000)) {
                        NotificationHelper.getInstance(context.getApplicationContext())
                                .showQuranNotification(currentTrack);
                    }
                }
            }
            else if (key.equals("fm")) {
                if (null != listener) {
                    listener.onStopped();
                }
            }
        }
        catch (Exception e) {
            Logger.error("MediaModuleManager", e.getMessage());
        }
    }

    public void resumeTrack() {

        // Resumes currentTrack with the current repeat count. Offline, it goes on only if the
        // local file exists; otherwise error 1 is reported and the state is left as it was. A null
        // currentTrack throws, and that is logged.
        try {

            PlaybackListener listener = null;
            if (null != listeners) {
                listener = listeners.get("quran");
            }

            // check network state
            if (!NetworkUtils.isNetworkAvailable(context)) {

                // check file exists
                File file = new File(currentTrack.getLocalPath());
                if (!file.exists()) {

                    if (null != listener) {
                        // no network
                        listener.onError(1);
                    }
                    return;
                }
            }

            if (null != listeners && null != listener) {
                listener.onPlayRequested();
            }

            int repeat = QuranPrefs.getInstance(context.getApplicationContext()).getRepeat();

            if (null != mediaService) {
                mediaService.resume(currentTrack.getRemoteUrl(), context.getResources()
                        .getIntArray(R.array.repeatCounts)[repeat]);
            }

            playState = PlayState.PLAY;

            NotificationHelper.getInstance(context.getApplicationContext())
                    .showQuranNotification(currentTrack);

        }
        catch (Exception e) {
            Logger.error("MediaModuleManager", e.getMessage());
        }
    }

    /**
     * Picks the track after currentTrack, applies the cycle preference at the end of the list,
     * plays the choice and returns it, or returns null when nothing is played. With 5 tracks:
     * current index 2 gives index 3. Current index 4 gives index 0 with cycle 1; with cycle 0 it
     * stops Quran and returns null.
     */
    public MediaTrack playNextTrack() {

        MediaTrack entry = null;
        int cycle = QuranPrefs.getInstance(context.getApplicationContext()).getCycle();

        if (null != playlist) {
            int count = playlist.size();

            // The result is -1 when currentTrack is null or belongs to an older playlist, and then
            // the first track is played.
            int n = playlist.indexOf(currentTrack);
            if (-1 != n) {
                if (n < count - 1) {
                    n++;
                    entry = playlist.get(n);
                }
                else {
                    // end of playlist: 0 stops, 1 starts over, 2 notifies the listener,
                    // anything else replays the current track
                    if (cycle == 0) {
                        stopPlayback("quran", true);
                        return entry;
                    }
                    else if (cycle == 1) {
                        n = 0;
                        entry = playlist.get(n);
                    }
                    else if (cycle == 2) {
                        PlaybackListener listener = null;
                        if (null != listeners) {
                            listener = listeners.get("quran");

                            if (null != listener) {
                                listener.onPlaylistEnd(currentTrack);
                                return entry;
                            }
                        }
                        return entry;
                    }
                }

                // Every branch that does not return reaches this point, so the chosen track is
                // started before it is returned.
                entry = playlist.get(n);
                playTrack(entry);
            }
            else {
                if (null != playlist && playlist.size() > 0) {
                    n = 0;
                    entry = playlist.get(n);
                    playTrack(entry);
                }
                else {
                    return null;
                }
            }
        }

        return entry;
    }

    public MediaTrack playPreviousTrack() {

        // Steps back one track without wrapping. At index 0, or when currentTrack is not in the
        // playlist, the first track plays: index 3 gives 2, index 0 stays 0. An empty playlist
        // returns null and plays nothing.
        MediaTrack entry = null;

        if (null != playlist && playlist.size() > 0) {
            int n = playlist.indexOf(currentTrack);
            if (n > 0) {
                n--;

                entry = playlist.get(n);
            }
            else {
                entry = playlist.get(0);
            }

            playTrack(entry);
        }

        return entry;
    }

    public void stopPlayback(String key, boolean removeNotification) {

        // The service is stopped whatever the key, which ends any source it is playing. The key
        // only selects which listener, state and notification are updated; an unknown key stops
        // the service and nothing else.
        if (null != mediaService) {
            mediaService.stop();
        }

        PlaybackListener listener = null;

        if (key.equals("quran")) {

            // Arms the ticker for the next Quran start.
            showTickerOnStart = true;
            playState = PlayState.STOP;

            if (null != listeners) {
                listener = listeners.get("quran");

                if (null != listener) {
                    listener.onStopped();
                }
            }

            // cancel download request
            if (null != playlist && playlist.size() > 0) {
                // cancel download request
                String id = playlist.get(0).getCacheKey();
                // Uses the same shared cache key as pauseTrack, so the sura's pending download is
                // cancelled.
                DownloadTaskManager.getInstance().cancelTask(id);
                Logger.debug("MediaModuleManager", "remove key" + id);

            }

            if (removeNotification) {
                NotificationHelper.getInstance(context.getApplicationContext())
                        .cancelNotification(1000);
            }
        }
        else if (key.equals("fm")) {

            playState = PlayState.STOP;

            if (null != listeners) {
                listener = listeners.get("fm");

                if (null != listener) {
                    listener.onStopped();
                }
            }

            if (removeNotification) {
                NotificationHelper.getInstance(context.getApplicationContext())
                        .cancelNotification(1002);
            }
        }
    }

    // =========================================================================
    // Utilities
    // =========================================================================
    /**
     * Pads the number to 3 digits
     * 
     * @param n
     *            the track number
     * @return the padded number
     */
    private static String padTrackNumber(int n) {

        // Examples: 7 gives "007", 45 gives "045", and 114 stays "114". Values of 1000 or more
        // keep all their digits.
        if (n < 10)
            return "00" + n;
        return n < 100 ? "0" + n : String.valueOf(n);
    }

    /**
     * sets cached file names of audio
     */
    public void setCachedFileNames(ArrayList<String> fileNames) {

        // Keeps the caller's list object itself, so later changes the caller makes show through.
        cachedFileNames = fileNames;
    }

    /**
     * sets downloaded file names of audio
     */
    public void setDownloadedFileNames(ArrayList<String> fileNames) {

        downloadedFileNames = fileNames;
    }

    /**
     * sets url of current playing FM station
     */
    public void setStationUrl(String stationUrl) {

        // startPlayback uses this URL to find the station name for the FM notification.
        this.stationUrl = stationUrl;
    }

    /**
     * set up the music to play
     */
    public void buildPlaylist(ArrayList<Sura> suras, String displayName, int suraNumber) {

        // Fills the playlist with one track per Sura entry, in list order, for the reciter chosen
        // in preferences. A file name joins the padded sura and ayah numbers: sura 2, ayah 255
        // gives "002255.mp3". The local directory is the reciter folder plus "_64kbps" and the
        // unpadded sura number. The remote URL is the configured server base plus the same folder.
        // currentTrack is not reset.
        playlist.clear();

        String suraPrefix = padTrackNumber(suraNumber);
        QuranPrefs qp = QuranPrefs.getInstance(context.getApplicationContext());
        int reader = qp.getAudioReader();
        // The reader preference indexes reciterFolders, and a value outside that array throws.
        String folderName = context.getResources().getStringArray(R.array.reciterFolders)[reader]
                + "_64kbps";
        String localPath = StorageUtil.getAudioDirectory() + folderName
                + File.separator + suraNumber + File.separator;
        String remotePath = ServerSettings.get(context, ServerSettings.QURAN_AUDIO, "http://everyayah.com/data/") + folderName + File.separator;

        for (Sura sura : suras) {
            String fileName = suraPrefix + padTrackNumber(sura.getAyahNumber()) + ".mp3";

            // The sura's local directory is also the cache key, so all tracks of this playlist
            // share one key.
            MediaTrack track = new MediaTrack(sura.getAyahNumber(), suraNumber, displayName, localPath + fileName,
                    remotePath + fileName, localPath);

            playlist.add(track);
        }
    }

    public ArrayList<MediaTrack> getPlaylist() {

        // Returns the live list rather than a copy, so changes made by callers affect navigation.
        return playlist;
    }

    public MediaTrack getCurrentTrack() {

        return currentTrack;
    }

    /**
     * compares cached files against sura's pages range and returns download items for the
     * missing files
     */
    public static ArrayList<DownloadItem> filterNewTracks(ArrayList<Sura> suras,
            String[] cachedFiles, int suraNumber) {

        // Returns download items for the ayah files of the sura that are missing from cachedFiles,
        // comparing by file name only. It returns null, not an empty list, when suras is empty or
        // every file is cached. Example: sura 1 with ayahs 1 to 3 and cachedFiles
        // ["x/y/001002.mp3"] yields items for "001001.mp3" and "001003.mp3".
        ArrayList<DownloadItem> downloads = null;
        ArrayList<String> cachedFileNames = new ArrayList<>();
        int cached = cachedFiles.length;

        // retrieve audio file names
        for (int i = 0; i < cached; i++) {
            // Keeps only the last path segment, so a cached file matches whatever directory it is
            // in.
            String files[] = cachedFiles[i].split("/");
            if (null != files) {
                cachedFileNames.add(files[files.length - 1]);
            }
        }

        String suraPrefix = padTrackNumber(suraNumber);
        int count = suras.size();
        String fileNames[] = null;

        if (count > 0) {
            fileNames = new String[count];

            for (int i = 0; i < count; i++) {
                fileNames[i] = suraPrefix + padTrackNumber(suras.get(i).getAyahNumber());
                fileNames[i] = fileNames[i] + ".mp3";
            }

            ArrayList<String> fileList = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                fileList.add(fileNames[i]);
            }

            // Walks backwards so that removing an element does not shift indices that are still to
            // be checked.
            for (int i = count - 1; i >= 0; i--) {
                if (cachedFileNames.contains(fileList.get(i))) {
                    fileList.remove(i);
                }
            }

            count = fileList.size();
            if (count > 0) {
                downloads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    downloads.add(new DownloadItem(fileList.get(i)));
                }
            }
        }

        return downloads;
    }

    public void notifyTrackStarted() {

        // Routes to the listener registered under the service's current playing type, so "pray"
        // audio finds a listener only if one was registered under that key. mediaService is
        // dereferenced, so a bound service is required.
        if (null != listeners) {
            PlaybackListener listener = listeners.get(mediaService.getPlayingType());
            if (null != listener) {
                listener.onTrackStarted();
            }
        }

    }

    public void notifyTrackEnded() {
        // Same routing and bound-service requirement as notifyTrackStarted.
        if (null != listeners) {
            PlaybackListener listener = listeners.get(mediaService.getPlayingType());
            if (null != listener) {
                listener.onTrackEnded();
            }
        }

    }

    // =========================================================================
    // Services Connection
    // =========================================================================
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Only marks the binding lost; mediaService keeps pointing at the old service.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            Logger.debug("MediaModuleManager", "connection is disconnected");

            serviceBound = false;
        }

        // The binder is cast to MediaPlayService.LocalBinder, so this works only for the
        // in-process service. From here on the methods that check mediaService take effect.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            serviceBound = true;

            Logger.debug("MediaModuleManager", "connection is connected");

            mediaService = ((MediaPlayService.LocalBinder) service).getService();
        }
    };
}
