/*
 * Runs the payment-method screen for one charge, whose scene, amount and order id arrive in the
 * intent's extras and its serialized HttpParams. initUI reads those extras and loads the member
 * header. initData then asks the server which channels are enabled, builds the four pay pages and
 * picks a default tab. It also starts a three-minute countdown that posts sticky time events and,
 * when it ends, closes the pending trade. A PayTabBean event whose order id matches ends the flow
 * through paySuccess. finish() is overridden, so the screen only really closes through
 * super.finish in paySuccess or after closeTrade.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.gallerel.xiyijiang.bean.ChannelBean;
import com.gallerel.xiyijiang.bean.ConfigPay;
import com.gallerel.xiyijiang.bean.ConfigPayBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.PayTabBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabCardPayFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabCashFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabCreditFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabQrCodeFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 收款方式选择页
 */
public class TabPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type tag set on each sticky AnyEventType that onTick posts, so subscribers can pick out the
     * countdown text among other AnyEventType events.
     */
    public static final int TYPE_TIME = 38037;//时间用途类型
    /**
     * Taken from the "flagError" extra; when true, paySuccess opens BillingOkActivity instead of
     * returning RESULT_OK to the caller.
     */
    private boolean flagError;
    private TextView tv_name, tv_group_type_one, tv_group_type_two, tv_phone, tv_balance;
    private ImageView img_head, iv_memberSign;
    private RelativeLayout ll_tab_hyk, ll_tab_xj, ll_tab_wx, ll_tab_gz;
    private TextView tv_xj, tv_tab_wx, tv_tab_gz, tv_tab_hyk;
    private String userId, merchantId;
    private View view_xj, view_wx, view_gz, view_hyk;
    private ViewPager mViewPager;
    private Fragment[] fragments;
    private int tabId;
    /**
     * One-shot guard for paySuccess: it starts true and is cleared on the first call, so a
     * repeated success event cannot show a second bubble or finish twice.
     */
    boolean isPaySuccess = true;
    /**
     * Filled from the "valss", "orderId" and "qrCode" extras; orderId is forwarded to
     * BillingOkActivity on success.
     */
    public String pendingTradeNo, orderId, qrCode;
    /**
     * Pay-type code handed to TabCashFragment; initUI swaps it for the card-and-cash code 7 when
     * the scene is 6.
     */
    private int order_payType_cash = 4;
    /**
     * Combined codes used in scene 6: paymentChannels maps the WX wash code 8 to 10 and 15 to 16,
     * and initUI uses 7 for cash.
     */
    private final int order_payType_cardAndCash = 7, order_payType_cardAndQrWx = 10;
    public int order_payType_qrWx = 8;
    private final int order_payType_cardAndOnAccount = 12;
    /**
     * WX pay-type code that paymentChannels accepts alongside 8; in scene 6 it becomes
     * order_payType_cardAndWxProviderQr.
     */
    public final int order_payType_wxProviderQr = 15;
    private final int order_payType_cardAndWxProviderQr = 16;
    /**
     * Card type and id from the extras, passed unchanged to TabCreditFragment.
     */
    private int mCardType;
    private String mCardId;
    private MemberBean memberBean;
    /**
     * Besides the listed values, the code also handles scene 6: it gets the combined cash and WX
     * codes and can show the credit tab like scene 1.
     */
    private int isGZ;//支付场景 1-订单 2-办卡/续期/变更 3-充值 4-销账 5-订单销账
    /**
     * From the "flag" extra; when true, initUI marks the order through updateInQrPay, and the
     * value is also passed to TabQrCodeFragment.
     */
    private boolean flag;
    /**
     * When true, the credit tab stays hidden even if that channel is configured.
     */
    private boolean isMyMerchantId;
    /**
     * Request parameters shared by the whole screen: initUI adds changeTno, reads fee or debtFee
     * and orderId from it, and every fragment receives it. onEvent, closeTrade and updateInQrPay
     * read the orderId from whatever object this field holds.
     */
    private HttpParams httpParams;
    /**
     * First value of "debtFee" in scene 4, or of "fee" otherwise, parsed as a long; all four pay
     * pages receive it.
     */
    private long orderFee;
    private String httpUrl;//第一个pay页面请求的地址
    private String httpUrlWZ;//第二个pay页面请求的地址
    /**
     * Holds the four ConfigPayBean objects that paymentChannels fills from the channel list before
     * building the pages.
     */
    private ConfigPay configPay;//为了方便判断是否显示 tabcifo的类
    /**
     * 是否选择客户来的
     */
    private boolean isSelectCustomer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_pay;
    }

    @Override
    public void initUI() {
        setToolBarTitle("选择收款方式");
        configPay = new ConfigPay();
        flagError = getIntent().getBooleanExtra("flagError", false);
        flag = getIntent().getBooleanExtra("flag", false);
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);
        // Registered before any request starts, so a success event cannot be missed. paySuccess
        // and onDestroy both unregister.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        isGZ = intent.getIntExtra("isGZ", 0);
        // Scene 6 must be settled before paymentChannels passes order_payType_cash to the cash
        // page.
        if (isGZ == 6) order_payType_cash = order_payType_cardAndCash;
        pendingTradeNo = intent.getStringExtra("valss");
        qrCode = intent.getStringExtra("qrCode");
        orderId = intent.getStringExtra("orderId");
        userId = intent.getStringExtra("userId");
        merchantId = intent.getStringExtra("merchantId");
        mCardType = intent.getIntExtra("mCardType", 0);
        mCardId = intent.getStringExtra("mCardId");
        isMyMerchantId = intent.getBooleanExtra("isMyMerchantId", false);
        // The httpParams extra is required: the put on the next line dereferences it, so a missing
        // extra throws here.
        httpParams = (HttpParams) intent.getSerializableExtra("httpParams");
        httpUrl = intent.getStringExtra("httpUrl");
        httpUrlWZ = intent.getStringExtra("httpUrlWZ");
        httpParams.put("changeTno", true);//默认改变
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_group_type_one = (TextView) findViewById(R.id.tv_group_type_one);
        tv_group_type_two = (TextView) findViewById(R.id.tv_group_type_two);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        img_head = (ImageView) findViewById(R.id.img_head);
        iv_memberSign = (ImageView) findViewById(R.id.iv_memberSign);
        ll_tab_xj = (RelativeLayout) findViewById(R.id.ll_tab_xj);
        ll_tab_wx = (RelativeLayout) findViewById(R.id.ll_tab_wx);
        ll_tab_gz = (RelativeLayout) findViewById(R.id.ll_tab_gz);
        ll_tab_hyk = (RelativeLayout) findViewById(R.id.ll_tab_hyk);
        tv_xj = (TextView) findViewById(R.id.tv_xj);
        tv_tab_wx = (TextView) findViewById(R.id.tv_tab_wx);
        tv_tab_gz = (TextView) findViewById(R.id.tv_tab_gz);
        tv_tab_hyk = (TextView) findViewById(R.id.tv_tab_hyk);
        view_xj = findViewById(R.id.view_xj);
        view_wx = findViewById(R.id.view_wx);
        view_hyk = findViewById(R.id.view_hyk);
        view_gz = findViewById(R.id.view_gz);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);

        ll_tab_xj.setOnClickListener(this);
        ll_tab_wx.setOnClickListener(this);
        ll_tab_gz.setOnClickListener(this);
        ll_tab_hyk.setOnClickListener(this);

        //初始价钱
        List<String> orderFees;
        // Only the first entry is used. For example, fee ["1500"] gives orderFee 1500. A missing
        // key leaves the list null, and a non-numeric value makes Long.valueOf throw.
        if (isGZ == 4) {
            orderFees = httpParams.urlParamsMap.get("debtFee");
        } else {
            orderFees = httpParams.urlParamsMap.get("fee");
        }
        orderFee = Long.valueOf(orderFees.get(0));
        // In QR mode the order is updated before the member lookup is sent; the two requests are
        // not chained.
        if (flag) updateInQrPay();
        loadUserData();

    }

    /**
     * Looks up the member by userId and originalMid and fills the header. A response with null
     * data shows a "no such user" dialog, and closing it calls finish().
     */
    private void loadUserData() {
        OkGo.<LzyResponse<MemberBean>>post("https://api.laundry.example/xyjacc/soa/appApi/findUserByParam").tag(this)
                .params("userId", userId)
                .params("originalMid", merchantId)
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        memberBean = response.body().data;
                        if (memberBean != null) {
                            //年卡标识
                            if (memberBean.getAnnualcard() == 1) {
                                iv_memberSign.setVisibility(View.VISIBLE);
                            } else {
                                iv_memberSign.setVisibility(View.GONE);
                            }
                            // Layer 1 gets the valued icon and label, 2 the high-value ones, and
                            // any other value keeps the inactive default.
                            int defaultGroupType = memberBean.getDefaultGroupType();
                            String groupName = memberBean.getGroupName();
                            int group_type_iamge = R.mipmap.ic_member_fhy;//图标
                            CharSequence group_type = "非活跃客户";//客户分层  0，非活跃客户 1，有价值客户 2，高价值客户
                            if (defaultGroupType == 1) {
                                group_type_iamge = R.mipmap.icon_member_yjz;
                                group_type = "有价值客户";
                            } else if (defaultGroupType == 2) {
                                group_type_iamge = R.mipmap.icon_member_gjz;
                                group_type = "高价值客户";
                            }
                            Drawable dra = getResources().getDrawable(group_type_iamge);
                            //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                            tv_group_type_one.setCompoundDrawables(dra, null, null, null);//设置左图标
                            tv_group_type_one.setText(group_type);
                            tv_group_type_one.setVisibility(View.VISIBLE);
                            // The second label is only made visible when there is a group name;
                            // otherwise it keeps its layout visibility.
                            if (!TextUtils.isEmpty(groupName)) {
                                tv_group_type_two.setText(groupName);
                                tv_group_type_two.setVisibility(View.VISIBLE);
                            }
                            // The name falls back in order: the member name unless it is empty or
                            // a single space, then the WeChat nickname, then the fixed placeholder
                            // text.
                            CharSequence name = "暂无姓名";
                            CharSequence name_nick = memberBean.getName();
                            WxInfoBean wxInfo = memberBean.getWxInfo();
                            if (!TextUtils.isEmpty(name_nick) && !" ".equals(name_nick)) {
                                name = name_nick;
                            } else if (wxInfo != null && !TextUtils.isEmpty(wxInfo.getNickName())) {
                                name = wxInfo.getNickName();
                            }
                            tv_name.setText(name);
                            String str_phone = memberBean.getPhone();
                            if (str_phone != null && str_phone.length() > 0) {
                                tv_phone.setText(str_phone);
                            } else {
                                tv_phone.setText("");
                            }
                            // The avatar loads only for URLs starting with "http". With wxInfo
                            // present but no such URL, img_head is left as it was; only a null
                            // wxInfo sets the default head.
                            if (wxInfo != null) {
                                String headImgUrl = wxInfo.getAvatarUrl();//头像 http
                                if (headImgUrl != null && headImgUrl.startsWith("http")) {
                                    try {
                                        // Picasso errors thrown here are swallowed, leaving the
                                        // previous image in place.
                                        Picasso.with(TabPayActivity.this).load(headImgUrl).resize(100, 100).transform(new CircleTransform()).into(img_head);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                img_head.setImageResource(R.mipmap.ic_img_head);
                            }
                            //余额赋值
                            long balance = memberBean.getBalance();
                            // If the conversion throws, the stack trace is printed and tv_balance
                            // keeps its previous text.
                            try {
                                tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            HttpErrorException httpException = HttpExceptionUtils.getHttpErrorException(response);
                            DialogUtils.showMessageDialog(TabPayActivity.this, R.mipmap.img_error, "无该用户", httpException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    TabPayActivity.this.finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        HttpErrorException httpException = HttpExceptionUtils.getHttpErrorException(response);
                        // Code 503 shows a toast and calls finish(). Because of the override, that
                        // opens the abandon dialog rather than closing at once.
                        if (httpException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            TabPayActivity.this.finish();
                        } else {
                            DialogUtils.showMessageDialog(TabPayActivity.this, R.mipmap.img_error, "用户信息获取失败", httpException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    TabPayActivity.this.finish();
                                }
                            });
                        }

                    }
                });
    }

    /**
     * 第一步获取后台什么有权限显示什么界面
     */
    private void paymentChannels() {
        // Step one: the channel list decides which tabs appear, what each page is configured with,
        // and which tab opens first.
        OkLogger.i("------------>PaymentChannels");
        OkGo.<LzyResponse<ChannelBean>>post(Urls.URL_newpay_getPayChannelForApp).tag(this)
                .execute(new DialogCallback<LzyResponse<ChannelBean>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<ChannelBean>> response) {
                        ChannelBean channelBean = response.body().getData();
                        List<ChannelBean.DatasBean> datasBeans = channelBean.getDatas();
                        // The local named Hyk holds configPay's Gz bean and is filled from wash
                        // code 12. The local named Gz holds the Card bean and is filled from wash
                        // 1 with writeOff 20.
                        ConfigPayBean configPayBeanHyk = configPay.getConfigPayBeanGz();
                        ConfigPayBean configPayBeanXj = configPay.getConfigPayBeanCash();//现金
                        ConfigPayBean configPayBeanWx = configPay.getConfigPayBeanWx();//微信
                        ConfigPayBean configPayBeanGz = configPay.getConfigPayBeanCard();
                        // Each channel is routed by its wash code. A later channel with the same
                        // code overwrites the wash, recharge and writeOff of the earlier one in
                        // the same bean.
                        for (ChannelBean.DatasBean datasBean : datasBeans) {
                            ChannelBean.DatasBean.PayTypeBean payTypeBean = datasBean.getPayType();//总类型
                            if (payTypeBean != null) {
                                int recharge = payTypeBean.getRecharge();
                                int writeOff = payTypeBean.getWriteOff();
                                int cashType = payTypeBean.getWash();//4 现金 12 挂账 8、15 微信扫码

                                // A cash channel counts only if it carries a sub-type. Sub-types
                                // 1, 2 and 3 set separate fields, so several cash channels add up
                                // their sub-types in one bean.
                                if (cashType == 4) {
                                    ChannelBean.DatasBean.PayTypeBean.SubCashTypeBean subCashTypeBean = payTypeBean.getSubCashType();
                                    if (subCashTypeBean != null) {
                                        int subCashType = subCashTypeBean.getSubCashType();
                                        configPayBeanXj.setConfig(true);
                                        configPayBeanXj.setWash(cashType);
                                        configPayBeanXj.setRecharge(recharge);
                                        configPayBeanXj.setWriteOff(writeOff);
                                        if (subCashType == 1) {
                                            configPayBeanXj.setCashsubCashType(subCashType);
                                        } else if (subCashType == 2) {
                                            configPayBeanXj.setWxsubCashType(subCashType);
                                        } else if (subCashType == 3) {
                                            configPayBeanXj.setZfbsubCashType(subCashType);
                                        }
                                    }
                                } else if (cashType == 12) {

                                    configPayBeanHyk.setConfig(true);
                                    configPayBeanHyk.setWash(cashType);
                                    configPayBeanHyk.setRecharge(recharge);
                                    configPayBeanHyk.setWriteOff(writeOff);
                                } else if (cashType == 8 || cashType == order_payType_wxProviderQr) {
                                    configPayBeanWx.setConfig(true);
                                    configPayBeanWx.setWash(cashType);
                                    configPayBeanWx.setRecharge(recharge);
                                    configPayBeanWx.setWriteOff(writeOff);
                                    if (isGZ == 6) {
                                        if (cashType == 8)
                                            configPayBeanWx.setWash(order_payType_cardAndQrWx);
                                        else if (cashType == order_payType_wxProviderQr)
                                            configPayBeanWx.setWash(order_payType_cardAndWxProviderQr);
                                    }
                                } else if (cashType == 1 && writeOff == 20) {
                                    configPayBeanGz.setConfig(true);
                                    configPayBeanGz.setWash(cashType);
                                    configPayBeanGz.setRecharge(recharge);
                                    configPayBeanGz.setWriteOff(writeOff);
                                }
                            }
                        }
                        // judge picks the default tab by priority: cash 1, WX 2, credit 3, member
                        // card 4. Each later check only overwrites a lower priority. For example,
                        // with WX and credit configured but no cash, judge ends at 2 and the WX
                        // tab opens.
                        int judge = 0;
                        if (configPayBeanXj.isConfig()) {
                            ll_tab_xj.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE marks an enabled tab; select later relies
                            // on that difference.
                            view_xj.setVisibility(View.INVISIBLE);
                            judge = 1;
                        }
                        if (configPayBeanWx.isConfig()) {
                            OkLogger.i("--->微信二维码可以出现");
                            ll_tab_wx.setVisibility(View.VISIBLE);
                            view_wx.setVisibility(View.INVISIBLE);
                            if (judge != 1) judge = 2;
                        }
                        // Credit shows only in scenes 1 and 6, when wash 12 was configured, and
                        // when isMyMerchantId is false.
                        if ((isGZ == 1 || isGZ == 6) && configPayBeanHyk.isConfig() && !isMyMerchantId) {
                            ll_tab_gz.setVisibility(View.VISIBLE);
                            view_gz.setVisibility(View.INVISIBLE);
                            if (judge != 2 && judge != 1) judge = 3;
                        }
                        // Scene 4 always shows the member-card tab, whatever the channel list
                        // holds.
                        if (isGZ == 4) {
                            ll_tab_hyk.setVisibility(View.VISIBLE);
                            view_hyk.setVisibility(View.INVISIBLE);
                            if (judge != 3 && judge != 2 && judge != 1) judge = 4;
                        }
                        // All four pages are built even for hidden tabs, and their indices match
                        // select: 0 cash, 1 QR, 2 credit, 3 card. fragments must be set before
                        // setAdapter, because the adapter reads the array.
                        fragments = new Fragment[4];
                        fragments[0] = TabCashFragment.newInstance(configPayBeanXj, orderFee, isGZ, httpUrl, httpParams, order_payType_cash);
                        fragments[1] = TabQrCodeFragment.newInstance(flag, orderFee, 1, isGZ, httpUrlWZ, httpParams, configPayBeanWx.getWash());
                        fragments[2] = TabCreditFragment.newInstance(orderFee, isGZ, httpParams, order_payType_cardAndOnAccount, channelBean.isWx_mp(), mCardType, mCardId);
                        fragments[3] = TabCardPayFragment.newInstance(orderFee, httpParams);
                        mViewPager.setAdapter(mViewPgerAdapter);
                        // A limit of four keeps every page alive, so switching tabs does not
                        // recreate the QR page and lose its trade.
                        mViewPager.setOffscreenPageLimit(4);
                        // With no channel usable, the dialog's close calls finish(), which leads
                        // into the abandon dialog.
                        if (judge == 0) {
                            new LemonHelloInfo()
                                    .setTitle("店铺未配置支付收款方式，请联系洁衣坊工作人员配置收款方式。")
                                    .setContent("")
                                    .addAction(new LemonHelloAction("关闭", new LemonHelloActionDelegate() {
                                        @Override
                                        public void onClick(LemonHelloView view, LemonHelloInfo helloInfo, LemonHelloAction action) {
                                            view.hide(new LemonHelloView.HideEndBack() {
                                                @Override
                                                public void back() {
                                                    TabPayActivity.this.finish();
                                                }
                                            });
                                        }
                                    }))
                                    .show(TabPayActivity.this);
                        } else if (judge == 1) {
                            select(R.id.ll_tab_xj);
                        } else if (judge == 2) {
                            select(R.id.ll_tab_wx);
                        } else if (judge == 3) {
                            select(R.id.ll_tab_gz);
                        } else if (judge == 4) {
                            select(R.id.ll_tab_hyk);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ChannelBean>> response) {
                        HttpErrorException httpException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            TabPayActivity.this.finish();
                        } else {
                            DialogUtils.showMessageDialog(TabPayActivity.this, R.mipmap.img_error, "支付配置错误", httpException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    TabPayActivity.this.finish();
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Asks before leaving the WX tab. Confirming closes the running QR trade; waiting leaves the
     * tab as it is.
     */
    private void hintSelect(final int id) {
        DialogUtils.showTitlContentMessageDialog(TabPayActivity.this, "重要提示？", "您当前有一笔扫码支付的交易，正在进行中，如切换支付方式将会自动关闭该交易。", "再等等", "确定切换", true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                closeTrade(id, false);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 撤销扫码交易
     */
    private void closeTrade(final int id, final boolean finshPay) {
        // Closes the QR trade, then either switches to tab id or, when finshPay is true, ends the
        // screen.
        OkLogger.i("--->撤销交易");
        List<String> orderIds = httpParams.urlParamsMap.get("orderId");
        String orderId = null;
        if (orderIds != null && orderIds.size() > 0) orderId = orderIds.get(0);
        // While fragments is still null, that is, before the channel list has loaded, only the
        // finshPay request is sent, with the orderId from httpParams; a tab switch does nothing.
        TabQrCodeFragment fragment = fragments != null && fragments.length > 0 ? (TabQrCodeFragment) fragments[1] : null;
        if (fragment != null || finshPay) {
            // The QR page's own orderId is preferred over the one in httpParams. When finishing,
            // tradeNo is sent as null.
            OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade).tag(this)
                    .params("orderId", fragment == null || fragment.orderId == null ? orderId : fragment.orderId)
                    .params("tradeNo", finshPay ? null : fragment.tradeNo)
                    .execute(new DialogCallback<LzyResponse<Void>>(TabPayActivity.this, "撤销交易中...") {
                        @Override
                        public void onSuccess(Response<LzyResponse<Void>> response) {
                            // Success and error run the same branch, so a failed close still
                            // finishes the screen or switches the tab. Finishing posts refresh
                            // events 0 and 25, sets result 31, and calls super.finish to skip the
                            // abandon dialog.
                            if (finshPay) {
                                if (!isSelectCustomer) {
                                    EventBus.getDefault().post(new UpDataListEvent(0));
                                    EventBus.getDefault().post(new UpDataListEvent(25));
                                }
                                setResult(31);
                                TabPayActivity.super.finish();
                            } else {
                                select(id);
                            }
                        }

                        @Override
                        public void onError(Response<LzyResponse<Void>> response) {
                            if (finshPay) {
                                if (!isSelectCustomer) {
                                    EventBus.getDefault().post(new UpDataListEvent(0));
                                    EventBus.getDefault().post(new UpDataListEvent(25));
                                }
                                setResult(31);
                                TabPayActivity.super.finish();
                            } else {
                                select(id);
                            }
                        }
                    });
        }
    }

    @Override
    public void initData() {
        // The countdown starts right away and does not wait for the channel list.
        paymentChannels();//获取不同支付类型用户需要使用不同的界面
        showPaymentCountdown();
    }

    /**
     * getItem and getCount read fragments when called, so the array must exist before the adapter
     * is attached.
     */
    private FragmentPagerAdapter mViewPgerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    };

    @Subscribe
    public void onEvent(PayTabBean event) {
        // Only an event whose $oid equals the first orderId in httpParams triggers success; events
        // for other orders, or any event when httpParams has no orderId, are ignored.
        if (event != null) {
            IdBean idBean = event.getOrderId();
            if (idBean != null) {
                List<String> orderIds = httpParams.urlParamsMap.get("orderId");
                if (orderIds != null && orderIds.size() > 0) {
                    String orderId = orderIds.get(0);
                    if (orderId.equals(idBean.get$oid())) paySuccess();
                }
            }
        }
    }

    /**
     * Replaces the shared parameters; from then on onEvent, closeTrade and updateInQrPay read the
     * new object.
     */
    public void setHttpParams(HttpParams httpParams) {
        this.httpParams = httpParams;
    }

    /**
     * Shows a success bubble labelled by scene and then leaves the screen. Unregistering first
     * stops further success events. Scene 6, or any unlisted scene, gets no prefix, so for example
     * scene 6 shows only "支付成功".
     */
    public void paySuccess() {
        if (!isPaySuccess) {
            return;
        }
        isPaySuccess = false;
        EventBus.getDefault().unregister(this);
        StringBuffer stringBuffer = new StringBuffer();
        switch (isGZ) {
            case 1:
                stringBuffer.append("订单");
                break;
            case 2:
                // In scene 2 the label comes from httpUrl: the resume-card URL gives renewal, the
                // plan-replace URL gives change, and anything else gives card opening.
                if (httpUrl.equals(Urls.URL_newpay_resumeCard)) {
                    stringBuffer.append("续期");
                } else if (httpUrl.equals(Urls.URL_newpay_svipReplacePlan)) {
                    stringBuffer.append("变更");
                } else {
                    stringBuffer.append("办卡");
                }
                break;
            case 3:
                stringBuffer.append("充值");
                break;
            case 4:
                stringBuffer.append("销账");
                break;
            case 5:
                stringBuffer.append("订单销账");
                break;
        }
        stringBuffer.append("支付成功");
        try {
            LemonBubble.showRightAutoHide(this, stringBuffer.toString(), new LemonBubbleLifeCycleDelegate.Adapter() {
                @Override
                public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                    // Everything after the bubble hides runs in this callback. Both paths call
                    // super.finish so the abandon dialog does not appear.
                    if (!isSelectCustomer)
                        EventBus.getDefault().post(new UpDataListEvent(0));
                    if (flagError) {
                        Intent intent = new Intent(TabPayActivity.this, BillingOkActivity.class);
                        // memberBean is whatever loadUserData stored, so it is still null if that
                        // request has not answered yet.
                        intent.putExtra("memberBean", memberBean);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        TabPayActivity.super.finish();
                    } else {
                        setResult(RESULT_OK);
                        TabPayActivity.super.finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops onTick from posting and onFinish from calling closeTrade
        // after the screen is gone.
        EventBus.getDefault().unregister(this);
        if (time != null) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tapping the current tab does nothing. Leaving the WX tab goes through hintSelect,
        // because a QR trade may be in progress there.
        int currentId = v.getId();
        if (currentId == tabId) return;
        if (tabId == R.id.ll_tab_wx) {
            hintSelect(currentId);
        } else {
            select(currentId);
        }
    }

    /**
     * Highlights tab id, shows its underline and moves the pager to the matching page. tabId is
     * set first, so onClick compares against it from then on.
     */
    private void select(int id) {
        tabId = id;
        OkLogger.i("-select--->");
        // Visibilities are read before any change. Another underline is set INVISIBLE only if the
        // value read here is not GONE, so tabs that were never enabled stay GONE. For the member
        // card, the value read is view_hyk itself, not its tab layout.
        int xj = ll_tab_xj.getVisibility(), wx = ll_tab_wx.getVisibility(), gz = ll_tab_gz.getVisibility(), hyk = view_hyk.getVisibility();
        tv_xj.setTextColor(getResources().getColor(R.color.color_title));
        tv_tab_gz.setTextColor(getResources().getColor(R.color.color_title));
        tv_tab_wx.setTextColor(getResources().getColor(R.color.color_title));
        tv_tab_hyk.setTextColor(getResources().getColor(R.color.color_title));
        switch (tabId) {
            case R.id.ll_tab_gz:
                OkLogger.i("-select--->3");
                tv_tab_gz.setTextColor(getResources().getColor(R.color.colorAccent));
                view_gz.setVisibility(View.VISIBLE);
                if (hyk != View.GONE) view_hyk.setVisibility(View.INVISIBLE);
                if (xj != View.GONE) view_xj.setVisibility(View.INVISIBLE);
                if (wx != View.GONE) view_wx.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(2);
                // The credit and cash pages give brightness back to the system. The QR page forces
                // full brightness. The member-card page leaves whatever level was active before.
                changeAppBrightness(-1);
                break;
            case R.id.ll_tab_hyk:
                view_hyk.setVisibility(View.VISIBLE);
                tv_tab_hyk.setTextColor(getResources().getColor(R.color.colorAccent));
                if (gz != View.GONE) view_gz.setVisibility(View.INVISIBLE);
                if (xj != View.GONE) view_xj.setVisibility(View.INVISIBLE);
                if (wx != View.GONE) view_wx.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(3);
                break;
            case R.id.ll_tab_wx:
                OkLogger.i("-select--->2");
                tv_tab_wx.setTextColor(getResources().getColor(R.color.colorAccent));
                view_wx.setVisibility(View.VISIBLE);
                if (xj != View.GONE) view_xj.setVisibility(View.INVISIBLE);
                if (gz != View.GONE) view_gz.setVisibility(View.INVISIBLE);
                if (hyk != View.GONE) view_hyk.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(1);
                changeAppBrightness(255);
                break;
            case R.id.ll_tab_xj:
                OkLogger.i("-select--->1");
                tv_xj.setTextColor(getResources().getColor(R.color.colorAccent));
                view_xj.setVisibility(View.VISIBLE);
                if (wx != View.GONE) view_wx.setVisibility(View.INVISIBLE);
                if (gz != View.GONE) view_gz.setVisibility(View.INVISIBLE);
                if (hyk != View.GONE) view_hyk.setVisibility(View.INVISIBLE);
                mViewPager.setCurrentItem(0);
                changeAppBrightness(-1);
                break;
        }
    }

    /**
     * -1 removes the override so the system level applies. Any other value is scaled by 255, and
     * values at or below 0 become 1 so the window never goes fully dark. For example, 255 gives
     * 1.0 and 0 gives 1/255.
     */
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }

    /**
     * Only "确认放弃" acts: it closes the trade with finshPay true, which ends the screen through
     * super.finish. The right button has no listener.
     */
    private void hintOutPay() {
        EditTextDialog editTextDialog = EditTextDialog.BuildDialog(this, R.style.MyDialogStyle)
                .setTitle("确认要放弃当前订单？")
                .setContent1("放弃当前订单将会跳转到首屏。")
                .setLeftTextOrOnClick("确认放弃", new EditTextDialog.OnEditTextDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                        closeTrade(0, true);
                    }

                })
                .setRightTextOrOnClick("继续支付", null);
        editTextDialog.show();
    }

    /**
     * Every finish() call on this activity, including those in the error handlers, shows the
     * abandon dialog instead of closing. Real exits go through super.finish.
     */
    @Override
    public void finish() {
        hintOutPay();
    }

    /**
     * Runs only when httpParams holds an orderId. Success needs no action, and errors are handled
     * the same way as the member lookup.
     */
    private void updateInQrPay() {
        List<String> orderIdsList = httpParams.urlParamsMap.get("orderId");
        if (orderIdsList != null && orderIdsList.size() > 0) {
            OkGo.<LzyResponse<Void>>post(Urls.URL_order_updateInQrPay).tag(this)
                    .params("orderId", orderIdsList.get(0))
                    .execute(new DialogCallback<LzyResponse<Void>>(this) {
                        @Override
                        public void onSuccess(Response<LzyResponse<Void>> response) {
                        }

                        @Override
                        public void onError(Response<LzyResponse<Void>> response) {
                            HttpErrorException httpException = HttpExceptionUtils.getHttpErrorException(response);
                            if (httpException.getCode() == 503) {
                                ToastUtils.showLong("网络连接不稳定，请重试。");
                                TabPayActivity.this.finish();
                            } else {
                                DialogUtils.showMessageDialog(TabPayActivity.this, R.mipmap.img_error, "更新订单", httpException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        TabPayActivity.this.finish();
                                    }
                                });
                            }

                        }
                    });
        }
    }

    /**
     * 支付等待时间
     */
    private TimeCount time;

    public void showPaymentCountdown() {
        // 180000 ms with a 1000 ms interval gives about 180 ticks.
        time = new TimeCount(180000, 1000);//总共3分钟，间隔1秒
        time.start();
    }

    /**
     * An inner class, so its callbacks reach the activity's isFinishing, closeTrade and the time
     * field.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            try {
                time.cancel();
            } catch (Exception e) {
            }
            // Once the activity is finishing, the notice and the trade close are skipped.
            // Otherwise a 3000 ms notice is shown, and closeTrade with finshPay true runs after
            // it.
            if (!isFinishing()) {
                ToolsUtils.show(TabPayActivity.this, "重要提示", "3分钟时间到，当前支付交易已关闭。", 3000, new ToolsUtils.OnBack() {
                    @Override
                    public void backFinsh() {
                        closeTrade(0, true);
                    }
                });
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (!isFinishing()) {
                String strTime;
                // For example, 125000 ms gives minutes 2 and seconds 5, shown as "02:05". The fixed
                // "0" prefix relies on minutes staying below 10, which the three-minute total
                // ensures.
                long minutes = millisUntilFinished / (1000 * 60);
                long seconds = (millisUntilFinished - (1000 * 60 * minutes)) / 1000;
                if (seconds > 9) {
                    strTime = "0" + minutes + ":" + seconds;
                } else {
                    strTime = "0" + minutes + ":0" + seconds;
                }
                AnyEventType<String> event = new AnyEventType<>();
                event.setType(TYPE_TIME);
                event.setData(strTime);
                // Posted as sticky, so a subscriber that registers later still receives the latest
                // time string at once.
                EventBus.getDefault().postSticky(event);//发送出去
            }
        }
    }

}
