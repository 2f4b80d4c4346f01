/*
 * Builds a configurable dialog whose title, two text lines, two input rows with unit labels and
 * two buttons appear only when given text. Callers get it from BuildDialog, chain the setters,
 * then show it. onCreate copies the stored values into views once, through initView, initData and
 * setListener, so setters called after the first show do not reach the screen. The themed
 * BuildDialog shares one static instance per context until cancel clears it. Both buttons close
 * the dialog before calling back, and confirm hands the trimmed input of both rows to its listener
 * in a DataInfo.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

/**
 * 多功能对话框类，包括一个标题TextView，两个内容TextView，两个编辑框，一个左按钮，一个右按钮
 */

public class ReturnCardDialog extends Dialog {
    private OnEditTextDialogClickCancel onCLickCancel;
    private OnEditTextDialogClickConfirm onCLickConfirm;
    private String title;
    private String content1;
    private String content2;
    private String edit_one_hint;
    private String edit_one_unit_text;
    private String edit_two_hint;
    private String edit_two_unit_text;
    private String leftText;
    private String rightText;

    private TextView tv_title;
    private TextView tv_content1;
    private TextView tv_content2;
    private LinearLayout ll_editTextOne;
    private EditText ed_one;

    private TextView ed_one_unit;
    private LinearLayout ll_editTextTwo;
    private EditText ed_two;
    private TextView ed_two_unit;
    private Button btn_cancel;
    private Button btn_submit;

    /**
     * 创建新实例，无主题
     *
     * @param context
     * @return
     */
    public static  ReturnCardDialog BuildDialog(Context context) {
        // Always makes a new dialog with theme 0 and leaves the shared instance untouched.
        return new ReturnCardDialog(context, 0);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param theme
     */
    private ReturnCardDialog(Context context, int theme) {
        super(context, theme);
    }

    private ReturnCardDialog(Context context) {
        super(context);
    }

    private ReturnCardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Shared dialog returned by the two-argument BuildDialog; cancel resets it to null.
     */
    private static ReturnCardDialog instance;

    /**
     * 根据主题创建并返回单例实例
     *
     * @param context
     * @param theme
     * @return
     */
    public static ReturnCardDialog BuildDialog(Context context, int theme) {
        // Returns the shared instance if one exists for the same context, ignoring this call's
        // theme until cancel() clears it.
        if (instance != null && ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            // Dialog wraps the passed context in a theme wrapper, so the wrapper's base context is
            // what gets compared, by identity. A different context drops the old instance so that
            // a new one is built below.
            instance = null;
        }
        // The null test is repeated inside the lock so that a thread that waited does not build a
        // second dialog. Theme 0 and the one-argument constructor both give the platform's default
        // dialog theme.
        if (instance == null) {
            synchronized (ReturnCardDialog.class) {
                if (instance == null) {
                    if (theme != 0) {
                        instance = new ReturnCardDialog(context, theme);
                    } else {
                        instance = new ReturnCardDialog(context);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * The setters only store values and return this for chaining; nothing is shown until onCreate
     * reads them.
     */
    public ReturnCardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ReturnCardDialog setContent1(String content1) {

        this.content1 = content1;
        return this;
    }

    public ReturnCardDialog setContent2(String content2) {

        this.content2 = content2;
        return this;
    }

    public ReturnCardDialog setOneEdit_hint(String hint1) {
        this.edit_one_hint = hint1;
        return this;
    }

    public ReturnCardDialog setOneEdit_unit(String unit1) {
        this.edit_one_unit_text = unit1;
        return this;
    }

    public ReturnCardDialog setTwoEdit_hint(String hint2) {
        this.edit_two_hint = hint2;
        return this;
    }

    public ReturnCardDialog setTwoEdit_unit(String unit2) {
        this.edit_two_unit_text = unit2;
        return this;
    }

    /**
     * Button text and its callback are set together; with a null callback the button still closes
     * the dialog.
     */
    public ReturnCardDialog setLeftTextOrOnClick(String leftText, OnEditTextDialogClickCancel cancel) {
        this.leftText = leftText;
        this.onCLickCancel = cancel;
        return this;
    }

    public ReturnCardDialog setRightTextOrOnClick(String rightText, OnEditTextDialogClickConfirm confirm) {
        this.rightText = rightText;
        this.onCLickConfirm = confirm;
        return this;
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content1 = (TextView) findViewById(R.id.tv_contentOne);
        tv_content2 = (TextView) findViewById(R.id.tv_contentTwo);
        ll_editTextOne = findViewById(R.id.ll_editTextOne);
        ed_one = (EditText) findViewById(R.id.ed_one);
        ed_one_unit = (TextView)findViewById(R.id.ed_one_unit);
        ll_editTextTwo = findViewById(R.id.ll_editTextTwo);
        ed_two = (EditText) findViewById(R.id.ed_two);
        ed_two_unit = (TextView)findViewById(R.id.ed_two_unit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Each view gets its text and is then made VISIBLE only for non-empty text. Nothing is hidden
     * here, so empty parts keep the visibility the layout gives them. An input row is shown by its
     * hint alone: a unit without a hint leaves the row in its layout state.
     */
    private void initData() {
        tv_title.setText(title);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_content1.setText(content1);
        if (!TextUtils.isEmpty(content1)) {
            tv_content1.setVisibility(View.VISIBLE);
        }
        tv_content2.setText(content2);
        if (!TextUtils.isEmpty(content2)) {
            tv_content2.setVisibility(View.VISIBLE);
        }

        ed_one.setHint(edit_one_hint);
        ed_one_unit.setText(edit_one_unit_text);
        if (!TextUtils.isEmpty(edit_one_hint)) {
            ll_editTextOne.setVisibility(View.VISIBLE);
        }

        ed_two.setHint(edit_two_hint);
        ed_two_unit.setText(edit_two_unit_text);
        if (!TextUtils.isEmpty(edit_two_hint)) {
            ll_editTextTwo.setVisibility(View.VISIBLE);
        }

        btn_cancel.setText(leftText);
        if (!TextUtils.isEmpty(leftText)) {
            btn_cancel.setVisibility(View.VISIBLE);
        }

        btn_submit.setText(rightText);
        if (!TextUtils.isEmpty(rightText)) {
            btn_submit.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Window size and both cancel flags are set before the views are bound. With back and
     * outside-touch cancelling blocked, the buttons are the user's way out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_returncard_dialog);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initData();
        setListener();
    }

    /**
     * cancel runs first, so the shared instance is already cleared when a callback runs, and the
     * callback may build a fresh dialog.
     */
    private void setListener() {
       btn_cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               cancel();
               if(onCLickCancel != null)
                   onCLickCancel.onCancelClick();
           }
       });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if(onCLickConfirm != null) {
                    // Both rows are read even when hidden, and the values are trimmed, e.g. input
                    // " 12 " arrives as "12".
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setEditInfo1(ed_one.getText().toString().trim());
                    dataInfo.setEditInfo2(ed_two.getText().toString().trim());
                    onCLickConfirm.onConfirmClick(dataInfo);
                }
            }
        });
    }

    /**
     * Clears the shared instance so that the next themed BuildDialog creates a new dialog; closing
     * through dismiss alone keeps it.
     */
    @Override
    public void cancel() {
        super.cancel();
        instance = null;
    }
    /**
     * 确定按钮点击事件类
     */
    public interface OnEditTextDialogClickConfirm {
        void onConfirmClick(DataInfo dataInfo);
    }

    /**
     * 取消按钮点击事件类
     */
    public interface OnEditTextDialogClickCancel {
        void onCancelClick();
    }

    /**
     * Plain holder for the two trimmed input strings passed to OnEditTextDialogClickConfirm.
     */
    public static class DataInfo {
        String editInfo1;
        String editInfo2;

        public String getEditInfo1(){
            return editInfo1;
        }

        public void setEditInfo1(String editInfo1){
            this.editInfo1 = editInfo1;
        }

        public String getEditInfo2(){
            return editInfo2;
        }

        public void setEditInfo2(String editInfo2){
            this.editInfo2 = editInfo2;
        }

    }

}
