package com.gallerel.xiyijiang.utils.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scan screen: opens it on the preview surface in portrait, hands preview
 * frames and focus results to the decode handler, and knows the framing rectangle that is
 * scanned (a square for QR codes, a wide strip for wash-label barcodes).
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private boolean isQR;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point screenResolution;
    private Point cameraResolution;
    private boolean previewing;

    private CameraManager(Context context, boolean isQR) {
        this.context = context.getApplicationContext();
        this.isQR = isQR;
    }

    /** Sets up the manager for the next scan; the framing follows isQR. */
    public static void init(Context context, boolean isQR) {
        if (cameraManager == null || cameraManager.camera == null) {
            cameraManager = new CameraManager(context, isQR);
        } else {
            cameraManager.isQR = isQR;
            cameraManager.framingRect = null;
            cameraManager.framingRectInPreview = null;
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera (once) and shows its preview on the holder.
     */
    public void openDriver(SurfaceHolder holder, boolean isQR) throws IOException {
        if (this.isQR != isQR) {
            this.isQR = isQR;
            framingRect = null;
            framingRectInPreview = null;
        }
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的相机");
            }
            camera.setPreviewDisplay(holder);
            configure(camera);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1/arg2 the frame's
     * width/height and obj the YUV bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    if (handler != null && cameraResolution != null) {
                        handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** Focuses once; the result goes to the handler as message what with obj the success flag. */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        if (handler != null) {
                            handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The part of the screen that is scanned, in screen pixels: a centred square of 5/8 of the
     * width for QR codes; a strip of 7/8 of the width and a quarter of that high for barcodes.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            int width;
            int height;
            if (isQR) {
                width = screen.x * 5 / 8;
                height = width;
            } else {
                width = screen.x * 7 / 8;
                height = width / 4;
            }
            int left = (screen.x - width) / 2;
            int top = (screen.y - height) / 3;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in the coordinates of the portrait (rotated) preview frame.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            Point screen = getScreenResolution();
            if (cameraResolution == null) {
                return rect;
            }
            // The frame is turned to portrait before decoding: its width is the camera's height.
            rect.left = rect.left * cameraResolution.y / screen.x;
            rect.right = rect.right * cameraResolution.y / screen.x;
            rect.top = rect.top * cameraResolution.x / screen.y;
            rect.bottom = rect.bottom * cameraResolution.x / screen.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * A luminance source over the framing rectangle of a portrait frame of this size.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int left = Math.max(0, Math.min(rect.left, width - 1));
        int top = Math.max(0, Math.min(rect.top, height - 1));
        int w = Math.max(1, Math.min(rect.width(), width - left));
        int h = Math.max(1, Math.min(rect.height(), height - top));
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }

    private Point getScreenResolution() {
        if (screenResolution == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        }
        return screenResolution;
    }

    /** Portrait display, the preview size closest to the screen, continuous focus when offered. */
    private void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Point screen = getScreenResolution();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The camera's long side lies along the screen's height in portrait.
                long diff = Math.abs(size.width - screen.y) + Math.abs(size.height - screen.x);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            cameraResolution = new Point(best.width, best.height);
        } else {
            Camera.Size size = parameters.getPreviewSize();
            cameraResolution = size == null ? new Point(screen.y, screen.x) : new Point(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        camera.setDisplayOrientation(90);
    }
}
