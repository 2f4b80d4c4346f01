/*
 * Shows the details of one super-member yearly card and runs the actions a merchant can take on
 * it. initData reads the intent extras and calls getMemberVipCardById. When that request succeeds
 * it stores the card in mCardBean, renders it through upUi and starts getCardsByMidAndType, which
 * builds the upgrade targets in cardItem and then calls getYearCardFunction to set isYearShop.
 * Click handlers read this shared state to open dialogs or child screens. Give, coupon deduction
 * and any child screen returning RESULT_OK reload the card. A refund closes the screen, and a
 * remark edit changes only the remark text in place.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.CardInfo;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.YearMCCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.YearCardGivePlanListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote.MCardNoteActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.AgainPresentEditDialog;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.dialog.ReturnCardDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.gallerel.xiyijiang.widget.dialog.TimeDeductionDialog;
import com.gallerel.xiyijiang.widget.popwin.OrderDetailPopwin;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 年会员卡
 * */
public class YearMCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays false until getYearCardFunction succeeds. Until then the re-give and change-card
     * buttons show the expiry notice instead of acting.
     */
    private boolean isYearShop;//是否有年会员功能
    /**
     * Raw list of cards from the last getCardsByMidAndType response. It is kept only as the source
     * for cardItem.
     */
    private List<MCardBean> cards;
    /**
     * Change targets with a higher level than the current card. It is null until the first
     * getCardsByMidAndType success and is rebuilt on every reload.
     */
    private List<HandleCardBean> cardItem;
    /**
     * The target picked in initCustomOptionPicker. It is passed on to the change screen.
     */
    private HandleCardBean handleCardBean;
    private String userId;
    private String phone;
    /**
     * Taken from the launching intent and forwarded unchanged to the recharge, renewal and change
     * screens.
     */
    private String originalMid;
    /**
     * Card id from the intent. It is used for the detail request and the transaction-record
     * screen, while the refund uses cardIds instead.
     */
    private String cardId;
    /**
     * Null until the first detail request succeeds. It is replaced on every reload, and most click
     * handlers and callbacks read it without a null check.
     */
    private YearMCCardBean mCardBean;
    /**
     * Read from the intent with a default of false and only passed on to the renewal and change
     * screens.
     */
    private boolean isSelectCustomer;
    private LinearLayout ll_background;//会员卡的背景
    private TextView tv_kk_money;
    private TextView tv_xq_money;
    private TextView tv_scope;
    private TextView tv_bg_money;
    private TextView tv_user_balance;
    private TextView tv_cardname;
    private TextView tv_bshop;
    private TextView tv_ky;
    private TextView tv_tbqy;
    private TextView tv_dq;
    private TextView tv_jcxf;
    private TextView tv_xfzk;
    private TextView tv_residualEquity;
    private TextView tv_notEffectiveNum;
    private TextView tv_desc;
    private TextView tv_jdxf;
    private TextView tv_MonthConsumptionFund;
    private TextView tv_notThawed;
    private TextView tv_createTime;
    private TextView tv_syfw;
    private TextView tv_daoqiTime;
    private TextView tv_channel;
    private TextView tv_availableAmount;
    private TextView tv_availableAmountHint;
    private TextView tv_availableEquity;
    private TextView tv_availableEquityHint;
    private TextView tv_couponPresented;
    private TextView tv_tv_donatedAmount;
    private TextView againPresentBtn;
    private ImageView desc_modify;
    /**
     * Its visibility is set only by getCardCoupon, and only when that method gets a non-empty
     * list.
     */
    private TextView timeDeduction;
    private TimeDeductionDialog timeDeductionDialog;
    /**
     * Each getCardCoupon call with a non-empty list replaces this list. Calls with an empty list
     * leave it as it was. upUi calls getCardCoupon three times, so the deduction dialog gets the
     * groups from the last non-empty call: the unused coupons if there are any, otherwise the
     * in-effect privilege coupons.
     */
    private List<CardInfo> cardInfos;
    private TextView xiaoFeiMoneyDetails;

    @Override
    public int getLayoutId() {
        return R.layout.activity_year_mcard;
    }

    /**
     * Binds the card views and wires the deduction and consumption-detail buttons. The remaining
     * click listeners are set in initData.
     */
    @Override
    public void initUI() {
        setToolBarTitle("超级会员卡详情");
        ll_background = findViewById(R.id.ll_background);
        tv_scope = findViewById(R.id.tv_scope);
        tv_kk_money = findViewById(R.id.tv_kk_money);
        tv_xq_money = findViewById(R.id.tv_xq_money);
        tv_bg_money = findViewById(R.id.tv_bg_money);
        tv_user_balance = findViewById(R.id.tv_user_balance);
        tv_cardname = findViewById(R.id.tv_cardname);
        tv_bshop = findViewById(R.id.tv_bshop);
        tv_ky = findViewById(R.id.tv_ky);
        tv_tbqy = findViewById(R.id.tv_tbqy);
        tv_dq = findViewById(R.id.tv_dq);
        tv_jcxf = findViewById(R.id.tv_jcxf);
        tv_xfzk = findViewById(R.id.tv_xfzk);
        tv_residualEquity = findViewById(R.id.tv_residualEquity);
        tv_notEffectiveNum = findViewById(R.id.tv_notEffectiveNum);
        tv_desc = findViewById(R.id.tv_desc);
        tv_jdxf = findViewById(R.id.tv_jdxf);
        tv_MonthConsumptionFund = findViewById(R.id.tv_MonthConsumptionFund);
        tv_notThawed = findViewById(R.id.tv_notThawed);
        tv_createTime = findViewById(R.id.tv_createTime);
        tv_syfw = findViewById(R.id.tv_syfw);
        tv_daoqiTime = findViewById(R.id.tv_daoqiTime);
        tv_channel = findViewById(R.id.tv_channel);
        tv_availableAmount = findViewById(R.id.tv_availableAmount);
        tv_availableAmountHint = findViewById(R.id.tv_availableAmountHint);
        tv_availableEquity = findViewById(R.id.tv_availableEquity);
        tv_availableEquityHint = findViewById(R.id.tv_availableEquityHint);
        tv_couponPresented = findViewById(R.id.tv_couponPresented);
        tv_tv_donatedAmount = findViewById(R.id.tv_tv_donatedAmount);
        againPresentBtn = findViewById(R.id.againPresentBtn);
        againPresentBtn.setOnClickListener(this);
        timeDeduction = findViewById(R.id.timeDeduction);
        timeDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built at click time, so it shows whatever cardInfos held after the
                // last upUi run. Its submit callback passes the chosen id string straight to
                // verificationCoupon.
                timeDeductionDialog = new TimeDeductionDialog(YearMCardActivity.this, R.style.order_dialog, cardInfos);
                timeDeductionDialog.setOnClickListener(new TimeDeductionDialog.OnClickListener() {
                    @Override
                    public void submitClick(String cardId) {
                        OkLogger.i("年卡扣减券ID==" + cardId);
                        verificationCoupon(cardId);
                    }
                });
                timeDeductionDialog.show();
            }
        });
        xiaoFeiMoneyDetails = findViewById(R.id.xiaoFeiMoneyDetails);
        xiaoFeiMoneyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YearMCardActivity.this, YearCardGivePlanListActivity.class);
                // Relies on mCardBean having been loaded. The cycle list is cast to Serializable
                // so it can travel as an intent extra to the give-plan list screen.
                intent.putExtra("cycleList", (Serializable) mCardBean.getCycleList());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // All extras are read here with no defaults except isSelectCustomer. Missing string extras
        // become null and are sent as such in later requests.
        userId = getIntent().getStringExtra("userId");
        phone = getIntent().getStringExtra("phone");
        originalMid = getIntent().getStringExtra("originalMid");
        cardId = getIntent().getStringExtra("cardId");
        // Separate id used only by deleteYearCard for the refund request.
        cardIds = getIntent().getStringExtra("cardIds");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);

        tv_kk_money.setOnClickListener(this);
        tv_xq_money.setOnClickListener(this);
        tv_bg_money.setOnClickListener(this);
        // desc_modify is looked up here rather than in initUI, together with the other click
        // targets that act on the loaded card.
        desc_modify = findViewById(R.id.desc_modify);
        desc_modify.setOnClickListener(this);
        tv_syfw.setOnClickListener(this);
        // Starts the load chain: card detail, then change targets, then the yearly-card function
        // check.
        getMemberVipCardById();
    }

    /*
     年卡卡详情
     */
    private void getMemberVipCardById() {
        // merchantId falls back to an empty string when nothing is stored in preferences.
        // fetchCardInfo asks the server to include the card data in the reply.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("fetchCardInfo", true);
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        params.put("cardId", cardId);//会员卡Id

        // The map is turned into a JSON body and sent with upJson. tag(this) ties the request to
        // this activity so OkGo can cancel it by tag.
        JSONObject jsonObject = new JSONObject(params);
        PostRequest<LzyResponse<YearMCCardBean>> postRequest = OkGo.<LzyResponse<YearMCCardBean>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/PMCard/app/svip/userInfo")
                .tag(this)
                .upJson(jsonObject);
        postRequest.execute(new DialogCallback<LzyResponse<YearMCCardBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<YearMCCardBean>> response) {
                // Each reload lands here and overwrites mCardBean, so upUi and the change-target
                // list are rebuilt from the fresh data.
                mCardBean = response.body().getData();
                if (mCardBean != null) {
                    // getCardsByMidAndType only queues a request, so upUi fills the views first.
                    // The request's callback later reads mCardBean's level to filter targets.
                    getCardsByMidAndType();
                    upUi();
                } else {
                    // A success reply without data is treated like a failure. The 关闭 button of
                    // this dialog closes the screen.
                    DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                            "年卡详情获取失败", "", "关闭", new DialogUtils.MyDialogInterface() {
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

            @Override
            public void onError(Response<LzyResponse<YearMCCardBean>> response) {
                // Failure details come from HttpExceptionUtils, and e.getInfo() becomes the dialog
                // message. Choosing 关闭 ends the screen, since there is no card to show.
                HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                        "年卡详情获取失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    /*
    跟新UI界面
     */
    private void upUi() {
        // Any exception in a step below ends the remaining view updates. It is only printed, so
        // views set before it keep the new values and later ones keep the old.
        try {
            //充值和续期
            if (mCardBean.isExpired()) {
                tv_kk_money.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_20));
                tv_kk_money.setTextColor(getResources().getColor(R.color.white));
                tv_kk_money.setEnabled(false);
            } else {
                tv_kk_money.setBackground(getResources().getDrawable(R.drawable.shape_button_blue_20));
                tv_kk_money.setTextColor(getResources().getColor(R.color.color_2084D9));
                tv_kk_money.setEnabled(true);
            }
            // This changes only the background. The button stays enabled, and its click in onClick
            // checks isCanRenewal again.
            if (mCardBean.isCanRenewal()) {
                tv_xq_money.setBackground(getResources().getDrawable(R.drawable.shape_button_blues_20));
            } else {
                tv_xq_money.setBackground(getResources().getDrawable(R.drawable.shape_button_d7d7d7_r20));
            }

            //更新界面
            if (mCardBean.getCardLevel() == 1) {
                ll_background.setBackgroundResource(R.mipmap.ic_member_nianka_hj);
                tv_dq.setTextColor(getResources().getColor(R.color.color_643800));
                tv_cardname.setTextColor(getResources().getColor(R.color.color_643800));
                tv_user_balance.setTextColor(getResources().getColor(R.color.color_643800));
                tv_ky.setTextColor(getResources().getColor(R.color.color_643800));
                tv_tbqy.setTextColor(getResources().getColor(R.color.color_643800));
                tv_scope.setTextColor(getResources().getColor(R.color.color_643800));
            } else if (mCardBean.getCardLevel() == 2) {
                ll_background.setBackgroundResource(R.mipmap.ic_member_nianka_bj);
                tv_dq.setTextColor(getResources().getColor(R.color.color_505050));
                tv_cardname.setTextColor(getResources().getColor(R.color.color_505050));
                tv_user_balance.setTextColor(getResources().getColor(R.color.color_505050));
                tv_ky.setTextColor(getResources().getColor(R.color.color_505050));
                tv_tbqy.setTextColor(getResources().getColor(R.color.color_505050));
                tv_scope.setTextColor(getResources().getColor(R.color.color_505050));
            } else {//钻石卡
                ll_background.setBackgroundResource(R.mipmap.ic_member_nianka_zs);
                tv_dq.setTextColor(getResources().getColor(R.color.color_003981));
                tv_cardname.setTextColor(getResources().getColor(R.color.color_003981));
                tv_user_balance.setTextColor(getResources().getColor(R.color.color_003981));
                tv_ky.setTextColor(getResources().getColor(R.color.color_003981));
                tv_tbqy.setTextColor(getResources().getColor(R.color.color_003981));
                tv_scope.setTextColor(getResources().getColor(R.color.color_003981));
            }

            tv_cardname.setText(mCardBean.getCardName());  //超级会员卡名字
            // The end time is shown as the server sends it, with 到期 appended, and again in
            // tv_daoqiTime below.
            tv_dq.setText(mCardBean.getEndTime() + "到期");  //到期时间


            // Amounts on the card are held in fen and converted for display with changeF2Y, so a
            // nowFee of 12345 is shown as 123.45 yuan.
            tv_availableAmount.setText("¥" + AmountUtils.changeF2Y(mCardBean.getNowFee()));
            String str = "，月度消费金余额";
            // Quarterly cards label the cycle balance as quarterly in the hint.
            if (mCardBean.getCycleGiveType() == 0) {
                str = "，季度消费金余额";
            }
            // The hint joins the yearly balance and the cycle balance. For example, a basicFee of
            // 10000 and a cycleGivingBalance of 2500 show as 100 yuan available and a cycle
            // balance of 25 yuan.
            tv_availableAmountHint.setText("年度消费金可用" + AmountUtils.changeF2Y(mCardBean.getBasicFee()) + str + AmountUtils.changeF2Y(mCardBean.getCycleGivingBalance()));


            //适用项目
            StringBuffer stringBuffer = new StringBuffer();
            List<DiscountBean> discountList = mCardBean.getDiscountList();
            if (discountList != null && discountList.size() > 0) {
                for (DiscountBean discountBean : discountList) {
                    List<AvailableService> availableServiceBeen = discountBean.getAvailableService();
                    if (availableServiceBeen != null && availableServiceBeen.size() > 0) {
                        if (discountBean.getDiscount() != 100) {
                            // Within one group, each name except the last gets a 全部、 or 部分、 suffix
                            // from its isAll flag. Names from different groups are joined with no
                            // separator. For example, A (isAll) followed by B gives "A全部、B".
                            for (int i = 0; i < availableServiceBeen.size(); i++) {
                                AvailableService bean = availableServiceBeen.get(i);
                                stringBuffer.append(bean.getName());
                                if (i != availableServiceBeen.size() - 1) {
                                    if (bean.isIsAll()) {
                                        stringBuffer.append("全部、");
                                    } else {
                                        stringBuffer.append("部分、");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                stringBuffer.append("无");
            }
            tv_scope.setText("使用范围：" + stringBuffer);


            //特权券和待生效券
            List<YearMCCardBean.VipCardCoupon> vipCardCoupon = mCardBean.getVipCardCoupon();
            int takeEffectNum = 0;//已生效券张数
            int notEffective = 0;//未生效券张数

            List<YearMCCardBean.VipCardCoupon> useVipCardCoupon = new ArrayList<>();//未使用项目
            List<YearMCCardBean.VipCardCoupon> notUseVipCardCoupon = new ArrayList<>();//未使用券

            if (vipCardCoupon != null && vipCardCoupon.size() > 0) {
                for (int i = 0; i < vipCardCoupon.size(); i++) {
                    YearMCCardBean.VipCardCoupon mVipCardCoupon = vipCardCoupon.get(i);
                    int status = mVipCardCoupon.getStatus();//0:未使用
                    // startTime and endTime are boxed Longs compared with primitives. A null value
                    // throws on unboxing, and the catch in upUi then ends the update.
                    Long startTime = mVipCardCoupon.getStartTime();
                    Long endTime = mVipCardCoupon.getEndTime();
                    boolean isVipCardCoupon = mVipCardCoupon.isVipCardCoupon();//是否是特权券
                    int vipCardCouponType = mVipCardCoupon.getVipCardCouponType(); //卡券归属

                    // This counts privilege coupons whose start has passed, whatever their status
                    // or end time, so used and expired ones are included in 已生效.
                    if (startTime <= System.currentTimeMillis() && mVipCardCoupon.isVipCardCoupon() && vipCardCouponType == 0) {
                        takeEffectNum++;
                    }
                    // Every unused coupon is collected here, privilege or not and started or not.
                    // This list feeds the remaining-equity text and, being the last getCardCoupon
                    // call, the deduction dialog.
                    if (status == 0 && vipCardCouponType == 0) {
                        notUseVipCardCoupon.add(mVipCardCoupon);
                    }
                    // For example, an unused privilege coupon starting one hour from now adds to
                    // notEffective and notUseVipCardCoupon but not to takeEffectNum or
                    // useVipCardCoupon.
                    if (status == 0 && startTime > System.currentTimeMillis() && mVipCardCoupon.isVipCardCoupon() && vipCardCouponType == 0) {//未使用, 开始时间 大于当前时间, 并且是特权券
                        notEffective++;
                    }
                    // A coupon counts as usable only if it is unused, has started, has not ended
                    // and is a privilege coupon. The end bound is strict, so a coupon whose end
                    // time equals the current moment is left out.
                    if (status == 0 && startTime <= System.currentTimeMillis() && endTime > System.currentTimeMillis() && isVipCardCoupon && vipCardCouponType == 0) {//未使用, 开始时间 小于等于当前时间, 并且是特权券 结束时间 大于当前时间
                        useVipCardCoupon.add(mVipCardCoupon);
                    }
                }
            }

            // Index 2 of getCycleGold() is the amount still waiting to thaw, as the labels here
            // and in tv_notThawed below show. An array shorter than 3 leaves the thaw amount out
            // of this text.
            if (mCardBean.getCycleGold().length >= 3) {
                tv_ky.setText("可用消费金：" + AmountUtils.changeF2Y(mCardBean.getNowFee()) + "   待解冻消费金：" + AmountUtils.changeF2Y(mCardBean.getCycleGold()[2]));
            } else {
                tv_ky.setText("可用消费金：" + AmountUtils.changeF2Y(mCardBean.getNowFee()));
            }
            // The same usable list is rendered twice: with 、 separators on the card face and with
            // line breaks in the detail area.
            tv_tbqy.setText("可用特别权益：" + getCardCoupon(useVipCardCoupon, false));
            tv_availableEquity.setText(getCardCoupon(useVipCardCoupon));
            // A null coupon list is let through by the null check before the coupon loop above and
            // counts here as none issued.
            tv_availableEquityHint.setText("总计发放" + (vipCardCoupon == null ? 0 : vipCardCoupon.size()) + "张，已生效" + takeEffectNum + "张");


            //已赠送券 已赠送金额
            List<YearMCCardBean.VipCardCoupon> vipCardCoupons = mCardBean.getAlreadyGiveCoupon();
            StringBuffer strVipCardCoupon = new StringBuffer();
            // Each given coupon shows as name x count on its own line, with no line break after
            // the last one.
            if (vipCardCoupons != null && vipCardCoupons.size() > 0) {
                for (int i = 0; i < vipCardCoupons.size(); i++) {
                    String strSpace = "";
                    if (i != vipCardCoupons.size() - 1) {
                        strSpace = "\n";
                    }
                    strVipCardCoupon.append(vipCardCoupons.get(i).getName() + "x" + vipCardCoupons.get(i).getCount() + strSpace);
                }
                tv_couponPresented.setText(strVipCardCoupon);
            } else {
                tv_couponPresented.setText("无");
            }
            // The given amount is shown in yuan even when it is zero, with no 无 fallback like the
            // coupon list has.
            tv_tv_donatedAmount.setText("¥" + AmountUtils.changeF2Y(mCardBean.getAlreadyGiveFee()));
            tv_jcxf.setText(AmountUtils.changeF2Y(mCardBean.getBasicFee()) + "元"); //年度消费金

            // The discount arrives in tenths of the 折 scale. 85 gives 8.5 and shows as 8.5折, while
            // 100 gives 10.0 and any negative value falls to 无折扣.
            double discount = mCardBean.getDiscount() / 10.0d;//消费折扣

            if (discount >= 0d && discount < 10d) {
                tv_xfzk.setText(discount + "折");
                tv_user_balance.setText("享" + discount + "折");
            } else {
                tv_xfzk.setText("无折扣");
                tv_user_balance.setText("无折扣");
            }

            // cycleGiveType 0 selects the quarterly label and every other value the monthly one,
            // matching the hint built above.
            if (mCardBean.getCycleGiveType() == 0) {
                tv_MonthConsumptionFund.setText("季度消费金余额");
            } else {
                tv_MonthConsumptionFund.setText("月度消费金余额");
            }
            if (mCardBean.getCycleGold().length >= 3) {
                // The cycle balance shown is the pending-thaw amount plus cycleGivingBalance,
                // added in fen before conversion. For example, 3000 and 2000 give 50 yuan with 30
                // yuan pending. With fewer than three entries both views keep their previous text.
                tv_jdxf.setText(AmountUtils.changeF2Y(mCardBean.getCycleGold()[2] + mCardBean.getCycleGivingBalance()) + "元");//消费基金
                tv_notThawed.setText("（" + AmountUtils.changeF2Y(mCardBean.getCycleGold()[2]) + "元待解冻）");//待解冻
            }

            // The newline form is used here, and this call decides the final cardInfos and
            // timeDeduction visibility when the unused list is not empty.
            tv_residualEquity.setText(getCardCoupon(notUseVipCardCoupon));
            tv_notEffectiveNum.setText("（" + notEffective + "张待生效）");

            // The remark is shown as sent. It is changed in place by upgradeMemberCard without a
            // reload.
            tv_desc.setText(mCardBean.getCarDesc());
            tv_createTime.setText(mCardBean.getCreateCardTime());// 创建时间
            tv_daoqiTime.setText(mCardBean.getEndTime());// 到期时间

            tv_bshop.setText(mCardBean.getCreateMerchantName());// 所属商家

            // Only path values 1 to 4 have a label. Any other value leaves tv_channel with its
            // previous text.
            if (mCardBean.getGetPath() == 1) {
                tv_channel.setText("小程序");
            } else if (mCardBean.getGetPath() == 2) {
                tv_channel.setText("APP");
            } else if (mCardBean.getGetPath() == 3) {
                tv_channel.setText("活动领取");
            } else if (mCardBean.getGetPath() == 4) {
                tv_channel.setText("导入领取");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     获取卡券
     */
    private StringBuffer getCardCoupon(List<YearMCCardBean.VipCardCoupon> vipCardCoupon, boolean isLineFeed) {
        StringBuffer strCardCoupon = new StringBuffer();

        // An empty or null list returns early and leaves both cardInfos and timeDeduction as the
        // previous call left them.
        if (vipCardCoupon == null || vipCardCoupon.size() == 0) {
            strCardCoupon.append("无");
            return strCardCoupon;
        }

        // A fresh list replaces cardInfos, so the deduction dialog only ever sees this call's
        // groups.
        cardInfos = new ArrayList<>();

        /*
        按 name 去重合并，同名卡券累加数量并收集其 id
         */
        for (int i = 0; i < vipCardCoupon.size(); i++) {
            boolean isExist = false;
            String name = vipCardCoupon.get(i).getName();
            String vipCardCouponId = vipCardCoupon.get(i).get_id();
            // Names in cardInfos are unique, so at most one entry matches. The loop still checks
            // every entry and does not stop after a match.
            for (int j = 0; j < cardInfos.size(); j++) {
                CardInfo cardInfo = cardInfos.get(j);
                String name2 = cardInfo.getName();
                if (name2.equals(name)) {
                    isExist = true;
                    int num = cardInfo.getNum();
                    cardInfo.setNum(++num);
                    List<String> vipCardCouponIdList = cardInfo.getVipCardCouponIdList();
                    vipCardCouponIdList.add(vipCardCouponId);
                    // The id list is the same object fetched above. Setting it back keeps the
                    // entry consistent even if the getter returns a fresh list.
                    cardInfo.setVipCardCouponIdList(vipCardCouponIdList);
                }
            }
            if (!isExist) {
                List<String> vipCardCouponIdList = new ArrayList<>();
                vipCardCouponIdList.add(vipCardCouponId);
                cardInfos.add(new CardInfo(name, 1, vipCardCouponIdList));
            }
        }

        // The separator is added between entries only, never after the last. isLineFeed picks a
        // line break or 、.
        for (int i = 0; i < cardInfos.size(); i++) {
            String split = "";
            if (i != cardInfos.size() - 1) {
                if (isLineFeed) {
                    split = "\n";
                } else {
                    split = "、";
                }
            }
            strCardCoupon.append(cardInfos.get(i).getName() + "x" + cardInfos.get(i).getNum() + split);
        }

        // After a non-empty input at least one "name x count" entry has been appended, so this
        // path shows the deduction button and the 无 branch is not reached.
        if (strCardCoupon.length() == 0) {
            strCardCoupon.append("无");
            timeDeduction.setVisibility(View.GONE);
        } else {
            timeDeduction.setVisibility(View.VISIBLE);
        }

        return strCardCoupon;
    }

    /**
     * Defaults to line-break separators. It shares cardInfos and the timeDeduction visibility side
     * effects with the two-argument form.
     */
    private StringBuffer getCardCoupon(List<YearMCCardBean.VipCardCoupon> vipCardCoupon) {
        return getCardCoupon(vipCardCoupon, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.desc_modify:
                // The remark comes from the dialog's second input field. Cancel has no handler
                // beyond closing the dialog.
                EditTextDialog.BuildDialog(this, R.style.MyDialogStyle)
                        .setTitle("修改会员卡备注")
                        .setTwoEdit_hint("请输入会员卡备注")
                        .setLeftTextOrOnClick("取消", null)
                        .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                            @Override
                            public void onConfirmClick(EditTextDialog.DataInfo info) {
                                upgradeMemberCard(info.getEditInfo2());
                            }
                        })
                        .show();
                break;
            case R.id.againPresentBtn: //重新赠送
                // isYearShop is false both when the function is off and before getYearCardFunction
                // has answered, so an early click also shows the expiry notice.
                if (isYearShop) {
                    AgainPresentEditDialog againPresentEditDialog = new AgainPresentEditDialog(this);
                    againPresentEditDialog.setOnClickListener(new AgainPresentEditDialog.OnClickListener() {
                        @Override
                        public void submit(String money, String presentMoney) {
                            // Both amounts arrive as yuan strings from the dialog. svipRecharge
                            // converts them to fen before sending.
                            svipRecharge(money, presentMoney);
                        }
                    });
                    againPresentEditDialog.show();
                } else {
                    DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                            "温馨提示", "年卡功能已到期，请到商户后台续费后恢复功能使用", "关闭", new DialogUtils.MyDialogInterface() {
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
                break;
            case R.id.tv_syfw://使用范围
                // This is the only click that checks mCardBean for null. It passes the discount
                // groups to the scope dialog.
                if (mCardBean != null) {
                    ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(YearMCardActivity.this, R.style.myDialogTheme, mCardBean.getDiscountList());
                    serviceDetailDialog.show();
                }
                break;
            case R.id.tv_bg_money:
                // The permission check comes first, so a user without the right never sees the
                // function-expired or top-level dialogs.
                if (!ToolsUtils.getPermissions(this, "app_deduction_member_card_discount_rate")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isYearShop) {
                    // With no higher-level targets the 最高级别 dialog is shown. Its 关闭 button also
                    // closes this screen.
                    if (cardItem.size() == 0) {
                        DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                                "", "当前超级会员年卡已是最高级别", "关闭", new DialogUtils.MyDialogInterface() {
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
                    } else {
                        initCustomOptionPicker();
                    }
                } else {
                    DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                            "温馨提示", "年卡功能已到期，请到商户后台续费后恢复功能使用", "关闭", new DialogUtils.MyDialogInterface() {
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
                break;
            case R.id.tv_kk_money://充值
                // Recharge is gated by its own permission key, separate from the change-card key.
                // The button itself is disabled for expired cards in upUi.
                if (!ToolsUtils.getPermissions(this, "app_deduction_member_card_fee")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, YearAutoChargeActivity.class);

                intent.putExtra("originalMid", originalMid);
                intent.putExtra("userId", userId);
                intent.putExtra("MCardBean", mCardBean);
                // All three child screens share YEARMCARDACTIVITY_CODE, so any of them returning
                // RESULT_OK triggers the same reload in onActivityResult.
                startActivityForResult(intent, YEARMCARDACTIVITY_CODE);

                break;
            case R.id.tv_xq_money://续期
                // The gray style from upUi does not block the click. This check decides, and a
                // card that cannot be renewed gets a dialog whose 关闭 closes the screen.
                if (mCardBean.isCanRenewal()) {
                    Intent intent1 = new Intent(this, YearMemberRechargeActivity.class);
                    intent1.putExtra("userId", userId);
                    // The renewal screen gets both the card template id and this card's own id,
                    // plus the merchant that issued the card.
                    intent1.putExtra("mCardId", mCardBean.getPMCardId());
                    intent1.putExtra("mCardId_Id", mCardBean.getSvipCardId());
                    intent1.putExtra("isSelectCustomer", isSelectCustomer);
                    intent1.putExtra("originalMid", originalMid);
                    intent1.putExtra("cardMerchantId", mCardBean.getMerchantId());
                    startActivityForResult(intent1, YEARMCARDACTIVITY_CODE);
                } else {
                    DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                            "该超级会员年卡已停止发行！", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                break;
            default:
                break;
        }
    }


    /*
     获取可变更卡的列表
     */
    private void getCardsByMidAndType() {
        // Sends a GET with a fixed types value and the user id. tag(this) lets the request be
        // cancelled with the activity.
        GetRequest<LzyResponse<MCardBeanList>> getRequest = OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getCardsByMidAndType)
                .params("types", "6")
                .params("userId", userId)
                .tag(this);
        getRequest.execute(new DialogCallback<LzyResponse<MCardBeanList>>(YearMCardActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                // The response's card list may be null or empty. Either way cardItem ends up
                // empty, which drives the gray button and the top-level dialog.
                cards = response.body().getData().getCards();
                cardItem = new ArrayList<HandleCardBean>();

                if (cards != null && cards.size() > 0) {
                    for (MCardBean bean : cards) {
                        // Only cards ranked strictly above the current card's level are offered as
                        // change targets. An empty result means the card is already at the top
                        // level, which the tv_bg_money click in onClick reports.
                        if (bean.getCardLevel() > mCardBean.getCardLevel()) {
                            // Each target keeps the name, id, discount, one-time giving balance
                            // and recharge fee the change screen needs.
                            HandleCardBean items = new HandleCardBean(bean.getName(), bean.get_id().get$oid(), bean.getDiscount(), bean.getOneGivingBalance(), bean.getRechargeFee());
                            cardItem.add(items);
                        }

                    }
                }
                // The gray background does not disable tv_bg_money. A click with no targets still
                // reaches the 最高级别 dialog in onClick, and its 关闭 button closes this screen.
                if (cardItem.size() == 0) {
                    tv_bg_money.setBackground(getResources().getDrawable(R.drawable.shape_button_d7d7d7_r20));
                } else {
                    tv_bg_money.setBackground(getResources().getDrawable(R.drawable.shape_button_blues_20));
                }
                // getYearCardFunction is chained here, so isYearShop can become true only after
                // cardItem has been assigned. This keeps cardItem non-null whenever the isYearShop
                // branch of the tv_bg_money click runs.
                getYearCardFunction();
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                // A failure here also closes the screen on 关闭, and getYearCardFunction is not
                // called, so isYearShop stays as it was.
                DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                        "可变更卡列表获取失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    /*
    查询年卡功能是否可用
    */
    public void getYearCardFunction() {
        // pMid and merchantId default to empty strings. A JSONException from put only leaves the
        // body short of those fields.
        JSONObject body = new JSONObject();
        try {
            body.put("pMid", (String) SPUtils.get(this, "pMid", ""));
            body.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<LzyResponse<Boolean>> postRequest = OkGo.<LzyResponse<Boolean>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/annualCardAccount/normal")
                .upJson(body)
                .tag(this);
        postRequest.execute(new DialogCallback<LzyResponse<Boolean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Boolean>> response) {
                // The Boolean data is unboxed into isYearShop.
                isYearShop = response.body().data;
                String merchantId = (String) SPUtils.get(YearMCardActivity.this, "merchantId", "");
                String cardMerchantId = mCardBean.getMerchantId();

                // The change button shows only when the function is on and the logged-in merchant
                // is the one that issued the card. A null card merchant id compares unequal and
                // hides it.
                if (isYearShop && merchantId.equals(cardMerchantId)) {
                    tv_bg_money.setVisibility(View.VISIBLE);
                } else {
                    tv_bg_money.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<LzyResponse<Boolean>> response) {
                HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                // The failure dialog closes the screen on 关闭, because the function state is needed
                // by the re-give and change actions.
                DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error, "获取会员信息失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    /*
     超级会员卡 重新赠送
     */
    private void svipRecharge(String chargeMoney, String presentMoney) {
        // Re-gives value to the card. The pay and give amounts are converted from yuan to fen and
        // sent as JSON with the staff and merchant ids from preferences.
        Map<String, Object> params = new HashMap<>();
        params.put("pMid", (String) SPUtils.get(this, "pMid", ""));
        params.put("employeeId", (String) SPUtils.get(this, "employeeId", ""));
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        params.put("cardId", mCardBean.getSvipCardId());//会员卡Id
        params.put("sxje", AmountUtils.changeY2FLong(chargeMoney));//元转分
        params.put("zsje", AmountUtils.changeY2FLong(presentMoney));//元转分
        JSONObject jsonObject = new JSONObject(params);
        PostRequest<LzyResponse<Void>> postRequest = OkGo.<LzyResponse<Void>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/PMCard/app/svip/give")
                .tag(this)
                .upJson(jsonObject);
        postRequest.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(YearMCardActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                // A reload after success refreshes balances, coupons and the dependent requests
                // through the same chain as the first load.
                getMemberVipCardById();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                // A failure only shows the message and keeps the screen open. The card view is not
                // reloaded.
                DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error, "操作失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    /*
     初始化自定义选项选择器
      */
    private void initCustomOptionPicker() {
        // The dialog lists cardItem, and the id it returns is used as an index into that same
        // list.
        DialogUtils.showDataBeanListDialog(this, cardItem, "选择会员卡名称", new DialogUtils.MyDialogIdInterface() {
            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void determine(Dialog dialog, int id) {
                dialog.dismiss();
                // The chosen target is kept in handleCardBean and sent with the current card to
                // the change screen. A RESULT_OK from there reloads this screen.
                handleCardBean = cardItem.get(id);
                Intent intent = new Intent(YearMCardActivity.this, YearMCardChangeActivity.class);

                intent.putExtra("userId", userId);
                intent.putExtra("isSelectCustomer", isSelectCustomer);
                intent.putExtra("originalMid", originalMid);
                intent.putExtra("MCardBean", mCardBean);
                intent.putExtra("HandleCardBean", handleCardBean);
                startActivityForResult(intent, YEARMCARDACTIVITY_CODE);
            }
        });


    }

    /*
  更新会员卡备注
   */
    private void upgradeMemberCard(final String carDesc) {
        // Sends the new remark as form parameters with the card's own id and template id. This
        // request is not tagged with the activity.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("memberCardId", mCardBean.getSvipCardId());
        httpParams.put("cardId", mCardBean.getPMCardId());
        httpParams.put("carDesc", carDesc);
        OkGo.<LzyResponse<Void>>post(Urls.URL_upgradeMemberCard)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<Void>>(YearMCardActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // On success only tv_desc is updated, with no reload. The list refresh
                        // event is posted after the success bubble hides.
                        tv_desc.setText(carDesc);
                        LemonBubble.showRightAutoHide(YearMCardActivity.this, "更新卡备注信息成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);
                                EventBus.getDefault().post(new UpDataListEvent(8));
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                                "更新卡备注信息失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    // 添加menu
    @Override
    public void addMenu(Menu menu) {
        // The menu icon opens a popup with two entries, transaction records and refund. The popup
        // is rebuilt each time it opens.
        MenuItem mItem = menu.add("").setIcon(R.mipmap.ic_tab_more);
        mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mItem.setVisible(true);
        mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                List<String> list = new ArrayList<String>();
                List<Drawable> icons = new ArrayList<Drawable>();

                Drawable jiaoyi = getResources().getDrawable(R.mipmap.jiaoyi);
                Drawable tuika = getResources().getDrawable(R.mipmap.tuika);
                list.add("交易记录");
                list.add("退费");
                icons.add(jiaoyi);
                icons.add(tuika);

                // The popup is created once and reused. Its items and click listener are replaced
                // on every open.
                if (mOrderDetailPopwin == null) {
                    mOrderDetailPopwin = new OrderDetailPopwin(YearMCardActivity.this);
                }
                mOrderDetailPopwin.setListAndIcons(list, icons);
                mOrderDetailPopwin.setOnClickListener(new OrderDetailPopwin.OnClickListener() {
                    @Override
                    public void onClick(String str) {
                        switch (str) {
                            case "交易记录":
                                Intent intent = new Intent(YearMCardActivity.this, MCardNoteActivity.class);
                                // The record screen gets the fixed card type 6 together with
                                // cardId and userId.
                                intent.putExtra("cardType", 6);
                                intent.putExtra("cardId", cardId);
                                intent.putExtra("userId", userId);
                                startActivity(intent);
                                break;
                            case "退费":
                                // The first dialog collects the refund amount and remark,
                                // prefilled with the member's phone. A second confirmation dialog
                                // must be accepted before deleteYearCard runs.
                                DialogUtils.showDeleteYearDialog(YearMCardActivity.this, phone, new DialogUtils.MyEditTextsDialogInterface() {
                                    @Override
                                    public void determine(final Dialog dialog, final String text, final String texts) {
                                        dialog.dismiss();
                                        DialogUtils.showDeleteYearSureDialog(YearMCardActivity.this, new DialogUtils.MyDialogInterface() {
                                            @Override
                                            public void determine(Dialog dialog) {
                                                dialog.dismiss();
                                                deleteYearCard(text, texts);
                                            }

                                            @Override
                                            public void cancel(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    }
                });
                // The list and icons are set a second time after the listener. The same values are
                // passed again before showing.
                mOrderDetailPopwin.setListAndIcons(list, icons);
                showPopupWindow(mOrderDetailPopwin);
                // Returning false lets the menu item's click also go through the framework's
                // normal handling.
                return false;
            }
        });
    }


    /*
    退卡
     */
    private void deleteYearCard(final String refundAmount, String remark) {
        // The refund amount is converted from yuan to fen. The request identifies the card by
        // cardIds, not by cardId.
        Long refundFee = AmountUtils.changeY2FLong(refundAmount);
        String employeeId = (String) SPUtils.get(this, "employeeId", "");
        OkGo.<LzyResponse<String>>post("https://gw.merchant-api.example/xyj-merchant/xyjacc/soa/PMCard/svip/returnTheCard")
                .params("cardId", cardIds)
                .params("userId", userId)
                .params("refundFee", refundFee)
                .params("remark", remark)
                .params("employeeId", employeeId)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<String>>(YearMCardActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // A successful refund posts the list refresh event and closes this screen,
                        // since the card no longer applies.
                        ToastUtils.showLong("退卡成功");
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                        // A failed refund also closes the screen once the dialog's 关闭 button is
                        // pressed.
                        DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error,
                                "退卡失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Dims this window to 40% opacity while the popup shows and restores full opacity when it is
     * dismissed. A freshly inflated layout is used as the anchor view for showAtLocation.
     */
    private void showPopupWindow(PopupWindow p) {
        final View rootview = LayoutInflater.from(this).inflate(R.layout.activity_order_determine, null);
        // 显示PopupWindow
        p.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // Each call sets a new dismiss listener on the reused popup, so the restore step always
        // belongs to the latest show.
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Refund card id read from the intent in initData. It is null if the extra is absent.
     */
    private String cardIds;
    /**
     * The one request code shared by the recharge, renewal and change screens.
     */
    private static final int YEARMCARDACTIVITY_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result reloads the card and posts the list refresh event. A cancelled
        // child screen changes nothing.
        if (requestCode == YEARMCARDACTIVITY_CODE && resultCode == RESULT_OK) {
            getMemberVipCardById();
            EventBus.getDefault().post(new UpDataListEvent(8));
        }
    }

    ReturnCardDialog editTextDialog;
    OrderDetailPopwin mOrderDetailPopwin;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
    年卡手动扣减券
     */
    private void verificationCoupon(String ids) {
        // The coupon id string from the deduction dialog is sent as the couponIds form parameter.
        // On success the card reloads, which rebuilds cardInfos and the coupon counts.
        HttpParams httpParams = new HttpParams();
        httpParams.put("couponIds", ids);
        PostRequest<LzyResponse<String>> postRequest = OkGo.<LzyResponse<String>>post("https://api.merchant-api.example/xyjacc/soa/appApi/verification/coupon")
                .tag(this)
                .params(httpParams);
        postRequest.execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                getMemberVipCardById();
            }

            @Override
            public void onError(Response<LzyResponse<String>> response) {
                HttpErrorException e = HttpExceptionUtils.getHttpErrorException(response);
                // A failed deduction only shows the error. The screen and its current coupon data
                // stay as they were.
                DialogUtils.showMessageDialog(YearMCardActivity.this, R.mipmap.img_error, "年卡手动扣次失败", e.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
