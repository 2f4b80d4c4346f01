/*
 * Shows the detail page of one urgent order, lets staff call the customer or copy the delivery
 * contact, and lets them trigger the simple-delivery operation. Refreshing starts from onRefresh,
 * which calls loadOrderDetails. That posts the order id, stores the returned EmegencyOrderBean in
 * ordersBean, reorders its pieces, and then calls updateUi. updateUi fills every header, footer
 * and payment row and builds a fresh CommonAdapter whose convertPosition draws each piece. Both
 * methods share ordersBean, memberBean, mClothes and usedClothesPay, so updateUi may only run
 * after a successful load has set them. EventBus events of types 17, 25 and 0 trigger a reload,
 * and the activity unregisters from EventBus in onDestroy.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyClotheBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyDryCleanPriceBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyOrderBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyWorkerBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.common.CameraXReorderActivity;
import com.gallerel.xiyijiang.ui.activity.other.LogisticsTrackingActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.TagSelectorActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.ExampleOfMarkingDialog;
import com.gallerel.xiyijiang.widget.dialog.ImageDialog;
import com.gallerel.xiyijiang.widget.dialog.LightRemindDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.imagelook.DialogOrderPitView;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as the SwipeRefreshLayout listener, so a pull gesture lands in onRefresh. Acts as the
 * EasyPermissions callback target, so a denied call permission is handled in onPermissionsDenied.
 */
public class EmegencyOrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private RefreshListView mListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last successfully loaded order. It is null until the first onSuccess, which is why
     * click handlers that read it either check for null or run only after a load.
     */
    private EmegencyOrderBean ordersBean;
    /**
     * Built once from the order's contact, phone and wxInfo when it is still null. Later reloads
     * keep the first instance, so name, phone and avatar come from the first load.
     */
    private MemberBean memberBean;
    private View view_line;
    private LinearLayout ll_head, ll_bottom_button, ll_pay, ll_sign_and_send, ll_canvass, ll_order;
    private LinearLayout foot_ll_money, foot_ll, foot_ll_coupon;
    private RelativeLayout rl_clothes, rl_phone, rl_orderprice, foot_rl_deliver, foot_rl_urgent, foot_rl_activity, foot_rl_guamenthod, foot_rl_card, foot_rl_status, foot_rl_payment, foot_rl_status_group, foot_rl_guazhang, foot_rl_discount;
    private TextView foot_tv2, foot_tv3, foot_tv4, foot_tv5, foot_tv6, foot_tv7, foot_tv8, foot_tv9, foot_tv10, foot_tv11, foot_tv12, foot_tv13, foot_tv18;
    private TextView foot_tv_1, foot_tv_2, foot_tv_3, foot_tv_4, foot_tv_5, foot_tv_6, foot_tv_7, foot_tv_8, foot_tv_9, foot_tv_10, foot_tv_11, foot_tv_12, foot_tv_13, foot_tv_coupon;
    private TextView foot_tv_1_lz, foot_tv_2_lz, foot_tv_3_lz;
    private TextView foot_tv14_key, foot_tv14_value, foot_tv15_key, foot_tv15_value, foot_tv16_key, foot_tv16_value, foot_tv17_key, foot_tv17_value, foot_tv18_key, foot_tv18_value, foot_tv19_key, foot_tv19_value;
    private ImageView iv_head, iv_phone, iv_verify;
    private TextView header_tv_number, foot_tv_name, foot_tv_phone, foot_tv_money, foot_tv_canvassWay, foot_tvcanvassWay, foot_tv_oderprice, foot_tv_deliver, foot_tv_urgent, foot_tv_coupon_content, foot_tv_card, foot_tv_status_group, foot_tv_activity, foot_tv_payment, foot_tv_guazhang, foot_tv_guamenthod, foot_tv_status, foot_tv_discount, foot_tv_wf_money, foot_tv_yf_money, foot_tv_overTime, foot_tv_18;
    private LinearLayout ll_tooka;
    private LinearLayout mLiSign, mLiCollect;

    /**
     * Replaced by a new adapter on every updateUi call and attached to mListView at the end of
     * that method.
     */
    private CommonAdapter commonAdapter;
    /**
     * Starts as the "orderId" intent extra, which the detail request sends. Each successful load
     * overwrites it with the server's _id, and later child screens receive that value.
     */
    private String orderId;
    private String orderNo;
    private LinearLayout zy_ll, sendInfoLayout, foot_ll_wf_money, foot_ll_yf_money;
    private PopupWindow otherCodePop;//其他操作
    private View mOtherContentView;
    private int payShow;

    /**
     * When set, the piece with this washing mark is moved to the top of the list after loading,
     * and its row gets the highlighted background in convertPosition.
     */
    private String washMark;//需高亮显示的衣物水洗码

    private DialogNameView dialogView, dialogView1;
    private LightRemindDialog lightRemindDialog;
    private CustomInfoDialog customInfoDialog;
    private RelativeLayout footMiandanLayout;
    private TextView footMaindanText, copyText;

    long bossTime;
    long userTime;
    int count = 0;
    /**
     * Equals 365 × 24 × 60 × 60 × 1000, one 365-day year in milliseconds.
     */
    long year = 31536000000L;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_determine;
    }

    private Button tv_tab_truepaybalance_1, btn_backhome;
    private TextView sendAddressText, sendDescText, sendTimeText;
    private ImageView qrcodeImage, orderInfoImage, whatXxt;

    /**
     * The single runtime permission that call checks before dialing and requests through
     * EasyPermissions when it is missing.
     */
    private String[] callPerssiom = {Manifest.permission.CALL_PHONE};

    private DialogSignView mDialogSignView;
    private DialogOrderPitView mDialogOrderPitView;
    private List<FlawImgBwan> mFlawImgBwans;
    private List<EmegencyClotheBean> mClothes;
    private View line_money, line_yf_money, line_wf_money;
    private List<ClothesBean> selectClothesList = new ArrayList<>();

    /**
     * Binds all views and wires the click listeners that work on already loaded data. It registers
     * with EventBus, and the matching unregister is in onDestroy. It adds the header and footer
     * layouts that the footer findViewById calls below depend on.
     */
    @Override
    public void initUI() {
        setToolBarTitle("订单详情");
        // Kept so the copy button can put the contact text on the system clipboard.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        employeeId = (String) SPUtils.get(this, "employeeId", "");
        // Registers for UpDataListEvent delivery to onEvent. Without the unregister in onDestroy
        // the bus would keep a reference to this finished activity.
        EventBus.getDefault().register(this);
        rlxiaozhang = (RelativeLayout) findViewById(R.id.settle_account_rl);
        rl_wlgz = (RelativeLayout) findViewById(R.id.rl_wlgz);
        tv_wlgzTitle = (TextView) findViewById(R.id.tv_wlgzTitle);
        tv_wlgz = (TextView) findViewById(R.id.tv_wlgz);
        tv_wlgzHint = (TextView) findViewById(R.id.tv_wlgzHint);

        tv_money = (TextView) findViewById(R.id.settle_account_tv_money);
        tv_cancel = (TextView) findViewById(R.id.settle_account_tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the arrears screen for the current member with request code 17, but not
                // while the order has status 24. It reads ordersBean without a null check, so a
                // tap before the first load completes would fail.
                if (isShowButton && ordersBean.getStatus() != 24) {
                    Intent intent = new Intent(EmegencyOrderDetailActivity.this, ArrearsActivity.class);
                    intent.putExtra("memberBean", memberBean);
                    startActivityForResult(intent, 17);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (RefreshListView) findViewById(R.id.lv_order);
        // Links the list to the swipe layout. setColorSchemeResources passes the same accent
        // colour three times, so the spinner never changes colour.
        mListView.setRefreshLayout(refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The header and footer are inflated into the list here, long before updateUi calls
        // setAdapter. Only after that do findViewById calls on this activity find the header_ and
        // foot_ views inside them.
        mListView.addHeaderView(View.inflate(this, R.layout.item_dete_mine_header, null));
        mListView.addFooterView(View.inflate(this, R.layout.item_dete_mine_foot, null));

        rl_clothes = (RelativeLayout) findViewById(R.id.rl_clothes);
        rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
        zy_ll = (LinearLayout) findViewById(R.id.zy_ll);
        gz_tv_money = (TextView) findViewById(R.id.gz_tv_money);
        tv_hint1 = (TextView) findViewById(R.id.tv_hint1);
        rl_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExampleOfMarkingDialog dialog = new ExampleOfMarkingDialog(EmegencyOrderDetailActivity.this);
                dialog.show();
            }
        });

        header_tv_number = (TextView) findViewById(R.id.header_tv_number);

        //总计栏
        foot_ll_yf_money = (LinearLayout) findViewById(R.id.foot_ll_yf_money);
        line_yf_money = findViewById(R.id.line_yf_money);

        foot_tv_yf_money = (TextView) findViewById(R.id.foot_tv_yf_money);

        foot_ll_wf_money = (LinearLayout) findViewById(R.id.foot_ll_wf_money);
        line_wf_money = findViewById(R.id.line_wf_money);

        foot_tv_wf_money = (TextView) findViewById(R.id.foot_tv_wf_money);

        foot_tv18 = (TextView) findViewById(R.id.foot_tv18);//支付
        foot_tv_18 = (TextView) findViewById(R.id.foot_tv_18);//支付时间
        rl_orderprice = (RelativeLayout) findViewById(R.id.rl_orderprice);//服务起步价

        foot_rl_deliver = (RelativeLayout) findViewById(R.id.foot_rl_deliver);//服务费
        foot_rl_urgent = (RelativeLayout) findViewById(R.id.foot_rl_urgent);//加急费

        foot_tv_deliver = (TextView) findViewById(R.id.foot_tv_deliver);
        foot_tv_urgent = (TextView) findViewById(R.id.foot_tv_urgent);
        foot_tv_oderprice = (TextView) findViewById(R.id.foot_tv_oderprice);

        foot_ll_coupon = (LinearLayout) findViewById(R.id.foot_rl_coupon);//优惠券
        foot_tv_coupon = (TextView) findViewById(R.id.foot_tv_coupon);

        foot_rl_discount = (RelativeLayout) findViewById(R.id.foot_rl_discount);//折扣
        foot_tv_discount = (TextView) findViewById(R.id.foot_tv_discount);

        foot_rl_activity = (RelativeLayout) findViewById(R.id.foot_rl_activity);
        foot_tv_activity = (TextView) findViewById(R.id.foot_tv_activity);//活动券

        foot_rl_card = (RelativeLayout) findViewById(R.id.foot_rl_card);
        foot_tv_card = (TextView) findViewById(R.id.foot_tv_card);//会员卡

        foot_rl_status = (RelativeLayout) findViewById(R.id.foot_rl_status);
        foot_rl_status_group = (RelativeLayout) findViewById(R.id.foot_ll_status_group);
        //免单原因
        footMiandanLayout = (RelativeLayout) findViewById(R.id.footMiandanLayout);
        footMaindanText = (TextView) findViewById(R.id.footMaindanText);
        foot_rl_payment = (RelativeLayout) findViewById(R.id.foot_ll_payment);
        foot_tv_status_group = (TextView) findViewById(R.id.foot_tv_status_group);
        foot_tv_status = (TextView) findViewById(R.id.foot_tv_status);
        tv_zh_name = (TextView) findViewById(R.id.tv_zh_name);
        //总的logo下的钱
        foot_ll_money = (LinearLayout) findViewById(R.id.foot_ll_money);
        line_money = findViewById(R.id.line_money);
        //已优惠
        foot_tv_coupon_content = (TextView) findViewById(R.id.foot_tv_coupon_content);
        foot_tv_money = (TextView) findViewById(R.id.foot_tv_money);

        foot_tv_name = (TextView) findViewById(R.id.foot_tv_name);
        foot_tv_phone = (TextView) findViewById(R.id.foot_tv_phone);
        foot_tv_payment = (TextView) findViewById(R.id.foot_tv_payment);
        foot_rl_guazhang = (RelativeLayout) findViewById(R.id.foot_rl_guazhang);
        foot_tv_guazhang = (TextView) findViewById(R.id.foot_tv_guazhang);

        foot_rl_guamenthod = (RelativeLayout) findViewById(R.id.foot_rl_guamenthod);
        foot_tv_guamenthod = (TextView) findViewById(R.id.foot_tv_guamenthod);
        //下单信息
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

        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        //添加一些字段
        foot_tv_1_lz = (TextView) findViewById(R.id.foot_tv_1_lz);//数字码
        foot_tv_2_lz = (TextView) findViewById(R.id.foot_tv_2_lz);//代收点
        foot_tv_3_lz = (TextView) findViewById(R.id.foot_tv_3_lz);//当前位置

        sendInfoLayout = (LinearLayout) findViewById(R.id.sendInfoLayout);
        sendAddressText = (TextView) findViewById(R.id.sendAddressText);
        sendDescText = (TextView) findViewById(R.id.sendDescText);
        sendTimeText = (TextView) findViewById(R.id.sendTimeText);

        qrcodeImage = (ImageView) findViewById(R.id.qrcodeImage);
        qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR preview only opens when the loaded order says to show it and provides a
                // non-empty image address. Otherwise the tap does nothing.
                if (ordersBean != null && ordersBean.getIsShowWxQr()) {
                    qrcodeImage.setVisibility(View.VISIBLE);
                    String wxQr = ordersBean.getWxQr();
                    if (!TextUtils.isEmpty(wxQr)) {
                        ImageDialog.BuildDialog(EmegencyOrderDetailActivity.this, R.style.MyDialogStyle)
                                .setImageUrl(wxQr)
                                .show();
                    }
                }
            }
        });

        orderInfoImage = (ImageView) findViewById(R.id.orderInfoImage);
        orderInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLightRemindDialog();
            }
        });

        whatXxt = (ImageView) findViewById(R.id.whatXxt);
        whatXxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog is created on the first tap and reused afterwards, so repeated
                // taps show the same instance.
                if (customInfoDialog == null) {
                    customInfoDialog = new CustomInfoDialog(EmegencyOrderDetailActivity.this, R.style.myDialogTheme);
                }
                customInfoDialog.show();
            }
        });

        tv_qr_code_hint = (TextView) findViewById(R.id.tv_qr_code_hint);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        showWxQrLayout = (LinearLayout) findViewById(R.id.showWxQrLayout);
        foot_tv_overTime = (TextView) findViewById(R.id.foot_tv_overTime);


        // These image and sign viewers are created once per activity. dialogView is later used by
        // every row's factory-image click.
        dialogView = new DialogNameView(this);
        dialogView1 = new DialogNameView(this, true);
        mDialogSignView = new DialogSignView(this);
        mDialogOrderPitView = new DialogOrderPitView(this, true);
        //收衣签收
        mLiCollect = (LinearLayout) findViewById(R.id.ll_collect);
        mLiSign = (LinearLayout) findViewById(R.id.ll_sign);

        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_verify = (ImageView) findViewById(R.id.iv_verify);
        view_line = (View) findViewById(R.id.view_line);
        view_line.setVisibility(View.VISIBLE);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        view_line.setVisibility(View.VISIBLE);
        // Dials the number currently shown in the phone field, not ordersBean.getPhone(), so
        // nothing happens while the field is still empty.
        rl_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = foot_tv_phone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // Orders with pathFlag 3, 4 or 7 can only be dialed when getThird_config() is
                    // true. For any other pathFlag the call goes through.
                    if ((ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) && !ordersBean.getThird_config())
                        return;
                    call(phone);
                }
            }
        });


        foot_tv14_key = findViewById(R.id.foot_tv14_key);
        foot_tv15_key = findViewById(R.id.foot_tv15_key);
        foot_tv16_key = findViewById(R.id.foot_tv16_key);

        foot_tv14_value = findViewById(R.id.foot_tv14_value);
        foot_tv15_value = findViewById(R.id.foot_tv15_value);
        foot_tv16_value = findViewById(R.id.foot_tv16_value);


        foot_tv17_key = findViewById(R.id.foot_tv17_key);
        foot_tv17_value = findViewById(R.id.foot_tv17_value);
        foot_tv18_key = findViewById(R.id.foot_tv18_key);
        foot_tv18_value = findViewById(R.id.foot_tv18_value);
        foot_tv19_key = findViewById(R.id.foot_tv19_key);
        foot_tv19_value = findViewById(R.id.foot_tv19_value);

        //底部结算
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay_1);
        ll_sign_and_send = (LinearLayout) findViewById(R.id.ll_sign_and_send);
        btn_backhome = (Button) findViewById(R.id.btn_backhome);

        // The pay area and its single button are always shown. The button is relabelled "简易交付"
        // (simple delivery) and runs emegencyOpertion. updateUi disables it when the member has no
        // phone.
        ll_pay.setVisibility(View.VISIBLE);
        tv_tab_truepaybalance_1 = (Button) findViewById(R.id.tv_tab_truepaybalance_1);
        tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
        tv_tab_truepaybalance_1.setText("简易交付");
        tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps so one press sends one operation request.
                // The null check stops a tap before the first load from building a request with no
                // order.
                if (isFastClick()) return;
                if (ordersBean == null) return;
                emegencyOpertion();
            }
        });
        ll_canvass = (LinearLayout) findViewById(R.id.ll_canvass);


        ll_tooka = (LinearLayout) findViewById(R.id.ll_tooka);
        ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
        ll_bottom_button.setVisibility(View.VISIBLE);
        copyText = (TextView) findViewById(R.id.copyText);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds two lines: name and phone separated by a space, then the send address. It
                // copies them as plain text and previews them in a toast-style view for 1500 ms.
                // The button is only made visible when the send address is non-empty.
                String name = "姓名：" + ordersBean.getContact();
                String phone = "电话：" + ordersBean.getPhone();
                String address = "地址：" + ordersBean.getSendInfo().getSendAddress();
                String content = name + " " + phone + "\n" + address;
                ClipData mClipData = ClipData.newPlainText("xyj ClipData", content);
                mClipboardManager.setPrimaryClip(mClipData);
                ToolsUtils.show(EmegencyOrderDetailActivity.this, "复制内容如下：", content, 1500, null);
            }
        });
    }


    private String tag = "";

    @Override
    public void initData() {
        // Reads all launch parameters before the first load. washMark and isPayAbnorma must be set
        // before onRefresh because loadOrderDetails and the adapter read them.
        tag = getIntent().getStringExtra("startPage");
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        // Blanks the "startPage" extra on the intent after copying it into tag, so any later read
        // of that extra sees an empty string.
        getIntent().putExtra("startPage", "");
        isPayAbnorma = getIntent().getBooleanExtra("isPayAbnorma", false);
        payShow = getIntent().getIntExtra("payShow", 0);
        washMark = getIntent().getStringExtra("washMark");
        // Shows the spinner at once, since onRefresh below starts a request without going through
        // the swipe gesture. onFinish hides it again.
        refreshLayout.setRefreshing(true);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the first visible list position each time scrolling stops. Any exception
                // from reading it is swallowed.
                if (scrollState == SCROLL_STATE_IDLE) {
                    try {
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

        // The shop value dialog appears only when the caller asked for it and the stored
        // "shopValue" is still 0.
        if (getIntent().getBooleanExtra("showShopValue", false)) {
            if ((int) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0) == 0) {
                DialogUtils.showShopValueDialog(this);
            }
        }
        onRefresh();
    }


    /**
     * Creates the light reminder dialog on first use and reuses it on later taps of the order info
     * icon.
     */
    private void showLightRemindDialog() {
        if (lightRemindDialog == null) {
            lightRemindDialog = new LightRemindDialog(this, R.style.myDialogTheme);
        }
        lightRemindDialog.show();
    }

    private String employeeId = "";


    /**
     * Posts orderId and merchantId to the urgent order detail endpoint. The request is tagged with
     * this activity. A failure to build the JSON body is only printed, and the request is still
     * sent.
     */
    private void loadOrderDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<EmegencyOrderBean>>post("https://sapi.laundry.example/laundry-sapi/laundryacc/soa/api/open/urgent/order/detail")
                .tag(this)
                .upJson(jsonObject)
                .execute(new JsonCallback<LzyResponse<EmegencyOrderBean>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<EmegencyOrderBean>> response) {
                        // Assumes a successful response always carries data. usedClothesPay is
                        // copied out here because updateUi and every adapter row compare it to 1
                        // to choose per-piece payment display.
                        ordersBean = response.body().getData();
                        usedClothesPay = ordersBean.getUsedClothesPay();
                        // The server id replaces the launch id, so the AreaActivity,
                        // AllotSignActivity and tracking screens opened later receive the
                        // canonical id.
                        orderId = ordersBean.get_id();
                        //更新menu显示
                        invalidateOptionsMenu();
                        //按衣物状态升序排序
                        final List<EmegencyClotheBean> clothes = ordersBean.getClothes();
                        // Sorts the pieces by status, lowest first. Collections.sort is stable, so
                        // pieces with equal status keep server order. Example: statuses 11, 3, 4
                        // become 3, 4, 11.
                        Collections.sort(clothes, new Comparator<EmegencyClotheBean>() {
                            @Override
                            public int compare(EmegencyClotheBean o1, EmegencyClotheBean o2) {
                                if (o2.getStatus() > o1.getStatus()) {
                                    return -1;
                                } else if (o2.getStatus() < o1.getStatus()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // The move only runs with a non-empty washMark and at least two pieces. If
                        // no piece matches, key stays 0 and piece 0 is taken out and put back at
                        // index 0, which leaves the order unchanged.
                        if (washMark != null && washMark.length() > 0 && clothes != null && clothes.size() > 1) {
                            //遍历衣物
                            int key = 0;
                            for (int i = 0; i < clothes.size(); i++) {
                                EmegencyClotheBean clothesBean = clothes.get(i);
                                if (washMark.equals(clothesBean.getWashingMark())) {
                                    key = i;
                                    break;
                                }
                            }
                            EmegencyClotheBean rClothesBean = clothes.remove(key);
                            clothes.add(0, rClothesBean);
                        }
                        // Only the first load fills memberBean. Empty contact or phone values are
                        // skipped, so the name and phone fields fall back to their placeholder
                        // handling in updateUi.
                        if (memberBean == null) {
                            memberBean = new MemberBean();
                            if (!TextUtils.isEmpty(ordersBean.getContact())) {
                                memberBean.setName(ordersBean.getContact());
                            }
                            if (!TextUtils.isEmpty(ordersBean.getPhone())) {
                                memberBean.setPhone(ordersBean.getPhone());
                            }
                            if (ordersBean.getWxInfo() != null) {
                                memberBean.setWxInfo(ordersBean.getWxInfo());
                            }
                        }

                        // Checks visibilities left by the previous render, or by the layout on the
                        // first load, before updateUi recomputes them. updateUi sets foot_ll
                        // visible again when a card, discount or payment branch needs it.
                        if (foot_rl_activity.getVisibility() == View.GONE && foot_rl_card.getVisibility() == View.GONE && foot_ll_coupon.getVisibility() == View.GONE && foot_rl_discount.getVisibility() == View.GONE) {
                            foot_ll.setVisibility(View.GONE);
                        }
                        // Runs only on success, so every view update inside can assume ordersBean
                        // is non-null.
                        updateUi();
                    }

                    @Override
                    public void onError(Response<LzyResponse<EmegencyOrderBean>> response) {
                        // On failure a dialog shows the server's message. Its confirm button
                        // closes the whole activity, while cancel only closes the dialog and
                        // leaves the page as it was.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EmegencyOrderDetailActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                        // Runs after both success and error, so the spinner stops either way.
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Renders the loaded order in a fixed order: top banner, notes and logistics, piece
     * reordering, adapter, fee rows, payment status, on-account rows, then customer. Several later
     * steps overwrite visibilities set by earlier ones, so moving blocks changes what is shown.
     */
    private void updateUi() {

        ShopBean shopBeanTemp = AppUtils.getShopBean(this);
        rl_hint.setVisibility(View.GONE);
        // Orders with status 21, 1, 2 or 14 get no top banner. Every other status shows it, and
        // the QR layout stays hidden in both branches.
        if (ordersBean.getStatus() == 21 || ordersBean.getStatus() == 1 || ordersBean.getStatus() == 2 || ordersBean.getStatus() == 14) {
            ll_top.setVisibility(View.GONE);
            showWxQrLayout.setVisibility(View.GONE);
        } else {
            ll_top.setVisibility(View.VISIBLE);
            showWxQrLayout.setVisibility(View.GONE);
            // The notice icon depends on two fields: green light with sms mode, green light with
            // any other mode, or any light that is not green (case-insensitive).
            if ("green".equalsIgnoreCase(ordersBean.getNoticeLight())) {
                if ("sms".equalsIgnoreCase(ordersBean.getNoticeMode())) {
                    orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.green_sms));
                } else {
                    orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.green_weixin));
                }
            } else {
                orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.red_no_sms_wx));
            }
        }
        //免单原因
        if (!TextUtils.isEmpty(ordersBean.getFreeDesc())) {
            // The free-order reason row is only ever made visible here and never hidden, so it
            // relies on the layout's initial state when the reason is empty.
            footMiandanLayout.setVisibility(View.VISIBLE);
            footMaindanText.setText(ordersBean.getFreeDesc());
        }
        //洗好天数，30到60天之间天数标红，超过60天整行标红
        if (ordersBean.getOverTime() > 0) {
            // The day count is shown plain below 30 days. Between 30 and 60 days inclusive only
            // the number is red, and above 60 days the whole line is red.
            String overTimeString = "(洗好于" + ordersBean.getOverTime() + "天前)";
            if ((ordersBean.getOverTime()) < 30) {
                foot_tv_overTime.setText(overTimeString);
            } else if ((ordersBean.getOverTime()) >= 30 && (ordersBean.getOverTime()) <= 60) {
                SpannableString sStr = new SpannableString(overTimeString);
                // The prefix "(洗好于" is 4 characters and the suffix "天前)" is 3, so the span covers
                // exactly the digits. Example: 45 gives "(洗好于45天前)", a 10-character string, and
                // the span covers indices 4 to 6, which is "45".
                sStr.setSpan(new ForegroundColorSpan(Color.RED), 4, overTimeString.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                foot_tv_overTime.setText(sStr);
            } else {
                // Above 60 the text color of the whole TextView is changed, not a span.
                foot_tv_overTime.setText(overTimeString);
                foot_tv_overTime.setTextColor(getResources().getColor(R.color.red));
            }
        }

        // onAccountFee, payType and payFlag are read once here and used by the payment status and
        // on-account blocks near the end of the method.
        long onAccountFee = ordersBean.getOnAccountFee();
        int payType = ordersBean.getPayType();
        int payFlag = ordersBean.getPayFlag();

        // zy_ll ends up hidden whatever isPayOrder returns, since both lines set GONE.
        zy_ll.setVisibility(View.GONE);

        if (OrderUtils.isPayOrder(payFlag, onAccountFee)) {
            zy_ll.setVisibility(View.GONE);
        }
        int subCashType = ordersBean.getSubCashType();

        // Hides the take, collect, sign-and-send and sign sections before any order data is shown.
        setHideTab();
        foot_tvcanvassWay.setVisibility(View.GONE);
        foot_tv_canvassWay.setVisibility(View.GONE);
        String deliver = OrderType.getDeliverType(ordersBean.getDeliverType());
        // Status 2 with pickupWay 1 shows the courier pickup row in place of the delivery-type
        // row. In every other case the delivery-type row is hidden when OrderType maps the type to
        // "其它", and otherwise it shows the mapped name plus the courier row when pickupWay is 1.
        if (ordersBean.getStatus() == 2 && ordersBean.getPickupWay() == 1) {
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
                if (ordersBean.getPickupWay() == 1) {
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
        // The same status 2 and pickupWay 1 pair relabels the address as a pickup address.
        // Otherwise it is a visit address and the row is hidden when the address is null or empty.
        if (ordersBean.getStatus() == 2 && ordersBean.getPickupWay() == 1) {
            foot_tv4.setText("揽收地址：");
            foot_tv_4.setText(ordersBean.getAddress());
        }else {
            foot_tv4.setText("上门地址：");
            if (ordersBean.getAddress() != null && ordersBean.getAddress().length() != 0) {
                foot_tv_4.setText(ordersBean.getAddress());
            } else {
                foot_tv4.setVisibility(View.GONE);
                foot_tv_4.setVisibility(View.GONE);
            }
        }

        // For point orders the address is hidden unless pathFlag is 6, even if the previous block
        // showed it.
        if (ordersBean.isPointOrder()) {
            if(ordersBean.getPathFlag()!=6){
                foot_tv4.setVisibility(View.GONE);
                foot_tv_4.setVisibility(View.GONE);
            }
        }

        // Any positive pathFlag shows the source row via OrderUtils.getOrderSource. Flags 3, 4 and
        // 7 also show the third-party product name and amount when present.
        if (ordersBean.getPathFlag() > 0) {
            foot_tv17_key.setVisibility(View.VISIBLE);
            foot_tv17_value.setVisibility(View.VISIBLE);
            foot_tv17_value.setText(OrderUtils.getOrderSource(ordersBean.getPathFlag(), ordersBean.getPointName()));
            if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) {
                if (!TextUtils.isEmpty(ordersBean.getThird_product_name())) {
                    foot_tv18_key.setVisibility(View.VISIBLE);
                    foot_tv18_value.setVisibility(View.VISIBLE);
                    foot_tv18_value.setText(ordersBean.getThird_product_name());
                }
                if (ordersBean.getThird_product_real_amount() != null) {
                    foot_tv19_key.setVisibility(View.VISIBLE);
                    foot_tv19_value.setVisibility(View.VISIBLE);
                    try {
                        // If changeF2YAndZero throws, the raw amount is shown unformatted instead.
                        foot_tv19_value.setText(AmountUtils.changeF2YAndZero(ordersBean.getThird_product_real_amount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        foot_tv19_value.setText(ordersBean.getThird_product_real_amount() + "");
                    }
                }
            }
        }
        // counts is filled below with the number of pieces that either have a parent id or have at
        // least one dry-clean price. Several fee rows are shown only when counts equals the piece
        // count.
        int counts = 0;
        // Each of the send address, description and time lines is hidden on its own when empty.
        // The copy button appears only when there is an address, since its text includes one.
        if (ordersBean.getSendInfo() != null) {
            sendInfoLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getSendAddress())) {
                copyText.setVisibility(View.VISIBLE);
                sendAddressText.setText("送件地址：" + ordersBean.getSendInfo().getSendAddress());
            } else {
                sendAddressText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getDesc())) {
                sendDescText.setText("送件信息：" + ordersBean.getSendInfo().getDesc());
            } else {
                sendDescText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getTime_str())) {
                sendTimeText.setText("送件时间：" + ordersBean.getSendInfo().getTime_str());
            } else {
                sendTimeText.setVisibility(View.GONE);
            }
        } else {
            sendInfoLayout.setVisibility(View.GONE);
        }

        rl_wlgz.setVisibility(View.GONE);
        //物流工单
        try {
            // The logistics row has two cases: a courier pickup (pickupWay 1 before status 3) or
            // courier delivery (deliverType 4). Both use a two-element time range, and the try
            // block keeps a parse failure from aborting the rest of updateUi.
            if (ordersBean.getPickupWay() == 1 && ordersBean.getStatus() < 3) {
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("已下单京东物流");
                String[] pickupTimeRange = ordersBean.getPickupTimeRange();
                if (pickupTimeRange != null && pickupTimeRange.length > 1) {
                    String startTime = pickupTimeRange[0];
                    String endTime = pickupTimeRange[1];

                    // Both ends must be longer than 15 characters so substring(11, 16) is in
                    // range. For a "year-month-day HH:mm…" value, indices 11 to 15 hold the HH:mm
                    // part. The month and day come from dateToStamp on the first element.
                    if (!TextUtils.isEmpty(startTime) && startTime.length() > 15) {

                        if (!TextUtils.isEmpty(endTime) && endTime.length() > 15) {
                            startTime = startTime.substring(11, 16);
                            endTime = endTime.substring(11, 16);
                            tv_wlgzHint.setText("物流人员会在" + ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(pickupTimeRange[0])) + " " + startTime + "-" + endTime + "取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                        }

                    }
                }
            } else if (ordersBean.getDeliverType() == 4) {
                // Same hint format as the pickup case, built from getSendExpressTimeRange. If
                // either end is too short, the row shows with its title but keeps the earlier hint
                // text.
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("京东物流送件");
                String[] sendExpressTimeRange = ordersBean.getSendExpressTimeRange();
                if (sendExpressTimeRange != null && sendExpressTimeRange.length > 1) {
                    String startTime = sendExpressTimeRange[0];
                    String endTime = sendExpressTimeRange[1];
                    if (!TextUtils.isEmpty(startTime) && startTime.length() > 15) {
                        if (!TextUtils.isEmpty(endTime) && endTime.length() > 15) {
                            startTime = startTime.substring(11, 16);
                            endTime = endTime.substring(11, 16);
                            tv_wlgzHint.setText("物流人员会在" + ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(sendExpressTimeRange[0])) + " " + startTime + "-" + endTime + "取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                        }
                    }
                }
            } else {
                rl_wlgz.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebound on every updateUi call. The tracking screen opens with the current orderId
        // whether or not the row is visible.
        tv_wlgz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogisticsTrackingActivity();
            }
        });
        //先付费
        String isImmediatelyPay = OrderType.getIsImmediatelyPay(ordersBean.getSettlingMethod());
        // The settling-method row is hidden when OrderType maps the method to "其它", and shows the
        // mapped text otherwise.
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

        foot_tv9.setVisibility(View.GONE);//收到衣物时间
        foot_tv_9.setVisibility(View.GONE);
        foot_tv_10.setVisibility(View.GONE);
        foot_tv10.setVisibility(View.GONE);

        // mClothes is the list the adapter renders and the list that counts, receive-time and
        // grouping logic below work on.
        mClothes = ordersBean.getClothes();
        String billingNote = ordersBean.getBillingNote();
        // The billing, order and gather notes each get their own row, hidden when the note is null
        // or empty.
        if (billingNote != null && billingNote.length() > 0) {
            foot_tv11.setVisibility(View.VISIBLE);
            foot_tv_11.setVisibility(View.VISIBLE);
            foot_tv_11.setText(billingNote);
        } else {
            foot_tv11.setVisibility(View.GONE);
            foot_tv_11.setVisibility(View.GONE);
        }
        String orderNote = ordersBean.getOrderNote();
        if (orderNote != null && orderNote.length() > 0) {
            foot_tv12.setVisibility(View.VISIBLE);
            foot_tv_12.setVisibility(View.VISIBLE);
            foot_tv_12.setText(orderNote);
        } else {
            foot_tv12.setVisibility(View.GONE);
            foot_tv_12.setVisibility(View.GONE);
        }
        String gatherNote = ordersBean.getGatherNote();
        if (gatherNote != null && gatherNote.length() > 0) {
            foot_tv13.setVisibility(View.VISIBLE);
            foot_tv_13.setVisibility(View.VISIBLE);
            foot_tv_13.setText(gatherNote);
        } else {
            foot_tv13.setVisibility(View.GONE);
            foot_tv_13.setVisibility(View.GONE);
        }
        // Counts pieces that have a parent id, or that have no parent but have dry-clean prices.
        // Example: three pieces where one has a pid and one has two dry-clean prices gives counts
        // = 2, which does not equal 3, so the start-price row is hidden later.
        for (int i = 0; i < mClothes.size(); i++) {
            EmegencyClotheBean clothesBean = mClothes.get(i);
            List<EmegencyDryCleanPriceBean> dryCleans = clothesBean.getDryClean();
            if (clothesBean.getPid() != null) {
                counts = counts + 1;
            } else {
                if (dryCleans != null && dryCleans.size() > 0) {
                    counts = counts + 1;
                }
            }
        }
        // Moves every piece whose pid matches another piece's id to just after that parent, so
        // parent and children sit next to each other for the grouped row style. A piece whose pid
        // matches nothing stays where it is.
        for (int i = 0; i < mClothes.size(); i++) {
            EmegencyClotheBean clothesBean = mClothes.get(i);
            if (clothesBean.getPid() != null) {
                for (int j = 0; j < mClothes.size(); j++) {
                    if (clothesBean.getPid().equals(mClothes.get(j).getId())) {
                        // Child after parent: if it is already right behind it, nothing changes.
                        // Otherwise it is removed and reinserted at j + 1. Example: [A, B, C(pid
                        // A)] with i = 2 and j = 0 becomes [A, C, B].
                        if (i > j) {
                            if ((j + 1) == i) {
                                break;
                            }
                            mClothes.remove(i);
                            mClothes.add((j + 1), clothesBean);
                            break;
                        } else if (i < j) {
                            // Child before parent: it is inserted after the parent first and then
                            // removed from i. Removing shifts later items left, so i is
                            // decremented to revisit this index. Example: [C(pid A), A, B] becomes
                            // [C, A, C, B] and then [A, C, B].
                            mClothes.add((j + 1), clothesBean);
                            mClothes.remove(i);
                            --i;
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        //支付时间
        foot_tv18.setVisibility(View.GONE);
        foot_tv_18.setVisibility(View.GONE);
        // The payment time row is hidden first and shown only when the order has a non-empty pay
        // time.
        String payTime = ordersBean.getPayTime();
        if (!TextUtils.isEmpty(payTime)) {
            foot_tv18.setVisibility(View.VISIBLE);
            foot_tv_18.setVisibility(View.VISIBLE);
            foot_tv_18.setText(payTime);
        }
        // The received-clothes row uses the earliest piece receive time. If no piece has one, it
        // uses the earliest positive piece finish time, then the order's own receive time, and is
        // hidden when none exist.
        if (mClothes != null && mClothes.size() > 0) {
            List<String> receiverTimes = new ArrayList<>();
            List<Long> finiishTimes = new ArrayList<>();
            for (EmegencyClotheBean clothe : mClothes) {
                String receiveClothesTime = clothe.getReceiveClothesTime();
                if (!TextUtils.isEmpty(receiveClothesTime)) {
                    receiverTimes.add(receiveClothesTime);
                }
                long finishTime = clothe.getFinishTime();
                if (finishTime > 0) {
                    finiishTimes.add(finishTime);
                }
            }
            if (receiverTimes.size() > 0) {
                // Receive times are strings and sort lexically, so the first element is the
                // earliest only when all values share one fixed-width format.
                Collections.sort(receiverTimes);
                foot_tv9.setVisibility(View.VISIBLE);
                foot_tv_9.setVisibility(View.VISIBLE);
                foot_tv_9.setText(receiverTimes.get(0));
            } else {
                if (finiishTimes.size() > 0) {
                    Collections.sort(finiishTimes);
                    foot_tv9.setVisibility(View.VISIBLE);
                    foot_tv_9.setVisibility(View.VISIBLE);
                    foot_tv_9.setText(ToolsUtils.getData(finiishTimes.get(0)));
                } else {
                    String receiveClothesTime = ordersBean.getReceiveClothesTime();
                    if (!TextUtils.isEmpty(receiveClothesTime)) {
                        foot_tv9.setVisibility(View.VISIBLE);
                        foot_tv_9.setVisibility(View.VISIBLE);
                        foot_tv_9.setText(receiveClothesTime);
                    } else {
                        foot_tv9.setVisibility(View.GONE);
                        foot_tv_9.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The status row uses OrderType.orderStatusMap and stays in its previous state when the
        // status is 0 or has no map entry.
        if (ordersBean.getStatus() != 0) {
            if (OrderType.orderStatusMap.containsKey(ordersBean.getStatus())) {
                foot_tv14_key.setVisibility(View.VISIBLE);
                foot_tv14_value.setVisibility(View.VISIBLE);
                foot_tv14_value.setText(OrderType.orderStatusMap.get(ordersBean.getStatus()));
            }
        }
        // Point orders with pointStatus 5 hide the iv_desc view. If the order status is also 24,
        // the status row reads "已收衣" in place of the mapped name.
        if (ordersBean.isPointOrder()) {
            if (ordersBean.getPointStatus() == 5) {
                findViewById(R.id.iv_desc).setVisibility(View.GONE);
                if (ordersBean.getStatus() == 24) {
                    foot_tv14_key.setVisibility(View.VISIBLE);
                    foot_tv14_value.setVisibility(View.VISIBLE);
                    foot_tv14_value.setText("已收衣");
                }
            }
        }

        // The worker text is the name, with "-" and the phone appended when a phone exists.
        // Example: name "A" and phone "123" give "A-123".
        EmegencyWorkerBean billingWorker = ordersBean.getBillingWorker();
        if (billingWorker != null) {
            foot_tv15_key.setVisibility(View.VISIBLE);
            foot_tv15_value.setVisibility(View.VISIBLE);
            String s = billingWorker.getWorkerName();
            if (!TextUtils.isEmpty(billingWorker.getWorkerPhone())) s += "-" + billingWorker.getWorkerPhone();
            foot_tv15_value.setText(s);
        }

        EmegencyWorkerBean settlementWorker = ordersBean.getSettlementWorker();
        // The settlement worker row appears only when the order status is 22.
        if (settlementWorker != null && ordersBean.getStatus() == 22) {
            foot_tv16_key.setVisibility(View.VISIBLE);
            foot_tv16_value.setVisibility(View.VISIBLE);
            String s = settlementWorker.getWorkerName();
            if (!TextUtils.isEmpty(settlementWorker.getWorkerPhone()))
                s += "-" + settlementWorker.getWorkerPhone();
            foot_tv16_value.setText(s);
        }

        // The adapter captures mClothes after grouping, so position matches the list index used in
        // the group checks and in the extras passed to child screens.
        commonAdapter = new CommonAdapter<EmegencyClotheBean>(this, mClothes, R.layout.item_orderdetermine) {


            @Override
            public void convertPosition(ViewHolder helper, final EmegencyClotheBean item, final int position) {

                String itemWshMark = item.getWashingMark();

                // The piece whose washing mark equals washMark gets the highlighted background,
                // and every other row gets the normal one. The else branch resets recycled views.
                if (washMark != null && washMark.length() > 0 && washMark.equals(item.getWashingMark())) {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_determine);
                } else {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_kuan_receive);
                }

                // Only 9-character marks are shown, split 5 + 1 + 3. Example: "123456789" shows
                // "12345", "6" and "789". Any other length hides the block.
                if (itemWshMark != null && itemWshMark.length() == 9) {

                    helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
                    helper.setText(R.id.tv_washcode1, itemWshMark.substring(0, 5));
                    helper.setText(R.id.tv_washcode2, itemWshMark.substring(5, 6));
                    helper.setText(R.id.tv_washcode3, itemWshMark.substring(6, 9));
                } else {
                    helper.setVisibility(R.id.ll_washcode, View.GONE);
                }
                helper.setVisibility(R.id.tv_sign, View.GONE);
                helper.setVisibility(R.id.btn_operation, View.GONE);
                helper.setVisibility(R.id.rl_goods_camera, View.GONE);//衣物拍照gone
                helper.setVisibility(R.id.tv_flaw, View.GONE);
                helper.setVisibility(R.id.rl_flaw, View.GONE);
                // Whether the divider and other-button row show depends on isShowButton.
                if (!isShowButton) {
                    helper.setVisibility(R.id.view_line_tab, View.GONE);
                    helper.setVisibility(R.id.rl_other_btn, View.GONE);
                } else {
                    helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                }
                String colorName = item.getColor();
                if (TextUtils.isEmpty(colorName)) {
                    helper.setVisibility(R.id.ll_color, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_color, View.VISIBLE);
                    helper.setText(R.id.tv_color_name, colorName);
                }
                String note = item.getNote();
                if (note != null && note.length() > 0) {
                    helper.setText(R.id.tv_showdescName, note);
                    helper.setVisibility(R.id.ll_showdesc, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_showdesc, View.GONE);
                }
                // Compensate types 1 and 3 show the tv_fx marker.
                int compensateType = item.getCompensateType();
                if (compensateType == 1 || compensateType == 3) {
                    helper.setVisibility(R.id.tv_fx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_fx, View.GONE);
                }
                //已补偿;
                if (item.isCompensated()) {
                    // Compensated pieces show what was paid. A positive fee shows the amount,
                    // otherwise the count. compensatePayType 1 is labelled "现金" (cash) and any
                    // other type shows the compensation card name.
                    helper.setVisibility(R.id.ll_backwash, View.VISIBLE);
                    long compensateFee = item.getCompensateFee();
                    int compensateCount = item.getCompensateCount();
                    String cardName;
                    int compensatePayType = item.getCompensatePayType();
                    if (compensatePayType == 1) {
                        cardName = "现金";
                    } else {
                        cardName = item.getCompensateCardName();
                    }
                    try {
                        if (compensateFee > 0) {
                            helper.setText(R.id.tv_backwash, "赔偿金额：");
                            helper.setText(R.id.tv_backwashName, "¥" + AmountUtils.changeF2Y(compensateFee) + "（" + cardName + "）");
                        } else {
                            helper.setText(R.id.tv_backwash, "赔偿次数：");
                            helper.setText(R.id.tv_backwashName, compensateCount + "次" + "（" + cardName + "）");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Appends "(已赔偿)" to the name and colors only that suffix red: the span starts
                    // at the original name length and runs to the end.
                    SpannableString s = new SpannableString(item.getName() + "(已赔偿)");
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), item.getName().length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_cname, s);
                } else {
                    helper.setVisibility(R.id.ll_backwash, View.GONE);
                    helper.setText(R.id.tv_cname, item.getName());
                }
                helper.setVisibility(R.id.view_line_tab, View.GONE);
                helper.setVisibility(R.id.rl_other_btn, View.GONE);

                // The urgent icon shows only for urgent pieces whose status is below 13.
                if (item.isUrgent() && item.getStatus() < 13) {
                    helper.setVisibility(R.id.iv_urgent, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.iv_urgent, View.GONE);
                }

                //上架
                helper.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Point orders with pointStatus 1 or 5 ignore the shelve tap. Otherwise
                        // AreaActivity opens with request code 10 and the piece's hanger data.
                        if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5))
                            return;
                        Intent intent = new Intent(EmegencyOrderDetailActivity.this, AreaActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("position", position);
                        intent.putExtra("hangerCode", item.getHangerCode());
                        intent.putExtra("hangerType", item.getHangerType());
                        startActivityForResult(intent, 10);
                    }
                });

                //后项费用
                String dryCleanName = item.getDryCleanName();
                // With a dry-clean name, a back fee flag and a positive back fee, the name line
                // gets the post-payment label and amount. Without those it shows the name alone,
                // and without a name the block is hidden.
                boolean hasBackFee = item.isHasBackFee();
                long backFee = item.getBackFee();
                if (dryCleanName != null && dryCleanName.length() > 0) {
                    if (hasBackFee && backFee > 0) {
                        try {
                            helper.setText(R.id.tv_dryCleanName, dryCleanName + " [后项付费] " + "¥" + AmountUtils.changeF2Y(backFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else helper.setText(R.id.tv_dryCleanName, dryCleanName);
                    helper.setVisibility(R.id.ll_dryClean, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_dryClean, View.GONE);
                }

                // Draws parents and children as one card. A parent followed by a child gets a
                // top-rounded background and a bottom connector. A child gets a top connector and
                // a bottom-rounded background, or a square one when another child follows. A
                // standalone piece is fully rounded.
                RelativeLayout rl_conetnt = (RelativeLayout) helper.getView(R.id.rl_conetnt);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl_conetnt.getLayoutParams();
                View line_bottom2 = helper.getView(R.id.line_bottom2);
                //附属衣物与主衣物连成一组显示
                if (item.getPid() == null && position != mClothes.size() - 1 && mClothes.get(position + 1).getPid() != null) {
                    helper.setVisibility(R.id.iv_bottom, View.VISIBLE);
                    helper.setVisibility(R.id.iv_top, View.GONE);
                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_up_5));
                    line_bottom2.setVisibility(View.VISIBLE);

                } else if (item.getPid() != null) {
                    helper.setVisibility(R.id.iv_top, View.VISIBLE);
                    helper.setVisibility(R.id.iv_bottom, View.GONE);
                    line_bottom2.setVisibility(View.GONE);
                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_down_5));
                    // The negative 0.5dp top margin pulls the child up over the parent's bottom
                    // edge so the two borders merge into one line.
                    rlParams.topMargin = -DisplayUtils.dip2px(EmegencyOrderDetailActivity.this, 0.5f);
                    rl_conetnt.setLayoutParams(rlParams);
                    if (position != mClothes.size() - 1 && mClothes.get(position + 1).getPid() != null) {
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
                        // Flaw tagging opens TagSelectorActivity with request code 19. It needs
                        // isShowButton, an order status other than 24, and, for point orders, a
                        // pointStatus other than 1 and 5. The same three conditions guard the
                        // camera and more menus below.
                        if (isShowButton && ordersBean.getStatus() != 24 && (!ordersBean.isPointOrder() || (ordersBean.getPointStatus() != 1 && ordersBean.getPointStatus() != 5))) {
                            Intent intent = new Intent(EmegencyOrderDetailActivity.this, TagSelectorActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("clothesId", item.getId());
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("flawList", (Serializable) item.getFlaw());
                            startActivityForResult(intent, 19);
                        }
                    }
                });

                //拍照
                helper.setOnClickListener(R.id.rl_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShowButton && ordersBean.getStatus() != 24 && (!ordersBean.isPointOrder() || (ordersBean.getPointStatus() != 1 && ordersBean.getPointStatus() != 5))) {
                            // When GApp.clothesImgCapacityFlag is false the camera screen is
                            // blocked, and a dialog offers to open the account version screen.
                            if (GApp.clothesImgCapacityFlag) {
                                Intent intent = new Intent(EmegencyOrderDetailActivity.this, CameraXReorderActivity.class);
                                intent.putExtra("clothe", (Serializable) ordersBean.getClothes().get(position));
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 4);
                            } else {
                                DialogUtils.showMessageDialog(EmegencyOrderDetailActivity.this, R.mipmap.img_error, "瑕疵拍照功能受限", "前往APP软件版本中查看受限详情", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(EmegencyOrderDetailActivity.this, AccountVersionActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });
                //更多
                helper.setOnClickListener(R.id.rl_multiple_choice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShowButton && ordersBean.getStatus() != 24 && (!ordersBean.isPointOrder() || (ordersBean.getPointStatus() != 1 && ordersBean.getPointStatus() != 5))) {
                            // A new popup is inflated on every tap. Default visibility of its
                            // items is then narrowed by the piece's status, pid, compensation
                            // state and signature list.
                            mOtherContentView = LayoutInflater.from(EmegencyOrderDetailActivity.this).inflate(R.layout.other_code_popwindow, null);
                            otherCodePop = new PopupWindow(mOtherContentView, -1, -2, true);
                            otherCodePop.setBackgroundDrawable(new BitmapDrawable());
                            otherCodePop.setOutsideTouchable(true);
                            mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.GONE);
                            mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.GONE);
                            mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.GONE);
                            // Statuses 10 and 11 show the re-hang entry, and status 11 also shows
                            // the modify-shelf entry unless hangerType is 2.
                            if (item.getStatus() == 11 || item.getStatus() == 10) {
                                mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.VISIBLE);
                                //增加上架的标识
                                if (item.getStatus() == 11 && item.getHangerType() != 2)
                                    mOtherContentView.findViewById(R.id.clothModifyShangJia).setVisibility(View.VISIBLE);
                            }
                            if (item.getStatus() == 3 || item.getStatus() == 4) {
                                mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.VISIBLE);
                                mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.VISIBLE);
                                TextView clothRePrinter = (TextView) mOtherContentView.findViewById(R.id.clothReWash);
                                // Re-wash or re-print depends on orderMark: 0 hides clothReWash.
                                // Otherwise status 4 shows it, plus clothRePrinter when both
                                // printer switches are on. Status 3 shows it relabelled "扫码" only
                                // when both switches are on.
                                if (ordersBean.getOrderMark() == 0) {
                                    clothRePrinter.setVisibility(View.GONE);
                                } else {
                                    if (item.getStatus() == 4) {
                                        clothRePrinter.setVisibility(View.VISIBLE);
                                        //增加打印机判断
                                        if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false) && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                            mOtherContentView.findViewById(R.id.clothRePrinter).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        //增加打印机判断
                                        if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false) && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                            clothRePrinter.setVisibility(View.VISIBLE);
                                            clothRePrinter.setText("扫码");
                                        }
                                    }
                                }
                            }
                            // The other-code entry stays only for parent pieces with status 4.
                            if (item.getStatus() != 4 || item.getPid() != null) {
                                mOtherContentView.findViewById(R.id.tv_other_code).setVisibility(View.GONE);
                            }
                            //未赔付的主衣物才允许赔偿
                            if (item.getCompensateType() == 0 && (item.getStatus() == 11 || item.getStatus() == 10 || item.getStatus() == 12) && item.getPid() == null) {
                                // Compensation is offered only for uncompensated parents (type 0)
                                // with status 10, 11 or 12.
                                mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.VISIBLE);
                            } else {
                                mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.GONE);
                            }
                            //无签名时不显示签收单
                            List<FlawImgBwan> autograph = item.getAutograph();
                            // The signature entry is hidden when the piece has no autograph
                            // images.
                            if (autograph == null || autograph.size() == 0) {
                                mOtherContentView.findViewById(R.id.tv_signature).setVisibility(View.GONE);
                            }
                            // Centers the popup over the tapped view and places its bottom at the
                            // view's top. Example: view x 100 and width 80 with popup width 200
                            // gives x = 100 + 40 − 100 = 40, and y is the view top minus the popup
                            // height.
                            int locations[] = new int[2];
                            v.getLocationOnScreen(locations);
                            mOtherContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            otherCodePop.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] + (v.getWidth() / 2 - mOtherContentView.getMeasuredWidth() / 2), locations[1] - (+mOtherContentView.getMeasuredHeight()));
                            // Dims the window to 0.7 while the popup is open. The dismiss listener
                            // restores 1.0, so any path that closes the popup undims the page.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.7f;
                            getWindow().setAttributes(lp);
                            otherCodePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                                    lp.alpha = 1f;
                                    getWindow().setAttributes(lp);
                                }
                            });
                        }
                    }
                });
                //显示挂点
                String hanger = item.getHangerCode();
                int hangerType = item.getHangerType();
                int payFlag = item.getPayFlag();
                Long onAccountFee = item.getOnAccountFee();
                // The settled/unsettled tag shows only when the order uses per-piece pay. Pay
                // flags 1 and 2, or 4 with a positive piece on-account fee, count as settled.
                if (ordersBean.getUsedClothesPay() == 1) {
                    helper.setVisibility(R.id.tv_payflag, View.VISIBLE);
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

                try {
                    // The discounted price line shows only for per-piece pay with pay flag 1 or 4,
                    // and only when the original price is above the real price.
                    if ((payFlag == 1 || payFlag == 4) && usedClothesPay == 1) {
                        //用户衣物支付
                        long originalPrice = item.getOriginalPrice();
                        if (dryCleanName != null && dryCleanName.length() > 0 && hasBackFee && backFee > 0) {
                            try {
                                // The back fee is added to the original price for this comparison.
                                // Example: original 3000, back fee 500 and real 3200 gives 3500 >
                                // 3200, so the line appears.
                                originalPrice = item.getOriginalPrice() + item.getBackFee();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (originalPrice > item.getRealPrice()) {
                            helper.setText(R.id.tv_realprice, "优惠后:" + "¥" + AmountUtils.changeF2Y(item.getRealPrice()));
                            helper.setVisibility(R.id.ll_youhui, View.VISIBLE);
                        } else {
                            helper.setVisibility(R.id.ll_youhui, View.GONE);
                        }
                    } else {
                        helper.setVisibility(R.id.ll_youhui, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty hanger code hides the tag and clears its text so a recycled row does
                // not keep an old code. Hanger types 1, 2 and 4 prefix the code with their label.
                if (TextUtils.isEmpty(hanger)) {
                    helper.setVisibility(R.id.tv_hanger, View.GONE);
                    helper.setText(R.id.tv_hanger, "");
                } else {
                    helper.setVisibility(R.id.tv_hanger, View.VISIBLE);
                    switch (hangerType) {
                        case 1:
                            helper.setText(R.id.tv_hanger, "贴牌: " + hanger);
                            break;
                        case 2:
                            helper.setText(R.id.tv_hanger, "挂点: " + hanger);
                            break;
                        case 3:
                            StringBuilder hangerStr = new StringBuilder();
                            // Case 3 splits the hanger code into getCode, a middle part and a
                            // tail. Example: getCode 123 and 5 clothes give getCode "123" and
                            // groupLength 3 + 1 = 4. Hanger "12307" (diffLength 2) shows "123
                            // 0-7". Hanger "123012" (diffLength 3) shows "123  0-12". With
                            // diffLength below 2, hangerStr stays empty and only the prefix is
                            // shown.
                            String getCode = ordersBean.getGetCode() + "";
                            // clothesCount is the decimal piece count as a string, so its digit
                            // count sets how many characters follow getCode in the middle group.
                            String clothesCount = ordersBean.getClothes().size() + "";
                            int groupLength = getCode.length() + clothesCount.length();
                            int diffLength = hanger.length() - getCode.length();
                            if (diffLength == 2) {
                                hangerStr.append(hanger.substring(0, getCode.length()));
                                hangerStr.append("  ");
                                hangerStr.append(hanger.substring(getCode.length(), hanger.length() - 1));
                                hangerStr.append("-");
                                hangerStr.append(hanger.substring(hanger.length() - 1));
                            } else if (diffLength > 2) {
                                hangerStr.append(hanger.substring(0, getCode.length()));
                                hangerStr.append("  ");
                                hangerStr.append(hanger.substring(getCode.length(), groupLength));
                                hangerStr.append("-");
                                hangerStr.append(hanger.substring(groupLength));
                            }
                            helper.setText(R.id.tv_hanger, "白牌: " + hangerStr.toString());
                            break;
                        case 4:
                            helper.setText(R.id.tv_hanger, "挂牌: " + hanger);
                            break;
                    }
                }
                // The region row is shown only when the piece has a region.
                String region = item.getRegion();
                if (!TextUtils.isEmpty(region)) {
                    helper.setVisibility(R.id.ll_region, View.VISIBLE);
                    helper.setText(R.id.tv_regionName, region);
                } else {
                    helper.setVisibility(R.id.ll_region, View.GONE);
                }
                //悬挂显示
                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                // The label and both buttons are reset to a neutral state here before the status
                // branches below set their final look. Recycled rows need this reset.
                LabelView tvLabel = (LabelView) helper.getView(R.id.tv_tag);
                //下方按钮
                TextView tvSign = (TextView) helper.getView(R.id.tv_sign);//挂牌按钮
                tvSign.setEnabled(true);
                tvSign.setVisibility(View.GONE);
                TextView btnOperation = (TextView) helper.getView(R.id.btn_operation);//上架按钮
                btnOperation.setEnabled(true);
                btnOperation.setVisibility(View.GONE);
                int status = item.getStatus();
                ImageView ivFinsh = (ImageView) helper.getView(R.id.img_finsh);//完成
                tvLabel.setVisibility(View.VISIBLE);
                ivFinsh.setVisibility(View.GONE);
                // Label color groups: statuses 3 and 4 use tag_n, 10 and 11 use tag_y, and every
                // other status uses tag_c.
                if (status == 3 || status == 4) {
                    tvLabel.setBgColor(getResources().getColor(R.color.tag_n));
                } else if (status == 10 || status == 11) {
                    tvLabel.setBgColor(getResources().getColor(R.color.tag_y));
                } else {
                    tvLabel.setBgColor(getResources().getColor(R.color.tag_c));
                }

                // Status 3 enables the camera and flaw actions and shows a disabled shelve button.
                // The sign button reads "打码" when both printer switches are on and "扫码" otherwise.
                if (item.getStatus() == 3) {
                    tvLabel.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_goods_camera, View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw, View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btnOperation.setEnabled(false);
                    helper.setVisibility(R.id.tv_sign, View.VISIBLE);
                    //增加判断
                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false) && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                        helper.setText(R.id.tv_sign, "打码");
                    } else {
                        helper.setText(R.id.tv_sign, "扫码");
                    }
                    // The sign button is active only when the piece has dry-clean prices, the
                    // point-order restriction does not apply, and the order status is neither 21
                    // nor 24. Otherwise the sign, flaw and camera controls are greyed and
                    // disabled.
                    if (item.getDryClean() != null && (!ordersBean.isPointOrder() || (ordersBean.getPointStatus() != 1 && ordersBean.getPointStatus() != 5)) && item.getDryClean().size() > 0 && ordersBean.getStatus() != 21 && ordersBean.getStatus() != 24) {
                        tvSign.setEnabled(true);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_blue);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                    } else {
                        tvSign.setEnabled(false);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                        helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 4) {
                    // Status 4 labels the piece "已钉码" and enables the hang-tag button. For order
                    // status 24 it greys the button, flaw and camera controls.
                    helper.setVisibility(R.id.rl_goods_camera, View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw, View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    tvLabel.setText(" 已钉码");
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btnOperation.setEnabled(false);
                    if (ordersBean.getStatus() != 24) {
                        tvSign.setText("挂牌");
                        tvSign.setVisibility(View.VISIBLE);
                        tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                        tvSign.setTextColor(getResources().getColor(R.color.white));
                        tvSign.setEnabled(true);
                    } else {
                        tvSign.setText("挂牌");
                        tvSign.setVisibility(View.VISIBLE);
                        tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        tvSign.setTextColor(getResources().getColor(R.color.white));
                        tvSign.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    // The hang-tag tap opens AllotSignActivity with request code 9 and the piece's
                    // washing mark. Point orders with pointStatus 1 or 5 ignore it.
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5))
                                return;
                            Intent intent = new Intent(EmegencyOrderDetailActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            startActivityForResult(intent, 9);
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 10) {
                    // Status 10 enables shelving, unless the order status is 24. The hang-tag,
                    // flaw and camera controls stay disabled.
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    helper.setVisibility(R.id.tv_flaw, View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.rl_goods_camera, View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    tvLabel.setText("  已挂牌");
                    if (ordersBean.getStatus() != 24) {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                        helper.setText(R.id.btn_operation, "上架");
                        btnOperation.setEnabled(true);
                    } else {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.btn_code_gray));
                        helper.setText(R.id.btn_operation, "上架");
                        btnOperation.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setText("挂牌");
                    tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tvSign.setTextColor(getResources().getColor(R.color.white));
                    tvSign.setEnabled(false);
                } else if (item.getStatus() == 11) {
                    // Status 11 shows every action greyed and disabled and labels the piece "已上架".
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);//多选框
                    helper.setVisibility(R.id.rl_goods_camera, View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw, View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btnOperation.setEnabled(false);
                    tvLabel.setText("  已上架");
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setText("挂牌");
                    tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tvSign.setTextColor(getResources().getColor(R.color.white));
                    tvSign.setEnabled(false);
                } else if (item.getStatus() == 16 || item.getStatus() == 13) {
                    // Statuses 13 and 16 replace the text label with the finished icon and disable
                    // every action.
                    tvLabel.setVisibility(View.GONE);
                    ivFinsh.setVisibility(View.VISIBLE);
                    helper.setVisibility(R.id.rl_goods_camera, View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera, getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw, View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw, getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btnOperation.setEnabled(false);
                    tvSign.setText("挂牌");
                    tvSign.setEnabled(false);
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tvSign.setTextColor(getResources().getColor(R.color.white));

                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else {
                    // Any other status takes its label from OrderType.getStutsMode and hides the
                    // more menu.
                    tvLabel.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_multiple_choice, View.GONE);
                }

                // Statuses 30 and 31 have extra handling only for shops whose getRelationFactory()
                // is true. Status 30 shows disabled buttons, and status 31 enables shelving and a
                // hang-tag button that opens AllotSignActivity without the point-order check.
                if (item.getStatus() == 30 && shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btnOperation.setEnabled(false);
                    tvSign.setText("挂牌");
                    tvSign.setEnabled(false);
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tvSign.setTextColor(getResources().getColor(R.color.white));
                } else if (item.getStatus() == 31 && shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                    helper.setText(R.id.btn_operation, "上架");
                    btnOperation.setEnabled(true);
                    tvSign.setText("挂牌");
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                    tvSign.setTextColor(getResources().getColor(R.color.white));
                    tvSign.setEnabled(true);
                    tvSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EmegencyOrderDetailActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            startActivityForResult(intent, 9);
                        }
                    });
                }

                if (item.getStatus() < 4) {
                }

                //为空不显示
                List<String> washName = item.getWashEffect();

                // The flow layout is cleared before adding chips because a recycled row still
                // holds the previous piece's chips.
                FlowLayout flowLayout = (FlowLayout) helper.getView(R.id.flow_washname);
                flowLayout.removeAllViews();

                if (washName == null || washName.size() == 0) {
                    helper.setVisibility(R.id.ll_goods_washname, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    addTexts(flowLayout, washName);
                }

                // With no name images, the thumbnail is INVISIBLE, so it keeps its space, and the
                // red dot is hidden. getNameAllImg is assumed non-null here.
                if (item.getNameAllImg().size() == 0) {
                    helper.setVisibility(R.id.iv_imgscroll, View.INVISIBLE);
                    helper.setVisibility(R.id.view_red_point, View.GONE);
                } else {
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
                    addTexts(flowFlaw, flaws);
                }

                LinearLayout ll_goods_washname = (LinearLayout) helper.getView(R.id.ll_goods_washname);
                LinearLayout ll_flaw = (LinearLayout) helper.getView(R.id.ll_flaw);
                // The expand/collapse toggle appears only when wash effects or flaws are shown.
                if ((ll_goods_washname.getVisibility() == View.VISIBLE) || (ll_flaw.getVisibility() == View.VISIBLE)) {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.GONE);
                }
                helper.setOnClickListener(R.id.tv_stowAndExpand, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles ll_stowAndExpand and swaps the label and icon. It works only
                        // when isShowButton is set and the order status is not 24.
                        if (isShowButton && ordersBean.getStatus() != 24) {
                            TextView tv_stowAndExpand = (TextView) helper.getView(R.id.tv_stowAndExpand);
                            LinearLayout ll_stowAndExpand = (LinearLayout) helper.getView(R.id.ll_stowAndExpand);
                            if (ll_stowAndExpand.getVisibility() == View.VISIBLE) {
                                helper.setVisibility(R.id.ll_stowAndExpand, View.GONE);
                                tv_stowAndExpand.setText("展开");
                                Drawable drawable = getDrawable(R.mipmap.ic_zk);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_stowAndExpand.setCompoundDrawables(null, null, drawable, null);
                            } else {
                                helper.setVisibility(R.id.ll_stowAndExpand, View.VISIBLE);
                                tv_stowAndExpand.setTag(true);
                                tv_stowAndExpand.setText("收起");
                                Drawable drawable = getDrawable(R.mipmap.ic_sq);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_stowAndExpand.setCompoundDrawables(null, null, drawable, null);
                            }
                        }
                    }
                });
                //判断是否有工厂图
                RoundImageView iv = (RoundImageView) helper.getView(R.id.iv_imgscroll);
                RoundImageView iv_factory = (RoundImageView) helper.getView(R.id.iv_factory_imgscroll);
                // Shows the first factory image, using the small variant when present. Tapping it
                // opens all factory images with the order number and the creation time as a
                // timestamp. If parsing the time throws, it uses the current time.
                if (item.getFactoryImg().size() > 0) {
                    iv_factory.setVisibility(View.VISIBLE);
                    final List<FlawImgBwan> flawImgBwanList = item.getFactoryImg();
                    if (StringUtils.isEmpty(flawImgBwanList.get(0).getSmallImg())) {
                        BGAImage.display(iv_factory, R.mipmap.ic_placeimg, "https://media.laundry.example/" + flawImgBwanList.get(0).getImg(), DisplayUtils.dip2px(EmegencyOrderDetailActivity.this, 64));
                    } else {
                        BGAImage.display(iv_factory, R.mipmap.ic_placeimg, "https://media.laundry.example/" + flawImgBwanList.get(0).getSmallImg(), DisplayUtils.dip2px(EmegencyOrderDetailActivity.this, 64));
                    }
                    iv_factory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialogView.showFactory(flawImgBwanList, 0, ordersBean.getOrderNo(), TextUtils.isEmpty(ordersBean.getCreateTime()) ? System.currentTimeMillis() : ToolsUtils.dateToStamp(ordersBean.getCreateTime()));
                            } catch (Exception e) {
                                dialogView.showFactory(flawImgBwanList, 0, ordersBean.getOrderNo(), System.currentTimeMillis());
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    iv_factory.setVisibility(View.GONE);
                    iv_factory.setOnClickListener(null);
                }
                List<FlawImgBwan> imgListName = item.getNameAllImg();
                // The red dot marks a first name image that has a note or at least one audio clip.
                if (imgListName != null && imgListName.size() > 0) {
                    FlawImgBwan nameFlawImgBwan = imgListName.get(0);
                    String imgNote = nameFlawImgBwan.getNote();
                    List<AudioBaseBean> audio = nameFlawImgBwan.getAudio();
                    if (imgNote != null && imgNote.length() > 0) {
                        //显示红点
                        helper.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else if (audio != null && audio.size() > 0) {
                        helper.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.view_red_point, View.GONE);
                    }
                    if (StringUtils.isEmpty(nameFlawImgBwan.getSmallImg())) {
                        BGAImage.display(iv, R.mipmap.ic_placeimg, "https://media.laundry.example/" + nameFlawImgBwan.getImg(), DisplayUtils.dip2px(EmegencyOrderDetailActivity.this, 64));
                    } else {
                        BGAImage.display(iv, R.mipmap.ic_placeimg, "https://media.laundry.example/" + nameFlawImgBwan.getSmallImg(), DisplayUtils.dip2px(EmegencyOrderDetailActivity.this, 64));
                    }
                } else {
                    helper.setVisibility(R.id.view_red_point, View.GONE);
                }
            }
        };

        //添加项数据
        foot_tv_1.setText("" + ordersBean.getOrderNo());
        // pathFlag 1 hides the create time and appointment rows. Other flags show the create time.
        if (ordersBean.getPathFlag() == 1) {
            foot_tv2.setVisibility(View.GONE);
            foot_tv_2.setVisibility(View.GONE);
            foot_tv3.setVisibility(View.GONE);
            foot_tv_3.setVisibility(View.GONE);
        } else {
            foot_tv2.setVisibility(View.VISIBLE);
            foot_tv_2.setVisibility(View.VISIBLE);
            try {
                foot_tv_2.setText(ordersBean.getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The appointment row needs both start and end above 0. It shows the start's date
            // followed by the end's time.
            if (ordersBean.getOrderStartTime() > 0 && ordersBean.getOrderEndTime() > 0) {
                foot_tv3.setVisibility(View.VISIBLE);
                foot_tv_3.setVisibility(View.VISIBLE);
                foot_tv_3.setText(ToolsUtils.getData(ordersBean.getOrderStartTime()) + ToolsUtils.getTime(ordersBean.getOrderEndTime()));
            } else {
                foot_tv3.setVisibility(View.GONE);
                foot_tv_3.setVisibility(View.GONE);
            }
        }

        // The received row is hidden only when getCReceivedTime() is null, so an empty string
        // still shows an empty row.
        if (ordersBean.getCReceivedTime() == null) {
            foot_tv5.setVisibility(View.GONE);
            foot_tv_5.setVisibility(View.GONE);
        } else {
            foot_tv5.setVisibility(View.VISIBLE);
            foot_tv_5.setVisibility(View.VISIBLE);
            foot_tv_5.setText(ordersBean.getCReceivedTime());
        }


        String discountName = ordersBean.getDiscountName();
        // The activity row appears only when a discount name exists and the visit fee is 0.
        if (discountName != null && discountName.length() > 0 && ordersBean.getOnVisitFee() == 0) {
            foot_rl_activity.setVisibility(View.VISIBLE);
            foot_tv_activity.setText(discountName);
        } else {
            foot_rl_activity.setVisibility(View.GONE);
        }


        // The start price is shown only when every piece counted toward counts.
        if (counts != mClothes.size()) {
            rl_orderprice.setVisibility(View.GONE);
        } else {
            //服务起步价
            rl_orderprice.setVisibility(View.VISIBLE);
            try {
                foot_tv_oderprice.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //配送费
        if (ordersBean.isVisitFeeModify()) {
            // For a modified visit fee with per-piece pay, only deliverType 1 shows the new fee
            // and getOnVisitFeeBackSum as the original. Without per-piece pay the row always
            // shows, using getOnVisitFeeBak as the original.
            try {
                int deliverType = ordersBean.getDeliverType();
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
        } else {
            // An unmodified visit fee shows getOnVisitFeeBak when it is non-zero.
            if (ordersBean.getOnVisitFeeBak() != 0) {
                try {
                    foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBak()));
                    foot_rl_deliver.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                foot_rl_deliver.setVisibility(View.GONE);
            }
        }

        boolean urgent = ordersBean.isUrgent();
        // The urgent fee row follows the order's urgent flag. A formatting failure leaves the
        // previous amount text in place.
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
                StringBuffer sb = new StringBuffer();
                foot_ll_coupon.setVisibility(View.VISIBLE);
                // Duplicate coupon names are merged with a count, in first-seen order. The
                // LinkedHashSet drops repeats and nums counts each name. Example: ["A", "B", "A"]
                // gives "Ax2、Bx1".
                LinkedHashSet<String> set = new LinkedHashSet<>(couponNames);
                LinkedHashSet<String> set1 = new LinkedHashSet<>(couponNames);
                Iterator<String> iterator = set.iterator();
                Iterator<String> iterator1 = set1.iterator();
                int j = 0;
                int nums[] = new int[set.size()];
                while (iterator.hasNext()) {
                    nums[j] = 0;
                    String couponName = iterator.next();
                    for (int i = 0; i < couponNames.size(); i++) {
                        if (couponName.equals(couponNames.get(i))) {
                            ++nums[j];
                        }
                    }
                    ++j;
                }
                j = 0;
                while (iterator1.hasNext()) {
                    String couponName1 = iterator1.next();
                    sb.append(couponName1 + "x" + nums[j] + "、");
                    ++j;
                }
                // Drops the trailing "、" that the loop appends after the last entry.
                foot_tv_coupon.setText(sb.substring(0, sb.length() - 1));
            } else {
                foot_ll_coupon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long discoutMoney = ordersBean.getDiscountMoney();
        // The saved amount appears only when the discount money is positive.
        if (discoutMoney > 0) {
            try {
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setText("（已优惠 " + "¥ " + AmountUtils.changeF2Y(discoutMoney) + "）");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_tv_coupon_content.setVisibility(View.GONE);
        }


        long payedFee = ordersBean.getPayedFee();
        // The paid and unpaid totals each appear only when their amount is positive.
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
        // Each card discount is divided by 100 and joined with "/". Example: [85.0, 90.0] gives
        // "0.85/0.9" through NumberFormat's default formatting.
        if (cardDiscount != null && cardDiscount.size() > 0) {
            String discount = "";
            NumberFormat nf = NumberFormat.getInstance();
            for (int i = 0; i < cardDiscount.size(); i++) {
                if (i == cardDiscount.size() - 1) {
                    discount += nf.format(cardDiscount.get(i) / 100);
                } else {
                    discount += nf.format(cardDiscount.get(i) / 100) + "/";
                }
            }
            foot_ll.setVisibility(View.VISIBLE);
            foot_rl_discount.setVisibility(View.VISIBLE);
            foot_tv_discount.setText(discount);
        } else {
            foot_rl_discount.setVisibility(View.GONE);
        }

        foot_rl_status.setVisibility(View.VISIBLE);
        try {
            // This branch covers whole-order payment: pay flag 1 or 4, every piece counted, and no
            // per-piece pay. The second branch takes pay flag 1 or 4 or a non-positive on-account
            // fee. All other cases reach the on-account branch.
            if ((payFlag == 1 || payFlag == 4) && counts == mClothes.size() && usedClothesPay != 1) {
                // Pay types 7, 10, 11 and 12 show a split line. Type 12 shows only the card part.
                // Type 7 picks a cash wording by subCashType, 10 and 11 each use their own QR-code
                // label, and all three append the non-card amount.
                if (payType == 7 || payType == 10 || payType == 11 || payType == 12) {
                    foot_rl_status_group.setVisibility(View.VISIBLE);
                    // The non-card part is divFee minus the on-account fee, and the card part is
                    // realFee minus divFee. Example: realFee 5000, divFee 3000 and onAccountFee 0
                    // give 3000 non-card and 2000 card.
                    long otherPayMoney = ordersBean.getDivFee() - ordersBean.getOnAccountFee();
                    long cardMoney = ordersBean.getRealFee() - ordersBean.getDivFee();
                    StringBuffer sb = new StringBuffer();
                    if (payType != 12) {
                        if (payType == 7) {
                            if (subCashType == 2) {
                                sb.append("现金/微信个人码¥");
                            } else if (subCashType == 3) {
                                sb.append("现金/支付宝个人码¥");
                            } else {
                                sb.append("现金支付¥");
                            }
                        } else if (payType == 10) {
                            sb.append("微信二维码支付¥");
                        } else {
                            sb.append("支付宝二维码支付¥");
                        }
                        sb.append(AmountUtils.changeF2Y(otherPayMoney) + ", ");
                    }
                    // Card type 4 shows the number of uses deducted. Any other card type shows the
                    // card amount.
                    if (ordersBean.getCardType() == 4) {
                        sb.append("会员卡抵扣" + ordersBean.getCardSubCount() + "次");
                    } else {
                        sb.append("会员卡支付¥ " + AmountUtils.changeF2Y(cardMoney));
                    }
                    foot_tv_status_group.setText(sb.toString());
                } else {
                    foot_rl_status_group.setVisibility(View.GONE);
                }


                // Order status 24 shows a refund text, offline when subCashType is 1 and online
                // otherwise. Other statuses show the paid text with its method for pay flag 1, or
                // OrderType's pay flag text for 4.
                if (ordersBean.getStatus() == 24) {
                    if (subCashType == 1) {
                        foot_tv_status.setText("已退款（线下退款）");
                    } else {
                        foot_tv_status.setText("已退款（在线退款）");
                    }
                } else {
                    //已支付
                    if (payFlag == 1) {
                        foot_tv_status.setText("已支付(" + OrderType.getNowPayType(payType, subCashType) + ")");
                    } else if (payFlag == 4) {
                        foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                    }
                }
                foot_ll.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
            } else if (payFlag == 1 || payFlag == 4 || onAccountFee <= 0) {
                if (usedClothesPay == 1) {
                    // For per-piece pay the status text is chosen in order: positive on-account
                    // fee, then pay flag 1, then pay flag 7. Pay flag 7 can only reach this branch
                    // with an on-account fee of 0 or less.
                    if (onAccountFee > 0) {
                        foot_tv_status.setText("已挂账");
                        foot_tv_status.setVisibility(View.VISIBLE);
                    } else if (payFlag == 1) {
                        foot_tv_status.setText("已支付");
                        foot_tv_status.setVisibility(View.VISIBLE);
                    } else if (payFlag == 7) {
                        foot_tv_status.setText("部分支付");
                        foot_tv_status.setVisibility(View.VISIBLE);
                    }
                    // getPayWays() flags cash, card and a third method at indexes 0 to 2. k counts
                    // the true flags and a comma goes before each one after the first. One method
                    // is shown alone, two or more are wrapped as a combined payment, and none
                    // hides the row.
                    boolean payWay[] = ordersBean.getPayWays();
                    int k = 0;
                    if (payWay != null) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < payWay.length; i++) {
                            if (i == 0) {
                                if (payWay[0]) {
                                    k++;
                                    sb.append("现金支付");
                                }
                            } else if (i == 1) {
                                if (payWay[1]) {
                                    if (k >= 1) {
                                        sb.append(",");
                                    }
                                    k++;
                                    sb.append("会员卡支付");
                                }
                            } else if (i == 2) {
                                if (payWay[2]) {
                                    if (k >= 1) {
                                        sb.append(",");
                                    }
                                    k++;
                                    sb.append("微信支付");
                                }
                            }
                        }
                        if (k == 0) {
                            foot_rl_status_group.setVisibility(View.GONE);

                        } else if (k == 1) {
                            tv_zh_name.setText("支付方式");
                            foot_rl_status_group.setVisibility(View.VISIBLE);
                            foot_tv_status_group.setText(sb.toString());
                        } else {
                            tv_zh_name.setText("支付方式");
                            foot_rl_status_group.setVisibility(View.VISIBLE);
                            foot_tv_status_group.setText("组合支付(" + sb.toString() + ")");
                        }
                    }
                    foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                } else {
                    // Without per-piece pay this is an unpaid order. It shows the pay flag text
                    // and "待结算" (pending) in place of an amount, and hides the discount section.
                    foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                    foot_ll.setVisibility(View.GONE);
                    foot_tv_money.setText("待结算");
                    foot_tv_coupon_content.setVisibility(View.GONE);
                }
            } else {
                //已挂账
                foot_tv_status.setText("已挂账");
                // This branch runs when the pay flag is neither 1 nor 4 and the on-account fee is
                // positive. It shows the on-account text and the real fee.
                foot_ll.setVisibility(View.VISIBLE);
                foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
            }

            // Point orders with pointStatus 5 and order status 24 finally show "已退款" (refunded),
            // overriding the branches above.
            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 5 && ordersBean.getStatus() == 24)) {
                foot_tv_status.setText("已退款");
                foot_tv_status.setVisibility(View.VISIBLE);
            }
            //显示几件衣物
            header_tv_number.setText("(共" + ordersBean.getClothes().size() + "件)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> cardNames = null;
        String cardName = ordersBean.getCardName();
        // With per-piece pay the card row lists every card name joined by commas. Otherwise it
        // shows the single card name, and in both cases the row is hidden when there is nothing to
        // show.
        if (usedClothesPay == 1) {
            cardNames = ordersBean.getCardNames();
            if (cardNames != null && cardNames.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cardNames.size(); i++) {
                    if (i != cardNames.size() - 1) {
                        sb.append(cardNames.get(i));
                        sb.append(",");
                    } else {
                        sb.append(cardNames.get(i));
                    }
                }
                foot_ll.setVisibility(View.VISIBLE);
                foot_rl_card.setVisibility(View.VISIBLE);
                foot_tv_card.setText(sb.toString());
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

        //判断是否有钱
        if (ordersBean.getStatus() == 14 || ordersBean.getStatus() == 1 || ordersBean.getStatus() == 2) {
            // Orders with status 14, 1 or 2 hide every fee, card, status and total row and the
            // clothes header, overriding all earlier decisions. Other statuses show the total only
            // when every piece counted.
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
        } else {
            if (counts == mClothes.size()) {
                foot_ll_money.setVisibility(View.VISIBLE);
                line_money.setVisibility(View.VISIBLE);
            }
            rl_clothes.setVisibility(View.VISIBLE);
        }

        //挂帐
        try {
            // A positive on-account fee with pay flag 4 shows two amounts: the part already paid
            // (real fee minus on-account fee, with its method) and the on-account amount.
            if (onAccountFee > 0) {
                if (payFlag == 4) {
                    // 显示已挂账/支付
                    foot_rl_payment.setVisibility(View.VISIBLE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);
                    String payTypeStatus = "（" + OrderType.getNowPayType(payType, subCashType) + "）";
                    // The amount and the method suffix get different colors, split at the suffix
                    // length. Example: real fee 10000 and on-account fee 4000 color the formatted
                    // 6000 apart from the suffix.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(ordersBean.getRealFee() - onAccountFee) + payTypeStatus);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_title)), 0, spannableString.length() - payTypeStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight)), spannableString.length() - payTypeStatus.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    foot_tv_payment.setText(spannableString);
                    foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                } else {
                    if (payFlag == 1) {
                        // With pay flag 1 the on-account amount is marked written off. "（已销账）" is
                        // 5 characters, so length − 5 splits the amount from the suffix. The
                        // write-off method row is shown as well.
                        SpannableStringBuilder spannableString = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(onAccountFee) + "（已销账）");
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_goldcoins)), 0, spannableString.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight)), spannableString.length() - 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        foot_rl_guazhang.setVisibility(View.VISIBLE);
                        foot_tv_guazhang.setText(spannableString);
                        foot_rl_guamenthod.setVisibility(View.VISIBLE);
                        foot_tv_guamenthod.setText(OrderUtils.getWriteOffPayType(ordersBean.getWriteOffPayType()));
                    } else {
                        foot_rl_payment.setVisibility(View.GONE);
                        foot_rl_guazhang.setVisibility(View.VISIBLE);
                        foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                    }
                }
            } else {
                foot_rl_payment.setVisibility(View.GONE);
                foot_rl_guazhang.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ll_order.setVisibility(View.VISIBLE);

        // Point orders and shops whose getRelationFactory() is true show the unique code, point
        // name and current place when each is non-empty. The current place is skipped for status
        // 16.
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

        // Names longer than 4 characters are cut to 4 plus "...". Example: "ABCDEF" shows
        // "ABCD...". An empty name falls back to the WeChat nickname, then to "暂无姓名".
        String name = memberBean.getName();
        WxInfoBean wxInfo = memberBean.getWxInfo();

        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 4) {
                name = name.substring(0, 4) + "...";
            }
            foot_tv_name.setText(name);
        } else {
            if (wxInfo != null) {
                name = wxInfo.getNickName();
                if (name != null && name.length() > 0) {
                    if (name.length() > 4) {
                        name = name.substring(0, 4) + "...";
                    }
                    foot_tv_name.setText(name);
                } else {
                    foot_tv_name.setText("暂无姓名");
                }
            } else
                foot_tv_name.setText("暂无姓名");
        }

        // Without a phone, the simple-delivery button is disabled and greyed, since the request
        // sends the customer mobile.
        if (!TextUtils.isEmpty(memberBean.getPhone())) {
            foot_tv_phone.setText(memberBean.getPhone());
        } else {
            tv_tab_truepaybalance_1.setEnabled(false);
            tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
            tv_tab_truepaybalance_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
        }

        // An empty avatar address is turned into null, so Picasso shows the placeholder head image
        // instead of requesting an empty path.
        String imgUrl = null;
        if (wxInfo != null) {
            imgUrl = wxInfo.getAvatarUrl();
            if (TextUtils.isEmpty(imgUrl) || imgUrl.length() <= 0) {
                imgUrl = null;
            }
        }
        Picasso.with(this).load(imgUrl).resize(56, 56).error(R.mipmap.ic_img_head).placeholder(R.mipmap.ic_img_head).transform(new CircleTransform()).into(iv_head);

        // Setting a new adapter makes the list redraw every row with the data just rendered.
        mListView.setAdapter(commonAdapter);
    }


    /**
     * Called at the start of each updateUi so these four bottom sections always start hidden.
     */
    private void setHideTab() {
        findViewById(R.id.ll_tooka).setVisibility(View.GONE);
        findViewById(R.id.ll_collect).setVisibility(View.GONE);//收衣签收
        findViewById(R.id.ll_sign_and_send).setVisibility(View.GONE);
        mLiSign.setVisibility(View.GONE);
    }


    /**
     * Sends the simple-delivery request with merchantId, pMid, type 2, the customer's mobile and
     * the order number. Success greys out the button so the operation cannot be resent from this
     * screen. Failure shows the server message and leaves the button usable.
     */
    public void emegencyOpertion() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(this, "pMid", ""));
            jsonObject.put("type", 2);
            jsonObject.put("customerMobile",ordersBean.getPhone());
            jsonObject.put("orderNo", ordersBean.getOrderNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<Void>>post("https://sapi.laundry.example/laundry-sapi/laundryacc/soa/api/open/urgent/operation")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {


                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The success dialog has no listener, so closing it does nothing further
                        // and the page keeps its current data.
                        DialogUtils.showMessageDialog(EmegencyOrderDetailActivity.this, R.mipmap.icon_cg, "简易交付成功", "所涉订单信息已短信通知店主", "", "我知道了", false, getResources().getColor(R.color.gray), null);
                        tv_tab_truepaybalance_1.setEnabled(false);
                        tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                        tv_tab_truepaybalance_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EmegencyOrderDetailActivity.this, R.mipmap.img_error, "简易交付失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Only delegates. invalidateOptionsMenu after each load makes the system call this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for the call permission with request code 1 and a rationale text. The result comes back
     * through onRequestPermissionsResult.
     */
    private void requestEasyPermissions() {
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1, callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * If any requested permission was denied permanently, a dialog points the user to the app
     * settings page.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限").build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    /**
     * Forwards the raw permission result to EasyPermissions, which then calls onPermissionsGranted
     * or onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //调用拨打电话方法
    private void call(String phone) {
        // Dials directly with ACTION_CALL only when the call permission is held. Otherwise it asks
        // for the permission, and the user must tap again after granting.
        if (EasyPermissions.hasPermissions(this, callPerssiom)) {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phone));
            //activity外必须处理这样的异常
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //Android6.0后适配
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The ActivityCompat check repeats the permission test right before startActivity.
                Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        } else {
            requestEasyPermissions();
        }
    }


    /**
     * Posts an UpDataListEvent of type 0 before closing when isEventBus is set, so subscribers can
     * refresh their lists.
     */
    @Override
    public void finish() {
        if (isEventBus) {
            EventBus.getDefault().post(new UpDataListEvent(0));
        }
        super.finish();
    }

    /**
     * Both the pull gesture and reload events come through here. No request is sent when
     * isShowButton is false, and in that case the spinner is just stopped.
     */
    @Override
    public void onRefresh() {
        synchronized (this) {
            if (!isShowButton) {
                refreshLayout.setRefreshing(false);
                return;
            }
            loadOrderDetails();
        }
    }

    /**
     * Gates every edit action in the rows, the arrears tap and reloads.
     */
    private boolean isShowButton = true;
    private boolean isEventBus;
    private boolean isPayAbnorma;

    /**
     * Event types 17, 25 and 0 reload the order. Every other type is ignored.
     */
    @Subscribe
    public void onEvent(UpDataListEvent memberEvent) {
        if (memberEvent.getType() == 17 || memberEvent.getType() == 25 || memberEvent.getType() == 0) {
            onRefresh();
        }
    }


    /**
     * Unregisters before the superclass teardown, matching the register call in initUI.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    private RelativeLayout rlxiaozhang, rl_wlgz;
    private TextView tv_money, tv_cancel, gz_tv_money, tv_hint1, tv_zh_name, tv_wlgzTitle, tv_wlgz, tv_wlgzHint;
    private RelativeLayout rl_hint;
    /**
     * Copied from each loaded order. The value 1 switches fee, status and card display to
     * per-piece payment.
     */
    private int usedClothesPay;
    private LinearLayout ll_top;
    private TextView tv_qr_code_hint;

    private ClipboardManager mClipboardManager;
    /**
     * Updated by the scroll listener with the first visible list position whenever scrolling
     * stops.
     */
    private int scrolledX = 0;

    private LinearLayout showWxQrLayout;

    /**
     * Opens logistics tracking for the current orderId with request code 38.
     */
    private void startLogisticsTrackingActivity() {
        Intent intent = new Intent(this, LogisticsTrackingActivity.class);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, 38);
    }

    /** One plain TextView per text, appended to the piece's flow layout (wash names, flaws). */
    private void addTexts(FlowLayout layout, List<String> texts) {
        // Callers clear the layout with removeAllViews first, because a recycled row still holds
        // the views added for its previous piece.
        for (String text : texts) {
            TextView textView = new TextView(this);
            textView.setText(text);
            layout.addView(textView);
        }
    }

}
