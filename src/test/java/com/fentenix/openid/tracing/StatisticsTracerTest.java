/*
 * Tests where StatisticsTracer writes its rolling log, when buffered records reach that log, and
 * how upload sends and clears it. Free space is faked per path with ShadowStatFs. setUp mounts
 * external storage and resets the tracer's external preference so that each test chooses anew.
 * settle drives the tracer until records are on disk, and log reads the current file or gives
 * empty text when the file is missing.
 */
package com.fentenix.openid.tracing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;

import com.fentenix.openid.common.DeviceInfo;
import com.fentenix.openid.common.SdkConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import stub.LoopbackServer;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTracerTest {
    /**
     * ROOM passes the tracer's space check and CRAMPED fails it, as logGoesToTheStorageWithRoom
     * shows.
     */
    static final int ROOM = 8192, CRAMPED = 100; // 4 KiB blocks: 32 MiB and 400 KiB free
    final File external = Environment.getExternalStorageDirectory(), data = Environment.getDataDirectory();

    @Before
    public void setUp() {
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatisticsTracer.resetPreferExternal();
    }

    static void space(File path, int blocks) {
        // Total, free and available blocks all get the same count, so the path looks empty at that
        // size.
        ShadowStatFs.registerStats(path, blocks, blocks, blocks);
    }

    static String log() throws Exception {
        File file = StatisticsTracer.rollingFile.getLogFile();
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
    }

    /** Lets the records reach the buffer, passes the flush interval and runs what the tracer's thread has due. */
    static void settle(StatisticsTracer statistics) throws Exception {
        // Waiting on an empty task sent to the tracer's default executor gives the record tasks
        // sent before it time to hand their records on.
        CompletableFuture.runAsync(() -> { }, TracerExecutor.defaultExecutor).get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The handler is private, so it is read by reflection to reach the looper that performs
        // the buffered writes.
        Field handler = BufferedFileTracer.class.getDeclaredField("handler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(statistics.tracer)).getLooper()).idle();
    }

    @Test
    public void logGoesToTheStorageWithRoom() {
        space(external, ROOM);
        space(data, ROOM);
        new StatisticsTracer();
        // External storage is chosen while it has room. When it is cramped, the internal dir is
        // used. When both are cramped, no log file is chosen and getLogFile gives null.
        assertTrue(StatisticsTracer.rollingFile.getLogFile().getPath().startsWith(external.getPath()));
        space(external, CRAMPED);
        new StatisticsTracer();
        assertTrue(StatisticsTracer.rollingFile.getLogFile().getPath().startsWith(DeviceInfo.getInternalDir().getPath()));
        space(data, CRAMPED);
        new StatisticsTracer();
        assertNull(StatisticsTracer.rollingFile.getLogFile());
    }

    @Test
    public void recordsAreWrittenAtTheIntervalOrWhenTheBufferFills() throws Exception {
        space(external, ROOM);
        StatisticsTracer statistics = new StatisticsTracer();
        statistics.record("pay", "open", Map.of("amount", 6));
        settle(statistics);
        // Each line ends with the tab-separated category, action and map as JSON.
        assertTrue(log().endsWith("\tpay\topen\t{\"amount\":6}\n"));
        // The 200 records get no settle, so the write must come from the buffer filling rather
        // than from the interval; Wait.until only idles the main looper.
        for (int i = 0; i < 200; i++) {
            statistics.record("pay", "bulk", Map.of("i", i));
        }
        Wait.until(() -> {
            try {
                return log().contains("bulk");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A record made while the storage is cramped is dropped rather than kept: after room
        // returns, only the later record appears.
        space(external, CRAMPED);
        statistics.record("pay", "cramped", null);
        settle(statistics);
        space(external, ROOM);
        statistics.record("pay", "roomy", null);
        settle(statistics);
        assertTrue(log().contains("roomy") && !log().contains("cramped"));
    }

    @Test
    public void uploadSendsTheLogAndClearsItOnlyWhenSent() throws Exception {
        space(external, ROOM);
        StatisticsTracer statistics = new StatisticsTracer();
        LoopbackServer server = new LoopbackServer();
        SdkConfig.statisticsServerUrl = server.url();
        statistics.record("pay", "open", null);
        settle(statistics);
        File file = StatisticsTracer.rollingFile.getLogFile();
        statistics.tracer.requestUpload();
        // The file is deleted only after a successful upload, which sends the log's lines to
        // /statistics.
        Wait.until(() -> !file.exists());
        assertTrue(server.requests.get(0).startsWith("/statistics ") && server.requests.get(0).contains("\tpay\topen\t"));

        // With the server stopped the upload fails, uploading returns to false and the log keeps
        // its records.
        server.stop();
        statistics.record("pay", "again", null);
        settle(statistics);
        statistics.tracer.requestUpload();
        settle(statistics);
        Wait.until(() -> !statistics.tracer.uploading);
        assertTrue(log().contains("again"));
    }

    @Test
    public void writesAndUploadsGoOnAfterASlowUpload() throws Exception {
        space(external, ROOM);
        StatisticsTracer statistics = new StatisticsTracer();
        // The latch holds back the server's answer, so the first upload stays in flight while a
        // second requestUpload and further records arrive.
        CountDownLatch answer = new CountDownLatch(1);
        LoopbackServer server = new LoopbackServer() {
            @Override
            protected byte[] answer(String path, String body) throws Exception {
                answer.await();
                return super.answer(path, body);
            }
        };
        SdkConfig.statisticsServerUrl = server.url();
        statistics.record("pay", "open", null);
        settle(statistics);
        statistics.tracer.requestUpload();
        Wait.until(() -> server.requests.size() == 1);
        statistics.tracer.requestUpload();
        settle(statistics);
        answer.countDown();
        Wait.until(() -> !statistics.tracer.uploading);

        statistics.record("pay", "later", null);
        settle(statistics);
        assertTrue(log().contains("later"));
        // An hour later a second upload reaches the server without requestUpload, so neither
        // writing nor uploading stays blocked after the slow answer.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        settle(statistics);
        Wait.until(() -> server.requests.size() == 2);
    }
}
