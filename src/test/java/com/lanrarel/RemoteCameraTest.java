/*
 * Drives the camera screen reached from a tag's screen. A back-facing camera is registered with
 * the shadow CameraManager, and CameraStandIn counts preview starts and captures and returns a
 * fixed JPEG. The tests check that a tag key press takes a photo while the camera is live, and
 * opens FindMeAlertActivity once the camera is gone. start() resets CameraStandIn's static fields
 * before each test. openCamera must run before any preview or capture, because it hands the screen
 * its surface. MainActivity.isCameraLive is read throughout to follow whether the camera screen is
 * active.
 */
package com.lanrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import android.widget.ImageView;

import com.lanrarel.activity.Camera2Activity;
import com.lanrarel.activity.DeviceMainActivity;
import com.lanrarel.activity.FindMeAlertActivity;
import com.lanrarel.activity.MainActivity;
import com.lanrarel.standin.CameraStandIn;
import com.lanrarel.standin.TagStandIn;
import com.lanrarel.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Session.class, CameraStandIn.Frame.class})
public class RemoteCameraTest {

    private TagStandIn tag;
    private ActivityController<DeviceMainActivity> screen;

    @Before
    public void start() throws Exception {
        // Camera "0" is the only camera registered: back-facing, with a sensor orientation of 90.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf((CameraManager) AppHost.app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // A 64x48 bitmap compressed at quality 90 gives the exact bytes every capture returns, so
        // saved files can be compared byte for byte.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraStandIn.jpeg = jpeg.toByteArray();
        // The counters are static and outlive a test, so they are zeroed here.
        CameraStandIn.previews = 0;
        CameraStandIn.captures = 0;

        tag = new TagStandIn("HEkeys", "AA:BB:CC:DD:EE:51", -50);
        screen = AppHost.openTag(AppHost.openMain(), tag);
    }

    @After
    public void stop() {
        AppHost.shutdown();
    }

    /** The hidden camera control of the tag screen; the screen's texture comes up as on a phone. */
    private ActivityController<Camera2Activity> openCamera() throws Exception {
        // The top bar's menu button on the tag screen opens Camera2Activity.
        ActivityController<Camera2Activity> camera = AppHost.tap(screen, R.id.topbar_menu_m);
        TextureView view = (TextureView) camera.get().findViewById(R.id.texture_camera);
        // The surface is handed to the screen's listener by hand at 640x480. The preview begins
        // only after this call, as the previews count of 1 confirms.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        AppHost.idle();
        return camera;
    }

    @Test
    public void remoteCamera() throws Exception {
        ActivityController<Camera2Activity> camera = openCamera();
        assertTrue(MainActivity.isCameraLive);
        assertEquals(1, CameraStandIn.previews);

        camera.get().findViewById(R.id.btn_camera_take).performClick();
        AppHost.idle();
        assertEquals(1, CameraStandIn.captures);
        // getCameraPreviewImag gives the path of the last saved photo, and its bytes must equal
        // the JPEG the camera returned.
        String first = Setting.getCameraPreviewImag();
        assertArrayEquals(CameraStandIn.jpeg, Files.readAllBytes(new File(first).toPath()));
        assertNotNull(((ImageView) camera.get().findViewById(R.id.iv_camera_last)).getDrawable());

        // A key press on the tag takes a second photo, which must be saved under a new path.
        tag.pressKey();
        AppHost.idle();
        assertEquals(2, CameraStandIn.captures);
        assertNotEquals(first, Setting.getCameraPreviewImag());
        assertTrue(new File(Setting.getCameraPreviewImag()).exists());
        // Drains every activity started so far. None may be the alert, because while the camera is
        // live the key takes a photo instead.
        for (String started; (started = AppHost.nextStarted()) != null; ) {
            assertNotEquals(FindMeAlertActivity.class.getName(), started);
        }

        // Pausing the camera screen alone clears the live flag.
        camera.pause();
        assertFalse(MainActivity.isCameraLive);
    }

    @Test
    public void cameraWaitsForItsPermission() throws Exception {
        // With CAMERA denied, opening the screen must ask for exactly that permission. The shutter
        // tap then starts neither a preview nor a capture.
        shadowOf(AppHost.app()).denyPermissions("android.permission.CAMERA");
        ActivityController<Camera2Activity> camera = openCamera();
        assertArrayEquals(new String[]{"android.permission.CAMERA"},
                shadowOf(camera.get()).getLastRequestedPermission().requestedPermissions);
        camera.get().findViewById(R.id.btn_camera_take).performClick();
        AppHost.idle();
        assertEquals(0, CameraStandIn.previews + CameraStandIn.captures);

        shadowOf(AppHost.app()).grantPermissions("android.permission.CAMERA");
        // Request code 1 with grant result 0, which is PERMISSION_GRANTED, is delivered by hand
        // after granting. The preview must then start exactly once.
        camera.get().onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{0});
        AppHost.idle();
        assertEquals(1, CameraStandIn.previews);
    }

    @Test
    public void lastPhotoIsKeptAndTheKeyFindsThePhoneOnceTheCameraIsGone() throws Exception {
        ActivityController<Camera2Activity> camera = openCamera();
        camera.get().findViewById(R.id.btn_camera_take).performClick();
        AppHost.idle();
        // After the camera screen finishes and is closed, resuming the tag screen must leave the
        // live flag false.
        camera.get().finish();
        AppHost.closeFinished();
        screen.resume();
        assertFalse(MainActivity.isCameraLive);

        // Earlier starts are cleared, so nextStarted sees only what the key press opens.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        tag.pressKey();
        AppHost.idle();
        // The count stays at 1: with the camera gone, the key takes no photo and opens the alert
        // instead.
        assertEquals(1, CameraStandIn.captures);
        assertEquals(FindMeAlertActivity.class.getName(), AppHost.nextStarted());

        camera = openCamera();
        // The reopened camera screen still shows a thumbnail, so the last photo survives the
        // screen being closed.
        assertNotNull(((ImageView) camera.get().findViewById(R.id.iv_camera_last)).getDrawable());
    }
}
