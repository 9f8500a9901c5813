/*
 * Shows a notification now, or sets an AlarmManager alarm to show it later when the model's
 * interval is positive. A scheduled model travels as JSON in a broadcast to NotifyReceiver. The
 * receiver reads it back with interval zero and calls scheduleOrShow again, so one method handles
 * both the alarm and the display. Static state lists each pending alarm's request code, which
 * cancelAllAlarms cancels; the display path drops a code once its alarm has fired.
 */
package com.lt.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lt.plugin.PluginUtils;

import java.util.ArrayList;
import java.util.List;

import resource.Drawables;
import resource.Strings;

import entity.NotificationModel;

class NotificationTask {
    NotificationModel model;

    /**
     * Each schedule takes the next value as its request code, so pending alarms get distinct
     * PendingIntents instead of replacing one another.
     */
    private static int requestCounter = 0;

    static void cancelAllAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        final Intent alarmIntent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
        while (scheduledRequestCodes.size() > 0) {
            // The rebuilt intent has no extras, but PendingIntent matching ignores extras, so the
            // same component and request code find the alarm set in scheduleOrShow.
            PendingIntent pi = PendingIntent.getBroadcast(context, scheduledRequestCodes.get(0), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pi);
            scheduledRequestCodes.remove(0);
        }
    }

    private static List<Integer> scheduledRequestCodes = new ArrayList<>();

    void scheduleOrShow(Context context) {
        if (model == null) {
            return;
        }
        if (model.interval > 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }

            model.__requestCode = requestCounter++;
            scheduledRequestCodes.add(model.__requestCode);

            final Intent alarmIntent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
            alarmIntent.putExtra("k_model", PluginUtils.toJson(model));
            PendingIntent pi = PendingIntent.getBroadcast(context, model.__requestCode, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            // Interval is in seconds, and the long multiply keeps large intervals from overflowing
            // int; e.g. interval 90 fires 90,000 ms from now.
            long triggerTime = System.currentTimeMillis() + model.interval * 1000L;
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
            return;
        }
        // The alarm for this code has fired, so its code is removed and cancelAllAlarms will not
        // try it.
        if (scheduledRequestCodes.contains(model.__requestCode)) {
            scheduledRequestCodes.remove(Integer.valueOf(model.__requestCode));
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = context.getString(Strings.channelName);
            // PNotification creates the same "default" channel, also at IMPORTANCE_HIGH: once a
            // channel exists, the platform does not let a later call change its importance.
            NotificationChannel channel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
        }

        Intent openIntent = null;
        // An empty url opens the app's launch screen; with openUrlInApp the url goes into the
        // launch intent; otherwise any app handling ACTION_VIEW opens it.
        if (TextUtils.isEmpty(model.url)) {
            openIntent = PluginUtils.getLaunchIntent(context, null);
        } else if (model.openUrlInApp) {
            openIntent = PluginUtils.getLaunchIntent(context, Uri.parse(model.url));
        } else {
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.url));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(Drawables.notificationIcon)
                .setContentTitle(model.title)
                .setContentText(model.content)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();

        if (model.badge > 0) {
            notification.number = model.badge;
        }

        // The id comes from the clock, so each notification normally adds an entry instead of
        // replacing one; e.g. 12,345,678,901 ms gives id 5,678,901, well inside int range.
        int id = (int) (System.currentTimeMillis() % 10000000);
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
