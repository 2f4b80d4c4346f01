/*
 * Lets the user pick one local photo, compress it, upload it to Alibaba OSS, and then register the
 * uploaded photo's URL with the server as the user's photo before handing that URL back to the
 * caller. initUI reads userId, wires the submit button and checks the camera and storage
 * permissions; once both are held choicePhotoWrapper is called, and the result under request code
 * 33 feeds showLocalPhoto, which writes the compressed JPEG into mFileTemp and previews it. Submit
 * runs showuploadDialog, then ossUploadImg, then updateImg on OSS success, then removeData, which
 * sets RESULT_OK with the URL and closes the screen. fileNameTemp is shared state: it is both the
 * OSS object key and the tail of the photo URL, so it must not change between picking and the
 * server update. finish is overridden to ask for confirmation while a non-empty mFileTemp exists,
 * so paths that must close unconditionally call super.finish().
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements the EasyPermissions callbacks so that grant and deny results forwarded from
 * onRequestPermissionsResult land in onPermissionsGranted and onPermissionsDenied.
 */
public class LocalPhotoProfilePicActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Both permissions are requested together; onPermissionsGranted treats the grant as complete
     * only when two permissions come back, matching this array's length.
     */
    private String[] cameraPerssiom = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ImageView blackBgImage, picImageView;
    private TextView submit;
    /**
     * mPb is the spinner shown around showLocalPhoto; progressDialog is created anew for each
     * upload and is later read by the OSS progress callback and by the error and success handlers.
     */
    private ProgressDialog mPb, progressDialog;
    /**
     * The compressed JPEG to upload; whether it is non-null and non-empty decides both whether
     * submit uploads and whether finish asks for confirmation.
     */
    private File mFileTemp;
    /**
     * Built in showLocalPhoto and reused unchanged as the OSS object key in ossUploadImg and as
     * the URL suffix in updateImg and removeData; each new pick replaces it.
     */
    private String fileNameTemp;
    /**
     * Read from the "userId" intent extra and sent as the userId parameter of the server update;
     * it is null if the caller set no such extra.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        userId = getIntent().getStringExtra("userId");
        submit = findViewById(R.id.submit);
        blackBgImage = findViewById(R.id.view);
        picImageView = findViewById(R.id.picImageView);
        // mPb must exist before any picker result reaches onActivityResult, which shows it without
        // a null check.
        initProgressDialog();
        initEvent();
    }

    private void initProgressDialog() {
        // Reuses an existing mPb instead of creating a second dialog; setCancelable(false) keeps
        // the back key from dismissing it.
        if (mPb == null) {
            mPb = new ProgressDialog(this);
        }
        mPb.setMessage("正在处理....");
        mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPb.setCancelable(false);
    }

    private void initEvent() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mFileTemp is set as soon as a photo is picked but stays empty until compression
                // has written it, so only a non-empty file is submitted.
                if (mFileTemp != null && mFileTemp.length() > 0) {
                    showuploadDialog();
                } else {
                    Toast.makeText(LocalPhotoProfilePicActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Without both permissions, the explanation and system request are shown and the flow
        // continues in the permission callbacks; with them, the picker step starts at once.
        if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
            requestEasyPermissions();
        } else {
            choicePhotoWrapper(this);
        }
    }

    private void requestEasyPermissions() {
        // The rationale dialog is shown before the system request; request code 1 is not checked
        // by any callback here.
        ToolsUtils.showTopDialog(this, "使用【相机、存储】权限说明：", "为了实现用户头像等功能，需要访问您的【相机、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用摄像头、存储和录音权限，以便使用订单拍照上传", 1, cameraPerssiom);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // EasyPermissions splits the results into granted and denied lists and calls
        // onPermissionsGranted and/or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // perms holds only the permissions just granted. For example, camera granted and storage
        // refused gives a size of 1, so the screen closes through super.finish(), bypassing the
        // confirmation override.
        if (perms.size() != 2) {
            super.finish();
        } else {
            choicePhotoWrapper(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A "don't ask again" refusal opens the app settings dialog, whose return is handled in
        // onActivityResult; otherwise the screen closes if either permission is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                super.finish();
            }
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void initData() {
        setToolBarTitle("选择图片");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_head_photo;
    }

    @Override
    protected void onDestroy() {
        // Clears every file in the icon directory, which holds both mFileTemp and Luban's
        // compressed outputs.
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen re-checks both permissions: the screen closes
        // if either is still missing, and the photo picker opens once both are held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            OkLogger.i("获取到权限");
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                    super.finish();
                } else {
                    choicePhotoWrapper(this);
                }
            }
        } else if (requestCode == 33) {
            // A cancelled pick or an empty list closes the screen through the finish override,
            // which closes directly unless a non-empty mFileTemp from an earlier pick exists.
            if (resultCode == RESULT_OK) {
                List<String> photos = data.getStringArrayListExtra("EXTRA_SELECTED_PHOTOS");
                if (photos.size() > 0) {
                    // Only the first selected path is used; the background is hidden here and
                    // shown again by the compression listener once a preview is ready.
                    blackBgImage.setVisibility(View.GONE);
                    mPb.show();
                    // showLocalPhoto returns as soon as compression is launched, and its result
                    // arrives later in the OnCompressListener.
                    showLocalPhoto(photos.get(0));
                    mPb.dismiss();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private void showLocalPhoto(String path) {
        // Name is "xyj_" plus the stored merchantId (default "") plus the current milliseconds
        // plus ".jpg"; for example, merchantId "m7" at 1234 ms gives xyj_m71234.jpg.
        fileNameTemp = "xyj_" + SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
        // Created in the icon directory, the same one Luban writes to and that onDestroy and
        // removeData wipe. If createNewFile fails, the method returns before compressing, leaving
        // mFileTemp set but empty, so submit still refuses it.
        mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);
        if (!mFileTemp.exists()) {
            try {
                mFileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        Luban.with(this)
                .load(path)
                //最小压缩门槛-K
                .ignoreBy(128)
                .setFocusAlpha(false)
                //指定输出目录
                .setTargetDir(FileUtils.getIconDir().getAbsolutePath())
                //跳过空路径和 gif
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {

                        // The Luban output is decoded and re-encoded into mFileTemp rather than
                        // used directly, so the upload always reads mFileTemp; a null or empty
                        // output leaves mFileTemp empty.
                        if (null != file && file.length() > 0) {
                            BufferedOutputStream bos = null;
                            Bitmap bm = null;
                            try {
                                try {
                                    bm = BitmapFactory
                                            .decodeFile(file.getAbsolutePath());
                                } catch (OutOfMemoryError e) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    bm = BitmapFactory
                                            .decodeFile(file.getAbsolutePath(), options);
                                }
                                // An undecodable file yields a null bitmap, which leaves mFileTemp
                                // empty and the preview hidden.
                                if (null != bm) {
                                    //设置成100，不进行二次压缩 否则会压缩2次
                                    bos = new BufferedOutputStream(
                                            new FileOutputStream(mFileTemp));
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100,
                                            bos);
                                    blackBgImage.setVisibility(View.VISIBLE);
                                    picImageView.setVisibility(View.VISIBLE);
                                    Uri uri = Uri.parse("file://" + mFileTemp.getAbsolutePath());
                                    Picasso.with(LocalPhotoProfilePicActivity.this).load(uri).into(picImageView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is flushed and closed before the bitmap is recycled,
                                // on both the success path and the exception path.
                                try {
                                    if (null != bos) {
                                        bos.flush();
                                        bos.close();
                                    }
                                    if (null != bm) {
                                        bm.recycle();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Dismisses an upload dialog if one is showing, then reports the
                        // compression error text to the user.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogUtils.showMessageDialog(LocalPhotoProfilePicActivity.this, R.mipmap.img_error, "图片压缩失败", e.getMessage(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }).launch();
    }

    private void showuploadDialog() {
        // A fresh dialog is built for each upload; its maximum of 100 matches the percentage
        // computed in onProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Uploads mFileTemp, which the submit handler has already checked to be non-empty.
        ossUploadImg(mFileTemp);
    }

    private void updateImg() {
        String url = "https://api.service.example/xyjacc/soa/appApi/updateUserPhoto";
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.<LzyResponse<ShopBean>>post(url).tag(this);
        // photoUrl is built from the same fileNameTemp that served as the OSS key, so the server
        // receives the address of the object just uploaded; pMid comes from SPUtils with a default
        // of "", and type is fixed at 1.
        postRequest.params("userId", userId)
                .params("pMid", (String) SPUtils.get(this, "pMid", ""))
                .params("type", 1)
                .params("photoUrl", "https://demo-bucket.oss.example/" + fileNameTemp);
        // DialogCallback is given the loading text "更新用户头像中..." for the duration of the request.
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "更新用户头像中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                // removeData runs only after the success bubble has hidden, so the result is
                // returned and the screen closes after the user has seen the confirmation.
                LemonBubble.showRightAutoHide(LocalPhotoProfilePicActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView pView, LemonBubbleInfo pInfo) {
                        removeData();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                // Closes the upload dialog and shows the error text that HttpExceptionUtils
                // extracts from the response.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(LocalPhotoProfilePicActivity.this, R.mipmap.img_error, "更新用户头像失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void ossUploadImg(File file) {
        // The file's contents, read by FileUtils.readFile, are uploaded under the object key
        // fileNameTemp.
        PutObjectRequest put = new PutObjectRequest("demo-bucket", fileNameTemp, FileUtils.readFile(file));
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplying before dividing keeps the integer percentage precise: 51200 of
                // 204800 bytes gives 100*51200/204800 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);

            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The server update follows only a successful upload, and relies on fileNameTemp
                // still holding the uploaded key.
                updateImg();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String info = "";
                // When both exceptions are present, the service exception's text wins because it
                // is assigned last; when neither is present, the message stays empty.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                // The OSS client calls back on its own worker thread, so the dialogs are handled on
                // the UI thread.
                final String message = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogUtils.showMessageDialog(LocalPhotoProfilePicActivity.this, R.mipmap.img_error, "图片上传失败", message, "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    private void removeData() {
        // Wiping the icon directory deletes mFileTemp, so the file no longer exists for the finish
        // check; the URL is returned under "userProfilcPicPath", and super.finish() closes the
        // screen without asking.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        //删除缓存图片
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("userProfilcPicPath", "https://demo-bucket.oss.example/" + fileNameTemp);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void finish() {
        OkLogger.i("---------->finish");
        // While a non-empty photo is ready, back presses and plain finish() calls show a
        // confirmation instead of closing; code that must close unconditionally calls
        // super.finish().
        if (null != mFileTemp && mFileTemp.exists() && mFileTemp.length() > 0) {
            hintBack();
        } else {
            super.finish();
        }
    }

    private void hintBack() {
        // determine only dismisses the dialog and keeps the screen open; cancel dismisses it and
        // closes through the qualified super.finish(), so the override does not show the dialog
        // again.
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "您要放弃提交照片", "", "确认放弃", "继续拍照", true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
                LocalPhotoProfilePicActivity.super.finish();
            }
        });
    }

}
