/*
 * Robolectric tests of the scan plug-in, with the camera permission granted up front. A call with
 * no height opens the full-screen scan screen for a result; a positive height embeds a camera view
 * at the top or bottom of the root container and shifts the existing content by a margin. Frames
 * are pushed into the embedded camera as QR bitmaps built with ZXing, and a frame counts only
 * while the camera is open and not paused.
 */
package com.lt.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsScan;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.IScan;
import com.lt.plugin.PluginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import camera.ScanCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final List<String> replies = new ArrayList<>();
    private final Scan scan = new Scan();
    private Application app;
    private ActivityController<ActivityBase> controller;
    private ActivityBase activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Granted before setup so that starting a scan does not ask for the camera.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // The controller is kept so that tests can drive pause and resume.
        controller = Robolectric.buildActivity(ActivityBase.class, PluginUtils.getLaunchIntent(app, null)).setup();
        activity = controller.get();
    }

    private void start(String json) {
        // "{}" parses to options with no action and height 0, the full-screen case; replies::add
        // receives each result.
        scan.startScan(activity, PluginUtils.fromJson(json, IScan.ScanOptions.class), replies::add, null);
    }

    private ScanCamera camera() {
        // The tests expect the embedded view at index 0 of the root, ahead of content added
        // earlier, with the camera as its first child.
        return (ScanCamera) ((ViewGroup) activity.getRootContainer().getChildAt(0)).getChildAt(0);
    }

    /** A frame that shows a QR code of the text. */
    static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                // BitMatrix cells that are true become black pixels, and the rest white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void fullScreenScanRepliesItsResultOrEmptyOnCancel() {
        start("{}");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The scan screen is started for a result with request code 801.
        assertEquals(801, started.requestCode);
        // RESULT_OK with an HmsScan under SCAN_RESULT replies that scan's value, and a cancel
        // replies "".
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("code-1")));
        start("{}");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("code-1", ""), replies);
    }

    @Test
    public void embeddedViewRepliesEachCodeOnceThenResumes() throws Exception {
        View content = new View(activity);
        activity.getRootContainer().addView(content, new FrameLayout.LayoutParams(-1, -1));
        // Height 100 at the bottom gives the content a bottom margin of 99.
        start("{height:100,position:'bottom',interval:500}");
        assertEquals(99, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin);
        camera().frame(qr("A"));
        // The test expects a second identical frame to be dropped, and after the 500 ms interval
        // the same code to be replied again.
        camera().frame(qr("A"));
        assertEquals(List.of("A"), replies);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        camera().frame(qr("A"));
        assertEquals(List.of("A", "A"), replies);
    }

    @Test
    public void actionsDriveTheEmbeddedView() throws Exception {
        View content = new View(activity);
        activity.getRootContainer().addView(content, new FrameLayout.LayoutParams(-1, -1));
        start("{height:80}");
        ScanCamera first = camera();
        // Of light, pause and status, only status replies, with its JSON; a frame while paused is
        // dropped, and one after resume is replied.
        start("{action:'light'}");
        start("{action:'pause'}");
        start("{action:'status'}");
        first.frame(qr("B"));
        start("{action:'resume'}");
        first.frame(qr("B"));
        assertEquals(List.of("{\"scanning\":false,\"light\":true}", "B"), replies);
        // With no position the margin goes on top: 79 for height 80.
        assertEquals(79, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);
        // remove clears the margin, takes the embedded view out and turns the light off.
        start("{action:'remove'}");
        assertEquals(0, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);
        assertEquals(1, activity.getRootContainer().getChildCount());
        assertFalse(first.isLightOn());
        // A later embed builds a new camera rather than reusing the removed one.
        start("{height:80}");
        assertNotSame(first, camera());
    }

    @Test
    public void refusedCameraToastsAndRepliesEmpty() {
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        start("{}");
        // The refusal is answered under request code 0; it shows a toast and replies "".
        activity.onRequestPermissionsResult(0, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Scanning needs the camera permission", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(""), replies);
    }

    @Test
    public void decodeBitmapReturnsTheCodeOrEmpty() throws Exception {
        assertEquals("hello", scan.decodeBitmap(activity, qr("hello")));
        // A blank bitmap holds no code and gives "".
        assertEquals("", scan.decodeBitmap(activity, Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void activityLifecycleReachesTheEmbeddedView() throws Exception {
        start("{height:80}");
        // A frame while the activity is paused is dropped; after resume, the same code is replied.
        controller.pause();
        camera().frame(qr("C"));
        controller.resume();
        camera().frame(qr("C"));
        assertEquals(List.of("C"), replies);
    }
}
