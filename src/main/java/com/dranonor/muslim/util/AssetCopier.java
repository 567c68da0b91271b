/*
 * Copies one asset from the APK to a file path. When the plain asset or its temporary output can't
 * be opened, it falls back to the asset of the same name plus ".zip". Data is first written to a
 * ".bak" file and renamed onto the target afterwards, so the target name is created by that final
 * rename. In the zip case the archive is staged as ".zip.bak" and renamed to ".zip". Its first
 * entry is extracted into the ".bak" file, and the archive is deleted. The result is the outcome
 * of the last rename performed, or false if none ran.
 */
package com.dranonor.muslim.util;

import android.content.res.AssetManager;

import com.dranonor.muslim.MuslimApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies assets from package to the target path
 * 1. simply copy
 * 2. compressed file (.zip). Same name with file but extension .zip
 */
public final class AssetCopier {

    public static boolean copyAsset(String assetPath, String targetPath) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        ZipFile zipFile = null;
        boolean isCopied = false;

        try {
            AssetManager assetManager = MuslimApp.getInstance().getAssets();

            // A failure to open either the plain asset or the ".bak" output is swallowed here and
            // only chooses the zip path below.
            try {
                inputStream = assetManager.open(assetPath); // from assets
                outputStream = new FileOutputStream(targetPath + ".bak"); // save temp
            } catch (IOException e) {
            }

            boolean isCompressed = false;
            // The zip path runs when either stream is missing. For example, if "a.db" is absent
            // but "a.db.zip" exists, input is null and the zip asset is used. An input that did
            // open is closed first, because the variable is reassigned.
            if (inputStream == null || outputStream == null) {
                isCompressed = true;
                if (inputStream != null) {
                    inputStream.close();
                }
                // These opens are not guarded, so a missing zip asset throws straight to the outer
                // catch.
                inputStream = assetManager.open(assetPath + ".zip");
                outputStream = new FileOutputStream(targetPath + ".zip.bak");
            }

            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
            outputStream.close();

            if (isCompressed) {
                File file = new File(targetPath + ".zip.bak");
                // The staged archive is renamed before ZipFile opens it under the ".zip" name.
                isCopied = file.renameTo(new File(targetPath + ".zip"));

                // unzip file
                zipFile = new ZipFile(targetPath + ".zip");
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Only the first entry is extracted, and any others are ignored. With an empty
                // archive nothing is written to the ".bak" file.
                if (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));

                    File extractedFile = new File(targetPath + ".bak");
                    FileOutputStream fos = new FileOutputStream(extractedFile);
                    // The new stream is assigned to outputStream so that the outer catch closes it
                    // if extraction throws.
                    outputStream = fos;
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);

                    int size;
                    byte[] entryBuffer = new byte[4096];
                    while ((size = bis.read(entryBuffer, 0, 4096)) != -1) {
                        bos.write(entryBuffer, 0, size);
                    }

                    bos.flush();
                    bos.close();
                    bis.close();
                    fos.close();
                }
                zipFile.close();

                // delete compresed file
                file = new File(targetPath + ".zip");
                file.delete();
            }

            File file = new File(targetPath + ".bak");
            // On both paths the extracted or copied data ends in targetPath + ".bak" here. This
            // rename decides the returned value.
            isCopied = file.renameTo(new File(targetPath));
            inputStream.close();
        } catch (Exception e) {
            // Only closes whatever streams were opened; closing the zip file also closes its entry
            // stream. Errors while closing are ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ignored) {

            }
        }

        return isCopied;
    }

}
