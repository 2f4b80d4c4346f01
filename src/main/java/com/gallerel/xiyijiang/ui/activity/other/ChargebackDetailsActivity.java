/*
 * Loads the cancellation record of one order, named by the "orderId" intent extra, and fills a
 * read-only details screen with it. initData reads the extra and starts a JSON POST. On success
 * the callback writes the operator, remarks, times and amounts into the views bound in initUI, and
 * hands the returned coupon list to ChargebackDetailsAdapter. On failure a message dialog appears,
 * and its confirm button closes the screen. getCouponById posts coupon, user and merchant ids as
 * form parameters and keeps the returned coupon in mCouponBean.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CancelDocInfo;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargebackDetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView tv_submissionTime;
    private TextView tv_submissionTimeTwo;
    private TextView tv_submissionTimeThree;
    private TextView tv_operator;
    private TextView tv_remarks;
    private TextView tv_cashReturn;
    private TextView tv_returnCouponAmount;
    private TextView tv_refundAmount;
    private TextView tv_refundCardAmount;
    /**
     * The label beside tv_refundCardAmount is rewritten on success, depending on whether the
     * refund was card uses or a card balance.
     */
    private TextView tv_refundCardAmountLabel;
    /**
     * Read from the intent in initData and sent as the only field of the cancelDetail request
     * body.
     */
    private String orderId;

    @Override
    public void initUI() {
        tv_submissionTime = findViewById(R.id.tv_submissionTime);
        tv_submissionTimeTwo = findViewById(R.id.tv_submissionTimeTwo);
        tv_submissionTimeThree = findViewById(R.id.tv_submissionTimeThree);
        tv_operator = findViewById(R.id.tv_operator);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_refundAmount = findViewById(R.id.tv_refundAmount);
        tv_refundCardAmountLabel = findViewById(R.id.tv_refundCardAmountLabel);
        tv_refundCardAmount = findViewById(R.id.tv_refundCardAmount);
        tv_cashReturn = findViewById(R.id.tv_cashReturn);
        tv_returnCouponAmount = findViewById(R.id.tv_returnCouponAmount);
        recyclerView = findViewById(R.id.recyclerView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_chargeback_details;
    }

    @Override
    public void initData() {
        setToolBarTitle("退单详情");
        // This has to come before getOrderCancelInfo, because the request body is built from this
        // field.
        orderId = getIntent().getStringExtra("orderId");
        getOrderCancelInfo();
    }

    /**
     * Written only by getCouponById's success callback, so it stays null until that request
     * succeeds.
     */
    CouponsBean mCouponBean;

    private void getOrderCancelInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // tag(this) files the request under this activity, so OkGo can cancel it by that tag.
        OkGo.<LzyResponse<CancelDocInfo>>post("https://gw.laundry-app.example/xyj-order/xyjacc/soa/order/cancelDetail")
                .upJson(jsonObject)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<CancelDocInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CancelDocInfo>> response) {
                        CancelDocInfo data = response.body().data;
                        CancelDocInfo.CancelDocBean info = data.getCancelDoc();
                        // Without a cancel document the callback returns at once, so every view
                        // keeps its layout default, including the coupon count and list.
                        if (info == null) {
                            return;
                        }
                        // The operator becomes "name-phone" when both are present, the name or
                        // phone alone when only one is, and "" when neither is. For example, name
                        // W and phone P give "W-P".
                        String mOperator = "";
                        if (!TextUtils.isEmpty(info.getWorkerName())) {
                            mOperator = info.getWorkerName();
                            if (!TextUtils.isEmpty(info.getWorkPhone())) {
                                mOperator = mOperator + "-" + info.getWorkPhone();
                            }
                        } else if (!TextUtils.isEmpty(info.getWorkPhone())) {
                            mOperator = info.getWorkPhone();
                        }
                        tv_operator.setText(mOperator);
                        // An empty remark leaves the view's layout text in place instead of
                        // clearing it.
                        if (!TextUtils.isEmpty(info.getRemark())) {
                            tv_remarks.setText(info.getRemark());
                        }

                        // One try covers all the time and amount views, so an exception here skips
                        // the remaining fields. The coupon section below still runs because it is
                        // outside the try.
                        try {
                            tv_submissionTime.setText(ToolsUtils.getData(info.getCreateTime()));
                            // Both submission-time views show the same creation time.
                            tv_submissionTimeTwo.setText(ToolsUtils.getData(info.getCreateTime()));
                            // A finish time of zero or less is treated as unfinished, and the
                            // third time view keeps its default text.
                            if (info.getFinishTime() > 0) {
                                tv_submissionTimeThree.setText(ToolsUtils.getData(info.getFinishTime()));
                            }
                            //退款金额
                            if (info.getRealFee() != null && info.getRealFee() > 0) {
                                // A null or zero refund is left unset, not shown as ¥ 0.
                                tv_refundAmount.setText("¥ " + AmountUtils.changeF2Y(info.getRealFee()));
                            }
                            //退卡金额
                            if (info.getCardCount() != 0) {
                                tv_refundCardAmountLabel.setText("退回会员卡次数：");
                                tv_refundCardAmount.setText(info.getCardCount() + "次");
                            } else {
                                tv_refundCardAmountLabel.setText("退回会员充值卡：");
                                tv_refundCardAmount.setText("¥ " + AmountUtils.changeF2Y(info.getCardRefundFee()));
                            }
                            // The cash-return view follows the same null-or-zero rule as the
                            // refund amount.
                            if (info.getFee() != null && info.getFee() > 0) {
                                tv_cashReturn.setText("¥ " + AmountUtils.changeF2Y(info.getFee()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        List<CancelDocInfo.CouponDocsBean> couponDocsBeanList = data.getCouponDocs();

                        // The count is reset to zero first, so a null or empty list still shows
                        // "0张券". Two coupons would give "2张券".
                        tv_returnCouponAmount.setText("0张券");
                        if (couponDocsBeanList != null && couponDocsBeanList.size() > 0) {
                            // The layout manager and adapter are set only when coupons exist, so
                            // with no coupons the RecyclerView has no adapter at all.
                            recyclerView.setLayoutManager(new LinearLayoutManager(ChargebackDetailsActivity.this));
                            recyclerView.setAdapter(new ChargebackDetailsAdapter(couponDocsBeanList));
                            tv_returnCouponAmount.setText(couponDocsBeanList.size() + "张券");
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<CancelDocInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Confirm dismisses the dialog and finishes the activity. Cancel only
                        // dismisses it, leaving the screen open with whatever defaults it had.
                        DialogUtils.showMessageDialog(ChargebackDetailsActivity.this, R.mipmap.img_error, "退单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog mdialog) {
                                mdialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog mdialog) {
                                mdialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Unlike cancelDetail, this request sends form parameters rather than a JSON body.
     */
    public void getCouponById(String couponId, String userId, String originalMid) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("couponId", couponId);
        httpParams.put("userId", userId);
        httpParams.put("originalMid", originalMid);
        OkGo.<LzyResponse<CouponsBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/getCouponById")
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<CouponsBean>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<CouponsBean>> response) {

                        // The success path only stores the coupon and changes no view.
                        mCouponBean = response.body().getData();

                    }

                    @Override
                    public void onError(Response<LzyResponse<CouponsBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Same dialog pattern as the cancel-detail failure: confirm also finishes
                        // this activity.
                        DialogUtils.showMessageDialog(ChargebackDetailsActivity.this, R.mipmap.img_error, "优惠券详情", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog mdialog) {
                                mdialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog mdialog) {
                                mdialog.dismiss();
                            }
                        });
                    }
                });
    }

}
