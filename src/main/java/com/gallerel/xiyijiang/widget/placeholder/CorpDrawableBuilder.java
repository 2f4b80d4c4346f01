/*
 * Wraps an icon in a drawable that fills whatever bounds it gets with a solid colour. It draws the
 * icon centred on top at its intrinsic size, shrunk only on an axis where the bounds are smaller.
 * The icon's position is recomputed on every draw, so it follows bounds changes without extra
 * calls.
 */
package com.gallerel.xiyijiang.widget.placeholder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Builds placeholder drawables for large image views: the view's area is filled with a colour
 * and the icon stays at its own size in the centre instead of being stretched.
 */
public class CorpDrawableBuilder {

    private CorpDrawableBuilder() {
    }

    public static Drawable build(Drawable icon, int backgroundColor) {
        return new CenteredDrawable(icon, backgroundColor);
    }

    private static class CenteredDrawable extends Drawable {
        private final Drawable icon;
        private final Paint background = new Paint();

        CenteredDrawable(Drawable icon, int backgroundColor) {
            this.icon = icon;
            background.setColor(backgroundColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawRect(bounds, background);
            if (icon == null) {
                return;
            }
            // Each axis is capped on its own, so a 400×100 icon in 300×200 bounds is drawn
            // 300×100. An icon that reports zero or a negative intrinsic size fills that whole
            // axis.
            int w = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), bounds.width()) : bounds.width();
            int h = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), bounds.height()) : bounds.height();
            // With 300×200 bounds at the origin and a 48×48 icon, left is 126 and top is 76.
            int left = bounds.left + (bounds.width() - w) / 2;
            int top = bounds.top + (bounds.height() - h) / 2;
            icon.setBounds(left, top, left + w, top + h);
            icon.draw(canvas);
        }

        /**
         * Alpha and the colour filter reach only the icon; the background paint keeps the colour
         * given to build.
         */
        @Override
        public void setAlpha(int alpha) {
            if (icon != null) {
                icon.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (icon != null) {
                icon.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
