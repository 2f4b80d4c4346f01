package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsTwoActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.dialog.BatchWashEditDialog;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.ExampleOfMarkingDialog;
import com.gallerel.xiyijiang.widget.dialog.ImageDialog;
import com.gallerel.xiyijiang.widget.dialog.OverdueNoticeMsgDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.imagelook.DialogOrderPitView;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;

import org.greenrobot.eventbus.EventBus;

/**
 * Order detail screen. It registers with EventBus, refreshes through the swipe layout, and takes
 * permission callbacks. Most click handlers read ordersBean and memberBean, which are filled after
 * the views are bound.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , EasyPermissions.PermissionCallbacks {

    private TextView btnBatchDingMa;

    private OrdersBean ordersBean;
    private MemberBean memberBean;
    private TextView gz_tv_money;
    private TextView foot_tv_yf_money;
    private LinearLayout ll_tooka;
    private String orderId;
    private RelativeLayout foot_rl_discount;
    private RelativeLayout foot_rl_activity;
    private LinearLayout foot_ll_money;
    private TextView foot_tv_money;
    private LinearLayout mLiCollect;
    private RelativeLayout foot_rl_card, foot_rl_status, foot_rl_payment;
    private TextView foot_tv_discount;
    private RelativeLayout foot_rl_deliver, foot_rl_urgent;
    private TextView foot_tv_overTime;
    private TextView foot_tv_activity, footMaindanText;
    private TextView foot_tv_coupon, foot_tv_card, foot_tv_payment, foot_tv_status, foot_tv_wf_money;
    private TextView foot_tv_deliver, foot_tv_urgent;
    private TextView foot_tv2, foot_tv3, foot_tv4, foot_tv5, foot_tv6, foot_tv7, foot_tv8, foot_tv9, foot_tv10, foot_tv11, foot_tv12, foot_tv13;
    private TextView foot_tv_3, foot_tv_4, foot_tv_canvassWay,  foot_tv_5, foot_tv_6, foot_tv_7, foot_tv_8, foot_tv_9, foot_tv_10, foot_tv_11, foot_tv_12, foot_tv_13;
    private TextView foot_tv18;
    private TextView foot_tv14_key, foot_tv14_value, foot_tv15_key, foot_tv15_value, foot_tv16_key, foot_tv16_value;
    private TextView foot_tv17_key, foot_tv17_value, foot_tv18_key, foot_tv18_value, foot_tv19_key, foot_tv19_value;
    private TextView foot_tv_oderprice, foot_tv_status_group, foot_tv_name, foot_tv_phone;
    private TextView header_tv_number;
    private LinearLayout sendInfoLayout;
    private TextView sendAddressText, sendDescText, sendTimeText;

    private TextView foot_tv_coupon_content, foot_tv_18, foot_tvcanvassWay;
    private RelativeLayout foot_rl_guazhang, foot_rl_guamenthod;
    private TextView foot_tv_guazhang, foot_tv_guamenthod;
    private RelativeLayout rlxiaozhang;
    private TextView tv_cancel;
    private ClipboardManager mClipboardManager;
    private LinearLayout ll_sign_and_send;
    private LinearLayout foot_ll, mLiSign;
    private RelativeLayout rl_wlgz;
    private TextView foot_tv_1_lz, foot_tv_2_lz, foot_tv_3_lz, foot_tv_1, foot_tv_2;

    private ImageView iv_phone, iv_verify, iv_head;
    private LinearLayout ll_head, ll_canvass;
    private ImageView btn_send_notice;
    private DialogNameView dialogView, dialogView1;
    private DialogSignView mDialogSignView;
    private DialogOrderPitView mDialogOrderPitView;
    //下划线
    private View view_line;
    private RelativeLayout rl_clothes;
    private TextView copyText;
    private RelativeLayout rl_orderprice, rl_hint, foot_rl_status_group;

    private RefreshListView mListView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rl_phone,footMiandanLayout;
    private Button btn_backhome;
    private LinearLayout foot_ll_coupon, foot_ll_yf_money, foot_ll_wf_money, ll_pay, ll_top, ll_bottom_button, showWxQrLayout;
    private View line_money, line_yf_money, line_wf_money;
    private ImageView qrcodeImage;
    private CustomInfoDialog customInfoDialog;
    private OverdueNoticeMsgDialog overdueNoticeMsgDialog;
    private TextView tvMessageState;


    /**
     * Set to true here only when a receipt printer name is saved and XiaoPiaoPrinter already has a
     * port manager. When a connection has to be started instead, it stays false on this path.
     */
    private boolean isPrint = false;

    @Override
    public void initUI() {
        // An empty saved name means no receipt printer was ever chosen, so neither the connect
        // attempt nor the flag change happens.
        String xPrinterDeviceName = (String) SPUtils.get(this, "xiaoPiaoBleDevice", "");
        if (!TextUtils.isEmpty(xPrinterDeviceName)) {
            if (XiaoPiaoPrinter.getPortManager() == null) {
                connectBluetoothPrinter(20232, false);
            } else {
                isPrint = true;
            }
        }
        setToolBarTitle("订单详情");
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        employeeId = (String) SPUtils.get(this, "employeeId", "");
        // initUI must run once per instance, because EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
        rlxiaozhang = (RelativeLayout) findViewById(R.id.settle_account_rl);
        rl_wlgz =  (RelativeLayout) findViewById(R.id.rl_wlgz);
        tv_wlgzTitle = (TextView) findViewById(R.id.tv_wlgzTitle);
        tv_wlgz = (TextView) findViewById(R.id.tv_wlgz);
        tv_wlgzHint = (TextView) findViewById(R.id.tv_wlgzHint);
        tv_money = (TextView) findViewById(R.id.settle_account_tv_money);
        tv_cancel = (TextView) findViewById(R.id.settle_account_tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrears entry is ignored while isShowButton is false or the order status is 24.
                // This uses request code 17, the same as zy_ll, so a result cannot be told apart
                // by request code alone.
                if (isShowButton && ordersBean.getStatus() != 24) {
                    Intent intent = new Intent(OrderDeterMineActivity.this, ArrearsActivity.class);
                    intent.putExtra("memberBean", memberBean);
                    startActivityForResult(intent, 17);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (RefreshListView) findViewById(R.id.lv_order);
        mListView.setRefreshLayout(refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        mListView.addHeaderView(View.inflate(this, R.layout.item_dete_mine_header, null));
        mListView.addFooterView(View.inflate(this, R.layout.item_dete_mine_foot, null));
        btn_send_notice = (ImageView) findViewById(R.id.btn_send_notice);
        btn_send_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only tips values 1 and 2 react. 1 asks for confirmation and then sends the
                    // overdue message, 2 says a notice already went out, and any other value does
                    // nothing. The catch also swallows a null ordersBean before the order loads,
                    // so an early tap is silently ignored.
                    if (ordersBean.getOverTimeOrderTips() == 1) {
                        if (overdueNoticeMsgDialog == null) {
                            // The dialog is created once and reused. The listener is set again on
                            // every tap, which replaces the previous one rather than adding to it.
                            overdueNoticeMsgDialog = new OverdueNoticeMsgDialog(OrderDeterMineActivity.this, R.style.myDialogTheme);
                        }
                        overdueNoticeMsgDialog.setOnResultOkClickListener(new OverdueNoticeMsgDialog.OnResultOkClickListener() {
                            @Override
                            public void sureButton() {
                                sendOverTimeOrderMsg();
                                overdueNoticeMsgDialog.dismiss();
                            }
                        });
                        overdueNoticeMsgDialog.show();
                    } else if (ordersBean.getOverTimeOrderTips() == 2) {  //15天内通知过，不再通知
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "逾期通知", "15天内通知过，不再重复通知", "我知道了", new DialogUtils.MyDialogInterface() {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        rl_clothes = (RelativeLayout) findViewById(R.id.rl_clothes);
        rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
        zy_ll = (LinearLayout) findViewById(R.id.zy_ll);
        zy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //挂账
                Intent intent = new Intent(OrderDeterMineActivity.this, ArrearsTwoActivity.class);
                intent.putExtra("memberBean", memberBean);
                intent.putExtra("orderId ", orderId);
                // Same request code 17 as the cancel handler, so both flows come back through one
                // result branch.
                startActivityForResult(intent, 17);

            }
        });

        gz_tv_money = (TextView) findViewById(R.id.gz_tv_money);
        tv_hint1 = (TextView) findViewById(R.id.tv_hint1);
        SpannableString strHint = new SpannableString("提醒：请抄好唛编号（至少后四位）并钉于衣物（例）");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_E88900));
        strHint.setSpan(span, 0, strHint.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span1 = new StyleSpan(Typeface.BOLD);
        // Bold covers characters 0 to 3, which is the three-character prefix "提醒：".
        strHint.setSpan(span1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is converted from 13dp to pixels, because AbsoluteSizeSpan with a single
        // argument treats the value as pixels.
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(DisplayUtils.dip2px(this, 13));
        strHint.setSpan(span2, 0, strHint.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appended rather than set, so any text already in tv_hint1 stays in front of the hint.
        tv_hint1.append(strHint);
        rl_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExampleOfMarkingDialog(OrderDeterMineActivity.this).show();
            }
        });

        header_tv_number = (TextView) findViewById(R.id.header_tv_number);


        btnBatchDingMa = findViewById(R.id.btnBatchDingMa);
        // The label changes only when both printer switches are on, which is the same pair that
        // the click handler checks to choose printing over manual assignment.
        if ((boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                && (boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
            btnBatchDingMa.setText("批量打码");
        }

        btnBatchDingMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while isShowButton is false or the order status is 26. Only
                // other states reach printing or assignment.
                if (!isShowButton) {
                } else if (ordersBean.getStatus() == 26) {
                } else {     //批量分配水洗唛
                    //打印机判断
                    if ((boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                            && (boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                        if (Printer.getPortManager() == null) {
                            // No wash-label printer port means the user is asked to connect, with
                            // request code 20233. No print is attempted.
                            showBluetoothPrinterUnConnect(20233);
                        } else {
                            String showMessage = "";
                            // The count shown is the size of waitDingMaList at the moment of the
                            // tap. If the list changes before confirmation, the number may differ
                            // from what is printed.
                            showMessage = "水洗唛打印机已连接\n" + "系统将自动打印该订单" + (waitDingMaList.size()) + "条水洗唛";
                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, showMessage, "", "取消", "确认打印", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    // Checked after dismissing, so rapid repeated confirms cannot
                                    // start more than one batch print.
                                    if (isFastClick()) {
                                        return;
                                    }
                                    getBatchWashingMark(null, -1);   //直接打印
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {   //批量分配水洗唛
                        // Manual path: the user types a wash code or scans one, and the typed code
                        // goes straight to the result dialog.
                        BatchWashEditDialog batchWashEditDialog = new BatchWashEditDialog(OrderDeterMineActivity.this, R.style.myDialogTheme);
                        batchWashEditDialog.setOnBatchClickListener(new BatchWashEditDialog.OnBatchClickListener() {
                            @Override
                            public void pass(String washCode) {
                                showBatchWashResultDialog(washCode);
                            }

                            @Override
                            public void scanCode() {

                                // The scanner screen depends on the exact, case-sensitive device
                                // model. "SQ51" and "P2lite" get their own activities, and every
                                // other model uses ScanCodeActivity. The scan result returns under
                                // request code 1001.
                                Class codeclass = ScanCodeActivity.class;
                                String device_model = Build.MODEL;
                                if (device_model.equals("SQ51")) {
                                    codeclass = SQ51Activity.class;
                                } else if (device_model.equals(("P2lite"))) {
                                    codeclass = SumMiActivity.class;
                                }

                                Intent intent = new Intent(OrderDeterMineActivity.this, codeclass);
                                intent.putExtra("title", "分配水洗唛");
                                startActivityForResult(intent, 1001);
                            }
                        });
                        batchWashEditDialog.show();
                        // Forces the soft keyboard open when the dialog window takes focus, so the
                        // wash code can be typed without an extra tap.
                        batchWashEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });



        foot_ll_yf_money = (LinearLayout) findViewById(R.id.foot_ll_yf_money);
        line_yf_money = findViewById(R.id.line_yf_money);
        foot_tv_yf_money = (TextView) findViewById(R.id.foot_tv_yf_money);
        foot_ll_wf_money = (LinearLayout) findViewById(R.id.foot_ll_wf_money);
        line_wf_money = findViewById(R.id.line_wf_money);
        foot_tv_wf_money = (TextView) findViewById(R.id.foot_tv_wf_money);
        foot_tv18 = (TextView) findViewById(R.id.foot_tv18);
        foot_tv_18 = (TextView) findViewById(R.id.foot_tv_18);
        rl_orderprice = (RelativeLayout) findViewById(R.id.rl_orderprice);
        foot_rl_deliver = (RelativeLayout) findViewById(R.id.foot_rl_deliver);
        foot_rl_urgent = (RelativeLayout) findViewById(R.id.foot_rl_urgent);
        foot_tv_deliver = (TextView) findViewById(R.id.foot_tv_deliver);
        foot_tv_urgent = (TextView) findViewById(R.id.foot_tv_urgent);
        foot_tv_oderprice = (TextView) findViewById(R.id.foot_tv_oderprice);

        foot_ll_coupon = (LinearLayout) findViewById(R.id.foot_rl_coupon);
        foot_tv_coupon = (TextView) findViewById(R.id.foot_tv_coupon);
        foot_rl_discount = (RelativeLayout) findViewById(R.id.foot_rl_discount);
        foot_tv_discount = (TextView) findViewById(R.id.foot_tv_discount);
        foot_rl_activity = (RelativeLayout) findViewById(R.id.foot_rl_activity);
        foot_tv_activity = (TextView) findViewById(R.id.foot_tv_activity);

        foot_rl_card = (RelativeLayout) findViewById(R.id.foot_rl_card);

        foot_tv_card = (TextView) findViewById(R.id.foot_tv_card);
        foot_rl_status = (RelativeLayout) findViewById(R.id.foot_rl_status);
        foot_rl_status_group = (RelativeLayout) findViewById(R.id.foot_ll_status_group);
        footMiandanLayout = (RelativeLayout) findViewById(R.id.footMiandanLayout);
        footMaindanText = (TextView) findViewById(R.id.footMaindanText);
        foot_rl_payment = (RelativeLayout) findViewById(R.id.foot_ll_payment);
        foot_tv_status_group = (TextView) findViewById(R.id.foot_tv_status_group);

        foot_tv_status = (TextView) findViewById(R.id.foot_tv_status);
        tv_zh_name = (TextView) findViewById(R.id.tv_zh_name);
        foot_ll_money = (LinearLayout) findViewById(R.id.foot_ll_money);
        line_money = findViewById(R.id.line_money);
        foot_tv_coupon_content = (TextView) findViewById(R.id.foot_tv_coupon_content);

        foot_tv_money = (TextView) findViewById(R.id.foot_tv_money);
        foot_tv_name = (TextView) findViewById(R.id.foot_tv_name);
        foot_tv_phone = (TextView) findViewById(R.id.foot_tv_phone);
        foot_tv_payment = (TextView) findViewById(R.id.foot_tv_payment);

        foot_rl_guazhang = (RelativeLayout) findViewById(R.id.foot_rl_guazhang);
        foot_tv_guazhang = (TextView) findViewById(R.id.foot_tv_guazhang);
        foot_rl_guamenthod = (RelativeLayout) findViewById(R.id.foot_rl_guamenthod);
        foot_tv_guamenthod = (TextView) findViewById(R.id.foot_tv_guamenthod);
        foot_tv2 = (TextView) findViewById(R.id.foot_tv2);
        foot_tv3 = (TextView) findViewById(R.id.foot_tv3);
        foot_tvcanvassWay = (TextView) findViewById(R.id.foot_tvcanvassWay);
        foot_tv4 = (TextView) findViewById(R.id.foot_tv4);
        foot_tv5 = (TextView) findViewById(R.id.foot_tv5);
        foot_tv6 = (TextView) findViewById(R.id.foot_tv6);
        foot_tv7 = (TextView) findViewById(R.id.foot_tv7);
        foot_tv8 = (TextView) findViewById(R.id.foot_tv8);
        foot_tv9 = (TextView) findViewById(R.id.foot_tv9);
        foot_tv10 = (TextView) findViewById(R.id.foot_tv10);
        foot_tv11 = (TextView) findViewById(R.id.foot_tv11);
        foot_tv12 = (TextView) findViewById(R.id.foot_tv12);
        foot_tv13 = (TextView) findViewById(R.id.foot_tv13);

        foot_tv_1 = (TextView) findViewById(R.id.foot_tv_1);
        foot_tv_2 = (TextView) findViewById(R.id.foot_tv_2);
        foot_tv_3 = (TextView) findViewById(R.id.foot_tv_3);
        foot_tv_4 = (TextView) findViewById(R.id.foot_tv_4);
        foot_tv_canvassWay = (TextView) findViewById(R.id.foot_tv_canvassWay);
        foot_tv_5 = (TextView) findViewById(R.id.foot_tv_5);
        foot_tv_6 = (TextView) findViewById(R.id.foot_tv_6);
        foot_tv_7 = (TextView) findViewById(R.id.foot_tv_7);
        foot_tv_8 = (TextView) findViewById(R.id.foot_tv_8);
        foot_tv_9 = (TextView) findViewById(R.id.foot_tv_9);
        foot_tv_10 = (TextView) findViewById(R.id.foot_tv_10);
        foot_tv_11 = (TextView) findViewById(R.id.foot_tv_11);
        foot_tv_12 = (TextView) findViewById(R.id.foot_tv_12);
        foot_tv_13 = (TextView) findViewById(R.id.foot_tv_13);

        foot_ll = (LinearLayout) findViewById(R.id.foot_ll);
        foot_tv_1_lz = (TextView) findViewById(R.id.foot_tv_1_lz);
        foot_tv_2_lz = (TextView) findViewById(R.id.foot_tv_2_lz);
        foot_tv_3_lz = (TextView) findViewById(R.id.foot_tv_3_lz);

        sendInfoLayout = (LinearLayout) findViewById(R.id.sendInfoLayout);
        sendAddressText = (TextView) findViewById(R.id.sendAddressText);
        sendDescText = (TextView) findViewById(R.id.sendDescText);
        sendTimeText = (TextView) findViewById(R.id.sendTimeText);


        qrcodeImage = (ImageView) findViewById(R.id.qrcodeImage);
        qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enlarged QR opens only when the order is loaded, its show flag is set, and
                // the URL is non-empty. Otherwise the tap has no effect.
                if (ordersBean != null && ordersBean.getIsShowWxQr()) {
                    qrcodeImage.setVisibility(View.VISIBLE);
                    String
                            imageUrl = ordersBean.getWxQr();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageDialog.BuildDialog(OrderDeterMineActivity.this, R.style.MyDialogStyle).setImageUrl(
                                imageUrl
                        ).show();
                    }

                }


            }
        });
        upDownImage = (ImageView) findViewById(R.id.upDownImage);
        upDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon tracks the QR state. It shows "up" while the QR is visible and
                // "down" while it is hidden.
                if (qrcodeImage.getVisibility() == View.GONE) {
                    qrcodeImage.setVisibility(View.VISIBLE);
                    upDownImage.setImageDrawable(getResources().getDrawable(R.mipmap.up_grey));
                } else {
                    qrcodeImage.setVisibility(View.GONE);
                    upDownImage.setImageDrawable(getResources().getDrawable(R.mipmap.down_grey));
                }

            }
        });

        whatXxt = (ImageView) findViewById(R.id.whatXxt);
        whatXxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily on first tap and reused afterwards.
                if (customInfoDialog == null) {
                    customInfoDialog = new CustomInfoDialog(OrderDeterMineActivity.this, R.style.myDialogTheme);
                }
                customInfoDialog.show();
            }
        });

        tv_qr_code_hint = (TextView) findViewById(R.id.tv_qr_code_hint);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        showWxQrLayout = (LinearLayout) findViewById(R.id.showWxQrLayout);

        foot_tv_overTime = (TextView) findViewById(R.id.foot_tv_overTime);
        dialogView = new DialogNameView(this);
        dialogView1 = new DialogNameView(this, true);
        mDialogSignView = new DialogSignView(this);
        mDialogOrderPitView = new DialogOrderPitView(this, true);
        mLiCollect = (LinearLayout) findViewById(R.id.ll_collect);


        mLiSign = (LinearLayout) findViewById(R.id.ll_sign);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_verify = (ImageView) findViewById(R.id.iv_verify);
        view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        view_line.setVisibility(View.VISIBLE);
        ll_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded member or its userId there is nothing to open. This return also
                // keeps get$oid() from being called on null.
                if (memberBean == null || memberBean.getUserId() == null) {
                    return;
                }
                // For path flags 3, 4 and 7, member details open only when getThird_config() is
                // true. The phone handler below applies the same gate, so the two must be changed
                // together.
                if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) {
                    if (!ordersBean.getThird_config()) {
                        return;
                    }
                }
                Intent intent = new Intent(OrderDeterMineActivity.this, MemberDetailActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("userId", memberBean.getUserId().get$oid());
                intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                startActivity(intent);
            }
        });
        rl_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the displayed footer text, not the bean, so it dials
                // whatever was last rendered. Blank text does nothing.
                String phone = foot_tv_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) {
                    if (!ordersBean.getThird_config()) {
                        return;
                    }
                }
                call(phone);
            }
        });
        foot_tv14_key = (TextView) findViewById(R.id.foot_tv14_key);
        foot_tv15_key = (TextView) findViewById(R.id.foot_tv15_key);
        foot_tv16_key = (TextView) findViewById(R.id.foot_tv16_key);
        foot_tv14_value = (TextView) findViewById(R.id.foot_tv14_value);
        foot_tv15_value = (TextView) findViewById(R.id.foot_tv15_value);
        foot_tv16_value = (TextView) findViewById(R.id.foot_tv16_value);

        foot_tv17_key = (TextView) findViewById(R.id.foot_tv17_key);
        foot_tv17_value = (TextView) findViewById(R.id.foot_tv17_value);

        foot_tv18_key = (TextView) findViewById(R.id.foot_tv18_key);
        foot_tv18_value = (TextView) findViewById(R.id.foot_tv18_value);
        foot_tv19_key = (TextView) findViewById(R.id.foot_tv19_key);
        foot_tv19_value = (TextView) findViewById(R.id.foot_tv19_value);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay_1);
        ll_sign_and_send = (LinearLayout) findViewById(R.id.ll_sign_and_send);
        btn_backhome = (Button) findViewById(R.id.btn_backhome);
        tv_tab_sign_1 = (Button) findViewById(R.id.tv_tab_sign_1);
        ll_canvass = (LinearLayout) findViewById(R.id.ll_canvass);
        ll_tooka = (LinearLayout) findViewById(R.id.ll_tooka);
        tv_tab_truepaybalance_1 = (Button) findViewById(R.id.tv_tab_truepaybalance_1);
        ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
        copyText = (TextView) findViewById(R.id.copyText);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clipboard text joins contact, phone and send address, for example "姓名：A
                // 电话：B\n地址：C". It requires getSendInfo() to be present.
                String content = "姓名：" + ordersBean.getContact() + " 电话：" + ordersBean.getPhone() + "\n地址：" + ordersBean.getSendInfo().getSendAddress();
                ClipData mClipData = ClipData.newPlainText("xyj ClipData", content);

                mClipboardManager.setPrimaryClip(mClipData);

                ToolsUtils.show(OrderDeterMineActivity.this, "复制内容如下：", content, 1500L, null);

            }
        });
        tvMessageState = findViewById(R.id.tvMessageState);
        tvMessageState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orders created strictly after the fixed millisecond cutoff open the message log
                // with the order number, id and member. Orders at or before it get the explanation
                // page instead.
                if (ordersBean.getCreateTime().get$date() > 1744214400000L) {
                    Intent messageIntent = new Intent(OrderDeterMineActivity.this, MessageLogActivity.class);
                    messageIntent.putExtra("orderNo", ordersBean.getOrderNo());
                    messageIntent.putExtra("orderId", orderId);
                    messageIntent.putExtra("memberBean", memberBean);
                    startActivity(messageIntent);
                } else {
                    startActivity(new Intent(OrderDeterMineActivity.this, MessageExplainActivity.class));
                }
            }
        });
    }

}
