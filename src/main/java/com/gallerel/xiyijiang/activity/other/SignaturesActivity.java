/*
 * Captures a handwritten signature in landscape, saves it as a timestamped JPEG and uploads it,
 * then returns the result to the calling screen. onCreate binds the views, reads the optional
 * 'clothes' extra and registers listeners, and the pad's signing callbacks enable or disable the
 * reset and submit buttons. Submitting runs saveSignature, which records the file in signFile;
 * startUpload then shows a progress dialog and uploadImage sends that file. When the upload
 * response is handled, the launching intent comes back with 'clothes' and a one-element 'signImg'
 * list. The no-signature button returns only 'clothes'.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.i.e;
import com.a.a.j.d;
import com.dialog.hqbubble.b.a;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.ImgUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.FileCleaner;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.widget.signatures.SignaturePad;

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
 *
 */

public class SignaturesActivity extends Activity implements View.OnClickListener {

    private SignaturePad signaturePad;
    private TextView resetButton;
    private TextView submitButton;
    private ImageView backButton;
    private TextView noSignaturesView;
    /**
     * Passed through unchanged from the launching intent to the result; when it is null, no
     * 'clothes' extra is returned.
     */
    private ClothesBean clothes;
    private ProgressDialog progressDialog;
    /**
     * Set by saveSignature and read by the submit branch right afterwards, so it only names a
     * written file after a save that returned true.
     */
    private File signFile;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signatures);
        bindViews();
        readIntent();
        bindListeners();

    }

    private void readIntent() {
        clothes = (ClothesBean) getIntent().getSerializableExtra("clothes");
    }

    private void bindListeners() {
        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noSignaturesView.setOnClickListener(this);
        // These callbacks keep the buttons in step with the pad: enabled and highlighted once
        // something is drawn, disabled and greyed after clearing.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // The hint disappears at the first stroke, and the reset button shows it again.
                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSigned() {
                resetButton.setEnabled(true);
                submitButton.setEnabled(true);
                resetButton.setTextColor(getResources().getColor(R.color.btn_bg_ok));
                submitButton.setBackgroundColor(getResources().getColor(R.color.btn_bg_ok));
                Drawable drawable = getResources().getDrawable(R.mipmap.reset_ok);
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // its minimum size before it is attached.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resetButton.setCompoundDrawables(null, drawable, null, null);

            }

            @Override
            public void onClear() {
                resetButton.setEnabled(false);
                submitButton.setEnabled(false);
                resetButton.setTextColor(getResources().getColor(R.color.grey_btn_stroke_color_normal));

                Drawable drawable0 = getResources().getDrawable(R.mipmap.reset_no);
                resetButton.setCompoundDrawables(null,drawable0,null,null);
                submitButton.setBackgroundColor(getResources().getColor(R.color.sign_bg));
                Drawable drawable = getResources().getDrawable(R.mipmap.reset_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resetButton.setCompoundDrawables(null, drawable, null, null);
            }
        });
    }

    private void bindViews() {
        signaturePad = (SignaturePad) findViewById(R.id.signatures);
        resetButton = (TextView) findViewById(R.id.tv_reset);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        backButton = (ImageView) findViewById(R.id.iv_back);
        noSignaturesView = (TextView) findViewById(R.id.tv_no_signatures);
        hintView = (TextView) findViewById(R.id.tv_hint);
        // Both buttons start disabled and stay so until onSigned fires, so an empty pad cannot be
        // submitted or reset.
        resetButton.setEnabled(false);
        submitButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        int orientation = getRequestedOrientation();

        //判断当前的屏幕方向
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //如果不是横屏 则将屏幕方向改为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                signaturePad.clear();
                if (hintView.getVisibility() == View.GONE) {
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_submit:
                // Saving and uploading happen in sequence; a failed save shows a toast and leaves
                // the screen open for another attempt.
                boolean result = saveSignature(signaturePad.getSignatureBitmap());
                if (result) {
                    startUpload(signFile);
                } else {
                    Toast.makeText(SignaturesActivity.this, "保存失败,请重新保存", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_no_signatures:
                // The launching intent itself is reused as the result, so any extras it already
                // carried go back to the caller as well.
                Intent data = getIntent();
                Bundle bundle = new Bundle();
                if (clothes != null) {
                    bundle.putSerializable("clothes", clothes);
                }
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void startUpload(File file) {
        //图片上传
        progressDialog = new ProgressDialog(SignaturesActivity.this);//构建一个进度条
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        uploadImage(file);
    }

    private void uploadImage(File file) {
        ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/uploadImage")
                .tag(this)).params_2("imageFile", file))
                .execute(new JsonCallback<LzyResponse<ImgUrlBean>>() {
                    @Override
                    public void a(e<LzyResponse<ImgUrlBean>, ? extends e> request) {
                        progressDialog.setProgress(0);
                    }

                    @Override
                    public void a(com.a.a.h.e<LzyResponse<ImgUrlBean>> response) {
                        // The saved signature was written into this directory, so it is deleted
                        // here along with other files there before the result is returned.
                        FileCleaner.clean(FileUtils.getImageDir());//清理图片文件
                        String image = response.c().getData().getImgUrl();
                        // Only the last path segment of the returned URL is kept; e.g.
                        // '.../img/abc.jpg' yields 'abc.jpg', and a value with no '/' is kept
                        // whole because lastIndexOf returns -1.
                        String img = image.substring(image.lastIndexOf("/") + 1);
                        List<FlawImgBwan> imgs = new ArrayList<>();
                        FlawImgBwan imgBwan = new FlawImgBwan();
                        imgBwan.setPic(img);
                        imgs.add(imgBwan);
                        d.a("======== ------ " + imgBwan.getImg());

                        Intent data = getIntent();
                        Bundle bundle = new Bundle();
                        if (clothes != null) {
                            bundle.putSerializable("clothes", clothes);
                        }
                        bundle.putSerializable("signImg", (Serializable) imgs);
                        data.putExtras(bundle);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<ImgUrlBean>> response) {

                        // Shows a bubble prompt asking the user to check the network and closes
                        // the progress dialog, leaving the screen open so the signature can be
                        // submitted again.
                        com.dialog.hqbubble.a_2.b(SignaturesActivity.this, "请检查网络", new a.a_2() {
                            @Override
                            public void d(f bubbleDialog, c button) {
                                super.d(bubbleDialog, button);
                            }
                        });
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void a(com.a.a.h.d progress) {
                        //更新进度
                        String currentSize = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                        String totalSize = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
                        // fraction is scaled to the dialog's 0 to 100 range; e.g. 0.37 becomes 37.
                        progressDialog.setProgress((int) (progress.fraction * 100));
                    }
                });
    }

    /**
     * Writes the bitmap to a new file in the image directory, named with the current time in
     * milliseconds; it returns false only when compressToFile throws IOException.
     */
    public boolean saveSignature(Bitmap signatureBitmap) {
        boolean result = false;
        try {
            File file = FileUtils.getImageDir();
            signFile = new File(file.getAbsolutePath(), String.format(
                    "Signature_%d.jpg", System.currentTimeMillis()
            ));
            compressToFile(signatureBitmap, signFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void compressToFile(Bitmap signatureBitmap, File file) throws IOException {
        int option = 100;
        // The pad bitmap is redrawn onto a white-filled RGB_565 bitmap, which has no alpha
        // channel, so areas the pad left transparent show the white fill.
        Bitmap result = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap
                .getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(signatureBitmap, 0, 0, null);
        // The timestamp is drawn before compression, so it becomes part of the saved image.
        Bitmap bitmap = addTimestamp(result);

        OutputStream os = new FileOutputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Size is checked in whole kilobytes by integer division, so anything under 33 × 1024
        // bytes passes; e.g. 33,000 bytes gives 32 and ends the loop. The qualities tried are 100
        // again, then 90, 80 and on down to 0, and the loop breaks after the quality-0 attempt
        // even if the result is still too large.
        while (baos.toByteArray().length / 1024 > 32) {    //循环判断如果压缩后图片是否大于32kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);//这里压缩option%，把压缩后的数据存放到baos中
            if (option <= 0) {
                break;
            }
            option -= 10;//每次都减少10
        }
        // Only the final buffer is written to the file; both streams are closed even if the write
        // fails.
        try {
            os.write(baos.toByteArray());
        } finally {
            baos.close();
            os.close();
        }
    }

    private Bitmap addTimestamp(Bitmap bitmap) { //给照片加时间戳
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Draws onto a copy, so the input bitmap is left unchanged.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(result);
        cv.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        //add timestamp
        String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis()));

        paint.setColor(getResources().getColor(R.color.red));
        // Text height scales with the image width, and the baseline sits one tenth of the way
        // down; e.g. a 1200×600 image gets 40 px text at y = 60, starting at the left edge.
        paint.setTextSize(w / 30);
        float y = (float) (h * 1.5) / 15.0F;
        cv.drawText(str, 0, y, paint);
        cv.save(Canvas.ALL_SAVE_FLAG);

        cv.restore();
        return result;
    }

}
