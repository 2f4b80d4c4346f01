/*
 * Shows a screen that changes a member's current yearly card to another card plan. It reads the
 * current card and the chosen target card from the launching Intent, fetches the target plan's
 * rules from the server, and fills in the new card's details next to a preview of the card after
 * the change. The fetched RuleInfo is kept in a field, and every later step depends on it. The
 * confirm button first calls a validation endpoint and, only if that succeeds, builds payment
 * parameters and opens the pay screen. When the pay screen returns OK for request code 30, the
 * screen posts a list-refresh event or sets its own result, then closes.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.GiveCouponRule2;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.RuleInfo;
import com.gallerel.xiyijiang.bean.YearMCCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 年卡变更
 */

public class YearMCardChangeActivity extends BaseActivity implements View.OnClickListener {
    private AutoGridView mPackageList;
    private TextView tv_memberCardname;//会员名称
    private TextView tv_newYearConsumptionFund;//新的年消费金
    private TextView tv_newMonthConsumptionFund;//新的月消费金
    private TextView tv_newRate;//折扣
    private TextView tv_newScopeUse;//运营规则-适用范围可点击查看
    private TextView tv_newSpecialInterests;
    private LinearLayout ll_background;
    private LinearLayout ll_afterRenewal;
    private TextView tv_expirationTime;//到期时间
    private TextView tv_backRate;//变更后的折扣
    private TextView tv_backYearConsumptionFund;//变更后的年消费金
    private TextView tv_backMonthConsumptionFund;//变更后的月消费金
    private TextView tv_title5;//标题5
    private TextView tv_title4;//标题4
    private TextView tv_backSpecialInterests;
    private TextView tv_newAnnualCardFee;
    private TextView tv_AnnualCardFee;
    private LinearLayout ll_consumptionRedeposit;
    private TextView tv_OverdueConsumptionFund;//过期年消费金
    private EditText edit_ConsumptionFundRedeposit;//充值年消费金
    private TextView btn_confirmRenewal;
    /**
     * The member's current card, taken from the "MCardBean" extra. It supplies the expired flag,
     * the balances and coupons shown in the after-change preview, and the cardId and cardName sent
     * to payment.
     */
    private YearMCCardBean mCardBean;
    /**
     * The target card chosen for the change, taken from the "HandleCardBean" extra. Its id picks
     * the matching entry in the rule response, and it is sent as cardId during validation and as
     * newCardId during payment.
     */
    private HandleCardBean handleCardBean;
    String s = "";
    /**
     * Decides, in onActivityResult, whether a successful payment is reported by an EventBus post
     * or by setResult.
     */
    private boolean isMDetailCardFragment = false;//是否从会员卡详情跳转过来
    /**
     * Passed to the pay screen twice: as the originalMid parameter and as its merchantId extra.
     */
    private String originalMid;
    /**
     * Identifies the member in the validation request, in the payment parameters and in the
     * payment signature.
     */
    private String userId;
    private boolean isSelectCustomer;
    /**
     * Stays null until the rule response contains an entry whose cardId equals the target card's
     * id. It is set back to null if filling the views throws. validateCardPlan and the scope
     * dialog both check it before use, and recharge relies on that check having passed.
     */
    RuleInfo ruleInfo = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_year_mcard_change;
    }

    /**
     * Binds every view field. Only the confirm button and the scope-of-use text get click
     * listeners, and both are handled by onClick below.
     */
    @Override
    public void initUI() {
        setToolBarTitle("会员卡变更");
        mPackageList = findViewById(R.id.agridview_packagelist);
        tv_memberCardname = findViewById(R.id.tv_memberCardname);
        tv_newYearConsumptionFund = findViewById(R.id.tv_newYearConsumptionFund);
        tv_newMonthConsumptionFund = findViewById(R.id.tv_newMonthConsumptionFund);
        tv_newScopeUse = findViewById(R.id.tv_newScopeUse);
        tv_newRate = findViewById(R.id.tv_newRate);
        tv_newSpecialInterests = findViewById(R.id.tv_newSpecialInterests);
        ll_background = findViewById(R.id.ll_background);
        ll_afterRenewal = findViewById(R.id.ll_afterRenewal);
        tv_expirationTime = findViewById(R.id.tv_expirationTime);
        tv_backRate = findViewById(R.id.tv_backRate);
        tv_backYearConsumptionFund = findViewById(R.id.tv_backYearConsumptionFund);
        tv_backMonthConsumptionFund = findViewById(R.id.tv_backMonthConsumptionFund);
        tv_title5 = findViewById(R.id.tv_title5);
        tv_title4 = findViewById(R.id.tv_title4);
        tv_backSpecialInterests = findViewById(R.id.tv_backSpecialInterests);
        tv_newAnnualCardFee = findViewById(R.id.tv_newAnnualCardFee);
        tv_AnnualCardFee = findViewById(R.id.tv_AnnualCardFee);
        ll_consumptionRedeposit = findViewById(R.id.ll_consumptionRedeposit);
        tv_OverdueConsumptionFund = findViewById(R.id.tv_OverdueConsumptionFund);
        edit_ConsumptionFundRedeposit = findViewById(R.id.edit_ConsumptionFundRedeposit);
        btn_confirmRenewal = findViewById(R.id.btn_confirmRenewal);
        btn_confirmRenewal.setOnClickListener(this);
        tv_newScopeUse.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //会员卡
        mCardBean = (YearMCCardBean) getIntent().getSerializableExtra("MCardBean");
        //开卡的会员卡
        handleCardBean = (HandleCardBean) getIntent().getSerializableExtra("HandleCardBean");
        // Defaults to false when the extra is absent, so the result goes back through setResult.
        isMDetailCardFragment = getIntent().getBooleanExtra("isMDetailCardFragment", false);
        originalMid = getIntent().getStringExtra("originalMid");
        userId = getIntent().getStringExtra("userId");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);
        // The response callback writes into the views bound in initUI, so those must be bound
        // before this request completes.
        getCardsByMidAndType();
    }

    /**
     * 获取卡信息
     */
    private void getCardsByMidAndType() {
        // The request body flags the app client and sends the target card id. It also sends two
        // merchant ids read from shared preferences, each falling back to "" when not stored.
        Map<String, Object> params = new HashMap<>();
        params.put("forAPP", true);
        params.put("cardId", handleCardBean.getId());//卡id
        params.put("pMid", (String) SPUtils.get(this, "pMid", ""));//父mid
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));//mid
        JSONObject jsonObject = new JSONObject(params);
        // The tag ties the request to this activity, so OkGo can cancel it by tag.
        OkGo.<LzyResponse2<RuleInfo>>post("https://gw.laundry-service.example/merchant/acc/soa/PMCard/mina/svip/ruleInfo")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<RuleInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<RuleInfo>> response) {
                        List<RuleInfo> cards = response.body().getData();
                        // Scans every returned rule and keeps the one whose cardId matches the
                        // target card. If several match, the last one wins. If none match,
                        // ruleInfo stays null and the error dialog below is shown.
                        for (RuleInfo bean : cards) {
                            if (bean.getCardId().equals(handleCardBean.getId())) {
                                ruleInfo = bean;
                            }
                        }
                        if (ruleInfo != null) {
                            try {
                                tv_memberCardname.setText(ruleInfo.getName());
                                // Amounts arrive as integers and are formatted for display by
                                // AmountUtils.changeF2Y.
                                tv_newYearConsumptionFund.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getOneGivingBalance()));
                                // A cycleGiveType of 0 labels the periodic fund as quarterly, and
                                // any other value labels it as monthly. Both the new-card title
                                // and the after-change title are set, so they always agree.
                                if (ruleInfo.getCycleGiveType() == 0) {
                                    tv_title4.setText("季度消费金");
                                    tv_title5.setText("季度消费金");
                                } else {
                                    tv_title4.setText("月度消费金");
                                    tv_title5.setText("月度消费金");
                                }
                                // The periodic total shown is the per-cycle balance times the
                                // number of cycles. For example, 5000 per cycle over 4 cycles
                                // gives 20000 before formatting.
                                tv_newMonthConsumptionFund.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getCycleGivingBalance() * ruleInfo.getCycleGiveCount()));
                                // The discount is stored in tenths. A value of 85 becomes 8.5 and
                                // shows as "8.5折". A value of 100 becomes 10.0, which fails the
                                // under-10 test and shows "无折扣", as does any negative value. The
                                // new rate and the after-change rate always get the same text.
                                double realDiscount = ruleInfo.getDiscount() / 10.0D;
                                if (realDiscount >= 0.0D && realDiscount < 10.0D) {
                                    tv_newRate.setText(realDiscount + "折");
                                    tv_backRate.setText(realDiscount + "折");
                                } else {
                                    tv_newRate.setText("无折扣");
                                    tv_backRate.setText("无折扣");
                                }
                                List<GiveCouponRule2> newGiveCouponRuleBeans = ruleInfo.getGiveCouponRule();
                                StringBuffer strNewCoupon = new StringBuffer();
                                // Builds the new card's coupon list, separated by "、" with no
                                // separator after the last item. A coupon with a positive
                                // cycleGiveCount shows giveNumber times that count, so 2 per cycle
                                // over 4 cycles shows "x8". A null or zero count shows giveNumber
                                // alone.
                                if (newGiveCouponRuleBeans != null && newGiveCouponRuleBeans.size() > 0) {
                                    for (int i = 0; i < newGiveCouponRuleBeans.size(); i++) {
                                        GiveCouponRule2 bean = newGiveCouponRuleBeans.get(i);
                                        String strSpace = "";
                                        if (i != newGiveCouponRuleBeans.size() - 1) {
                                            strSpace = "、";
                                        }
                                        if (bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0) {
                                            strNewCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() * bean.getCycleGiveCount() + strSpace);
                                        } else {
                                            strNewCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + strSpace);
                                        }
                                    }
                                }

                                // If there are no coupon rules, or the list is empty, the text is
                                // "无".
                                if (strNewCoupon.length() > 0) {
                                    tv_newSpecialInterests.setText(strNewCoupon);
                                } else {
                                    tv_newSpecialInterests.setText("无");
                                }
                                // The same recharge fee fills both fee labels. It is also the fee
                                // that recharge sends and signs.
                                tv_newAnnualCardFee.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getRechargeFee()));
                                tv_AnnualCardFee.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getRechargeFee()));
                                //设置原来的会员卡信息
                                if (mCardBean.isExpired()) {
                                    //过期不能续期
                                    ll_afterRenewal.setVisibility(View.GONE);
                                    // For an expired card, the after-change preview is hidden and
                                    // the redeposit row is shown with the old card's nowFee, so
                                    // the user can enter an amount to add.
                                    ll_consumptionRedeposit.setVisibility(View.VISIBLE);
                                    tv_OverdueConsumptionFund.setText(AmountUtils.changeF2Y(mCardBean.getNowFee())+"元");
                                }else {
                                    // For a card that is still valid, the preview is shown. Its
                                    // expiry date comes from ToolsUtils.calculationTimeNextYear
                                    // rather than from the card.
                                    ll_afterRenewal.setVisibility(View.VISIBLE);
                                    ll_consumptionRedeposit.setVisibility(View.GONE);
                                    tv_expirationTime.setText(ToolsUtils.calculationTimeNextYear());
                                    //年消费金
                                    String strYearXfj = AmountUtils.changeF2Y(mCardBean.getBasicFee()) + "元" + "（+" + AmountUtils.changeF2Y(ruleInfo.getOneGivingBalance()) + ")";
                                    // The text is the old basic fee followed by the amount the new
                                    // plan adds. The blue span starts just after the first "元", so
                                    // only the added part is coloured. For example, in
                                    // "100.00元（+50.00)" the colour starts at "（".
                                    SpannableString spannableYearXfj = new SpannableString(strYearXfj);
                                    spannableYearXfj.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strYearXfj.indexOf("元") + 1, spannableYearXfj.length(),
                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tv_backYearConsumptionFund.setText(spannableYearXfj);
                                    //月消费金
                                    String strMonthXfj = AmountUtils.changeF2Y(mCardBean.getCycleAvailableFee()) + "元" + "（+" + AmountUtils.changeF2Y(ruleInfo.getCycleGivingBalance() * ruleInfo.getCycleGiveCount()) + ")";
                                    SpannableString spannableMonthXfj = new SpannableString(strMonthXfj);
                                    // Uses the same layout as the yearly line: the old
                                    // cycleAvailableFee, then the new per-cycle balance times the
                                    // cycle count, with only the part after the first "元"
                                    // coloured.
                                    spannableMonthXfj.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strMonthXfj.indexOf("元") + 1, strMonthXfj.length(),
                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tv_backMonthConsumptionFund.setText(spannableMonthXfj);
                                    //特别权益
                                    StringBuffer strBackCoupon = new StringBuffer();
                                    List<YearMCCardBean.VipCardCoupon> vipCardCoupon = mCardBean.getVipCardCoupon(); //原有优惠券
                                    // Counts duplicate coupons by name. The two LinkedHashSets
                                    // receive the same names in the same order, so their iterators
                                    // walk the distinct names in first-seen order. For example,
                                    // names A, B, A give "Ax2、Bx1、", and each entry keeps a
                                    // trailing "、".
                                    if (vipCardCoupon != null && vipCardCoupon.size() > 0) {
                                        String name;
                                        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
                                        LinkedHashSet<String> hashSet2 = new LinkedHashSet<>();
                                        //列表转集合
                                        for (int i = 0; i < vipCardCoupon.size(); i++) {
                                            hashSet.add(vipCardCoupon.get(i).getName());
                                            hashSet2.add(vipCardCoupon.get(i).getName());
                                        }
                                        //获取迭代器
                                        Iterator<String> iterator = hashSet.iterator();
                                        Iterator iterator2 = hashSet2.iterator();
                                        //计算数量
                                        int[] nameNums = new int[hashSet.size()];
                                        int nameIndex = 0;
                                        while (iterator.hasNext()) {
                                            nameNums[nameIndex] = 0;
                                            name = iterator.next();
                                            for (int i = 0; i < vipCardCoupon.size(); i++) {
                                                if (name.equals(vipCardCoupon.get(i).getName())) {
                                                    nameNums[nameIndex]++;
                                                }
                                            }
                                            nameIndex++;
                                        }
                                        // The second iterator follows the same order as the first,
                                        // so appendIndex lines up with the counts in nameNums.
                                        int appendIndex = 0;
                                        while (iterator2.hasNext()) {
                                            strBackCoupon.append(iterator2.next() + "x" + nameNums[appendIndex] + "、");
                                            appendIndex++;
                                        }
                                    } else {
                                        // A card with no coupons shows "无" before the added part.
                                        strBackCoupon.append("无");
                                    }
                                    List<GiveCouponRule2> backGiveCouponRuleBeans = ruleInfo.getGiveCouponRule();
                                    if (backGiveCouponRuleBeans != null && backGiveCouponRuleBeans.size() > 0) {
                                        // The new plan's coupons follow "(+", each with a trailing
                                        // "、". Cycle coupons are multiplied by the cycle count, as
                                        // in the new-card list above.
                                        strBackCoupon.append("(+");
                                        for (int i = 0; i < backGiveCouponRuleBeans.size(); i++) {
                                            GiveCouponRule2 bean = backGiveCouponRuleBeans.get(i);
                                            if (bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0) {
                                                strBackCoupon.append(bean.getCouponName() + "x" + (bean.getGiveNumber() * bean.getCycleGiveCount()) + "、");
                                            } else {
                                                strBackCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + "、");
                                            }
                                        }
                                        // Dropping the last character removes the final "、" before
                                        // ")" is added. For example, "Ax2、(+Bx8、" becomes
                                        // "Ax2、(+Bx8)". The prefix is unchanged, so indexOf("(")
                                        // on the buffer gives the same position in the new string,
                                        // and the colour runs from there to the end.
                                        SpannableString spannableStringTbqy = new SpannableString(strBackCoupon.subSequence(0, strBackCoupon.length() - 1) + ")");
                                        spannableStringTbqy.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strBackCoupon.indexOf("("), spannableStringTbqy.length(),
                                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                        tv_backSpecialInterests.setText(spannableStringTbqy);
                                    } else {
                                        // Both earlier branches append text, so the buffer is not
                                        // empty here. The added part becomes "(+无)", coloured from
                                        // "(".
                                        if (strBackCoupon.length() > 0) {
                                            strBackCoupon.append("(+无)");
                                            SpannableString spannableStringTbqy = new SpannableString(strBackCoupon);
                                            spannableStringTbqy.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strBackCoupon.indexOf("("), spannableStringTbqy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                            tv_backSpecialInterests.setText(spannableStringTbqy);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while filling the views clears ruleInfo, so the
                                // confirm button and the scope dialog both refuse to continue. The
                                // screen stays open with a toast.
                                e.printStackTrace();
                                ruleInfo = null;
                                Toast.makeText(YearMCardChangeActivity.this, "可变更年卡信息获取失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When no rule matches the target card, this dialog's confirm button
                            // closes the screen. Cancel only dismisses the dialog and leaves a
                            // screen with no rule data.
                            DialogUtils.showMessageDialog(YearMCardChangeActivity.this, R.mipmap.img_error, "可变更年卡信息获取失败", "", "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    YearMCardChangeActivity.this.finish();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse2<RuleInfo>> response) {
                        // On a failed request, the message extracted by HttpExceptionUtils is
                        // shown in the dialog. As in the no-match case, confirm closes the screen.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(YearMCardChangeActivity.this, R.mipmap.img_error, "可变更年卡信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                YearMCardChangeActivity.this.finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    //跳转支付页面
    private void recharge() {
        // Called only from the success callback of validateCardPlan, which has already checked
        // that ruleInfo and handleCardBean are not null.
        HttpParams httpParams = new HttpParams(); //参数
        httpParams.put("userId", userId);
        // The signature is the MD5 of a fixed prefix, the userId and the recharge fee,
        // concatenated in that order. Changing any of these, or the order, changes the sign the
        // pay flow receives.
        httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + ruleInfo.getRechargeFee()));
        // cardId is the member's current card and newCardId is the target card. Together they
        // describe the change being paid for.
        httpParams.put("cardId", mCardBean.getPMCardId());
        httpParams.put("newCardId", handleCardBean.getId());
        httpParams.put("fee", ruleInfo.getRechargeFee());
        // The added amount is optional. Empty input leaves addFee out. Input that is not a number
        // shows a toast and returns before the pay screen opens. A conversion exception is only
        // logged, and payment continues without addFee.
        String fee = edit_ConsumptionFundRedeposit.getText().toString();
        if (!TextUtils.isEmpty(fee)) {
            if (!AmountUtils.isNumber(fee.trim())) {
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                httpParams.put("addFee", AmountUtils.changeY2FLong(fee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The remaining payment fields are fixed values. They include card type 6, the recharge
        // path "1" and empty rule and count fields.
        httpParams.put("giveFee", 0);
        httpParams.put("ruleId", "");
        httpParams.put("rechargeCount", "");
        httpParams.put("cardType", 6);
        httpParams.put("rechargePath", "1");
        httpParams.put("cardName", mCardBean.getCardName());
        httpParams.put("originalMid", originalMid);
        // The pay screen receives the parameters plus the same change-plan URL under both URL
        // extras, together with the merchant and user ids.
        Intent intent = new Intent(this, TabPayActivity.class);
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", 2);
        intent.putExtra("merchantId", originalMid);
        intent.putExtra("userId", userId);
        intent.putExtra("httpUrl", Urls.URL_newpay_svipReplacePlan);
        intent.putExtra("httpUrlWZ", Urls.URL_newpay_svipReplacePlan);
        // Request code 30 is what onActivityResult checks to recognise the return from payment.
        startActivityForResult(intent, 30);
    }

    /**
     * 验证会员卡变更续期接口
     */
    private void validateCardPlan() {
        // The redeposit amount is converted before the null checks and sent as addFee in
        // validation, whether or not the card is expired.
        String addFee = AmountUtils.changeY2F(edit_ConsumptionFundRedeposit.getText().toString());
        // The card checks run before any request, so an unselected card or a missing rule stops
        // here with a toast.
        if (handleCardBean == null) {
            Toast.makeText(this, "请选择卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ruleInfo == null) {
            Toast.makeText(this, "可变更年卡信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // Merchant and employee ids come from shared preferences, each falling back to "" when not
        // stored.
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        params.put("cardId", handleCardBean.getId());
        params.put("addFee", addFee);
        params.put("employeeId", (String) SPUtils.get(this, "employeeId", ""));
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse<Void>>post("https://gw.laundry-service.example/merchant/acc/soa/PMCard/mina/svip/validateCardPlan")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Payment is reached only when the server accepts the planned change.
                        recharge();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // On a rejected change, both dialog buttons only dismiss the dialog. The
                        // screen stays open, so the user can correct the amount and confirm again.
                        DialogUtils.showMessageDialog(YearMCardChangeActivity.this, R.mipmap.img_error, "会员卡变更失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled or failed payment, are ignored, and the screen
        // stays open.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            if (isMDetailCardFragment) {
                // When opened from the card detail page, an UpDataListEvent with code 8 asks
                // listeners to refresh. Otherwise RESULT_OK is returned to the activity that
                // started this one.
                EventBus.getDefault().post(new UpDataListEvent(8));
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirmRenewal:
                //确认续期
                validateCardPlan();
                break;
            case R.id.tv_newScopeUse:
                // The scope dialog opens only after the rule has loaded. It receives a one-item
                // list holding the raw tenths discount and the plan's available services.
                if (ruleInfo != null) {
                    List<DiscountBean> discountList = new ArrayList<>();
                    DiscountBean discountBean = new DiscountBean();
                    discountBean.setDiscount(ruleInfo.getDiscount());
                    discountBean.setAvailableService(ruleInfo.getAvailableService());
                    discountList.add(discountBean);
                    ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(YearMCardChangeActivity.this, R.style.myDialogTheme, discountList);
                    serviceDetailDialog.show();
                }
                break;
        }
    }
}
