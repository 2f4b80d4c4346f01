/*
 * Displays one image loaded from a URL with Picasso in a full-width dialog with a strong dim
 * behind it; tapping the image cancels the dialog. Instances come only from the static BuildDialog
 * factories. setImageUrl must be called before the dialog is first shown, because onCreate reads
 * the URL once. The two-argument factory records its dialog in a static field, which is cleared
 * when that same dialog leaves the window.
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
import android.widget.ImageView;

import com.gallerel.xiyijiang.R;
import com.squareup.picasso.Picasso;

public class ImageDialog extends Dialog {
    private ImageView iv_image;
    private String img_url;

    /**
     * Unlike the two-argument overload, this factory does not record the dialog in instance.
     */
    public static ImageDialog BuildDialog(Context context){
        return new ImageDialog(context,R.style.MyDialogStyle);
    }

    private static ImageDialog instance;

    /**
     * A style of zero selects the default theme through the one-argument constructor; any other
     * value is used as the theme resource.
     */
    public static ImageDialog BuildDialog(Context context, int style){
        if (style != 0)
            instance = new ImageDialog(context, style);
        else
           instance = new ImageDialog(context);
        return instance;
    }
    private ImageDialog(Context context) {
        super(context);
    }

    private ImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private ImageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ImageDialog setImageUrl(String img_url){
        this.img_url = img_url;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);
        Window mWindow = getWindow();
        getWindow().setDimAmount(0.8f);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        iv_image = findViewById(R.id.iv_image);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // With an empty or null URL nothing is loaded and the image view keeps its layout
        // visibility. A failed load shows the warning drawable, and the URL also serves as the
        // Picasso request tag.
        if (!TextUtils.isEmpty(img_url)) {
            iv_image.setVisibility(View.VISIBLE);
            Picasso.with(getContext().getApplicationContext()).load(img_url).tag(img_url).error(getContext().getResources().getDrawable(R.mipmap.warning)).into(iv_image);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check stops an older dialog from clearing the reference to a newer one
        // built after it.
        if (instance == this) {
            instance = null;
        }
    }
}
