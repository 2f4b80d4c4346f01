/*
 * Shows one member card's details and the recharge rules for it, lets the operator pick a rule and
 * adjust the amounts or wash count, then passes a signed parameter set to TabPayActivity for
 * payment. Control runs as a chain of requests: initData reads the intent extras and calls
 * loadCardAvailableService; its success stores mCardBean and calls getRechargeRules; that success
 * builds the rule grid, preselects the first rule through selectFirst, and then calls
 * getExceptionOrderByType, which can call closeTrade on the first returned order. mCardBean and
 * ruleBean are shared state that the click handlers, hintIsChargeCard and recharge depend on, so
 * submitting only works once both requests have succeeded. onActivityResult handles the payment
 * screen's result under request code 30.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.ExcptionOrderBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.RulesListBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.CardUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CreditLineDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员卡充值
 */
public class MemberRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Label next to the balance value; card type 4 switches it to a remaining-count label.
     */
    private TextView tv_user_balancename;
    private AutoGridView mPackageList;
    private TextView tv_rprice;
    private TextView tv_gprice;
    private TextView mTvUserCardname;
    private TextView mTvUserBalance;
    private TextView btn_rechage_submit;
    /**
     * Gift-amount row, shown only when the selected rule has a positive gift fee.
     */
    private LinearLayout ll_zengsong;
    /**
     * Discount list for the selected rule, backed by mDiscountList through ZeKouAdapter.
     */
    private AutoListView ll_zhekoulist;
    /**
     * Summary of the card's own available services; tapping it opens ServiceDetailDialog built
     * from the card's discount.
     */
    private TextView tv_zfanwei;
    /**
     * Backing list for ZeKouAdapter; it is cleared and refilled from the rule's discount list on
     * every rule selection, so the adapter always shows only the current rule.
     */
    private List<DiscountBean> mDiscountList;
    private CommonAdapter<DiscountBean> ZeKouAdapter;
    /**
     * Taken from the intent; sent with every request and mixed into the recharge sign.
     */
    private String userId;
    /**
     * Currently selected rule, null until the rule list loads and the first rule is preselected;
     * hintIsChargeCard refuses to continue while it is null.
     */
    private RuleBean ruleBean;
    /**
     * Set only by loadCardAvailableService on success; getRechargeRules, selectFirst, the rule
     * click handler and recharge all read it without a null check, so they must run after that
     * request.
     */
    private MCardBean mCardBean;
    /**
     * Passed on both as the originalMid request parameter and as the merchantId extra for the
     * payment screen.
     */
    private String originalMid;
    /**
     * Hint line: period limit for type 4 cards, renewal start amount for other types.
     */
    private TextView hintmenoy;
    /**
     * Read from the intent with default 0; a value of 1 makes a successful payment return the card
     * to the caller instead of finishing with a list-refresh event.
     */
    private int type;
    private View view_zview;
    private LinearLayout ll_zview;
    /**
     * Starts at 1; hintIsChargeCard stops with a payment-method prompt only when it is 0.
     */
    private int rechargeType = 1;
    /**
     * Row for the wash count, shown only when the selected rule carries a positive recharge count.
     */
    private LinearLayout mLlCika;
    private View view_cika;
    private TextView mTvCicount;
    /**
     * Forwarded unchanged to TabPayActivity.
     */
    private boolean isSelectCustomer;

    /**
     * Binds the views, sets the rule grid to three columns and makes the recharge and gift prices
     * editable through CreditLineDialog.
     */
    @Override
    public void initUI() {
        setToolBarTitle("会员卡充值");
        tv_user_balancename = (TextView) findViewById(R.id.tv_user_balancename);
        mPackageList = (AutoGridView) findViewById(R.id.agridview_packagelist);
        tv_rprice = (TextView) findViewById(R.id.tv_rprice);
        mTvUserCardname = (TextView) findViewById(R.id.tv_user_cardname);
        mTvUserBalance = (TextView) findViewById(R.id.tv_user_balance);
        tv_gprice = (TextView) findViewById(R.id.tv_gprice);
        ll_zengsong = (LinearLayout) findViewById(R.id.ll_zengsong);
        btn_rechage_submit = (TextView) findViewById(R.id.btn_rechage_submit);
        ll_zhekoulist = (AutoListView) findViewById(R.id.ll_zhekoulist);
        tv_zfanwei = (TextView) findViewById(R.id.tv_zfanwei);
        view_zview = (View) findViewById(R.id.view_zview);
        ll_zview = (LinearLayout) findViewById(R.id.ll_zview);
        hintmenoy = (TextView) findViewById(R.id.hintmenoy);
        //次卡
        mLlCika = (LinearLayout) findViewById(R.id.ll_cika);
        view_cika = (View) findViewById(R.id.view_cika);
        mTvCicount = (TextView) findViewById(R.id.tv_recharge_cicount);

        // Rule tiles are laid out three per row.
        mPackageList.setNumColumns(3);
        tv_rprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ¥ prefix is stripped so the dialog is seeded with the bare number; an empty
                // field means no rule has filled it yet, so no dialog opens.
                String rprice = tv_rprice.getText().toString().replace("¥", "");
                if (rprice == null || rprice.length() <= 0) {
                    return;
                }
                try {
                    CreditLineDialog creditLineDialog = new CreditLineDialog(MemberRechargeActivity.this, R.style.myDialogTheme, "请填写充值金额", rprice);
                    creditLineDialog.show();
                    // Forces the soft keyboard open so the amount can be typed at once.
                    creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String str) {
                            // The ¥ prefix is restored so the text keeps the same shape that rule
                            // selection writes, since hintIsChargeCard later reads this text as
                            // the recharge fee.
                            tv_rprice.setText("¥" + str);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_gprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the recharge price: strip ¥, open no dialog on empty text.
                String gprice = tv_gprice.getText().toString().replace("¥", "");
                if (gprice == null || gprice.length() <= 0) {
                    return;
                }
                try {
                    CreditLineDialog creditLineDialog = new CreditLineDialog(MemberRechargeActivity.this, R.style.myDialogTheme, "请填写赠送金额", gprice);
                    creditLineDialog.show();
                    creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String str) {
                            // Written back with the ¥ prefix; hintIsChargeCard reads this text as
                            // the gift fee.
                            tv_gprice.setText("¥" + str);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the intent extras, wires the click listeners, sets up the discount adapter and starts
     * the request chain with the card id from the intent.
     */
    @Override
    public void initData() {
        // Missing extras give type 0, which routes a successful payment to the event-and-finish
        // path.
        type = getIntent().getIntExtra("type", 0);
        originalMid = getIntent().getStringExtra("originalMid");
        userId = getIntent().getStringExtra("userId");
        String mCardId = getIntent().getStringExtra("mCardId");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);
        tv_zfanwei.setOnClickListener(this);
        btn_rechage_submit.setOnClickListener(this);
        mTvCicount.setOnClickListener(this);

        mDiscountList = new ArrayList<>();
        // Each row shows one discount's service scope and rate.
        ZeKouAdapter = new CommonAdapter<DiscountBean>(this, mDiscountList, R.layout.item_zekou) {
            @Override
            public void convert(ViewHolder helper, final DiscountBean item) {
                List<AvailableService> availableService = item.getAvailableService();

                // Builds the scope text as each service name followed by 全部 or 部分, joined by 、;
                // for example services A (isAll true) and B (isAll false) give "A全部、B部分".
                StringBuffer service = new StringBuffer();
                if (availableService != null && availableService.size() > 0) {
                    int size = availableService.size();
                    for (int i = 0; i < size; i++) {
                        AvailableService availableServiceBean = availableService.get(i);
                        String name = availableServiceBean.getName();
                        boolean isAll = availableServiceBean.isIsAll();
                        service.append(name);
                        if (isAll) {
                            service.append("全部");
                        } else {
                            service.append("部分");
                        }
                        if (i != size - 1) {
                            service.append("、");
                        }
                    }
                } else {
                    // With no services the text is exactly 无, which the check below relies on to
                    // skip the click handler.
                    service.append("无");
                }
                helper.setText(R.id.tv_myarea, service.toString());

                NumberFormat nf = NumberFormat.getInstance();
                // The stored discount is divided by 100 and formatted with the default
                // NumberFormat, so 85 becomes "0.85" and 90 becomes "0.9".
                helper.setText(R.id.tv_zhekou, nf.format(item.getDiscount() / 100.0));

                // Rows with services open a detail dialog for that one discount; rows showing 无
                // get no click listener.
                if (!service.toString().equals("无")) {
                    helper.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //显示服务范围详情
                            List<DiscountBean> discountList = new ArrayList<>();
                            discountList.add(item);
                            ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(MemberRechargeActivity.this, R.style.myDialogTheme, discountList);
                            serviceDetailDialog.show();
                        }
                    });
                }
            }
        };
        ll_zhekoulist.setAdapter(ZeKouAdapter);

        // Starts the chain; rules and exception orders are only fetched after this request
        // succeeds.
        loadCardAvailableService(mCardId);
    }

    //获取卡详情
    public void loadCardAvailableService(final String _Id) {
        // Fetches the card by userId and card id behind a progress dialog; on success it fills the
        // header and then requests the recharge rules.
        OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById).tag(this)
                .params("userId", userId)
                .params("cardId", _Id)
                .execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                        // Stored for the rest of the screen; the rule request, rule selection and
                        // recharge all read it.
                        mCardBean = response.body().data.getCard();

                        mTvUserCardname.setText(mCardBean.getCardName());

                        // Card type 4 is counted in uses: the balance label shows the remaining
                        // count and the hint shows either no limit or the period from
                        // CardUtils.getCardPeriodType.
                        if (mCardBean.getCardType() == 4) {
                            tv_user_balancename.setText("剩余次数：");
                            mTvUserBalance.setText(mCardBean.getRemainCount() + "次");

                            if (mCardBean.isUnlimit()) {
                                hintmenoy.setText("使用限制：不限");
                            } else {
                                hintmenoy.setText("使用限制：" + CardUtils.getCardPeriodType(mCardBean.getPeriodTime(), mCardBean.getPeriodType()));
                            }
                        } else {
                            // For other types the balance and renewal hint are written only when
                            // the recharge balance is positive; otherwise the views keep their
                            // layout text.
                            if (mCardBean.getRechargeBalance() > 0) {
                                try {
                                    mTvUserBalance.setText(AmountUtils.changeF2Y(mCardBean.getRechargeBalance()));
                                    hintmenoy.setText("提示：续费起点金额" + AmountUtils.changeF2Y(mCardBean.getRenewStartFee()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Called here rather than from initData because the rule request needs the
                        // card id from mCardBean.
                        getRechargeRules();
                    }

                    @Override
                    public void onError(Response<LzyResponse<MCCardBean>> response) {
                        // A failed card load shows the server message; both buttons only dismiss,
                        // so the screen stays open with no rules loaded and submitting stops at
                        // the rule check.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberRechargeActivity.this, R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    public int getLayoutId() {
        return R.layout.activity_member_recharge;
    }

    /**
     * Dispatches the three clickable views: card service scope, submit and wash count.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zfanwei:
                //显示服务范围详情
                if (mCardBean == null) {
                    return;
                }
                List<DiscountBean> discountList = new ArrayList<>();
                // The card's own discount and services are wrapped in a single DiscountBean so
                // ServiceDetailDialog receives the same list shape used for rule discounts.
                DiscountBean discountBean = new DiscountBean();
                discountBean.setDiscount(mCardBean.getDiscount());
                discountBean.setAvailableService(mCardBean.getAvailableService());
                discountList.add(discountBean);
                ServiceDetailDialog mServiceDetailDialog = new ServiceDetailDialog(this, R.style.myDialogTheme, discountList);
                mServiceDetailDialog.show();
                break;
            case R.id.btn_rechage_submit:
                //充值及支付
                hintIsChargeCard();
                break;
            case R.id.tv_recharge_cicount:
                //洗衣次数
                String cicount = mTvCicount.getText().toString();
                if (cicount == null || cicount.length() <= 0) {
                    return;
                }
                try {
                    // This dialog variant is passed true and the unit 次, unlike the price dialogs.
                    CreditLineDialog creditLineDialog = new CreditLineDialog(this, R.style.myDialogTheme, "请填写洗衣次数", cicount, true, "次");
                    creditLineDialog.show();
                    creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String str) {
                            // recharge later reads this text as the rechargeCount and as part of
                            // the sign for type 4 cards.
                            mTvCicount.setText(str);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Checks the selection, reads the displayed amounts and asks for confirmation before calling
     * recharge.
     */
    private void hintIsChargeCard() {
        if (ruleBean == null) {
            Toast.makeText(this, "请选择充值规则", Toast.LENGTH_SHORT).show();
            return;
        }
        // rechargeType is 1 from the start, so this stop applies only if it is set to 0.
        if (rechargeType == 0) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // The displayed text, ¥ prefix included, is passed to AmountUtils.changeY2FLong; a
        // negative result is rejected as an invalid amount.
        final String fee = tv_rprice.getText().toString();
        final long lfee = AmountUtils.changeY2FLong(fee);
        if (lfee < 0) {
            Toast.makeText(this, "请填写有效充值金额", Toast.LENGTH_SHORT).show();
            return;
        }

        final String gfee = tv_gprice.getText().toString();
        // The gift amount goes through the same conversion and is sent as giveFee.
        final long giveFee = AmountUtils.changeY2FLong(gfee);

        StringBuffer sbuffer = new StringBuffer();
        // For fee text "¥100" with a positive gift "¥20" the message reads 是否进行充值, a line break,
        // 充值金额¥100元，赠送金额¥20元; with no positive gift the second part is left out.
        sbuffer.append("是否进行充值\n充值金额" + fee + "元");
        if (giveFee > 0) {
            sbuffer.append("，赠送金额" + gfee + "元");
        }
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, sbuffer.toString(), "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                // The amounts were read before the dialog opened, so edits made while it is
                // showing do not change what is sent.
                recharge(lfee, giveFee);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the recharge parameters and opens TabPayActivity, which receives both payment URLs
     * and performs the payment.
     */
    private void recharge(long lfee, long giveFee) {
        String cicount = mTvCicount.getText().toString();

        HttpParams httpParams = new HttpParams();
        // The sign input depends on the card type: type 4 hashes the fixed prefix, userId and the
        // count text, other types the fixed prefix, userId and the fee; for userId "u1" and lfee
        // 10000 the hashed tail is "u110000".
        if (mCardBean.getCardType() == 4) {
            httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + cicount), true);
            // The count is sent only for type 4 cards, as the raw text of the count field.
            httpParams.put("rechargeCount", cicount, true);
        } else {
            httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + lfee), true);
        }

        httpParams.put("userId", userId, true);
        // The card id sent here comes from mCardBean.get_id(), while the rule request used
        // mCardBean.getCardId().
        httpParams.put("cardId", mCardBean.get_id().get$oid(), true);
        httpParams.put("fee", lfee, true);
        httpParams.put("giveFee", giveFee, true);
        // ruleBean is known to be non-null because hintIsChargeCard checked it before the
        // confirmation.
        httpParams.put("ruleId", ruleBean.get_id().get$oid(), true);
        httpParams.put("rechargePath", "1", true);
        httpParams.put("cardType", mCardBean.getCardType(), true);
        httpParams.put("originalMid", originalMid, true);
        httpParams.put("cardName", mCardBean.getCardName(), true);

        // The parameter set travels as an intent extra; the cash and QR recharge URLs are both
        // passed and the payment screen chooses between them.
        Intent intent = new Intent(this, TabPayActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("merchantId", originalMid);
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", 3);
        intent.putExtra("httpUrl", Urls.URL_newpay_cashPayRecharge);
        intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayRecharge);
        intent.putExtra("isSelectCustomer", isSelectCustomer);
        // Request code 30 is the one onActivityResult matches.
        startActivityForResult(intent, 30);
    }

    /**
     * Only a RESULT_OK answer to request 30 is acted on; any other result leaves this screen open
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 30:
                if (resultCode == RESULT_OK) {
                    // With type 1 the operator is asked whether to go back; confirming returns the
                    // card under the MCardBean extra and finishes, cancelling just dismisses and
                    // stays here.
                    if (type == 1) {
                        DialogUtils.showMessageDialog(this, R.mipmap.ic_recharge_succuess, "充值成功，是否继续支付？", "", "返回并继续支付", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("MCardBean", mCardBean);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Other callers are told through an UpDataListEvent with code 8 and the
                        // screen closes.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Loads the rules for the current card, shows them as selectable tiles, preselects the first,
     * then checks for exception orders.
     */
    private void getRechargeRules() {
        OkGo.<LzyResponse<RulesListBean>>get(Urls.URL_getCardRuleList).tag(this)
                .params("userId", userId)
                .params("cardId", mCardBean.getCardId().get$oid())
                .execute(new DialogCallback<LzyResponse<RulesListBean>>(this, "充值规则获取...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<RulesListBean>> response) {
                        // The list reference is captured final so the click handler can index it
                        // by grid position.
                        final List<RuleBean> rule = response.body().getData().getRule();

                        final CommonAdapter commonAdapter = new CommonAdapter<RuleBean>(MemberRechargeActivity.this, rule, R.layout.item_recharge_rule) {
                            @Override
                            public void convert(ViewHolder helper, RuleBean item) {
                                // Selection is kept in each RuleBean's select flag, so redrawing
                                // the adapter restyles the chosen tile filled with white text and
                                // every other tile outlined in the accent color.
                                if (item.isSelect()) {
                                    helper.setBackground(R.id.ll_background, R.drawable.shape_getcode_btn_pressed_min);
                                    helper.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.white));
                                    helper.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.white));
                                } else {
                                    helper.setBackground(R.id.ll_background, R.drawable.shape_getcode_btn_noselect);
                                    helper.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.colorAccent));
                                    helper.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.colorAccent));
                                }
                                try {
                                    // Tile text is 充 plus the recharge fee, with a second line of
                                    // gift, count and discounts.
                                    helper.setText(R.id.tv_type_1, "充" + AmountUtils.changeF2Y(item.getRechargeFee()));

                                    StringBuffer type2 = new StringBuffer();
                                    long giveFee = item.getGiveFee();
                                    if (giveFee > 0) {
                                        type2.append("赠送" + AmountUtils.changeF2Y(giveFee));
                                    }

                                    // For example gift 2000, count 10 and discounts 85 and 90 give
                                    // a line that starts with 赠送 and the AmountUtils.changeF2Y
                                    // text for 2000, then " 次数：10" and "折扣率：0.85、0.9".
                                    int rechargeCount = item.getRechargeCount();
                                    if (rechargeCount > 0) {
                                        type2.append(" 次数：" + rechargeCount);
                                    }

                                    List<DiscountBean> discountList = item.getDiscountList();
                                    if (discountList != null && discountList.size() > 0) {
                                        int size = discountList.size();

                                        NumberFormat nf = NumberFormat.getInstance();
                                        type2.append("折扣率：");
                                        for (int i = 0; i < size; i++) {
                                            type2.append(nf.format(discountList.get(i).getDiscount() / 100.0));
                                            if (i != size - 1) {
                                                type2.append("、");
                                            }
                                        }
                                    }
                                    helper.setText(R.id.tv_type_2, type2.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mPackageList.setAdapter(commonAdapter);

                        // Tapping a tile repeats the same steps as selectFirst; changes to one
                        // must be made in the other too.
                        mPackageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Clearing the old flag first keeps exactly one tile highlighted.
                                if (ruleBean != null) {
                                    ruleBean.setSelect(false);
                                }
                                ruleBean = rule.get(position);
                                ruleBean.setSelect(true);
                                commonAdapter.notifyDataSetChanged();

                                final List<DiscountBean> discountList = ruleBean.getDiscountList();
                                // The discount list is replaced in place so ZeKouAdapter, which
                                // holds this list, sees the new rows.
                                mDiscountList.clear();
                                if (discountList != null && discountList.size() > 0) {
                                    mDiscountList.addAll(discountList);
                                }
                                ZeKouAdapter.notifyDataSetChanged();

                                // The scope line shows the card's services, not the rule's, so it
                                // is the same for every rule.
                                List<AvailableService> availableService = mCardBean.getAvailableService();

                                if (availableService != null && availableService.size() > 0) {
                                    StringBuffer service = new StringBuffer();
                                    int size = availableService.size();
                                    for (int j = 0; j < size; j++) {
                                        AvailableService availableServiceBean = availableService.get(j);
                                        String name = availableServiceBean.getName();
                                        boolean isAll = availableServiceBean.isIsAll();
                                        service.append(name);
                                        if (isAll) {
                                            service.append("全部");
                                        } else {
                                            service.append("部分");
                                        }
                                        if (j != size - 1) {
                                            service.append("、");
                                        }
                                    }
                                    // With services the scope line and its divider are shown,
                                    // otherwise both are hidden.
                                    view_zview.setVisibility(View.VISIBLE);
                                    ll_zview.setVisibility(View.VISIBLE);
                                    tv_zfanwei.setText(service.toString());
                                } else {
                                    view_zview.setVisibility(View.GONE);
                                    ll_zview.setVisibility(View.GONE);
                                }

                                //显示价格
                                try {
                                    // Selecting a rule overwrites any amount typed earlier with
                                    // the rule's recharge fee.
                                    tv_rprice.setText("¥" + AmountUtils.changeF2Y(ruleBean.getRechargeFee()));

                                    long giveFee = ruleBean.getGiveFee();
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append("充值金额：" + AmountUtils.changeF2Y(ruleBean.getRechargeFee()));
                                    if (giveFee > 0) {
                                        ll_zengsong.setVisibility(View.VISIBLE);
                                        tv_gprice.setText("¥" + AmountUtils.changeF2Y(giveFee));
                                        stringBuffer.append(" 赠送金额：" + AmountUtils.changeF2Y(giveFee));
                                    } else {
                                        // With no gift the field is still set to the formatted
                                        // zero so hintIsChargeCard reads a defined value.
                                        tv_gprice.setText("¥" + AmountUtils.changeF2Y(0L));
                                        ll_zengsong.setVisibility(View.GONE);
                                    }

                                    // A positive count shows the count row and seeds it with the
                                    // rule's count.
                                    int rechargeCount = ruleBean.getRechargeCount();
                                    if (rechargeCount > 0) {
                                        mLlCika.setVisibility(View.VISIBLE);
                                        view_cika.setVisibility(View.VISIBLE);
                                        mTvCicount.setText(rechargeCount + "");
                                    } else {
                                        mLlCika.setVisibility(View.GONE);
                                        view_cika.setVisibility(View.GONE);
                                    }

                                    // Collects each service name once across all discounts, tagged
                                    // 全部 or 部分 and followed by 、.
                                    StringBuffer scopeBuffer = new StringBuffer();
                                    if (discountList != null && discountList.size() > 0) {
                                        stringBuffer.append(" 折扣率：");

                                        int size = discountList.size();
                                        NumberFormat nf = NumberFormat.getInstance();
                                        for (int j = 0; j < size; j++) {
                                            DiscountBean discountBean = discountList.get(j);
                                            double discount = discountBean.getDiscount();
                                            stringBuffer.append(nf.format(discount / 100.0));
                                            if (j != size - 1) {
                                                stringBuffer.append("、");
                                            }
                                            List<AvailableService> serviceList = discountBean.getAvailableService();
                                            if (serviceList != null && serviceList.size() > 0) {
                                                for (AvailableService bean : serviceList) {
                                                    if (!scopeBuffer.toString().contains(bean.getName())) {
                                                        scopeBuffer.append(bean.getName());
                                                        if (bean.isIsAll()) {
                                                            scopeBuffer.append("全部、");
                                                        } else {
                                                            scopeBuffer.append("部分、");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // An empty or missing rule list leaves ruleBean null, so submitting stops
                        // at the rule check.
                        if (rule != null && rule.size() > 0) {
                            selectFirst(commonAdapter, rule.get(0));
                        }
                        // The exception order check runs whether or not any rules came back.
                        getExceptionOrderByType();
                    }

                    @Override
                    public void onError(Response<LzyResponse<RulesListBean>> response) {
                        // Here confirming the error dialog also closes the screen, since nothing
                        // can be recharged without rules.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberRechargeActivity.this, R.mipmap.img_error, "获取充值规则失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Marks the given rule as selected and fills the discount list, scope line, prices and count
     * row from it; used to preselect the first rule after loading.
     */
    private void selectFirst(CommonAdapter commonAdapter, RuleBean rule) {
        if (ruleBean != null) {
            ruleBean.setSelect(false);
        }
        // The adapter is redrawn after the flags change so the tile highlight follows ruleBean.
        ruleBean = rule;
        ruleBean.setSelect(true);
        commonAdapter.notifyDataSetChanged();

        // Captured once and used both to refill mDiscountList and to build the discount text
        // below.
        final List<DiscountBean> discountList = ruleBean.getDiscountList();
        mDiscountList.clear();
        if (discountList != null && discountList.size() > 0) {
            mDiscountList.addAll(discountList);
        }
        ZeKouAdapter.notifyDataSetChanged();

        // The scope line is built from the card's services in the same name-plus-全部/部分 form as the
        // discount rows.
        List<AvailableService> availableService = mCardBean.getAvailableService();

        if (availableService != null && availableService.size() > 0) {
            StringBuffer service = new StringBuffer();
            int size = availableService.size();
            for (int j = 0; j < size; j++) {
                AvailableService availableServiceBean = availableService.get(j);
                String name = availableServiceBean.getName();
                boolean isAll = availableServiceBean.isIsAll();
                service.append(name);
                if (isAll) {
                    service.append("全部");
                } else {
                    service.append("部分");
                }
                if (j != size - 1) {
                    service.append("、");
                }
            }
            view_zview.setVisibility(View.VISIBLE);
            ll_zview.setVisibility(View.VISIBLE);
            tv_zfanwei.setText(service.toString());
        } else {
            view_zview.setVisibility(View.GONE);
            ll_zview.setVisibility(View.GONE);
        }

        //显示价格
        try {
            // The price fields are written with a ¥ prefix, the form the edit dialogs strip and
            // hintIsChargeCard reads back.
            tv_rprice.setText("¥" + AmountUtils.changeF2Y(ruleBean.getRechargeFee()));

            long giveFee = ruleBean.getGiveFee();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("充值金额：" + AmountUtils.changeF2Y(ruleBean.getRechargeFee()));
            // A positive gift shows the gift row with its amount; otherwise the row is hidden and
            // the field holds the formatted zero.
            if (giveFee > 0) {
                ll_zengsong.setVisibility(View.VISIBLE);
                tv_gprice.setText("¥" + AmountUtils.changeF2Y(giveFee));
                stringBuffer.append(" 赠送金额：" + AmountUtils.changeF2Y(giveFee));
            } else {
                tv_gprice.setText("¥" + AmountUtils.changeF2Y(0L));
                ll_zengsong.setVisibility(View.GONE);
            }

            int rechargeCount = ruleBean.getRechargeCount();
            // Only rules with a positive count show the count row and write the count into it.
            if (rechargeCount > 0) {
                mLlCika.setVisibility(View.VISIBLE);
                view_cika.setVisibility(View.VISIBLE);
                mTvCicount.setText(rechargeCount + "");
            } else {
                mLlCika.setVisibility(View.GONE);
                view_cika.setVisibility(View.GONE);
            }

            // Discount rates are appended as value divided by 100, so 85 gives 0.85, and service
            // names already collected are skipped.
            StringBuffer scopeBuffer = new StringBuffer();
            if (discountList != null && discountList.size() > 0) {
                stringBuffer.append(" 折扣率：");

                int size = discountList.size();
                NumberFormat nf = NumberFormat.getInstance();
                for (int j = 0; j < size; j++) {
                    DiscountBean discountBean = discountList.get(j);
                    double discount = discountBean.getDiscount();
                    stringBuffer.append(nf.format(discount / 100.0));
                    if (j != size - 1) {
                        stringBuffer.append("、");
                    }

                    List<AvailableService> serviceList = discountBean.getAvailableService();
                    if (serviceList != null && serviceList.size() > 0) {
                        for (AvailableService bean : serviceList) {
                            if (!scopeBuffer.toString().contains(bean.getName())) {
                                scopeBuffer.append(bean.getName());
                                if (bean.isIsAll()) {
                                    scopeBuffer.append("全部、");
                                } else {
                                    scopeBuffer.append("部分、");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取异常订单，有则撤销第一笔
    private void getExceptionOrderByType() {
        // Posts userId with type 1 behind a progress dialog; when the returned order list is
        // non-empty only its first order is passed to closeTrade.
        OkGo.<LzyResponse<ExcptionOrderBean>>post(Urls.URL_newpay_getExceptionOrderByType).tag(this)
                .params("userId", userId)
                .params("type", 1)
                .execute(new DialogCallback<LzyResponse<ExcptionOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
                        // A missing data object or an empty list means there is nothing to close.
                        ExcptionOrderBean eBean = response.body().getData();
                        if (eBean != null) {
                            List<OrdersBean> list = eBean.getList();
                            if (list != null && list.size() > 0) {
                                OrdersBean ordersBean = list.get(0);
                                closeTrade(ordersBean.get_id().get$oid());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ExcptionOrderBean>> response) {
                        // Confirming this error dialog closes the screen, same as a failed rule
                        // load.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberRechargeActivity.this, R.mipmap.img_error, "异常订单列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    //撤销交易
    private void closeTrade(String orderId) {
        // A missing order id skips the request.
        if (orderId == null) {
            return;
        }
        OkLogger.i("--->撤销交易");
        // Sent with a plain JsonCallback, so no progress dialog is shown and neither callback acts
        // on the outcome.
        OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade).tag(this)
                .params("orderId", orderId)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                    }
                });
    }

}
