/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a custom numeric keypad
 * that edits a price shown next to the given name. The constructor builds everything: it inflates
 * the layout and fills the name. For a positive starting price it also shows the amount converted
 * by AmountUtils.changeF2Y. Each keypad change is copied into the price view. Submit dismisses the
 * dialog and passes the typed string to the listener set with setOnBackKeyClickListener. A touch
 * lifted above the keypad panel also closes the dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.MoneyUrgentKayBoardLinearLayout;

public class UrgentKeyboardDialog extends Dialog {

    private Context mContext;

    /**
     * Gets the final typed value. While it is null, the keypad's submit does nothing at all, not
     * even dismiss.
     */
    private OnBackKeyClickListener onBackKeyClickListener;

    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public UrgentKeyboardDialog(Context context, int theme, String name, long price) {
        super(context, theme);
        this.mContext = context;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.urgent_pop_serive_keyboard, null);
        final MoneyUrgentKayBoardLinearLayout kayBoardLinearLayout = (MoneyUrgentKayBoardLinearLayout) view.findViewById(R.id.kayBoardLinearLayout);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(name + "：");
        final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        // A zero or negative price leaves the price view blank, so typing starts from an empty
        // amount.
        if (price > 0) {
            try {
                tv_price.setText(AmountUtils.changeF2Y(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_price.setText("");
        }

        kayBoardLinearLayout.setOnConditions(new MoneyUrgentKayBoardLinearLayout.OnConditions() {
            @Override
            public int onChange() {
                // This condition callback always answers -1. What the keypad does with that value
                // is decided inside MoneyUrgentKayBoardLinearLayout.
                return -1;
            }
        });
        kayBoardLinearLayout.setType(MoneyUrgentKayBoardLinearLayout.TYPE_PRICE);
        kayBoardLinearLayout.showPiont();
        kayBoardLinearLayout.setOnBackKeyClickListener(new MoneyUrgentKayBoardLinearLayout.OnBackKeyClickListener() {
            @Override
            public void onChange(String data) {
                if (TextUtils.isEmpty(data)) {
                    tv_price.setText("");
                } else {
                    tv_price.setText(data);
                }
            }

            @Override
            public void onSubmit(String data) {
                if (onBackKeyClickListener != null) {
                    // Dismiss runs before the callback, so the caller gets the value with the
                    // dialog already closing.
                    dismiss();
                    onBackKeyClickListener.onSubmit(data);
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is the panel's top edge relative to its parent, and it is compared with
                // the touch y on the root view. For example, with the top at 400, lifting a finger
                // at y=100 closes the dialog, while lifting it at y=500 does not. Returning true
                // consumes every touch that reaches the root.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setContentView(view);

        // Applied after setContentView, so the window spans the screen width, sits at the bottom,
        // and takes only its content's height.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    public interface OnBackKeyClickListener {
        void onSubmit(String data);
    }
}
