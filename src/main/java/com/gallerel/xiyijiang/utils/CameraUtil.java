/*
 * Helpers for a camera screen: picking Camera.Size entries, stamping a time label onto a captured
 * Bitmap, undoing EXIF rotation, playing a shutter sound and classifying the display's aspect
 * ratio. Both size pickers sort the camera's list largest area first, then compare the value
 * AmountUtils.txfloat gives for each size's height and width against 0.5625 (9/16). Whenever
 * either Bitmap method returns a new Bitmap, it recycles its input, so callers must keep only the
 * returned one. The date formatter is the only shared state.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtil {
    /**
     * Shared formatter for the watermark text: 24-hour hours and minutes, then month and day, each
     * two digits.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM/dd");
    /**
     * Returns the largest size whose txfloat value differs from 0.5625 by an amount that rounds to
     * 0.0000 at four decimals, or null when none does; the caller's list is sorted in place.
     */
    public static Camera.Size getPictureSize(List<Camera.Size> list){

        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                // Descending by pixel area, so the first match found below is the largest one.
                return (o2.width * o2.height) - (o1.width * o1.height);
            }
        });

        for(int i=0;i<list.size();i++){
            float bili = Float.parseFloat(AmountUtils.txfloat(list.get(i).height,list.get(i).width));
            DecimalFormat df=new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
            // Formatting with US symbols keeps a dot as the decimal separator, which parseFloat
            // needs; a difference of 0.00004 formats as 0.0000 and counts as a match, while 0.0001
            // does not.
            float chazhi = Float.parseFloat(df.format(bili - 0.5625));
            if(Math.abs(chazhi) == 0){
                OkLogger.i("最终PictureSize"+list.get(i).width+",,,"+list.get(i).height);
                return list.get(i);
            }
        }
        // Reached only when no size rounds to an exact match.
        return null;
    }
    /**
     * Collects every size matching 0.5625 at four decimals and returns the middle one of that
     * largest-first list; with no match it falls back to the size whose value is nearest 0.5625.
     * Sorts the list in place, and the list must not be empty, because the fallback reads index 0.
     */
    public static Camera.Size getPreviewSize(List<Camera.Size> list){
        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return (o2.width * o2.height) - (o1.width * o1.height);
            }
        });
        List<Camera.Size> temp = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            float bili = Float.parseFloat(AmountUtils.txfloat(list.get(i).height,list.get(i).width));
            DecimalFormat df=new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
            float chazhi = Float.parseFloat(df.format(bili - 0.5625));
            if(Math.abs(chazhi) == 0){
                temp.add(list.get(i));
                OkLogger.i("PreviewSize"+list.get(i).width+",,,"+list.get(i).height);
            }
        }
        if(temp.size() != 0){
            OkLogger.i("最终PreviewSize"+temp.get((temp.size()-1)/2).width+",,,"+temp.get((temp.size()-1)/2).height);
            // Index (n-1)/2 picks the middle, leaning to the larger sizes: 4 matches give index 1,
            // 5 give index 2, and a single match gives index 0.
            return temp.get((temp.size()-1)/2);
        }else {
            //找到相近的尺寸
            int sizeIndex = 0;
            // -1 marks that no distance is recorded yet; the first size seeds num and keeps
            // sizeIndex at 0.
            float num = -1;
            for(int i=0;i<list.size();i++){
                float bili = Float.parseFloat(AmountUtils.txfloat(list.get(i).height,list.get(i).width));
                DecimalFormat df=new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
                float chazhi = Float.parseFloat(df.format(bili - 0.5625));
                chazhi = Math.abs(chazhi);
                if (num == -1){
                    num = chazhi;
                }else {
                    // Strict less-than keeps the earlier, larger size when two distances tie.
                    if (chazhi<num){
                        num = chazhi;
                        sizeIndex = i;
                    }
                }
            }
            return list.get(sizeIndex);
        }
    }

    /**
     * 添加时间水印
     * @param context
     * @param src
     * @return
     */
    public static Bitmap addTimeFlag(Context context, Bitmap src){
        // create a new bitmap
        int bitW = src.getWidth();
        int bitH = src.getHeight();
        // Drawing onto a fresh ARGB_8888 bitmap of the same size gives a mutable target whatever
        // the source's config.
        Bitmap newBitmap = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);

        Paint mPaint  = new Paint();
        mPaint.setColor(Color.LTGRAY);

        int screenWidthLeft = DisplayUtils.dip2px(context,10);
        int screenHeightTop = DisplayUtils.dip2px(context,10);
        int screenHeightBottom = DisplayUtils.dip2px(context,10);

        final Paint textPaint = new Paint();
        String time = sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(Color.BLACK);
        // Text size scales with the image: a 1080-pixel-wide bitmap gets size 36 (integer
        // division).
        textPaint.setTextSize(bitW / 30);
        final int screenTextLeft = DisplayUtils.dip2px(context, 15);
        float strWidth = textPaint.measureText(time);
        // The label box starts at one tenth of the height, e.g. y = 192 on a 1920-pixel-tall
        // image; its height is 20 dp from the two 10 dp paddings.
        final float top = (float) (bitH * 1.5 / 15f);
        float heightTop = screenHeightTop + screenHeightBottom;

        // ascent is negative, so subtracting half of descent+ascent from the box's middle line
        // centres the glyphs vertically in the box.
        float textY = top + heightTop / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // The box reaches 10 dp past each side of the text, and the text starts at 15 dp, so the
        // box's left edge is 5 dp from the image edge.
        RectF rectF = new RectF(screenTextLeft - screenWidthLeft, top, screenTextLeft + strWidth + screenWidthLeft, top + heightTop);
        mCanvas.drawRoundRect(rectF, 15, 15, mPaint);
        mCanvas.drawText(time, screenTextLeft, textY, textPaint);
        // createBitmap(w, h, config) always yields a new object, so src is always recycled here;
        // callers must not read or draw src afterwards.
        if (src != newBitmap) {
            src.recycle();
        }
        return newBitmap;
    }

    /**
     * 处理旋转后的图片
     *
     * @param originalBitmap 原图
     * @param imagePath      图片的路径
     * @return 修正图片的角度后的图片
     */
    public static Bitmap rotateBitmapToCorrectOrientation(Bitmap originalBitmap, String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // A missing orientation tag reads as ORIENTATION_NORMAL and ends in the default
            // branch.
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                // Normal, undefined and mirrored orientations return the input unchanged and not
                // recycled.
                default:
                    return originalBitmap;
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            // createBitmap can return the same object when nothing changes, so only a distinct
            // result lets the original be recycled without freeing what is returned.
            if (rotatedBitmap != originalBitmap) {
                originalBitmap.recycle();
            }

            return rotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return originalBitmap;
        }
    }
    /**
     * 播放系统拍照音乐
     *
     * @param context
     */
    public static void shootSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Nothing plays when the notification stream volume is 0.
        if (volume != 0) {
            MediaPlayer shootMP = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            // MediaPlayer.create returns null when the file cannot be opened or prepared, and
            // playback is then skipped.
            if (shootMP != null) {
                shootMP.start();

                // Each call creates its own player and releases it once the clip finishes.
                shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }
    }

    /**
     * 获取屏幕比例
     *
     * @param activity
     * @return 1 为 16:9，0 为 4:3
     */
    public static int getScreenAspectRatio(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int previewWidth = dm.widthPixels;
        int previewHeight = dm.heightPixels;

        // Dividing the longer side by the shorter gives the same result in portrait and landscape:
        // 1080x2340 gives 2.17, too far from both 16/9 and 4/3, and falls to the default 1;
        // 1536x2048 gives 1.33 and returns 0.
        if (previewWidth > previewHeight) {
            float screenRatio = (float) previewWidth / (float) previewHeight;
            // A tolerance of 0.1 accepts ratios from about 1.68 to 1.88 as 16:9.
            if (Math.abs(screenRatio - 16f / 9f) < 0.1)
                return 1;
            else if (Math.abs(screenRatio - 4f / 3f) < 0.1)
                return 0;
            else
                return 1; // default
        } else {
            float screenRatio = (float) previewHeight / (float) previewWidth;
            if (Math.abs(screenRatio - 16f / 9f) < 0.1)
                return 1;
            else if (Math.abs(screenRatio - 4f / 3f) < 0.1)
                return 0;
            else
                return 1; // default
        }
    }
}
