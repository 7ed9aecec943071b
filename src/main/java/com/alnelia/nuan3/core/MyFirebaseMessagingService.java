/*
 * Handles Firebase Cloud Messaging. New registration tokens are only logged, and each message
 * carrying a data payload is turned into a local notification. Optional keys Title, Content,
 * SummaryText, ImageURL and ActionURL fill the notification, and any missing key stays an empty
 * string. Tapping opens ActionURL with ACTION_VIEW when present, otherwise the app's launch
 * intent.
 */
package com.alnelia.nuan3.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elex.nikkigp.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "push";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is written to the error log only; it is not sent anywhere from this method.
        Log.e("NEW_TOKEN",token);
    }

    @Override

    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> map = remoteMessage.getData();
        Log.d(TAG, "onMessageReceived1:" + remoteMessage.getFrom());
        Log.d(TAG, "onMessageReceived2:" + map.size());

        // Messages with an empty data map are ignored here.
        if (map.size() > 0) {
            String title = "";
            String content = "";
            String summary = "";
            String image = "";
            String action = "";
            if (map.containsKey("Title")) {
                title = map.get("Title");
            }
            if (map.containsKey("Content")) {
                content = map.get("Content");
            }
            if (map.containsKey("SummaryText")) {
                summary = map.get("SummaryText");
            }
            if (map.containsKey("ImageURL")) {
                image = map.get("ImageURL");
            }
            if (map.containsKey("ActionURL")) {
                action = map.get("ActionURL");
            }

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent;
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(action));
            } else {
                intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            }
            PendingIntent pi;
            // Android 12 (S) and later require every PendingIntent to declare mutability, so
            // FLAG_IMMUTABLE is used there. Older versions cancel any earlier PendingIntent with
            // the same request code 0 and build a new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // From Android 8 (O) a notification without a channel is dropped.
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists with the same settings does not change
                // it, so repeating this on every message only matters the first time.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.notification);
            builder.setColor(Color.rgb(64, 162, 217));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            // Picasso's get() downloads the image synchronously on the messaging service's
            // background thread. If it fails, the exception is logged and the notification is
            // shown without the big picture.
            if (image != null && !TextUtils.isEmpty(image)) {
                try {
                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                    bigPictureStyle.bigPicture(Picasso.with(this).load(image).get());
                    bigPictureStyle.setSummaryText(summary);
                    builder.setStyle(bigPictureStyle);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            builder.setContentIntent(pi);
            builder.setAutoCancel(true);
            // Every notification uses id 0, so a new message replaces the one still shown rather
            // than adding another.
            manager.notify(0, builder.build());
        }
    }
}
