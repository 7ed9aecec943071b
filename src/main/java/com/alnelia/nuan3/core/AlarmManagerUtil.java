package com.alnelia.nuan3.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets and cancels the reminder alarms. Each alarm is a broadcast to AlarmReceiver under its id as
 * the request code, so the same id finds it again to cancel it.
 */
public class AlarmManagerUtil {
    private static final String TAG = "AlarmManagerUtil";

    /**
     * Sets the alarm for the next hour:minute in timeZone (the device's when empty), repeating
     * daily when flag is 1, once otherwise.
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String title, String message, int soundOrVibrator, String timeZone) {
        TimeZone zone = TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(zone);
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("msg", message);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (flag == 1) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
        Log.d(TAG, "setAlarm " + id + " at " + calendar.getTime());
    }

    public static void cancelAlarm(Context context, int id) {
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }
}
