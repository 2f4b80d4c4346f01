/*
 * A dialog that shows a fixed sample layout at full window width and content height over a
 * transparent window background. Its close button dismisses it, and cancelability is left at the
 * Dialog defaults, so the back key also closes it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;

public class ExampleOfMarkingDialog extends Dialog{
    public ExampleOfMarkingDialog(Context context) {
        super(context);
    }

    public ExampleOfMarkingDialog(Activity context, int theme) {
        super(context,
                theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_example_of_marking);
        Window mWindow = getWindow();
        // The transparent background lets the layout's own drawable form the visible frame, and
        // the width is then set to fill the window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
