/*
 * Checks a server for a newer app build, asks the user whether to update, downloads the package
 * and hands it to the system installer. The no-argument getUpdateMsg posts the device type,
 * compares the returned version with the installed one and calls showNoticeDialog. Confirming
 * there calls showDownloadDialog, which opens a progress dialog and starts downloadNowApp, whose
 * success path calls installApp. The fields progressDialog, upManagerDialog, timer and mProgress
 * carry state across these steps, and a prompt or download dialog that is already showing stops a
 * second one from opening.
 */
package com.gallerel.xiyijiang.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.widget.dialog.UpManagerDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UpdateAppManager {


    /**
     * Holds only the external-storage write permission and is exposed publicly for callers.
     */
    public String[] perssiom = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context context;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Update prompt, kept only while it is showing; either button resets it to null, so the next
     * check builds a new one with fresh text.
     */
    UpManagerDialog upManagerDialog;
    /**
     * Simulated progress percentage that the timer advances until real progress arrives; it is
     * reset to 0 when a download starts, succeeds or fails.
     */
    int mProgress;
    Timer timer = null;

    public UpdateAppManager(Context context) {
        this.context = context;

    }

    //获取更新信息
    public void getUpdateMsg(JsonCallback<LzyResponse<AppUpdateBean>> jsonCallback) {
        // Posts the device type from AppUtils and leaves the response to the caller's callback;
        // tag(this) lets requests be cancelled by this manager as their tag.
        OkGo.<LzyResponse<AppUpdateBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getApkInfo")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(context))
                .execute(jsonCallback);
    }


    //获取更新数据
    public void getUpdateMsg() {
        String device_model = android.os.Build.MODEL;
        // The update check is skipped entirely on one device model.
        if ("P2lite".equals(device_model)) {
            return;
        }

        OkGo.<LzyResponse<AppUpdateBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getApkInfo")
                .tag(this)
                .params("deviceType", AppUtils.isPadOrModelOrPhone(context))
                .execute(new JsonCallback<LzyResponse<AppUpdateBean>>() {


                    @Override
                    public void onSuccess(Response<LzyResponse<AppUpdateBean>> response) {
                        AppUpdateBean bean = response.body().getData();
                        // Only a server version code strictly greater than the installed one
                        // continues; for example, server 12 against installed 12 shows nothing.
                        if (bean.getVersion() > AppUtils.getVersionCode(context)) {

                            // For an optional update, subscribers on the default EventBus receive
                            // a fresh AppUpdateBean with only updated set to true; forced updates
                            // skip the event but still show the prompt.
                            if (!bean.isForceUpdate()) {
                                AppUpdateBean appUpdateBean = new AppUpdateBean();
                                appUpdateBean.setUpdated(true);
                                EventBus.getDefault().post(appUpdateBean);
                            }
                            showNoticeDialog(bean.getUpdateContent(),bean.getApkFile(),bean.isForceUpdate());
                        }

                    }


                });
    }

    /**
     * Returns early while a download dialog is showing, so repeated confirms or retries never
     * start a second download.
     */
    public void showDownloadDialog(String file) {
        if (progressDialog != null && progressDialog.isShowing()) {
            OkLogger.i("--->在下载");
            return;
        }
        OkLogger.i("-->showDownloadDialog");
        progressDialog = new ProgressDialog(context); //支持Activity或系统窗口
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With the maximum at 100, every setProgress value is a percentage.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        // Only logs which kind of context hosts the dialog; behaviour is the same either way.
        if (context instanceof Activity) {
            OkLogger.i("-->Activity");
        } else {
            OkLogger.i("-->系统窗口");
        }

        // The dialog exists and is showing before the download starts, so the timer and download
        // callbacks always find progressDialog set.
        progressDialog.show();
        downloadNowApp(file);
    }

    /**
     * Shows the update prompt unless a prompt is already showing or a download is in progress.
     */
    private void showNoticeDialog(final String update_describe,final String file, boolean forceUpdate) {
        OkLogger.i("--->showNoticeDialog");

        if (dialog != null) {
            OkLogger.i("--->已显示" + dialog.isShowing());
            if (dialog.isShowing()) {
                OkLogger.i("--->已显示");
                return;
            }
        } else {
            OkLogger.i("--->已显示null");
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            OkLogger.i("--->在下载");
            return;
        }

        // The prompt is built only when none exists, so its text and force flag come from the
        // first call since the last dismissal; the cast requires the context to be an Activity.
        if (upManagerDialog == null) {
            upManagerDialog = new UpManagerDialog((Activity) context, update_describe,forceUpdate, R.style.myDialogTheme);
        }

        upManagerDialog.setOnResultCancelClickListener(new UpManagerDialog.OnResultCancelClickListener() {
            @Override
            public void cancelButton() {
                upManagerDialog.dismiss();
                // Clearing the reference lets a later check create a new prompt.
                upManagerDialog = null;
            }
        });
        upManagerDialog.setOnResultOkClickListener(new UpManagerDialog.OnResultOkClickListener() {
            @Override
            public void sureButton() {
                // The download starts before the prompt is dismissed, and the reference is then
                // cleared so the next check rebuilds the prompt.
                showDownloadDialog(file);
                upManagerDialog.dismiss();
                upManagerDialog = null;
            }
        });

        upManagerDialog.show();

    }


    /**
     * Runs a fake progress timer alongside the real download so the bar moves before the server
     * reports anything.
     */
    private void downloadNowApp(final String url) {
        mProgress = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Random random = new Random();
                // nextInt(5) gives 0 to 4, so each tick adds 5 to 9 percent; after a 0.5 s delay
                // it ticks every second, for example 0, 7, 13, 22.
                mProgress = mProgress + random.nextInt(5) + 5;

                // Once the sum reaches 90 the timer cancels itself, so it never shows 90 or more
                // and leaves that range to real progress.
                if (mProgress < 90) {
                    progressDialog.setProgress(mProgress);

                } else {
                    timer.cancel();
                }

            }
        }, 500, 1000);


        // The server path is appended to a fixed file host, and FileCallback saves the download
        // under a fixed file name in its default folder.
        OkGo.<File>get("https://files.laundry.example/" + url)//
                .execute(new FileCallback("xiyijiang.apk") {  //文件下载时，可以指定下载的文件目录和文件名

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Installation is launched before the dialog closes; here the timer
                        // reference is only cleared, because downloadProgress does the cancelling.
                        installApp(response.body());
                        progressDialog.dismiss();
                        timer = null;
                        mProgress = 0;
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // Stops the fake progress, clears state and offers a retry that goes back
                        // through showDownloadDialog, which restarts the timer and the download
                        // with the same path.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        mProgress = 0;
                        progressDialog.dismiss();
                        new AlertDialog.Builder(context)
                                .setTitle("下载失败")
                                .setCancelable(false)
                                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        showDownloadDialog(url);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        OkLogger.i(progress.toString());
                        // The first real progress report stops the fake timer.
                        timer.cancel();
                        timer.cancel();
                        // The bar only moves forward: a real fraction of 0.05 (5 percent) is
                        // ignored while the fake value is 13.
                        if (progress.fraction * 100 > mProgress) {
                            progressDialog.setProgress((int) (progress.fraction * 100));
                        }
                    }
                });
    }


    private void installApp(File file) {
        // Does nothing if the downloaded file is missing.
        if (!file.exists()) return;
        Intent i = new Intent(Intent.ACTION_VIEW);
        // From Android 7.0 a file URI cannot be passed to another app, so the package is shared
        // through the app's FileProvider authority with temporary read permission; older versions
        // pass the file URI directly and add NEW_TASK so a non-Activity context can start the
        // installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判读版本是否在7.0以上
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri apkUri = FileProvider.getUriForFile(context, "com.xiyijiang.app.fileProvider", file);//在AndroidManifest中的android:authorities值
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//解决不能打开安装的Activity
        }
        context.startActivity(i);

    }

}
