/*
 * Robolectric tests of the notification plug-in, calling its public methods by reflection the way
 * a host would, and checking each reply and what the system then holds. Replies are recorded as
 * code:value strings so a test can compare the whole sequence at once. The tests cover posting
 * with and without the notification permission, where a tap leads, delayed posting through an
 * alarm, error replies, permission answers and launcher badge counts.
 */
package com.lt.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import api.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class PNotificationTest {
    private final List<String> replies = new ArrayList<>();
    private final ResultCallback callback = (code, value) -> replies.add(code + ":" + value);
    private final PNotification plugin = new PNotification();
    private Application app;
    private ActivityBase activity;
    private NotificationManager nm;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Set up with the app's launch intent, so the activity is created, started and resumed
        // before each test.
        activity = Robolectric.buildActivity(ActivityBase.class, PluginUtils.getLaunchIntent(app, null)).setup().get();
        nm = app.getSystemService(NotificationManager.class);
    }

    /**
     * getMethod throws NoSuchMethodException for an unknown name, and an exception from the
     * plug-in arrives wrapped in InvocationTargetException; org.json accepts the tests' unquoted
     * keys and single quotes.
     */
    private void call(String method, String json) throws Exception {
        PNotification.class.getMethod(method, JSONObject.class, ActivityBase.class, ResultCallback.class)
                .invoke(plugin, new JSONObject(json), activity, callback);
    }

    private Notification posted() {
        // Returns the first posted notification; an empty list throws IndexOutOfBoundsException.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void notifyAsksThenPostsWhateverTheAnswer() throws Exception {
        // No permission is granted in this test, so notify first asks for POST_NOTIFICATIONS.
        call("notify", "{title:'Hi',content:'There',badge:3}");
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answering with a denial still yields reply 0:null and a posted notification.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[0:null]", replies.toString());
        Notification n = posted();
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", n.getChannelId());
        // The badge parameter, 3, becomes the notification's number.
        assertEquals(3, n.number);
        // A tap with no url reopens ActivityBase.
        assertEquals(ActivityBase.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void urlOpensInAppOrInAViewer() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // With openUrlInApp set, the tap reopens ActivityBase carrying the url as its data.
        call("notify", "{title:'a',content:'b',url:'https://example.org/x',openUrlInApp:true}");
        Intent inApp = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(ActivityBase.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://example.org/x", inApp.getDataString());
        // Cleared so that posted() reads the second notification.
        nm.cancelAll();
        call("notify", "{title:'a',content:'b',url:'https://example.org/y'}");
        Intent viewer = shadowOf(posted().contentIntent).getSavedIntent();
        // Without openUrlInApp, the tap is an implicit ACTION_VIEW with no component.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertNull(viewer.getComponent());
        assertEquals("https://example.org/y", viewer.getDataString());
    }

    @Test
    public void intervalArmsAnAlarmThatTheReceiverPosts() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        long before = System.currentTimeMillis();
        // interval is in seconds: 30 puts the alarm at least 30000 ms after the call, and nothing
        // is posted yet.
        call("notify", "{title:'Later',content:'Now',interval:30}");
        assertEquals("[0:null]", replies.toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 30000);
        // Firing the alarm's PendingIntent and idling the main looper delivers the broadcast that
        // posts the notification.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Later", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelAllCancelsArmedAlarms() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        call("notify", "{title:'a',content:'b',interval:10}");
        call("notify", "{title:'c',content:'d',interval:20}");
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Two delayed notifications arm two separate alarms, and cancelAll removes both.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        call("cancelAll", "{}");
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void notifyErrorsReplyCodeOne() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The title is required, then the content; with notifications disabled the call fails too,
        // each failure replying code 1 with nothing posted.
        call("notify", "{content:'b'}");
        call("notify", "{title:'a'}");
        shadowOf(nm).setNotificationsEnabled(false);
        call("notify", "{title:'a',content:'b'}");
        assertEquals("[1:missing param title, 1:missing param content, 1:notification not enabled]", replies.toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void requestAuthRepliesEnabledOrTheAnswer() throws Exception {
        // While notifications are enabled, requestAuth replies true at once; once disabled, it
        // asks and replies the denial as false.
        call("requestAuth", "{}");
        shadowOf(nm).setNotificationsEnabled(false);
        call("requestAuth", "{}");
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_DENIED});
        // With no badge set, getBadge replies 0.
        call("getBadge", "{}");
        assertEquals("[0:true, 0:false, 0:0]", replies.toString());
    }

    @Test
    public void setBadgeSendsTheLauncherCount() throws Exception {
        // A receiver for BADGE_COUNT_UPDATE is registered so that setBadge finds a launcher to
        // broadcast to.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Badges";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        call("setBadge", "{badge:5}");
        call("setBadge", "{badge:-1}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(5, sent.get(0).getIntExtra("badge_count", -1));
        // A negative count is sent as 0.
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
    }

    @Test
    public void setBadgeOnXiaomiPostsAndCancelsTheCount() throws Exception {
        // For this manufacturer the badge is carried on notification id 100001, whose title and
        // text show the count; a count of 0 cancels it.
        ShadowBuild.setManufacturer("Xiaomi");
        call("setBadge", "{badge:4}");
        assertEquals("LT Plugins", shadowOf(nm).getNotification(100001).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("4 unread", shadowOf(nm).getNotification(100001).extras.getString(Notification.EXTRA_TEXT));
        call("setBadge", "{badge:0}");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
