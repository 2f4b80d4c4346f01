package com.gallerel.xiyijiang.utils.easycamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * A small wrapper of android.hardware.Camera for the photo screens: open (DefaultEasyCamera.open),
 * align with the display, start the preview on a SurfaceHolder and take pictures through the
 * CameraActions that startPreview returns.
 */
public interface EasyCamera {

    /** Starts the preview on the holder; the actions take pictures while it runs. */
    CameraActions startPreview(SurfaceHolder holder) throws IOException;

    void stopPreview();

    /** Releases the camera; the object cannot be used afterwards. */
    void release();

    /** Turns the preview and the pictures so that they stand upright on this display. */
    void alignCameraAndDisplayOrientation(WindowManager windowManager);

    /** The clockwise turn of the preview on the display, in degrees (0 before it is aligned). */
    int getDisplayOrientation();

    /** The wrapped camera, for parameters and focus. */
    Camera getRawCamera();

    interface CameraActions {
        /** Takes a picture; the preview stops until it is started again. */
        void takePicture(Callbacks callbacks);

        EasyCamera getCamera();
    }

    interface PictureCallback {
        void onPictureTaken(byte[] data, CameraActions actions);
    }

    /** The callbacks of one picture. */
    class Callbacks {
        private Camera.ShutterCallback shutterCallback;
        private PictureCallback rawCallback;
        private PictureCallback jpegCallback;

        private Callbacks() {
        }

        public static Callbacks create() {
            return new Callbacks();
        }

        public Callbacks withShutterCallback(Camera.ShutterCallback callback) {
            this.shutterCallback = callback;
            return this;
        }

        public Callbacks withRawCallback(PictureCallback callback) {
            this.rawCallback = callback;
            return this;
        }

        public Callbacks withJpegCallback(PictureCallback callback) {
            this.jpegCallback = callback;
            return this;
        }

        Camera.ShutterCallback getShutterCallback() {
            return shutterCallback;
        }

        PictureCallback getRawCallback() {
            return rawCallback;
        }

        PictureCallback getJpegCallback() {
            return jpegCallback;
        }
    }
}
