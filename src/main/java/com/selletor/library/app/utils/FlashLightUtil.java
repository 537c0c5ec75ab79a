/*
 * Turns the flash of a camera that is not front-facing on and off, and can blink it once per
 * second. On Android 5.0 and newer it uses camera2: the constructor picks a camera id, open()
 * opens that device asynchronously, and a capture session on a dummy surface lights the torch. On
 * older versions it holds a legacy Camera and switches its flash mode. The public calls and the
 * asynchronous callbacks share the isLightOn flag, so a stop() that arrives before the device
 * finishes opening still leaves the light off. A Handler drives the blinking by alternating open()
 * and close().
 */
package com.selletor.library.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation only silences lint for the camera2 references; at runtime, isLOLLIPOP() picks the
 * API in each method.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FlashLightUtil {

    /**
     * Legacy camera, used only below Android 5.0; it is null until opened and again after close().
     */
    private Camera camera = null;
    private CameraManager manager = null;
    private CameraCaptureSession captureSession = null;
    private CaptureRequest request = null;
    /**
     * Device, surface and texture are set by the callbacks of the latest open() and released by
     * stop().
     */
    private CameraDevice cameraDevice;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * Id chosen by initCamera2; it stays null if no camera qualifies.
     */
    private String cameraId = null;
    private boolean isSupportFlashCamera2 = false;   //是否支持闪光灯
    // Whether the light should be on: a camera2 device that opens after stop() is closed at once.
    private boolean isLightOn = false;


    /**
     * @param context
     */
    public FlashLightUtil(Context context) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Failures here are only printed and the object is still built. A legacy camera that
            // failed to open is opened again by open(), which checks for null.
            if (isLOLLIPOP()) {
                initCamera2();
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On camera2 the light goes off by closing the CameraDevice and releasing its Surface, and
     * each open() opens the device again. On the legacy path only the flash mode is switched off,
     * and the Camera stays held until close().
     */
    public void stop() {
        isLightOn = false;
        if (isLOLLIPOP()) {
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            // surface and surfaceTexture are created together in createCaptureSession, so a
            // non-null surface means both exist.
            if (surface != null) {
                surface.release();
                surfaceTexture.release();
            }
        } else {
            turnLightOffCamera(camera);
        }
    }

    /**
     * Only the legacy Camera needs releasing, and the next open() opens it again; on camera2,
     * stop() has already closed the device.
     */
    public void close() {
        stop();
        if (!isLOLLIPOP()) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public void open() {
        // Set before the asynchronous open, so that onOpened can tell whether stop() came in
        // between.
        isLightOn = true;
        if (isLOLLIPOP()) {
            try {
                openCamera2Flash();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (camera == null) {
                camera = Camera.open();
            }
            turnLightOnCamera(camera);
        }
    }


    /**
     * Keeps the last camera in the id list that is not front-facing and has a stream configuration
     * map, because the loop never breaks. That camera's flash support is stored with it, and a
     * camera that reports no facing is accepted.
     */
    private void initCamera2() {
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // 不使用前置摄像头
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                this.cameraId = cameraId;
                isSupportFlashCamera2 = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera2Flash() throws CameraAccessException {
        // With a null Handler, callbacks are delivered on the calling thread's Looper, so open()
        // must run on a thread that has one.
        manager.openCamera(cameraId, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                // Stored first, so that stop() can close a device that is already lit.
                cameraDevice = camera;
                if (!isLightOn) {
                    camera.close();
                    return;
                }
                createCaptureSession();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {

            }

            @Override
            public void onError(CameraDevice camera, int error) {

            }
        }, null);
    }

    private void createCaptureSession() {
        // A camera2 request needs at least one output surface. A SurfaceTexture that no code here
        // reads serves as that target, with 0 as its texture name.
        surfaceTexture = new SurfaceTexture(0, false);
        surface = new Surface(surfaceTexture);
        ArrayList<Surface> surfaces = new ArrayList<>(1);
        surfaces.add(surface);
        try {
            // The session result arrives in stateCallback, again on the calling thread's Looper.
            cameraDevice.createCaptureSession(surfaces, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private final CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            captureSession = session;
            try {
                // The request targets the same surface the session was configured with, which
                // camera2 requires.
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                builder.addTarget(surface);
                request = builder.build();
                // A repeating request keeps the torch on until the device is closed.
                captureSession.setRepeatingRequest(request, null, null);
            } catch (Exception e) {

            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    };


    /**
     * 开启闪光灯
     *
     * @param mCamera
     */
    private void turnLightOnCamera(Camera mCamera) {
        // Returns early when torch mode is already set, and changes nothing when torch is not
        // among the supported modes.
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check current flash mode
        String flashMode = parameters.getFlashMode();
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            return;
        }
        // Turn on the flash
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 关闭闪光灯
     *
     * @param mCamera
     */
    private void turnLightOffCamera(Camera mCamera) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check current flash mode
        String flashMode = parameters.getFlashMode();
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            return;
        }

        // Turn off the flash
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * API 21 and above take the camera2 path throughout the class.
     */
    private boolean isLOLLIPOP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * 手电筒功能
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the Looper of the thread that built this object. isToggle
            // starts false, so the first message opens the light and the next closes it one second
            // later, giving one second on and one second off.
            if (isToggle) {
                try {
                    close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isToggle = !isToggle;
            // Each message schedules the next, so the loop runs until removeMessages ends it.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    private boolean isToggle = false;

    //打开灯光
    public void startFlashLight() {
        // Pending messages are removed first, so repeated starts do not run two blink loops at
        // once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    //关闭灯光
    public void cancelFlashLight() {
        // isToggle is not reset here, so a restarted loop resumes from the phase where it stopped.
        mHandler.removeMessages(0);
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
