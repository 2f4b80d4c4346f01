package com.gallerel.xiyijiang.callback;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.request.Request;

/**
 * Shows the dialog when a request starts and dismisses it when it finishes. Both steps skip a null
 * dialog.
 */
public abstract class BitmapDialogCallback extends BitmapCallback {

    private ProgressDialog dialog;

    @Override
    public void onStart(Request<Bitmap, ? extends Request> request) {
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
