/*
 * Retakes photos for one ClothesBean taken from the intent. Each capture shows in a SurfaceView
 * preview, is rotated, watermarked and saved under a "xyj_" name, and can get a drawing, a colour
 * code, text notes and an MP3 voice clip before it is added to the bean's lists. The string tag on
 * playImage drives a state machine ("play", "record", "recording", "record_ok") that the back and
 * ok handlers reset to "play". The title ViewPager's page sets captureMode: page 0 feeds the front
 * list, page 1 the mark list. Submit uploads each local image and then each local voice, one
 * request at a time, swaps in the server's names and returns the bean with its position.
 */
package com.gallerel.xiyijiang.activity.other;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.j.d;
import com.dialog.hqbubble.f;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.AudioBean;
import com.gallerel.xiyijiang.bean.AudioUrlBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.ImgUrlBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.TabEntity;
import com.gallerel.xiyijiang.camera.CameraCapture;
import com.gallerel.xiyijiang.camera.CameraFactory;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.FileCleaner;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.ImageFileUtils;
import com.gallerel.xiyijiang.widget.CircleImageView;
import com.gallerel.xiyijiang.widget.DrawingView;
import com.gallerel.xiyijiang.widget.dialog.FlawNoteDialog;
import com.gallerel.xiyijiang.widget.adapter.ColorAdapter;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.PagerAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.squareup.picasso.Picasso;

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

public class CameraReorderActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PermissionHelper.PermissionCallbacks {
    // 图片展示部分
    private SurfaceView mSurfaceView;
    /**
     * Holder of mSurfaceView. onPermissionsGranted starts the first preview on it directly, and
     * the back and ok handlers fetch it again before they restart the preview.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Set once startPreview has run, so later surfaceChanged calls do not start the preview a
     * second time. releaseCamera clears it, so a recreated surface gets a fresh preview.
     */
    private boolean cameraOpened = false;

    /**
     * Its visibility works as a capture lock. The shutter branch runs only while it is GONE, and
     * it stays VISIBLE until the picture callback hides it, so a second tap during a pending
     * capture does not start another one.
     */
    private ImageView previewImage;
    /**
     * The long-click and touch listeners compare this tag with ==. In this class every tag is set
     * from a string literal, so identity and equality agree for these values.
     */
    private ImageView playImage;
    private TextView submitButton;

    private LinearLayout buttonLayout;
    private ImageView backImage;
    private ImageView okImage;

    // 图片显示部分
    private RelativeLayout imageShowLayout;
    private RelativeLayout flawImageContainer;
    private CircleImageView lastFlawImage;
    /**
     * Shows the front and flaw counts added together. For example, 2 front and 3 flaw images
     * display 5.
     */
    private TextView flawCountText;

    private RelativeLayout markImageContainer;
    private CircleImageView lastMarkImage;
    private TextView markCountText;

    // 图片查看部分
    private ClothesImageViewer imageViewer;

    // 调色板
    private TextView colorText;

    //标签
    private ArrayList<com.flyco.tablayout.a.a> mTabEntities = new ArrayList<>();
    /**
     * The index in this array is the captureMode value: 0 is the colour-flaw page and 1 is the
     * pre-wash page. saveCapturedItem stores these same strings as item names, and onEvent matches
     * name prefixes against them.
     */
    private String[] tabTitles = {"颜色瑕疵", "洗前照片"};

    // 标题部分
    private RelativeLayout operateLayout;
    private RelativeLayout titleSumLayout;
    //录音
    private RelativeLayout voiceTitleLayout;
    private ImageView voiceIcon;
    private TextView voiceTitleTime;
    private LinearLayout voiceOkLayout;
    private TextView voiceOkDate;
    private RelativeLayout voiceOkContainer;
    private TextView voiceOkTime;
    private ImageView voiceOkIcon;
    private ImageView voiceOkDeleteIcon;
    // 拍照、录音标题
    private LinearLayout titleTextLayout;
    private ViewPager titleViewPager;

    /**
     * One inflated title view per entry of tabTitles, in the same order. onPageSelected restyles
     * them by index.
     */
    private List<View> tabViews;
    //权限
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * uploadAll creates a new dialog on each call. uploadNext shows it in the image branch; a
     * failed upload or finishWithResult dismisses it.
     */
    private ProgressDialog uploadDialog;
    /**
     * Null until the camera is opened from surfaceCreated or onPermissionsGranted, and null again
     * after releaseCamera.
     */
    private CameraCapture cameraManager;
    /**
     * Returned by each startPreview call. The shutter branch issues its capture request through
     * it.
     */
    private CameraCapture.CaptureSession cameraSession;

    private float screenDensity; //缩放比
    /**
     * Computed as widthPixels multiplied by density, not plain pixels. It is used only by the
     * title page-margin formula.
     */
    private int screenWidth; //屏幕宽度

    /**
     * 0 means idle, 1 means recording, and 2 means stopped or discarded. It is volatile because
     * the timer thread in startRecording polls it, and any value other than 1 ends that thread's
     * loop.
     */
    private volatile int recordState = 0;
    /**
     * The timer thread adds one to it per second, and the UI thread reads it when a recording
     * stops. A value of 0 at stop means the recording was shorter than one second.
     */
    private volatile int recordSeconds = 0;
    /**
     * Raised by one on each startRecording. Each timer thread keeps its own copy and exits once
     * the two differ, so an older thread cannot keep counting into a newer recording.
     */
    private volatile int recordGeneration = 0;
    /**
     * Forms the voice file name xyj_mp3_<n>.mp3. Only the recorder callback in setRecorderListener
     * advances it, so until that callback runs with true, each recording reuses the same file
     * name.
     */
    private int voiceIndex = 1;

    /**
     * True from the start of a recording until stopRecording, or until back discards it. While it
     * is true, the ok button stops the recording instead of saving the item.
     */
    private boolean recording;
    /**
     * Set by savePhoto, and also by showImages when the bean already holds images.
     * saveCapturedItem requires it, and the back handler uses it to decide whether the thumbnail
     * strip stays visible.
     */
    private boolean hasPhoto;
    private AnimationDrawable recordAnimation;
    //声音和图片文件
    private File voiceFile;
    /**
     * The most recently saved capture. saveCapturedItem sets it to null after use, and the back
     * handler deletes the file when the photo is discarded.
     */
    private File photoFile;
    private com.czt.mp3recorder.b mp3Recorder;
    /**
     * The bean being edited. Its front, flaw and mark lists are changed in place, and
     * finishWithResult returns the bean under the same "clothe" key it was read from.
     */
    public ClothesBean clothes;
    /**
     * Read from the intent and returned unchanged in the result, so the caller can match the
     * result to its item.
     */
    private int position;
    // 声音（播放 计时）
    private AudioBean currentVoice;
    private MediaPlayer voicePlayer;
    private CountDownTimer voiceTimer;
    // 长按录音
    private boolean isLongPressRecording;
    // 拍照类型：-1无拍照，0-颜色瑕疵，1-洗前照片
    private int captureMode = -1;
    // 上传计数和上传文件名集合
    private int uploadCount;
    /**
     * These three lists are built by uploadAll, then passed into uploadNext again by the upload
     * callbacks.
     */
    private List<FlawImgBwan> allImages;
    private List<String> uploadImageNames;
    private List<String> uploadVoiceNames;
    private MediaPlayer shutterPlayer;
    // 调色颜色
    private final int[] pointIcons = {R.drawable.red_point_pre, R.drawable.mazarine_point_pre, R.drawable.yellow_point_pre};
    private final int[] pointColors = {R.color.red, R.color.wathet_blue, R.color.yellow};
    /**
     * The menu click cycles it through 1, 2, 0 and back to 1. Each colour-flaw capture resets it
     * to 0.
     */
    private int colorIndex = 0;
    private ImageView menuColorIcon;
    private MenuItem colorMenuItem;
    private ListView flawListView;
    private CommonAdapter<String> flawAdapter;
    /**
     * flawAdapter holds this same list object and flawDialog is shown with it. It is therefore
     * cleared and refilled in place rather than replaced.
     */
    private List<String> flawNotes;
    private LinearLayout flawEditLayout;
    private RecyclerView colorRecyclerView;
    private ColorAdapter colorAdapter;
    private LinearLayout colorLayout;
    /**
     * Set when the colour bar is tapped. While it is true, the main button opens the colour
     * dialog, and back or ok only leave colour mode instead of discarding or saving.
     */
    private boolean isColorMode;
    private FlawNoteDialog flawDialog;
    /**
     * While it is true, surfaceChanged skips autofocus. The notes and colour dialogs set it; the
     * notes dismiss listener and back or ok in colour mode clear it.
     */
    private boolean isEditingNotes;
    /**
     * The pen colour in use before colour mode made the pen transparent. Back and ok restore it.
     */
    private int penColorBackup;
    private DrawingView drawingView;
    private ProgressDialog progressDialog;
    /**
     * Colour detected for the current photo. It is computed on the first colour-bar tap and
     * cleared when a photo is discarded, or saved on page 0.
     */
    private String colorCode;
    // 是否已进入音频上传
    private boolean isUploading = false;

    @Override
    public void initView() {
        // clothes must be non-null: initData calls showImages right after, and that method
        // dereferences it without a check.
        clothes = (ClothesBean) getIntent().getSerializableExtra("clothe");
        position = getIntent().getIntExtra("position", 0);
        imageViewer = new ClothesImageViewer(this, true);

        operateLayout = (RelativeLayout) findViewById(R.id.rl_show_operate);
        titleSumLayout = (RelativeLayout) findViewById(R.id.rl_title_sum);

        titleTextLayout = (LinearLayout) findViewById(R.id.ll_title_text);
        titleViewPager = (ViewPager) findViewById(R.id.vp_title);

        voiceTitleLayout = (RelativeLayout) findViewById(R.id.rl_title_voice);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        voiceTitleTime = (TextView) findViewById(R.id.tv_voice_title_time);
        voiceOkLayout = (LinearLayout) findViewById(R.id.ll_title_voice_ok);
        voiceOkDate = (TextView) findViewById(R.id.tv_voice_ok_date);
        voiceOkContainer = (RelativeLayout) findViewById(R.id.rl_voice_ok);
        voiceOkTime = (TextView) findViewById(R.id.tv_voice_ok_time);
        voiceOkIcon = (ImageView) findViewById(R.id.iv_voice_ok);
        voiceOkDeleteIcon = (ImageView) findViewById(R.id.iv_voice_ok_delete);

        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        backImage = (ImageView) findViewById(R.id.img_back);
        okImage = (ImageView) findViewById(R.id.img_ok);

        imageShowLayout = (RelativeLayout) findViewById(R.id.ll_img_show);
        flawImageContainer = (RelativeLayout) findViewById(R.id.rl_img_show2);
        lastFlawImage = (CircleImageView) findViewById(R.id.img_last2);
        flawCountText = (TextView) findViewById(R.id.tv_size2);
        markImageContainer = (RelativeLayout) findViewById(R.id.rl_img_show3);
        lastMarkImage = (CircleImageView) findViewById(R.id.img_last3);
        markCountText = (TextView) findViewById(R.id.tv_size3);
        submitButton = (TextView) findViewById(R.id.submit);

        colorText = (TextView) findViewById(R.id.compile_color);
        colorRecyclerView = (RecyclerView) findViewById(R.id.rv_color);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density; // 获取缩放比例
        // Example: widthPixels 1080 and density 2.0 give screenWidth 2160, the value the tab
        // margin formula below works from.
        screenWidth = (int) (dm.widthPixels * screenDensity);

        tabViews = new ArrayList<>();
        // Builds one title view per tab. The first starts highlighted (20sp, opaque white) and the
        // others dimmed (16sp, alpha 0x99, about 60%), the same styling onPageSelected applies
        // later.
        for (int i = 0; i < tabTitles.length; i++) {
            View pagerView = View.inflate(this, R.layout.custom_vp_item, null);
            final TextView pagerText = (TextView) pagerView.findViewById(R.id.custom_vp_tv);
            pagerText.setText(tabTitles[i]);
            pagerText.setBackgroundColor(Color.TRANSPARENT);
            pagerText.setTextSize(16);
            pagerText.setTextColor(0x99FFFFFF);
            if (i == 0) {
                // 设置第一个显示
                pagerText.setTextSize(20);
                pagerText.setTextColor(0xFFFFFFFF);
            }
            // Copies the loop index into a final variable so the click listener can select the
            // page this title belongs to.
            final int finalI = i;
            pagerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleViewPager.setCurrentItem(finalI);
                }
            });

            tabViews.add(pagerView);
            // Runs once, after the first layout makes the text width known, and then removes
            // itself.
            pagerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pagerText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int w = pagerText.getWidth();
                    // 关键代码开始******************************
                    int pgWidth = (int) ((screenWidth - (w * screenDensity)) / screenDensity);
                    int ml = (int) (pgWidth - w * screenDensity / 6);
                    titleViewPager.setPageMargin(-ml);
                    // 关键代码结束******************************
                }
            });
        }

        titleViewPager.setAdapter(new PagerAdapter(tabViews));
        // Keeps every title page attached, so the negative margin can show both titles at once.
        titleViewPager.setOffscreenPageLimit(tabTitles.length);
        titleViewPager.addOnPageChangeListener(this);

        titleTextLayout.setVisibility(View.VISIBLE);
        voiceTitleLayout.setVisibility(View.GONE);
        voiceOkLayout.setVisibility(View.GONE);
        backImage.setVisibility(View.INVISIBLE);
        okImage.setVisibility(View.INVISIBLE);

        // 设置录音参数
        mp3Recorder = new com.czt.mp3recorder.b();

        mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        playImage = (ImageView) findViewById(R.id.img_play);
        previewImage = (ImageView) findViewById(R.id.view);
        surfaceHolder = mSurfaceView.getHolder();

        //标签
        for (int i = 0; i < tabTitles.length; i++) {
            mTabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        //颜色
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(gridLayoutManager);
        // 创建适配器
        colorAdapter = new ColorAdapter(this);
        // 设置适配器
        colorRecyclerView.setAdapter(colorAdapter);


        flawListView = (ListView) findViewById(R.id.lv_flaw);

        colorLayout = (LinearLayout) findViewById(R.id.ll_compile_color);
        flawEditLayout = (LinearLayout) findViewById(R.id.ll_flaw_edit);
        // Enters colour mode. The pen becomes transparent, the voice bar and notes list are
        // hidden, and playImage shows the custom icon so its next tap opens the colour dialog.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 自动获取颜色编码
                if (TextUtils.isEmpty(colorCode)) {
                    try {
                        colorCode = DateUtils.getColorCode(photoFile);
                    } catch (IOException e) {
                        d.b("获取颜色异常:  " + e.getMessage());
                    }
                    showColorText(colorCode);
                }
                colorAdapter.clearSelection();
                isColorMode = true;
                // 显示颜色列表（圆点）
                colorRecyclerView.setVisibility(View.VISIBLE);
                playImage.setImageResource(R.mipmap.custom);
                // 隐藏语音控件/破损记录列表
                voiceOkLayout.setVisibility(View.GONE);
                flawListView.setVisibility(View.GONE);
                // drawing
                penColorBackup = drawingView.getPenColor();
                drawingView.setPenColor(getResources().getColor(R.color.transparent));
            }
        });
        // 编辑破损
        flawDialog = new FlawNoteDialog(CameraReorderActivity.this);

        flawEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditingNotes = true;
                flawDialog.show(flawNotes);
            }
        });
        flawDialog.setOnDialogDismissListener(new FlawNoteDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                isEditingNotes = false;
            }
        });

        // 破损记录
        flawNotes = new ArrayList<>();
        // Each row shows one note. Tapping a row removes the note by value, so with duplicate
        // notes the first equal one goes.
        flawAdapter = new CommonAdapter<String>(this, flawNotes, R.layout.item_flaw) {
            @Override
            public void convert(ViewHolder holder, final String item, int position) {
                holder.setText(R.id.tv_flaw, item);
                holder.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击删除操作
                        flawNotes.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        flawListView.setAdapter(flawAdapter);

        // drawingView is looked up after the listeners are bound. That works because the listeners
        // only read it when clicked, which happens after initView returns.
        initProgressDialog();
        bindClickListeners();
        setRecorderListener();
        // 画板
        drawingView = (DrawingView) findViewById(R.id.drawingview);
        // Sets the drawing view's density and pen. It needs the drawingView lookup just above.
        setupDrawingView();
    }

    private void setupDrawingView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        drawingView.setDensity(dm.density); // 获取缩放比例
        initPen();
    }

    /**
     * Resets the drawing and sets a 10-unit pen in the colour at colorIndex. On first run that is
     * index 0.
     */
    private void initPen() {
        drawingView.init();
        drawingView.setPenSize(10);
        drawingView.setPenColor(getResources().getColor(pointColors[colorIndex]));
    }

    /**
     * Reuses an existing dialog if there is one. The dialog cannot be cancelled, so it stays up
     * from the shutter tap until the picture callback dismisses it.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在处理....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        okImage.setOnClickListener(this);
        voiceOkContainer.setOnClickListener(this);
        voiceOkDeleteIcon.setOnClickListener(this);

        // Submit starts the upload chain. The activity finishes only when every upload has
        // succeeded.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 统一上传图片（包括语音）
                uploadAll();
            }
        });

        flawImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the viewer list with front images first, then flaw images, the same order
                // the thumbnail's count covers.
                List<FlawImgBwan> allImages = new ArrayList<>();
                allImages.addAll(clothes.getFrontImgName());
                allImages.addAll(clothes.getFlawImgName());
                imageViewer.show(allImages, 0, 2);
            }
        });

        markImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewer.show(clothes.getMarkImgName(), 0, 3);
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) playImage.getTag();
                // captureMode is taken from the title page on every tap. The picture callback
                // therefore sees the page of the latest tap.
                captureMode = titleViewPager.getCurrentItem();
                switch (tag) {
                    case "play"://拍照模式
                        // The previewImage check stops a second capture while the first one is
                        // still pending.
                        if (previewImage.getVisibility() == View.GONE) {
                            progressDialog.show();
                            previewImage.setVisibility(View.VISIBLE);
                            playImage.setImageResource(R.mipmap.record_start);
                            // The tag moves to "record" at once, before the picture arrives. The
                            // next tap starts recording rather than capturing again.
                            playImage.setTag("record");
                            backImage.setVisibility(View.VISIBLE);
                            okImage.setVisibility(View.VISIBLE);
                            imageShowLayout.setVisibility(View.GONE);
                            titleSumLayout.setVisibility(View.GONE);
                            // 自动对焦
                            cameraManager.autoFocus(null);
                            // The picture size is chosen before the capture request, so the new
                            // size applies to this picture.
                            setPictureSize();
                            CameraCapture.PictureCallback pictureCallback = new CameraCapture.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] data, CameraCapture.CaptureSession session) {
                                    previewImage.setVisibility(View.GONE);
                                    // 停止预览
                                    cameraManager.stopPreview();
                                    // 播放快门声音
                                    playShutterSound();
                                    savePhoto(data);

                                    progressDialog.dismiss();
                                    // Only page 0 captures get the colour and notes controls, the
                                    // colour menu and a pen reset to the first colour.
                                    if (captureMode == 0) {
                                        colorLayout.setVisibility(View.VISIBLE);
                                        flawEditLayout.setVisibility(View.VISIBLE);
                                        colorMenuItem.setVisible(true);
                                        colorIndex = 0;

                                        menuColorIcon.setImageResource(pointIcons[colorIndex]);

                                        drawingView.setPenColor(getResources().getColor(pointColors[colorIndex]));
                                    }
                                }
                            };
                            cameraSession.capture(CameraCapture.CaptureRequest.create().setPictureCallback(pictureCallback));
                        }
                        break;
                    case "record": //语音模式
                        // In colour mode this button edits the colour code instead of recording.
                        if (isColorMode) {
                            showColorDialog();
                        } else {
                            colorLayout.setVisibility(View.GONE);
                            flawEditLayout.setVisibility(View.GONE);

                            playImage.setImageResource(R.mipmap.voiceing);
                            playImage.setTag("recording");

                            titleSumLayout.setVisibility(View.VISIBLE);
                            voiceTitleLayout.setVisibility(View.VISIBLE);
                            titleTextLayout.setVisibility(View.GONE);
                            recordAnimation = (AnimationDrawable) voiceIcon.getBackground();
                            recordAnimation.start();
                            recording = true;

                            // With voiceIndex 1 the file is xyj_mp3_1.mp3 in the audio directory.
                            // The "xyj_mp3_" prefix is what uploadAll uses to find local voices.
                            voiceFile = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + voiceIndex + ".mp3");
                            mp3Recorder.a(voiceFile);
                            startRecording();
                        }
                        break;
                    case "recording": //结束录音
                        colorLayout.setEnabled(true);
                        flawEditLayout.setEnabled(true);
                        stopRecording();
                        break;
                    case "record_ok": //录音成功
                        if (isColorMode) {
                            showColorDialog();
                        }
                        break;
                }
            }
        });

        playImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on "record" starts the same recording as a tap. Returning true
                // keeps the release from also firing the click listener, whose "recording" case
                // would stop it again.
                if (playImage.getTag() == "record") {
                    isLongPressRecording = true;
                    colorLayout.setVisibility(View.GONE);
                    flawEditLayout.setVisibility(View.GONE);

                    playImage.setImageResource(R.mipmap.voiceing);
                    playImage.setTag("recording");

                    titleSumLayout.setVisibility(View.VISIBLE);
                    voiceTitleLayout.setVisibility(View.VISIBLE);
                    titleTextLayout.setVisibility(View.GONE);
                    recordAnimation = (AnimationDrawable) voiceIcon.getBackground();
                    recordAnimation.start();
                    recording = true;

                    voiceFile = new File(FileUtils.getAudioDir().getAbsolutePath(), "xyj_mp3_" + voiceIndex + ".mp3");
                    mp3Recorder.a(voiceFile);
                    startRecording();
                    return true;
                }
                return false;
            }
        });

        playImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Releasing the finger ends only a recording that a long press started; a
                        // tap-started one waits for the next tap.
                        if (isLongPressRecording && playImage.getTag() == "recording") {
                            stopRecording();
                        }
                        break;
                }
                // Returning false lets the click and long-click listeners still receive the touch.
                return false;
            }
        });

        // This surface callback is added only when permissions are already granted. Otherwise
        // onPermissionsGranted opens the camera on the existing holder and adds its own callback.
        if (PermissionHelper.hasPermissions(CameraReorderActivity.this, permissions)) {
            // 设置SurfaceHolder.Callback监听器
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // 回收相机资源
                    releaseCamera();
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Opens camera 0 when the surface exists. surfaceChanged, which follows,
                    // starts the preview.
                    cameraManager = CameraFactory.open(0);

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    cameraManager.setWindowManager(wm);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // The cameraOpened flag limits startPreview to one call per opened camera.
                    // Later size changes only refocus.
                    if (!cameraOpened && cameraManager != null) {
                        try {
                            cameraSession = cameraManager.startPreview(holder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cameraOpened = true;
                    }
                    // While a dialog has set isEditingNotes, surface changes do not trigger
                    // autofocus.
                    if (!isEditingNotes) {
                        // 自动对焦
                        cameraManager.autoFocus(null);
                    }
                }
            });
            d.a("hasPermissions:有");
        } else {
            // 请求权限
            requestPermissions();
            d.a("hasPermissions:无");
        }
    }

    public void playShutterSound() {
        // Plays only when the notification volume is non-zero. The player is created once, reused
        // for later captures and released in onDestroy. MediaPlayer.create returns null when the
        // sound cannot be loaded, which the second check covers.
        AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            if (shutterPlayer == null)
                shutterPlayer = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (shutterPlayer != null) {
                shutterPlayer.start();
            }
        }
    }

    public void showColorText(String value) {
        // Makes the colour label visible before setting it. saveCapturedItem stores the label text
        // only while it is visible.
        if (colorText.getVisibility() != View.VISIBLE) {
            colorText.setVisibility(View.VISIBLE);
        }
        colorText.setText(value);
    }

    private void stopRecording() {
        // Ends a recording from the UI, then calls finishRecording. If the clip is under one
        // second, finishRecording undoes part of this: the tag goes back to "record" and the voice
        // bar is hidden.
        if (titleViewPager.getCurrentItem() == 0) {
            colorLayout.setVisibility(View.VISIBLE);
            flawEditLayout.setVisibility(View.VISIBLE);
        }
        playImage.setImageResource(R.mipmap.record_ok);
        playImage.setTag("record_ok");
        recording = false;
        recordAnimation.stop();
        voiceTitleLayout.setVisibility(View.GONE);
        voiceOkLayout.setVisibility(View.VISIBLE);
        // Shows the whole seconds the timer thread counted. For example, stopping after 3.5 s
        // shows 3.
        voiceOkTime.setText("" + recordSeconds);

        String curDate = DateUtils.formatDate(System.currentTimeMillis()).substring(5, 10);
        voiceOkDate.setText(curDate);
        finishRecording();
    }


    /**
     * Turns the camera's JPEG bytes into the saved photo. It decodes, rotates by 90, watermarks
     * and writes to a new "xyj_" file, then shows the file on the drawing view (page 0) or as a
     * thumbnail (page 1). A null or empty array only shows a toast.
     */
    private void savePhoto(byte[] data) {
        BufferedOutputStream bos = null;
        Bitmap bitmap = null;
        try {
            if (data != null && data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Rotation comes before the watermark, so the text ends up upright in the top-left
                // of the final image. For example, 1024x768 bytes become a 768x1024 bitmap.
                bitmap = rotateBitmap(bitmap, 90);

                // Names the file "xyj_" plus the current milliseconds. That prefix later tells
                // onEvent and uploadAll that the image is local.
                photoFile = new File(FileUtils.getImageDir().getAbsolutePath(), "xyj_" + System.currentTimeMillis() + ".jpg");
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }

                // 加水印
                bitmap = addWatermark(bitmap);

                bos = new BufferedOutputStream(new FileOutputStream(photoFile));
                // 对图片进行压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                if (bitmap != null) {
                    try {
                        ImageFileUtils.saveBitmap(bitmap, photoFile.getAbsolutePath());
                        if (captureMode == 0) {
                            colorText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                    if (captureMode == 0) {
                        drawingView.setVisibility(View.VISIBLE);
                        // Waits until the drawing view has been laid out so the preview's size is
                        // known. The listener removes itself only after it has loaded a non-empty
                        // file; until then it runs again on the next layout.
                        drawingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (photoFile != null && photoFile.length() > 0) {
                                    drawingView.setHeight(previewImage.getHeight());
                                    drawingView.setWidth(previewImage.getWidth());
                                    Bitmap bit = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                    drawingView.setImage(bit);

                                    drawingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    } else {
                        // Page 1 captures are shown as a 112dp thumbnail in RGB_565, with the file
                        // URI as the Picasso tag.
                        Picasso.with(CameraReorderActivity.this)
                                .load(("file://" + photoFile.getAbsolutePath()))
                                .resize(DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0), DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("file://" + photoFile.getAbsolutePath()).into(previewImage);
                    }
                    hasPhoto = true;

                } else {
                    Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "拍照失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                // The drawing view decodes the photo from the file rather than from this bitmap,
                // so recycling it here leaves the display intact.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 加水印
    private Bitmap addWatermark(Bitmap src) {
        // Text size is width / 30 in integer division. For a 768px wide image that is 25, and the
        // baseline sits at h * 1.5 / 15, which is 102.4 for height 1024, with the text starting at
        // x = 0.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM/dd");
        String time = sdf.format(date);
        paint.setColor(Color.WHITE);
        paint.setTextSize(w / 30);//根据宽度设置字体大小
        canvas.drawText(time, 0, (float) (h * 1.5) / 15, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvas.restore();// 存储
        return result;
    }

    /**
     * Called from both upload failure paths. The chain stops there, so finishWithResult is not
     * reached and the local files stay.
     */
    private void showNetworkError() {
        com.dialog.hqbubble.a_2.b(this, "请检查网络", new com.dialog.hqbubble.b.a.a_2() {
            @Override
            public void d(f bubbleLayout, com.dialog.hqbubble.c showType) {
                super.d(bubbleLayout, showType);
            }
        });
    }

    /**
     * Asks for all three permissions together with request code 0x01. The outcome arrives in
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void requestPermissions() {
        // 分别申请多种权限
        PermissionHelper.requestPermissions(this, "需要申请权限", 0x01, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        d.a("onPermissionsGranted:" + requestCode + ":" + list.size());
        // Anything short of all three grants closes the screen.
        if (list.size() != 3) {
            finish();
        } else {
            // Opens the camera and starts the preview on the existing holder at once. The callback
            // added afterwards handles later surface recreation, and its surfaceCreated opens the
            // camera only after releaseCamera has set it to null.
            cameraManager = CameraFactory.open(0);

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            cameraManager.setWindowManager(wm);

            if (!cameraOpened && cameraManager != null) {
                try {
                    cameraSession = cameraManager.startPreview(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraOpened = true;
            }
            // 自动对焦
            cameraManager.autoFocus(null);
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    releaseCamera();
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (cameraManager == null) {
                        cameraManager = CameraFactory.open(0);
                        cameraManager.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE));
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    if (!cameraOpened && cameraManager != null) {
                        try {
                            cameraSession = cameraManager.startPreview(holder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cameraOpened = true;
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A permission refused for good leads to the app settings dialog. Otherwise the screen
        // closes if any permission is still missing.
        if (PermissionHelper.somePermissionPermanentlyDenied(CameraReorderActivity.this, list)) {
            // 不再展示
            new AppSettingsDialog.Builder(CameraReorderActivity.this).setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        } else {
            if (!PermissionHelper.hasPermissions(CameraReorderActivity.this, permissions)) {
                finish();
            }
        }
        d.a("onPermissionsDenied:" + requestCode + ":" + list.size());
    }

    // 选择宽度最接近1024的拍照尺寸
    private void setPictureSize() {
        Camera.Parameters parameters = cameraManager.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        // Bubble sort on the distance of each width from 1024, so index 0 ends up the closest. For
        // example, widths 640, 1280, 1024 and 1920 (distances 384, 256, 0 and 896) give 1024.
        // Swaps happen only on a strictly larger distance, so of two equally close widths the
        // earlier one wins.
        for (int i = 0; i < sizeList.size() - 1; i++) {
            for (int j = 0; j < sizeList.size() - 1 - i; j++) {
                int currentDiff = sizeList.get(j).width - 1024;
                int nextDiff = sizeList.get(j + 1).width - 1024;
                if (Math.abs(currentDiff) > Math.abs(nextDiff)) {
                    Camera.Size temp = sizeList.get(j);
                    sizeList.set(j, sizeList.get(j + 1));
                    sizeList.set(j + 1, temp);
                }
            }
        }
        // Expects at least one supported size, since index 0 is read without a check. Only the
        // width and height of that size are applied.
        int w = sizeList.get(0).width;
        int h = sizeList.get(0).height;
        d.a("w  " + w + "\nh  " + h);
        parameters.setPictureSize(w, h);
        cameraManager.setParameters(parameters);
    }


    @Override
    public void initData() {
        setTitleText("补拍");
        // 注册事件订阅
        EventBus.getDefault().register(this);

        showImages();
    }

    /**
     * Fills the thumbnail strip from images the bean already has, all loaded from the remote image
     * host. The first slot shows the first front image (or else the first flaw image) and counts
     * both lists; the second slot shows the first mark image and its count.
     */
    private void showImages() {
        List<FlawImgBwan> flawImg = clothes.getFlawImg();
        List<FlawImgBwan> frontImg = clothes.getFrontImg();
        List<FlawImgBwan> markImg = clothes.getMarkImg();
        // If any one of the three lists has items, hasPhoto is set. That keeps the strip visible
        // after back.
        if ((flawImg != null && flawImg.size() > 0) || (frontImg != null && frontImg.size() > 0) || (markImg != null && markImg.size() > 0)) {
            hasPhoto = true;
            if (imageShowLayout.getVisibility() == View.GONE) {
                imageShowLayout.setVisibility(View.VISIBLE);
            }

            if (frontImg != null && frontImg.size() > 0) {
                flawImageContainer.setVisibility(View.VISIBLE);

                int flawImgSum = 0;
                if (flawImg != null && flawImg.size() > 0) {
                    flawImgSum = flawImg.size();
                }
                Picasso.with(this)
                        .load(("https://images.laundry.example/" + frontImg.get(0).getImg()))
                        .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + frontImg.get(0).getImg()).into(lastFlawImage);
                // Example: 2 front and 3 flaw images show the first front image with a count of 5.
                flawCountText.setText("" + (flawImgSum + frontImg.size()));
            } else if (flawImg != null && flawImg.size() > 0) {
                flawImageContainer.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(("https://images.laundry.example/" + flawImg.get(0).getImg()))
                        .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + flawImg.get(0).getImg()).into(lastFlawImage);
                flawCountText.setText("" + flawImg.size());
            } else {
                flawImageContainer.setVisibility(View.GONE);
            }

            if (markImg != null && markImg.size() > 0) {
                markImageContainer.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(("https://images.laundry.example/" + markImg.get(0).getImg()))
                        .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + markImg.get(0).getImg()).into(lastMarkImage);
                markCountText.setText("" + markImg.size());
            } else {
                markImageContainer.setVisibility(View.GONE);
            }
        } else {
            imageShowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Stops the preview before releasing the camera. It then clears the camera, the session and
     * cameraOpened, so the next surfaceChanged opens a new preview.
     */
    private void releaseCamera() {
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.release();
            cameraManager = null;
            cameraSession = null;
            cameraOpened = false;
        }
    }

    /**
     * Rotates onto a new height-by-width bitmap. Rotating about the centre and then translating so
     * the net offset is (height, 0) maps point (x, y) to (height - y, x). For a 1024x768 source,
     * (0,0) goes to (768,0) and (1024,768) to (0,1024).
     */
    private Bitmap rotateBitmap(Bitmap origin, int alpha) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha, width / 2.0F, height / 2.0F);
        float temp1 = 0;
        float temp2 = 0;
        float[] values = new float[9];
        if (alpha == 90) {
            temp1 = height;
            temp2 = 0;
        } else {
            temp1 = height;
            temp2 = width;
        }
        matrix.getValues(values);
        matrix.postTranslate(temp1 - values[2], temp2 - values[5]);
        Bitmap newBM = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(newBM);
        canvas.drawBitmap(origin, matrix, paint);
        return newBM;
    }

    /**
     * Handles an image deleted elsewhere. The name prefix picks the list: flaw or colour prefixes
     * update the first slot, brand-mark or pre-wash prefixes the second. The deleted entry is
     * removed and the slot's thumbnail and count are redrawn.
     */
    @Subscribe
    public void onEvent(FlawImgBwan event) {
        // 某瑕疵被删掉 , 重新显示
        d.a("-收到广播-->");
        if (event.getName().startsWith("破损瑕疵") || event.getName().startsWith("颜色附件") || event.getName().startsWith("颜色瑕疵")) {
            if (clothes != null) {
                List<FlawImgBwan> flawImg = clothes.getFlawImg();
                List<FlawImgBwan> frontImg = clothes.getFrontImg();
                if (event.getName().startsWith("破损瑕疵")) {
                    // 删除内存中图片引用
                    flawImg.remove(clothes.getFlawImgName().indexOf(event));
                } else if (event.getName().startsWith("颜色附件") || event.getName().startsWith("颜色瑕疵")) {
                    frontImg.remove(clothes.getFrontImgName().indexOf(event));
                }

                if (frontImg != null && frontImg.size() > 0) {
                    flawImageContainer.setVisibility(View.VISIBLE);
                    int flawImgSum = 0;
                    if (flawImg != null && flawImg.size() > 0) {
                        flawImgSum = flawImg.size();
                    }
                    // Names containing "xyj_" are files in the local image directory, loaded by
                    // file URI. Other names load from the remote image host.
                    if (frontImg.get(0).getImg().contains("xyj_")) {
                        Picasso.with(this)
                                .load(("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + frontImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + frontImg.get(0).getImg()).into(lastFlawImage);
                    } else {
                        Picasso.with(this)
                                .load(("https://images.laundry.example/" + frontImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + frontImg.get(0).getImg()).into(lastFlawImage);
                    }
                    flawCountText.setText("" + (flawImgSum + frontImg.size()));
                } else if (flawImg != null && flawImg.size() > 0) {
                    flawImageContainer.setVisibility(View.VISIBLE);
                    if (flawImg.get(0).getImg().contains("xyj_")) {
                        Picasso.with(this)
                                .load(("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + flawImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + flawImg.get(0).getImg()).into(lastFlawImage);
                    } else {
                        Picasso.with(this)
                                .load(("https://images.laundry.example/" + flawImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + flawImg.get(0).getImg()).into(lastFlawImage);
                    }
                    flawCountText.setText("" + flawImg.size());
                } else {
                    flawImageContainer.setVisibility(View.GONE);
                }
            }
        } else if (event.getName().startsWith("品牌标识") || event.getName().startsWith("洗前照片")) {
            if (clothes != null) {
                List<FlawImgBwan> markImg = clothes.getMarkImg();

                // Same alignment rule as above: the position in getMarkImgName must match the
                // position in getMarkImg.
                int indexOf = clothes.getMarkImgName().indexOf(event);
                markImg.remove(indexOf);

                if (markImg != null && markImg.size() > 0) {
                    markImageContainer.setVisibility(View.VISIBLE);

                    if (markImg.get(0).getImg().contains("xyj_")) {
                        Picasso.with(this)
                                .load(("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + markImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("file://" + FileUtils.getImageDir().getAbsolutePath() + "/" + markImg.get(0).getImg()).into(lastMarkImage);
                    } else {
                        Picasso.with(this)
                                .load(("https://images.laundry.example/" + markImg.get(0).getImg()))
                                .resize(DensityUtils.dp2px(this, 112 - 0), DensityUtils.dp2px(this, 112 - 0))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + markImg.get(0).getImg()).into(lastMarkImage);
                    }
                    markCountText.setText("" + markImg.size());
                } else {
                    markImageContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera and unregisters from EventBus first. A recording still running is
        // then stopped by passing false to the recorder before the reference is dropped.
        releaseCamera();
        // 反注册
        EventBus.getDefault().unregister(this);

        if (recordState == 1) {
            recordState = 2;
            mp3Recorder.a(false);
        }
        mp3Recorder = null;
        if (shutterPlayer != null) {
            shutterPlayer.release();
            shutterPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 16061, the screen closes unless every permission is now held.
        if (requestCode == 16061) {
            d.a("获取到权限");
            if (requestCode == 16061 && !PermissionHelper.hasPermissions(this, permissions)) {
                finish();
            }
        } else if (requestCode == 14 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            @SuppressWarnings("unchecked")
            List<AudioBaseBean> mBeans = (List<AudioBaseBean>) bundle.getSerializable("aBaseList");
            String note = bundle.getString("note");

            // 保存破损瑕疵语音
            List<FlawImgBwan> flawImg = clothes.getFlawImg();
            // Audio and note from request 14 go to the last flaw image. The flaw list must not be
            // empty, or the index becomes -1.
            FlawImgBwan last = flawImg.get(flawImg.size() - 1);
            last.setAudio(mBeans);
            // 保存文字备注
            last.setNote(note);
        }
    }

    // 上传本地图片和语音
    private void uploadAll() {
        // The dialog cannot be cancelled by the back key, but it can by a touch outside it. Its
        // progress runs from 0 to 100 and is driven by each upload's fraction.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("图片上传中...");
        uploadDialog.setMessage("");
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setMax(100);
        uploadDialog.setCancelable(false);

        // Resetting isUploading lets uploadNext start with images again.
        isUploading = false;
        allImages = clothes.getNameAllImg();
        uploadImageNames = new ArrayList<>();
        uploadVoiceNames = new ArrayList<>();
        // Collects local names: images whose name contains "xyj_", and the first voice of each
        // item when that voice contains "xyj_mp3_". For example, items ["a.jpg", "xyj_1.jpg" with
        // voice "xyj_mp3_1.mp3"] give one image name and one voice name.
        for (FlawImgBwan item : allImages) {
            String img = item.getImg();
            if (img.contains("xyj_")) {
                uploadImageNames.add(img);
            }

            List<AudioBaseBean> voice = item.getAudio();
            if (voice != null && voice.size() > 0) {
                String voiceName = voice.get(0).getVoice();
                if (voiceName.contains("xyj_mp3_")) {
                    uploadVoiceNames.add(voiceName);
                }
            }
        }

        // Starts both cursors at 0. The image pass runs first and the voice pass after it.
        uploadNext(0, allImages, uploadImageNames, uploadVoiceNames, 0);
    }

    /**
     * One step of the upload chain. index walks allImages for local images; once it passes the
     * end, or there are none, vIndex walks them for local voices. Each item is either uploaded,
     * and the network callback calls back in, or skipped by a direct recursive call, so skips nest
     * up to allImages.size() deep. When both passes are done, finishWithResult runs.
     */
    private void uploadNext(final int index, final List<FlawImgBwan> allImages, List<String> uploadImageNames, List<String> uploadVoiceNames, final int vIndex) {
        // Once isUploading is true, this branch is taken whatever index holds, which keeps the
        // chain in the voice pass. If there are no local voices, or vIndex is past the end, the
        // chain finishes.
        if (isUploading || uploadImageNames == null || uploadImageNames.size() <= 0 || index >= allImages.size()) {
            if (uploadVoiceNames == null || uploadVoiceNames.size() <= 0 || vIndex >= allImages.size()) {
                finishWithResult();
                return;
            } else {
                isUploading = true;
                List<AudioBaseBean> voice = allImages.get(vIndex).getAudio();
                if (voice != null && voice.size() > 0) {
                    String item = voice.get(0).getVoice();
                    if (item.contains("xyj_mp3_")) {
                        File file = new File(FileUtils.getAudioDir(), item);
                        if (file.exists() && file.length() > 0) {
                            if (uploadDialog != null) {
                                // The counter shows attempts across both passes. For example, with
                                // 2 images and 1 voice the message reads 1/3, 2/3 and then 3/3.
                                int size = uploadImageNames.size() + uploadVoiceNames.size();
                                uploadDialog.setMessage("正在上传图片（" + (++uploadCount) + "/" + size + "）");
                            }

                            // 获取数据
                            List<FlawImgBwan> flawList = clothes.getFlawImg();
                            List<String> flawNames = new ArrayList<>();
                            for (FlawImgBwan i : flawList) {
                                List<AudioBaseBean> audio = i.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    flawNames.add(audio.get(0).getVoice());
                                } else {
                                    flawNames.add("");
                                }
                            }
                            List<FlawImgBwan> frontList = clothes.getFrontImg();
                            List<String> frontNames = new ArrayList<>();
                            for (FlawImgBwan i : frontList) {
                                List<AudioBaseBean> audio = i.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    frontNames.add(audio.get(0).getVoice());
                                } else {
                                    frontNames.add("");
                                }
                            }
                            List<FlawImgBwan> markList = clothes.getMarkImg();
                            List<String> markNames = new ArrayList<>();
                            for (FlawImgBwan i : markList) {
                                List<AudioBaseBean> audio = i.getAudio();
                                if (audio != null && audio.size() > 0) {
                                    markNames.add(audio.get(0).getVoice());
                                } else {
                                    markNames.add("");
                                }
                            }

                            // Flaw, front and mark are searched in that order, and indexOf gives
                            // the first match. A voice name found in none of them is skipped.
                            if (flawNames.contains(item)) {
                                int i = flawNames.indexOf(item);
                                uploadAudio(vIndex, file, 0, i);
                            } else if (frontNames.contains(item)) {
                                int i = frontNames.indexOf(item);
                                uploadAudio(vIndex, file, 1, i);
                            } else if (markNames.contains(item)) {
                                int i = markNames.indexOf(item);
                                uploadAudio(vIndex, file, 2, i);
                            } else {
                                uploadNext(index, allImages, this.uploadImageNames, uploadVoiceNames, vIndex + 1);
                            }
                        } else {
                            uploadNext(index, allImages, this.uploadImageNames, uploadVoiceNames, vIndex + 1);
                        }
                    } else {
                        uploadNext(index, allImages, this.uploadImageNames, uploadVoiceNames, vIndex + 1);
                    }
                } else {
                    uploadNext(index, allImages, this.uploadImageNames, uploadVoiceNames, vIndex + 1);
                }
            }
        } else {
            // Image pass: only "xyj_" names whose file exists and is non-empty are uploaded. All
            // others move straight on to index + 1.
            String item = allImages.get(index).getImg();
            if (item.contains("xyj_")) {
                File file = new File(FileUtils.getImageDir(), item);
                if (file.exists() && file.length() > 0) {
                    // The dialog is shown from this image branch.
                    uploadDialog.show();
                    if (uploadDialog != null) {
                        int size = uploadImageNames.size() + uploadVoiceNames.size();
                        uploadDialog.setMessage("正在上传图片和音频（" + (++uploadCount) + "/" + size + "）");
                    }

                    // 获取数据
                    List<FlawImgBwan> flawList = clothes.getFlawImg();
                    List<String> flawNames = new ArrayList<>();
                    for (FlawImgBwan i : flawList) {
                        flawNames.add(i.getImg());
                    }
                    List<FlawImgBwan> frontList = clothes.getFrontImg();
                    List<String> frontNames = new ArrayList<>();
                    for (FlawImgBwan i : frontList) {
                        frontNames.add(i.getImg());
                    }
                    List<FlawImgBwan> markList = clothes.getMarkImg();
                    List<String> markNames = new ArrayList<>();
                    for (FlawImgBwan i : markList) {
                        markNames.add(i.getImg());
                    }

                    if (flawNames.contains(item)) {
                        int i = flawNames.indexOf(item);
                        uploadImage(index, file, 0, i);
                    } else if (frontNames.contains(item)) {
                        int i = frontNames.indexOf(item);
                        uploadImage(index, file, 1, i);
                    } else if (markNames.contains(item)) {
                        int i = markNames.indexOf(item);
                        uploadImage(index, file, 2, i);
                    } else {
                        uploadNext(index + 1, allImages, this.uploadImageNames, uploadVoiceNames, vIndex);
                    }
                } else {
                    uploadNext(index + 1, allImages, this.uploadImageNames, uploadVoiceNames, vIndex);
                }
            } else {
                uploadNext(index + 1, allImages, this.uploadImageNames, uploadVoiceNames, vIndex);
            }
        }
    }

    /**
     * Uploads one voice file. The result callback rewrites that item's first voice name to the
     * server's file name and continues the voice pass. The failure callback shows the network
     * bubble and dismisses the dialog, ending the chain.
     */
    private void uploadAudio(final int vIndex, File file, final int listIndex, final int imgIndex) {
        ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/uploadAudio")
                .tag(this))
                .params_2("audioFile", file))
                .execute(new JsonCallback<LzyResponse<AudioUrlBean>>() {
                    @Override
                    public void a(com.a.a.i.e<LzyResponse<AudioUrlBean>, ? extends com.a.a.i.e> request) {
                        // Resets the progress bar for this file.
                        uploadDialog.setProgress(0);
                    }

                    @Override
                    public void a(com.a.a.h.e<LzyResponse<AudioUrlBean>> response) {
                        d.a("-->上传完成");

                        String audioUrl = response.c().getData().getAudioUrl();
                        // Keeps only the last path segment of the returned URL. For example,
                        // ".../a/b/c.mp3" becomes "c.mp3".
                        String fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
                        switch (listIndex) {
                            case 0:
                                clothes.getFlawImg().get(imgIndex).getAudio().get(0).setVoice(fileName);
                                break;
                            case 1:
                                clothes.getFrontImg().get(imgIndex).getAudio().get(0).setVoice(fileName);
                                break;
                            case 2:
                                clothes.getMarkImg().get(imgIndex).getAudio().get(0).setVoice(fileName);
                                break;
                        }
                        // Passes index as uploadImageNames.size(), and isUploading is already
                        // true, so the next step stays in the voice pass at vIndex + 1.
                        uploadNext(uploadImageNames.size(), allImages, uploadImageNames, uploadVoiceNames, vIndex + 1);
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<AudioUrlBean>> response) {
                        showNetworkError();

                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                    }

                    @Override
                    public void a(com.a.a.h.d progress) {
                        String currentSize = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                        String totalSize = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
                        // Converts the fraction to percent. For example, a fraction of 0.42 sets
                        // the bar to 42.
                        uploadDialog.setProgress((int) (progress.fraction * 100));
                    }
                });
    }

    /**
     * Uploads one image. The result callback renames the matched list entry to the server's file
     * name and moves to index + 1. The failure callback shows the network bubble and dismisses the
     * dialog, ending the chain.
     */
    private void uploadImage(final int index, File file, final int listIndex, final int imgIndex) {
        ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/uploadImage")
                .tag(this))
                .params_2("imageFile", file))
                .execute(new JsonCallback<LzyResponse<ImgUrlBean>>() {
                    @Override
                    public void a(com.a.a.i.e<LzyResponse<ImgUrlBean>, ? extends com.a.a.i.e> request) {
                        uploadDialog.setProgress(0);
                    }

                    @Override
                    public void a(com.a.a.h.e<LzyResponse<ImgUrlBean>> response) {
                        String imgUrl = response.c().getData().getImgUrl();
                        // Same last-segment rule as uploadAudio: ".../x/y.jpg" becomes "y.jpg".
                        String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                        switch (listIndex) {
                            case 0:
                                clothes.getFlawImg().get(imgIndex).setImg(fileName);
                                break;
                            case 1:
                                clothes.getFrontImg().get(imgIndex).setImg(fileName);
                                break;
                            case 2:
                                clothes.getMarkImg().get(imgIndex).setImg(fileName);
                                break;
                        }
                        // Continues the image pass with vIndex 0, so the voice pass that follows
                        // starts from the first item.
                        uploadNext(index + 1, allImages, uploadImageNames, uploadVoiceNames, 0);
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<ImgUrlBean>> response) {
                        showNetworkError();

                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                    }

                    @Override
                    public void a(com.a.a.h.d progress) {
                        String currentSize = Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                        String totalSize = Formatter.formatFileSize(getApplicationContext(), progress.totalSize);
                        uploadDialog.setProgress((int) (progress.fraction * 100));
                    }
                });
    }

    /**
     * Reached only after both passes succeed or find nothing to upload. It then clears the local
     * image and audio directories and returns the updated bean.
     */
    private void finishWithResult() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        // 清除本地图片和音频文件
        FileCleaner.deleteFiles(FileUtils.getImageDir());
        FileCleaner.deleteFiles(FileUtils.getAudioDir());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Same keys initView read from the intent, so the caller gets back the position and bean
        // it sent.
        bundle.putInt("position", position);
        bundle.putSerializable("clothe", clothes);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the voice bar, the voice delete icon, back and ok. Back and ok each have three
     * paths: colour mode, a live recording, and the capture itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_voice_ok:
                // Toggles playback of the finished recording. Before starting, any earlier player
                // and timer are released, so only one player exists at a time.
                if (currentVoice != null) {
                    d.a("rl_voice_ok");
                    if (currentVoice.isPlay()) {
                        currentVoice.setPlay(false);
                        setVoiceAnimation(false);
                        cancelVoiceTimer();
                        releaseVoicePlayer();
                    } else {
                        currentVoice.setPlay(true);
                        setVoiceAnimation(true);
                        releaseVoicePlayer();
                        cancelVoiceTimer();
                        playVoice(currentVoice);
                    }
                }
                break;
            // Deletes the file of the current recording only.
            case R.id.iv_voice_ok_delete:
                // Stops playback and returns the main button to "record", so the next tap records
                // again into a file named from voiceIndex.
                setVoiceAnimation(false);
                cancelVoiceTimer();
                releaseVoicePlayer();
                voiceOkLayout.setVisibility(View.GONE);
                playImage.setImageResource(R.mipmap.record_start);
                playImage.setTag("record");

                if (voiceFile != null && voiceFile.exists()) {
                    voiceFile.delete();
                }
                break;
            case R.id.img_back:
                // Leaving colour mode with back restores the pen and the controls as ok does, but
                // it also resets the label to colorCode, so text typed in the colour dialog is
                // dropped.
                if (isColorMode) {
                    flawListView.setVisibility(View.VISIBLE);
                    colorRecyclerView.setVisibility(View.GONE);
                    colorLayout.setVisibility(View.VISIBLE);
                    flawEditLayout.setVisibility(View.VISIBLE);

                    String tag = (String) playImage.getTag();
                    if (tag.equals("record_ok")) {
                        playImage.setImageResource(R.mipmap.record_ok);
                        voiceOkLayout.setVisibility(View.VISIBLE);
                    } else if (tag.equals("record")) {
                        playImage.setImageResource(R.mipmap.record_start);
                    }

                    drawingView.setPenColor(penColorBackup);
                    isColorMode = false;
                    isEditingNotes = false;
                    colorText.setText(colorCode);
                } else {
                    // Discards the recording: the recorder gets false, the file is deleted and
                    // recordState goes to 2, which ends the timer thread within a second. The
                    // button returns to "record".
                    if (recording) {
                        mp3Recorder.a(false);
                        recordSeconds = 0;
                        // 删除文件
                        if (voiceFile.exists() && voiceFile.length() > 0) {
                            voiceFile.delete();
                        }
                        recordAnimation.stop();
                        voiceIcon.clearAnimation();
                        recordState = 2;
                        playImage.setImageResource(R.mipmap.record_start);
                        playImage.setTag("record");
                        if (currentVoice != null) {
                            currentVoice = null;
                        }
                        if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
                            voiceFile.delete();
                        }
                        stopVoicePlayback();
                        recording = false;
                        voiceTitleLayout.setVisibility(View.GONE);
                        if (titleViewPager.getCurrentItem() == 0) {
                            colorLayout.setVisibility(View.VISIBLE);
                            flawEditLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Back works in two steps on a captured photo. If there are strokes, the
                        // first press only clears the drawing; the next press discards the photo
                        // and returns to the camera.
                        if (drawingView.isDrawn()) {
                            drawingView.clear();
                            drawingView.setFlag(false);
                        } else {
                            colorCode = null;
                            drawingView.setVisibility(View.GONE);
                            colorMenuItem.setVisible(false);
                            if (previewImage.getVisibility() == View.VISIBLE) {
                                previewImage.setVisibility(View.GONE);
                                previewImage.setBackgroundColor(getResources().getColor(R.color.black));
                            }
                            colorLayout.setVisibility(View.GONE);
                            flawEditLayout.setVisibility(View.GONE);

                            recordState = 2;
                            playImage.setImageResource(R.mipmap.photograph);
                            playImage.setTag("play");

                            okImage.setVisibility(View.INVISIBLE);
                            backImage.setVisibility(View.INVISIBLE);

                            titleSumLayout.setVisibility(View.VISIBLE);
                            titleTextLayout.setVisibility(View.VISIBLE);
                            voiceOkLayout.setVisibility(View.GONE);
                            voiceTitleLayout.setVisibility(View.GONE);

                            if (hasPhoto) {
                                imageShowLayout.setVisibility(View.VISIBLE);
                            } else {
                                imageShowLayout.setVisibility(View.GONE);
                            }
                            // Restarts the preview that the picture callback stopped, on the
                            // current holder.
                            try {
                                surfaceHolder = mSurfaceView.getHolder();
                                cameraSession = cameraManager.startPreview(surfaceHolder);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                                photoFile.delete();
                            }
                        }
                        // Notes belong to the discarded capture, so they are cleared with it.
                        if (flawNotes != null && flawNotes.size() > 0) {
                            flawNotes.clear();
                            flawAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case R.id.img_ok:
                // Leaves colour mode and keeps whatever the colour label now shows.
                if (isColorMode) {
                    flawListView.setVisibility(View.VISIBLE);
                    colorRecyclerView.setVisibility(View.GONE);
                    colorLayout.setVisibility(View.VISIBLE);
                    flawEditLayout.setVisibility(View.VISIBLE);

                    String tag = (String) playImage.getTag();
                    if (tag.equals("record_ok")) {
                        playImage.setImageResource(R.mipmap.record_ok);
                        voiceOkLayout.setVisibility(View.VISIBLE);
                    } else if (tag.equals("record")) {
                        playImage.setImageResource(R.mipmap.record_start);
                    }

                    drawingView.setPenColor(penColorBackup);
                    isColorMode = false;
                    isEditingNotes = false;
                } else {
                    if (recording) {
                        stopRecording();
                    } else {
                        // On page 0 the drawing is saved to photoFile's path before
                        // saveCapturedItem reads that file's name and length.
                        if (captureMode == 0) {
                            // 颜色归零
                            colorCode = null;
                            drawingView.setVisibility(View.GONE);
                            drawingView.save(photoFile.getAbsolutePath());
                        }
                        colorMenuItem.setVisible(false);
                        if (previewImage.getVisibility() == View.VISIBLE) {
                            previewImage.setVisibility(View.GONE);
                            previewImage.setBackgroundColor(getResources().getColor(R.color.black));
                        }
                        if (playImage.getTag() == "recording") { //结束录音
                            stopRecording();
                        }
                        stopVoicePlayback();
                        if (currentVoice != null) {
                            currentVoice = null;
                        }

                        colorLayout.setVisibility(View.GONE);
                        flawEditLayout.setVisibility(View.GONE);

                        recordState = 2;
                        voiceIcon.clearAnimation();
                        try {
                            surfaceHolder = mSurfaceView.getHolder();
                            cameraSession = cameraManager.startPreview(surfaceHolder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        playImage.setImageResource(R.mipmap.photograph);
                        playImage.setTag("play");

                        titleSumLayout.setVisibility(View.VISIBLE);
                        voiceOkLayout.setVisibility(View.GONE);
                        titleTextLayout.setVisibility(View.VISIBLE);
                        voiceTitleLayout.setVisibility(View.GONE);

                        okImage.setVisibility(View.INVISIBLE);
                        backImage.setVisibility(View.INVISIBLE);

                        // Runs after the UI reset but before flawNotes is cleared, because it
                        // copies the notes into the new item.
                        saveCapturedItem();
                        if (flawNotes != null && flawNotes.size() > 0) {
                            flawNotes.clear();
                            flawAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Does nothing unless a voice is playing. Otherwise it resets the play flag and animation and
     * frees the player and timer.
     */
    private void stopVoicePlayback() {
        if (currentVoice != null && currentVoice.isPlay()) {
            currentVoice.setPlay(false);
            setVoiceAnimation(false);
            cancelVoiceTimer();
            releaseVoicePlayer();
        }
    }

    /**
     * Adds the current capture to the bean. Page 0 goes to the front list, with voice, notes and
     * colour; page 1 goes to the mark list, with voice and notes. The matching thumbnail and count
     * are then updated. photoFile is always set to null at the end.
     */
    private void saveCapturedItem() {
        List<FlawImgBwan> flawImg = clothes.getFlawImg();
        List<FlawImgBwan> frontImg = clothes.getFrontImg();
        List<FlawImgBwan> markImg = clothes.getMarkImg();

        // Needs a photo and a captureMode other than -1. A capture with no tapped page records
        // nothing.
        if (hasPhoto && !recording) {
            if (captureMode != -1) {
                if (imageShowLayout.getVisibility() == View.GONE) {
                    imageShowLayout.setVisibility(View.VISIBLE);
                }

                switch (captureMode) {
                    case 0:
                        FlawImgBwan fImg0 = new FlawImgBwan();
                        if (photoFile.exists() && photoFile.length() > 0) {
                            fImg0.setImg(photoFile.getName());
                            if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
                                AudioBaseBean abb = new AudioBaseBean(voiceFile.getName(), recordSeconds);
                                List<AudioBaseBean> list = new ArrayList<>();
                                list.add(abb);
                                fImg0.setAudio(list);
                            }
                            if (flawNotes != null && flawNotes.size() > 0) {
                                // Notes are joined newest-first, each followed by a comma. For
                                // example, ["a", "b"] becomes "b,a,".
                                String s = "";
                                for (String i : flawNotes) {
                                    s = i + "," + s;
                                }
                                d.a("note   " + s);
                                fImg0.setNote(s);
                            }
                            // The colour is stored only while the label is visible. savePhoto
                            // hides it for page 0, so only a colour set for this photo is kept.
                            CharSequence color = colorText.getVisibility() == View.VISIBLE ? colorText.getText().toString() : "";
                            if (!TextUtils.isEmpty(color)) {
                                fImg0.setC(color.toString());
                            }
                            frontImg.add(fImg0);

                            flawImageContainer.setVisibility(View.VISIBLE);
                            Picasso.with(CameraReorderActivity.this)
                                    .load(("file://" + photoFile.getAbsolutePath()))
                                    .resize(DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0), DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0))
                                    .placeholder(R.mipmap.ic_loading)
                                    .error(R.mipmap.ic_load_error)
                                    .config(Bitmap.Config.RGB_565).tag("file://" + photoFile.getAbsolutePath()).into(lastFlawImage);
                            // Counts flaw and front together, matching showImages.
                            flawCountText.setText("" + (flawImg.size() + frontImg.size()));
                        }
                        break;
                    case 1:
                        FlawImgBwan fImg1 = new FlawImgBwan();
                        if (photoFile.exists() && photoFile.length() > 0) {
                            fImg1.setImg(photoFile.getName());
                            if (voiceFile != null && voiceFile.exists() && voiceFile.length() > 0) {
                                AudioBaseBean abb = new AudioBaseBean(voiceFile.getName(), recordSeconds);
                                List<AudioBaseBean> list = new ArrayList<>();
                                list.add(abb);
                                fImg1.setAudio(list);
                            }
                            if (flawNotes != null && flawNotes.size() > 0) {
                                String s = "";
                                for (String i : flawNotes) {
                                    s = i + "," + s;
                                }
                                fImg1.setNote(s);
                            }
                            markImg.add(fImg1);

                            markImageContainer.setVisibility(View.VISIBLE);
                            Picasso.with(CameraReorderActivity.this)
                                    .load(("file://" + photoFile.getAbsolutePath()))
                                    .resize(DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0), DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0))
                                    .placeholder(R.mipmap.ic_loading)
                                    .error(R.mipmap.ic_load_error)
                                    .config(Bitmap.Config.RGB_565).tag("file://" + photoFile.getAbsolutePath()).into(lastMarkImage);
                            markCountText.setText("" + markImg.size());
                        }
                        break;
                }

                // 必需重置
                voiceFile = null;
            }
        } else if (hasPhoto && recording) {
            if (captureMode != -1) {
                if (imageShowLayout.getVisibility() == View.GONE) {
                    imageShowLayout.setVisibility(View.VISIBLE);
                }
                switch (captureMode) {
                    case 0:
                        FlawImgBwan fImg0 = new FlawImgBwan();
                        if (photoFile.exists() && photoFile.length() > 0) {
                            fImg0.setImg(photoFile.getName());
                            // Sets the name to the page title, which onEvent later matches by
                            // prefix.
                            fImg0.setName("颜色瑕疵");
                            if (flawNotes != null && flawNotes.size() > 0) {
                                String s = "";
                                for (String i : flawNotes) {
                                    s = i + "," + s;
                                }
                                d.a("note   " + s);
                                fImg0.setNote(s);
                            }
                            frontImg.add(fImg0);

                            flawImageContainer.setVisibility(View.VISIBLE);
                            Picasso.with(CameraReorderActivity.this)
                                    .load(("file://" + photoFile.getAbsolutePath()))
                                    .resize(DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0), DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0))
                                    .placeholder(R.mipmap.ic_loading)
                                    .error(R.mipmap.ic_load_error)
                                    .config(Bitmap.Config.RGB_565).tag("file://" + photoFile.getAbsolutePath()).into(lastFlawImage);
                            flawCountText.setText("" + frontImg.size());
                        }
                        break;
                    case 1:
                        FlawImgBwan fImg1 = new FlawImgBwan();
                        if (photoFile.exists() && photoFile.length() > 0) {
                            fImg1.setImg(photoFile.getName());
                            fImg1.setName("洗前照片");
                            if (flawNotes != null && flawNotes.size() > 0) {
                                String s = "";
                                for (String i : flawNotes) {
                                    s = i + "," + s;
                                }
                                fImg1.setNote(s);
                            }
                            markImg.add(fImg1);

                            markImageContainer.setVisibility(View.VISIBLE);
                            Picasso.with(CameraReorderActivity.this)
                                    .load(("file://" + photoFile.getAbsolutePath()))
                                    .resize(DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0), DensityUtils.dp2px(CameraReorderActivity.this, 112 - 0))
                                    .placeholder(R.mipmap.ic_loading)
                                    .error(R.mipmap.ic_load_error)
                                    .config(Bitmap.Config.RGB_565).tag("file://" + photoFile.getAbsolutePath()).into(lastMarkImage);
                            markCountText.setText("" + markImg.size());
                        }
                        break;
                }
            }
        }

        photoFile = null;
    }

    /**
     * Stopping also shows frame 0 again, so the icon returns to its idle image instead of freezing
     * mid-animation.
     */
    private void setVoiceAnimation(boolean begin) {
        AnimationDrawable anim = (AnimationDrawable) voiceOkIcon.getBackground();
        if (begin) {
            anim.start();
        } else {
            anim.selectDrawable(0);
            anim.stop();
            voiceOkIcon.clearAnimation();
        }
    }


    // ------------------------------------------声音录制部分-------------------------------------------


    public void startRecording() {
        // A second start while recording is ignored. recordState becomes 1 before the permission
        // check.
        if (recordState == 1) {
            return;
        }
        recordState = 1;
        try {
            if (PermissionHelper.hasPermissions(CameraReorderActivity.this, permissions)) {
                mp3Recorder.a();
                // Captures this recording's generation for the timer thread's exit test.
                final int generation = ++recordGeneration;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread posts the label update to the UI thread each second. The
                        // label shows 0s straight away, then counts up.
                        recordSeconds = 0;
                        while (recordState == 1 && generation == recordGeneration) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    voiceTitleTime.setText(recordSeconds + "s");
                                }
                            });
                            // 达到100秒自动结束录音
                            if (recordSeconds >= 100) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRecording();
                                    }
                                });
                                break;
                            }
                            SystemClock.sleep(1000);
                            // Checked again after sleeping, so a stop, or a newer recording,
                            // during the sleep does not add one more second.
                            if (recordState != 1 || generation != recordGeneration) {
                                break;
                            }
                            recordSeconds++;
                        }
                    }
                }).start();
            } else {
                // 请求权限
                requestPermissions();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only runs while recordState is 1, then sets it to 2, which also ends the timer thread's
     * loop. Example: stopping after 0.8 s leaves recordSeconds at 0, so the clip is rejected as
     * too short.
     */
    public void finishRecording() {
        if (recordState != 1) {
            return;
        }
        recordState = 2;
        // A clip under one second is dropped: the recorder gets false, the file is deleted, and
        // the UI returns to "record" with recordState back at 0.
        if (recordSeconds <= 0) {
            mp3Recorder.a(false);
            Toast toast = Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            recordState = 0;
            recordSeconds = 0;
            playImage.setImageResource(R.mipmap.record_start);
            playImage.setTag("record");
            colorLayout.setVisibility(View.VISIBLE);
            flawEditLayout.setVisibility(View.VISIBLE);
            voiceOkLayout.setVisibility(View.GONE);
            if (voiceFile.exists() && voiceFile.length() > 0) {
                voiceFile.delete();
            }
            return;
        }

        // Keeps the clip by passing true to the recorder, and makes it the current voice for the
        // voice bar.
        mp3Recorder.a(true);
        currentVoice = new AudioBean(voiceFile, recordSeconds, 0);
    }

    /**
     * Registers a recorder callback. When the callback receives true, voiceIndex advances, so the
     * next recording writes xyj_mp3_2.mp3 after xyj_mp3_1.mp3.
     */
    private void setRecorderListener() {
        mp3Recorder.a(new com.czt.mp3recorder.b.a() {
            @Override
            public void a(boolean flag) {
                if (flag) {
                    AudioBean audioBean = new AudioBean(voiceFile, recordSeconds, voiceIndex++);
                    List<FlawImgBwan> flawList = clothes.getFlawImg();
                }
            }
        });
    }

    // ---------------------------------vp
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights the selected title at 20sp opaque white and dims the others to 16sp at about 60%
     * alpha.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabTitles.length; i++) {
            TextView pagerText = (TextView) tabViews.get(i).findViewById(R.id.custom_vp_tv);
            if (i == position) {
                pagerText.setTextSize(20);
                pagerText.setTextColor(0xFFFFFFFF);
            } else {
                pagerText.setTextSize(16);
                pagerText.setTextColor(0x99FFFFFF);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Plays the clip's file. When playback completes, the player is released and the play flag and
     * animation are reset. Once prepared, a countdown of the clip length plus two seconds starts.
     * Exceptions during setup are caught and dropped.
     */
    private void playVoice(final AudioBean clickData) {
        try {
            voicePlayer = new MediaPlayer();
            voicePlayer.setDataSource(this, Uri.parse(clickData.getVoice().getAbsolutePath()));
            // 播放完成
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseVoicePlayer();
                    clickData.setPlay(false);
                    setVoiceAnimation(false);
                }
            });
            // 设置准备播放完成
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    voicePlayer.start();
                    if (voiceTimer != null) {
                        voiceTimer.cancel();
                        voiceTimer = null;
                    }
                    // Example: a 5-second clip gives a 7000 ms timer that ticks every 1000 ms.
                    voiceTimer = new CountDownTimer((clickData.getLen() + 2) * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            d.a("----》" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    voiceTimer.start();
                }
            });
            voicePlayer.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * Stops first if playing, then releases the player and clears the field, so a later play
     * starts with a new MediaPlayer.
     */
    private void releaseVoicePlayer() {
        if (voicePlayer != null) {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Cancels and clears the playback timer so it is not reused.
     */
    private void cancelVoiceTimer() {
        if (voiceTimer != null) {
            voiceTimer.cancel();
            voiceTimer = null;
        }
    }

    /**
     * Stops any playback when the screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        stopVoicePlayback();
        super.onStop();
    }

    // 创建调色菜单
    @Override
    public void initMenu(Menu menu) {
        // Creates the colour menu item only once, even if initMenu runs again. It stays hidden
        // until a page 0 capture shows it.
        if (colorMenuItem == null) {
            colorMenuItem = menu.add("");
            View actionView = LayoutInflater.from(this).inflate(R.layout.menu, null);
            menuColorIcon = (ImageView) actionView.findViewById(R.id.iv_menu);
            LinearLayout menuLayout = (LinearLayout) actionView.findViewById(R.id.ll_menu);
            colorMenuItem.setActionView(actionView);
            colorMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            colorMenuItem.setVisible(false);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: starting at 0, taps show icons 1, 2 and then 0. Reaching 2 sets the
                    // index to -1, so the next increment lands on 0.
                    menuColorIcon.setImageResource(pointIcons[++colorIndex]);
                    drawingView.setPenColor(getResources().getColor(pointColors[colorIndex]));
                    if (colorIndex >= 2) {
                        colorIndex = -1;
                    }
                }
            });
        }
    }

    // 颜色编辑对话框
    private void showColorDialog() {
        // Edits the colour label by hand. The colour list and button bar are hidden while the
        // dialog is up and shown again on cancel, the cancel button or the ok button.
        d.a("hasColor  " + isColorMode);

        colorRecyclerView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        // Stops surfaceChanged from refocusing while the dialog and keyboard are shown.
        isEditingNotes = true;

        View view = LayoutInflater.from(this).inflate(R.layout.edit_dialog_color, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                colorRecyclerView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        });
        final EditText editText = (EditText) view.findViewById(R.id.edt_dialog);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);

        // Pre-fills the field with the current label text.
        CharSequence color = colorText.getText().toString();
        editText.setText(color);
        // 显示并切换键盘
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean active = inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                colorRecyclerView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean active = inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                // Blank input after trimming only shows a toast and leaves the label unchanged.
                // Accepted text replaces the label and clears the colour list's selection.
                String colorName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(colorName)) {
                    colorText.setText(colorName);
                    colorAdapter.clearSelection();
                } else {
                    Toast.makeText(CameraReorderActivity.this, "颜色不能为空", Toast.LENGTH_SHORT).show();
                }
                colorRecyclerView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the notes in place, because flawAdapter holds this same list, then refreshes the
     * list view.
     */
    public void setFlawNotes(List<String> list) {
        flawNotes.clear();
        d.a("note  setNote " + list.size());
        flawNotes.addAll(list);
        flawAdapter.notifyDataSetChanged();
    }
}
