/*
 * Draws a camera-style focus marker made of four L-shaped corners of a square centred on a touch
 * point. startFocus places the marker, shows it and runs a 200 ms scale-down and fade-in.
 * onFocusSuccess and onFocusFail recolour it and schedule a fade-out one second later, after which
 * the view is hidden. mIsFocusing and the shared mHide runnable let a new startFocus cancel a
 * pending hide, or keep the view visible through a fade that is already running.
 */
package com.gallerel.xiyijiang.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {

    private Paint mPaint;
    /**
     * A value of -1 in either coordinate means no point has been set, and onDraw then draws
     * nothing.
     */
    private int mFocusX = -1;
    private int mFocusY = -1;
    private int mStrokeWidth = 4;
    private int mSize = 120;
    /**
     * Kept at a quarter of the side: 30 of 120 here, and size / 4 in setFocusSize.
     */
    private int mCornerLength = 30; // L形边角的长度
    private boolean mIsFocusing = false;
    // The pending hide after a result; a new startFocus takes it back.
    private final Runnable mHide = () -> startDisappearAnimation();
    
    // 成功和失败的颜色
    private int mDefaultColor = 0xFFFFFFFF;
    private int mSuccessColor = 0xFF00FF00; // 绿色
    private int mFailColor = 0xFFFF0000;    // 红色
    
    public FocusView(Context context) {
        super(context);
        init();
    }
    
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(mDefaultColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        setVisibility(GONE); // 初始隐藏
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mFocusX == -1 || mFocusY == -1) return;
        
        drawLShapeFocusRect(canvas);
    }
    
    /**
     * 绘制L形边角的对焦框
     */
    private void drawLShapeFocusRect(Canvas canvas) {
        int halfSize = mSize / 2;
        int left = mFocusX - halfSize;
        int top = mFocusY - halfSize;
        int right = mFocusX + halfSize;
        int bottom = mFocusY + halfSize;
        
        // 左上角边角
        // 横线
        canvas.drawLine(left, top, left + mCornerLength, top, mPaint);
        // 竖线
        canvas.drawLine(left, top, left, top + mCornerLength, mPaint);
        
        // 右上角边角
        // 横线
        canvas.drawLine(right - mCornerLength, top, right, top, mPaint);
        // 竖线
        canvas.drawLine(right, top, right, top + mCornerLength, mPaint);
        
        // 左下角边角
        // 横线
        canvas.drawLine(left, bottom - mCornerLength, left, bottom, mPaint);
        // 竖线
        canvas.drawLine(left, bottom, left + mCornerLength, bottom, mPaint);
        
        // 右下角边角
        // 横线
        canvas.drawLine(right - mCornerLength, bottom, right, bottom, mPaint);
        // 竖线
        canvas.drawLine(right, bottom - mCornerLength, right, bottom, mPaint);
    }
    
    /**
     * 开始自动对焦动画
     */
    public void startFocus(int x, int y) {
        mFocusX = x;
        mFocusY = y;
        mIsFocusing = true;
        mPaint.setColor(mDefaultColor);
        // Drops a hide queued by an earlier result, so it cannot fade out the marker for this new
        // point.
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        
        // 开始动画：缩放和淡入
        startAppearAnimation();
        
        invalidate();
    }
    
    /**
     * 对焦成功
     */
    public void onFocusSuccess() {
        mIsFocusing = false;
        mPaint.setColor(mSuccessColor);
        invalidate();
        
        // 延时后消失
        postDelayed(mHide, 1000);
    }
    
    /**
     * 对焦失败
     */
    public void onFocusFail() {
        mIsFocusing = false;
        mPaint.setColor(mFailColor);
        invalidate();
        
        // 延时后消失
        postDelayed(mHide, 1000);
    }
    
    /**
     * 出现动画
     */
    private void startAppearAnimation() {
        // 缩放动画
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.3f, 1.0f);
        // The scale runs from 1.3 to 1.0 while the alpha runs from 0 to 1 in parallel: the size
        // goes 156 to 120 and the corner length 39 to 30 over 200 ms.
        scaleAnim.setDuration(200);
        scaleAnim.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            // The base values 120 and 30 are fixed here, so a size set by setFocusSize lasts only
            // until the next startFocus.
            mSize = (int) (120 * scale);
            mCornerLength = (int) (30 * scale);
            invalidate();
        });
        scaleAnim.start();
        
        // 透明度动画
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        alphaAnim.setDuration(200);
        alphaAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            setAlpha(alpha);
        });
        alphaAnim.start();
    }
    
    /**
     * 消失动画
     */
    private void startDisappearAnimation() {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1f, 0f);
        alphaAnim.setDuration(200);
        alphaAnim.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            setAlpha(alpha);
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A tap during the fade has started a new focus, which keeps the box.
                if (!mIsFocusing) setVisibility(GONE);
                // Restores full opacity so that later alpha changes start from a visible view.
                setAlpha(1f);
            }
        });
        alphaAnim.start();
    }
    
    /**
     * 动态设置对焦框大小
     */
    public void setFocusSize(int size) {
        // Takes effect on the next draw, but the appear animation in startFocus overwrites both
        // values.
        mSize = size;
        mCornerLength = size / 4; // L形边角长度为对焦框的1/4
        invalidate();
    }
    
    /**
     * 动态设置线条宽度
     */
    public void setStrokeWidth(int width) {
        // The field is kept in step with the paint, which is what actually draws the stroke.
        mStrokeWidth = width;
        mPaint.setStrokeWidth(width);
        invalidate();
    }
    
    /**
     * 设置颜色
     */
    public void setFocusColors(int defaultColor, int successColor, int failColor) {
        // Only the stored colours change. mPaint keeps its current colour until startFocus or a
        // focus result sets it, so this invalidate does not recolour a box already on screen.
        mDefaultColor = defaultColor;
        mSuccessColor = successColor;
        mFailColor = failColor;
        invalidate();
    }
}
