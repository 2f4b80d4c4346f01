/*
 * Collects a handwritten signature in forced landscape, turns it into a time-stamped JPEG of
 * roughly 32 KB or less and uploads it to Alibaba OSS, then returns to the caller with a result.
 * The clothes item from the "clothes" extra, of either supported type, is handed back unchanged in
 * the result Intent together with the "isGuaiPai" flag. Submit runs addJpgSignatureToGallery,
 * which goes through saveBitmapToJPG and addTimeFlag and sets mPhoto, then updateImg, which
 * uploads mPhoto. The progress dialog is shown on submit and dismissed on every exit path of
 * saving and uploading. The "no signature" button returns RESULT_OK without a "signImg" entry.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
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
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.ConsolidationClothes;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.signatures.SignaturePad;
import com.lzy.okgo.utils.OkLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电子签名
 */
public class SignaturesActivity extends Activity implements View.OnClickListener {

    private SignaturePad signatures;
    private TextView    tv_reset;
    private TextView    tv_submit;
    private ImageView   iv_back;
    private TextView    tv_no_signatures;
    private TextView    tv_hint;
    /**
     * Read from the "isGuaiPai" extra, defaulting to false, and passed back to the caller
     * unchanged.
     */
    private boolean     isGuaiPai;
    /**
     * At most one of mClothes and listBean is set, depending on the runtime type of the "clothes"
     * extra. Both stay null if that extra is missing or of another type, and then the result
     * carries no "clothes" entry.
     */
    private ClothesBean mClothes;
    /**
     * Set by addJpgSignatureToGallery on each submit and read right after by updateImg, so it
     * always names the most recently saved signature file.
     */
    private File        mPhoto;
    /**
     * Horizontal 0–100 dialog driven by the OSS progress callback; built once in initData and
     * reset to 0 on each submit.
     */
    private ProgressDialog       progressDialog;
    private ConsolidationClothes.ListBean listBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signatures);

        // Views must be looked up first, because initEvent attaches listeners to them.
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        Object obj = getIntent().getSerializableExtra("clothes");
        if (obj instanceof ClothesBean) {
            mClothes = ((ClothesBean) obj);
        } else if (obj instanceof ConsolidationClothes.ListBean) {
            listBean = ((ConsolidationClothes.ListBean) obj);
        }
        isGuaiPai = getIntent().getBooleanExtra("isGuaiPai", false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        // Because setCancelable(false) is called last, the dialog stays up until the code
        // dismisses it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //设置进度条风格：STYLE_HORIZONTAL(水平)  STYLE_SPINNER(圆形)
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
    }

    private void initEvent() {
        tv_reset.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_no_signatures.setOnClickListener(this);
        // The pad reports signing state here: the hint hides as soon as a stroke starts, and
        // reset/submit are enabled only while a signature exists, matching their disabled start
        // state in initView.
        signatures.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                if (tv_hint.getVisibility() == View.VISIBLE) {
                    tv_hint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSigned() {
                tv_reset.setEnabled(true);
                tv_submit.setEnabled(true);
                tv_reset.setTextColor(getResources().getColor(R.color.btn_bg_ok));
                tv_submit.setBackgroundColor(getResources().getColor(R.color.btn_bg_ok));
                Drawable drawable = getResources().getDrawable(R.mipmap.reset_ok);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_reset.setCompoundDrawables(null, drawable, null, null);
            }

            @Override
            public void onClear() {
                tv_reset.setEnabled(false);
                tv_submit.setEnabled(false);
                tv_reset.setTextColor(getResources().getColor(R.color.grey_btn_stroke_color_normal));
                tv_reset.setCompoundDrawables(null, getResources().getDrawable(R.mipmap.reset_no), null, null);
                tv_submit.setBackgroundColor(getResources().getColor(R.color.sign_bg));
                Drawable drawable = getResources().getDrawable(R.mipmap.reset_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_reset.setCompoundDrawables(null, drawable, null, null);
            }
        });
    }

    private void initView() {
        signatures       = ((SignaturePad) findViewById(R.id.signatures));
        tv_reset         = ((TextView) findViewById(R.id.tv_reset));
        tv_submit        = ((TextView) findViewById(R.id.tv_submit));
        iv_back          = (ImageView) findViewById(R.id.iv_back);
        tv_no_signatures = ((TextView) findViewById(R.id.tv_no_signatures));
        tv_hint          = ((TextView) findViewById(R.id.tv_hint));
        tv_reset.setEnabled(false);
        tv_submit.setEnabled(false);
    }

    @Override
    protected void onResume() {
        // The pad is only used in landscape; the orientation is requested again on each resume if
        // it has changed.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                // Reset clears the pad and brings the hint back; the buttons are switched back by
                // the pad's onClear callback.
                signatures.clear();
                if (tv_hint.getVisibility() == View.GONE) {
                    tv_hint.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_submit:
                progressDialog.setProgress(0);
                progressDialog.show();
                Bitmap signatureBitmap = signatures.getSignatureBitmap();
                // The upload runs only once the JPEG is written to mPhoto; if writing fails, the
                // dialog already shown is dismissed here.
                if (addJpgSignatureToGallery(signatureBitmap)) {
                    updateImg(mPhoto);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "保存失败,请重新保存", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_no_signatures:
                // The original Intent is reused as the result, so the caller's extras come back
                // together with the re-put "clothes" and, only when true, "isGuaiPai".
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                if (mClothes != null) {
                    bundle.putSerializable("clothes", mClothes);
                } else if (listBean != null) {
                    bundle.putSerializable("clothes", listBean);
                }
                if (isGuaiPai) {
                    bundle.putBoolean("isGuaiPai", isGuaiPai);
                }
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    //将图片以二进制形式上传
    private void updateImg(File file) {
        // Either a missing file or an unreadable one ends the submit with the same toast and a
        // dismissed dialog.
        if (file == null){
            progressDialog.dismiss();
            Toast.makeText(this,"图片不存在，请重试！",Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] uploadData = FileUtils.readFile(file);
        if (uploadData==null){
            progressDialog.dismiss();
            Toast.makeText(this,"图片不存在，请重试！",Toast.LENGTH_SHORT).show();
            return;
        }
        // The object key is the local file name, so each upload gets a distinct key from the
        // merchant id and the millisecond timestamp.
        final PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), uploadData);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Computed in long arithmetic before the cast, so large sizes do not overflow; for
                // example, 512 of 2048 bytes sent gives 25.
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);
            }
        });
        OSS oss = GApp.getgApp().getOss();
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "上传图片成功UploadSuccess");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Empties the signature folder, which also removes the file just uploaded.
                CacheUtils.deleteFilesByDirectory(FileUtils.getSignature());
                // File.getName() holds no separator, so lastIndexOf returns -1, num becomes 0 and
                // the whole file name is used as the picture value.
                int num = file.getName().lastIndexOf("/") + 1;
                String myimgUrl = file.getName().substring(num);
                List<FlawImgBwan> pickImg = new ArrayList<>();
                FlawImgBwan flawImgBwan = new FlawImgBwan();
                flawImgBwan.setPic(myimgUrl);
                pickImg.add(flawImgBwan);
                OkLogger.i("======== ------ "+flawImgBwan.getImg());
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                if (mClothes != null) {
                    bundle.putSerializable("clothes", mClothes);
                } else if (listBean != null) {
                    bundle.putSerializable("clothes", listBean);
                }
                bundle.putBoolean("isGuaiPai", isGuaiPai);
                // The caller receives a one-element list of FlawImgBwan under "signImg", alongside
                // the same "clothes" and "isGuaiPai" entries as the no-signature path.
                bundle.putSerializable("signImg", (Serializable) pickImg);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String errMsg = "";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    errMsg = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    // If both exceptions are present, the service exception's text replaces the
                    // client one in the shown message.
                    errMsg = serviceException.toString();
                }

                // The OSS client calls back on its own worker thread, so the bubble and the dialog
                // are handled on the UI thread.
                final String message = errMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LemonBubble.showError(SignaturesActivity.this, message, new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                            }
                        });
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }


    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The name has no extension and is built as "Signature_" + stored merchantId (empty
            // string if none) + current milliseconds, inside the signature folder.
            mPhoto = new File(FileUtils.getSignature().getAbsolutePath(), "Signature_" + SPUtils.get(getApplicationContext(), "merchantId", "") + System.currentTimeMillis());
            saveBitmapToJPG(signature, mPhoto);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        int w     = bitmap.getWidth();
        int h     = bitmap.getHeight();
        // The new bitmap is painted white before the signature is drawn, so transparent areas of
        // the pad's bitmap come out white rather than black.
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawColor(Color.WHITE);
        mCanvas.drawBitmap(bitmap, 0, 0, null);

        newBitmap = addTimeFlag(newBitmap);
        OutputStream stream = new FileOutputStream(photo);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means the loop only runs at 33 × 1024 = 33,792 bytes or more. The
        // qualities tried are 100, 100 again, 90, 80 and so on down to 20, after which it stops
        // even if the image is still larger.
        while (baos.toByteArray().length / 1024 > 32) { //循环判断如果压缩后图片是否大于32kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            if (options <= 20) {
                break;
            }
            options -= 10;//每次都减少10
        }
        try {
            // Only the final compressed bytes are written; both streams are closed even if the
            // write throws.
            stream.write(baos.toByteArray());
        } finally {
            baos.close();
            stream.close();
        }
    }

    private void scanMediaFile(File photo) {
        Intent  mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri     contentUri      = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private Bitmap addTimeFlag(Bitmap src) {
        int  w         = src.getWidth();
        int  h         = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);
        Paint textPaint  = new Paint();

        SimpleDateFormat sdf       = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String           timeFlag  = sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(getResources().getColor(R.color.red));
        // Text size scales with width; for example, a 1200-pixel-wide bitmap gives 40-pixel text.
        textPaint.setTextSize(w / 30);

        // Drawn from the left edge with its baseline at one tenth of the height; for example, 60
        // pixels down on a 600-pixel-high bitmap.
        mCanvas.drawText(timeFlag, 0, h * 1.5f / 15, textPaint);
        mCanvas.save();
        mCanvas.restore();
        return newBitmap;
    }

}
