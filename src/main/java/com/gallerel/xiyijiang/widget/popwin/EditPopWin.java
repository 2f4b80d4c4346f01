/*
 * Builds its layout in code: a vertical column on a light grey background holding white text rows.
 * The grey shows through the margins between rows as separators. The constructor wires each action
 * row to the caller's listener with its fixed number and the cancel row to dismiss. The window is
 * full width, as tall as its rows, focusable, and closes on outside touches.
 */
package com.gallerel.xiyijiang.widget.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom sheet with up to two actions and "取消". Tapping the first action reports 1, the second
 * 2; a null label leaves its action out. The listener dismisses the sheet itself; "取消" and a tap
 * outside just close it.
 */
public class EditPopWin extends PopupWindow {

    public EditPopWin(Context context, String first, String second, final OnMyClickListener onMyClickListener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        if (first != null) {
            root.addView(item(context, first, density, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMyClickListener != null) {
                        onMyClickListener.onClick(1);
                    }
                }
            }));
        }
        if (second != null) {
            // The second row gets an explicit 50 dp height. It gets a top margin only when a first
            // row sits above it, which forms a thin separator. At density 1.5 the margin is 1 px,
            // at 3.0 it is 3 px, and below 1 the max keeps it at 1 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
            lp.topMargin = first != null ? Math.max(1, (int) density) : 0;
            TextView secondItem = item(context, second, density, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMyClickListener != null) {
                        onMyClickListener.onClick(2);
                    }
                }
            });
            root.addView(secondItem, lp);
        }
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        // An 8 dp gap sets cancel apart from the actions, showing more of the grey background.
        cancelParams.topMargin = (int) (8 * density);
        root.addView(item(context, "取消", density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }), cancelParams);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable lets PopupWindow dismiss on outside touches; a transparent one
        // keeps the rows' own colours.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The first row is added without layout params, so it takes LinearLayout's default
     * wrap-content height. setMinHeight keeps it at least as tall as the 50 dp rows.
     */
    private static TextView item(Context context, String text, float density, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setBackgroundColor(Color.WHITE);
        view.setMinHeight((int) (50 * density));
        view.setOnClickListener(listener);
        return view;
    }

    public interface OnMyClickListener {
        void onClick(int type);
    }
}
