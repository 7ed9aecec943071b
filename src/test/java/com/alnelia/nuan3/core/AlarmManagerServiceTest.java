/*
 * Starts AlarmManagerService under Robolectric and reads its alarms through ShadowAlarmManager.
 * One test sets three daily alarms from extras, fires them to check the notifications, then
 * destroys the service to cancel them. The other test checks that a start without an intent uses
 * only what an earlier start saved.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ServiceController<AlarmManagerService> start(Intent intent) {
        ServiceController<AlarmManagerService> c = Robolectric.buildService(AlarmManagerService.class, intent).create();
        // create() does not deliver the intent, so onStartCommand is called directly with start id
        // 1.
        c.get().onStartCommand(intent, 0, 1);
        return c;
    }

    /**
     * Request codes 1 to 3 select hours[0] to hours[2]. For example, assertHours(13, 19, 8) wants
     * id 1 at 13:00, id 2 at 19:00 and id 3 at 08:00 Tokyo time, each at most a day ahead and
     * repeating daily.
     */
    private void assertHours(int... hours) {
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            c.setTimeInMillis(a.triggerAtTime);
            int id = shadowOf(a.operation).getRequestCode();
            // Minutes of the day are compared, so 13 becomes 780 and the alarm's minute must be 0.
            assertEquals(hours[id - 1] * 60, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
            assertTrue(a.triggerAtTime - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        }
    }

    @Test
    public void startSetsThreeDailyAlarmsThatNotifyAndDestroyCancelsThem() {
        // time12 "13" moves the first alarm, the empty time19 leaves 19, and the absent time08
        // leaves 8, as assertHours(13, 19, 8) then checks.
        ServiceController<AlarmManagerService> c = start(new Intent(app, AlarmManagerService.class)
                .putExtra("title", "Nikki").putExtra("msg12", "lunch").putExtra("msg19", "dinner")
                .putExtra("msg08", "morning").putExtra("msgdefault", "hi").putExtra("time12", "13")
                .putExtra("time19", "").putExtra("timeZone", "Asia/Tokyo"));
        assertHours(13, 19, 8);
        assertEquals("13", app.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("alarmtime12", null));

        for (ScheduledAlarm a : alarms.getScheduledAlarms()) alarms.fireAlarm(a);
        // Idling the main looper runs the receiver for the fired alarms, which posts the
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification 2 belongs to the 19:00 alarm, so its text comes from msg19.
        Notification n = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(2);
        assertEquals("Nikki", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("dinner", n.extras.getString(Notification.EXTRA_TEXT));

        c.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void restartWithoutIntentUsesSavedValuesOnly() {
        start(null);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The first start had nothing saved and set no alarm. This start saves time08 as 7, and
        // its destroy cancels the alarms, so the last start rebuilds 12, 19 and 7 from saved
        // values alone.
        start(new Intent().putExtra("title", "t").putExtra("time08", "7").putExtra("timeZone", "Asia/Tokyo")).destroy();
        start(null);
        assertHours(12, 19, 7);
    }
}
