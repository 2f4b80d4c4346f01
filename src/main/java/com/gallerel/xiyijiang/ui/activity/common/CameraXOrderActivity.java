/*
 * Runs an order photo screen: a CameraX preview with tap-to-focus captures a photo into the icon
 * directory, and the photo is loaded into a DrawingView for doodling. An optional MP3 voice note
 * and text notes can be attached before the photo is kept. The single shutter view playImageView
 * is a state machine keyed by its tag: TAG_PLAY shoots, TAG_RECORD starts recording, TAG_RECORDING
 * stops it, and TAG_RECORD_OK is the done state, while img_back discards and img_ok keeps the
 * current photo. Kept photos build up as FlawImgBwan entries in mNameAllImg, which feeds the
 * thumbnail, the submit check, the upload chain and the back-press prompt. Submitting uploads
 * images, small images and recordings to OSS one at a time, through callbacks that re-enter
 * formUpload, then posts the entry list as JSON and closes with RESULT_OK.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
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
import com.google.common.util.concurrent.ListenableFuture;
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
import com.gallerel.xiyijiang.utils.BitmapUtil;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.CameraUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.DrawingView;
import com.gallerel.xiyijiang.widget.FocusView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description: 用于订单拍照（涂鸦、语音备注、上传）
 */
public class CameraXOrderActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {

    public static int number;
    /**
     * All three permissions are required: onPermissionsGranted closes the screen unless exactly
     * three come back granted, and startRecord checks the whole set again before recording.
     */
    private String[] cameraPerssiom = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private PreviewView previewView;
    private FocusView focusView;
    /**
     * Set once the provider future resolves in startCamera; onDestroy unbinds all use cases
     * through it.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Null until startCamera binds the use cases; takePhoto treats null as camera not ready and
     * restores shooting mode.
     */
    private ImageCapture imageCapture;
    private CameraSelector cameraSelector;
    /**
     * Null until binding succeeds; setupTouchFocus ignores taps while it is null.
     */
    private CameraControl cameraControl;

    private RoundImageView imgLast2;
    private TextView tvSize2;
    private TextView submit;
    private DialogNameView dialogView;
    /**
     * Becomes true after a photo loads into the drawing view; restorePhotoMode and img_back use it
     * to decide whether the thumbnail strip llImgShow is shown.
     */
    private boolean hasPic;
    private boolean isRecord;   //是否在录音
    private RelativeLayout rlImgShow2;
    private RelativeLayout rlImgShow3;
    private RelativeLayout rl_root;
    private RelativeLayout rlTitleSum;            //标题累计拍照
    private RelativeLayout rlTitleVoice;        //标题录制语音
    private RelativeLayout rlVoiceOk;           //标题录制完成语音
    private TextView tvVoiceTime;
    private TextView tvVoiceOkTime;
    private TextView tvVoiceOkDate;
    private LinearLayout llTitleVoiceOk;
    private ImageView ivVoice;
    private ImageView ivVoiceOk;
    private ImageView ivVoiceOkDelete;
    private ImageView playImageView;
    /**
     * Frame animation taken from ivVoice's background when a recording starts; record_end and the
     * cancel path stop it, so a recording start must set it before either of them runs.
     */
    private AnimationDrawable ivVoiceAnimation;


    private ImageView imgBack;
    private ImageView imgOk;
    private ListView lv_flaw;

    private MenuItem mPenMenuItem;
    private MenuItem mGalleryMenuItem;
    private ImageView mIv_menu;

    private RecyclerView rv_color;

    private DrawingView drawingview;//涂鸦的视图
    private ImageView imageView;//显示照片的视图
    private RelativeLayout llImgShow;

    private ColorRVAdapter mColorAdapter;

    // 语音相关---------------------------
    /** 录音前 */
    public static final int RECORD_NO = 0;
    /** 录音中 */
    public static final int RECORD_ING = 1;
    /** 录音后 */
    public static final int RECORD_ED = 2;

    /**
     * Bounds in seconds for mRTime: stopRecord discards a recording whose mRTime is at or below
     * MIN_TIME, and the timer thread ends a recording at MAX_TIME.
     */
    public static final int MIN_TIME = 0;
    public static final int MAX_TIME = 100;

    /**
     * Tags stored on playImageView that drive its click handler; the long-press and touch handlers
     * compare them by reference with ==, which matches because setTag in this class stores only
     * these constants.
     */
    private static final String TAG_PLAY = "play";        //点击相机按钮
    private static final String TAG_RECORD = "record";        //点击开始录音
    private static final String TAG_RECORDING = "recording";      //点击录音
    private static final String TAG_RECORD_OK = "record_ok";  //录音完成

    /**
     * Order identity from the launching Intent: orderId and taskId go into the update request,
     * while orderNo and createTime go to the image viewer and the local backup directory.
     */
    private String orderId;
    private String taskId;
    private long orderNo;
    private long createTime;

    /**
     * Created anew by showuploadDialog for each upload run; the OSS progress callbacks write their
     * percentages into it.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt by showuploadDialog on each run from the names in mNameAllImg that carry the xyj_ or
     * xyj_mp3_ prefix; the sizes of the image and audio lists give the total shown in the progress
     * message.
     */
    private List<String> mImgUrlList;
    private List<String> smallImgUrlList;
    private List<String> mMp3UrlList;
    /**
     * Number of files started in the current upload run. It is the numerator of the progress
     * message and is posted with PhotoStatisticBean in removeData.
     */
    private int count;

    /**
     * Seconds elapsed in the current recording. The timer thread in startRecord writes it; the UI
     * thread reads it for display, for the too-short check and for the saved duration.
     */
    private int mRTime = 0;
    /**
     * Holds RECORD_NO, RECORD_ING or RECORD_ED; the timer loop in startRecord runs only while this
     * stays RECORD_ING.
     */
    private int mRecord_State = RECORD_NO;
    /**
     * Incremented on each recording start, so a timer thread left over from an earlier recording
     * sees a mismatch and stops counting; volatile because that worker thread reads it.
     */
    private volatile int mRecordSeq = 0;
    /**
     * The finished recording that rl_voice_ok plays; it is set only when stopRecord keeps the
     * file.
     */
    private AudioBean mAudioBean;
    private File mFileMp3;      //音频文件
    /**
     * Reassigned for each camera capture or gallery pick; img_ok saves the drawing view to its
     * path, and savePicAndAudio records its name in the new entry.
     */
    private File mFileTemp;     //图片文件
    private MP3Recorder mRecorder;
    private CommonAdapter<String> mCommonAdapter;
    /**
     * Notes for the current photo. Tapping a row removes that text, and both img_back and img_ok
     * clear the list.
     */
    private List<String> note;
    /**
     * Index into draws and colors for the current pen colour; the pen menu in addMenu cycles it,
     * and each newly loaded photo resets it to 0.
     */
    private int index = 0;
    /**
     * Parallel to colors: entry k is the menu icon for pen colour k, so both arrays must keep the
     * three entries that the wrap in addMenu assumes.
     */
    private int[] draws = {R.drawable.red_point_pre, R.drawable.mazarine_point_pre, R.drawable.yellow_point_pre};
    private int[] colors = {R.color.red, R.color.wathet_blue, R.color.yellow};
    /**
     * Photos kept so far, in capture order; each entry holds an image name, a small image, an
     * optional audio list and a note, and the upload callbacks rewrite names in it by index.
     */
    private List<FlawImgBwan> mNameAllImg = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private CountDownTimer countDownTimer;
    private float photoProportion = 0.5625f;
    /**
     * Spinner shown between the shutter press and the photo load; it cannot be cancelled, so every
     * capture path must dismiss it, as restorePhotoMode and showPhotoDataArray do.
     */
    private ProgressDialog mPb;
    private int mPenColor;
    /**
     * False during the image phase of formUpload; set true when the audio phase starts, so later
     * calls go straight to audio whatever i they pass.
     */
    private boolean uploadImg_isOk = false;
    /**
     * Set when recording began with a long press, so the touch listener ends the recording when
     * the finger lifts.
     */
    private boolean isLongPress;
    private boolean isShow;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void initUI() {
        Intent intent = getIntent();
        // Reads the order extras; orderNo and createTime fall back to 0 when absent.
        orderId = intent.getStringExtra("orderId");
        taskId = intent.getStringExtra("taskId");
        orderNo = intent.getLongExtra("orderNo", 0);
        createTime = intent.getLongExtra("createTime", 0);

        dialogView = new DialogNameView(this, true);

        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        rlTitleSum = (RelativeLayout) findViewById(R.id.rl_title_sum);
        rlTitleVoice = (RelativeLayout) findViewById(R.id.rl_title_voice);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        tvVoiceTime = (TextView) findViewById(R.id.tv_voice_title_time);
        llTitleVoiceOk = (LinearLayout) findViewById(R.id.ll_title_voice_ok);
        tvVoiceOkDate = (TextView) findViewById(R.id.tv_voice_ok_date);
        rlVoiceOk = (RelativeLayout) findViewById(R.id.rl_voice_ok);
        tvVoiceOkTime = (TextView) findViewById(R.id.tv_voice_ok_time);
        ivVoiceOk = (ImageView) findViewById(R.id.iv_voice_ok);
        ivVoiceOkDelete = (ImageView) findViewById(R.id.iv_voice_ok_delete);

        imgBack = (ImageView) findViewById(R.id.img_back);
        imgOk = (ImageView) findViewById(R.id.img_ok);
        llImgShow = (RelativeLayout) findViewById(R.id.ll_img_show);
        rlImgShow2 = (RelativeLayout) findViewById(R.id.rl_img_show2);
        imgLast2 = (RoundImageView) findViewById(R.id.img_last2);
        tvSize2 = (TextView) findViewById(R.id.tv_size2);
        rlImgShow3 = (RelativeLayout) findViewById(R.id.rl_img_show3);
        submit = (TextView) findViewById(R.id.submit);
        rv_color = (RecyclerView) findViewById(R.id.rv_color);


        // Starts with only the photo count bar: both voice bars are hidden, and the back and OK
        // buttons stay invisible until a photo is taken.
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.GONE);
        imgBack.setVisibility(View.INVISIBLE);
        imgOk.setVisibility(View.INVISIBLE);

        // One recorder is reused for every recording; each start sets a new output path with
        // setPath before calling startRecord.
        mRecorder = new MP3Recorder();

        previewView = findViewById(R.id.previewView);
        previewView.setBackgroundColor(Color.BLACK);
        focusView = findViewById(R.id.focusView);

        playImageView = (ImageView) findViewById(R.id.img_play);
        imageView = (ImageView) findViewById(R.id.view);//照片显示区域
        // Three spans in horizontal orientation lay the colour swatches out as three rows that
        // scroll sideways.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(GridLayoutManager.HORIZONTAL);
        //设置RecyclerView 布局
        rv_color.setLayoutManager(llm);
        //设置Adapter
        mColorAdapter = new ColorRVAdapter(this);
        rv_color.setAdapter(mColorAdapter);
        lv_flaw = (ListView) findViewById(R.id.lv_flaw);
        note = new ArrayList<>();
        mCommonAdapter = new CommonAdapter<String>(this, note, R.layout.item_flaw) {
            @Override
            public void convertPosition(ViewHolder helper, final String item, int position) {
                helper.setText(R.id.tv_flaw, item);
                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first note equal to this text, so with duplicate notes one
                        // tap removes one copy.
                        CameraXOrderActivity.this.note.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lv_flaw.setAdapter(mCommonAdapter);


        // The spinner must exist before initEvent runs, because the shutter handler wired there
        // shows it.
        initProgressDialog();
        initEvent();  //初始化事件
        initOverRecorderBack();
        //涂鸦视图
        drawingview = (DrawingView) findViewById(R.id.drawingview);
        // Must follow the findViewById just above, because it configures drawingview.
        initDraw();
    }

    /**
     * 涂鸦设置准备工作
     */
    private void initDraw() {
        DisplayMetrics dm = new DisplayMetrics();
        // Passes the default display's screen density to the DrawingView.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        drawingview.setDensity(dm.density);
        initPaintMode();
    }

    /**
     * 初始化画笔模式
     */
    private void initPaintMode() {
        // Resets to a size-10 pen in the colour at index, which is 0 at first setup.
        drawingview.initializePen();
        drawingview.setPenSize(10f);
        drawingview.setPenColor(getResources().getColor(colors[index]));
    }

    //初始化进度条
    private void initProgressDialog() {
        // Reuses an existing dialog; the spinner is not cancelable, so the user cannot dismiss it
        // in the middle of a capture.
        if (null == mPb) {
            mPb = new ProgressDialog(this);
        }
        mPb.setMessage("正在处理....");
        mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPb.setCancelable(false);
    }


    /**
     * 功能：初始化事件
     */
    private void initEvent() {
        //设置点击事件
        imgBack.setOnClickListener(this);
        imgOk.setOnClickListener(this);
        rlVoiceOk.setOnClickListener(this);
        ivVoiceOkDelete.setOnClickListener(this);

        //提交所有数据
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs at least one kept photo; a photo still open for doodling does
                // not count until img_ok adds it.
                if (mNameAllImg.size() > 0) {
                    showuploadDialog();
                } else {
                    Toast.makeText(CameraXOrderActivity.this, "至少拍摄一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rlImgShow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both thumbnail areas open the viewer on the full list at position 0; only the
                // third argument differs (2 here, 3 below), and it is passed as given.
                dialogView.show(mNameAllImg, 0, 2, orderNo, createTime);
            }
        });
        rlImgShow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.show(mNameAllImg, 0, 3, orderNo, createTime);
            }
        });
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkLogger.i("--点击事件拍照");
                int state = -1;
                // The tag picks the action. TAG_RECORD_OK maps to state 3, which has no case, so a
                // tap after a finished recording does nothing until img_ok or the delete button
                // changes the tag.
                String tag = (String) playImageView.getTag();
                switch (tag) {
                    case TAG_PLAY:
                        state = 0;
                        break;
                    case TAG_RECORD:
                        state = 1;
                        break;
                    case TAG_RECORDING:
                        state = 2;
                        break;
                    case TAG_RECORD_OK:
                        state = 3;
                        break;
                }
                switch (state) {
                    case 0:               //拍照
                        // Ignores another tap while a photo is already on screen, so only one
                        // capture runs at a time.
                        if (imageView.getVisibility() == View.GONE) {  //照片显示区域隐藏时才拍照
                            OkLogger.i("--拍照");
                            // The UI switches to edit mode before takePhoto; if the capture fails,
                            // restorePhotoMode undoes exactly these changes.
                            mPb.show();
                            imageView.setVisibility(View.VISIBLE);
                            playImageView.setImageResource(R.mipmap.record_start);
                            playImageView.setTag(TAG_RECORD);
                            imgBack.setVisibility(View.VISIBLE);
                            imgOk.setVisibility(View.VISIBLE);
                            llImgShow.setVisibility(View.GONE);
                            rlTitleSum.setVisibility(View.GONE);
                            takePhoto();
                        }
                        break;
                    case 1:               //录音
                        // Start by tap: the recording runs until the next tap, which finds
                        // TAG_RECORDING and calls record_end.
                        playImageView.setImageResource(R.mipmap.voiceing);
                        playImageView.setTag(TAG_RECORDING);
                        rlTitleSum.setVisibility(View.VISIBLE);
                        rlTitleVoice.setVisibility(View.VISIBLE);
                        ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                        ivVoiceAnimation.start();
                        isRecord = true;
                        // File name is xyj_mp3_, then merchantId from SPUtils (empty if unset),
                        // then the current millis, then .mp3, in the audio directory;
                        // showuploadDialog selects recordings by the xyj_mp3_ prefix.
                        mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + (String) SPUtils.get(CameraXOrderActivity.this, "merchantId", "") + System.currentTimeMillis() + ".mp3");
                        mRecorder.setPath(mFileMp3);
                        startRecord();
                        break;
                    case 2:               //录音完成
                        record_end();
                        break;
                }
            }
        });
        playImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts recording only from TAG_RECORD; returning false in any other
                // state lets the normal click run.
                if (playImageView.getTag() == TAG_RECORD) {
                    isLongPress = true;  //如果触发长按录音事件isLongPress设置为true
                    playImageView.setImageResource(R.mipmap.voiceing);
                    playImageView.setTag(TAG_RECORDING);
                    rlTitleSum.setVisibility(View.VISIBLE);
                    rlTitleVoice.setVisibility(View.VISIBLE);
                    ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                    ivVoiceAnimation.start();
                    isRecord = true;
                    mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + (String) SPUtils.get(CameraXOrderActivity.this, "merchantId", "") + System.currentTimeMillis() + ".mp3");
                    mRecorder.setPath(mFileMp3);
                    startRecord();
                    // Returning true consumes the long press, so the click handler does not also
                    // run when the finger lifts.
                    return true;
                }
                return false;
            }
        });

        playImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP matters here: lifting the finger after a long-press start ends
                // the recording, which gives press-and-hold recording.
                switch (event.getAction()) {
                    default:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isLongPress) {
                            if (playImageView.getTag() == TAG_RECORDING) {
                                record_end();
                            }
                        }
                        break;
                }
                // Returning false passes the event on to the click and long-click handling.
                return false;
            }
        });
        //申请权限
        if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
            requestEasyPermissions();
        } else {
            startCamera();
            setupTouchFocus();
        }
    }

    private void startCamera() {
        // The provider future resolves asynchronously; the listener runs on the main executor
        // because binding the camera and reading views need the main thread.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    // Unbinds earlier use cases, so each call to startCamera begins with nothing
                    // bound.
                    cameraProvider.unbindAll();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    // The screen size in pixels is the target resolution for both preview and
                    // capture; CameraX picks the closest size the camera supports.
                    Size resolution = new Size(screenWidth, screenHeight);

                    // Falls back to ROTATION_0 when the preview is not yet attached to a display.
                    int rotation = Surface.ROTATION_0;
                    if (previewView.getDisplay() != null) {
                        rotation = previewView.getDisplay().getRotation();
                    }

                    // 设置预览
                    Preview preview = new Preview.Builder()
                            .setTargetResolution(resolution)
                            .setTargetRotation(rotation)
                            .build();

                    imageCapture = new ImageCapture.Builder()
                            .setTargetResolution(resolution)
                            .setTargetRotation(rotation)
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .build();
                    cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();

                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    // 绑定到生命周期
                    Camera camera = cameraProvider.bindToLifecycle(CameraXOrderActivity.this, cameraSelector, preview, imageCapture);
                    cameraControl = camera.getCameraControl();
                    // 初始化曝光补偿
                    cameraControl.setExposureCompensationIndex(0);

                } catch (ExecutionException | InterruptedException e) {
                    OkLogger.e("Use case binding failed" + e.getLocalizedMessage());
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePhoto() {
        if (imageCapture == null) {
            Toast.makeText(this, "相机未就绪", Toast.LENGTH_SHORT).show();
            restorePhotoMode();
            return;
        }

        // Name is xyj_ plus merchantId plus the current millis plus .jpg, in the icon directory;
        // the xyj_ prefix is what showuploadDialog selects images by.
        String fileNameTemp = "xyj_" + (String) SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
        mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);

        // Creates the empty target file before the capture; an IOException here is rethrown as a
        // RuntimeException.
        if (!mFileTemp.exists()) {
            try {
                mFileTemp.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(mFileTemp).build();

        // Both callbacks run on the main executor, so they can touch views directly.
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        Uri savedUri = Uri.fromFile(mFileTemp);
                        String msg = "照片保存成功: " + savedUri;
                        OkLogger.d(msg);

                        // 调用方法显示照片
                        showPhotoDataArray(mFileTemp);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        OkLogger.e("拍照失败: " + exception.getMessage() + exception.getLocalizedMessage());
                        Toast.makeText(CameraXOrderActivity.this, "拍照失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                        // Returns the UI to shooting mode so the user can try again.
                        restorePhotoMode();
                    }
                });
    }

    private void restorePhotoMode() {
        // Undoes the state set by the shutter's TAG_PLAY branch: dismisses the spinner, hides the
        // photo area, restores TAG_PLAY and the title bar, and shows the thumbnails only if a
        // photo was kept before.
        mPb.dismiss();
        imageView.setVisibility(View.GONE);
        playImageView.setImageResource(R.mipmap.photograph);
        playImageView.setTag(TAG_PLAY);
        imgBack.setVisibility(View.INVISIBLE);
        imgOk.setVisibility(View.INVISIBLE);
        rlTitleSum.setVisibility(View.VISIBLE);
        llImgShow.setVisibility(hasPic ? View.VISIBLE : View.GONE);
    }

    private void setupTouchFocus() {
        // Only ACTION_DOWN triggers focus. Returning true for every event consumes the gesture, so
        // its later events also come to this listener.
        previewView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (cameraControl != null) {
                    // 获取触摸位置
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // 显示对焦效果
                    focusView.startFocus((int) x, (int) y);

                    // 触发对焦
                    triggerFocus(x, y);
                }
            }
            return true;
        });
    }

    private void triggerFocus(float x, float y) {
        // 创建测光点
        MeteringPointFactory factory = previewView.getMeteringPointFactory();
        MeteringPoint meteringPoint = factory.createPoint(x, y);

        // 创建对焦和测光操作
        FocusMeteringAction focusAction = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE)
                .build();

        // 执行对焦操作
        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(focusAction);
        // The result arrives on the main executor, where focusView can be updated; an
        // ExecutionException or an interrupt also shows the fail state.
        future.addListener(() -> {
            try {
                FocusMeteringResult result = future.get();
                if (result.isFocusSuccessful()) {
                    // 对焦成功的处理
                    focusView.onFocusSuccess();
                } else {
                    // 对焦失败的处理
                    focusView.onFocusFail();
                }
            } catch (ExecutionException | InterruptedException e) {
                // 对焦异常处理
                focusView.onFocusFail();
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * 录音完成时的动作
     */
    private void record_end() {
        // Shows the done state first; stopRecord may then set TAG_RECORD back and hide the done
        // bar if the recording had not reached one second.
        playImageView.setImageResource(R.mipmap.record_ok);
        playImageView.setTag(TAG_RECORD_OK);

        isRecord = false;
        ivVoiceAnimation.stop();
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.VISIBLE);
        // Shows the whole seconds counted so far.
        tvVoiceOkTime.setText(mRTime + "");
        // Shows characters 5 to 9 of the current time as formatted by ToolsUtils.getData.
        tvVoiceOkDate.setText(ToolsUtils.getData(System.currentTimeMillis()).substring(5, 10));
        stopRecord();
    }


    /**
     * 功能：处理拍好的照片并加载到涂鸦视图
     */
    private void showPhotoDataArray(File originalFile) {
        // Posted to the UI thread. It resets the pen to the first colour, shows the pen menu in
        // place of the gallery menu, and then decodes the file.
        runOnUiThread(() -> {
            imageView.setVisibility(View.GONE);
            CameraUtil.shootSound(this);
            mPb.dismiss();
            mPenMenuItem.setVisible(true);
            mGalleryMenuItem.setVisible(false);
            index = 0;
            mIv_menu.setImageResource(draws[index]);
            drawingview.setPenColor(getResources().getColor(colors[index]));


            //拍照后保存照片
            Bitmap bm = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;  // 保持原始大小
                // Decodes the captured file at full size, then corrects its rotation and adds the
                // time stamp.
                bm = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
                //根据旋转角旋转图片（图片拍出来是倾斜的）
                bm = CameraUtil.rotateBitmapToCorrectOrientation(bm, originalFile.getAbsolutePath());
                //添加时间标记
                bm = CameraUtil.addTimeFlag(getApplicationContext(), bm);
                // A null result from any step leaves the photo hidden and shows a failure toast;
                // the spinner was already dismissed above.
                if (null != bm) {
                    //写入图片完成
                    imageView.setVisibility(View.VISIBLE);
                    drawingview.setVisibility(View.VISIBLE);
                    // Sizes the drawing layer to the photo view's current size before loading the
                    // bitmap into it.
                    drawingview.setHeight(imageView.getHeight());
                    drawingview.setWidth(imageView.getWidth());
                    drawingview.loadImage(bm);
                    // The rotated, time-stamped bitmap is not written to mFileTemp here; the file
                    // is next written when img_ok calls drawingview.savePhoto with its path.
                    hasPic = true;
                } else {
                    Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Recycles the decoded bitmap after loadImage has returned; errors here are
                    // only logged.
                    bm.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestEasyPermissions() {
        // Shows the explanation banner first, then asks for all three permissions under request
        // code 1; the answer comes back through onRequestPermissionsResult.
        ToolsUtils.showTopDialog(this, "使用【相机、麦克风、存储】权限说明：", "为了实现扫码取衣/贴牌上架/瑕疵拍照等功能，需要访问您的【相机、麦克风、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用摄像头、存储和录音权限，以便使用订单拍照上传", 1, cameraPerssiom);
    }

    /**
     * Tips: 权限管理相关
     *
     * @param requestCode  请求码
     * @param permissions  所请求的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The list holds only the permissions granted in this request. Anything short of all three
        // closes the screen through super.finish, which skips the discard prompt.
        if (perms.size() != 3) {
            super.finish();
            return;
        }
        startCamera();
        setupTouchFocus();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        /**
         * 缺少权限的处理
         */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            // 没获取到基础权限，不能用
            if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                super.finish();
            }
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void initData() {
        setToolBarTitle("拍照");
        // Registers for the FlawImgBwan events handled in onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        serversHasPic();


    }

    private void serversHasPic() {
        // Starts with the thumbnail strip hidden.
        llImgShow.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camerax;
    }

    @Subscribe
    public void onEvent(FlawImgBwan imNameBean) {
        OkLogger.i("-收到广播-->");
        // Removes the entry equal to the posted bean, found with indexOf and so by equals; the
        // thumbnail then shows the first remaining entry, read from the icon directory, along with
        // the new count.
        mNameAllImg.remove(mNameAllImg.indexOf(imNameBean));
        if (mNameAllImg.size() > 0) {
            rlImgShow2.setVisibility(View.VISIBLE);
            BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + FileUtils.getIconDir().getAbsolutePath() + "/" + mNameAllImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
            tvSize2.setText("" + mNameAllImg.size());
        } else {
            rlImgShow2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        OkLogger.i("onDestroy被调用=======");

        if (cameraProvider != null) {
            try {
                // 解绑用例，释放可能占用的资源，特别是摄像头
                cameraProvider.unbindAll();
            } catch (Exception e) {
                OkLogger.e("解绑相机用例失败: " + e.getMessage());
            }
        }


        EventBus.getDefault().unregister(this);
        // A recording still in progress is stopped and discarded; setting RECORD_ED also ends the
        // timer thread's loop.
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            mRecorder.stop(false);
        }
        mRecorder = null;
        // Deletes the files in both working directories, including photos and recordings that were
        // never submitted.
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());

        try {
            // A failure while releasing the DrawingView is only logged, so super.onDestroy still
            // runs.
            drawingview.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the app settings screen, the activity closes unless all three permissions
        // are now held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            OkLogger.i("获取到权限");
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                if (!EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                    super.finish();
                } else {
                    // All permissions are now held: runs the same camera setup as on a first
                    // launch.
                    startCamera();
                    setupTouchFocus();
                }
            }
        } else if (requestCode == 14) { // 请求代码
            if (resultCode == RESULT_OK) {
                // 处理返回的数据
                Bundle bundle = data.getExtras();
                List<AudioBaseBean> aBaseList = (List<AudioBaseBean>) bundle.getSerializable("aBaseList");
                String note = bundle.getString("note");
                FlawImgBwan flawImgBwan = mNameAllImg.get(mNameAllImg.size() - 1);
                flawImgBwan.setAudio(aBaseList);
                flawImgBwan.setNote(note);
            }
        } else if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                List<String> selectedPhotos = data.getStringArrayListExtra("EXTRA_SELECTED_PHOTOS");
                //正式走拍照逻辑
                imageView.setVisibility(View.GONE);
                mPb.show();
                imageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                imgBack.setVisibility(View.VISIBLE);
                imgOk.setVisibility(View.VISIBLE);
                llImgShow.setVisibility(View.GONE);
                rlTitleSum.setVisibility(View.GONE);

                // The photo loads synchronously, so the spinner can be dismissed right after.
                showLocalPhoto(selectedPhotos.get(0));

                mPb.dismiss();
                mPenMenuItem.setVisible(true);
                mGalleryMenuItem.setVisible(false);
                // Resets the pen to the first colour, as showPhotoDataArray does after a capture.
                index = 0;
                mIv_menu.setImageResource(draws[index]);
                drawingview.setPenColor(getResources().getColor(colors[index]));
            }
        }
    }

    /**
     * 外部调用图片
     *
     * @param url
     */
    private void showLocalPhoto(String url) {
        //拍照后保存照片
        Bitmap bm = null;
        BufferedOutputStream bos = null;
        try {
            try {
                // If a full-size decode runs out of memory, it is retried with inSampleSize 2,
                // which halves width and height: a 4000x3000 picture becomes 2000x1500.
                bm = BitmapFactory.decodeFile(url);
            } catch (OutOfMemoryError e) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                bm = BitmapFactory.decodeFile(url, opts);
            }

            if (null != bm) {
                // The picked image is saved again as a new xyj_ file in the icon directory, so it
                // is selected for upload like a camera photo and the gallery file is not written.
                String fileNameTemp = "xyj_" + (String) SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
                mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);
                if (!mFileTemp.exists()) {
                    mFileTemp.createNewFile();
                }
                bm = CameraUtil.addTimeFlag(getApplicationContext(), bm);
                bos = new BufferedOutputStream(new FileOutputStream(mFileTemp));
                // Writes the time-stamped bitmap as a quality-100 JPEG; this path does not call
                // rotateBitmapToCorrectOrientation.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                //写入图片完成
                imageView.setVisibility(View.VISIBLE);
                drawingview.setVisibility(View.VISIBLE);
                drawingview.setHeight(imageView.getHeight());
                drawingview.setWidth(imageView.getWidth());
                drawingview.loadImage(bm);
                hasPic = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed before the bitmap is recycled; IOExceptions here
            // are only logged.
            try {
                if (bos != null) {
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

    /**
     * 上传照片库
     */
    private void showuploadDialog() {
        // A new horizontal dialog for each run, with a maximum of 100, filled in by the OSS
        // progress callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("图片上传中...");
        progressDialog.setMessage("");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置样式为长条
        progressDialog.setMax(100);// 设置最大值
        progressDialog.setCancelable(false); //设置进度条是否可以按退回键取消

        // Resets the run state, so a retry from showUploadFailed starts again at entry 0 in the
        // image phase.
        count = 0;
        uploadImg_isOk = false;
        mImgUrlList = new ArrayList<>();
        smallImgUrlList = new ArrayList<>();
        mMp3UrlList = new ArrayList<>();
        // Collects upload candidates: an image or small image counts only if its name has the xyj_
        // prefix, and for audio only an entry's first recording counts, if it has the xyj_mp3_
        // prefix. For example, three entries, two of them with recordings, give 3 images and 2
        // recordings, a total of 5.
        for (FlawImgBwan imgNameBean : mNameAllImg) {
            String img = imgNameBean.getImg();
            if (img.contains("xyj_")) {
                mImgUrlList.add(img);
            }

            String smallImg = imgNameBean.getSmallImg();
            if (smallImg.contains("xyj_")) {
                smallImgUrlList.add(smallImg);
            }

            List<AudioBaseBean> audio = imgNameBean.getAudio();
            if (null != audio && audio.size() > 0) {
                String url = audio.get(0).getVoice();
                if (url.contains("xyj_mp3_")) {
                    mMp3UrlList.add(url);
                }
            }
        }

        // Starts the chain at image 0 and audio 0; each asynchronous step calls formUpload again
        // with the next index.
        formUpload(0, mNameAllImg, mImgUrlList, mMp3UrlList, 0);


    }

    /**
     * Walks mNameAllImg in two phases, i over entries for images and then j over entries for
     * recordings, and finishes with updateImg. Entries with nothing to send are skipped by calling
     * itself at once; an upload rejoins the chain from its callback. For example, with entries A
     * (image and recording) and B (image only), A's image shows 1/3, B's 2/3, the audio phase
     * sends A's recording as 3/3, then j reaches 2 and updateImg posts.
     */
    private void formUpload(int i, List<FlawImgBwan> nameAllImg, List<String> ImgUrlList, List<String> mp3UrlList, int j) {
        if (!uploadImg_isOk && ImgUrlList != null && ImgUrlList.size() > 0 && i < nameAllImg.size()) {//先上传图片
            String img = nameAllImg.get(i).getImg();
            if (img.contains("xyj_")) {
                File file = new File(FileUtils.getIconDir(), img);
                if (file.exists() && file.length() > 0) {
                    progressDialog.show();
                    if (progressDialog != null) {
                        // The total is images plus recordings collected by showuploadDialog; count
                        // is incremented before display, so the first file shows as 1.
                        int size = ImgUrlList.size() + mp3UrlList.size();
                        progressDialog.setMessage("正在上传图片和音频（" + ++count + "/" + size + "）");
                    }
                    List<String> imgUrlList1 = new ArrayList<>();
                    for (FlawImgBwan flawImgBwan : mNameAllImg) {
                        imgUrlList1.add(flawImgBwan.getImg());
                    }
                    if (imgUrlList1.contains(img)) {
                        // imgIndex is the first entry with this name, which equals i unless a name
                        // appears twice.
                        int imgIndex = imgUrlList1.indexOf(img);
                        // Continues asynchronously: compress, upload under the original name,
                        // upload the small image, then formUpload with i + 1.
                        lubanCompressUploadImg(i, file, file.getName(), imgIndex);
                    } else {
                        formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);

                    }
                } else {
                    // A missing or empty local file is skipped without counting it, moving on to
                    // the next entry.
                    formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
                }
            } else {
                formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
            }
        } else { //再上传音频

            if (mp3UrlList != null && mp3UrlList.size() > 0 && j < nameAllImg.size()) {

                // Marks the image phase as done, so later calls stay in the audio phase whatever i
                // they pass.
                uploadImg_isOk = true;
                List<AudioBaseBean> audioBaseBeanList = nameAllImg.get(j).getAudio();
                if (null != audioBaseBeanList && audioBaseBeanList.size() > 0) {
                    String mp3Url = audioBaseBeanList.get(0).getVoice();
                    if (mp3Url.contains("xyj_mp3_")) {
                        File file = new File(FileUtils.getAudioDir(), mp3Url);
                        if (file.exists() && file.length() > 0) {
                            if (progressDialog != null) {
                                int size = ImgUrlList.size() + mp3UrlList.size();
                                progressDialog.setMessage("正在上传图片（" + ++count + "/" + size + "）");
                            }
                            List<String> mp3UrlList1 = new ArrayList<>();
                            for (FlawImgBwan flawImgBwan : mNameAllImg) {
                                List<AudioBaseBean> audio = flawImgBwan.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    mp3UrlList1.add(audio.get(0).getVoice());
                                }
                            }
                            if (mp3UrlList1.contains(mp3Url)) {
                                int mp3Index = mp3UrlList1.indexOf(mp3Url);
                                // The chain continues from uploadMp3's success callback with j +
                                // 1.
                                uploadMp3(j,file, mp3Index);
                            } else {
                                formUpload(i, nameAllImg, mImgUrlList, mp3UrlList,j + 1);
                            }
                        } else {
                            formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j+1);
                        }
                    } else {
                        formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j+1);
                    }
                } else {
                    formUpload(i, nameAllImg, mImgUrlList, mp3UrlList, j+1);
                }
            } else {
                // Both phases are done, or there was nothing to send: post the entry list.
                updateImg();
            }
        }
    }

    private void updateImg() {
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post(Urls.URL_photoTask_updateOrderPhoto)//
                .tag(this)//
                .params("orderId", orderId)//
                .params("taskId", taskId)//
        ;
        Gson gson = new Gson();
        // photoImg carries the whole entry list as JSON, including the names written by the upload
        // callbacks; with an empty list only orderId and taskId are sent.
        if (mNameAllImg.size() > 0) {
            request.params("photoImg", gson.toJson(mNameAllImg));
        }


        request.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "订单信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                // On success a bubble is shown, and removeData runs only after it hides, so the
                // screen closes after the message.
                LemonBubble.showRightAutoHide(CameraXOrderActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView lemonBubbleView, LemonBubbleInfo lemonBubbleInfo) {
                        removeData();
                    }
                });


            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                // The upload progress dialog may still be open; it is closed before the error
                // dialog appears.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(CameraXOrderActivity.this, R.mipmap.img_error, "订单信息更新失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Goes through the overridden finish, which asks again through hintBack
                        // because mNameAllImg is still non-empty.
                        CameraXOrderActivity.this.finish();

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
     * 上传音频
     *
     * @param file  音频
     * @param index 相应图片
     */
    private void uploadMp3(int j, File file, int index) {
        // Reads the whole file into memory and uploads it under its own file name as the object
        // key.
        byte[] uploadData = FileUtils.readFile(file);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), uploadData);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent of bytes sent, computed in long arithmetic before the cast; for example,
                // 300 of 1200 bytes gives 25.
                int progress = (int) (100 * currentSize / totalSize);
                progressDialog.setProgress(progress);
            }
        });
        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String mp3Name = file.getName();
                // Keeps the text after the last slash; File.getName contains no separator, so the
                // whole name stays.
                int key = mp3Name.lastIndexOf("/") + 1;
                String voiceName = mp3Name.substring(key);

                // Writes the uploaded name into the first audio item of entry j, creating the list
                // if the entry has none.
                FlawImgBwan flawImgBwan = mNameAllImg.get(j);
                List<AudioBaseBean> audio = flawImgBwan.getAudio();
                if (null != audio && audio.size() > 0) {
                    audio.get(0).setVoice(voiceName);
                } else {
                    audio = new ArrayList<>();
                    flawImgBwan.setAudio(audio);
                    AudioBaseBean audioBaseBean = new AudioBaseBean();
                    audioBaseBean.setVoice(voiceName);
                    audio.add(audioBaseBean);
                }
                // i only matters in the image phase, which uploadImg_isOk now skips. j + 1 moves
                // on to the next entry's recording. The OSS client calls back on its own worker
                // thread, so the chain continues on the UI thread, where formUpload updates the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formUpload(mImgUrlList.size(), mNameAllImg, mImgUrlList, mMp3UrlList,j + 1);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Either exception may be null; when both are present the service error's text is
                // used, and it goes to the retry dialog.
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
                showUploadFailed(info);
            }
        });
    }

    /**
     * 上传鲁班压缩图片
     *
     * @param file 图片
     */
    private void lubanCompressUploadImg(int i, File file, String originFileName, int index) {
        // When GApp.localPicCacheOnOff is set, the uncompressed file is first copied, under the
        // same name, into the directory returned by FileUtils.getIconDir(orderNo, createTime).
        if (GApp.localPicCacheOnOff) {
            //备份原图
            File localImageFilePath = FileUtils.getIconDir(orderNo, createTime);
            if (!localImageFilePath.exists()) {
                localImageFilePath.mkdirs();
            }
            File originFile = new File(localImageFilePath, originFileName);
            FileUtils.copy(file, originFile);
        }
        //正式鲁班压缩
        Luban.with(this)
                .load(file)
                .ignoreBy(1000) //单位为kb，设置图片小于多少kb时，忽略压缩
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {//带有.gif后缀的不会进行压缩
                        // Paths that are empty or end in .gif, in any letter case, are passed
                        // through without compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only a non-empty result goes on to ossUploadImg.
                        if (file != null && file.length() > 0) {
                            ossUploadImg(i, file, originFileName, index);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A compression failure shows the retry dialog, which restarts the whole
                        // run.
                        showUploadFailed(e.getMessage());
                    }
                }).launch();
    }

    /**
     * 上传压缩图片到阿里云OSS
     *
     * @param file 图片
     */
    private void ossUploadImg(int i, File file, String originFileName, int index) {
        // Uploads the compressed bytes but keys them by originFileName, the name of the
        // uncompressed file, so the stored name matches the entry's img.
        byte[] uploadData = FileUtils.readFile(file);
        //构造上传请求
        PutObjectRequest put = new PutObjectRequest("wmxyj", originFileName, uploadData);
        //异步上传时可以设置进度回调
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
                // index is the first entry with this name, as chosen in formUpload; setting img to
                // originFileName keeps the name that entry already had.
                FlawImgBwan flawImgBwan = mNameAllImg.get(index);
                flawImgBwan.setImg(originFileName);
                // Back on the UI thread, as uploadSmallImg may go straight on to formUpload.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadSmallImg(i, index);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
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
     * 上传固定压缩小图片到阿里云OSS
     */
    private void uploadSmallImg(int i, int index) {
        // index selects from smallImgUrlList, which holds only the xyj_ small-image names in entry
        // order; it matches the entry's position when every earlier entry also had such a name.
        if (null != smallImgUrlList) {
            if (index < smallImgUrlList.size()) {
                String url = smallImgUrlList.get(index);
                File file = new File(FileUtils.getIconDir(), url);
                byte[] uploadData = FileUtils.readFile(file);
                //构造上传请求
                PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), uploadData);
                //异步上传时可以设置进度回调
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
                        // Moves to the next photo. j restarts at 0, so the audio phase, when it is
                        // reached, begins with the first entry. It continues on the UI thread, where
                        // formUpload updates the dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList,0);
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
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
                        showUploadFailed(info);
                    }
                });
            } else {
                // No small image at this index: go straight on to the next entry.
                formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList,0);
            }
        } else {
            formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList,0);
        }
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
                DialogUtils.showMessageDialog(CameraXOrderActivity.this, R.mipmap.img_error, "上传失败，是否重新上传？", message, "取消", "重新上传",
                        true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                // A retry restarts from scratch with a new dialog, count and
                                // lists, beginning at entry 0.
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

    private void removeData() {
        // Posts count, the number of files started in this run, with the value 2.
        EventBus.getDefault().post(new PhotoStatisticBean(count, 2));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Working files are deleted only after the server update has succeeded.
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        // super.finish skips the overridden finish, so no discard prompt appears after a
        // successful submit.
        super.finish();
    }


    /**
     * Tips: 页面点击事件
     *
     * @param view View: 被点击的对象
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                if (isRecord) { //如果正在录制点击事件变为取消录音
                    // stop(false) discards the recorder's output; the file is then deleted, and
                    // playImageView returns to TAG_RECORD so a new recording can start on the same
                    // photo.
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
                    //隐藏录音标题栏
                    rlTitleVoice.setVisibility(View.GONE);
                    break;
                }
                if (drawingview.isFlag()) {  //如果有涂鸦修改就撤销修改
                    // Each tap undoes one step while the drawing flag is set; the flag is then
                    // cleared, so the next back tap discards the photo.
                    drawingview.undo();
                    drawingview.setFlag(false);
                } else {


                    // Discards the photo: back to camera mode with TAG_PLAY, and the captured
                    // file, never added to mMameAllImg, is deleted.
                    drawingview.setVisibility(View.GONE);
                    mPenMenuItem.setVisible(false);
                    mGalleryMenuItem.setVisible(true);

                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.GONE);  //隐藏照片显示区域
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
                    if (null != mFileTemp && mFileTemp.exists() && mFileTemp.length() > 0) {
                        mFileTemp.delete();
                    }
                    // The discarded photo's recording must not go to the next photo.
                    mFileMp3 = null;
                }
                // Notes belong to the current photo and are cleared after both an undo and a
                // discard.
                if (note != null && note.size() > 0) {
                    note.clear();
                    mCommonAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.img_ok:
                if (isRecord) { //如果正在录制点击事件变为录音完成
                    record_end();
                    break;
                }

                //隐藏视图
                drawingview.setVisibility(View.GONE);
                //保存涂鸦的图片
                drawingview.savePhoto(mFileTemp.getAbsolutePath());

                mPenMenuItem.setVisible(false);
                mGalleryMenuItem.setVisible(true);

                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);  //隐藏照片显示区域
                    imageView.setBackgroundColor(getResources().getColor(R.color.black));
                }
                //如果正在录音然后点了完成那就结束录音
                if (playImageView.getTag() == TAG_RECORDING) {
                    record_end();
                }

                // Stops any playback of the finished recording before the photo is kept.
                closeAudio();
                if (mAudioBean != null) {
                    mAudioBean = null;
                }

                mRecord_State = RECORD_ED;

                ivVoice.clearAnimation();
                playImageView.setImageResource(R.mipmap.photograph);
                playImageView.setTag(TAG_PLAY);
                rlTitleSum.setVisibility(View.VISIBLE);
                llTitleVoiceOk.setVisibility(View.GONE);
                rlTitleVoice.setVisibility(View.GONE);
                imgOk.setVisibility(View.INVISIBLE);
                imgBack.setVisibility(View.INVISIBLE);
                // Adds the entry for this photo, with its recording and notes, to mNameAllImg; it
                // must run before the notes are cleared below.
                savePicAndAudio();
                if (note != null && note.size() > 0) {

                    note.clear();
                    mCommonAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_voice_ok_delete:
                // Stops playback and its animation, then deletes the current recording, returning
                // the shutter to TAG_RECORD for a new take.
                setAnimation(false);
                releaseCountDownTimer();
                releaseMdiaPlayer();
                llTitleVoiceOk.setVisibility(View.GONE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                // Deletes only the current recording, mFileMp3.
                if (mFileMp3 != null && mFileMp3.exists()) {
                    mFileMp3.delete();
                }

                break;
            case R.id.rl_voice_ok:
                // Toggles playback of the last kept recording; starting first releases any earlier
                // player and timer.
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
        }
    }

    private void closeAudio() {
        // Acts only when the recording is marked as playing; it runs when the screen stops and
        // before a photo is kept or a recording is cancelled.
        if (mAudioBean != null && mAudioBean.isPlay()) {
            mAudioBean.setPlay(false);
            setAnimation(false);
            releaseCountDownTimer();
            releaseMdiaPlayer();
        }
    }

    /**
     * 保存图片或者音频到列表
     */
    private void savePicAndAudio() {
        //保存照片
        if (hasPic && !isRecord) {

            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE); //ll_img_show显示上次标记照片
            }

            FlawImgBwan flawImgBwan = new FlawImgBwan();
            // A missing or empty photo file adds nothing, but the recording reference is still
            // cleared below.
            if (mFileTemp.exists() && mFileTemp.length() > 0) {

                //存储图片
                flawImgBwan.setImg(mFileTemp.getName());
                // Fills in the entry's small image from the photo file.
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);

                //存储MP3
                if (mFileMp3 != null && mFileMp3.exists() && mFileMp3.length() > 0) {
                    AudioBaseBean audioBaseBean = new AudioBaseBean(mFileMp3.getName(), mRTime);
                    List<AudioBaseBean> audio = new ArrayList<AudioBaseBean>();
                    audio.add(audioBaseBean);
                    flawImgBwan.setAudio(audio);
                }

                //存储备注
                if (null != note && note.size() > 0) {
                    String noteStr = "";
                    for (String s : note) {
                        // Joins the notes by prepending, so the text comes out in reverse order
                        // with a trailing comma: notes [a, b] give "b,a,".
                        noteStr = s + "," + noteStr;
                    }
                    OkLogger.i("note   " + noteStr);
                    flawImgBwan.setNote(noteStr);
                }

                mNameAllImg.add(flawImgBwan);

                rlImgShow2.setVisibility(View.VISIBLE);
                // The thumbnail shows the newest photo, and the counter shows how many are kept.
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + mFileTemp.getAbsolutePath(), DisplayUtils.dip2px(this, 38));
                tvSize2.setText("" + mNameAllImg.size());
            }
            // Cleared so the next photo starts without a recording.
            mFileMp3 = null;

        } else if (hasPic && isRecord) { //正在录音的情况
            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE); //ll_img_show显示上次标记照片
            }

            FlawImgBwan flawImgBwan = new FlawImgBwan();
            if (mFileTemp.exists() && mFileTemp.length() > 0) {

                //存储图片
                flawImgBwan.setImg(mFileTemp.getName());
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);


                //存储备注
                if (null != note && note.size() > 0) {
                    String noteStr = "";
                    for (String s : note) {
                        noteStr = s + "," + noteStr;
                    }
                    OkLogger.i("note   " + noteStr);
                    flawImgBwan.setNote(noteStr);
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
     * 播放动画开关
     */
    private void setAnimation(boolean isPlay) {
        // Stopping also resets the animation to frame 0, so the icon rests on its first image.
        AnimationDrawable anim = (AnimationDrawable) ivVoiceOk.getBackground();
        if (isPlay) {
            anim.start();
        } else {
            anim.selectDrawable(0);
            anim.stop();
            ivVoiceOk.clearAnimation();
        }
    }

    /**
     * Tips: 开始录音
     */
    public void startRecord() {
        // A start while already recording is ignored.
        if (mRecord_State != RECORD_ING) {

            mRecord_State = RECORD_ING;
            try {
                if (EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                    // MP3Recorder.start may throw an IOException, which the catch below handles by
                    // resetting the UI to TAG_RECORD.
                    mRecorder.start();
                    // For example, this recording takes seq 4; if a later start raises mRecordSeq
                    // to 5, this thread stops adding to mRTime and leaves its loop.
                    final int seq = ++mRecordSeq;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The counter is reset on the worker thread at the start of each
                            // recording.
                            mRTime = 0;
                            while (mRecord_State == RECORD_ING && seq == mRecordSeq) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        tvVoiceTime.setText(mRTime + "s");
                                    }
                                });
                                // mRTime counts whole seconds on this worker thread, so a
                                // recording stops by itself after about 100 s and keeps its file.
                                // record_end touches views, so it has to run on the UI thread.
                                if (mRTime >= MAX_TIME) {
                                    //录音达到最长时间后自动停止且保留音频
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            record_end();
                                        }
                                    });
                                    break;
                                }
                                SystemClock.sleep(1000);
                                // The check after the sleep keeps a replaced thread from adding to
                                // the new recording's count.
                                if (seq == mRecordSeq) mRTime++;
                            }
                        }
                    }).start();
                } else {
                    requestEasyPermissions();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Start failed: back to the idle state so the user can try again.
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
     * Tips: 停止录音
     */
    public void stopRecord() {
        // Acts only while recording, so a second call, from record_end or img_ok, does nothing.
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;

            // mRTime is still 0 when the recording stops before the first full second has passed;
            // such a recording is discarded with a toast.
            if (mRTime <= MIN_TIME) {
                mRecorder.stop(false);
                Toast toast = Toast.makeText(CameraXOrderActivity.this, "录音时间太短", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mRecord_State = RECORD_NO;
                mRTime = 0;

                //还原录音按钮
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                llTitleVoiceOk.setVisibility(View.GONE);

                if (mFileMp3.exists() && mFileMp3.length() > 0) {
                    mFileMp3.delete();
                }

            } else {
                // stop(true) keeps the file, and mAudioBean then holds it, with its length in
                // seconds, for playback.
                mRecorder.stop(true);
                mAudioBean = new AudioBean(mFileMp3, mRTime, 0);
            }
        }
    }


    /**
     * Tips: 初始化MP3录制监听
     */
    private void initOverRecorderBack() {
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
        try {
            // A new player for each playback; callers release the previous one first.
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
                    if (null != countDownTimer) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // The timer runs for the recording length plus 2 seconds, ticks once a second
                    // and only logs; a 5 s recording gives 7000 ms.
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
            // Synchronous prepare; any failure resets the play flag and the animation and releases
            // the player.
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            audioBean.setPlay(false);
            setAnimation(false);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * 在播放完毕被回收或者停止播放时，我们必须要用release()方法去释放资源
     */
    private void releaseMdiaPlayer() {
        // Setting the field to null after release makes repeated calls do nothing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * 倒计时启动器释放回收
     */
    private void releaseCountDownTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    protected void onStop() {
        // Playback stops when the screen leaves the foreground.
        closeAudio();
        super.onStop();
    }

    @Override
    public void addMenu(Menu menu) {
        //       画笔功能菜单
        if (mPenMenuItem == null) {
            mPenMenuItem = menu.add("");
            View view = LayoutInflater.from(this).inflate(R.layout.menu, null);
            mIv_menu = (ImageView) view.findViewById(R.id.iv_menu);
            LinearLayout ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);

            mPenMenuItem.setActionView(view);//自定义view
            mPenMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Hidden until a photo is loaded; showPhotoDataArray and the gallery path in
            // onActivityResult show it.
            mPenMenuItem.setVisible(false);
            ll_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments first, then wraps: after showing colour 2, index becomes -1, so
                    // the next tap shows colour 0. Starting from 0, taps show colours 1, 2, 0, 1.
                    mIv_menu.setImageResource(draws[++index]);
                    drawingview.setPenColor(getResources().getColor(colors[index]));
                    if (index >= 2) {
                        index = -1;
                    }
                }
            });
        }

        //       选择相册图片菜单
        if (mGalleryMenuItem == null) {
            mGalleryMenuItem = menu.add("");
            View view = LayoutInflater.from(this).inflate(R.layout.menu_pit, null);
            TextView btn_next = (TextView) view.findViewById(R.id.btn_next);
            mGalleryMenuItem.setActionView(view);//自定义view
            mGalleryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Visible in camera mode and hidden while a photo is being edited.
            mGalleryMenuItem.setVisible(true);
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo picker through choicePhotoWrapper.
                    choicePhotoWrapper(CameraXOrderActivity.this);
                }
            });

        }


    }

    /**
     * 重写finish方法，拦住返回按钮
     * 返回按钮时若有未处理的图片提示用户
     */
    @Override
    public void finish() {
        OkLogger.i("---------->finish");
        // Prompts when photos are kept or a photo is still open in the drawing view; otherwise the
        // screen closes at once.
        if ((null != mNameAllImg && mNameAllImg.size() > 0) || drawingview.getVisibility() == View.VISIBLE) {
            hintBack();
        } else {
            super.finish();
        }

    }

    private void hintBack() {
        DialogUtils.showMessageDialog(
                CameraXOrderActivity.this, R.mipmap.img_error, "您要放弃提交照片", "", "确认放弃", "继续拍照", true,
                new DialogUtils.MyDialogInterface() {
                    @Override

                    public void determine(Dialog dialog) {
                        // determine keeps the user on the screen, while cancel closes it through
                        // super.finish, which skips this check.
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        CameraXOrderActivity.super.finish();
                    }
                });

    }


}
