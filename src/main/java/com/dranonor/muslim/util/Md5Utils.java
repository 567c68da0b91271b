/*
 * Computes the MD5 of a file's bytes as a lowercase hex string, reading 1024 bytes at a time. It
 * returns null for a path that is not a regular file, or when opening, reading or digest setup
 * throws.
 */
package com.dranonor.muslim.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    public static String fileMd5(File file) {
        String token = null;
        // Directories and missing files return null before any stream is opened.
        if (!file.isFile()) {
            return token;
        }

        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // On the success path the stream is closed only here. The catch closes it when an
            // exception cut the loop short.
            in.close();
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            return token;
        }

        // The 16-byte MD5 digest becomes 32 hex characters.
        token = bytesToHex(digest.digest());
        return token;
    }

    private static String bytesToHex(byte[] bytes) {
        String result = null;

        if (bytes == null) {
            result = null;
        } else {
            int bytesNumber = bytes.length;
            int count = 2 * bytesNumber;
            StringBuilder encodedBuffer = new StringBuilder(count);

            for(int j = 0; j < bytesNumber; ++j){
                // Masking before the shift keeps sign extension out. For byte 0xA7, the int is
                // 0xFFFFFFA7; 240 & gives 0xA0, and >>> 4 gives 10, which is 'a'. The next line
                // then takes 7, which is '7'.
                encodedBuffer.append("0123456789abcdef".charAt((240 & bytes[j]) >>> 4));
                encodedBuffer.append("0123456789abcdef".charAt(15 & bytes[j]));
            }

            result = encodedBuffer.toString();
        }

        return result;
    }
}
