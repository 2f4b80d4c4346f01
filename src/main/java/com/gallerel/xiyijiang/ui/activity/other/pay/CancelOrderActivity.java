/*
 * Lets the user review what cancelling an order returns and then cancel it. initData reads orderId
 * from the intent and calls getOrderCancelInfo, which posts it as JSON and fills the summary views
 * from the returned CancelOrderInfo. Pressing submit copies the reason text into remark and calls
 * orderCancel, which posts orderId, remark and the stored employeeId. On success it posts an
 * UpDataListEvent, returns RESULT_OK and finishes. Both requests show failures in a dialog whose
 * confirm button also closes the activity.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CancelOrderInfo;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity {


    /**
     * edit_reasonForRefund is held as a TextView; only getText is called on it.
     */
    private TextView tv_refundTips,
            tv_orderNumber, tv_billingTime, tv_numberOfClothes,
            tv_orderAmount, tv_refundAmount,
            tv_refundCardAmountLabel, tv_refundCardAmount, tv_cashReturn, tv_returnCouponAmount,
            edit_reasonForRefund;
    private Button btn_submit;
    /**
     * orderId comes from the intent in initData; remark is refreshed from the reason field on
     * every submit press, just before orderCancel reads it.
     */
    String orderId, remark;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_order;
    }

    @Override
    public void initUI() {
        tv_refundTips = findViewById(R.id.tv_refundTips);
        tv_orderNumber = findViewById(R.id.tv_orderNumber);
        tv_billingTime = findViewById(R.id.tv_billingTime);
        tv_numberOfClothes = findViewById(R.id.tv_numberOfClothes);
        tv_orderAmount = findViewById(R.id.tv_orderAmount);
        tv_refundAmount = findViewById(R.id.tv_refundAmount);
        tv_refundCardAmountLabel = findViewById(R.id.tv_refundCardAmountLabel);
        tv_refundCardAmount = findViewById(R.id.tv_refundCardAmount);
        tv_cashReturn = findViewById(R.id.tv_cashReturn);
        tv_returnCouponAmount = findViewById(R.id.tv_returnCouponAmount);
        edit_reasonForRefund = findViewById(R.id.edit_reasonForRefund);
        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark = edit_reasonForRefund.getText().toString();
                orderCancel();
            }
        });
    }

    @Override
    public void initData() {
        setToolBarTitle("取消订单");
        orderId = getIntent().getStringExtra("orderId");
        getOrderCancelInfo();
    }

    private void orderCancel() {
        JSONObject paramsJson = new JSONObject();
        // A JSONException is only printed; the request below is still sent with whatever fields
        // were put before it.
        try {
            paramsJson.put("orderId", orderId);
            paramsJson.put("remark", remark);
            // Reads employeeId from SPUtils with an empty-string default, so a missing value is
            // still sent as a field rather than omitted.
            paramsJson.put("employeeId", (String) SPUtils.get(CancelOrderActivity.this, "employeeId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON body and tagged with the activity so OkGo can cancel it by that tag.
        OkGo.<LzyResponse<CancelOrderInfo>>post("https://gw.laundry-app.example/xyj-order/xyjacc/soa/order/cancel")
                .upJson(paramsJson)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<CancelOrderInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CancelOrderInfo>> response) {
                        EventBus.getDefault().post(new UpDataListEvent(17));
                        ToastUtils.showLong("订单取消成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CancelOrderInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(CancelOrderActivity.this, R.mipmap.img_error, "订单取消失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void getOrderCancelInfo() {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<CancelOrderInfo>>post("https://gw.laundry-app.example/xyj-order/xyjacc/soa/order/cancelDetail")
                .upJson(paramsJson)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<CancelOrderInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CancelOrderInfo>> response) {
                        // data is used without a null check, so the reply must carry a
                        // CancelOrderInfo.
                        CancelOrderInfo cancelOrderInfo = response.body().data;
                        tv_orderNumber.setText(cancelOrderInfo.getOrderNo());
                        tv_billingTime.setText(cancelOrderInfo.getOrderTime());
                        tv_numberOfClothes.setText(cancelOrderInfo.getClothNum() + "件");
                        // All amount formatting shares one try: an exception stops the remaining
                        // views in this block from being set, but the coupon count after the catch
                        // is still written.
                        try {
                            // A positive fee reveals the refund tip with the amount formatted by
                            // AmountUtils.changeF2Y; with a null or non-positive fee the tip keeps
                            // the visibility from the layout.
                            if (cancelOrderInfo.getFee() != null && cancelOrderInfo.getFee() > 0) {
                                tv_refundTips.setVisibility(View.VISIBLE);
                                tv_refundTips.setText("需要线下退款" + AmountUtils.changeF2Y(cancelOrderInfo.getFee()) + "元，请确认完成");
                            }
                            if (cancelOrderInfo.getOrderPrice() != null) {
                                tv_orderAmount.setText("¥ " + AmountUtils.changeF2Y(cancelOrderInfo.getOrderPrice()));
                            }
                            if (cancelOrderInfo.getRealFee() != null) {
                                tv_refundAmount.setText("¥ " + AmountUtils.changeF2Y(cancelOrderInfo.getRealFee()));
                            }


                            // A nonzero refund count shows the card refund as a number of uses,
                            // taken as an absolute value so -3 and 3 both read as 3; a zero count
                            // switches the label and shows the card refund amount instead.
                            if (cancelOrderInfo.getRefundCount() != 0) {
                                tv_refundCardAmountLabel.setText("退回会员卡次数：");
                                tv_refundCardAmount.setText(Math.abs(cancelOrderInfo.getRefundCount()) + "次");
                            } else {
                                tv_refundCardAmountLabel.setText("退回会员充值卡：");
                                tv_refundCardAmount.setText("¥ " + AmountUtils.changeF2Y(cancelOrderInfo.getCardRefundFee()));

                            }
                            // The same fee tested above is shown again as the cash return, here
                            // even when it is zero or negative.
                            if (cancelOrderInfo.getFee() != null) {
                                tv_cashReturn.setText("¥ " + AmountUtils.changeF2Y(cancelOrderInfo.getFee()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_returnCouponAmount.setText(cancelOrderInfo.getCouponNum() + "张券");

                    }

                    @Override
                    public void onError(Response<LzyResponse<CancelOrderInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(CancelOrderActivity.this, R.mipmap.img_error, "订单取消详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
