/*
 * Schedules three daily alarms from a started intent and keeps their settings in shared
 * preferences so they can be rebuilt later. onStartCommand saves the intent's strings, then sets
 * alarms with ids 1, 2 and 3 through AlarmManagerUtil; without a title extra it reloads the saved
 * strings instead. onDestroy cancels the same three ids, so the ids must stay in step across both
 * methods.
 */
package com.alnelia.nuan3.core;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

//闹钟服务
public class AlarmManagerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    protected String TAG = "AlarmManagerService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after START_STICKY, and it
        // falls through to the saved-settings branch.
        if(null!=intent && intent.hasExtra("title"))
        {
            String title = intent.getStringExtra("title");
            String msg12 = intent.getStringExtra("msg12");
            String msg19 = intent.getStringExtra("msg19");
            String msg08 = intent.getStringExtra("msg08");
            String msgdefault = intent.getStringExtra("msgdefault");
            String time12 = intent.getStringExtra("time12");
            String time19 = intent.getStringExtra("time19");
            String time08 = intent.getStringExtra("time08");
            String timezone = intent.getStringExtra("timeZone");

            // Saving before scheduling lets the else branch rebuild the same alarms after a
            // restart; a missing extra is null, and putString with null removes the key, so a
            // later read returns "".
            setStringForKey("alarmtitle",title);
            setStringForKey("alarmmsg12",msg12);
            setStringForKey("alarmmsg19",msg19);
            setStringForKey("alarmmsg08",msg08);
            setStringForKey("alarmmsgdefault",msgdefault);
            setStringForKey("alarmtime12",time12);
            setStringForKey("alarmtime19",time19);
            setStringForKey("alarmtime08",time08);
            setStringForKey("alarmtimeZone",timezone);

            // The second hourOf argument is the hour used when no time was sent, e.g. a null
            // time12 gives 12 while "18" gives 18.
            AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time12, 12), 0, 1,0,title,msg12,0,timezone);
            AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time19, 19), 0, 2,0,title,msg19,0,timezone);
            AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time08, 8), 0, 3,0,title,msg08,0,timezone);
        }
        else{
            String title = getStringForKey("alarmtitle","");
            String msg12 = getStringForKey("alarmmsg12","");
            String msg19 = getStringForKey("alarmmsg19","");
            String msg08 = getStringForKey("alarmmsg08","");
            String msgdefault = getStringForKey("alarmmsgdefault","");
            String time12 = getStringForKey("alarmtime12","");
            String time19 = getStringForKey("alarmtime19","");
            String time08 = getStringForKey("alarmtime08","");
            String timezone = getStringForKey("alarmtimeZone","");
            // An empty title means nothing was ever saved, so no alarms are set.
            if(!"".equals(title))
            {
                AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time12, 12), 0, 1,0,title,msg12,0,timezone);
                AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time19, 19), 0, 2,0,title,msg19,0,timezone);
                AlarmManagerUtil.setAlarm(getApplicationContext(), 1, hourOf(time08, 8), 0, 3,0,title,msg08,0,timezone);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // A missing or empty time keeps the default hour.
    private static int hourOf(String time, int defaultHour) {
        // Surrounding spaces are trimmed first, so " 9 " gives 9; non-digit text such as "7pm"
        // makes parseInt throw NumberFormatException, which escapes onStartCommand.
        return TextUtils.isEmpty(time) ? defaultHour : Integer.parseInt(time.trim());
    }

    public void setStringForKey(String key,String info)
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,info);
        // commit writes synchronously, so the value is stored before the alarms are set.
        editor.commit();
    }

    public String getStringForKey(String key,String info)
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        // Returns the fallback when the key has never been stored.
        return pref.getString(key, info);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // Ids 1, 2 and 3 match those passed to setAlarm in onStartCommand.
        AlarmManagerUtil.cancelAlarm(getApplicationContext(), 1);
        AlarmManagerUtil.cancelAlarm(getApplicationContext(), 2);
        AlarmManagerUtil.cancelAlarm(getApplicationContext(), 3);
        Log.d("nuannuan3：alarm", "addLocalNotification5");
    }
}
