/*
 * Offers a choice between two options, built through static factories and chained setters. The
 * title and option texts are applied in onCreate, setChoice highlights the selected option, and
 * the confirm callback receives the selected index. Touching outside and the back key are both
 * disabled, so only the two buttons close the dialog. Each button calls cancel() before running
 * its callback. A static field tracks the last dialog built by the two-argument factory.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

@SuppressWarnings("all")
public class SingleChoiceDialog extends Dialog {
    /**
     * Set only by the two-argument BuildDialog and cleared in cancel() or when its window is
     * detached; the one-argument BuildDialog never touches it.
     */
    private static SingleChoiceDialog instance = null;

    Button btn_reset, btn_sure;
    TextView tv_three, tv_two, tvPairedDevices;
    String content1, content2;

    /**
     * A value of 0 highlights tv_two and 1 highlights tv_three. Any other value highlights
     * neither, but confirming still reports it unchanged.
     */
    private int selectPos;//默认选范围一

    private OnDialogClickConfirm onCLickConfirm;

    public interface OnDialogClickConfirm {
        //       procedure when confirm button of dialog be clicked
        void onConfirmClick(int selectPos);
    }

    private OnDialogClickCancel onCLickCancel;

    public interface OnDialogClickCancel {
        //       procedure when cancel button of dialog be clicked
        void onCancelClick();
    }

    String title;

    private SingleChoiceDialog(Context context) {
        super(context);
    }

    private SingleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private SingleChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Always uses R.style.MyDialogStyle.
     */
    public static SingleChoiceDialog BuildDialog(Context context) {
        return new SingleChoiceDialog(context, R.style.MyDialogStyle);
    }

    public static SingleChoiceDialog BuildDialog(Context context, int themeResId) {
        // A themeResId of 0 falls back to the constructor that takes no theme.
        if (themeResId != 0) {
            instance = new SingleChoiceDialog(context, themeResId);
        } else {
            instance = new SingleChoiceDialog(context);
        }

        return instance;
    }

    /**
     * The title, contents and selectPos are read only in onCreate, which runs once on the first
     * show(), so they must be set before that to take effect.
     */
    public SingleChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SingleChoiceDialog setContent1(String content1) {
        this.content1 = content1;
        return this;
    }

    public SingleChoiceDialog setContent2(String content2) {
        this.content2 = content2;
        return this;
    }

    public SingleChoiceDialog setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        return this;
    }


    /**
     * Stores only the cancel callback, which may be null because the button checks it before
     * calling.
     */
    public SingleChoiceDialog setLeftTextOrOnClick(OnDialogClickCancel onCLickCancel) {
        this.onCLickCancel = onCLickCancel;
        return this;
    }

    public SingleChoiceDialog setRightTextOrOnClick(OnDialogClickConfirm onCLickConfirm) {
        this.onCLickConfirm = onCLickConfirm;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_choice);
        Window mWindow = getWindow();
        // ColorDrawable(0) makes the window background transparent so that only the layout's
        // background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        //关闭点击外面区域关闭对话框
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // initView must run first, because both initData and setListener use the views it looks
        // up.
        initView();
        initData();
        setListener();
    }


    private void setListener() {
        // Applies the initial highlight from selectPos before any click.
        setChoice(selectPos);
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoice(0);

            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoice(1);
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled first, which also clears instance, and then the callback
                // runs.
                SingleChoiceDialog.this.cancel();
                if (SingleChoiceDialog.this.onCLickCancel != null)
                    SingleChoiceDialog.this.onCLickCancel.onCancelClick();
            }
        });


        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleChoiceDialog.this.cancel();
                if (SingleChoiceDialog.this.onCLickConfirm != null) {
                    // Passes the last value set by setChoice or setSelectPos.
                    SingleChoiceDialog.this.onCLickConfirm.onConfirmClick(selectPos);
                }
            }
        });
    }


    /**
     * Updates selectPos before recolouring, so the confirm button always reports what was last
     * chosen, even when the value matches neither branch.
     */
    private void setChoice(int pos) {
        selectPos = pos;
        if (selectPos == 0) {
            tv_two.setTextColor(this.getContext().getResources().getColor(R.color.color_0086E0));
            tv_two.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_coupon_s_true));
            tv_three.setTextColor(this.getContext().getResources().getColor(R.color.black));
            tv_three.setBackground(this.getContext().getResources().getDrawable(R.drawable.shape_button_gray_bac_white_2));
        } else if (selectPos == 1) {
            tv_two.setTextColor(this.getContext().getResources().getColor(R.color.black));
            tv_two.setBackground(this.getContext().getResources().getDrawable(R.drawable.shape_button_gray_bac_white_2));
            tv_three.setTextColor(this.getContext().getResources().getColor(R.color.color_0086E0));
            tv_three.setBackground(this.getContext().getResources().getDrawable(R.mipmap.ic_coupon_s_true));
        }
    }

    private void initData() {
        // Empty or null strings leave the layout's default text in place.
        if (!TextUtils.isEmpty(title)) {
            tvPairedDevices.setText(title);
        }
        if (!TextUtils.isEmpty(content1)) {
            tv_two.setText(content1);
        }
        if (!TextUtils.isEmpty(content2)) {
            tv_three.setText(content2);
        }
    }


    private void initView() {
        tvPairedDevices = findViewById(R.id.tvPairedDevices);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);

        btn_reset = findViewById(R.id.btn_reset);
        btn_sure = findViewById(R.id.btn_sure);

    }

    @Override
    public void cancel() {
        super.cancel();
        // Clears instance without checking which dialog it holds, so cancelling any dialog of this
        // class also drops a reference to a newer one.
        instance = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike cancel(), this clears instance only when it still refers to this dialog, so a
        // newer dialog's reference is kept.
        if (instance == this) {
            instance = null;
        }
    }

}
