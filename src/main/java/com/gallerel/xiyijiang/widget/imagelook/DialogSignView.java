/*
 * Shows a single signature image in a full-screen dialog anchored to the bottom. Picasso loads the
 * first entry's picture, rotated 90 degrees, into a zoomable TouchImageView. Both arrows stay
 * hidden, and tapping the image or the toolbar arrow closes the dialog. The views and the
 * placeholder and error drawables are built on the first show and reused after that.
 */
package com.gallerel.xiyijiang.widget.imagelook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.widget.placeholder.CorpDrawableBuilder;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DialogSignView {
    private final Context mContext;
    private List<FlawImgBwan> bitmapsFilePath = new ArrayList<>();
    private View view;
    private AlertDialog builder;
    private Window dialogWindow;
    private Toolbar mToolbar;
    private ImageView img_delete;
    private ImageView mIv_left, mIv_right;
    private TouchImageView iv_touch_img;

    private Drawable errorDrawable, placeholderDrawable;
    private boolean isDelete;

    /**
     * isDelete stays false here, so the delete button is hidden.
     */
    public DialogSignView(Context context) {
        mContext = context;
    }

    public DialogSignView(Context context, boolean isDelete) {
        mContext = context;
        this.isDelete = isDelete;
    }

    /**
     * Only entry 0 is displayed, and updateUI reads it directly, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public void show(List<FlawImgBwan> bean) {
        this.bitmapsFilePath.clear();
        this.bitmapsFilePath.addAll(bean);

        // A built dialog is reused along with its placeholder drawables.
        if (builder != null) {
            if (!isShow()) builder.show();
        } else {
            initDialog();
        }
        updateUI();
        // The title is fixed because there is no paging.
        mToolbar.setTitle("签名");
    }
    private void updateUI() {
        OkLogger.i("============="+bitmapsFilePath.get(0).getPic()+"\n"+(iv_touch_img == null));
        // The image is rotated 90 degrees and tagged with its URL, so its request can be paused or
        // cancelled by tag. placeholderDrawable and errorDrawable are set in initDialog, so this
        // must run after it.
        Picasso.with(mContext)
                .load("https://images.example/" + bitmapsFilePath.get(0).getPic())

                .tag("https://images.example/" + bitmapsFilePath.get(0).getPic())
                .placeholder(placeholderDrawable)
                .error(errorDrawable)
                .rotate(90)
                .into(iv_touch_img);
    }
    // 创建控件
    public void initDialog() {
        // Shown before setContentView so that AlertDialog's own layout, installed on the first
        // show, does not replace this view.
        builder = new AlertDialog.Builder(mContext, R.style.Dialog).create();
        builder.show();
        view = LayoutInflater.from(mContext).inflate(R.layout.touch_img, null);
        builder.getWindow().setContentView(view);

        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height is subtracted so the dialog fills the screen below it.
        int statusBarHeight = frame.top;
        dialogWindow = builder.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = d.getHeight() - statusBarHeight; // 高度为屏幕高度减去状态栏高度
        p.width = d.getWidth(); // 宽度设置为屏幕

        dialogWindow.setAttributes(p);
        mIv_left = (ImageView) view.findViewById(R.id.iv_lefe);
        mIv_right = (ImageView) view.findViewById(R.id.iv_right);
        // Hidden for good, since this dialog shows one image.
        mIv_left.setVisibility(View.GONE);
        mIv_right.setVisibility(View.GONE);
        img_delete = (ImageView) view.findViewById(R.id.img_delete);
        img_delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_dilog);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(mContext.getResources().getDrawable(R.mipmap.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        iv_touch_img = (TouchImageView) view.findViewById(R.id.iv_touch_img);
        // Built only once here and reused by each later updateUI.
        placeholderDrawable = CorpDrawableBuilder.build(mContext.getResources().getDrawable(R.mipmap.ic_loading), mContext.getResources().getColor(R.color.bg_color));
        errorDrawable = CorpDrawableBuilder.build(mContext.getResources().getDrawable(R.mipmap.ic_load_error), mContext.getResources().getColor(R.color.bg_color));
        // A tap on the image closes the dialog.
        iv_touch_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
    }

    public boolean isShow() {
        // Valid only after initDialog has run; before that builder is null.
        return builder.isShowing();
    }
}
