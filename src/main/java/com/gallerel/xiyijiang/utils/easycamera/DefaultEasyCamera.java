/*
 * Wraps one opened android.hardware.Camera. open builds it, startPreview binds a surface and
 * returns actions for taking pictures, and alignCameraAndDisplayOrientation turns both the preview
 * and the saved picture to suit the screen rotation. The actions keep the EasyCamera and reach the
 * Camera through getRawCamera, wrapping its picture callbacks so clients receive the actions
 * object rather than the Camera.
 */
package com.gallerel.xiyijiang.utils.easycamera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * EasyCamera over one opened android.hardware.Camera.
 */
public class DefaultEasyCamera implements EasyCamera {

    private final Camera camera;
    private final int cameraId;
    /** The clockwise turn of the preview that alignCameraAndDisplayOrientation set, in degrees. */
    private int displayOrientation;

    private DefaultEasyCamera(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    /** Opens the camera with this id (Camera.CameraInfo.CAMERA_FACING_BACK is the first one). */
    public static EasyCamera open(int id) {
        return new DefaultEasyCamera(Camera.open(id), id);
    }

    @Override
    public CameraActions startPreview(SurfaceHolder holder) throws IOException {
        // A surface is required before previewing; a null holder fails here instead of inside the
        // Camera.
        if (holder == null) {
            throw new NullPointerException("You cannot start preview without a preview surface");
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return new DefaultCameraActions(this);
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    @Override
    public void release() {
        camera.release();
    }

    @Override
    public void alignCameraAndDisplayOrientation(WindowManager windowManager) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        // Front camera, sensor 270, rotation 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 =
        // 90, the extra step undoing the mirrored front preview. Back camera, sensor 90, rotation
        // 90: (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        displayOrientation = result;
        Camera.Parameters parameters = camera.getParameters();
        // The picture rotation is not mirrored, so the front camera uses the plain sum (270 in the
        // example above) while the back camera reuses the preview value.
        parameters.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : result);
        camera.setParameters(parameters);
    }

    /**
     * Stays 0 until alignCameraAndDisplayOrientation has run.
     */
    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public Camera getRawCamera() {
        return camera;
    }

    private static class DefaultCameraActions implements CameraActions {
        private final EasyCamera camera;

        DefaultCameraActions(EasyCamera camera) {
            this.camera = camera;
        }

        @Override
        public void takePicture(final Callbacks callbacks) {
            // A missing client callback is passed as null so the Camera skips that stage; each
            // wrapper hands the client this actions object instead of the Camera.
            Camera.PictureCallback raw = callbacks.getRawCallback() == null ? null : new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    callbacks.getRawCallback().onPictureTaken(data, DefaultCameraActions.this);
                }
            };
            Camera.PictureCallback jpeg = callbacks.getJpegCallback() == null ? null : new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    callbacks.getJpegCallback().onPictureTaken(data, DefaultCameraActions.this);
                }
            };
            camera.getRawCamera().takePicture(callbacks.getShutterCallback(), raw, jpeg);
        }

        @Override
        public EasyCamera getCamera() {
            return camera;
        }
    }
}
