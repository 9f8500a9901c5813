/*
 * Plugin entry points for local notifications and the launcher badge, each answering through
 * PluginHelper with code 0 for success or 1 with a message. notify parses the arguments into a
 * model, asks for the notification permission on Android 13 and later, then validates the model
 * and hands it to NotificationTask to show or schedule. cancelAll cancels pending alarms, and
 * requestAuth reports or requests permission. setBadge sets the count through ShortcutBadger and,
 * on Xiaomi devices, also posts a count notification that reuses a cached manager and a rising id.
 */
package com.lt.plugin.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginHelper;
import com.lt.plugin.PluginUtils;

import api.Plugin;
import api.PluginMethods;
import api.ResultCallback;

import resource.Strings;

import org.json.JSONObject;

import java.net.URI;

import me.leolin.shortcutbadger.ShortcutBadger;

import entity.NotificationModel;

public class PNotification implements Plugin, PluginMethods {
    public PNotification() {
    }

    public void cancelAll(JSONObject arguments, ActivityBase activity, ResultCallback callbackContext) {
        // Only pending alarms are cancelled; notifications already on screen stay.
        NotificationTask.cancelAllAlarms(activity);
        PluginHelper.reply(0, null, callbackContext);
    }

    public void getBadge(JSONObject arguments, ActivityBase activity, ResultCallback callbackContext) {
        // Replies "0" whatever the arguments hold; no stored count is read.
        PluginHelper.replyString("0", callbackContext);
    }

    /**
     * Validates the model and then shows or schedules it. A null model replies an error.
     */
    private void sendNotification(NotificationModel model, ActivityBase activity, ResultCallback callbackContext) {
        if (model == null) {
            PluginHelper.reply(1, "invalid params", callbackContext);
            return;
        }
        // The enabled check runs before the field checks, so with notifications off that error is
        // returned even when title or content is missing.
        if (!isNotificationEnabled(activity)) {
            PluginHelper.reply(1, "notification not enabled", callbackContext);
            return;
        }
        if (TextUtils.isEmpty(model.title)) {
            PluginHelper.reply(1, "missing param title", callbackContext);
            return;
        }
        if (TextUtils.isEmpty(model.content)) {
            PluginHelper.reply(1, "missing param content", callbackContext);
            return;
        }

        final NotificationTask task = new NotificationTask();
        boolean openUrlInApp = model.openUrlInApp;
        model.openUrlInApp = true;//没有 url 时该属性无意义
        if (!TextUtils.isEmpty(model.url)) {
            try {
                new URI(model.url);
            } catch (Exception ignored) {
                //url 格式错误
                PluginHelper.reply(1, "invalid url", callbackContext);
                return;
            }
            model.openUrlInApp = openUrlInApp;
        }

        task.model = model;
        task.scheduleOrShow(activity);

        // Success is sent once scheduleOrShow returns, since that method reports no result back.
        PluginHelper.reply(0, null, callbackContext);
    }

    public void notify(JSONObject arguments, ActivityBase activity, ResultCallback callbackContext) {
        final NotificationModel model = PluginUtils.fromJson(arguments.toString(), NotificationModel.class);
        //android 13 增加通知授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The granted flag is ignored here; the isNotificationEnabled check inside
            // sendNotification decides whether to go on.
            activity.requestPermissionsForResult((granted, refusedForGood) -> {
                sendNotification(model, activity, callbackContext);
            }, new String[]{"android.permission.POST_NOTIFICATIONS"});
        } else {
            sendNotification(model, activity, callbackContext);
        }
    }

    public void requestAuth(JSONObject arguments, ActivityBase activity, ResultCallback callbackContext) {
        boolean enabled = isNotificationEnabled(activity);
        // Below Android 13 there is no runtime permission to ask for, and when already enabled no
        // request is needed, so the current state is the answer.
        if (enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PluginHelper.replyBoolean(enabled, callbackContext);
        } else {
            activity.requestPermissionsForResult((granted, refusedForGood) ->
                    replyAuthResult(callbackContext, granted, refusedForGood), new String[]{"android.permission.POST_NOTIFICATIONS"});
        }
    }

    private static void replyAuthResult(ResultCallback cb, Boolean granted, Boolean refusedForGood) {
        // Only granted is reported; refusedForGood is not passed on.
        PluginHelper.replyBoolean(granted, cb);
    }

    /**
     * Fetched once from the first context and reused by later calls and by createChannel.
     */
    private NotificationManager notificationManager = null;
    /**
     * Raised before each count notification is posted, so the first one uses 100001.
     */
    private int notificationId = 100000;
    private int notificationBaseId = 100000;

    private void showCountNotification(Context context, int badge) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager == null) {
            return;
        }
        // Clears the previous count notification first, so at most one is shown; for a badge below
        // 1 this is all that happens.
        notificationManager.cancel(notificationId);
        if (badge < 1) {
            return;
        }
        Intent intent = null;
        int icon = 0;
        String label = "";
        // Any failure here leaves intent null, icon 0 and label "".
        try {
            intent = PluginUtils.getLaunchIntent(context, null);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            icon = packInfo.applicationInfo.icon;
            int labelRes = packInfo.applicationInfo.labelRes;
            // Prefers the label resource; without one it falls back to the non-localized label.
            if (labelRes > 0) {
                label = context.getResources().getString(labelRes);
            } else {
                CharSequence cs = packInfo.applicationInfo.nonLocalizedLabel;
                label = cs.toString();
            }
        } catch (Exception ignored) {
        }

        notificationId++;
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                .setContentTitle(label)
                .setContentText(context.getString(Strings.badgeText, badge))
                .setSmallIcon(icon)
                .setLocalOnly(true)
                .setShowWhen(false)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before notify, and createChannel
            // relies on notificationManager, which was checked non-null above.
            createChannel(context);
            builder.setBadgeIconType(Notification.BADGE_ICON_LARGE);
            builder.setChannelId("default");
        }

        Notification notification = builder.build();
        // Attaches the count to the notification so launchers that take badges from notifications
        // can show it.
        ShortcutBadger.applyNotification(context.getApplicationContext(), notification, badge);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Only reached from the Android O branch of showCountNotification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {

        NotificationChannel channel = new NotificationChannel("default", context.getString(Strings.channelName), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
    }

    public void setBadge(JSONObject arguments, ActivityBase activity, ResultCallback callbackContext) {
        // A missing badge reads as 0, which removes the count.
        int badge = arguments.optInt("badge", 0);
        if (badge > 0) {
            ShortcutBadger.applyCount(activity, badge);
        } else {
            ShortcutBadger.removeCount(activity);
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // Negative counts become 0, e.g. -3 gives 0, so the count notification is only
            // cleared.
            showCountNotification(activity, badge > 0 ? badge : 0);
        }
        PluginHelper.reply(0, null, callbackContext);
    }

    public boolean isNotificationEnabled(Context context) {
        // Reflects the app's notification setting; on Android 13 and later it is also false until
        // the permission is granted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
