/*
 * Shows one member's cards in a list that can be switched between valid and refunded cards, and
 * opens recharge or detail screens from each card. getInstance stores the user and merchant ids in
 * the arguments, and initView reads them back and wires the toggle label, the row adapter and the
 * item clicks. The first time the fragment becomes visible, the valid-card request runs, and its
 * success then starts the refunded-card request. The valid and refunded results are kept in
 * validCards and refundCards, and currentCards is the adapter's backing list, refilled from one of
 * them. isRefundText records which of the two is on screen.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MemberRechargeActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.YearMCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.YearMemberRechargeActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Host activity is cast to MemberDetailActivity in the click handlers to read isSelectCustomer, so
 * the fragment must be attached to that activity.
 */
public class MDetailCardFragment extends BaseFragment {
    
    private AutoListView mAListCards;
    /**
     * Built in initView over currentCards, so changing that list and calling notifyDataSetChanged
     * is how every redraw happens.
     */
    private CommonAdapter cardAdapter;
    private LinearLayout ll_empty;
    //用户ID
    private String useId;
    /**
     * Not used for loading here; only passed on to the recharge and detail activities.
     */
    private String originalMid;
    private String name;
    /**
     * Forwarded only to the year-card detail screen.
     */
    private String phone;
    //当前会员卡显示
    private List<MCardBean> currentCards = new ArrayList<>();
    //已退卡会员卡显示
    private List<MCardBean> refundCards = new ArrayList<>();
    //有效卡
    private List<MCardBean> validCards = new ArrayList<>();
    
    /**
     * Full timestamp format used only for the refund time; the year-card end date uses a local
     * day-only format that shadows this field.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView refundCardNum;
    private LinearLayout validCardLayout;
    /**
     * True while the list shows valid cards and the label offers the refunded view; each tap on
     * the label flips it.
     */
    private boolean isRefundText = true;
    
    /**
     * The values are also kept in the arguments bundle, so a fragment instance recreated by the
     * system restores all four in initView.
     */
    public static MDetailCardFragment getInstance(String useId, String originalMid, String name, String phone) {
        // Fields are set directly as well as through the arguments bundle, so they are usable
        // before initView runs.
        MDetailCardFragment sf = new MDetailCardFragment();
        sf.useId = useId;
        sf.originalMid = originalMid;
        sf.name = name;
        sf.phone = phone;
        Bundle args = new Bundle();
        args.putString("useId", useId);
        args.putString("originalMid", originalMid);
        args.putString("name", name);
        args.putString("phone", phone);
        sf.setArguments(args);
        return sf;
    }
    
    @Override
    public int onCreateResource() {
        return R.layout.fragment_mdetail_card;
    }
    
    @Override
    public void initView(View parent) {
        // Arguments win over the directly set fields, which matters after the system recreates the
        // fragment with only the bundle.
        Bundle args = getArguments();
        if (args != null) {
            useId = args.getString("useId");
            originalMid = args.getString("originalMid");
            name = args.getString("name");
            phone = args.getString("phone");
        }
        mAListCards = (AutoListView) parent.findViewById(R.id.alist_cards);
        ll_empty = (LinearLayout) parent.findViewById(R.id.ll_empty);
        refundCardNum = (TextView) parent.findViewById(R.id.refundCardNum);
        // The label always names the list not on screen, with its size. With 3 valid and 2
        // refunded cards it first reads 已退卡（2）; a tap shows the 2 refunded cards and changes it to
        // 会员卡（3）. ll_empty is not updated here, so the empty view still reflects the valid list
        // only.
        refundCardNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCards.clear();
                if (isRefundText) {
                    currentCards.addAll(refundCards);
                    refundCardNum.setText("会员卡（" + validCards.size() + "）");
                    isRefundText = false;
                } else {
                    currentCards.addAll(validCards);
                    refundCardNum.setText("已退卡（" + refundCards.size() + "）");
                    isRefundText = true;
                }
                cardAdapter.notifyDataSetChanged();
            }
        });
        // The adapter holds the same currentCards instance, so the clear and addAll calls
        // elsewhere must keep that list object rather than replace it.
        cardAdapter = new CommonAdapter<MCardBean>(getActivity(), currentCards, R.layout.item_member_card) {
            @Override
            public void convertPosition(final ViewHolder helper, final MCardBean item, int position) {
                //时间显示
                helper.setVisibility(R.id.tv_time, View.GONE);
                // Rows are recycled, so optional views are hidden first and each branch below
                // shows only what it needs.
                helper.setVisibility(R.id.tv_discount, View.GONE);
                helper.setVisibility(R.id.tv_expired, View.GONE);
                //卡名
                helper.setText(R.id.tv_cardname, item.getCardName());
                //会员卡状态
                if (item.getStatus() == 1) {
                    helper.setText(R.id.tv_recharge_card, "已退卡");
                    helper.setTextColor(R.id.tv_recharge_card, Color.RED);
                    //显示退卡时间
                    if (item.getRefundTime() != null) {
                        // The refund date comes from the $date value of the refund time and uses
                        // the full timestamp format.
                        String refundTime = sdf.format(item.getRefundTime().get$date());
                        helper.setVisibility(R.id.tv_SpecialInterest, View.VISIBLE);
                        helper.setText(R.id.tv_SpecialInterest, "退卡时间：" + refundTime);
                        helper.setTextColor(R.id.tv_SpecialInterest, Color.GRAY);
                    } else {
                        helper.setVisibility(R.id.tv_SpecialInterest, View.GONE);
                    } //申请退卡员工
                    if (!StringUtils.isEmpty(item.getRefundWorkerName())) {
                        helper.setVisibility(R.id.tv_operator, View.VISIBLE);
                        helper.setText(R.id.tv_operator, "操作人：" + item.getRefundWorkerName());
                    } else {
                        helper.setVisibility(R.id.tv_operator, View.GONE);
                    }
                } else {
                    // Refund-only views are hidden for active cards so a recycled refunded row
                    // does not leak its refund time or operator.
                    helper.setVisibility(R.id.tv_operator, View.GONE);
                    helper.setVisibility(R.id.tv_SpecialInterest, View.GONE);
                    helper.setTextColor(R.id.tv_recharge_card, Color.WHITE);
                    //判断是不是匠心洗护卡
                    if (item.getCardType() == MCardBean.card_type_jiangXin) {
                        helper.setText(R.id.tv_cardname, "匠心洗护卡•" + item.getCardName());
                        helper.setText(R.id.tv_recharge_card, "续费");
                    } else if (item.getCardType() == MCardBean.card_type_year) {
                        helper.setVisibility(R.id.tv_discount, View.VISIBLE);
                        // The stored discount is divided by ten. For example, 85 gives 8.5 and
                        // shows 享8.5折, while 100 gives 10.0 and any negative value falls outside
                        // [0, 10) and shows 无折扣.
                        double discount = item.getDiscount() / 10.0;
                        if ((discount >= 0) && (discount < 10)) {
                            helper.setText(R.id.tv_discount, "享" + discount + "折");
                        } else {
                            helper.setText(R.id.tv_discount, "无折扣");
                        }
                        //年卡过期显示
                        if (item.isExpired()) {
                            helper.setVisibility(R.id.tv_expired, View.VISIBLE);
                        } else {
                            helper.setVisibility(R.id.tv_expired, View.GONE);
                        }
                        //年卡到期时间
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        // Day-only format for the year card end date; it hides the field sdf
                        // inside this branch.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String endTime = sdf.format(item.getEndTime().get$date());
                        helper.setText(R.id.tv_time, endTime + "到期");
                        helper.setText(R.id.tv_recharge_card, "续期");
                        //特惠显示
                        List<MCardBean.VipCardCoupon> vipCardCouponList = item.getVipCardCoupon();
                        // With a null or empty coupon list the special line keeps the GONE state
                        // set above, and with coupons it shows only if the formatted text is not
                        // empty.
                        if (vipCardCouponList != null && vipCardCouponList.size() > 0) {
                            String special = ToolsUtils.getCardCoupon(vipCardCouponList);
                            if (!StringUtils.isEmpty(special)) {
                                helper.setVisibility(R.id.tv_SpecialInterest, View.VISIBLE);
                                helper.setText(R.id.tv_SpecialInterest, special);
                            } else {
                                helper.setVisibility(R.id.tv_SpecialInterest, View.GONE);
                            }
                        }
                    } else {
                        helper.setText(R.id.tv_recharge_card, "充值");
                    }
                }
                // The 58 marker is hidden by default and shown only for a prepaid card whose name
                // is exactly 洗衣储值卡; that card also gets its own background.
                helper.setVisibility(R.id.tv_58zx, View.GONE);
                if (item.getCardType() == MCardBean.card_type_prePaid && "洗衣储值卡".equals(item.getCardName())) {
                    helper.setVisibility(R.id.tv_58zx, View.VISIBLE);
                    helper.setBackground(R.id.ll_card, R.mipmap.bac_58zx);
                } else if ((item.getCardType() == MCardBean.card_type_discount) ||
                        (item.getCardType() == MCardBean.card_type_prePaidAndDis)) {
                    helper.setBackground(R.id.ll_card, R.mipmap.bac_zhuhe);
                } else if (item.getCardType() == MCardBean.card_type_times) {
                    helper.setBackground(R.id.ll_card, R.mipmap.bac_xufei);
                } else if (item.getCardType() == MCardBean.card_type_year) {
                    // Level 1 and 2 get their own backgrounds; every other level, including
                    // unexpected ones, falls through to the diamond background.
                    if (item.getCardLevel() == 1) {
                        helper.setBackground(R.id.ll_card, R.mipmap.bac_nianka_hj); //黄金
                    } else if (item.getCardLevel() == 2) {
                        helper.setBackground(R.id.ll_card, R.mipmap.bac_nianka_bj); //白金
                    } else {
                        helper.setBackground(R.id.ll_card, R.mipmap.bac_nianka_zs); //钻石
                    }
                } else {
                    helper.setBackground(R.id.ll_card, R.mipmap.bac_chongzhi);
                }
                
                // Errors while building the hint are caught and printed, so on failure tv_cardhint
                // keeps whatever text the recycled row already had.
                try {
                    StringBuffer stringBuffer = new StringBuffer();
                    //卡类型4：计次，6：消费金
                    if (item.getCardType() == 4) {
                        stringBuffer.append("剩余次数：" + item.getRemainCount());
                        //计次显示冻结次数
                        long frozenCount = item.getFrozenCount();
                        if (frozenCount > 0) {
                            stringBuffer.append("  冻结次数：" + (frozenCount));
                        }
                    } else if (item.getCardType() == 6) {
                        String consume_amount = "";
                        // The consumption amount is shown only when consume_gold has exactly two
                        // entries, using the first one; otherwise the text after the colon stays
                        // empty.
                        if (item.getConsume_gold() != null && item.getConsume_gold().size() == 2) {
                            consume_amount = AmountUtils.changeF2Y(item.getConsume_gold().get(0)) + "   待解冻消费金：" + AmountUtils.changeF2Y(item.getFreeze_consume_gold());
                        }
                        stringBuffer.append("消费金金额：" + consume_amount);
                    } else {
                        // Every other card type is treated as a balance card, and a frozen amount
                        // is appended only when it is positive.
                        stringBuffer.append("卡余额：" + AmountUtils.changeF2Y(item.getBalance()));
                        //金额类冻结的余额
                        long frozenBalance = item.getFrozenBalance();
                        if (frozenBalance > 0) {
                            stringBuffer.append("  冻结金额：" + AmountUtils.changeF2Y(frozenBalance));
                        }
                    }
                    helper.setText(R.id.tv_cardhint, stringBuffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The listener is set again on each bind so it captures the card of the current
                // row, not the card the recycled view first showed.
                helper.setOnClickListener(R.id.tv_recharge_card, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //充值or续费
                        if (item.getStatus() == 1) {
                            //已退卡（暂不能续期）
                            return;
                        }
                        // Craftsmanship cards open an information dialog instead of a recharge
                        // screen; both buttons only dismiss it.
                        if (item.getCardType() == MCardBean.card_type_jiangXin) {
                            DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "温馨提示", "匠心卡续费功能预计8月开放", "", "关闭", false, getResources().getColor(R.color.color333), new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }
                                
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            Intent intent;
                            // Year cards send three ids: the member card record id, the card
                            // definition id under mCardId, and the card's merchant id. Other cards
                            // send the record id under the same mCardId key, so that key carries a
                            // different id in each branch.
                            if (item.getCardType() == MCardBean.card_type_year) {
                                intent = new Intent(getActivity(), YearMemberRechargeActivity.class);
                                intent.putExtra("mCardId_Id", item.get_id().get$oid());
                                intent.putExtra("mCardId", item.getCardId().get$oid());
                                intent.putExtra("cardMerchantId", item.getMerchantId().get$oid());
                                intent.putExtra("isMDetailCardFragment", true);
                            } else {
                                intent = new Intent(getActivity(), MemberRechargeActivity.class);
                                intent.putExtra("mCardId", item.get_id().get$oid());
                            }
                            // Both branches also pass the host's isSelectCustomer flag plus the
                            // user and merchant ids.
                            MemberDetailActivity ac = (MemberDetailActivity) getActivity();
                            intent.putExtra("isSelectCustomer", ac.isSelectCustomer);
                            intent.putExtra("userId", useId);
                            intent.putExtra("originalMid", originalMid);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        mAListCards.setAdapter(cardAdapter);
        //点击卡详情
        mAListCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes currentCards, so clicks follow whichever list the toggle
                // currently shows; refunded cards open nothing.
                if (currentCards.get(position).getStatus() == 1) {
                    //已退卡（暂不能详情显示）
                    return;
                }
                //判断当前类型，跳转对应详情
                if (currentCards.get(position).getCardType() == MCardBean.card_type_year) {
                    //年卡
                    Intent intent = new Intent(getActivity(), YearMCardActivity.class);
                    intent.putExtra("userId", useId);
                    MemberDetailActivity ac = ((MemberDetailActivity) getActivity());
                    intent.putExtra("isSelectCustomer", ac.isSelectCustomer);
                    intent.putExtra("phone", phone);
                    intent.putExtra("originalMid", originalMid);
                    // cardId carries the member card record id and cardIds the card definition id.
                    intent.putExtra("cardId", currentCards.get(position).get_id().get$oid());
                    intent.putExtra("cardIds", currentCards.get(position).getCardId().get$oid());
                    startActivity(intent);
                } else {
                    //跳转卡详情
                    MemberDetailActivity ac = ((MemberDetailActivity) getActivity());
                    // Non-year cards open the general card detail screen, which gets no phone
                    // number.
                    Intent intent = new Intent(getActivity(), MCardActivity.class);
                    intent.putExtra("isSelectCustomer", ac.isSelectCustomer);
                    intent.putExtra("userId", useId);
                    intent.putExtra("originalMid", originalMid);
                    intent.putExtra("cardId", currentCards.get(position).get_id().get$oid());
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    protected void onFragmentFirstVisible() {
        // Loading starts only on the first visibility, so returning to the tab does not refetch
        // the cards.
        super.onFragmentFirstVisible();
        Log.i("Fragment1", "123");
        getMemberCards();
    }
    
    /**
     * 获取会员卡列表
     */
    public void getMemberCards() {
        ((GetRequest) (OkGo.get(Urls.URL_getMemberCards).tag(this)).params("userId", useId)).execute(new JsonCallback<LzyResponse<MCardBeanList>>() {
            // Replaces validCards and shows them, which also resets the view to the valid list
            // whatever the toggle showed before.
            @Override
            public void onSuccess(final Response<LzyResponse<MCardBeanList>> response) {
                // A null context means the fragment has been detached, so the result is dropped
                // before any view is touched.
                if (getContext() == null) { //退出时防止空指针
                    return;
                }
                //获取有效卡
                validCards.clear();
                validCards.addAll(response.body().getData().getCards());
                //显示
                currentCards.clear();
                currentCards.addAll(validCards);
                cardAdapter.notifyDataSetChanged();
                
                // The empty view depends only on the valid cards; refunded cards never hide it.
                if (currentCards.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
                //获取退卡
                getRefundMemberCards();
            }
            
            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // The error is parsed before the attachment check, so it is built even when the
                // result is then dropped.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (getActivity() == null) { //退出时防止空指针
                    return;
                }
                // Pressing the 关闭 button runs determine, which dismisses the dialog and finishes
                // the host activity; cancel only dismisses.
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "会员卡列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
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
     * 获取已退卡列表
     */
    public void getRefundMemberCards() {
        ((GetRequest) (OkGo.get(Urls.URL_getMemberRefundCards).tag(this)).params("userId", useId)).execute(new JsonCallback<LzyResponse<MCardBeanList>>() {
            @Override
            public void onSuccess(final Response<LzyResponse<MCardBeanList>> response) {
                // Same detached check as for the valid-card response.
                if (getContext() == null) { //退出时防止空指针
                    return;
                }
                //获取已退卡
                refundCards.clear();
                // Only refundCards changes here; the displayed list and isRefundText stay as they
                // are.
                refundCards.addAll(response.body().getData().getCards());
                
                // With zero refunded cards the label is left as it was, so its visibility is set
                // only by this non-empty case.
                if (refundCards.size() > 0) {
                    refundCardNum.setText("已退卡（" + refundCards.size() + "）");//显示已退卡
                    refundCardNum.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // A failed refund request shows the same failure dialog as the valid-card request,
                // so confirming it also closes the host activity.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (getActivity() == null) { //退出时防止空指针
                    return;
                }
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "会员卡列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        getActivity().finish();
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
    public void onDestroy() {
        // Logs the teardown through OkGo's logger before the base class handles destruction.
        OkLogger.i("testMDetailCard:onDestroy");
        super.onDestroy();
    }
}
