package com.gallerel.xiyijiang.ui.activity.other;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AddressInfo;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.CancelOrderInfo;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LogsBean;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrderLogListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintBean;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.bean.PrintEvent;
import com.gallerel.xiyijiang.bean.ReOrderBean;
import com.gallerel.xiyijiang.bean.SendNoticeBean;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.ServiceBean_Code;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.SubCodeClothesBean;
import com.gallerel.xiyijiang.bean.TransactionIdBean;
import com.gallerel.xiyijiang.bean.WashResultBean;
import com.gallerel.xiyijiang.bean.WashingMarkBean;
import com.gallerel.xiyijiang.bean.WorkerBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.event.UpDataOrderColtheBean;
import com.gallerel.xiyijiang.bean.event.UpImgEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.EditAddressActivity2;
import com.gallerel.xiyijiang.ui.activity.LogisticsPickupActivity;
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.ui.activity.common.CameraXReorderActivity;
import com.gallerel.xiyijiang.ui.activity.common.ColorClotheActivity;
import com.gallerel.xiyijiang.ui.activity.common.WashingEffectActivity;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.CancelOrderActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.ChangeSettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.SettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.TagSelectorActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsTwoActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.ConfirmCompensateActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.BatchWashEditDialog;
import com.gallerel.xiyijiang.widget.dialog.BatchWashResultDialog;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.dialog.ExampleOfMarkingDialog;
import com.gallerel.xiyijiang.widget.dialog.ImageDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.OnlyOneChoiceDialog;
import com.gallerel.xiyijiang.widget.dialog.OverdueNoticeMsgDialog;
import com.gallerel.xiyijiang.widget.dialog.SingleChoiceDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.imagelook.DialogOrderPitView;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.gallerel.xiyijiang.widget.popwin.OrderDetailPopwin;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Order confirmation screen. It receives pull-to-refresh callbacks through
 * SwipeRefreshLayout.OnRefreshListener, and grant or deny results for runtime permissions through
 * EasyPermissions.PermissionCallbacks.
 * <p>
 * Order detail screen. It registers with EventBus, refreshes through the swipe layout, and takes
 * permission callbacks. Most click handlers read ordersBean and memberBean, which are filled after
 * the views are bound.
 * <p>
 * It shows the order's clothes (children drawn joined to their parents), fees
 * and payment state, and the sign, settle and coding actions allowed for the current order and
 * item statuses.
 * <p>
 * orderStatusRoute picks the footer actions from the order status, the
 * point-order state, and the pay and settlement flags.
 * <p>
 * It loads the order and member, shows the member and debt in the footer, and
 * starts receiving, re-billing, pickup, settlement and image updates for the order.
 * <p>
 * It handles pull-to-refresh and permission callbacks, and acts on the
 * results of the many screens it launches, keyed by request code.
 * <p>
 * Its overflow menu builds the action list from the order's status, status
 * log, pickup and delivery flags, and printer state.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private boolean isPayAbnorma;

    private TextView tv_hint1;
    /**
     * Unlike the other boolean flags in this class, which all default to false, this one starts as
     * true.
     */
    private boolean isShowButton = true;
    private RelativeLayout rlxiaozhang;
    private String orderId, orderNo;
    private Button tv_tab_truepaybalance_1;
    private Button tv_tab_sign_1;
    private String washMark;
    private ImageView iv_verify;
    private View line_money;
    private TextView tv_zh_name, tv_money;
    private MemberBean memberBean;
    private RelativeLayout rl_hint;
    private OrdersBean ordersBean;
    private List<ClothesBean> mClothes;

    private LinearLayout zy_ll;
    private TextView header_tv_number;
    private ImageView btn_send_notice;
    private TextView tv_cancel;


    private TextView foot_tv_canvassWay;
    private LinearLayout sendInfoLayout;
    private TextView sendAddressText, sendTimeText, sendDescText;

    private RelativeLayout rl_wlgz;
    private TextView gz_tv_money, tv_wlgz, tv_wlgzTitle, tv_wlgzHint;
    //照片数组
    private List<FlawImgBwan> mFlawImgBwans;
    /**
     * Set to true here only when a receipt printer name is saved and XiaoPiaoPrinter already has a
     * port manager. When a connection has to be started instead, it stays false on this path.
     */
    private boolean isPrint;
    private int eventbusType;
    private boolean isEventBus;
    private LinearLayout ll_sign_and_send;
    /**
     * CALL_PHONE is a dangerous permission. From Android 6.0 on it must be granted at runtime, not
     * only declared in the manifest, before the app may place a call directly.
     */
    private String[] callPerssiom = {"android.permission.CALL_PHONE"};
    private RelativeLayout rl_phone;
    private ImageView iv_phone;
    /**
     * Both maps are created together with the activity, so they can be read or filled without a
     * null check. Looking up a key that was never put returns null, not an empty string.
     */
    private HashMap<String, String> washingMarkMap = new HashMap<>();
    private HashMap<String, String> childWashMap = new HashMap<>();
    private TextView copyText;
    private PopupWindow otherCodePop;
    private PopupWindow payErrorPop;
    private LinearLayout showWxQrLayout;
    private ImageView qrcodeImage, upDownImage, whatXxt;
    private TextView tv_qr_code_hint;

    private TextView tvMessageState;
    private Button btn_backhome;
    //usedClothesPay: 是否是按衣付款单
    private int payShow, usedClothesPay;
    long bossTime;
    long userTime;
    // one year (365 days) in milliseconds
    long year = 31536000000L;
    private String tag = "";


    private LinearLayout mLiCollect;
    private LinearLayout mLiSign;  //签名
    private DialogSignView mDialogSignView;
    private DialogOrderPitView mDialogOrderPitView;
    private DialogNameView dialogView;
    private DialogNameView dialogView1;
    private int queryType;
    private int queryUrl;
    private TextView btnBatchDingMa;
    /**
     * This starts as an empty list rather than null, so iterating it or reading its size before
     * anything is added does nothing instead of throwing a NullPointerException.
     */
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    /**
     * Index into selectClothesList for signing hang-tag pieces one by one. It is reset to 0 before
     * each run starts.
     */
    int count = 0;
    private ClipboardManager mClipboardManager;

    private BatchWashResultDialog batchWashResultDialog;

    private String employeeId = "";
    /**
     * This also starts empty and non-null, for the same reason as selectClothesList.
     */
    private List<ClothesBean> waitDingMaList = new ArrayList<>();

    private CustomInfoDialog customInfoDialog;
    private OverdueNoticeMsgDialog overdueNoticeMsgDialog;

    private RefreshListView mListView;
    private SwipeRefreshLayout refreshLayout;

    private View mOtherContentView;

    private OrderDetailPopwin mOrderDetailPopwin;

    private CommonAdapter commonAdapter;

    /**
     * True when the bottom bar uses the settle and sign layout instead of orderStatusRoute.
     */
    //部分网店订单
    private boolean partOfThe = false;

    private ImageView iv_head;
    private LinearLayout ll_head;

    /**
     * False whenever settling method 2 disables the sign button.
     */
    private boolean isSignForAll = false;
    private LinearLayout ll_pay;

    /**
     * When true, it routes the order into the signing branch regardless of status.
     */
    private boolean factory30Flag = false;

    String washResultString = "";

    private RelativeLayout foot_rl_deliver;
    private RelativeLayout foot_rl_payment;
    private RelativeLayout foot_rl_status;
    private RelativeLayout foot_rl_discount;
    private RelativeLayout foot_rl_activity;
    private RelativeLayout foot_rl_card;
    private RelativeLayout foot_rl_status_group;
    private TextView foot_tv_payment;
    private TextView foot_tv_deliver;
    private TextView foot_tv_activity;
    private TextView foot_tv_status;
    private TextView foot_tv_status_group;
    private TextView foot_tv_discount;
    private TextView foot_tv_card;


    private LinearLayout foot_ll;
    private TextView footMaindanText;
    private RelativeLayout footMiandanLayout;
    private RelativeLayout foot_rl_guamenthod;
    private RelativeLayout foot_rl_guazhang;
    private TextView foot_tv_guamenthod;
    private TextView foot_tv_guazhang;
    private RelativeLayout foot_rl_urgent;
    private TextView foot_tv_urgent;

    private LinearLayout ll_top;
    private LinearLayout ll_canvass;
    private LinearLayout ll_tooka;

    private RelativeLayout rl_orderprice;//订单金额
    private TextView foot_tv_oderprice;//订单金额数字
    private RelativeLayout rl_clothes;//衣物清单
    private TextView foot_tv_1_lz;
    private TextView foot_tv_2_lz;
    private TextView foot_tv_3_lz;
    private TextView foot_tv_1;
    private TextView foot_tv_2;
    private TextView foot_tv_3;
    private TextView foot_tv_4;
    private TextView foot_tv_5;
    private TextView foot_tv_6;
    private TextView foot_tv_7;
    private TextView foot_tv_8;
    private TextView foot_tv_9;
    private TextView foot_tv_10;
    private TextView foot_tv_11;
    private TextView foot_tv_12;
    private TextView foot_tv_13;
    private TextView foot_tv_18;
    private TextView foot_tv2;
    private TextView foot_tv3;
    private TextView foot_tv4;
    private TextView foot_tv5;
    private TextView foot_tv6;
    private TextView foot_tv7;
    private TextView foot_tv8;
    private TextView foot_tv9;
    private TextView foot_tv10;
    private TextView foot_tv11;
    private TextView foot_tv12;
    private TextView foot_tv13;
    private TextView foot_tv18;
    private TextView foot_tv14_key;
    private TextView foot_tv14_value;
    private TextView foot_tv15_key;
    private TextView foot_tv15_value;
    private TextView foot_tv16_key;
    private TextView foot_tv16_value;
    private TextView foot_tv17_key;
    private TextView foot_tv17_value;
    private TextView foot_tv18_key;
    private TextView foot_tv18_value;
    private TextView foot_tv19_key;
    private TextView foot_tv19_value;
    private LinearLayout foot_ll_coupon;
    private LinearLayout foot_ll_yf_money;
    private LinearLayout foot_ll_wf_money;
    private View line_yf_money;
    private View line_wf_money;
    private TextView foot_tv_coupon;
    private TextView foot_tv_coupon_content;
    private TextView foot_tv_yf_money;
    private TextView foot_tv_wf_money;
    private TextView foot_tv_money;
    private LinearLayout foot_ll_money;
    private TextView foot_tv_phone;
    private TextView foot_tv_name;
    private TextView foot_tvcanvassWay;
    private TextView foot_tv_overTime;
    private LinearLayout ll_bottom_button;
    //下划线
    private View view_line;

    private int scrolledX = 0;

    /**
     * This overrides the BaseActivity hook. The returned value must be a layout resource id from
     * R.layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_determine;
    }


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

    @Override
    public void initData() {
        // Launch options are read first, then reset below. Any later read of this Intent, for
        // example after a refresh, falls back to the defaults: queryType 0, queryUrl 1, startPage
        // "", eventbusType -1.
        tag = getIntent().getStringExtra("startPage");
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        queryType = getIntent().getIntExtra("queryType", 0);
        queryUrl = getIntent().getIntExtra("queryUrl", 1);
        eventbusType = getIntent().getIntExtra("eventbusType", -1);
        isPayAbnorma = getIntent().getBooleanExtra("isPayAbnorma", false);

        // 重置启动参数
        getIntent().putExtra("queryType", 0);
        getIntent().putExtra("queryUrl", 1);
        getIntent().putExtra("startPage", "");
        getIntent().putExtra("eventbusType", -1);

        // payShow and washMark are read after the reset and are not cleared, so they persist for
        // the life of the Intent.
        payShow = getIntent().getIntExtra("payShow", 0);
        washMark = getIntent().getStringExtra("washMark");

        // Shows the spinner before the first load. The request's onFinish turns it off.
        refreshLayout.setRefreshing(true);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    try {
                        // Stores the index of the first visible row, not a pixel offset, and only
                        // once scrolling settles.
                        scrolledX = view.getFirstVisiblePosition();
                        OkLogger.i("scroll X", String.valueOf(scrolledX));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The shop value prompt appears only when the launcher asked for it and the stored
        // shopValue is still 0, which is also the default when the key is absent.
        if (getIntent().getBooleanExtra("showShopValue", false)
                && ((Integer) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0)) == 0) {
            DialogUtils.showShopValueDialog(this);
        }

        onRefresh();
    }

    /**
     * 批量扫码获取水洗唛
     */
    private void showBatchWashResultDialog(String washCode) {
        int washNum;
        try {
            // The scanned code must be a decimal int. Non-digits or values beyond int range show
            // the error dialog and assign nothing. Leading zeros are lost: "00123" becomes 123.
            washNum = Integer.parseInt(washCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                    R.mipmap.img_error,
                    "水洗唛格式错误",
                    washCode,
                    "关闭",
                    new DialogUtils.MyDialogInterface() {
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

        List<String> batchClothIdList = new ArrayList<>();
        List<String> batchWashNumList = new ArrayList<>();

        // Hands out consecutive numbers, one per unscanned cloth, starting at the scanned one. A
        // number ending in 000 or 9999 is still assigned, then allocation stops. Example: start
        // 998 with 5 clothes gives 998, 999, 1000 and covers only the first 3.
        for (ClothesBean clothesBean : waitDingMaList) {
            String washNumString = String.valueOf(washNum);

            batchClothIdList.add(clothesBean.getId().get$oid());
            batchWashNumList.add(washNumString);

            // 号码以000或9999结尾时停止分配
            if (washNumString.endsWith("000") || washNumString.endsWith("9999")) {
                break;
            }

            washNum++;
        }

        String batchTitle;
        String batchNumInfo;
        String batchResultInfo;

        int batchClothSize = batchClothIdList.size();
        // Equal sizes mean every waiting cloth got a number. Otherwise the dialog says only the
        // first batchClothSize clothes are covered. get(0) here needs waitDingMaList to hold at
        // least one cloth.
        if (batchClothSize == waitDingMaList.size()) {
            batchTitle = "订单将使用以下水洗唛条码";

            batchNumInfo = batchWashNumList.get(0) + "-" + batchWashNumList.get(batchWashNumList.size() - 1) + "(" + batchWashNumList.size() + "条)";
            batchResultInfo = "订单里共" + batchClothSize + "件未扫码衣物：对应" + batchWashNumList.size() + "件";

        } else {
            batchTitle = "根据您的第一条水洗唛，系统识别到以下水洗唛对应订单里的衣物";

            if (batchClothSize == 1) {
                batchNumInfo = batchWashNumList.get(0) + "(" + batchClothSize + "条)";
            } else {
                batchNumInfo = batchWashNumList.get(0) + "-" + batchWashNumList.get(batchClothSize - 1) + "(" + batchClothSize + "条)";
            }

            batchResultInfo = "订单里共" + waitDingMaList.size() + "件未扫码衣物：对应前" + batchClothSize + "件";
        }

       if (batchWashResultDialog == null) {
           batchWashResultDialog = new BatchWashResultDialog(OrderDeterMineActivity.this,R.style.myDialogTheme);
       }

       // The dialog is reused, so the listener is replaced on each call and always submits the
       // lists built in this call.
       batchWashResultDialog.setOnBatchResultClickListener(() -> {
           String[] batchClothIdArray = batchClothIdList.toArray(new String[batchClothIdList.size()]);
           String[] batchWashNumArray = batchWashNumList.toArray(new String[batchWashNumList.size()]);

           // Produces comma-separated values without brackets or spaces. Example: [a1, b2] becomes
           // "a1,b2", and the number list is in the same order as the ids.
           String clothIdsString = Arrays.toString(batchClothIdArray).replace("[","").replace("]","").replace(" ","");
           String batchWashNumString = Arrays.toString(batchWashNumArray).replace("[","").replace("]","").replace(" ","");

           updateWashingMark(clothIdsString,batchWashNumString);
       });

       batchWashResultDialog.show();
       batchWashResultDialog.setBatchResultInfo(batchTitle,batchNumInfo,batchResultInfo);
    }

    /**
     * 订单详情——分配水洗唛
     */
    private void gotoOrderDeterWashMark(int position) {

        Class codeclass = ScanCodeActivity.class;
        String device_model = Build.MODEL;
        // The scan screen is chosen by an exact, case-sensitive match on Build.MODEL. Every other
        // device uses ScanCodeActivity.
        if (device_model.equals("SQ51")) {
            codeclass = SQ51Activity.class;
        } else if (device_model.equals("P2lite")) {
            codeclass = SumMiActivity.class;
        }

        Intent intent = new Intent(OrderDeterMineActivity.this, codeclass);
        intent.putExtra("title","分配水洗唛");
        intent.putExtra("position",position);
        // Request code 1 and the position extra identify which cloth the scanned mark belongs to
        // when the result comes back.
        startActivityForResult(intent,1);
    }


    private void getBatchWashingMark(ClothesBean clothesBean,int position){
        String clothesIdsString;
        // position -1 means batch mode: every cloth in waitDingMaList is queried. Any other value
        // queries only clothesBean.
        if (position != -1) {
            //单个打印,传 直接clothesId
            clothesIdsString = clothesBean.getId().get$oid();
        } else {
            //批量,循环取出所有，用做服务器查询
            List<String> clothesIdsList = new ArrayList<>();

            for (ClothesBean clothesBeanTemp : waitDingMaList) {
                clothesIdsList.add(clothesBeanTemp.getId().get$oid());
            }

            // Unlike the batch update string, spaces are kept here. Example: [a1, b2] becomes "a1,
            // b2".
            clothesIdsString = clothesIdsList.toString().replace("[","").replace("]","");
        }

        OkGo.<LzyResponse<WashingMarkBean>>post(Urls.URL_batchWashingMark)
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .params("orderId",orderId)
                .params("clothesIds", clothesIdsString)
                .tag(this)
                .execute(new JsonCallback<LzyResponse<WashingMarkBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<WashingMarkBean>> response) {
                        try {
                            WashingMarkBean washingMarkBean = response.body().getData();
                            List<WashingMarkBean.WashingMark> washingMarkList = washingMarkBean.getWashingMarks();
                            // Cleared first so marks from an earlier request are not printed for
                            // this one.
                            washingMarkMap.clear();
                            for (WashingMarkBean.WashingMark washingMark : washingMarkList) {
                                washingMarkMap.put(washingMark.getClothesId().get$oid(),washingMark.getWashingMark());
                            }

                            // Printing chooses the single path whenever clothesBean is non-null,
                            // whatever the position. Batch callers must pass null to print all
                            // marked clothes.
                            printerWashingMark(clothesBean,position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<WashingMarkBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error,
                                "获取水洗唛码失败，请重试！",
                                httpErrorException.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // Confirming this error closes the whole page; cancel only
                                        // closes the dialog.
                                        finish();

                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    private void printerWashingMark(ClothesBean printClothesBean,int position) {
        try {
            if (printClothesBean != null) {
                printClothesBean(printClothesBean, position);
            } else {
                // Batch printing walks the full order list, not waitDingMaList. Only clothes that
                // got a non-empty mark in washingMarkMap are printed, using their index in the
                // sorted list as the label position.
                for (int i = 0; i < ordersBean.getClothes().size(); i++) {
                    ClothesBean clothesBeanTemp = ordersBean.getClothes().get(i);
                    String washingMarkString = washingMarkMap.get(clothesBeanTemp.getId().get$oid());
                    if (!TextUtils.isEmpty(washingMarkString)) {
                        printClothesBean(clothesBeanTemp, i);
                    }
                }
            }

            // Reloads the order after printing, so the list shows the newly assigned marks. An
            // exception above skips the reload.
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void printClothesBean(ClothesBean clothesBean, int position) {
        try {
            StringBuilder stringBuilderPrint1 = new StringBuilder();
            stringBuilderPrint1.append("顾客：");
            stringBuilderPrint1.append(TextUtils.isEmpty(ordersBean.getContact()) ? "-" : ordersBean.getContact());
            stringBuilderPrint1.append("/ ");
            stringBuilderPrint1.append(TextUtils.isEmpty(ordersBean.getPhone()) ? "-" : ordersBean.getPhone());
            stringBuilderPrint1.append("  收期：");
            stringBuilderPrint1.append(ordersBean.getCReceivedTime() != null ? ToolsUtils.getDataYMD(ordersBean.getCReceivedTime().get$date()) : "-");
            stringBuilderPrint1.append("/ ");
            stringBuilderPrint1.append(ordersBean.isUrgent() ? "加急" : "-");

            StringBuilder stringBuilderPrint2 = new StringBuilder();
            stringBuilderPrint2.append("单品：");
            stringBuilderPrint2.append(clothesBean.getName());

            stringBuilderPrint2.append("/ " + ordersBean.getOrderNo());
            stringBuilderPrint2.append("（");
            // The label shows a 1-based index out of the order's total. Example: position 2 in a
            // 5-cloth order prints "（3/5件）".
            stringBuilderPrint2.append(position + 1);
            stringBuilderPrint2.append("/");
            stringBuilderPrint2.append(ordersBean.getClothes().size());
            stringBuilderPrint2.append("件）");
            stringBuilderPrint2.append(" ");
            stringBuilderPrint2.append((clothesBean.getColor() == null ? " -" : clothesBean.getColor()));


            StringBuilder stringBuilderPrint3 = new StringBuilder();
            stringBuilderPrint3.append("瑕疵：");
            stringBuilderPrint3.append((clothesBean.getFlaw() == null ? "-" : clothesBean.getFlaw().toString().replace("[", "").replace("]", "")));
            stringBuilderPrint3.append("  注：");
            stringBuilderPrint3.append(TextUtils.isEmpty(clothesBean.getNote()) ? "-" : clothesBean.getNote());

            String stringPrint4 = "";
            // The address line is only filled for deliverType 1; otherwise an empty fourth line is
            // passed.
            if (ordersBean.getDeliverType() == 1) {
                stringPrint4 = "地址：" + (TextUtils.isEmpty(ordersBean.getAddress()) ? "-" : ordersBean.getAddress());
            }

            String shopName = ordersBean.getShopName();
            // Shop names of 9 or more characters are swapped for the original short name, but only
            // when one exists.
            if (shopName.length() >= 9 && !TextUtils.isEmpty(ordersBean.getOriginalShortName())) {
                shopName = ordersBean.getOriginalShortName();
            }

            btnPrintXml(getApplicationContext(), String.valueOf(washingMarkMap.get(clothesBean.getId().get$oid())), shopName
                    , stringBuilderPrint1.toString()
                    , stringBuilderPrint2.toString()
                    , stringBuilderPrint3.toString()
                    , stringPrint4);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * http请求
     * 获取订单详情
     */
    private void loadOrderDetails() {
        PostRequest<LzyResponse<OrdersBean>> request;

        if (queryUrl == 0) {
            // queryUrl 0 selects getOrderById; any other value, including the default 1, selects
            // getOrderDetailsById.
            request = OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderById").tag(this);
        } else {
            request = OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderDetailsById").tag(this);
        }

        request.params("type", queryType);
        request.params("orderId", orderId)
                .params("orderNo", orderNo)
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        ordersBean = response.body().getData();

                        usedClothesPay = ordersBean.getUsedClothesPay();
                        // orderId is replaced with the server's id, so later requests such as
                        // getBatchWashingMark use it even when the page was opened by orderNo
                        // alone.
                        orderId =  ordersBean.get_id().get$oid();

                        invalidateOptionsMenu();

                        // 衣物排序
                        List<ClothesBean> clothes = ordersBean.getClothes();
                        // Orders clothes by ascending status. Collections.sort is stable, so
                        // clothes with equal status keep the server's order.
                        Collections.sort(clothes, new Comparator<ClothesBean>() {
                            @Override
                            public int compare(ClothesBean o1, ClothesBean o2) {
                                if (o2.getStatus() > o1.getStatus()) {
                                    return -1;
                                } else if (o2.getStatus() < o1.getStatus()) {
                                    return 1;
                                }

                                return 0;
                            }
                        });

                        // Moves the cloth whose washing mark equals the scanned washMark to the
                        // top. If none matches, key stays 0 and the first cloth is re-inserted at
                        // index 0, so the order is unchanged. A list of one cloth is skipped
                        // because it is already on top.
                        if (washMark != null && washMark.length() > 0 ) {
                            if (clothes != null && clothes.size() > 1) {
                                int key = 0;
                                for ( int i = 0; i < clothes.size(); i ++ ) {
                                    final ClothesBean clothesBean = clothes.get(i);
                                    if ( washMark.equals(clothesBean.getWashingMark()) ) {
                                        key = i;
                                        break;
                                    }
                                }
                                ClothesBean rClothesBean = clothes.remove(key);
                                clothes.add(0,rClothesBean);
                            }
                        }


                        // Reset on every load, so the flag only reflects the latest response: true
                        // when any cloth has status 30.
                        factory30Flag = false;
                        if (clothes != null && clothes.size() > 0) {
                            for (int i = 0; i < clothes.size(); i++) {
                                ClothesBean clothesBean = clothes.get(i);
                                if (clothesBean.getStatus() == 30) {
                                    factory30Flag = true;
                                    break;
                                }
                            }
                        }

                        updateUi();

                        // The footer container is hidden only when all four of its rows are GONE
                        // after updateUi().
                        if(foot_rl_activity.getVisibility() == View.GONE && foot_rl_card.getVisibility() == View.GONE &&foot_ll_coupon.getVisibility() == View.GONE &&foot_rl_discount.getVisibility() == View.GONE){
                            foot_ll.setVisibility(View.GONE);
                        }

                        // The member is resolved once per activity, because the lookup is skipped
                        // while memberBean is non-null. A local miss loads user data remotely, and
                        // a negative local balance triggers a balance query. On those two paths
                        // the adapter is not attached here.
                        if (memberBean == null && ordersBean.getUserId() != null) {
                            // 查询本地有没有此Uid;
                            memberBean = GApp.memberDbHelper.getMemberByUserId(ordersBean.getUserId().get$oid());
                            if (memberBean == null) {
                                if (ordersBean.getUserId() != null) {
                                    loadUserData(ordersBean.getUserId().get$oid(), 0);
                                } else {
                                    mListView.setAdapter(commonAdapter);
                                }
                            }else {
                                if (memberBean.getBalance() < 0) {
                                    findUserBalance(ordersBean.getUserId().get$oid());
                                }else {
                                    showMemberInfo();
                                }
                            }
                        }else {
                            mListView.setAdapter(commonAdapter);
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error,
                                "订单详情获取失败",
                                httpErrorException.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both onSuccess and onError, so the spinner started in
                        // initData always stops.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Rebuilds every part of the order detail screen from ordersBean, so ordersBean must be set
     * before this runs. ordersBean.getClothes() must not be null, because the for-each loops below
     * would throw on null. An empty list is fine: no rows are drawn and every clothes-based button
     * stays hidden or disabled. Views are only ever switched to visible or hidden from the order's
     * current state, so calling this again after a refresh redraws the screen from the new data.
     */
    private void updateUi() {
        ShopBean shopBeanTemp = AppUtils.getShopBean(this);
        if (ordersBean.getOrderMark() == 1) {
            rl_hint.setVisibility(View.GONE);
        } else {
            rl_hint.setVisibility(View.VISIBLE);
        }
        // The top block and the QR layout are hidden for statuses 1, 2, 14 and 21.
        if (ordersBean.getStatus() != 21 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 2 && ordersBean.getStatus() != 14) {
            ll_top.setVisibility(View.VISIBLE);
            showWxQrLayout.setVisibility(View.VISIBLE);
            // Without the QR feature, a warning is shown in the image's place and the hint turns
            // red. When it is on but not yet bound, the hint turns red too.
            if (ordersBean.getIsShowWxQr()) {
                qrcodeImage.setVisibility(View.VISIBLE);
                String wxQr = ordersBean.getWxQr();
                // An empty QR address skips loading, so the image keeps whatever it already had.
                if(!TextUtils.isEmpty(wxQr)){
                    Picasso.with(getApplicationContext()).load(wxQr).tag(ordersBean.getWxQr()).error(getResources().getDrawable(R.mipmap.warning)).into(qrcodeImage);}
                if (ordersBean.getWxMsgHasBinded()) {
                    tv_qr_code_hint.setText("扫码查订单");
                } else {
                    whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
                    tv_qr_code_hint.setText("扫码绑消息通");
                    tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
                tv_qr_code_hint.setText("非包年无短信");
                tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
                qrcodeImage.setBackground(getResources().getDrawable(R.mipmap.warning));
            }
        } else {
            ll_top.setVisibility(View.GONE);
            showWxQrLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(ordersBean.getFreeDesc())){
            footMiandanLayout.setVisibility(View.VISIBLE);
            footMaindanText.setText(ordersBean.getFreeDesc());
        }

        if(ordersBean.getOverTime()>0){
           String overTimeString = "(洗好于"+ordersBean.getOverTime()+"天前)";
           // Overdue days are shown three ways. Under 30 the text is plain. From 30 to 60
           // inclusive only the number is red. Over 60 the whole text is red.
           if(ordersBean.getOverTime()<30){
               foot_tv_overTime.setText(overTimeString);
           }else if(ordersBean.getOverTime()>=30&&ordersBean.getOverTime()<=60){
               SpannableString sStr = new SpannableString(overTimeString);
               // The text is "(洗好于" + n + "天前)". The span starts at index 4, just after the
               // 4-character prefix, and ends 3 characters before the end, which leaves out the
               // "天前)" suffix. So only the number is colored. For example, n = 45 gives a
               // 9-character string and a span from 4 to 6, which covers "45".
               sStr.setSpan(new ForegroundColorSpan(Color.RED), 4, overTimeString.length()-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               foot_tv_overTime.setText(sStr);
           }else{
               // Once the text color is set to red here, nothing else in this method resets it.
               foot_tv_overTime.setText(overTimeString);
               foot_tv_overTime.setTextColor(getResources().getColor(R.color.red));
           }
        }
        // The send-notice button is shown only for deliverType 2 when overdue tips are on.
        if (ordersBean.getDeliverType()==2) {
            if(ordersBean.getOverTimeOrderTips()==0){
                btn_send_notice.setVisibility(View.GONE);
            }else{
                btn_send_notice.setVisibility(View.VISIBLE);
            }
        }else{
            btn_send_notice.setVisibility(View.GONE);
        }
        // The universal setting runs after the deliverType check above. Values 1 and 2 always hide
        // the notice button, whatever that check decided.
        int universal =(Integer) SPUtils.get(this, "isUniversal", 0);
        if(universal==1||universal==2){
            btn_send_notice.setVisibility(View.GONE);
        }
        long onAccountFee = ordersBean.getOnAccountFee();
        int payType = ordersBean.getPayType();
        int payFlag = ordersBean.getPayFlag();

        // The arrears reminder shows only for a positive on-account fee on an order that is not at
        // payFlag 1.
        if (onAccountFee > 0 && payFlag != 1) {
            zy_ll.setVisibility(View.VISIBLE);
            try {
                gz_tv_money.setText("提醒：订单有欠款，挂账金额：-￥" + AmountUtils.changeF2Y(onAccountFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            zy_ll.setVisibility(View.GONE);
        }

        boolean isPayOrder = OrderUtils.isPayOrder(payFlag, onAccountFee);
        int subCashType = ordersBean.getSubCashType();

        setHideTab();
        foot_tvcanvassWay.setVisibility(View.GONE);
        foot_tv_canvassWay.setVisibility(View.GONE);
        String deliver = OrderType.getDeliverType(ordersBean.getDeliverType());

        // At status 2 with pickupWay 1, the pickup-method rows replace the delivery-type row and
        // the address gets the pickup label. Other states show the delivery type unless it maps to
        // "其它".
        if(ordersBean.getStatus() == 2&&ordersBean.getPickupWay()==1){
            foot_tvcanvassWay.setVisibility(View.VISIBLE);
            foot_tv_canvassWay.setVisibility(View.VISIBLE);
            foot_tv6.setVisibility(View.GONE);
            foot_tv_6.setVisibility(View.GONE);
            foot_tvcanvassWay.setText("揽收方式：");
            foot_tv_canvassWay.setText("京东物流取件");
        }else {
            if (deliver.equals("其它")) {
                foot_tv6.setVisibility(View.GONE);
                foot_tv_6.setVisibility(View.GONE);
            } else {
                foot_tv6.setVisibility(View.VISIBLE);
                foot_tv_6.setVisibility(View.VISIBLE);
                if(ordersBean.getPickupWay()==1){//京东物流揽件标识
                    foot_tvcanvassWay.setVisibility(View.VISIBLE);
                    foot_tv_canvassWay.setVisibility(View.VISIBLE);
                    foot_tvcanvassWay.setText("揽收方式：");
                    foot_tv_canvassWay.setText("京东物流取件");
                }
                foot_tv_6.setText(deliver);
            }
        }


        foot_tv4.setVisibility(View.VISIBLE);
        foot_tv_4.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(ordersBean.getAddress())) {
            foot_tv4.setVisibility(View.GONE);
            foot_tv_4.setVisibility(View.GONE);
        } else {
            if(ordersBean.getStatus() == 2&&ordersBean.getPickupWay()==1){
                foot_tv4.setText("揽收地址：");
                foot_tv_4.setText(ordersBean.getAddress());
            }else{
                foot_tv4.setText("上门地址：");
                foot_tv_4.setText(ordersBean.getAddress());
            }

        }


        // Pickup-point orders hide the address unless pathFlag is 6. This runs after the address
        // block, so it overrides it.
        if(ordersBean.isPointOrder())
            if (ordersBean.getPathFlag() != 6) {
                foot_tv4.setVisibility(View.GONE);
                foot_tv_4.setVisibility(View.GONE);
            }

        // 订单来源
        if (ordersBean.getPathFlag() > 0) {
            foot_tv17_key.setVisibility(View.VISIBLE);
            foot_tv17_value.setVisibility(View.VISIBLE);
            foot_tv17_value.setText(OrderUtils.getOrderSource(ordersBean.getPathFlag(), ordersBean.getPointName()));
            // Path flags 3, 4 and 7 also show the third-party product name and amount, each only
            // when present. If the amount cannot be formatted, its raw value is shown.
            if (ordersBean.getPathFlag() == 3
                    || ordersBean.getPathFlag() == 4
                    || ordersBean.getPathFlag() == 7) {
                if (!TextUtils.isEmpty(ordersBean.getThird_product_name())) {
                    foot_tv18_key.setVisibility(View.VISIBLE);
                    foot_tv18_value.setVisibility(View.VISIBLE);
                    foot_tv18_value.setText(ordersBean.getThird_product_name());
                }
                if (ordersBean.getThird_product_real_amount() != null) {
                    foot_tv19_key.setVisibility(View.VISIBLE);
                    foot_tv19_value.setVisibility(View.VISIBLE);
                    try {
                        foot_tv19_value.setText(AmountUtils.changeF2YAndZero(ordersBean.getThird_product_real_amount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        foot_tv19_value.setText("" + ordersBean.getThird_product_real_amount());
                    }
                }
            }
        }

        if (ordersBean.getSendInfo() != null) {
            sendInfoLayout.setVisibility(View.VISIBLE);
            // Each send-info line is hidden when its value is empty. The copy button appears only
            // together with an address.
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getSendAddress())) {
                copyText.setVisibility(View.VISIBLE);
                sendAddressText.setText("送件地址：" + ordersBean.getSendInfo().getSendAddress());
            }else {
                sendAddressText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getDesc())) {
                sendDescText.setText("送件信息：" + ordersBean.getSendInfo().getDesc());
            }else {
                sendDescText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getTime_str())) {
                sendTimeText.setText("送件时间：" + ordersBean.getSendInfo().getTime_str());
            }else {
                sendTimeText.setVisibility(View.GONE);
            }
        }else {
            sendInfoLayout.setVisibility(View.GONE);
        }


        rl_wlgz.setVisibility(View.GONE);
        // Parsing the time range can throw. The catch keeps that from stopping the rest of the
        // screen from being drawn. Any setup already done at that point, including a visible
        // rl_wlgz, is kept.
        try {
            // The courier pickup block is shown only while the order status is below 3. A
            // deliverType of 4 shows the courier delivery variant instead.
            if(ordersBean.getPickupWay()==1&&ordersBean.getStatus()<3){
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("已下单京东物流");
                // Fewer than two entries in the range, or a null range, skips the hint. The title
                // and the visible block are kept.
                String[] pickupTimeRange = ordersBean.getPickupTimeRange();
                if(pickupTimeRange!=null&&pickupTimeRange.length>1){
                    String startTime = pickupTimeRange[0];
                    String endTime = pickupTimeRange[1];
                    // Each bound must be longer than 15 characters so that substring(11, 16) stays
                    // in range. That slice is characters 11 to 15. For a value laid out as
                    // yyyy-MM-dd HH:mm:ss, it is the HH:mm part. Bounds that are shorter or empty
                    // leave the hint text unchanged.
                    if(!TextUtils.isEmpty(startTime)&&startTime.length()>15&&!TextUtils.isEmpty(endTime)&&endTime.length()>15){
                        startTime = startTime.substring(11, 16);
                        endTime = endTime.substring(11, 16);
                        tv_wlgzHint.setText("物流人员会在"+ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(pickupTimeRange[0]))+" "+startTime+"-"+endTime+"取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                    }
                }
            }else if(ordersBean.getDeliverType()==4){
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("京东物流送件");
                String[] sendExpressTimeRange = ordersBean.getSendExpressTimeRange();
                if(sendExpressTimeRange!=null&&sendExpressTimeRange.length>1){
                    String startTime = sendExpressTimeRange[0];
                    String endTime = sendExpressTimeRange[1];
                    if(!TextUtils.isEmpty(startTime)&&startTime.length()>15&&!TextUtils.isEmpty(endTime)&&endTime.length()>15){
                        startTime = startTime.substring(11, 16);
                        endTime = endTime.substring(11, 16);
                        tv_wlgzHint.setText("物流人员会在"+ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(sendExpressTimeRange[0]))+" "+startTime+"-"+endTime+"取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                    }
                }
            }else {
                rl_wlgz.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_wlgz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        startLogisticsTrackingActivity();
            }
        });

        // 支付方式
        String isImmediatelyPay = OrderType.getIsImmediatelyPay(ordersBean.getSettlingMethod());
        if (isImmediatelyPay.equals("其它")) {
            foot_tv7.setVisibility(View.GONE);
            foot_tv_7.setVisibility(View.GONE);
        } else {
            foot_tv7.setVisibility(View.VISIBLE);
            foot_tv_7.setVisibility(View.VISIBLE);
            foot_tv_7.setText(isImmediatelyPay);
        }
        foot_tv8.setVisibility(View.GONE);
        foot_tv_8.setVisibility(View.GONE);
        foot_tv9.setVisibility(View.GONE);
        foot_tv_9.setVisibility(View.GONE);
        foot_tv_10.setVisibility(View.GONE);
        foot_tv10.setVisibility(View.GONE);

        mClothes = ordersBean.getClothes();

        // Reset here because it is recomputed only inside the status check below. A value left
        // over from an earlier refresh would otherwise decide which bottom buttons are shown.
        partOfThe = false;
        // 订单备注
        String billingNote = ordersBean.getBillingNote();
        if (billingNote != null && billingNote.length() > 0) {
            foot_tv11.setVisibility(View.VISIBLE);
            foot_tv_11.setVisibility(View.VISIBLE);
            foot_tv_11.setText(billingNote);
        } else {
            foot_tv11.setVisibility(View.GONE);
            foot_tv_11.setVisibility(View.GONE);
        }
        // 跟单备注
        String orderNote = ordersBean.getOrderNote();
        if (orderNote != null && orderNote.length() > 0) {
            foot_tv12.setVisibility(View.VISIBLE);
            foot_tv_12.setVisibility(View.VISIBLE);
            foot_tv_12.setText(orderNote);
        } else {
            foot_tv12.setVisibility(View.GONE);
            foot_tv_12.setVisibility(View.GONE);
        }
        // 收件备注
        String gatherNote = ordersBean.getGatherNote();
        if (gatherNote != null && gatherNote.length() > 0) {
            foot_tv13.setVisibility(View.VISIBLE);
            foot_tv_13.setVisibility(View.VISIBLE);
            foot_tv_13.setText(gatherNote);
        } else {
            foot_tv13.setVisibility(View.GONE);
            foot_tv_13.setVisibility(View.GONE);
        }
        // Both collections are cleared before rebuilding. Otherwise a refresh would keep entries
        // from the earlier data.
        waitDingMaList.clear();
        childWashMap.clear();
        for (ClothesBean clothesBean : mClothes) {
            if (clothesBean.getStatus() == 3) {
                waitDingMaList.add(clothesBean);
            }
            if (clothesBean.getPid() != null) {
                // Maps a parent id to a child's name. When a parent has several children, the last
                // child in list order overwrites the others.
                childWashMap.put(clothesBean.getPid().get$oid(), clothesBean.getName());
            }
        }
        // Batch coding needs at least two items waiting at status 3, and is not offered for order
        // status 21. The scanning preference hides it. For a pickup-point order with pointStatus 1
        // it is shown but disabled.
        if (waitDingMaList.size() >= 2 && ordersBean.getStatus() != 21) {
            if ((Boolean) SPUtils.get(OrderDeterMineActivity.this, "scanningMethod", false)) {
                btnBatchDingMa.setVisibility(View.GONE);
            } else {
                btnBatchDingMa.setVisibility(View.VISIBLE);
                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1){
                    btnBatchDingMa.setEnabled(false);
                    btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                }else {
                    btnBatchDingMa.setEnabled(true);
                    btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                }

            }
        } else {
            btnBatchDingMa.setVisibility(View.GONE);
        }

        // Counts items that are either children or have at least one dry-clean price entry.
        // Comparing this count with mClothes.size() is the test for "every item has a wash plan".
        // It decides whether the order price, the payment breakdown and the money row are shown.
        // Moving items later does not change the count.
        int counts = 0;
        for (int i = 0; i < mClothes.size(); i++) {
            ClothesBean bean = mClothes.get(i);
            // A child counts as planned even when its own dry-clean list is empty.
            List<DryCleanPriceBean> dryClean1 = bean.getDryClean();
            if (bean.getPid() != null) {
                counts++;
            } else if (dryClean1 != null && dryClean1.size() > 0) {
                counts++;
            }
        }

        // 子衣物移到其父衣物之后
        for (int i = 0; i < mClothes.size(); i++) {

            ClothesBean bean = mClothes.get(i);
            if (bean.getPid() != null) {
                for (int j = 0; j < mClothes.size(); j++) {
                    // Both ids are read with get$oid(), so every parent and child taking part here
                    // must carry an id.
                    if (bean.getPid().get$oid().equals(mClothes.get(j).getId().get$oid())) {
                        if (i > j) {
                            if (j + 1 == i) {
                                break;
                            }
                            mClothes.remove(i);
                            mClothes.add(j + 1, bean);
                            break;
                        } else if (i < j) {
                            mClothes.add(j + 1, bean);
                            mClothes.remove(i);
                            --i;
                        }
                        break;
                    }
                }
            }
        }
        // 支付时间
        foot_tv18.setVisibility(View.GONE);
        foot_tv_18.setVisibility(View.GONE);
        CreateTimeBean payTime = ordersBean.getPayTime();
        if (payTime != null) {
            foot_tv18.setVisibility(View.VISIBLE);
            foot_tv_18.setVisibility(View.VISIBLE);
            foot_tv_18.setText(ToolsUtils.getData(payTime.get$date()));
        }

        if (mClothes != null && mClothes.size() > 0) {
            List<Long> receiverTimes = new ArrayList<>();
            List<Long> finiishTimes = new ArrayList<>();
            for (ClothesBean clothe : mClothes) {
                CreateTimeBean receiveClothesTime = clothe.getReceiveClothesTime();
                // Timestamps of 0 are skipped. The earliest item receive time wins; without one,
                // the earliest finish time is used; without that, the order's own receive time. If
                // the order's time is present but 0, the row stays hidden from the earlier reset.
                if (receiveClothesTime != null && receiveClothesTime.get$date() != 0) {
                    receiverTimes.add(receiveClothesTime.get$date());
                }

                CreateTimeBean finishTime = clothe.getFinishTime();
                if (finishTime != null && finishTime.get$date() != 0) {
                    finiishTimes.add(finishTime.get$date());
                }
            }
            if (receiverTimes.size() > 0) {
                Collections.sort(receiverTimes);
                foot_tv9.setVisibility(View.VISIBLE);
                foot_tv_9.setVisibility(View.VISIBLE);
                foot_tv_9.setText(ToolsUtils.getData(receiverTimes.get(0)));
            } else if (finiishTimes.size() > 0) {
                Collections.sort(finiishTimes);
                foot_tv9.setVisibility(View.VISIBLE);
                foot_tv_9.setVisibility(View.VISIBLE);
                foot_tv_9.setText(ToolsUtils.getData(finiishTimes.get(0)));
            } else {
                CreateTimeBean receiveClothesTime = ordersBean.getReceiveClothesTime();
                if (receiveClothesTime != null) {
                    long receiveDate = receiveClothesTime.get$date();
                    if (receiveDate != 0) {
                        foot_tv9.setVisibility(View.VISIBLE);
                        foot_tv_9.setVisibility(View.VISIBLE);
                        foot_tv_9.setText(ToolsUtils.getData(receiveDate));
                    }
                } else {
                    foot_tv9.setVisibility(View.GONE);
                    foot_tv_9.setVisibility(View.GONE);
                }
            }
        }

        // 判断订单状态改变时，改变订单详情处理按钮
        if (!isPayOrder && ordersBean.getStatus() != 2 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 14) {
            if (ordersBean.getStatus() >= 4) {
                partOfThe = true;
            } else if (ordersBean.getStatus() == 3) {
                partOfThe = true;
                if (mClothes != null) {
                    for (ClothesBean bean : mClothes) {
                        List<DryCleanPriceBean> dryClean = bean.getDryClean();
                        if (dryClean == null || dryClean.size() == 0) {
                            partOfThe = false;
                            break;
                        }
                    }
                }
            }
        }

        OkLogger.i(counts + "-partOfThe-->" + partOfThe);
        if (partOfThe) {
            ll_pay.setVisibility(View.VISIBLE);
            // The sign-all button is set up disabled and gray, with its listener already attached.
            // Later branches either enable it with other text and a new listener or leave it off.
            // Statuses 16 and 3 hide it.
            tv_tab_sign_1.setText("全部签收");
            tv_tab_sign_1.setVisibility(View.GONE);
            if (ordersBean.getStatus() == 16 || ordersBean.getStatus() == 3) {
                tv_tab_sign_1.setVisibility(View.GONE);
            } else {
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(false);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                tv_tab_sign_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintSign();
                        zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    }
                });
            }

            tv_tab_truepaybalance_1.setEnabled(true);
            tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
            tv_tab_truepaybalance_1.setText("立即结算");
            // Status 24 uses the re-order button layout (the else branch). Every other status here
            // uses the settle and partial-sign layout.
            if (ordersBean.getStatus() != 24) {
                boolean isOnlySgin = false;
                // Partial signing is possible as soon as any item is at status 4, 10 or 11. An
                // empty clothes list always turns it off.
                for (ClothesBean clothesBean : ordersBean.getClothes()) {
                    if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 || clothesBean.getStatus() == 11) {
                        isOnlySgin = true;
                        break;
                    }
                }
                if (ordersBean.getClothes().size() == 0) {
                    isOnlySgin = false;
                }
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                // For settling method 2, the decision comes only from whether any item has payFlag
                // 1. The loop sets it true at the first paid item, and sets it false only after
                // reaching the last index with none found. The button is disabled here and may be
                // enabled again below when that decision is true.
                if (ordersBean.getSettlingMethod() == 2) {
                    for (int i = 0; i < ordersBean.getClothes().size(); i++) {
                        if (ordersBean.getClothes().get(i).getPayFlag() == 1) {
                            isOnlySgin = true;
                            break;
                        } else {
                            if (i == ordersBean.getClothes().size() - 1) {
                                isOnlySgin = false;
                            }
                        }
                    }
                    tv_tab_sign_1.setEnabled(false);
                    isSignForAll = false;
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                }
                List<ClothesBean> guaPaiBeanList = new ArrayList<>();
                if (usedClothesPay == 1) {
                    // With per-item payment, an item at status 4, 10, 11 or 12 is listed for
                    // signing when any one of these holds: settling method is not 2, the item is
                    // paid, or the item is unpaid with a positive on-account fee. Because && binds
                    // tighter than ||, the first clause is (settling 2 and paid).
                    for (int i = 0; i < mClothes.size(); i++) {
                        if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 || mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12)
                                && (ordersBean.getSettlingMethod() == 2 && mClothes.get(i).getPayFlag() == 1
                                || ordersBean.getSettlingMethod() != 2
                                || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                            guaPaiBeanList.add(mClothes.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mClothes.size(); i++) {
                        if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 || mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12) {
                            guaPaiBeanList.add(mClothes.get(i));
                        }
                    }
                }
                // With nothing to sign, the button stays disabled whatever the checks above
                // decided.
                if (guaPaiBeanList.size() == 0) {
                    isOnlySgin = false;
                }
                if (!isOnlySgin) {
                    tv_tab_sign_1.setEnabled(false);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                    tv_tab_sign_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                } else {
                    tv_tab_sign_1.setText("部分签收");
                    tv_tab_sign_1.setEnabled(true);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_sign_1.setTextColor(getResources().getColor(R.color.white));
                    tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFastClick()) {
                                return;
                            }
                            // Sorts by status from high to low, for example 12, 11, 10, 4. The
                            // sort changes guaPaiBeanList itself each time the button is pressed.
                            Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                                @Override
                                public int compare(ClothesBean s1, ClothesBean s2) {
                                    return s2.getStatus() - s1.getStatus();
                                }
                            };
                            Collections.sort(guaPaiBeanList, comparator);
                            if (ordersBean.getClothes() == null) {
                                return;
                            }
                            DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), ordersBean.getClothes().size() + "", guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog, List<ClothesBean> datas) {
                                    dialog.dismiss();
                                    // count is reset to 0 before the first selected item is
                                    // signed. signGuaPaiClothes receives only index 0 of the
                                    // selection.
                                    count = 0;
                                    selectClothesList = datas;
                                    signGuaPaiClothes(selectClothesList.get(0));
                                }

                                @Override
                                public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                                    dialog.dismiss();
                                    selectClothesList = datas;
                                    Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                                    intent.putExtra("isGuaiPai", true);
                                    // Request code 25 goes with the isGuaiPai flag.
                                    // selectClothesList is set before the activity starts so that
                                    // the selection is ready when it returns.
                                    startActivityForResult(intent, 25);
                                }
                            });
                        }
                    });
                }

                if (usedClothesPay == 1) {
                    tv_tab_truepaybalance_1.setText("继续结算");
                }

                // For a pickup-point order with pointStatus 1, both buttons are taken over. Settle
                // becomes "流转到本店" (pontOperate(2)) and sign becomes "拒收此单". This block runs after
                // the partial-sign setup, so its text, state and listeners replace the earlier
                // ones.
                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                    tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                    tv_tab_truepaybalance_1.setEnabled(true);
                    tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_truepaybalance_1.setText("流转到本店");
                    tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pontOperate(2);
                        }
                    });
                    tv_tab_sign_1.setVisibility(View.VISIBLE);
                    tv_tab_sign_1.setEnabled(true);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_sign_1.setText("拒收此单");
                    tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rejecting asks for confirmation first, and orderCancel runs only on
                            // 确定.
                            DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    orderCancel();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            washOutPay();
                        }
                    });
                }
            } else {
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setText("重新开单");
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderReOrder();
                    }
                });
                // The re-order layout also shows ll_cancle. A pickup-point order with pointStatus
                // 5 then hides the re-order button.
                findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.VISIBLE);

                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5){
                    tv_tab_truepaybalance_1.setVisibility(View.GONE);
                }
            }
        } else {
            OkLogger.i("-partOfThe-->2");
            // When partOfThe is false, orderStatusRoute decides the buttons from whether the order
            // is paid.
            orderStatusRoute(isPayOrder);
        }
        // A status of 0, or one not in orderStatusMap, leaves the status row in its earlier state.
        if (ordersBean.getStatus() != 0 && OrderType.orderStatusMap.containsKey(ordersBean.getStatus())) {
            foot_tv14_key.setVisibility(View.VISIBLE);
            foot_tv14_value.setVisibility(View.VISIBLE);
            foot_tv14_value.setText(OrderType.orderStatusMap.get(ordersBean.getStatus()));
        }

        // A pickup-point order with pointStatus 5 hides iv_desc. At status 24 it also overrides
        // the status label set just above.
        if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5){
            findViewById(R.id.iv_desc).setVisibility(View.GONE);
            if (ordersBean.getStatus() == 24){
                foot_tv14_key.setVisibility(View.VISIBLE);
                foot_tv14_value.setVisibility(View.VISIBLE);
                foot_tv14_value.setText("已收衣");
            }
        }



        WorkerBean billingWorker = ordersBean.getBillingWorker();
        if (billingWorker != null) {
            foot_tv15_key.setVisibility(View.VISIBLE);
            foot_tv15_value.setVisibility(View.VISIBLE);
            String workerInfo = billingWorker.getWorkerName();
            if (!TextUtils.isEmpty(billingWorker.getWorkerPhone())) {
                workerInfo += "-" + billingWorker.getWorkerPhone();
            }
            foot_tv15_value.setText(workerInfo);
        }

        WorkerBean settlementWorker = ordersBean.getSettlementWorker();
        // The settlement worker is shown only at status 22.
        if (settlementWorker != null && ordersBean.getStatus() == 22) {
            foot_tv16_key.setVisibility(View.VISIBLE);
            foot_tv16_value.setVisibility(View.VISIBLE);
            String workerInfo = settlementWorker.getWorkerName();
            if (!TextUtils.isEmpty(settlementWorker.getWorkerPhone())) {
                workerInfo += "-" + settlementWorker.getWorkerPhone();
            }
            foot_tv16_value.setText(workerInfo);
        }


        // The adapter is built over mClothes after the reordering. Positions passed to other
        // screens match this order.
        commonAdapter = new CommonAdapter<ClothesBean>(OrderDeterMineActivity.this, mClothes, R.layout.item_orderdetermine) {
            @Override
            public void convertPosition(ViewHolder helper, ClothesBean item, int position) {
                String itemWshMark = item.getWashingMark();
                if (washMark != null && washMark.length() > 0 && washMark.equals(item.getWashingMark())) {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_determine);
                } else {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_kuan_receive);
                }

                // 显示衣物洗衣码
                if (itemWshMark != null && itemWshMark.length() == 9) {
                    helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
                    helper.setText(R.id.tv_washcode1, itemWshMark.substring(0, 5));
                    helper.setText(R.id.tv_washcode2, itemWshMark.substring(5, 6));
                    helper.setText(R.id.tv_washcode3, itemWshMark.substring(6, 9));
                } else {
                    helper.setVisibility(R.id.ll_washcode, View.GONE);
                }
                // Every optional action view starts hidden. The status branches below turn on only
                // the ones that apply to that item.
                helper.setVisibility(R.id.tv_sign, View.GONE);
                helper.setVisibility(R.id.btn_operation, View.GONE);
                helper.setVisibility(R.id.rl_goods_camera,View.GONE);
                helper.setVisibility(R.id.tv_flaw,View.GONE);
                helper.setVisibility(R.id.rl_flaw, View.GONE);

                if (!isShowButton) {
                    helper.setVisibility(R.id.view_line_tab, View.GONE);
                    helper.setVisibility(R.id.rl_other_btn, View.GONE);
                } else {
                    helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                }
                // 颜色
                String color = item.getColor();
                if (TextUtils.isEmpty(color)) {
                    helper.setVisibility(R.id.ll_color, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_color, View.VISIBLE);
                    helper.setText(R.id.tv_color_name, color);
                }

                // 备注描述
                String note = item.getNote();
                if (note != null && note.length() > 0) {
                    helper.setText(R.id.tv_showdescName, note);
                    helper.setVisibility(R.id.ll_showdesc, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_showdesc, View.GONE);
                }

                int compensateType = item.getCompensateType();
                // Compensate types 1 and 3 show the tv_fx marker.
                if (compensateType == 1 || compensateType == 3) {
                    helper.setVisibility(R.id.tv_fx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_fx, View.GONE);
                }

                // 显示衣物名称
                if (item.isCompensated()) {
                    helper.setVisibility(R.id.ll_backwash, View.VISIBLE);

                    long compensateFee = item.getCompensateFee();
                    int compensateCount = item.getCompensateCount();

                    int compensatePayType = item.getCompensatePayType();
                    String compensateCardName;
                    if (compensatePayType == 1) {
                        compensateCardName = "现金";
                    } else {
                        compensateCardName = item.getCompensateCardName();
                    }

                    try {
                        // A positive compensation fee shows an amount. Otherwise the compensation
                        // count is shown. Pay type 1 is labeled as cash, and any other type uses
                        // the card name.
                        if (compensateFee > 0) {
                            helper.setText(R.id.tv_backwash, "赔偿金额：");
                            helper.setText(R.id.tv_backwashName, "¥" + AmountUtils.changeF2Y(compensateFee) + "（" + compensateCardName + "）");
                        } else {
                            helper.setText(R.id.tv_backwash, "赔偿次数：");
                            helper.setText(R.id.tv_backwashName, compensateCount + "次（" + compensateCardName + "）");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SpannableString code = new SpannableString(item.getName() + "(已赔偿)");
                    // Only the "(已赔偿)" suffix is red. The span starts at the end of the name.
                    code.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), item.getName().length(), code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_cname, code);
                } else {
                    helper.setVisibility(R.id.ll_backwash, View.GONE);
                    helper.setText(R.id.tv_cname, item.getName());
                }

                // 急单标识
                if (item.isUrgent() && item.getStatus() < 13){
                    helper.setVisibility(R.id.iv_urgent,View.VISIBLE);
                }else {
                    helper.setVisibility(R.id.iv_urgent,View.GONE);
                }

                helper.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pickup-point orders with pointStatus 1 or 5 are read-only in the rows.
                        // Every row action below returns early for them.
                        if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        Intent intent = new Intent(OrderDeterMineActivity.this, AreaActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("position", position);
                        intent.putExtra("hangerCode", item.getHangerCode());
                        intent.putExtra("hangerType", item.getHangerType());
                        // Request code 10 returns from the area picker with the row position and
                        // the current hanger.
                        startActivityForResult(intent, 10);
                    }
                });
                // 洗衣服务
                String dryCleanName = item.getDryCleanName();
                boolean hasBackFee = item.isHasBackFee();
                long backFee = item.getBackFee();
                if (dryCleanName != null && dryCleanName.length() > 0) {
                    if (hasBackFee && backFee > 0) {
                        try {
                            helper.setText(R.id.tv_dryCleanName, dryCleanName + " [后项付费] ¥" + AmountUtils.changeF2Y(backFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        helper.setText(R.id.tv_dryCleanName,dryCleanName);
                    }
                    helper.setVisibility(R.id.ll_dryClean, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_dryClean, View.GONE);
                }

                RelativeLayout rl_conetnt = (RelativeLayout) helper.getView(R.id.rl_conetnt);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl_conetnt.getLayoutParams();

                View line_bottom2 = (View) helper.getView(R.id.line_bottom2);
                // This check and the one for child rows below both depend on the reordering above.
                // A parent's children must directly follow it, or the joined top and bottom
                // borders will not line up. The checks look only one position ahead.
                if (item.getPid() == null //父衣物
                        && position != mClothes.size() - 1  //不是最后一项
                        && mClothes.get(position + 1).getPid() != null  //与子项相邻
                ) {
                    helper.setVisibility(R.id.iv_bottom, View.VISIBLE);


                    helper.setVisibility(R.id.iv_top, View.GONE);
                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_up_5));
                    line_bottom2.setVisibility(View.VISIBLE);

                } else if (item.getPid() != null) { //子衣物

                    helper.setVisibility(R.id.iv_top, View.VISIBLE);
                    helper.setVisibility(R.id.iv_bottom, View.GONE);
                    line_bottom2.setVisibility(View.GONE);

                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_down_5));
                    // The child row's top margin is set to -0.5dp so that its top edge overlaps
                    // the bottom border of the row above. That row is either the parent or a
                    // sibling, and the overlap stops a double line from showing.
                    rlParams.topMargin = -DisplayUtils.dip2px(OrderDeterMineActivity.this, 0.5f);
                    rl_conetnt.setLayoutParams(rlParams);

                    // A child that is followed by another child keeps both its top and bottom
                    // connectors and gets square corners (bg_white). Only the last child in a
                    // group keeps the rounded bottom.
                    if (position != mClothes.size() - 1 //不是最后一项，且下一项为子项
                            && mClothes.get(position + 1).getPid() != null) {
                        helper.setVisibility(R.id.iv_bottom, View.VISIBLE);
                        line_bottom2.setVisibility(View.VISIBLE);
                        rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white));
                    }
                } else {
                    helper.setVisibility(R.id.iv_bottom, View.GONE);
                    helper.setVisibility(R.id.iv_top, View.GONE);
                    line_bottom2.setVisibility(View.GONE);

                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_5));
                }
                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flaw editing, photos and the more-actions pop are also blocked when
                        // buttons are hidden or the order is at status 24.
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        //衣物瑕疵
                        Intent intent = new Intent(OrderDeterMineActivity.this, TagSelectorActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", item.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("flawList", (Serializable) item.getFlaw());
                        startActivityForResult(intent, 19);
                    }
                });
                helper.setOnClickListener(R.id.rl_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        //拍照
                        if (GApp.clothesImgCapacityFlag){
                            Intent intent = new Intent(OrderDeterMineActivity.this, CameraXReorderActivity.class);
                            intent.putExtra("clothe", ordersBean.getClothes().get(position));
                            intent.putExtra("position", position);
                            intent.putExtra("orderNo", ordersBean.getOrderNo());
                            intent.putExtra("createTime", ordersBean.getCreateTime().get$date());
                            startActivityForResult(intent, 4);
                        }else {
                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "瑕疵拍照功能受限", "前往APP软件版本中查看受限详情", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    startActivity(new Intent(OrderDeterMineActivity.this, AccountVersionActivity.class));
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });

                helper.setOnClickListener(R.id.rl_multiple_choice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        // createOtherCode_Pop must run before the findViewById calls on
                        // mOtherContentView, because that view belongs to the pop built here. The
                        // visibility changes below are applied to it.
                        createOtherCode_Pop(item, position);
                        mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.GONE);
                        mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.GONE);
                        mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.GONE);
                        // Status 10 and 11 items can be hung back. Only status 11 items not hung
                        // on a point (hangerType 2) also get the shelf-change option.
                        if (item.getStatus() == 11 || item.getStatus() == 10) {
                            mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.VISIBLE);
                            if (item.getStatus() == 11 && item.getHangerType() != 2) {
                                mOtherContentView.findViewById(R.id.clothModifyShangJia).setVisibility(View.VISIBLE);
                            }
                        }
                        if (item.getStatus() == 3 || item.getStatus() == 4) {
                            mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.VISIBLE);
                            mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.VISIBLE);
                            TextView clothReWash = (TextView) mOtherContentView.findViewById(R.id.clothReWash);
                            // A rewash is offered only when orderMark is not 0. For status 4, a
                            // reprint is added when both printer switches are on. For status 3,
                            // the rewash entry becomes "扫码" only when both switches are on.
                            if (ordersBean.getOrderMark() == 0) {
                                clothReWash.setVisibility(View.GONE);
                            } else {
                                if (item.getStatus() == 4) {
                                    clothReWash.setVisibility(View.VISIBLE);
                                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false) ) {
                                        mOtherContentView.findViewById(R.id.clothRePrinter).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                        clothReWash.setVisibility(View.VISIBLE);
                                        clothReWash.setText("扫码");
                                    }
                                }
                            }
                        }
                        // The other-code entry is kept only for status 4 parent items.
                        if (item.getStatus() != 4 || item.getPid() != null) {
                            mOtherContentView.findViewById(R.id.tv_other_code).setVisibility(View.GONE);
                        }
                        // Compensation is offered only for parent items that have not been
                        // compensated (type 0) and that are at status 10, 11 or 12.
                        if (item.getCompensateType() == 0 && (item.getStatus() == 10 || item.getStatus() == 11 || item.getStatus() == 12)
                                && item.getPid() == null) {
                            mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.VISIBLE);
                        } else {
                            mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.GONE);
                        }
                        List<FlawImgBwan> autograph = item.getAutograph();
                        if (autograph == null || autograph.size() == 0) {
                            mOtherContentView.findViewById(R.id.tv_signature).setVisibility(View.GONE);
                        }
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // measure(0, 0) uses UNSPECIFIED in both directions, so the pop content
                        // reports its natural size even before it has been laid out. The offsets
                        // below need that size.
                        mOtherContentView.measure(0, 0);
                        // Centers the pop horizontally on the tapped view and places its bottom
                        // edge at the view's top. For example, a view at x = 100 that is 60 wide,
                        // with a pop 200 wide, gives x = 100 + 30 - 100 = 30.
                        otherCodePop.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0] + v.getWidth() / 2 - mOtherContentView.getMeasuredWidth() / 2,
                                location[1] - mOtherContentView.getMeasuredHeight());
                        final WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Dims the activity window to 0.7 while the pop is open. The dismiss
                        // listener below sets it back to 1.0, so any other way of closing the pop
                        // must also go through dismiss.
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);
                        otherCodePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1.0f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    }
                });

                String hangerCode = item.getHangerCode();

                int hangerType = item.getHangerType();
                int payFlag = item.getPayFlag();
                Long onAccountFee = item.getOnAccountFee();

                // 未结算显示
                if (ordersBean.getUsedClothesPay() == 1) {
                    helper.setVisibility(R.id.tv_payflag, View.VISIBLE);
                    // Per-item payment counts as settled for payFlag 1 or 2, or for 4 when the
                    // item has a positive on-account fee. A null fee counts as unsettled.
                    if (payFlag == 1 || payFlag == 2 || (payFlag == 4 && onAccountFee != null && onAccountFee > 0)) {
                        helper.setText(R.id.tv_payflag, "已结算");
                        helper.setTextColor(R.id.tv_payflag, Color.parseColor("#9C9C9C"));
                    } else {
                        helper.setText(R.id.tv_payflag, "未结算");
                        helper.setTextColor(R.id.tv_payflag, Color.parseColor("#FF0000"));
                    }
                } else {
                    helper.setVisibility(R.id.tv_payflag, View.GONE);
                }
                // A formatting failure in changeF2Y is caught here, so the discount row keeps
                // whatever state it already had.
                try {
                    if (payFlag == 1 || payFlag == 4) {
                        if (usedClothesPay == 1) {
                            // The comparison total includes the back-fee only when the item's
                            // service has one. For example, original 3000 plus back-fee 500
                            // against realPrice 3200 gives 3500 > 3200, so the discounted price is
                            // shown.
                            long total = item.getOriginalPrice();
                            if (dryCleanName != null && dryCleanName.length() > 0 && hasBackFee && backFee > 0) {
                                try {
                                    total = item.getOriginalPrice() + item.getBackFee();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (total > item.getRealPrice()) {
                                helper.setText(R.id.tv_realprice, "优惠后:¥" + AmountUtils.changeF2Y(item.getRealPrice()));
                                helper.setVisibility(R.id.ll_youhui, View.VISIBLE);
                            } else {
                                helper.setVisibility(R.id.ll_youhui, View.GONE);
                            }
                        } else {
                            helper.setVisibility(R.id.ll_youhui, View.GONE);
                        }
                    } else {
                        helper.setVisibility(R.id.ll_youhui, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(hangerCode)) {
                    helper.setVisibility(R.id.tv_hanger, View.VISIBLE);
                    switch (hangerType) {
                        case 1:
                            helper.setText(R.id.tv_hanger, "贴牌: " + hangerCode);
                            break;
                        case 2:
                            helper.setText(R.id.tv_hanger, "挂点: " + hangerCode);
                            break;
                        case 4:
                            helper.setText(R.id.tv_hanger, "挂牌: " + hangerCode);
                            break;
                        // The white-tag code starts with the order's getCode, followed by a group
                        // part and a final part. The split depends on how many characters come
                        // after the getCode.
                        case 3: // 白牌单独处理

                            StringBuilder stringBuilder = new StringBuilder();
                            String getCode = ordersBean.getGetCode() + "";
                            String size = ordersBean.getClothes().size() + "";

                            // 挂牌的格式
                            int groupLength = getCode.length() + size.length();
                            // This can be negative when hangerCode is shorter than getCode. In
                            // that case neither branch below runs.
                            int diffLength = hangerCode.length() - getCode.length();

                            // If exactly two characters follow the getCode, they are split one and
                            // one. For example, getCode 1234 with hangerCode 123456 gives "1234
                            // 5-6".
                            if (diffLength == 2) {
                                stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                stringBuilder.append("  ");
                                stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                stringBuilder.append("-");
                                stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                            } else {
                                // If more than two characters follow, the group part is as wide as
                                // the digit count of the clothes total, and the rest goes after
                                // the dash. For example, getCode 1234, 12 clothes and hangerCode
                                // 1234123 give "1234  12-3". If fewer than two follow, nothing is
                                // appended and the label shows only the prefix.
                                if (diffLength > 2) {
                                    stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                    stringBuilder.append("  ");
                                    stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                    stringBuilder.append("-");
                                    stringBuilder.append(hangerCode.substring(groupLength));
                                }
                            }
                            helper.setText(R.id.tv_hanger, "白牌: " + stringBuilder.toString());
                            break;
                    }
                } else {
                    helper.setVisibility(R.id.tv_hanger, View.GONE);
                    helper.setText(R.id.tv_hanger, "");
                }


                String region = item.getRegion();
                if (!TextUtils.isEmpty(region)) {
                    helper.setVisibility(R.id.ll_region, View.VISIBLE);
                    helper.setText(R.id.tv_regionName, region);
                } else {
                    helper.setVisibility(R.id.ll_region, View.GONE);
                }
                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                LabelView tv_tag = (LabelView) helper.getView(R.id.tv_tag);
                TextView tv_sign = (TextView) helper.getView(R.id.tv_sign);
                tv_sign.setEnabled(true);
                tv_sign.setVisibility(View.GONE);
                TextView btn_operation = (TextView) helper.getView(R.id.btn_operation);
                btn_operation.setEnabled(true);
                btn_operation.setVisibility(View.GONE);
                int status = item.getStatus();
                ImageView img_finsh = (ImageView) helper.getView(R.id.img_finsh);
                tv_tag.setVisibility(View.VISIBLE);
                img_finsh.setVisibility(View.GONE);
                if (!isShowButton) {
                    helper.setVisibility(R.id.view_line_tab, View.GONE);
                    helper.setVisibility(R.id.rl_other_btn, View.GONE);
                } else {
                    helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                }
                if (status == 3 || status == 4) {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_n));
                } else if (status == 10 || status == 11) {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_y));
                } else {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_c));
                }
                if (item.getStatus() == 3) {
                    tv_tag.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btn_operation.setEnabled(false);
                    helper.setVisibility(R.id.tv_sign, View.VISIBLE);
                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                        helper.setText(R.id.tv_sign, "打码");
                    } else {
                        helper.setText(R.id.tv_sign, "扫码");
                    }
                    // The sign button for a status 3 item is disabled, and photo and flaw entry
                    // are grayed, in any of these cases: the item has no dry-clean plan, the order
                    // is a pickup-point order with pointStatus 1 or 5, or the order status is 21
                    // or 24. Checking for null first keeps the later size() call safe.
                    if (item.getDryClean() == null || (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5))
                            || item.getDryClean().size() <= 0
                            || ordersBean.getStatus() == 21
                            || ordersBean.getStatus() == 24
                    ) {

                        tv_sign.setEnabled(false);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    } else {
                        tv_sign.setEnabled(true);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_blue);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                    }
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                                return;
                            }
                            // With both printer switches on, a connected port manager is needed
                            // before printing. Without one, the printer-not-connected prompt is
                            // shown with request code 20233.
                            if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                    && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                if (Printer.getPortManager() == null) {
                                    showBluetoothPrinterUnConnect(20233);
                                    return;
                                }
                                if (isFastClick()) return;
                                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "水洗唛打印机已连接\n系统将自动打印该订单水洗唛", "", "取消", "确认打印", true, new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // Reads the item from ordersBean.getClothes() by adapter
                                        // position. So that list must be in the same order as
                                        // mClothes, which is the adapter's data.
                                        getBatchWashingMark(ordersBean.getClothes().get(position), position);
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });


                            } else {
                                gotoOrderDeterWashMark(position);
                            }
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 4) {
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    tv_tag.setText(" 已钉码");
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btn_operation.setEnabled(false);
                    if (ordersBean.getStatus() != 24) {
                        tv_sign.setText("挂牌");
                        tv_sign.setVisibility(View.VISIBLE);
                        tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                        tv_sign.setTextColor(getResources().getColor(R.color.white));
                        tv_sign.setEnabled(true);
                    } else {
                        tv_sign.setText("挂牌");
                        tv_sign.setVisibility(View.VISIBLE);
                        tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        tv_sign.setTextColor(getResources().getColor(R.color.white));
                        tv_sign.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                                return;
                            }
                            Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            // Request code 9 is also used by the status 31 sign button below, so
                            // both paths return through the same code.
                            startActivityForResult(intent, 9);
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 10) {
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    tv_tag.setText("  已挂牌");
                    if (ordersBean.getStatus() != 24) {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                        helper.setText(R.id.btn_operation, "上架");
                        btn_operation.setEnabled(true);
                    } else {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.btn_code_gray));
                        helper.setText(R.id.btn_operation, "上架");
                        btn_operation.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setText("挂牌");
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(false);
                } else if (item.getStatus() == 11) {
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_tag.setText("  已上架");
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setText("挂牌");
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(false);
                } else if (item.getStatus() == 16 || item.getStatus() == 13) {
                    tv_tag.setVisibility(View.GONE);

                    img_finsh.setVisibility(View.VISIBLE);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_sign.setText("挂牌");
                    tv_sign.setEnabled(false);
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    if (!isShowButton) {
                        helper.setVisibility(R.id.view_line_tab, View.GONE);
                        helper.setVisibility(R.id.rl_other_btn, View.GONE);
                    } else {
                        helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                        helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                    }

                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else {
                    tv_tag.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_multiple_choice, View.GONE);
                }
                // The factory statuses 30 and 31 run after the main status chain. With a related
                // factory they replace the buttons set there: 30 is fully disabled, and 31 allows
                // shelving and hanging.
                if (item.getStatus() == 30&& shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_sign.setText("挂牌");
                    tv_sign.setEnabled(false);
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                } else if (item.getStatus() == 31 && shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(true);
                    tv_sign.setText("挂牌");
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(true);
                    tv_sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            startActivityForResult(intent, 9);
                        }
                    });
                }

                // 洗涤类型

                boolean isDeleteWash = false;
                // Wash-effect and flaw tags can be deleted only before status 4. From status 4 on,
                // the delete icon is hidden and the click listener is cleared.
                if (item.getStatus() < 4) {
                    isDeleteWash = true;
                }

                List<String> washEffects = item.getWashEffect();
                FlowLayout flow_washname = (FlowLayout) helper.getView(R.id.flow_washname);
                flow_washname.removeAllViews();
                if (washEffects == null || washEffects.size() == 0) {
                    helper.setVisibility(R.id.ll_goods_washname, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    for (String washName : washEffects) {
                        View view = View.inflate(OrderDeterMineActivity.this, R.layout.order_deter_flow_wash_name, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                        RelativeLayout ll_wash = (RelativeLayout) view.findViewById(R.id.ll_wash);
                        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
                        img_delete.setVisibility(isDeleteWash?View.VISIBLE:View.GONE);
                        tv_name.setText(washName);
                        flow_washname.addView(view);
                        if (isDeleteWash){
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 1 updates the item's wash effects, and type 2 updates
                                    // its flaws. Both pass the full list together with the tapped
                                    // name.
                                    updateWashingEffect(position, item.getId().get$oid(), washEffects, washName, 1);
                                }
                            });
                        }else {
                            ll_wash.setOnClickListener(null);
                        }
                    }
                }

                // 瑕疵类型
                if (item.getNameAllImg().size() == 0){
                    helper.setVisibility(R.id.iv_imgscroll, View.INVISIBLE);
                    helper.setVisibility(R.id.view_red_point, View.GONE);
                }else {
                    helper.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }
                List<String> flaws = item.getFlaw();
                FlowLayout flowFlaw = (FlowLayout) helper.getView(R.id.flow_flaw);
                flowFlaw.setVisibility(View.VISIBLE);
                flowFlaw.removeAllViews();
                if (flaws == null || flaws.size() == 0) {
                    helper.setVisibility(R.id.ll_flaw, View.GONE);
                } else {

                    helper.setVisibility(R.id.ll_flaw, View.VISIBLE);
                    for (String flawName : flaws) {
                        View view = View.inflate(OrderDeterMineActivity.this, R.layout.order_deter_flow_wash_name, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                        RelativeLayout ll_wash = (RelativeLayout) view.findViewById(R.id.ll_wash);
                        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
                        img_delete.setVisibility(isDeleteWash?View.VISIBLE:View.GONE);
                        tv_name.setText(flawName);
                        flowFlaw.addView(view);

                        if (isDeleteWash){
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isShowButton || ordersBean.getStatus() == 24) {
                                        return;
                                    }
                                    updateWashingEffect(position, item.getId().get$oid(), flaws, flawName, 2);
                                }
                            });
                        }else {
                            ll_wash .setOnClickListener(null);
                        }

                    }
                }
                LinearLayout ll_goods_washname = (LinearLayout) helper.getView(R.id.ll_goods_washname);
                LinearLayout ll_flaw = (LinearLayout) helper.getView(R.id.ll_flaw);
                // The expand/collapse toggle is shown only when there are wash effects or flaws to
                // fold. Both visibilities are decided just above, so this must come after them.
                if (ll_goods_washname.getVisibility() != View.VISIBLE && ll_flaw.getVisibility() != View.VISIBLE) {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.VISIBLE);
                }

                helper.setOnClickListener(R.id.tv_stowAndExpand, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24) {
                            return;
                        }
                        TextView tv_stowAndExpand = (TextView) helper.getView(R.id.tv_stowAndExpand);
                        LinearLayout ll_stowAndExpand = (LinearLayout) helper.getView(R.id.ll_stowAndExpand);
                        if (ll_stowAndExpand.getVisibility() == View.VISIBLE) {
                            helper.setVisibility(R.id.ll_stowAndExpand, View.GONE);
                            tv_stowAndExpand.setText("展开");
                            Drawable mDrawable = getDrawable(R.mipmap.ic_zk);
                            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                            tv_stowAndExpand.setCompoundDrawables(null, null, mDrawable, null);
                        } else {
                            helper.setVisibility(R.id.ll_stowAndExpand, View.VISIBLE);
                            // The tag is set to true only when expanding. Collapsing leaves the
                            // earlier tag in place.
                            tv_stowAndExpand.setTag(true);
                            tv_stowAndExpand.setText("收起");
                            Drawable mDrawable = getDrawable(R.mipmap.ic_sq);
                            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                            tv_stowAndExpand.setCompoundDrawables(null, null, mDrawable, null);
                        }

                    }
                });
                RoundImageView iv_imgscroll = (RoundImageView) helper.getView(R.id.iv_imgscroll);
                RoundImageView iv_factory_imgscroll = (RoundImageView) helper.getView(R.id.iv_factory_imgscroll);
                if (item.getFactoryImg().size() > 0) {
                    iv_factory_imgscroll.setVisibility(View.VISIBLE);
                    List<FlawImgBwan> flawImgBwanList = item.getFactoryImg();
                    // The small image is used when present, with the full image as a fallback. The
                    // display size is 64dp.
                    if (StringUtils.isEmpty(flawImgBwanList.get(0).getSmallImg())) {
                        BGAImage.display(iv_factory_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+flawImgBwanList.get(0).getImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    } else {
                        BGAImage.display(iv_factory_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+flawImgBwanList.get(0).getSmallImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    }
                    iv_factory_imgscroll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.showFactory(flawImgBwanList, 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                        }
                    });
                } else {
                    iv_factory_imgscroll.setVisibility(View.GONE);
                }
                List<FlawImgBwan> imgListName = item.getNameAllImg();
                if (imgListName != null && imgListName.size() > 0) {
                    FlawImgBwan imgNameBean = imgListName.get(0);
                   String noto = imgNameBean.getNote();
                   List<AudioBaseBean> audio = imgNameBean.getAudio();
                    // The red dot marks a first name-photo that has a note or any audio.
                    if (!TextUtils.isEmpty(noto)){
                        helper.setVisibility(R.id.view_red_point,View.VISIBLE);
                    }else if (audio != null &&audio.size()>0){
                        helper.setVisibility(R.id.view_red_point,View.VISIBLE);
                    }else {
                        helper.setVisibility(R.id.view_red_point,View.GONE);
                    }
                    if (StringUtils.isEmpty(imgNameBean.getSmallImg())) {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+imgNameBean.getImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    } else {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+imgNameBean.getSmallImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    }
                }else {
                    helper.setVisibility(R.id.view_red_point,View.GONE);
                }
                iv_imgscroll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // isFile 1 shows only a notice and never opens the photo viewer.
                        if (ordersBean.getIsFile()==1){
                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "该衣物已签收超过15个月\n其瑕疵照片已物理删除", "", "", "关闭", false, getResources().getColor(R.color.color333),new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();

                                }
                            });
                        }else{
                            // Items below status 10 open dialogView1, which is also passed the row
                            // position. Later items open dialogView, which is not.
                            if (item.getStatus() < 10) {
                                dialogView1.show(item, 0, position, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            } else {
                                dialogView.show(item, 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            }
                        }
                    }
                });
            }
        };

        foot_tv_1.setText("" + ordersBean.getOrderNo());

        // pathFlag 1 hides both the create time and the appointment window.
        if (ordersBean.getPathFlag() == 1) {
            foot_tv2.setVisibility(View.GONE);
            foot_tv_2.setVisibility(View.GONE);
            foot_tv3.setVisibility(View.GONE);
            foot_tv_3.setVisibility(View.GONE);
        } else {
            foot_tv2.setVisibility(View.VISIBLE);
            foot_tv_2.setVisibility(View.VISIBLE);
            try {
                foot_tv_2.setText(ToolsUtils.getData(ordersBean.getCreateTime().get$date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ordersBean.getOrderStartTime().get$date() > 0 && ordersBean.getOrderEndTime().get$date() > 0) {
                foot_tv3.setVisibility(View.VISIBLE);
                foot_tv_3.setVisibility(View.VISIBLE);
                // Shows the start's date followed by only the end's time.
                foot_tv_3.setText(ToolsUtils.getData(ordersBean.getOrderStartTime().get$date()) + ToolsUtils.getTime(ordersBean.getOrderEndTime().get$date()));
            } else {
                foot_tv3.setVisibility(View.GONE);
                foot_tv_3.setVisibility(View.GONE);
            }
        }
        if (ordersBean.getCReceivedTime() == null) {
            foot_tv5.setVisibility(View.GONE);
            foot_tv_5.setVisibility(View.GONE);
        } else {
            foot_tv5.setVisibility(View.VISIBLE);
            foot_tv_5.setVisibility(View.VISIBLE);
            foot_tv_5.setText(ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()));
        }

        String discountName = ordersBean.getDiscountName();
        // The discount activity is shown only when the visit fee is 0.
        if (discountName != null && discountName.length() > 0 && ordersBean.getOnVisitFee() == 0) {
            foot_rl_activity.setVisibility(View.VISIBLE);
            foot_tv_activity.setText(discountName);
        } else {
            foot_rl_activity.setVisibility(View.GONE);
        }

        if (counts != mClothes.size()) { // 有未制定洗涤方案的衣物时，不显示订单金额
            rl_orderprice.setVisibility(View.GONE);
        } else {
            rl_orderprice.setVisibility(View.VISIBLE);
            try {
                foot_tv_oderprice.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (ordersBean.isVisitFeeModify()) {
            try {
                int deliverType = ordersBean.getDeliverType();
                // With per-item payment, the changed visit fee is shown only for deliverType 1,
                // and the original amount comes from getOnVisitFeeBackSum. Otherwise the original
                // comes from getOnVisitFeeBak.
                if (usedClothesPay == 1) {
                    if (deliverType == 1) {
                        foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFee()) + "(原费用: ¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBackSum()) + ")");
                        foot_rl_deliver.setVisibility(View.VISIBLE);
                    } else {
                        foot_rl_deliver.setVisibility(View.GONE);
                    }
                } else {
                    foot_rl_deliver.setVisibility(View.VISIBLE);
                    foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFee()) + "(原费用: ¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBak()) + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ordersBean.getOnVisitFeeBak() != 0) {
            try {
                foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBak()));
                foot_rl_deliver.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            foot_rl_deliver.setVisibility(View.GONE);
        }

        boolean urgent = ordersBean.isUrgent();
        if (urgent) {
            try {
                foot_tv_urgent.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getUrgentFee()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            foot_rl_urgent.setVisibility(View.VISIBLE);
        } else {
            foot_rl_urgent.setVisibility(View.GONE);
        }
        try {
            List<String> couponNames = ordersBean.getCouponNames();
            if (couponNames != null && couponNames.size() > 0) {
                StringBuffer strCopoun = new StringBuffer();
                foot_ll_coupon.setVisibility(View.VISIBLE);
                // A LinkedHashSet keeps the first time each name appears, in list order. Both sets
                // are built from the same list, so their two iterators walk the names in the same
                // order, and index i lines up between the counting loop and the output loop.
                LinkedHashSet<String> couponNames1 = new LinkedHashSet<>(couponNames);
                LinkedHashSet<String> couponNames2 = new LinkedHashSet<>(couponNames);

                Iterator<String> iterator = couponNames1.iterator();
                Iterator<String> iterator1 = couponNames2.iterator();

                // 每种优惠券的张数
                int[] nameNums = new int[couponNames1.size()];
                int i = 0;
                while (iterator.hasNext()) {
                    nameNums[i] = 0;
                    String distinctName = iterator.next();

                    // Counts how many times each distinct name appears in the original list. For
                    // example, [A, B, A] gives nameNums [2, 1].
                    for (int i1 = 0; i1 < couponNames.size(); i1++) {
                        String listedName = couponNames.get(i1);
                        if (distinctName.equals(listedName)) {
                            nameNums[i] += 1;
                        }
                    }
                    i++;
                }
                i = 0;
                while (iterator1.hasNext()) {
                    String distinctName = iterator1.next();
                    strCopoun.append(distinctName + "x" + nameNums[i] + "、");
                    i++;
                }
                // Drops the trailing "、" separator, so [A, B, A] is shown as "Ax2、Bx1". The list
                // was checked as non-empty, so at least one separator was added and the substring
                // is safe.
                foot_tv_coupon.setText(strCopoun.substring(0, strCopoun.length() - 1));
            } else {
                foot_ll_coupon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long discountMoney = ordersBean.getDiscountMoney();
        if (discountMoney > 0) {
            try {
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setText("（已优惠 ¥ " + AmountUtils.changeF2Y(discountMoney) + "）");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_tv_coupon_content.setVisibility(View.GONE);
        }
        long payedFee = ordersBean.getPayedFee();

        if (payedFee > 0) {
            try {
                line_yf_money.setVisibility(View.VISIBLE);
                foot_ll_yf_money.setVisibility(View.VISIBLE);
                foot_tv_yf_money.setText("¥" + AmountUtils.changeF2Y(payedFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_ll_yf_money.setVisibility(View.GONE);
            line_yf_money.setVisibility(View.GONE);
        }

        long unPayedFee = ordersBean.getUnPayedFee();
        if (unPayedFee > 0) {
            try {
                foot_ll_wf_money.setVisibility(View.VISIBLE);
                foot_tv_wf_money.setText("¥" + AmountUtils.changeF2Y(unPayedFee));
                line_wf_money.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_ll_wf_money.setVisibility(View.GONE);
            line_wf_money.setVisibility(View.GONE);
        }


        List<Double> cardDiscount = ordersBean.getCardDiscount();
        if (cardDiscount != null && cardDiscount.size() > 0) {
            foot_ll.setVisibility(View.VISIBLE);
            foot_rl_discount.setVisibility(View.VISIBLE);
            String discount = "";
            NumberFormat nf = NumberFormat.getInstance();
            // Each card discount is divided by 100 and formatted, and the values are joined with
            // "/". For example, [85.0, 90.0] becomes "0.85/0.9". NumberFormat uses the default
            // locale, which sets the decimal mark.
            for (int i = 0; i < cardDiscount.size(); i++) {
                if (i == cardDiscount.size() - 1) {
                    discount += nf.format(cardDiscount.get(i) / 100);
                } else {
                    discount += nf.format(cardDiscount.get(i) / 100) + "/";
                }
            }
            foot_tv_discount.setText(discount);
        } else {
            foot_rl_discount.setVisibility(View.GONE);
        }

        foot_rl_status.setVisibility(View.VISIBLE);
        String payTypeStatus = "";

        try {
            // The full payment breakdown is shown only for payFlag 1 or 4, when every clothes item
            // is priced (counts equals the list size), and when usedClothesPay is not 1.
            if ((payFlag == 1 || payFlag == 4) && counts == mClothes.size() && usedClothesPay != 1) {

                if (payType == 7 || payType == 10 || payType == 11 || payType == 12) {
                    // 组合支付
                    foot_rl_status_group.setVisibility(View.VISIBLE);
                    // The divided fee is the part paid outside the card, minus any on-account fee.
                    // The rest of realFee is the card part. For example, realFee 10000, divFee
                    // 6000 and onAccountFee 0 give nonCardFee = 6000 and cardFee = 4000, both in
                    // the units that changeF2Y converts.
                    long nonCardFee = ordersBean.getDivFee() - ordersBean.getOnAccountFee(); // 现金支付、支付宝支付、微信支付、支付宝二维码、微信二维码
                    long cardFee = ordersBean.getRealFee() - ordersBean.getDivFee(); // 会员卡支付

                    StringBuffer stringBuffer = new StringBuffer();
                    // Pay type 12 has no non-card part to list, so only the card part is printed.
                    if (payType != 12) {
                        if (payType == 7) {
                            if (subCashType == 2) {
                                stringBuffer.append("现金/微信个人码¥");
                            } else if (subCashType == 3) {
                                stringBuffer.append("现金/支付宝个人码¥");
                            } else {
                                stringBuffer.append("现金支付¥");
                            }
                        } else if (payType == 10) {
                            stringBuffer.append("微信二维码支付¥");
                        } else {
                            stringBuffer.append("支付宝二维码支付¥");
                        }
                        stringBuffer.append(AmountUtils.changeF2Y(nonCardFee) + ", ");
                    }


                    // Card type 4 is shown as a count of deducted uses (getCardSubCount) instead
                    // of an amount.
                    if (ordersBean.getCardType() == 4) {
                        stringBuffer.append("会员卡抵扣" + ordersBean.getCardSubCount() + "次");
                    } else {
                        stringBuffer.append("会员卡支付¥ " + AmountUtils.changeF2Y(cardFee));
                    }

                    foot_tv_status_group.setText(stringBuffer.toString());
                } else {
                    foot_rl_status_group.setVisibility(View.GONE);
                }
                // Status 24 takes priority over payFlag. subCashType 1 selects the offline refund
                // label; any other value selects the online one.
                if (ordersBean.getStatus() == 24) { // 按退款方式显示
                    if (subCashType == 1) {
                        foot_tv_status.setText("已退款（线下退款）");
                    } else {
                        foot_tv_status.setText("已退款（在线退款）");
                    }
                } else if (payFlag == 1) {
                    foot_tv_status.setText("已支付(" + OrderType.getNowPayType(payType, subCashType) + ")");
                } else if (payFlag == 4) {
                    foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                }

                foot_ll.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
            } else {
                if (payFlag == 1 || payFlag == 4 || onAccountFee <= 0) {
                    // With per-item payment, the label is chosen from the on-account fee first,
                    // then from payFlag 1 or 7. The methods come from payWays.
                    if (usedClothesPay == 1) {
                        if (onAccountFee > 0) {
                            foot_tv_status.setText("已挂账");
                            foot_tv_status.setVisibility(View.VISIBLE);
                        } else {
                            if (payFlag == 1) {
                                foot_tv_status.setText("已支付");
                                foot_tv_status.setVisibility(View.VISIBLE);
                            } else if (payFlag == 7) {
                                foot_tv_status.setText("部分支付");
                                foot_tv_status.setVisibility(View.VISIBLE);
                            }
                        }
                        boolean[] payWays = ordersBean.getPayWays();
                        int wayCount = 0;
                        if (payWays != null) {
                            StringBuffer stringBuffer = new StringBuffer();

                            // Positions 0, 1 and 2 of payWays stand for cash, card and WeChat,
                            // joined with commas in that order. Any further entries are ignored.
                            for (int i = 0; i < payWays.length; i++) {
                                if (i == 0) {
                                    if (payWays[0]) {
                                        wayCount++;
                                        stringBuffer.append("现金支付");
                                    }
                                } else if (i == 1) {
                                    if (payWays[1]) {
                                        if (wayCount >= 1) {
                                            stringBuffer.append(",");
                                        }
                                        wayCount++;
                                        stringBuffer.append("会员卡支付");
                                    }
                                } else if (i == 2) {
                                    if (payWays[2]) {
                                        if (wayCount >= 1) {
                                            stringBuffer.append(",");
                                        }
                                        wayCount++;
                                        stringBuffer.append("微信支付");
                                    }
                                }
                            }
                            if (wayCount == 0) { // 代表未选择任何支付方式
                                foot_rl_status_group.setVisibility(View.GONE);
                            } else if (wayCount == 1) {
                                tv_zh_name.setText("支付方式");
                                foot_rl_status_group.setVisibility(View.VISIBLE);
                                foot_tv_status_group.setText(stringBuffer.toString());
                            } else {
                                tv_zh_name.setText("支付方式");
                                foot_rl_status_group.setVisibility(View.VISIBLE);
                                foot_tv_status_group.setText("组合支付(" + stringBuffer.toString() + ")");
                            }

                        }
                        foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                    } else {
                        foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                        foot_ll.setVisibility(View.GONE);
                        foot_tv_money.setText("待结算");
                        foot_tv_coupon_content.setVisibility(View.GONE);
                    }
                } else {
                    foot_tv_status.setText("已挂账");
                    foot_ll.setVisibility(View.VISIBLE);
                    foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                }


            }

            // The refund label for a pickup-point order with pointStatus 5 at status 24 is set
            // last, so it replaces any label set above.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5 && ordersBean.getStatus() ==24) {
                foot_tv_status.setText("已退款");
                foot_tv_status.setVisibility(View.VISIBLE);
            }

            // This is inside the try, so a formatting error above also skips the item count.
            header_tv_number.setText("(共" + ordersBean.getClothes().size() + "件)");

        } catch (Exception e) {
            e.printStackTrace();
        }


        String cardName = ordersBean.getCardName();
        // With per-item payment, all card names are joined with ","; otherwise the single card
        // name is used.
        if (usedClothesPay == 1) {
            List<String> cardNames = ordersBean.getCardNames();
            if (cardNames != null && cardNames.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < cardNames.size(); i++) {
                    if (i != cardNames.size() - 1) {
                        stringBuffer.append(cardNames.get(i));
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append(cardNames.get(i));
                    }
                }
                foot_ll.setVisibility(View.VISIBLE);
                foot_rl_card.setVisibility(View.VISIBLE);
                foot_tv_card.setText(stringBuffer.toString());
            } else {
                foot_rl_card.setVisibility(View.GONE);
            }

        } else {
            if (cardName != null && cardName.length() > 0) {
                foot_rl_card.setVisibility(View.VISIBLE);
                foot_tv_card.setText(cardName);
            } else {
                foot_rl_card.setVisibility(View.GONE);
            }
        }


        // Statuses 14, 1 and 2 hide every money row. This runs after those rows were set up above,
        // so it overrides them.
        if (ordersBean.getStatus() != 14 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 2) {
            if (counts == mClothes.size()) {
                foot_ll_money.setVisibility(View.VISIBLE);
                line_money.setVisibility(View.VISIBLE);
            }
            rl_clothes.setVisibility(View.VISIBLE);
        } else {
            rl_orderprice.setVisibility(View.GONE);
            foot_rl_deliver.setVisibility(View.GONE);
            foot_rl_urgent.setVisibility(View.GONE);
            foot_ll_coupon.setVisibility(View.GONE);
            foot_rl_discount.setVisibility(View.GONE);
            foot_rl_activity.setVisibility(View.GONE);
            foot_rl_card.setVisibility(View.GONE);
            foot_rl_status.setVisibility(View.GONE);
            foot_ll_money.setVisibility(View.GONE);
            line_money.setVisibility(View.GONE);
            rl_clothes.setVisibility(View.GONE);
        }
        try {
            // The on-account rows depend only on onAccountFee and payFlag. This runs after the
            // status-based hiding above, so it can show foot_rl_guazhang again even for statuses
            // 1, 2 and 14.
            if (onAccountFee > 0) {
                if (payFlag == 4) {
                    foot_rl_payment.setVisibility(View.VISIBLE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);

                    payTypeStatus = "（" + OrderType.getNowPayType(payType, subCashType) + "）";
                    // The amount shown is realFee minus the on-account part. For example, realFee
                    // 10000 with onAccountFee 3000 shows 7000 converted. The spans color the
                    // amount and the "（payType）" suffix separately, using the suffix length as the
                    // split point.
                    SpannableStringBuilder style = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(ordersBean.getRealFee() - onAccountFee) + payTypeStatus);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_title)), 0
                            , style.length() - payTypeStatus.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight))
                            , style.length() - payTypeStatus.length(), style.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    foot_tv_payment.setText(style);
                    foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                } else if (payFlag == 1) {
                    SpannableStringBuilder style = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(onAccountFee) + "（已销账）");
                    // The suffix "（已销账）" is 5 characters long. So length - 5 is the exact point
                    // where the gold amount ends and the gray suffix begins. Any change to the
                    // suffix text must also change this 5.
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_goldcoins)), 0
                            , style.length() - 5
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight))
                            , style.length() - 5, style.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);
                    foot_tv_guazhang.setText(style);

                    foot_rl_guamenthod.setVisibility(View.VISIBLE);
                    foot_tv_guamenthod.setText(OrderUtils.getWriteOffPayType(ordersBean.getWriteOffPayType()));
                } else {
                    foot_rl_payment.setVisibility(View.GONE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);
                    foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                }
            } else {
                foot_rl_payment.setVisibility(View.GONE);
                foot_rl_guazhang.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The unique code, pickup point and current place are shown for pickup-point orders or
        // shops with a related factory. Each appears only when present, and the current place is
        // left out at status 16.
        if (ordersBean.isPointOrder() || shopBeanTemp.getRelationFactory()) {
            if (!TextUtils.isEmpty(ordersBean.getUniqueCode())) {
                foot_tv_1_lz.setText("数字码：  " + ordersBean.getUniqueCode());
                foot_tv_1_lz.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(ordersBean.getPointName())) {
                foot_tv_2_lz.setText("代收点：  " + ordersBean.getPointName());
                foot_tv_2_lz.setVisibility(View.VISIBLE);
            }
            if (ordersBean.getStatus() != 16 && !TextUtils.isEmpty(ordersBean.getCurrentPlace())) {
                foot_tv_3_lz.setText("当前位置：  " + ordersBean.getCurrentPlace());
                foot_tv_3_lz.setVisibility(View.VISIBLE);

            }
        }
        // 订单短信发送情况
        RelativeLayout orderNoticeLayout = (RelativeLayout) findViewById(R.id.orderNoticeLayout);
        // Message status is shown only from status 3 on. Flags 1 to 4 each map to a colored dot,
        // and any other value maps to the un_deliver image.
        if (ordersBean.getStatus() > 2) {
            orderNoticeLayout.setVisibility(View.VISIBLE);

            ImageView kaidanImage = (ImageView) findViewById(R.id.kaidanImage);
            if (ordersBean.getCreateSmsFlag() == 1) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_ffc669));
            } else if (ordersBean.getCreateSmsFlag() == 2) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_3fcb8c));
            } else if (ordersBean.getCreateSmsFlag() == 3) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_fe5a5a));
            } else if (ordersBean.getCreateSmsFlag() == 4) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_d5));
            } else {
                kaidanImage.setBackground(getResources().getDrawable(R.mipmap.un_deliver));
            }

            ImageView washedImage = (ImageView) findViewById(R.id.washedImage);
            TextView washedText = (TextView) findViewById(R.id.washedText);
            washedText.setTextColor(getResources().getColor(R.color.color_333333));
            if (ordersBean.getCodeOnVisitSmsFlag() == 1) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_ffc669));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 2) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_3fcb8c));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 3) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_fe5a5a));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 4) {
                // Flag 4 also grays the washed-message text. It is reset to dark above on every
                // call, so a refresh with another flag does not keep the gray.
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_d5));
                washedText.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                washedImage.setBackground(getResources().getDrawable(R.mipmap.un_deliver));
            }


        } else {
            orderNoticeLayout.setVisibility(View.GONE);
        }
        // In WeChat message mode with create flag 2, the QR image is hidden after the earlier QR
        // setup and the arrow switches to down_grey.
        if ("wechat".equals(ordersBean.getSendMsgMode()) && ordersBean.getCreateSmsFlag() == 2) {
            qrcodeImage.setVisibility(View.GONE);
            upDownImage.setImageDrawable(getResources().getDrawable(R.mipmap.down_grey));
        }

        checkPayError();
    }

    /**
     * 检查是否存在异常交易
     */
    private void checkPayError() {
        //判断是否有异常交易
        boolean existsError = false;
        List<TransactionIdBean> transactionId = ordersBean.getTradeNoArr();
        if (transactionId != null && transactionId.size() > 0) {
            for (TransactionIdBean idBean : transactionId) {
                if (idBean.getStatus() == 0) {
                    existsError = true;
                    break;
                }
            }
        }
        if (existsError) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View rootview = mInflater.inflate(R.layout.activity_order_determine, null);
            View myView = mInflater.inflate(R.layout.dialog_wait_payorder, null);
            if (payErrorPop != null && payErrorPop.isShowing()) {
                payErrorPop.dismiss();
            }
            final PopupWindow window = new PopupWindow(myView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            payErrorPop = window;
            window.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            TextView tv_realfee = myView.findViewById(R.id.tv_realfee);
            TextView tv_cardName = myView.findViewById(R.id.tv_cardName);
            TextView tv_coupons = myView.findViewById(R.id.tv_coupons);
            TextView tv_wx = myView.findViewById(R.id.tv_wx);
            TextView tv_createTime = myView.findViewById(R.id.tv_createTime);
            LinearLayout ll_coupons = myView.findViewById(R.id.ll_coupons);
            LinearLayout ll_card = myView.findViewById(R.id.ll_card);
            LinearLayout ll_cardprice = myView.findViewById(R.id.ll_cardprice);
            LinearLayout ll_wx = myView.findViewById(R.id.ll_wx);
            TextView tv_cardrealfee = myView.findViewById(R.id.tv_cardrealfee);
            TextView tv_undo = myView.findViewById(R.id.tv_undo);
            TextView tv_continue = myView.findViewById(R.id.tv_continue);
            //显示数据
            try {
                //订单总金额
                long realFee = ordersBean.getRealFee();
                tv_realfee.setText("￥" + AmountUtils.changeF2Y(realFee));

                //会员卡
                IdBean cardId = ordersBean.getCardId();
                if (cardId != null) {
                    tv_cardName.setText(ordersBean.getCardName());
                    ll_card.setVisibility(View.VISIBLE);
                } else {
                    ll_card.setVisibility(View.GONE);
                }

                //从会员卡扣了多少钱
                long cardRealPayFee = ordersBean.getCardRealPayFee();
                if (cardRealPayFee > 0) {
                    tv_cardrealfee.setText("￥" + AmountUtils.changeF2Y(cardRealPayFee));
                    ll_cardprice.setVisibility(View.VISIBLE);
                } else {
                    ll_cardprice.setVisibility(View.GONE);
                }

                //现金支付
                long cashRealPayFee = realFee - cardRealPayFee;
                if (cashRealPayFee > 0) {
                    tv_wx.setText("￥" + AmountUtils.changeF2Y(cashRealPayFee));
                    ll_wx.setVisibility(View.VISIBLE);
                } else {
                    ll_wx.setVisibility(View.GONE);
                }

                //显示优惠券
                IdBean couponIdBean = ordersBean.getCouponId();
                if (couponIdBean != null) {
                    tv_coupons.setText(ordersBean.getCouponName());
                    ll_coupons.setVisibility(View.VISIBLE);
                } else {
                    ll_coupons.setVisibility(View.GONE);
                }

                //交易时间
                tv_createTime.setText(ToolsUtils.getData(ordersBean.getCreateTime().get$date()));
            } catch (Exception e) {
                OkLogger.i("-------->" + e.toString());
                e.printStackTrace();
            }
            tv_undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   closeTrade(window);
                }
            });
            tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发送事件到洗衣单页面
                    EventBus.getDefault().post(new UpDataListEvent(26));
                    //用户id
                    String userId = ordersBean.getUserId().get$oid();
                    //传进来商户单号
                    List<TransactionIdBean> tradeNoArr = ordersBean.getTradeNoArr();
                    String val = null;
                    if (tradeNoArr != null && tradeNoArr.size() > 0) {
                        for (TransactionIdBean transactionIdBean : tradeNoArr) {
                            if (transactionIdBean.getStatus() == 0 && transactionIdBean.getType() != 1) {
                                val = transactionIdBean.getVal();
                                break;
                            }
                        }
                    }

                    HttpParams httpParams = new HttpParams();
                    httpParams.put("orderId", orderId);
                    httpParams.put("userId", userId);
                    String sign = MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + orderId);
                    httpParams.put("sign", sign);
                    //实收减去会员卡价格
                    long fee = ordersBean.getRealFee() - ordersBean.getCardRealPayFee();
                    Intent intent = new Intent(OrderDeterMineActivity.this, TabPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                    if (val != null) {
                        intent.putExtra("valss", val);
                        intent.putExtra("qrCode", ordersBean.getQrCode());
                    }
                    boolean flagError = ordersBean.getSettlingMethod() != 2;
                    intent.putExtra("flagError", flagError);
                    intent.putExtra("cardNeedPayFee", ordersBean.getCardRealPayFee());
                    intent.putExtra("realFee", ordersBean.getRealFee());
                    IdBean cardId = ordersBean.getCardId();
                    if (fee > 0 && cardId != null) {
                        //按照卡里金额进行计算
                        httpParams.put("fee", fee);
                        httpParams.put("divFee", fee);

                        intent.putExtra("isGZ", 6);
                        IdBean couponId = ordersBean.getCouponId();
                        if (couponId != null) {
                            httpParams.put("couponId", couponId.get$oid());
                        }
                    } else {
                        //按照实收金额进行计算
                        httpParams.put("fee", ordersBean.getRealFee() - ordersBean.getCardRealPayFee());
                        intent.putExtra("isGZ", 1);
                    }
                    IdBean merchantId = memberBean.getMerchantId();
                    if (merchantId != null) {
                        String omi = (String) SPUtils.get(OrderDeterMineActivity.this, "merchantId", "");
                        if (!omi.equals(merchantId.get$oid())) {
                            intent.putExtra("isMyMerchantId", true);
                        }
                    }
                    intent.putExtra("flag", true);
                    intent.putExtra("httpParams", httpParams);
                    intent.putExtra("httpUrl", Urls.URL_newpay_cashPayWash);
                    intent.putExtra("httpUrlWZ", Urls.URL_qrPayWash);
                    startActivity(intent);
                    OrderDeterMineActivity.this.finish();
                }
            });
        }
        //恢复列表的滚动位置
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(scrolledX, 0);
            }
        });
    }




    /**
     * 撤销交易
     */
    private void closeTrade(final PopupWindow popupWindow) {
        OkLogger.i("--->撤销交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade).tag(this);
        request.params("orderId", orderId);
        request.execute(new DialogCallback<LzyResponse<Void>>(OrderDeterMineActivity.this, "撤销交易中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                EventBus.getDefault().post(new UpDataListEvent(26));
                popupWindow.dismiss();
                loadOrderDetails();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤销交易失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }



    /**
     * 去结算界面
     */
    private void washOutPay() {
        if (isPayAbnorma) {
            if (memberBean.getCreateTime() == null) {
                loadUserData(ordersBean.getUserId().get$oid(), 1);
            } else {
                gotoSettleAccountActivity();
            }
        } else {
            Intent intent = new Intent(OrderDeterMineActivity.this, ChangeSettleAccountActivity.class);
            intent.putExtra("orderId", orderId);
            boolean flag = ordersBean.getSettlingMethod() == 2;
            intent.putExtra("flag", flag);
            startActivityForResult(intent, 20);
        }
    }



    /**
     * 逐件签收选中的衣物
     */
    private void signGuaPaiClothes(final ClothesBean clothesBean) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.washapp.example/xyjacc/soa/appApi/updateClothesStatus").tag(this);
        request.params("orderId", ordersBean.get_id().get$oid());//洗衣单Id
        request.params("clothesId", clothesBean.getId().get$oid());//衣物Id
        request.params("workerId", employeeId);
        request.params("status", 13);
        request.execute(new DialogCallback<LzyResponse<Void>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                count++;
                if (count < selectClothesList.size()) {
                    signGuaPaiClothes(selectClothesList.get(count));
                } else {
                    LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "签收成功");
                    clothesBean.setStatus(13);
                    commonAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    hintHint();
                    setQueryCOnsolidationResultBundle();
                }
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    private void hintSign() {
        DialogUtils.showSiginMessageDialog(this, R.mipmap.img_error, "是否全部签收", "", "取消", "确定", new DialogUtils.MySiginDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                updateOrderStatus(16, "全部签收", "https://api.washapp.example/xyjacc/soa/appApi/updateOrderStatus");
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void sigindetermine(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                startActivityForResult(intent, 25);
            }
        });
    }

    /**
     * Shows and wires the footer buttons for the current ordersBean status. It reads mClothes,
     * payShow, usedClothesPay and factory30Flag, so all of them must be set before it is called.
     */
    private void orderStatusRoute(boolean isNeedHint) {
        // Hidden first so that every branch starts from the same state. The block after the
        // branches sets the final value.
        findViewById(R.id.ll_cancle).setVisibility(View.GONE);
        ShopBean shopBeanTemp = AppUtils.getShopBean(this);
        int status=ordersBean.getStatus();
        Button btn_sgin_only = findViewById(R.id.btn_sgin_only);//部分签收
        Button btn_sgin_1 = findViewById(R.id.btn_sgin_1);//全部签收
        // Status 14 leaves every footer button as it is.
        if (status == 14) {
            // 状态14时不处理按钮
        } else if (status==1||status==2 ||(ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3)) {
            ll_canvass.setVisibility(View.VISIBLE);
            mLiCollect.setVisibility(View.GONE);
            Button btn_canvass = findViewById(R.id.btn_canvass);
            btn_canvass.setVisibility(View.VISIBLE);
            btn_canvass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For pathFlag 3, 4 or 7 without third_config, only a disabled-feature message
                    // is shown and no pickup is started.
                    if ((ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) && !ordersBean.getThird_config()) {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "温馨提示","您的"+OrderUtils.getOrderPathFlag(ordersBean.getPathFlag())+"功能已禁用，请付费开通或者联系营销老师。", "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // pathFlag 3 offers only the courier option, which always calls
                        // orderCheck(false).
                        if (ordersBean.getPathFlag() == 3){
                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this)
                                    .setTitle("选择揽收方式")
                                    .setContent2("京东物流取件")
                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                        @Override
                                        public void onConfirmClick() {
                                            orderCheck(false);
                                        }
                                    }).show();
                        }else {
                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择揽收方式")
                                    .setContent1("门店上门取件")
                                    .setContent2("京东物流取件")
                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                        @Override
                                        public void onConfirmClick(int i) {
                                            // Option 0 (store pickup) moves the order to status 2.
                                            // A point order with pointStatus 1 and status 3 uses
                                            // the point-order endpoint instead of the plain one.
                                            if (i == 0) {
                                                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3) {
                                                    updateOrderStatus(2, "揽件标记", "https://api.laundry.example/acc/soa/appApi/updatePointOrderStatus");
                                                } else {
                                                    updateOrderStatus(2, "揽件标记", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                                                }
                                            } else if (i == 1) {
                                                // Option 1 (courier) passes true only for the same
                                                // point-order case.
                                                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3) {
                                                    orderCheck(true);
                                                } else {
                                                    orderCheck(false);
                                                }
                                            }
                                        }
                                    }).show();
                        }

                    }
                }
            });
            // If the status log contains 2, the collection row replaces the pickup row, except for
            // point orders with pointStatus 1, where both rows stay hidden.
            for (Integer i : ordersBean.getStatusLog()) {
                if (2 == i) {
                    ll_canvass.setVisibility(View.GONE);
                    btn_canvass.setVisibility(View.GONE);
                    if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                        mLiCollect.setVisibility(View.GONE);
                    } else {
                        mLiCollect.setVisibility(View.VISIBLE);
                    }
                }
            }
            rl_hint.setVisibility(View.GONE);
            String desc = ordersBean.getDesc();
            if (desc != null && desc.length() > 0) {
                foot_tv8.setVisibility(View.VISIBLE);
                foot_tv_8.setVisibility(View.VISIBLE);
                foot_tv_8.setText(desc);
            } else {
                foot_tv8.setVisibility(View.GONE);
                foot_tv_8.setVisibility(View.GONE);
            }

            String aboutClothesNum = ordersBean.getAboutClothesNum();
            // Shown only when the value is non-empty and pathFlag is not 8. pathFlag 3 or 4
            // relabels it and uses the 份 unit, other paths use 件 and keep the layout's label.
            if (!TextUtils.isEmpty(aboutClothesNum) && ordersBean.getPathFlag() != 8) {
                foot_tv_10.setVisibility(View.VISIBLE);
                foot_tv10.setVisibility(View.VISIBLE);
                if(ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4){
                    foot_tv10.setText("预约份数：");
                    foot_tv_10.setText(aboutClothesNum + "份");
                }else {
                    foot_tv_10.setText(aboutClothesNum + "件");

                }
            }
            // When the clothes list is null, this returns before the start-collection listener is
            // attached, so that button keeps whatever listener it already had.
            if (null == ordersBean.getClothes()){
                return;
            }
            if (!(ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1)) {
                List<ClothesBean> clothes = ordersBean.getClothes();
                if (clothes != null) {
                    // Empties the order's own clothes list in place for every order except a point
                    // order with pointStatus 1, so any later reader of ordersBean.getClothes()
                    // sees an empty list.
                    clothes.clear();
                }
            }
            Button startClothes = (Button) mLiCollect.findViewById(R.id.btn_startclothes);
            startClothes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For status 2 with pickupWay 0, collection starts without the confirmation
                    // dialog. pickupWay is unboxed here, so it must not be null.
                    if (ordersBean.getStatus() == 2 && ordersBean.getPickupWay() == 0) {
                        startCollectClothes();
                        return;
                    }
                    DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "确定已经收到衣物了吗？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            startCollectClothes();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if (status == 16) {
            // isNeedHint is read only in this branch. When it is false, the footer offers
            // settlement alone.
            tv_tab_truepaybalance_1.setText("立即结算");
            ll_pay.setVisibility(View.VISIBLE);
            if (!isNeedHint) {
                tv_tab_sign_1.setVisibility(View.GONE);
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        washOutPay();
                    }
                });
            } else if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(true);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_sign_1.setText("流转到本店");
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pontOperate(2);
                    }
                });
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setEnabled(true);
                tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_truepaybalance_1.setText("拒收此单");
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                orderCancel();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                // Any other order gets reopen-an-order, which copies the member fields into
                // ReceiveClothesActivity. wxname is added only when wxInfo is present.
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(true);
                tv_tab_sign_1.setTextColor(Color.WHITE);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_sign_1.setText("再开一单");
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                        intent.putExtra("name", memberBean.getName());
                        intent.putExtra("phone", memberBean.getPhone());
                        WxInfoBean wxInfo = memberBean.getWxInfo();
                        if (wxInfo != null) {
                            intent.putExtra("wxname", wxInfo.getNickName());
                        }
                        startActivity(intent);
                        // Closes this screen so going back does not land on the finished order.
                        finish();
                    }
                });
            }
        } else if (status==3 || status==4 || status==10 || status==11 || status==30
                || status==31 || factory30Flag) {
            ordersBean.getPayFlag();
            int settlingMethod=ordersBean.getSettlingMethod();
            ll_sign_and_send.setVisibility(View.VISIBLE);
            btn_sgin_1.setText("全部签收");
            isSignForAll = true;
            final Button tv_tab_truepaybalance_pay1 = (Button) findViewById(R.id.tv_tab_truepaybalance_pay1);
            btn_sgin_1.setVisibility(View.GONE);
            btn_sgin_only.setVisibility(View.GONE);
            btn_backhome.setVisibility(View.GONE);
            tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
            btn_sgin_only.setText("部分签收");
            // Both sign buttons start visible only when payShow is neither 1 nor 2. payShow 1
            // shows back-home instead, except at status 3.
            if (payShow != 2 && payShow != 1) {
                btn_sgin_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                btn_sgin_only.setVisibility(View.VISIBLE);
            }
            if (payShow == 1 && status != 3) {
                btn_backhome.setVisibility(View.VISIBLE);
            }
            //判断是否显示部分签收和全部签收
            boolean isSgin = true;
            boolean isOnlySgin = false;
            // One item still at status 3 is enough to disable sign-all.
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    isSgin = false;
                    break;
                }
            }
            // The partial-sign button is enabled only if some item is at status 4, 10, 11 or 31.
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 ||
                        clothesBean.getStatus() == 11 ||  clothesBean.getStatus() == 31) {
                    isOnlySgin = true;
                    break;
                }
            }
            // With no items, sign-all is enabled and partial-sign is disabled.
            if (ordersBean.getClothes().size() == 0) {
                isSgin = true;
                isOnlySgin = false;
            }
            if (usedClothesPay == 1) {
                //全部签收的按钮
                boolean isAllPay = true;
                for (int i = 0; i < mClothes.size(); i++) {
                    // This condition reduces to payFlag != 1 and onAccountFee <= 0. For example,
                    // payFlag 0 with fee 0 counts as unpaid, while payFlag 0 with fee 5, or
                    // payFlag 1, counts as paid. A single unpaid item hides sign-all and shows the
                    // settle button instead.
                    if ((mClothes.get(i).getPayFlag() == 1 || mClothes.get(i).getOnAccountFee() <= 0) && mClothes.get(i).getPayFlag() != 1) {
                        isAllPay = false;
                    }
                }
                if (!isAllPay) {
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.VISIBLE);
                    if (usedClothesPay == 1) {
                        tv_tab_truepaybalance_pay1.setText("继续结算");
                    } else {
                        tv_tab_truepaybalance_pay1.setText("立即结算");
                    }
                } else {
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zhuGeTrack("订单详情-【全部签收】按钮点击量");
                            hintSign();
                        }
                    });
                }
                tv_tab_truepaybalance_pay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        washOutPay();
                    }
                });
            }
            // Enabled state is set separately from visibility, so a hidden button still gets the
            // right state for later branches that show it.
            if (!isSgin) {
                btn_sgin_1.setEnabled(false);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_1.setEnabled(true);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
            }
            final List<ClothesBean> guaPaiBeanList = new ArrayList<>();
            if (usedClothesPay == 1) {
                for (int i = 0; i < mClothes.size(); i++) {
                    // For settlingMethod 2, an item qualifies only if payFlag is 1 or onAccountFee
                    // > 0. Any other settlingMethod lets every item through whose status is 4, 10,
                    // 11, 12 or 31. For example, with settlingMethod 2, payFlag 0 and fee 0, the
                    // item is left out.
                    if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            ||  mClothes.get(i).getStatus() == 31)
                            && (settlingMethod == 2 && mClothes.get(i).getPayFlag() == 1 || settlingMethod != 2
                            || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            } else {
                for (int i = 0; i < mClothes.size(); i++) {
                    if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            ||  mClothes.get(i).getStatus() == 31) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            }
            // An empty candidate list disables partial-sign even when the status scan found a
            // signable item.
            if (guaPaiBeanList.size() == 0) {
                isOnlySgin = false;
            }
            if (!isOnlySgin) {
                btn_sgin_only.setEnabled(false);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_only.setEnabled(true);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
            }
            btn_backhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(OrderDeterMineActivity.this, MainActivity.class));
                    finish();
                }
            });
            // This replaces any sign-all listener set in the usedClothesPay block above, so a
            // click always runs tracking and then hintSign.
            btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    hintSign();
                }
            });
            //部分签收
            btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops a rapid second tap so two sign dialogs cannot open.
                    if (BaseActivity.isFastClick()) return;
                    Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                        @Override
                        public int compare(ClothesBean s1, ClothesBean s2) {
                            // s2 minus s1 puts higher statuses first, e.g. 31, then 12, then 4.
                            // Status codes are small, so the subtraction cannot overflow.
                            return s2.getStatus() - s1.getStatus();
                        }
                    };
                    // Sorts the captured candidate list in place on every click, so the dialog
                    // always receives it in descending status order.
                    Collections.sort(guaPaiBeanList, comparator);
                    DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), "" + ordersBean.getClothes().size(), guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            count = 0;
                            selectClothesList = datas;
                            // Resets count before signing the first selected item. datas must hold
                            // at least one entry or get(0) throws.
                            signGuaPaiClothes(selectClothesList.get(0));
                        }

                        @Override
                        public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            selectClothesList = datas;
                            Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                            intent.putExtra("isGuaiPai", true);
                            // Request code 25 with isGuaiPai set marks the signature result as
                            // belonging to a partial sign. selectClothesList already holds the
                            // chosen items by then.
                            startActivityForResult(intent, 25);
                        }
                    });
                }
            });
            // This runs after the enable logic above, so for point orders with a pointStatus other
            // than 1 it overrides it. 5 hides both sign buttons. 6 turns the partial button into
            // deliver-to-pickup-point (pontOperate(7)) unless pathFlag is 6. Any other value also
            // hides the pickup row.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() != 1) {
                if (ordersBean.getPointStatus() == 5) {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                } else if (ordersBean.getPointStatus() == 6) {
                    if (ordersBean.getPathFlag() != 6) {
                        btn_sgin_only.setVisibility(View.VISIBLE);
                        btn_sgin_only.setText("送件到代收点");
                        btn_sgin_only.setEnabled(true);
                        btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                        btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                        btn_sgin_1.setVisibility(View.GONE);
                        tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                        btn_backhome.setVisibility(View.GONE);
                        btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pontOperate(7);
                            }
                        });
                    }
                } else {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                    ll_canvass.setVisibility(View.GONE);
                }
            }

            // This is placed after the point-order overrides so it wins over them. With a related
            // factory and status 30, one item not at status 31 is enough to show sign-all
            // disabled.
            if (status==30 && shopBeanTemp.getRelationFactory()) {
                for (ClothesBean clothesBean : ordersBean.getClothes()) {
                    if (clothesBean.getStatus() != 31 ) {
                        btn_sgin_1.setVisibility(View.VISIBLE);
                        btn_sgin_1.setEnabled(false);
                        btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                        btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                        break;
                    }
                }
            }else if (status==31 && shopBeanTemp.getRelationFactory()) {
                btn_sgin_only.setVisibility(View.VISIBLE);
                btn_sgin_1.setVisibility(View.VISIBLE);
            }

        } else if (status==12) {
            // The sign row stays visible only if no item is still at status 3.
            mLiSign.setVisibility(View.VISIBLE);
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    mLiSign.setVisibility(View.GONE);
                    break;
                }
            }
            Button btn_sign = findViewById(R.id.btn_sign);
            Button btn_refuse = findViewById(R.id.btn_refuse);
            // A pending point order gets transfer-to-shop and reject in place of sign-all.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                btn_sign.setVisibility(View.VISIBLE);
                btn_sign.setText("流转到本店");
                btn_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pontOperate(2);
                    }
                });
                btn_refuse.setVisibility(View.VISIBLE);
                btn_refuse.setText("拒收此单");
                btn_refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                orderCancel();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                btn_sign.setText("全部签收");
                //判断是否显示全部签收按钮
                if (factory30Flag && shopBeanTemp.getRelationFactory()) {
                    btn_sign.setEnabled(false);
                    btn_sign.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                    btn_sign.setTextColor(getResources().getColor(R.color.btn_code_gray));
                }
                isSignForAll = true;
                btn_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zhuGeTrack("订单详情-【全部签收】按钮点击量");
                        hintSign();
                    }
                });
            }
        } else if (status==13) {
            ordersBean.getPayFlag();
            int settlingMethod=ordersBean.getSettlingMethod();
            ll_sign_and_send.setVisibility(View.VISIBLE);
            btn_sgin_1.setText("全部签收");
            isSignForAll = true;
            final Button tv_tab_truepaybalance_pay1 = (Button) findViewById(R.id.tv_tab_truepaybalance_pay1);
            btn_sgin_1.setVisibility(View.GONE);
            btn_sgin_only.setVisibility(View.GONE);
            btn_backhome.setVisibility(View.GONE);
            tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
            btn_sgin_only.setText("部分签收");
            if (payShow != 2 && payShow != 1) {
                btn_sgin_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                btn_sgin_only.setVisibility(View.VISIBLE);
            }
            if (payShow == 1 && status != 3) {
                btn_backhome.setVisibility(View.VISIBLE);
            }
            //判断是否显示部分签收和全部签收
            boolean isSgin = true;
            boolean isOnlySgin = false;
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    isSgin = false;
                    break;
                }
            }
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 ||
                        clothesBean.getStatus() == 11 ||  clothesBean.getStatus() == 31) {
                    isOnlySgin = true;
                    break;
                }
            }
            if (ordersBean.getClothes().size() == 0) {
                isSgin = true;
                isOnlySgin = false;
            }
            if (usedClothesPay == 1) {
                //全部签收的按钮
                boolean isAllPay = true;
                for (int i = 0; i < mClothes.size(); i++) {
                    if ((mClothes.get(i).getPayFlag() == 1 || mClothes.get(i).getOnAccountFee() <= 0) && mClothes.get(i).getPayFlag() != 1) {
                        isAllPay = false;
                    }
                }
                if (!isAllPay) {
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.VISIBLE);
                    if (usedClothesPay == 1) {
                        tv_tab_truepaybalance_pay1.setText("继续结算");
                    } else {
                        tv_tab_truepaybalance_pay1.setText("立即结算");
                    }
                } else {
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zhuGeTrack("订单详情-【全部签收】按钮点击量");
                            hintSign();
                        }
                    });
                }
                tv_tab_truepaybalance_pay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        washOutPay();
                    }
                });
            }
            if (!isSgin) {
                btn_sgin_1.setEnabled(false);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_1.setEnabled(true);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
            }
            final List<ClothesBean> guaPaiBeanList = new ArrayList<>();
            if (usedClothesPay == 1) {
                for (int i = 0; i < mClothes.size(); i++) {
                    if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            || mClothes.get(i).getStatus() == 31)
                            && (settlingMethod == 2 && mClothes.get(i).getPayFlag() == 1 || settlingMethod != 2
                            || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            } else {
                for (int i = 0; i < mClothes.size(); i++) {
                    if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            || mClothes.get(i).getStatus() == 31) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            }
            if (guaPaiBeanList.size() == 0) {
                isOnlySgin = false;
            }
            if (!isOnlySgin) {
                btn_sgin_only.setEnabled(false);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_only.setEnabled(true);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
            }
            btn_backhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(OrderDeterMineActivity.this, MainActivity.class));
                    finish();
                }
            });
            btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    hintSign();
                }
            });
            //部分签收
            btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseActivity.isFastClick()) return;
                    Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                        @Override
                        public int compare(ClothesBean s1, ClothesBean s2) {
                            return s2.getStatus() - s1.getStatus();
                        }
                    };
                    Collections.sort(guaPaiBeanList, comparator);
                    DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), "" + ordersBean.getClothes().size(), guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            count = 0;
                            selectClothesList = datas;
                            signGuaPaiClothes(selectClothesList.get(0));
                        }

                        @Override
                        public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            selectClothesList = datas;
                            Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                            intent.putExtra("isGuaiPai", true);
                            startActivityForResult(intent, 25);
                        }
                    });
                }
            });
            // Unlike the status 3 branch, status 13 handles pointStatus 1 itself. The partial
            // button becomes transfer-to-shop (pontOperate(2)) and sign-all becomes reject, with
            // the reject listener replacing hintSign.
            if (ordersBean.isPointOrder()) {
                if (ordersBean.getPointStatus() == 1) {
                    btn_sgin_only.setVisibility(View.VISIBLE);
                    btn_sgin_only.setText("流转到本店");
                    btn_sgin_only.setEnabled(true);
                    btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_backhome.setVisibility(View.GONE);
                    btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pontOperate(2);
                        }
                    });
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    btn_sgin_1.setText("拒收此单");
                    btn_sgin_1.setEnabled(true);
                    btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    orderCancel();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else if (ordersBean.getPointStatus() == 5) {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                } else if (ordersBean.getPointStatus() == 6) {
                    if (ordersBean.getPathFlag() != 6) {
                        btn_sgin_only.setVisibility(View.VISIBLE);
                        btn_sgin_only.setText("送件到代收点");
                        btn_sgin_only.setEnabled(true);
                        btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                        btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                        btn_sgin_1.setVisibility(View.GONE);
                        tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                        btn_backhome.setVisibility(View.GONE);
                        btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pontOperate(7);
                            }
                        });
                    }
                } else {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                }
            }
        } else if (status==24) {
            // Status 24 offers reopening only for non-point orders and always disables batch
            // coding. Point orders with pointStatus 5 end with the reopen button hidden.
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.VISIBLE);
            if (!ordersBean.isPointOrder()) {
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setEnabled(true);
                tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_truepaybalance_1.setText("重新开单");
            } else {
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
            }
            btnBatchDingMa.setEnabled(false);
            btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
            tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderReOrder();
                }
            });
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5) {
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
            }
        }
        // Decides the final visibility of ll_cancle after the branches, overriding both the reset
        // at the top and the status 24 branch. A point order with pointStatus 5 also gets its
        // status texts replaced.
        if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5) {
            findViewById(R.id.iv_desc).setVisibility(View.GONE);
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
            TextView tv_desc = findViewById(R.id.tv_desc);
            TextView tv_desc11 = findViewById(R.id.tv_desc11);
            tv_desc.setText("门店待送件");
            tv_desc11.setText("订单已拒收");
        } else if (status==24) {
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cancle).setVisibility(View.GONE);
        }

    }


    private void startCollectClothes() {
        // The request to remove all clothes is sent without waiting for its result.
        // ReceiveClothesActivity starts at once and this screen finishes, so it is gone from the
        // back stack.
        requestRemoveAllClothes();
        zhuGeTrack("上门收件->订单详情页面【开始收衣】按钮");
        Intent intent = new Intent(this, ReceiveClothesActivity.class);
        intent.putExtra("orderId", orderId);
        // If any getter in this chain returns null, the remaining extras are skipped, but the
        // activity still starts with whatever extras were already added.
        try {
            intent.putExtra("userId", memberBean.getUserId().get$oid());
            intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
            intent.putExtra("name", memberBean.getName());
            intent.putExtra("phone", memberBean.getPhone());
            WxInfoBean wxInfo = memberBean.getWxInfo();
            if (wxInfo != null) {
                intent.putExtra("wxname", wxInfo.getNickName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    private void orderCheck(boolean pointOrderPick, int... type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // merchantId and pMid come from stored preferences and fall back to an empty string
            // when they are absent.
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(this, "pMid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<String>>post("https://gw.xiyijiang.com/xyj-merchant/xyjacc/soa/express/app/order/check")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // For type 1, an order with partOfThe set is stopped here. The check comes
                        // only after the server check has passed, and the user is asked to settle
                        // the order first.
                        if(type!=null&&type.length>0&&type[0]==1){//收送件
                            if(partOfThe){
                                ToastUtils.showLong("请先结算订单！");
                                return;
                            }
                        }
                        Intent intent = new Intent(OrderDeterMineActivity.this, LogisticsPickupActivity.class);
                        intent.putExtra("userId", ordersBean.getUserId().get$oid());
                        intent.putExtra("orderId", ordersBean.get_id().get$oid());
                        intent.putExtra("pointOrderPick", pointOrderPick);
                        // If no type is passed, the "type" extra is left out entirely rather than
                        // set to a default.
                        if(type!=null&&type.length>0) {
                            intent.putExtra("type", type[0]);
                        }
                        // The pickup screen is opened for a result with request code 37.
                        startActivityForResult(intent, 37);
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        NotifyDialog.BuildDialog(OrderDeterMineActivity.this)
                                .setTitle("提示")
                                .setContent1(httpErrorException.getInfo())
                                .setLeftTextOrOnClick("取消", null)
                                .setRightTextOrOnClick("前往商户后台", new NotifyDialog.OnDialogClickConfirm() {
                                    @Override
                                    public void onConfirmClick() {
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * 流转到本店  达到代收点
     */
    private void pontOperate(final int status) {
        Map<String, Object> params = new HashMap<>();
        // The single current order id is sent under the plural key orderIds.
        params.put("orderIds", orderId);
        params.put("workerId", (String) SPUtils.get(this, "employeeId", ""));
        params.put("status", status);
        JSONObject jsonObject = new JSONObject(params);

        String url = "https://gw.xiyijiang.com/xyj-order/xyjacc/soa/order/point/operate";
        OkGo.<LzyResponse<String>>post(url)
                .tag(this)
                .upJson(jsonObject)
                .execute(new JsonCallback<LzyResponse<String>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // A status of 2 reports the order as moved to this shop. Any other status
                        // tells the user to deliver to the collection point. Both outcomes reload
                        // the order.
                        if (status == 2) {
                            LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "已流转到本店");
                        } else {
                            LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "请送件至代收点");
                        }
                        onRefresh();
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error, "订单流转失败", httpErrorException.getInfo(),
                                "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }

    private void orderReOrder() {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<ReOrderBean>>post("https://gw.xiyijiang.com/xyj-order/xyjacc/soa/order/reOrder")
                .upJson(body)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<ReOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ReOrderBean>> response) {
                        // A success response with no data makes this dereference throw.
                        ReOrderBean data = response.body().data;
                        // This local orderId is the id the server returns for the re-created
                        // order. It shadows the field, so the new receiving screen works on that
                        // id, not the current one.
                        String orderId = data.get_id();
                        Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                        intent.putExtra("isReBilling", true);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("clothSize", ordersBean.getClothes().size());
                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                        // Re-billing opens the receiving screen for a result with request code 8.
                        startActivityForResult(intent, 8);
                    }

                    @Override
                    public void onError(Response<LzyResponse<ReOrderBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取订单id失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // This screen closes only when the failure dialog is confirmed.
                                // Cancelling keeps it open.
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }


    public void requestRemoveAllClothes() {
        OkGo.<LzyResponse<Void>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/removeAllClothesByOrderId")
                .tag(this)
                .params("orderId", orderId)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                    }
                });
    }

    /**
     * This hides every action area at the bottom of the order, including the sign row.
     */
    private void setHideTab() {
        findViewById(R.id.ll_tooka).setVisibility(View.GONE);
        findViewById(R.id.ll_collect).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_1).setVisibility(View.GONE);
        findViewById(R.id.ll_sign_and_send).setVisibility(View.GONE);
        mLiSign.setVisibility(View.GONE);
    }

    /**
     * Replaces the item at position with the edited one and saves its mark, front and flaw images
     * to the server. A null item or a null clothes list does nothing.
     */
    private void updateImg(ClothesBean clothesBean,int position) {
        if(null==clothesBean){
            return;
        }
        if (ordersBean.getClothes() ==null) {
            return;
        }
        List<ClothesBean> clotheNow = ordersBean.getClothes();
        // The edited item replaces the old one in the order's own list before the request is sent,
        // so the list already shows the new images. The old item is kept so the error dialog can
        // put it back. position must be a valid index into getClothes(), or get/remove will throw.
        ClothesBean oldbean= clotheNow.get(position);
        clotheNow.remove(position);
        clotheNow.add(position, clothesBean);
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.<LzyResponse<ShopBean>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/updateFixImg")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId",clothesBean.getId().get$oid());
        Gson gson = new Gson();
        // An empty image list is sent as the literal "[]", so the server always receives a JSON
        // array for each field. The three getters must not return null, because size() is called
        // on them directly.
        if(clothesBean.getMarkImg().size()>0){
            postRequest.params("markImg",gson.toJson(clothesBean.getMarkImg()));
        }else{
            postRequest.params("markImg","[]");
        }
        if(clothesBean.getFrontImg().size()>0){
            postRequest.params("frontImg",gson.toJson(clothesBean.getFrontImg()));
        }else{
            postRequest.params("frontImg","[]");
        }
        if(clothesBean.getFlawImg().size()>0){
            postRequest.params("flawImg",gson.toJson(clothesBean.getFlawImg()));
        }else{
            postRequest.params("flawImg","[]");
        }
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "衣服信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {

                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功");
                // The refresh indicator is shown before reloading, so the list refetches the order
                // after a successful image update.
                refreshLayout.setRefreshing(true);
                onRefresh();
                commonAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error,
                        "衣服信息更新失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // The rollback runs only when the dialog's confirm button is
                                // pressed. Dismissing through cancel leaves the unsaved item in
                                // the list.
                                if (ordersBean.getClothes() == null) {
                                    return;
                                }
                                List<ClothesBean> clothes = ordersBean.getClothes();
                                clothes.remove(position);
                                clothes.add(position,oldbean);
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });

            }
        });

    }

    private void updateOrderImg(List<FlawImgBwan> flawImgBwanList) {
        // A null list sends nothing, while an empty list sends "[]" and clears the order photos on
        // the server.
        if(flawImgBwanList==null){
            return ;
        }
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.<LzyResponse<ShopBean>>post(Urls.URL_photoTask_changeOrderPhoto)
                .tag(this)
                .params("orderId", orderId);
        Gson gson = new Gson();
        if(flawImgBwanList.size()>0){
            postRequest.params("photoImg",gson.toJson(flawImgBwanList));
        }else{
            postRequest.params("photoImg","[]");
        }
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "订单衣服信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功");
                // The list is copied before it is stored, so later changes to the caller's list do
                // not reach ordersBean. The order is updated only after the server accepts the
                // change.
                List<FlawImgBwan> flawImgBwans = new ArrayList<>();
                flawImgBwans.addAll(flawImgBwanList);
                ordersBean.setClothesImg(flawImgBwans);
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error,
                        "订单衣服信息更新失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
        });

    }



    /**
     * Loads the member for the order, scoped by the order's original merchant id.
     */
    private void loadUserData(String userId, int type) {
        OkGo.<LzyResponse<MemberBean>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/findUserByParam")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", ordersBean.getOriginalMid(this))
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        memberBean = response.body().getData();
                        // A type of 0 only displays the member. Any other value opens settlement
                        // with the freshly loaded member.
                        if (type == 0) {
                            showMemberInfo();
                        } else {
                            gotoSettleAccountActivity();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        showUserInfoError();
                    }
                });
    }

    private void gotoSettleAccountActivity() {
        Intent intent = new Intent(this, SettleAccountActivity.class);
        intent.putExtra("orderId", orderId);
        // The flag is true only when the settling method is 2.
        intent.putExtra("flag", ordersBean.getSettlingMethod()==2);
        intent.putExtra("memberBean", memberBean);
        // Settlement opens for a result with request code 20. The member loaded just before is
        // passed along.
        startActivityForResult(intent, 20);
    }

    /**
     * Refreshes only the debt and balance of the member already shown, then redraws the footer.
     */
    private void findUserBalance(String userId) {
        OkGo.<LzyResponse<MemberBean>>get("https://api.xiyijiang.com/xyjacc/soa/appApi/findUserBalance")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", ordersBean.getOriginalMid(this))
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        MemberBean memberBeanTemp = response.body().data;
                        if (memberBeanTemp != null) {
                            // Only the debt and balance are merged into the member that is already
                            // loaded. memberBean must have been set earlier, or this throws.
                            memberBean.setDebtFee(memberBeanTemp.getDebtFee());
                            memberBean.setBalance(memberBeanTemp.getBalance());
                        }
                        showMemberInfo();
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        showUserInfoError();
                    }
                });
    }

    private void showMemberInfo() {
        // The adapter is attached only here, so the clothes list appears once member data has
        // loaded, together with the bottom buttons.
        mListView.setAdapter(commonAdapter);
        isShowButton = true;
        ll_bottom_button.setVisibility(View.VISIBLE);
        long debtFee = memberBean.getDebtFee();
        // A debt of exactly 0 hides the debt row. Any other value shows it with a "- ¥" prefix. A
        // conversion failure leaves the amount text unchanged.
        if (debtFee == 0) {
            rlxiaozhang.setVisibility(View.GONE);
        } else {
            rlxiaozhang.setVisibility(View.VISIBLE);
            try {
                tv_money.setText("- ¥" + AmountUtils.changeF2Y(debtFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String name = memberBean.getName();
        WxInfoBean wxInfo = memberBean.getWxInfo();
        // The display name uses the member's name first, then the WeChat nickname, then a
        // placeholder text. An empty string counts as missing.
        if (name != null && name.length() > 0) {
            foot_tv_name.setText(name);
        } else if (wxInfo != null) {
            String nickName = wxInfo.getNickName();
            if (nickName != null && nickName.length() > 0) {
                foot_tv_name.setText(nickName);
            } else {
                foot_tv_name.setText("暂无姓名");
            }
        } else {
            foot_tv_name.setText("暂无姓名");
        }
        // imgUrl stays null when there is no avatar, so the default head image is used as both
        // placeholder and error image.
        String imgUrl = null;
        if (wxInfo != null) {
            String avatarUrl = wxInfo.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                imgUrl = avatarUrl;
            }
        }
        Picasso.with(this)
                .load(imgUrl)
                .resize(56, 56)
                .error(R.mipmap.ic_img_head)
                .placeholder(R.mipmap.ic_img_head)
                .transform(new CircleTransform())
                .into(iv_head);
        String phone = memberBean.getPhone();
        if(!TextUtils.isEmpty(phone)){
            // For path flags 3 and 4, the phone is shown only when getThird_config() is true.
            // Otherwise the phone, its icon and the divider are hidden.
            if(ordersBean.getPathFlag()==3||ordersBean.getPathFlag()==4){
                //配置 true 显示电话号码
                if(ordersBean.getThird_config()){
                    foot_tv_phone.setText(phone);
                    iv_phone.setVisibility(View.VISIBLE);

                }else{
                    iv_phone.setVisibility(View.GONE);
                    foot_tv_phone.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            }else {
                foot_tv_phone.setText(phone);
                iv_phone.setVisibility(View.VISIBLE);

            }
        }else{
            iv_phone.setVisibility(View.GONE);
            foot_tv_phone.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the screen to read-only: isShowButton is cleared, and every action button, the QR
     * area and the head icon are hidden. The phone row shows only for a non-empty phone. When
     * pathFlag is 3 or 4 it also needs getThird_config() to be true; otherwise the phone, its icon
     * and the divider are all hidden.
     */
    private void showUserInfoError() {
        isShowButton = false;
        String phone = null;
        if (ordersBean != null) {
            phone = ordersBean.getPhone();
        }
        if (!TextUtils.isEmpty(phone)) {
            // Orders with pathFlag 3 or 4 show the phone only when getThird_config() is true.
            if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4){
                if (ordersBean.getThird_config()){
                    foot_tv_phone.setText(phone);
                    iv_phone.setVisibility(View.VISIBLE);
                }else {
                    iv_phone.setVisibility(View.GONE);
                    foot_tv_phone.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            }else {
                foot_tv_phone.setText(phone);
                iv_phone.setVisibility(View.VISIBLE);
            }
        } else {
            iv_phone.setVisibility(View.GONE);
            foot_tv_phone.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        hideButton();
    }

    /**
     * Setting the adapter again makes the list rebuild its rows after isShowButton has changed.
     */
    private void hideButton() {
        mListView.setAdapter(commonAdapter);
        ll_bottom_button.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        btn_send_notice.setVisibility(View.GONE);
        btnBatchDingMa.setVisibility(View.GONE);
        showWxQrLayout.setVisibility(View.GONE);
        iv_head.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                if (resultCode == RESULT_OK) {
                    // Needs ordersBean and its userId to be loaded. Otherwise this throws.
                    findUserBalance(ordersBean.getUserId().get$oid());
                }
                break;
            case 1:
                //订单修改洗护信息
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String washingMark = bd.getString("result");
                    int clothesPosition = bd.getInt("position");
                    // getInt returns 0 when "position" is missing, so a missing extra edits the
                    // first piece.
                    ClothesBean bean = ordersBean.getClothes().get(clothesPosition);
                    updateWashingMark(bean.getId().get$oid(), washingMark);
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // A refresh started from code shows no spinner unless setRefreshing(true) is
                    // called first.
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    ClothesBean clothesInfo = (ClothesBean) bd.getSerializable("clothe");
                    int clothesPosition = bd.getInt("position");
                    updateImg(clothesInfo, clothesPosition);
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    List<String> washEffectLisr = (List<String>) bd.getSerializable("washList");
                    int position = bd.getInt("position");
                    // The washing effect is written to both the order's clothes list and mClothes,
                    // at the same position.
                    ordersBean.getClothes().get(position).setWashEffect(washEffectLisr);
                    mClothes.get(position).setWashEffect(washEffectLisr);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String region = bd.getString("result");
                    int clothesPosition = bd.getInt("position");
                    ClothesBean bean = ordersBean.getClothes().get(clothesPosition);
                    // Status 11 and the region are set only on the local bean. No request is sent
                    // here; the adapter just redraws.
                    bean.setStatus(11);
                    bean.setRegion(region);
                    commonAdapter.notifyDataSetChanged();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    //重新查询余额
                    findUserBalance(ordersBean.getUserId().get$oid());
                }
                break;
            case 38:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 37:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 36:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    List<String> flawMarks = (List<String>) bd.getSerializable("flawList");
                    int position = bd.getInt("position");
                    String clothesId = bd.getString("clothesId");
                    updateWashingEffect(position, clothesId, flawMarks, null, 2);
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 25:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    ClothesBean clothes = (ClothesBean)bd.getSerializable("clothes");
                    mFlawImgBwans = (List<FlawImgBwan>)bd.getSerializable("signImg");
                    boolean isGuaiPai = bd.getBoolean("isGuaiPai");
                    // Sign-off has three possible targets: one piece (clothes not null), hang-tag
                    // pieces one by one (isGuaiPai), or the whole order (status 16). If signature
                    // images came back, they are uploaded first and updateSign continues the same
                    // way. Otherwise the step goes ahead directly.
                    if (mFlawImgBwans != null && mFlawImgBwans.size()>0){
                        updateSign(clothes,mFlawImgBwans,isGuaiPai);
                    }else {
                        if (clothes != null){
                            signClothes(clothes);
                        }else {
                            if (isGuaiPai){
                                count = 0;
                                // selectClothesList must not be empty here, or get(0) throws.
                                signGuaPaiClothes(selectClothesList.get(count));
                            }else {
                                // Status 16 with hint "全部签收" marks the whole order as signed.
                                // updateOrderStatus then refreshes the screen and calls
                                // hintHint().
                                updateOrderStatus(16, "全部签收", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                            }
                        }
                    }

                }
                break;
            case 28:
                //修改颜色返回
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String washEffectLisr = bd.getString("color");
                    int postion = bd.getInt("position");
                    // Only the order's clothes list gets the new colour here, not mClothes.
                    ordersBean.getClothes().get(postion).setColor(washEffectLisr);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            case 30:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK){//批量洗护
                    Bundle bd = data.getExtras();
                    String washCode = bd.getString("result");
                    showBatchWashResultDialog(washCode);
                    setQueryCOnsolidationResultBundle();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Tells the caller to reload only when this screen was opened with tag
     * "QueryConsolidationFragment". For any other caller the result stays unset.
     */
    private void setQueryCOnsolidationResultBundle() {
        if (!TextUtils.isEmpty(tag) && "QueryConsolidationFragment".equals(tag)) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Uploads signature images for the order. clothesId is added only when a single piece is
     * signed, which makes the signature apply to that piece instead of the whole order.
     */
    private void updateSign(ClothesBean clothes,List<FlawImgBwan> imgUrl,boolean isGuaiPai) {
        Gson gson = new Gson();
        PostRequest<LzyResponse<Void>> params = OkGo.<LzyResponse<Void>>post(Urls.URL_setAutograph).tag(this)
                .params("orderId", orderId);
        if (clothes != null) {
            params.params("clothesId", clothes.getId().get$oid());
        }
        String value = gson.toJson(imgUrl);
        OkLogger.i("value  "+value);
        // The caller only passes a non-empty list, so value is a JSON array string built from the
        // FlawImgBwan objects.
        if (value != null){
            params.params("autograph",value);
        }else {
            params.params("autograph","[]");
        }
        params.execute(new JsonCallback<LzyResponse<Void>>() {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // This branch must stay in step with the no-signature branch in onActivityResult,
                // since both continue the same sign-off.
                if (clothes != null){
                    signClothes(clothes);
                }else {
                    if (isGuaiPai){
                        count = 0;
                        signGuaPaiClothes(selectClothesList.get(count));
                    }else {
                        updateOrderStatus(16, "全部签收", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    /**
     * 订单撤销
     */
    private void orderCancel() {
        // The cancel gateway takes a JSON body, unlike the other calls here, which send form
        // params. employeeId comes from SPUtils and falls back to "" when it was never stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("pointTemplate", "DSD_REFUND2");
            jsonObject.put("employeeId",(String) SPUtils.get(this,"employeeId",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<CancelOrderInfo>>post("https://gw.laundry.example/order/acc/soa/order/cancel").upJson(jsonObject).tag(this)
                .execute(new DialogCallback<LzyResponse<CancelOrderInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CancelOrderInfo>> response) {
                        // Success reloads the order so the buttons match the new status.
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "订单拒收成功");
                        OrderDeterMineActivity.this.onRefresh();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CancelOrderInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }

    /**
     * 订单取消
     */
    private void cancelOrder() {
        // Cancels with a fixed staff reason. On success only a dialog is shown; the order is not
        // reloaded.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/cancelOrder").tag(this)
                .params("orderId", orderId)
                .params("cancelReason", "店员取消订单")
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.icon_success, "取消成功", "", "关闭", new DialogUtils.MyDialogInterface() {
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

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }

    /**
     * 更新订单状态,status为2且调用的是更新状态接口时跳转到收衣页面,否则重新加载订单详情
     */
    private void updateOrderStatus(final int status, final String hint, final String url, int... deliverType) {
        HttpParams httpParams = new HttpParams();
        // The empty boolean array passes no replace flag, so HttpParams uses its default for that
        // key.
        httpParams.put("orderId", orderId);
        httpParams.put("workerId", employeeId);
        httpParams.put("status", status);
        if (deliverType != null && deliverType.length > 0) {
            httpParams.put("deliverType", deliverType[0]);
        }

        OkGo.<LzyResponse<Void>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {


                        // The next step waits until the success bubble has hidden, so the user
                        // sees the hint before the screen changes or reloads.
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, hint + "成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);

                                // Status 2 on the updateOrderStatus endpoint opens the
                                // receive-clothes screen and closes this one. Status 2 on any
                                // other endpoint only reloads the details.
                                if (2 == status) {
                                    if (url.equals("https://api.laundry.example/acc/soa/appApi/updateOrderStatus")) {//去接衣页面
                                        Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        // Any exception while reading memberBean (for example,
                                        // when it is null) is swallowed. The intent still starts
                                        // with orderId and whatever extras were added before the
                                        // failure.
                                        try {
                                            intent.putExtra("userId", memberBean.getUserId().get$oid());
                                            intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                                            intent.putExtra("name", memberBean.getName());
                                            intent.putExtra("phone", memberBean.getPhone());
                                            WxInfoBean wxInfo = memberBean.getWxInfo();
                                            if (wxInfo != null) {
                                                intent.putExtra("wxname", wxInfo.getNickName());
                                            }
                                        } catch (Exception e) {

                                        }

                                        startActivity(intent);
                                        finish();
                                    } else {
                                        loadOrderDetails();
                                    }
                                } else {
                                    // All statuses other than 2 refresh in place. Status 16 (all
                                    // signed) also calls hintHint().
                                    refreshLayout.setRefreshing(true);
                                    OrderDeterMineActivity.this.onRefresh();
                                    if (status == 16) {
                                        hintHint();
                                    }
                                }
                            }
                        });


                        // The caller's result is set as soon as the request succeeds, before the
                        // bubble hides and before any navigation.
                        setQueryCOnsolidationResultBundle();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, hint + "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });

    }

    /**
     * 更新清洗 - 操作事件
     */
    private void updateWashingMark(String clothesId,String washingMark) {
        // The order id is read from ordersBean, so the order must already be loaded before a
        // washing mark can be assigned.
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post("https://api.laundry.example/xyjacc/soa/appApi/updateWashingMark")
                .tag(this)
                .params("clothesId", clothesId)
                .params("orderId", ordersBean.get_id().get$oid())
                .params("workerId", employeeId)
                .params("washingMark", washingMark);
        request.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "分配水洗唛中...") {

            @Override
            public void onSuccess( Response<LzyResponse<ShopBean>> response) {
                // The order is reloaded on every success, even when some items failed, so the list
                // shows the server's state.
                onRefresh();
                ShopBean shopBean = response.body().getData();
                List<WashResultBean> washResultBeans = shopBean.getAdList();
                if(washResultBeans != null && washResultBeans.size() > 0) {
                    // The field is reset only when the list has items. An empty or null list
                    // leaves the text from the previous call in place, but shows no dialog.
                    washResultString = "";
                    for (WashResultBean washResultBean: washResultBeans
                    ) {
                        // A negative status marks an item that failed. Their info texts are joined
                        // with newlines, so two failures "A" and "B" give "A\nB".
                        if(washResultBean.getStatus() < 0){
                            if(TextUtils.isEmpty(washResultString)){
                                washResultString += washResultBean.getInfo();
                            }else{
                                washResultString = washResultString + "\n" + washResultBean.getInfo();
                            }
                        }
                    }

                    if(!TextUtils.isEmpty(washResultString)){
                        // The runnable reads the washResultString field when it runs, 500 ms
                        // later. A second result arriving in between changes the text it shows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "分配水洗唛失败", washResultString, "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog diag) {
                                        diag.dismiss();
                                    }
                                    @Override
                                    public void cancel(Dialog diag) {
                                        diag.dismiss();
                                    }
                                });
                            }
                        },500);
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // This uses the same 500 ms delay as the success path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "分配水洗唛失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog diag) {
                                diag.dismiss();
                            }
                            @Override
                            public void cancel(Dialog diag) {
                                diag.dismiss();
                            }
                        });
                    }
                },500);
            }
        });
    }

    /*签收*/
    private void signClothes(final ClothesBean bean) {
        // Status 13 is the value sent for signing. The success handler writes the same value into
        // the local bean.
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesStatus")
                .tag(this)
                .params("orderId",ordersBean.get_id().get$oid())
                .params("clothesId",bean.getId().get$oid())
                .params("workerId",employeeId)
                .params("status",13);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess( Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "签收成功");
                // The local item is updated and the adapter is notified before the reload
                // finishes, so the list shows the new status at once.
                bean.setStatus(13);
                commonAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                onRefresh();
                // After a successful sign, the unpaid reminder may show on top of the refresh.
                hintHint();
                setQueryCOnsolidationResultBundle();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog diag) {
                        diag.dismiss();
                    }
                    @Override
                    public void cancel(Dialog diag) {
                        diag.dismiss();
                    }
                });
            }
        });
    }

    private void hintHint() {
        long allFee = ordersBean.getOnAccountFee();
        int payFlag = ordersBean.getPayFlag();
        boolean isPayOrder = OrderUtils.isPayOrder(payFlag, allFee);

        // The reminder shows only when the order is not paid and it is not a pay-per-clothes order
        // (usedClothesPay == 1).
        if(!isPayOrder && usedClothesPay != 1) {
            LemonHelloInfo info1 = new LemonHelloInfo()
                    .setTitle("提示").setContent("该订单还没有完成支付，您需要在交付衣服之前完成支付。")
                    .addAction(new LemonHelloAction("我知道了", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                            view.hide(null);
                        }
                    }));
            info1.show(OrderDeterMineActivity.this);
        }
    }

    private void requestEasyPermissions() {
        // The explanation dialog is shown every time the permission is requested, before the
        // system prompt.
        ToolsUtils.showTopDialog(OrderDeterMineActivity.this,"使用【拨打电话】权限说明：","为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1,callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode,  List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode,  List<String> perms) {
        // When the permission is permanently denied, asking again shows no prompt, so the user is
        // sent to the app settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            // 这个方法会在用户拒绝过请求权限，并勾选了“不在提醒”时调用。
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void call(String phone) {
        if (EasyPermissions.hasPermissions(this, callPerssiom)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // The new-task flag is set on the call intent before it is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // This checks the permission again through the platform API. If it fails, a toast is
            // shown and no call is started.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(intent);
        } else {
            requestEasyPermissions();
        }
    }


    @Override
    public void finish() {
        // The list event is posted before super.finish(), and only when isEventBus is set. Its
        // type comes from eventbusType.
        if (isEventBus) {
            EventBus.getDefault().post(new UpDataListEvent(eventbusType));
        }
        super.finish();
    }

    @Override
    public synchronized void onRefresh() {
        if (!isShowButton) {
            refreshLayout.setRefreshing(false);
            return;
        }
        isSignForAll = false;
        loadOrderDetails();
    }

    @Subscribe
    public void onEvent(UpDataListEvent memberEvent) {
        // Only list events of type 17 or 25 cause a reload. All other types are ignored.
        if (memberEvent.getType() == 17 || memberEvent.getType() == 25) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(final UpImgEvent upImgEvent) {
        if (upImgEvent != null) {
            updateImg(upImgEvent.getClothesBean(),upImgEvent.getPosition());
        }
    }

    @Subscribe
    public void onEvent(final PrintEvent printEvent) {
        // Only print events whose name is this screen's name are handled, so prints sent for other
        // screens are ignored.
        if (printEvent != null &&
                printEvent.getBytes() != null &&
                printEvent.getName().equals("OrderDeterMineActivity")) {
            btnPrintXml(printEvent.getBytes(), 20231);
        }
    }

    @Subscribe
    public void onEvent(final UpDataOrderColtheBean upDataOrderColtheBean) {
        if (upDataOrderColtheBean != null ) {
            updateOrderImg(upDataOrderColtheBean.getBitmapsFilePath());
        }
    }

    @Override
    protected void onDestroy() {
        // This unregisters from EventBus before super.onDestroy(), so no more events reach this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        if (payErrorPop != null && payErrorPop.isShowing()) {
            payErrorPop.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Removes the single entry wash from a copy of objects and sends the rest to the server. type
     * 1 updates the wash effects and type 2 updates the flaws.
     */
    private void updateWashingEffect(final int position, String clothesId, List<String> objects, String wash, final int type) {
        final List<String> newWashEffectList = new ArrayList<>();
        newWashEffectList.addAll(objects);
        // List.remove(Object) drops only the first equal entry. For example, ["A","B","A"] without
        // "A" becomes ["B","A"], sent as "B,A".
        newWashEffectList.remove(wash);
        HttpParams httpParams = new HttpParams();
        // This call uses the orderId field, while the other requests use the id from ordersBean.
        httpParams.put("orderId",orderId);
        httpParams.put("clothesId",clothesId);
        httpParams.put("updateFlag",type);
        String washEffects = ToolsUtils.listToString(newWashEffectList, ",");
        // For any type other than 1 or 2, only updateFlag is sent, with no list.
        switch (type){
            case 1:
                httpParams.put("washEffect",washEffects);
                break;
            case 2:
                httpParams.put("flaw",washEffects);
                break;
        }

        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesWashEffect")
                .tag(this)
                .params(httpParams);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess( Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView view, LemonBubbleInfo info) {
                        // The local bean changes only after the bubble hides. By then, position
                        // must still point to the same clothes in ordersBean.
                        switch (type){
                            case 1:
                                ClothesBean bean = ordersBean.getClothes().get(position);
                                bean.setWashEffect(newWashEffectList);
                                break;
                            case 2:
                                ClothesBean bean1 = ordersBean.getClothes().get(position);
                                bean1.setFlaw(newWashEffectList);
                                break;
                        }
                        commonAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取数据失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog diag) {
                        diag.dismiss();
                    }
                    @Override
                    public void cancel(Dialog diag) {
                        diag.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void addMenu(Menu menu) {
        OkLogger.i("------>addMenu");
        // Icon-only item with an empty title. All actions live in the popup it opens.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_tab_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setVisible(true);
        // The listener is attached only once ordersBean is loaded. Otherwise the item is hidden.
        if (ordersBean != null) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // When isShowButton is false, only an error dialog is shown and no popup is
                    // built.
                    if (!isShowButton) {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "该用户或被物理删除，无法操作", "", "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // When getIsFile() is 1 the tap does nothing. Returning false leaves the
                        // event unconsumed, as on the normal path.
                        if (ordersBean.getIsFile() == 1) {
                            return false;
                        }
                        List<String> list = new ArrayList<>();
                        // Entries are matched by their label text. The click handler below
                        // switches on these same strings, so a label renamed here must be renamed
                        // in its case as well. Labels and icons go to the popup as two separate
                        // lists.
                        List<Drawable> icons = new ArrayList<>();
                        if (mOrderDetailPopwin == null) {
                            mOrderDetailPopwin = new OrderDetailPopwin(OrderDeterMineActivity.this);
                        }
                        List<FlawImgBwan> autograph = ordersBean.getAutograph();
                        List<FlawImgBwan> clothesImg = ordersBean.getClothesImg();
                        int status = ordersBean.getStatus();
                        // Drawable does not override equals, so icons.remove and icons.contains
                        // only match the same object. Each icon is kept in a local and removed
                        // through that reference. A second getDrawable call for the same resource
                        // returns a different object.
                        Drawable look_signatur = getResources().getDrawable(R.mipmap.order_qm);
                        Drawable lookpit = getResources().getDrawable(R.mipmap.order_ck);
                        Drawable ic_photograph = getResources().getDrawable(R.mipmap.order_pz);
                        Drawable xgljfs_order = getResources().getDrawable(R.mipmap.order_xgljfs);
                        Drawable verify_order = getResources().getDrawable(R.mipmap.order_bz);
                        Drawable complete_address = getResources().getDrawable(R.mipmap.order_dz);
                        Drawable order_qx = getResources().getDrawable(R.mipmap.order_qx);
                        Drawable order_zx = getResources().getDrawable(R.mipmap.order_sc);
                        Drawable order_wlgz = getResources().getDrawable(R.mipmap.wlgz);
                        Drawable order_wlsj = getResources().getDrawable(R.mipmap.wlsj);

                        if (ordersBean.getBtn() != null) {
                            if (ordersBean.getBtn().isShow_express_waybill_query()) {
                                list.add("物流跟踪");
                                icons.add(order_wlgz);
                            }
                        }

                        // Offered only when isSignForAll is set and the status is 10 or 11. It may
                        // still be removed further down.
                        if (isSignForAll && (status == 10 || status == 11)) {
                            list.add("物流送件");
                            icons.add(order_wlsj);
                        }


                        // Statuses 1 and 2 get cancel, address and pickup-change entries. All
                        // other statuses take the else branch.
                        if (status == 1 || status == 2) {
                            list.add("取消订单");
                            list.add("完善地址");
                            list.add("修改揽收方式");
                            icons.add(order_qx);
                            icons.add(complete_address);
                            icons.add(xgljfs_order);
                            // If status 2 appears anywhere in the status log, the address entry is
                            // removed and ll_canvass is hidden as a side effect of opening the
                            // menu. The pickup-change entry survives only while the current status
                            // is 2 and getPickupWay() is 0. A null status log throws here.
                            for (Integer integer : ordersBean.getStatusLog()) {
                                if (2 == integer) {
                                    if ((ordersBean.getStatus() != 2) || (ordersBean.getPickupWay() != 0)) {
                                        list.remove("修改揽收方式");
                                        icons.remove(xgljfs_order);
                                    }
                                    ll_canvass.setVisibility(View.GONE);
                                    list.remove("完善地址");
                                    icons.remove(complete_address);
                                }
                            }
                        } else {
                            // Status must be above 10 and not 16, with either delivery type 1 or
                            // send status 1. Status 13 gets the address entry but not "确认可送件".
                            if (status > 10 && (ordersBean.getDeliverType() == 1 || ordersBean.getSendStatus() == 1) && status != 16) {
                                list.add("完善地址");
                                if (status != 13) {
                                    list.add("确认可送件");
                                    icons.add(verify_order);
                                }
                                icons.add(complete_address);
                                // Once status 12 appears in the log, both the address and
                                // confirm-delivery entries are withdrawn. Removing a label that
                                // was never added leaves the list unchanged.
                                for (Integer integer : ordersBean.getStatusLog()) {
                                    if (12 == integer) {
                                        list.remove("完善地址");
                                        list.remove("确认可送件");
                                        icons.remove(complete_address);
                                        icons.remove(verify_order);
                                    }
                                }
                            }
                            // This can add "确认可送件" for status 10 or 11 even when the branch above
                            // did not. The contains checks stop it from being added twice.
                            if (ordersBean.getSendInfo() != null) {
                                if (ordersBean.getStatus() == 10 || ordersBean.getStatus() == 11) {
                                    if (!list.contains("确认可送件")) {
                                        list.add("确认可送件");
                                    }
                                    if (!icons.contains(verify_order)) {
                                        icons.add(verify_order);
                                    }
                                }
                            }

                            ordersBean.getOnAccountFee();
                            Drawable ic_chargoffs = getResources().getDrawable(R.mipmap.order_bz);
                            if (list.contains("销账")) {
                                list.remove("销账");
                            }
                            if (icons.contains(ic_chargoffs)) {
                                icons.remove(ic_chargoffs);
                            }

                            // Signature, image and photo entries exist only outside statuses 1 and
                            // 2. The first two are removed just below when there is nothing to
                            // show.
                            list.add("查看签名");
                            icons.add(look_signatur);
                            list.add("查看图片");
                            icons.add(lookpit);
                            list.add("拍照");
                            icons.add(ic_photograph);
                        }


                        // A null or empty list counts as nothing to show.
                        if (autograph == null || autograph.size() == 0) {
                            if (list.contains("查看签名")) {
                                list.remove("查看签名");
                            }
                            if (icons.contains(look_signatur)) {
                                icons.remove(look_signatur);
                            }
                        }
                        if (clothesImg == null || clothesImg.size() == 0) {
                            if (list.contains("查看图片")) {
                                list.remove("查看图片");
                            }
                            if (icons.contains(lookpit)) {
                                icons.remove(lookpit);
                            }
                        }
                        // When both delivery entries are present, only "确认可送件" is kept.
                        if (list.contains("确认可送件") && list.contains("物流送件")) {
                            list.remove("物流送件");
                            icons.remove(order_wlsj);
                        }
                        // Remarks and both print entries are always added. The printer and status
                        // rules below may remove the print entries again.
                        Drawable comment = getResources().getDrawable(R.mipmap.order_bz);
                        icons.add(comment);
                        list.add("订单备注");
                        Drawable ic_print_s = getResources().getDrawable(R.mipmap.order_sh);
                        icons.add(ic_print_s);
                        list.add("商户联打印");
                        Drawable ic_print_u = getResources().getDrawable(R.mipmap.order_gk);
                        icons.add(ic_print_u);
                        list.add("顾客联打印");
                        // isPrint is only ever set to true here, never cleared. Once a port
                        // manager has been seen, the print entries keep showing after the printer
                        // goes away. Tapping them then takes the postTask branch.
                        if (xiaoPiaoPrinter.getPortManager() != null) {
                            isPrint = true;
                        }
                        // The print entries are dropped when no printer has been seen and the
                        // status is not 1, 2 or 14. They are always dropped for status 21.
                        // Example: status 2 with no printer keeps both entries; status 5 with no
                        // printer loses them.
                        if ((!(isPrint) && (ordersBean.getStatus() != 2) && (ordersBean.getStatus() != 1) && (ordersBean.getStatus() != 14)) || ((ordersBean.getStatus() == 21))) {
                            if (list.contains("商户联打印")) {
                                list.remove("商户联打印");
                            }
                            if (list.contains("顾客联打印")) {
                                list.remove("顾客联打印");
                            }
                            if (icons.contains(ic_print_s)) {
                                icons.remove(ic_print_s);
                            }
                            if (icons.contains(ic_print_u)) {
                                icons.remove(ic_print_u);
                            }
                        }
                        int orderStatus = ordersBean.getStatus();
                        // Statuses 13, 16, 14 and -1 skip this block, so they never get the
                        // refund-details entry or the cancel entry re-added here.
                        if (!((orderStatus == 13)
                                || (orderStatus == 16)
                                || (orderStatus == 14) || (orderStatus == -1))) {
                            // For status 24, photo, address, confirm-delivery and both print
                            // entries are removed, whatever was added above.
                            if (orderStatus == 24) {
                                list.add("退单详情");
                                Drawable ic_print_td = getResources().getDrawable(R.mipmap.order_td);
                                icons.add(ic_print_td);
                                if (list.contains("拍照")) {
                                    list.remove("拍照");
                                }
                                if (icons.contains(ic_photograph)) {
                                    icons.remove(ic_photograph);
                                }
                                if (list.contains("完善地址")) {
                                    list.remove("完善地址");
                                }
                                if (icons.contains(complete_address)) {
                                    icons.remove(complete_address);
                                }
                                if (list.contains("确认可送件")) {
                                    list.remove("确认可送件");
                                }
                                if (icons.contains(verify_order)) {
                                    icons.remove(verify_order);
                                }
                                if (list.contains("商户联打印")) {
                                    list.remove("商户联打印");
                                }
                                if (list.contains("顾客联打印")) {
                                    list.remove("顾客联打印");
                                }
                                if (icons.contains(ic_print_s)) {
                                    icons.remove(ic_print_s);
                                }
                                if (icons.contains(ic_print_u)) {
                                    icons.remove(ic_print_u);
                                }
                            } else {
                                boolean isbufenqianshou = false;
                                List<ClothesBean> clothesBeans = ordersBean.getClothes();
                                for (int i = 0; i < clothesBeans.size(); i++) {
                                    if (clothesBeans.get(i).getStatus() == 13) {
                                        isbufenqianshou = true;
                                        break;
                                    }
                                }


                                // The cancel entry is added again only when no garment has status
                                // 13, the order status is not 1 or 2, and usedClothesPay is not 1.
                                // A null clothes list throws here.
                                if(!isbufenqianshou&&(status != 1 && status != 2 && usedClothesPay != 1)){
                                    if (!list.contains("取消订单")) {
                                        list.add("取消订单");
                                        icons.add(order_qx);
                                    }
                                }
                            }
                        }


                        // This depends on the footer text set elsewhere. If the label wording
                        // changes, the payment-link entry silently disappears.
                        if (ordersBean.isShowPayUrl() && foot_tv_status.getText().equals("已挂账")) {
                            Drawable year_send = getResources().getDrawable(R.mipmap.lainjie);
                            icons.add(year_send);
                            list.add("发送付款链接");
                        }

                        //点单流转计录
                        if (ordersBean.isPointOrder()) {
                            Drawable dingdanliuzhuan = getResources().getDrawable(R.mipmap.dingdanliuzhuan);
                            list.add("流转记录");
                            icons.add(dingdanliuzhuan);
                            if (list.contains("取消订单")) {
                                list.remove("取消订单");
                            }
                            if (icons.contains(order_qx)) {
                                icons.remove(order_qx);
                            }
                        }

                        if (ordersBean.getPickupWay() == 1) {
                            if (list.contains("取消订单")) {
                                list.remove("取消订单");
                            }
                            if (icons.contains(order_qx)) {
                                icons.remove(order_qx);
                            }
                        }

                        // The listener is replaced every time the menu is opened. It captures the
                        // autograph and clothesImg lists read at that moment, so the viewers show
                        // the state from the last time the menu was opened, not newer data.
                        mOrderDetailPopwin.setOnClickListener(new OrderDetailPopwin.OnClickListener() {
                            @Override
                            public void onClick(String name) {
                                long nowTime = System.currentTimeMillis();
                                switch (name) {
                                    case "商户联打印":
                                        // Taps on this entry within 6000 ms of the previous
                                        // accepted tap are ignored. For example, taps at 0 s and 5
                                        // s print once, and a tap at 6 s prints again. The
                                        // merchant and customer copies keep separate timestamps,
                                        // so one of each can be printed back to back. The
                                        // timestamp is updated before the printer check, so the
                                        // postTask path is throttled too.
                                        if (nowTime - bossTime < 6000) {
                                            return;
                                        }
                                        bossTime = nowTime;
                                        if (xiaoPiaoPrinter.getPortManager() != null) {
                                            ShopBean shopBean = AppUtils.getShopBean(OrderDeterMineActivity.this);
                                            Vector<Byte> data = PrintContent.printBoss(new PrintBean(ordersBean, shopBean));
                                            btnPrintXml(data, 20232);
                                        } else {
                                            postTask(1);
                                        }

                                        break;
                                    case "顾客联打印":
                                        if (nowTime - userTime < 6000) {
                                            return;
                                        }
                                        userTime = nowTime;
                                        if (xiaoPiaoPrinter.getPortManager() != null) {
                                            ShopBean shopBean = AppUtils.getShopBean(OrderDeterMineActivity.this);
                                            // With both a card id and a user id, the customer copy
                                            // goes through loadCardAvailableService instead of
                                            // printing here. Either id being null falls back to
                                            // printing directly.
                                            if (ordersBean.getCardId() != null && ordersBean.getUserId() != null) {
                                                loadCardAvailableService(ordersBean.getCardId().get$oid(),
                                                        ordersBean.getUserId().get$oid(), shopBean);
                                            } else {
                                                Vector<Byte> data = PrintContent.printUser(new PrintBean(ordersBean, shopBean));
                                                btnPrintXml(data, 20232);
                                            }

                                        } else {
                                            postTask(2);
                                        }
                                        break;
                                    case "完善地址":
                                        Intent intent = new Intent(OrderDeterMineActivity.this, EditAddressActivity2.class);
                                        intent.putExtra("userId", ordersBean.getUserId().get$oid());
                                        intent.putExtra("orderId", ordersBean.get_id().get$oid());
                                        AddressInfo.UserAddrBean userAddrBean = new AddressInfo.UserAddrBean();
                                        userAddrBean.setName(ordersBean.getContact());
                                        userAddrBean.setTel(ordersBean.getPhone());
                                        userAddrBean.setAddress(ordersBean.getAddress());
                                        userAddrBean.setProvince(ordersBean.getProvince());
                                        userAddrBean.setCity(ordersBean.getCity());
                                        userAddrBean.setDistrict(ordersBean.getDistrict());
                                        intent.putExtra("UserAddrBean", userAddrBean);
                                        // Request code 13 identifies this result when the activity
                                        // returns. Each screen opened here uses its own code (9,
                                        // 36, 37), and these must stay distinct.
                                        startActivityForResult(intent, 13);
                                        break;
                                    case "查看签名":
                                        mDialogSignView.show(autograph);
                                        break;

                                    case "查看图片":
                                        mDialogOrderPitView.show(clothesImg, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                                        break;
                                    case "拍照":
                                        Intent in = new Intent(OrderDeterMineActivity.this, CameraXOrderActivity.class);
                                        in.putExtra("orderId", orderId);
                                        in.putExtra("orderNo", ordersBean.getOrderNo());//订单编号
                                        in.putExtra("createTime", ordersBean.getCreateTime().get$date());//订单创建时间
                                        startActivityForResult(in, 9);
                                        break;
                                    case "销账":
                                        writeOffOnAccountOrder(ordersBean.getOnAccountFee());
                                        break;

                                    case "订单备注":
                                        showRemarksDialog();
                                        break;
                                    case "取消订单":
                                        // Status 1 or 2 is cancelled in place after confirmation.
                                        // Any other status opens CancelOrderActivity. The tracking
                                        // event below is logged on every tap, even when the dialog
                                        // is dismissed.
                                        if (ordersBean.getStatus() == 1 || ordersBean.getStatus() == 2) {
                                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "您确定要取消该订单吗？", "", "取消", "确定",true, new DialogUtils.MyDialogInterface() {
                                                @Override
                                                public void determine(Dialog dialog) {
                                                    dialog.dismiss();
                                                    cancelOrder();
                                                }

                                                @Override
                                                public void cancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            Intent intent2 = new Intent(OrderDeterMineActivity.this, CancelOrderActivity.class);
                                            intent2.putExtra("orderId", orderId);
                                            startActivityForResult(intent2, 36);
                                        }
                                        zhuGeTrack("订单详情-【订单取消】按钮点击量");
                                        break;
                                    case "确认可送件":// 标记送件
                                        // With getPathFlag() == 3 only the logistics option is
                                        // offered. Otherwise position 0 marks delivery by updating
                                        // the status to 12, and position 1 goes through
                                        // orderCheck.
                                        if (ordersBean.getPathFlag() == 3) {//京东物流的
                                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择交付方式").setContent2("京东物流送件")
                                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick() {
                                                            orderCheck(false, 1);
                                                        }
                                                    }).show();
                                        } else {
                                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择交付方式").setContent1("门店上门送件").setContent2("京东物流送件")
                                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick(int pos) {
                                                            if (pos == 0) {
                                                                updateOrderStatus(12, "标记送件", "https://api.laundry-shop.example/xyjacc/soa/appApi/updateOrderStatus", 1);
                                                            } else if (pos == 1) {
                                                                orderCheck(false, 1);
                                                            }
                                                        }
                                                    }).show();
                                        }

                                        break;

                                    case "流转记录":
                                        getlogs();
                                        break;
                                    case "修改揽收方式":
                                        // Same pattern as the delivery choice. Position 0 sets
                                        // status 2 through updateOrderStatus without the trailing
                                        // argument, and position 1 calls orderCheck(false).
                                        if (ordersBean.getPathFlag() == 3) {//京东物流的
                                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("修改揽收方式").setContent2("京东物流取件")
                                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick() {
                                                            orderCheck(false);
                                                        }
                                                    }).show();
                                        } else {
                                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("修改揽收方式").setContent1("门店上门取件").setContent2("京东物流取件")
                                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick(int pos) {
                                                            if (pos == 0) {
                                                                updateOrderStatus(2, "揽件标记", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                                                            } else if (pos == 1) {
                                                                orderCheck(false);
                                                            }
                                                        }
                                                    }).show();
                                        }
                                        break;
                                    case "发送付款链接":
                                        DialogUtils.showYearSendDialog(OrderDeterMineActivity.this, new DialogUtils.MyDialogInterface() {
                                            @Override
                                            public void cancel(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void determine(Dialog dialog) {
                                                dialog.dismiss();
                                                payYearOrder();
                                            }
                                        });
                                        break;
                                    case "物流跟踪":
                                        startLogisticsTrackingActivity();
                                        break;
                                    case "物流送件":
                                        Intent intentwuliu = new Intent(OrderDeterMineActivity.this, LogisticsPickupActivity.class);
                                        intentwuliu.putExtra("userId", ordersBean.getUserId().get$oid());
                                        intentwuliu.putExtra("orderId", ordersBean.get_id().get$oid());
                                        intentwuliu.putExtra("type", 1);
                                        startActivityForResult(intentwuliu, 37);
                                        break;
                                    case "退单详情":
                                        Intent intent2 = new Intent(OrderDeterMineActivity.this, ChargebackDetailsActivity.class);
                                        intent2.putExtra("orderId", orderId);
                                        startActivity(intent2);
                                        break;
                                    default:
                                }
                            }
                        });

                        mOrderDetailPopwin.setListAndIcons(list, icons);
                        showPopupWindow(mOrderDetailPopwin);
                    }
                    // Always false, so the menu click is never reported as consumed.
                    return false;
                }
            });
        } else {
            item.setVisible(false);
        }
    }

    private void startLogisticsTrackingActivity() {
        Intent intent3 = new Intent(this, LogisticsTrackingActivity.class);
        intent3.putExtra("orderId", orderId);
        startActivityForResult(intent3, 38);
    }


    private void getlogs() {
        String oid = ordersBean.get_id().get$oid();
        OkGo.<LzyResponse2<LogsBean>>get("https://gw.laundry.example/xyj-order/xyjacc/soa/order/point/logs/" + oid)
                .tag(this)
                .execute(new DialogCallback<LzyResponse2<LogsBean>>(this, "发送中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse2<LogsBean>> response) {
                        List<LogsBean> rows = response.body().getData();
                        DialogUtils.showLiuZhuanDataListDialog(OrderDeterMineActivity.this, ordersBean.getStatus(), rows, new DialogUtils.MyDialogIdInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void determine(Dialog dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse2<LogsBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }

    private void payYearOrder() {
        HttpParams params = new HttpParams();
        params.put("orderId", orderId);
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/sendSvipXZ")
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "发送中...") {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ToastUtils.showLong("发送成功");
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }

    public void loadCardAvailableService(String mCardId, String mUserId, ShopBean shopBean) {
        OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById)
                .tag(this)
                .params("userId", mUserId)
                .params("cardId", mCardId)
                .execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                        MCCardBean mCCard = response.body().data;
                        MCardBean card = mCCard.getCard();
                        Vector<Byte> print = null;
                        try {
                            if (card != null) {
                                if (card.getCardType() == 4) {
                                    print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, AmountUtils.changeF2YAndZero(Long.valueOf(memberBean.getBalance())), "" + card.getRemainCount()));
                                } else {
                                    print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, AmountUtils.changeF2YAndZero(Long.valueOf(memberBean.getBalance())), AmountUtils.changeF2YAndZero(Long.valueOf(card.getBalance()))));
                                }
                            } else {
                                print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, null, null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnPrintXml(print, 20232);
                    }

                    @Override
                    public void onError(Response<LzyResponse<MCCardBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                });
    }


    private void showRemarksDialog() {
        final EditTextDialog editTextDialog = EditTextDialog.BuildDialog(this, R.style.MyDialogStyle)
                .setTitle("订单备注")
                .setTwoEdit_hint("请输入备注")
                .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                    }
                })
                .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                    @Override
                    public void onConfirmClick(EditTextDialog.DataInfo dataInfo) {
                        String str = dataInfo.getEditInfo2();
                        if (!TextUtils.isEmpty(str)) {
                            updateOrderDesc(str);
                        } else {
                            Toast.makeText(OrderDeterMineActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
        editTextDialog.show();
    }

    /**
     * 提交订单打印任务
     */
    private void postTask(int type) {
        OkGo.<LzyResponse<Void>>post("https://m.laundry.example/xyj-printer/soa/printer/postTask")
                .tag(this)
                .params("sign", MD5Utils.encode("YOUR_PRINTER_SIGN_SALT" + orderId + type).toLowerCase())
                .params("orderId", orderId)
                .params("type", type)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "提交打印任务...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(OrderDeterMineActivity.this, "打印失败\n" + httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateOrderDesc(final String orderNote) {
        OkGo.<LzyResponse<Void>>post(Urls.URL_updateOrderDesc)
                .tag(this)
                .params("orderId", orderId)
                .params("orderNote", orderNote)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "更新备注信息...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新订单备注成功");
                        foot_tv12.setVisibility(View.VISIBLE);
                        foot_tv_12.setVisibility(View.VISIBLE);
                        foot_tv_12.setText(orderNote);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(OrderDeterMineActivity.this, "更新订单备注失败\n" + httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void writeOffOnAccountOrder(long debtFee) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("fee", debtFee);
        httpParams.put("userId", memberBean.getUserId().get$oid());
        httpParams.put("oid", orderId);
        Intent intent = new Intent(this, TabPayActivity.class);
        intent.putExtra("userId", memberBean.getUserId().get$oid());
        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", 5);
        intent.putExtra("httpUrl", Urls.URL_writeOffOnAccountOrder);
        intent.putExtra("httpUrlWZ", Urls.URL_qrPay_writeOffOnAccountOrder);
        startActivityForResult(intent, 30);
    }

    private void createOtherCode_Pop(final ClothesBean item, final int position) {

        mOtherContentView = LayoutInflater.from(this).inflate(R.layout.other_code_popwindow, null);
        otherCodePop = new PopupWindow(mOtherContentView, -1, -2, true);
        otherCodePop.setContentView(mOtherContentView);

        otherCodePop.setBackgroundDrawable(new BitmapDrawable());
        otherCodePop.setOutsideTouchable(true);

        TextView tv_color = mOtherContentView.findViewById(R.id.tv_color);
        TextView tv_other_code = mOtherContentView.findViewById(R.id.tv_other_code);
        TextView tv_time = mOtherContentView.findViewById(R.id.tv_time);
        TextView tv_signatures = mOtherContentView.findViewById(R.id.tv_signature);
        TextView tv_compensation = mOtherContentView.findViewById(R.id.tv_compensation);
        TextView tv_goods_washingover = mOtherContentView.findViewById(R.id.tv_goods_washingover);
        TextView tv_rhangback = mOtherContentView.findViewById(R.id.tv_rhangback);

        //重新挂回
        tv_rhangback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                intent.putExtra("className", "OrderDeterMineActivity");
                intent.putExtra("position", position);
                intent.putExtra("orderId", orderId);
                intent.putExtra("washingMark", item.getWashingMark());//洗涤符号
                startActivityForResult(intent, 9);
            }
        });

        //洗后效果
        tv_goods_washingover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhuGeTrack("验衣页面-【洗后效果】按钮点击量");
                Intent intent = new Intent(OrderDeterMineActivity.this, WashingEffectActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("clothesId", item.getId().get$oid());
                intent.putExtra("orderId", orderId);
                intent.putExtra("washList", (Serializable) item.getWashEffect());
                startActivityForResult(intent, 7);
            }
        });

        //颜色
        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDeterMineActivity.this, ColorClotheActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("clothesId", item.getId().get$oid());
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 28);
            }
        });
        //其它码
        tv_other_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 1;
                hintEdit(type, item);
            }
        });
        //时间
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 2;
                hintEdit(type, item);
            }
        });
        //查看签名
        tv_signatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OrderDeterMineActivity.this, "查看签名", Toast.LENGTH_SHORT).show();

                List<FlawImgBwan> flawImg = item.getAutograph();

                if (null == flawImg || flawImg.size() == 0) {

                    return;
                }
                mDialogSignView.show(flawImg);
            }
        });
        //赔偿
        tv_compensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherCodePop.dismiss();
                Intent intent = new Intent(OrderDeterMineActivity.this, ConfirmCompensateActivity.class);
                intent.putExtra("bean", item);
                intent.putExtra("userId", ordersBean.getUserId().get$oid());
                intent.putExtra("date", ordersBean.getCreateTime().get$date());
                intent.putExtra("payType", ordersBean.getPayType());
                intent.putExtra("subType", ordersBean.getSubCashType());
                intent.putExtra("orderNo", ordersBean.getOrderNo());
                intent.putExtra("orderId", ordersBean.get_id().get$oid());
                intent.putExtra("getCode", ordersBean.getGetCode());
                intent.putExtra("size", ordersBean.getClothes().size());
                startActivityForResult(intent, 3);
            }
        });

        //再洗一单
        mOtherContentView.findViewById(R.id.clothReWash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderDeterWashMark(position);
            }
        });

        //再次打印
        mOtherContentView.findViewById(R.id.clothRePrinter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                ClothesBean tempClothesBean = ordersBean.getClothes().get(position);
                if (TextUtils.isEmpty(tempClothesBean.getWashingMark())) {
                    getBatchWashingMark(tempClothesBean, position);
                } else {
                    washingMarkMap.clear();
                    washingMarkMap.put(tempClothesBean.getId().get$oid(), tempClothesBean.getWashingMark());
                    printerWashingMark(tempClothesBean, position);
                }

            }
        });

        //修改衣挂吊牌/上架
        mOtherContentView.findViewById(R.id.clothModifyShangJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDeterMineActivity.this, AreaActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("position", position);
                intent.putExtra("hangerCode", item.getHangerCode());
                intent.putExtra("hangerType", item.getHangerType());
                startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * With type 1 the dialog asks for an attachment name and creates a custom sub-item. Any other
     * type shows the item's name, billing info and status history. That path also updates the
     * activity's foot_tv15 footer views, not just the dialog.
     */
    private void hintEdit(final int type, final ClothesBean item) {
        View view = View.inflate(this, R.layout.dialog_other_code, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialogTheme);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        if (type == 1) {
            tvName.setText("衣物附件名称");
            LinearLayout ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
            final EditText et_other_code = (EditText) view.findViewById(R.id.et_other_code);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
            ll_edit.setVisibility(View.VISIBLE);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strName = et_other_code.getText().toString();
                    // TextUtils.isEmpty does not trim, so a name of only spaces is accepted. An
                    // empty name keeps the dialog open and clears the field.
                    if (TextUtils.isEmpty(strName)) {
                        Toast.makeText(OrderDeterMineActivity.this, "名称不能为空,请重新输入", Toast.LENGTH_SHORT).show();
                        et_other_code.requestFocus();
                        et_other_code.setText("");
                    } else {
                        // The dialog closes as soon as the request starts. Progress and errors are
                        // reported by the DialogCallback.
                        loadMerchantZdyService(strName, item);
                        alertDialog.dismiss();
                    }
                }
            });
            // Asks for the soft keyboard to open together with the dialog, so the name field can
            // be typed in right away.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//设置键盘弹出和dialog同时出现
        } else {
            if (item.getName() != null) {
                tvName.setText(item.getName());
            }
            Button btn_close = (Button) view.findViewById(R.id.btn_close);
            TextView tv_billingTime = (TextView) view.findViewById(R.id.tv_billingTime);

            // If no billing worker is set, workerInfo stays empty and the billing time line ends
            // with "()".
            WorkerBean billingWorker = ordersBean.getBillingWorker();
            String workerInfo = "";
            if (billingWorker != null) {
                foot_tv15_key.setVisibility(View.VISIBLE);
                foot_tv15_value.setVisibility(View.VISIBLE);
                workerInfo = billingWorker.getWorkerName();
                if (!TextUtils.isEmpty(billingWorker.getWorkerPhone())) {
                    workerInfo = workerInfo + "-" + billingWorker.getWorkerPhone();
                }
                foot_tv15_value.setText(workerInfo);
            }
            // The received time wins over the pre-received time. If neither is set, tv_billingTime
            // keeps its layout visibility.
            if (ordersBean.getCReceivedTime() != null) {
                tv_billingTime.setVisibility(View.VISIBLE);
                tv_billingTime.setText("开单时间：" + ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()) + "(" + workerInfo + ")");
            } else if (ordersBean.getPreCReceivedTime() != null) {
                tv_billingTime.setVisibility(View.VISIBLE);
                tv_billingTime.setText("待开单时间：" + ToolsUtils.getData(ordersBean.getPreCReceivedTime().get$date()) + "(" + workerInfo + ")");
            }
            AutoListView list_time = (AutoListView) view.findViewById(R.id.list_time);
            list_time.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            getClotheStatusLogList(item.getId().get$oid(), list_time);
        }

        alertDialog.show();
    }

    private void getClotheStatusLogList(String clothesId, final AutoListView list_time) {
        // The merchant id is read from stored preferences on each call, not cached in a field.
        final String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<OrderLogListBean>> postRequest = OkGo.<LzyResponse<OrderLogListBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/getClotheStatusLogList").tag(this);
        postRequest.params("merchantId", merchantId);
        postRequest.params("orderId", orderId);
        postRequest.params("clothesId", clothesId);
        // isFile is sent only when it equals 1. Otherwise the parameter is left out entirely.
        if (ordersBean.getIsFile() == 1) {
            postRequest.params("isFile", 1);
        }
        postRequest.execute(new JsonCallback<LzyResponse<OrderLogListBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<OrderLogListBean>> response) {
                LzyResponse<OrderLogListBean> orderLogListBean = response.body();
                List<WorkerBean> workerBeanList = orderLogListBean.getData().getLogList();

                List<WorkerBean> displayWorkerBeanListTemp = new ArrayList<>();

                displayWorkerBeanListTemp.clear();
                for (WorkerBean workerBean : workerBeanList) {

                    //去掉无标记状态
                    if (!TextUtils.isEmpty(WorkerBean.getLabelByStatus(workerBean.getStatus()))) {
                        displayWorkerBeanListTemp.add(workerBean);
                    }
                }

                /**
                 * 排序，按时间显示
                 */
                Collections.sort(displayWorkerBeanListTemp, new Comparator<WorkerBean>() {
                    @Override
                    public int compare(WorkerBean o1, WorkerBean o2) {
                        if (o2.getUpdateTime().get$date() > o1.getUpdateTime().get$date()) {
                            return -1;
                        } else if (o2.getUpdateTime().get$date() < o1.getUpdateTime().get$date()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                HashSet<Integer> hashSet = new HashSet<Integer>();
                hashSet.clear();
                List<WorkerBean> displayWorkerBeanList = new ArrayList<>();
                displayWorkerBeanList.clear();
                // The list is already sorted by ascending update time, so the first entry kept for
                // each status is its earliest one. Moving the dedupe before the sort would let the
                // server's order decide which entry survives.
                for (WorkerBean workerBean : displayWorkerBeanListTemp) {

                    //去掉重复状态

                    if (hashSet.contains(workerBean.getStatus())) {

                        //nop
                    } else {
                        hashSet.add(workerBean.getStatus());
                        displayWorkerBeanList.add(workerBean);
                    }
                }
                // Sorting again keeps the displayed list in ascending time order after the dedupe.
                Collections.sort(displayWorkerBeanList, new Comparator<WorkerBean>() {
                    @Override
                    public int compare(WorkerBean o1, WorkerBean o2) {
                        if (o2.getUpdateTime().get$date() > o1.getUpdateTime().get$date()) {
                            return -1;
                        } else if (o2.getUpdateTime().get$date() < o1.getUpdateTime().get$date()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                CommonAdapter<WorkerBean> commonWorkerListAdapter = new CommonAdapter<WorkerBean>(OrderDeterMineActivity.this, displayWorkerBeanList, R.layout.item_time_tv) {
                    @Override
                    public void convert(ViewHolder helper, WorkerBean item) {
                        super.convert(helper, item);
                        String label = WorkerBean.getLabelByStatus(item.getStatus());
                        // Each row shows the status label, the update time, and the worker's name
                        // and phone in parentheses.
                        helper.setText(R.id.tv_time, label + ToolsUtils.getData(item.getUpdateTime().get$date()) + " (" + item.getWorkerName() + "-" + item.getWorkerPhone() + ")");
                    }
                };
                list_time.setAdapter(commonWorkerListAdapter);
            }

            @Override
            public void onError(Response<LzyResponse<OrderLogListBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    private void loadMerchantZdyService(final String name, final ClothesBean itemS) {
        GetRequest<LzyResponse<ServiceBean_Code>> getRequest = OkGo.<LzyResponse<ServiceBean_Code>>get(Urls.URL_getMerchantZdyService).tag(this);
        getRequest.execute(new DialogCallback<LzyResponse<ServiceBean_Code>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<ServiceBean_Code>> response) {
                LzyResponse<ServiceBean_Code> lzyResponse = response.body();
                ServiceBean_Code serviceBean_code = lzyResponse.getData();
                // If the response has no data, the method returns without a message, and no
                // sub-code is sent.
                if(serviceBean_code == null){
                    return;
                }
                ServiceBean service = serviceBean_code.getService();

                SubCodeClothesBean bean = new SubCodeClothesBean();
                // Only the first dry-clean price of the custom service is copied into the
                // sub-item. The service must have at least one price.
                DryCleanPriceBean price = service.getDryCleanPrice().get(0);
                List<SubCodeClothesBean.DryCleanPriceBean> priceList = new ArrayList<>();
                SubCodeClothesBean.DryCleanPriceBean dryCleanBean = bean.new DryCleanPriceBean();
                dryCleanBean.setDcpId(price.getId());
                dryCleanBean.setDcName(price.getName());
                dryCleanBean.setPrice(price.getPrice());
                dryCleanBean.setType(price.getType());
                priceList.add(dryCleanBean);
                bean.setName(name);
                bean.setDryCleanBean(priceList);
                bean.setcId(service.get_id());
                // The parent id links the new sub-item to the clothing item the dialog was opened
                // for.
                bean.setpId(itemS.getId());
                SubCodeClothesBean subCodeClothesBean = bean;
                Gson gson = new Gson();
                String subClothes = gson.toJson(subCodeClothesBean);
                setSubCode(subClothes);
            }

            @Override
            public void onError(Response<LzyResponse<ServiceBean_Code>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取服务失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    private void setSubCode(String subClothes) {
        PostRequest<LzyResponse<ServiceBean>> postRequest = OkGo.<LzyResponse<ServiceBean>>post(Urls.URL_setSubCode).tag(this);
        postRequest.params("orderId",orderId);
        postRequest.params("subClothes",subClothes);
        postRequest.execute(new DialogCallback<LzyResponse<ServiceBean>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<ServiceBean>> response) {

                // Reloads the order so the new sub-item appears before the popup closes.
                onRefresh();
                // Dismissing the popup also runs the listener set in showPopupWindow, which sets
                // the window alpha back to 1.
                otherCodePop.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<ServiceBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取服务失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    /**
     * Dims the activity window to 40% alpha while the popup is shown. The dismiss listener
     * restores full alpha.
     */
    private void showPopupWindow(PopupWindow p) {
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_order_determine, null);
        p.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();      //产生背景变暗效果
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void sendOverTimeOrderMsg() {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        PostRequest<LzyResponse<SendNoticeBean>> post = OkGo.<LzyResponse<SendNoticeBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/sendOverTimeOrderMsgNew").tag(this);
        post.params("merchantId", merchantId);
        post.params("orderId", orderId);
        post.execute(new DialogCallback<LzyResponse<SendNoticeBean>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<SendNoticeBean>> response) {
                // Any exception while building the notice is only logged. In that case no dialog
                // is shown and onRefresh is not called.
                try {
                    LzyResponse<SendNoticeBean> lzyResponse = response.body();
                    SendNoticeBean sendNoticeBean = lzyResponse.data;
                    StringBuffer noticeInfo = new StringBuffer("本次通知：\n\n");
                    noticeInfo.append("当前订单需");
                    // isBindWx 0 means an SMS notice, and any other value means a WeChat notice.
                    // The deducted message count follows in either case.
                    if (sendNoticeBean.getIsBindWx() == 0) {
                        noticeInfo.append("短信通知，扣费");
                    } else {
                        noticeInfo.append("微信通知，扣费");
                    }
                    noticeInfo.append(sendNoticeBean.getNeedDeductSms());
                    noticeInfo.append("条");
                    String title, content;

                    // A result of 0 means the notice went out. Any other value is reported as a
                    // failure caused by insufficient account balance.
                    if (sendNoticeBean.getResult() == 0) {
                        title = "通知成功";
                        content = "已按上述规则，完成了本次逾期通知";
                    } else {
                        title = "通知失败";
                        content = "因通知账户余额不足，通知失败";
                    }
                    NotifyDialog.BuildDialog(OrderDeterMineActivity.this, R.style.MyDialogStyle)
                            .setTitle(title)
                            .setContent1(content)
                            .setRightTextOrOnClick("我知道了", null).show();
                    // Refreshes after the result dialog is shown, so the order's notice state is
                    // reloaded whether the notice succeeded or failed.
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<LzyResponse<SendNoticeBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送通知失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }


    public boolean isPictureRecovery() {
        boolean isPrecovery = false;
        long currentTime = System.currentTimeMillis();
        long createTime = ordersBean.getCreateTime().get$date();
        int fixing = ordersBean.getFixing();
        // && binds tighter than ||, so fixing == 1 alone returns true. Otherwise the order must be
        // more than a year old and have no fix image time.
        if ((currentTime - createTime) > year && ordersBean.getFixImgTime() == null || fixing == 1) {
            isPrecovery = true;
        }
        return isPrecovery;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
