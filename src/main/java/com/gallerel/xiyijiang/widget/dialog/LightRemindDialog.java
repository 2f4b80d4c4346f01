/*
 * Shows a full-width reminder that cannot be cancelled, from a fixed layout with a single close
 * button; the button calls the optional ok listener first and then dismisses.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gallerel.xiyijiang.R;

public class LightRemindDialog extends Dialog {
    private Context context;


    /**
     * Optional; when it is null, the button just dismisses.
     */
    private OkOnClickListener okOnClickListener;

    public LightRemindDialog(Context context) {
        super(context);
    }

    public LightRemindDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setOkOnClickListener(OkOnClickListener okOnClickListener) {
        this.okOnClickListener = okOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_light_remind);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing.
                if (okOnClickListener != null) {
                    okOnClickListener.okButtonClick();
                }
                dismiss();
            }
        });

        // The back key and outside taps are disabled, which leaves the close button as the only
        // way to leave.
        setCancelable(false);
    }


    public interface OkOnClickListener {
        void okButtonClick();
    }
}
