package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Status label drawn as a price tag: a pointed left end with a small punched hole, then the text
 * on a coloured body. The leading blanks callers put in the text keep it clear of the point.
 * setBgColor changes the tag's colour.
 */
public class LabelView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        holePaint.setColor(Color.WHITE);
        if (getCurrentTextColor() == Color.BLACK) {
            setTextColor(Color.WHITE);
        }
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float point = h / 2f;
        path.reset();
        path.moveTo(0, h / 2f);
        path.lineTo(point, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.lineTo(point, h);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(point * 0.8f, h / 2f, h / 10f, holePaint);
        super.onDraw(canvas);
    }
}
