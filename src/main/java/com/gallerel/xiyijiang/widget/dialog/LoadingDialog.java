/*
 * Builds a loading indicator entirely in code, with no layout resource: a spinner above a fixed
 * caption inside a translucent black rounded panel, centered in a full-width root. The user cannot
 * cancel the dialog, so the caller must dismiss it. setOnDismissListener is overridden to keep its
 * own copy of the listener while still passing it on to Dialog.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.utils.DisplayUtils;

public class LoadingDialog extends Dialog {
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Both constructors set this, and every view created in onCreate uses it as its context.
     */
    private Context context;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        super.setOnDismissListener(onDismissListener);
    }

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout MainLayout = new RelativeLayout(context);/*RelativeLayout作为根布局*/
        RelativeLayout.LayoutParams MainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The inner panel carries the rounded translucent background; it wraps its content and
        // layoutParams centers it in the root.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//让加载的进度条显示在中央
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//设置宽高
        imgParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(imgParams);
        TextView mTvView = new TextView(context);
        mTvView.setGravity(Gravity.CENTER);
        // A minimum width of six ems stops the caption box from shrinking below that width, even
        // for short text.
        mTvView.setMinEms(6);

        mTvView.setText("音频加载中...");
        mTvView.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tParams.gravity = Gravity.CENTER;
        // Margins are given in dp and converted with DisplayUtils.dip2px, so spacing scales with
        // screen density. The spinner gets the same 16 dp on its top and sides but none at the
        // bottom, which leaves a single 16 dp gap between the spinner and the caption.
        tParams.setMargins(DisplayUtils.dip2px(context,16),DisplayUtils.dip2px(context,16),DisplayUtils.dip2px(context,16),DisplayUtils.dip2px(context,16));
        mTvView.setLayoutParams(tParams);

        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBarParams.setMargins(DisplayUtils.dip2px(context,16),DisplayUtils.dip2px(context,16),DisplayUtils.dip2px(context,16),0);
        progressBar.setLayoutParams(progressBarParams);


        linearLayout.addView(progressBar);/*往LinearLayout中添加进度条*/
        linearLayout.addView(mTvView);
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in pixels, not dp, so the visible rounding changes with screen density.
        drawable.setCornerRadius(20);
        drawable.setColor(Color.BLACK);
        // An alpha of 160 out of 255 makes the black panel about 63 percent opaque, so the content
        // behind it stays partly visible.
        drawable.setAlpha(160);
        relativeLayout.setBackground(drawable);
        relativeLayout.addView(linearLayout);
        MainLayout.addView(relativeLayout, layoutParams);
        setCancelable(false);
        Window window = getWindow();
        // A transparent window background means only the rounded panel is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(MainLayout, MainParams);/*将根布局添加到dialog中*/
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);//将dialog显示在内容区域中央


        setContentView(MainLayout);
    }

}
