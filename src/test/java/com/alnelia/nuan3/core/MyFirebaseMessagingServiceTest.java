/*
 * Checks how MyFirebaseMessagingService turns data messages into notifications and logs new
 * tokens, and that an install-referrer broadcast ends up in the Adjust SDK's stored referrers. The
 * receive helper builds a message from key/value pairs and returns the notification it posts,
 * while a local HttpServer serves the picture the message names.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService("notification");
    private final MyFirebaseMessagingService svc = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Takes keys and values in alternating order; an odd count throws on the missing value.
     */
    private Notification receive(String... kv) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // Clearing first makes get(0) this message's notification and lets an empty list mean
        // nothing was posted.
        nm.cancelAll();
        // onMessageReceived runs on its own thread and is joined, so the notification, picture
        // download included, is finished before it is read.
        Thread t = new Thread(() -> svc.onMessageReceived(new RemoteMessage.Builder("x@gcm").setData(data).build()));
        t.start();
        t.join();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void messageShowsNotificationWithPictureAndAction() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", x -> { x.sendResponseHeaders(200, png.length); x.getResponseBody().write(png); x.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        Notification n = receive("Title", "Sale", "Content", "Dress", "SummaryText", "Today",
                "ImageURL", url, "ActionURL", "https://127.0.0.1/shop");
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("Sale", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Dress", "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW + " https://127.0.0.1/shop", i.getAction() + " " + i.getDataString());

        // No handler serves q.png, so the download fails: the notification still appears without a
        // picture, and with no ActionURL, tapping it opens AppActivity.
        n = receive("Title", "Sale", "ImageURL", url.replace("p.", "q."));
        server.stop(0);
        assertEquals("Sale", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message with no data posts nothing.
        assertNull(receive());
        svc.onNewToken("tok1");
        assertEquals("tok1", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
    }

    @Test
    public void installReferrerReachesAdjust() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=t"));
        // Idling delivers the broadcast to its receiver before the stored referrers are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("adjust_preferences", 0).getString("raw_referrers", "").contains("utm_source=t"));
    }
}
