/*
 * Builds a configurable notice with a title, up to three content lines, a notes line and two
 * buttons, using chained setters that only store values. Nothing reaches the views until onCreate
 * runs initView, initData and setListener in that order, so every setter must be called before the
 * dialog is first shown. Instances come from the static BuildDialog factories; the two-argument
 * one keeps the dialog in a static field, which cancel clears. Unless setCancelablee(true) is
 * called, neither the back key nor an outside tap can close the dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class NotifyDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content1;
    private TextView tv_content2;
    private TextView tv_content3;
    private Button btn_cancel;
    private Button btn_submit;
    private String content1;
    private String content2;
    private String content3;
    private String leftText;
    private String rightText;
    private OnDialogClickCancel onCLickCancel;
    private OnDialogClickConfirm onCLickConfirm;
    /**
     * Read only in onCreate. False, the default, turns off cancelling by back key and outside
     * touch; true leaves Dialog's defaults in place.
     */
    private boolean cancelable = false;
    private String title;
    private TextView tv_notes;
    private String notes;

    public NotifyDialog setHideLeftBtn(boolean hideLeftBtn) {
        this.hideLeftBtn = hideLeftBtn;
        return this;
    }

    /**
     * Applied after the left text, so hiding wins even when leftText is set.
     */
    private boolean hideLeftBtn = false;



    /**
     * Uses MyDialogStyle but, unlike the two-argument factory, does not store the dialog in
     * instance.
     */
    public static NotifyDialog BuildDialog(Context context){
        return new NotifyDialog(context,R.style.MyDialogStyle);
    }

    private static NotifyDialog instance;

    public static NotifyDialog BuildDialog(Context context, int style){
        // A style of 0 falls back to the default theme through the one-argument constructor.
        if (style != 0)
            instance = new NotifyDialog(context, style);
        else
            instance = new NotifyDialog(context);
        return instance;
    }


    private NotifyDialog(Context context) {
        super(context);
    }

    private NotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private NotifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public NotifyDialog setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it. The text goes to the
     * tv_title view when initData runs, not to the window title.
     */
    public NotifyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotifyDialog setContent1(String content1) {
        this.content1 = content1;
        return this;
    }

    public NotifyDialog setContent2(String content2) {
        this.content2 = content2;
        return this;
    }

    public NotifyDialog setContent3(String content3) {
        this.content3 = content3;
        return this;
    }

    public NotifyDialog setLeftTextOrOnClick(String leftText, OnDialogClickCancel onCLickCancel) {
        this.leftText = leftText;
        this.onCLickCancel = onCLickCancel;
        return this;
    }

    public NotifyDialog setRightTextOrOnClick(String rightText, OnDialogClickConfirm onCLickConfirm) {
        this.rightText = rightText;
        this.onCLickConfirm = onCLickConfirm;
        return this;
    }

    public NotifyDialog setCancelablee(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notify);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (!cancelable){
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        initView();
        initData();
        setListener();

    }

    /**
     * Both buttons cancel first and then call their callback. The callback therefore runs after
     * instance has been cleared and can safely build a new dialog.
     */
    private void setListener() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if(onCLickCancel != null){
                    onCLickCancel.onCancelClick();
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if(onCLickConfirm != null){
                    onCLickConfirm.onConfirmClick();
                }
            }
        });
    }

    /**
     * Each text view is filled and made visible only for non-empty text; views with empty values
     * keep the visibility the layout gives them.
     */
    private void initData() {
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content1)) {
            tv_content1.setText(content1);
            tv_content1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content2)) {
            tv_content2.setText(content2);
            tv_content2.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content3)) {
            tv_content3.setText(content3);
            tv_content3.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(notes)){
            tv_notes.setText(notes);
            tv_notes.setVisibility(View.VISIBLE);
        }

        // A button with no text keeps its default label and, unless hidden, its layout visibility.
        if (!TextUtils.isEmpty(leftText)) {
            btn_cancel.setText(leftText);
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if (hideLeftBtn) {
            btn_cancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightText)) {
            btn_submit.setText(rightText);
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_content1 = findViewById(R.id.tv_content1);
        tv_content2 = findViewById(R.id.tv_content2);
        tv_content3 = findViewById(R.id.tv_content3);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_submit = findViewById(R.id.btn_submit);
        tv_notes = findViewById(R.id.tv_notes);
    }

    @Override
    public void cancel() {
        super.cancel();
        // This runs after both button taps and after any back-key or outside cancel, since those
        // all go through cancel(). A plain dismiss() does not clear instance.
        instance = null;
    }

    public interface OnDialogClickCancel {
        void onCancelClick();
    }

    public interface OnDialogClickConfirm {
        void onConfirmClick();
    }

}
