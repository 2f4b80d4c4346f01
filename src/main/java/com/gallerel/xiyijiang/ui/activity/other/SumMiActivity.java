/*
 * A scanning screen that waits for decoded codes, then either returns the code to the screen that
 * opened it or looks up the matching order on the server and opens a follow-up screen. Which path
 * is taken, which extra controls appear and which menu item is added all depend on the "title"
 * extra, which must be present. onResume builds a sound pool, binds the scanner service and
 * registers the broadcast receiver; onPause undoes the receiver, animation and sound pool and
 * stops the scanner; onDestroy unbinds. isScaning is the shared gate: it is cleared while an order
 * lookup is in flight so that further scans are refused until the response arrives.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.SendOfficeListActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.dialog.EntryWashDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.sunmi.scanner.IScanInterface;

import java.util.List;

public class SumMiActivity extends BaseActivity {
    private LinearLayout ll_keyboard;
    private static final String DATA = "data";
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private TextView tv_scan_code;
    private Vibrator mVibrator;
    private SoundPool soundpool = null;
    private int soundid;
    private IScanInterface scanInterface;
    private String resultString;
    private RelativeLayout rl_scancode, rl_text;
    private ImageView iv_red_line, iv_radial;
    private RelativeLayout rl;
    private TranslateAnimation mMAnim;
    private String title;
    private int position;
    private int childPosition;
    private boolean isScaning = true;

    @Override
    public void initUI() {
        AudioManager audioMa = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both the music and notification streams are raised to their maximum so the scan beep can
        // be heard. The flag keeps the volume change itself from making a sound or vibrating.
        audioMa.setStreamVolume(AudioManager.STREAM_MUSIC, audioMa.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioMa.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioMa.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        childPosition = getIntent().getIntExtra("childPosition", 0);
        rl_scancode = (RelativeLayout) findViewById(R.id.rl_scancode);
        ll_keyboard = (LinearLayout) findViewById(R.id.ll_keyboard);
        rl_text = (RelativeLayout) findViewById(R.id.rl_text);
        iv_red_line = (ImageView) findViewById(R.id.iv_red_line);
        iv_radial = (ImageView) findViewById(R.id.iv_radial);
        rl = (RelativeLayout) findViewById(R.id.rl);
        tv_scan_code = (TextView) findViewById(R.id.tv_scan_code);
        // The manual-entry area is shown only for these four titles; for every other title it is
        // removed from the layout.
        if (title.equals("衣物转进") || title.equals("衣物转出") || title.equals("贴牌上架") || title.equals("扫码找衣")) {
            ll_keyboard.setVisibility(View.VISIBLE);
        } else {
            ll_keyboard.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化扫码
     */
    private void initScan() {
        //初始化标题
        setToolBarTitle(title);
        //初始化声音池
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        // SoundPool.load is asynchronous, so the returned id may not be ready yet. A play before
        // loading finishes simply produces no sound.
        soundid = soundpool.load("/etc/Scan_buzzer.ogg", 1);
        //开始扫描
        isScaning = true;
        // This blocks the UI thread for 100 ms before the animation starts and the service is
        // bound.
        SystemClock.sleep(100);
        starAnim();
        // Binding does not start a scan by itself; the first scan is triggered in
        // onServiceConnected.
        bindScannerService();
    }


    @Override
    public void initData() {
        //初始化震动器
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Tapping the scan area starts a new scan window. Before the service connects,
        // scanInterface is null, so the call throws; that is caught, and only the animation
        // restarts.
        rl_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScaning = true;
                try {
                    scanInterface.scan();
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                starAnim();
            }
        });
        ll_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual-entry screen receives the title and position but not childPosition.
                Intent intent = new Intent(SumMiActivity.this, ScanWashedMarkActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the scanning overlay and moves the red line for a fixed time. When the movement ends,
     * the idle overlay comes back and the scanner is stopped, so each scan lasts only as long as
     * the animation. With a 400 ms duration, a repeat count of 4 and reverse mode, the line makes
     * 5 passes between -20 and +5 px, about 2 s in total.
     */
    private void starAnim() {
        tv_scan_code.setText("扫描中...");
        if (rl_text.getVisibility() == View.VISIBLE) {
            rl_text.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            iv_radial.setVisibility(View.VISIBLE);
        }
        // The animation object is reused between taps. onPause clears it, so a fresh one is built
        // after each resume.
        if (mMAnim == null) {
            mMAnim = new TranslateAnimation(0, 0, -20, 5);
        }

        mMAnim.setDuration(400);
        mMAnim.setRepeatCount(4);
        mMAnim.setRepeatMode(Animation.REVERSE);
        iv_red_line.startAnimation(mMAnim);
        // The listener is attached after startAnimation, but it still receives onAnimationEnd
        // because that fires only after all 5 passes.
        mMAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (SumMiActivity.this == null) {
                    return;
                }
                rl_text.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                iv_radial.setVisibility(View.GONE);
                tv_scan_code.setText("开始扫描");
                try {
                    if (scanInterface != null) {
                        scanInterface.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sq51;
    }


    /**
     * Sends the scanned wash mark to the server and routes by title. The flag is 2 for 上门送件, 门店取件,
     * 订单管理 and 扫码找衣, and 1 for any other title. isScaning stays false until either callback runs,
     * so a scan that arrives meanwhile falls through to hintUser. The request is tagged with this
     * activity so it can be cancelled as a group.
     */
    private void getOrderByWashCode(String resultString, String title) {
        this.resultString = resultString;
        int type = 1;
        if (title.equals("上门送件") || title.equals("门店取件") ||
                title.equals("订单管理") || title.equals("扫码找衣")) {
            type = 2;
        }
        isScaning = false;
        PostRequest<LzyResponse<OrdersBean>> lzyResponsePostRequest = OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderByWashCode")
                .tag(this)
                .params("washingMark", resultString)
                .params("flag", type);
        lzyResponsePostRequest.execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                isScaning = true;
                final OrdersBean ordersBean = response.body().getData();
                // Routing waits 500 ms after the response.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // For 贴牌上架, the region and hanger type come from the first clothes entry
                        // only. If that entry's status is 16 or 13, a message dialog is shown and
                        // nothing is started.
                        if (title.equals("贴牌上架")) {

                            Intent intent = new Intent(SumMiActivity.this, AllotSignActivity.class);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washingMark", resultString);
                            List<ClothesBean> clothes = ordersBean.getClothes();
                            if (clothes != null && clothes.size() > 0) {
                                ClothesBean clothesBean = clothes.get(0);
                                intent.putExtra("region", clothesBean.getRegion());
                                intent.putExtra("hangerType", clothesBean.getHangerType());
                                if (clothesBean.getStatus() == 16 || clothesBean.getStatus() == 13) {
                                    DialogUtils.showMessageDialog(SumMiActivity.this, R.mipmap.img_error, "衣物已签收", "", "关闭", new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                            }
                            startActivity(intent);
                        } else if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
                            int status = 0;
                            ShopBean shopBean = AppUtils.getShopBean(SumMiActivity.this);
                            if (title.equals("衣物转出") && shopBean.getShopType() == 2) {
                                status = 5;
                            } else if (title.equals("衣物转进") && shopBean.getShopType() == 2) {
                                status = 9;
                            } else if (title.equals("衣物转进") && shopBean.getShopType() == 1) {
                                status = 6;
                            } else if (title.equals("衣物转出") && shopBean.getShopType() == 1) {
                                status = 8;
                            }
                            Intent intent = new Intent(SumMiActivity.this, GoodsDetailsActivity.class);
                            intent.putExtra("ordersBean", ordersBean);
                            intent.putExtra("status", status);
                            intent.putExtra("washingMark", resultString);
                            startActivity(intent);
                        } else {
                            // Every other lookup title (会员管理, 定妆照, 上门送件, 门店取件, 订单管理, 扫码找衣) opens
                            // the order confirmation screen with the shop value shown.
                            Intent intent = new Intent(SumMiActivity.this, OrderDeterMineActivity.class);
                            intent.putExtra("showShopValue", true);
                            intent.putExtra("orderId", ordersBean.get_id().get$oid());
                            intent.putExtra("washMark", resultString);
                            startActivity(intent);
                        }
                    }
                }, 500);

            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                // Scanning is re-enabled before the error dialog. The dialog title is the screen
                // title followed by 失败, and the body is the info text from the converted error.
                isScaning = true;
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DialogUtils.showMessageDialog(SumMiActivity.this, R.mipmap.img_error, title + "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                }, 500);
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume rebuilds the sound pool, restarts the animation, binds again and registers
        // the receiver. All of this runs before super.onResume.
        OkLogger.i("注册广播---");
        initScan();
        registerReceiver();

        super.onResume();
    }

    /**
     * The service is addressed by an explicit package plus action. BIND_AUTO_CREATE starts it if
     * it is not already running.
     */
    public void bindScannerService() {
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.scanner");
        intent.setAction("com.sunmi.scanner.IScanInterface");
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }

    /**
     * 连接
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped and a scan starts at once, so a scan runs alongside the
            // animation started in initScan without any tap.
            scanInterface = IScanInterface.Stub.asInterface(service);
            try {
                scanInterface.scan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            OkLogger.i("setting", "Scanner Service Connected!");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OkLogger.e("setting", "Scanner Service Disconnected!");
            // Clearing the reference makes the null checks in the animation end and in onPause
            // skip the stop call.
            scanInterface = null;
        }
    };

    /**
     * 接收广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Null or empty payloads are ignored silently, without a beep or vibration.
            String code = intent.getStringExtra(DATA);
            if (null == code || code.isEmpty()) {

                return;
            }
            //响铃
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            //震动
            mVibrator.vibrate(100);
            //去掉数据中的A
            resultString = code.replace("A", "");
            OkLogger.i("接收到广播---" + resultString);
            if (resultString.equals("")) {
                Toast.makeText(SumMiActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
            } else if (resultString.length() == 9 && isScaning) {
                // These titles need a server lookup. For any other title, the code is returned to
                // the caller together with title, position and childPosition under RESULT_OK.
                if (title.endsWith("会员管理") || title.startsWith("衣物转出") || title.endsWith("衣物转进") || title.equals("贴牌上架") || title.equals("定妆照") || title.equals("上门送件") || title.equals("门店取件") || title.equals("订单管理") || title.equals("扫码找衣")) {
                    getOrderByWashCode(resultString, title);
                } else {
                    Intent intent1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putInt("position", position);
                    bundle.putInt("childPosition", childPosition);
                    bundle.putString("result", resultString);
                    intent1.putExtras(bundle);
                    SumMiActivity.this.setResult(RESULT_OK, intent1);
                    //返回结果并关闭页面
                    finish();
                }
            } else {
                // Reached for wrong-length codes and for any code that arrives while a lookup is
                // pending.
                hintUser();
            }

        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    /**
     * The unregister call is wrapped because it throws if the receiver is not registered. The
     * sound pool is released here and recreated in the next onResume. The scanner is stopped, but
     * the service stays bound until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //反注册广播接收器
        if (receiver != null) {
            try {
                OkLogger.i("解除广播---");
                unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        iv_red_line.clearAnimation();
        if (mMAnim != null) {
            mMAnim = null;
        }
        if (soundpool != null) {
            soundpool.release();
            soundpool = null;
        }
        try {
            if (scanInterface != null) {
                scanInterface.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 提示扫码不完整
     */
    private void hintUser() {
        // Shows an error bubble for 3000 ms; the lifecycle adapter adds no behaviour beyond its
        // default.
        LemonBubble.showError(this, "扫码不完整，请重新扫描", new LemonBubbleLifeCycleDelegate.Adapter() {
            @Override
            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                super.alreadyHide(bubbleView, bubbleInfo);
            }
        }, 3000);
    }

    /**
     * Adds at most one always-visible action, chosen by title. The transfer titles get an icon
     * that opens the office list, 扫码找衣 and 贴牌上架 get a text item that opens the defacement screen,
     * and 分配水洗唛 gets manual entry. Every listener returns false.
     */
    @Override
    public void addMenu(Menu menu) {
        if (title.startsWith("衣物转出") || title.endsWith("衣物转进")) {
            MenuItem action = menu.add("").setIcon(R.mipmap.ic_more_list);
            action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            action.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    Intent intent = new Intent(SumMiActivity.this, SendOfficeListActivity.class);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    return false;
                }
            });
        } else if (title.startsWith("扫码找衣") || title.endsWith("贴牌上架")) {
            MenuItem action = menu.add("").setTitle("水洗唛损毁");
            action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            action.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    Intent intent = new Intent(SumMiActivity.this, DefacementActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        } else if (title.startsWith("分配水洗唛")) {
            MenuItem action = menu.add("").setTitle("手动录入");
            action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            action.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    final EntryWashDialog entryWashDialog = new EntryWashDialog(SumMiActivity.this, R.style.myDialogTheme);
                    entryWashDialog.setOnPassClickListener(new EntryWashDialog.OnPassClickListener() {

                        @Override
                        public void pass(String wash) {
                            // A typed code is returned in the same bundle shape as a scanned one,
                            // but without the 9-character check or the "A" stripping.
                            Intent intent1 = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title);
                            bundle.putInt("position", position);
                            bundle.putInt("childPosition", childPosition);
                            bundle.putString("result", wash);
                            intent1.putExtras(bundle);
                            setResult(RESULT_OK, intent1);
                            //返回结果并关闭页面
                            finish();
                        }
                    });
                    entryWashDialog.show();
                    // The soft keyboard mode is set after show(), once the dialog's window exists,
                    // so the keyboard opens with the dialog.
                    entryWashDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    return false;
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures from stopping or unbinding are swallowed, for example when the service was
        // never bound. Setting conn to null follows the unbind.
        try {
            if (scanInterface != null) {
                scanInterface.stop();
            }
        } catch (Exception ignored) {
        }
        try {
            unbindService(conn);
            conn = null;
        } catch (Exception ignored) {
        }
    }
}
