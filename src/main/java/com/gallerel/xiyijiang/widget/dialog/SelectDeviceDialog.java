/*
 * Shows a single-choice device dialog with a close icon and two buttons, each of which cancels the
 * dialog before acting. BuildDialog always creates a new instance with MyDialogStyle. Callers set
 * the string list and the two callbacks, then show it, and onCreate binds the views and listeners.
 * Confirm passes the entry of data at selectPos to OnDialogClickConfirm, and the reset button
 * calls OnDialogClickCancel.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.DeviceConfigurationNetworkAdapter;

import java.util.List;

public class SelectDeviceDialog extends Dialog {
    private OnDialogClickCancel onCLickCancel;
    private OnDialogClickConfirm onCLickConfirm;
    List<String> data;
    /**
     * Index into data read by the confirm click; with its default of 0, the first entry is passed.
     */
    private int selectPos;

    ImageView img_cancel;
    RecyclerView recycler_deviceinfo;
    Button btn_reScan;
    Button btn_ceshi;

    DeviceConfigurationNetworkAdapter adapter;

    /**
     * 以 MyDialogStyle 主题创建新实例
     *
     * @param context
     * @return
     */
    public static  SelectDeviceDialog BuildDialog(Context context) {
        // Returns a new dialog on each call; the static instance is not consulted.
        return new SelectDeviceDialog(context,R.style.MyDialogStyle);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param theme
     */
    private SelectDeviceDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    private SelectDeviceDialog(Context context) {
        super(context);
    }

    private SelectDeviceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private static SelectDeviceDialog instance;

    private Context mContext;

    /**
     * These setters return nothing, while setLeftTextOrOnClick and setRightTextOrOnClick set the
     * same fields and return this for chaining.
     */
    public void setOnCLickConfirm(OnDialogClickConfirm onCLickConfirm) {
        this.onCLickConfirm = onCLickConfirm;
    }

    public void setOnCLickCancel(OnDialogClickCancel onCLickCancel) {
        this.onCLickCancel = onCLickCancel;
    }


    public SelectDeviceDialog setData(List<String> data) {
        this.data = data;
        return this;
    }


    public SelectDeviceDialog setLeftTextOrOnClick(OnDialogClickCancel cancel) {
        this.onCLickCancel = cancel;
        return this;
    }

    public SelectDeviceDialog setRightTextOrOnClick(OnDialogClickConfirm confirm) {
        this.onCLickConfirm = confirm;
        return this;
    }


    /**
     * Back and outside-touch cancelling are blocked, so the close icon and the two buttons are the
     * ways out. initView must run before setListener, which uses the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_choice);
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

    private void setListener() {
       // The close icon cancels without calling either callback.
       img_cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               cancel();
           }
       });

        // btn_reScan is bound to the btn_reset view; it cancels and then notifies the cancel
        // callback if one is set.
        btn_reScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if(onCLickCancel != null)
                    onCLickCancel.onCancelClick();
            }
        });

        // data must be set and hold an entry at selectPos before this click, or get throws. With
        // no confirm callback set, the dialog just closes.
        btn_ceshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if(onCLickConfirm != null) {
                    onCLickConfirm.onConfirmClick(data.get(selectPos));
                }
            }
        });
    }

    private void initData() {
    }

    private void initView() {
        img_cancel = findViewById(R.id.img_cancel);
        btn_reScan = findViewById(R.id.btn_reset);
        btn_ceshi = findViewById(R.id.btn_sure);
    }

    /**
     * Clears the static instance on every cancel, including each button and close-icon click.
     */
    @Override
    public void cancel() {
        super.cancel();
        instance = null;
    }

    /**
     * 确定按钮点击事件类
     */
    public interface OnDialogClickConfirm {
        void onConfirmClick(String value);
    }

    /**
     * 取消按钮点击事件类
     */
    public interface OnDialogClickCancel {
        void onCancelClick();
    }

}
