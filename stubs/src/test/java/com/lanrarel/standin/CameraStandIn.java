/*
 * Stand-in for the phone's camera hardware behind camera2, as two shadows added to Robolectric's
 * camera shadows (register with @Config(shadows = {CameraStandIn.Session.class, CameraStandIn.Frame.class})):
 * a still capture sends a frame to each of the request's target surfaces (an ImageReader then gets
 * an image, on its handler, as from a camera), and an image's single plane holds the JPEG the camera
 * sees (CameraStandIn.jpeg). Robolectric's own capture() does nothing, and its images have no planes.
 */
package com.lanrarel.standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

public final class CameraStandIn {

    /** What the camera sees, as JPEG bytes. */
    public static byte[] jpeg = new byte[0];

    /** Repeating (preview) requests and still captures asked for since the last reset. */
    public static int previews;
    public static int captures;

    private CameraStandIn() {
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // This only counts: no frames reach the targets and the callback is never called,
            // whereas a camera keeps sending preview frames until the request stops.
            return ++previews;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The callback and handler are ignored, so no onCaptureCompleted arrives as it would
            // from a camera.
            captures++;
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return captures;
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            Class<?> type = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = type.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(type, 1);
            // There is always one plane holding jpeg, whatever format and plane count are asked
            // for; a YUV image from a camera has three.
            Array.set(planes, 0, plane.newInstance(image, 0, 0, ByteBuffer.wrap(jpeg.clone())));
            return planes;
        }
    }
}
