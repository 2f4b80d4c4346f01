/*
 * Decides how one order is paid and carries that out. The choices are the member card alone, cash
 * alone, a card-and-cash mix, or an on-account request, and the work is done through confirmation
 * dialogs, OkGo POST requests, or a hand-off to TabPayActivity. A caller builds it with the
 * activity, user id, order id and an OnPayFinish listener, then supplies amounts and card details
 * through setPayData and the optional setters. Only after that does it call pay, payCard, cardPay
 * or recharHint. Every request builder reads the amount fields, card fields, coupon, hashed
 * password and sign, so these must be set before the entry call. Outcomes reach the caller through
 * OnPayFinish, except for the TabPayActivity and MemberRechargeActivity launches, whose results
 * return to the activity.
 */
package com.gallerel.xiyijiang.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.dialog.lemondialog.LemonHello;
import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ChannelBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.ConfigPay;
import com.gallerel.xiyijiang.bean.ConfigPayBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PwdInfo;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MemberRechargeActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.widget.dialog.CombinationPayDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.PayErrorDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

/**
 * 支付发起方法统一管理类
 */

public class PayBeginManager {
    /**
     * Order total and the shares to take from the card and in cash, all set by setPayData. The
     * routing in pay and payCard compares them for equality, and the dialogs format them with
     * AmountUtils.changeF2Y.
     */
    private long orderPirce, cardPrcie, cashPrice;
    /**
     * Order details. pay(true) may read its card sub-count, and combinationCicardPay reads its
     * clothes and on-visit fee, so it must be non-null on those paths.
     */
    private OrdersBean ordersBean;
    /**
     * Selected card id. Null means no card is chosen, and several branches then fall back to cash.
     */
    private String mCardId;
    /**
     * Card type code. Type 4 with a card routes pay into payZeroCiCard, and type 6 sends the mixed
     * and cash paths through paymentChannels.
     */
    private int mCardType;
    /**
     * Sent as couponId in every request when non-null. pay treats an empty value like no coupon
     * when picking its message.
     */
    private String couponId;
    /**
     * desc is sent only when non-empty, and pwd holds the MD5 form set by setPwd. originalMid is
     * forwarded as merchantId to TabPayActivity and as originalMid to MemberRechargeActivity.
     */
    private String desc, pwd, originalMid;
    /**
     * Boxed so that null leaves the forceFlag parameter out of every request.
     */
    private Boolean forceFlag;
    /**
     * Both go into every request and into sign. setPayData may replace userId with the order's own
     * user id.
     */
    private String orderId, userId;
    /**
     * Request signature computed once in the constructor and added to every request built here.
     */
    private String sign;
    /**
     * Outcome listener. Some call sites null-check it and others call it directly, so a null
     * listener throws NullPointerException on the direct paths.
     */
    private OnPayFinish onPayFinish;
    private Activity activity;
    /**
     * In pay, a null value turns a mixed payment into a plain cash prompt instead of the channel
     * lookup.
     */
    private PwdInfo pwdInfo;
    /**
     * Forwarded to TabPayActivity. When true, paymentChannels passes false as isQrpaySwitch even
     * if both channels are configured.
     */
    private boolean isMyMerchantId;
    /**
     * Extra value forwarded unchanged to TabPayActivity as flag.
     */
    private boolean flag;
    /**
     * Clothes chosen by the caller. When set, combinationCicardPay lists these instead of every
     * clothes item in ordersBean.
     */
    private List<ClothesBean> seletClothesList;

    public void setOriginalMid(String originalMid) {
        this.originalMid = originalMid;
    }

    public void setMyMerchantId(boolean myMerchantId) {
        isMyMerchantId = myMerchantId;
    }

    public String getmCardId() {
        return mCardId;

    }

    public int getmCardType() {
        return mCardType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getOrderPirce() {
        return orderPirce;
    }

    public long getCardPrcie() {
        return cardPrcie;
    }

    public long getCashPrice() {
        return cashPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getSign() {
        return sign;
    }

    public OrdersBean getOrdersBean() {
        return ordersBean;
    }

    /**
     * Not reachable from outside, so every instance comes through the public constructor, which
     * computes sign.
     */
    private PayBeginManager() {
    }

    /**
     * Stores the context, ids and listener. pwdInfo may be null, and pay has a branch for that
     * case.
     */
    public PayBeginManager(Activity activity, PwdInfo pwdInfo,
                           String userId, String orderId, OnPayFinish onPayFinish) {
        this.activity = activity;
        this.userId = userId;
        this.orderId = orderId;
        this.onPayFinish = onPayFinish;
        this.pwdInfo = pwdInfo;
        // MD5 of a fixed prefix plus userId and orderId as given here. setPayData may replace
        // userId later, but this value is not recomputed.
        sign = MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + orderId);
    }

    /**
     * 设置支付的数据_1
     *
     * @param mCardId
     * @param ordersBean
     * @param couponId
     * @param orderPirce
     * @param cashPrice
     * @param cardPrcie
     */
    public void setPayData(String mCardId, int mCardType,
                           OrdersBean ordersBean,
                           String couponId, long orderPirce,
                           long cashPrice, long cardPrcie) {
        // Overwrites all amounts and card fields on each call, so a second call fully replaces the
        // first. This overload leaves seletClothesList as it was.
        this.mCardId = mCardId;
        this.mCardType = mCardType;
        this.couponId = couponId;
        this.orderPirce = orderPirce;
        this.cashPrice = cashPrice;
        this.cardPrcie = cardPrcie;
        this.ordersBean = ordersBean;
        // When an order is given, its user id replaces the constructor's. An order whose user
        // object is null would throw here.
        if (ordersBean != null) {
            userId = ordersBean.getUserId().get$oid();
        }
    }

    /**
     * 设置支付的数据_2(带选中的衣物)
     *
     * @param mCardId
     * @param ordersBean
     * @param couponId
     * @param orderPirce
     * @param cashPrice
     * @param cardPrcie
     */
    public void setPayData(String mCardId, int mCardType,
                           OrdersBean ordersBean,
                           String couponId, long orderPirce,
                           long cashPrice, long cardPrcie, List<ClothesBean> seletClothesList) {
        // Same as the other overload, but it also stores the clothes selection that
        // combinationCicardPay lists in place of the order's clothes.
        this.mCardId = mCardId;
        this.mCardType = mCardType;
        this.couponId = couponId;
        this.orderPirce = orderPirce;
        this.cashPrice = cashPrice;
        this.cardPrcie = cardPrcie;
        this.ordersBean = ordersBean;
        this.seletClothesList = seletClothesList;
        if (ordersBean != null) {
            userId = ordersBean.getUserId().get$oid();
        }
    }


    /**
     * 订单支付的附加可选数据
     *
     * @param flag
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPwd(String pwd) {
        // Keeps only the MD5 form, which requests send as pwd. If this setter is never called, pwd
        // is left out.
        this.pwd = MD5Utils.encode(pwd);
    }

    public void setForceFlag(Boolean forceFlag) {
        this.forceFlag = forceFlag;
    }

    /**
     * Routes without the pre-pay check or coupon messages. A card share equal to the total pays by
     * card, a cash share equal to the total pays in cash, and anything else is mixed. With
     * orderPirce 5000, cardPrcie 5000 calls cardPay and cashPrice 5000 calls cashPay. A zero total
     * with a zero card share also counts as full card.
     */
    public void payCard() {
        if (orderPirce == cardPrcie) {
            cardPay();
        } else if (cashPrice == orderPirce) {
            cashPay();
        } else {
            //组合支付
            try {
                // Card type 6 with a card and a non-zero card share asks the server for channels
                // first. Otherwise a combination prompt shows the card share and the remaining
                // cash.
                if (mCardType == 6 && mCardId != null && cardPrcie != 0) {
                    paymentChannels(6, false);
                } else {
                    combinationPayHint(cardPrcie);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 会员卡余额支付
     */
    public void cardPay() {
        // divFee 0 means no cash part. payOrder then picks payType 1 for a non-zero total, or for
        // a zero total when a card is set.
        payOrder(0l, false);
    }

    /**
     * 统一支付
     */
    public void pay() {
        pay(false);
    }


    /**
     * 统一支付,可先提示会员预付
     *
     * @param isMemberPrePay
     */

    public void pay(boolean isMemberPrePay) {
        // The checks below run in this order and each one returns, so earlier ones win. Pre-pay
        // applies only with a card and when the card share or the order's card sub-count is
        // positive. ordersBean is read only when cardPrcie is not positive.
        if (mCardId != null && isMemberPrePay) {
            if (cardPrcie > 0 || ordersBean.getCardSubCount() > 0) {
                onPayFinish.FinishMemberPrePay();
                return;
            }
        }
        // A free order goes to cash unless the card type is 4, which must still reach the
        // count-card path below.
        if (orderPirce == 0 && mCardType != 4) {
            cashPay();
            return;
        }
        // Type 4 with a card always takes payZeroCiCard, whatever the amounts.
        if (mCardId != null && mCardType == 4) {
            payZeroCiCard();
            return;
        }
        if (orderPirce == 0) {
            if (mCardId != null) {
                cardPay();
            } else {
                cashPay();
            }
            return;
        }
        // Full card payment needs a non-zero card share. A zero total never gets here, because the
        // branches above return.
        if (orderPirce == cardPrcie && cardPrcie != 0) {
            cardPay();
            return;
        }
        // The whole total is cash while a card with a non-zero share is selected. The user is told
        // why the card is not charged, and confirming sends cashPrice to TabPayActivity with isGZ
        // 6. A non-empty coupon changes only the message.
        if (cashPrice == orderPirce) {
            if (mCardId != null && cardPrcie != 0) {
                if (couponId != null && couponId.length() > 0) {
                    combinationPayMenthod("当前会员卡不扣钱，已抵扣优惠券，剩余部分需现金支付¥", cashPrice);
                } else {
                    combinationPayMenthod("当前会员卡余额不足，不能使用，需现金支付¥", cashPrice);
                }
            } else {
                cashPay();
            }
        } else {
            // Mixed payment without password info. The user sees the card share and the remaining
            // cash, and confirming hands the remainder to TabPayActivity. The try keeps a
            // formatting failure in AmountUtils from escaping.
            if (pwdInfo == null) {
                try {
                    combinationPayMenthod("会员卡余额可支付¥" + AmountUtils.changeF2Y(cardPrcie) + "元，剩余", cashPrice, "元只能现金支付");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            try {
                // With password info, type 6 with a card and a cash remainder uses the password
                // variant of the channel lookup. Other cases show the same prompt as above.
                if (mCardType == 6 && mCardId != null && cashPrice != 0) {
                    paymentChannels(6, true);
                } else {
                    combinationPayMenthod("会员卡余额可支付¥" + AmountUtils.changeF2Y(cardPrcie) + "元，剩余", cashPrice, "元只能现金支付");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog used by paymentChannels for the password route. Confirm posts cPrice on account
     * through handleData, the cancel button sends it to TabPayActivity with isGZ 6, and closing
     * reports FinishError.
     */
    private void combinationPaswordPayYearMenthod(final  String hint,final long cPrice, boolean isQrpaySwitch) {
        DialogUtils.showYearPayDialog(activity, hint, isQrpaySwitch, new DialogUtils.MyDialogCancleInterface() {
            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
                combinationOfJump(cPrice, 6);
            }

            @Override
            public void close(Dialog dialog) {
                dialog.dismiss();
                //取消的情况
                if (onPayFinish != null) {
                    onPayFinish.FinishError();
                }
            }

            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                //余额抵扣的情况
                handleData(cPrice);
            }
        });
    }

    /**
     * Same three outcomes as combinationPaswordPayYearMenthod. paymentChannels uses this one when
     * isPasword is false.
     */
    private void combinationBigPayYearMenthod(String hint, final long cashPrice, boolean isQrpaySwitch) {
        DialogUtils.showYearPayDialog(activity, hint, isQrpaySwitch, new DialogUtils.MyDialogCancleInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                //余额抵扣的情况
                handleData(cashPrice);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
                //取消的情况
                combinationOfJump(cashPrice, 6);
            }

            @Override
            public void close(Dialog dialog) {
                dialog.dismiss();
                //关闭的情况
                if (onPayFinish != null) {
                    onPayFinish.FinishError();
                }
            }
        });
    }

    /**
     * Posts divFee to the on-account endpoint with payType 12 and changeTno, plus the optional
     * coupon, password, force flag and description. fee and divFee both carry divFee. Success
     * reports FinishYeaCardeMemberPay. Failure shows the server message in a dialog that only
     * dismisses, so no OnPayFinish callback fires on that path.
     */
    public void handleData(final long divFee) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("sign", sign);
        httpParams.put("fee", divFee);
        httpParams.put("divFee", divFee);
        httpParams.put("userId", userId);
        httpParams.put("orderId", orderId);
        httpParams.put("changeTno", true);

        httpParams.put("payType", 12);
        if (couponId != null) {
            httpParams.put("couponId", couponId);
        }
        if (pwd != null) {
            httpParams.put("pwd", pwd);
        }
        if (forceFlag != null) {
            httpParams.put("forceFlag", forceFlag);
        }
        if (desc != null && desc.length() > 0) {
            httpParams.put("desc", desc);
        }

        List<String> oidl = httpParams.urlParamsMap.get("oid");
        if (oidl != null && oidl.size() > 0) {
            httpParams.put("orderId", oidl.get(0));
        }

        // onAccountFee is the fee value read back from the parameter map as a string and parsed,
        // so it equals divFee. For example, divFee 2000 is stored as "2000" and sent back as
        // onAccountFee 2000.
        List<String> feel = httpParams.urlParamsMap.get("fee");
        long orderFee = Long.valueOf(feel.get(0));
        httpParams.put("onAccountFee", orderFee);
        // Tagged with this manager, so OkGo can cancel its requests by that tag.
        PostRequest postRequest = (PostRequest) OkGo.post(Urls.URL_newpay_onAccountPayWash).tag(this);
        postRequest.params(httpParams).execute(new DialogCallback<LzyResponse<Void>>(activity) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                onPayFinish.FinishYeaCardeMemberPay();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "失败",
                        httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Two-part message that ends in 元。 after the amount.
     */
    private void combinationPayMenthod(String hint, final long cPrice) {
        combinationPayMenthod(hint, cPrice, "元。");
    }

    /**
     * 组合支付提示
     *
     * @param cPrice
     * @param hint   会员卡不足额，不能使用，需现金支付¥999元。
     */
    private void combinationPayMenthod(String hint, final long cPrice, String hint2) {
        // The text is hint, the formatted amount, then hint2. If formatting throws, the dialog
        // still shows whatever was appended before.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer.append(hint);
            stringBuffer.append(AmountUtils.changeF2Y(cPrice) + hint2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancel ends the flow with FinishError, called without a null check. Confirm hands cPrice
        // to TabPayActivity with isGZ 6.
        NotifyDialog.BuildDialog(activity, R.style.MyDialogStyle)
                .setTitle("支付信息")
                .setContent1(stringBuffer.toString())
                .setLeftTextOrOnClick("取消", new NotifyDialog.OnDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                        onPayFinish.FinishError();
                    }
                })

                .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                    @Override
                    public void onConfirmClick() {
                        combinationOfJump(cPrice, 6);
                    }
                }).show();
    }

    /**
     * 组合支付提示,确认后跳转新界面
     *
     * @param cardNewBalance
     */
    private void combinationPayHint(long cardNewBalance) {
        // cardNewBalance is the amount the card covers and the rest is cash. For orderPirce 5000
        // and a balance of 3000, the dialog asks for 2000, and confirming passes 2000 to
        // TabPayActivity.
        final StringBuffer stringBuffer = new StringBuffer();
        final long cashpayMomeny = orderPirce - cardNewBalance;
        try {
            stringBuffer.append("会员卡余额￥" + AmountUtils.changeF2Y(cardNewBalance));
            stringBuffer.append("另外需补￥" + AmountUtils.changeF2Y(cashpayMomeny) + "元，请收取现金。");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CombinationPayDialog combinationPayDialog = new CombinationPayDialog(activity, R.style.myDialogTheme, stringBuffer.toString(), new CombinationPayDialog.OnClickDissmsListener() {
            @Override
            public void dissms(boolean mFinsh) {
                // mFinsh true means the user accepted. False ends the flow with FinishError.
                if (mFinsh) {
                    combinationOfJump(cashpayMomeny, 6);
                } else {
                    if (onPayFinish != null) {
                        onPayFinish.FinishError();
                    }
                }
            }
        });
        combinationPayDialog.show();
    }

    /**
     * 充值后支付,余额不足部分为现金
     */
    public void recharHint() {
        // The card pays cardPrcie and the rest is cash. With orderPirce 5000 and cardPrcie 3000,
        // payOrder gets divFee 2000 and picks payType 7. With cardPrcie 5000, divFee is 0 and it
        // picks payType 1. rcharge true makes the success path show a deduction summary.
        payOrder(orderPirce - cardPrcie, true);
    }

    /**
     * Variant for the cash route from paymentChannels. Confirm posts the whole orderPirce on
     * account through handleNoPayData, cancel sends orderPirce to TabPayActivity with isGZ 1, and
     * closing reports FinishError.
     */
    private void combinationNoPayYearMenthod(String hint, boolean isQrpaySwitch) {
        DialogUtils.showYearPayDialog(activity, hint, isQrpaySwitch, new DialogUtils.MyDialogCancleInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                handleNoPayData(orderPirce);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
                combinationOfJump(orderPirce, 1);
            }

            @Override
            public void close(Dialog dialog) {
                dialog.dismiss();
                //取消的情况
                if (onPayFinish != null) {
                    onPayFinish.FinishError();
                }
            }
        });
    }

    /**
     * 现金支付
     */
    private void cashPay() {
        OkLogger.i("现金支付--》");
        // Card type 6 with a card and a non-zero total first asks paymentChannels (isGZ 1) which
        // dialog to show. Otherwise the whole total goes straight to TabPayActivity with isGZ 1.
        if (mCardType == 6 && mCardId != null && orderPirce != 0) {
            paymentChannels(1, false);
        } else {
            combinationOfJump(orderPirce, 1);
        }
    }

    /**
     * Fetches the configured pay channels, then shows one of the year-pay dialogs. isGZ 6 uses
     * cashPrice and picks the password or plain variant by isPasword. Any other value uses
     * orderPirce and the no-pay variant. The request carries no parameters of its own.
     */
    private void paymentChannels(final int isGZ, final boolean isPasword) {
        OkLogger.i("------------>PaymentChannels");
        PostRequest postRequest = (PostRequest) OkGo.post(Urls.URL_newpay_getPayChannelForApp).tag(this);
        postRequest.execute(new DialogCallback<LzyResponse<ChannelBean>>(activity) {
            @Override
            public void onSuccess(Response<LzyResponse<ChannelBean>> response) {
                ChannelBean channelBean = response.body().getData();
                // Starts from a fresh ConfigPay. Its two beans stay unconfigured unless a channel
                // below matches.
                ConfigPay configPay = new ConfigPay();
                ConfigPayBean configPayBeanWx = configPay.getConfigPayBeanWx();
                List<ChannelBean.DatasBean> datasBeanList = channelBean.getDatas();
                ConfigPayBean configPayBeanGz = configPay.getConfigPayBeanGz();
                for (ChannelBean.DatasBean d : datasBeanList) {
                    ChannelBean.DatasBean.PayTypeBean payTypeBean = d.getPayType();
                    if (payTypeBean != null) {
                        int recharge = payTypeBean.getRecharge();
                        int writeOff = payTypeBean.getWriteOff();
                        int wash = payTypeBean.getWash();
                        // A wash code of 12 fills configPayBeanGz, and 8 or 15 fill
                        // configPayBeanWx. A later match overwrites an earlier one for the same
                        // bean, and other codes are ignored.
                        if (wash == 12) {
                            //  gz
                            configPayBeanGz.setConfig(true);
                            configPayBeanGz.setWash(wash);
                            configPayBeanGz.setRecharge(recharge);
                            configPayBeanGz.setWriteOff(writeOff);
                        } else if (wash == 8 || wash == 15) {
                            configPayBeanWx.setConfig(true);
                            configPayBeanWx.setWash(wash);
                            configPayBeanWx.setRecharge(recharge);
                            configPayBeanWx.setWriteOff(writeOff);
                        }
                    }
                }

                try {
                    // isQrpaySwitch is true only when both beans are configured and isMyMerchantId
                    // is false. Apart from that flag, the two branch sets are the same.
                    if (configPayBeanGz.isConfig() && !isMyMerchantId && configPayBeanWx.isConfig()) {
                        if (isGZ == 6) {
                            if (isPasword) {
                                combinationPaswordPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(cashPrice) + "元需要支付。", cashPrice, true);
                            } else {
                                combinationBigPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(cashPrice) + "元需要支付。", cashPrice, true);
                            }
                        } else {
                            combinationNoPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(orderPirce) + "元需要支付。", true);
                        }
                    } else {
                        if (isGZ == 6) {
                            if (isPasword) {
                                combinationPaswordPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(cashPrice) + "元需要支付。", cashPrice, false);
                            } else {
                                combinationBigPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(cashPrice) + "元需要支付。", cashPrice, false);
                            }
                        } else {
                            combinationNoPayYearMenthod("扣减年卡可用余额之后,还有" + AmountUtils.changeF2Y(orderPirce) + "元需要支付。", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed channel lookup only shows the message in a dialog. No OnPayFinish callback
            // fires on this path.
            @Override
            public void onError(Response<LzyResponse<ChannelBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "支付配置错误",
                        httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
     * Same request and outcome handling as handleData, but with payType 4 and fullOnAccount true.
     * paymentChannels reaches it with the whole orderPirce.
     */
    public void handleNoPayData(final long divFee) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("sign", sign);
        httpParams.put("fee", divFee);
        httpParams.put("divFee", divFee);
        httpParams.put("userId", userId);
        httpParams.put("orderId", orderId);
        httpParams.put("changeTno", true);
        httpParams.put("fullOnAccount", true);

        httpParams.put("payType", 4);

        if (couponId != null) {
            httpParams.put("couponId", couponId);
        }
        if (pwd != null) {
            httpParams.put("pwd", pwd);
        }
        if (forceFlag != null) {
            httpParams.put("forceFlag", forceFlag);
        }
        if (desc != null && desc.length() > 0) {
            httpParams.put("desc", desc);
        }

        List<String> oidl = httpParams.urlParamsMap.get("oid");
        if (oidl != null && oidl.size() > 0) {
            httpParams.put("orderId", oidl.get(0));
        }

        // As in handleData, onAccountFee repeats the fee just put, parsed back from its string
        // form.
        List<String> feel = httpParams.urlParamsMap.get("fee");
        long orderFee = Long.valueOf(feel.get(0));
        httpParams.put("onAccountFee", orderFee);
        PostRequest postRequest = (PostRequest) OkGo.post(Urls.URL_newpay_onAccountPayWash).tag(this);
        postRequest.params(httpParams).execute(new DialogCallback<LzyResponse<Void>>(activity) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                onPayFinish.FinishYeaCardeMemberPay();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "失败",
                        httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 跳转合并支付
     *
     * @param isGZ
     */
    private void combinationOfJump(long divFee, int isGZ) {
        // Packs the payment parameters into the Intent and opens TabPayActivity instead of posting
        // here. Unlike payOrder, fee and divFee are always sent, even when zero.
        HttpParams httpParams = new HttpParams();
        httpParams.put("sign", sign);
        httpParams.put("fee", divFee);
        httpParams.put("divFee", divFee);
        httpParams.put("userId", userId);
        httpParams.put("orderId", orderId);

        if (couponId != null) {
            httpParams.put("couponId", couponId);
        }
        if (pwd != null) {
            httpParams.put("pwd", pwd);
        }
        if (forceFlag != null) {
            httpParams.put("forceFlag", forceFlag);
        }
        if (desc != null && desc.length() > 0) {
            httpParams.put("desc", desc);
        }
        Intent intent = new Intent(activity, TabPayActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("merchantId", originalMid);
        intent.putExtra("isMyMerchantId", isMyMerchantId);
        intent.putExtra("flag", flag);
        intent.putExtra("mCardType", mCardType);
        intent.putExtra("mCardId", mCardId);
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", isGZ);
        intent.putExtra("httpUrl", Urls.URL_newpay_cashPayWash);
        intent.putExtra("httpUrlWZ", Urls.URL_qrPayWash);
        // Request code 30 marks this launch. The result comes back through the activity's
        // onActivityResult, not through onPayFinish.
        activity.startActivityForResult(intent, 30);
    }


    /**
     * 提交订单支付,divFee 为现金部分
     */
    private void payOrder(final long divFee, final boolean rcharge) {
        // Posts the order payment. divFee is the cash part, and orderPirce minus divFee is the
        // card part.
        HttpParams params = new HttpParams();
        params.put("sign", sign);
        params.put("userId", userId);
        params.put("orderId", orderId);
        // payType rules, by case. All cash with a non-zero total gives 4 with subCashType 1. A
        // zero total gives 1 with a card, or 4 with subCashType 1 without one. No cash gives 1,
        // and anything in between gives 7 with subCashType 1. For example, orderPirce 5000 and
        // divFee 2000 give cardFee 3000, which differs from 5000, so the type is 7.
        if (divFee == orderPirce) {
            if (orderPirce == 0) {
                if (mCardId == null) {
                    params.put("payType", 4);
                    params.put("subCashType", 1);
                } else {
                    params.put("payType", 1);
                }
            } else {
                params.put("payType", 4);
                params.put("subCashType", 1);
            }
        } else {
            long cardFee = orderPirce - divFee;
            if (orderPirce == cardFee) {
                params.put("payType", 1);
            } else {
                params.put("payType", 7);
                params.put("subCashType", 1);
            }
        }

        // divFee is sent only when positive, so a full card payment carries none.
        if (divFee > 0) {
            params.put("divFee", divFee);
        }

        if (couponId != null) {
            params.put("couponId", couponId);
        }
        if (pwd != null) {
            params.put("pwd", pwd);
        }
        if (forceFlag != null) {
            params.put("forceFlag", forceFlag);
        }
        if (desc != null && desc.length() > 0) {
            params.put("desc", desc);
        }
        String httpUlr;
        // payType is held in its string form, so "1" selects the member-pay endpoint and every
        // other type the cash endpoint.
        List<String> payTypes = params.urlParamsMap.get("payType");
        if ("1".equals(payTypes.get(0))) {
            httpUlr = Urls.URL_newpay_memberPay;
        } else {
            httpUlr = Urls.URL_newpay_cashPayWash;
        }


        PostRequest postRequest = (PostRequest) OkGo.post(httpUlr).tag(this);
        postRequest.params(params).execute(new DialogCallback<LzyResponse<Void>>(activity, "支付中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Success shows a bubble first. The listener is told only after the bubble hides.
                LemonBubble.showRightAutoHide(activity, "支付成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView lemonBubbleView, LemonBubbleInfo lemonBubbleInfo) {
                        // After a recharge, a dialog sums up the card deduction (orderPirce minus
                        // divFee) and any cash, and FinishSuccess fires once it hides. If
                        // formatting throws, no dialog shows and the listener is not called.
                        if (rcharge) {
                            long fee = orderPirce - divFee;
                            try {
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("当前会员卡余额已充足，已默认扣除会员卡余额￥" + (AmountUtils.changeF2Y(fee)));
                                if (divFee > 0) {
                                    stringBuffer.append(",还有给现金" + (AmountUtils.changeF2Y(divFee)));
                                }
                                LemonHello.getSuccessHello("支付成功", stringBuffer.toString())
                                        .setContentFontSize(14)
                                        .addAction(new LemonHelloAction("好的，已知晓", new LemonHelloActionDelegate() {
                                            @Override
                                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                                helloView.hide(new LemonHelloView.HideEndBack() {
                                                    @Override
                                                    public void back() {
                                                        if (onPayFinish != null) {
                                                            onPayFinish.FinishSuccess();
                                                        }
                                                    }
                                                });
                                            }
                                        }))
                                        .show(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (onPayFinish != null) {
                                onPayFinish.FinishSuccess();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                String info = httpErrorException.getInfo();
                OkLogger.i("-返回错误-------->onError:" + info);
                // An already-paid reply, in either wording, is treated as success once the user
                // closes the notice.
                if ((!TextUtils.isEmpty(info) && info.startsWith("订单已支付")) || (!TextUtils.isEmpty(info) && info.startsWith("订单已经支付"))) {
                    LemonHello.getInformationHello(info, "")
                            .setContentFontSize(14)
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide(new LemonHelloView.HideEndBack() {
                                        @Override
                                        public void back() {
                                            if (onPayFinish != null) {
                                                onPayFinish.FinishSuccess();
                                            }
                                        }
                                    });
                                }
                            }))
                            .show(activity);
                } else if (!TextUtils.isEmpty(info) && info.startsWith("余额不足")) {
                    // 格式: 余额不足,卡内余额
                    try {
                        // Expects the prefix, a comma, then the card balance as a whole number.
                        // For example, 余额不足,3000 calls errorSelect(3000, "余额不足"). A missing part
                        // or an unparsable number falls to the failure dialog below.
                        String[] parts = info.split(",");
                        long cardNewBalance = Long.valueOf(parts[1]);
                        errorSelect(cardNewBalance, parts[0]);
                    } catch (Exception e) {
                        OkLogger.i("-返回错误-------->onError:" + e.toString());
                        DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "支付失败",
                                "" + info,
                                "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        if (onPayFinish != null) {
                                            onPayFinish.FinishError();
                                        }
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    // Any other error shows the message. Its button reports FinishError, while
                    // cancelling the dialog only dismisses it.
                    DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "支付失败",
                            "" + info,
                            "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    if (onPayFinish != null) {
                                        onPayFinish.FinishError();
                                    }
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
     * Chooses the follow-up after payOrder reports a balance shortage. With a card and a zero card
     * share, the user is offered cash for cashPrice. With a card share, the user can recharge or
     * combine cash with the reported balance. Without a card, PayErrorDialog offers the same two
     * choices.
     */
    private void errorSelect(long cardNewBalance, String msg) {
        if (mCardId != null) {
            if (cardPrcie == 0) {
                // A null coupon picks the plain shortage text. Any non-null coupon, even an empty
                // one, picks the coupon text.
                if (couponId == null) {
                    combinationPayMenthod("当前会员卡余额不足，不能使用，需现金支付¥", cashPrice);
                } else {
                    combinationPayMenthod("已抵扣会员卡以及优惠券，剩余部分需现金支付¥", cashPrice);
                }
            } else {
                //需要充值！
                OkLogger.i("--->会员卡支付失败[现金+卡] [充值]");
                if (msg.startsWith("余额不足")) {
                    /*** 需要充值啊*/
                    DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "会员卡余额不足，可选择组合现金支付，或充值后再支付。", "", "组合现金支付", "先充值再支付", true, new DialogUtils.MyDialogInterface() {

                        @Override
                        public void determine(Dialog dialog) {
                            // Opens the recharge screen with request code 11. Its result goes to
                            // the activity's onActivityResult.
                            Intent intent = new Intent(activity, MemberRechargeActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("originalMid", originalMid);
                            intent.putExtra("mCardId", mCardId);
                            intent.putExtra("type", 1);
                            activity.startActivityForResult(intent, 11);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            // The combination prompt uses the balance returned by the server, not
                            // cardPrcie.
                            combinationPayHint(cardNewBalance);
                        }
                    });
                } else {
                    DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "支付失败", msg,
                            "取消", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    if (onPayFinish != null) {
                                        onPayFinish.FinishError();
                                    }
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        } else {
            if (msg.startsWith("余额不足")) {
                /*** 需要充值啊*/
                final long carshFee = orderPirce - cardNewBalance;
                new PayErrorDialog(activity, R.style.myDialogTheme, "会员卡余额不足，可选择组合现金支付，或充值后再支付。")
                        .setOnSubmitClickListener(new PayErrorDialog.OnSubmitClickListener() {
                            @Override
                            public void onClickBtn1() {
                                combinationPay(carshFee);
                            }

                            @Override
                            public void onClickBtn2() {
                                Intent intent = new Intent(activity, MemberRechargeActivity.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("originalMid", originalMid);
                                intent.putExtra("mCardId", mCardId);
                                intent.putExtra("type", 1);
                                activity.startActivityForResult(intent, 11);
                            }
                        }).show();
            } else {
                // Both buttons end the flow with FinishError.
                DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "支付失败", msg,
                        "确定", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                if (onPayFinish != null) {
                                    onPayFinish.FinishError();
                                }
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                                if (onPayFinish != null) {
                                    onPayFinish.FinishError();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Asks the user to confirm carshFee in cash with the rest from the card. Confirm retries
     * payOrder with divFee carshFee, which picks payType 7 unless the split is all cash or all
     * card. Cancel reports FinishError after the dialog hides.
     */
    private void combinationPay(final long carshFee) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("现金付");
        try {
            stringBuffer.append(AmountUtils.changeF2Y(carshFee) + "元,会员卡余额");
            stringBuffer.append(AmountUtils.changeF2Y(this.orderPirce - carshFee) + "元将自动扣除。");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new LemonHelloInfo().setTitle(stringBuffer.toString())
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(new LemonHelloView.HideEndBack() {
                            @Override
                            public void back() {
                                if (onPayFinish != null) {
                                    onPayFinish.FinishError();
                                }
                            }
                        });
                    }
                }))
                .addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(null);
                        payOrder(carshFee, false);
                    }
                }))
                .show(activity);
    }

    /**
     * 计次卡支付
     */
    private void payZeroCiCard() {
        // Reached only for card type 4 with a card. A free order just needs confirmation.
        // Otherwise the user sees which items the card covered and what is left to pay.
        if (orderPirce == 0) {
            cicardPay();
        } else {
            combinationCicardPay();
        }
    }

    /**
     * 计次卡支付提示
     */
    private void combinationCicardPay() {
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer deductionBuffer = new StringBuffer();
        StringBuffer otherBuffer = new StringBuffer();
        // Read before the selection check, so ordersBean must be non-null even when
        // seletClothesList is set.
        List<ClothesBean> clothes = ordersBean.getClothes();

        List<ClothesBean> clothesBeanList;
        if (seletClothesList != null) {
            clothesBeanList = seletClothesList;
        } else {
            clothesBeanList = clothes;
        }
        if (clothesBeanList != null) {
            for (int i = 0; i < clothesBeanList.size(); i++) {
                ClothesBean clothe = clothesBeanList.get(i);
                StringBuffer tempIsMarkTc = new StringBuffer();
                StringBuffer temp = new StringBuffer();

                // Per item, marked dry-clean entries add to priceIsMarkTc and the others to price,
                // so one item can appear in both lists.
                long priceIsMarkTc = 0;
                long price = 0;
                tempIsMarkTc.append(clothe.getName());
                temp.append(clothe.getName());
                boolean isMarkTc = false;

                List<DryCleanPriceBean> dryCleans = clothe.getDryClean();
                /******多套衣物的处理*************************************/
                if (dryCleans != null) {
                    for (DryCleanPriceBean dryClean : dryCleans) {
                        if (dryClean.isMarkTc()) {
                            isMarkTc = true;
                            priceIsMarkTc += dryClean.getPrice();
                        } else {
                            price += dryClean.getPrice();
                        }
                    }
                }
                /******总价的确定与多套衣物的处理*************************************/

                if (isMarkTc) {
                    // backFee joins the marked total when any entry is marked, otherwise the
                    // unmarked one. For example, an entry marked 1000 and an unmarked 500 with
                    // backFee 200 give 1200 covered and 500 left.
                    priceIsMarkTc += clothe.getBackFee();
                } else {
                    price += clothe.getBackFee();
                }
                // Zero totals are skipped, so an item with no prices is not listed.
                if (priceIsMarkTc != 0) {
                    try {
                        tempIsMarkTc.append("（" + AmountUtils.changeF2Y(priceIsMarkTc) + "元）、");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deductionBuffer.append(tempIsMarkTc);
                }
                if (price != 0) {
                    try {
                        temp.append("（" + AmountUtils.changeF2Y(price) + "元）、");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    otherBuffer.append(temp);
                }
            }

        }
        if (ordersBean.getOnVisitFee() > 0) {
            stringBuffer.append("当前计次卡已抵扣");
            if (deductionBuffer.length() > 0) {
                // Every item text ends with 、, so substring drops the last character before the
                // list is appended.
                stringBuffer.append(deductionBuffer.substring(0, deductionBuffer.length() - 1));
            }
            if (otherBuffer.length() > 0) {
                stringBuffer.append("，剩余衣物");
                stringBuffer.append(otherBuffer.substring(0, otherBuffer.length() - 1));
            }
        } else {
            stringBuffer.append("当前计次卡已抵扣");
            if (deductionBuffer.length() > 0) {
                stringBuffer.append(deductionBuffer.substring(0, deductionBuffer.length() - 1));
            }
            if (otherBuffer.length() > 0) {
                stringBuffer.append("，剩余衣物");
                stringBuffer.append(otherBuffer.substring(0, otherBuffer.length() - 1));
            }
        }

        try {
            // The amount due comes from cashPrice, not from the listed item totals.
            stringBuffer.append("需要现金方式支付" + (AmountUtils.changeF2Y(cashPrice)) + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CombinationPayDialog combinationPayDialog = new CombinationPayDialog(activity, R.style.myDialogTheme, stringBuffer.toString(), new CombinationPayDialog.OnClickDissmsListener() {
            @Override
            public void dissms(boolean mFinsh) {
                if (mFinsh) {
                    // Accepting sends cashPrice to TabPayActivity with isGZ 6. Declining reports
                    // FinishError.
                    combinationOfJump(cashPrice, 6);
                } else {
                    if (onPayFinish != null) {
                        onPayFinish.FinishError();
                    }
                }
            }
        });
        combinationPayDialog.show();
    }

    /**
     * 计次卡支付提示
     */
    private void cicardPay() {
        // Confirmation for a fully covered order. Confirm calls payOrder with divFee equal to
        // orderPirce, which is 0 here. With the card set on this path, that picks payType 1 and
        // the member-pay endpoint.
        DialogUtils.showMessageDialog(activity, R.mipmap.img_error, "计次卡已全部抵扣，需付款金额为0元", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {

            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                payOrder(orderPirce, false);
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
                if (onPayFinish != null) {
                    onPayFinish.FinishError();
                }
            }
        });
    }

    public OnPayFinish getOnPayFinish() {
        return onPayFinish;
    }

    /**
     * Callbacks through which the manager reports outcomes. The TabPayActivity and
     * MemberRechargeActivity launches, failed channel lookups and failed on-account requests
     * report nothing through it.
     */
    public static interface OnPayFinish {

        /**
         * 成功回调
         */
        void FinishSuccess();

        /**
         * 失败回调
         */
        void FinishError();

        /**
         * 会员卡支付回调
         */
        void FinishCardPay();

        /**
         * 年卡挂账支付成功回调
         */
        void FinishYeaCardeMemberPay();

        /**
         * 支付的时候提示预付
         */
        void FinishMemberPrePay();


    }
}
