package com.gallerel.xiyijiang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

/**
 * In the tests, stands in for the device's back camera (camera2) and the screen it previews on: Robolectric's camera
 * service gets a camera with the characteristics CameraX asks for, its capture session answers each request with a
 * result (focus and exposure settled, the preview running at 20 frames a second), a still capture delivers a JPEG
 * frame to the request's image reader, and a SurfaceView gets the surface it asks for. Tests that use it run with
 * {@code @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})}; for the old
 * camera API (android.hardware.Camera, Robolectric's ShadowCamera) with {@code BackCamera.Shutter.class}, whose shot is a JPEG
 * and which keeps the area it last focused on.
 */
public final class BackCamera {

    private BackCamera() {
    }

    /** Counts installs: the preview of a test's session that is left open stops when the next test installs the camera. */
    private static volatile int generation;

    /** Adds the camera to the camera service. */
    public static void install(Context context) {
        generation++;
        Shutter.focusedOn = null;
        // CameraX's provider is one a process: the one an earlier test started knows that test's camera service
        ListenableFuture<Void> shutdown = ProcessCameraProvider.shutdown();
        AppTest.waitFor(shutdown::isDone);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(characteristics);
        c.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // HAL formats: 0x21 BLOB (JPEG), 0x22 implementation-defined (preview), 0x23 YCbCr 420
        for (int format : new int[]{0x21, 0x22, 0x23}) {
            for (int[] size : new int[][]{{1920, 1080}, {1280, 720}, {640, 480}, {352, 288}, {320, 240}, {176, 144}}) {
                sizes.addOutputSize(format, new Size(size[0], size[1]));
            }
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics);
        // the same camera as the old API (android.hardware.Camera) sees it
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Waits as a person waits for the preview: the screen has bound the camera and it is open. */
    private static void waitForThePreview(Context screen) {
        ListenableFuture<ProcessCameraProvider> cameras = ProcessCameraProvider.getInstance(screen);
        WashData.waitTimed(() -> cameras.isDone() && Futures.getUnchecked(cameras).getAvailableCameraInfos().get(0)
                .getCameraState().getValue().getType() == CameraState.Type.OPEN);
    }

    /**
     * A person's shot on a CameraX screen (CameraXOrderActivity, CameraXReorderActivity): waits for the preview,
     * presses the shutter, waits while the shot develops and keeps it (img_ok).
     */
    public static void shoot(Activity screen) {
        waitForThePreview(screen);
        screen.findViewById(R.id.img_play).performClick();
        Dialog developing = ShadowDialog.getLatestDialog();
        WashData.waitTimed(() -> !developing.isShowing());
        screen.findViewById(R.id.img_ok).performClick();
    }

    /** What the sensor sees: a plain grey frame, as a JPEG. */
    static byte[] jpeg(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The old camera API's shutter: the JPEG callback gets a frame of the picture size set, as the camera's thread posts it. */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        @RealObject
        private Camera camera;
        /** The area the camera last focused on, as the sensor sees it (-1000 to 1000 each way). */
        public static volatile Rect focusedOn;

        /** Focuses on the area set. */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            List<Camera.Area> areas = camera.getParameters().getFocusAreas();
            focusedOn = areas == null ? null : areas.get(0).rect;
            super.autoFocus(callback);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(jpeg(size.width, size.height), camera);
            });
        }
    }

    /** The capture session: every request is answered with a result; a still capture also exposes a frame. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSession session;
        private long frameNumber;
        private static final Map<Surface, Long> FRAMES = new WeakHashMap<>();

        private static final ScheduledExecutorService PREVIEW = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "back-camera");
            thread.setDaemon(true);
            return thread;
        });
        private ScheduledFuture<?> preview;
        private CaptureRequest repeating;
        private Executor repeatingExecutor;
        private CameraCaptureSession.CaptureCallback repeatingCallback;

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            synchronized (this) {
                repeating = request;
                repeatingExecutor = executor;
                repeatingCallback = callback;
            }
            if (preview == null) {
                // the preview's frames, 20 a second, while the session is open (at most a minute)
                int installed = generation;
                preview = PREVIEW.scheduleAtFixedRate(() -> {
                    synchronized (this) {
                        if (installed != generation || frameNumber > 1200) preview.cancel(false);
                        else answer(repeating, repeatingExecutor, repeatingCallback);
                    }
                }, 0, 50, TimeUnit.MILLISECONDS);
            }
            return 1;
        }

        @Implementation
        protected void close() {
            if (preview != null) preview.cancel(false);
            super.close();
        }

        @Implementation
        protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            return captureBurstRequests(java.util.Collections.singletonList(request), executor, callback);
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            synchronized (this) {
                for (CaptureRequest request : requests) answer(request, executor, callback);
            }
            return 1;
        }

        private void answer(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            long timestamp = ++frameNumber;
            for (Surface target : request.getTargets()) {
                if (target.getClass().getName().endsWith("ImageReader$FakeSurface")) {
                    // the image reader's surface: the frame lands there, stamped with the reader's count
                    Canvas canvas = target.lockCanvas(null);
                    target.unlockCanvasAndPost(canvas);
                    synchronized (FRAMES) {
                        timestamp = FRAMES.merge(target, 1L, Long::sum);
                    }
                }
            }
            TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                    .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                    .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                    .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    .build();
            set(CaptureResult.class, result, "mRequest", request);
            long frame = frameNumber;
            long time = timestamp;
            executor.execute(() -> {
                callback.onCaptureStarted(session, request, time, frame);
                callback.onCaptureCompleted(session, request, result);
            });
        }
    }

    /** The image a reader acquires: its one plane holds the JPEG frame. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ReflectiveOperationException {
            byte[] data = jpeg(image.getWidth(), image.getHeight());
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> make = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            make.setAccessible(true);
            Object planes = java.lang.reflect.Array.newInstance(planeType, 1);
            java.lang.reflect.Array.set(planes, 0, make.newInstance(image, 0, 0, ByteBuffer.wrap(data)));
            return planes;
        }
    }

    /**
     * The screen's compositor: a SurfaceView (the camera preview) gets a surface of the size it asks for
     * (setFixedSize), created and reported changed as the system does on the next frame.
     */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Surface surface;

        @Override
        public void setFixedSize(int width, int height) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                    for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceCreated(this);
                }
                emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
            });
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
