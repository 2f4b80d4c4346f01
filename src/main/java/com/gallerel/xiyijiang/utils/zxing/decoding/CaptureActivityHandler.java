/*
 * Runs a scan loop between the main thread and a decode thread. The constructor starts the decode
 * thread and the camera preview, then asks for the first frame. CameraManager sends each requested
 * frame to the decode thread's handler as DECODE. The decode thread answers this handler with
 * DECODE_SUCCEEDED or DECODE_FAILED. A failure asks for the next frame, and a success hands the
 * result to ScanCodeActivity and pauses the loop until restartPreviewAndDecode or RESTART_PREVIEW.
 * The state field gates refocusing and restarting, and quitSynchronously ends the loop.
 */
package com.gallerel.xiyijiang.utils.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.utils.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan on the main thread's side: starts the preview, asks for frames and focus, and
 * passes a decoded code to ScanCodeActivity.handleDecode. Frames are decoded with zxing on a
 * separate decode thread; a frame without a code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Both handlers share these codes: DECODE and QUIT go to the decode thread's handler, and the
     * rest go to this handler.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int RESTART_PREVIEW = 5;
    static final int QUIT = 6;

    /**
     * PREVIEW means a frame request is out, SUCCESS means the loop is paused after a result, and
     * DONE means quitSynchronously has run.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanCodeActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * decodeFormats may be null or empty, and then isQR picks the default formats; characterSet
     * may be null.
     */
    public CaptureActivityHandler(ScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet, boolean isQR) {
        // Bound to the main looper, so replies from the decode thread run on the UI thread, where
        // the activity and views may be touched.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet, isQR);
        decodeThread.start();
        // SUCCESS is set only so that restartPreviewAndDecode below passes its guard and sends the
        // first frame request; the preview has to be running before that request.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again and again while scanning.
                if (state == State.PREVIEW) {
                    // CameraManager posts AUTO_FOCUS back to this handler, so a focus cycle keeps
                    // itself going, and it stops once the state leaves PREVIEW.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the focus cycle; no new frame is requested until
                // restartPreviewAndDecode runs.
                state = State.SUCCESS;
                Bitmap barcode = (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Not found in this frame: try the next one.
                state = State.PREVIEW;
                // getHandler blocks until the decode thread has made its handler.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /** Stops decoding and the preview; waits for the decode thread to end. */
    public void quitSynchronously() {
        // DONE is set first, so late AUTO_FOCUS callbacks do not refocus and
        // restartPreviewAndDecode does nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // QUIT is queued behind any pending DECODE, so the decode thread finishes those frames
        // before its looper stops.
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            // The wait is at most 500 ms, so the thread may still run after this returns. An
            // interrupt is passed on by setting the flag again.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // Drops replies that the decode thread posted before it stopped, so no result or frame
        // request is handled after the quit.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** Starts looking for a code again after one was handled. */
    public void restartPreviewAndDecode() {
        // Only SUCCESS restarts the loop. In PREVIEW a frame request is already out and a second
        // one would run two loops, and in DONE the camera is stopped.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * The thread that decodes frames: QR codes in QR mode, the 1D barcodes of wash labels
     * otherwise, unless formats are given.
     */
    static final class DecodeThread extends Thread {

        /**
         * The Bundle key that DECODE_SUCCEEDED reads the bitmap from.
         */
        static final String BARCODE_BITMAP = "barcode_bitmap";

        private final CaptureActivityHandler captureHandler;
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        /**
         * Opened once run has created the handler, so getHandler never hands another thread a
         * handler that is not yet set.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        /**
         * Written on the decode thread and read by others only after the latch, which makes the
         * write visible to them.
         */
        private Handler handler;

        DecodeThread(final CaptureActivityHandler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet, boolean isQR) {
            this.captureHandler = captureHandler;
            Vector<BarcodeFormat> formats = decodeFormats;
            // Example: null formats with isQR false give seven 1D formats, from CODE_128 to UPC_A;
            // given formats are used as they are.
            if (formats == null || formats.isEmpty()) {
                formats = new Vector<>();
                if (isQR) {
                    formats.add(BarcodeFormat.QR_CODE);
                } else {
                    formats.add(BarcodeFormat.CODE_128);
                    formats.add(BarcodeFormat.CODE_39);
                    formats.add(BarcodeFormat.CODE_93);
                    formats.add(BarcodeFormat.EAN_13);
                    formats.add(BarcodeFormat.EAN_8);
                    formats.add(BarcodeFormat.ITF);
                    formats.add(BarcodeFormat.UPC_A);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            // zxing calls this on the decode thread; addPossibleResultPoint takes the view's lock
            // for it.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                @Override
                public void foundPossibleResultPoint(ResultPoint point) {
                    if (captureHandler.activity.getViewfinderView() != null) {
                        captureHandler.activity.getViewfinderView().addPossibleResultPoint(point);
                    }
                }
            });
        }

        /**
         * Blocks until run has created the handler; if interrupted, it returns the current value
         * with the interrupt flag set.
         */
        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            // The Looper has to be prepared before a Handler is created on this thread.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        // arg1 and arg2 carry the frame's width and height.
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }
                }
            };
            // Counted down after the handler exists and before loop blocks, so waiting callers can
            // post to it at once.
            handlerInitLatch.countDown();
            Looper.loop();
        }

        /** Decodes a camera frame (landscape YUV) after turning it to portrait. */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result rawResult = null;
            // The first width*height bytes of the frame are its luminance plane. A shorter or null
            // buffer is not decoded and counts as a failure.
            if (data != null && data.length >= width * height) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Turns the frame 90° clockwise: pixel (x, y) goes to row x, column
                        // height-1-y. Example with width 4 and height 2: (0,0) goes to index 1,
                        // and (3,1) goes to 3*2+2-1-1 = 6.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                // Width and height are swapped because the turned image is height wide and width
                // tall.
                PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException ignored) {
                    // no code in this frame
                } finally {
                    // Runs after every attempt, hit or miss, so no state carries over to the next
                    // frame.
                    reader.reset();
                }
            }
            // Every DECODE gets exactly one reply; the loop depends on it, since a DECODE_FAILED
            // reply is what asks for the next frame.
            if (rawResult != null) {
                Message message = Message.obtain(captureHandler, DECODE_SUCCEEDED, rawResult);
                message.sendToTarget();
            } else {
                Message.obtain(captureHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
