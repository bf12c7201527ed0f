/*
 * Drives the app's scheduled download from start to end. startDownload schedules it through
 * AppUtils.scheduleDownload, then starts the service named by the alarm's saved intent, which
 * fetches from an HttpServer on the loopback address. The handler serves a fixed 100 KiB body.
 * While honoursRange is set, it answers a Range header with the tail from that offset and records
 * the header in ranges. Tests then wait for the target file or the posted notification and check
 * the bytes, the ranges sent and the notification's title or text.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lorreto.memorycleaner.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** AppUtils.scheduleDownload's alarm, fired at the background service, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 100 * 1024 = 102,400 bytes, filled from a Random seeded with 7, so every run serves the same
     * body.
     */
    private final byte[] content = new byte[100 * 1024];
    /**
     * Written by the server's handler thread and read by the test thread, so it is a copy-on-write
     * list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File file;
    /**
     * When false, the handler neither records nor obeys Range and always sends the whole body with
     * status 200.
     */
    private boolean honoursRange = true;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepareDevice();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage gets 1,048,576 blocks of 4096 bytes (4 GB), with 2 GB free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024 * 1024, 512 * 1024, 512 * 1024);
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port, which startDownload reads back; a backlog of 0
        // means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && honoursRange) {
                ranges.add(range);
                // The regex strips "bytes=" and the trailing dash, so "bytes=40000-" gives 40000;
                // only the open-ended start- form is handled.
                from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            }
            // A non-zero start answers 206 with the remaining length, e.g. 102,400 − 40,000 =
            // 62,400 bytes; a start of 0 answers 200 with the full length.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, content.length - from);
            } catch (java.io.IOException clientWentAway) {
                // the client may read only the headers
            }
        });
        server.start();
        // The finished download's path; the partial copy sits beside it with ".download" appended.
        file = new File(Environment.getExternalStorageDirectory(), "VCleaner/Game.apk");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, and the next test binds a new port.
        server.stop(0);
    }

    private void startDownload() throws Exception {
        startDownload("/files/game.apk");
    }

    private void startDownload(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Context app = AppTestSupport.app();
        // The alarm is not waited for; it is fired by hand below.
        AppUtils.scheduleDownload(app, AppUtils.getNextActivationAlarmTime(), url, "Game");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm takes the alarm just set, and its saved intent is started
        // directly, as on firing.
        AppTestSupport.startService(shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent());
    }

    private Notification notification() {
        NotificationManager notifications = (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Only the first posted notification is looked at; this returns null until one is posted.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private void download() throws Exception {
        startDownload();
        // The file appears under its final name only once the download ends, so this is the wait.
        AppTestSupport.idleUntil(() -> file.exists());

        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals("Download complete", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void downloadsTheWholeFile() throws Exception {
        download();
        assertTrue(ranges.isEmpty());
    }

    private void writePartialFile() throws Exception {
        // mkdirs must create the folder, so it must not exist yet; the first 40,000 bytes match
        // the served body, so a resume can append the rest.
        assertTrue(file.getParentFile().mkdirs());
        try (FileOutputStream partial = new FileOutputStream(file.getPath() + ".download")) {
            partial.write(content, 0, 40000);
        }
    }

    @Test
    public void resumesFromAPartialFile() throws Exception {
        writePartialFile();
        download();
        // Exactly one request carried a Range, and it starts at the partial file's length.
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
    }

    @Test
    public void restartsFromTheStartWhenTheServerIgnoresTheRange() throws Exception {
        honoursRange = false;
        writePartialFile();
        // With the Range ignored, the server resends all 102,400 bytes, and download() still
        // expects the file to equal the body exactly.
        download();
    }

    @Test
    public void showsDownloadFailedWhenTheServerAnswersNotFound() throws Exception {
        // No context matches this path, so HttpServer answers 404.
        startDownload("/files/missing.apk");
        AppTestSupport.idleUntil(() -> notification() != null
                && "Download failed".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));

        // A failed download leaves no file under the final name.
        assertFalse(file.exists());
    }

    @Test
    public void showsDownloadFailedWhenTheNetworkDropsWhileReading() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startDownload();
        AppTestSupport.idleUntil(() -> notification() != null
                && "Download failed".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));

        assertEquals("Game", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The failure notification has no progress maximum, and the partial file keeps the bytes
        // already written.
        assertEquals(0, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(new File(file.getPath() + ".download").length() > 0);
        assertFalse(file.exists());
    }
}
