/*
 * Bottom-anchored dialog that shows the time-selection layout at full width over a transparent
 * window background. It blocks the keyboard's Done and Next actions on its name and color fields.
 */
package com.gallerel.xiyijiang.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class TimeSelectDialog extends Dialog {

    public TimeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_time_select);
        Window mWindow = getWindow();
        // Anchors the window to the bottom of the screen. With the width set to MATCH_PARENT
        // below, it spans the full width, and its height follows the content.
        mWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own backgrounds
        // show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽
        ClearEditText et_name = (ClearEditText) findViewById(R.id.et_name);
        ClearEditText et_color = (ClearEditText) findViewById(R.id.et_color);

        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true marks Done and Next as handled, so the TextView skips its default
                // handling, such as moving focus or closing the keyboard. Any other action returns
                // false and keeps the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }
                return false;
            }
        });

        et_color.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Same handling as for et_name.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }
                return false;
            }
        });
    }
}
