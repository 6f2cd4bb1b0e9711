/*
 * Uploads the whole statistics log on a new thread and reports the outcome to the given handler as
 * an empty message, so the reaction happens on the handler's thread.
 */
package com.fentenix.openid.tracing;

import android.os.Handler;
import android.util.Log;

import com.fentenix.openid.channel.dispatch.RequestSender;
import com.fentenix.openid.common.SdkConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sends the statistics log file to the statistics server, then tells the handler MSG_CLEAR (sent) or UPLOAD_FAIL (failed). */
final class StatisticsUploader {
    static final String UPLOAD_TYPE = "statistics";

    private StatisticsUploader() {
    }

    /**
     * type is the path appended to statisticsServerUrl by RequestSender.
     */
    static void upload(final String type, final Handler handler) {
        new Thread(() -> {
            String answer = null;
            try {
                byte[] log = Files.readAllBytes(StatisticsTracer.rollingFile.getLogFile().toPath());
                // The file's bytes go as UTF-8 text in the POST body, sent directly with no proxy.
                answer = new RequestSender(SdkConfig.statisticsServerUrl).send(type,
                        new String(log, StandardCharsets.UTF_8), null);
            } catch (IOException e) {
                Log.e("FileTracer", "cannot read the statistics", e);
            }
            // A read failure leaves answer null, so it is reported as UPLOAD_FAIL just like a
            // failed request.
            handler.sendEmptyMessage(answer != null ? BufferedFileTracer.MSG_CLEAR : BufferedFileTracer.UPLOAD_FAIL);
        }).start();
    }
}
