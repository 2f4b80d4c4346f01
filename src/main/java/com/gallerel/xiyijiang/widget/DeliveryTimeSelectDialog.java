/*
 * A dialog pinned to the bottom of the screen, full width and as tall as its content. Its window
 * background is transparent, so only the inflated layout is drawn. In onCreate it sets its layout,
 * positions the window and makes its two text fields swallow the Done and Next keyboard actions.
 */
package com.gallerel.xiyijiang.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class DeliveryTimeSelectDialog extends Dialog {

    public DeliveryTimeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set first, because the findViewById calls below search this layout.
        setContentView(R.layout.dialog_delivery_time_select);
        // 获得窗口对象
        Window mWindow = getWindow();
        // 设置Dialog位置
        mWindow.setGravity(Gravity.BOTTOM);
        // 0x00000000 is fully transparent ARGB, so nothing is drawn behind the layout's own views.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置宽高
        mWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        ClearEditText et_name = (ClearEditText) findViewById(R.id.et_name);

        ClearEditText et_color = (ClearEditText) findViewById(R.id.et_color);
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes Done and Next, so the keyboard neither moves focus nor
                // closes. Any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }
                return false;
            }
        });
        // The colour field gets the same handling as the name field: Done and Next are consumed,
        // and other actions pass through.
        et_color.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    return true;
                }
                return false;
            }
        });
    }
}
