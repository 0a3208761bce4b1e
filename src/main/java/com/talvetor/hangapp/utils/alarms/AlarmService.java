/*
 * Runs reminder checks each time it is started. It measures how long ago the account was created
 * (when logged in) or the app was first opened (when not), and separately how long ago the app was
 * last opened. When one of those ages falls inside a one-hour window, it posts a notification.
 * After the checks it re-arms the hourly alarm through AlarmHelper, which matches the one-hour
 * width of the windows. All notifications share id 1, so a later one in the same run replaces an
 * earlier one.
 */
package com.talvetor.hangapp.utils.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.utils.Utils;

public class AlarmService extends Service {

    /**
     * 3600000 = 60 * 60 * 1000 ms; ONE_DAY_MILLIS below is 24 of these, 86400000.
     */
    private static final long ONE_HOUR_MILLIS = 3600000;
    private static final long ONE_DAY_MILLIS = 86400000;


    private Context mContext;

    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent, startId);
    }

    /**
     * Both start entry points funnel into handleStart; START_NOT_STICKY means the system does not
     * recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleStart(Intent intent, int startId) {
        mContext = getApplicationContext();

        Log.e("ALARM", "HERE!!");

        Config cfg = new Config(mContext);

        // A logged-in user with a known creation timestamp gets the account-age check; otherwise
        // the first-open time is used. The creation string is parsed with the pattern yyyy-MM-dd
        // HH:mm:ss.
        if (cfg.getIsLogged() && cfg.getUserCreatedAt() != null) {
            sendLoggedNotification(mContext, 
                    Utils.getDateFromString(cfg.getUserCreatedAt(), "yyyy-MM-dd HH:mm:ss").getTime());
        } else {
            sendNotLoggedNotification(mContext, cfg.getFirstAppOpenedTime());
        }

        // Runs regardless of login state, so one run can post two notifications; the second
        // replaces the first because both use id 1.
        sendInactivityNotification(mContext, cfg.getLastAppOpenedTime());

        // Re-arming after the checks puts the next run about an hour after this one.
        new AlarmHelper(mContext).setUp();
    }

    private void sendLoggedNotification(Context context, long accDate) {
        long alertDiff = System.currentTimeMillis() - accDate;

        Intent intent = new Intent(context, EditClothActivity.class);


        Log.e("ALARM", "sendLoggedNotification: " + alertDiff);
        Log.e("ALARM", "sendLoggedNotification: " + 60000);

        if (alertDiff < 60000) {
            sendNotification(context, context.getString(R.string.upload_product_48_hours), intent);
        }
        else if (alertDiff > ONE_DAY_MILLIS && alertDiff < (ONE_DAY_MILLIS + ONE_HOUR_MILLIS)) {
            sendNotification(context, context.getString(R.string.upload_product_24_hours), intent);
        }
        else if (alertDiff > (ONE_DAY_MILLIS + (ONE_HOUR_MILLIS * 12)) && alertDiff < (ONE_DAY_MILLIS + (ONE_HOUR_MILLIS * 13))) {
            sendNotification(context, context.getString(R.string.upload_product_12_hours), intent);
        }
    }

    private void sendNotLoggedNotification(Context context, long firstAppOpenedTime) {
        long alertDiff = System.currentTimeMillis() - firstAppOpenedTime;
        Intent intent = new Intent(context, MainActivity.class);

        // around 48 hours
        if (alertDiff > (ONE_DAY_MILLIS * 2) && alertDiff < (ONE_DAY_MILLIS * 2) + ONE_HOUR_MILLIS) {
            sendNotification(context, context.getString(R.string.register_after_48_hour), intent);
        }
    }

    private void sendInactivityNotification(Context context, long lastOpened) {
        long alertDiff = System.currentTimeMillis() - lastOpened;

        // ONE_DAY_MILLIS is a long, so these products are computed in long; 42 days is 3628800000
        // ms, beyond the int range.
        long days5 = 5 * ONE_DAY_MILLIS;
        long days15 = 15 * ONE_DAY_MILLIS;
        long days28 = 28 * ONE_DAY_MILLIS;
        long days42 = 42 * ONE_DAY_MILLIS;

        Intent intent = new Intent(context, MainActivity.class);

        // Each window spans one hour past its day mark; for 5 days that is 432000000 < diff <
        // 435600000 ms. The windows do not overlap, so at most one inactivity message is posted
        // per run.
        if (alertDiff > days5 && alertDiff < (days5 + ONE_HOUR_MILLIS)) {
            sendNotification(context, context.getString(R.string.inactivity_5_days), intent);
        } else if (alertDiff > days15 && alertDiff < (days15 + ONE_HOUR_MILLIS)) {
            sendNotification(context, context.getString(R.string.inactivity_15_days), intent);
        } else if (alertDiff > days28 && alertDiff < (days28 + ONE_HOUR_MILLIS)) {
            sendNotification(context, context.getString(R.string.inactivity_28_days), intent);
        } else if (alertDiff > days42 && alertDiff < (days42 + ONE_HOUR_MILLIS)) {
            sendNotification(context, context.getString(R.string.inactivity_42_days), intent);
        }
    }

    /**
     * Builds a big-text notification titled with the app name, with the launcher icon as its large
     * icon, the default notification sound and a fixed vibration pattern.
     */
    private void sendNotification(Context context, String msg, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle("HangApp")
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(new long[]{400, 400, 400, 400, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // When an intent is given, tapping the notification opens that activity; every caller in
        // this class passes one.
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new reminder replace any reminder still shown.
        notificationManager.notify(1, builder.build());
    }
}
