/*
 * Shows the photo option layout as a panel pinned to the bottom of the screen. The window is full
 * width with wrapped height and a transparent background. Only the cancel button is wired here,
 * and tapping it dismisses the dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gallerel.xiyijiang.R;

public class PhotoOptionDialog extends Dialog {

    public PhotoOptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_option);
        Window mWindow = getWindow();
        // Gravity.BOTTOM anchors the window to the bottom edge rather than the default centered
        // position.
        mWindow.setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The view id in the layout is spelled btn_cancle, and this lookup must keep that
        // spelling.
        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoOptionDialog.this.dismiss();
            }
        });
    }
}
