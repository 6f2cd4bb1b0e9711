/*
 * Computes file hashes for checking downloaded runtime files.
 */
package org.egret.launcher.egret_android_launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

class FileUtils {
    /** The MD5 of the file's bytes in lower-case hex, as runtime file names carry it; null when it cannot be read. */
    static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, count);
            }
            // BigInteger drops leading zeros, so %032x pads back to 32 hex digits; signum 1 keeps
            // the digest unsigned.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            // Any failure, an unreadable file or a missing algorithm alike, gives null.
            return null;
        }
    }
}
