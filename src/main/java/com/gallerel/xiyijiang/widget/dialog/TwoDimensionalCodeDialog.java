/*
 * A full-width dialog that cannot be cancelled, showing an optional title, text, an image loaded
 * from a URL by Picasso, and up to two buttons. A caller gets it from BuildDialog, sets the
 * content and button callbacks with chained setters, then shows it, and onCreate reads those
 * fields once through initView, initData and setListener. Each piece is switched to VISIBLE only
 * when its value is non-empty. Either button cancels the dialog and then calls its callback. The
 * static instance holds the dialog from the themed factory and is released by cancel or when the
 * window detaches.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.squareup.picasso.Picasso;

/**
 * 二维码弹框
 */

public class TwoDimensionalCodeDialog extends Dialog {
    /**
     * Only the themed BuildDialog overload stores the dialog here, and cancel() or the detaching of
     * its window sets it back to null.
     */
    private static TwoDimensionalCodeDialog instance; //返回实体
    private Button btn_submit, btn_cancel;
    private TextView tv_title, tv_content1;
    private ImageView iv_image;
    private String leftText, rightText;
    private String img_url, title, content1;
 
    private OnDialogClickCancel onCLickCancel;
    private OnDialogClickConfirm onCLickConfirm;
 
    private TwoDimensionalCodeDialog(Context context) {
        super(context);
    }
 
    private TwoDimensionalCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
 
    private TwoDimensionalCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
 
    //实例化一个dialog
    public static TwoDimensionalCodeDialog BuildDialog(Context context) {
        return new TwoDimensionalCodeDialog(context, R.style.MyDialogStyle);
    }
 
    //    实例化一个带有自定义主题的dialog
    public static TwoDimensionalCodeDialog BuildDialog(Context context, int themeResId) {
        // A theme id of 0 falls back to the constructor without a theme.
        if (themeResId != 0) {
            instance = new TwoDimensionalCodeDialog(context, themeResId);
        } else {
            instance = new TwoDimensionalCodeDialog(context);
        }
        return instance;
    }
 
    //设置标题
    public TwoDimensionalCodeDialog setTitle(String title) {
        this.title = title;
        return this;
    }
 
    //设置内容1
    public TwoDimensionalCodeDialog setContent1(String content1) {
        this.content1 = content1;
        return this;
    }
 
 
    //设置图片
    public TwoDimensionalCodeDialog setImageUrl(String img_url) {
        this.img_url = img_url;
        return this;
    }
 
 
    //设置左边的按钮
    public TwoDimensionalCodeDialog setLeftTextOrOnClick(String leftText
            , OnDialogClickCancel onCLickCancel) {
 
        this.leftText = leftText;
        this.onCLickCancel = onCLickCancel;
        return this;
    }
 
    //设置右边的按钮
    public TwoDimensionalCodeDialog setRightTextOrOnClick(String rightText
            , OnDialogClickConfirm onCLickConfirm) {
 
        this.rightText = rightText;
        this.onCLickConfirm = onCLickConfirm;
        return this;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_xxt);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT; //创建dialog的高
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT; //创建dialog的宽
        // Neither an outside touch nor the back key closes the dialog; only the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
 
        // initView must run first because initData and setListener use the view fields it fills.
        initView();
        initData();
        setListener();
    }
 
 
    //    监听
    private void setListener() {
        //左边按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before the callback, so instance is already null when
                // onCancelClick runs.
                cancel();
                if (onCLickCancel != null) {
                    onCLickCancel.onCancelClick();
                }
            }
        });
 
        //右边按钮
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                if (onCLickConfirm != null) {
                    onCLickConfirm.onConfirmClick();
                }
            }
        });
    }
 
 
    //    赋值
    private void initData() {
        // The text is set even when empty; visibility is only ever switched to VISIBLE, so an
        // empty value keeps the layout's own visibility.
        tv_title.setText(title);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_content1.setText(content1);
        if (!TextUtils.isEmpty(content1)) {
            tv_content1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(img_url)) {
            iv_image.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into iv_image after the dialog is built.
            Picasso.with(getContext()).load(img_url).into(iv_image);
        }
        // The button text follows the same rule: an empty label keeps the layout's visibility for
        // that button.
        btn_cancel.setText(leftText);
        if (!TextUtils.isEmpty(leftText)) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        btn_submit.setText(rightText);
        if (!TextUtils.isEmpty(rightText)) {
            btn_submit.setVisibility(View.VISIBLE);
        }
    }
 
 
    //    初始化
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content1 = (TextView) findViewById(R.id.tv_content1);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }
 
 
    //重写取消事件 清除静态引用
    @Override
    public void cancel() {
        super.cancel();
        // Clears instance unconditionally, even if it now points to a newer dialog.
        instance = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check keeps this dialog's detachment from clearing a newer dialog stored in
        // instance.
        if (instance == this) {
            instance = null;
        }
    }
 
    /**
     * 回调方法
     */
    public interface OnDialogClickCancel {
        void onCancelClick();
    }
 
    public interface OnDialogClickConfirm {
        /**
         * No arguments; the dialog has no selection to report.
         */
        void onConfirmClick();
    }
}
