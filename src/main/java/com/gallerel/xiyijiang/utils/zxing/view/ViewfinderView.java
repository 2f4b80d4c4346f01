/*
 * Each onDraw ends by scheduling another redraw of the framing rectangle 20 ms later, so the scan
 * line moves while the view is drawn. The framing rectangle comes from CameraManager on each draw.
 * The decode thread adds result points under the view's lock. Each draw takes all collected points
 * and shows them once, so a point stays on screen only until the next redraw.
 */
package com.gallerel.xiyijiang.utils.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.gallerel.xiyijiang.utils.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, marks its
 * corners, runs a scan line through it and shows the hint below it. Possible code points found
 * by the decoder flash as dots.
 */
public final class ViewfinderView extends View {

    /**
     * This delay also sets the scan line's speed: about 2dp every 20 ms.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.rgb(0x28, 0x96, 0xfe);
    private static final int POINT_COLOR = 0xC0FFBD21;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String hint;
    /**
     * -1 lies above any frame top, so the next draw starts the line at the top.
     */
    private int slideTop = -1;
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    /** Redraws the frame for a new scan. */
    public void drawViewfinder() {
        slideTop = -1;
        invalidate();
    }

    /**
     * Called from the decode thread; the lock pairs with the list swap in onDraw.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles mask the screen: full width above and below the frame, and the strips
        // left and right of it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // corners
        paint.setColor(FRAME_COLOR);
        // Each corner gets two bars, len long and thick wide; at density 2 that is 36 px by 6 px.
        int len = (int) (18 * density);
        int thick = (int) (3 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // scan line
        if (slideTop < frame.top || slideTop >= frame.bottom - thick) {
            slideTop = frame.top;
        } else {
            slideTop += Math.max(1, (int) (2 * density));
        }
        canvas.drawRect(frame.left + thick, slideTop, frame.right - thick, slideTop + Math.max(1, thick / 2), paint);

        if (!TextUtils.isEmpty(hint)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centred on the view, 30dp below the frame's bottom edge.
            canvas.drawText(hint, width / 2f, frame.bottom + 30 * density, paint);
        }

        List<ResultPoint> points;
        // The list is swapped, not copied, so points added while drawing go to the next frame.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<>();
        }
        if (!points.isEmpty()) {
            paint.setColor(POINT_COLOR);
            for (ResultPoint point : points) {
                // Point coordinates are taken as relative to the frame's top-left corner.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 4 * density, paint);
            }
        }
        // Only the frame area is redrawn, since only the scan line and the points change; the
        // masks and hint outside it stay as drawn.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
