/*
 * Runs a camera barcode scanner whose decoded text is either looked up on the server as a wash
 * mark or handed back to the calling screen, depending on the title passed in the launching
 * intent. onResume, surfaceCreated and onPermissionsGranted open the camera through CameraManager
 * and create a CaptureActivityHandler, and onPause quits that handler and closes the camera.
 * Decoded results arrive in handleDecode, which gives beep and vibration feedback and then routes
 * the text through handleScanResult. The title also decides whether the manual-entry keyboard row
 * and the extra menu items appear, so initView and addMenuItems depend on initData having set it.
 * restartScan reopens the camera and resumes preview after a failed lookup or an incomplete scan.
 */
package com.gallerel.xiyijiang.activity.other;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.lemondialog.a_2;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.activity.page1.tab1and2.SendOfficeListActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.zxing.camera.CameraManager;
import com.gallerel.xiyijiang.zxing.decoding.CaptureActivityHandler;
import com.gallerel.xiyijiang.zxing.decoding.InactivityTimer;
import com.gallerel.xiyijiang.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, PermissionHelper.PermissionCallbacks {

    //请求权限
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created only after the camera opens without error, and reset to null in onPause, so every
     * resume builds a fresh handler.
     */
    private CaptureActivityHandler captureHandler;
    public ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed unchanged into each new handler, together with
     * characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    public InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * False whenever the ringer is not in normal mode; this stops both building the beep player
     * and playing it.
     */
    private boolean playBeep;
    private boolean vibrate;
    public LinearLayout keyboardLayout;
    /**
     * Title of the entry that launched this screen, read from the intent; it drives routing in
     * handleScanResult and queryOrder, the keyboard row and the menu items.
     */
    private String title;
    /**
     * Only echoed back to the caller in the result bundle; both default to 0 when the extras are
     * absent.
     */
    private int position, childPosition;
    private String washingMark;


    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // Surface已存在时不会再回调surfaceCreated()，所以需要在这里执行一次
            initCamera(surfaceHolder);
        } else {
            // Without a surface, the screen registers for surfaceCreated, which opens the camera
            // once the surface is ready.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off, but vibrate is still set to true
        // below, so feedback falls back to vibration only.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only when playBeep is true and no player exists yet, so later resumes
        // reuse the first one.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and cleared before the camera closes; the null reset is what makes
        // initCamera create a new handler on the next open.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().close();
    }

    @Override
    protected void onDestroy() {
        // The timer is created in initView and the beep player in onResume, so both are released
        // here when the screen is destroyed.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 扫描二维码成功回调
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Notifies the inactivity timer of the scan, plays the beep and vibrates, then passes the
        // decoded text on for routing.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        handleScanResult(resultString);
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResult(String resultString) {
        // An empty result shows a failure toast and closes the screen without setting a result for
        // the caller.
        if (resultString.equals("")) {
            Toast.makeText(ScanCodeActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
            ScanCodeActivity.this.finish();
        } else {
            // Only a nine-character result counts as a complete wash mark: for example "123456789"
            // is routed on, while an eight-character read opens the rescan bubble.
            if (resultString.length() == 9) {
                //以下入口直接按水洗唛查询订单，其余入口把结果返回给上一页
                if (title.endsWith("会员管理") || title.startsWith("衣物转出") || title.endsWith("衣物转进") ||
                        title.equals("扫码挂牌") || title.equals("定妆照") ||
                        title.equals("上门送件") || title.equals("门店取件") ||
                        title.equals("订单管理") || title.equals("扫码找衣")) {
                    // These entries resolve the mark on the server from this screen; endsWith and
                    // startsWith also match titles that carry extra text before or after the
                    // member-management and transfer names.
                    queryOrder(resultString, title);
                } else {
                    // Every other entry gets RESULT_OK with title, position, childPosition and the
                    // raw scan text, and this screen then closes.
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putInt("position", position);
                    bundle.putInt("childPosition", childPosition);
                    bundle.putString("result", resultString);
                    resultIntent.putExtras(bundle);
                    ScanCodeActivity.this.setResult(RESULT_OK, resultIntent);
                    ScanCodeActivity.this.finish();
                }
            } else {
                // Any other length keeps the screen open and asks for a rescan instead of failing.
                showIncompleteScanDialog();
            }
        }
    }

    /**
     * 扫码不完整
     */
    private void showIncompleteScanDialog() {
        // Shows the message for 3000 ms; the overridden listener method calls restartScan so
        // scanning resumes.
        com.dialog.hqbubble.a_2.a(this, "扫码不完整，请重新扫描", new com.dialog.hqbubble.b.a.a_2() {
            @Override
            public void d(com.dialog.hqbubble.f bubble, com.dialog.hqbubble.c info) {
                super.d(bubble, info);
                restartScan();
            }
        }, 3000);
    }


    /**
     * 初始化相机
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        // The camera opens only when both requested permissions are already held; otherwise a
        // request goes out and the open happens later in onPermissionsGranted.
        boolean hasPermissions = PermissionHelper.hasPermissions(this, permissions);
        if (hasPermissions) {
            // Open failures return silently and leave captureHandler null, so no decoding starts
            // until a later call opens the camera.
            try {
                // 打开Camera硬件设备
                CameraManager.get().open(surfaceHolder);
            } catch (IOException ioe) {
                return;
            } catch (RuntimeException e) {
                return;
            }
            // The null check keeps a single handler across repeated calls such as restartScan.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
            d.a("hasPermissions:有");
        } else {
            //申请权限
            requestCameraPermission();
            d.a("hasPermissions:无");
        }
    }

    /**
     * 获取权限
     */
    private void requestCameraPermission() {
        // Uses request code 1; the answer comes back through onRequestPermissionsResult below.
        PermissionHelper.requestPermissions(this, "需要申请权限", 1, permissions);
    }

    /**
     * 获取权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // This activity is passed as the callback target, and it implements the granted and denied
        // callbacks below.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        d.a("onPermissionsGranted:" + requestCode + ":" + list.size());
        // Two permissions are requested, so any other count means at least one was refused and the
        // screen closes; with both granted it repeats initCamera's open-and-create steps on the
        // preview holder.
        if (list.size() != 2) {
            finish();
        } else {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            try {
                // 打开Camera硬件设备
                CameraManager.get().open(surfaceHolder);
            } catch (IOException ioe) {
                return;
            } catch (RuntimeException e) {
                return;
            }
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // The screen closes only when both permissions are denied; a partial denial leaves it
        // open.
        if (list.size() == 2) {
            finish();
        } else {
            d.a("onPermissionsDenied:" + requestCode + ":" + list.size());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard stops a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again instead of
        // opening on a surface that is gone.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        // Null while paused or before the camera has opened.
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Volume keys then adjust the music stream, which is the stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor is closed once the player holds the data source.
                file.close();
                // The beep plays at 0.1 on both the left and right channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, so playBeepAndVibrate skips the sound but
                // still vibrates.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds for each successful scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        // Both indexes default to 0 when the launcher did not supply them.
        position = getIntent().getIntExtra("position", 0);
        childPosition = getIntent().getIntExtra("childPosition", 0);
    }

    @Override
    public void initView() {
        setTitleText(title);
        // Must run before any CameraManager.get() call made in initCamera, onPermissionsGranted or
        // onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_key_board);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // Only these exact titles show the keyboard row; tapping it opens four-digit manual entry
        // with title and position, but not childPosition.
        if (title.equals("衣物转进") || title.equals("衣物转出") || title.equals("扫码挂牌") || title.equals("扫码找衣")) {
            keyboardLayout.setVisibility(View.VISIBLE);
        } else {
            keyboardLayout.setVisibility(View.GONE);
        }
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanCodeActivity.this, ScanWashedMarkActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    public void addMenuItems(Menu menu) {
        // Transfer titles get an icon item that opens SendOfficeListActivity with the title; the
        // find-clothes and hang-sign titles get a text item that opens DefacementActivity. Both
        // handlers return false.
        if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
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
        }
        if (title.startsWith("扫码找衣") || title.endsWith("扫码挂牌")) {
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
        }
    }


    /*******************************************************以上是扫二维码代码********************************************************/

    /**
     * 查询订单
     *
     * @param washingMark
     * @param title
     */
    private void queryOrder(final String washingMark, final String title) {
        // flag is 2 for home delivery, store pickup, order management and find-clothes, and 1 for
        // member management, transfer and hang-sign; for example "订单管理" sends 2.
        int flag;
        if (title.equals("上门送件") || title.equals("门店取件") || title.equals("订单管理") ||
                title.equals("扫码找衣")) {
            flag = 2;
        } else {
            flag = 1;
        }
        // Kept so the mark from the latest lookup is stored on the activity.
        this.washingMark = washingMark;
        com.a.a.a_2.<LzyResponse<OrdersBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderByWashCode")
                .tag(this)
                .params("washingMark", washingMark)
                .params("flag", flag)
                .execute(new ResponseCallback<LzyResponse<OrdersBean>>(this) {
                    @Override
                    public void onSuccess(e<LzyResponse<OrdersBean>> response) {
                        // Routes by title: hang-sign opens AllotSignActivity with the order id,
                        // transfers open GoodsDetailsActivity with the whole order, member
                        // management opens member detail with position -1, and every other title
                        // opens OrderDeterMineActivity.
                        OrdersBean ordersBean = response.c().getData();
                        if (title.equals("扫码挂牌")) {
                            Intent intent = new Intent(ScanCodeActivity.this, AllotSignActivity.class);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washingMark", washingMark);
                            startActivity(intent);
                        } else if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
                            // status comes from the exact title and the shop type: transfer out
                            // gives 5 for type 2 and 8 for type 1, transfer in gives 9 for type 2
                            // and 6 for type 1. Titles that only match by prefix or suffix, and
                            // other shop types, keep 0.
                            int status = 0;
                            ShopBean shopBean = ShopUtils.getShopBean(ScanCodeActivity.this);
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
                            intent.putExtra("OrdersBean", ordersBean);
                            intent.putExtra("status", status);
                            intent.putExtra("washingMark", washingMark);
                            startActivity(intent);
                        } else if (title.endsWith("会员管理")) {
                            Intent intent = new Intent(ScanCodeActivity.this, MemberDetailActivity.class);
                            intent.putExtra("userId", ordersBean.getUserId().get$oid());
                            intent.putExtra("position", -1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ScanCodeActivity.this, OrderDeterMineActivity.class);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washMark", washingMark);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(e<LzyResponse<OrdersBean>> response) {
                        // The dialog title is the entry title plus "失败", with the server message
                        // as its text; the button callback calls restartScan so the camera
                        // resumes.
                        a_2.c(title + "失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d which, b_2 extra) {
                                        dialog.a(null);
                                        restartScan();
                                    }
                                })})
                                .a(ScanCodeActivity.this);
                    }
                });
    }

    /**
     * 重新扫描
     */
    private void restartScan() {
        // Reuses initCamera, which keeps an existing handler, then restarts preview on that
        // handler and restarts the inactivity timer.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        if (captureHandler != null) {
            captureHandler.restartPreview();
        }
        inactivityTimer.restart();
    }
}
