/*
 * Shows the screen that follows opening an order. It loads the order, fills the order section, and
 * moves orders with status 21, 0, 1 or 2 to status 3. It then loads the customer and, when card
 * ids came in with the intent, the member card. Control runs initData → isConnect → loadOrder →
 * (updateOrderStatus) → selectArrearage → loadCardAvailableService, and each step starts from the
 * previous request's success callback. A shared progress dialog opened in isConnect is dismissed
 * by whichever step ends that chain. The loaded ordersBean, memberBean and card fields are later
 * read by the two receipt print buttons, and every close goes through the overridden finish, which
 * first saves any typed billing note.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PhotosNumber;
import com.gallerel.xiyijiang.bean.PrintBean;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.ImageDialog;
import com.gallerel.xiyijiang.widget.dialog.LightRemindDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okgo.utils.ToastUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick serves five views: the close, detail, boss print and customer print buttons, and the
 * recharge row. The QR image, order code, notice icon and help icon have their own anonymous
 * listeners instead.
 */
public class BillingOkActivity extends BaseActivity implements View.OnClickListener {

    private TextView billingok_phone, billingok_number, billingok_money, billingok_discounts, billingok_nowpay,billingok_guamoney;
    private TextView billingok_status, billingok_style, billingok_pay_status,billingok_miandan;
    private TextView billingok_tv_phone, billingok_tv_number, billingok_tv_money, billingok_tv_discounts, billingok_tv_nowpay,billingok_tv_guamoney;
    private TextView billingok_tv_status, billingok_tv_style, billingok_tv_pay_status;
    private TextView billingok_close, billingok_detail,billingok_code,billingok_tv_code;
    private TextView billingok_order_money,billingok_delivery,billingok_tv_order_money,billingok_tv_delivery;
    private TextView billingok_urgent,billingok_tv_urgent;
    private TextView tv_name,tv_phone,tv_group_type_one,tv_group_type_two,tv_balance,tv_smsRecharge,tv_no_year,tv_year,yearCardEndHint;
    private LinearLayout ll_recharge,ll_smsRecharge,miandanLayout;
    private ImageView img_head, iv_memberSign,orderInfoImage;
    private TextView billingok_boss_print,billingok_user_print;
    private EditText edit_billingnote;
    /**
     * Filled from intent extras in initData. mCardName only decides whether the member balance row
     * shows. mCardId and mUserId must both be non-empty for the member card lookup to run.
     */
    private String mOrderId,mCardName,mUserId,mCardId;
    /**
     * Null until getOrderDetailsById succeeds. The QR click listener checks for null, and the
     * detail button falls back to mOrderId when it is null.
     */
    private OrdersBean ordersBean;
    /**
     * Set by selectArrearage from the response body and may be null. It is read by the customer
     * print only when a card is loaded, and a card can only be loaded after a non-null member
     * arrives.
     */
    private MemberBean memberBean;
    private TextView memberSignCardMoneyName,memberSignCardMoneyValue,memberCardMoney,memberCardMoneyValue;
    /**
     * A single progress dialog shown in isConnect and closed by whichever request ends the loading
     * chain, on success or on failure.
     */
    private MoreRequestDialogUtil moreRequestDialogUtil;
    private LightRemindDialog lightRemindDialog;

    private ImageView qrcodeImage,whatXxt;
    private LinearLayout showWxQrLayout;
    private TextView tv_qr_code_hint;
    private CustomInfoDialog customInfoDialog;

    /**
     * Member card from loadCardAvailableService. When it is set, the customer receipt carries
     * either its remaining count (card type 4) or its balance.
     */
    private MCardBean card;
    /**
     * Chooses the print path. When false, receipt bytes are built and sent to the local printer;
     * when true, a print task is posted through postTask. isConnect sets it to false when a
     * printer port exists.
     */
    private boolean isPrint=false;
    /**
     * Time in milliseconds of the last accepted boss and customer print clicks. Both start at 0,
     * so the first click always passes the 6000 ms throttle.
     */
    long bossTime,userTime;

    @Override
    public void initUI() {
        // A saved device string means a printer was paired before. The reconnect runs only when no
        // port manager exists, so an open connection is kept. The same number is later passed to
        // btnPrintXml.
        String deviceString = (String) SPUtils.get(this, "xiaoPiaoBleDevice", "");
        if (!TextUtils.isEmpty(deviceString)) {
            if (XiaoPiaoPrinter.getPortManager() == null) {
                connectBluetoothPrinter(20232, false);
            }
        }
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_group_type_one = (TextView) findViewById(R.id.tv_group_type_one);
        tv_group_type_two = (TextView) findViewById(R.id.tv_group_type_two);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        img_head = (ImageView) findViewById(R.id.img_head);
        iv_memberSign = (ImageView) findViewById(R.id.iv_memberSign);

        billingok_code = (TextView) findViewById(R.id.billingok_code);
        orderInfoImage = (ImageView) findViewById(R.id.orderInfoImage);
        billingok_phone = (TextView) findViewById(R.id.billingok_phone);
        billingok_number = (TextView) findViewById(R.id.billingok_number);
        billingok_money = (TextView) findViewById(R.id.billingok_money);
        billingok_discounts = (TextView) findViewById(R.id.billingok_discounts);
        billingok_pay_status = (TextView) findViewById(R.id.billingok_pay_status);
        billingok_status = (TextView) findViewById(R.id.billingok_status);
        miandanLayout = (LinearLayout) findViewById(R.id.miandanLayout);
        billingok_miandan = (TextView) findViewById(R.id.billingok_miandan);
        billingok_style = (TextView) findViewById(R.id.billingok_style);
        billingok_nowpay = (TextView) findViewById(R.id.billingok_nowpay);
        billingok_guamoney = (TextView) findViewById(R.id.billingok_guamoney);
        billingok_tv_code = (TextView) findViewById(R.id.billingok_tv_code);
        billingok_tv_phone = (TextView) findViewById(R.id.billingok_tv_phone);
        billingok_tv_number = (TextView) findViewById(R.id.billingok_tv_number);
        billingok_tv_money = (TextView) findViewById(R.id.billingok_tv_money);
        billingok_tv_discounts = (TextView) findViewById(R.id.billingok_tv_discounts);
        billingok_tv_pay_status = (TextView) findViewById(R.id.billingok_tv_pay_status);
        billingok_tv_status = (TextView) findViewById(R.id.billingok_tv_status);
        billingok_tv_style = (TextView) findViewById(R.id.billingok_tv_style);
        billingok_tv_nowpay = (TextView) findViewById(R.id.billingok_tv_nowpay);
        billingok_tv_guamoney = (TextView) findViewById(R.id.billingok_tv_guamoney);
        billingok_close = (TextView) findViewById(R.id.billingok_close);
        billingok_detail = (TextView) findViewById(R.id.billingok_detail);

        billingok_tv_order_money = (TextView) findViewById(R.id.billingok_tv_order_money);
        billingok_tv_delivery = (TextView) findViewById(R.id.billingok_tv_delivery);
        billingok_order_money = (TextView) findViewById(R.id.billingok_order_money);
        billingok_delivery = (TextView) findViewById(R.id.billingok_delivery);

        edit_billingnote = (EditText) findViewById(R.id.edit_billingnote);
        billingok_tv_urgent = (TextView) findViewById(R.id.billingok_tv_urgent);
        billingok_urgent = (TextView) findViewById(R.id.billingok_urgent);

        billingok_boss_print = (TextView) findViewById(R.id.billingok_boss_print);
        billingok_user_print = (TextView) findViewById(R.id.billingok_user_print);

        billingok_close.setOnClickListener(this);
        billingok_detail.setOnClickListener(this);
        billingok_user_print.setOnClickListener(this);
        billingok_boss_print.setOnClickListener(this);
        // Must exist before isConnect calls show on it.
        moreRequestDialogUtil = new MoreRequestDialogUtil(this);
        memberCardMoney= (TextView) findViewById(R.id.memberCardMoney);
        memberCardMoneyValue= (TextView) findViewById(R.id.memberCardMoneyValue);
        memberSignCardMoneyName= (TextView) findViewById(R.id.memberSignCardMoneyName);
        memberSignCardMoneyValue= (TextView) findViewById(R.id.memberSignCardMoneyValue);
        ll_smsRecharge=findViewById(R.id.ll_smsRecharge);
        tv_smsRecharge=findViewById(R.id.tv_smsRecharge);
        ll_recharge=findViewById(R.id.ll_recharge);
        tv_no_year=findViewById(R.id.tv_no_year);
        tv_year=findViewById(R.id.tv_year);
        yearCardEndHint=findViewById(R.id.yearCardEndHint);
        ll_recharge.setOnClickListener(this);
        qrcodeImage = (ImageView)findViewById(R.id.qrcodeImage);
        // Reacts only after the order has loaded and the server has asked for the WeChat QR to be
        // shown. A non-empty URL then opens in an ImageDialog.
        qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ordersBean != null){
                    if(ordersBean.getIsShowWxQr()){
                        qrcodeImage.setVisibility(View.VISIBLE);
                        String url = ordersBean.getWxQr();
                        if(!TextUtils.isEmpty(url)){
                            ImageDialog.BuildDialog(BillingOkActivity.this,R.style.MyDialogStyle).setImageUrl(url).show();
                        }
                    }

                }
            }
        });
        tv_qr_code_hint = (TextView) findViewById(R.id.tv_qr_code_hint);
        // The order code and the notice icon both open the same LightRemindDialog. It is created
        // on the first tap and reused after that.
        billingok_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLightRemindDialog();
            }
        });
        orderInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLightRemindDialog();
            }
        });
        whatXxt = (ImageView) findViewById(R.id.whatXxt);
        // The help dialog is built on the first tap and the same instance is shown again later.
        whatXxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customInfoDialog == null){
                    customInfoDialog = new CustomInfoDialog(BillingOkActivity.this,R.style.myDialogTheme);
                }
                customInfoDialog.show();
            }
        });
        showWxQrLayout = (LinearLayout)findViewById(R.id.showWxQrLayout);
    }

    @Override
    public void initData() {
        setToolBarTitle("开单成功");
        // Missing extras come back as null from getStringExtra, and the TextUtils.isEmpty checks
        // later treat null as empty.
        mOrderId = getIntent().getStringExtra("orderId");
        mCardName=getIntent().getStringExtra("mCardName");
        mUserId=getIntent().getStringExtra("mUserId");
        mCardId=getIntent().getStringExtra("mCardId");
        // Starts the order loading chain. The list refresh event and the SMS balance query below
        // run alongside it without waiting for the order.
        isConnect();
        EventBus.getDefault().post(new UpDataListEvent(17));//发送对象
        getMsgBalance();
    }

    /**
     * 判断是否连接
     */
    private void isConnect(){
        // Shown before the order request. Only the end of the chain dismisses it, so the screen
        // stays covered until customer data arrives or a step fails.
        moreRequestDialogUtil.show();
        // A present port manager means a local printer connection exists, so both print buttons
        // are offered.
        if (XiaoPiaoPrinter.getPortManager() != null) {
            billingok_boss_print.setVisibility(View.VISIBLE);
            billingok_user_print.setVisibility(View.VISIBLE);
            isPrint= false;
        }else {
            billingok_boss_print.setVisibility(View.GONE);
            billingok_user_print.setVisibility(View.GONE);
            // Without the print buttons the detail button stands alone. Its margins are reset,
            // using a right margin computed by px2dip from 3.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) billingok_detail.getLayoutParams();
            layoutParams.setMargins(0,1, DisplayUtils.px2dip(this, 3),0);
            billingok_detail.setLayoutParams(layoutParams);
        }
        // Called from both branches, so the order loads whether or not a printer is present.
        loadOrder();
    }

    private void showLightRemindDialog() {
        if (lightRemindDialog == null)
            lightRemindDialog = new LightRemindDialog(this, R.style.myDialogTheme);
        lightRemindDialog.show();
    }

    /**
     * Sets the order to status 3. The chain continues with selectArrearage only on success, so the
     * customer section is never filled when the status update fails. userId is only passed through
     * to that next call.
     */
    private void updateOrderStatus(String userId) {
        PostRequest<LzyResponse<Void>> updateOrderStatus = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/updateOrderStatus").tag(this);
        updateOrderStatus.params("orderId", mOrderId);
        updateOrderStatus.params("status", 3);
        updateOrderStatus.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Order of follow-ups on success: load the customer, post the list refresh event,
                // then start VoiceService with the success phrase.
                selectArrearage(userId);
                EventBus.getDefault().post(new UpDataListEvent(0));
                Intent intent = new Intent(BillingOkActivity.this, VoiceService.class);
                intent.putExtra("voice", "开单成功");
                startService(intent);
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                moreRequestDialogUtil.dismiss();
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                // A 503 shows a retry toast and closes. finish goes through the override, so a
                // typed note is still saved first.
                if (exception.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    finish();
                } else {
                    // Confirming closes the screen. Cancelling only hides the dialog and leaves
                    // the partly loaded screen open.
                    DialogUtils.showMessageDialog(BillingOkActivity.this, R.mipmap.img_error, "开单失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
            }
        });
    }


    /**
     * Fetches the full order with type 0 and branches on its status. Statuses 21, 0, 1 and 2 go
     * through updateOrderStatus first, statuses 3 and 4 go straight to the customer lookup, and
     * any other status stops at the error dialog. For example, status 1 runs updateOrderStatus and
     * then selectArrearage, status 4 runs selectArrearage directly, and status 5 runs error().
     */
    private void loadOrder() {
        PostRequest<LzyResponse<OrdersBean>> orderDetailsById = OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderDetailsById").tag(this);
        orderDetailsById.params("orderId", mOrderId);
        orderDetailsById.params("type", 0);
        orderDetailsById.execute(new JsonCallback<LzyResponse<OrdersBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                ordersBean = response.body().getData();
                if (ordersBean != null) {
                    // The order section is drawn before the status check, so an order that ends in
                    // the error dialog still shows its details behind it.
                    updateUi();
                    // The customer id comes from the order's userId object and is handed down the
                    // chain.
                    String userId= ordersBean.getUserId().get$oid();
                    if (ordersBean.getStatus() == 21 || ordersBean.getStatus() == 0 || ordersBean.getStatus() == 1 || ordersBean.getStatus() == 2) {
                        updateOrderStatus(userId);
                    } else {
                        if (ordersBean.getStatus() == 4 || ordersBean.getStatus() == 3) {
                            // Same follow-ups as the success path of updateOrderStatus, without
                            // the status change.
                            selectArrearage(userId);
                            EventBus.getDefault().post(new UpDataListEvent(0));
                            Intent intent = new Intent(BillingOkActivity.this, VoiceService.class);
                            intent.putExtra("voice", "开单成功");
                            startService(intent);
                        } else {
                            moreRequestDialogUtil.dismiss();
                            error();
                        }
                    }
                } else {
                    // A null order body only closes the progress dialog, and the screen is left
                    // without data.
                    moreRequestDialogUtil.dismiss();
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                moreRequestDialogUtil.dismiss();
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                if (exception.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    finish();
                } else {
                    String errorMessage = exception.getInfo();
                    // An error text that begins with the "order already deleted" prefix is treated
                    // as a finished opening. The screen announces success, refreshes the lists,
                    // and after 3000 ms opens the full order list and closes. The return skips the
                    // error dialog.
                    if(!TextUtils.isEmpty(errorMessage) && errorMessage.startsWith("订单已经被删除")){
                        new ToastUtil(BillingOkActivity.this,Gravity.CENTER,R.layout.toast_dialog,"网络有点波动，即将进入订单列表").show(3000);
                        EventBus.getDefault().post(new UpDataListEvent(0));
                        Intent intent = new Intent(BillingOkActivity.this, VoiceService.class);
                        intent.putExtra("voice", "开单成功");
                        startService(intent);
                        // Posted on the main looper with the same 3000 ms as the toast, so the
                        // toast stays up until the screen switches.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(BillingOkActivity.this, AllOrderListActivity.class));
                                finish();
                            }
                        }, 3000);
                        return;
                    }else{
                        DialogUtils.showMessageDialog(BillingOkActivity.this, R.mipmap.img_error, "订单详情获取失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                }
            }
        });
    }

    /**
     * Shown when the loaded order's status is outside 0 to 4 and is not 21. Confirming closes the
     * screen.
     */
    private void error() {
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "开单失败", "订单状态异常", "关闭", new DialogUtils.MyDialogInterface() {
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

    //更新页面
    private void updateUi() {

        // getIsShowWxQr chooses between the QR code view and a warning image with a red "no SMS
        // unless annual" hint.
        if(ordersBean.getIsShowWxQr()){
            qrcodeImage.setVisibility(View.VISIBLE);
            String wQrEwm = ordersBean.getWxQr();
            if(!TextUtils.isEmpty(wQrEwm)){
                // Picasso loads the QR into the view and uses the warning image if the load fails.
                // The QR URL also serves as the request tag.
                Picasso.with(getApplicationContext()).load(wQrEwm).tag(ordersBean.getWxQr()).error(getResources().getDrawable(R.mipmap.warning)).into(qrcodeImage);
            }
            // A customer already bound to WeChat messaging gets a neutral "scan to check order"
            // hint. An unbound customer gets a red "scan to bind" hint and the help icon.
            if(ordersBean.getWxMsgHasBinded()){
                tv_qr_code_hint.setText("扫码查订单");
            }else{
                whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
                tv_qr_code_hint.setText("扫码绑消息通");
                tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
            }
        }else{
            whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
            tv_qr_code_hint.setText("非包年无短信");
            tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
            qrcodeImage.setBackground(getResources().getDrawable(R.mipmap.warning));
        }
        orderInfoImage.setVisibility(View.VISIBLE);
        OkLogger.i("NoticeLight:"+ordersBean.getNoticeLight());
        // Only a "green" notice light, in any letter case, gets a channel icon: mode "sms" shows
        // the SMS icon and any other mode shows the WeChat one. Every other light, null included,
        // shows the red icon.
        if("green".equalsIgnoreCase(ordersBean.getNoticeLight())){
            if("sms".equalsIgnoreCase(ordersBean.getNoticeMode())){
                orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.green_sms));
            }else{
                orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.green_weixin));
            }
        }else{
            orderInfoImage.setBackground(getResources().getDrawable(R.mipmap.red_no_sms_wx));
        }
        // An order number of 0 hides the code caption and value.
        if (ordersBean.getOrderNo() == 0) {
            billingok_code.setVisibility(View.GONE);
            billingok_tv_code.setVisibility(View.GONE);
        } else {
            billingok_tv_code.setVisibility(View.VISIBLE);
            billingok_code.setVisibility(View.VISIBLE);
            billingok_code.setText(ordersBean.getOrderNo() + "");
        }
        // The piece count is the size of the clothes list; for example, 3 entries show "3件". A
        // null or empty list hides the row.
        if (ordersBean.getClothes() != null && ordersBean.getClothes().size() > 0) {
            billingok_number.setText(ordersBean.getClothes().size() + "件");
            billingok_number.setVisibility(View.VISIBLE);
            billingok_tv_number.setVisibility(View.VISIBLE);
        } else {
            billingok_number.setVisibility(View.GONE);
            billingok_tv_number.setVisibility(View.GONE);
        }
        billingok_style.setVisibility(View.VISIBLE);
        billingok_tv_style.setVisibility(View.VISIBLE);
        // Billing mode 2 only sets the settlement label and the detail button text. The whole else
        // branch is skipped, including every amount row, so those rows keep whatever visibility
        // they already have.
        if (ordersBean.getBillingMode() == 2) {
            billingok_style.setText("洗后结算");
            billingok_detail.setText("划价钉码");
        } else {
            if (ordersBean.getSettlingMethod() == 1) {
                billingok_style.setText("现在结算");
            } else {
                billingok_style.setText("洗后结算");
            }
            // In other billing modes the detail button text depends on the scanningMethod
            // preference, which defaults to false.
            Boolean scanningMethod = (Boolean) SPUtils.get(this, "scanningMethod", false);
            if (scanningMethod) {
                billingok_detail.setText("前去写唛");
            } else {
                billingok_detail.setText("马上钉码");
            }
            billingok_status.setVisibility(View.VISIBLE);
            billingok_tv_status.setVisibility(View.VISIBLE);
            int payFlag = ordersBean.getPayFlag();
            billingok_status.setText(OrderType.getPayFlag(payFlag));
            int subCashType = ordersBean.getSubCashType();
            // Pay flags 0 and 2 hide the pay-type caption. Other flags show the pay type only when
            // the settling method is 1.
            if (payFlag == 0 || payFlag == 2) {
                billingok_tv_pay_status.setVisibility(View.GONE);
            } else {
                if (ordersBean.getSettlingMethod() == 1) {
                    billingok_tv_pay_status.setVisibility(View.VISIBLE);
                    billingok_pay_status.setVisibility(View.VISIBLE);
                    billingok_pay_status.setText(OrderType.getNowPayType(ordersBean.getPayType(), subCashType));
                } else billingok_tv_pay_status.setVisibility(View.GONE);
            }
            // The free-order row is only ever made visible here, so with an empty description it
            // keeps its layout visibility.
            if(!TextUtils.isEmpty(ordersBean.getFreeDesc())){
                miandanLayout.setVisibility(View.VISIBLE);
                billingok_miandan.setText(ordersBean.getFreeDesc());
            }
            // A discount above zero is shown. A formatting exception is only logged and leaves the
            // row as it was.
            long fee = ordersBean.getDiscountMoney();
            if (fee > 0) {
                try {
                    billingok_discounts.setText("¥" + AmountUtils.changeF2Y(fee));
                    billingok_discounts.setVisibility(View.VISIBLE);
                    billingok_tv_discounts.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                billingok_discounts.setVisibility(View.GONE);
                billingok_tv_discounts.setVisibility(View.GONE);
            }
            //计算金额
            try {
                billingok_money.setVisibility(View.VISIBLE);
                billingok_tv_money.setVisibility(View.VISIBLE);
                String s = AmountUtils.changeF2Y(ordersBean.getRealFee());
                // The red payment-link hint appears only when the order allows a pay URL and the
                // formatted real fee is not the string "0". Otherwise the plain hint shows.
                if(ordersBean.isShowPayUrl() && !s.equals("0")){
                    String hit = "订单信息将通过短信或者微信发送给顾客，并推送付款链接，请提醒顾客查收。";
                    SpannableStringBuilder style=new SpannableStringBuilder(hit);
                    ForegroundColorSpan Span=new ForegroundColorSpan(Color.parseColor("#FF0000"));
                    // The span runs from the first "并" to one character past the first "接".
                    // setSpan's end index is exclusive, so the +1 is needed to colour the whole
                    // payment-link phrase.
                    style.setSpan(Span,hit.indexOf("并"),hit.indexOf("接")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_year.setText(style);
                    tv_year.setVisibility(View.VISIBLE);
                    tv_no_year.setVisibility(View.GONE);
                }else{
                    tv_year.setVisibility(View.GONE);
                    tv_no_year.setVisibility(View.VISIBLE);
                }
                // Settling method 1 shows the real fee. Every other method shows the "to be
                // settled" label.
                if (ordersBean.getSettlingMethod() == 1) {
                    billingok_money.setText("¥" + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                } else {
                    billingok_money.setText("待结算");
                }
                // Only settling method 2 shows the order price, visit fee and urgent fee rows.
                // Each row is hidden when its value is 0, and the urgent row also needs the urgent
                // flag set.
                if (ordersBean.getSettlingMethod() == 2) {
                    long price = ordersBean.getPrice();
                    if (price != 0) {
                        billingok_order_money.setText("¥" + AmountUtils.changeF2Y(price));
                        billingok_tv_order_money.setVisibility(View.VISIBLE);
                        billingok_order_money.setVisibility(View.VISIBLE);
                    } else {
                        billingok_order_money.setVisibility(View.GONE);
                        billingok_tv_order_money.setVisibility(View.GONE);
                    }
                    long onVisitFee = ordersBean.getOnVisitFee();
                    if (onVisitFee != 0) {
                        billingok_delivery.setText("¥" + AmountUtils.changeF2Y(onVisitFee));
                        billingok_tv_delivery.setVisibility(View.VISIBLE);
                        billingok_delivery.setVisibility(View.VISIBLE);
                    } else {
                        billingok_delivery.setVisibility(View.GONE);
                        billingok_tv_delivery.setVisibility(View.GONE);
                    }

                    boolean urgent = ordersBean.isUrgent();
                    long urgentFee = ordersBean.getUrgentFee();
                    if (urgent && urgentFee > 0) {
                        billingok_urgent.setText("¥" + AmountUtils.changeF2Y(urgentFee));
                        billingok_urgent.setVisibility(View.VISIBLE);
                        billingok_tv_urgent.setVisibility(View.VISIBLE);
                    } else {
                        billingok_urgent.setVisibility(View.GONE);
                        billingok_tv_urgent.setVisibility(View.GONE);
                    }
                }
                // When part of the fee is on account, the amount paid now is realFee minus
                // onAccountFee; for example, 5000 − 2000 = 3000, which changeF2Y then formats. If
                // the on-account amount covers the whole fee, the now-pay row is left untouched.
                long onAccountFee = ordersBean.getOnAccountFee();
                if (onAccountFee > 0) {
                    long nowpay = ordersBean.getRealFee()-onAccountFee;
                    if (nowpay > 0) {
                        billingok_tv_nowpay.setVisibility(View.VISIBLE);
                        billingok_nowpay.setVisibility(View.VISIBLE);
                        billingok_nowpay.setText("¥" + AmountUtils.changeF2Y(nowpay));
                    }
                    // For on-account orders, card type 6 hides the pay-type rows and every other
                    // card type shows them.
                    if (ordersBean.getCardType() == 6) {
                        billingok_tv_pay_status.setVisibility(View.GONE);
                        billingok_pay_status.setVisibility(View.GONE);
                    } else {
                        billingok_tv_pay_status.setVisibility(View.VISIBLE);
                        billingok_pay_status.setVisibility(View.VISIBLE);
                    }
                    billingok_tv_guamoney.setVisibility(View.VISIBLE);
                    billingok_guamoney.setVisibility(View.VISIBLE);
                    billingok_guamoney.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                }
            } catch (Exception e) {
                // Any formatting exception ends the rest of the amount block, so the rows after it
                // keep their previous visibility.
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询用户信息
     */
    private void selectArrearage(String userId) {
        // Looks up the customer by user id and the order's getOriginalMid, so ordersBean must
        // already be loaded; both callers guarantee this. The method then fills the header and the
        // summary phone row, optionally loads the member card, and closes the chain's progress
        // dialog.
        PostRequest<LzyResponse<MemberBean>> findUserByParam = OkGo.<LzyResponse<MemberBean>>post("https://api.laundry.example/acc/soa/appApi/findUserByParam").tag(this);
        findUserByParam.params("userId", userId);
        findUserByParam.params("originalMid", ordersBean.getOriginalMid(this));
        findUserByParam.execute(new JsonCallback<LzyResponse<MemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                memberBean = response.body().data;
                if (memberBean != null) {
                    // Annualcard value 1 shows the member badge. Any other value hides it.
                    if (memberBean.getAnnualcard() == 1) iv_memberSign.setVisibility(View.VISIBLE);
                    else iv_memberSign.setVisibility(View.GONE);

                    // Group types 1 and 2 get their own icon and label. Any other value keeps the
                    // "inactive customer" defaults.
                    int defaultGroupType = memberBean.getDefaultGroupType();
                    String groupName = memberBean.getGroupName();
                    int res = R.mipmap.ic_member_fhy;
                    String groupType = "非活跃客户";
                    if (defaultGroupType == 1) {
                        res = R.mipmap.icon_member_yjz;
                        groupType = "有价值客户";
                    } else if (defaultGroupType == 2) {
                        res = R.mipmap.icon_member_gjz;
                        groupType = "高价值客户";
                    }
                    Drawable dra = getResources().getDrawable(res);
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its minimum width and height first.
                    dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                    tv_group_type_one.setCompoundDrawables(dra, null, null, null);
                    tv_group_type_one.setText(groupType);
                    tv_group_type_one.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(groupName)) {
                        tv_group_type_two.setText(groupName);
                        tv_group_type_two.setVisibility(View.VISIBLE);
                    }


                    String mName = "暂无姓名";
                    String name = memberBean.getName();
                    WxInfoBean wxInfoBean = memberBean.getWxInfo();
                    // A name that is empty or a single space falls back to the WeChat nickname,
                    // and then to the "no name" placeholder.
                    if (TextUtils.isEmpty(name) || " ".equals(name)) {
                        if (wxInfoBean != null && !TextUtils.isEmpty(wxInfoBean.getNickName())) {
                            mName = wxInfoBean.getNickName();
                        }
                    } else {
                        mName = name;
                    }
                    tv_name.setText(mName);
                    String memberPhone = memberBean.getPhone();
                    if (memberPhone != null && memberPhone.length() > 0) {
                        tv_phone.setText(memberPhone);
                    } else {
                        tv_phone.setText("");
                    }

                    // The summary row joins the phone and the name in full-width brackets; for
                    // example, phone "555" and name "Li" give "555（Li）". The placeholder name adds
                    // nothing, and the row hides when both parts are empty.
                    String pName = "";
                    if (!"暂无姓名".equals(mName))
                        pName = "（" + mName + "）";

                    String phone = memberBean.getPhone();
                    if ((phone != null && phone.length() > 0) || pName.length() > 0) {
                        billingok_phone.setText((phone != null ? phone : "") + pName);
                        billingok_phone.setVisibility(View.VISIBLE);
                        billingok_tv_phone.setVisibility(View.VISIBLE);
                    } else {
                        billingok_phone.setVisibility(View.GONE);
                        billingok_tv_phone.setVisibility(View.GONE);
                    }

                    if (wxInfoBean != null) {
                        String url = wxInfoBean.getAvatarUrl();
                        // Only avatar URLs starting with "http" are loaded, resized to 100×100 and
                        // cut into a circle. Any load exception is ignored. With no WeChat info at
                        // all, the default head image is set.
                        if (url != null && url.startsWith("http")) {
                            try {
                                Picasso.with(BillingOkActivity.this).load(url).resize(100, 100).transform(new CircleTransform()).into(img_head);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        img_head.setImageResource(R.mipmap.ic_img_head);
                    }

                    long balance = memberBean.getBalance();
                    try {
                        tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The member balance row appears only when a card name came in with the
                    // intent.
                    if (!TextUtils.isEmpty(mCardName)) {
                        long mbalance = memberBean.getBalance();
                        try {
                            memberCardMoneyValue.setText(AmountUtils.changeF2YAndZero(mbalance));
                            memberCardMoney.setVisibility(View.VISIBLE);
                            memberCardMoneyValue.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The member card is requested only when both the card id and the user id came
                    // in with the intent.
                    if(!TextUtils.isEmpty(mCardId)&&!TextUtils.isEmpty(mUserId)){
                        loadCardAvailableService();
                    }
                }
                // Dismissed on every success, whether or not a member came back.
                moreRequestDialogUtil.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                moreRequestDialogUtil.dismiss();
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                // Confirming goes back to MainActivity. Cancelling leaves this screen open.
                DialogUtils.showMessageDialog(BillingOkActivity.this, R.mipmap.img_error, "用户信息获取失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(BillingOkActivity.this, MainActivity.class);
                        startActivity(intent);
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


    /**
     * Each print button accepts one click per 6000 ms. For example, with bossTime at 10000, a
     * click at 15000 is dropped, while a click at 16000 prints and becomes the new bossTime.
     */
    @Override
    public void onClick(View v) {
        long nowTime=System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.billingok_boss_print:
                if (nowTime - bossTime < 6000) {
                    return;
                }
                bossTime=nowTime;
                if(!isPrint) {
                    ShopBean shopBean = AppUtils.getShopBean(this);
                    // The boss receipt is built only from the order and the shop settings.
                    Vector<Byte> bytes = PrintContent.printBoss(new PrintBean(ordersBean,shopBean));//打印
                    btnPrintXml(bytes, 20232);
                }else {
                    postTask(1);
                }
                break;
            case R.id.billingok_close:
                Intent intent = new Intent(BillingOkActivity.this, MainActivity.class);
                startActivity(intent);
                // finish goes through the override, so a typed billing note is saved before the
                // screen closes.
                finish();
                break;
            case R.id.billingok_detail:
                //查看详情
                AnyEventType<String> anyEventType = new AnyEventType<>();
                // Falls back to the intent's order id when the order never loaded.
                anyEventType.putString("orderId", ordersBean != null ? ordersBean.get_id().get$oid() : mOrderId);
                anyEventType.putString("payShow", "1");
                anyEventType.setType(45);
                intent = new Intent(BillingOkActivity.this, MainActivity.class);
                startActivity(intent);
                // Posted sticky after starting MainActivity, so a subscriber that registers later
                // still receives the event.
                EventBus.getDefault().postSticky(anyEventType);//发送对象
                finish();
                break;
            case R.id.billingok_user_print:
                if (nowTime - userTime < 6000) {
                    return;
                }
                userTime=nowTime;
                if(!isPrint){
                    ShopBean shopBean = AppUtils.getShopBean(this);
                    Vector<Byte> bytes = null;
                    try {
                        // The customer receipt adds the member balance and one card value. Card
                        // type 4 supplies its remaining count, other card types supply the card
                        // balance, and with no card both extras are null. Any exception while
                        // building is only logged.
                        if(card!=null){
                            if(card.getCardType()==4){
                                bytes = PrintContent.printUser(new PrintBean(ordersBean,shopBean, AmountUtils.changeF2YAndZero(memberBean.getBalance()),card.getRemainCount()+""));//打印
                            }else {
                                bytes = PrintContent.printUser(new PrintBean(ordersBean,shopBean,AmountUtils.changeF2YAndZero(memberBean.getBalance()),AmountUtils.changeF2YAndZero(card.getBalance())));//打印
                            }
                        }else {
                            bytes = PrintContent.printUser(new PrintBean(ordersBean,shopBean,null,null));//打印
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btnPrintXml(bytes,20232);
                }else {
                    postTask(2);
                }
                break;
            case R.id.ll_recharge:
                openMini();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a print job for this order. The boss button sends type 1 and the customer button sends
     * type 2. The sign is the lowercase MD5 of a fixed prefix followed by the order id and the
     * type; for example, order "abc" with type 2 hashes the prefix plus "abc2".
     */
    private void postTask(int type) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://m.laundry.example/printer/soa/printer/postTask").tag(this);
        request.params("sign", MD5Utils.encode("PRINTER_SIGN_SALT"+mOrderId+type).toLowerCase());
        request.params("orderId", mOrderId);
        request.params("type", type);
        request.execute(new DialogCallback<LzyResponse<Void>>(this, "提交打印任务...") {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {

            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                // Failures only show a toast, and the screen stays open for another try.
                if(exception.getCode() == 503){
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                }else {
                    Toast.makeText(BillingOkActivity.this,"打印失败\n"+exception.getInfo(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_billingok;
    }


    //获取使用会员卡信息
    public void loadCardAvailableService() {
        // Fetches the card by the intent's user and card ids. Card type 4 shows the remaining
        // uses, and every other type shows the balance. Card type 6 can also show an expiry
        // warning.
        OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById)
                .tag(this)
                .params("userId", mUserId)
                .params("cardId", mCardId)
                .execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                        card = response.body().data.getCard();
                        if(card.getCardType()==4){
                            // If filling the rows throws, both rows are hidden instead of showing
                            // partial text.
                            try {
                                memberSignCardMoneyName.setText("会员卡剩余次数");
                                memberSignCardMoneyValue.setText(card.getRemainCount()+"次");
                                memberSignCardMoneyName.setVisibility(View.VISIBLE);
                                memberSignCardMoneyValue.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                memberSignCardMoneyName.setVisibility(View.GONE);
                                memberSignCardMoneyValue.setVisibility(View.GONE);
                            }
                        }else{
                            try {
                                memberSignCardMoneyName.setText("会员卡余额");
                                memberSignCardMoneyValue.setText(AmountUtils.changeF2YAndZero(card.getBalance()));
                                memberSignCardMoneyName.setVisibility(View.VISIBLE);
                                memberSignCardMoneyValue.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                memberSignCardMoneyName.setVisibility(View.GONE);
                                memberSignCardMoneyValue.setVisibility(View.GONE);
                            }
                            if(card.getCardType()==6){
                                // The warning shows when the end time is at most 90 ×
                                // ToolsUtils.day milliseconds away. This includes cards already
                                // past their end time, because the difference is then negative.
                                long minus = card.getEndTime().get$date() - System.currentTimeMillis();//相差的毫秒数
                                if (minus <= ToolsUtils.day * 90L) {
                                    yearCardEndHint.setVisibility(View.VISIBLE);
                                    yearCardEndHint.setText(card.getCardName()+"将于"+ ToolsUtils.getDataYMD(card.getEndTime().get$date())+"到期，请注意提醒顾客使用。");
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(Response<LzyResponse<MCCardBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        if (exception.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                        } else {
                            ToolsUtils.httpOnErrorPublicMethod(BillingOkActivity.this,"会员卡详情获取失败",exception);
                        }

                    }

                });

    }

    /**
     * Shows the SMS recharge banner when the remaining count is not -1 and is below the warning
     * count, or is exactly 0. For example, remaining 10 with warning 20 shows it, while remaining
     * -1 hides it. The banner text quotes the warning count.
     */
    public void merchantBizCapacity() {
        OkGo.<LzyResponse<PhotosNumber>>post("https://api.laundry.example/acc/soa/appApi/merchantBizCapacity")
                .tag(this)
                .params("merchantId", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<PhotosNumber>>(BillingOkActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<PhotosNumber>> response) {
                        PhotosNumber photosNumber = response.body().data;
                        if (photosNumber != null) {
                            if ((photosNumber.getSmsBizRemainCount() != -1 && photosNumber.getSmsBizRemainCount() != -1 && photosNumber.getSmsBizRemainCount() < photosNumber.getSmsWarnCount()) || photosNumber.getSmsBizRemainCount() == 0) {
                                tv_smsRecharge.setText("短信余额不足" + photosNumber.getSmsWarnCount() + "条，请充值");
                                ll_smsRecharge.setVisibility(View.VISIBLE);
                            } else {
                                ll_smsRecharge.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<PhotosNumber>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        if (exception.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                        } else {
                            ToolsUtils.httpOnErrorPublicMethod(BillingOkActivity.this,"剩余短信数量获取失败",exception);
                        }
                    }
                });
    }


    //更新备注
    private void updateOrderDesc(String note){
        // Saves the billing note, then closes through super.finish whatever the outcome. Calling
        // the overridden finish here would read the same non-empty note and send it again.
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_updateOrderDesc).tag(this);
        request.params("orderId", mOrderId);
        request.params("billingNote", note);
        request.execute(new DialogCallback<LzyResponse<Void>>(this, "更新备注信息...") {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                if(BillingOkActivity.this == null)
                    return;
                // Only the success path posts the list event before closing. The error paths close
                // without posting it.
                EventBus.getDefault().post(new UpDataListEvent(16));
                BillingOkActivity.super.finish();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                if(BillingOkActivity.this == null)
                    return;
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                if(exception.getCode() == 503){
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    BillingOkActivity.super.finish();
                }else {
                    Toast.makeText(BillingOkActivity.this,"更新开单备注失败\n"+exception.getInfo(),Toast.LENGTH_SHORT).show();
                    BillingOkActivity.super.finish();
                }
            }
        });
    }

    /**
     * Every close comes through here, including those from dialogs and click handlers. A non-empty
     * note delays the close until updateOrderDesc's request returns. Otherwise the list event is
     * posted and the screen closes at once.
     */
    @Override
    public void finish() {
        String note = edit_billingnote.getText().toString();
        if(note!=null&&note.length()>0){
            updateOrderDesc(note);
        }else {
            EventBus.getDefault().post(new UpDataListEvent(16));
            super.finish();
        }
    }

    private void openMini(){
        // Opens the WeChat mini program at its login page in preview mode. The merchantId and pMid
        // preferences go into the path and become empty text when unset.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
        req.path = "pages/login/login?type=app&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + SPUtils.get(GApp.getgApp(), "pMid", "");  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * Reads the merchant's SMS count. A count below 50 shows the balance dialog, so 49 shows it
     * and 50 does not.
     */
    private void getMsgBalance(){
        PostRequest<LzyResponse<MessageBean>> msgBalance = OkGo.<LzyResponse<MessageBean>>post("https://api.laundry.example/acc/soa/appApi/getMerchantMsgInfo").tag(this);
        HttpParams params = new HttpParams();
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        msgBalance.params(params);
        msgBalance.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                MessageBean messageBean = response.body().getData();
                int count = messageBean.getCount();
                if(count<50){
                    DialogUtils.showMsgBalanceDialog(BillingOkActivity.this,count);
                }else{
                    // At 50 or more, and also when the request fails, the shop-value dialog shows
                    // only while the shopValue preference is still 0.
                    int shopValue = (int) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0);
                    if (shopValue == 0) {
                        DialogUtils.showShopValueDialog(BillingOkActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                int shopValue = (int) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0);
                if (shopValue == 0) {
                    DialogUtils.showShopValueDialog(BillingOkActivity.this);
                }
            }
        });


    }

}
