/*
 * Runs a capture screen for one clothing item. It shows a CameraX back-camera preview with
 * tap-to-focus, takes or imports a photo, stamps the time on it, and lets the user draw over it,
 * attach flaw tags and record an MP3 voice note before the photo is stored as a new entry in the
 * item's front image list. The tag on playImageView is the shared state that routes each tap
 * through the photo, record, recording and recorded stages. hasPic, isRecord, mFileTemp and
 * mFileMp3 carry the current capture between handlers. Submitting walks every entry through a
 * chained, callback-driven upload of compressed images, thumbnails and audio to object storage,
 * then returns the updated item with its list position as the activity result. Leaving while the
 * item has images or a photo is on screen asks for confirmation first.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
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
import com.flyco.tablayout.listener.CustomTabEntity;
import com.google.common.util.concurrent.ListenableFuture;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.AudioBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.TabEntity;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.TagSelectorActivity;
import com.gallerel.xiyijiang.utils.BitmapUtil;
import com.gallerel.xiyijiang.utils.CacheUtils;
import com.gallerel.xiyijiang.utils.CameraUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.PermissionUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.DrawingView;
import com.gallerel.xiyijiang.widget.FocusView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.ColorRVAdapter;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.CustomVPAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.lzy.okgo.utils.OkLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements the EasyPermissions callbacks, one shared click listener for the back, confirm,
 * voice-play and voice-delete views, and the page callbacks of the title pager. Setup runs through
 * initUI, which reads the clothe, position, orderNo and createTime extras and binds the views.
 * initData then registers for EventBus events and draws the item's existing image counts.
 */
public class CameraXReorderActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks,
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Recording states held in mRecord_State. startRecord moves to RECORD_ING, and stopRecord
     * moves to RECORD_ED, or back to RECORD_NO when the take is too short to keep.
     */
    public static final int RECORD_NO = 0;
    public static final int RECORD_ING = 1;
    public static final int RECORD_ED = 2;
    /**
     * Limits in seconds, as counted by the timer thread. A take whose counter is still at or below
     * MIN_TIME when stopped is thrown away. Reaching MAX_TIME ends the recording on its own, so
     * the longest take is about 100 seconds.
     */
    public final static int MIN_TIME = 0;
    public final static int MAX_TIME = 100;

    /**
     * Values stored as the tag of playImageView; the tag decides what a tap on that button does. A
     * photo moves it from PLAY to RECORD, starting a take moves it to RECORDING, and ending the
     * take moves it to RECORD_OK.
     */
    private static final String TAG_PLAY = "play";
    private static final String TAG_RECORD = "record";
    private static final String TAG_RECORDING = "recording";
    private static final String TAG_RECORD_OK = "record_ok";
    private RecyclerView rv_color;
    private TextView tvVoiceTime, submit;
    private RelativeLayout rlTitleVoice, rlTitleSum, rlImgShow2, rlImgShow3, rlVoiceOk;
    private LinearLayout llTitleText, llTitleVoiceOk, llBtn;
    private ViewPager vpTitle;
    private TextView tvSize2, tvVoiceOkTime, tvVoiceOkDate, tvSize3;
    private ImageView imgOk,imgBack, ivVoice, ivVoiceOk, ivVoiceOkDelete;
    private DrawingView drawingview;
    private RelativeLayout llImgShow;
    private List<View> vpTitleViews;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Titles for the pager header. There is one, so vpTitleViews, mTabEntities and the page
     * callbacks each handle a single page, index 0. That is also the page record_end and the back
     * handler test before they show the flaw editor.
     */
    private String[] mTitles = {"颜色瑕疵"};
    private ProgressDialog mPb;
    /**
     * Flaw tags chosen for the current photo. They are shown in lv_flaw, replaced wholesale by the
     * tag selector result, joined into the note when the photo is saved, and cleared after each
     * confirm or back that ends a photo.
     */
    private List<String> notes;
    private CommonAdapter<String> mCommonAdapter;
    private ListView lv_flaw;
    /**
     * Item position received from the caller and returned unchanged in the result bundle, so the
     * caller can put the edited item back in place.
     */
    private int position;
    public ClothesBean info;

    private long orderNo;
    private long createTime;

    /**
     * All three permissions must be held before the camera starts. startRecord checks the same set
     * again before it opens the recorder.
     */
    private String[] cameraPerssiom =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private MediaPlayer shootMP;
    /**
     * Snapshot of info.getNameAllImg taken when an upload starts; the upload chain indexes into it
     * with i for images and j for audio.
     */
    private List<FlawImgBwan> mNameAllImg = new ArrayList<FlawImgBwan>();
    /**
     * mFileTemp is the JPEG of the photo being edited, and mFileMp3 is the voice note for it. Both
     * are nulled once the photo is saved or discarded, so the next capture cannot pick them up.
     */
    private File mFileMp3, mFileTemp;

    private MP3Recorder mRecorder;
    private MediaPlayer mMediaPlayer;
    private int mRecord_State = RECORD_NO;//  0:未录音   1:录音中      2:录音结束
    private int mRTime = 0;  //Timer
    /**
     * Generation number for the timer thread. Each startRecord increments it, and a thread whose
     * captured number no longer matches stops counting and leaves its loop, so an older thread
     * cannot keep ticking mRTime for a newer take.
     */
    private volatile int mRecordSeq = 0;
    private ImageView playImageView;
    private boolean isLongPress;// 长按录音
    /**
     * Names of local files waiting to upload, rebuilt by showuploadDialog. Their combined size
     * gives the total shown in the progress message.
     */
    private List<String> mImgUrlList, smallImgUrlList, mMp3UrlList = null;

    private AudioBean mAudioBean;
    private AnimationDrawable ivVoiceAnimation;
    private ProgressBar progressbar;
    private TextView tv_progress, tv_progressHint;
    private CountDownTimer countDownTimer;
    private RoundImageView imgLast2, imgLast3;

    private DialogNameView dialogView;
    private float mDensity;
    private int mScreenWidth;
    private boolean hasColor;
    private int mPenColor;
    /**
     * hasPic is set once a photo has been loaded or the item already had images, and it keeps the
     * thumbnail strip visible. isRecord is true from the start of a recording until it is ended or
     * discarded.
     */
    private boolean hasPic;
    private boolean isRecord;
    private ColorRVAdapter mColorAdapter;
    private LinearLayout ll_flaw_edit;
    private FocusView focusView;

    private PreviewView previewView;
    private ImageView imageView;
    private ImageCapture imageCapture;
    private MenuItem mPenMenuItem, mGalleryMenuItem;
    private ImageView mIv_menu;
    /**
     * draws and colors are parallel arrays read with the same index, so the pen menu icon and the
     * pen color chosen through it match.
     */
    private int[] draws = {R.drawable.red_point_pre, R.drawable.mazarine_point_pre, R.drawable.yellow_point_pre};
    private int[] colors = {R.color.red, R.color.wathet_blue, R.color.yellow};
    private int index = 0;
    private CameraSelector cameraSelector;
    private CameraControl cameraControl;
    private ProcessCameraProvider cameraProvider;
    /**
     * Marks that the image phase of the upload chain is finished. formUpload sets it when it first
     * enters the audio phase, so later calls go straight to audio whatever i they pass.
     */
    private boolean uploadImg_isOk = false;
    /**
     * Running number of files started in the current upload, shown as the first half of the k/n
     * progress text.
     */
    private int count;
    private AlertDialog dialog_progress;

    @Override
    public void initUI() {
        // The item and its context are read from the launching intent before anything else,
        // because the handlers wired in intCarema use info, position, orderNo and createTime.
        info = (ClothesBean) getIntent().getSerializableExtra("clothe");
        position = getIntent().getIntExtra("position", 0);
        orderNo = getIntent().getLongExtra("orderNo",0);
        createTime = getIntent().getLongExtra("createTime",0);
        dialogView = new DialogNameView(CameraXReorderActivity.this, true);
        rlTitleSum = (RelativeLayout) findViewById(R.id.rl_title_sum);
        llTitleText = (LinearLayout) findViewById(R.id.ll_title_text);
        vpTitle = (ViewPager) findViewById(R.id.vp_title);
        rlTitleVoice = (RelativeLayout) findViewById(R.id.rl_title_voice);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        tvVoiceTime = (TextView) findViewById(R.id.tv_voice_title_time);
        llTitleVoiceOk = (LinearLayout) findViewById(R.id.ll_title_voice_ok);
        tvVoiceOkDate = (TextView) findViewById(R.id.tv_voice_ok_date);
        rlVoiceOk = (RelativeLayout) findViewById(R.id.rl_voice_ok);
        tvVoiceOkTime = (TextView) findViewById(R.id.tv_voice_ok_time);
        ivVoiceOk = (ImageView) findViewById(R.id.iv_voice_ok);
        ivVoiceOkDelete = (ImageView) findViewById(R.id.iv_voice_ok_delete);
        llBtn =  findViewById(R.id.ll_btn);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgOk = (ImageView) findViewById(R.id.img_ok);
        llImgShow = (RelativeLayout) findViewById(R.id.ll_img_show);
        rlImgShow2 = (RelativeLayout) findViewById(R.id.rl_img_show2);
        imgLast2 = (RoundImageView) findViewById(R.id.img_last2);
        tvSize2 = (TextView) findViewById(R.id.tv_size2);
        rlImgShow3 = (RelativeLayout) findViewById(R.id.rl_img_show3);
        imgLast3 = (RoundImageView) findViewById(R.id.img_last3);
        tvSize3 = (TextView) findViewById(R.id.tv_size3);
        submit = (TextView) findViewById(R.id.submit);
        rv_color = (RecyclerView) findViewById(R.id.rv_color);
        intCarema();
    }

    /**
     * Builds the title pager, binds the camera, drawing and flaw-tag views, and wires every
     * handler. It ends by either requesting permissions or starting the camera, so the preview
     * binds only once the permissions are known to be held.
     */
    private void intCarema() {

        // 获取屏幕密度和宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        mScreenWidth = (int) (dm.widthPixels * mDensity);

        vpTitleViews = new ArrayList<View>();
        for (int i = 0; i < mTitles.length; i++) {
            View view = View.inflate(this, R.layout.custom_vp_item, null);
            final TextView tv_item = (TextView) view.findViewById(R.id.custom_vp_tv);
            tv_item.setText(mTitles[i]);
            tv_item.setBackgroundColor(Color.TRANSPARENT);
            tv_item.setTextSize(16);
            tv_item.setTextColor(0x99ffffff);
            // The first title starts highlighted, matching what onPageSelected sets for page 0.
            if (i == 0) {
                tv_item.setTextSize(20);
                tv_item.setTextColor(0xFFFFFFFF);
            }
            final int finalI = i;
            tv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpTitle.setCurrentItem(finalI);
                }
            });
            vpTitleViews.add(view);

            // The page margin depends on the measured width of the title text, which is only known
            // after layout. The listener removes itself on its first call, so the margin is set
            // once.
            ViewTreeObserver vto2 = tv_item.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tv_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int tvWidth = tv_item.getWidth();
                    int margin = (int) ((mScreenWidth - tvWidth * mDensity) / mDensity);
                    margin -= tvWidth * mDensity / 6;
                    vpTitle.setPageMargin(-margin);
                }
            });
        }
        vpTitle.setAdapter(new CustomVPAdapter(vpTitleViews));
        // Keeps every title page alive, so onPageSelected can always look up and restyle each
        // page's text view.
        vpTitle.setOffscreenPageLimit(mTitles.length);
        vpTitle.addOnPageChangeListener(this);

        llTitleText.setVisibility(View.VISIBLE);
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.GONE);
        imgBack.setVisibility(View.INVISIBLE);
        imgOk.setVisibility(View.INVISIBLE);

        mRecorder = new MP3Recorder();
        playImageView = findViewById(R.id.img_play);
        imageView = findViewById(R.id.view);
        previewView = findViewById(R.id.previewView);
        previewView.setBackgroundColor(Color.BLACK);
        focusView = findViewById(R.id.focusView);
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }
        // Three rows laid out horizontally, so the color swatches fill columns of three and scroll
        // sideways.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(RecyclerView.HORIZONTAL);
        rv_color.setLayoutManager(llm);
        mColorAdapter = new ColorRVAdapter(this);
        rv_color.setAdapter(mColorAdapter);

        lv_flaw = (ListView) findViewById(R.id.lv_flaw);
        ll_flaw_edit = (LinearLayout) findViewById(R.id.ll_flaw_edit);
        // Opens the tag selector with the current tags. The result comes back in onActivityResult
        // under request code 19 and replaces the whole list.
        ll_flaw_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraXReorderActivity.this, TagSelectorActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("flawList", (Serializable) notes);
                startActivityForResult(intent, 19);
            }
        });

        notes = new ArrayList<>();
        // Each row deletes its own tag on tap. Removal is by value, so with duplicate tags the
        // first equal one goes.
        mCommonAdapter = new CommonAdapter<String>(this, notes, R.layout.item_flaw) {
            @Override
            public void convertPosition(ViewHolder helper, final String item, final int position) {
                helper.setText(R.id.tv_flaw, item);
                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notes.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        lv_flaw.setAdapter(mCommonAdapter);
        // mRecorder must already exist here, because initEvent wires the record handlers that use
        // it and initOverRecorderBack registers a callback on it.
        initProgressDialog();
        initEvent();
        initOverRecorderBack();
        drawingview = (DrawingView) findViewById(R.id.drawingview);
        initDraw();
    }

    private void initDraw() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        drawingview.setDensity(dm.density);
        initPaintMode();
    }

    //画笔初始化
    private void initPaintMode() {
        // Resets the pen to size 10 and to the color at index, which is 0 on first setup.
        drawingview.initializePen();
        drawingview.setPenSize(10);
        drawingview.setPenColor(getResources().getColor(colors[index]));
    }

    /**
     * Creates the spinner once and reuses it. It cannot be cancelled by the user, so each path
     * that shows it, photo capture and gallery import, must dismiss it itself.
     */
    private void initProgressDialog() {
        if(mPb == null) mPb = new ProgressDialog(this);
        mPb.setMessage("正在处理....");
        mPb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPb.setCancelable(false);
    }

    private void initEvent() {

        imgBack.setOnClickListener(this);
        imgOk.setOnClickListener(this);
        rlVoiceOk.setOnClickListener(this);
        ivVoiceOkDelete.setOnClickListener(this);
        // Submit starts the whole upload chain for the item; the screen closes only when the chain
        // reaches its end.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showuploadDialog();
            }
        });
        // Opens the viewer over the front images followed by the flaw images, the same two groups
        // that tvSize2 counts.
        rlImgShow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<FlawImgBwan> list = new ArrayList<FlawImgBwan>();
                list.addAll(info.getFrontImgName());
                list.addAll(info.getFlawImgName());
                dialogView.show(list, 0, 2,orderNo, createTime);
            }
        });
        // Opens the viewer over the mark images, the group counted in tvSize3.
        rlImgShow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.show(info.getMarkImgName(), 0, 3,orderNo,createTime);
            }
        });
        // This tap handler is the stage machine for the main button. The tag is one of the TAG_
        // constants and picks the branch.
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (playImageView.getTag().toString()) {
                    case TAG_PLAY:
                        // Capture only starts when no photo is on screen, so a second tap while a
                        // photo is being edited does nothing in this branch.
                        if (imageView.getVisibility() == View.GONE) {
                            mPb.show();
                            imageView.setVisibility(View.VISIBLE);
                            playImageView.setImageResource(R.mipmap.record_start);
                            playImageView.setTag(TAG_RECORD);
                            imgBack.setVisibility(View.VISIBLE);
                            imgOk.setVisibility(View.VISIBLE);
                            llImgShow.setVisibility(View.GONE);
                            rlTitleSum.setVisibility(View.GONE);
                            // The UI switches to edit mode before the capture finishes.
                            // cancelCapture undoes these steps if the capture fails or the camera
                            // is not bound yet.
                            takePhoto();
                        }
                        break;
                    case TAG_RECORD:
                        // Recording is refused on one device model, checked before any UI state
                        // changes.
                        String device_model = Build.MODEL;
                        if("P2lite".equals(device_model)){
                            Toast.makeText(CameraXReorderActivity.this, "本设备不支持录音功能", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // While hasColor is set, the tap opens the color dialog instead of
                        // recording.
                        if(hasColor){
                            showColorEdit();
                        }else {
                            ll_flaw_edit.setVisibility(View.GONE);
                            playImageView.setImageResource(R.mipmap.voiceing);
                            playImageView.setTag(TAG_RECORDING);
                            rlTitleSum.setVisibility(View.VISIBLE);
                            rlTitleVoice.setVisibility(View.VISIBLE);
                            llTitleText.setVisibility(View.GONE);
                            ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                            ivVoiceAnimation.start();
                            isRecord = true;
                            if (FileUtils.getAudioDir() == null) return;
                            // The name joins the stored merchantId and the current time after the
                            // xyj_mp3_ marker, which the upload step looks for when it picks local
                            // audio files.
                            mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + SPUtils.get(CameraXReorderActivity.this, "merchantId", "") + System.currentTimeMillis() + ".mp3");
                            mRecorder.setPath(mFileMp3);
                            startRecord();
                        }
                        break;
                    // A second tap stops the recording and re-enables the flaw editor.
                    case TAG_RECORDING:
                        ll_flaw_edit.setEnabled(true);
                        record_end();
                        break;
                    case TAG_RECORD_OK:
                        if(hasColor){
                            showColorEdit();
                        }
                        break;
                }
            }
        });
        // A long press from TAG_RECORD starts recording the same way a tap does and sets
        // isLongPress, so the touch listener ends the take when the finger lifts. Returning true
        // keeps the tap handler from also firing.
        playImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (playImageView.getTag() == TAG_RECORD) {
                    isLongPress = true;
                    ll_flaw_edit.setVisibility(View.GONE);
                    playImageView.setImageResource(R.mipmap.voiceing);
                    playImageView.setTag(TAG_RECORDING);
                    rlTitleSum.setVisibility(View.VISIBLE);
                    rlTitleVoice.setVisibility(View.VISIBLE);
                    llTitleText.setVisibility(View.GONE);
                    ivVoiceAnimation = (AnimationDrawable) ivVoice.getBackground();
                    ivVoiceAnimation.start();
                    isRecord = true;
                    mFileMp3 = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + SPUtils.get(CameraXReorderActivity.this, "merchantId", "") + System.currentTimeMillis() + ".mp3");
                    mRecorder.setPath(mFileMp3);
                    startRecord();
                    return true;
                }
                return false;
            }
        });
        // Returns false, so the click and long-click handlers still receive the events.
        playImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isLongPress) {
                            // Compares by identity. This matches only because the tag was set from
                            // the TAG_RECORDING constant. The same holds for the tag checks in the
                            // long-click handler and in img_ok.
                            if (playImageView.getTag() == TAG_RECORDING) record_end();
                        }
                        break;
                }
                return false;
            }
        });

        // With all three permissions already held, the camera binds now. Otherwise
        // onPermissionsGranted or the settings-screen result in onActivityResult starts it later.
        if (!(EasyPermissions.hasPermissions(this, cameraPerssiom))) {
            requestEasyPermissions();
        } else {
            startCamera();
            // 设置对焦功能
            setupTouchFocus();
        }
    }


    /**
     * Binds the preview and capture use cases once the process camera provider is ready. The
     * listener runs on the main executor, so it can read the window and the views directly.
     */
    private void startCamera(){
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取CameraProvider
                    cameraProvider = cameraProviderFuture.get();
                    // Earlier bindings are cleared first, because this method can run again after
                    // a permission grant or a return from settings. Without this, the earlier
                    // preview and capture would stay bound alongside the new ones.
                    cameraProvider.unbindAll();
                    
                    // 获取真实屏幕尺寸
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    // Both use cases ask for the screen size as their target resolution, and
                    // CameraX picks the nearest size the camera supports.
                    Size screenSize = new Size(screenWidth, screenHeight);

                    // 获取自适配屏幕旋转
                    Display display = previewView.getDisplay();
                    // getDisplay returns null until the preview view is attached; in that case the
                    // natural rotation is used.
                    int rotation = Surface.ROTATION_0;
                    if (display != null) {
                        rotation = display.getRotation();
                    }
                    Preview preview = new Preview.Builder()
                            .setTargetResolution(screenSize)
                            // 设置旋转角度
                            .setTargetRotation(rotation)
                            .build();
                    // 创建ImageCapture
                    imageCapture = new ImageCapture.Builder()
                            .setTargetResolution(screenSize)
                            .setTargetRotation(rotation)
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .build();

                    cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();

                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    // 使用iamgeCapture 和 cameraSelector 绑定lifecycleOwner到相机生命周期上去
                    Camera camera = cameraProvider.bindToLifecycle(CameraXReorderActivity.this, cameraSelector, preview,
                            imageCapture);
                    // 获取摄像头控制器，用于控制闪光灯、焦距等
                    cameraControl = camera.getCameraControl();
                    // 调节曝光补偿
                    cameraControl.setExposureCompensationIndex(0);
                } catch (ExecutionException | InterruptedException e) {
                    // A failure to get the provider is only logged. imageCapture and cameraControl
                    // then stay null, which takePhoto and the focus handler both check.
                    OkLogger.e("Use case binding failed"+e.getLocalizedMessage());
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Saves a full-quality JPEG into the icon directory and hands it to showPhotoDataArray. The
     * callbacks run on the main executor, so both outcomes can touch views.
     */
    private void takePhoto() {

        // imageCapture is set only after startCamera's listener has run, so a tap before binding
        // finishes takes this path and restores the idle UI.
        if (imageCapture == null) {
            Toast.makeText(this, "相机未就绪", Toast.LENGTH_SHORT).show();
            cancelCapture();
            return;
        }
        // 创建保存文件
        String fileNameTemp = "xyj_" + SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";
        // The photo name uses the same xyj_ marker and merchantId-plus-time pattern as the audio,
        // and the upload step relies on that marker.
        mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);
        if (!mFileTemp.exists()) try {
            mFileTemp.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // 创建输出文件选项
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(mFileTemp).build();
        // 拍照
        imageCapture.takePicture(
                outputFileOptions,
                ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        // 获取保存的URI
                        Uri savedUri = Uri.fromFile(mFileTemp);
                        String msg = "照片保存成功: " + savedUri;
                        OkLogger.d(msg);
                        showPhotoDataArray(mFileTemp);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        OkLogger.e("拍照失败: " + exception.getMessage()+exception.getLocalizedMessage());
                        Toast.makeText(CameraXReorderActivity.this, "拍照失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                        cancelCapture();
                    }
                }
        );
    }

    /**
     * Undoes the edit-mode switch made by the photo tap. It hides the spinner and the image, puts
     * the button back to TAG_PLAY, and shows the thumbnail strip only if the item already has
     * pictures.
     */
    private void cancelCapture() {
        mPb.dismiss();
        imageView.setVisibility(View.GONE);
        playImageView.setImageResource(R.mipmap.photograph);
        playImageView.setTag(TAG_PLAY);
        imgBack.setVisibility(View.INVISIBLE);
        imgOk.setVisibility(View.INVISIBLE);
        rlTitleSum.setVisibility(View.VISIBLE);
        if (hasPic) llImgShow.setVisibility(View.VISIBLE);
    }

    // 设置对焦功能
    private void setupTouchFocus() {
        // Consumes every touch on the preview and acts only on ACTION_DOWN. The cameraControl
        // check covers taps that arrive before binding completes.
        previewView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (cameraControl != null) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // 显示对焦视图
                    focusView.startFocus((int) x, (int) y);
                    // 触发对焦
                    triggerFocus(x, y);
                }
            }
            return true;
        });
    }

    // 触发对焦
    private void triggerFocus(float x, float y) {
        // The preview's factory maps view coordinates to the camera sensor, so the raw touch
        // position can be used directly. The action asks for both autofocus and auto-exposure at
        // that point.
        MeteringPointFactory factory = previewView.getMeteringPointFactory();
        MeteringPoint meteringPoint = factory.createPoint(x, y);
        // 创建对焦动作
        FocusMeteringAction focusAction = new FocusMeteringAction.Builder(
                meteringPoint,
                FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE
        ).build();
        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(focusAction);
        // The result arrives on the main executor. A future that fails is shown the same way as an
        // unsuccessful focus.
        future.addListener(() -> {
            try {
                FocusMeteringResult result = future.get();
                if (result.isFocusSuccessful()) {
                    focusView.onFocusSuccess();
                } else {
                    focusView.onFocusFail();
                }
            } catch (ExecutionException | InterruptedException e) {
              focusView.onFocusFail();
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Shared by the tap, the finger release, the confirm button and the timer thread's limit. It
     * switches the UI to the recorded state first and then stops the recorder, and stopRecord may
     * switch the UI back if the take was too short.
     */
    private void record_end() {
        if(vpTitle.getCurrentItem() == 0) ll_flaw_edit.setVisibility(View.VISIBLE);
        playImageView.setImageResource(R.mipmap.record_ok);
        playImageView.setTag(TAG_RECORD_OK);
        isRecord = false;
        ivVoiceAnimation.stop();
        rlTitleVoice.setVisibility(View.GONE);
        llTitleVoiceOk.setVisibility(View.VISIBLE);
        // mRTime holds the whole seconds counted by the timer thread.
        tvVoiceOkTime.setText("" + mRTime);

        tvVoiceOkDate.setText(ToolsUtils.getData(System.currentTimeMillis()).substring(5, 10));
        stopRecord();
    }

    /**
     * Posts to the UI thread, resets the pen to the first color, and decodes the saved file. It
     * then rotates the image upright, stamps the time on it and loads it into the drawing view.
     * hasPic is set only when decoding succeeds.
     */
    private void showPhotoDataArray(File photoFile) {
        runOnUiThread(() -> {
            imageView.setVisibility(View.GONE);
            ll_flaw_edit.setVisibility(View.VISIBLE);
            CameraUtil.shootSound(this);
            mPb.dismiss();
            mPenMenuItem.setVisible(true);
            mGalleryMenuItem.setVisible(false);
            index = 0;
            mIv_menu.setImageResource(draws[index]);
            drawingview.setPenColor(getResources().getColor(colors[index]));
            // 加载并处理图片
            Bitmap bm = null;
            try {
                // 加载原始图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 1 decodes every pixel, so the photo is not scaled down here.
                options.inSampleSize = 1;
                bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                bm = CameraUtil.rotateBitmapToCorrectOrientation(bm, photoFile.getAbsolutePath());
                bm = CameraUtil.addTimeFlag(getApplicationContext(), bm);
                if (bm != null){
                    imageView.setVisibility(View.VISIBLE);
                    drawingview.setVisibility(View.VISIBLE);
                    // The drawing view is sized to the image view's current laid-out size before
                    // the bitmap is loaded.
                    drawingview.setHeight(imageView.getHeight());
                    drawingview.setWidth(imageView.getWidth());
                    drawingview.loadImage(bm);
                    hasPic = true;
                }else {
                    Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bm.recycle();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        });
    }

    //相册照片处理
    private void showLocalPhoto(String url) {
        // Imports a gallery photo. It decodes the image, stamps the time with the local
        // addTimeFlag and writes the stamped copy as a quality-100 JPEG into a new xyj_ file in
        // the icon directory. It then loads the image into the drawing view, so the rest of the
        // flow treats it like a camera photo.
        BufferedOutputStream bos = null;
        Bitmap bm = null;
        try {
            try {
                bm = BitmapFactory.decodeFile(url);
            } catch (OutOfMemoryError oom) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                bm = BitmapFactory.decodeFile(url, opts);// 再次去压缩一次
            }
            if (bm != null) {
                // 创建保存文件
                String fileNameTemp = "xyj_" + SPUtils.get(this, "merchantId", "") + System.currentTimeMillis() + ".jpg";

                mFileTemp = new File(FileUtils.getIconDir().getAbsolutePath(), fileNameTemp);
                if (!mFileTemp.exists()) {
                    mFileTemp.createNewFile();
                }
                bm = addTimeFlag(bm);
                // The stamped bitmap is written to mFileTemp before it is loaded, so the file on
                // disk already carries the time mark when it is later saved or uploaded.
                bos = new BufferedOutputStream(new FileOutputStream(mFileTemp));
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                imageView.setVisibility(View.VISIBLE);
                drawingview.setVisibility(View.VISIBLE);
                drawingview.setHeight(imageView.getHeight());
                drawingview.setWidth(imageView.getWidth());
                drawingview.loadImage(bm);
                hasPic = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
     * 给bitmap添加时间标记
     *
     * @param src 原图
     * @return 添加完时间的图
     */
    private Bitmap addTimeFlag(Bitmap src) {
        // Draws the stamp as a white rounded box near the top-left, holding black text in the
        // HH:mm MM/dd format, and scales it with the image. For a 3000 by 4000 bitmap the text is
        // 100 pixels high (3000 / 30), on a baseline at y 400.
        int w = src.getWidth();
        int h = src.getHeight();
        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 创建一个画布
        Canvas mCanvas = new Canvas(newBitmap);
        mCanvas.drawBitmap(src, 0, 0, null);
        Paint mPaint = new Paint();// 画笔
        mPaint.setColor(Color.WHITE);
        //圆角矩形
        int screenWidthleft = DisplayUtils.dip2px(getApplicationContext(), 15);
        int screenWidthright = DisplayUtils.dip2px(getApplicationContext(), 10);
        int screenHeigttop = DisplayUtils.dip2px(getApplicationContext(), 20);
        int screenHeigtbottom = DisplayUtils.dip2px(getApplicationContext(), 10);

        //绘制文字
        Paint textPaint = new Paint();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM/dd");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(Color.BLACK);// 这里设置字体的颜色
        textPaint.setTextSize(w / 30);
        int screenTextleft = DisplayUtils.dip2px(getApplicationContext(), 25);
        float strWidth = textPaint.measureText(time);
        // v is the text baseline, h times 1.5 over 15, which is one tenth of the height. The box
        // runs from 20dp above that line to 10dp below it. Horizontally it spans from 15dp in to
        // 10dp past the end of the text, which itself starts at 25dp.
        float v = (float) (h * 1.5 / 15);
        RectF rectf = new RectF(screenWidthleft, v-screenHeigttop, strWidth + screenTextleft +screenWidthright, screenHeigtbottom + v);
        mCanvas.drawRoundRect(rectf, 15, 15, mPaint);
        mCanvas.drawText(time, screenTextleft, (float) (h * 1.5) / 15, textPaint);// 绘制时间文字
        mCanvas.save();
        mCanvas.restore();

        return newBitmap;
    }

    private void hintUser() {
        LemonBubble.showError(this, "请检查网络或重新启动手机", new LemonBubbleLifeCycleDelegate.Adapter() {
            @Override
            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                super.alreadyHide(bubbleView, bubbleInfo);
            }
        });
    }

    //申请权限（相机、存储、录音）
    private void requestEasyPermissions() {
        // Shows the explanation banner, then the system request for all three permissions under
        // request code 1. The outcome arrives in onPermissionsGranted or onPermissionsDenied.
        ToolsUtils.showTopDialog(this, "使用【相机、麦克风、存储】权限说明：", "为了实现扫码取衣/贴牌上架/瑕疵拍照等功能，需要访问您的【相机、麦克风、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用摄像头、存储和录音权限，以便使用订单拍照上传", 1, cameraPerssiom);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, which splits it into this activity's
        // granted and denied callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera starts only when this grant covers all three permissions at once. A partial
        // grant goes through the overridden finish, which asks for confirmation when the item
        // already has images.
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (perms.size() != 3) {
            finish();
        } else {
            // 开启相机，和相关功能
            startCamera();
            // 设置对焦功能
            setupTouchFocus();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial opens the settings dialog, and its return is handled under the
        // dialog's default request code in onActivityResult. Any other denial that leaves a
        // permission missing closes the screen through super.finish, skipping the confirmation.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else if (!(EasyPermissions.hasPermissions(this, cameraPerssiom))) {
            super.finish();
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void initData() {
        // Registers for EventBus deletion events, balanced by the unregister in onDestroy, then
        // draws the thumbnails for the images the item already has.
        setToolBarTitle("拍照");
        EventBus.getDefault().register(this);//注册
        serversHasPic();
    }

    /**
     * Sets the thumbnail strip from the item's stored images. Slot two shows the first front
     * image, or the first flaw image when there are no front ones, and counts front plus flaw:
     * with 2 front and 3 flaw images it shows the first front image and 5. Slot three shows the
     * first mark image and the mark count.
     */
    private void serversHasPic() {
        List<FlawImgBwan> flawImg = info.getFlawImg();
        List<FlawImgBwan> frontImg = info.getFrontImg();
        List<FlawImgBwan> markImg = info.getMarkImg();
        if ((flawImg != null && flawImg.size() > 0) || (frontImg != null && frontImg.size() > 0) || (markImg != null && markImg.size() > 0)) {
            hasPic = true;
            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE);
            }
            if (frontImg != null && frontImg.size() > 0) {
                rlImgShow2.setVisibility(View.VISIBLE);
                int countFlaw = 0;
                if (flawImg != null && flawImg.size() > 0) {
                    countFlaw = flawImg.size();
                }
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "https://oss.example/" + frontImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                tvSize2.setText("" + (frontImg.size() + countFlaw));
            } else {
                if (flawImg != null && flawImg.size() > 0) {
                    rlImgShow2.setVisibility(View.VISIBLE);
                    BGAImage.display(imgLast2, R.mipmap.ic_loading, "https://oss.example/" + flawImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                    tvSize2.setText("" + flawImg.size());
                }else {
                    rlImgShow2.setVisibility(View.GONE);
                }
            }
            if (markImg != null && markImg.size() > 0) {
                rlImgShow3.setVisibility(View.VISIBLE);
                BGAImage.display(imgLast3, R.mipmap.ic_loading, "https://oss.example/" + markImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                tvSize3.setText("" + markImg.size());
            } else {
                rlImgShow3.setVisibility(View.GONE);
            }
        } else {
            llImgShow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camerax;
    }

    @Subscribe
    public void onEvent(FlawImgBwan imNameBean) {
        // Handles an image deleted elsewhere. The name prefix decides whether it belongs to the
        // flaw, front or mark group, it is removed from that group, and the matching slot is
        // redrawn the same way serversHasPic draws it.
        OkLogger.i("-收到广播-->");
        if (imNameBean.getName().startsWith("破损瑕疵") ||
                imNameBean.getName().startsWith("颜色附件") || imNameBean.getName().startsWith("颜色瑕疵")) {
            if (info != null) {
                List<FlawImgBwan> flawImg = info.getFlawImg();
                List<FlawImgBwan> frontImg = info.getFrontImg();
                if (imNameBean.getName().startsWith("破损瑕疵")) {
                    // The bean's position in the name list is used as its index in the image list.
                    // Both lists must therefore hold the same entries in the same order, and the
                    // bean must be in the name list.
                    flawImg.remove(info.getFlawImgName().indexOf(imNameBean));
                } else if (imNameBean.getName().startsWith("颜色附件") || imNameBean.getName().startsWith("颜色瑕疵")) {
                    frontImg.remove(info.getFrontImgName().indexOf(imNameBean));
                }
                if (frontImg != null && frontImg.size() > 0) {
                    rlImgShow2.setVisibility(View.VISIBLE);
                    int countFront = 0;
                    if (flawImg != null && flawImg.size() > 0) {
                        countFront = flawImg.size();
                    }
                    BGAImage.display(imgLast2, R.mipmap.ic_loading, "https://oss.example/" + frontImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                    tvSize2.setText("" + (frontImg.size() + countFront));
                } else {
                    if (flawImg != null && flawImg.size() > 0) {
                        rlImgShow2.setVisibility(View.VISIBLE);
                        BGAImage.display(imgLast2, R.mipmap.ic_loading, "https://oss.example/" + flawImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                        tvSize2.setText("" + flawImg.size());
                    } else {
                        rlImgShow2.setVisibility(View.GONE);
                    }
                }
            }
        } else if (imNameBean.getName().startsWith("品牌标识") || imNameBean.getName().startsWith("洗前照片")) {
            if (info != null) {
                List<FlawImgBwan> markImg = info.getMarkImg();
                markImg.remove(info.getMarkImgName().indexOf(imNameBean));
                if (markImg != null && markImg.size() > 0) {
                    rlImgShow3.setVisibility(View.VISIBLE);
                    BGAImage.display(imgLast3, R.mipmap.ic_loading, "https://oss.example/" + markImg.get(0).getImg(), DisplayUtils.dip2px(this, 38));
                    tvSize3.setText("" + markImg.size());
                } else {
                    rlImgShow3.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what this screen holds. It unbinds the camera, unregisters from EventBus and
        // stops an active recording. It also deletes every file left in the icon and audio
        // directories, including captures that were never uploaded.
        OkLogger.i("onDestroy被调用=======");
        // 释放相机资源
        if (cameraProvider != null) {
            try {
                cameraProvider.unbindAll();
            } catch (Exception e) {
                OkLogger.e("解绑相机用例失败: " + e.getMessage());
            }
        }
        EventBus.getDefault().unregister(this);//取消注册
        if (mRecorder != null && mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            mRecorder.stop(false);
        }
        mRecorder = null;
        // 释放MediaPlayer
        if (shootMP != null) {
            shootMP.release();
            shootMP = null;
        }
        dialogDismiss();
        dialog_progress = null;
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());
        try {
            drawingview.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. The settings screen returns under its default code, 14
        // brings audio and a note for the newest flaw image, 33 a gallery photo, and 19 the edited
        // tag list.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {//获取到权限
            OkLogger.i("获取到权限");
            // After returning from the app settings screen, the screen closes unless all three
            // permissions are now held.
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && !(EasyPermissions.hasPermissions(this, cameraPerssiom))) {
                super.finish();
            } else {
                startCamera();
                setupTouchFocus();
            }
        } else if (requestCode == 14 && resultCode == RESULT_OK) {
            // The audio and note are applied to the last flaw image, so the flaw list must not be
            // empty when this result arrives.
            Bundle bundle = data.getExtras();
            List<AudioBaseBean> audioBaseBeen = (List<AudioBaseBean>) bundle.getSerializable("aBaseList");
            String note = bundle.getString("note");
            List<FlawImgBwan> flawImg = info.getFlawImg();
            FlawImgBwan flawImgBwan = flawImg.get(flawImg.size() - 1);
            flawImgBwan.setAudio(audioBaseBeen);
            flawImgBwan.setNote(note);
        }else if (requestCode == 33 && resultCode == RESULT_OK){
            // Puts the UI into the same edit mode as the photo tap, then imports the first chosen
            // photo on this thread. The picker is opened with a limit of one.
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
            ll_flaw_edit.setVisibility(View.VISIBLE);
            mPenMenuItem.setVisible(true);
            mGalleryMenuItem.setVisible(false);
            // Resets the pen to the first color, as a new camera photo does.
            index = 0;
            mIv_menu.setImageResource(draws[index]);
            drawingview.setPenColor(getResources().getColor(colors[index]));
        }else if(requestCode == 19 && resultCode == RESULT_OK ){
            Bundle bundle = data.getExtras();
            List<String> notes =(List<String>) bundle.getSerializable("flawList");
            // Replaces the tag list in place, so the adapter stays bound to the same list object.
            this.notes.clear();
            OkLogger.i("note  setNote " + notes.size());
            this.notes.addAll(notes);
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    private void showuploadDialog() {
        // Starts or restarts an upload. It collects the local names from every entry, resets the
        // counter and the phase flag, and begins the chain at image 0 and audio 0.
        mNameAllImg = info.getNameAllImg();
        mImgUrlList = new ArrayList<>();
        smallImgUrlList = new ArrayList<>();
        mMp3UrlList = new ArrayList<>();
        for (FlawImgBwan imgNameBean : mNameAllImg) {
            String url = imgNameBean.getImg();
            // Only names carrying the xyj_ marker, as the photos created on this screen do, are
            // uploaded; other names are left as they are.
            if (!TextUtils.isEmpty(url) && url.contains("xyj_")) {
                mImgUrlList.add(url);
            }
            String smallUrl = imgNameBean.getSmallImg();
            if (!TextUtils.isEmpty(smallUrl) && smallUrl.contains("xyj_")) {
                smallImgUrlList.add(smallUrl);
            }
            List<AudioBaseBean> audio = imgNameBean.getAudio();
            if (audio != null && audio.size() > 0) {
                String mp3Url = audio.get(0).getVoice();
                if (!TextUtils.isEmpty(mp3Url) && mp3Url.contains("xyj_mp3_")) {
                    mMp3UrlList.add(mp3Url);
                }
            }
        }
        count = 0;
        uploadImg_isOk = false;
        formUpload(0, mNameAllImg, mImgUrlList, mMp3UrlList, 0);
    }

    /**
     * A recursive chain that uploads one file per step and continues from each success callback.
     * Phase one walks the entries by i. Each entry whose image is a non-empty local xyj_ file is
     * matched by name to the flaw (0), front (1) or mark (2) group, then compressed and uploaded
     * with its thumbnail, and the chain resumes at i + 1. Phase two then walks the entries by j
     * for their first audio, and removeData ends the chain.
     */
    private void formUpload(int i, final List<FlawImgBwan> nameAllImg, final List<String> ImgUrlList,
                            final List<String> mp3UrlList, int j) {
        // uploadImg_isOk is tested first, so once phase two has started no call goes back into
        // phase one.
        if (!uploadImg_isOk && ImgUrlList != null && ImgUrlList.size() > 0 && i < nameAllImg.size()) {
            final String url = nameAllImg.get(i).getImg();
            if (!TextUtils.isEmpty(url) && url.contains("xyj_")) {
                final File file = new File(FileUtils.getIconDir(), url);
                if (file != null && file.exists() && file.length() > 0) {
                    // The progress dialog is built on first use and shown again on later calls.
                    if (dialog_progress == null) {
                        showDialogProgress();
                    } else {
                        dialog_progress.show();
                    }
                    // The total is images plus audio. With 3 images and 2 voice notes, all present
                    // on disk, the first image reads 1/5 and the last audio reads 5/5.
                    int size = ImgUrlList.size() + mp3UrlList.size();
                    setDialogMessage("正在上传图片和音频（" + (++count) + "/" + size + "）");

                    List<FlawImgBwan> flawImg = info.getFlawImg();
                    List<String> imgUrlList = new ArrayList<>();
                    for (FlawImgBwan flawImgBwan : flawImg) {
                        imgUrlList.add(flawImgBwan.getImg());
                    }
                    List<FlawImgBwan> frontImg = info.getFrontImg();
                    List<String> imgUrlList2 = new ArrayList<>();
                    for (FlawImgBwan flawImgBwan : frontImg) {
                        imgUrlList2.add(flawImgBwan.getImg());
                    }
                    List<FlawImgBwan> markImg = info.getMarkImg();
                    List<String> imgUrlList3 = new ArrayList<>();
                    for (FlawImgBwan flawImgBwan : markImg) {
                        imgUrlList3.add(flawImgBwan.getImg());
                    }
                    // The index found here is the position in that group's list, and the success
                    // callback uses it to write the uploaded name back. An entry in none of the
                    // three groups is skipped.
                    if (imgUrlList.contains(url)) {
                        int imgIndex = imgUrlList.indexOf(url);
                        lubanCompressUploadImg(i, file, file.getName(), 0, imgIndex);
                    } else if (imgUrlList2.contains(url)) {
                        int imgIndex = imgUrlList2.indexOf(url);
                        lubanCompressUploadImg(i, file, file.getName(), 1, imgIndex);
                    } else if (imgUrlList3.contains(url)) {
                        int imgIndex = imgUrlList3.indexOf(url);
                        lubanCompressUploadImg(i, file, file.getName(), 2, imgIndex);
                    } else {
                        formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
                    }
                } else {
                    formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
                }
            } else {
                formUpload(i + 1, nameAllImg, mImgUrlList, mp3UrlList, j);
            }
        } else {
            // Setting the flag here keeps every later call in this audio phase, whatever i it
            // passes.
            if (mp3UrlList != null && mp3UrlList.size() > 0 && j < nameAllImg.size()) {
                uploadImg_isOk = true;
                List<AudioBaseBean> audioBaseBeanList = nameAllImg.get(j).getAudio();
                if (audioBaseBeanList != null && audioBaseBeanList.size() > 0) {
                    String mp3Url = audioBaseBeanList.get(0).getVoice();
                    if (!TextUtils.isEmpty(mp3Url) && mp3Url.contains("xyj_mp3_")) {
                        File file = new File(FileUtils.getAudioDir(), mp3Url);
                        if (file != null && file.exists() && file.length() > 0) {
                            int size = ImgUrlList.size() + mp3UrlList.size();
                            setDialogMessage("正在上传图片（" + (++count) + "/" + size + "）");

                            List<FlawImgBwan> flawImg = info.getFlawImg();
                            List<String> mp3UrlList1 = new ArrayList<>();
                            for (FlawImgBwan flawImgBwan : flawImg) {
                                List<AudioBaseBean> audio = flawImgBwan.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    mp3UrlList1.add(audio.get(0).getVoice());
                                } else {
                                    mp3UrlList1.add("");
                                }
                            }
                            List<FlawImgBwan> frontImg = info.getFrontImg();
                            List<String> mp3UrlList2 = new ArrayList<>();
                            for (FlawImgBwan flawImgBwan : frontImg) {
                                List<AudioBaseBean> audio = flawImgBwan.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    mp3UrlList2.add(audio.get(0).getVoice());
                                } else {
                                    mp3UrlList2.add("");
                                }
                            }
                            List<FlawImgBwan> markImg = info.getMarkImg();
                            List<String> mp3UrlList3 = new ArrayList<>();
                            for (FlawImgBwan flawImgBwan : markImg) {
                                List<AudioBaseBean> audio = flawImgBwan.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    mp3UrlList3.add(audio.get(0).getVoice());
                                } else {
                                    mp3UrlList3.add("");
                                }
                            }

                            // Each group's voice list holds an empty placeholder for entries
                            // without audio, so its positions stay aligned with the group's image
                            // list and the found index can be used on it directly.
                            if (mp3UrlList1.contains(mp3Url)) {
                                int mp3Index = mp3UrlList1.indexOf(mp3Url);
                                upload_mp3(j, file, 0, mp3Index);
                            } else if (mp3UrlList2.contains(mp3Url)) {
                                int mp3Index = mp3UrlList2.indexOf(mp3Url);
                                upload_mp3(j, file, 1, mp3Index);
                            } else if (mp3UrlList3.contains(mp3Url)) {
                                int mp3Index = mp3UrlList3.indexOf(mp3Url);
                                upload_mp3(j, file, 2, mp3Index);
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
                // Nothing is left to upload, so the screen finishes with the updated item.
                removeData();
            }
        }
    }

    /**
     * oss上传音频
     */
    private void upload_mp3(final int j, final File file, final int type, final int index) {
        // Uploads one voice file under its file name. On success, the voice name of the matching
        // entry's first audio is replaced and the chain moves on to the next audio.
        byte[] uploadData = FileUtils.readFile(file);
        PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), uploadData);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // An integer percent: 512 of 2048 bytes gives 25.
                int progress = (int) (100 * currentSize / totalSize);
                setDialogProgress(progress);
            }
        });

        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String mp3Name = file.getName();
                String line = "/";
                // Takes the text after the last slash. With no slash, lastIndexOf gives -1, the
                // key becomes 0 and the whole name is kept.
                int key = mp3Name.lastIndexOf(line) + line.length();
                String voiceName = mp3Name.substring(key);
                switch (type) {
                    case 0:
                        info.getFlawImg().get(index).getAudio().get(0).setVoice(voiceName);
                        break;
                    case 1:
                        info.getFrontImg().get(index).getAudio().get(0).setVoice(voiceName);
                        break;
                    case 2:
                        info.getMarkImg().get(index).getAudio().get(0).setVoice(voiceName);
                        break;
                }
                // Phase one is already marked done, so the i passed here is not used to pick an
                // image; only j + 1 moves the chain.
                formUpload(mImgUrlList.size(), mNameAllImg, mImgUrlList, mMp3UrlList, j + 1);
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
                // A failure stops the chain here, and the retry dialog restarts it from the
                // beginning.
                dialogDismiss();
                showUploadFailed(info);
            }
        });

    }

    /**
     * Optionally copies the original into a local cache for the order, then compresses the file
     * with Luban and uploads the result under the original file name, so the stored name matches
     * what the entry already holds.
     */
    private void lubanCompressUploadImg(final int i, final File file, final String originFileName, final int type, final int index) {
        if (GApp.localPicCacheOnOff) {
            // The cache folder is derived from orderNo and createTime and is created on demand.
            File localImageFilePath = FileUtils.getIconDir(orderNo,createTime);
            if (!localImageFilePath.exists()) {
                localImageFilePath.mkdirs();
            }
            File originFile = new File(localImageFilePath, originFileName);
            FileUtils.copy(file, originFile);
        }

        // Images at or below the ignoreBy size of 1000 are not compressed, and the filter rejects
        // empty paths and GIF files.
        Luban.with(this)
                .load(file)
                .ignoreBy(1000)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (file != null && file.length() > 0) {
                            ossUploadImage(i, file, originFileName, type, index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dialogDismiss();
                        showUploadFailed(e.getMessage());
                    }
                }).launch();
    }

    /**
     * oss上传图片
     */
    private void ossUploadImage(final int i, final File file, final String originFileName, final int type, final int index) {
        // Uploads the compressed bytes under originFileName. It then writes that name back into
        // the matching entry of the group given by type and moves on to that entry's thumbnail.
        byte[] uploadData = FileUtils.readFile(file);
        PutObjectRequest put = new PutObjectRequest("wmxyj", originFileName, uploadData);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int progress = (int) (100 * currentSize / totalSize);
                setDialogProgress(progress);
            }
        });

        GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "上传图片成功UploadSuccess");
                FlawImgBwan flawImgBwan;
                switch (type) {
                    case 0:
                        flawImgBwan = info.getFlawImg().get(index);
                        flawImgBwan.setImg(originFileName);
                        break;
                    case 1:
                        flawImgBwan = info.getFrontImg().get(index);
                        flawImgBwan.setImg(originFileName);
                        break;
                    case 2:
                        flawImgBwan = info.getMarkImg().get(index);
                        flawImgBwan.setImg(originFileName);
                        break;
                }
                // The thumbnail step continues the chain at i + 1 once it is done.
                uploadSmallImg(i, index);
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
                dialogDismiss();
                showUploadFailed(info);
            }
        });
    }

    private void uploadSmallImg(final int i, final int index) {
        // The small image is taken from the same entry as the image, picked by i. When that entry
        // has no local small image, the thumbnail step is skipped and the chain moves on.
        String smallUrl = mNameAllImg.get(i).getSmallImg();
        if (!TextUtils.isEmpty(smallUrl) && smallUrl.contains("xyj_")) {
            // The thumbnail is uploaded under its own local file name.
            final File file = new File(FileUtils.getIconDir(), smallUrl);
            byte[] uploadData = FileUtils.readFile(file);
            PutObjectRequest put = new PutObjectRequest("wmxyj", file.getName(), uploadData);
            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    int progress = (int) (100 * currentSize / totalSize);
                    setDialogProgress(progress);
                }
            });

            GApp.getgApp().getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The chain continues with the next image, with the audio index reset to 0.
                    formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList, 0);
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
                    dialogDismiss();
                    showUploadFailed(info);
                }
            });
        }else {
            formUpload(i + 1, mNameAllImg, mImgUrlList, mMp3UrlList, 0);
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
                DialogUtils.showMessageDialog(CameraXReorderActivity.this, R.mipmap.img_error,
                        "上传失败，是否重新上传？", message, "取消", "重新上传",
                        true, new DialogUtils.MyDialogInterface() {
                            /** 确定*/
                            @Override
                            public void determine(Dialog dialog) {
                                // A retry rebuilds the URL lists and restarts both phases at
                                // index 0.
                                showuploadDialog();
                                dialog.dismiss();
                            }
                            /** 取消*/
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Ends a successful upload. It clears the local icon and audio files, puts position and the
     * updated item in the result, and calls super.finish so the confirmation in finish is skipped.
     */
    private void removeData() {
        dialogDismiss();
        CacheUtils.deleteFilesByDirectory(FileUtils.getIconDir());
        CacheUtils.deleteFilesByDirectory(FileUtils.getAudioDir());
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("clothe", info);
        OkLogger.i("--->info" + info.toString());
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Back and confirm both close color editing first when hasColor is set. Otherwise, back
        // discards the newest work one press at a time: a running recording, then one step on the
        // drawing, then the whole photo. Confirm either ends a running recording or saves the
        // photo.
        switch (v.getId()) {
            case R.id.img_back:
                if (hasColor) {
                    lv_flaw.setVisibility(View.VISIBLE);
                    rv_color.setVisibility(View.GONE);
                    ll_flaw_edit.setVisibility(View.VISIBLE);
                    String tag = (String) playImageView.getTag();
                    if (tag.equals(TAG_RECORD_OK)) {
                        playImageView.setImageResource(R.mipmap.record_ok);
                        llTitleVoiceOk.setVisibility(View.VISIBLE);
                    } else if (tag.equals(TAG_RECORD)) {
                        playImageView.setImageResource(R.mipmap.record_start);
                    }
                    drawingview.setPenColor(mPenColor);
                    hasColor = false;
                } else {
                    // Discarding a recording deletes its file and returns the button to
                    // TAG_RECORD, so a new take can start on the same photo.
                    if (isRecord) {
                        mRecorder.stop(false);
                        mRTime = 0;
                        if (mFileMp3.exists() && mFileMp3.length() > 0) mFileMp3.delete();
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
                        if(vpTitle.getCurrentItem() == 0) ll_flaw_edit.setVisibility(View.VISIBLE);
                    } else {
                        // When the drawing view reports its flag, back calls undo and clears the
                        // flag instead of dropping the photo; a later press then drops it.
                        if(drawingview.isFlag()){
                            drawingview.undo();
                            drawingview.setFlag(false);
                        }else {
                            drawingview.setVisibility(View.GONE);
                            mPenMenuItem.setVisible(false);
                            mGalleryMenuItem.setVisible(true);
                            if (imageView.getVisibility() == View.VISIBLE) {
                                imageView.setVisibility(View.GONE);
                                imageView.setBackgroundColor(getResources().getColor(R.color.black));
                            }
                            ll_flaw_edit.setVisibility(View.GONE);
                            mRecord_State = RECORD_ED;

                            playImageView.setImageResource(R.mipmap.photograph);
                            playImageView.setTag(TAG_PLAY);

                            imgOk.setVisibility(View.INVISIBLE);
                            imgBack.setVisibility(View.INVISIBLE);
                            rlTitleSum.setVisibility(View.VISIBLE);
                            llTitleText.setVisibility(View.VISIBLE);
                            llTitleVoiceOk.setVisibility(View.GONE);
                            rlTitleVoice.setVisibility(View.GONE);
                            if (hasPic) llImgShow.setVisibility(View.VISIBLE);
                            else llImgShow.setVisibility(View.GONE);
                            // The discarded photo's file is deleted from the icon directory.
                            if (mFileTemp != null && mFileTemp.exists() && mFileTemp.length() > 0) {
                                mFileTemp.delete();
                            }
                            // The discarded photo's recording must not go to the next photo.
                            mFileMp3 = null;
                        }
                        if(notes != null && notes.size() > 0){
                            notes.clear();
                            mCommonAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.img_ok:
                // A tap that isFastClick reports as too quick is ignored.
                if(isFastClick()) return;
                if (hasColor) {
                    lv_flaw.setVisibility(View.VISIBLE);
                    rv_color.setVisibility(View.GONE);
                    ll_flaw_edit.setVisibility(View.VISIBLE);
                    String tag = (String) playImageView.getTag();
                    if (tag.equals(TAG_RECORD_OK)) {
                        playImageView.setImageResource(R.mipmap.record_ok);
                        llTitleVoiceOk.setVisibility(View.VISIBLE);
                    } else if (tag.equals(TAG_RECORD)) {
                        playImageView.setImageResource(R.mipmap.record_start);
                    }
                    drawingview.setPenColor(mPenColor);
                    hasColor = false;
                } else {
                    // While a take is recording, confirm only ends it; a further confirm saves the
                    // photo.
                    if (isRecord) {//记录状态
                        record_end();
                    } else {
                        drawingview.setVisibility(View.GONE);
                        if(mFileTemp == null) return;
                        // The drawing view is given mFileTemp's path before savePicAndAudio reads
                        // that file's name and size for the new entry.
                        drawingview.savePhoto(mFileTemp.getAbsolutePath());
                        mPenMenuItem.setVisible(false);
                        mGalleryMenuItem.setVisible(true);
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                            imageView.setBackgroundColor(getResources().getColor(R.color.black));
                        }
                        if (playImageView.getTag() == TAG_RECORDING) {
                            record_end();
                        }
                        closeAudio();
                        if (mAudioBean != null) {
                            mAudioBean = null;
                        }

                        ll_flaw_edit.setVisibility(View.GONE);
                        mRecord_State = RECORD_ED;

                        ivVoice.clearAnimation();

                        playImageView.setImageResource(R.mipmap.photograph);
                        playImageView.setTag(TAG_PLAY);

                        rlTitleSum.setVisibility(View.VISIBLE);
                        llTitleVoiceOk.setVisibility(View.GONE);
                        llTitleText.setVisibility(View.VISIBLE);
                        rlTitleVoice.setVisibility(View.GONE);

                        imgOk.setVisibility(View.INVISIBLE);
                        imgBack.setVisibility(View.INVISIBLE);
                        // savePicAndAudio runs after the UI reset and still needs mFileTemp and
                        // mFileMp3, which it clears itself.
                        savePicAndAudio();
                        if(notes != null && notes.size() > 0){
                            notes.clear();
                            mCommonAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.iv_voice_ok_delete:
                // Stops playback and the timer before the file is deleted, and puts the button
                // back to TAG_RECORD.
                setAnimation(false);
                releaseCountDownTimer();
                releaseMdiaPlayer();
                llTitleVoiceOk.setVisibility(View.GONE);

                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                // Deleting the recording removes only the current recording file.
                if (mFileMp3 != null && mFileMp3.exists()) mFileMp3.delete();
                break;

            case R.id.rl_voice_ok:
                // Toggles playback of the finished take. mAudioBean is set only by stopRecord for
                // a kept take, so a tap before then does nothing. The player and timer are
                // released before each start, so only one playback runs.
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

    /**
     * Stops playback only when a kept take exists and is playing. It is used before saving, on
     * confirm and on back, and in onStop.
     */
    private void closeAudio() {
        if (mAudioBean != null && mAudioBean.isPlay()) {
            mAudioBean.setPlay(false);
            setAnimation(false);
            releaseCountDownTimer();
            releaseMdiaPlayer();
        }
    }

    /**
     * Adds the current photo to the item's front images and updates slot two. With no recording
     * running, the entry gets the image, a thumbnail, the voice note if one was kept, and the
     * tags. The other branch, taken while recording with the strip hidden, sets a name on the
     * entry and attaches no audio.
     */
    private void savePicAndAudio() {
        List<FlawImgBwan> flawImg = info.getFlawImg();
        List<FlawImgBwan> frontImg = info.getFrontImg();
        info.getMarkImg();

        if (hasPic && !isRecord){
            if (llImgShow.getVisibility() == View.GONE) {
                llImgShow.setVisibility(View.VISIBLE);
            }
            FlawImgBwan flawImgBwan = new FlawImgBwan();
            if (mFileTemp.exists() && mFileTemp.length() > 0) {
                flawImgBwan.setImg(mFileTemp.getName());
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);

                if (mFileMp3 != null && mFileMp3.exists() && mFileMp3.length() > 0) {
                    AudioBaseBean audioBaseBean = new AudioBaseBean(mFileMp3.getName(), mRTime);
                    List<AudioBaseBean> audio = new ArrayList<>();
                    audio.add(audioBaseBean);
                    flawImgBwan.setAudio(audio);
                }

                if(notes != null && notes.size() > 0){
                    // Each tag is put in front with a trailing comma, so the tags a, b become
                    // "b,a," with the last tag first.
                    String str = "";
                    for (String n: notes) {
                        str = n + "," + str;
                    }
                    OkLogger.i("note   " + str);
                    flawImgBwan.setNote(str);
                }
                frontImg.add(flawImgBwan);
                rlImgShow2.setVisibility(View.VISIBLE);
                if(mFileTemp == null) return;
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + mFileTemp.getAbsolutePath(), DisplayUtils.dip2px(this, 38));
                // Slot two counts front and flaw images together, as serversHasPic does.
                tvSize2.setText("" + (frontImg.size() + flawImg.size()));
            }
            // The voice note now belongs to the saved entry, so it is cleared for the next photo.
            mFileMp3 = null;

        }else if(hasPic && isRecord && llImgShow.getVisibility() == View.GONE){
            llImgShow.setVisibility(View.VISIBLE);
            FlawImgBwan flawImgBwan = new FlawImgBwan();
            if (mFileTemp.exists() && mFileTemp.length() > 0) {
                flawImgBwan.setImg(mFileTemp.getName());
                BitmapUtil.smallImage(flawImgBwan, mFileTemp);
                flawImgBwan.setName("颜色瑕疵");

                if(notes != null && notes.size() > 0){
                    String str = "";
                    for (String n: notes) {
                        str = n + "," + str;
                    }
                    OkLogger.i("note   " + str);
                    flawImgBwan.setNote(str);
                }
                frontImg.add(flawImgBwan);
                if(rlImgShow2 != null) {
                    rlImgShow2.setVisibility(View.VISIBLE);
                }
                if(mFileTemp == null) return;
                BGAImage.display(imgLast2, R.mipmap.ic_loading, "file://" + mFileTemp.getAbsolutePath(), DisplayUtils.dip2px(this, 38));
                tvSize2.setText("" + frontImg.size());
            }
        }
        // mFileTemp is cleared here, so a second confirm without a new photo stops early at the
        // null check in the img_ok branch.
        mFileTemp = null;
    }

    /**
     * Starts the voice-ok animation, or stops it on its first frame.
     */
    private void setAnimation(boolean b) {
        AnimationDrawable anim = (AnimationDrawable) ivVoiceOk.getBackground();
        if (b) {
            anim.start();
        } else {
            anim.selectDrawable(0);  //直接显示图标-》第一帧
            anim.stop();
            ivVoiceOk.clearAnimation();
        }
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // A second start while a take is already recording is ignored.
        if (mRecord_State != RECORD_ING) {//未开始录音则开始录音
            mRecord_State = RECORD_ING;
            try {
                if (EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                    mRecorder.start();
                    final int seq = ++mRecordSeq;
                    // Timer thread. While this take is the current one, it updates the label and
                    // advances mRTime once a second, and it ends the take on the UI thread when
                    // the count reaches MAX_TIME.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mRTime = 0;
                            while (mRecord_State == RECORD_ING && seq == mRecordSeq) {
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
                                // The counter advances only if no newer take started during the
                                // sleep.
                                if (seq == mRecordSeq) mRTime++;
                            }
                        }
                    }).start();
                } else {
                    requestEasyPermissions();
                }
            } catch (IOException e) {
                // A failure to start the recorder puts the button and the titles back to the
                // ready-to-record state.
                e.printStackTrace();
                mRecord_State = RECORD_NO;
                isRecord = false;
                if (ivVoiceAnimation != null) ivVoiceAnimation.stop();
                rlTitleVoice.setVisibility(View.GONE);
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                if (vpTitle.getCurrentItem() == 0) ll_flaw_edit.setVisibility(View.VISIBLE);
                Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Stops only a running take. A take stopped before the first tick has mRTime 0, at or
        // below MIN_TIME, so it is dropped with a toast and its file is deleted. A longer take is
        // kept and wrapped in mAudioBean with its length for playback.
        if (mRecord_State == RECORD_ING) {//在录音中才能停止
            mRecord_State = RECORD_ED;
            if (mRTime <= MIN_TIME) {
                mRecorder.stop(false);
                Toast toast = Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mRecord_State = RECORD_NO;
                mRTime = 0;
                playImageView.setImageResource(R.mipmap.record_start);
                playImageView.setTag(TAG_RECORD);
                ll_flaw_edit.setVisibility(View.VISIBLE);
                llTitleVoiceOk.setVisibility(View.GONE);
                if (mFileMp3.exists() && mFileMp3.length() > 0) mFileMp3.delete();
            } else {
                if (mRecorder != null) {
                    mRecorder.stop(true);
                }

                // Setting mAudioBean is what lets a tap on rl_voice_ok play this take.
                mAudioBean = new AudioBean(mFileMp3, mRTime, 0);
            }
        }
    }

    /**
     * 设置录音结束回调（空实现）
     */
    private void initOverRecorderBack() {
        mRecorder.setOverRecorderBack(new MP3Recorder.OverRecorderBack() {
            @Override
            public void back(boolean isNeed) {

            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Restyles every title: the selected one at size 20 in opaque white, the others at 16 in
        // white with alpha 0x99, which is 153 of 255, about 60 percent.
        for (int i = 0; i < mTitles.length; i++) {
            TextView tv = (TextView) vpTitleViews.get(i).findViewById(R.id.custom_vp_tv);
            if (i == position) {

                tv.setTextSize(20);
                tv.setTextColor(0xFFFFFFFF);
            } else {
                tv.setTextSize(16);
                tv.setTextColor(0x99ffffff);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 播放
     */
    private void playVoice(final AudioBean audioBean) {
        try {
            // The player is created before the null check and prepared synchronously. Playback
            // starts in onPrepared, and any exception resets the play state.
            mMediaPlayer = new MediaPlayer();
            if (audioBean.getVoice() == null) {
                return;
            }
            mMediaPlayer.setDataSource(this, Uri.parse(audioBean.getVoice().getAbsolutePath()));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                //监听播放是否完成
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMdiaPlayer();
                    audioBean.setPlay(false);
                    setAnimation(false);
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                //媒体准备播放时触发
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // The timer runs for the take's length plus two seconds and ticks each second;
                    // a 5-second take gives 7000 ms. Its ticks only log.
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
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            audioBean.setPlay(false);
            setAnimation(false);
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 释放音乐播放
     */
    private void releaseMdiaPlayer() {
        // Stops the player first if it is playing, then releases it and nulls the field, so a
        // later call does nothing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 释放倒计时
     */
    private void releaseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // Playback stops whenever the screen stops.
        closeAudio();
        super.onStop();
    }

    @Override
    public void addMenu(Menu menu) {
        // Each action item is created only once, however often the menu is rebuilt. The pen color
        // button stays hidden until a photo is loaded, and the gallery button shows while no photo
        // is being edited.
        if(mPenMenuItem == null){
            mPenMenuItem = menu.add("");
            View contentView = LayoutInflater.from(this).inflate(R.layout.menu, null);
            mIv_menu = contentView.findViewById(R.id.iv_menu);
            LinearLayout ll_menu = (LinearLayout) contentView.findViewById(R.id.ll_menu);
            mPenMenuItem.setActionView(contentView);
            mPenMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mPenMenuItem.setVisible(false);
            ll_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index goes from 0 to 1 to 2 and then wraps through -1, so taps give colors
                    // 1, 2, 0, 1 and so on. After a new photo, index starts at 0 again.
                    mIv_menu.setImageResource(draws[++index]);
                    drawingview.setPenColor(getResources().getColor(colors[index]));
                    if(index >=2){
                        index = -1;
                    }
                }
            });
        }
        if(mGalleryMenuItem == null) {
            mGalleryMenuItem = menu.add("");
            View contentView = LayoutInflater.from(this).inflate(R.layout.menu_pit, null);
            TextView btn_next = (TextView) contentView.findViewById(R.id.btn_next);
            mGalleryMenuItem.setActionView(contentView);
            mGalleryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mGalleryMenuItem.setVisible(true);
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choicePhotoWrapper();
                }
            });
        }
    }

    /**
     * Opens a text dialog for a color name with the keyboard forced up. The color list and buttons
     * stay hidden until the dialog closes through cancel, OK or back.
     */
    private void showColorEdit() {
        OkLogger.i("hasColor  " + hasColor);
        rv_color.setVisibility(View.GONE);
        llBtn.setVisibility(View.GONE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.edit_dialog_color, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(inflate).show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setOnCancelListener(d -> {
            rv_color.setVisibility(View.VISIBLE);
            llBtn.setVisibility(View.VISIBLE);
        });
        EditText edt_dialog = (EditText) inflate.findViewById(R.id.edt_dialog);
        Button dialog_cancel = (Button) inflate.findViewById(R.id.dialog_cancel);
        Button dialog_ok = (Button) inflate.findViewById(R.id.dialog_ok);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_dialog, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_dialog.getWindowToken(), 0);
                rv_color.setVisibility(View.VISIBLE);
                llBtn.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_dialog.getWindowToken(), 0);
                String color = edt_dialog.getText().toString().trim();
                // A non-empty entry clears the adapter's selection style, and an empty one only
                // shows a toast; either way the panels come back and the dialog closes.
                if (!TextUtils.isEmpty(color)) {
                    mColorAdapter.clearStyle();
                } else {
                    Toast.makeText(CameraXReorderActivity.this, "颜色不能为空", Toast.LENGTH_SHORT).show();
                }
                rv_color.setVisibility(View.VISIBLE);
                llBtn.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }
    @Override
    public void finish() {
        // Intercepts every call to finish. When the item has any images, or a photo is on screen,
        // the user must confirm first; paths that must leave without asking call super.finish
        // directly.
        OkLogger.i("---------->finish");
        List<FlawImgBwan> nameAllImg = info.getNameAllImg();
        if ((nameAllImg != null && nameAllImg.size() > 0) || drawingview.getVisibility() == View.VISIBLE) {
            hintBack();
        } else {
            super.finish();
        }
    }

    /**
     * The confirm button keeps the user on this screen; only the cancel button leaves, through
     * super.finish.
     */
    private void hintBack() {
        DialogUtils.showMessageDialog(this, R.mipmap.img_error,
                "您要放弃提交照片？", "", "确认放弃", "继续拍照",
                true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        CameraXReorderActivity.super.finish();
                    }
                });
    }

    /**
     * Asks for storage and camera access, then opens the picker limited to one photo. The choice
     * comes back under request code 33.
     */
    private void choicePhotoWrapper() {
        PermissionUtil instance = PermissionUtil.getInstance(this);
        instance.request(PermissionUtil.permission.WRITE_EXTERNAL_STORAGE, PermissionUtil.permission.CAMERA);
        instance.execute(new PermissionUtil.Result() {
            @Override
            public void onSuccess() {
                Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(CameraXReorderActivity.this)
                        .cameraFileDir(FileUtils.getIconDir())
                        .maxChooseCount(1)
                        .selectedPhotos(null)
                        .pauseOnScroll(true)
                        .build();
                startActivityForResult(photoPickerIntent, 33);
            }

            @Override
            public void onFailed() {
                Toast.makeText(CameraXReorderActivity.this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the upload dialog, which cannot be cancelled or closed by an outside touch, and keeps
     * its text and bar views for the setters below.
     */
    private void showDialogProgress() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_progeress, null);
        dialog_progress = new AlertDialog.Builder(this).setView(inflate).show();
        dialog_progress.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog_progress.setCanceledOnTouchOutside(false);
        dialog_progress.setCancelable(false);
        tv_progressHint = (TextView) inflate.findViewById(R.id.tv_progressHint);
        progressbar = (ProgressBar) inflate.findViewById(R.id.progressbar);
        tv_progress = (TextView) inflate.findViewById(R.id.tv_progress);
    }

    /**
     * Upload callbacks can arrive off the main thread, so progress is posted to the UI thread. It
     * is dropped when the dialog is not showing.
     */
    private void setDialogProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog_progress != null && dialog_progress.isShowing()) {

                    if (progressbar != null && tv_progress != null) {
                        progressbar.setProgress(progress);
                        tv_progress.setText(progress + "/100");
                    }
                }
            }
        });
    }

    private void setDialogMessage(final String message) {
        // Posted to the UI thread like the progress setter, and dropped when the dialog is not
        // showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog_progress != null && dialog_progress.isShowing()) {

                    if (tv_progressHint != null) {
                        tv_progressHint.setText(message);
                    }
                }
            }
        });
    }

    private void dialogDismiss() {
        // Posted to the UI thread like the setters, so the upload callbacks can call it on failure
        // and removeData can call it at the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog_progress != null && dialog_progress.isShowing()) {
                    dialog_progress.dismiss();
                }
            }
        });
    }
}
