/*
 * A full-width dialog pinned to the bottom of the screen that offers three fixed options and
 * reports the chosen index. A caller gets it from BuildDialog, sets the hint, option texts,
 * starting position and callbacks through chained setters, then shows it. onCreate reads those
 * fields once, in the order initView, initData, setListener, so values set after the first show do
 * not reach the views. setChoice keeps selectPos and the highlighted option in step, and the
 * confirm button passes selectPos to its callback. The static instance is written only by the
 * themed factory and cleared by cancel.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

/**
 * 单选对话框
 */

public class SingleChoiceDialog2 extends Dialog {
    /**
     * Assigned only by the two-argument BuildDialog; cancel() sets it back to null.
     */
    private static SingleChoiceDialog2 instance; //返回实体
    Button btn_reset, btn_sure;
    ImageView img_cancel;
    TextView tv_hint, tv_one, tv_two, tv_three;
    /**
     * Only indexes 0 to 2 of selectItems are shown, and only when the array has at least three
     * entries.
     */
    String hint, selectItems[];
    /**
     * Defaults to 0, so the first option is highlighted when setSelectPos is never called; a value
     * outside 0 to 2 highlights nothing but is still reported on confirm.
     */
    private int selectPos;
    private OnDialogClickCancel onCLickCancel;
    private OnDialogClickConfirm onCLickConfirm;

    private SingleChoiceDialog2(Context context) {
        super(context);
    }

    private SingleChoiceDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    private SingleChoiceDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //实例化一个dialog
    public static SingleChoiceDialog2 BuildDialog(Context context) {
        // This overload always uses MyDialogStyle and does not store the result in instance.
        return new SingleChoiceDialog2(context, R.style.MyDialogStyle);
    }

    //    实例化一个带有自定义主题的dialog
    public static SingleChoiceDialog2 BuildDialog(Context context, int themeResId) {
        // A theme id of 0 falls back to the constructor without a theme.
        if (themeResId != 0) {
            instance = new SingleChoiceDialog2(context, themeResId);
        } else {
            instance = new SingleChoiceDialog2(context);
        }
        return instance;
    }

    //设置提示语
    public SingleChoiceDialog2 setHint(String hint) {
        this.hint = hint;
        return this;
    }

    //设置选择语
    public SingleChoiceDialog2 setSelectItems(String[] selectItems) {
        this.selectItems = selectItems;
        return this;
    }

    //设置已选择的
    public SingleChoiceDialog2 setSelectPos(int selectPos) {
        // Read once in onCreate to draw the starting highlight; later it is overwritten by each
        // option tap.
        this.selectPos = selectPos;
        return this;
    }

    //设置左边的按钮
    public SingleChoiceDialog2 setLeftTextOrOnClick(
                                                    OnDialogClickCancel onCLickCancel) {

        this.onCLickCancel = onCLickCancel;
        return this;
    }

    //设置右边的按钮
    public SingleChoiceDialog2 setRightTextOrOnClick(
                                                     OnDialogClickConfirm onCLickConfirm) {

        this.onCLickConfirm = onCLickConfirm;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_choice2);
        Window mWindow = getWindow();
        // The transparent window background lets the layout's own shapes show; with MATCH_PARENT
        // width, WRAP_CONTENT height and BOTTOM gravity the dialog spans the screen width along
        // the bottom edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT; //创建dialog的高
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT; //创建dialog的宽
        mWindow.setGravity(Gravity.BOTTOM);//设置对话框的位置

        // initView must come first because initData and setListener use the view fields it fills.
        initView();
        initData();
        setListener();
    }

    //    监听
    private void setListener() {
        //点击x
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon cancels without calling either callback.
                cancel();
            }
        });

        //设置初始化选择
        setChoice(selectPos);
        // Each option tap moves the highlight and selectPos; nothing is reported until the confirm
        // button is pressed.
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoice(0);
            }
        });

        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoice(1);
            }
        });

        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoice(2);
            }
        });

        //左边退出
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before the callback, so the static instance is already null when
                // onCancelClick runs.
                cancel();
                if (onCLickCancel != null) {
                    onCLickCancel.onCancelClick();
                }
            }
        });

        //右边确定
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                if (onCLickConfirm != null) {
                    // Reports the last tapped option, or the starting position if none was tapped.
                    onCLickConfirm.onConfirmClick(selectPos);
                }
            }
        });
    }

    /**
     * Resets all three options to black text on the gray shape, then marks the one at pos with
     * blue text and the ic_coupon_s_true background; for example pos 1 marks only tv_two and
     * leaves tv_one and tv_three plain.
     */
    private void setChoice(int pos) {
        selectPos = pos;
        tv_one.setTextColor(getContext().getResources().getColor(R.color.black));
        tv_one.setBackground(getContext().getResources().getDrawable(R.drawable.shape_button_gray_bac_white_2));
        tv_two.setTextColor(getContext().getResources().getColor(R.color.black));
        tv_two.setBackground(getContext().getResources().getDrawable(R.drawable.shape_button_gray_bac_white_2));
        tv_three.setTextColor(getContext().getResources().getColor(R.color.black));
        tv_three.setBackground(getContext().getResources().getDrawable(R.drawable.shape_button_gray_bac_white_2));


        if (selectPos == 0) {
            tv_one.setTextColor(getContext().getResources().getColor(R.color.color_0086E0));
            tv_one.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_coupon_s_true));
        } else if (selectPos == 1) {
            tv_two.setTextColor(getContext().getResources().getColor(R.color.color_0086E0));
            tv_two.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_coupon_s_true));
        } else if (selectPos == 2) {
            tv_three.setTextColor(getContext().getResources().getColor(R.color.color_0086E0));
            tv_three.setBackground(getContext().getResources().getDrawable(R.mipmap.ic_coupon_s_true));
        }
    }

    //    赋值
    private void initData() {
        // An empty or null hint leaves the layout's own text.
        if (!TextUtils.isEmpty(hint)) {
            tv_hint.setText(hint);
        }
        // With null or fewer than three items the options keep their layout text; items past index
        // 2 are ignored.
        if (selectItems != null && selectItems.length > 2) {
            tv_one.setText(selectItems[0]);
            tv_two.setText(selectItems[1]);
            tv_three.setText(selectItems[2]);
        }
    }

    //    初始化
    private void initView() {
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    //重写取消事件 清除静态引用
    @Override
    public void cancel() {
        // Clears instance unconditionally, even if a later BuildDialog call has replaced it with
        // another dialog.
        super.cancel();
        instance = null;
    }

    /**
     * 回调方法
     */
    public interface OnDialogClickCancel {
        void onCancelClick();
    }

    public interface OnDialogClickConfirm {
        /**
         * index is selectPos at the time of the tap, normally 0, 1 or 2.
         */
        void onConfirmClick(int index);
    }
}
