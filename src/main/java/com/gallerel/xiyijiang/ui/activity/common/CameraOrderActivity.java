/*
 * Runs the order photo screen: a back-camera preview on a 9:16 surface, a shutter button whose tag
 * moves it between taking a picture, starting a recording and stopping it, and a drawing view
 * where a taken or gallery picture, stamped with the time, is marked in colour. Confirming writes
 * the picture to a local file and appends a FlawImgBwan, with any finished recording and the flaw
 * labels, to mNameAllImg. Submitting walks that list through formUpload: each local picture is
 * compressed and put to OSS with its thumbnail, then each local recording, and only then updateImg
 * posts the list for the order. The camera, recorder and player are shared fields whose lifetimes
 * follow the surface, the buttons and the activity.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.czt.mp3recorder.MP3Recorder;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.AudioBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.PhotoStatisticBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.BitmapUtil;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.CameraUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.easycamera.DefaultEasyCamera;
import com.gallerel.xiyijiang.utils.easycamera.EasyCamera;
import com.gallerel.xiyijiang.utils.easycamera.OverCameraView;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.DrawingView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.ColorRVAdapter;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own permission callback, as the click listener for the back, confirm and voice
 * views, and as the touch listener that focuses the camera where the preview is tapped.
 */
public class CameraOrderActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        View.OnClickListener, View.OnTouchListener {

    /**
     * The counter thread started in startRecord compares the elapsed seconds with this and calls
     * record_end once it is reached, so a recording runs at most about this many seconds.
     */
    public final static int MAX_TIME = 100; // 最长录音时间 100秒

    /**
     * stopRecord discards a recording whose counted seconds are not above this, so with 0 anything
     * stopped before the first full second is thrown away.
     */
    public final static int MIN_TIME = 0; // 最短录音时间 0秒

    /**
     * These three values are the states of mRecord_State; only RECORD_ING keeps the counter thread
     * looping and lets stopRecord act.
     */
    public final static int RECORD_NO = 0; // 不在录音

    public final static int RECORD_ING = 1; // 正在录音

    public final static int RECORD_ED = 2; // 完成录音

    /**
     * Values put on playImageView with setTag. The long-click and touch listeners compare them
     * with ==, which holds because every setTag call here passes these same constants. A
     * TAG_RECORD_OK tag matches no case in the click switch, so the button does nothing until
     * back, confirm or delete resets it.
     */
    private static final String TAG_PLAY = "play";
    private static final String TAG_RECORD = "record";
    private static final String TAG_RECORDING = "recording";
    private static final String TAG_RECORD_OK = "record_ok";

    public static int number;

    /**
     * Read from the launching intent; orderId and taskId go to the update request, while orderNo
     * and createTime go to the picture dialog and pick the local copy folder, defaulting to 0 when
     * absent.
     */
    private String orderId, taskId;
    private long orderNo, createTime;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout rl_root, rlTitleVoice, rlVoiceOk, llImgShow, rlTitleSum, rlImgShow2, rlImgShow3;
    private LinearLayout llTitleVoiceOk;
    private TextView tvVoiceTime, tvVoiceOkTime, tvVoiceOkDate, tvSize2, submit;

    private ImageView playImageView, imgBack, imgOk, imageView, ivVoice;
    private ImageView ivVoiceOk, ivVoiceOkDelete;

    /**
     * Null until the back camera is opened by surfaceCreated or onPermissionsGranted, and set back
     * to null by releaseCamera.
     */
    private EasyCamera mEasyCamera;                     // easyCamera对象
    /**
     * Returned by startPreview and used by the shutter to take a picture; releaseCamera clears it
     * together with the camera.
     */
    EasyCamera.CameraActions mCameraActions;
    private AnimationDrawable ivVoiceAnimation;

    /**
     * Keeps surfaceCreated and onPermissionsGranted from both starting a preview; releaseCamera
     * resets it so the next surface starts one again.
     */
    private boolean previewIsRunning = false; //标识camera 是否为运行预览状态
    /**
     * isRecord is true from the start of a recording until record_end or the back button;
     * isLongPress lets the touch listener end a recording started by a long press; hasPic is set
     * once a picture has been loaded into the drawing view and decides whether the thumbnail strip
     * is shown.
     */
    private boolean isRecord, isLongPress, isShow, hasPic; //标识是否正在录音和长按事件

    /**
     * Flaw labels listed under the picture; tapping a row removes it, and savePicAndAudio joins
     * them into the saved entry's note before back or confirm clears the list.
     */
    private List<String> note;
    private CommonAdapter<String> mCommonAdapter;
    private ListView lv_flaw;
    private RoundImageView imgLast2;
    /**
     * onPermissionsGranted finishes the screen unless all three of these are granted, and
     * startRecord checks them again before recording.
     */
    @SuppressLint("InlinedApi")
    private String[] cameraPerssiom = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    private SurfaceView surfaceView;

    /**
     * Volatile because the counter thread started in startRecord reads the state and writes the
     * seconds while the UI thread changes them.
     */
    private volatile int mRecord_State = RECORD_NO; //录音的状态
    private volatile int mRTime = 0; //录音的长度
    /**
     * Raised for each recording that starts; a counter thread keeps the value it started with and
     * stops as soon as it no longer matches, so a thread left from an earlier recording cannot
     * advance mRTime for a new one.
     */
    private volatile int mRecordSession = 0;

    /**
     * The current recording, named xyj_mp3_ plus the merchantId preference plus the time in
     * milliseconds; that prefix is how showuploadDialog and formUpload pick out recordings that
     * still have to be uploaded.
     */
    private File mFileMp3;
    /**
     * The current picture in the icon directory, named with the xyj_ prefix the upload step looks
     * for; for a camera picture it is created empty and filled when the picture is confirmed.
     */
    private File mFileTemp;
    private MediaPlayer mMediaPlayer;
    private CountDownTimer countDownTimer;

    private MP3Recorder mRecorder;
    private OverCameraView mOverCameraView;

    /**
     * The finished recording that rl_voice_ok plays and stops; stopRecord creates it and back or
     * confirm drops it.
     */
    private AudioBean mAudioBean;

    /**
     * Numbers each file in the upload progress message; showuploadDialog resets it and removeData
     * posts its final value.
     */
    private int count;
    /**
     * mPb is the spinner shown while a picture is being taken or loaded; progressDialog is built
     * anew for each upload attempt.
     */
    private ProgressDialog mPb;
    private ProgressDialog progressDialog;
    private DialogNameView dialogView;
    /**
     * Local picture, thumbnail and recording names collected by showuploadDialog for one upload
     * attempt.
     */
    private List<String> mImgUrlList, smallImgUrlList, mMp3UrlList;
    /**
     * The confirmed entries in the order they were saved: savePicAndAudio appends, onEvent
     * removes, the upload callbacks rewrite names, and updateImg sends the whole list as JSON.
     */
    private List<FlawImgBwan> mNameAllImg = new ArrayList<>();

    /**
     * Width over height of the preview surface, 9:16; the surface height is width / 0.5625, so a
     * 1080-pixel-wide screen gives a 1920-pixel-high preview.
     */
    private float photoProportion = 0.5625f;

    private RecyclerView rv_color;
    /**
     * Parallel arrays read with the same index: the menu icon comes from draws and the pen colour
     * from colors.
     */
    private int[] draws = new int[]{R.drawable.red_point_pre, R.drawable.mazarine_point_pre, R.drawable.yellow_point_pre};
    private int[] colors = new int[]{R.color.red, R.color.wathet_blue, R.color.yellow};
    private int index = 0;
    private ColorRVAdapter mColorAdapter;
    private DrawingView drawingview;
    private int mPenColor;

    private MediaPlayer shootMP;
    /**
     * Built once in addMenu; the pen item is visible while a picture is being edited and the
     * gallery item otherwise.
     */
    private MenuItem mPenMenuItem, mGalleryMenuItem;
    private ImageView mIv_menu;

    /**
     * Lets initParameters retry once after an exception; each outside caller sets it to 0 first.
     */
    int supportedNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Reads the order extras, binds the views and adapters, then wires the listeners, the progress
     * dialog, the recorder callback and the drawing view. drawingview is looked up after
     * initEvent, which works because the listeners only read it when they fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initUI() {

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        taskId = intent.getStringExtra("taskId");
        orderNo = intent.getLongExtra("orderNo", 0L);
        createTime = intent.getLongExtra("createTime", 0L);
        dialogView = new DialogNameView(this, true);

        rl_root = findViewById(R.id.rl_root);
        rlTitleSum = findViewById(R.id.rl_title_sum);
        rlTitleVoice = findViewById(R.id.rl_title_voice);
        ivVoice = findViewById(R.id.iv_voice);
        tvVoiceTime = findViewById(R.id.tv_voice_title_time);
        llTitleVoiceOk = findViewById(R.id.ll_title_voice_ok);
        tvVoiceOkDate = findViewById(R.id.tv_voice_ok_date);
        rlVoiceOk = findViewById(R.id.rl_voice_ok);
        tvVoiceOkTime = findViewById(R.id.tv_voice_ok_time);
        ivVoiceOk = findViewById(R.id.iv_voice_ok);
        ivVoiceOkDelete = findViewById(R.id.iv_voice_ok_delete);

        imgBack = findViewById(R.id.img_back);
        imgOk = findViewById(R.id.img_ok);
        llImgShow = findViewById(R.id.ll_img_show);
        rlImgShow2 = findViewById(R.id.rl_img_show2);
        imgLast2 = findViewById(R.id.img_last2);
        tvSize2 = findViewById(R.id.tv_size2);
        rlImgShow3 = findViewById(R.id.rl_img_show3);
        submit = findViewById(R.id.submit);
        rv_color = findViewById(R.id.rv_color);

        // Start in preview mode: no voice bars, and back and confirm INVISIBLE so they keep their
        // layout space until a picture is taken.
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.GONE);
        imgBack.setVisibility(View.INVISIBLE);
        imgOk.setVisibility(View.INVISIBLE);

        // Created here because initOverRecorderBack, called below, sets a callback on it.
        mRecorder = new MP3Recorder();
        surfaceView = findViewById(R.id.mSurfaceView);
        surfaceView.setOnTouchListener(this);
        mOverCameraView = findViewById(R.id.mOverCameraView);
        playImageView = findViewById(R.id.img_play);
        imageView = findViewById(R.id.view);
        surfaceHolder = surfaceView.getHolder();

        // A horizontal grid with span 3 lays the colour dots out in three rows.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(GridLayoutManager.HORIZONTAL);
        rv_color.setLayoutManager(llm);
        mColorAdapter = new ColorRVAdapter(this);
        rv_color.setAdapter(mColorAdapter);

        lv_flaw = findViewById(R.id.lv_flaw);
        note = new ArrayList<>();

        // Each row removes its own label by value, so with duplicate labels the first equal string
        // in the list goes.
        mCommonAdapter = new CommonAdapter<String>(this, note, R.layout.item_flaw) {
            @Override
            public void convertPosition(ViewHolder helper, final String item, int position) {

                helper.setText(R.id.tv_flaw, item);
                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CameraOrderActivity.this.note.remove(item);
                        notifyDataSetChanged();
                    }
                });

            }
        };

        lv_flaw.setAdapter(mCommonAdapter);
        initProgressDialog();
        initEvent();
        initOverRecorderBack();

        drawingview = findViewById(R.id.drawingview);
        initDraw();


    }

    /**
     * Passes the screen density to the drawing view before the pen is set up.
     */
    private void initDraw() {
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 屏幕密度
        drawingview.setDensity(dm.density);

        initPaintMode();
    }

    /**
     * Pen width 10 in the first colour, since index starts at 0.
     */
    private void initPaintMode() {
        drawingview.initializePen();
        drawingview.setPenSize(10f);
        drawingview.setPenColor(getResources().getColor(colors[index]));

    }

    /**
     * Created once and reused; it cannot be cancelled, so it stays up until the picture callback
     * or the gallery path dismisses it.
     */
    private void initProgressDialog() {
        if (mPb == null)
            mPb = new ProgressDialog(this);

        mPb.setMessage("正在处理....");
        mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPb.setCancelable(false);
    }

    private void initEvent() {
        imgBack.setOnClickListener(this);
        imgOk.setOnClickListener(this);
        rlVoiceOk.setOnClickListener(this);
        ivVoiceOkDelete.setOnClickListener(this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs at least one confirmed entry; otherwise only a toast is shown.
                if (mNameAllImg.size() > 0) {
                    showuploadDialog();
                } else {
                    Toast.makeText(CameraOrderActivity.this, "至少拍摄一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rlImgShow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both thumbnail areas open DialogNameView on the saved list, differing only in
                // the third argument, 2 or 3.
                dialogView.show(mNameAllImg, 0, 2, orderNo, createTime);
            }
        });
        rlImgShow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.show(mNameAllImg, 0, 3, orderNo, createTime);
            }
        });

        // The shutter button acts by its tag: TAG_PLAY takes a picture, TAG_RECORD starts a
        // recording, TAG_RECORDING ends it.
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkLogger.i("--点击事件拍照");
                String tag = (String) playImageView.getTag();
                switch (tag) {
                    case TAG_PLAY:
                        // A picture is taken only while imageView is hidden; making it visible
                        // before takePicture turns further taps into no-ops until the picture has
                        // been handled.
                        if (imageView.getVisibility() == View.GONE) {
                            OkLogger.i("--拍照");
                            // The screen switches to edit mode before the capture: the next tap on
                            // the button starts a recording, and back and confirm appear.
                            mPb.show();
                            imageView.setVisibility(View.VISIBLE);
                            playImageView.setImageResource(R.mipmap.record_start);
                            playImageView.setTag(TAG_RECORD);
                            imgBack.setVisibility(View.VISIBLE);
                            imgOk.setVisibility(View.VISIBLE);
                            llImgShow.setVisibility(View.GONE);
                            rlTitleSum.setVisibility(View.GONE);
                            EasyCamera.PictureCallback mPictureCallback = new EasyCamera.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] data, EasyCamera.CameraActions actions) {
                                    // The callback freezes the preview, plays the shutter sound,
                                    // then turns the JPEG bytes into the editable picture before
                                    // the spinner goes.
                                    imageView.setVisibility(View.GONE);
                                    OkLogger.i("--停止预览");
                                    mEasyCamera.stopPreview();
                                    shootSound();
                                    showPhotoDataArray(data);
                                    mPb.dismiss();

                                    // mPenMenuItem, mGalleryMenuItem and mIv_menu come from
                                    // addMenu and must exist by the time a picture arrives. The pen
                                    // menu replaces the gallery menu, and the pen goes back to the
                                    // first colour.
                                    mPenMenuItem.setVisible(true);
                                    mGalleryMenuItem.setVisible(false);
                                    index = 0;
                                    mIv_menu.setImageResource(draws[index]);
                                    drawingview.setPenColor(getResources().getColor(colors[index]));
                                }
                            };
                            // Only a JPEG callback is passed, so the picture arrives as compressed
                            // bytes.
                            mCameraActions.takePicture(EasyCamera.Callbacks.create().withJpegCallback(mPictureCallback));

                        }
                        break;
                    // The recording file is named before the recorder starts; the click and
                    // long-click paths run the same steps.
                    case TAG_RECORD:
                        playImageView.setImageResource(R.mipmap.voiceing);
                        playImageView.setTag(TAG_RECORDING);

                        rlTitleSum.setVisibility(View.VISIBLE);
                        rlTitleVoice.setVisibility(View.VISIBLE);

                        ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                        ivVoiceAnimation.start();

                        isRecord = true;
                        mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + SPUtils.get(CameraOrderActivity.this, "merchantId", "") + System
                                .currentTimeMillis() + ".mp3");

                        mRecorder.setPath(mFileMp3);
                        startRecord();
                        break;
                    // Ending a recording this way leaves the tag at TAG_RECORD_OK, or at
                    // TAG_RECORD if stopRecord found it too short.
                    case TAG_RECORDING:
                        record_end();
                        break;
                }
            }
        });

        // Long-pressing starts a recording only when the button is ready for one; returning false
        // otherwise lets the normal click handle the press, and returning true keeps the release
        // from also firing a click.
        playImageView.setOnLongClickListener(new View.OnLongClickListener() {// 长按开始录音
            public boolean onLongClick(View v) {
                if (!(playImageView.getTag() == TAG_RECORD))
                    return false;
                isLongPress = true;

                playImageView.setImageResource(R.mipmap.voiceing);
                playImageView.setTag(TAG_RECORDING);

                rlTitleSum.setVisibility(View.VISIBLE);
                rlTitleVoice.setVisibility(View.VISIBLE);

                ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                ivVoiceAnimation.start();

                isRecord = true;
                mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + SPUtils.get(CameraOrderActivity.this, "merchantId", "") + System
                        .currentTimeMillis() + ".mp3");

                mRecorder.setPath(mFileMp3);
                startRecord();
                return true;
            }
        });

        // Returns false so the view still runs its click and long-click handling; only the release
        // that ends a long-press recording acts here.
        playImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 长按录音时抬起手指结束录音
                if (event.getAction() == MotionEvent.ACTION_UP && isLongPress
                        && playImageView.getTag() == TAG_RECORDING) {
                    record_end();
                }
                return false;
            }
        });


        // The camera's lifetime follows the surface: it is opened, oriented, configured and
        // previewed when the surface appears and released when it goes away.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                releaseCamera();

            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                mEasyCamera = DefaultEasyCamera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                /* 调整摄像头和屏幕的方向一致*/
                mEasyCamera.alignCameraAndDisplayOrientation(manager);

                // Resets the retry counter so initParameters may try once more on failure.
                supportedNum = 0;
                initParameters(mEasyCamera.getRawCamera());

                if (previewIsRunning == false && mEasyCamera != null) {
                    try {
                        mCameraActions = mEasyCamera.startPreview(arg0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    previewIsRunning = true;

                    // 设置聚焦位置
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Initial focus is at the centre of the 9:16 preview: for a 1080-pixel-wide
                    // screen, x = 540 and y = (1080 / 0.5625) / 2 = 960.
                    int x = screenWidth / 2;
                    int y = (int) (screenWidth / photoProportion) / 2;
                    mOverCameraView.setTouchFoucusRect(mEasyCamera, autoFocusCallback, x, y);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

            }
        });


        // Without all three permissions the request goes out; onPermissionsGranted then opens the
        // camera itself.
        if (!EasyPermissions.hasPermissions(CameraOrderActivity.this, cameraPerssiom)) {
            requestEasyPermissions();
        }
    }

    /**
     * Sizes the surface to the full screen width at 9:16, then asks for NV21 preview frames, the
     * preview and picture sizes CameraUtil picks, 1920×1080 when no picture size is picked, and
     * automatic scene mode. On any exception it retries once: supportedNum++ == 0 holds only for
     * the first failure after a caller reset the counter, so a second failure is just logged.
     */
    private void initParameters(Camera camera) {

        try {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth / photoProportion);
            surfaceView.setLayoutParams(params);

            Camera.Parameters mParameters = camera.getParameters();

            mParameters.setPreviewFormat(ImageFormat.NV21);
            Camera.Size bestPreviewSize = CameraUtil.getPreviewSize(mParameters.getSupportedPreviewSizes());
            Camera.Size bestPictureSize = CameraUtil.getPictureSize(mParameters.getSupportedPictureSizes());
            if (null != bestPreviewSize) {
                mParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            }
            if (null != bestPictureSize) {
                mParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            } else {
                mParameters.setPictureSize(1920, 1080);
            }
            mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            camera.setParameters(mParameters);
        } catch (Exception e) {
            if (supportedNum++ == 0) {
                initParameters(mEasyCamera.getRawCamera());
            }
            e.printStackTrace();
        }

    }

    /**
     * Plays the shutter sound only when the notification stream volume is above 0. The player is
     * created on first use and kept until onDestroy; MediaPlayer.create returns null when it
     * cannot load the sound, hence the second check.
     */
    public void shootSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0) {

            if (shootMP == null)

                shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));

            if (shootMP != null)

                shootMP.start();
        }
    }

    /**
     * 请求需要的权限
     */
    private void requestEasyPermissions() {
        // The explanation dialog is shown first, then the system request goes out with request
        // code 1.
        ToolsUtils.showTopDialog(this, "使用【相机、麦克风、存储】权限说明：", "为了实现扫码取衣/贴牌上架/瑕疵拍照等功能，需要访问您的【相机、麦克风、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(CameraOrderActivity.this, "请允许使用摄像头、存储和录音权限，以便使用订单拍照上传", 1,
                cameraPerssiom);
    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());

        // Fewer than three granted permissions ends the screen, since the camera, storage and
        // microphone are all needed.
        if (perms.size() != 3) {
            super.finish();
            return;
        }
        // Opens the back camera here too, for when the surface came up before the permissions were
        // granted.
        mEasyCamera = DefaultEasyCamera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        
        /* 调整摄像头和屏幕的方向一致*/
        mEasyCamera.alignCameraAndDisplayOrientation(manager);

        // previewIsRunning keeps this from starting a second preview after surfaceCreated already
        // started one.
        if (previewIsRunning == false && mEasyCamera != null) {
            try {
                supportedNum = 0;
                initParameters(mEasyCamera.getRawCamera());
                mCameraActions = mEasyCamera.startPreview(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewIsRunning = true;
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //用户点击 拒绝 的回调，并且为勾选 不再提示 时，进行弹窗引导用户到设置页面开启权限

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Permissions denied for good can only be changed in the app settings, and the return
            // from there is checked in onActivityResult; in the other case the screen closes if
            // any permission is still missing.
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build().show();
        } else if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
            super.finish();
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Registers for EventBus here, paired with the unregister in onDestroy, so onEvent can receive
     * deleted entries.
     */
    @Override
    public void initData() {
        setToolBarTitle("拍照");
        EventBus.getDefault().register(this);
        serversHasPic();
    }

    /**
     * The thumbnail strip starts hidden; savePicAndAudio shows it after the first confirmed
     * picture.
     */
    private void serversHasPic() {
        llImgShow.setVisibility(View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Does nothing when no camera is open, so surfaceDestroyed and onDestroy may both call it.
     * Resetting previewIsRunning lets the next surfaceCreated start a preview again.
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

    /**
     * Rotates the bitmap about its centre and draws it into a new bitmap with width and height
     * swapped. postTranslate adds X − x1 and Y − y1 to the translation, which leaves it exactly at
     * (X, Y). For 90° and a 1920×1080 source the translation is (1080, 0): a point (x, y) goes to
     * (1080 − y, x), so (0, 0) lands at (1080, 0) and (1920, 1080) at (0, 1920), filling the
     * 1080×1920 result. This file calls it only with 90.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

        float X, Y;
        if (orientationDegree == 90) {
            X = bm.getHeight();
            Y = 0;
        } else {
            X = bm.getHeight();
            Y = bm.getWidth();
        }

        float[] values = new float[9];
        m.getValues(values);

        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        m.postTranslate(X - x1, Y - y1);
        Bitmap bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bm1);
        canvas.drawBitmap(bm, m, paint);

        return bm1;
    }

    /**
     * Turns the camera's JPEG bytes into the editable picture: decode, rotate 90°, crop to the
     * screen's shape, stamp the time, load into drawingview. mFileTemp is created empty here, and
     * its path is later handed to drawingview.savePhoto when the picture is confirmed.
     */
    private void showPhotoDataArray(byte[] data) {
        Bitmap bm = null;
        try {

            if (data != null && data.length > 0) {

                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                bm = adjustPhotoRotation(bm, 90);
                int rootWidth = rl_root.getWidth();
                int rootHeigth = rl_root.getHeight();
                // Both ratios come from AmountUtils.txfloat on width and height. When the root's
                // ratio is larger, the bitmap is cut to height bmWidth / rootWhBili from the top;
                // a 1080-wide bitmap with a ratio of 0.6, for example, keeps its top 1800 rows.
                float rootWhBili = Float.valueOf(AmountUtils.txfloat(rootWidth, rootHeigth));
                int bmWidth = bm.getWidth();
                int bmHeight = bm.getHeight();
                float bmWhBili = Float.valueOf(AmountUtils.txfloat(bmWidth, bmHeight));

                // cropBitmap returns null when the new height is not below the bitmap's, and then
                // the uncropped bitmap stays.
                if (rootWhBili > bmWhBili) {
                    int cropHeigth = (int) (bmWidth / rootWhBili);
                    Bitmap cropBitmap = cropBitmap(bm, cropHeigth);
                    if (cropBitmap != null) {
                        bm = cropBitmap;
                    }
                }

                String fileNameTemp = "xyj_" + SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
                mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);

                if (!mFileTemp.exists()) {
                    mFileTemp.createNewFile();
                }

                // The stamped copy replaces bm, and it is this bitmap that goes into the drawing
                // view.
                bm = addTimeFlag(bm);
                if (bm != null) {
                    imageView.setVisibility(View.VISIBLE); //显示黑色背景
                    drawingview.setVisibility(View.VISIBLE);

                    drawingview.setHeight(imageView.getHeight());
                    drawingview.setWidth(imageView.getWidth());
                    drawingview.loadImage(bm);
                    hasPic = true;
                } else {
                    Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bm is the last bitmap assigned, the stamped one handed to loadImage when all went
            // well, and it is recycled here.
            try {
                if (bm != null) {
                    bm.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the bitmap and paints a white rounded label holding the current time as HH:mm MM/dd
     * in black. The baseline sits at a tenth of the height, since h × 1.5 / 15 = h / 10, and the
     * text size is w / 30 with integer division. For a 1080×1800 picture the size is 36 and the
     * baseline is at y = 180; the label runs from 15 dp to text width + 35 dp across, and from 20
     * dp above to 10 dp below the baseline.
     */
    private Bitmap addTimeFlag(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        int screenWidthleft = DisplayUtils.dip2px(getApplicationContext(), 15);
        int screenWidthright = DisplayUtils.dip2px(getApplicationContext(), 10);
        int screenHeigttop = DisplayUtils.dip2px(getApplicationContext(), 20);
        int screenHeigtbottom = DisplayUtils.dip2px(getApplicationContext(), 10);
        Paint textPaint = new Paint();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM/dd");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(w / 30);
        int screenTextleft = DisplayUtils.dip2px(getApplicationContext(), 25);
        float strWidth = textPaint.measureText(time);
        float v = (float) (h * 1.5 / 15);
        RectF rectf = new RectF(screenWidthleft, v - screenHeigttop, strWidth + screenTextleft + screenWidthright, v + screenHeigtbottom);
        mCanvas.drawRoundRect(rectf, 15, 15, mPaint);
        mCanvas.drawText(time, screenTextleft, (float) (h * 1.5) / 15, textPaint);

        mCanvas.save();
        mCanvas.restore();
        return newBitmap;
    }

    /**
     * Receives an entry removed elsewhere and drops the equal entry from mNameAllImg; the strip
     * then shows the first remaining picture and the count, or hides when none is left.
     */
    @Subscribe
    public void onEvent(FlawImgBwan imNameBean) {
        OkLogger.i("-收到广播-->");

        mNameAllImg.remove(mNameAllImg.indexOf(imNameBean));
        if (mNameAllImg.size() > 0) {
            rlImgShow2.setVisibility(View.VISIBLE);
            BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + FileUtils.getIconDir().getAbsolutePath()
                    + "/" + mNameAllImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
            tvSize2.setText("" + mNameAllImg.size());
        } else {
            rlImgShow2.setVisibility(View.GONE);
        }
    }


    /**
     * Releases the camera and unsubscribes, stops a recording still in progress with the same
     * stop(false) call that discards short recordings, releases the shutter sound, and empties the
     * icon and audio directories, so pictures not yet submitted are gone after this.
     */
    @Override
    protected void onDestroy() {
        OkLogger.i("onDestroy被调用=======");
        releaseCamera();
        EventBus.getDefault().unregister(this);
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            mRecorder.stop(false);
        }
        mRecorder = null;
        if (shootMP != null) {
            shootMP.release();
            shootMP = null;
        }
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());

        try {
            drawingview.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the app settings screen the permissions are checked again, and the screen
        // closes if any is still missing. The inner test repeats the outer one.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            OkLogger.i("获取到权限");
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                if (!EasyPermissions.hasPermissions(CameraOrderActivity.this, cameraPerssiom)) {
                    super.finish();
                }
            }
        } else if (requestCode == 14) {
            // Request code 14 returns a voice list and a note, which are set on the last confirmed
            // entry.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                List<AudioBaseBean> aBaseList = (List<AudioBaseBean>) bundle.getSerializable("aBaseList");
                String note = bundle.getString("note");
                FlawImgBwan imgNameBean = mNameAllImg.get(mNameAllImg.size() - 1);
                imgNameBean.setAudio(aBaseList);
                imgNameBean.setNote(note);
            }
        } else if (requestCode == 33) {
            // Request code 33 returns the gallery selection; only its first path is used, and the
            // screen enters the same edit mode as after a camera picture.
            if (resultCode == RESULT_OK) {
                List<String> selectedPhotos = data.getStringArrayListExtra("EXTRA_SELECTED_PHOTOS");
                imageView.setVisibility(View.GONE);
                mPb.show();
                imageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                imgBack.setVisibility(View.VISIBLE);
                imgOk.setVisibility(View.VISIBLE);
                llImgShow.setVisibility(View.GONE);
                rlTitleSum.setVisibility(View.GONE);
                showLocalPhoto(selectedPhotos.get(0));
                mPb.dismiss();

                mPenMenuItem.setVisible(true);
                mGalleryMenuItem.setVisible(false);
                index = 0;
                mIv_menu.setImageResource(draws[index]);
                drawingview.setPenColor(getResources().getColor(colors[index]));
            }
        }
    }

    /**
     * Loads a gallery picture into the drawing view. On OutOfMemoryError it decodes again with
     * inSampleSize 4, a quarter of each side and a sixteenth of the pixels. Unlike the camera path
     * there is no rotation or crop, and the stamped picture is written to mFileTemp as JPEG at
     * quality 100 right away. The finally block flushes and closes the stream and recycles the
     * bitmap.
     */
    private void showLocalPhoto(String photo) {
        Bitmap bm = null;
        BufferedOutputStream bos = null;
        try {
            try {
                bm = BitmapFactory.decodeFile(photo);
            } catch (OutOfMemoryError error) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                bm = BitmapFactory.decodeFile(photo, opts);
            }

            if (bm != null) {
                String fileNameTemp = "xyj_" + SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
                mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);

                if (!mFileTemp.exists()) {
                    mFileTemp.createNewFile();
                }

                bm = addTimeFlag(bm);
                bos = new BufferedOutputStream(new FileOutputStream(mFileTemp));
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                imageView.setVisibility(View.VISIBLE); //显示黑色背景
                drawingview.setVisibility(View.VISIBLE);

                drawingview.setHeight(imageView.getHeight());
                drawingview.setWidth(imageView.getWidth());
                drawingview.loadImage(bm);
                hasPic = true;

            }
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


    /**
     * Starts one upload attempt with a fresh horizontal progress dialog, a reset counter and phase
     * flag, and new name lists. Only names containing xyj_ or xyj_mp3_, the prefixes of files made
     * on this screen, are collected, and only the first voice of each entry is looked at. The
     * upload then begins at the first picture and the first recording.
     */
    private void showuploadDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);

        count = 0;
        uploadImg_isOk = false;
        mImgUrlList = new ArrayList<>();
        smallImgUrlList = new ArrayList<>();
        mMp3UrlList = new ArrayList<>();

        for (FlawImgBwan imgNameBean : mNameAllImg) {
            String url = imgNameBean.getImg();
            if (url.contains("xyj_")) {
                mImgUrlList.add(url);
            }
            String smallUrl = imgNameBean.getSmallImg();
            if (smallUrl.contains("xyj_")) {
                smallImgUrlList.add(smallUrl);
            }
            List<AudioBaseBean> audio = imgNameBean.getAudio();
            if (audio != null && audio.size() > 0) {
                String mp3Url = audio.get(0).getVoice();
                if (mp3Url.contains("xyj_mp3_")) {
                    mMp3UrlList.add(mp3Url);
                }
            }
        }

        formUpload(0, mNameAllImg, mImgUrlList, mMp3UrlList, 0);

    }

    /**
     * False during the picture phase of formUpload; set on entering the recording phase so later
     * calls skip the picture branch.
     */
    private boolean uploadImg_isOk = false;

    /**
     * Walks the entries recursively with two cursors: i for pictures while uploadImg_isOk is
     * false, then j for recordings, and calls updateImg when both are done. An entry whose file is
     * not local, missing or empty is skipped by calling again with the next cursor; otherwise the
     * upload chain calls back here when it finishes. Example with two pictures, the second with a
     * voice: the total is 3, messages read 1/3, 2/3 and 3/3, both pictures go up, audio entry 0 is
     * skipped, entry 1's voice goes up, and j = 2 leads to updateImg.
     */
    private void formUpload(final int i, final List<FlawImgBwan> nameAllImg, final List<String> ImgUrlList, final List<String> mp3UrlList, final int
            j) {
        // An empty picture list goes straight to the recording phase, and an empty recording list
        // straight on to updateImg.
        if (!uploadImg_isOk && ImgUrlList != null && ImgUrlList.size() > 0 && i < nameAllImg.size()) {
            final String url = nameAllImg.get(i).getImg();
            if (url.contains("xyj_")) {
                File file = new File(FileUtils.getIconDir(), url);
                if (file.exists() && file.length() > 0) {
                    progressDialog.show();
                    if (progressDialog != null) {
                        // The total counts pictures and recordings, and count numbers the file now
                        // starting.
                        int size = ImgUrlList.size() + mp3UrlList.size();
                        progressDialog.setMessage("正在上传图片和音频（" + (++count) + "/" + size + "）");
                    }
                    // imgIndex is the first entry with this name, which is i unless two entries
                    // share a name.
                    List<String> ImgUrList1 = new ArrayList<>();
                    for (FlawImgBwan imNameBean : mNameAllImg) {
                        ImgUrList1.add(imNameBean.getImg());
                    }
                    if (ImgUrList1.contains(url)) {
                        int imgIndex = ImgUrList1.indexOf(url);
                        lubanCompressUploadImg(i, file, file.getName(), imgIndex);
                    } else {
                        formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
                    }

                } else {
                    formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
                }
            } else {
                formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
            }
        } else if (mp3UrlList != null && mp3UrlList.size() > 0 && j < nameAllImg.size()) {
            // From here the picture branch stays closed for the rest of this attempt.
            uploadImg_isOk = true;

            List<AudioBaseBean> audioBaseBeanList = nameAllImg.get(j).getAudio();
            if (audioBaseBeanList != null && audioBaseBeanList.size() > 0) {
                final String mp3Url = audioBaseBeanList.get(0).getVoice();
                if (mp3Url.contains("xyj_mp3_")) {
                    File file = new File(FileUtils.getAudioDir(), mp3Url);

                    if (file.exists() && file.length() > 0) {
                        if (progressDialog != null) {
                            int size = ImgUrlList.size() + mp3UrlList.size();
                            progressDialog.setMessage("正在上传图片（" + (++count) + "/" + size + "）");
                        }
                        List<String> mp3UrList1 = new ArrayList<>();
                        for (FlawImgBwan imNameBean : mNameAllImg) {
                            List<AudioBaseBean> audio = imNameBean.getAudio();
                            if (audio != null && audio.size() > 0) {
                                mp3UrList1.add(audio.get(0).getVoice());
                            }
                        }
                        if (mp3UrList1.contains(mp3Url)) {
                            int mp3Index = mp3UrList1.indexOf(mp3Url);
                            // The result is written back through j; mp3Index counts only entries
                            // that have a voice.
                            uploadMp3(j, file, mp3Index);
                        } else {
                            formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j + 1);
                        }

                    } else {
                        formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j + 1);
                    }
                } else {
                    formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j + 1);
                }
            } else {
                formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j + 1);
            }
        } else {
            updateImg();
        }
    }

    /**
     * Posts orderId, taskId and, when there are entries, photoImg as the JSON of mNameAllImg,
     * whose names the upload callbacks have rewritten. Success shows a bubble and calls removeData
     * once it hides.
     */
    private void updateImg() {
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post(Urls.URL_photoTask_updateOrderPhoto)//
                .tag(this)//
                .params("orderId", orderId)//
                .params("taskId", taskId);

        Gson gson = new Gson();

        if (mNameAllImg.size() > 0) {
            request.params("photoImg", gson.toJson(mNameAllImg));
        }
        request.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "订单信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                LemonBubble.showRightAutoHide(CameraOrderActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        removeData();
                    }
                });
            }


            // A failed update closes the progress dialog and shows the server message. Closing the
            // error dialog calls the overridden finish, so with entries still listed the discard
            // question appears first.
            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(CameraOrderActivity.this, R.mipmap.img_error, "订单信息更新失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                CameraOrderActivity.this.finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Reads one recording into memory and uploads it under its file name, then stores that name as
     * the first voice of entry j, creating the voice list if the entry has none. The name has no
     * slash, so lastIndexOf gives -1, key is 0 and the full name is kept.
     */
    private void uploadMp3(final int j, final File file, final int index) {
        byte[] buffer = FileUtils.readFile(file);
        PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), buffer);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent done; 300000 of 1200000 bytes, for example, gives 25.
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);
            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //录音上传成功,继续上传下一个
                String mp3Name = file.getName();
                int key = mp3Name.lastIndexOf("/") + 1;
                String voiceName = mp3Name.substring(key);
                FlawImgBwan imgNameBean = mNameAllImg.get(j);
                List<AudioBaseBean> audio = imgNameBean.getAudio();
                if (audio != null && audio.size() > 0) {
                    audio.get(0).setVoice(voiceName);
                } else {
                    audio = new ArrayList<>();
                    imgNameBean.setAudio(audio);
                    AudioBaseBean audioBaseBean = new AudioBaseBean();
                    audioBaseBean.setVoice(voiceName);
                    audio.add(audioBaseBean);
                }
                // i is passed as mImgUrlList.size() to keep the picture branch out; uploadImg_isOk
                // is already true at this point as well. The OSS client calls back on its own worker
                // thread, so the chain continues on the UI thread, where formUpload updates the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formUpload(mImgUrlList.size(), mNameAllImg, mImgUrlList, mMp3UrlList, j + 1);
                    }
                });
            }

            // Any client or service failure goes to the retry dialog; the service error's fields
            // are logged first, and its text replaces the client's when both exist.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String info = "";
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
                showUploadFailed(info);
            }
        });
    }

    /**
     * When GApp.localPicCacheOnOff is set, the uncompressed picture is first copied into the
     * folder for this order's number and time. Luban then compresses it, leaving files under 1000
     * KB alone and passing over empty paths and GIFs, and the result goes to ossUploadImg under
     * the original file name.
     */
    private void lubanCompressUploadImg(final int i, final File file, final String originFileName, final int index) {
        if (GApp.localPicCacheOnOff) {
            File localImageFilePath = FileUtils.getIconDir(orderNo, createTime);
            if (!localImageFilePath.exists()) {
                localImageFilePath.mkdirs();
            }
            File originFile = new File(localImageFilePath, originFileName);
            FileUtils.copy(file, originFile);
        }
        Luban.with(CameraOrderActivity.this)
                .load(file)               // 传入要压缩的图片
                .ignoreBy(1000)        //设定不压缩的阈值，单位为K
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })                                  // 设置压缩规则
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //适用于单个图片压缩上传
                        if (file != null && file.length() > 0) {
                            // Only a non-empty compressed file is uploaded.
                            ossUploadImg(i, file, originFileName, index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showUploadFailed(e.getMessage());
                    }
                }).launch();
    }

    /**
     * Uploads the compressed bytes under the original name, so the stored object keeps the name
     * the list already holds; entry index is then set to that name and its thumbnail follows.
     */
    private void ossUploadImg(final int i, final File file, final String originFileName, final int index) {
        byte[] buffer = FileUtils.readFile(file);
        PutObjectRequest put = new PutObjectRequest("wmxyj", originFileName, buffer);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);
            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //上传成功
                FlawImgBwan imgNameBean = mNameAllImg.get(index);
                imgNameBean.setImg(originFileName);
                // The thumbnail goes only after the full picture succeeded; the chain continues
                // from its callback. Back on the UI thread, as uploadSmallImg may go straight on to
                // formUpload.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadSmallImg(i, index);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String info = "";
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
                showUploadFailed(info);
            }
        });

    }


    /**
     * Uploads the thumbnail at the entry's index in mNameAllImg, which lines up as long as every
     * entry contributed a thumbnail name to smallImgUrlList. When there is none at that position
     * it goes straight on to the next picture. Each continuation passes 0 for j, so the recording
     * phase starts at the first entry.
     */
    private void uploadSmallImg(final int i, final int index) {
        if (smallImgUrlList == null || index >= smallImgUrlList.size()) {
            formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList, 0);
            return;
        }
        String url = smallImgUrlList.get(index);
        final File file = new File(FileUtils.getIconDir(), url);
        byte[] buffer = FileUtils.readFile(file);
        PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), buffer);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);
            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // It continues on the UI thread, where formUpload updates the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList, 0);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String info = "";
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
                showUploadFailed(info);
            }
        });

    }

    /**
     * The retry dialog after a failed compression or upload, shown on the UI thread since the OSS
     * client calls back on its worker thread.
     */
    private void showUploadFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Retrying restarts the whole attempt through showuploadDialog, from the first
                // entry; cancelling only closes the dialog and leaves the list in place.
                DialogUtils.showMessageDialog(CameraOrderActivity.this, R.mipmap.img_error, "上传失败，是否重新上传？", message, "取消", "重新上传", true,
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                showuploadDialog();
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

    /**
     * Runs after a successful update: posts the upload count in a PhotoStatisticBean, closes the
     * progress dialog, empties the icon and audio directories, and returns RESULT_OK with an empty
     * bundle.
     */
    private void removeData() {
        EventBus.getDefault().post(new PhotoStatisticBean(count, 2));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        // super.finish skips the discard question the overridden finish would ask while entries
        // are listed.
        super.finish();

    }


    /**
     * The back button cancels the innermost step: a recording in progress, else the last drawing
     * step when drawingview.isFlag() is true, else the whole picture. Confirm ends a recording in
     * progress, or else saves the picture and returns to the preview.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_back:

                // Cancelling a recording stops it, deletes its file and returns the button to
                // TAG_RECORD while the picture stays in edit mode. mFileMp3 is assigned in the
                // same handler that sets isRecord, so it is set here.
                if (isRecord) {
                    mRecorder.stop(false);

                    mRTime = 0;
                    if (mFileMp3.exists() && mFileMp3.length() > 0) {
                        mFileMp3.delete();
                    }
                    ivVoiceAnimation.stop();
                    ivVoice.clearAnimation();
                    mRecord_State = RECORD_ED;

                    playImageView.setImageResource(R.mipmap.record_start);
                    playImageView.setTag(TAG_RECORD);
                    if (mAudioBean != null) {
                        mAudioBean = null;
                    }
                    if (mFileMp3 != null && mFileMp3.exists() && mFileMp3.length() > 0) {
                        mFileMp3.delete();
                    }
                    closeAudio();
                    isRecord = false;
                    rlTitleVoice.setVisibility(View.GONE);
                } else {
                    // When drawingview.isFlag() is true one step is undone and the flag cleared;
                    // otherwise the picture is discarded and the preview comes back.
                    if (drawingview.isFlag()) {
                        drawingview.undo();
                        drawingview.setFlag(false);
                    } else {
                        drawingview.setVisibility(View.GONE);

                        mPenMenuItem.setVisible(false);
                        mGalleryMenuItem.setVisible(true);
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                            imageView.setBackgroundColor(getResources().getColor(R.color.black));
                        }

                        mRecord_State = RECORD_ED;
                        playImageView.setImageResource(R.mipmap.photograph);
                        playImageView.setTag(TAG_PLAY);
                        imgOk.setVisibility(View.INVISIBLE);
                        imgBack.setVisibility(View.INVISIBLE);
                        rlTitleSum.setVisibility(View.VISIBLE);
                        llTitleVoiceOk.setVisibility(View.GONE);
                        rlTitleVoice.setVisibility(View.GONE);
                        if (hasPic) {
                            llImgShow.setVisibility(View.VISIBLE);
                        } else {
                            llImgShow.setVisibility(View.GONE);
                        }
                        // The picture callback stopped the preview, so it restarts on the same
                        // camera with its parameters set again.
                        try {
                            supportedNum = 0;
                            initParameters(mEasyCamera.getRawCamera());
                            surfaceHolder = surfaceView.getHolder();
                            mCameraActions = mEasyCamera.startPreview(surfaceHolder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // The discarded picture's file is deleted and the recording forgotten.
                        if (mFileTemp != null && mFileTemp.exists() && mFileTemp.length() > 0) {
                            mFileTemp.delete();
                        }
                        mFileMp3 = null;
                    }
                    // Flaw labels belong to the current picture, so both back paths clear them.
                    if (note != null && note.size() > 0) {
                        note.clear();
                        mCommonAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case R.id.img_ok:
                // While recording, confirm only ends the recording; the picture stays in edit
                // mode.
                if (isRecord) {
                    record_end();
                } else {
                    drawingview.setVisibility(View.GONE);
                    // The edited picture is written to mFileTemp before savePicAndAudio, which
                    // adds an entry only when that file has data.
                    drawingview.savePhoto(mFileTemp.getAbsolutePath());

                    mPenMenuItem.setVisible(false);
                    mGalleryMenuItem.setVisible(true);

                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.GONE);
                        imageView.setBackgroundColor(getResources().getColor(R.color.black));
                    }

                    /*录音*/
                    if (playImageView.getTag() == TAG_RECORDING) {
                        record_end();
                    }
                    closeAudio();
                    if (mAudioBean != null) {
                        mAudioBean = null;
                    }

                    mRecord_State = RECORD_ED;
                    ivVoice.clearAnimation();
                    try {
                        supportedNum = 0;
                        initParameters(mEasyCamera.getRawCamera());
                        surfaceHolder = surfaceView.getHolder();
                        mCameraActions = mEasyCamera.startPreview(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    playImageView.setImageResource(R.mipmap.photograph);
                    playImageView.setTag(TAG_PLAY);

                    rlTitleSum.setVisibility(View.VISIBLE);
                    llTitleVoiceOk.setVisibility(View.GONE);
                    rlTitleVoice.setVisibility(View.GONE);
                    imgOk.setVisibility(View.INVISIBLE);
                    imgBack.setVisibility(View.INVISIBLE);
                    // Runs after the preview restarted and before the labels are cleared, since it
                    // reads note.
                    savePicAndAudio();
                    if (note != null && note.size() > 0) {
                        note.clear();
                        mCommonAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the current recording and returns the button to TAG_RECORD so a new one can
            // be made; playback and its animation are stopped first.
            case R.id.iv_voice_ok_delete:
                setAnimation(false);
                releaseCountDownTimer();
                releaseMdiaPlayer();
                llTitleVoiceOk.setVisibility(View.GONE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                // This deletes only the current recording.
                if (mFileMp3 != null && mFileMp3.exists()) {
                    mFileMp3.delete();
                }
                break;
            // Toggles playback of the finished recording; any old player and timer are released
            // before a new one plays.
            case R.id.rl_voice_ok:
                if (mAudioBean != null) {
                    OkLogger.i("rl_voice_ok");
                    if (mAudioBean.isPlay()) {
                        mAudioBean.setPlay(false);
                        setAnimation(false);
                        releaseCountDownTimer();
                        releaseMdiaPlayer();
                    } else {
                        mAudioBean.setPlay(true);
                        setAnimation(true);
                        releaseMdiaPlayer();
                        releaseCountDownTimer();
                        playVoice(mAudioBean);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 停止正在播放的语音
     */
    private void closeAudio() {
        // Acts only when the finished recording is marked as playing, and then stops the player,
        // the timer and the animation.
        if (mAudioBean != null && mAudioBean.isPlay()) {
            mAudioBean.setPlay(false);
            setAnimation(false);
            releaseCountDownTimer();
            releaseMdiaPlayer();
        }
    }

    /**
     * Adds the picture in mFileTemp to mNameAllImg when that file has data, with its thumbnail
     * from BitmapUtil.smallImage and the joined flaw labels. Without a recording in progress the
     * finished recording is attached with its length in seconds, and mFileMp3 is cleared so the
     * next picture starts without one. With a recording in progress no voice is attached, and
     * mFileTemp is cleared instead.
     */
    private void savePicAndAudio() {
        if (hasPic && !isRecord) {
            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE);
            }
            final FlawImgBwan flawImgBwan = new FlawImgBwan();
            // 拍照图片保存
            if (mFileTemp.exists() && mFileTemp.length() > 0) {
                flawImgBwan.setImg(mFileTemp.getName());// 保存本地图片地址
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);
                // 语音文件保存
                if (mFileMp3 != null && mFileMp3.exists() && mFileMp3.length() > 0) {
                    AudioBaseBean audioBaseBean = new AudioBaseBean(mFileMp3.getName(), mRTime); //保存本地录音地址
                    List<AudioBaseBean> audio = new ArrayList<>();
                    audio.add(audioBaseBean);
                    flawImgBwan.setAudio(audio);
                }
                if (note != null && note.size() > 0) {
                    String s = "";
                    for (String str : note) {
                        // Each label is put in front, so the joined text is reversed with a
                        // trailing comma: labels a, b, c give "c,b,a,".
                        s = str + "," + s;
                    }
                    OkLogger.i("note   " + s);
                    flawImgBwan.setNote(s);
                }


                mNameAllImg.add(flawImgBwan);
                rlImgShow2.setVisibility(View.VISIBLE);
                // The strip shows the newest picture and the total.
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + mFileTemp.getAbsolutePath(), DisplayUtils.dip2px(this, 38));
                tvSize2.setText("" + mNameAllImg.size());
            }

            mFileMp3 = null;

        } else if (hasPic && isRecord) {
            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE);
            }
            final FlawImgBwan flawImgBwan = new FlawImgBwan();
            // 拍照图片保存
            if (mFileTemp.exists() && mFileTemp.length() > 0) {
                flawImgBwan.setImg(mFileTemp.getName());// 保存本地图片地址
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);

                if (note != null && note.size() > 0) {
                    String s = "";
                    for (String str : note) {
                        s = str + "," + s;
                    }
                    OkLogger.i("note   " + s);
                    flawImgBwan.setNote(s);
                }

                mNameAllImg.add(flawImgBwan);

                rlImgShow2.setVisibility(View.VISIBLE);
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + mFileTemp.getAbsolutePath(), DisplayUtils.dip2px(this, 38));
                tvSize2.setText("" + mNameAllImg.size());

            }

            mFileTemp = null;
        }
    }

    /**
     * Stopping also resets the animation to its first frame, so the icon returns to its idle look.
     */
    private void setAnimation(boolean start) {
        AnimationDrawable anim = (AnimationDrawable) ivVoiceOk.getBackground();
        if (start) {
            anim.start();
        } else {
            anim.selectDrawable(0);
            anim.stop();
            ivVoiceOk.clearAnimation();
        }
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // A second start while recording is ignored.
        if (mRecord_State != RECORD_ING) {
            mRecord_State = RECORD_ING;
            try {
                if (EasyPermissions.hasPermissions(CameraOrderActivity.this, cameraPerssiom)) {
                    mRecorder.start();
                    // The counter thread posts the seconds to the screen once a second, ends the
                    // recording at MAX_TIME on the UI thread, and stops when the state leaves
                    // RECORD_ING or a newer session begins. mRTime counts finished seconds, so a
                    // recording stopped after 3.5 s holds 3.
                    final int session = ++mRecordSession;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRTime = 0;
                            while (mRecord_State == RECORD_ING && session == mRecordSession) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvVoiceTime.setText(mRTime + "s");
                                    }
                                });
                                if (mRTime >= MAX_TIME) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            record_end();
                                        }
                                    });
                                    break;
                                }
                                SystemClock.sleep(1000);
                                // Checked again after the sleep so that a recording restarted
                                // meanwhile is not counted by this thread.
                                if (session != mRecordSession) {
                                    break;
                                }
                                mRTime++;
                            }
                        }
                    }).start();
                } else {
                    requestEasyPermissions();
                }
            } catch (IOException e) {
                // If the recorder cannot start, the state and the button go back to how they were
                // before the recording.
                e.printStackTrace();
                mRecord_State = RECORD_NO;
                isRecord = false;
                ivVoiceAnimation.stop();
                rlTitleVoice.setVisibility(View.GONE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Switches the screen to the finished-recording bar with the counted seconds and the
     * characters at positions 5 to 9 of the string ToolsUtils.getData returns, then stops the
     * recorder; stopRecord may still undo this for a recording that is too short.
     */
    private void record_end() {
        playImageView.setImageResource(R.mipmap.record_ok);
        playImageView.setTag(TAG_RECORD_OK);
        isRecord = false;
        ivVoiceAnimation.stop();
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.VISIBLE);
        tvVoiceOkTime.setText(mRTime + "");
        tvVoiceOkDate.setText(ToolsUtils.getData(System.currentTimeMillis()).substring(5, 10));
        stopRecord();
    }


    /**
     * 录音完成
     */
    public void stopRecord() {
        // Acts only on a running recording; setting RECORD_ED first ends the counter thread at its
        // next check.
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            // A recording of 0 counted seconds is stopped with stop(false), its file deleted and
            // the button set back to TAG_RECORD; longer ones are stopped with stop(true) and kept
            // as mAudioBean with their length.
            if (mRTime <= MIN_TIME) {
                mRecorder.stop(false);
                Toast toast = Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mRecord_State = RECORD_NO;
                mRTime = 0;
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                llTitleVoiceOk.setVisibility(View.GONE);
                if (mFileMp3.exists() && mFileMp3.length() > 0) {
                    mFileMp3.delete();
                }
            } else {
                mRecorder.stop(true);
                mAudioBean = new AudioBean(mFileMp3, mRTime, 0);

            }

        }
    }

    /**
     * 长按下录音关闭时回调判断类
     */
    private void initOverRecorderBack() {
        // The callback ignores its argument.
        mRecorder.setOverRecorderBack(new MP3Recorder.OverRecorderBack() {
            @Override
            public void back(boolean isNeed) {
            }
        });
    }

    /**
     * 播放语音
     *
     * @param audioBean
     */
    private void playVoice(final AudioBean audioBean) {
        // Creates a new player for each playback; prepare runs synchronously and the prepared
        // listener starts playback. The timer lasts the recording length plus 2 seconds, so a
        // 5-second recording gives 7000 ms, and its ticks only log. On completion the player is
        // released and the icon reset; on any exception the same cleanup runs with a toast.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, Uri.parse(audioBean.getVoice().getAbsolutePath()));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMdiaPlayer();
                    audioBean.setPlay(false);
                    setAnimation(false);
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDownTimer = new CountDownTimer((audioBean.getLen() + 2) * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            OkLogger.i("----》" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();
                }
            });
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCountDownTimer();
            releaseMdiaPlayer();
            audioBean.setPlay(false);
            setAnimation(false);
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops a playing player before releasing it; nothing happens when there is no player.
     */
    private void releaseMdiaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void releaseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Playback stops when the screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        closeAudio();
        super.onStop();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void addMenu(Menu menu) {
        // Each item is built only once, so later calls leave both as they are.
        if (mPenMenuItem == null) {
            mPenMenuItem = menu.add("");

            View view = LayoutInflater.from(this).inflate(R.layout.menu, null);

            mIv_menu = view.findViewById(R.id.iv_menu);
            LinearLayout ll_menu = view.findViewById(R.id.ll_menu);

            mPenMenuItem.setActionView(view);
            mPenMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mPenMenuItem.setVisible(false);
            ll_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advances, then wraps: from 0 the clicks give 1 and 2, and after colour 2 is
                    // set index becomes -1, so the next click gives 0 again.
                    index++;

                    mIv_menu.setImageResource(draws[index]);
                    drawingview.setPenColor(getResources().getColor(colors[index]));
                    if (index >= 2) {
                        index = -1;
                    }
                }
            });
        }

        // The gallery button calls choicePhotoWrapper; onActivityResult reads a selection under
        // request code 33.
        if (mGalleryMenuItem == null) {
            mGalleryMenuItem = menu.add("");

            View view = LayoutInflater.from(this).inflate(R.layout.menu_pit, null);

            TextView btn_next = view.findViewById(R.id.btn_next);

            mGalleryMenuItem.setActionView(view);
            mGalleryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mGalleryMenuItem.setVisible(true);

            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choicePhotoWrapper(CameraOrderActivity.this);
                }
            });
        }

    }


    /**
     * Asks before leaving while entries are listed or a picture is being edited; removeData,
     * hintBack and the permission paths call super.finish to leave without asking.
     */
    @Override
    public void finish() {
        OkLogger.i("---------->finish");
        if ((mNameAllImg != null && mNameAllImg.size() > 0) || (drawingview.getVisibility() == View.VISIBLE)) {
            hintBack();
        } else {
            super.finish();
        }
    }


    private void hintBack() {
        // determine only closes the question; cancel closes it and leaves the screen through
        // super.finish.
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "您要放弃提交照片", "", "确认放弃", "继续拍照", true,
                new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        CameraOrderActivity.super.finish();
                    }
                });
    }


    /**
     * Focus results are ignored; the callback only has to be passed to setTouchFoucusRect.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    /**
     * Focuses where the preview is touched down; returning false leaves the event to the view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            mOverCameraView.setTouchFoucusRect(mEasyCamera, autoFocusCallback, x, y);
        }
        return false;
    }

    /**
     * Keeps the top heightPixels rows, so 1080×1920 cut to 1800 gives 1080×1800. Returns null when
     * heightPixels is not below the height.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int heightPixels) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        Bitmap newBitmap = null;
        if (heightPixels < h) {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, heightPixels, null, false);
        }
        return newBitmap;
    }
}
