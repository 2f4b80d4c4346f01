package com.gallerel.xiyijiang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves images to the phone's gallery (the contact screen's QR code).
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Inserts the bitmap into the gallery as a JPEG named after the current time. Returns false
     * when there is no bitmap or the gallery refuses it.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String name = "xyj_" + System.currentTimeMillis();
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
