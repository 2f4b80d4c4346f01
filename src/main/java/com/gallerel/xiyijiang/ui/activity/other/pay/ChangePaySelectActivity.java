/*
 * Runs the checkout screen for an existing order: it shows the chosen garments and fee lines, lets
 * the operator pick at most one member card and a set of coupons, asks the server to recompute the
 * order total after each change, and hands the result to PayBeginManager to take payment. Startup
 * chains several requests. A first total computation builds the garment id list and loads the
 * cards. The card step then clears server-side coupons, reloads them and runs a second computation
 * that enables the pay button. Card and coupon choices live in shared fields (mCardId, mCouponId
 * and the coupon lists) that every request reads. Leaving through finish() first asks the server
 * to clear the card and coupons on the order.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CouponBean;
import com.gallerel.xiyijiang.bean.CouponsListBean;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MemberPrePayBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.TmpPayResultBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.request.PinCardIidBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.manager.PayBeginManager;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.HandleCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MemberRechargeActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.YearMCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon.HandleCouponActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.RegexUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.gallerel.xiyijiang.widget.dialog.VerificationCodeDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for its own widgets, with onClick dispatching by
 * view id. The payment step is delegated to a PayBeginManager built in initPayManager, which
 * reports back to this class through its OnPayFinish callbacks.
 */
public class ChangePaySelectActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_balance;

    private TextView settle_account_tv_card;

    private TextView settle_account_tv_coupon;
    private TextView tv_realFee;
    private TextView tv_discountMoney;
    private TextView tv_cardprice;
    private TextView tv_Fee;
    private ImageView iv_detail;
    private ImageView iv_head;
    private ImageView iv_memberSign;
    private LinearLayout ll_selectCard;
    private LinearLayout ll_ps;
    private LinearLayout ll_jj;
    private TextView detail_tv_jj_real_price;
    private TextView detail_tv_jj_price;
    private TextView detail_tv_jj_name;
    private TextView detail_tv_ps_price;
    private TextView detail_tv_ps_real_price;
    private TextView detail_tv_ps_name;
    private LinearLayout ll_selectCoupon;
    private CommonAdapter<CouponBean> mCouponAdapter;
    private CommonAdapter<MCardBean> mCardAdapter;
    private TextView tv_next_pay;

    private AutoListView lv_detail;
    /**
     * Order number read from the intent, 0 when absent. It is only forwarded to
     * CardPayTabActivity.
     */
    private long orderNo;
    /**
     * Raw coupon list from the last getCouponListForPay response, one entry per physical coupon.
     * The id-building loops scan it to turn a grouped selection count into concrete coupon ids, so
     * it must always be refreshed together with mCouponBeanList.
     */
    private List<CouponBean> couponList;

    private TextView tv_card;
    private TextView tv_coupon;

    private TextView tv_member_name;
    private TextView tv_member_phone;
    private TextView tv_group_type_one;
    private TextView tv_group_type_two;
    private TextView tv_cardyy;

    private ScrollView scroll_view;
    private String mUserId;
    private String mOrderId;

    private String mCardTypeId;
    /**
     * Index in mMCardBeanList of the card shown as selected in the card popup; -1 means none. The
     * card adapter compares it with each row position to draw the check mark.
     */
    private int mCardPosition = -1;
    /**
     * Card type of the chosen card, sent to the coupon query and to the pay manager.
     * clearandShowCardLoaction does not reset it, so it keeps the last chosen value after a clear.
     */
    private int mCardType;
    private int mCouponPosition = -1;
    private String mCardId;
    private String mCouponId;
    private String mCardName;
    private String mCouponName;
    /**
     * Coupons grouped by couponId. Each entry stands for one distinct coupon: count is how many
     * copies the member owns, and selectCount is how many are chosen. It backs the coupon popup
     * adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<CouponBean> mCouponBeanList;
    /**
     * Chosen coupon groups in the order they were last touched. A group is removed and re-added on
     * each change, which moves it to the end. This order sets the sequence of ids in mCouponId,
     * and its first element decides which further coupons may be stacked.
     */
    private List<CouponBean> mSelectCouponBeanList = new ArrayList<>();
    /**
     * Cards usable for this order as returned by the server, or only the pinned card when the
     * server reports one. It backs the card popup adapter, so it is only changed in place.
     */
    private List<MCardBean> mMCardBeanList;
    private View mFoot;


    private PopupWindow mMCardPopWindow;
    private PopupWindow mCouponPopWindow;
    /**
     * Garments being paid for, taken from the intent. computeOrderRealFee overwrites each one's
     * appShowPrice from the server response before the list is redrawn.
     */
    private List<ClothesBean> seletClothesList = new ArrayList<>();
    /**
     * String amount shown as the real price on the delivery row. It is converted with
     * AmountUtils.changeY2F before being sent as the onVisitFee parameter of each total
     * computation.
     */
    private String onVisitFee;//送后费用
    private boolean hasonVisitFee;//标识送后
    private boolean hasurgentFee;//标识加急
    /**
     * Urgent fee as a long amount. It is sent unchanged as the urgentFee parameter of every total
     * computation and is shown as both prices on the urgent fee row.
     */
    private long urgentFee;//加急费

    /**
     * True when the last money-aware computation (isMoney true) returned a real fee of 0. While it
     * is true, the coupon popup refuses to add more coupons if a threshold-free type 1 coupon is
     * already selected.
     */
    private boolean isZero = false;

    /**
     * Selects what follows a successful computation or coupon load. INIT_COUNT_ORDER goes on to
     * load the member's cards. AUTO_COUNT_ORDER pushes the new totals into the pay manager and
     * enables the pay button. COUPON_COUNT_ORDER only reloads the coupons and hides the loading
     * dialog.
     */
    enum DETERMINETYPE {
        INIT_COUNT_ORDER,
        AUTO_COUNT_ORDER,
        COUPON_COUNT_ORDER,
        NO_RECOMMEND_COUNT_ORDER
    }

    /**
     * Shared loading dialog that stays up across chained requests. It is dismissed at the end of a
     * chain: a finished AUTO computation, the empty-card branch or an error handler.
     */
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    private MemberBean memberBean;
    /**
     * Set from the annual-card account query just before the card screen opens, and forwarded to
     * that screen.
     */
    public boolean isYearShop = false;    //判断是否是年卡商家
    /**
     * Comma-separated ids of seletClothesList, sent with every order request. It is built once,
     * after the first successful computation, so it is still empty for that very first
     * computation.
     */
    private String clothesids = "";
    /**
     * Id of a card the server pins to this order, taken from pinCardId in a computation result.
     * When it is set, getMemberCardsForPay narrows the card list to that single card.
     */
    private String cardId = "";
    /**
     * Delivery fee text shown as the original price on the delivery row, next to onVisitFee as the
     * real price.
     */
    private String yuanonVisitFee;
    /**
     * Re-entry guard for memberPrePay. It is set before the freeze request and cleared in that
     * request's onFinish, so a second call while the request is pending does nothing.
     */
    boolean isPrePay = false;
    /**
     * Real fee of the last AUTO computation, formatted with AmountUtils.changeF2Y.
     */
    String realFee;
    private PayBeginManager payBeginManager;
    /**
     * Taken from the intent extra flag. When it is true, a completed payment posts
     * UpDataListEvent(0), sets result 32 and closes this screen instead of opening
     * BillingOkActivity. The value is also handed to the pay manager and to CardPayTabActivity.
     */
    private boolean programSource; //控制跳转

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pay_select;
    }


    /**
     * Binds the views and builds the detail list from three parts: a header with its yw icon and
     * checkbox hidden, the garment rows, and a footer holding the delivery and urgent fee rows.
     * The two lists that back the popups are also created here, before initData builds the popup
     * adapters over them.
     */
    @Override
    public void initUI() {

        setToolBarTitle("结算");


        tv_balance = (TextView) findViewById(R.id.tv_balance);

        settle_account_tv_card = (TextView) findViewById(R.id.settle_account_tv_card);

        settle_account_tv_coupon = (TextView) findViewById(R.id.settle_account_tv_coupon);
        tv_realFee = (TextView) findViewById(R.id.tv_realFee);
        tv_discountMoney = (TextView) findViewById(R.id.tv_discountMoney);
        tv_cardprice = (TextView) findViewById(R.id.tv_cardprice);
        tv_Fee = (TextView) findViewById(R.id.tv_Fee);
        ll_selectCard = (LinearLayout) findViewById(R.id.ll_selectCard);
        lv_detail = (AutoListView) findViewById(R.id.lv_detail);


        // The header and footer are added here, before setAdapter runs on the first computation
        // result. They stay attached when later results replace the adapter.
        View header = LayoutInflater.from(this).inflate(R.layout.item_change_pay_detail_header, null);

        header.findViewById(R.id.iv_yw).setVisibility(View.GONE);

        mFoot = LayoutInflater.from(this).inflate(R.layout.item_change_pay_detail_foot, null);
        ll_ps = (LinearLayout) mFoot.findViewById(R.id.ll_ps);
        detail_tv_ps_name = (TextView) mFoot.findViewById(R.id.detail_tv_ps_name);
        detail_tv_ps_price = (TextView) mFoot.findViewById(R.id.detail_tv_ps_price);
        detail_tv_ps_real_price = (TextView) mFoot.findViewById(R.id.detail_tv_ps_real_price);
        ll_jj = (LinearLayout) mFoot.findViewById(R.id.ll_jj);
        detail_tv_jj_name = (TextView) mFoot.findViewById(R.id.detail_tv_jj_name);
        detail_tv_jj_price = (TextView) mFoot.findViewById(R.id.detail_tv_jj_price);
        detail_tv_jj_real_price = (TextView) mFoot.findViewById(R.id.detail_tv_jj_real_price);
        LinearLayout ll_consequent = (LinearLayout) header.findViewById(R.id.ll_consequent);
        CheckBox select_iv = (CheckBox) header.findViewById(R.id.select_iv);
        select_iv.setVisibility(View.GONE);
        ll_consequent.setOnClickListener(this);
        lv_detail.addHeaderView(header);

        ll_selectCard.setOnClickListener(this);
        ll_selectCoupon = (LinearLayout) findViewById(R.id.ll_selectCoupon);

        iv_detail = (ImageView) findViewById(R.id.iv_detail);
        ll_selectCoupon.setOnClickListener(this);
        iv_detail.setOnClickListener(this);

        tv_next_pay = (TextView) findViewById(R.id.tv_next_pay);
        tv_next_pay.setOnClickListener(this);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        iv_memberSign = (ImageView) findViewById(R.id.iv_memberSign);
        tv_member_name = (TextView) findViewById(R.id.tv_member_name);
        tv_member_phone = (TextView) findViewById(R.id.tv_member_phone);
        tv_group_type_one = (TextView) findViewById(R.id.tv_group_type_one);
        tv_group_type_two = (TextView) findViewById(R.id.tv_group_type_two);

        settle_account_tv_card.setOnClickListener(this);
        settle_account_tv_coupon.setOnClickListener(this);


        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        tv_cardyy = (TextView) findViewById(R.id.tv_cardyy);
        mMCardBeanList = new ArrayList<>();
        mCouponBeanList = new ArrayList<>();
        lv_detail.addFooterView(mFoot);
    }

    /**
     * Reads the order, member and fee extras, shows or hides the footer fee rows, then starts the
     * startup chain. The EventBus registration here is paired with the unregistration in
     * onDestroy.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        mOrderId = getIntent().getStringExtra("orderId");
        mUserId = getIntent().getStringExtra("userId");
        hasonVisitFee = getIntent().getBooleanExtra("hasonVisitFee", false);
        hasurgentFee = getIntent().getBooleanExtra("hasurgentFee", false);
        urgentFee = getIntent().getLongExtra("urgentFee", 0);
        onVisitFee = getIntent().getStringExtra("onVisitFee");
        yuanonVisitFee = getIntent().getStringExtra("yuanonVisitFee");
        // Unchecked cast of the serialized garment list. Later loops call size() on it, so the
        // caller must pass this extra.
        seletClothesList = (List<ClothesBean>) getIntent().getSerializableExtra("seletClothesList");
        // On the urgent fee row, the original and real prices are both urgentFee, so no discount
        // is shown there. A formatting exception is printed and the row keeps its layout text.
        if (hasurgentFee) {
            ll_jj.setVisibility(View.VISIBLE);
            try {
                detail_tv_jj_price.setText(AmountUtils.changeF2YAndZero(urgentFee));
                detail_tv_jj_real_price.setText(AmountUtils.changeF2YAndZero(urgentFee));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ll_jj.setVisibility(View.GONE);
        }
        // On the delivery row, yuanonVisitFee is shown as the original price and onVisitFee as the
        // real price, both exactly as passed in the intent.
        if (hasonVisitFee) {
            ll_ps.setVisibility(View.VISIBLE);
            try {
                detail_tv_ps_price.setText(yuanonVisitFee);
                detail_tv_ps_real_price.setText(onVisitFee);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ll_ps.setVisibility(View.GONE);
        }

        orderNo = getIntent().getLongExtra("orderNo", 0);
        programSource = getIntent().getBooleanExtra("flag", false);
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        OkLogger.i("memberBeanmemberBean--",memberBean.toString());
        //初始化dialog
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        mMoreRequestDialogUtil.setHint("数据加载中...");
        //初始化弹出框
        initCardSelectPopupWindow();
        initCunponPopupWindow();
        //初始化支付
        initPayManager();
        //预算最后明细
        computeOrderRealFee(DETERMINETYPE.INIT_COUNT_ORDER, false);
        // The order of these steps matters. The popups are built before any data arrives because
        // their adapters wrap the lists that the responses fill. initPayManager reads memberBean
        // from the intent. The INIT computation then starts the chain of card load, coupon clear
        // and reload, and AUTO computation. getUserInfo runs alongside that chain; it replaces
        // memberBean and redraws the member header.
        getUserInfo();
    }

    /**
     * Rebuilds the garment adapter over seletClothesList after each successful computation, so the
     * rows pick up the new appShowPrice. Rows alternate white and blue for even and odd positions.
     * When neither footer fee row is visible, the last row uses the rounded-bottom variant.
     * Example: three garments and no fee rows give white, blue, then rounded white.
     */
    private void setAdapter() {
        CommonAdapter<ClothesBean> mCommonAdapter = new CommonAdapter<ClothesBean>(this, seletClothesList, R.layout.item_pay_select_detail) {
            @Override
            public void convertPosition(ViewHolder helper, ClothesBean item, int position) {
                helper.setText(R.id.detail_tv_name, item.getName());

                if (ll_ps.getVisibility() == View.VISIBLE || ll_jj.getVisibility() == View.VISIBLE) {
                    if (position == 0 || position % 2 == 0) {
                        helper.setBackground(R.id.item, R.drawable.bg_white);
                    } else if (position != 0 || position % 2 == 0) {
                        helper.setBackground(R.id.item, R.drawable.bg_blue);
                    }
                } else {
                    if (position == 0 || position % 2 == 0) {
                        if (position == seletClothesList.size() - 1) {
                            helper.setBackground(R.id.item, R.drawable.shape_corner_down_white);
                        } else {
                            helper.setBackground(R.id.item, R.drawable.bg_white);
                        }

                    } else if (position != 0 || position % 2 == 0) {
                        if (position == seletClothesList.size() - 1) {
                            helper.setBackground(R.id.item, R.drawable.shape_corner_down);
                        } else {
                            helper.setBackground(R.id.item, R.drawable.bg_blue);
                        }
                    }
                }

                // The real price is the server-supplied appShowPrice and the crossed-out price is
                // originalPrice. A formatting exception leaves both texts unchanged.
                try {
                    long originalPrice = item.getOriginalPrice();
                    helper.setText(R.id.detail_tv_real_price, AmountUtils.changeF2Y(item.getAppShowPrice()));
                    helper.setText(R.id.detail_tv_price, AmountUtils.changeF2Y(originalPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Back fee column: it shows the amount when one is set, a fixed label when the
                // flag is set but the amount is zero, and stays blank otherwise.
                boolean hasBackFee = item.isHasBackFee();
                long backFee = item.getBackFee();
                if (hasBackFee) {
                    if (backFee != 0) {
                        try {
                            helper.setText(R.id.detail_tv, AmountUtils.changeF2Y(backFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        helper.setText(R.id.detail_tv, "有后项费用");
                    }
                } else {
                    helper.setText(R.id.detail_tv, "");
                }
            }
        };
        lv_detail.setAdapter(mCommonAdapter);
    }

    //初始化支付
    private void initPayManager() {
        // Builds the payment manager from the member's password info and the user and order ids.
        // Its callbacks are the only way payment outcomes reach this screen: success, cancel, a
        // request to freeze the card, the annual-card path and the card payment tab.
        payBeginManager = new PayBeginManager(this, memberBean.getPwdInfo(), mUserId, mOrderId,
                new PayBeginManager.OnPayFinish() {
                    // On success the screen closes through super.finish, which skips the
                    // clear-card-and-coupon request sent by this class's finish(). With
                    // programSource it returns result 32 to the caller. Otherwise it opens
                    // BillingOkActivity with the member, the order, and the card name and id,
                    // using empty strings in place of nulls.
                    @Override
                    public void FinishSuccess() {
                        Toast.makeText(ChangePaySelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        if (programSource){
                            OkLogger.i("-支付成功--》洗后结算");
                            EventBus.getDefault().post(new UpDataListEvent(0));
                            setResult(32);
                            ChangePaySelectActivity.super.finish();
                        }else {
                            Intent intent = new Intent(ChangePaySelectActivity.this, BillingOkActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("orderId", mOrderId);
                            intent.putExtra("mCardName", mCardName == null ? "" : mCardName);
                            intent.putExtra("mCardId", mCardId == null ? "" : mCardId);
                            intent.putExtra("mUserId", memberBean.getUserId().get$oid() != null ? memberBean.getUserId().get$oid() : "");
                            startActivity(intent);
                            ChangePaySelectActivity.super.finish();
                        }

                    }

                    // Cancel disables the pay button and releases any card freeze through
                    // memberCancel. memberCancel re-enables the button when its cancel request
                    // returns; when nothing was frozen, the recomputation it starts re-enables the
                    // button instead.
                    @Override
                    public void FinishError() {
                        Toast.makeText(ChangePaySelectActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        tv_next_pay.setEnabled(false);
                        memberCancel();//冻结取消
                    }

                    // The manager asks for the card amount to be frozen and deducted. memberPrePay
                    // does that and then resumes payment with pay(false).
                    @Override
                    public void FinishMemberPrePay() {//冻结并且扣款
                        memberPrePay();
                    }

                    // Same exit as FinishSuccess, reached through the annual-card merchant path.
                    @Override
                    public void FinishYeaCardeMemberPay() {//年卡商家
                        if (programSource){
                            OkLogger.i("-支付成功--》洗后结算");
                            EventBus.getDefault().post(new UpDataListEvent(0));
                            setResult(32);
                            ChangePaySelectActivity.super.finish();
                        }else {
                            Intent intent = new Intent(ChangePaySelectActivity.this, BillingOkActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("orderId", mOrderId);
                            intent.putExtra("mCardName", mCardName == null ? "" : mCardName);
                            intent.putExtra("mCardId", mCardId == null ? "" : mCardId);
                            intent.putExtra("mUserId", memberBean.getUserId().get$oid() != null ? memberBean.getUserId().get$oid() : "");
                            startActivity(intent);
                            ChangePaySelectActivity.super.finish();
                        }

                    }

                    // Opens the card payment tab with the manager's current OrdersBean. The jump
                    // extra is set to 1 only when programSource is true, and this screen stays
                    // open underneath.
                    @Override
                    public void FinishCardPay() {
                        Intent intent = new Intent(ChangePaySelectActivity.this, CardPayTabActivity.class);
                        if (programSource)
                            intent.putExtra("jump",1);
                        intent.putExtra("flag", programSource);
                        intent.putExtra("orderId", mOrderId);
                        intent.putExtra("userId", mUserId);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("memberBean", memberBean);
                        intent.putExtra("ordersBean", payBeginManager.getOrdersBean());
                        OkLogger.i("ordersBean==" + payBeginManager.getOrdersBean());
                        startActivity(intent);
                    }
                });
        payBeginManager.setFlag(programSource);
        //初始化当前是否显示挂账
        IdBean merchantId = memberBean.getMerchantId();
        // When the member belongs to a different merchant than the one stored in SPUtils, the
        // manager is flagged with setMyMerchantId(true). Whenever merchantId is present, it is
        // also passed to the manager as the original mid. A null merchantId skips both steps.
        if (merchantId != null) {
            String mi = (String) SPUtils.get(this, "merchantId", "");

            if (!mi.equals(merchantId.get$oid())) {
                OkLogger.i("不是同一个店铺不显示挂账");
                payBeginManager.setMyMerchantId(true);
            }

            //设置支付原始的mid
            payBeginManager.setOriginalMid(merchantId.get$oid());
        }
    }

    /**
     * Undoes a card freeze. Without a tradeNo there was no freeze, so it only clears the local
     * card and coupon choices and recomputes. Otherwise it posts the trade number to the cancel
     * endpoint. On success the trade number is dropped and the same reset and recompute follow; on
     * failure only the pay button is re-enabled and the selections stay.
     */
    public void memberCancel() {
        if (tradeNo == null) {
            clearandShowCardLoaction();
            clearandShowCouponLoaction();
            computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
            return;
        }
        OkLogger.i("--->撤销会员卡交易");
        ((PostRequest) OkGo.post(Urls.URL_newpay_memberCancel).tag(this)
                .params("orderId", mOrderId)
                .params("tradeNo", tradeNo)).execute(new DialogCallback<LzyResponse<Void>>(this, "操作中...") {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Clearing tradeNo makes any later memberCancel take the local-only path.
                tradeNo = null;
                tv_next_pay.setEnabled(true);
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
            }


            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                tv_next_pay.setEnabled(true);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                Toast.makeText(ChangePaySelectActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_detail://详情说明
                NotifyDialog.BuildDialog(this, R.style.MyDialogStyle)
                        .setTitle("价格明细说明")
                        .setContent1(getResources().getString(R.string.settleaccount_strs))
                        .setRightTextOrOnClick("我知道了", null)
                        .show();
                break;
            case R.id.ll_selectCard://选择会员卡
                // A popup opens only when its list has entries, so an empty list leaves the row
                // inert.
                if (mMCardBeanList.size() > 0) {
                    showPopupWindow(mMCardPopWindow);
                }
                break;
            case R.id.ll_selectCoupon://选择优惠券
                if (mCouponBeanList.size() > 0) {
                    showPopupWindow(mCouponPopWindow);
                }
                break;
            // The card recommendation first asks whether this is an annual-card merchant; the
            // coupon recommendation has no such step.
            case R.id.settle_account_tv_card://推荐洗护卡
                getAnnualCardAccount();
                break;
            case R.id.settle_account_tv_coupon://推荐优惠券
                recommendCoupon();

                break;
            case R.id.tv_next_pay://下一步支付
                // Fast repeated taps are dropped. If neither a coupon nor a card is chosen while
                // some are available, the operator must confirm giving them up. In every other
                // case pay(true) runs at once.
                if (isFastClick()) {
                    return;
                }
                //如果优惠卷和会员卡都没有选择
                if (TextUtils.isEmpty(mCouponId) && TextUtils.isEmpty(mCardId)) {
                    //如果你 可用的优惠券或者会员卡大于0 则提示
                    if (mCouponBeanList.size() > 0 || mMCardBeanList.size() > 0) {
                        hintSelectCardOrCoupon();
                    } else
                        //否者直接
                        payBeginManager.pay(true);
                } else
                    //否者直接
                    payBeginManager.pay(true);
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation dialog. Only the right button continues to pay(true); the left button just
     * closes the dialog.
     */
    private void hintSelectCardOrCoupon() {
        NotifyDialog.BuildDialog(this, R.style.MyDialogStyle)
                .setTitle("提示")
                .setContent1("顾客有卡/券，是否放弃使用？")
                .setLeftTextOrOnClick("取消", null)
                .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                    @Override
                    public void onConfirmClick() {
                        payBeginManager.pay(true);
                    }
                }).show();
    }


    /**
     * Opens the coupon screen with request code 16. If the member's phone is missing or fails the
     * mobile check, the verification dialog comes first. Its pass callback stores the confirmed
     * phone on memberBean before opening the screen, so the next call checks that stored phone.
     */
    private void recommendCoupon() {//推荐优惠券
        String phoneCoupon = memberBean.getPhone();
        if (phoneCoupon == null || phoneCoupon.length() <= 0 || !RegexUtils.isMobile(phoneCoupon)) {
            VerificationCodeDialog dialogCounpon = new VerificationCodeDialog(this, R.style.myDialogTheme, memberBean.getUserId().get$oid(), memberBean.getMerchantId().get$oid());
            dialogCounpon.show();
            dialogCounpon.setOnPassClickListener(new VerificationCodeDialog.OnPassClickListener() {
                @Override
                public void pass(String phone) {
                    memberBean.setPhone(phone);
                    Intent couponIntent = new Intent(ChangePaySelectActivity.this, HandleCouponActivity.class);
                    couponIntent.putExtra("memberBean", memberBean);
                    startActivityForResult(couponIntent, 16);
                }
            });
        } else {
            Intent couponIntent = new Intent(this, HandleCouponActivity.class);
            couponIntent.putExtra("memberBean", memberBean);
            startActivityForResult(couponIntent, 16);
        }
    }
    /**
     * Posts pMid and merchantId from SPUtils, stores the boolean result in isYearShop, then
     * continues to recommendCard. On failure an error dialog is shown and the card screen is not
     * opened.
     */
    public void getAnnualCardAccount() {
        JSONObject body = new JSONObject();

        try {
            body.put("pMid", (String) SPUtils.get(this, "pMid", ""));
            body.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((PostRequest) OkGo.post("https://gw.shop.example/xyj-merchant/xyjacc/soa/annualCardAccount/normal").upJson(body).tag(this))
                .execute(new DialogCallback<LzyResponse<Boolean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Boolean>> response) {
                        isYearShop = response.body().data;
                        recommendCard();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Boolean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ChangePaySelectActivity.this, R.mipmap.img_error, "数据获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Applies the same phone check as recommendCoupon, then opens the card screen with request
     * code 15 and passes isYearShop.
     */
    private void recommendCard() {
        String phone = memberBean.getPhone();
        if (phone == null || phone.length() <= 0 || !RegexUtils.isMobile(phone)) {
            VerificationCodeDialog dialogCard = new VerificationCodeDialog(this, R.style.myDialogTheme, memberBean.getUserId().get$oid(), memberBean.getMerchantId().get$oid());
            dialogCard.show();
            dialogCard.setOnPassClickListener(new VerificationCodeDialog.OnPassClickListener() {
                @Override
                public void pass(String phone) {
                    memberBean.setPhone(phone);
                    Intent cardIntent = new Intent(ChangePaySelectActivity.this, HandleCardActivity.class);
                    cardIntent.putExtra("memberBean", memberBean);
                    cardIntent.putExtra("isYearShop", isYearShop);
                    startActivityForResult(cardIntent, 15);
                }
            });
        } else {
            Intent cardIntent = new Intent(this, HandleCardActivity.class);
            cardIntent.putExtra("memberBean", memberBean);
            cardIntent.putExtra("isYearShop", isYearShop);
            startActivityForResult(cardIntent, 15);
        }
    }

    /**
     * Loads the member's cards for this order and settles the card part of the selection. Each
     * success path ends in getCouponListForPay(AUTO_COUNT_ORDER, true). So after a card load,
     * coupons are cleared on the server, reloaded and the total recomputed.
     */
    private void getMemberCardsForPay(final DETERMINETYPE type) {

        ((GetRequest) OkGo.get(Urls.URL_getMemberCardsForPay).tag(this)
                .params("userId", mUserId)
                .params("orderId", mOrderId)).execute(new DialogCallback<LzyResponse<MCardBeanList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                final List<MCardBean> cards = response.body().getData().getCards();
                for (MCardBean mCardBean : cards) {
                    // Type 5 cards get a fixed prefix added to their name. This is done before the
                    // cards are copied into the list, so the popup shows the prefixed name.
                    if (mCardBean.getCardType() == 5) {
                        mCardBean.setCardName("匠心洗护卡•" + mCardBean.getCardName());
                    }
                }

                mMCardBeanList.clear();

                mMCardBeanList.addAll(cards);
                // If a pinned card from the last computation matches a card in the response, the
                // whole list is replaced by that one card. If none matches, the full list stays.
                if (!TextUtils.isEmpty(cardId)) {
                    for (MCardBean mCardBean : cards) {
                        if (mCardBean.get_id().get$oid().equals(cardId)) {
                            mMCardBeanList.clear();
                            mMCardBeanList.add(mCardBean);
                            break;
                        }
                    }
                }

                if (mMCardBeanList != null && mMCardBeanList.size() > 0) {
                    MCardBean mCardBean = mMCardBeanList.get(0);
                    // Auto-selection happens only on INIT, only when exactly one card is listed,
                    // and only if that card is usable. Usable means getType() is not 4 with a
                    // non-zero balance, or getType() is 4 with uses remaining. Example: a single
                    // type 4 card with remainCount 0 falls through to the clearing branch and
                    // stays unselected.
                    if (mMCardBeanList.size() == 1 && mCardBean.getType() != 4 && mCardBean.getBalance() != 0 && type == DETERMINETYPE.INIT_COUNT_ORDER) {
                        //如果卡的个数等于1
                        mCardPosition = 0;
                        mCardId = mCardBean.get_id().get$oid();
                        mCardTypeId = mCardBean.getCardId().get$oid();
                        mCardName = mCardBean.getCardName();
                        mCardType = mCardBean.getCardType();
                        tv_card.setText(mCardName);
                        getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                        //如果卡只有一个而且是次卡剩余次数大于0
                    } else if (mMCardBeanList.size() == 1 && mCardBean.getType() == 4
                            && mCardBean.getRemainCount() != 0 && type == DETERMINETYPE.INIT_COUNT_ORDER) {
                        mCardPosition = 0;
                        mCardId = mCardBean.get_id().get$oid();
                        mCardTypeId = mCardBean.getCardId().get$oid();
                        mCardName = mCardBean.getCardName();
                        mCardType = mCardBean.getCardType();
                        tv_card.setText(mCardName);
                        getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                    } else {
                        // Several cards, an unusable single card, or a load that is not INIT: any
                        // previous card choice is dropped before the coupons are reloaded.
                        clearandShowCardLoaction();
                        getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                    }
                } else {
                    clearandShowCardLoaction();
                    getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                    // Only this empty-list branch dismisses the shared loading dialog here; the
                    // other branches leave that to the computation that follows.
                    mMoreRequestDialogUtil.dismiss();
                }
            }


            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // Failing to load the cards ends this screen. Confirming the dialog calls
                // finish(), which clears the card and coupons on the order before closing.
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                        R.mipmap.img_error, "会员卡信息获取失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    /**
     * Loads the coupons usable with the current card choice. With nextClearCoupon true it first
     * runs clearCoupon, which calls back here with false. So the list is only fetched after the
     * server-side coupons have been dropped.
     */
    private void getCouponListForPay(final DETERMINETYPE type, boolean nextClearCoupon) {
        if (nextClearCoupon) {
            clearCoupon(type);
            return;
        }
        PostRequest<LzyResponse<CouponsListBean>> request = (PostRequest) OkGo.post("https://api.shop.example/xyjacc/soa/appApi/getCouponListForPay").tag(this)
                .params("userId", mUserId).params("clothesIds", clothesids)
                .params("orderId", mOrderId);
        // Card parameters are sent only when a card is chosen. cardId carries mCardTypeId, taken
        // from the card's getCardId(), while memberCardId carries mCardId, the card's own _id.
        if (mCardId != null) {
            request.params("cardId", mCardTypeId);
            request.params("cardType", mCardType);
            request.params("memberCardId", mCardId);
        }

        OkLogger.i("getCouponListForPay请求参数"+request.getParams().toString());
        request.execute(new DialogCallback<LzyResponse<CouponsListBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<CouponsListBean>> response) {

                final CouponsListBean couponsListBean = response.body().getData();
                couponList = couponsListBean.getCouponList();
                mCouponBeanList.clear();
                mSelectCouponBeanList.clear();
                // Groups the raw list by couponId. The first occurrence of a coupon becomes its
                // group with count 1, and the group's index is stored in map. Later matches found
                // by contains increase that group's count. Example: a raw list a1, a2, b1, where
                // a1 and a2 share couponId A, gives group A with count 2 and group B with count 1.
                List<CouponBean> tempCouponList = new ArrayList<>();
                Map<String, Integer> map = new HashMap<>();
                for (CouponBean cb : couponList) {
                    // contains depends on CouponBean equality, but the index lookup that follows
                    // uses the couponId oid. So a match must share a couponId that is already in
                    // map.
                    if (tempCouponList.contains(cb)) {
                        Integer integer = map.get(cb.getCouponId().get$oid());
                        CouponBean couponBean = tempCouponList.get(integer);
                        couponBean.setCount(couponBean.getCount() + 1);
                        // Types 1 and 2 start with selectCount 0. Every other type starts with
                        // selectCount 1, not one per copy, but is not marked checked or added to
                        // the selection, so nothing is sent until the operator chooses it.
                        if (cb.getType() == 1 || cb.getType() == 2) {//现金券或者免单券不能自动选中一张
                            couponBean.setSelectCount(0);
                        } else {//可以选中
                            couponBean.setSelectCount(1);
                        }
                    } else {
                        map.put(cb.getCouponId().get$oid(), tempCouponList.size());
                        cb.setCount(1);
                        if (cb.getType() == 1 || cb.getType() == 2) {//现金券或者免单券不能自动选中一张
                            cb.setSelectCount(0);
                        } else {//可以选中
                            cb.setSelectCount(1);
                        }
                        tempCouponList.add(cb);
                    }
                }
                // The popup adapter wraps mCouponBeanList, so the new groups show on its next
                // redraw. The previous coupon choice is cleared because its ids came from the old
                // list.
                mCouponBeanList.addAll(tempCouponList);
                clearandShowCouponLoaction();
                // AUTO recomputes the total with the current card and no coupons. COUPON only ends
                // the loading dialog and leaves the totals and the pay manager unchanged.
                if (type == DETERMINETYPE.AUTO_COUNT_ORDER) {
                    OkLogger.i("-->动态计算:--");
                    computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                } else if (type == DETERMINETYPE.COUPON_COUNT_ORDER) {
                    OkLogger.i("-->纯加载优惠券:--");
                    mMoreRequestDialogUtil.dismiss();
                }
            }

            @Override
            public void onError(Response<LzyResponse<CouponsListBean>> response) {
                // On failure both choices are dropped. Confirming the dialog recomputes without a
                // card or coupon, so the pay manager receives fresh data.
                mMoreRequestDialogUtil.dismiss();
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                        R.mipmap.img_error, "已悉知", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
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
     * Builds the coupon popup once over mCouponBeanList. The window is focusable, has an empty
     * BitmapDrawable background and accepts outside touches, so tapping outside closes it. Closing
     * it fires the alpha-restoring listener set in showPopupWindow.
     */
    private void initCunponPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.coupon_popwindow, null);

        mCouponPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mCouponPopWindow.setContentView(contentView);
        mCouponPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mCouponPopWindow.setOutsideTouchable(true);
        ImageView popwindow_iv_back = (ImageView) contentView.findViewById(R.id.popwindow_iv_back);
        ListView popwindow_conpon_lv = (ListView) contentView.findViewById(R.id.popwindow_lv);
        TextView tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);
        tv_sure.setVisibility(View.VISIBLE);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm builds a display name such as NameAx2,NameBx1 and the matching comma
                // list of coupon instance ids, then recomputes. For each selected group it takes
                // the first selectCount raw coupons with that couponId, in raw-list order.
                // Example: A x2 then B x1 over the raw list a1(A), b1(B), a2(A) gives the ids
                // a1,a2,b1.
                StringBuffer stringBufferId = new StringBuffer();
                StringBuffer stringBufferName = new StringBuffer();
                for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                    CouponBean couponBean = mSelectCouponBeanList.get(i);
                    if (i < mSelectCouponBeanList.size() - 1) {
                        stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount() + ",");
                    } else {
                        stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount());
                    }

                    int selectCount = couponBean.getSelectCount();
                    int num = 0;
                    for (int j = 0; j < couponList.size(); j++) {
                        String listOid = couponList.get(j).getCouponId().get$oid();
                        String selectedOid = couponBean.getCouponId().get$oid();
                        if (listOid.equals(selectedOid)) {
                            // Scanning stops once this group's count is met, so extra copies of
                            // the same coupon are not sent.
                            if (selectCount <= num) {
                                break;
                            }
                            //最后 最后一个返回最后一位
                            if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) {
                                // Only the final id of the final group is written without a
                                // trailing comma.
                                stringBufferId.append(couponList.get(j).get_id().get$oid());
                            } else {
                                stringBufferId.append(couponList.get(j).get_id().get$oid() + ",");
                            }
                            num++;
                        }
                    }
                }

                // clearandShowCouponLoaction resets mCouponId and the label. The new values are
                // written right after it, so this order must be kept.
                closePopDismiss(mCouponPopWindow);

                clearandShowCouponLoaction();

                mCouponId = stringBufferId.toString();
                mCouponName = stringBufferName.toString();
                tv_coupon.setText(mCouponName);
                // The pay button stays disabled until the AUTO computation succeeds and hands the
                // new amounts to the pay manager.
                tv_next_pay.setEnabled(false);
                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
            }

        });
        popwindow_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopDismiss(mCouponPopWindow);
            }
        });
        // Each coupon row shows the owned count, the name, the chosen count and a check mark. The
        // plus/minus stepper appears only for stackable coupons: type 2, or type 1 with
        // startUseFee 0.
        mCouponAdapter = new CommonAdapter<CouponBean>(this, mCouponBeanList, R.layout.popwindow_coupon_member_detail_item) {

            @Override
            public void convertPosition(final ViewHolder helper, CouponBean item, final int position) {

                int count = item.getCount();
                helper.setText(R.id.pop_item_tv_count, "x " + count);
                helper.setText(R.id.pop_item_tv_name, item.getName());
                final ImageView iv_select = (ImageView) helper.getView(R.id.pop_item_iv_ok);
                helper.setText(R.id.pop_item_tv_number, item.getSelectCount() + "");
                if (mCouponBeanList.get(position).getType() == 2 || (mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0)) {
                    helper.setVisibility(R.id.ll, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll, View.GONE);
                }

                // Plus adds one more copy, up to the owned count. It is refused while a
                // threshold-free type 1 coupon is selected and isZero is true. The group then
                // moves to the end of the selection. If this coupon or a selected one is
                // threshold-free type 1, addCouponIds recomputes at once, which keeps isZero
                // current.
                helper.setOnClickListener(R.id.pop_item_iv_jia, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean haseXianJinQuan = false;
                        int selectCount = mCouponBeanList.get(position).getSelectCount();
                        if (selectCount < mCouponBeanList.get(position).getCount()) {
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                                if (mSelectCouponBeanList.get(i).getType() == 1 && mSelectCouponBeanList.get(i).getStartUseFee() == 0) {
                                    haseXianJinQuan = true;
                                    break;
                                }
                            }
                            if (haseXianJinQuan && isZero) {
                                ToastUtils.showLong("优惠券叠加使用后结算金额不能低于0元");
                                return;
                            }
                            mCouponBeanList.get(position).setSelectCount(selectCount + 1);
                            mCouponBeanList.get(position).setCheck(true);
                            if (mSelectCouponBeanList.contains(mCouponBeanList.get(position))) {
                                mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                            }
                            mSelectCouponBeanList.add(mCouponBeanList.get(position));
                            helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                            if ((mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {//无门槛现金券需要重新计算金额
                                addCouponIds();
                            }
                        }
                        mCouponAdapter.notifyDataSetChanged();
                    }
                });
                // Minus removes one copy. Reaching 0 unchecks the group and drops it from the
                // selection; otherwise the group moves to the end. The same immediate-recompute
                // rule as plus applies.
                helper.setOnClickListener(R.id.pop_item_iv_jian, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean haseXianJinQuan = false;
                        int selectCount = mCouponBeanList.get(position).getSelectCount();
                        if (selectCount > 0) {
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                                if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                    haseXianJinQuan = true;
                                    break;
                                }
                            }
                            mCouponBeanList.get(position).setSelectCount(selectCount - 1);
                            if (selectCount == 1) {
                                mCouponBeanList.get(position).setCheck(false);
                                mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                            } else {
                                mCouponBeanList.get(position).setCheck(true);
                                if (mSelectCouponBeanList.contains(mCouponBeanList.get(position))) {
                                    mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                                }
                                mSelectCouponBeanList.add(mCouponBeanList.get(position));
                            }
                            helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                            if ((mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {//无门槛现金券需要重新计算金额
                                addCouponIds();
                            }
                        }
                        mCouponAdapter.notifyDataSetChanged();
                    }
                });


                // The check mark toggles a whole group. Unchecking zeroes its count and removes
                // it. Checking into an empty selection picks one copy. Otherwise, adding is
                // allowed only when the first selected group and this row are both stackable (type
                // 2, or type 1 with startUseFee 0). Any other combination only shows a toast.
                helper.setOnClickListener(R.id.pop_item_iv_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCouponBeanList.get(position).isCheck()) {//已选中则取消
                            mCouponBeanList.get(position).setCheck(false);
                            mCouponBeanList.get(position).setSelectCount(0);
                            boolean haseXianJinQuan = false;
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                                if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                    haseXianJinQuan = true;
                                    break;
                                }
                            }
                            mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                            helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                            if ((mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {//无门槛现金券需要重新计算金额
                                addCouponIds();
                            }
                        } else {
                            //如果为空的集合的话
                            if (mSelectCouponBeanList.size() == 0) {
                                // With nothing selected yet, any coupon type can be picked as the
                                // first one. A recompute follows only when the scan finds a
                                // selected type 1 coupon.
                                mCouponBeanList.get(position).setSelectCount(1);
                                mSelectCouponBeanList.add(mCouponBeanList.get(position));
                                mCouponBeanList.get(position).setCheck(true);
                                boolean haseXianJinQuan = false;
                                for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                                    if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                        haseXianJinQuan = true;
                                        break;
                                    }
                                }
                                if (haseXianJinQuan)
                                    addCouponIds();


                            } else {//分两种
                                //现金券不能和非现金券同时使用 , 可以多张，不可用非现金券
                                if (mSelectCouponBeanList.get(0).getType() == 1 && mSelectCouponBeanList.get(0).getStartUseFee() == 0 ||//现金券可以使用多张并且不能和其他券一起使用
                                        mSelectCouponBeanList.get(0).getType() == 2) {
                                    // A stackable coupon added on top of stackable ones goes
                                    // through the same zero-total guard as plus. Its count is set
                                    // to 1 and it moves to the end of the selection.
                                    if (mCouponBeanList.get(position).getType() == 2 || (mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0 )) {
                                        //假如说选择了现金券，在选择免单
                                        boolean haseXianJinQuan = false;
                                        for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
                                            if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                                haseXianJinQuan = true;
                                                break;
                                            }
                                        }
                                        if (haseXianJinQuan && isZero) {
                                            ToastUtils.showLong("优惠券叠加使用后结算金额不能低于0元");
                                            return;
                                        }
                                        mCouponBeanList.get(position).setSelectCount(1);
                                        mCouponBeanList.get(position).setCheck(true);
                                        if (mSelectCouponBeanList.contains(mCouponBeanList.get(position))) {
                                            mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                                        }
                                        mSelectCouponBeanList.add(mCouponBeanList.get(position));
                                        helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                                        if ((mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {//无门槛现金券需要重新计算金额
                                            addCouponIds();
                                        }

                                    } else {
                                        ToastUtils.showLong("仅无门槛现金券和免单券可叠加");
                                    }
                                } else {
                                    ToastUtils.showLong("仅无门槛现金券和免单券可叠加");
                                }
                            }
                        }
                        mCouponAdapter.notifyDataSetChanged();

                    }

                });
                // The check image follows isCheck, not selectCount. A group that starts with
                // selectCount 1 after the coupon load still shows unchecked.
                if (mCouponBeanList.get(position).isCheck()) {
                    iv_select.setImageResource(R.mipmap.member_select);
                } else {
                    iv_select.setImageResource(R.mipmap.member_no_select);
                }
            }
        };
        popwindow_conpon_lv.setAdapter(mCouponAdapter);
    }

    /**
     * Builds the ids and names the same way as the popup's confirm button. It then closes the
     * popup, resets and stores the coupon choice, disables the pay button and runs an AUTO
     * recompute with isMoney false.
     */
    private void refresh() {
        StringBuffer stringBufferId = new StringBuffer();
        StringBuffer stringBufferName = new StringBuffer();
        for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
            CouponBean couponBean = mSelectCouponBeanList.get(i);
            if (i < mSelectCouponBeanList.size() - 1) {
                stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount() + ",");
            } else {
                stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount());
            }

            int selectCount = couponBean.getSelectCount();
            int num = 0;
            for (int j = 0; j < couponList.size(); j++) {
                String listOid = couponList.get(j).getCouponId().get$oid();
                String selectedOid = couponBean.getCouponId().get$oid();
                if (listOid.equals(selectedOid)) {
                    if (selectCount <= num) {
                        break;
                    }
                    //最后 最后一个返回最后一位
                    if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) {
                        stringBufferId.append(couponList.get(j).get_id().get$oid());
                    } else {
                        stringBufferId.append(couponList.get(j).get_id().get$oid() + ",");
                    }
                    num++;
                }
            }
        }

        closePopDismiss(mCouponPopWindow);

        clearandShowCouponLoaction();

        mCouponId = stringBufferId.toString();
        mCouponName = stringBufferName.toString();
        tv_coupon.setText(mCouponName);
        tv_next_pay.setEnabled(false);
        computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
    }

    /**
     * Builds the card popup once over mMCardBeanList. The row check marks and the selection logic
     * both depend on mCardPosition.
     */
    private void initCardSelectPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.payment_popwindow, null);
        mMCardPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mMCardPopWindow.setContentView(contentView);
        mMCardPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mMCardPopWindow.setOutsideTouchable(true);
        ImageView popwindow_iv_back = (ImageView) contentView.findViewById(R.id.popwindow_iv_back);
        ListView popwindow_card_lv = (ListView) contentView.findViewById(R.id.popwindow_lv);
        popwindow_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopDismiss(mMCardPopWindow);
            }
        });

        mCardAdapter = new CommonAdapter<MCardBean>(this, mMCardBeanList, R.layout.popwindow_member_detail_item) {

            @Override
            public void convertPosition(ViewHolder helper, final MCardBean item, final int position) {

                helper.setText(R.id.pop_item_tv_name, item.getCardName());
                // Type 4 cards show the uses left; all other cards show a balance.
                if (item.getCardType() == 4) {
                    helper.setText(R.id.pop_item_tv_balance, "次数: " + item.getRemainCount() + "");
                } else {
                    try {
                        helper.setText(R.id.pop_item_tv_balance, "余额: " + AmountUtils.changeF2Y(item.getBalance()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final ImageView iv_select = (ImageView) helper.getView(R.id.pop_item_iv_ok);

                TextView tv_rechage = (TextView) helper.getView(R.id.pop_item_tv_ok);
                TextView pop_item_tv_countent = (TextView) helper.getView(R.id.pop_item_tv_countent);

                if (mCardPosition == position) {
                    iv_select.setImageResource(R.mipmap.member_select);
                } else {
                    iv_select.setImageResource(R.mipmap.member_no_select);
                }
                //余额或次数为0的卡不可选，类型6除外
                if ((item.getCardType() != 4 && item.getBalance() == 0) || (item.getCardType() == 4 && item.getRemainCount() == 0)) {
                    // Empty cards hide the check image. Item clicks act only when that image is
                    // visible, so empty cards cannot be picked, except type 6, which stays
                    // pickable even when empty. Example: a type 1 card with balance 0 is hidden; a
                    // type 4 card with 3 uses left is shown.
                    if (item.getCardType() != 6)
                        iv_select.setVisibility(View.INVISIBLE);
                    else
                        iv_select.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.VISIBLE);
                }


                // Type 5 cards hide both the recharge button and the service link; type 6 cards
                // hide only the recharge button.
                if (item.getCardType() != 5) {
                    if (item.getCardType() == 6) {
                        tv_rechage.setVisibility(View.INVISIBLE);
                    } else {
                        tv_rechage.setVisibility(View.VISIBLE);
                    }
                    pop_item_tv_countent.setVisibility(View.VISIBLE);
                } else {
                    tv_rechage.setVisibility(View.INVISIBLE);
                    pop_item_tv_countent.setVisibility(View.INVISIBLE);
                }


                pop_item_tv_countent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCardAvailableService(item.get_id().get$oid());
                    }
                });
                // Cards of type MCardBean.card_type_year open YearMCardActivity without waiting
                // for a result. Other cards open MemberRechargeActivity with request code 20, and
                // its RESULT_OK reloads the cards.
                tv_rechage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (item.getCardType() == MCardBean.card_type_year) {
                            //年卡充值
                            Intent intent = new Intent(ChangePaySelectActivity.this, YearMCardActivity.class);
                            intent.putExtra("userId", mUserId);
                            intent.putExtra("originalMid", memberBean.getMerchantId().get$oid());
                            intent.putExtra("cardId", item.get_id().get$oid());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ChangePaySelectActivity.this, MemberRechargeActivity.class);
                            intent.putExtra("userId", mUserId);
                            intent.putExtra("originalMid", memberBean.getMerchantId().get$oid());
                            intent.putExtra("mCardId", item.get_id().get$oid());
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, 20);
                        }
                    }
                });

            }
        };
        popwindow_card_lv.setAdapter(mCardAdapter);

        // Tapping the selected card again clears the choice; tapping another card selects it.
        // Either way the loading dialog shows, then coupons are cleared and reloaded and the total
        // recomputed, because the coupon query sends the card parameters.
        popwindow_card_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv_select = (ImageView) view.findViewById(R.id.pop_item_iv_ok);
                if (iv_select.getVisibility() == View.VISIBLE) {
                    if (mCardPosition == position) {//清除选择卡的已选择的按钮状态
                        mCardPosition = -1;
                        mCardAdapter.notifyDataSetChanged();
                        closePopDismiss(mMCardPopWindow);
                        clearandShowCardLoaction();

                    } else {
                        mCardPosition = position;

                        mCardAdapter.notifyDataSetChanged();
                        closePopDismiss(mMCardPopWindow);

                        mCardId = mMCardBeanList.get(position).get_id().get$oid();
                        mCardTypeId = mMCardBeanList.get(position).getCardId().get$oid();
                        mCardName = mMCardBeanList.get(position).getCardName();
                        mCardType = mMCardBeanList.get(position).getCardType();
                        tv_card.setText(mCardName);
                    }
                    mMoreRequestDialogUtil.show();
                    getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);

                }
            }
        });
    }

    /**
     * Dismisses the popup when it exists. Dismissing a popup opened by showPopupWindow also
     * restores the window alpha through its listener.
     */
    private void closePopDismiss(PopupWindow p) {
        if (p != null) {
            p.dismiss();
        }
    }


    /**
     * Live version of the confirm logic, used while the coupon popup stays open. It rebuilds
     * mCouponId and the name from the current selection and recomputes with isMoney true, which
     * updates isZero. Unlike confirm, it does not close the popup or reset the coupon choice
     * first.
     */
    private void addCouponIds() {
        StringBuffer stringBufferId = new StringBuffer();
        StringBuffer stringBufferName = new StringBuffer();
        for (int i = 0; i < mSelectCouponBeanList.size(); i++) {
            CouponBean couponBean = mSelectCouponBeanList.get(i);
            if (i < mSelectCouponBeanList.size() - 1) {
                stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount() + ",");
            } else {
                stringBufferName.append(couponBean.getName() + "x" + couponBean.getSelectCount());
            }

            int selectCount = couponBean.getSelectCount();
            int num = 0;
            for (int j = 0; j < couponList.size(); j++) {
                String listOid = couponList.get(j).getCouponId().get$oid();
                String selectedOid = couponBean.getCouponId().get$oid();
                if (listOid.equals(selectedOid)) {
                    if (selectCount <= num) {
                        break;
                    }
                    //最后 最后一个返回最后一位
                    if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) {
                        stringBufferId.append(couponList.get(j).get_id().get$oid());
                    } else {
                        stringBufferId.append(couponList.get(j).get_id().get$oid() + ",");
                    }
                    num++;
                }
            }
        }

        mCouponId = stringBufferId.toString();
        mCouponName = stringBufferName.toString();
        tv_coupon.setText(mCouponName);
        tv_next_pay.setEnabled(false);
        computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, true);
    }

    /**
     * 动态计算金额
     * 动态计算  优惠券需要计算订单实际金额
     *           会员卡需要计算支付方式
     *
     * @param type DETERMINETYPE.INIT_COUNT_ORDER  计算后再加载会员卡
     *             AUTO_COUNT_ORDER              动态计算  优惠券需要计算订单实际金额 会员卡需要计算支付方式
     */
    private synchronized void computeOrderRealFee(final DETERMINETYPE type, final boolean isMoney) {
        // Asks the server for the order total with the current garments, fees, card and coupons,
        // then updates the detail list and the amount labels. The synchronized modifier covers
        // building and queueing the request; the response is handled later in the callbacks.
        String changeY2F = "";
        // When onVisitFee is empty, an empty string is sent as the fee.
        if (!TextUtils.isEmpty(onVisitFee)) {
            changeY2F = AmountUtils.changeY2F(onVisitFee);
        }

        OkLogger.i("---计算金额：---》");

        PostRequest<LzyResponse<OrdersBean>> request = (PostRequest) OkGo.post(Urls.URL_order_computeOrderRealFee).tag(this)
                .params("clothesIds", clothesids)
                .params("orderId", mOrderId)
                .params("urgentFee", urgentFee).params("onVisitFee", changeY2F);


        // Card and coupon ids are sent only when set, so a cleared choice computes the plain
        // total.
        if (!TextUtils.isEmpty(mCardId)) {
            request.params("cardId", mCardId);
        }

        if (!TextUtils.isEmpty(mCouponId)) {
            request.params("couponIds", mCouponId);
        }

        request.execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {

                OrdersBean ordersBean = response.body().getData();

                // A pinned card id from the server is kept for the next card load. A null
                // pinCardId leaves the previous value in place.
                PinCardIidBean pinCardId = ordersBean.getPinCardId();
                if (pinCardId != null) {
                    cardId = pinCardId.get$oid();
                }

                List<ClothesBean> clothes = ordersBean.getClothes();

                // Copies the server's appShowPrice onto the local garments by matching id oids,
                // scanning both lists in nested loops. Garments missing from the response keep
                // their old price.
                for (int i = 0; i < seletClothesList.size(); i++) {
                    for (int j = 0; j < clothes.size(); j++) {
                        //应收价格用这个 appShowPrice
                        if (seletClothesList.get(i).getId().get$oid().equals(clothes.get(j).getId().get$oid())) {
                            seletClothesList.get(i).setAppShowPrice(clothes.get(j).getAppShowPrice());
                        }
                    }
                }
                // clothesids is built only once, in the local list order: the ids are joined with
                // commas and no trailing comma, for example c1,c2,c3.
                if (TextUtils.isEmpty(clothesids)) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < seletClothesList.size(); i++) {
                        if (i != seletClothesList.size() - 1)
                            stringBuffer.append(seletClothesList.get(i).getId().get$oid() + ",");
                        else
                            stringBuffer.append(seletClothesList.get(i).getId().get$oid());
                    }
                    clothesids = stringBuffer.toString();
                }
                // 刷新数据
                setAdapter();

                // Fills the amount labels: original total, discount, the card's share and the
                // amount still to pay. Any exception here, such as a null tmpPayResult, is printed
                // and the labels keep their earlier values.
                try {
                    TmpPayResultBean tmpPayResult = ordersBean.getTmpPayResult();
                    long price = tmpPayResult.getPrice();//衣服原价合计
                    long cardBalance = tmpPayResult.getCardBalance();
                    long discountMoney = tmpPayResult.getDiscountMoney();
                    long cardRealPayFee = tmpPayResult.getCardRealPayFee();//卡使用的金额

                    tv_Fee.setText("￥" + AmountUtils.changeF2Y(price));

                    // A positive discount is shown with a minus sign. Zero or a negative value is
                    // shown as its absolute value without one; for example, -300 is shown as the
                    // formatted 300.
                    if (discountMoney > 0) {
                        tv_discountMoney.setText("-￥" + AmountUtils.changeF2Y(discountMoney));
                    } else {
                        long abs = Math.abs(discountMoney);
                        tv_discountMoney.setText("￥" + AmountUtils.changeF2Y(abs));
                    }
                    tv_cardprice.setText("-￥" + AmountUtils.changeF2Y(cardRealPayFee));//卡使用的金额


                    // The amount still to pay is the real fee minus what the card covers. Example:
                    // realFee 5000 and cardRealPayFee 3000 leave 2000 to pay.
                    long realFee = tmpPayResult.getRealFee() - tmpPayResult.getCardRealPayFee();
                    tv_realFee.setText("￥" + AmountUtils.changeF2Y(realFee));

                    // The card's available balance is shown only while a card is chosen.
                    if (!TextUtils.isEmpty(mCardId)) {
                        tv_cardyy.setText("可用余额" + AmountUtils.changeF2YAndZero(cardBalance));
                    } else {
                        tv_cardyy.setText("");
                    }


                    tv_cardyy.setVisibility(View.VISIBLE);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // INIT continues to the card load, which leads on to an AUTO computation. Only
                // AUTO hands data to the pay manager and enables the pay button.
                if (type == DETERMINETYPE.INIT_COUNT_ORDER) {
                    getMemberCardsForPay(DETERMINETYPE.INIT_COUNT_ORDER);

                } else if (type == DETERMINETYPE.AUTO_COUNT_ORDER) {
                    try {
                        realFee = AmountUtils.changeF2Y(ordersBean.getRealFee());
                        //记录实付金额是否为0
                        if (isMoney) {
                            // isZero changes only on isMoney calls, which come from addCouponIds.
                            // Other computations leave it as it was.
                            if (ordersBean.getRealFee() == 0) {
                                isZero = true;
                            } else {
                                isZero = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //实时支付金额
                    TmpPayResultBean tmpPayResult = ordersBean.getTmpPayResult();
                    // The pay manager receives the card, the coupon ids, the full order, the real
                    // fee, the amount left after the card share, the card share and the garments.
                    payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, tmpPayResult.getRealFee(), tmpPayResult.getRealFee() - tmpPayResult.getCardRealPayFee(), tmpPayResult.getCardRealPayFee(), seletClothesList);
                    // Outside the error paths, this is the only place that turns the pay button
                    // accent colored and usable.
                    tv_next_pay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tv_next_pay.setEnabled(true);
                    mMoreRequestDialogUtil.dismiss();
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                // A failure clears both choices. Codes -3 and -2 offer a plain recompute. Any
                // other code offers to reopen ReceiveClothesActivity for the same member and
                // closes this screen.
                tv_next_pay.setEnabled(true);
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (httpErrorException.getCode() == -3 || httpErrorException.getCode() == -2) {
                    DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                            R.mipmap.img_error, httpErrorException.getInfo(),
                            "", "已知悉", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    //重新计算金额
                                    mMoreRequestDialogUtil.show();
                                    computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                            R.mipmap.img_error, httpErrorException.getInfo(),
                            "", "重新开单", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    Intent intent = new Intent(ChangePaySelectActivity.this, ReceiveClothesActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing
                                    // ReceiveClothesActivity in the task instead of stacking a new
                                    // one. The member fields are copied inside a try, so a failure
                                    // there does not stop the navigation.
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    try {
                                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                                        intent.putExtra("name", memberBean.getName());
                                        intent.putExtra("phone", memberBean.getPhone());
                                        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                                        WxInfoBean wxInfoBean = memberBean.getWxInfo();
                                        if (wxInfoBean != null) {
                                            intent.putExtra("wxname", wxInfoBean.getNickName());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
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
     * 会员卡冻结交易号
     */
    private String tradeNo;


    /**
     * 1/冻结
     * 2. 冻结成功后扣款
     * 3. 扣款成功后 支付流程
     */
    private synchronized void memberPrePay() {
        // Freezes and deducts the card amount, then continues the payment. The flag blocks a
        // second request while one is pending, and onFinish clears it after both success and
        // failure.
        if (isPrePay) {
            return;
        }
        isPrePay = true;

        // The request signature is the MD5 of a fixed prefix followed by userId and orderId, in
        // that order.
        String sign = MD5Utils.encode("YOUR_SIGN_SALT" + mUserId + mOrderId);
        PostRequest<LzyResponse<MemberPrePayBean>> request = (PostRequest) OkGo.post(Urls.URL_newpay_memberPrePay).tag(this)
                .params("sign", sign)
                .params("userId", mUserId)
                .params("cardId", mCardId)
                .params("orderId", mOrderId);

        request.execute(new DialogCallback<LzyResponse<MemberPrePayBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberPrePayBean>> response) {
                MemberPrePayBean memberPrePayBean = response.body().getData();
                // The trade number is kept so memberCancel can release this freeze if the payment
                // is cancelled later.
                tradeNo = memberPrePayBean.getTradeNo();
                OrdersBean ordersBean = payBeginManager.getOrdersBean();
                TmpPayResultBean tmpPayResult = ordersBean.getTmpPayResult();
                //次卡且扣除次数足够
                if ((ordersBean.getCardType() == 4 && ordersBean.getCardSubCount() <= memberPrePayBean.getDeductTimes())) {
                    // For a type 4 order whose required uses do not exceed the uses deducted, the
                    // amounts stay as they are.
                    payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId,
                            tmpPayResult.getRealFee(), tmpPayResult.getRealFee() - tmpPayResult.getCardRealPayFee(),
                            tmpPayResult.getCardRealPayFee(), seletClothesList);
                } else {
                    // A type 4 card without enough uses, or a deduction smaller than the card
                    // share, cancels the freeze and stops. Otherwise the card share is replaced by
                    // the deducted fee and the remainder is recomputed. Example: realFee 5000,
                    // card share 3000 and 3000 deducted keep 2000 to pay.
                    if (ordersBean.getCardType() == 4 || tmpPayResult.getCardRealPayFee() > memberPrePayBean.getDeductFee()) {
                        Toast.makeText(ChangePaySelectActivity.this, "该卡次数不足，请重新选卡", Toast.LENGTH_SHORT).show();
                        memberCancel();
                        return;
                    } else {
                        tmpPayResult.setCardRealPayFee(memberPrePayBean.getDeductFee());
                        payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, tmpPayResult.getRealFee(),
                                tmpPayResult.getRealFee() - tmpPayResult.getCardRealPayFee(),
                                tmpPayResult.getCardRealPayFee(), seletClothesList);
                    }
                }
                // Payment resumes with pay(false) after the freeze; the pay button path calls
                // pay(true).
                payBeginManager.pay(false);
            }

            @Override
            public void onError(Response<LzyResponse<MemberPrePayBean>> response) {
                // A freeze failure drops both choices and shows the server message. tradeNo is not
                // assigned on this path.
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                showDialogUtils(httpErrorException.getInfo());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isPrePay = false;
            }
        });
    }


    /**
     * Error dialog whose buttons only dismiss it.
     */
    private void showDialogUtils(String message) {
        DialogUtils.showMessageDialog(this,
                R.mipmap.img_error, message,
                "", "已知悉", new DialogUtils.MyDialogInterface() {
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

    /**
     * Resets the card choice. The label shows 无 when no cards exist and is blank otherwise.
     * mCardType is left unchanged.
     */
    public void clearandShowCardLoaction() {
        mCardPosition = -1;
        mCardId = null;
        mCardTypeId = null;
        mCardName = null;
        if (mMCardBeanList.size() == 0) {
            tv_card.setText("无");
        } else {
            tv_card.setText("");
        }
    }

    /**
     * Resets the coupon choice in the same way. Callers that store a new coupon choice must call
     * this first, as the confirm paths do.
     */
    public void clearandShowCouponLoaction() {
        mCouponPosition = -1;
        mCouponName = null;
        mCouponId = null;
        if (mCouponBeanList.size() == 0) {
            tv_coupon.setText("无");
        } else {
            tv_coupon.setText("");
        }
    }


    /**
     * Fetches one card's details and shows its service dialog. Types 1 and 4 wrap the card's
     * discount and available services into a single DiscountBean. Types 2 and 3 pass the card's
     * discount list when it is not empty. Type 6 passes its discount list as is. Other types show
     * nothing.
     */
    public void loadCardAvailableService(final String cardId) {
        ((GetRequest) OkGo.get(Urls.URL_getMemberCardById).tag(this)
                .params("userId", mUserId)
                .params("cardId", cardId)).execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                MCCardBean mcCardBean = response.body().data;
                MCardBean card = mcCardBean.getCard();
                List<DiscountBean> discountList;
                switch (card.getCardType()) {
                    case 1:
                    case 4://次卡
                        List<AvailableService> availableService = card.getAvailableService();

                        if (availableService != null && availableService.size() > 0) {
                            discountList = new ArrayList<>();
                            DiscountBean discountBean = new DiscountBean();
                            discountBean.setDiscount(card.getDiscount());
                            discountBean.setAvailableService(availableService);
                            discountList.add(discountBean);
                            ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(ChangePaySelectActivity.this, R.style.myDialogTheme, discountList);
                            serviceDetailDialog.show();
                        }
                        break;
                    case 2:
                    case 3:
                        List<DiscountBean> cardDiscounts = card.getDiscountList();
                        if (cardDiscounts != null && cardDiscounts.size() > 0) {
                            List<AvailableService> mergeService = new ArrayList<>();
                            for (DiscountBean discountBean : cardDiscounts) {
                                List<AvailableService> services = discountBean.getAvailableService();
                                if (mergeService.size() == 0) {
                                    mergeService.addAll(services);
                                } else {
                                    mergeService.addAll(mergeService.size() - 1, services);
                                }
                            }
                            ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(ChangePaySelectActivity.this, R.style.myDialogTheme, card.getDiscountList());
                            serviceDetailDialog.show();
                        }
                        break;
                    case 6:
                        discountList = card.getDiscountList();
                        ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(ChangePaySelectActivity.this, R.style.myDialogTheme, discountList);
                        serviceDetailDialog.show();
                        break;
                }

            }

            @Override
            public void onError(Response<LzyResponse<MCCardBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                        R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Dims the activity to 0.4 alpha while a popup is open and restores 1 on dismiss. With a
     * navigation bar, the bottom offset comes from the pay button's position on screen. Example:
     * screen height 1920, button height 120 and button top at 1700 give 1920 + 120 - 1700 = 340.
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        int height = tv_next_pay.getMeasuredHeight();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        int[] location = new int[2];
        tv_next_pay.getLocationOnScreen(location);
        if (!checkDeviceHasNavigationBar()) {
            popupWindow.showAtLocation(scroll_view, Gravity.BOTTOM, 0, height);
        } else {
            OkLogger.i("---》虚拟键盘");
            popupWindow.showAtLocation(scroll_view, Gravity.BOTTOM, 0, screenHeight + height - location[1]);
        }


        popupWindow.showAtLocation(scroll_view, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });
    }

    /**
     * 判断底部是否有虚拟按键
     */
    public boolean checkDeviceHasNavigationBar() {
        // Starts from the framework's config_showNavigationBar flag, then lets the
        // qemu.hw.mainkeys system property override it. That property is read through reflection
        // on android.os.SystemProperties: 1 means no bar, 0 means a bar, and anything else keeps
        // the resource value. Reflection failures are ignored.
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * Results 31 and 32 from any screen started for a result end this screen before the request
     * codes are checked. They post UpDataListEvent 0 or 17 and pass the same result code back.
     * Both call super.finish directly, which skips the clear request in finish().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 31) {
            EventBus.getDefault().post(new UpDataListEvent(0));
            setResult(31);
            super.finish();
            return;
        }
        if (resultCode == 32) {//特殊处理
            EventBus.getDefault().post(new UpDataListEvent(17));
            setResult(32);
            super.finish();
            return;
        }
        // Card issuing (15) and recharge (20) reload the cards from scratch; a new coupon (16)
        // only clears and reloads coupons. Both popups are closed first so they do not show stale
        // lists.
        switch (requestCode) {
            case 20:// 会员卡充值后 刷新数据
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getMemberCardsForPay(DETERMINETYPE.INIT_COUNT_ORDER);
                }
                break;
            // Request code 30 with RESULT_OK counts as a completed payment and runs the manager's
            // success callback.
            case 30:
                if (resultCode == RESULT_OK) {
                    payBeginManager.getOnPayFinish().FinishSuccess();
                }
                break;

            case 15://办卡
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getMemberCardsForPay(DETERMINETYPE.INIT_COUNT_ORDER);
                }
                break;
            case 16://添加优惠券
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getCouponListForPay(DETERMINETYPE.COUPON_COUNT_ORDER, true);
                }
                break;
            // Request code 11 with RESULT_OK calls the manager's recharHint.
            case 11:
                if (resultCode == RESULT_OK) {
                    payBeginManager.recharHint();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 清除券  清除优惠券的id
     */
    private void clearCoupon(final DETERMINETYPE type) {
        // Removes all coupons from the order on the server, then loads the coupon list with the
        // same type. It uses a plain JsonCallback, so the loading dialog shown by the caller stays
        // up until the chain ends. On failure both choices are dropped, and confirming the dialog
        // recomputes the total.
        OkLogger.i("--->清除券clearCoupon参数type=" + type);
        ((PostRequest) OkGo.post(Urls.URL_order_clearCoupon).tag(this)
                .params("orderId", mOrderId)
                .params("clothesIds", clothesids)
        ).execute(new JsonCallback<LzyResponse<Void>>() {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                getCouponListForPay(type, false);
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                        R.mipmap.img_error, "清空券失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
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
     * Every finish() call first clears the card and coupons on the order. The activity closes once
     * that request returns, whether it succeeds or fails. Paths that call super.finish directly
     * skip the request.
     */
    @Override
    public void finish() {
        clearCardAndDiscounts();
    }

    /**
     * 清空优惠券和会员卡的id
     */
    private void clearCardAndDiscounts() {
        OkLogger.i("--->清空券和卡");
        ((PostRequest) OkGo.post(Urls.URL_getClearCardAndCoupon).tag(this)
                .params("orderId", mOrderId)
                .params("clothesIds", clothesids)).
                execute(new DialogCallback<LzyResponse<Void>>(this, "支付退出中...") {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ChangePaySelectActivity.super.finish();
                    }


                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        ChangePaySelectActivity.super.finish();
                    }
                });
    }

    /**
     * Reloads the member by userId and the stored merchantId, replaces memberBean with the result
     * and redraws the header. The pay manager keeps the password info it read from the intent's
     * member. A failure offers to close the screen.
     */
    private void getUserInfo() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", mUserId);
        httpParams.put("originalMid", (String) SPUtils.get(ChangePaySelectActivity.this, "merchantId", ""));

        ((PostRequest) OkGo.post("https://api.shop.example/xyjacc/soa/appApi/findUserByParam").tag(this)
                .params(httpParams)).execute(new DialogCallback<LzyResponse<MemberBean>>(this) {


            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                memberBean = response.body().getData();
                updateUi();
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangePaySelectActivity.this,
                        R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
            }
        });
    }

    /**
     * Fills the member header: the annual-card badge when annualcard is 1, a group label and icon
     * for default group types 1 and 2 with a fallback for other values, and the group name when
     * there is one.
     */
    private void updateUi() {
        //是否是年卡
        if (memberBean.getAnnualcard() == 1) {
            iv_memberSign.setVisibility(View.VISIBLE);
        } else {
            iv_memberSign.setVisibility(View.GONE);
        }
        int defaultGroupType = memberBean.getDefaultGroupType();
        String groupName = memberBean.getGroupName();
        String groupType = "非活跃客户";
        int group_type_iamge = R.mipmap.ic_member_fhy;
        if (defaultGroupType == 1) {
            groupType = "有价值客户";
            group_type_iamge = R.mipmap.icon_member_yjz;
        } else if (defaultGroupType == 2) {
            groupType = "高价值客户";
            group_type_iamge = R.mipmap.icon_member_gjz;
        }
        Drawable dra = getResources().getDrawable(group_type_iamge);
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
        WxInfoBean wxInfo = memberBean.getWxInfo();
        // A single-space name counts as empty. The name then falls back to the wxInfo nickname
        // only when the member is bound and has one, and otherwise to a fixed placeholder.
        if (!TextUtils.isEmpty(name) && !" ".equals(name)) {
            mName = name;
        } else if (memberBean.getIsBindWx() == 1 && wxInfo != null
                && !TextUtils.isEmpty(wxInfo.getNickName())) {
            mName = wxInfo.getNickName();
        }
        tv_member_name.setText(mName);
        String phone = memberBean.getPhone();
        if (phone != null && phone.length() > 0) {
            tv_member_phone.setText(phone);
        }
        //余额
        long balance = memberBean.getBalance();
        try {
            tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The avatar is loaded into iv_head as a 100x100 circle when the wxInfo URL starts with
        // http. The default head is set only when there is neither wxInfo nor a bound flag, so a
        // bound member without a usable URL keeps the layout image.
        if (wxInfo != null || memberBean.getIsBindWx() == 1) {
            if (wxInfo != null) {
                String avatarUrl = wxInfo.getAvatarUrl();
                if (avatarUrl != null && avatarUrl.startsWith("http")) {
                    try {
                        Picasso.with(ChangePaySelectActivity.this).load(avatarUrl)
                                .resize(100, 100).transform(new CircleTransform()).into(iv_head);
                    } catch (Exception e) {
                    }

                }
            }

        } else {
            iv_head.setImageResource(R.mipmap.ic_img_head);
        }

    }

    /**
     * Unregisters the EventBus subscription made in initData.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A posted UpDataListEvent of type 17 closes this screen through super.finish, without the
     * clear request.
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        if (upDataListEvent.getType() == 17) {
            super.finish();
        }
    }
}
