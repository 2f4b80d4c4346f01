package com.gallerel.xiyijiang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.gallerel.xiyijiang.bean.FlawImgBwan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo handling of the camera screens.
 */
public class BitmapUtil {

    /** Longest side of a thumbnail, in pixels. */
    private static final int SMALL_SIZE = 300;
    /** Thumbnails are stored beside the photo under this prefix ("small_xyj_..."). */
    private static final String SMALL_PREFIX = "small_";

    private BitmapUtil() {
    }

    /**
     * Writes a thumbnail of the photo (longest side SMALL_SIZE) beside it as "small_" + its name,
     * and records that name as the bean's small image. Nothing is recorded when the photo
     * cannot be read.
     */
    public static void smallImage(FlawImgBwan flawImgBwan, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return;
        }
        int sample = 1;
        while (longest / (sample * 2) >= SMALL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, (float) SMALL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true)
                : bitmap;
        String smallName = SMALL_PREFIX + file.getName();
        File smallFile = new File(file.getParentFile(), smallName);
        if (compressImage(small, smallFile.getAbsolutePath())) {
            flawImgBwan.setSmallImg(smallName);
        }
    }

    /**
     * The bitmap turned by the given degrees (clockwise).
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int orientationDegree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The middle part of the bitmap, height pixels high and as wide as the bitmap; null when the
     * height is not smaller than the bitmap's or not positive.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int height) {
        if (height <= 0 || height >= bitmap.getHeight()) {
            return null;
        }
        int top = (bitmap.getHeight() - height) / 2;
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), height);
    }

    /**
     * Writes the bitmap as a JPEG (quality 90) to the path. Returns whether it worked.
     */
    public static boolean compressImage(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
