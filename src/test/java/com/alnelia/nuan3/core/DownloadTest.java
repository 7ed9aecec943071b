/*
 * Runs real downloads through AppActivity.startDownload against a local HttpServer. The /pack
 * handler sends the first 1000 bytes, then blocks on the release latch, which keeps a download
 * running long enough to see its notification. download() then either pauses the download or
 * releases the server. Its loop starts the download service itself, idles the main looper and
 * returns the first downloadStatus line that NativeGame logs.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final byte[] body = new byte[200_000];
    private final CountDownLatch release = new CountDownLatch(1);
    private final Set<String> shown = new HashSet<>();
    private HttpServer server;
    private AppActivity activity;
    private ShadowNotificationManager nm;
    private ServiceController<SharedMainProcessService> service;
    private NotificationListener.NotificationItem item;
    private boolean pause;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same 200000 bytes on every run.
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the blocked reply wait without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/pack", x -> {
            OutputStream o = x.getResponseBody();
            // A one-byte range request gets a 206 with the full length, 200000, in Content-Range.
            // Any other request gets the whole body.
            if ("bytes=0-0".equals(x.getRequestHeaders().getFirst("Range"))) {
                x.getResponseHeaders().add("Content-Range", "bytes 0-0/200000");
                x.sendResponseHeaders(206, 1);
                o.write(body, 0, 1);
            } else {
                x.sendResponseHeaders(200, body.length);
                o.write(body, 0, 1000);
                o.flush();
                try {
                    // The wait is capped at 20 seconds, so a handler that is never released still
                    // finishes.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                o.write(body, 1000, body.length - 1000);
            }
            x.close();
        });
        server.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        nm = shadowOf(activity.getSystemService(NotificationManager.class));
        // Registers StatFs figures for the files dir, so space queries on it get values under
        // Robolectric.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        // Frees any handler still blocked before the server stops.
        release.countDown();
        if (service != null) service.destroy();
        server.stop(0);
    }

    private String download(int port, String name) throws Exception {
        ShadowLog.clear();
        activity.startDownload("http://127.0.0.1:" + port + "/" + name, new File(activity.getFilesDir(), name).getPath(), "Pack", "Pack ready");
        assertNotEquals(0, activity.mDownloadId);
        for (int i = 0; i < 400; i++) {
            var start = shadowOf(activity.getApplication()).getNextStartedService();
            // Robolectric does not run started services itself, so the requested service is built
            // and given its start here.
            if (start != null) service = Robolectric.buildService(SharedMainProcessService.class, start).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Notification n : nm.getAllNotifications()) {
                item = activity.notificationHelper.get(activity.mDownloadId);
                shown.add(n.extras.getString(Notification.EXTRA_TEXT));
                // This text shows the transfer is under way: a pausing test pauses it here, and
                // the others let the server send the rest.
                if (shown.contains("Pack is downloading")) {
                    if (pause) FileDownloader.getImpl().pause(activity.mDownloadId);
                    else release.countDown();
                }
            }
            for (String s : logs()) if (s.startsWith("downloadStatus")) return s;
            Thread.sleep(20);
        }
        // After 400 rounds of at least 70 ms each without a status line, the logs collected so far
        // become the failure message.
        throw new AssertionError(logs());
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("NativeGame").stream().map(i -> i.msg).toList();
    }

    @Test
    public void downloadsWithProgressNotification() throws Exception {
        // A finished download is expected to report -3 with an empty message.
        assertEquals("downloadStatus -3 ", download(server.getAddress().getPort(), "pack"));
        assertArrayEquals(body, Files.readAllBytes(new File(activity.getFilesDir(), "pack").toPath()));
        // The first progress call has a status from 1 to 6 and all figures at 0. A later status 3
        // call carries the 200000-byte total.
        assertTrue(logs().get(0).matches("downloadProgress [1-6] 0 0 0"));
        assertTrue(logs().stream().anyMatch(l -> l.matches("downloadProgress 3 \\d+ 200000 \\d+")));
        assertTrue(shown.contains("Pack is downloading"));
        // When done, the item's text is the description passed to startDownload.
        assertEquals("Pack ready", item.builder.build().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, activity.mDownloadId);
        assertEquals(0, nm.size());
    }

    @Test
    public void pausedDownloadLeavesNoNotification() throws Exception {
        pause = true;
        assertEquals("downloadStatus -2 task is paused", download(server.getAddress().getPort(), "pack"));
        assertEquals(0, activity.mDownloadId);
        assertEquals(0, nm.size());
    }

    @Test
    public void missingFileAndRefusedConnectionReportErrors() throws Exception {
        // The server has no context for /none, so HttpServer answers 404.
        assertTrue(download(server.getAddress().getPort(), "none").startsWith("downloadStatus -1 response code error: 404"));
        assertEquals(0, activity.mDownloadId);
        // A port that was bound and then closed has no listener, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        String s = download(closed.getLocalPort(), "pack");
        assertTrue(s, s.startsWith("downloadStatus -1 ") && s.contains("refused"));
        assertEquals(0, activity.mDownloadId);
    }
}
