/*
 * Shows the details of a payment order that did not finish normally, and lets the user either
 * cancel it or retry it. initUI binds the text views. initData reads every order field from the
 * launching Intent, fills the labels according to the numeric order type, and wires the two
 * buttons. The left button calls closeTrade, which posts a close request when an order id exists.
 * The right button rebuilds the request parameters for the same kind of order and passes them,
 * with a cash endpoint and a QR endpoint, to TabPayActivity. Every exit path posts
 * UpDataListEvent(26) on the default EventBus before finishing.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.TransactionIdBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The view fields are assigned in initUI and read in initData, so initData depends on initUI
 * having run first.
 */
public class PayAbnormalDetailActivity extends BaseActivity {
    private TextView tv_type;   //类型
    private TextView tv_orderid;    //订单编号
    private TextView tv_phone;  //手机号
    private TextView tv_info;   //充值时是卡名 ，销账时是销账金额
    private TextView tv_paytype;    //支付方式
    private TextView tv_price;      //支付金额
    private TextView tv_createtime; //创建时间
    private TextView tv_left;       //左边按钮
    private TextView tv_right;      //右边按钮

    @Override
    public void initUI() {
        setToolBarTitle("订单详情");
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_paytype = (TextView) findViewById(R.id.tv_paytype);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_createtime = (TextView) findViewById(R.id.tv_createtime);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Only the retry button uses the serialized order, reading its recharge count, trade
        // number list and QR code.
        final OrdersBean ordersBean = (OrdersBean) intent.getSerializableExtra("ordersBean");
        final String orderId = intent.getStringExtra("orderId");
        final String userId = intent.getStringExtra("userId");
        // A missing type defaults to 0, which matches no branch below. The labels then keep their
        // layout text, and the retry button only posts the event.
        final int type = intent.getIntExtra("type", 0);
        final long orderNo = intent.getLongExtra("orderNo", 0);
        final String phone = intent.getStringExtra("phone");
        final String contact = intent.getStringExtra("contact");
        final String cardName = intent.getStringExtra("cardName");
        // realfee is shown as the paid amount and is also sent as debtFee when a write-off is
        // retried. fee and givefee are sent only by the card and recharge retries.
        final long realfee = intent.getLongExtra("realfee", 0);
        final int payType = intent.getIntExtra("payType", 0);
        final long createTime = intent.getLongExtra("createTime", 0);
        final int cardType = intent.getIntExtra("cardType", 0);
        final int cardSubCount = intent.getIntExtra("cardSubCount", 0);
        final String cardId = intent.getStringExtra("cardId");
        final long fee = intent.getLongExtra("fee", 0);
        final long givefee = intent.getLongExtra("givefee", 0);
        final String ruleId = intent.getStringExtra("ruleId");
        final String originalMid = intent.getStringExtra("originalMid");
        // Any exception while filling labels is printed and the remaining labels are skipped. The
        // click listeners sit outside the try, so they are still attached.
        try {
            // The contact goes in full-width parentheses only when it is non-empty. A null phone
            // is concatenated as the text "null".
            if (null != contact && contact.length() > 0) {
                tv_phone.setText("手机：" + phone + "（" + contact + "）");
            } else {
                tv_phone.setText("手机：" + phone);
            }

            // Type codes are grouped as 5/7 for card opening, 3/6 for recharge and 4/8/9 for
            // write-off. The right button handler repeats the same grouping, so the two must
            // change together.
            if (type == 5 || type == 7) {
                tv_type.setText("办卡订单");
                tv_type.setBackgroundResource(R.drawable.shape_payahandlecard);
                tv_info.setText("卡名称：" + cardName);
                tv_info.setVisibility(View.VISIBLE);
                tv_paytype.setText(OrderType.getChargeType(payType));

                // Only the right button's text depends on the type. The left button keeps its
                // layout text in every case.
                tv_right.setText("重新办卡");
            } else if (type == 3 || type == 6) {
                tv_type.setText("充值订单");
                tv_type.setBackgroundResource(R.drawable.shape_payarechargecard);
                tv_info.setText("卡名称：" + cardName);
                tv_info.setVisibility(View.VISIBLE);
                tv_paytype.setText(OrderType.getChargeType(payType));

                tv_right.setText("重新充值");
            } else if (type == 4 || type == 8 || type == 9) {
                tv_type.setText("销账订单");
                tv_type.setBackgroundResource(R.drawable.shape_payxiaozhang);
                tv_info.setText("销账金额：" + AmountUtils.changeF2Y(realfee) + "元");
                tv_info.setVisibility(View.VISIBLE);
                tv_paytype.setText(OrderType.getChargeType(payType));

                tv_right.setText("重新销账");
            }

            // These three labels are set for every type. A missing orderNo or createTime falls
            // back to 0.
            tv_orderid.setText("订单编号：" + orderNo);
            tv_createtime.setText(ToolsUtils.getData(createTime));
            tv_price.setText("￥" + AmountUtils.changeF2Y(realfee));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTrade(orderId);    //撤销交易
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh event is posted before the type check, so it goes out even when no
                // branch matches.
                EventBus.getDefault().post(new UpDataListEvent(26));
                if (type == 5 || type == 7) {   //办卡
                    HttpParams httpParams = new HttpParams();
                    // The sign is the MD5 of a fixed prefix followed by userId and fee as
                    // concatenated text. For example, userId "12" and fee 500 hash the prefix plus
                    // "12500".
                    httpParams.put("sign", MD5Utils.encode("SIGN_KEY_PLACEHOLDER" + userId + fee));
                    httpParams.put("userId", userId);
                    httpParams.put("cardId", cardId);
                    httpParams.put("cardType", cardType);
                    httpParams.put("fee", fee);
                    httpParams.put("giveFee", givefee);
                    httpParams.put("ruleId", ruleId);
                    // The card branch always sends rechargeCount from the order. The recharge
                    // branch sends it only for cardType 4.
                    httpParams.put("rechargeCount", ordersBean.getRechargeCount());
                    httpParams.put("rechargePath", "1");
                    httpParams.put("cardName", cardName);
                    httpParams.put("originalMid", originalMid);

                    Intent intent1 = new Intent(PayAbnormalDetailActivity.this, TabPayActivity.class);
                    intent1.putExtra("userId", userId);
                    intent1.putExtra("httpParams", httpParams);
                    intent1.putExtra("merchantId", originalMid);
                    // isGZ selects the flow in TabPayActivity: 2 for card opening, 3 for recharge
                    // and 4 for write-off, as set in the three branches.
                    intent1.putExtra("isGZ", 2);     //办卡
                    String debtOrderNo = null;
                    // This takes the first trade number with status 0 and a type other than 1. The
                    // same search is repeated in each branch.
                    List<TransactionIdBean> list = ordersBean.getTradeNoArr();
                    if (null != list && list.size() > 0) {
                        for (TransactionIdBean bean : list) {
                            if (bean.getStatus() == 0 && bean.getType() != 1) {
                                debtOrderNo = bean.getVal();
                                break;
                            }
                        }
                    }
                    // orderId, valss and qrCode are added only when a matching trade number was
                    // found. Otherwise TabPayActivity receives none of the three.
                    if (null != debtOrderNo) {
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("valss", debtOrderNo);
                        intent1.putExtra("qrCode", ordersBean.getQrCode());
                    }
                    // httpUrl carries the cash endpoint and httpUrlWZ the QR endpoint for the same
                    // operation.
                    intent1.putExtra("httpUrl", Urls.URL_newpay_cashPayGetCard);
                    intent1.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayGetCard);
                    startActivity(intent1);
                    // This screen is closed right after the payment screen starts, so it does not
                    // stay in the back stack.
                    finish();
                } else if (type == 3 || type == 6) {    //充值
                    HttpParams httpParams = new HttpParams();
                    // cardType 4 signs with the recharge count in place of fee and also sends that
                    // count. Other card types sign with fee and send no recharge count.
                    if (cardType == 4) {
                        httpParams.put("sign", MD5Utils.encode("SIGN_KEY_PLACEHOLDER" + userId + ordersBean.getRechargeCount()));
                        httpParams.put("rechargeCount", ordersBean.getRechargeCount());   //充值次数
                    } else {
                        httpParams.put("sign", MD5Utils.encode("SIGN_KEY_PLACEHOLDER" + userId + fee));
                    }
                    httpParams.put("userId", userId);
                    httpParams.put("cardId", cardId);
                    httpParams.put("fee", fee);
                    httpParams.put("giveFee", givefee);
                    httpParams.put("ruleId", ruleId);
                    httpParams.put("rechargePath", "1");
                    httpParams.put("cardType", cardType);
                    httpParams.put("originalMid", originalMid);
                    httpParams.put("cardName", cardName);

                    // The current in-progress trade number is located next, the same way as in the
                    // card branch.
                    Intent intent1 = new Intent(PayAbnormalDetailActivity.this, TabPayActivity.class);
                    //当前处理中的交易号
                    String debtOrderNo = null;
                    List<TransactionIdBean> list = ordersBean.getTradeNoArr();
                    if (null != list && list.size() > 0) {
                        for (TransactionIdBean bean : list) {
                            if (bean.getStatus() == 0 && bean.getType() != 1) {
                                debtOrderNo = bean.getVal();
                                break;
                            }
                        }
                    }
                    if (null != debtOrderNo) {
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("valss", debtOrderNo);
                        intent1.putExtra("qrCode", ordersBean.getQrCode());
                    }
                    intent1.putExtra("userId", userId);
                    intent1.putExtra("merchantId", originalMid);
                    intent1.putExtra("httpParams", httpParams);
                    intent1.putExtra("isGZ", 3);
                    intent1.putExtra("httpUrl", Urls.URL_newpay_cashPayRecharge);
                    intent1.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayRecharge);
                    startActivity(intent1);
                    finish();
                } else if (type == 4 || type == 8 || type == 9) {   //销账
                    // A write-off retry sends only userId and debtFee, with no sign and no card
                    // fields.
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("userId", userId);
                    httpParams.put("debtFee", realfee);

                    Intent intent1 = new Intent(PayAbnormalDetailActivity.this, TabPayActivity.class);
                    String debtOrderNo = null;
                    List<TransactionIdBean> list = ordersBean.getTradeNoArr();
                    if (null != list && list.size() > 0) {
                        for (TransactionIdBean bean : list) {
                            if (bean.getStatus() == 0 && bean.getType() != 1) {
                                debtOrderNo = bean.getVal();
                                break;
                            }
                        }
                    }
                    if (null != debtOrderNo) {
                        intent1.putExtra("orderId", orderId);
                        intent1.putExtra("valss", debtOrderNo);
                        intent1.putExtra("qrCode", ordersBean.getQrCode());
                    }
                    intent1.putExtra("userId", userId);
                    intent1.putExtra("merchantId", originalMid);
                    intent1.putExtra("httpParams", httpParams);
                    // Unlike the other two branches, the write-off retry takes its amount from
                    // realfee rather than fee.
                    intent1.putExtra("isGZ", 4);
                    intent1.putExtra("httpUrl", Urls.URL_newpay_cashWriteOffDebt);
                    intent1.putExtra("httpUrlWZ", Urls.URL_newpay_qrPayDebt);
                    startActivity(intent1);
                    finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_abnormal_detail;
    }

    //撤销交易
    private void closeTrade(String orderId) {
        // With no order id there is nothing to close on the server. The screen posts the refresh
        // event and finishes straight away.
        if (null == orderId) {
            EventBus.getDefault().post(new UpDataListEvent(26));
            finish();
            return;
        }
        OkLogger.i("--->撤销交易");
        // The request is tagged with this activity, so OkGo can find it by that tag.
        // DialogCallback shows the "操作中..." text while it runs.
        OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade)
                .tag(this)
                .params("orderId", orderId)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "操作中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // On success the refresh event is posted before finish, the same order
                        // used on every exit path.
                        EventBus.getDefault().post(new UpDataListEvent(26));
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The error path does exactly what the success path does, so the screen
                        // closes whether or not the close request succeeded.
                        EventBus.getDefault().post(new UpDataListEvent(26));
                        finish();
                    }
                });
    }
}
