/*
 * Shows a drawable, passed to the constructor, enlarged in a dialog that fills the screen.
 * onCreate inflates the layout and calls init. init places the drawable in the image view, makes
 * tapping the surrounding container dismiss the dialog, and sets a transparent, full-screen
 * window.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallerel.xiyijiang.R;

public class QRMAXDialog extends Dialog {

    private RelativeLayout rl_code;
    /**
     * Set only by the three-argument constructor. With the one-argument constructor it is null,
     * and setImageDrawable(null) leaves the image view empty.
     */
    private Drawable drawable;
    private ImageView img_maxcode;

    public QRMAXDialog(Context context) {
        super(context);
    }

    public QRMAXDialog(Context context, int theme,Drawable drawable) {
        super(context, theme);
        this.drawable = drawable;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        init();
    }

    private void init() {
        rl_code = findViewById(R.id.rl_code);
        img_maxcode = findViewById(R.id.img_maxcode);
        img_maxcode.setImageDrawable(drawable);
        // A tap anywhere on the container closes the enlarged view.
        rl_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRMAXDialog.this.dismiss();
            }
        });
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT in both directions makes the window cover the whole screen, so the
        // tap-to-close container reaches every edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

    }

}
