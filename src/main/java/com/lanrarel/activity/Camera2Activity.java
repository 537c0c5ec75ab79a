/*
 * Shows a live back-camera preview on a TextureView and takes a JPEG still when the button is
 * tapped or a tag's key notification arrives. The camera opens only once the activity is resumed
 * and the texture surface exists. Both onResume and onSurfaceTextureAvailable call openCamera, and
 * whichever runs second actually opens it. When the device opens, startPreview builds an
 * ImageReader and a two-output session. takePicture sends a still request to that reader, whose
 * listener writes the file, records its path in Setting and redraws the thumbnail. All camera
 * callbacks run on the main-thread handler, and closeCamera releases everything on pause or when
 * the surface goes.
 */
package com.lanrarel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.lanrarel.R;
import com.lanrarel.base.BaseActivity;
import com.lanrarel.util.BLETool;
import com.lanrarel.util.BLEUUID;
import com.lanrarel.util.Setting;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.ble.callback.BLECallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * Remote shutter: a camera2 preview; the button or a key press on a tag takes a JPEG, which is
 * saved and shown as the last photo.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Activity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult, so only the camera request made by openCamera leads
     * to a new openCamera.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    private TextureView textureView;
    private ImageView ivLast;
    private View btnTake;
    private SurfaceTexture surfaceTexture;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    /**
     * Stays null when the characteristics lack SENSOR_ORIENTATION; takePicture then uses 90.
     */
    private Integer sensorOrientation;
    private Size photoSize;
    private Size previewSize;
    /**
     * openCamera runs only while this is true, and onOpened closes a device that arrives after
     * onPause has cleared it.
     */
    private boolean isResumed;
    /**
     * Set from the openCamera call until onOpened or onError, so a second openCamera during the
     * asynchronous open does not open the camera twice.
     */
    private boolean isOpening;
    private boolean isPermissionAsked;
    /**
     * Created during construction on the main thread, so the camera, session and ImageReader
     * callbacks posted to it all run there and share the fields without locking.
     */
    private final Handler handler = new Handler();

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, Camera2Activity.class));
    }

    /** FFE2 notification with first byte 2 is the tag's key press. */
    private BLECallBack keyCallBack = new BLECallBack() {
        @Override
        public boolean onDataChange(String tag, int type, BluetoothGatt gatt, UUID uuid, byte[] data) {
            // Only notify events on the key-status characteristic whose first byte is 2 fire the
            // shutter. A null or empty payload is skipped before data[0] is read.
            if (type == BLECallBack.ACTION_DATA_NOTIFY && BLEUUID.CHARACTERISTIC_KEY_STATUS.equals(uuid) && data != null && data.length > 0 && data[0] == 2) {
                takePicture();
            }
            return false;
        }
    };

    @Override
    protected void initView() {
        setContView(R.layout.activity_camera2);
        textureView = findViewById(R.id.texture_camera);
        ivLast = findViewById(R.id.iv_camera_last);
        btnTake = findViewById(R.id.btn_camera_take);
        // Registered for the activity's whole life and removed in onDestroy, so key presses still
        // arrive while paused; takePicture then returns early because closeCamera has cleared the
        // session.
        BLETool.addCallback(keyCallBack);
    }

    @Override
    protected void initDate() {
        // Shows the photo saved on an earlier visit before any new capture.
        showLastPhoto();
    }

    @Override
    protected void initListener() {
        btnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Keeps the surface for openCamera, which still does nothing until onResume has
                // set isResumed.
                surfaceTexture = surface;
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Clearing the surface first makes a later openCamera return early until a new
                // surface exists.
                surfaceTexture = null;
                closeCamera();
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells MainActivity that a tag key press is now a shutter.
        MainActivity.isCameraLive = true;
        isResumed = true;
        // After a pause the texture is still available and onSurfaceTextureAvailable does not fire
        // again, so the surface is fetched here instead.
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
        }
        openCamera();
    }

    @Override
    protected void onPause() {
        MainActivity.isCameraLive = false;
        isResumed = false;
        // The camera is released on every pause, so another app can use it while this screen is in
        // the background.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed only while the BLE SDK is running.
        if (BLETool.isBleSDKRuning()) {
            BLETool.removeCallback(keyCallBack);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial does nothing, and isPermissionAsked stays true, so this activity instance does
        // not ask again.
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // Returns when not resumed, with no surface, with a device already open or an open
        // pending. This makes the repeated calls from onResume, the surface listener and the
        // permission result harmless.
        if (!isResumed || surfaceTexture == null || cameraDevice != null || isOpening) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // asked once per screen: the permission dialog pauses and resumes this activity
            if (!isPermissionAsked) {
                isPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                DebugLog.e("no camera");
                return;
            }
            // Uses the first camera unless the loop finds a back-facing one. With ids front "1"
            // and back "0", the loop picks "0" wherever it is listed.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // 640x480 is used when the camera reports no stream configuration map, or no size
            // fits.
            photoSize = new Size(640, 480);
            previewSize = new Size(640, 480);
            if (map != null) {
                // The JPEG size has no pixel cap. The preview is capped at 1920*1080 = 2,073,600
                // pixels, so a 4032x3024 output (12,192,768 pixels) is skipped and 1920x1080 is
                // chosen if it is offered.
                photoSize = largest(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE, photoSize);
                previewSize = largest(map.getOutputSizes(SurfaceTexture.class), 1920 * 1080, previewSize);
            }
            // Set before the asynchronous open so openCamera calls made meanwhile return early.
            isOpening = true;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    isOpening = false;
                    cameraDevice = camera;
                    // onPause may have run while the camera was opening; the new device is then
                    // closed at once instead of previewing.
                    if (isResumed && surfaceTexture != null) {
                        startPreview();
                    } else {
                        closeCamera();
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // A disconnect is handled as an error with code 0: the device is closed and
                    // the field cleared.
                    onError(camera, 0);
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    DebugLog.e("camera closed, error " + error);
                    isOpening = false;
                    camera.close();
                    // Clears the field only if it still holds this device, so an error from an
                    // older device never drops a newer one.
                    if (cameraDevice == camera) {
                        cameraDevice = null;
                    }
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            // The open never started, so the pending flag is reset and a later openCamera can try
            // again.
            isOpening = false;
            e.printStackTrace();
        }
    }

    /** The largest size of at most maxPixels pixels, or def when there is none. */
    private static Size largest(Size[] sizes, int maxPixels, Size def) {
        // Compares pixel counts as long, so two large ints cannot overflow, and keeps the first of
        // equal sizes. With 1280x720, 1920x1080 and 2560x1440 and a cap of 1920*1080, 1920x1080 is
        // returned. A null array or one with no size under the cap returns def.
        Size best = null;
        if (sizes != null) {
            for (Size s : sizes) {
                long pixels = (long) s.getWidth() * s.getHeight();
                if (pixels <= maxPixels && (best == null || pixels > (long) best.getWidth() * best.getHeight())) {
                    best = s;
                }
            }
        }
        return best == null ? def : best;
    }

    private void startPreview() {
        try {
            // The preview buffer takes previewSize, whatever the view's own size is.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final Surface surface = new Surface(surfaceTexture);
            // Allows two images to be held at once; savePhoto closes each image it takes, freeing
            // its slot.
            imageReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    savePhoto(reader);
                }
            }, handler);
            // Both the preview surface and the reader surface must be configured here, because a
            // capture request may target only surfaces that belong to the session.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession s) {
                            // The camera was closed while the session was being configured, so the
                            // new session is closed instead of kept.
                            if (cameraDevice == null) {
                                s.close();
                                return;
                            }
                            session = s;
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                // The repeating preview targets only the TextureView; the reader
                                // gets frames only from takePicture's still requests.
                                builder.addTarget(surface);
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // The preview repeats until session.close in closeCamera.
                                session.setRepeatingRequest(builder.build(), null, handler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession s) {
                            DebugLog.e("camera session failed");
                        }
                    }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        // Does nothing before the session is configured or after closeCamera; with both set,
        // imageReader was also created in startPreview.
        if (cameraDevice == null || session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // the screen is portrait only, so the sensor orientation turns the photo upright
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation == null ? 90 : sensorOrientation);
            // A single capture that runs alongside the repeating preview; its JPEG arrives through
            // the reader's listener.
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void savePhoto(ImageReader reader) {
        Image image = null;
        try {
            // Takes the newest image and discards older ones; null means there was nothing to
            // read.
            image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // A JPEG image has one plane holding the encoded file bytes, so they are written out
            // as they are.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // Prefers the app's external pictures folder and falls back to internal storage when
            // external storage is unavailable.
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = getFilesDir();
            }
            dir.mkdirs();
            // The timestamp goes down to milliseconds, so two shots taken within the same second
            // get different names.
            File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // The path is stored before showLastPhoto, which reads it back from Setting.
            Setting.setCameraPreviewImage(file.getAbsolutePath());
            showLastPhoto();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the image frees its slot in the reader's two-image queue, even when writing
            // failed.
            if (image != null) {
                image.close();
            }
        }
    }

    private void showLastPhoto() {
        String path = Setting.getCameraPreviewImag();
        // With no stored path, or a file that is gone, the current thumbnail is kept.
        if (path != null && new File(path).exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes at one eighth of each side: a 4032x3024 photo becomes 504x378, 1/64 of the
            // pixels.
            opt.inSampleSize = 8;
            ivLast.setImageBitmap(BitmapFactory.decodeFile(path, opt));
        }
    }

    private void closeCamera() {
        // Closes the session first, then the device, then the reader whose surface the session
        // used; each field is nulled so openCamera and takePicture see the camera as closed.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
