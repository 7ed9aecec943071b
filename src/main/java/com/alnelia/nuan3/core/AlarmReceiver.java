/*
 * Posts the reminder notification for a broadcast that AlarmManagerUtil schedules. The title and
 * msg extras become the notification's title and text, and the id extra becomes its notification
 * id.
 */
package com.alnelia.nuan3.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elex.nikkigp.R;

/**
 * Shows the notification of a reminder alarm set by AlarmManagerUtil; tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on, a notification needs a channel. Creating a channel whose id
            // already exists adds no second one, so this can run on every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "reminder",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The same id replaces the earlier notification of that alarm. A missing id extra gives 0.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }
}
