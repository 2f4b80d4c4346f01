package com.gallerel.xiyijiang.utils.easycamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view over the camera preview: a tap focuses the camera on that point and shows a
 * square there until the focus has finished.
 */
public class OverCameraView extends View {

    /** Side of the focus square, in dp. */
    private static final int FOCUS_SIZE_DP = 70;
    /** The square disappears at the latest after this time. */
    private static final long FOCUS_SHOW_MS = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF touchFocusRect;
    private boolean isFoucuing;

    private final Runnable clearRect = new Runnable() {
        @Override
        public void run() {
            touchFocusRect = null;
            isFoucuing = false;
            invalidate();
        }
    };

    public OverCameraView(Context context) {
        this(context, null);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.rgb(0x4c, 0xd9, 0x64));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Focuses the camera on the point (x, y) of this view and draws the square there. The focus
     * result goes to the callback. A focus already running is not interrupted.
     */
    public void setTouchFoucusRect(EasyCamera easyCamera, final Camera.AutoFocusCallback callback, float x, float y) {
        if (easyCamera == null || isFoucuing) {
            return;
        }
        Camera camera = easyCamera.getRawCamera();
        float half = FOCUS_SIZE_DP * getResources().getDisplayMetrics().density / 2;
        touchFocusRect = new RectF(x - half, y - half, x + half, y + half);
        invalidate();
        removeCallbacks(clearRect);
        postDelayed(clearRect, FOCUS_SHOW_MS);

        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // Camera areas run from -1000 to 1000 over what the sensor sees; the preview shows that
        // turned by the display orientation, so the square is turned back.
        Rect area = new Rect(
                clamp((int) ((x - half) * 2000 / width - 1000)),
                clamp((int) ((y - half) * 2000 / height - 1000)),
                clamp((int) ((x + half) * 2000 / width - 1000)),
                clamp((int) ((y + half) * 2000 / height - 1000)));
        RectF sensorArea = new RectF(area);
        Matrix unturn = new Matrix();
        unturn.setRotate(-easyCamera.getDisplayOrientation());
        unturn.mapRect(sensorArea);
        sensorArea.round(area);
        try {
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(area, 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            isFoucuing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    isFoucuing = false;
                    removeCallbacks(clearRect);
                    postDelayed(clearRect, 300);
                    if (callback != null) {
                        callback.onAutoFocus(success, c);
                    }
                }
            });
        } catch (RuntimeException e) {
            isFoucuing = false;
            e.printStackTrace();
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }
}
