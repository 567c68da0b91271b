/*
 * Shows the alarm sounds for one prayer, previews a sound when its row is tapped, and stores the
 * tapped row as that prayer's alarm choice. Three resource string arrays are indexed by list row,
 * so a row's display name, file name and download suffix share one index. Tapping a download row
 * whose file is not on disk starts a download instead of playing. Download listener calls become
 * Handler messages, which update the per-row DownloadState list and redraw the list. onResume
 * rebuilds that list and resets a stored choice whose file is gone.
 */
package com.dranonor.muslim.pray;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.download.DownloadItem;
import com.dranonor.muslim.download.DownloadListener;
import com.dranonor.muslim.download.DownloadManager;
import com.dranonor.muslim.download.DownloadTask;
import com.dranonor.muslim.download.DownloadTaskManager;
import com.dranonor.muslim.mediaplay.PrayerMediaManager;
import com.dranonor.muslim.util.FileUtils;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.ServerSettings;
import com.dranonor.muslim.util.StorageUtil;
import com.dranonor.muslim.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick the sound for one prayer's alarm. Rows 0 to 2 are built in: 0 only stops
 * other players, 1 plays the default prayer and 2 plays the bundled adhan. Rows from 3 up are
 * files downloaded into the audio directory's "adhan" folder. The choice is stored in default
 * preferences under "prayer_times_alarmid_v2" followed by prayerTimesName.
 */
public class PrayTimesAlarmActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, DownloadListener {

    /**
     * Row i's display name, file name and URL suffix all sit at index i in these three arrays.
     */
    private String[] prayerNames;
    private String[] prayerFileNames;
    private String[] prayerUrlNames;

    /**
     * One entry per row. It is rebuilt in onResume and updated by handler from download callbacks,
     * and only rows 3 and up ever show its progress.
     */
    private ArrayList<DownloadState> downloadStates;
    /**
     * Which prayer this screen edits, taken from the "prayer_times_name" extra with a default of
     * 1. It is appended to the preference key, so each prayer keeps its own choice.
     */
    private int prayerTimesName;
    /**
     * Row last tapped, or -1 before any tap. onItemClick compares it with the tapped row to detect
     * a second tap on the row that is playing.
     */
    private int currentPosition;

    private ListView listView;
    private SharedPreferences preferences;
    private PrayerMediaManager audioPlayer;
    private PrayerAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray_times_alarm);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Removed again in onDestroy.
        DownloadManager.getInstance().addListener(this);
        audioPlayer = PrayerMediaManager.getInstance(this);
        audioPlayer.clearCallback();
        audioPlayer.bindMediaService();
        context = this;
        currentPosition = -1;
        prayerNames = getResources().getStringArray(R.array.adhan_display_names);
        prayerFileNames = getResources().getStringArray(R.array.adhan_names);
        prayerUrlNames = getResources().getStringArray(R.array.adhan_urls);
        prayerTimesName = getIntent().getIntExtra("prayer_times_name", 1);
        listView = (ListView) findViewById(R.id.alarm_list);
        adapter = new PrayerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setTitle(R.string.pray_times_alarm_title);
        setupBackButton();
        hideLeftIcon();
        hideRightIcon();
        hideMenuIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadStates == null) {
            downloadStates = new ArrayList<DownloadState>();
        }
        downloadStates.clear();
        for (int i = 0; i < prayerFileNames.length; i++) {
            DownloadState state = new DownloadState();
            // Rows 3 and up are downloaded files. If this row's file is missing and it is the
            // stored choice, the choice is reset to the prayer's default so it does not name an
            // absent file.
            if (i >= 3) {
                if (!isAdhanDownloaded(i)) {
                    int index =
                            preferences.getInt("prayer_times_alarmid_v2"
                                    + prayerTimesName, 1);
                    // The default depends on the prayer: prayer 2 falls back to row 0, every other
                    // prayer to row 1. For example, if prayer 2 has row 4 stored and row 4's file
                    // is missing, 0 is saved.
                    if (prayerTimesName == 2) {
                        index =
                                preferences.getInt("prayer_times_alarmid_v2"
                                        + prayerTimesName, 0);
                    }
                    if (i == index) {
                        if (prayerTimesName == 2) {
                            saveAlarmId("prayer_times_alarmid_v2"
                                    + prayerTimesName, 0);
                        } else {
                            saveAlarmId("prayer_times_alarmid_v2"
                                    + prayerTimesName, 1);
                        }
                    }
                }
            }
            // Every row restarts as neither downloading nor finished, with progress 5. A download
            // begun before the resume shows its ring again only when its next progress message
            // arrives.
            state.setFinished(false);
            state.setDownloading(false);
            state.setProgress(5);
            downloadStates.add(state);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a playing preview so that it does not go on after the screen is closed.
        stopPreview();
        DownloadManager.getInstance().removeListener(this);
    }

    private void stopPreview() {
        if (audioPlayer != null) {
            // mediaService is null before the media service is bound; null counts as not playing.
            if (audioPlayer.mediaService == null ? false : audioPlayer.mediaService.isPlaying()) {
                audioPlayer.stopPrayer();
            }
        }
    }

    private int indexOfDownloadedPrayer(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Download callbacks report a path; only its file name is compared
            String fileName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
            for (int i = 0; i < prayerFileNames.length; i++) {
                if (fileName.equalsIgnoreCase(prayerFileNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same case-insensitive lookup as indexOfDownloadedPrayer, but on a bare file name. The first
     * match wins, and -1 is returned for an empty name or no match.
     */
    private int indexOfPrayer(String fileName) {
        int index = -1;
        if (!TextUtils.isEmpty(fileName)) {
            for (int i = 0; i < prayerFileNames.length; i++) {
                if (fileName.equalsIgnoreCase(prayerFileNames[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position >= 0) {
            if (audioPlayer == null) {
                return;
            }
            // A second tap on the row that is playing stops the preview. Any other tap plays the
            // tapped row and redraws, so the new selection shows.
            if (audioPlayer.mediaService != null && audioPlayer.mediaService.isPlaying()) {
                if (currentPosition == position) {
                    stopPreview();
                } else {
                    playPrayer(position);
                    adapter.notifyDataSetChanged();
                }
            } else {
                playPrayer(position);
                adapter.notifyDataSetChanged();
            }
            // This is recorded even when the tap only stopped playback, so a third tap on the same
            // row finds nothing playing and plays it again.
            currentPosition = position;
        }
    }

    /**
     * Each branch saves the row as the alarm choice before it plays, except two cases. A download
     * row whose file is not in the adhan folder only starts a download and leaves the stored
     * choice unchanged, and a row whose built path does not exist does nothing.
     */
    private void playPrayer(int position) {
        if (position == 0) {
            saveAlarmId("prayer_times_alarmid_v2" + prayerTimesName, position);
            audioPlayer.stopAllPlayers();
        } else {
            if (position == 1) {
                saveAlarmId("prayer_times_alarmid_v2" + prayerTimesName, position);
                audioPlayer.playDefaultPrayer(this, false);
            } else {
                if (position == 2) {
                    saveAlarmId("prayer_times_alarmid_v2" + prayerTimesName, position);
                    AssetFileDescriptor audioFile =
                            getResources().openRawResourceFd(R.raw.adhan_madina);
                    audioPlayer.playAssetPrayer(audioFile, false);
                } else {
                    // findAdhanFile matches names ignoring case. Null means the adhan folder holds
                    // no such file, which leads to the download path.
                    String adhanFile = findAdhanFile(prayerFileNames[position]);
                    if (adhanFile == null) {
                        String adhan = prayerFileNames[position];
                        String adhanUrl = prayerUrlNames[position];

                        String dstDir = StorageUtil.getAudioDirectory();
                        // Without an audio directory nothing is downloaded, and a storage toast is
                        // shown instead.
                        if (dstDir != null) {
                            dstDir += ("adhan" + File.separator);
                            final File dstFolder = new File(dstDir);
                            if (!dstFolder.exists()) {
                                // Creates the adhan folder so that the download has a place to
                                // write to.
                                dstFolder.mkdirs();
                            }
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                int index = indexOfPrayer(adhan);
                                if (index != -1 && downloadStates != null) {
                                    // The per-row flag blocks a second download of the same file
                                    // while one is running. It is set here, before the task is
                                    // queued, so repeated taps return at this check.
                                    if (downloadStates.get(index).isDownloading()) {
                                        return;
                                    }
                                    downloadStates.get(index).setFinished(false);
                                    downloadStates.get(index).setDownloading(true);
                                    Toast.makeText(getApplicationContext(), R.string.adhan_download_started, Toast.LENGTH_SHORT)
                                            .show();
                                    ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                                    downloadItems.add(new DownloadItem(adhan));
                                    // The remote address is the adhan server setting plus this row's
                                    // prayerUrlNames entry. The item is named by prayerFileNames,
                                    // which is the name isAdhanDownloaded later looks for.
                                    DownloadTask downloadTask = new DownloadTask(
                                            dstDir, ServerSettings.get(this, ServerSettings.ADHAN, "http://praytimes.org/audio/adhan/") + adhanUrl, downloadItems);
                                    downloadTask.mode = DownloadTask.TaskMode.SINGLE_FILE;
                                    DownloadTaskManager.getInstance()
                                            .addTask(downloadTask);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.storage_unavailable,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The file was found, so the path is built from the resource file name.
                        // The choice is saved and played only if a file exists at that exact path.
                        String fullName = prayerFileNames[position];
                        String path = StorageUtil.getAudioDirectory() + "adhan"
                                + File.separator + fullName;
                        File localAdhan = new File(path);
                        if (localAdhan.exists()) {
                            saveAlarmId("prayer_times_alarmid_v2" + prayerTimesName, position);
                            audioPlayer.playPrayerAudio(path, false);
                        }
                    }
                }
            }
        }
    }

    private void saveAlarmId(String key, int alarmId) {
        // commit writes synchronously, so the redraw that follows in onItemClick, and any later
        // onResume, read the new value.
        preferences.edit().putInt(key, alarmId).commit();
    }

    /**
     * Lists the adhan folder with an empty prefix and returns the first entry whose name equals
     * fileName ignoring case, using the case found on disk. It returns null when the listing is
     * null, empty or has no match.
     */
    private static String findAdhanFile(String fileName) {
        String dir = StorageUtil.getAudioDirectory() + "adhan"
                + File.separator;
        File[] files = FileUtils.listFilesWithPrefix(dir, "");
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                if (fileName.equalsIgnoreCase(files[i].getName())) {
                    return files[i].getName();
                }
            }
        }
        return null;
    }

    /**
     * Checks for the exact resource file name under the adhan folder, unlike the case-insensitive
     * search in findAdhanFile.
     */
    private boolean isAdhanDownloaded(int position) {
        String path = StorageUtil.getAudioDirectory() + "adhan"
                + File.separator + prayerFileNames[position];
        File adhan = new File(path);
        return adhan.exists();
    }

    /**
     * One row per display name. getView reads the stored choice and downloadStates on every call,
     * so notifyDataSetChanged is enough to show a new selection or new progress.
     */
    private final class PrayerAdapter extends BaseAdapter {

        public PrayerAdapter() {
        }

        @Override
        public int getCount() {
            return prayerNames.length;
        }

        @Override
        public Object getItem(int position) {
            return prayerNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_pray_times_alarm, null);
            }
            TextView text = (TextView) convertView
                    .findViewById(R.id.alarm_name);
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.alarm_state_icon);
            RoundProgressBar progress = (RoundProgressBar) convertView
                    .findViewById(R.id.download_progress);
            ImageView iconAdhan = (ImageView) convertView.findViewById(R.id.alarm_type_icon);
            if (prayerNames != null && prayerNames.length != 0) {
                text.setText(prayerNames[position]);
                // Type icon: row 0 is silent, row 1 is the default sound, and every later row is
                // an adhan.
                if (position == 0) {
                    iconAdhan
                            .setBackgroundResource(R.drawable.ic_alarm_silent);
                } else if (position == 1) {
                    iconAdhan
                            .setBackgroundResource(R.drawable.ic_alarm_default);
                } else {
                    iconAdhan
                            .setBackgroundResource(R.drawable.ic_alarm_adhan);
                }
                icon.setBackgroundColor(0xff);
                // Same per-prayer default as in onResume: 1, or 0 when prayerTimesName is 2.
                int index =
                        preferences.getInt("prayer_times_alarmid_v2"
                                + prayerTimesName, 1);
                if (prayerTimesName == 2) {
                    index =
                            preferences.getInt("prayer_times_alarmid_v2"
                                    + prayerTimesName, 0);
                }

                // The selected row gets the selected icon and highlighted text, and its progress
                // ring is hidden.
                if (index == position) {
                    icon.setBackgroundResource(R.drawable.ic_alarm_selected);
                    progress.setVisibility(View.GONE);
                    text.setTextColor(context.getResources().getColor(
                            R.color.alarm_text_selected));
                } else {
                    text.setTextColor(context.getResources().getColor(
                            R.color.alarm_text_normal));
                }
                // A missing file replaces the icon with the download icon, even on the selected
                // row, because this runs after the selection check.
                if (position >= 3) {
                    if (!isAdhanDownloaded(position)) {
                        icon.setBackgroundResource(R.drawable.ic_alarm_download);
                        progress.setVisibility(View.GONE);
                    }
                }
                if (downloadStates != null && downloadStates.size() != 0) {
                    DownloadState state = downloadStates.get(position);
                    // The ring shows only for a download row that is downloading and not finished.
                    // For example, after a progress message of 24 the ring shows 24.
                    if (position >= 3 && state.downloading && !state.finished) {
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(
                                state.getProgress());
                    } else {
                        progress.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                    }
                } else {
                    convertView = null;
                }
            } else {
                convertView = null;
            }
            return convertView;
        }
    }

    /**
     * Download status of one row. getView reads downloading and finished directly, while the
     * handler changes them through the setters.
     */
    public final class DownloadState {

        private boolean downloading;
        private boolean finished;
        private int progress;

        public final int getProgress() {
            return progress;
        }

        public final void setProgress(int progress) {
            this.progress = progress;
        }

        public final boolean isDownloading() {
            return downloading;
        }

        public final void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

        public final void setFinished(boolean finished) {
            this.finished = finished;
        }
    }

    @Override
    public final void onProgressChanged(String downloadUrl, int progress,
            int max) {
        // A max of 0 or less is ignored, which also keeps the division below from dividing by
        // zero.
        if (max > 0) {
            int percent = progress * 100 / max;
            // Only percents that are multiples of 4 and above 5 are passed on. For example, 48 of
            // 200 gives 24, which is sent, while 20 of 200 gives 10, which is dropped.
            if ((percent % 4 == 0) && (percent > 5)) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = downloadUrl;
                message.arg1 = percent;
                // Removes any progress message still queued, so only the newest percent is
                // handled.
                handler.removeMessages(3);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onCancelled(String downloadUrl) {
        // Message codes read by handler: 1 is completed, 2 is cancelled and 3 is progress. obj
        // carries the download address.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = downloadUrl;
        handler.sendMessage(message);
    }

    @Override
    public final void onCompleted(String downloadUrl) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = downloadUrl;
        handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity. All
     * DownloadState changes and redraws therefore happen on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String url = (String) msg.obj;
                    // The address is matched to a row by its last segment. With no match, the
                    // states are left unchanged but the toast still shows.
                    int index = indexOfDownloadedPrayer(url);
                    if (index != -1) {
                        downloadStates.get(index).setFinished(true);
                        downloadStates.get(index).setDownloading(false);
                    }
                    Toast.makeText(getApplicationContext(),
                            context.getString(R.string.adhan_download_completed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    url = (String) msg.obj;
                    index = indexOfDownloadedPrayer(url);
                    if (index != -1) {
                        downloadStates.get(index).setFinished(false);
                        downloadStates.get(index).setDownloading(false);
                    }
                    Toast.makeText(getApplicationContext(),
                            context.getString(R.string.adhan_download_cancelled),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    url = (String) msg.obj;
                    index = indexOfDownloadedPrayer(url);
                    int progress = msg.arg1;
                    if (index != -1) {
                        downloadStates.get(index).setFinished(false);
                        downloadStates.get(index).setDownloading(true);
                        downloadStates.get(index).setProgress(progress);
                    }
                    break;
                default:
                    // Unknown codes return here and skip the redraw below.
                    return;
            }
            adapter.notifyDataSetChanged();
        }
    };
}
