/*
 * Unpacks the first entry of a zip archive into a target file, writing a .tmp file first and
 * renaming it once the copy is done. The archive is deleted whether extraction succeeds or fails.
 * The returned flag tells whether the copy completed.
 */
package com.dranonor.muslim.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {
    public static boolean extractZip(String zipFilePath, String targetFilePath) {
        boolean extractSuccess = false;
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Only the first entry is read and any others are ignored; an empty archive returns
            // false and is deleted.
            if (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                is = zipFile.getInputStream(zipEntry);

                // Copies in 4 KB chunks until read reports the end of the stream.
                byte[] buf = new byte[4 * 1024];
                int readSize;
                File tmpFile = new File(targetFilePath + ".tmp");
                os = new FileOutputStream(tmpFile);
                while ((readSize = is.read(buf)) > 0) {
                    os.write(buf, 0, readSize);
                }

                os.flush();
                extractSuccess = true;
                tmpFile.renameTo(new File(targetFilePath));
                File zip = new File(zipFilePath);
                zip.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed before the failure cleanup, so the temporary file and the archive
            // are no longer open when they are deleted.
            try {
                if (os != null) {
                    os.close();
                }

                if (is != null) {
                    is.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }

                // On failure, both the partial .tmp output and the archive are removed, so a retry
                // needs the archive again.
                if (!extractSuccess) {
                    File tmpFile = new File(targetFilePath + ".tmp");
                    File zip = new File(zipFilePath);
                    tmpFile.delete();
                    zip.delete();
                }
            } catch (Exception e) {
                // Cleanup failures are ignored.
            }
        }
        return extractSuccess;
    }
}
