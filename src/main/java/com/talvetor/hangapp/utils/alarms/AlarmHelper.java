/*
 * Arms a single alarm one hour ahead that delivers a broadcast to AlarmReceiver. Every call builds
 * the same PendingIntent (same receiver, request code 0, no flags), so each call replaces the
 * alarm already pending instead of adding another.
 */
package com.talvetor.hangapp.utils.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmHelper {

    private Context mContext;

    public AlarmHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setUp() {
        Intent startServiceIntent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pendingStartService = PendingIntent.getBroadcast(mContext, 0, startServiceIntent, 0);
        AlarmManager alarmManager;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 1);
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, so the broadcast can arrive later than the one-hour
        // mark.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingStartService);
    }
}
