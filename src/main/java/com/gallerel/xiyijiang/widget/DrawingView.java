package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Doodle layer over a photo. loadImage shows the photo fitted into the size given by setWidth and
 * setHeight; finger strokes are drawn over it with the current pen. isFlag tells whether anything
 * was drawn since the flag was last cleared, undo removes all strokes, and savePhoto writes the
 * photo at its full resolution with the strokes on it as a JPEG.
 */
public class DrawingView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    private Paint penPaint;
    private Path currentPath;
    private Bitmap bitmap;
    private float density = 1f;
    private float penSize = 10f;
    private int penColor = Color.RED;
    private int targetWidth;
    private int targetHeight;
    private boolean flag;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        initializePen();
    }

    public void setDensity(float density) {
        this.density = density;
        initializePen();
    }

    /**
     * Makes a fresh round pen with the current size and colour.
     */
    public void initializePen() {
        penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setColor(penColor);
        penPaint.setStrokeWidth(penSize * density / 2f);
    }

    /**
     * Pen width in dp (a size of 10 draws a 5dp line).
     */
    public void setPenSize(float size) {
        this.penSize = size;
        penPaint.setStrokeWidth(size * density / 2f);
    }

    public void setPenColor(int color) {
        this.penColor = color;
        penPaint.setColor(color);
    }

    public void setWidth(int width) {
        this.targetWidth = width;
        requestLayout();
    }

    public void setHeight(int height) {
        this.targetHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (targetWidth > 0 && targetHeight > 0) {
            setMeasuredDimension(targetWidth, targetHeight);
        }
    }

    /**
     * Shows a new photo and starts with no strokes. The view keeps its own copy, so the caller
     * may recycle bm afterwards.
     */
    public void loadImage(Bitmap bm) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.bitmap = bm == null ? null : bm.copy(Bitmap.Config.ARGB_8888, false);
        strokes.clear();
        currentPath = null;
        flag = false;
        fitImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        int w = targetWidth > 0 ? targetWidth : getWidth();
        int h = targetHeight > 0 ? targetHeight : getHeight();
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        offsetX = (w - bitmap.getWidth() * scale) / 2f;
        offsetY = (h - bitmap.getHeight() * scale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                strokes.add(new Stroke(currentPath, new Paint(penPaint)));
                flag = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    currentPath = null;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Removes every stroke, so the photo shows as it was loaded.
     */
    public void undo() {
        strokes.clear();
        currentPath = null;
        invalidate();
    }

    /**
     * Writes the photo with the strokes, at the photo's own resolution, to path as a JPEG. A failed
     * write deletes the file, so no partial file is taken as saved.
     */
    public void savePhoto(String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(-offsetX, -offsetY);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                throw new IOException("Could not write JPEG to " + path);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            out.recycle();
        }
    }

    /**
     * Drops the photo and the strokes.
     */
    public void release() {
        strokes.clear();
        currentPath = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
