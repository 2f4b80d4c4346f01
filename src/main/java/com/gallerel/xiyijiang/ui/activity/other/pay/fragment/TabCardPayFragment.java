/*
 * Lets the user write off a member's debt by charging one of their member cards. When the fragment
 * becomes visible, showInfo renders the due amount and notes from the HttpParams passed in the
 * arguments, and getCardsByMid loads the cards offered for the debt fee into a single-selection
 * grid. Submitting runs a chain of requests: card type 2 first fetches card details and may ask
 * for a discount rate. Then pkCardPrice pre-pays to get orderId, tradeNo and the deducted fee. If
 * that fee covers debtFee, sbMemberPayWriteOff completes the write-off; otherwise memberCancel
 * voids the pre-pay. The fields card, orderId, tradeNo and discount carry state between these
 * asynchronous callbacks, and the submit button stays disabled from the click until a failure or
 * cancel path re-enables it.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCBeanList;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardDeatailBean;
import com.gallerel.xiyijiang.bean.MemberPrePayBean;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.bean.request.DiscountCardBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.GatherNoteDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TabCardPayFragment extends BaseFragment implements View.OnClickListener {
    //收款金额
    private long orderFee;
    //应收金额
    private long debtFee;
    /**
     * Shows orderFee minus the on-account fee; written only by showInfo.
     */
    private TextView tv_price;
    private TextView tv_cashhint, tv_time, tv_gatherNote;
    /**
     * Shown together with the submit button when at least one card was returned, and hidden when
     * the list is empty.
     */
    private TextView ll_gird;
    /**
     * Read from the "payType" argument in initView or set through setPayType.
     */
    private int payType;
    /**
     * Parameter set supplied by the caller and read by key (userId, debtFee, debtIds,
     * onAccountFee, onAccountDesc, gatherNote). The gather-note dialog writes into this same
     * instance, and getHttpParams returns it, so the caller sees the added note.
     */
    private HttpParams httpParams;
    private String userId;  //用户Id

    /**
     * Backing list shared with commonAdapter. It is cleared and refilled in place so the adapter
     * keeps pointing at the same list object.
     */
    private List<MCardBean> cards;
    private TextView tv_submit_pwd;
    /**
     * Currently selected card, or null when nothing is selected. Its select flag drives the item
     * background, and it is reset on every list reload and after a successful cancel.
     */
    private MCardBean card;

    private GridView mCardList;   //gridView
    private CommonAdapter<MCardBean> commonAdapter;
    private TextView tv_nocard;

    /**
     * Runs each time the fragment becomes visible, so every return to this tab re-renders the hint
     * and reloads the card list, which drops any earlier selection.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        OkLogger.i("--------->会员卡");
        if(isVisible) {
            showInfo();
            getCardsByMid();
        }
    }

    public void setOrderFee(long orderFee) {
        this.orderFee = orderFee;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    @Override
    public int onCreateResource() {
        return R.layout.fragment_cardpay;
    }

    /**
     * Expects arguments holding "httpParams" with at least a "userId" entry, because its first
     * value is read without a check.
     */
    @Override
    public void initView(View view) {
        cards = new ArrayList<>();
        orderFee = getArguments().getLong("orderFee");
        payType = getArguments().getInt("payType");
        httpParams = (HttpParams) getArguments().getSerializable("httpParams");
        userId = httpParams.urlParamsMap.get("userId").get(0);
        try {
            // If the "debtFee" key is missing or not numeric, the exception is swallowed and
            // debtFee stays at its default of 0, which is then sent to every request.
            debtFee = Long.valueOf(httpParams.urlParamsMap.get("debtFee").get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_nocard = view.findViewById(R.id.tv_nocard);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_cashhint = (TextView) view.findViewById(R.id.tv_cashhint);
        tv_gatherNote = (TextView) view.findViewById(R.id.tv_gatherNote);
        tv_submit_pwd = (TextView) view.findViewById(R.id.tv_submit_pwd);

        ll_gird = (TextView) view.findViewById(R.id.ll_gird);
        mCardList = (GridView) view.findViewById(R.id.agridview_cardlist);

        tv_submit_pwd.setOnClickListener(this);
        tv_gatherNote.setOnClickListener(this);
        // Binds each card: the selected or unselected background comes from isSelect, and the
        // balance is formatted through AmountUtils.changeF2YAndZero. A formatting exception only
        // skips the balance text.
        commonAdapter = new CommonAdapter<MCardBean>(getContext(),cards,R.layout.item_card_pay_cedit) {
            @Override
            public void convert(ViewHolder helper, MCardBean item) {
                if(item.isSelect()) {
                    helper.setBackground(R.id.ll_background,R.mipmap.ic_card_s_true);
                }else{
                    helper.setBackground(R.id.ll_background,R.mipmap.ic_card_s_fasle);
                }
                helper.setText(R.id.tv_type,item.getCardName());
                try {
                    helper.setText(R.id.tv_price,"余额：" + AmountUtils.changeF2YAndZero(item.getBalance()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mCardList.setAdapter(commonAdapter);
        mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps single selection: the previous card's flag is cleared before the tapped
                // one is marked, and notifyDataSetChanged redraws both backgrounds.
                if(card != null)
                card.setSelect(false);
                card = cards.get(i);
                card.setSelect(true);
                commonAdapter.notifyDataSetChanged();
            }
        });
        // Registering the same subscriber twice makes EventBus throw, so the check lets initView
        // run again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Puts only orderFee and httpParams into the bundle, so payType comes back from Bundle.getInt
     * as 0 unless the caller adds that key or calls setPayType.
     */
    public static Fragment newInstance(long orderFee, HttpParams httpParams) {
        TabCardPayFragment fragment = new TabCardPayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("orderFee", orderFee);
        bundle.putSerializable("httpParams", httpParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取会员卡列表
     */
    private void getCardsByMid() {
        // Sends debtFee as "fee". The empty-list hint below tells the user that no card has a
        // balance of at least the write-off amount.
        PostRequest<LzyResponse<MCBeanList>> request = OkGo.<LzyResponse<MCBeanList>>post(Urls.URL_getMemberCardForWriteOffDebt)
                .tag(this)
                .params("userId", userId)
                .params("fee", debtFee);
        request.execute(new DialogCallback<LzyResponse<MCBeanList>>(getActivity()) {
            @Override
            public void onSuccess(Response<LzyResponse<MCBeanList>> response) {
                // The reloaded list holds new objects, so the old selection reference is dropped
                // along with the old items.
                card = null;
                cards.clear();
                cards.addAll(response.body().getData().getList());
                // An empty result hides the grid and the submit button and shows the hint, which
                // blocks submitting until cards exist.
                if (cards != null && cards.size() == 0) {
                    tv_nocard.setText("提示：暂未查到余额大于等于当前销账金额的会员卡，请选择其他销账方式");
                    tv_nocard.setVisibility(View.VISIBLE);
                    ll_gird.setVisibility(View.GONE);
                    tv_submit_pwd.setVisibility(View.GONE);
                } else {
                    tv_nocard.setVisibility(View.GONE);
                    ll_gird.setVisibility(View.VISIBLE);
                    tv_submit_pwd.setVisibility(View.VISIBLE);
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MCBeanList>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Acknowledging the load-failure dialog through determine finishes the whole host
                // activity.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gatherNote:
                GatherNoteDialog gatherNoteDialog = new GatherNoteDialog(getActivity(), R.style.myDialogTheme, "收款备注", "最多输入20个字");
                gatherNoteDialog.show();
                gatherNoteDialog.setOnClickListener(new GatherNoteDialog.OnClickListener() {
                    @Override
                    public void backCredLint(String eContent) {
                        // Stores the note in the shared httpParams, where showInfo shows it and
                        // sbMemberPayWriteOff sends it.
                        httpParams.put("gatherNote", eContent);
                        showInfo();
                    }
                });
                break;
            case R.id.tv_submit_pwd:
                // Disabled at once to block double submission. Each failure or cancel callback in
                // the chain enables it again; on success the host's paySuccess takes over.
                tv_submit_pwd.setEnabled(false);
                OkLogger.i("会员卡销账：确定支付");
                if (card == null) {
                    Toast.makeText(getActivity(), "请选择一张卡", Toast.LENGTH_SHORT).show();
                    tv_submit_pwd.setEnabled(true);
                } else if (card.getCardType() == 2) {
                    getMemberCardById();
                } else {
                    pkCardPrice(false);
                }

                break;
        }
    }

    /**
     * 获取会员卡信息及折扣率
     */
    private void getMemberCardById() {
        // Fetches the selected card's details by id; only its discount list is used.
        GetRequest<LzyResponse<MCardDeatailBean>> request = OkGo.<LzyResponse<MCardDeatailBean>>get(Urls.URL_getMemberCardById)
                .tag(this)
                .params("userId", userId)
                .params("cardId", card.get_id().get$oid());
        request.execute(new DialogCallback<LzyResponse<MCardDeatailBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardDeatailBean>> response) {
                MCardBean mCardBean = response.body().getData().getCard();
                final List<DiscountBean> discountList = mCardBean.getDiscountList();
                // The user is asked to pick only when more than one discount is offered. With zero
                // or one, the write-off is sent without a discount parameter.
                if (discountList != null && discountList.size() > 1) {
                    DialogUtils.showDataBeanListDialog(getActivity(), discountList, "请选择折扣率", new DialogUtils.MyDialogIdInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                            tv_submit_pwd.setEnabled(true);
                        }

                        @Override
                        public void determine(Dialog dialog, int id) {
                            dialog.dismiss();
                            // The dialog's id is used as an index into discountList. The chosen
                            // rate is kept in the discount field for sbMemberPayWriteOff to send.
                            discount = (int) discountList.get(id).getDiscount();
                            pkCardPrice(true);
                        }
                    });
                } else {
                    pkCardPrice(false);
                }
            }

            @Override
            public void onError(Response<LzyResponse<MCardDeatailBean>> response) {
                tv_submit_pwd.setEnabled(true);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // As with the list load, a failed detail fetch ends the activity when the
                        // dialog is acknowledged.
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
     * Set from the pre-pay response and sent again by later pre-pays, write-offs and cancels. It
     * is null on the first pre-pay, and memberCancel does not clear it.
     */
    private String orderId;
    /**
     * Transaction number from the pre-pay, needed by memberCancel to void that pre-pay; cleared
     * after a successful cancel.
     */
    private String tradeNo;
    /**
     * Discount rate picked in getMemberCardById; sent only when hasDiscount is true.
     */
    private int discount;

    /**
     * 查询折扣后应收款和会员卡余额是否足够支付
     */
    private void pkCardPrice(final boolean hasDiscount) {
        List<String> strings = httpParams.urlParamsMap.get("debtIds");
        String debtIds = null;
        // Only the first "debtIds" value is sent; with none, null is put.
        if (strings != null && strings.size() > 0) {
            debtIds = strings.get(0);
        }
        // This local set shadows the field, so building the pre-pay request leaves the caller's
        // parameters untouched.
        HttpParams httpParams = new HttpParams();
        httpParams.put("debtIds", debtIds);//销账单
        httpParams.put("orderId", orderId);//销账单号
        // The sign is an MD5 of a fixed prefix followed by userId and debtFee. For userId "u1" and
        // debtFee 500, the hashed text is the prefix plus "u1500".
        httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + debtFee));
        httpParams.put("userId", userId);//用户ID
        httpParams.put("cardId", card.get_id().get$oid());//会员卡ID
        httpParams.put("cardType", card.getCardType());//会员卡类型
        httpParams.put("debtFee", debtFee);//欠款金额
        httpParams.put("forceFlag", true);
        PostRequest<LzyResponse<MemberPrePayBean>> request = OkGo.<LzyResponse<MemberPrePayBean>>post(Urls.URL_pnewpay_memberPrePayWriteOff)
                .tag(this)
                .params(httpParams);
        request.execute(new DialogCallback<LzyResponse<MemberPrePayBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberPrePayBean>> response) {
                MemberPrePayBean memberPrePayBean = response.body().getData();
                IdBean corderId = memberPrePayBean.getOrderId();
                if (corderId != null) {
                    orderId = corderId.get$oid();
                }
                tradeNo = memberPrePayBean.getTradeNo();
                // Proceeds only when the server's deductible amount covers the debt. With debtFee
                // 500 and getDeductFee 450, the pre-pay is cancelled and the user is asked to pick
                // another card.
                if (debtFee <= memberPrePayBean.getDeductFee()) {
                    sbMemberPayWriteOff(hasDiscount);
                } else {
                    // The cancel re-enables the submit button and clears the selection once it
                    // succeeds.
                    memberCancel();
                    Toast.makeText(getActivity(), "该卡金额不足，请重新选卡", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MemberPrePayBean>> response) {
                tv_submit_pwd.setEnabled(true);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, httpErrorException.getInfo()
                        , "", "已知悉", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Confirming the error dialog voids whatever pre-pay tradeNo is currently
                        // held.
                        memberCancel();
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
     * 支付预处理-撤销会员卡交易
     */
    public void memberCancel() {
        OkLogger.i("--->撤销会员卡交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_memberCancel)
                .tag(this)
                .params("orderId", orderId)//销账单可空
                .params("tradeNo", tradeNo);//交易号
        request.execute(new DialogCallback<LzyResponse<Void>>(getActivity(), "操作中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // On success the button is re-enabled, tradeNo and the selection are cleared, and
                // the grid is redrawn so the user can choose again.
                tv_submit_pwd.setEnabled(true);
                tradeNo = null;
                if(card != null) {
                    card.setSelect(false);
                    card = null;
                }
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                tv_submit_pwd.setEnabled(true);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                Toast.makeText(getContext(), httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付完成-会员卡销账
     */
    private void sbMemberPayWriteOff(boolean hasDiscount) {
        // Reads the note set through the gather-note dialog, if any.
        List<String> strings = httpParams.urlParamsMap.get("gatherNote");
        String gatherNote = null;
        if (strings != null && strings.size() > 0) {
            gatherNote = strings.get(0);
        }
        List<String> debtIdsConut = httpParams.urlParamsMap.get("debtIds");
        String debtIds = null;
        if (debtIdsConut != null && debtIdsConut.size() > 0) {
            debtIds = debtIdsConut.get(0);
        }
        HttpParams params = new HttpParams();
        // Unlike the pre-pay, this sign hashes the prefix with userId and the orderId returned by
        // the pre-pay, so it depends on pkCardPrice having run first.
        params.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + orderId));
        params.put("userId", userId);//用户ID
        params.put("cardId", card.get_id().get$oid());//会员卡ID
        params.put("orderId", orderId);//销账单号
        params.put("gatherNote", gatherNote); //收款备注
        params.put("debtIds", debtIds); //欠款的Id
        params.put("debtFee", debtFee);//销账金额
        params.put("forceFlag", true);
        // The discount parameter is present only when the user chose a rate from a multi-entry
        // discount list.
        if (hasDiscount) {
            params.put("discount", discount);//用户选择的折扣
        }
        PostRequest<LzyResponse<DiscountCardBean>> request = OkGo.<LzyResponse<DiscountCardBean>>post(Urls.URL_pnewpay_memberPayWriteOff)
                .tag(this)
                .params(params);
        request.execute(new DialogCallback<LzyResponse<DiscountCardBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<LzyResponse<DiscountCardBean>> response) {
              // For card types 2 and 3, the payment detail is saved as JSON under
              // "discountCardPayInfo" through SPUtils. It holds the formatted pay and supplement
              // amounts plus the card's id, type and name. A JSON or formatting error only skips
              // saving.
              if(card != null && (card.getCardType() == 2 || card.getCardType() == 3)){
                  DiscountCardBean discountCardBean = response.body().getData();
                  DiscountCardBean.PaymentDetail paymentDetail = discountCardBean.getPaymentDetail();
                  try {
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("discountCardPayMoney",AmountUtils.changeF2YAndZero(paymentDetail.getPayFee()));
                      jsonObject.put("discountCardReChangeMoney",AmountUtils.changeF2YAndZero(paymentDetail.getSupplementFee()));
                      jsonObject.put("cardId",card.get_id().get$oid());
                      jsonObject.put("cardType",card.getCardType());
                      jsonObject.put("cardName",card.getCardName());
                      SPUtils.put(getContext(),"discountCardPayInfo",jsonObject.toString());
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                }
                // The cast requires the host activity to be a TabPayActivity.
                TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
                tabPayActivity.paySuccess();
            }

            @Override
            public void onError(Response<LzyResponse<DiscountCardBean>> response) {
                tv_submit_pwd.setEnabled(true);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On a write-off error, confirming the dialog voids the pre-pay so the card is not
                // left in an unfinished transaction.
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, httpErrorException.getInfo()
                        , "", "", "", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        memberCancel();
                        dialog.cancel();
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
     * 获取挂账金额信息
     */
    public void showInfo() {
        List<String> onAccountFee = httpParams.urlParamsMap.get("onAccountFee");
        List<String> onAccountDesc = httpParams.urlParamsMap.get("onAccountDesc");
        StringBuffer stringBuffer = new StringBuffer();
        long deff = 0;
        if (onAccountFee != null && onAccountFee.size() > 0) {
            String afee = onAccountFee.get(0);
            // Reads the description at the same position as the fee; a null or empty description
            // adds no line.
            String desc = onAccountDesc.get(0);
            try {
                stringBuffer.append("挂账金额：" + AmountUtils.changeF2Y(afee) + "元");
                if (desc != null && desc.length() > 0) {
                    stringBuffer.append("\n挂账备注：" + desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // deff is the on-account fee used in the subtraction. With orderFee 10000 and
            // onAccountFee "3000", tv_price shows changeF2Y(7000) after "¥"; without the key, deff
            // stays 0.
            deff = Long.valueOf(afee);
        }

        List<String> gatherNote = httpParams.urlParamsMap.get("gatherNote");
        if (gatherNote != null && gatherNote.size() > 0) {
            String note = gatherNote.get(0);
            stringBuffer.append("\n收款备注：" + note);
        }
        tv_cashhint.setText(stringBuffer.toString());
        try {
            //收款金额-挂账金额=应收款
            tv_price.setText("¥" + AmountUtils.changeF2Y(orderFee - deff));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being sticky, the last posted event is delivered at registration even if it was posted
     * earlier. MAIN mode runs it on the UI thread, where tv_time may be updated. Only TYPE_TIME
     * events are used.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnyEventType<String> event) {
        if (event.getType() == TabPayActivity.TYPE_TIME) {
            tv_time.setText(event.getData());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters to balance the register call in initView, so EventBus stops delivering to
        // this destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
