package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lt.plugin.notification.PNotification;
import com.lt.plugin.scan.Scan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.ResultCallback;

/**
 * Does the plug-in host's part, which is not in this repository: starts the app as a user who
 * allowed notifications and the camera, hands the calls in -Dcalls to the plug-ins, and prints each
 * reply and what the screen then shows. Calls are "plugin method argument", separated by ";": the
 * plugin is notification or scan, the argument JSON, or an image file's path for decodeBitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so neither plug-in waits on a permission dialog that nobody answers.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.CAMERA");
        // Built from the launch intent; setup runs create, start and resume.
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class, PluginUtils.getLaunchIntent(app, null)).setup().get();
        PNotification notification = new PNotification();
        Scan scan = new Scan();
        ResultCallback reply = (code, value) -> System.out.println("reply " + code + " " + value);
        for (String call : System.getProperty("calls", "").split(";")) {
            // Splits at most twice, so the JSON may hold spaces: "scan startScan {height:80}".
            String[] part = call.trim().split(" ", 3);
            // A call without an argument gets an empty JSON object.
            String argument = part.length > 2 ? part[2] : "{}";
            System.out.println("> " + call.trim());
            if (part[0].equals("notification")) {
                PNotification.class.getMethod(part[1], JSONObject.class, ActivityBase.class, ResultCallback.class)
                        .invoke(notification, new JSONObject(argument), activity, reply);
            } else if (part[1].equals("decodeBitmap")) {
                reply.onResult(0, scan.decodeBitmap(activity, BitmapFactory.decodeFile(argument)));
            } else {
                scan.startScan(activity, PluginUtils.fromJson(argument, IScan.ScanOptions.class), value -> reply.onResult(0, value), null);
            }
            // Runs queued main-thread work, so replies and posts show before printing.
            shadowOf(Looper.getMainLooper()).idle();
            // Lists every notification posted so far, not only those from this call.
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("screen started: " + started.getComponent().getClassName());
            }
        }
    }
}
