/*
 * Shows a two-button dialog that is configured through static factory methods and chained setters,
 * which only store values until onCreate applies them to the views. onCreate inflates the layout,
 * makes the window background transparent, turns off back-key and outside-touch cancellation, then
 * binds views, fills in the title and second content line, and attaches the button listeners, in
 * that order. Each button first cancels the dialog and then calls its optional callback. A static
 * field keeps the dialog made by the two-argument factory, and cancel() clears it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class OnlyOneChoiceDialog extends Dialog {


    /**
     * Optional callbacks that run after a button has already cancelled the dialog. When one is
     * null, its button only closes the dialog.
     */
    private OnDialogClickCancel onCLickCancel;
    private OnDialogClickConfirm onCLickConfirm;
    private int selectPos;
    String title;
    String content1;
    String content2;
    /**
     * Holds the last dialog made by BuildDialog(Context, int). The one-argument factory never
     * assigns it, and cancel() resets it to null.
     */
    private static OnlyOneChoiceDialog instance;

    //构建Dialog
    private OnlyOneChoiceDialog(Context context) {
        super(context);
    }

    private OnlyOneChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    private OnlyOneChoiceDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Always uses R.style.MyDialogStyle and leaves the static instance field untouched.
     */
    public static OnlyOneChoiceDialog BuildDialog(Context context) {
        return new OnlyOneChoiceDialog(context, R.style.MyDialogStyle);
    }

    /**
     * A style of 0 selects the single-argument Dialog constructor, so the platform default theme
     * is used. Any other value is passed on as the theme. Each call overwrites the stored
     * instance.
     */
    public static OnlyOneChoiceDialog BuildDialog(Context context, int defaultStyle) {
        if (defaultStyle != 0) {
            instance = new OnlyOneChoiceDialog(context, defaultStyle);
        } else {
            instance = new OnlyOneChoiceDialog(context);
        }
        return instance;
    }

    //为模块设置属性
    public OnlyOneChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    //为模块设置属性
    public OnlyOneChoiceDialog setContent1(String content) {
        this.content1 = content;
        return this;
    }

    //为模块设置属性
    public OnlyOneChoiceDialog setContent2(String content) {
        this.content2 = content;
        return this;
    }

    //为模块设置属性
    public OnlyOneChoiceDialog setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        return this;
    }


    //左按钮的点击事件
    public OnlyOneChoiceDialog setLeftTextOrOnClick(OnDialogClickCancel onLeftTextOrOnClick) {
        this.onCLickCancel = onLeftTextOrOnClick;
        return this;
    }

    //右按钮的点击事件
    public OnlyOneChoiceDialog setRightTextOrOnClick(OnDialogClickConfirm onRightTextOrOnClick) {
        this.onCLickConfirm = onRightTextOrOnClick;
        return this;
    }
    Button btn_reset;
    Button btn_sure;
    TextView tvPairedDevices;
    TextView tv_three;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_only_one_choice);

        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With both turned off, the back key and taps outside do nothing, so the two buttons are
        // the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // initView must run first because initData and setListener dereference the view fields it
        // assigns.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before the callback, so the static instance is already null by the
                // time the callback sees the dialog.
                cancel();
                if (onCLickCancel != null) {
                    onCLickCancel.onCancelClick();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                if (onCLickConfirm != null) {
                    onCLickConfirm.onConfirmClick();
                }
            }
        });

    }

    private void initData() {
        // TextUtils.isEmpty treats null and "" alike, so in either case the layout's own text
        // stays. The same holds for content2 below.
        if (!TextUtils.isEmpty(title)) {
            tvPairedDevices.setText(title);
        }
        if (!TextUtils.isEmpty(content2)) {
            tv_three.setText(content2);
        }

    }

    private void initView() {
        tvPairedDevices = (TextView) findViewById(R.id.tvPairedDevices);
        tv_three = (TextView) findViewById(R.id.tv_three);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    /**
     * Clears the static reference on every cancel, including the two button paths. Closing through
     * dismiss() does not go through here and leaves the reference set.
     */
    @Override
    public void cancel() {
        super.cancel();
        instance = null;
    }

    public interface OnDialogClickCancel {
        void onCancelClick();
    }

    public interface OnDialogClickConfirm {
        void onConfirmClick();
    }
}
