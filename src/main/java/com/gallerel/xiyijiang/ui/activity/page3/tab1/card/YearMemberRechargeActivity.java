/*
 * Runs the renewal screen for a super-member annual card. On start it loads the rule list for the
 * card rule id and merchant, then loads the member's card record, matches the record to a rule by
 * rule id, and fills the "new card" and "after renewal" panels from both. Confirm posts a check
 * request, shows the rule's renewal fee in a dialog and, on accept, opens the pay screen for a
 * result. The rule list, matched rule and card record live in fields that later steps read, so the
 * two loads must finish in that order before confirm or the scope tap do anything.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.GiveCouponRule2;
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
import com.gallerel.xiyijiang.widget.MoneyEditText;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the confirm button and the scope-of-use text. Views
 * are bound in initUI and launch extras are read in initData.
 */
public class YearMemberRechargeActivity extends BaseActivity implements View.OnClickListener {
    private AutoGridView mPackageList;
    private TextView tv_memberCardname, tv_newYearConsumptionFund, tv_newMonthConsumptionFund, tv_newScopeUse, tv_newRate, tv_newSpecialInterests, tv_newAnnualCardFee;
    private LinearLayout ll_background, ll_afterRenewal;
    private TextView tv_expirationTime, tv_backRate, tv_backYearConsumptionFund, tv_backMonthConsumptionFund, tv_backSpecialInterests;
    private TextView tv_AnnualCardFee;
    private LinearLayout ll_consumptionRedeposit;
    private TextView tv_OverdueConsumptionFund;
    private MoneyEditText edit_ConsumptionFundRedeposit;
    private TextView btn_confirmRenewal;

    private String mCardId_Id;//会员卡ID（卡记录的ID）
    private String mCardId;//卡规则ID
    private String userId;//用户id
    /**
     * Card record from the userInfo request. It is null until that request succeeds, and the
     * confirm dialog checks it before calling recharge.
     */
    private YearMCCardBean mCardBean;
    private boolean isMDetailCardFragment = false;//是否是从卡列表进来的
    /**
     * Sent to the pay screen twice: as the originalMid parameter and as its merchantId extra.
     */
    private String originalMid;
    /**
     * Merchant id used only by the rule-list request. The card query and the check request use the
     * merchantId stored in preferences instead.
     */
    private String cardMerchantId;
    private boolean isSelectCustomer;
    private TextView tv_title5, tv_title4;

    @Override
    public int getLayoutId() {
        return R.layout.activity_year_member_recharge;
    }

    @Override
    public void initUI() {
        setToolBarTitle("会员卡续期");
        mPackageList = (AutoGridView) findViewById(R.id.agridview_packagelist);
        tv_memberCardname = (TextView) findViewById(R.id.tv_memberCardname);
        tv_newYearConsumptionFund = (TextView) findViewById(R.id.tv_newYearConsumptionFund);
        tv_newMonthConsumptionFund = (TextView) findViewById(R.id.tv_newMonthConsumptionFund);
        tv_title5 = (TextView) findViewById(R.id.tv_title5);
        tv_title4 = (TextView) findViewById(R.id.tv_title4);
        tv_newScopeUse = (TextView) findViewById(R.id.tv_newScopeUse);
        tv_newRate = (TextView) findViewById(R.id.tv_newRate);
        tv_newSpecialInterests = (TextView) findViewById(R.id.tv_newSpecialInterests);
        tv_newAnnualCardFee = (TextView) findViewById(R.id.tv_newAnnualCardFee);
        ll_background = (LinearLayout) findViewById(R.id.ll_background);
        ll_afterRenewal = (LinearLayout) findViewById(R.id.ll_afterRenewal);
        tv_expirationTime = (TextView) findViewById(R.id.tv_expirationTime);
        tv_backRate = (TextView) findViewById(R.id.tv_backRate);
        tv_backYearConsumptionFund = (TextView) findViewById(R.id.tv_backYearConsumptionFund);
        tv_backMonthConsumptionFund = (TextView) findViewById(R.id.tv_backMonthConsumptionFund);
        tv_backSpecialInterests = (TextView) findViewById(R.id.tv_backSpecialInterests);
        tv_AnnualCardFee = (TextView) findViewById(R.id.tv_AnnualCardFee);
        ll_consumptionRedeposit = (LinearLayout) findViewById(R.id.ll_consumptionRedeposit);
        tv_OverdueConsumptionFund = (TextView) findViewById(R.id.tv_OverdueConsumptionFund);
        edit_ConsumptionFundRedeposit = (MoneyEditText) findViewById(R.id.edit_ConsumptionFundRedeposit);
        btn_confirmRenewal = (TextView) findViewById(R.id.btn_confirmRenewal);
        btn_confirmRenewal.setOnClickListener(this);
        tv_newScopeUse.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mCardId_Id = getIntent().getStringExtra("mCardId_Id");
        mCardId = getIntent().getStringExtra("mCardId");
        // When false (also the default when the extra is absent), a successful renewal is reported
        // with setResult rather than with an event.
        isMDetailCardFragment = getIntent().getBooleanExtra("isMDetailCardFragment", false);
        originalMid = getIntent().getStringExtra("originalMid");
        cardMerchantId = getIntent().getStringExtra("cardMerchantId");
        userId = getIntent().getStringExtra("userId");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);

        //根据门店ID获取卡规则列表
        getCardsByMidAndType();
    }

    /**
     * Holds the confirm-dialog text that hintIsChargeCard builds on each successful check.
     */
    String s="";
    /**是否是能充值的会员卡*/
    private void hintIsChargeCard() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId",userId);//会员唯一id
        params.put("cardId",mCardId_Id);//会员卡id
        // Preference values default to an empty string and are cast to String before being put in
        // the JSON map.
        params.put("pMid", (String) SPUtils.get(getApplicationContext(),"pMid",""));
        params.put("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""));

        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse<String>>post("https://gw.laundry.example/merchant/acc/soa/PMCard/mina/svip/reChange")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {

                            // The fee comes from the matched rule through AmountUtils.changeF2Y.
                            // If building the text throws, for example because no rule was
                            // matched, the message falls back to the stopped-issue text.
                            try {
                              s=  "是否进行续期"+  "\n续期金额¥"+AmountUtils.changeF2Y(ruleInfo.getRechargeFee())+"元";
                            } catch (Exception e) {
                                e.printStackTrace();
                                s = "该卡已停止发行";
                            }
                        DialogUtils.showMessageDialog(YearMemberRechargeActivity.this, R.mipmap.img_error, s,
                                "", "取消","确定",  true,new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // recharge runs only when both loads succeeded and a rule
                                        // was matched. Otherwise accepting just closes the dialog.
                                        if(mCardBean != null && mCardBean.getCardInfo() != null && ruleInfo != null)
                                            recharge(ruleInfo.getRechargeFee());
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(YearMemberRechargeActivity.this, R.mipmap.img_error, "",
                                exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Rule list from the ruleInfo request. getMemberVipCardById walks it, which is why that
     * request starts only from this request's success handler.
     */
    List<RuleInfo> cards;
    //根据门店ID获取卡规则列表
    private void getCardsByMidAndType() {
        Map<String, Object> params = new HashMap<>();
        params.put("forAPP", true);
        params.put("cardId", mCardId);//卡规则ID
        params.put("pMid",(String) SPUtils.get(this,"pMid",""));
        params.put("merchantId", cardMerchantId);
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse2<RuleInfo>>post("https://gw.laundry.example/merchant/acc/soa/PMCard/mina/svip/ruleInfo")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse2<RuleInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse2<RuleInfo>> response) {
                        cards = response.body().getData();
                        // Chains the second request. Issuing it here, not in initData, keeps the
                        // rule list available when the card record arrives.
                        getMemberVipCardById();
                    }

                    @Override
                    public void onError(Response<LzyResponse2<RuleInfo>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // Without the rule list nothing can be matched, so dismissing this dialog
                        // with its button closes the screen.
                        DialogUtils.showMessageDialog(YearMemberRechargeActivity.this,R.mipmap.img_error,"可续期年卡信息获取失败",exception.getInfo(),"关闭", new DialogUtils.MyDialogInterface() {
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
     * Set by the matching loop in getMemberVipCardById. It is read by the panel filling, the
     * confirm dialog, the recharge guard and the scope tap, and stays null when no rule matches.
     */
    RuleInfo ruleInfo = null;//会员卡规则详情

    //查询某一个会员卡
    private void getMemberVipCardById() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId",userId);//会员唯一id
        params.put("fetchCardInfo", true);//是否需要查询卡信息
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        params.put("cardId",mCardId_Id);//会员卡id

        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse<YearMCCardBean>>post("https://gw.laundry.example/merchant/acc/soa/PMCard/app/svip/userInfo")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<YearMCCardBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<YearMCCardBean>> response) {
                        mCardBean = response.body().getData();

                        // A card that cannot be renewed returns before matching. ruleInfo
                        // therefore stays null, and accepting the confirm dialog never reaches
                        // recharge.
                        if(!mCardBean.isCanRenewal()){//是否可以续期
                            DialogUtils.showMessageDialog(YearMemberRechargeActivity.this, R.mipmap.img_error, "该超级会员年卡已停止发行！", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                            return;
                        }

                        // Compares each rule's cardId with the record's PMCardId. There is no
                        // break, so if several rules match, the last one wins.
                        for(RuleInfo bean : cards){
                            if(bean.getCardId().equals(mCardBean.getPMCardId()))
                                ruleInfo = bean;
                        }
                        if(ruleInfo != null){
                            try {
                                //会员卡规则详情
                                tv_memberCardname.setText(ruleInfo.getName());//名称
                                tv_newYearConsumptionFund.setText("¥" + AmountUtils.changeF2Y(ruleInfo.getOneGivingBalance()));// 赠送的消费金
                                // Type 0 uses the quarterly labels and any other value uses the
                                // monthly labels. Both titles are changed together so the new and
                                // after-renewal panels agree.
                                if(ruleInfo.getCycleGiveType() ==0 ){//季度赠送
                                    tv_title5.setText("季度消费金");//赠送
                                    tv_title4.setText("季度消费金");//赠送
                                }else{
                                    tv_title5.setText("月度消费金");//赠送
                                    tv_title4.setText("月度消费金");//赠送
                                }
                                // The per-cycle amount is multiplied by the cycle count before
                                // conversion. For example, 5000 per cycle times 4 cycles passes
                                // 20000 to changeF2Y.
                                tv_newMonthConsumptionFund.setText("¥" + AmountUtils.changeF2Y(ruleInfo.getCycleGivingBalance() * ruleInfo.getCycleGiveCount()));//赠送
                                //折扣
                                double discount = ruleInfo.getDiscount() / 10.0d;
                                if(discount >= 0 && discount < 10){
                                    tv_newRate.setText(discount + "折");
                                    tv_backRate.setText(discount + "折");
                                }else {
                                    tv_newRate.setText("无折扣");
                                    tv_backRate.setText("无折扣");
                                }
                                //特殊权益
                                List<GiveCouponRule2> newGiveCouponRuleBeans = ruleInfo.getGiveCouponRule();
                                StringBuffer strNewCoupon = new StringBuffer();
                                if(newGiveCouponRuleBeans != null && newGiveCouponRuleBeans.size() > 0){
                                    for (int i = 0; i < newGiveCouponRuleBeans.size(); i++) {
                                        GiveCouponRule2 bean = newGiveCouponRuleBeans.get(i);
                                        String strF = "";
                                        // The "、" separator is appended after every entry except
                                        // the last, so the list has no trailing separator.
                                        if(i != newGiveCouponRuleBeans.size() - 1)
                                            strF = "、";
                                        //赠送
                                        if(bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0){
                                            strNewCoupon.append(bean.getCouponName() + "x" + (bean.getGiveNumber() * bean.getCycleGiveCount()) + strF);
                                        }else {
                                            strNewCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + strF);
                                        }
                                    }
                                }
                                if(strNewCoupon.length() > 0)
                                    tv_newSpecialInterests.setText(strNewCoupon);
                                else
                                    tv_newSpecialInterests.setText("无");

                                tv_newAnnualCardFee.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getRechargeFee()));//年卡价格

                                tv_AnnualCardFee.setText("￥" + AmountUtils.changeF2Y(ruleInfo.getRechargeFee()));//年卡费用
                            //续期后卡详情
                            if(mCardBean.isExpired()){//已过期
                                ll_afterRenewal.setVisibility(View.GONE);
                                //年卡过期
                                ll_consumptionRedeposit.setVisibility(View.VISIBLE);
                                tv_OverdueConsumptionFund.setText(AmountUtils.changeF2Y(mCardBean.getNowFee())+"元");//消费金
                            }else {
                                ll_afterRenewal.setVisibility(View.VISIBLE);
                                ll_consumptionRedeposit.setVisibility(View.GONE);
                                // The displayed expiry is computed by
                                // ToolsUtils.calculationTimeNextYear, not taken from the card
                                // record.
                                tv_expirationTime.setText(ToolsUtils.calculationTimeNextYear());//过期日期
                                // Builds "A元（+B)" from the card's current yearly amount A and the
                                // rule's gift B. The span starts just after the first "元", so only
                                // the "（+B)" part is drawn in blue.
                                String strYearXfj = (AmountUtils.changeF2Y(mCardBean.getBasicFee()) + "元（+" + AmountUtils.changeF2Y(ruleInfo.getOneGivingBalance()) + ")");
                                SpannableString sstrYearXfj = new SpannableString(strYearXfj);
                                sstrYearXfj.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strYearXfj.indexOf("元") + 1, sstrYearXfj.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_backYearConsumptionFund.setText(sstrYearXfj);//年度消费金
                                // Same layout for the per-cycle fund: the card's available cycle
                                // amount, then the rule's per-cycle gift times the cycle count in
                                // blue.
                                String strMonthXfj = (AmountUtils.changeF2Y(mCardBean.getCycleAvailableFee()) + "元（+" + AmountUtils.changeF2Y(ruleInfo.getCycleGivingBalance() * ruleInfo.getCycleGiveCount()) + ")");
                                SpannableString sstrMonthXfj = new SpannableString(strMonthXfj);
                                sstrMonthXfj.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")), strMonthXfj.indexOf("元") + 1, strMonthXfj.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_backMonthConsumptionFund.setText(sstrMonthXfj);//月度消费金
                                //特殊权益
                                StringBuffer strBackCoupon = new StringBuffer();
                                List<YearMCCardBean.VipCardCoupon> vipCardCoupon = mCardBean.getVipCardCoupon();
                                if(vipCardCoupon != null && vipCardCoupon.size() > 0){
                                    // Two identical insertion-ordered sets hold the distinct
                                    // coupon names. One drives the counting loop and the other the
                                    // output loop, and because their order is the same,
                                    // nameNums[z] lines up with the z-th name.
                                    LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
                                    LinkedHashSet<String> hsahSet2 = new LinkedHashSet<String>();
                                    for (int i = 0; i < vipCardCoupon.size(); i++) {
                                        hashSet.add(vipCardCoupon.get(i).getName());
                                        hsahSet2.add(vipCardCoupon.get(i).getName());
                                    }
                                    Iterator<String> iterator = hashSet.iterator();
                                    Iterator<String> iterator2 = hsahSet2.iterator();
                                    int nameNums[] = new int[hashSet.size()];
                                    int y = 0;
                                    // Counts how many records carry each distinct name. For the
                                    // names [A, B, A], nameNums becomes {2, 1}.
                                    while (iterator.hasNext()) {
                                        nameNums[y] = 0;
                                        String name = iterator.next();
                                        for (int i = 0; i< vipCardCoupon.size(); i++) {
                                            if (name.equals(vipCardCoupon.get(i).getName()))
                                                nameNums[y]++;
                                        }
                                        y++;
                                    }
                                    int z = 0;
                                    while (iterator2.hasNext()) {
                                        // Every entry ends with "、", including the last. For
                                        // example, [A, B, A] gives "Ax2、Bx1、", and the trailing
                                        // separator is handled when the gift part is added.
                                        strBackCoupon.append(iterator2.next() + "x" + nameNums[z] + "、");
                                        z++;
                                    }
                                }else
                                    strBackCoupon.append("无");
                                //赠送
                                List<GiveCouponRule2> backGiveCouponRuleBeans = ruleInfo.getGiveCouponRule();
                                if(backGiveCouponRuleBeans != null && backGiveCouponRuleBeans.size() > 0){
                                    strBackCoupon.append("(+");
                                    for (int i = 0; i < backGiveCouponRuleBeans.size(); i++) {
                                        GiveCouponRule2 bean = backGiveCouponRuleBeans.get(i);
                                        if(bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0){
                                            strBackCoupon.append(bean.getCouponName() + "x" + (bean.getGiveNumber() * bean.getCycleGiveCount()) + "、");
                                        }else {
                                            strBackCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + "、");
                                        }
                                    }

                                    // Drops the final character, a "、", and closes the bracket.
                                    // "Ax2、(+Bx4、" becomes "Ax2、(+Bx4)". The "(" index is the same
                                    // in the builder and in the new string because the text before
                                    // it is unchanged.
                                    SpannableString sstr = new SpannableString( strBackCoupon.subSequence(0, strBackCoupon.length() - 1) + ")");
                                    sstr.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")),strBackCoupon.indexOf("("),  sstr.length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tv_backSpecialInterests.setText(sstr);//特权
                                }else if(strBackCoupon.length() > 0){
                                    // When the rule gives no coupons, "(+无)" is added after the
                                    // owned coupons, and the bracketed part is again coloured
                                    // blue.
                                    strBackCoupon.append("(+无)");
                                    SpannableString sstr = new SpannableString(strBackCoupon);
                                    sstr.setSpan(new ForegroundColorSpan(Color.parseColor("#1e85d9")),strBackCoupon.indexOf("("),  sstr.length(),
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tv_backSpecialInterests.setText(sstr);//特权
                                }
                            }
                            }catch (Exception e){
                                // Any exception while filling views is only printed. Views not
                                // reached by then keep their layout defaults.
                                e.printStackTrace();
                            }
                        }else {//未找到对应的卡规则
                            // The card record was loaded but no rule carries its PMCardId, so the
                            // screen closes once the dialog's button is pressed.
                            DialogUtils.showMessageDialog(YearMemberRechargeActivity.this,R.mipmap.img_error,"可续期年卡信息获取失败","","关闭", new DialogUtils.MyDialogInterface() {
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
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // A failed card query leaves nothing to show, so this dialog's button also
                        // finishes the screen.
                        DialogUtils.showMessageDialog(YearMemberRechargeActivity.this, R.mipmap.img_error, "年卡详情获取失败", exception.getInfo(), "关闭",new DialogUtils.MyDialogInterface() {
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


    //充值
    private void recharge(long lfee) {
        // Collects the payment parameters for the pay screen. lfee is the matched rule's recharge
        // fee, passed in from the confirm dialog.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);//用户ID
        // The sign is MD5Utils.encode of a fixed prefix, then the user id, then the fee. It uses
        // the same lfee that is sent as "fee", so the two values must stay in step.
        httpParams.put("sign",MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + lfee));//校验码
        httpParams.put("cardId", mCardBean.getPMCardId());//卡规则ID
        httpParams.put("fee",lfee);//应支付的费用

        httpParams.put("giveFee", 0);
        // The redeposit amount, which is only visible for expired cards. An empty field sends no
        // addFee. If changeY2FLong throws, the error is printed and addFee is left out as well.
        String fee = edit_ConsumptionFundRedeposit.getText().toString();
        if(!TextUtils.isEmpty(fee)){//充值金额
            try {
                httpParams.put("addFee", AmountUtils.changeY2FLong(fee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        httpParams.put("ruleId",mCardBean.getRule_id());
        httpParams.put("rechargeCount","");
        httpParams.put("cardType",6);
        httpParams.put("rechargePath","1");
        httpParams.put("cardName", mCardBean.getCardName());
        httpParams.put("originalMid", originalMid);
        // The pay screen receives the parameters, merchant, user and two payment endpoints.
        // Request code 30 is the one onActivityResult checks.
        Intent intent = new Intent(this, TabPayActivity.class);
        intent.putExtra("httpParams",httpParams);
        intent.putExtra("isGZ", 2);
        intent.putExtra("merchantId", originalMid);
        intent.putExtra("userId", userId);
        intent.putExtra("httpUrl", Urls.URL_newpay_resumeCard);
        intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayGetCard);
        startActivityForResult(intent, 30);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 30 with RESULT_OK counts as a renewal. A cancelled or failed payment
        // leaves this screen open so the user can retry.
        if(requestCode == 30 && resultCode == RESULT_OK){
            //续期成功
            if(isMDetailCardFragment){
                // When opened from the card list, an UpDataListEvent is posted instead of a result
                // before the screen closes.
                EventBus.getDefault().post(new UpDataListEvent(8));
                finish();
            }else {
                // Other callers learn of the renewal through RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirmRenewal://确定续期
                hintIsChargeCard();
                break;
            case R.id.tv_newScopeUse:
                if (ruleInfo != null) {
                    List<DiscountBean> discountList = new ArrayList<>();
                    // Wraps the matched rule's discount and available services in a one-item list,
                    // which is the form ServiceDetailDialog takes.
                    DiscountBean discountBean = new DiscountBean();
                    discountBean.setDiscount(ruleInfo.getDiscount());
                    discountBean.setAvailableService(ruleInfo.getAvailableService());
                    discountList.add(discountBean);
                    ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(this, R.style.myDialogTheme, discountList);
                    serviceDetailDialog.show();
                }
                break;
        }
    }
}
