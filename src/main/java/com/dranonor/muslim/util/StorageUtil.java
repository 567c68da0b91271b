/*
 * Decides whether app-specific external storage can be written and builds the audio folder path
 * under it. isExternalStorageWritable makes sure a TrueMuslim folder exists and is writable in the
 * app's external files directory. getAudioDirectory returns a path inside that folder only when
 * the check passes, and null otherwise.
 */
package com.dranonor.muslim.util;

import android.os.Environment;

import com.dranonor.muslim.MuslimApp;

import java.io.File;

public final class StorageUtil {
    public static boolean isExternalStorageWritable() {
        boolean externalStorageWritable = false;
        // Storage must be mounted read-write; otherwise the method returns false without touching
        // the file system.
        boolean sdCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        try {
            if (sdCardAvailable) {
                File path = MuslimApp.getInstance().getExternalFilesDir(null);
                if (path != null) {
                    String folderPath = path.getAbsolutePath();
                    folderPath = FileUtils.ensureTrailingSeparator(folderPath);
                    folderPath = folderPath + "TrueMuslim";
                    folderPath = FileUtils.ensureTrailingSeparator(folderPath);
                    File folder = new File(folderPath);
                    boolean folderExisted = folder.exists() && folder.canWrite();
                    if (folderExisted) {
                        externalStorageWritable = true;
                    } else {
                        // mkdir creates only the last folder, which is enough because its parent
                        // is the external files directory returned just above.
                        boolean folderCreated = folder.mkdir();
                        if (folderCreated && folder.exists() && folder.canWrite()) {
                            externalStorageWritable = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Storage is then treated as not writable.
        }

        return externalStorageWritable;
    }

    public static String getAudioDirectory() {
        String fullPath = null;
        if (StorageUtil.isExternalStorageWritable()) {
            File path = MuslimApp.getInstance().getExternalFilesDir(null);
            if (path != null) {
                String folderPath = path.getAbsolutePath();
                // The audio subfolder is only named here, not created, so callers must create it
                // before writing into it.
                fullPath = folderPath + File.separator + "TrueMuslim" + File.separator;
                fullPath += "audio" + File.separator;
            }
        }
        return fullPath;
    }
}
