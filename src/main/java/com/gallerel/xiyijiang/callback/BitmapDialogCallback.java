/*
 * Bitmap request callback that shows a spinner ProgressDialog, which a touch outside cannot close,
 * while an OkGo request runs: onStart shows it and onFinish hides it. Subclasses supply the
 * handling of the loaded bitmap.
 */
package com.gallerel.xiyijiang.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.Window;

import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.request.Request;

public abstract class BitmapDialogCallback extends BitmapCallback {

    private ProgressDialog dialog;

    public BitmapDialogCallback(Activity activity) {
        // Built once in the constructor on the given Activity and reused; the isShowing checks in
        // onStart and onFinish stop a second show or dismiss from running.
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    public void onStart(Request<Bitmap, ? extends Request> request) {
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
