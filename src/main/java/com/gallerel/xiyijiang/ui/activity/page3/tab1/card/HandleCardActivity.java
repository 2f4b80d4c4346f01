/*
 * Lets staff issue a membership card to the member passed in the intent and hands the resulting
 * charge to a payment screen. initData shows the member and fetches the merchant's card types.
 * Tapping a type fetches its detail, which showCardDetailsRule renders either as a year-card
 * summary or as a grid of recharge rules that loadCardRule applies. Submitting checks the
 * selection and amount, asks the server whether the member already holds that card, then builds
 * signed parameters for TabPayActivity. The fields card, cardDetails and ruleBean carry the
 * current choice between callbacks, and the price and count views hold the values read back at
 * submit.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.CardListBean;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.ExcptionOrderBean;
import com.gallerel.xiyijiang.bean.GiveCouponRule;
import com.gallerel.xiyijiang.bean.HasMemberCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.CardUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CreditLineDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener itself, so the submit button, the price and count views and the
 * two scope links all route through the single onClick switch on view id.
 */
public class HandleCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_discount;
    private TextView tv_rprice;
    private ImageView mImgSex;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvWx;
    private ImageView mImgUserHandd;
    private TextView rechargeMoneyTitle;
    private AutoGridView mCardList;
    private AutoGridView mPackageList;
    private LinearLayout mLlCika;
    private TextView tv_cicount;
    private TextView tv_gprice;
    private TextView tv_cardname;
    private TextView tv_rule;
    private TextView tv_equity;
    private TextView tv_noknown;
    private TextView mBtnRechageSubmit;
    /**
     * Card types from the last card-list response; the card grid adapter and its click handler
     * both index into this same list, so grid positions match list positions.
     */
    private List<MCardBean> cards;
    /**
     * Currently chosen recharge rule, set by loadCardRule for grid-based cards or taken as the
     * first rule for year cards; hintIsHandleCard refuses to continue while it is null, and
     * handleCard reads its id and fees.
     */
    private RuleBean ruleBean;
    private MemberBean memberBean;
    /**
     * Card type tapped in the card grid; its select flag drives the grid highlight, and it stays
     * null until the first tap, which hintIsHandleCard and the scope links check.
     */
    private MCardBean card;
    private AutoListView ll_zhekoulist;
    private TextView tv_zfanwei;
    /**
     * Adapter for the discount-rate list; loadCardRule refills mDiscountList and then notifies it.
     */
    private CommonAdapter<DiscountBean> ZeKouAdapter;
    /**
     * Backing list handed to ZeKouAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps pointing at the same list.
     */
    private List<DiscountBean> mDiscountList;
    private View view_zview;
    private LinearLayout ll_syfw;
    private LinearLayout ll_bktc;
    private View line_zhekoulist;
    private View view_cika;
    private LinearLayout ll_cika_limit;
    private TextView tv_cika_limit;
    private View view_cika_limit;
    private LinearLayout ll_zengsong;
    private View view_zengsong;
    /**
     * Full detail of the selected card including its rules, set when getMerchantCardsDetail
     * succeeds; the type checks in showCardDetailsRule, loadCardRule, onClick and handleCard read
     * this rather than card.
     */
    private MCardBean cardDetails;
    private TextView tv_gprice2;
    private LinearLayout ll_rprice;
    private LinearLayout ll_cardbacek;
    private TextView zengSongMoneyTitle;
    private TextView tv_expirationTime;
    /**
     * Intent flag, false when absent; while false, selecting a card of type code 6 disables the
     * submit button.
     */
    private boolean isYearShop;
    private LinearLayout ll_yearCardInfo;
    private TextView tv_memberCardName;
    private TextView tv_yearConsumptionFund;
    private TextView tv_monthConsumptionFund;
    private TextView tv_deductionRate;
    private TextView tv_yearCardFee;
    private TextView tv_title1;
    private TextView tv_specialInterests;
    private TextView tv_lookDetails;

    @Override
    public void initUI() {
        setToolBarTitle("会员办卡");
        mImgSex = (ImageView) findViewById(R.id.img_sex);
        mTvName = (TextView) findViewById(R.id.tv_uname);
        mTvPhone = (TextView) findViewById(R.id.tv_uphone);
        mTvWx = (TextView) findViewById(R.id.tv_uwx);
        mImgUserHandd = (ImageView) findViewById(R.id.img_user_head);
        mCardList = (AutoGridView) findViewById(R.id.agridview_cardlist);
        ll_bktc = (LinearLayout) findViewById(R.id.ll_bktc);
        mPackageList = (AutoGridView) findViewById(R.id.agridview_packagelist);
        mLlCika = (LinearLayout) findViewById(R.id.ll_cika);
        ll_rprice = (LinearLayout) findViewById(R.id.ll_rprice);
        tv_rprice = (TextView) findViewById(R.id.tv_rprice);
        tv_cicount = (TextView) findViewById(R.id.tv_cicount);
        tv_gprice = (TextView) findViewById(R.id.tv_gprice);
        tv_gprice2 = (TextView) findViewById(R.id.tv_gprice2);
        tv_cardname = (TextView) findViewById(R.id.tv_cardname);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_equity = (TextView) findViewById(R.id.tv_equity);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_noknown = (TextView) findViewById(R.id.tv_noknown);
        ll_zengsong = (LinearLayout) findViewById(R.id.ll_zengsong);
        view_zengsong = (View) findViewById(R.id.view_zengsong);
        mBtnRechageSubmit = (TextView) findViewById(R.id.btn_rechage_submit);
        line_zhekoulist = (View) findViewById(R.id.line_zhekoulist);
        ll_zhekoulist = (AutoListView) findViewById(R.id.ll_zhekoulist);
        tv_zfanwei = (TextView) findViewById(R.id.tv_zfanwei);
        view_zview = (View) findViewById(R.id.view_zview);
        view_cika = (View) findViewById(R.id.view_cika);
        ll_cika_limit = (LinearLayout) findViewById(R.id.ll_cika_limit);
        ll_syfw = (LinearLayout) findViewById(R.id.ll_syfw);
        tv_cika_limit = (TextView) findViewById(R.id.tv_cika_limit);
        view_cika_limit = (View) findViewById(R.id.view_cika_limit);

        int noColumns = 2;// 每行显示的最大列数
        // Both grids use the same two-column layout.
        mCardList.setNumColumns(noColumns);
        mPackageList.setNumColumns(noColumns);
        ll_cardbacek = (LinearLayout) findViewById(R.id.ll_cardbacek);
        rechargeMoneyTitle = (TextView) findViewById(R.id.rechargeMoneyTitle);
        zengSongMoneyTitle = (TextView) findViewById(R.id.zengSongMoneyTitle);
        tv_expirationTime = (TextView) findViewById(R.id.tv_expirationTime);
        ll_yearCardInfo = (LinearLayout) findViewById(R.id.ll_yearCardInfo);
        tv_memberCardName = (TextView) findViewById(R.id.tv_memberCardName);
        tv_lookDetails = (TextView) findViewById(R.id.tv_lookDetails);
        tv_yearConsumptionFund = (TextView) findViewById(R.id.tv_yearConsumptionFund);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_monthConsumptionFund = (TextView) findViewById(R.id.tv_monthConsumptionFund);
        tv_deductionRate = (TextView) findViewById(R.id.tv_deductionRate);
        tv_specialInterests = (TextView) findViewById(R.id.tv_specialInterests);
        tv_yearCardFee = (TextView) findViewById(R.id.tv_yearCardFee);
    }

    @Override
    public void initData() {
        // The intent must carry a MemberBean under this key: it is dereferenced right below, and
        // its user and merchant ids are sent with later requests.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        isYearShop = getIntent().getBooleanExtra("isYearShop", false);
        mTvName.setText(memberBean.getName());
        mTvPhone.setText(memberBean.getPhone());
        // Without WeChat info the WeChat line is hidden and no avatar is loaded.
        WxInfoBean wxInfo = memberBean.getWxInfo();
        if (wxInfo != null) {
            mTvWx.setVisibility(View.VISIBLE);
            mTvWx.setText("微信：" + memberBean.getWxInfo().getNickName());
            String avatarUrl = wxInfo.getAvatarUrl();
            // The avatar is loaded only for a URL starting with http; any exception from Picasso
            // is swallowed, so a bad URL just leaves the default head image.
            if (avatarUrl != null && avatarUrl.startsWith("http")) {
                try {
                    Picasso.with(this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(mImgUserHandd);
                } catch (Exception e) {
                }
            }
        } else {
            mTvWx.setVisibility(View.GONE);
        }
        //性别  0未知 1男 2女
        int sex = memberBean.getSex();
        // Made visible first because the switch below hides it for any value other than 1 or 2,
        // including 0.
        mImgSex.setVisibility(View.VISIBLE);
        switch (sex) {
            case 1:
                mImgSex.setImageResource(R.mipmap.ic_member_sex_man);
                break;
            case 2:
                mImgSex.setImageResource(R.mipmap.ic_member_sex_woman);
                break;
            default:
                mImgSex.setVisibility(View.INVISIBLE);
                break;
        }

        // The price and count views are clickable from the start, but onClick opens an editor only
        // when the view already has text.
        mBtnRechageSubmit.setOnClickListener(this);
        tv_zfanwei.setOnClickListener(this);
        tv_lookDetails.setOnClickListener(this);
        tv_rprice.setOnClickListener(this);
        tv_gprice.setOnClickListener(this);
        tv_cicount.setOnClickListener(this);
        // The card list request is asynchronous, so its callbacks run after this method has built
        // mDiscountList and ZeKouAdapter, which the selection handlers later use.
        getCardsByMid();
        mDiscountList = new ArrayList<>();
        ZeKouAdapter = new CommonAdapter<DiscountBean>(this, mDiscountList, R.layout.item_zekou) {
            @Override
            public void convert(ViewHolder helper, DiscountBean item) {
                List<AvailableService> availableService = item.getAvailableService();
                // Discounts are stored in tenths: 85 becomes 8.5 and is shown as 8.5折, while 100
                // shows as 10.0折.
                double discount = item.getDiscount() / 10.0;
                helper.setText(R.id.tv_zhekou, discount + "折");
                // The scope link gets a listener only when the rate has services; it opens the
                // detail dialog for just this one discount entry.
                if (availableService.size() > 0) {
                    helper.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            List<DiscountBean> discountList = new ArrayList<>();
                            discountList.add(item);
                            ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(HandleCardActivity.this, R.style.myDialogTheme, discountList);
                            serviceDetailDialog.show();
                        }
                    });
                }
            }
        };
        ll_zhekoulist.setAdapter(ZeKouAdapter);
    }

    //查询异常订单并撤销其交易
    private void getExceptionOrderByType() {
        // Looks up the member's exceptional orders with type 2 and closes the trade of the first
        // one returned; any further orders in the list are left as they are. getCardsByMid starts
        // this only after a non-empty card list arrives.
        PostRequest<LzyResponse<ExcptionOrderBean>> request = OkGo.<LzyResponse<ExcptionOrderBean>>post(Urls.URL_newpay_getExceptionOrderByType)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("type", 2);
        request.execute(new DialogCallback<LzyResponse<ExcptionOrderBean>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
                // A null data object or an empty list means there is nothing to cancel.
                ExcptionOrderBean eBean = response.body().getData();
                if (eBean != null) {
                    List<OrdersBean> list = eBean.getList();
                    if (list != null && list.size() > 0) {
                        OrdersBean ordersBean = list.get(0);
                        // The order's own id is passed, not the member's; closeTrade returns
                        // without a request for a null id.
                        closeTrade(ordersBean.get_id().get$oid());
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<ExcptionOrderBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirming the error dialog closes the whole screen, while cancel only dismisses
                // the dialog.
                DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "异常订单列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Fire-and-forget: both callbacks are empty, so neither a successful close nor a failure is
     * reported or retried.
     */
    private void closeTrade(String orderId) {
        if (orderId == null) {
            return;
        }
        OkLogger.i("--->撤销交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade)
                .tag(this)
                .params("orderId", orderId);
        request.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {

            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {

            }
        });
    }

    //获取会员卡列表
    private void getCardsByMid() {
        // Loads the merchant's card types; the only thing set on the request is the activity tag.
        GetRequest<LzyResponse<MCardBeanList>> request = OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getCardsByMid)
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<MCardBeanList>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                cards = response.body().getData().getCards();
                // Only an explicitly empty list shows the configure-cards dialog and returns
                // before any adapter is set; in every other case the exceptional-order cleanup
                // starts and the grid is built.
                if (cards != null && cards.size() == 0) {
                    DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "请到管理后台配置会员卡", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                } else {
                    getExceptionOrderByType();
                }
                // Rows use the selected background when the bean's select flag is set, so
                // selection state lives in the MCardBean objects themselves.
                final CommonAdapter<MCardBean> commonAdapter = new CommonAdapter<MCardBean>(HandleCardActivity.this, cards, R.layout.item_card_select) {
                    @Override
                    public void convert(ViewHolder helper, MCardBean item) {
                        if (item.isSelect()) {
                            helper.setBackground(R.id.tv_type, R.mipmap.ic_card_s_true);
                        } else {
                            helper.setBackground(R.id.tv_type, R.mipmap.ic_card_s_fasle);
                        }
                        // The cell label is the card name.
                        helper.setText(R.id.tv_type, item.getName());
                    }
                };
                mCardList.setAdapter(commonAdapter);
                mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The old card's flag is cleared before the new one is set, so only one
                        // row is highlighted after notifyDataSetChanged.
                        if (card != null) {
                            card.setSelect(false);
                        }
                        card = cards.get(position);
                        card.setSelect(true);
                        commonAdapter.notifyDataSetChanged();
                        // Every section is first put back to the prepaid-style default, because
                        // the type branches below only hide or relabel what their type needs and
                        // would otherwise inherit the previous card's layout.
                        ll_cika_limit.setVisibility(View.GONE);
                        view_cika_limit.setVisibility(View.GONE);
                        // Listeners are re-attached here since both views are shared by every card
                        // type.
                        tv_gprice.setOnClickListener(HandleCardActivity.this);
                        tv_rprice.setOnClickListener(HandleCardActivity.this);
                        getResources().getDrawable(R.mipmap.member_edit);
                        ll_rprice.setVisibility(View.VISIBLE);
                        tv_rprice.setVisibility(View.VISIBLE);
                        tv_gprice.setVisibility(View.VISIBLE);
                        tv_gprice2.setVisibility(View.GONE);
                        tv_gprice2.setTextColor(getResources().getColor(R.color.orangered));
                        // Titles are reset to the recharge and gift labels because the jiangXin
                        // branch renames them.
                        rechargeMoneyTitle.setText("充值金额");
                        zengSongMoneyTitle.setText("赠送金额");
                        ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_zekou);
                        ll_yearCardInfo.setVisibility(View.GONE);
                        ll_zengsong.setVisibility(View.VISIBLE);
                        view_cika.setVisibility(View.VISIBLE);
                        tv_expirationTime.setVisibility(View.GONE);
                        ll_bktc.setVisibility(View.VISIBLE);
                        mLlCika.setVisibility(View.VISIBLE);
                        view_zview.setVisibility(View.VISIBLE);
                        ll_syfw.setVisibility(View.VISIBLE);
                        line_zhekoulist.setVisibility(View.VISIBLE);
                        // The name check must come before the general prepaid branch, or cards
                        // with that name would get the ordinary prepaid background.
                        if (card.getType() == MCardBean.card_type_prePaid && "洗衣储值卡".equals(card.getName())) {
                            ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_chuzhi_58zs);
                        } else if (card.getType() == MCardBean.card_type_prePaid) {
                            ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_chuzhi);
                        } else if (card.getType() == MCardBean.card_type_times) {
                            ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_ci);
                            // Times cards show a validity row: 不限 (unlimited) or a period text
                            // built by CardUtils from the card's period time and period type.
                            ll_cika_limit.setVisibility(View.VISIBLE);
                            if (card.isUnlimit()) {
                                tv_cika_limit.setText("不限");
                            } else {
                                tv_cika_limit.setText(CardUtils.getCardPeriodType(card.getPeriodTime(), card.getPeriodType()));
                            }
                            view_cika_limit.setVisibility(View.VISIBLE);
                        } else if (card.getType() == MCardBean.card_type_jiangXin) {
                            // The recharge amount is relabelled as the first gift and the gift row
                            // as the split gifts; the editable price views are swapped for the
                            // read-only tv_gprice2.
                            ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_chuzhi);
                            rechargeMoneyTitle.setText("首赠金额");
                            zengSongMoneyTitle.setText("分次再赠金额");
                            tv_rprice.setVisibility(View.GONE);
                            tv_gprice.setVisibility(View.GONE);
                            tv_gprice2.setVisibility(View.VISIBLE);
                        } else if (card.getType() == MCardBean.card_type_year) {
                            // Year cards hide the recharge, gift, count and scope rows and show
                            // the year summary instead; the background follows card level 1, 2 or
                            // anything else, which showCardDetailsRule mirrors with text colours.
                            ll_yearCardInfo.setVisibility(View.VISIBLE);
                            ll_bktc.setVisibility(View.GONE);
                            ll_rprice.setVisibility(View.GONE);
                            ll_zengsong.setVisibility(View.GONE);
                            view_cika.setVisibility(View.GONE);
                            mLlCika.setVisibility(View.GONE);
                            view_zview.setVisibility(View.GONE);
                            ll_syfw.setVisibility(View.GONE);
                            line_zhekoulist.setVisibility(View.GONE);
                            tv_memberCardName.setText(card.getName());
                            if (card.getCardLevel() == 1) {
                                ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_nianka_hj);
                            } else if (card.getCardLevel() == 2) {
                                ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_nianka_bj);
                            } else {
                                ll_cardbacek.setBackgroundResource(R.mipmap.ic_member_nianka_zs);
                            }
                            // Year cards show a fixed one-year validity line; every other type
                            // leaves it hidden from the reset above.
                            tv_expirationTime.setText("效期一年");
                            tv_expirationTime.setVisibility(View.VISIBLE);
                        }
                        // Type code 6 stays selectable but cannot be submitted unless the intent
                        // set isYearShop; any other selection re-enables the button, undoing an
                        // earlier disable.
                        if (card.getType() == 6 && !isYearShop) {
                            mBtnRechageSubmit.setEnabled(false);
                            mBtnRechageSubmit.setBackgroundResource(R.drawable.shape_button_grey);
                        } else {
                            mBtnRechageSubmit.setEnabled(true);
                            mBtnRechageSubmit.setBackgroundResource(R.drawable.shape_button_blue);
                        }
                        // Detail and rules are fetched on every tap, and the rule UI is rebuilt
                        // when that response arrives.
                        getMerchantCardsDetail(card.get_id().get$oid());
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Failing to load card types closes the screen when the dialog is confirmed.
                DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "会员卡列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    //加载规则数据
    private void showCardDetailsRule(final List<RuleBean> rules) {
        // Starts with the rule text visible and the equity and discount lines hidden; the year
        // branch turns them back on as it fills them.
        tv_equity.setVisibility(View.GONE);
        tv_discount.setVisibility(View.GONE);
        tv_rule.setVisibility(View.VISIBLE);
        // Year cards use only the first rule and assign the ruleBean field directly, with no grid;
        // rules must hold at least one element here.
        if (cardDetails.getType() == MCardBean.card_type_year) {
            mPackageList.setVisibility(View.GONE);
            ruleBean = rules.get(0);
            List<GiveCouponRule> giveCouponRuleBeans = ruleBean.getGiveCouponRule();
            StringBuffer strCoupon = new StringBuffer();//特殊权益
            if (giveCouponRuleBeans != null && giveCouponRuleBeans.size() > 0) {
                for (int j = 0; j < giveCouponRuleBeans.size(); j++) {
                    GiveCouponRule bean = giveCouponRuleBeans.get(j);
                    // A coupon granted per cycle is multiplied out: give number 2 with cycle count
                    // 4 shows as name x8; a null or zero cycle count shows the plain give number.
                    if (bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0) {
                        strCoupon.append(bean.getCouponName() + "x" + (bean.getGiveNumber() * bean.getCycleGiveCount()) + "、");
                    } else {
                        strCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + "、");
                    }
                }
            }
            // Every entry ends in 、, so dropping the last character removes the trailing
            // separator; with no coupons the text is 无 (none).
            if (strCoupon.length() > 0) {
                tv_specialInterests.setText(strCoupon.subSequence(0, strCoupon.length() - 1));
            } else {
                tv_specialInterests.setText("无");
            }
            //一次消赠费金额
            long oneGivingBalance = ruleBean.getOneGivingBalance() / 100;
            tv_yearConsumptionFund.setText("￥" + oneGivingBalance);
            //周期消费金
            long cycleGivingBalance = ruleBean.getCycleGivingBalance();
            // The displayed cycle fund is the per-cycle amount times the number of cycles, for
            // example 5000 times 4 gives 20000 before formatting.
            String quarterlyAmount = AmountUtils.changeF2Y(ruleBean.getCycleGiveCount() * cycleGivingBalance);
            tv_monthConsumptionFund.setText("￥" + quarterlyAmount);
            // The hint line appears only if either fund is positive; otherwise tv_rule is hidden.
            if (oneGivingBalance > 0 || cycleGivingBalance > 0) {
                StringBuffer hint = new StringBuffer();
                hint.append("年度消费金：" + oneGivingBalance);
                //0季度 其他月度
                if (ruleBean.getCycleGiveType() == 0) {
                    tv_title1.setText("季度消费金");
                    hint.append("    季度消费金：");
                } else {
                    tv_title1.setText("月度消费金");
                    hint.append("    月度消费金：");
                }

                hint.append(quarterlyAmount);
                tv_rule.setText(hint);
                tv_rule.setVisibility(View.VISIBLE);
            } else {
                tv_rule.setVisibility(View.GONE);
            }

            // The same coupon text again, prefixed 特别权益： for the card face; this prefix is
            // appended before any coupon, so the trim below removes only the final 、.
            StringBuffer strBackCoupon = new StringBuffer();//特别权益
            List<GiveCouponRule> backGiveCouponRuleBeans = ruleBean.getGiveCouponRule();
            if (backGiveCouponRuleBeans != null && backGiveCouponRuleBeans.size() > 0) {
                tv_equity.setVisibility(View.VISIBLE);
                strBackCoupon.append("特别权益：");
                for (int i = 0; i < backGiveCouponRuleBeans.size(); i++) {
                    GiveCouponRule bean = backGiveCouponRuleBeans.get(i);
                    if (bean.getCycleGiveCount() != null && bean.getCycleGiveCount() > 0) {
                        strBackCoupon.append(bean.getCouponName() + "x" + (bean.getGiveNumber() * bean.getCycleGiveCount()) + "、");
                    } else {
                        strBackCoupon.append(bean.getCouponName() + "x" + bean.getGiveNumber() + "、");
                    }
                }
                SpannableString spannableStringTbqy = new SpannableString(strBackCoupon.subSequence(0, strBackCoupon.length() - 1));
                tv_equity.setText(spannableStringTbqy);
            } else {
                tv_equity.setVisibility(View.GONE);
                tv_equity.setText("");
            }

            tv_discount.setVisibility(View.VISIBLE);
            // -1 marks no usable discount and survives a parse failure; only values from 0 up to
            // but not including 10 show as a rate, so "85" gives 8.5折 while "100" gives 10.0 and
            // falls to 无折扣.
            double discount = -1;
            if (!TextUtils.isEmpty(ruleBean.getDiscount())) {
                try {
                    discount = Double.valueOf(ruleBean.getDiscount()) / 10;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (discount >= 0 && discount < 10) {
                tv_discount.setText("享" + discount + "折");
                tv_deductionRate.setText(discount + "折");
            } else {
                tv_discount.setText("无折扣");
                tv_deductionRate.setText("无折扣");
            }

            // Text colours follow the same level split as the card background chosen in the
            // card-grid click; the level is read from card, not cardDetails.
            try {

                if (card.getCardLevel() == 1) {
                    tv_expirationTime.setTextColor(getResources().getColor(R.color.color_643800));
                    tv_cardname.setTextColor(getResources().getColor(R.color.color_643800));
                    tv_discount.setTextColor(getResources().getColor(R.color.color_643800));
                    tv_rule.setTextColor(getResources().getColor(R.color.color_643800));
                    tv_equity.setTextColor(getResources().getColor(R.color.color_643800));
                    tv_noknown.setTextColor(getResources().getColor(R.color.color_643800));
                } else if (card.getCardLevel() == 2) {
                    tv_expirationTime.setTextColor(getResources().getColor(R.color.color_505050));
                    tv_cardname.setTextColor(getResources().getColor(R.color.color_505050));
                    tv_discount.setTextColor(getResources().getColor(R.color.color_505050));
                    tv_rule.setTextColor(getResources().getColor(R.color.color_505050));
                    tv_equity.setTextColor(getResources().getColor(R.color.color_505050));
                    tv_noknown.setTextColor(getResources().getColor(R.color.color_505050));
                } else {
                    tv_expirationTime.setTextColor(getResources().getColor(R.color.color_003981));
                    tv_cardname.setTextColor(getResources().getColor(R.color.color_003981));
                    tv_discount.setTextColor(getResources().getColor(R.color.color_003981));
                    tv_rule.setTextColor(getResources().getColor(R.color.color_003981));
                    tv_equity.setTextColor(getResources().getColor(R.color.color_003981));
                    tv_noknown.setTextColor(getResources().getColor(R.color.color_003981));
                }
                // The hidden recharge, gift and count views are still filled, because
                // hintIsHandleCard and handleCard read the fee, gift and count back from these
                // views at submit.
                String oneGivingFee = "¥" + AmountUtils.changeF2Y(ruleBean.getOneGivingBalance());
                String rechargeFee = "¥" + AmountUtils.changeF2Y(ruleBean.getRechargeFee());
                tv_rprice.setText(rechargeFee);
                tv_gprice.setText("¥" + AmountUtils.changeF2Y(ruleBean.getGiveFee()));
                tv_cicount.setText(ruleBean.getRechargeCount() + "");
                // For year cards the recharge fee is also shown as the year-card fee in the
                // summary.
                tv_yearCardFee.setText(rechargeFee);
                tv_yearConsumptionFund.setText(oneGivingFee);
                tv_cardname.setText(card.getName());

                StringBuffer scopeBuffer = new StringBuffer();
                List<DiscountBean> discountList = ruleBean.getDiscountList();
                // mDiscountList is refilled here from the first rule's rates.
                mDiscountList.clear();
                if (discountList != null && discountList.size() > 0) {
                    mDiscountList.addAll(discountList);
                }
                // Builds the scope text across all rates: a service name is appended once,
                // followed by 全部 (all) or 部分 (part) and 、; the contains check is a substring test
                // on the text built so far, so services A (all) and B (part) give A全部、B部分 after
                // trimming.
                if (discountList != null && discountList.size() > 0) {
                    int size = discountList.size();
                    NumberFormat nFromat = NumberFormat.getInstance();
                    for (int j = 0; j < size; j++) {
                        DiscountBean discountBean = discountList.get(j);
                        List<AvailableService> availableService = discountBean.getAvailableService();
                        if (availableService != null && availableService.size() > 0) {
                            for (AvailableService bean : availableService) {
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

                    String scope = scopeBuffer.toString();

                    // The trailing 、 is removed; any exception in this block is printed, and the
                    // rest of the block is skipped.
                    tv_noknown.setText("使用范围：" + scope.substring(0, scope.length() - 1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other card types list their rules in a grid whose cells take their highlight from
            // each rule's select flag, which loadCardRule maintains.
            mPackageList.setVisibility(View.VISIBLE);
            final CommonAdapter<RuleBean> commonAdapter = new CommonAdapter<RuleBean>(this, rules, R.layout.item_recharge_rule) {
                @Override
                public void convert(ViewHolder helper, RuleBean item) {
                    // Selected cells get the pressed background with white text, others the
                    // unselected background with accent-coloured text.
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
                        /*
                         * 如果是浆心卡，则只显示类型名称和一年效期，不显示充值金额
                         */
                        if (cardDetails.getType() == MCardBean.card_type_jiangXin) {
                            helper.setText(R.id.tv_type_1, item.getName());
                            TextView tv_type_2 = (TextView) helper.getView(R.id.tv_type_2);
                            tv_type_2.setText(" 1年有效");
                            tv_type_2.setGravity(Gravity.CENTER);
                        } else {
                            // Regular rule cell: first line is 充 plus the recharge fee; the second
                            // line holds gift, count and every discount rate joined by 、, each
                            // part only when present, so rates 85 and 90 give 消费扣率：8.5折、9.0折.
                            helper.setText(R.id.tv_type_1, "充" + AmountUtils.changeF2Y(item.getRechargeFee()));
                            StringBuffer type2 = new StringBuffer();
                            long giveFee = item.getGiveFee();
                            if (giveFee > 0) {
                                type2.append("赠送" + AmountUtils.changeF2Y(giveFee));
                            }
                            int rechargeCount = item.getRechargeCount();
                            if (rechargeCount > 0) {
                                type2.append("次数：" + rechargeCount + "次");
                            }
                            List<DiscountBean> discountList = item.getDiscountList();
                            if (discountList != null && discountList.size() > 0) {
                                int size = discountList.size();
                                NumberFormat nFromat = NumberFormat.getInstance();
                                type2.append("消费扣率：");
                                for (int i = 0; i < size; i++) {
                                    double discount = discountList.get(i).getDiscount() / 10.0;
                                    type2.append(discount + "折");
                                    if (i != size - 1) {
                                        type2.append("、");
                                    }
                                }

                            }
                            TextView tv_type_2 = (TextView) helper.getView(R.id.tv_type_2);
                            tv_deductionRate.setText(type2);
                            tv_type_2.setText(type2);
                            tv_type_2.setGravity(Gravity.CENTER);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            mPackageList.setAdapter(commonAdapter);
            // Tapping a rule makes it current through loadCardRule, which also refreshes this
            // adapter.
            mPackageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadCardRule(commonAdapter, rules.get(position));
                }
            });
            // The first rule is selected automatically, so a card with rules can be submitted
            // without a tap; an empty rule list clears any rule left from the previous card, so
            // submit asks for one.
            if (rules != null && rules.size() > 0) {
                loadCardRule(commonAdapter, rules.get(0));
            } else if (ruleBean != null) {
                ruleBean.setSelect(false);
                ruleBean = null;
            }
        }

    }

    private void getMerchantCardsDetail(String cardId) {
        // needRule asks for the card's rules along with its detail; a failure closes the screen
        // when the dialog is confirmed.
        GetRequest<LzyResponse<CardListBean>> request =
                OkGo.<LzyResponse<CardListBean>>get(Urls.URL_card_getMerchantCardsDetail)
                        .tag(this)
                        .params("needRule", true)
                        .params("cardId", cardId);
        request.execute(new DialogCallback<LzyResponse<CardListBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<CardListBean>> response) {
                // cardDetails is assigned before rendering because showCardDetailsRule and
                // loadCardRule both read it; its rule list is passed on unchanged.
                cardDetails = response.body().getData().getCard();
                showCardDetailsRule(cardDetails.getRule());
            }

            @Override
            public void onError(Response<LzyResponse<CardListBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_handle_card;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rechage_submit:
                hintIsHandleCard();
                break;
            case R.id.tv_gprice:
                // The ¥ prefix written by showCardDetailsRule, loadCardRule and the editor
                // callback is stripped, so the dialog edits a bare number; an empty view opens no
                // editor.
                String gprice = tv_gprice.getText().toString().replace("¥", "");
                if (gprice != null && gprice.length() > 0) {
                    try {
                        CreditLineDialog creditLineDialog = new CreditLineDialog(this, R.style.myDialogTheme, "请填写赠送金额", gprice);
                        creditLineDialog.show();
                        // Keeps the soft keyboard showing so the amount can be typed at once.
                        creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String price) {
                                // The edited value gets the ¥ prefix back to match the other
                                // writers, and this text is what handleCard parses as the gift
                                // amount.
                                tv_gprice.setText("¥" + price);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_rprice:
                String rprice = tv_rprice.getText().toString().replace("¥", "");
                if (rprice != null && rprice.length() > 0) {
                    try {
                        CreditLineDialog creditLineDialog = new CreditLineDialog(this, R.style.myDialogTheme, "请填写充值金额", rprice);
                        creditLineDialog.show();
                        creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String price) {
                                // The new recharge text is what hintIsHandleCard later parses into
                                // lfee.
                                tv_rprice.setText("¥" + price);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_cicount:
                String cicount = tv_cicount.getText().toString();
                if (cicount != null && cicount.length() > 0) {
                    try {
                        // The count editor gets the extra flag and the 次 unit; its result replaces
                        // the text without any prefix and is sent as rechargeCount.
                        CreditLineDialog creditLineDialog = new CreditLineDialog(this, R.style.myDialogTheme, "请填写洗衣次数", cicount, true, "次");
                        creditLineDialog.show();
                        creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String price) {
                                tv_cicount.setText(price);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_lookDetails:
            // Both links open the same service-scope dialog once a card is chosen. The card's own
            // service list takes precedence, then the first rate of the first rule; if neither
            // exists, the dialog receives one empty DiscountBean.
            case R.id.tv_zfanwei:
                if (card != null) {
                    List<DiscountBean> discountList = new ArrayList<>();
                    DiscountBean discountBean = new DiscountBean();
                    List<AvailableService> availableServices = cardDetails.getAvailableService();
                    if (availableServices != null) {
                        discountBean.setDiscount(cardDetails.getDiscount());
                        discountBean.setAvailableService(cardDetails.getAvailableService());
                    } else {
                        List<RuleBean> ruleBeans = cardDetails.getRule();
                        if (ruleBeans != null && ruleBeans.size() > 0) {
                            if (ruleBeans.get(0).getDiscountList() != null && ruleBeans.get(0).getDiscountList().size() > 0) {
                                discountBean.setDiscount(ruleBeans.get(0).getDiscountList().get(0).getDiscount());
                                discountBean.setAvailableService(ruleBeans.get(0).getDiscountList().get(0).getAvailableService());
                            }
                        }
                    }
                    discountList.add(discountBean);
                    ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(this, R.style.myDialogTheme, discountList);
                    serviceDetailDialog.show();
                }
                break;
            default:
                break;
        }
    }

    //是否办理会员卡
    private void hintIsHandleCard() {
        // Checks run in order: a card, then a rule, then a non-negative recharge amount parsed
        // from the tv_rprice text; each failure shows a toast and stops.
        if (card == null) {
            Toast.makeText(HandleCardActivity.this, "请选择卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ruleBean == null) {
            Toast.makeText(HandleCardActivity.this, "请选择充值规则", Toast.LENGTH_SHORT).show();
            return;
        }
        final String fee = tv_rprice.getText().toString();
        final long lfee = AmountUtils.changeY2FLong(fee);
        if (lfee < 0) {
            Toast.makeText(HandleCardActivity.this, "请填写有效充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server is contacted only on confirm, and the amount parsed above is captured and
        // passed on as lfee.
        DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "是否确定办理" + card.getName() + "？", "", "取消", "确定", true,
                new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        hasMemberCard(lfee);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    //判断是否已办理会员卡
    private void hasMemberCard(final long lfee) {
        // Asks whether this member already holds the card, identified by card id and type; only a
        // negative answer leads to handleCard.
        PostRequest<LzyResponse<HasMemberCardBean>> request = OkGo.<LzyResponse<HasMemberCardBean>>post(Urls.URL_card_hasMemberCard)
                .tag(HandleCardActivity.this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("cardId", card.get_id().get$oid())
                .params("type", card.getType());
        request.execute(new DialogCallback<LzyResponse<HasMemberCardBean>>(HandleCardActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<HasMemberCardBean>> response) {
                // A positive answer stops the flow with a close-only dialog, leaving the screen
                // open so another card can be chosen.
                boolean has = response.body().getData().isHas();
                if (has) {
                    DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "该用户已办理过此卡", "", "", "关闭", false, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.cancel();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                handleCard(lfee);
            }

            @Override
            public void onError(Response<LzyResponse<HasMemberCardBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Error code -501 gets a different dialog whose confirm opens the mini program;
                // any other error just shows its message.
                if (httpErrorException.getCode() == -501) {
                    DialogUtils.showMemberDialog(HandleCardActivity.this, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            openMini();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {

                    DialogUtils.showMessageDialog(HandleCardActivity.this, R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
            }
        });
    }

    private void openMini() {
        // Opens a WeChat mini program through the Open SDK.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The launch path carries type=app and then the merchant id and pMid read through SPUtils,
        // each empty when not stored.
        req.path = "pages/login/login?type=app" + "&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + SPUtils.get(GApp.getgApp(), "pMid", "");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Builds the order parameters and hands them to TabPayActivity, which also receives a cash URL
     * and a QR-code URL to post them to.
     */
    private void handleCard(long lfee) {
        OkLogger.i("lfee=======" + lfee);
        String gfee = tv_gprice.getText().toString();
        // The gift amount comes from the tv_gprice text, which the user may have edited, not from
        // the rule.
        long giveFee = AmountUtils.changeY2FLong(gfee);
        String cicount = tv_cicount.getText().toString();
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", memberBean.getUserId().get$oid());
        // For jiangXin cards the rule itself is sent as cardId and its card fee as fee, and the
        // sign covers that card fee. Other cards send the card id, lfee, the gift, the rule id and
        // the count text, and the sign covers lfee. The signed fee and the sent fee are the same
        // value in both branches.
        if (cardDetails.getType() == MCardBean.card_type_jiangXin) {
            httpParams.put("cardId", ruleBean.get_id().get$oid());
            httpParams.put("fee", ruleBean.getCardFee());
            httpParams.put("sign", MD5Utils.encode("YOUR_SIGN_SALT" + memberBean.getUserId().get$oid() + ruleBean.getCardFee()));
        } else {
            httpParams.put("sign", MD5Utils.encode("YOUR_SIGN_SALT" + memberBean.getUserId().get$oid() + lfee));
            httpParams.put("cardId", card.get_id().get$oid());
            httpParams.put("fee", lfee);
            httpParams.put("giveFee", giveFee);
            httpParams.put("ruleId", ruleBean.get_id().get$oid());
            httpParams.put("rechargeCount", cicount);
        }
        // Fields shared by both branches: card type and name come from the selected card, and the
        // original merchant comes from the member.
        httpParams.put("cardType", card.getType());
        httpParams.put("rechargePath", "1");
        httpParams.put("cardName", card.getName());
        httpParams.put("originalMid", memberBean.getMerchantId().get$oid());
        Intent intent = new Intent(HandleCardActivity.this, TabPayActivity.class);
        // httpParams travels in the intent; isGZ 2 and the member and merchant ids are passed
        // alongside for the payment screen.
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", 2);
        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
        intent.putExtra("userId", memberBean.getUserId().get$oid());
        intent.putExtra("httpUrl", Urls.URL_newpay_cashPayGetCard);
        intent.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayGetCard);
        // Request code 30 is matched in onActivityResult.
        startActivityForResult(intent, 30);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the payment screen counts: it posts UpDataListEvent(8) to
        // listeners, records the tracking event and finishes with RESULT_OK so the caller also
        // sees success. Any other result leaves this screen open.
        if (requestCode == 30 && resultCode == RESULT_OK){
            EventBus.getDefault().post(new UpDataListEvent(8));
            zhuGeTrack("办卡成功-【提交】按钮点击量");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The parameter shadows the ruleBean field, so this.ruleBean is the stored selection. Text
     * colours are reset to white and black here, replacing the level colours the year branch may
     * have set, and the card name, rule and scope texts are cleared before being rebuilt.
     */
    private void loadCardRule(CommonAdapter commonAdapter, RuleBean ruleBean) {
        tv_expirationTime.setTextColor(getResources().getColor(R.color.white));
        tv_cardname.setTextColor(getResources().getColor(R.color.white));
        tv_discount.setTextColor(getResources().getColor(R.color.white));
        tv_rule.setTextColor(getResources().getColor(R.color.white));
        tv_noknown.setTextColor(getResources().getColor(R.color.black));
        tv_cardname.setText("");
        tv_rule.setText("");
        tv_noknown.setText("");

        // Moves the select flag from the previous rule to the new one, then redraws the grid so
        // only the new rule is highlighted.
        if (this.ruleBean != null) {
            this.ruleBean.setSelect(false);
        }
        this.ruleBean = ruleBean;
        this.ruleBean.setSelect(true);
        commonAdapter.notifyDataSetChanged();
        // The discount-list adapter is refilled in place from the chosen rule.
        List<DiscountBean> discountList = this.ruleBean.getDiscountList();
        mDiscountList.clear();
        if (discountList != null && discountList.size() > 0) {
            mDiscountList.addAll(discountList);
        }
        ZeKouAdapter.notifyDataSetChanged();

        // Card-level services give the scope line, each name followed by 全部 or 部分 and joined by 、
        // with no trailing separator; without services, the scope row and its divider are hidden.
        List<AvailableService> availableService = cardDetails.getAvailableService();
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
            // The scope row and divider reappear whenever services exist, undoing a hide from an
            // earlier rule.
            view_zview.setVisibility(View.VISIBLE);
            ll_syfw.setVisibility(View.VISIBLE);
            tv_noknown.setText("使用范围：" + service.toString());
        } else {
            view_zview.setVisibility(View.GONE);
            ll_syfw.setVisibility(View.GONE);
        }

        try {
            // The count row starts hidden and is shown again only for a rule with a positive
            // recharge count.
            mLlCika.setVisibility(View.GONE);
            view_cika.setVisibility(View.GONE);
            if (cardDetails.getType() == MCardBean.card_type_jiangXin) {
                // JiangXin rules show the first gift where the recharge amount normally goes, and
                // the total of the split gifts in both gift views.
                String oneGivingFee = "¥" + AmountUtils.changeF2Y(this.ruleBean.getOneGivingFee());
                tv_rprice.setText(oneGivingFee);
                StringBuilder stringBuilderZS = new StringBuilder("分次再赠金额");
                // Rule type 1 labels the gifts as every half month, 2 as the first day of each
                // calendar month, and anything else as the first day of each calendar quarter; the
                // per-cycle gift amount follows.
                if (this.ruleBean.getType() == 1) {
                    stringBuilderZS.append("（每半月赠送");
                } else if (this.ruleBean.getType() == 2) {
                    stringBuilderZS.append("（自然月首日赠送");
                } else {
                    stringBuilderZS.append("（自然季首日赠送");
                }
                stringBuilderZS.append(AmountUtils.changeF2Y(this.ruleBean.getCycleGivingFee()));
                stringBuilderZS.append("元）");
                zengSongMoneyTitle.setText(stringBuilderZS.toString());

                String totalCycleGivingFee = "¥" + AmountUtils.changeF2Y(this.ruleBean.getTotalCycleGivingFee());
                tv_gprice.setText(totalCycleGivingFee);
                tv_gprice2.setText(totalCycleGivingFee);
                tv_rule.setText("首赠金额：" + oneGivingFee + "元" + "  分次再赠金额：" + totalCycleGivingFee + "元");
                tv_cardname.setText(card.getName() + "•" + this.ruleBean.getName());
            } else {
                tv_rprice.setText("¥" + AmountUtils.changeF2Y(this.ruleBean.getRechargeFee()));
                long giveFee = this.ruleBean.getGiveFee();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("充值金额：" + AmountUtils.changeF2Y(this.ruleBean.getRechargeFee()));
                // The gift row shows only for a positive gift, but tv_gprice is written either
                // way, so handleCard reads ¥ plus the zero amount rather than the previous rule's
                // gift.
                if (giveFee > 0) {
                    ll_zengsong.setVisibility(View.VISIBLE);
                    view_zengsong.setVisibility(View.VISIBLE);
                    tv_gprice.setText("¥" + AmountUtils.changeF2Y(giveFee));
                    stringBuffer.append(" 赠送金额：" + AmountUtils.changeF2Y(giveFee));
                } else {
                    tv_gprice.setText("¥" + AmountUtils.changeF2Y(giveFee));
                    ll_zengsong.setVisibility(View.GONE);
                    view_zengsong.setVisibility(View.GONE);
                }

                int rechargeCount = this.ruleBean.getRechargeCount();
                if (rechargeCount > 0) {
                    mLlCika.setVisibility(View.VISIBLE);
                    view_cika.setVisibility(View.VISIBLE);
                    tv_cicount.setText(rechargeCount + "");
                    stringBuffer.append(" 次数：" + rechargeCount);
                }
                StringBuffer scopeBuffer = new StringBuffer();
                // Rates are listed in tenths with 、 between them, while the scope text is
                // collected with the same once-per-name rule as the year branch; the scope is
                // shown only if non-empty, trimmed of its trailing 、, and it replaces the
                // card-level scope set above.
                if (discountList != null && discountList.size() > 0) {
                    stringBuffer.append(" 消费扣率：");
                    int size = discountList.size();
                    NumberFormat nFromat = NumberFormat.getInstance();
                    for (int j = 0; j < size; j++) {
                        DiscountBean discountBean = discountList.get(j);
                        double discount = discountBean.getDiscount() / 10.0;
                        stringBuffer.append(discount + "折");
                        if (j != size - 1) {
                            stringBuffer.append("、");
                        }
                        List<AvailableService> availableServices = discountBean.getAvailableService();
                        if (availableServices != null && availableServices.size() > 0) {
                            for (AvailableService bean : availableServices) {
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
                    String scope = scopeBuffer.toString();
                    if (scope.length() > 0) {
                        tv_noknown.setText("使用范围：" + scope.substring(0, scope.length() - 1));
                    }
                }
                // The summary line and card name are written last; any exception in this block is
                // printed and leaves the views already set as they are.
                tv_rule.setText(stringBuffer.toString());
                tv_cardname.setText(card.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
