/*
 * Runs the settlement screen for one order. It reads the order, member and an optional part-paid
 * amount from the launching Intent, then asks the server for the payable fee, the member's cards
 * and the coupons usable with the chosen card. The resulting OrdersBean goes to PayBeginManager,
 * which runs the payment and reports back through OnPayFinish. Card and coupon choices live both
 * in fields (mCardId, mCouponId) and on the server's copy of the order, so a card change runs
 * clear coupons, reload coupon list, recompute fee, in that order. Manual fee changes go through
 * upOrderRealFee, and leaving the screen through finish first asks the server to drop the order's
 * card and coupons.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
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
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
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
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.ConsequentDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.gallerel.xiyijiang.widget.dialog.VerificationCodeDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tells the shared response handlers what to do once a result arrives. INIT_COUNT_ORDER stores
     * the starting fee and then loads cards. AUTO_COUNT_ORDER shows the recomputed fee, hands it
     * to the pay manager and enables the pay button. COUPON_COUNT_ORDER only reloads the coupon
     * list and hides the loading dialog, without recomputing.
     */
    enum DETERMINETYPE {
        INIT_COUNT_ORDER, AUTO_COUNT_ORDER, COUPON_COUNT_ORDER, NO_RECOMMEND_COUNT_ORDER
    }

    private TextView tv_realFee;
    private TextView tv_next_pay;
    private TextView tv_coupon, tv_card;
    private LinearLayout ll_selectCoupon, ll_selectCard, ll_zj, ll_zz, ll_ml, ll_miandan;
    private TextView ll_cz;
    private TextView tv_realFee_show, tv_balance;
    private LinearLayout layout_root_view;
    /**
     * Cards returned by the last getMemberCardsForPay call. The same list instance is given to
     * mCardAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<MCardBean> mMCardBeanList;

    private PopupWindow mMCardPopWindow;
    private PopupWindow mCouponPopWindow;
    /**
     * Index into mMCardBeanList of the selected card, or -1 when none is selected. The card
     * adapter draws the tick by comparing each row's position with this value, and tapping the
     * selected row again sets it back to -1.
     */
    private int mCardPosition = -1;
    private int mCouponPosition = -1;
    private String mCouponName;
    private int mCardType;
    /**
     * mCardId is the member's card instance id (get_id) and is sent as cardId when computing the
     * fee; mCardTypeId is the card definition id (getCardId) and is sent as cardId when listing
     * coupons. mCouponId holds the selected coupon instance ids joined by commas. All of them are
     * null when nothing is selected.
     */
    private String mCouponId, mOrderId, mCardId, mCardTypeId, mCardName;
    private TextView settle_account_tv_card, settle_account_tv_coupon;
    /**
     * Set only when the Intent carries "partFreeMoney". A value above zero makes initData skip the
     * initial fee computation and take the pay data from the passed OrdersBean; it also makes
     * coupon reloads after the card list use COUPON_COUNT_ORDER, so they do not recompute the fee.
     */
    private long partFreeMoney;
    private String mUserId;
    private long orderNo;
    /**
     * Raw coupon list from the server, one entry per coupon instance with its own _id. The popup
     * shows a merged copy; this list is kept so that a chosen count per coupon kind can be turned
     * back into that many instance ids.
     */
    private List<CouponBean> couponList;
    private PayBeginManager payBeginManager;
    /**
     * Read from the "flag" extra. When true, a finished payment posts an UpDataListEvent, returns
     * result 32 and closes; when false it opens BillingOkActivity instead. It is also forwarded to
     * PayBeginManager and CardPayTabActivity.
     */
    private boolean programSource;
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    /**
     * False until the first failed fee computation. The first failure retries once without a
     * dialog and sets this to true; it is never reset, so every later failure shows a dialog.
     */
    private boolean fristShowCardErrorInfo;
    private LinearLayout ll_editrealfee;
    private CommonAdapter<CouponBean> mCouponAdapter;
    /**
     * Coupons shown in the popup, merged so that each coupon kind appears once with its count. The
     * list instance is shared with mCouponAdapter, so it is only cleared and refilled.
     */
    private List<CouponBean> mCouponBeanList;
    /**
     * Coupons currently chosen in the popup, in the order they were last touched. That order
     * decides the order of ids in mCouponId and of names in mCouponName; an entry is removed and
     * re-added whenever its count changes, which moves it to the end.
     */
    private List<CouponBean> mSelectCouponBeanList = new ArrayList<>();
    private CommonAdapter<MCardBean> mCardAdapter;
    /**
     * 折抵金额
     **/
    private String zjMoney = "";
    /**
     * Last percentage entered for the extra discount; the fee is multiplied by it and divided by
     * 100.
     */
    private String zzMoney = "";
    /**
     * initialRealFee is the fee shown in tv_realFee_show, set once from the first computation or
     * from the Intent. realFee is the display string of the last AUTO_COUNT_ORDER computation and
     * is what the reset button restores; manual edits do not change it.
     */
    String initialRealFee = "";
    String realFee;
    /**
     * Reason for a free-of-charge order. It is sent as freeDesc with the next upOrderRealFee
     * request only, and that request clears it whether it succeeds or fails.
     */
    private String mianDianString;
    private ImageView iv_head, iv_memberSign;
    private TextView tv_member_name, tv_member_phone, tv_group_type_one, tv_group_type_two;
    /**
     * Updated only by computations started from addCouponIds, where it becomes true when the
     * server returns a payable fee of 0. While true, the plus and tick handlers refuse to stack
     * more coupons once a no-threshold type-1 coupon is among the selected ones.
     */
    private boolean isZero = false;
    /**
     * Trade number returned by memberPrePay. A non-null value means a card pre-payment is
     * outstanding, so memberCancel has to reverse it on the server before the card and coupons are
     * reset.
     */
    private String tradeNo;
    /**
     * isYearShop comes from the annual-card account check and is passed on to HandleCardActivity.
     * useYearCard is set by checkUseYearCard when the chosen card carries special coupon benefits;
     * the next clearandShowCouponLoaction that finds coupons opens the coupon popup once and
     * resets it.
     */
    private boolean isYearShop = false;
    private boolean useYearCard = false;

    @Override
    public void initUI() {
        setToolBarTitle("结算");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        settle_account_tv_card = (TextView) findViewById(R.id.settle_account_tv_card);
        settle_account_tv_coupon = (TextView) findViewById(R.id.settle_account_tv_coupon);
        tv_realFee_show = (TextView) findViewById(R.id.tv_realFee_show);
        tv_realFee = (TextView) findViewById(R.id.tv_realFee);
        ll_selectCard = (LinearLayout) findViewById(R.id.ll_selectCard);
        ll_selectCard.setOnClickListener(this);

        ll_selectCoupon = (LinearLayout) findViewById(R.id.ll_selectCoupon);
        ll_selectCoupon.setOnClickListener(this);
        ll_zj = (LinearLayout) findViewById(R.id.ll_zj);
        ll_zj.setOnClickListener(this);
        ll_zz = (LinearLayout) findViewById(R.id.ll_zz);
        ll_zz.setOnClickListener(this);
        ll_ml = (LinearLayout) findViewById(R.id.ll_ml);
        ll_ml.setOnClickListener(this);

        ll_miandan = (LinearLayout) findViewById(R.id.ll_miandan);
        ll_miandan.setOnClickListener(this);

        ll_cz = (TextView) findViewById(R.id.ll_cz);
        ll_cz.setOnClickListener(this);
        tv_next_pay = (TextView) findViewById(R.id.tv_next_pay);
        tv_next_pay.setOnClickListener(this);

        ll_editrealfee = (LinearLayout) findViewById(R.id.ll_editrealfee);

        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_memberSign = (ImageView) findViewById(R.id.iv_memberSign);

        ll_editrealfee = (LinearLayout) findViewById(R.id.ll_editrealfee);

        tv_member_name = (TextView) findViewById(R.id.tv_member_name);
        tv_member_phone = (TextView) findViewById(R.id.tv_member_phone);

        tv_group_type_one = (TextView) findViewById(R.id.tv_group_type_one);
        tv_group_type_two = (TextView) findViewById(R.id.tv_group_type_two);

        ll_editrealfee.setOnClickListener(this);


        settle_account_tv_card.setOnClickListener(this);
        settle_account_tv_coupon.setOnClickListener(this);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        layout_root_view = (LinearLayout) findViewById(R.id.layout_root_view);
        mMCardBeanList = new ArrayList<>();
        mCouponBeanList = new ArrayList<>();

    }

    @Override
    public void initData() {
        // Registered so that onEvent can close the screen on an UpDataListEvent of type 17;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mOrderId = getIntent().getStringExtra("orderId");
        mUserId = getIntent().getStringExtra("userId");
        orderNo = getIntent().getLongExtra("orderNo", 0);
        programSource = getIntent().getBooleanExtra("flag", false);
        // Must be non-null: the log call below and initPayManager both dereference it. getUserInfo
        // reads the same extra again at the end of this method to fill the header.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        // Resuming a part-paid order: the initial fee comes from the Intent rather than the
        // server, and the remaining amount is shown as the payable fee.
        if (getIntent().hasExtra("partFreeMoney")) {
            partFreeMoney = getIntent().getLongExtra("partFreeMoney", 0);
            initialRealFee = getIntent().getStringExtra("initialRealFee");
            tv_realFee_show.setText(initialRealFee + "");
            try {
                tv_realFee.setText(AmountUtils.changeF2Y(partFreeMoney));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkLogger.i("memberBeanmemberBean--", memberBean.toString());
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        mMoreRequestDialogUtil.setHint("数据加载中...");
        // Popups and the pay manager must exist before any network reply arrives, because the
        // reply handlers show the coupon popup and call payBeginManager.setPayData.
        initCardSelectPopupWindow();
        initCunponPopupWindow();
        initPayManager();
        // Normal start runs as a chain of callbacks: computeOrderRealFee(INIT) stores the fee and
        // calls getMemberCardsForPay, which picks a default card and calls
        // getCouponListForPay(AUTO, true); that clears the order's coupons, reloads the list and
        // finally calls computeOrderRealFee(AUTO), which enables the pay button.
        if (partFreeMoney <= 0) {
            //下单计算金额
            computeOrderRealFee(DETERMINETYPE.INIT_COUNT_ORDER, false);
        } else {
            // The card request is asynchronous, so the setPayData call below still sees mCardId
            // and mCouponId as they were before it returns; the pay button is enabled at once with
            // the amounts from the passed OrdersBean.
            getMemberCardsForPay();
            OrdersBean ordersBean = (OrdersBean) getIntent().getSerializableExtra("ordersBean");
            // Arguments after the coupon id are the total real fee, the part not covered by the
            // card (real fee minus card fee) and the card part. For example realFee 5000 with
            // cardRealPayFee 3000 gives 5000, 2000 and 3000.
            payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
            tv_next_pay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            tv_next_pay.setEnabled(true);
        }
        getUserInfo();
    }

    /**
     * 支付流程控制
     */
    private void initPayManager() {
        //支付流程控制
        payBeginManager = new PayBeginManager(this, memberBean.getPwdInfo(), mUserId, mOrderId, new PayBeginManager.OnPayFinish() {
            //支付完成
            @Override
            public void FinishSuccess() {
                Toast.makeText(PaySelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                if (programSource) {
                    OkLogger.i("-支付成功--》洗后结算");
                    EventBus.getDefault().post(new UpDataListEvent(0));
                    // Result 32 is the code the launching screen and this class's onActivityResult
                    // treat as a finished payment. Calling super.finish bypasses this class's
                    // finish(), so no request to clear the card and coupons is sent for a paid
                    // order.
                    setResult(32);
                    PaySelectActivity.super.finish();
                } else {
                    Intent intent = new Intent(PaySelectActivity.this, BillingOkActivity.class);
                    intent.putExtra("memberBean", memberBean);
                    intent.putExtra("orderId", mOrderId);
                    intent.putExtra("mCardName", mCardName == null ? "" : mCardName);
                    intent.putExtra("mCardId", mCardId == null ? "" : mCardId);
                    // The member's userId must be present: get$oid is called on it directly, and
                    // only a null oid is mapped to an empty string.
                    intent.putExtra("mUserId", memberBean.getUserId().get$oid() != null ? memberBean.getUserId().get$oid() : "");
                    startActivity(intent);
                    PaySelectActivity.super.finish();
                }
            }

            @Override
            public void FinishError() {
                // The pay button stays disabled until memberCancel finishes; its reply handlers,
                // or the fee computation it starts, enable it again.
                Toast.makeText(PaySelectActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                tv_next_pay.setEnabled(false);
                memberCancel();
            }

            //单纯的会员卡，未填写密码次卡预支付
            @Override
            public void FinishMemberPrePay() {
                //单纯的会员卡未填写密码次卡预支付
                memberPrePay();
            }

            @Override
            public void FinishYeaCardeMemberPay() {
                if (programSource) {
                    OkLogger.i("-支付成功--》洗后结算");
                    EventBus.getDefault().post(new UpDataListEvent(0));
                    setResult(32);
                    PaySelectActivity.super.finish();
                } else {
                    Intent intent = new Intent(PaySelectActivity.this, BillingOkActivity.class);
                    intent.putExtra("memberBean", memberBean);
                    intent.putExtra("orderId", mOrderId);
                    intent.putExtra("mCardName", mCardName == null ? "" : mCardName);
                    intent.putExtra("mCardId", mCardId == null ? "" : mCardId);
                    intent.putExtra("mUserId", memberBean.getUserId().get$oid() != null ? memberBean.getUserId().get$oid() : "");
                    startActivity(intent);
                    PaySelectActivity.super.finish();
                }
            }

            //支付其他
            @Override
            public void FinishCardPay() {
                Intent intent = new Intent(PaySelectActivity.this, CardPayTabActivity.class);
                if (programSource) {
                    intent.putExtra("jump", 1);
                }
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
        //跨店铺判断
        IdBean merchantId = memberBean.getMerchantId();
        if (merchantId != null) {

            String mi = (String) SPUtils.get(this, "merchantId", "");
            if (!mi.equals(merchantId.get$oid())) {
                OkLogger.i("不是同一个店铺不显示挂账");
                payBeginManager.setMyMerchantId(true);
            }
            payBeginManager.setOriginalMid(merchantId.get$oid());
        }
    }

    /**
     * With an outstanding tradeNo, asks the server to cancel that card trade and only resets and
     * recomputes once the cancel succeeds. If the cancel fails, tradeNo is kept, so a later call
     * tries again. Without a tradeNo the reset and recompute happen at once.
     */
    public void memberCancel() {
        if (tradeNo != null) {
            OkLogger.i("--->撤销会员卡交易");
            PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_memberCancel)
                    .tag(this)
                    .params("orderId", mOrderId);
            request.params("tradeNo", tradeNo);

            request.execute(new DialogCallback<LzyResponse<Void>>(this, "操作中...") {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {
                    // Cleared first so a later memberCancel does not try to cancel the same trade
                    // twice.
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
                    if (httpErrorException.getCode() == 503) {
                        ToastUtils.showLong("网络连接不稳定，请重试。");
                        return;
                    }
                    Toast.makeText(PaySelectActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            clearandShowCardLoaction();
            clearandShowCouponLoaction();
            computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch either opens a dialog or sends one request; every fee change goes through
        // the server, and tv_realFee is only updated from its reply.
        switch (view.getId()) {
            //支付
            case R.id.tv_next_pay:
                if (isFastClick()) {
                    return;
                }
                // With no card and no coupon chosen while the member does hold some, the clerk
                // must confirm giving them up before paying. With nothing available, or with a
                // choice made, payment starts straight away.
                if (TextUtils.isEmpty(mCouponId) && TextUtils.isEmpty(mCardId)) {
                    if (mCouponBeanList.size() > 0 || mMCardBeanList.size() > 0) {
                        hintSelectCardOrCoupon();
                    } else {
                        payBeginManager.pay(true);
                    }
                } else {
                    payBeginManager.pay(true);
                }
                break;
            case R.id.ll_editrealfee:
                editRealFee();
                break;
            case R.id.ll_selectCoupon:
                if (mCouponBeanList.size() > 0) {
                    showPopupWindow(mCouponPopWindow);
                }
                break;
            case R.id.ll_selectCard:
                if (mMCardBeanList.size() > 0) {
                    showPopupWindow(mMCardPopWindow);
                }
                break;
            case R.id.ll_zj:

                // Subtracts an amount from the shown fee. The shown text may hold grouping commas,
                // which are removed so BigDecimal can parse it: "1,250.00" minus "50" gives
                // 1200.00, which changeY2FLong turns into the long sent to the server. The dialog
                // must return a plain decimal number, since new BigDecimal does not accept
                // anything else.
                DialogUtils.showPaySelecDialog(this, "再减金额", true, tv_realFee.getText().toString().trim(), new DialogUtils.MyEditTextDialogInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void determine(Dialog dialog, String m) {
                        dialog.dismiss();
                        zjMoney = m;
                        BigDecimal bigDecimal = new BigDecimal(zjMoney.toString().trim());
                        BigDecimal realFee = new BigDecimal(tv_realFee.getText().toString().trim().replace(",", ""));
                        BigDecimal realFees = realFee.subtract(bigDecimal);
                        upOrderRealFee(AmountUtils.changeY2FLong(realFees + ""));
                    }
                });

                break;
            case R.id.ll_zz:
                // Applies an extra discount in percent: 120.00 with input 85 gives 120.00 × 85 /
                // 100 = 102.00. Division by 100 always terminates, so divide without a scale or
                // rounding mode cannot throw here.
                DialogUtils.showPaySelecDialog(this, "再折折扣", false, "", new DialogUtils.MyEditTextDialogInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void determine(Dialog dialog, String m) {
                        dialog.dismiss();
                        zzMoney = m;
                        //两数相乘除以100
                        BigDecimal bigDecimal = new BigDecimal(zzMoney.toString().trim());

                        BigDecimal realFee = new BigDecimal(tv_realFee.getText().toString().trim().replace(",", ""));
                        BigDecimal realFees = realFee.multiply(bigDecimal);
                        BigDecimal realScale = realFees.divide(new BigDecimal(100));
                        upOrderRealFee(AmountUtils.changeY2FLong(realScale + ""));
                    }
                });
                break;
            case R.id.ll_ml:

                // Rounds the fee down. With a decimal part the cents are dropped: "123.45" becomes
                // 123. A whole number is cut to a multiple of ten: "128" becomes 120, while "120"
                // sends nothing. Fees below 1 and one-character texts such as "5" are left as they
                // are. A text like "123.00" still posts 123 even though the value is unchanged.
                String realFeeText = tv_realFee.getText().toString().trim().replace(",", "");
                Double doubleRl = Double.parseDouble(realFeeText);
                String[] reals = realFeeText.split("\\.");
                int reLength = reals.length;
                if (doubleRl < 1 && reLength > 0) {
                    return;
                }
                if (realFeeText.length() == 1) {
                    return;
                }
                if (reals.length > 1) {
                    upOrderRealFee(AmountUtils.changeY2FLong(reals[0] + ""));
                } else {
                    int wholeFee = Integer.parseInt(realFeeText);
                    int remainder = wholeFee % 10;
                    wholeFee = wholeFee - remainder;
                    if (remainder != 0) {
                        upOrderRealFee(AmountUtils.changeY2FLong(wholeFee + ""));
                    }
                }


                break;
            case R.id.ll_miandan:
                // Makes the order free: after a reason is chosen, the fee is set to 0 and the
                // reason goes out as freeDesc with that request.
                showMianDanDialog(this, new DialogUtils.MyEditTextDialogInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void determine(Dialog dialog, String m) {
                        dialog.dismiss();
                        mianDianString = m;
                        upOrderRealFee(0);
                    }
                });

                break;
            case R.id.ll_cz:
                // Restores the last computed fee. It does nothing before the first AUTO
                // computation, when realFee is null, or when the shown text already equals it; the
                // comparison is between strings.
                String currentText = tv_realFee.getText().toString().trim();
                if (realFee != null) {
                    if (!realFee.equals(currentText)) {
                        upOrderRealFee(AmountUtils.changeY2FLong(realFee + ""));
                    }
                }
                break;
            // The card recommendation first checks whether this store keeps annual-card accounts,
            // and only then opens the card screen.
            case R.id.settle_account_tv_card:
                getAnnualCardAccount();
                break;
            case R.id.settle_account_tv_coupon:
                //推荐优惠券
                recommendCoupon();
                break;
        }
    }

    /**
     * Choice in the free-of-charge dialog: -1 none, 0 and 1 the two preset labels, 2 a free-text
     * reason. It is reset to -1 each time the dialog opens.
     */
    int selectPosition = -1;

    /**
     * Shows a three-option dialog in which only one option is ticked at a time. Confirm needs a
     * choice, and for the third option a non-empty text; the preset options pass a fixed label
     * instead of the text.
     */
    public void showMianDanDialog(Activity mContext, final DialogUtils.MyEditTextDialogInterface myEditTextDialogInterface) {

        selectPosition = -1;
        View view = mContext.getLayoutInflater().inflate(R.layout.dialog_miandan_item_icon, null);
        final Dialog dialog = new Dialog(mContext, R.style.order_dialog);
        dialog.setContentView(view);
        dialog.show();

        EditText tv_miandian = (EditText) view.findViewById(R.id.tv_miandian);
        ImageView radioDouyin = (ImageView) view.findViewById(R.id.radio_douyin);
        ImageView radioMeituan = (ImageView) view.findViewById(R.id.radio_meituan);
        ImageView radioOther = (ImageView) view.findViewById(R.id.radio_other);

        // Each handler sets its own index and redraws all three icons so exactly one shows as
        // selected.
        radioDouyin.setOnClickListener((v) -> {
            selectPosition = 0;
            radioDouyin.setImageResource(R.mipmap.shop_select_sure);
            radioMeituan.setImageResource(R.mipmap.member_no_select);
            radioOther.setImageResource(R.mipmap.member_no_select);
        });
        view.findViewById(R.id.radio_meituan).setOnClickListener((v) -> {
            selectPosition = 1;
            radioDouyin.setImageResource(R.mipmap.member_no_select);
            radioMeituan.setImageResource(R.mipmap.shop_select_sure);
            radioOther.setImageResource(R.mipmap.member_no_select);
        });
        view.findViewById(R.id.radio_other).setOnClickListener((v) -> {
            selectPosition = 2;
            radioDouyin.setImageResource(R.mipmap.member_no_select);
            radioMeituan.setImageResource(R.mipmap.member_no_select);
            radioOther.setImageResource(R.mipmap.shop_select_sure);
        });
        view.findViewById(R.id.cancel_but).setOnClickListener((v) -> {
            myEditTextDialogInterface.cancel(dialog);
        });
        view.findViewById(R.id.dialog_but).setOnClickListener((v) -> {
            // Validation keeps the dialog open on a missing choice or empty text; the callback is
            // responsible for dismissing it.
            if (selectPosition == -1) {
                ToastUtils.showShort("请先选择免单方式");
            } else if (selectPosition == 2) {
                if (tv_miandian.getText().length() == 0) {
                    ToastUtils.showShort("请输入免单说明");
                } else {
                    myEditTextDialogInterface.determine(dialog, tv_miandian.getText().toString());
                }
            } else {
                String string = selectPosition == 0 ? "抖音" : "美团";
                myEditTextDialogInterface.determine(dialog, string);
            }

        });
    }

    /**
     * Confirming only starts the payment; the card and coupon fields stay empty.
     */
    private void hintSelectCardOrCoupon() {
        NotifyDialog.BuildDialog(PaySelectActivity.this, R.style.MyDialogStyle)
                .setTitle("提示")
                .setContent1("顾客有卡/券，是否放弃使用？")
                .setLeftTextOrOnClick("取消", null)
                .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                    @Override
                    public void onConfirmClick() {
                        payBeginManager.pay(true);
                    }
                })
                .show();
    }

    /**
     * 推荐优惠券
     */
    private void recommendCoupon() {
        String phoneCoupon = memberBean.getPhone();
        if (phoneCoupon == null || phoneCoupon.length() <= 0 || !RegexUtils.isMobile(phoneCoupon)) {
            final VerificationCodeDialog dialogCounpon = new VerificationCodeDialog(this, R.style.myDialogTheme, memberBean.getUserId().get$oid(), memberBean.getMerchantId().get$oid());
            dialogCounpon.show();
            dialogCounpon.setOnPassClickListener(new VerificationCodeDialog.OnPassClickListener() {
                @Override
                public void pass(String phone) {
                    memberBean.setPhone(phone);
                    //登录跳转 - 单一店铺查看优惠券
                    Intent couponIntent = new Intent(PaySelectActivity.this, HandleCouponActivity.class);
                    couponIntent.putExtra("memberBean", memberBean);
                    startActivityForResult(couponIntent, 16);
                }
            });
        } else {
            //登录跳转 - 单一店铺查看优惠券
            Intent couponIntent = new Intent(PaySelectActivity.this, HandleCouponActivity.class);
            couponIntent.putExtra("memberBean", memberBean);
            startActivityForResult(couponIntent, 16);
        }
    }

    /**
     * 获取年卡账号
     */
    public void getAnnualCardAccount() {
        String merchantId = (String) SPUtils.get(PaySelectActivity.this, "merchantId", "");
        String pMid = (String) SPUtils.get(PaySelectActivity.this, "pMid", "");
        JSONObject body = new JSONObject();
        try {
            body.put("pMid", pMid);
            body.put("merchantId", merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<LzyResponse<Boolean>> request = OkGo.<LzyResponse<Boolean>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/annualCardAccount/normal")
                .upJson(body)
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<Boolean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Boolean>> response) {
                isYearShop = response.body().data;
                recommendCard();
            }

            @Override
            public void onError(Response<LzyResponse<Boolean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(PaySelectActivity.this, "数据获取失败", httpErrorException);
            }
        });
    }

    /**
     * 推荐会员卡
     */
    private void recommendCard() {
        String phone = memberBean.getPhone();
        if (phone == null || phone.length() <= 0 || !RegexUtils.isMobile(phone)) {
            final VerificationCodeDialog dialogCard = new VerificationCodeDialog(PaySelectActivity.this, R.style.myDialogTheme, memberBean.getUserId().get$oid(), memberBean.getMerchantId().get$oid());
            dialogCard.show();
            dialogCard.setOnPassClickListener(new VerificationCodeDialog.OnPassClickListener() {
                @Override
                public void pass(String phone) {
                    memberBean.setPhone(phone);
                    //登录跳转 - 单一店铺推荐会员卡
                    Intent cardIntent = new Intent(PaySelectActivity.this, HandleCardActivity.class);
                    cardIntent.putExtra("memberBean", memberBean);
                    cardIntent.putExtra("isYearShop", isYearShop);
                    startActivityForResult(cardIntent, 15);
                }
            });
        } else {
            //登录跳转 - 单一店铺推荐会员卡
            Intent cardIntent = new Intent(PaySelectActivity.this, HandleCardActivity.class);
            cardIntent.putExtra("memberBean", memberBean);
            cardIntent.putExtra("isYearShop", isYearShop);
            startActivityForResult(cardIntent, 15);
        }
    }

    // 获取会员卡列表
    private void getMemberCardsForPay() {
        OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getMemberCardsForPay)
                .tag(this)
                .params("userId", mUserId)
                .params("orderId", mOrderId)
                .execute(new DialogCallback<LzyResponse<MCardBeanList>>(PaySelectActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                        List<MCardBean> cards = response.body().getData().getCards();
                        //遍历集合如果包含匠心品牌修改品牌
                        for (MCardBean mCardBean : cards) {
                            // The prefix is added to every type-5 card name on each reload; the
                            // objects come fresh from each response, so it is not added twice.
                            if (mCardBean.getCardType() == 5) {
                                mCardBean.setCardName("匠心洗护卡•" + mCardBean.getCardName());
                            }
                        }
                        mMCardBeanList.clear();
                        mMCardBeanList.addAll(cards);
                        if (mMCardBeanList != null && mMCardBeanList.size() > 0) {
                            for (int i = 0; i < mMCardBeanList.size(); i++) {
                                MCardBean mCardBean = mMCardBeanList.get(i);
                                // Picks the first usable card: type 6 always counts, type 4 needs
                                // remaining uses, and any other type needs a positive balance. For
                                // [type 1 with balance 0, type 4 with 3 uses] the second card,
                                // index 1, is chosen.
                                if ((mCardBean.getCardType() == 6) || ((mCardBean.getCardType() != 4) && mCardBean.getBalance() > 0) || ((mCardBean.getCardType() == 4) && (mCardBean.getRemainCount() > 0))) {
                                    mCardPosition = i;
                                    mCardId = mCardBean.get_id().get$oid();
                                    mCardTypeId = mCardBean.getCardId().get$oid();
                                    mCardName = mCardBean.getCardName();
                                    mCardType = mCardBean.getCardType();
                                    tv_card.setText(mCardName);
                                    //判断保洗和年卡时 装载卡数据
                                    checkUseYearCard(mCardBean);
                                    break;
                                }
                            }
                            if (mCardPosition == -1) {
                                clearandShowCardLoaction();
                            }
                            // A normal order recomputes the fee after the coupons reload; a
                            // part-paid order only reloads coupons and keeps the amounts it was
                            // given.
                            if (partFreeMoney <= 0) {
                                //默认选中可用卡后加载优惠券
                                getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                            } else {
                                getCouponListForPay(DETERMINETYPE.COUPON_COUNT_ORDER, true);
                            }
                        } else {
                            clearandShowCardLoaction();
                            if (partFreeMoney <= 0) {
                                //默认选中可用卡后加载优惠券
                                getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                            } else {
                                getCouponListForPay(DETERMINETYPE.COUPON_COUNT_ORDER, true);
                            }
                            mMoreRequestDialogUtil.dismiss();
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<MCardBeanList>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            // On 503 the screen closes through this class's finish, which first
                            // clears the order's card and coupons. Other errors show a dialog, and
                            // its button also closes the screen.
                            finish();
                            return;
                        }
                        DialogUtils.showMessageDialog(PaySelectActivity.this, R.mipmap.img_error, "会员卡信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                });

    }

    /**
     * 装载卡数据
     */
    private void checkUseYearCard(MCardBean mCardBean) {
        //如果是年卡和保洗弹出优惠券让店员选择双重折扣
        List<MCardBean.VipCardCoupon> vipCardCouponList = mCardBean.getVipCardCoupon();
        if (vipCardCouponList != null && vipCardCouponList.size() > 0) {
            String specialInterest = ToolsUtils.getCardCoupon(vipCardCouponList);
            if (!StringUtils.isEmpty(specialInterest)) {
                useYearCard = true;
            }
        }
    }

    // 优惠券列表
    //nextClearCoupon为true时先清除优惠券
    private void getCouponListForPay(final DETERMINETYPE type, boolean nextClearCoupon) {
        if (nextClearCoupon) {
            clearCoupon(type);
            return;
        }
        PostRequest<LzyResponse<CouponsListBean>> couponListForPayRequest = OkGo.<LzyResponse<CouponsListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getCouponListForPay");
        couponListForPayRequest
                .tag(this)
                .params("userId", mUserId)
                .params("orderId", mOrderId);
        // Card fields are sent only while a card is chosen, so the server lists coupons for that
        // card; without one it lists coupons usable without a card.
        if (mCardId != null) {
            couponListForPayRequest.params("cardId", mCardTypeId);
            couponListForPayRequest.params("cardType", mCardType);
            couponListForPayRequest.params("memberCardId", mCardId);
        }

        OkLogger.i("getCouponListForPay请求参数" + couponListForPayRequest.getParams().toString());
        couponListForPayRequest
                .execute(new DialogCallback<LzyResponse<CouponsListBean>>(PaySelectActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CouponsListBean>> response) {
                        couponList = response.body().getData().getCouponList();

                        // The selection is cleared together with the list, so coupons chosen for
                        // the previous card cannot carry over.
                        mCouponBeanList.clear(); // 去重前
                        mSelectCouponBeanList.clear();
                        List<CouponBean> tempCouponList = new ArrayList<>();  //去重后
                        Map<String, Integer> map = new HashMap<>();
                        // Merges instances of the same coupon into one row with a count.
                        // tempCouponList.contains depends on CouponBean.equals while map is keyed
                        // by couponId, so both must treat the same instances as equal. For raw
                        // [A1, A2, B1] the result is rows [A count 2, B count 1] and map {A: 0, B:
                        // 1}.
                        for (CouponBean cb : couponList) {
                            if (tempCouponList.contains(cb)) {
                                Integer integer = map.get(cb.getCouponId().get$oid());
                                CouponBean couponBean = tempCouponList.get(integer);
                                couponBean.setCount(couponBean.getCount() + 1);
                                // Types 1 and 2 start with a selected count of 0 and all other
                                // types with 1. The entry still is not checked or in
                                // mSelectCouponBeanList until the clerk taps it.
                                if ((cb.getType() != 1) && (cb.getType() != 2)) {
                                    couponBean.setSelectCount(1);
                                } else {
                                    couponBean.setSelectCount(0);
                                }

                            } else {
                                map.put(cb.getCouponId().get$oid(), tempCouponList.size());
                                cb.setCount(1);
                                if ((cb.getType() != 1) && (cb.getType() != 2)) {
                                    cb.setSelectCount(1);
                                } else {
                                    cb.setSelectCount(0);
                                }
                                tempCouponList.add(cb);
                            }
                        }
                        mCouponBeanList.addAll(tempCouponList);

                        // Also resets mCouponId to match the emptied selection, and opens the
                        // popup if useYearCard is set.
                        clearandShowCouponLoaction();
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
                        // On failure both card and coupon are dropped. For non-503 errors the
                        // dialog's button recomputes the fee without them, which enables the pay
                        // button again.
                        mMoreRequestDialogUtil.dismiss();
                        clearandShowCardLoaction();
                        clearandShowCouponLoaction();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            return;
                        }
                        DialogUtils.showMessageDialog(PaySelectActivity.this, R.mipmap.img_error, "已悉知", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                            }
                        });
                    }
                });
    }

    /**
     * Builds the coupon popup once. The BitmapDrawable background together with
     * setOutsideTouchable is what lets a touch outside the popup dismiss it.
     */
    private void initCunponPopupWindow() {

        View contentView = LayoutInflater.from(this).inflate(

                R.layout.coupon_popwindow, null);

        mCouponPopWindow = new PopupWindow(contentView,

                WindowManager.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams.WRAP_CONTENT, true);

        mCouponPopWindow.setContentView(contentView);

        // 设置弹框的背景颜色

        mCouponPopWindow.setBackgroundDrawable(new BitmapDrawable());

        mCouponPopWindow.setOutsideTouchable(true);


        ImageView popwindow_iv_back = (ImageView) contentView.findViewById(R.id.popwindow_iv_back);

        ListView popwindow_conpon_lv = (ListView) contentView.findViewById(R.id.popwindow_lv);

        final TextView tv_sure = (TextView) contentView.findViewById(R.id.tv_sure);
        tv_sure.setVisibility(View.VISIBLE);
        // Turns the chosen counts into instance ids: for each selected coupon it takes the first
        // selectCount instances with the same couponId from couponList. For selection [A ×2, B ×1]
        // and couponList [A1, B1, A2, A3] the ids are "A1,A2,B1" and the name text is "Ax2,Bx1".
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                            if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) { //最后一次添加
                                stringBufferId.append(couponList.get(j).get_id().get$oid());
                            } else {
                                stringBufferId.append(couponList.get(j).get_id().get$oid() + ",");
                            }
                            num++;
                        }
                    }
                }
                closePopDismiss(mCouponPopWindow);
                // Must come before the assignments below: clearandShowCouponLoaction sets
                // mCouponId and mCouponName to null, so calling it afterwards would wipe the
                // selection just built.
                clearandShowCouponLoaction();
                mCouponId = stringBufferId.toString();
                mCouponName = stringBufferName.toString();
                tv_coupon.setText(mCouponName);
                // Disabled until the recomputed fee arrives; computeOrderRealFee enables it on
                // both success and error.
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
        mCouponAdapter = new CommonAdapter<CouponBean>(PaySelectActivity.this, mCouponBeanList, R.layout.popwindow_coupon_member_detail_item) {

            @Override
            public void convertPosition(ViewHolder helper, final CouponBean item, final int position) {

                // Rebinds every row from its CouponBean; all selection state lives in the beans
                // and in mSelectCouponBeanList, not in the row views.
                int count = item.getCount();

                helper.setText(R.id.pop_item_tv_count, "x " + count);
                helper.setText(R.id.pop_item_tv_name, item.getName());
                final ImageView iv_select = (ImageView) helper.getView(R.id.pop_item_iv_ok);
                helper.setText(R.id.pop_item_tv_number, item.getSelectCount() + "");

                // The && binds tighter than ||, so the count stepper shows for type 2, or for type
                // 1 with a startUseFee of 0; every other coupon can only be ticked.
                if ((mCouponBeanList.get(position).getType() == 2) || (mCouponBeanList.get(position).getType() == 1) && (mCouponBeanList.get(position).getStartUseFee() == 0)) {
                    helper.setVisibility(R.id.ll, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll, View.GONE);
                }
                /***
                 * +
                 */
                helper.setOnClickListener(R.id.pop_item_iv_jia, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //是否有现金券
                        boolean haseXianJinQuan = false;
                        int selectCount = mCouponBeanList.get(position).getSelectCount();
                        if (selectCount < mCouponBeanList.get(position).getCount()) {
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {  //是否有选中免单券
                                if ((mSelectCouponBeanList.get(i).getType() == 1 && mSelectCouponBeanList.get(i).getStartUseFee() == 0)) {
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
                            // Removing before adding keeps one entry per coupon in the selection
                            // and moves it to the end of the order.
                            if (mSelectCouponBeanList.contains(mCouponBeanList.get(position))) {
                                mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                            }
                            mSelectCouponBeanList.add(mCouponBeanList.get(position));
                            helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                            if ((mCouponBeanList.get(position).getType() == 1) && (mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {
                                addCouponIds();
                            }

                        }
                        mCouponAdapter.notifyDataSetChanged();
                    }
                });
                /****
                 * -
                 */
                helper.setOnClickListener(R.id.pop_item_iv_jian, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //是否有现金券
                        boolean haseXianJinQuan = false;
                        int selectCount = mCouponBeanList.get(position).getSelectCount();
                        if (selectCount > 0) {
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {  //是否有选中免单券
                                if ((mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0)) {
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
                            if ((mCouponBeanList.get(position).getType() == 1) && (mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {
                                addCouponIds();
                            }

                        }
                        mCouponAdapter.notifyDataSetChanged();
                    }
                });
                // Toggles the coupon. Unticking resets its count to 0. Ticking into an empty
                // selection sets the count to 1. Ticking alongside others is only allowed when the
                // first selected coupon and this one are each type 2 or a no-threshold type 1;
                // otherwise a toast explains the rule and nothing changes.
                helper.setOnClickListener(R.id.pop_item_iv_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCouponBeanList.get(position).isCheck()) {
                            mCouponBeanList.get(position).setCheck(false);
                            mCouponBeanList.get(position).setSelectCount(0);
                            //更新优惠券数量
                            boolean haseXianJinQuan = false;
                            for (int i = 0; i < mSelectCouponBeanList.size(); i++) {  //是否有选中免单券
                                if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                    haseXianJinQuan = true;
                                    break;
                                }
                            }
                            mSelectCouponBeanList.remove(mCouponBeanList.get(position));
                            helper.setText(R.id.pop_item_tv_number, mCouponBeanList.get(position).getSelectCount() + "");
                            if (mCouponBeanList.get(position).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0 || haseXianJinQuan) {
                                addCouponIds();
                            }
                        } else {
                            if (mSelectCouponBeanList.size() == 0) {
                                mCouponBeanList.get(position).setSelectCount(1);
                                mSelectCouponBeanList.add(mCouponBeanList.get(position));

                                mCouponBeanList.get(position).setCheck(true);
                                //更新优惠券数量
                                boolean haseXianJinQuan = false;
                                for (int i = 0; i < mSelectCouponBeanList.size(); i++) {  //是否有选中免单券
                                    if (mSelectCouponBeanList.get(i).getType() == 1 && mCouponBeanList.get(position).getStartUseFee() == 0) {
                                        haseXianJinQuan = true;
                                        break;
                                    }
                                }
                                if (haseXianJinQuan) {
                                    addCouponIds();
                                }
                            } else {
                                // Only the first selected coupon is checked, because this rule
                                // lets stacked selections contain nothing but stackable coupons.
                                if (mSelectCouponBeanList.get(0).getType() == 1 && (mSelectCouponBeanList.get(0).getStartUseFee() == 0) || (mSelectCouponBeanList.get(0).getType() == 2)) {
                                    if (mCouponBeanList.get(position).getType() == 2 || (mCouponBeanList.get(position).getType() == 1) && (mCouponBeanList.get(position).getStartUseFee() == 0)) {
                                        //是否有现金券
                                        boolean haseXianJinQuan = false;
                                        for (int i = 0; i < mSelectCouponBeanList.size(); i++) {  //是否有选中免单券
                                            if (mSelectCouponBeanList.get(i).getType() == 1 && (mCouponBeanList.get(position).getStartUseFee() == 0)) {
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
                                        if (mCouponBeanList.get(position).getType() == 1 && (mCouponBeanList.get(position).getStartUseFee() == 0) || haseXianJinQuan) {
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

                // The tick image follows isCheck, which every handler above keeps in step with
                // membership in mSelectCouponBeanList.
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
     * + -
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
                    if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) { //最后一次添加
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
     * Builds the card popup once; rows read mCardPosition to show which card is selected.
     */
    private void initCardSelectPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.payment_popwindow,

                null);

        mMCardPopWindow = new PopupWindow(contentView,

                WindowManager.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams.WRAP_CONTENT, true);

        mMCardPopWindow.setContentView(contentView);

        // 设置弹框的背景颜色


        mMCardPopWindow.setBackgroundDrawable(new BitmapDrawable());

        mMCardPopWindow.setOutsideTouchable(true);

        final ImageView popwindow_iv_back = (ImageView) contentView.findViewById(R.id.popwindow_iv_back);

        ListView popwindow_card_lv = (ListView) contentView.findViewById(R.id.popwindow_lv);
        popwindow_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopDismiss(mMCardPopWindow);
            }
        });
        mCardAdapter = new CommonAdapter<MCardBean>(PaySelectActivity.this, mMCardBeanList, R.layout.popwindow_member_detail_item) {

            @Override
            public void convertPosition(ViewHolder helper, final MCardBean item, final int position) {
                helper.setText(R.id.pop_item_tv_name, item.getCardName());
                // Type-4 cards show remaining uses; all others show their balance converted with
                // changeF2Y.
                if (item.getCardType() == 4) {
                    helper.setText(R.id.pop_item_tv_balance, "次数: " + item.getRemainCount());
                } else {
                    try {
                        helper.setText(R.id.pop_item_tv_balance, "余额: " + AmountUtils.changeF2Y(item.getBalance()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ImageView iv_select = (ImageView) helper.getView(R.id.pop_item_iv_ok);
                TextView tv_rechage = (TextView) helper.getView(R.id.pop_item_tv_ok);
                TextView pop_item_tv_countent = (TextView) helper.getView(R.id.pop_item_tv_countent);

                if (mCardPosition == position) {
                    iv_select.setImageResource(R.mipmap.member_select);
                } else {
                    iv_select.setImageResource(R.mipmap.member_no_select);
                }
                // An empty card (no balance, or no uses for type 4) gets an invisible tick unless
                // it is type 6. onItemClick only acts on rows whose tick is visible, so this also
                // blocks selecting such cards.
                if (((item.getCardType() != 4) && (item.getBalance() == 0)) || ((item.getCardType() == 4) && (item.getRemainCount() == 0))) {
                    if (item.getCardType() != 6) {  //非装载的卡不能点击
                        iv_select.setVisibility(View.INVISIBLE);
                    } else {
                        iv_select.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_select.setVisibility(View.VISIBLE);
                }


                //匠心洗护卡
                if (item.getCardType() == 5) {
                    tv_rechage.setVisibility(View.INVISIBLE);
                    pop_item_tv_countent.setVisibility(View.INVISIBLE);
                } else {
                    if (item.getCardType() == 6) {  //装载
                        tv_rechage.setVisibility(View.INVISIBLE);
                        List<MCardBean.VipCardCoupon> vipCardCouponList = item.getVipCardCoupon();
                        if (vipCardCouponList != null && vipCardCouponList.size() > 0) {
                            String specialInterest = ToolsUtils.getCardCoupon(vipCardCouponList);
                            if (!StringUtils.isEmpty(specialInterest)) {
                                helper.setVisibility(R.id.pop_item_tv_Special, View.VISIBLE);
                                helper.setText(R.id.pop_item_tv_Special, specialInterest);
                            }
                        }
                    } else {
                        tv_rechage.setVisibility(View.VISIBLE);
                    }
                    pop_item_tv_countent.setVisibility(View.VISIBLE);
                }

                // Loads the card's service details from the server by its instance id.
                pop_item_tv_countent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCardAvailableService(item.get_id().get$oid());
                    }
                });

                tv_rechage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Annual cards open YearMCardActivity without waiting for a result. Other
                        // cards open MemberRechargeActivity with request code 20, and a successful
                        // recharge reloads the card list.
                        if (item.getCardType() == MCardBean.card_type_year) {

                            Intent intent = new Intent(PaySelectActivity.this, YearMCardActivity.class);

                            intent.putExtra("userId", mUserId);
                            intent.putExtra("originalMid", memberBean.getMerchantId().get$oid());
                            intent.putExtra("cardId", item.get_id().get$oid());
                            startActivity(intent);
                        } else { //其他卡充值
                            Intent intent2 = new Intent(PaySelectActivity.this, MemberRechargeActivity.class);
                            intent2.putExtra("userId", mUserId);
                            intent2.putExtra("originalMid", memberBean.getMerchantId().get$oid());
                            intent2.putExtra("mCardId", item.get_id().get$oid());
                            intent2.putExtra("type", 1);
                            startActivityForResult(intent2, 20);
                        }
                    }
                });

            }
        };
        popwindow_card_lv.setAdapter(mCardAdapter);
        popwindow_card_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageView iv_select = (ImageView) view.findViewById(R.id.pop_item_iv_ok);

                // Tick visibility doubles as the selectable flag set in convertPosition.
                if (iv_select.getVisibility() == View.VISIBLE) {
                    // Tapping the selected card deselects it; tapping another selects it and
                    // copies its ids, name and type into the fields.
                    if (mCardPosition == position) {
                        //clear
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
                        //判断保洗和年卡时 装载卡数据
                        checkUseYearCard(mMCardBeanList.get(position));
                    }
                    // 刷新数据
                    mMoreRequestDialogUtil.show();
                    getCouponListForPay(DETERMINETYPE.AUTO_COUNT_ORDER, true);
                }
            }
        });
    }

    /**
     * Null-safe, so it can be called before a popup has been built.
     */
    private void closePopDismiss(PopupWindow p) {

        if (p != null) {
            p.dismiss();
        }
    }

    /***
     * 优惠券相关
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
                    if (i == mSelectCouponBeanList.size() - 1 && num == selectCount - 1) { //最后一次添加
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

    // 计算订单实付金额
    //isMoney为true时记录实付金额是否为0
    private synchronized void computeOrderRealFee(final DETERMINETYPE type, final boolean isMoney) {
        OkLogger.i("---计算金额：---》");
        PostRequest<LzyResponse<OrdersBean>> request = OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_order_computeOrderRealFee)
                .tag(this)
                .params("orderId", mOrderId);
        if (!TextUtils.isEmpty(mCardId)) {
            request.params("cardId", mCardId);
        }
        if (!TextUtils.isEmpty(mCouponId)) {
            request.params("couponIds", mCouponId);
        }
        request.execute(new DialogCallback<LzyResponse<OrdersBean>>(PaySelectActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                OrdersBean ordersBean = response.body().getData();
                // The initial computation only records the starting fee and continues the start-up
                // chain by loading cards; it does not touch the pay manager.
                if (type == DETERMINETYPE.INIT_COUNT_ORDER) {
                    try {
                        initialRealFee = AmountUtils.changeF2Y(ordersBean.getRealFee());
                        tv_realFee_show.setText("" + initialRealFee);
                        tv_realFee.setText(initialRealFee);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getMemberCardsForPay();
                } else if (type == DETERMINETYPE.AUTO_COUNT_ORDER) {
                    try {
                        realFee = AmountUtils.changeF2Y(ordersBean.getRealFee());
                        // Only computations started from addCouponIds update isZero; the others
                        // leave it as it was.
                        if (isMoney) {
                            if (ordersBean.getRealFee() == 0) {
                                isZero = true;
                            } else {
                                isZero = false;
                            }
                        }
                        tv_realFee.setText((realFee));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The pay manager always gets the latest server amounts, and the pay button is
                    // enabled only after this, so payment cannot start on a stale fee.
                    payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                    tv_next_pay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tv_next_pay.setEnabled(true);
                    mMoreRequestDialogUtil.dismiss();
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                tv_next_pay.setEnabled(true);
                // Card and coupon are dropped before any retry, so the retry computes a plain fee
                // without them.
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                mMoreRequestDialogUtil.dismiss();
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Codes -3 and -2: the first failure retries silently, later ones show the server
                // message with a button that retries. For other codes, 503 only shows a toast, the
                // first failure retries silently, and later ones offer to restart from
                // ReceiveClothesActivity.
                if ((httpErrorException.getCode() == -3) || (httpErrorException.getCode() == -2)) {

                    if (fristShowCardErrorInfo) {
                        DialogUtils.showMessageDialog(PaySelectActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "已知悉", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                mMoreRequestDialogUtil.show();
                                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                            }
                        });
                    } else {  //第一次不显示。
                        fristShowCardErrorInfo = true;
                        mMoreRequestDialogUtil.show();
                        computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                    }
                } else {
                    if (httpErrorException.getCode() == 503) {
                        ToastUtils.showLong("网络连接不稳定，请重试。");
                        return;
                    }
                    if (fristShowCardErrorInfo) {
                        DialogUtils.showMessageDialog(PaySelectActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "重新开单", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog) {
                                // CLEAR_TOP brings an existing ReceiveClothesActivity back to the
                                // top, finishing the screens above it. The member's ids, name,
                                // phone and WeChat nickname are passed with an empty orderId.
                                Intent intent = new Intent(PaySelectActivity.this, ReceiveClothesActivity.class);
                                // 使用FLAG_ACTIVITY_CLEAR_TOP后,被创建的Activity会先在task栈去找这个Activity对象,如果存在,
                                // 就会把在这个Activity之上的所有activity都finish掉,然后这个Activity会重建在
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    intent.putExtra("orderId", "");
                                    intent.putExtra("userId", memberBean.getUserId().get$oid());
                                    intent.putExtra("name", memberBean.getName());
                                    intent.putExtra("phone", memberBean.getPhone());
                                    intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                                    WxInfoBean wxInfo = memberBean.getWxInfo();
                                    if (wxInfo != null) {
                                        intent.putExtra("wxname", wxInfo.getNickName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                                // Goes through this class's finish, so the order's card and
                                // coupons are cleared on the server before the screen closes.
                                PaySelectActivity.this.finish();
                                dialog.dismiss();
                            }
                        });
                    } else {  //第一次不处理，重新计算。
                        fristShowCardErrorInfo = true;
                        mMoreRequestDialogUtil.show();
                        computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                    }
                }
            }
        });
    }

    /**
     * Guards against a second pre-payment request while one is still pending; reset in onFinish.
     */
    private boolean isPrePay = false;

    //会员卡预支付，防止重复请求
    private synchronized void memberPrePay() {
        if (isPrePay) {
            return;
        }
        isPrePay = true;
        PostRequest<LzyResponse<MemberPrePayBean>> request = OkGo.<LzyResponse<MemberPrePayBean>>post(Urls.URL_newpay_memberPrePay)
                .tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + mUserId + mOrderId))
                .params("userId", mUserId)
                .params("orderId", mOrderId);
        request.execute(new DialogCallback<LzyResponse<MemberPrePayBean>>(PaySelectActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberPrePayBean>> response) {
                MemberPrePayBean memberPrePayBean = response.body().getData();
                tradeNo = memberPrePayBean.getTradeNo();
                OrdersBean ordersBean = payBeginManager.getOrdersBean();
                // Type-4 cards go ahead when the deducted uses cover the uses needed; a type-4
                // card with too few uses is reversed via memberCancel. Other cards are reversed
                // when the card fee needed is larger than the amount deducted, and otherwise use
                // the deducted amount: needed 3000 with 3000 deducted proceeds, while 2500
                // deducted cancels.
                if ((ordersBean.getCardType() == 4) && (ordersBean.getCardSubCount() <= memberPrePayBean.getDeductTimes())) {
                    payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                } else if ((ordersBean.getCardType() == 4) || (ordersBean.getCardRealPayFee() > memberPrePayBean.getDeductFee())) {
                    Toast.makeText(PaySelectActivity.this, "该卡次数不足，请重新选卡", Toast.LENGTH_SHORT).show();
                    memberCancel();
                    return;
                } else {
                    ordersBean.setCardRealPayFee(memberPrePayBean.getDeductFee());
                    payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                }
                // pay(false) continues the payment with the updated pay data.
                payBeginManager.pay(false);
            }

            @Override
            public void onError(Response<LzyResponse<MemberPrePayBean>> response) {
                clearandShowCardLoaction();
                clearandShowCouponLoaction();
                mMoreRequestDialogUtil.dismiss();
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    return;
                }
                // Card and coupon were already dropped above, so the clerk has to choose them
                // again after reading the message.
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
     * Error dialog whose two buttons both only dismiss it.
     */
    private void showDialogUtils(String message) {
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, message, "", "已知悉", new DialogUtils.MyDialogInterface() {
            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Drops the chosen card. mCardType is left as it was; getCouponListForPay sends it only
     * together with a card id. The label shows "无" when the member has no cards and stays blank
     * when cards exist but none is chosen.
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
     * Drops the chosen coupons but not the merged list or mSelectCouponBeanList.
     */
    public void clearandShowCouponLoaction() {
        mCouponPosition = -1;
        mCouponName = null;
        mCouponId = null;
        if (mCouponBeanList.size() == 0) {
            tv_coupon.setText("无");
        } else {
            tv_coupon.setText("");
            //装载卡时使用
            if (useYearCard) {
                showPopupWindow(mCouponPopWindow);
                useYearCard = false;
            }
        }
    }

    /**
     * 处理点击会员卡剩余条数
     */
    public void loadCardAvailableService(String cardId) {
        OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById)
                .tag(this)
                .params("userId", mUserId)
                .params("cardId", cardId)
                .execute(new DialogCallback<LzyResponse<MCCardBean>>(PaySelectActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                        MCardBean card = response.body().data.getCard();
                        switch (card.getCardType()) {
                            case 1:
                            case 4:
                                //服务项目
                                List<AvailableService> cardServices = card.getAvailableService();
                                if ((cardServices != null) && (cardServices.size() > 0)) {
                                    List<DiscountBean> discountList = new ArrayList<>();
                                    DiscountBean discountBean = new DiscountBean();
                                    discountBean.setDiscount(card.getDiscount());
                                    discountBean.setAvailableService(cardServices);
                                    discountList.add(discountBean);
                                    ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(PaySelectActivity.this, R.style.myDialogTheme, discountList);
                                    serviceDetailDialog.show();
                                }
                                break;
                            case 2:
                            case 3:
                                List<DiscountBean> cardDiscounts = card.getDiscountList();
                                if (cardDiscounts != null && cardDiscounts.size() > 0) {
                                    //合并后服务项目
                                    List<AvailableService> mergeService = new ArrayList<>();
                                    for (DiscountBean discount : cardDiscounts) {
                                        List<AvailableService> services = discount.getAvailableService();
                                        if (mergeService.size() == 0) {
                                            mergeService.addAll(services);
                                        } else {
                                            mergeService.addAll(mergeService.size() - 1, services);
                                        }
                                    }
                                    ServiceDetailDialog serviceDetailDialog1 = new ServiceDetailDialog(PaySelectActivity.this, R.style.myDialogTheme, card.getDiscountList());
                                    serviceDetailDialog1.show();
                                }
                                break;
                            case 6:
                                List<DiscountBean> discountBeanList = card.getDiscountList();
                                ServiceDetailDialog serviceDetailDialog2 = new ServiceDetailDialog(PaySelectActivity.this, R.style.myDialogTheme, discountBeanList);
                                serviceDetailDialog2.show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<MCCardBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(PaySelectActivity.this, "会员卡详情获取失败", httpErrorException);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_select;
    }

    /**
     * Shows the popup at the bottom of the root view, dims the whole window to 40% opacity and
     * restores full opacity when the popup is dismissed.
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        int height = tv_next_pay.getMeasuredHeight();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int[] location = new int[2];
        tv_next_pay.getLocationOnScreen(location);
        // The offset depends on whether a navigation bar is present; with one, it is worked out
        // from the screen height and the pay button's position on screen.
        if (!checkDeviceHasNavigationBar()) {
            popupWindow.showAtLocation(layout_root_view, Gravity.BOTTOM, 0, height);
        } else {
            OkLogger.i("---》虚拟键盘");
            popupWindow.showAtLocation(layout_root_view, Gravity.BOTTOM, 0, (screenHeight + height - location[1]));
        }
        popupWindow.showAtLocation(layout_root_view, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Starts from the framework's config_showNavigationBar value, then lets the qemu.hw.mainkeys
     * system property, read through reflection, override it: "1" means no bar and "0" means a bar.
     * Any other value, or any reflection failure, keeps the resource value.
     */
    public boolean checkDeviceHasNavigationBar() {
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
     * 修改实付计算
     */
    private void editRealFee() {
        // Opens an edit dialog filled with the shown fee; the entered amount is converted with
        // changeY2FLong and posted as the new fee, and the keyboard is forced open.
        String price = tv_realFee.getText().toString();
        ConsequentDialog dialog = new ConsequentDialog(this, R.style.myDialogTheme, "修改金额", price);
        dialog.show();
        dialog.setOnClickListener(new ConsequentDialog.OnClickListener() {
            @Override
            public void backData(String price) {
                mMoreRequestDialogUtil.show();
                upOrderRealFee(AmountUtils.changeY2FLong(price));
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sets the order's fee on the server to the given long value. The sign is the MD5 of a fixed
     * prefix followed by orderId and fee, so both must match the values sent. freeDesc is added
     * only when a free-of-charge reason is waiting.
     */
    private void upOrderRealFee(final long fee) {
        PostRequest<LzyResponse<OrdersBean>> postRequest = OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_getModifyOrderRealFee)
                .tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + mOrderId + fee))
                .params("orderId", mOrderId)
                .params("fee", fee);
        if (!TextUtils.isEmpty(mianDianString)) {
            postRequest
                    .params("freeDesc", mianDianString);
        }
        postRequest.execute(new DialogCallback<LzyResponse<OrdersBean>>(PaySelectActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                // Cleared on both outcomes so the reason travels with one request only.
                mianDianString = "";
                OrdersBean ordersBean = response.body().getData();
                try {
                    // A local variable: the realFee field, used by the reset button, keeps the
                    // last computed value.
                    String realFee = AmountUtils.changeF2Y(ordersBean.getRealFee());
                    tv_realFee.setText((realFee));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The pay manager gets the edited amounts; the pay button's state is not changed
                // here.
                payBeginManager.setPayData(mCardId, mCardType, ordersBean, mCouponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                mMoreRequestDialogUtil.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                mianDianString = "";
                mMoreRequestDialogUtil.dismiss();
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(PaySelectActivity.this, "更新实付金额信息失败", httpErrorException);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results 31 and 32 from a child screen mean the order is done: both post a refresh event,
        // pass the same result code on and close through super.finish, without clearing card and
        // coupons. Event type 17 also reaches other subscribed screens, which close themselves in
        // onEvent.
        if (resultCode == 31) {
            EventBus.getDefault().post(new UpDataListEvent(0));
            setResult(31);
            super.finish();
            return;
        } else if (resultCode == 32) {
            EventBus.getDefault().post(new UpDataListEvent(17));
            setResult(32);
            super.finish();
            return;
        }
        // 11 shows the manager's recharge hint, 30 is treated as a successful payment, 20 and 15
        // reload the cards (and then coupons and fee), and 16 reloads only the coupons with
        // COUPON_COUNT_ORDER, so no fee recomputation follows.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    payBeginManager.recharHint();
                }
                break;
            case 30:
                if (resultCode == RESULT_OK) {
                    payBeginManager.getOnPayFinish().FinishSuccess();
                }
                break;

            case 20:
                //充值请求
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getMemberCardsForPay();
                }
                break;
            case 15://会员卡请求
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getMemberCardsForPay();
                }
                break;
            case 16://优惠券请求
                if (resultCode == RESULT_OK) {
                    mMoreRequestDialogUtil.show();
                    closePopDismiss(mCouponPopWindow);
                    closePopDismiss(mMCardPopWindow);
                    getCouponListForPay(DETERMINETYPE.COUPON_COUNT_ORDER, true);

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 清除优惠券
     */
    private void clearCoupon(final DETERMINETYPE type) {
        OkLogger.i("--->清除券clearCoupon参数type=" + type);
        OkGo.<LzyResponse<Void>>post(Urls.URL_order_clearCoupon)
                .tag(this)
                .params("orderId", mOrderId)
                .execute(new JsonCallback<LzyResponse<Void>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        getCouponListForPay(type, false);

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        clearandShowCardLoaction();
                        clearandShowCouponLoaction();
                        final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            return;
                        }
                        // The dialog's button recomputes the fee without card or coupon, so the
                        // pay button becomes usable again.
                        DialogUtils.showMessageDialog(PaySelectActivity.this, R.mipmap.img_error, "清空券失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                computeOrderRealFee(DETERMINETYPE.AUTO_COUNT_ORDER, false);
                            }
                        });
                    }
                });
    }


    @Override
    public void finish() {
        clearCardAndDiscounts();
    }

    private void clearCardAndDiscounts() {
        OkLogger.i("--->清空券和卡");
        PostRequest<LzyResponse<Void>> postRequest = OkGo.<LzyResponse<Void>>post(Urls.URL_getClearCardAndCoupon)
                .tag(this)
                .params("orderId", mOrderId);

        postRequest.execute(new DialogCallback<LzyResponse<Void>>(PaySelectActivity.this, "支付退出中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                //清空选中的卡和优惠券

                PaySelectActivity.super.finish();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                PaySelectActivity.super.finish();
            }
        });
    }

    /**
     * Filled from the "memberBean" extra in initData and again in getUserInfo; most handlers here
     * dereference it without a null check.
     */
    private MemberBean memberBean;

    private void getUserInfo() {
        // Reads the extra again into a new object, so the header shows the member as passed in;
        // later setPhone calls after verification change that object.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        updateUi();
    }

    /**
     * Fills the member header: annual-card badge, customer group icon and label, name, phone,
     * balance and avatar.
     */
    private void updateUi() {
        //判断是否年卡会员
        if (memberBean.getAnnualcard() == 1) {
            iv_memberSign.setVisibility(View.VISIBLE);
        } else {
            iv_memberSign.setVisibility(View.GONE);
        }
        int defaultGroupType = memberBean.getDefaultGroupType();
        String groupType = "非活跃客户";
        String groupName = memberBean.getGroupName();
        int group_type_iamge = R.mipmap.ic_member_fhy;
        // Group type 1 and 2 get their own icon and label; any other value keeps the
        // inactive-customer defaults.
        if (defaultGroupType == 1) {
            group_type_iamge = R.mipmap.icon_member_yjz;
            groupType = "有价值客户";
        } else if (defaultGroupType == 2) {
            group_type_iamge = R.mipmap.icon_member_gjz;
            groupType = "高价值客户";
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
        //用户名
        String mName = "暂无姓名";
        String name = memberBean.getName();
        WxInfoBean wxInfo = memberBean.getWxInfo();
        // A single space counts as no name. Then the WeChat nickname is used, but only for members
        // marked as bound to WeChat; otherwise the default label stays.
        if (!TextUtils.isEmpty(name) && !" ".equals(name)) {
            mName = name;
        } else if (memberBean.getIsBindWx() == 1) {
            if (wxInfo != null && !TextUtils.isEmpty(wxInfo.getNickName())) {
                mName = wxInfo.getNickName();
            }
        }
        tv_member_name.setText(mName);
        //电话
        String phone = memberBean.getPhone();
        if (phone != null && phone.length() > 0) {
            tv_member_phone.setText(phone);
        }

        //余额
        long balance = memberBean.getBalance();
        try {
            // The balance is formatted with changeF2YAndZero; a formatting error leaves the text
            // as it was.
            tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //头像
        if (wxInfo == null && memberBean.getIsBindWx() != 1) {
            iv_head.setImageResource(R.mipmap.ic_img_head);
        } else if (wxInfo != null) {
            String avatarUrl = wxInfo.getAvatarUrl();
            if (avatarUrl != null && (avatarUrl.startsWith("http"))) {
                try {
                    Picasso.with(this)
                            .load(avatarUrl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(iv_head);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initData; without it the bus would keep a reference to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);               //取消
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Type 17 closes this screen through super.finish, so no clear request is sent; other
        // event types are ignored here.
        if (upDataListEvent.getType() == 17) {
            super.finish();
        }
    }
}
