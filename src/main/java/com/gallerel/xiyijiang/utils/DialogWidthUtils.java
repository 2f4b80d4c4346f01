/*
 * Sets a dialog's window width to a share of the display width.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DialogWidthUtils {
    /*
     * 获取window的大小，设置dialog的宽
     * */
    public static void setDialogWidth(Dialog dialog,int width_percentage){
        WindowManager wm = (WindowManager)dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Integer division by 10 happens first, so width_percentage counts tenths: on a 1080-pixel
        // display, 8 gives 108 * 8 = 864 pixels.
        layoutParams.width = width/10*width_percentage;
        dialog.getWindow().setAttributes(layoutParams);
    }
}
