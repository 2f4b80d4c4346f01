package com.gallerel.xiyijiang.widget.signatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad the customer signs on with a finger. Strokes are smoothed and drawn in black. The listener
 * hears when a stroke starts, when a stroke ends (there is a signature) and when the pad is
 * cleared. getSignatureBitmap returns the signature on a white background.
 */
public class SignaturePad extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    private OnSignedListener onSignedListener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignaturePad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener onSignedListener) {
        this.onSignedListener = onSignedListener;
    }

    /**
     * Wipes the signature and tells the listener.
     */
    public void clear() {
        path.reset();
        invalidate();
        if (onSignedListener != null) {
            onSignedListener.onClear();
        }
    }

    /**
     * The pad as a bitmap of its size: the signature in black on white.
     */
    public Bitmap getSignatureBitmap() {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A tap without moving still leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f);
                lastX = x;
                lastY = y;
                if (onSignedListener != null) {
                    onSignedListener.onStartSigning();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                addPoint(x, y);
                if (onSignedListener != null) {
                    onSignedListener.onSigned();
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void addPoint(float x, float y) {
        // A quadratic curve through the midpoint keeps the line smooth.
        path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
        lastX = x;
        lastY = y;
    }

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }
}
