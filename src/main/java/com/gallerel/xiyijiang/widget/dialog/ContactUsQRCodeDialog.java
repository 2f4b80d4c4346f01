/*
 * Shows an image loaded by Picasso from a URL, plus a confirm label that cancels the dialog and
 * hands the shown bitmap to a callback. Dialogs are made through the static BuildDialog factories
 * and set up with chained setters before show, because onCreate reads img_url once. The
 * two-argument factory keeps its newest dialog in the static instance, and cancel clears it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.squareup.picasso.Picasso;

public class ContactUsQRCodeDialog extends Dialog {

    private String img_url;

    private ImageView iv_image;
    private TextView tv_confirm;
    private OnDialogClickConfirm onCLickConfirm;
    /**
     * Only the two-argument BuildDialog assigns this field; cancel sets it back to null.
     */
    private static ContactUsQRCodeDialog instance;

    private ContactUsQRCodeDialog(Context context) {
        super(context);
    }

    private ContactUsQRCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private ContactUsQRCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Uses MyDialogStyle and does not touch the static instance.
     */
    public static ContactUsQRCodeDialog BuildDialog(Context context){
        return new ContactUsQRCodeDialog(context, R.style.MyDialogStyle);
    }

    public static ContactUsQRCodeDialog BuildDialog(Context context, int themeResId){

        // A theme id of 0 falls back to the constructor without a theme.
        if(themeResId != 0) {
            instance = new ContactUsQRCodeDialog(context, themeResId);
        } else {
            instance = new ContactUsQRCodeDialog(context);
        }
        return instance;
    }

    /**
     * Must be called before the dialog is first shown; initData reads the URL once, in onCreate.
     */
    public ContactUsQRCodeDialog setImageUrl(String url) {
        img_url = url;
        return this;
    }
    public ContactUsQRCodeDialog setConfirmBtnOnClick(OnDialogClickConfirm onCLickConfirm) {
        this.onCLickConfirm = onCLickConfirm;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_us_qrcode);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        initView();
        initData();

        setListener();
    }

    private void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first; iv_image is still readable afterwards, so the
                // bitmap can still be taken.
                cancel();
                if(onCLickConfirm != null && iv_image.getDrawable() instanceof BitmapDrawable) {
                    // Takes whatever the ImageView holds at tap time; the callback runs only when
                    // it is a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable)iv_image.getDrawable()).getBitmap();
                    onCLickConfirm.onConfirmClick(bitmap);

                }
            }
        });
    }

    private void initData() {
        // A null or empty URL leaves iv_image with its layout visibility and no image load.
        if(!TextUtils.isEmpty(img_url)) {
            iv_image.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(img_url).into(iv_image);
        }
    }

    private void initView() {
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    public void cancel() {
        // Clears the static instance on every cancel, including for dialogs made by the
        // one-argument factory.
        super.cancel();
        instance = null;
    }

    public interface OnDialogClickConfirm{
        void onConfirmClick(Bitmap bitmap);
    }
}
