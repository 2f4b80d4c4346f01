/*
 * Inflates the photograph layout into a dialog pinned to the bottom of the screen, at full width
 * and wrapped height, with a transparent background. No buttons or listeners are wired here.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.gallerel.xiyijiang.R;

public class PhotographDialog extends Dialog {

    public PhotographDialog(Context context) {
        super(context);
    }

    public PhotographDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photograph);
        Window mWindow = getWindow();
        // Anchors the window to the bottom edge instead of the default centered position.
        mWindow.setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
