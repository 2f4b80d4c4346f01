/*
 * Captures a profile photo with the rear camera, shows it, and uploads it as a user's profile
 * picture. initUI wires the views and callbacks; the camera opens when the preview surface is
 * created or when both permissions are granted. The shutter button takes a JPEG that
 * showPhotoDataArray rotates, may crop, saves under the icon directory and recompresses with Luban
 * before previewing it. Submitting uploads that file to OSS under its generated name, then posts
 * the same name as a URL to the user-photo endpoint; on success the URL goes back to the caller
 * and the activity closes. mEasyCamera, mCameraActions and previewIsRunning are shared by the
 * surface callbacks, the permission callbacks and releaseCamera.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.BitmapUtil;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.CameraUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.easycamera.DefaultEasyCamera;
import com.gallerel.xiyijiang.utils.easycamera.EasyCamera;
import com.gallerel.xiyijiang.utils.easycamera.OverCameraView;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.lzy.okgo.OkGo;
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
 * 用户头像拍照
 */
public class CameraProfilePicActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener,View.OnTouchListener  {

    /**
     * Guards both start paths (surfaceCreated and onPermissionsGranted) so startPreview runs once
     * per opened camera; releaseCamera resets it to false.
     */
    private boolean previewIsRunning = false;
    private ImageView playImageView;
    /**
     * Both entries must be granted: onPermissionsGranted only keeps the activity open when the
     * granted list has exactly two items, the length of this array.
     */
    private String[] cameraPerssiom = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};//摄像头
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private TextView submit;
    private ImageView picImageView;
    private MediaPlayer shootMP;
    /**
     * Set only after a shot has been processed; submit refuses to upload while it is null, and
     * finish asks for confirmation when it points at a non-empty file.
     */
    private File mFileTemp;
    private ProgressDialog mPb;
    /**
     * fileNameTemp is both the local file name and the OSS object key, and it is appended to the
     * photo URL sent to the server and returned to the caller.
     */
    private String fileNameTemp,userId;
    /**
     * 9/16 = 0.5625, so dividing a width by it gives height = width × 16 / 9, e.g. 1080 → 1920.
     */
    private float photoProportion = ((float) 9) / 16;
    /**
     * Obtained from startPreview and needed by the shutter button; it is null before the preview
     * starts and after releaseCamera.
     */
    EasyCamera.CameraActions mCameraActions;
    private EasyCamera mEasyCamera;//使用框架拍照
    private OverCameraView mOverCameraView;
    private ImageView blackBgImage;
    private RelativeLayout rl_root;
    /**
     * Upload progress dialog, recreated on every submit; the compression, upload and update error
     * paths and removeData dismiss it if showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Does nothing on completion; it exists only because the overlay's focus call takes a
     * callback.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean b, Camera camera) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        // Forwarded unchanged as the userId parameter of the photo update request.
        userId = getIntent().getStringExtra("userId");
        rl_root = findViewById(R.id.rl_root);
        submit = findViewById(R.id.submit);
        surfaceView = findViewById(R.id.mSurfaceView);
        // Touches on the preview go to onTouch, which refocuses at the touch point.
        surfaceView.setOnTouchListener(this);

        mOverCameraView = findViewById(R.id.mOverCameraView);
        playImageView = findViewById(R.id.img_play);
        blackBgImage = findViewById(R.id.view);
        surfaceHolder = surfaceView.getHolder();
        picImageView = findViewById(R.id.picImageView);
        // Must run before initEvent, because the shutter click handler shows mPb.
        initProgressDialog();
        initEvent();
    }

    private void initProgressDialog() {
        // Reuses an existing dialog; the spinner is not cancelable so the user can't dismiss it
        // while a capture is being processed.
        if (mPb == null)
            mPb = new ProgressDialog(this);
        mPb.setMessage("正在处理....");
        mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPb.setCancelable(false);
    }

    private void initEvent(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads only after a photo has been saved; otherwise a toast asks for at least
                // one shot.
                if (mFileTemp != null){
                    showuploadDialog();
                }else {
                    Toast.makeText(CameraProfilePicActivity.this, "至少拍摄一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

         playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkLogger.i("--点击事件拍照");
                // Null until the preview has started (or after the surface was destroyed), so a
                // tap before that only shows a failure toast.
                if (mCameraActions == null) {
                    Toast.makeText(CameraProfilePicActivity.this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner and black cover stay up until the JPEG callback runs; that callback
                // hides the cover and dismisses the spinner.
                mPb.show();
                blackBgImage.setVisibility(View.VISIBLE);
                EasyCamera.PictureCallback mPictureCallback = new EasyCamera.PictureCallback(){
                    @Override
                    public void onPictureTaken(byte[] data, EasyCamera.CameraActions actions) {
                        blackBgImage.setVisibility(View.GONE);
                        OkLogger.i("--停止预览");
                        // Stopping the preview freezes the camera while the shot is shown;
                        // previewIsRunning is not changed here.
                        mEasyCamera.stopPreview();
                        shootSound();// 播放拍照音响
                        showPhotoDataArray(data);
                        // Hiding the shutter button and focus overlay leaves the captured image
                        // view as the visible content.
                        playImageView.setVisibility(View.GONE);
                        mOverCameraView.setVisibility(View.GONE);
                        mPb.dismiss();
                    }
                };
                // Only a JPEG callback is registered, so the data handed to showPhotoDataArray is
                // JPEG bytes.
                mCameraActions.takePicture(EasyCamera.Callbacks.create().withJpegCallback(mPictureCallback));
            }
        });



        // Camera lifetime follows the surface: created opens and previews, destroyed releases.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clears mEasyCamera and mCameraActions so a later surfaceCreated reopens the
                // camera from scratch.
                releaseCamera();
            }

            //surfaceView显示之后回调的方法，在该方法中开始预览
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mEasyCamera == null) {
                    // Index 0 is the rear camera; parameters are applied once, only when the
                    // camera is newly opened.
                    mEasyCamera = DefaultEasyCamera.open(0);
                    final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    mEasyCamera.alignCameraAndDisplayOrientation(manager);
                    initParameters(mEasyCamera.getRawCamera());
                }

                // If startPreview throws, previewIsRunning stays false and the focus rectangle is
                // not set.
                if (!previewIsRunning && mEasyCamera != null) {
                    try {
                        //调用EasyCamera的方法传入SurfaceHolder，开启预览
                        mCameraActions = mEasyCamera.startPreview(holder);
                        previewIsRunning = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The initial focus point is the centre of the resized preview: for a
                    // 1080-pixel-wide screen, w = 540 and h = 1920 / 2 = 960.
                    int surfViewWidth = getResources().getDisplayMetrics().widthPixels;
                    int w = surfViewWidth/2;
                    int h= ((Float)(surfViewWidth / photoProportion)).intValue()/2;
                    mOverCameraView.setTouchFoucusRect(mEasyCamera, autoFocusCallback, w, h);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

        // Without both permissions the camera is opened later from onPermissionsGranted instead of
        // only from surfaceCreated.
        if(!EasyPermissions.hasPermissions(CameraProfilePicActivity.this, cameraPerssiom)) {
            requestEasyPermissions();
        }
    }

    //设置预览与解析的宽高
    private void initParameters(Camera mCamera) {
        // Any failure here is printed and swallowed, leaving the camera on whatever parameters it
        // already had.
        try {
            int surfViewWidth = getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = surfViewWidth;
            // Sizes the preview view to full screen width and a 9:16 shape, e.g. 1080 × 1920.
            lp.height = ((Float)(surfViewWidth / photoProportion)).intValue();
            surfaceView.setLayoutParams(lp);

            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setPreviewFormat(ImageFormat.NV21); // 设置预览格式
            // Preview and picture sizes come from CameraUtil's choice among the supported lists; a
            // null preview size leaves the camera's current one.
            Camera.Size previewSize = CameraUtil.getPreviewSize(mParameters.getSupportedPreviewSizes());
            Camera.Size pictrueSize = CameraUtil.getPictureSize(mParameters.getSupportedPictureSizes());
            if (previewSize != null) {
                mParameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            if (pictrueSize != null) {
                mParameters.setPictureSize(pictrueSize.width, pictrueSize.height);
            } else {
                // Falls back to 1920 × 1080 when no picture size was chosen.
                mParameters.setPictureSize(1920, 1080);
            }
            mCamera.setParameters(mParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 拍照声音
    public void shootSound() {
        // The click sound plays only when the notification stream volume is not zero.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            // The player is created once and reused for later shots; onDestroy releases it.
            if (shootMP == null) {
                shootMP = MediaPlayer.create(this,
                        Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            // MediaPlayer.create returns null when the sound can't be loaded, in which case no
            // sound plays.
            if (shootMP != null)
                shootMP.start();
        }

    }

    //图片处理
    private void showPhotoDataArray(byte[] data) {
        // Decodes, rotates, optionally crops, writes the image to a new file, then compresses it
        // with Luban; the displayed preview is set only in Luban's success callback.
        Bitmap bitmap = null;
        try {
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Rotated by 90, as passed to BitmapUtil.adjustPhotoRotation, before the shape
                // comparison.
                bitmap = BitmapUtil.adjustPhotoRotation(bitmap, 90);
                int rl_rootWidth = rl_root.getWidth();
                int rl_rootHeigth = rl_root.getHeight();
                // The same helper is applied to the root view's and the bitmap's width and height,
                // and its string result is parsed to float for the comparison below.
                float rl_rootBili = Float.valueOf(AmountUtils.txfloat(rl_rootWidth , rl_rootHeigth));
                int bmWidth = bitmap.getWidth();
                int bmHeight = bitmap.getHeight();
                float bmWH = Float.valueOf(AmountUtils.txfloat(bmWidth , bmHeight));
                //判断图片比例是否超出背景比例
                if (rl_rootBili > bmWH){
                    int heig = (int)(bmWidth/rl_rootBili);
                    Bitmap temBmap  = BitmapUtil.cropBitmap(bitmap,heig);
                    if (temBmap != null){
                        bitmap = temBmap;
                    }
                }
                // Name is "xyj_" plus the stored merchantId (empty string if none) plus the
                // current milliseconds, e.g. merchantId "12" gives xyj_12<millis>.jpg.
                fileNameTemp = "xyj_" + SPUtils.get(CameraProfilePicActivity.this,"merchantId","") + System.currentTimeMillis() + ".jpg";
                mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);
                if (!mFileTemp.exists())
                    mFileTemp.createNewFile();

                if(bitmap != null){
                    // The bitmap is first written to mFileTemp, and Luban then reads that file.
                    BitmapUtil.compressImage(bitmap, mFileTemp.getAbsolutePath());
                    // ignoreBy(128) leaves files under 128 KB uncompressed; output goes to the
                    // same icon directory, which onDestroy and removeData empty.
                    Luban.with(this).load(mFileTemp).ignoreBy(128).setFocusAlpha(false).setTargetDir(FileUtils.getIconDir().getAbsolutePath()).filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIF files are excluded from compression.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // An empty or missing output file leaves the preview hidden and
                            // mFileTemp holding the pre-Luban image.
                            if (file != null && file.length() > 0) {
                                blackBgImage.setVisibility(View.VISIBLE);
                                picImageView.setVisibility(View.VISIBLE);
                                Bitmap bm = null;
                                BufferedOutputStream bos = null;
                                try {
                                    try {
                                        // On OutOfMemoryError the file is decoded again with
                                        // inSampleSize 4, a quarter of the width and height, so
                                        // 1/16 of the pixels.
                                        bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    } catch (OutOfMemoryError e) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 4;
                                        bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    }
                                    // Overwrites mFileTemp with the Luban result at JPEG quality
                                    // 100, so the later upload reads this version.
                                    bos = new BufferedOutputStream(new FileOutputStream(mFileTemp));
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    blackBgImage.setVisibility(View.VISIBLE);
                                    picImageView.setVisibility(View.VISIBLE);
                                    // Picasso loads from the file URI, so the bitmap can be
                                    // recycled in the finally block after being written.
                                    Uri uri = Uri.parse("file://"+mFileTemp.getAbsolutePath());
                                    Picasso.with(CameraProfilePicActivity.this).load(uri).into(picImageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (bos != null) {
                                            bos.flush();
                                            bos.close();
                                        }
                                        if (bm != null) {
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
                            // progressDialog is the upload dialog; the capture spinner mPb was
                            // already dismissed by the picture callback.
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            DialogUtils.showMessageDialog(CameraProfilePicActivity.this, R.mipmap.img_error, "图片压缩失败", e.getMessage(),
                                    "关闭", new DialogUtils.MyDialogInterface() {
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
                }else{
                    Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }


        }catch (Exception e){
            // Any failure here, including an IOException from createNewFile, is printed and the
            // user sees no message.
            e.printStackTrace();
        }finally {
            try {
                // With no decoded bitmap this call throws on null, and the catch absorbs it.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /*打开摄像头权限设置框*/
    private void requestEasyPermissions(){
        // Shows the explanation banner first, then the system request with request code 1; results
        // return through onRequestPermissionsResult.
        ToolsUtils.showTopDialog(this,"使用【相机、存储】权限说明：","为了实现用户头像拍照等功能，需要访问您的【相机、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用摄像头、存储和录音权限，以便使用订单拍照上传", 1, cameraPerssiom);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode+":"+grantResults.length);
        //将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode+":"+perms.size());
        // Anything other than both permissions closes the activity through super.finish, skipping
        // the unsaved-photo prompt.
        if(perms.size() != 2) {
            super.finish();
        } else {
            //开启摄像头 （参数： 0代表后置摄像头，1代表前置摄像头）
            if (mEasyCamera == null) {
                // Covers the case where surfaceCreated ran before permission was granted and left
                // no started preview.
                mEasyCamera = DefaultEasyCamera.open(0);
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                mEasyCamera.alignCameraAndDisplayOrientation(manager);
            }
            if (!previewIsRunning&&mEasyCamera != null) {
                try {
                    // Unlike surfaceCreated, this path applies the parameters on every start, not
                    // only after a fresh open.
                    initParameters(mEasyCamera.getRawCamera());
                    mCameraActions = mEasyCamera.startPreview(surfaceHolder);
                    previewIsRunning = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
       // Permanently denied permissions lead to the system settings screen, whose return lands in
       // onActivityResult.
       if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
           new AppSettingsDialog.Builder(this)
                   .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                   .setTitle("必需权限")
                   .build().show();
       }else {
           // Closes only if some permission is still missing; if the rest were granted earlier the
           // screen stays open.
           if(!EasyPermissions.hasPermissions(CameraProfilePicActivity.this, cameraPerssiom)) {
               super.finish();
           }
       }
        OkLogger.i("onPermissionsDenied:" + requestCode+":"+perms.size());
    }

    @Override
    public void initData() {
        setToolBarTitle("拍照");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_head_camera;
    }


    /**
     * Safe to call repeatedly: after the first call mEasyCamera is null and nothing happens.
     */
    private void releaseCamera() {
        if (mEasyCamera != null) {
            mEasyCamera.stopPreview();
            mEasyCamera.release();
            mEasyCamera = null;
            mCameraActions = null;
            previewIsRunning = false;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        if (shootMP != null) {
            shootMP.release();
            shootMP = null;
        }
        // Deletes every file in the icon directory, including any captured photo that was not
        // submitted.
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //权限回调
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Back from the settings screen, the activity closes if the permissions are still not
            // all granted.
            OkLogger.i("获取到权限");
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
               if(!EasyPermissions.hasPermissions(CameraProfilePicActivity.this, cameraPerssiom)) {
                   super.finish();
               }
            }
        }

    }

    /**
     * Each submit builds a new dialog; ossUploadImg fills in progress from 0 to 100.
     */
    private void showuploadDialog() {
        progressDialog =   new ProgressDialog(this);
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ossUploadImg(mFileTemp);
    }


    //图片地址更新接口
    private void updateImg() {

        // Sends the same file name used as the OSS key, so the server stores a URL pointing at the
        // object just uploaded.
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post("https://api.app-server.example/xyjacc/soa/appApi/updateUserPhoto")
                .tag(this)//
                .params("userId", userId)
                .params("pMid", (String) SPUtils.get(CameraProfilePicActivity.this,"pMid",""))
                .params("type", 1)
                .params("photoUrl", "https://photo-bucket.oss-storage.example/"+fileNameTemp);
        // DialogCallback shows the given message while the request runs.
        request.execute(new DialogCallback<LzyResponse<ShopBean>>(CameraProfilePicActivity.this, "更新用户头像中...") {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<LzyResponse<ShopBean>> response) {
                // The result is returned only after the success bubble has hidden, through
                // removeData.
                LemonBubble.showRightAutoHide(CameraProfilePicActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        removeData();
                    }
                });
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<LzyResponse<ShopBean>> response) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The message shown to the user comes from the HttpErrorException built from the
                // failed response.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(CameraProfilePicActivity.this, R.mipmap.img_error, "更新用户头像失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    //oss文件上传
    private void ossUploadImg(File mFile) {
        // The whole file is read into memory and uploaded as bytes to bucket "wmxyj" under
        // fileNameTemp.
        byte[] data = FileUtils.readFile(mFile);
        PutObjectRequest put = new PutObjectRequest("wmxyj", this.fileNameTemp, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percentage of bytes sent, multiplied before dividing so integer maths keeps
                // precision, e.g. 300 of 1200 → 25.
                int pro = (int) (100*currentSize/totalSize);
                progressDialog.setProgress(pro);
            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only a successful upload triggers the server update; a failure stops at an error
                // dialog.
                updateImg();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // If both exceptions are present, the service exception's text replaces the client
                // one in the message shown.
                String info = "";
                // 请求异常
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
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        DialogUtils.showMessageDialog(CameraProfilePicActivity.this, R.mipmap.img_error, "图片上传失败", message, "关闭", new DialogUtils.MyDialogInterface() {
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


    /**
     * Runs after a successful update: it clears the icon directory, returns the photo URL and
     * closes.
     */
    private void removeData(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("userProfilcPicPath", "https://photo-bucket.oss-storage.example/"+fileNameTemp);
        resultIntent.putExtras(bundle);
        // The caller reads the URL from "userProfilcPicPath".
        setResult(RESULT_OK, resultIntent);
        // Calls the base finish directly, so the overridden finish doesn't ask to discard a photo
        // that was just submitted.
        CameraProfilePicActivity.super.finish();
    }

    @Override
    public void onClick(View v) {

    }


//    重写返回事件 提示用户现在的处理
  @Override
  public void finish() {
      OkLogger.i("---------->finish");
      // Closes at once when no photo is saved or the file is missing or empty; otherwise the user
      // must confirm.
      if (mFileTemp == null || !mFileTemp.exists() || mFileTemp.length() <= 0 ){
          super.finish();
          return;
      }
      hintBack();
  }

    /**
     * determine only dismisses the dialog and keeps the activity open; cancel dismisses and then
     * closes through super.finish.
     */
    private void hintBack() {
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "您要放弃提交照片",  "", "确认放弃", "继续拍照",
                true,new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        CameraProfilePicActivity.super.finish();
                    }
                });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 按下时在触摸点对焦
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Refocuses at the raw touch coordinates within the preview view.
            mOverCameraView.setTouchFoucusRect(mEasyCamera, autoFocusCallback, x, y);
        }
        // Returning false leaves the touch unconsumed, so only ACTION_DOWN events reach this
        // handler.
        return false;
    }
}
