/*
 * Camera scanning screen that decodes a barcode or QR code and routes the text according to the
 * "title" extra supplied by the caller. initUI reads the extras and decides whether the QR
 * viewfinder is used. initData wires the views and initializes CameraManager. onResume opens the
 * camera once the preview surface exists and both permissions are held, and onPause closes it
 * again. handleDecode passes each decoded text to scan_result, which returns it to the caller
 * through setResult, decrypts it, or looks up orders over OkGo and opens a detail or list screen;
 * after an error dialog or hint, continuePreview restarts decoding on the same surface.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClotheListBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintEvent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.QueryOrderListActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.SendOfficeListActivity;
import com.gallerel.xiyijiang.utils.AESEncrypt;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.utils.zxing.camera.CameraManager;
import com.gallerel.xiyijiang.utils.zxing.decoding.CaptureActivityHandler;
import com.gallerel.xiyijiang.utils.zxing.decoding.InactivityTimer;
import com.gallerel.xiyijiang.utils.zxing.view.ViewfinderView;
import com.gallerel.xiyijiang.widget.dialog.EntryWashDialog;
import com.gallerel.xiyijiang.widget.dialog.QueryResultDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;

/**
 * 二维码扫描界面
 */
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {
    /**
     * Mode string read from the intent in initUI; it selects the viewfinder, the visible layouts,
     * the menu item and the branch taken in scan_result, and every one of these calls title.equals
     * or a similar method, so the caller must always supply it.
     */
    private String title;
    /**
     * position and childPosition are never read here except to be copied unchanged into result
     * bundles, so the caller can match a returned code to the row it came from.
     */
    private int position;
    private int childPosition;
    /**
     * Set only by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose
     * between opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are only ever assigned null, so every CaptureActivityHandler
     * built here receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    /**
     * Created in initData, notified on each decode, resumed by continuePreview and shut down in
     * onDestroy.
     */
    public InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume: true only when the ringer mode is normal, so silent and vibrate
     * modes get vibration without sound.
     */
    private boolean playBeep;
    private boolean vibrate;
    public ViewfinderView viewfinderView;
    /**
     * Decoding handler; it is null until the camera is first opened and again after onPause, and
     * both initCamera and onPermissionsGranted create it only when it is null.
     */
    private CaptureActivityHandler handler;
    /**
     * Applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Both permissions must be held together: initCamera checks them as a pair, and
     * onPermissionsGranted proceeds only when the granted list has exactly two entries.
     */
    private String[] cameraPerssiom = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True only for the titles 扫码取衣 and 软件激活; it picks the QR viewfinder and is passed to
     * CameraManager and CaptureActivityHandler.
     */
    private boolean isQR = false;
    /**
     * Used only to show or hide the badge on the 扫码取衣 menu item.
     */
    private int mPhotoStatisticCount;

    /**
     * Manual-entry row, shown only for 衣物转进, 衣物转出 and 贴牌上架; tapping it opens
     * ScanWashedMarkActivity.
     */
    public LinearLayout ll_key_board;
    private LinearLayout ll_clothes;
    /**
     * Set to true only when a permission is permanently denied and the settings dialog is shown;
     * nothing here resets it, so every later onResume returns early and skips camera and beep
     * setup.
     */
    private boolean isRequestPermission = false;

    @Override
    protected void onResume() {
        // The holder is fetched before the permission check so both branches below can use it.
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Returning here also skips the beep and vibration setup below, leaving playBeep and
        // vibrate at their previous values.
        if (isRequestPermission)
            return;
        // On a resume after pause the surface still exists and surfaceCreated will not fire again,
        // so the camera is opened directly; otherwise surfaceCreated opens it once the surface is
        // ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // initCamera posts its work, so the CaptureActivityHandler is built after onResume returns
        // and sees these null values.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only when a beep is wanted and none exists yet, so repeated resumes
        // reuse the same prepared player.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decoding handler is stopped and dropped before the driver is closed; nulling it lets
        // the next resume build a fresh handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Releases the timer and the beep player; the player field is cleared so
        // playBeepSoundAndVibrate skips the sound if it is called afterwards.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Receives each decoded result; the captured bitmap is ignored and only the text is routed,
     * after the timer is reset and the beep or vibration is played.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        scan_result(resultString);
    }

    /**
     * 处理二维码结果
     *
     * @param resultString 二维码内容
     */
    private void scan_result(String resultString) {
        // Branch order decides the route. Empty text toasts and closes. Exactly nine characters
        // under any title except 扫码取衣 is treated as a wash mark; 扫码取衣 always goes to decryption
        // regardless of length; 软件激活 returns other lengths raw. For example "A12345678" under 贴牌上架
        // calls getOrderByWashCode, while a ten-character code under 贴牌上架 reaches hintUser. A
        // nine-character code under 软件激活 takes the first branch and is returned under the key
        // result, not softwareCode.
        if ("".equals(resultString)) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
            finish();
        } else if (resultString.length() == 9 && !title.equals("扫码取衣")) {
            // Some titles are matched by prefix or suffix and others exactly, so a longer title
            // ending in 会员管理 or 衣物转进 still routes to the order lookup.
            if (title.endsWith("会员管理") || title.startsWith("衣物转出") || title.endsWith("衣物转进") || title.equals("贴牌上架") || title.equals("定妆照") || title.equals("上门送件") || title.equals("门店取件")||title.equals("订单管理")) {
                getOrderByWashCode(resultString, title);
            }else if (title.endsWith("扫码找衣")) {
                getUnionOrderByWashMark(resultString);
            } else if (title.endsWith("扫码查衣")) {
                getOrderListByWashCode(resultString, title);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putInt("position", position);
                bundle.putInt("childPosition", childPosition);
                bundle.putString("result", resultString);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (title.equals("扫码取衣")) {//扫码取衣
            try {
                String secretKey = "PLACEHOLDER_KEY!";
                // Only the first line of the QR text, split on LF or CRLF, is decrypted; any
                // following lines are ignored.
                String[] subsection = resultString.split("\\r?\\n");
                // The decrypted text is used as the order number; any exception here, including a
                // failed decryption or an empty split result, lands in the catch and shows the
                // wrong-code dialog.
                String result = AESEncrypt.aesDecryptByBytes(subsection[0], secretKey);
                OkLogger.i("扫码取衣result" + result);
                Intent intent = new Intent(this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderNo", result);
                startActivity(intent);
                // Result code 6 is set before finish so the calling screen can tell that a pickup
                // order was opened from this scan.
                setResult(6);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "二维码类型错误", "", "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Only the determine button restarts scanning; the cancel path just
                        // dismisses the dialog, so the camera stays paused until the user leaves
                        // or resumes the screen.
                        continuePreview();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        } else if (title.equals("软件激活")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Activation codes are returned raw under softwareCode, with no length check, and no
            // network call is made.
            bundle.putString("softwareCode", resultString);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            hintUser();//提示用户 这扫码不对
        }

    }

    private void hintUser() {
        // Preview restarts only after the bubble has fully hidden (3000 ms), so the same bad code
        // is not decoded again while the message is still showing.
        LemonBubble.showError(this, "扫码不完整，请重新扫描", new LemonBubbleLifeCycleDelegate.Adapter() {
            @Override
            public void alreadyHide(LemonBubbleView view, LemonBubbleInfo info) {
                super.alreadyHide(view, info);
                continuePreview();
            }
        }, 3000);
    }

    public void initCamera(final SurfaceHolder surfaceHolder) {
        // Without both permissions nothing is opened here; the request flow ends in
        // onPermissionsGranted, which opens the driver itself.
        if (EasyPermissions.hasPermissions(this, cameraPerssiom)) {
            try {
                // The Handler is created on the calling (main) thread, so openDriver runs as a
                // later message after the current lifecycle or surface callback returns.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CameraManager.get().openDriver(surfaceHolder, isQR);
                            // Because continuePreview calls initCamera repeatedly, this guard
                            // keeps a single CaptureActivityHandler alive; an IOException from
                            // openDriver leaves the handler unset and is only logged.
                            if (ScanCodeActivity.this.handler == null) {
                                ScanCodeActivity.this.handler = new CaptureActivityHandler(ScanCodeActivity.this, decodeFormats, characterSet, isQR);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RuntimeException e) {
                return;
            }
            OkLogger.i("hasPermissions:有");
        } else {
            //未持有相机权限
            requestEasyPermissions();
            OkLogger.i("hasPermissions:无");
        }

    }

    private void requestEasyPermissions() {
        // The explanation dialog is shown first and then the system request is made with request
        // code 1; EasyPermissions reports the outcome through the callbacks below.
        ToolsUtils.showTopDialog(this, "使用【相机、存储】权限说明：", "为了实现扫码取衣/贴牌上架等功能，需要访问您的【相机、存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用相机、存储权限，以便扫描水洗唛。", 1, cameraPerssiom);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied for this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // If only one of the two permissions was granted in this callback, nothing is opened; the
        // denied one is handled by onPermissionsDenied.
        if (perms.size() != 2)
            return;
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        try {
            // Unlike initCamera, the driver is opened synchronously here, and any IOException or
            // RuntimeException returns quietly without creating the handler.
            CameraManager.get().openDriver(surfaceHolder, isQR);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(ScanCodeActivity.this, decodeFormats, characterSet, isQR);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog returns through onActivityResult with DEFAULT_SETTINGS_REQ_CODE,
        // where the screen closes if the permissions are still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(ScanCodeActivity.this, perms)) {
            isRequestPermission = true;
            new AppSettingsDialog.Builder(ScanCodeActivity.this).setRationale("1没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        }
        // When both permissions are denied the screen closes at once; when only one is denied it
        // stays open without a camera.
        if (perms.size() == 2) {
            finish();
            return;
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against repeated creation callbacks so the camera is opened only once per surface
        // lifetime.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback again instead of opening
        // the camera on a surface that is gone.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or before the camera has been opened.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }


    /**
     * 加载声音
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // STREAM_MUSIC is used for both the activity volume keys and the player, so the user's
            // media volume governs the beep.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The raw resource is read through its descriptor using the stored offset and
                // length; the descriptor can be closed once setDataSource has taken them.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped without being released, and
                // playBeepSoundAndVibrate then skips the sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放声音并振动
     */
    private void playBeepSoundAndVibrate() {
        // vibrate is set to true on every normal onResume, so vibration happens for 200 ms even
        // when the ringer is silent.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };

    @Override
    public void initUI() {
        // initData and addMenu both read title and isQR, so this method must have run before
        // either of them.
        title = getIntent().getStringExtra("title");
        mPhotoStatisticCount = getIntent().getIntExtra("mPhotoStatisticCount", 0);
        // Only these two titles scan QR codes; every other title uses the wash-mark viewfinder.
        if (title.equals("扫码取衣") || title.equals("软件激活")) {
            isQR = true;
        } else {
            isQR = false;
        }
        position = getIntent().getIntExtra("position", 0);
        childPosition = getIntent().getIntExtra("childPosition", 0);
    }

    @Override
    public void initData() {
        setToolBarTitle(title);
        //根据是否二维码 选择二维码还是水洗唛的取景框
        if (isQR) {
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view_qr);
            findViewById(R.id.viewfinder_view).setVisibility(View.GONE);
            viewfinderView.setVisibility(View.VISIBLE);
            // The QR hint text differs between activation codes and pickup codes; the wash-mark
            // viewfinder keeps its own default hint.
            if (title.equals("软件激活")) {
                viewfinderView.setHint("对准软件激活码，即自动扫描");
            } else {
                viewfinderView.setHint("顾客出示取衣码   店员对准扫一扫");
            }
        } else {
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
            findViewById(R.id.viewfinder_view_qr).setVisibility(View.GONE);
            viewfinderView.setVisibility(View.VISIBLE);
        }
        //手动录入和 扫码取件的 LinearLayout 分别是ll_key_board布局和ll_clothes布局
        ll_key_board = (LinearLayout) findViewById(R.id.ll_key_board);
        ll_clothes = (LinearLayout) findViewById(R.id.ll_clothes);
        // Reset before onResume so that the first resume registers the surface callback instead of
        // opening the camera directly.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        if (title.equals("衣物转进") || title.equals("衣物转出") || title.equals("贴牌上架")) {
            ll_key_board.setVisibility(View.VISIBLE);
        } else {
            ll_key_board.setVisibility(View.GONE);
        }
        if (title.equals("扫码取衣")) {
            ll_clothes.setVisibility(View.VISIBLE);
        } else {
            ll_clothes.setVisibility(View.GONE);
        }
        // CameraManager must be initialized with the QR flag before any openDriver call, which
        // happens later in onResume or in the surface and permission callbacks.
        CameraManager.init(getApplication(), isQR);
        ll_key_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 9 is shared with the AllotSignActivity launch; onActivityResult
                // closes this screen too when either returns jumpMain.
                Intent intent = new Intent(ScanCodeActivity.this, ScanWashedMarkActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("position", position);
                startActivityForResult(intent, 9);
            }

        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    /**
     * 菜单
     *
     * @param menu
     */
    @Override
    public void addMenu(Menu menu) {
        // At most one item is added, chosen by title; titles not matched below get no menu.
        if (title.startsWith("衣物转出")||title.endsWith("衣物转进")) {
            MenuItem item = menu.add("").setIcon(R.mipmap.ic_more_list);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent(ScanCodeActivity.this, SendOfficeListActivity.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    return false;
                }
            });
        } else if (title.startsWith("扫码找衣")||title.endsWith("贴牌上架")) {
            MenuItem item = menu.add("").setTitle("水洗唛损毁");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent(ScanCodeActivity.this, DefacementActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        } else if (title.startsWith("扫码取衣")) {
            // The item uses a custom action view, so the click listener is set on the inflated
            // layout rather than on the menu item.
            MenuItem menuItem = menu.add("");
            View view = LayoutInflater.from(this).inflate(R.layout.menu_notice, null);
            TextView num = (TextView) view.findViewById(R.id.num);
            // The badge only shows or hides; the count itself is never written into the TextView.
            if (mPhotoStatisticCount > 0) {
                num.setVisibility(View.VISIBLE);

            } else {
                num.setVisibility(View.GONE);
            }
            RelativeLayout ll_menu = (RelativeLayout) view.findViewById(R.id.ll_menu);
            menuItem.setActionView(view);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setVisible(true);
            ll_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScanCodeActivity.this, PicturesListActivity.class);
                    startActivity(intent);
                }
            });
        } else if (title.startsWith("分配水洗唛")) {
            MenuItem menuItem = menu.add("").setTitle("手动录入");
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A manually typed code is returned with the same bundle keys as a scanned
                    // code in scan_result's final wash-mark branch, so the caller treats both the
                    // same way.
                    EntryWashDialog entryWashDialog = new EntryWashDialog(ScanCodeActivity.this, R.style.myDialogTheme);
                    entryWashDialog.setOnPassClickListener(new EntryWashDialog.OnPassClickListener() {

                        @Override
                        public void pass(String washCode) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title);
                            bundle.putInt("position", position);
                            bundle.putInt("childPosition", childPosition);
                            bundle.putString("result", washCode);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    entryWashDialog.show();
                    // The soft keyboard is forced open so the code can be typed immediately after
                    // the dialog appears.
                    entryWashDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    return false;
                }

            });
        }
    }

    /**
     * 扫码找衣
     *
     * @param washMark
     */

    private void getUnionOrderByWashMark(String washMark) {
        // Searches recent orders by wash mark. One match opens the order detail; several are split
        // by status, 13 or 16 into the right list and all others into the left, and shown in
        // QueryResultDialog; none offers a search of older orders. For example, statuses 13, 2 and
        // 16 give two right entries and one left entry.
        OkGo.<LzyResponse<ClotheListBean>>post(Urls.URL_getUnionOrderByWashMark)
                .tag(this)
                .params("washMark", washMark)
                .execute(new DialogCallback<LzyResponse<ClotheListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ClotheListBean>> response) {
                        ClotheListBean data = response.body().getData();
                        List<ClothesBean> clothesList = data.getClothes();
                        // On any success path scanning is not restarted, because the screen is
                        // expected to be left for the opened detail screen or dialog.
                        if (clothesList != null && clothesList.size() > 0) {
                             //精确查询有衣物 跳转到明细界面
                             if (clothesList.size()==1){
                                ClothesBean clothesBean = clothesList.get(0);
                                Intent intent = new Intent(ScanCodeActivity.this, OrderDeterMineActivity.class);
                                intent.putExtra("showShopValue", true);
                                intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
                                intent.putExtra("washMark", clothesBean.getWashingMark());
                                startActivity(intent);
                            }else {
                                List<ClothesBean> leftList = new ArrayList<>();
                                List<ClothesBean> rightList = new ArrayList<>();
                                for (ClothesBean clothesBean:clothesList) {
                                   if (clothesBean.getStatus()==16||clothesBean.getStatus()==13){
                                       rightList.add(clothesBean);
                                   }else{
                                       leftList.add(clothesBean);
                                   }
                                }
                                QueryResultDialog queryResultDialog = new QueryResultDialog(ScanCodeActivity.this,R.style.myDialogTheme);
                                queryResultDialog.show();
                                queryResultDialog.setQueryResult(leftList,rightList,0);

                            }
                        } else {
                            //询问是否去历史订单中查询
                            DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "一年内订单中无" + washMark + "对应的衣物\n是否去久远历史订单中查该水洗唛", "", "取消", "查询", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                   getOrderFileByWashMark(washMark);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ClotheListBean>> response) {
                        // The server or network error text from HttpExceptionUtils is shown; only
                        // the close button resumes scanning.
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "扫码找衣失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                continuePreview();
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
     * 全局搜索---历史订单搜索水洗唛
     *
     * @param washMark
     */
    private void getOrderFileByWashMark(String washMark) {
        // Same handling as getUnionOrderByWashMark against the archive endpoint, except that
        // finding nothing closes the whole screen once the dialog is confirmed.
        OkGo.<LzyResponse<ClotheListBean>>post(Urls.URL_getOrderFileByWashMark)
                .tag(this)
                .params("washMark", washMark)
                .execute(new DialogCallback<LzyResponse<ClotheListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ClotheListBean>> response) {
                        ClotheListBean data = response.body().getData();
                        List<ClothesBean> clothesList = data.getClothes();

                        if (clothesList != null && clothesList.size() > 0) {
                            //精确查询有衣物 跳转到明细界面
                            if (clothesList.size()==1){
                                ClothesBean clothesBean = clothesList.get(0);
                                Intent intent = new Intent(ScanCodeActivity.this, OrderDeterMineActivity.class);
                                intent.putExtra("showShopValue", true);
                                intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
                                intent.putExtra("washMark", clothesBean.getWashingMark());
                                startActivity(intent);
                            }else {
                                List<ClothesBean> leftList = new ArrayList<>();
                                List<ClothesBean> rightList = new ArrayList<>();
                                for (ClothesBean clothesBean:clothesList) {
                                    if (clothesBean.getStatus()==16||clothesBean.getStatus()==13){
                                        rightList.add(clothesBean);
                                    }else{
                                        leftList.add(clothesBean);
                                    }
                                }
                                QueryResultDialog queryResultDialog = new QueryResultDialog(ScanCodeActivity.this,R.style.myDialogTheme);
                                queryResultDialog.show();
                                queryResultDialog.setQueryResult(leftList,rightList,0);

                            }
                        } else {
                            DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "历史订单中无" + washMark + "对应的衣物", "", "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    // Here the determine button finishes the activity instead of
                                    // resuming the preview.
                                    finish();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ClotheListBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "扫码找衣失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                continuePreview();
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
     * 根据水洗唛查询订单信息 衣物转出 衣物转进 贴牌上架等
     * @param washingMark
     * @param title
     */
    private void getOrderByWashCode(final String washingMark, final String title) {
        // flag is sent as 1 by default and as 2 for the four listed titles.
        int flag = 1;
        if(title.equals("上门送件")||title.equals("门店取件")||title.equals("订单管理")||title.equals("扫码找衣")){
            flag = 2;
        }
        OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/app/soa/appApi/getOrderByWashCode")
                .tag(this)
                .params("washingMark", washingMark)
                .params("flag", flag)
                .execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        final OrdersBean ordersBean = response.body().getData();
                        // Only the first garment is checked; status 13 or 16 shows the 衣物已签收
                        // message and returns without opening AllotSignActivity, while an empty
                        // clothes list opens it without region or hangerType.
                        if (title.equals("贴牌上架")) {
                            Intent intent = new Intent(ScanCodeActivity.this, AllotSignActivity.class);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washingMark", washingMark);
                            intent.putExtra("className", "ScanCodeActivity");
                            List<ClothesBean> clothes = ordersBean.getClothes();
                            if (clothes != null && clothes.size() > 0) {
                                ClothesBean clothesBean = clothes.get(0);
                                intent.putExtra("region", clothesBean.getRegion());
                                intent.putExtra("hangerType", clothesBean.getHangerType());
                                // The status values match those used to fill the right-hand list
                                // in the wash-mark searches.
                                if (clothesBean.getStatus()==16||clothesBean.getStatus()==13){
                                    DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, "衣物已签收", "", "关闭", new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            continuePreview();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                            }
                            // Launched with request code 9 so a jumpMain result can close this
                            // screen as well.
                            startActivityForResult(intent, 9);
                        } else if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
                            // status depends on both the exact title and the shop type. For
                            // example, 衣物转出 with shop type 2 gives 5, and 衣物转进 with shop type 1
                            // gives 6; a title matched only by prefix or suffix, or any other shop
                            // type, leaves it at 0.
                            int status = 0;
                            ShopBean shopBean = AppUtils.getShopBean(ScanCodeActivity.this);
                            if (title.equals("衣物转出") && shopBean.getShopType() == 2) {
                                status = 5;
                            } else if (title.equals("衣物转进") && shopBean.getShopType() == 2) {
                                status = 9;
                            } else if (title.equals("衣物转进") && shopBean.getShopType() == 1) {
                                status = 6;
                            } else if (title.equals("衣物转出") && shopBean.getShopType() == 1) {
                                status = 8;
                            }
                            Intent intent = new Intent(ScanCodeActivity.this, GoodsDetailsActivity.class);
                            intent.putExtra("ordersBean", ordersBean);
                            intent.putExtra("status", status);
                            intent.putExtra("washingMark", washingMark);
                            startActivity(intent);
                        } else {
                            // Remaining titles, such as 会员管理, 上门送件, 门店取件 and 订单管理, open the order
                            // detail for the found order.
                            Intent intent = new Intent(ScanCodeActivity.this, OrderDeterMineActivity.class);
                            intent.putExtra("showShopValue", true);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washMark", washingMark);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // The dialog heading is built from the title, so each mode reports its own
                        // failure text.
                        DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, title + "失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                continuePreview();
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
     * 根据水洗唛查询 订单  扫码查衣
     *
     * @param washingMark
     * @param title
     */
    private void getOrderListByWashCode(final String washingMark, final String title) {
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/app/soa/appApi/fetchOrderListByWashingMark")
                .tag(this)
                .params("washingMark", washingMark)
                .params("merchantId", (String) SPUtils.get(ScanCodeActivity.this, "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<OrderListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                        List<OrdersBean> ordersBeanList = response.body().getData().getOrders();
                        // Exactly one order opens its detail; any other count, including zero,
                        // opens QueryOrderListActivity with the list passed as Serializable.
                        if (ordersBeanList.size() == 1) {
                            Intent intent = new Intent(ScanCodeActivity.this, OrderDeterMineActivity.class);
                            intent.putExtra("showShopValue", true);
                            intent.putExtra("orderId", ordersBeanList.get(0).get_id().get$oid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ScanCodeActivity.this, QueryOrderListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ordersBeanList", (Serializable) ordersBeanList);
                            bundle.putString("queryTitle", title);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrderListBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ScanCodeActivity.this, R.mipmap.img_error, title + "失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                continuePreview();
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
     * 继续预览
     */
    private void continuePreview() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // initCamera reopens the driver through a posted message, so a handler created there does
        // not exist yet when the restart below runs; restartPreviewAndDecode only acts on a
        // handler that was already alive.
        initCamera(surfaceHolder);
        if (handler != null)
            handler.restartPreviewAndDecode();
        // The inactivity timer is resumed together with decoding so that it measures idle time
        // from the restart.
        inactivityTimer.onResume();
    }

    @Subscribe
    public void onEvent(PrintEvent printEvent) {
        // Only events named ScanCodeActivity that carry bytes are printed, so events meant for
        // other screens are ignored here.
        if (printEvent != null) {
            if (printEvent.getBytes() != null && printEvent.getName().equals("ScanCodeActivity"))
                btnPrintXml(printEvent.getBytes(), 20231);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16061: returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && !EasyPermissions.hasPermissions(this, cameraPerssiom)) {
                finish();
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // Request code 9 covers both manual entry and AllotSignActivity; when jumpMain is true
            // this screen returns RESULT_OK to its own caller and closes, and data is assumed to
            // be non-null whenever the result is OK.
            boolean isJump = data.getExtras().getBoolean("jumpMain", false);
            if (isJump) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

}
