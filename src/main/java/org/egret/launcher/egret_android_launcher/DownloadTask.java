/*
 * Streams the URL into a local file while reporting progress through the callback, checks the
 * file's MD5 against its name, then installs it with NativeLoader; the final state is success or
 * failed.
 */
package org.egret.launcher.egret_android_launcher;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a runtime file into NativeLoader.baseDir under its local name, keeps it only when that name holds
 * the hash of its bytes, installs it and reports "success"; "loading" reports progress, "failed" a failure.
 */
class DownloadTask implements Runnable {
    private final String url, localName, fileName;
    private final NativeCallback callback;

    DownloadTask(String url, String localName, NativeCallback callback, String fileName) {
        this.url = url;
        this.localName = localName;
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // baseDir and localName are joined with no separator added, so baseDir must end with one.
        File file = new File(NativeLoader.baseDir + localName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Content length is -1 when the server gives none; then no loading progress is
            // reported.
            long total = connection.getContentLengthLong(), done = 0;
            int percent = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Reports only when the whole percent changes; e.g. total 10000 reports 40
                    // after 4096 bytes, 81 after 8192, then 100. Long arithmetic keeps done * 100
                    // from overflowing.
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        callback.onCallback("loading", percent);
                    }
                }
            }
            // The local name must contain the lower-case MD5 hex of the downloaded bytes, or the
            // file counts as a failed download.
            if (!localName.contains(FileUtils.getFileHash(file))) {
                throw new IOException("content does not match its hash");
            }
        } catch (IOException e) {
            Log.e("DownloadTask", "download failed: " + url, e);
            // Removes the partial or mismatched file so no bad copy stays in baseDir.
            file.delete();
            callback.onCallback("failed", 0);
            return;
        }
        // The install result decides the final state; progress is 0 either way.
        callback.onCallback(NativeLoader.installFile(file.getPath(), fileName) ? "success" : "failed", 0);
    }
}
