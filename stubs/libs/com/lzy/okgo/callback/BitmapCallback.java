// Small replacement of OkGo 3.x's image callback, written for this project: the body is the answer decoded
// as a Bitmap no larger than the given size (0 means no limit), in the given pixel config.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import okhttp3.ResponseBody;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {

    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config decodeConfig;
    private final ImageView.ScaleType scaleType;

    public BitmapCallback() {
        this(0, 0, Bitmap.Config.ARGB_8888, ImageView.ScaleType.CENTER_INSIDE);
    }

    public BitmapCallback(int maxWidth, int maxHeight, Bitmap.Config decodeConfig, ImageView.ScaleType scaleType) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.decodeConfig = decodeConfig;
        this.scaleType = scaleType;
    }

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        byte[] data;
        try {
            data = body.bytes();
        } finally {
            response.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        if (maxWidth > 0 || maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) throw new IllegalStateException("the answer is not an image");
        int w = maxWidth > 0 ? maxWidth : bitmap.getWidth();
        int h = maxHeight > 0 ? maxHeight : bitmap.getHeight();
        // With FIT_XY this stub stretches the bitmap to exactly the max size, scaling a smaller
        // image up as well. OkGo 3.x's bitmap converter only shrinks images that are larger than
        // the wanted size.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (w != bitmap.getWidth() || h != bitmap.getHeight()) bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        } else if (bitmap.getWidth() > w || bitmap.getHeight() > h) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
