/*
 * Maps each prayer's stored alarm choice to a sound Uri, and repairs choices whose downloaded file
 * has vanished. The choice is an int kept in default shared preferences under
 * "prayer_times_alarmid_v2" plus the prayer id. 0 means silent, 1 the system notification sound, 2
 * the bundled adhan_madina raw resource, and 3 or more an adhan_names entry stored as a file in
 * the audio directory's adhan folder. resetAlarmSelection and getAdhanUri read the same key with
 * the same defaults (0 for prayer 2, 1 otherwise), and both check downloaded entries through
 * adhanFileExists.
 */
package com.dranonor.muslim.pray;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.util.StorageUtil;

import java.io.File;

public final class AdhanManager {

    /**
     * Lazily created singleton; it keeps the Context from the first getInstance call, and later
     * calls ignore theirs.
     */
    private static AdhanManager instance;

    private Context context;

    private SharedPreferences prefs;
    private String[] adhanNames;

    public static AdhanManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdhanManager(context);
        }
        return instance;
    }

    private AdhanManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        adhanNames = context.getResources().getStringArray(R.array.adhan_names);
    }

    public static Uri getMadinaAdhanUri() {
        int id = MuslimApp.getInstance()
                .getResources()
                .getIdentifier("adhan_madina", "raw", MuslimApp.getInstance().getPackageName());
        return Uri.parse("android.resource://" + MuslimApp.getInstance().getPackageName() + "/" + id);
    }

    /**
     * Only prayer ids above 0 are checked. Example: prayer 3 has stored 5 and adhanNames[5] has no
     * file, so its choice is rewritten to 1; the same case for prayer 2 rewrites it to 0.
     */
    public void resetAlarmSelection(int prayerId) {
        if (prayerId > 0) {
            for (int idx = 0; idx < adhanNames.length; ++idx) {
                // Downloaded adhans start at index 3; fall back to the default when the file is gone
                if (idx >= 3 && !adhanFileExists(idx)) {
                    int alarmid = prefs.getInt("prayer_times_alarmid_v2" + prayerId, 1);
                    if (prayerId == 2) {
                        alarmid = prefs.getInt("prayer_times_alarmid_v2" + prayerId, 0);
                    }
                    if (idx == alarmid) {
                        if (prayerId == 2) {
                            saveAlarmId(prayerId, 0);
                        } else {
                            saveAlarmId(prayerId, 1);
                        }
                    }
                }
            }
        }
    }

    private boolean adhanFileExists(int idx) {
        String filePath = StorageUtil.getAudioDirectory() + "adhan" +
                File.separator + adhanNames[idx];
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * commit writes synchronously, so the new choice is stored before the method returns.
     */
    private void saveAlarmId(int prayerId, int alarmid) {
        prefs.edit().putInt("prayer_times_alarmid_v2" + prayerId, alarmid).commit();
    }

    public Uri getAdhanUri(int prayerId) {
        Uri notificationSound = null;
        if (prayerId >= 0) {
            int alarmid = prefs.getInt("prayer_times_alarmid_v2" + prayerId, 1);
            // Prayer 2 defaults to silent (0) if not explicitly set
            if (prayerId == 2) {
                alarmid = prefs.getInt("prayer_times_alarmid_v2" + prayerId, 0);
            }
            if (alarmid == 0) {
                // Silent alarm: no sound
                return null;
            }
            if (alarmid == 1) {
                notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if (alarmid == 2) {
                notificationSound = getMadinaAdhanUri();
            } else if (adhanFileExists(alarmid)) {
                notificationSound = Uri.parse("file:///" + StorageUtil.getAudioDirectory()
                        + "adhan" + File.separator + adhanNames[alarmid]);
            }
        }
        return notificationSound;
    }
}
