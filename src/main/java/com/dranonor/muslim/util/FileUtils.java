/*
 * Path helpers for a directory path: one appends the platform separator, and one lists the files
 * whose names start with a prefix in descending name order. A third builds the photo folder path
 * on external storage.
 */
package com.dranonor.muslim.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public final class FileUtils {

    public static String ensureTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            // A null or empty path becomes just the separator. For example, "" gives "/" and "a/b"
            // gives "a/b/", while "a/b/" is returned unchanged.
            path = File.separator;
        } else if (path.charAt(path.length() - 1) != File.separatorChar) {
            path += File.separatorChar;
        }

        return path;
    }

    public static File[] listFilesWithPrefix(String directoryPath, final String prefix) {
        if (TextUtils.isEmpty(directoryPath)) {
            // Null is returned for an empty path or a missing directory, so callers must check for
            // null.
            return null;
        }

        File directory = new File(directoryPath);
        if (!directory.exists()) {
            return null;
        }

        if (TextUtils.isEmpty(prefix)) {
            // With no prefix, listFiles is returned unsorted, unlike the filtered branch below.
            return directory.listFiles();
        }

        String[] filenames = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        // directory.list gives null when the path is not a directory or can't be read. Null is
        // also returned when nothing matches.
        if (filenames == null || filenames.length == 0) {
            return null;
        }

        // sort descending
        Arrays.sort(filenames, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // The comparison is by string, not by number. For example, "b2", "b10" and "b1"
                // sort as "b2", "b10", "b1".
                return rhs.compareTo(lhs);
            }
            
        });

        File[] files = new File[filenames.length];
        for (int i = 0; i < filenames.length; i++) {
            files[i] = new File(ensureTrailingSeparator(directoryPath) + filenames[i]);
        }

        return files;
    }

    public static String getPhotoDirectory() {
        // The path has no trailing separator, and this method does not create the folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/TrueMuslim/photo";
    }
}
