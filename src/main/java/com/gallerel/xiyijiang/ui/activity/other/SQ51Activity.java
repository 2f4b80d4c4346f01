/*
 * Drives a handheld barcode scanner. Each time the screen resumes, it opens the scanner, starts
 * decoding and registers a receiver for the decode broadcast, and onPause undoes all of that. A
 * decoded code of exactly 9 characters is either looked up on the server as a wash mark, or
 * returned to the caller together with the position extras. After a lookup, the "title" extra
 * decides whether the order, member, goods-transfer or label-allocation screen opens. The title
 * also decides whether the manual-entry keyboard and the extra toolbar items are shown, and
 * tapping the scan area restarts decoding and the red-line animation.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.GoodsDetailsActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab1and2.SendOfficeListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

public class SQ51Activity extends BaseActivity {

    /**
     * Set to true when a decode starts, and back to false when a result arrives or the screen
     * pauses.
     */
    private boolean decoding = false;
    private ScanManager scanManager;
    private Vibrator vibrator;
    private SoundPool soundPool = null;
    private int soundId;
    //广播
    private ScanResultReceiver scanReceiver;
    private String barcode;
    private RelativeLayout scanCodeLayout, textLayout;
    private LinearLayout keyboardLayout;
    private ImageView scanCodeImage, redLineImage, radialImage;
    private TextView scanCodeText;
    private String title;
    /**
     * Both come from the caller and are only forwarded or passed back; they are never used to
     * index anything here.
     */
    private int position, childPosition;
    private TranslateAnimation scanAnimation;
    private RelativeLayout rootLayout;

    @Override
    public void initUI() {
        //设置音量最大
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Music and notification volumes are raised to their maximum, and the scan buzzer plays on
        // the notification stream. The flag stops any queued or playing feedback sound or
        // vibration.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // Later branches all call methods on title, so callers must always supply the "title"
        // extra.
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        childPosition = getIntent().getIntExtra("childPosition", 0);
        scanCodeLayout = (RelativeLayout) findViewById(R.id.rl_scancode);
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_keyboard);
        textLayout = (RelativeLayout) findViewById(R.id.rl_text);
        scanCodeImage = (ImageView) findViewById(R.id.iv_scan_code);
        redLineImage = (ImageView) findViewById(R.id.iv_red_line);
        radialImage = (ImageView) findViewById(R.id.iv_radial);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        scanCodeText = (TextView) findViewById(R.id.tv_scan_code);
        // Only these four titles (transfer in, transfer out, label shelving and find-clothes) show
        // the keyboard area, which opens ScanWashedMarkActivity for manual entry.
        if (title.equals ("衣物转进") || title.equals ("衣物转出") || title.equals ("贴牌上架") || title.equals ("扫码找衣")) {
            keyboardLayout.setVisibility (View.VISIBLE);
        } else {
            keyboardLayout.setVisibility (View.GONE);
        }
    }

    private void startScan() {
        setToolBarTitle (title);
        // A new scanner object and a new sound pool are built on every resume, because onPause
        // closes the scanner and releases the pool.
        scanManager = new ScanManager ();
        scanManager.openScanner ();
        scanManager.switchOutputMode (0);
        // The pool holds a single stream on the notification stream, the same stream whose volume
        // initUI raised. The buzzer's sound id is kept for the receiver.
        soundPool = new SoundPool (1, AudioManager.STREAM_NOTIFICATION, 100);
        soundId = soundPool.load ("/etc/Scan_buzzer.ogg", 1);
        // Any running decode is stopped and the thread waits 100 ms before a new decode starts.
        // The tap handler in initData repeats the same stop, wait, animate and start order.
        scanManager.stopDecode ();
        decoding = true ;
        SystemClock.sleep (100);
        playScanAnimation ();
        scanManager.startDecode ();
    }

    @Override
    public void initData() {
        vibrator = (Vibrator) getSystemService (Context.VIBRATOR_SERVICE);
        scanCodeLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // scanManager is created in onResume, so this handler relies on the tap coming
                // after the screen has resumed.
                scanManager.stopDecode ();
                decoding = true;
                try {
                    Thread.sleep (100);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playScanAnimation ();
                scanManager.startDecode ();
            }
        });
        keyboardLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The manual-entry screen receives the same title and position as this scan
                // screen.
                Intent intent = new Intent (SQ51Activity.this, ScanWashedMarkActivity.class);
                intent.putExtra("title", title);
                intent.putExtra ("position", position);
                startActivity (intent);
            }
        });
    }

    /**
     * 扫码动画
     */
    private void playScanAnimation() {
        scanCodeText.setText ("扫描中...");
        // The idle text is swapped for the scanning visuals only while the idle text is showing,
        // so repeated taps do not toggle the layout back.
        if (textLayout.getVisibility () == View.VISIBLE) {
            textLayout.setVisibility (View.GONE);
            rootLayout.setVisibility (View.VISIBLE);
            radialImage.setVisibility (View.VISIBLE);
        }
        // The animation object is reused between scans but dropped in onPause, so a fresh one is
        // built after each resume.
        if (scanAnimation == null) {
            scanAnimation = new TranslateAnimation (0, 0, -20, 5);
        }
        // The red line moves vertically from -20 to 5 px. With a 400 ms duration, four repeats and
        // reverse mode, it runs five passes, about 2 seconds, before onAnimationEnd fires.
        scanAnimation.setDuration (400);
        scanAnimation.setRepeatCount (4);
        scanAnimation.setRepeatMode (TranslateAnimation.REVERSE);
        redLineImage.startAnimation (scanAnimation);
        // The listener is set after startAnimation but is already in place when the animation
        // ends. The end handler restores the idle layout whether or not a code was read.
        scanAnimation.setAnimationListener (new Animation.AnimationListener () {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textLayout.setVisibility (View.VISIBLE);
                rootLayout.setVisibility (View.GONE);
                radialImage.setVisibility (View.GONE);
                scanCodeText.setText ("开始扫描");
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

    //根据洗衣标识查询订单，跳转到订单详情
    private void queryOrderByWashCode(final String washingMark, final String type) {
        barcode = washingMark;
        // Sent to the server as the "flag" parameter: 2 for the delivery, store pickup, order
        // management and find-clothes types, and 1 for every other type.
        int falg;
        if (type.equals ("上门送件") || type.equals ("门店取件") || type.equals ("订单管理") || type.equals ("扫码找衣")) {
            falg = 2;
        } else {
            falg = 1;
        }
        OkGo
                .<LzyResponse<OrdersBean>>post ("https://api.laundry.example/acc/soa/appApi/getOrderByWashCode")
                .tag (this)
                .params ("washingMark", washingMark)
                .params ("flag", falg)
                .execute (new DialogCallback<LzyResponse<OrdersBean>> (this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        OrdersBean ordersBean = response.body ().getData ();
                        // Routing by type. Label shelving opens the allocation screen. Types that
                        // neither start with transfer-out nor end with transfer-in open the member
                        // detail (member management) or else the order detail. The transfer types
                        // go to the goods detail with a status code.
                        if (type.equals ("贴牌上架")) {
                            Intent intent = new Intent (SQ51Activity.this, AllotSignActivity.class);
                            intent.putExtra ("orderId", ordersBean.get_id ().get$oid ());
                            intent.putExtra ("washingMark", washingMark);
                            startActivity (intent);
                        } else if (!type.startsWith ("衣物转出") && !type.endsWith ("衣物转进")) {
                            if (type.endsWith ("会员管理")) {
                                Intent intent3 = new Intent(SQ51Activity.this, MemberDetailActivity.class);
                                intent3.putExtra("userId", ordersBean.getUserId ().get$oid ());
                                // -1 is sent to the member detail screen in place of a list
                                // position.
                                intent3.putExtra("position", -1);
                                startActivity(intent3);
                            } else {
                                Intent intent2 = new Intent (SQ51Activity.this, OrderDeterMineActivity.class);
                                intent2.putExtra("orderId", ordersBean.get_id ().get$oid ());
                                intent2.putExtra("washMark", washingMark);
                                startActivity(intent2);
                            }
                        } else {
                            // status depends on both the direction and the shop type from
                            // AppUtils. Shop type 2 gives 5 for out and 9 for in, and shop type 1
                            // gives 8 for out and 6 for in. Any other shop type, or a type that
                            // only starts or ends with a transfer title without matching it
                            // exactly, leaves status at 0.
                            int status = 0;
                            ShopBean shopBean = AppUtils.getShopBean (SQ51Activity.this);
                            if (type.equals ("衣物转出") && shopBean.getShopType () == 2) {
                                status = 5;
                            }else if (type.equals ("衣物转进") && shopBean.getShopType () == 2) {
                                status = 9;
                            }else if (type.equals ("衣物转进") && shopBean.getShopType () == 1) {
                                status = 6;
                            }else if (type.equals ("衣物转出") && shopBean.getShopType () == 1) {
                                status = 8;
                            }
                            Intent intent = new Intent (SQ51Activity.this, GoodsDetailsActivity.class);
                            intent.putExtra ("ordersBean", ordersBean);
                            intent.putExtra ("status", status);
                            intent.putExtra ("washingMark", washingMark);
                            startActivity (intent);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        // On failure, a dialog shows the type plus a failure suffix and the
                        // exception message. Both buttons only close the dialog, and nothing here
                        // restarts decoding.
                        DialogUtils.showMessageDialog (SQ51Activity.this, R.mipmap.img_error, type + "失败", response.getException ().getMessage (), "关闭", new DialogUtils.MyDialogInterface () {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss ();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss ();
                                    }
                                });
                    }
                });
    }

    @Override
    public void onResume() {
        OkLogger.i ("注册广播---");
        // startScan has to run first, because the action lookup below needs scanManager to exist.
        startScan ();
        IntentFilter filter = new IntentFilter ();
        scanReceiver = new ScanResultReceiver ();
        // If the scanner reports a non-empty first parameter string, that string is the broadcast
        // action to listen for. Otherwise the receiver listens for the default decode action.
        String[] idbuffer = scanManager.getParameterString (new int[]{200000, 200002});
        if (idbuffer != null && idbuffer[0] != null && !idbuffer[0].equals ("")) {
            filter.addAction (idbuffer[0]);
        } else {
            filter.addAction ("android.intent.ACTION_DECODE_DATA");
        }
        registerReceiver (scanReceiver, filter);
        super.onResume ();

    }

    @Override
    protected void onPause() {
        super.onPause ();
        // Closing the scanner, unregistering the receiver and releasing the pool pair with
        // onResume, which rebuilds all three on every resume.
        if (scanManager != null) {
            scanManager.stopDecode ();
            decoding = false;
            scanManager.closeScanner ();
        }
        if (scanReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered. The exception is
            // swallowed so that the rest of the pause steps still run.
            try {
                OkLogger.i ("解除广播---");
                unregisterReceiver (scanReceiver);
            } catch (Exception e) {

            }
        }
        if (soundPool != null) {
            soundPool.release ();
        }
        redLineImage.clearAnimation ();
        // Dropping the animation makes playScanAnimation build a new one on the next scan.
        if (scanAnimation != null) {
            scanAnimation = null;
        }
    }

    /**
     * Handles one decode broadcast: it plays the buzzer, vibrates for 100 ms, rebuilds the code
     * from the broadcast extras, then routes it by length and title.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            decoding = false;
            soundPool.play (soundId, 1, 1, 0, 0, 1);
            vibrator.vibrate (100);
            byte[] barcode = intent.getByteArrayExtra ("barcode");
            int barcodelen = intent.getIntExtra ("length", 0);
            // Only the first length bytes are decoded, using the platform default charset. A
            // missing "length" extra gives 0 and so an empty string, which shows the scan-failed
            // toast.
            String scanResult = new String (barcode, 0, barcodelen);
            SQ51Activity.this.barcode = scanResult;
            OkLogger.i ("接收到广播---" + scanResult);
            if (SQ51Activity.this.barcode.equals ("")) {
                Toast.makeText (SQ51Activity.this, "扫描失败", Toast.LENGTH_SHORT).show ();
            } else {
                // Only codes of exactly 9 characters are accepted. Anything else, for example an
                // 8-character read, shows the incomplete-scan bubble and waits for a new scan.
                if (SQ51Activity.this.barcode.length () == 9) {
                    // These titles look the code up as a wash mark. Any other title returns the
                    // raw code to the caller with RESULT_OK, along with title, position and
                    // childPosition, and closes the screen.
                    if (title.endsWith ("会员管理") || title.startsWith ("衣物转出") || title.endsWith ("衣物转进")
                            || title.equals ("贴牌上架") || title.equals ("定妆照")
                            || title.equals ("上门送件") || title.equals ("门店取件") || title.equals ("订单管理") || title.equals ("扫码找衣")) {
                        queryOrderByWashCode (SQ51Activity.this.barcode, title);
                    } else {
                        Intent intent2 = new Intent ();
                        Bundle bundle = new Bundle ();
                        bundle.putString ("title", title);
                        bundle.putInt ("position", position);
                        bundle.putInt ("childPosition", childPosition);
                        bundle.putString ("result", SQ51Activity.this.barcode);
                        intent2.putExtras (bundle);
                        SQ51Activity.this.setResult (RESULT_OK, intent2);
                        finish ();
                    }
                } else {
                    showIncompleteScanDialog ();
                }
            }

        }
    }

    private void showIncompleteScanDialog() {
        // The error bubble stays up for 3000 ms. The hide callback only runs the adapter's default
        // behaviour.
        LemonBubble.showError (SQ51Activity.this, "扫码不完整，请重新扫描", new LemonBubbleLifeCycleDelegate.Adapter () {
            @Override
            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                super.alreadyHide (bubbleView, bubbleInfo);
            }
        }, 3000);
    }

    @Override
    public void addMenu(Menu menu) {
        // Transfer titles get an icon item that opens the office list with the same title.
        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        if (title.startsWith ("衣物转出") || title.endsWith ("衣物转进")) {
            MenuItem menuItem2 = menu.add ("");
            menuItem2.setIcon (R.mipmap.ic_more_list).setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem2.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener () {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent (SQ51Activity.this, SendOfficeListActivity.class);
                    intent.putExtra ("title", title);
                    startActivity (intent);
                    return false;
                }
            });
        }
        // Find-clothes and label-shelving titles get a text item for a damaged wash label, which
        // opens DefacementActivity.
        if (title.startsWith ("扫码找衣") || title.endsWith ("贴牌上架")) {
            MenuItem menuItem = menu.add ("");
            menuItem.setTitle ("水洗唛损毁").setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener () {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent (SQ51Activity.this, DefacementActivity.class);
                    startActivity (intent);
                    return false;
                }
            });
        }
    }
}
