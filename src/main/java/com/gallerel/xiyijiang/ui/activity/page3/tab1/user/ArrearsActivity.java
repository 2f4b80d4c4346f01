/*
 * Shows a member's debt history: the outstanding total at the top and a list of debt, write-off
 * and charge entries with month headers, plus a button that opens the write-off screen. The member
 * arrives as a serializable extra; initData fills the header, wires listeners and the merchant
 * check, then asks the server for type-3 exception orders and closes the first one returned. Each
 * onResume reloads the list, refetches the member to update the total, and, if a stored
 * discount-card payment record has a positive top-up amount, offers a dialog whose confirmation
 * posts a supplement payment. On finish the shown total, without its minus sign, is handed back as
 * the result.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ArrearsBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.ExcptionOrderBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote.MCardNoteActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CardPayResultDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欠款账户列表
 */


public class ArrearsActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener  {
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    /**
     * Latest entry list from the server, replaced whole on every load; the adapter also reads it
     * to compare each row with the row before it.
     */
    private List<ArrearsBean.ListBean> arrearsBean;
    /**
     * Starts as the intent extra and is replaced by the getUserInfo response; every request reads
     * the user id from it.
     */
    private MemberBean memberBean;
    /**
     * Holds the signed total text; finish reads it back to build the result.
     */
    private TextView mTvAdrrears;
    /**
     * Rebuilt on every successful list load rather than refreshed in place.
     */
    private CommonAdapter commonAdapter;
    private TextView btn_xiaozhang_submit;
    /**
     * Container for the write-off button, visible only while the debt is positive.
     */
    private LinearLayout ll_btn;
    /**
     * Created lazily on the first stored payment record and reused after that.
     */
    private CardPayResultDialog cardPayResultDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_arrears;
    }

    @Override
    public void initUI() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        mTvAdrrears = (TextView) findViewById(R.id.tv_arrears);
        btn_xiaozhang_submit = (TextView) findViewById(R.id.btn_xiaozhang_submit);
        ll_btn =  (LinearLayout) findViewById(R.id.ll_btn);

    }

    @Override
    public void initData() {
        setToolBarTitle("历史欠款");
        // The extra must be present, since the next line reads from it straight away.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        long debt = memberBean.getDebtFee();
        // Only a positive debt shows the button and sets the total text; otherwise the layout's
        // own text for the total is kept.
        if (debt >0){
            ll_btn.setVisibility(View.VISIBLE);

            try {
                mTvAdrrears.setText("-" + AmountUtils.changeF2YAndZero(debt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ll_btn.setVisibility(View.GONE);
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.colorAccent,R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this,refreshLayout);
        // Opens the second write-off screen with the same member; the list and total refresh in
        // onResume when the user comes back.
        btn_xiaozhang_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ArrearsActivity.this,ArrearsTwoActivity.class);
                intent.putExtra("memberBean",memberBean);
                startActivity(intent);
            }
        });

        // Write-off is only allowed for members of the current merchant
        IdBean merchantId = memberBean.getMerchantId();
        // With no merchant id on the member the button stays enabled; otherwise it is greyed out
        // and disabled unless the id matches the one saved for the signed-in merchant.
        if (merchantId != null) {
            // Falls back to an empty string when nothing is saved, so equals is never called on
            // null; a null id on the member compares as not equal.
            String currentMerchantId = (String) SPUtils.get(this, "merchantId", "");
            if (!currentMerchantId.equals(merchantId.get$oid())) {
                btn_xiaozhang_submit.setBackgroundResource(R.drawable.shape_button_grey);
                btn_xiaozhang_submit.setEnabled(false);
            }
        }


        // The spinner runs until the list request's onFinish turns it off.
        refreshLayout.setRefreshing(true);
        // Looks for type-3 exception orders and closes the first one; see getExceptionOrderByType.
        getExceptionOrderByType();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Strips every hyphen from the shown text, so "-12.50" is returned as "12.50" and "0"
        // stays "0".
        intent.putExtra("money", mTvAdrrears.getText().toString().replace("-", ""));
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onLoadMoreList() {
        // Despite the name this loads the whole list at once: types 1 to 4 plus old debt, with no
        // paging, and the result replaces the previous list.
        OkGo.<LzyResponse<ArrearsBean>>post(Urls.URL_getUserDebtList)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("types", "1,2,3,4")
                .params("needOldDebt", true)
                .execute(new JsonCallback<LzyResponse<ArrearsBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ArrearsBean>> response) {
                        arrearsBean = response.body().getData().getList();

                        updateUi();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after success or error, so the spinner stops either way.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list and the member's total every time the screen returns to the foreground,
        // so changes made on the write-off screen show up.
        onRefresh();
        getUserInfo();

        // A JSON payment record left in preferences by another screen; an empty value means there
        // is nothing to show.
        String discountCardPayInfo = (String) SPUtils.get(getApplicationContext(), "discountCardPayInfo", "");
        if (!TextUtils.isEmpty(discountCardPayInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(discountCardPayInfo);
                final String discountCardReChangeMoney = jsonObject.optString("discountCardReChangeMoney");
                double rechangeDouble = Double.parseDouble(discountCardReChangeMoney);
                // The dialog is only offered for a positive top-up amount; zero or less shows
                // nothing, but the record is still cleared below.
                if (rechangeDouble > 0) {
                    final int cardType = jsonObject.getInt("cardType");
                    final String cardId = jsonObject.getString("cardId");
                    if (cardPayResultDialog == null) {
                        cardPayResultDialog = new CardPayResultDialog(this, R.style.myDialogTheme);
                    }
                    // The dialog is shown first and its listener and texts are set afterwards; the
                    // listener is replaced on each resume.
                    cardPayResultDialog.show();
                    cardPayResultDialog.setOnResultClickListener(new CardPayResultDialog.OnResultClickListener() {
                        @Override
                        public void sureButton() {
                            // Passes the amount as the original string; discountCardRechant
                            // converts it before sending.
                            discountCardRechant(cardType, cardId, discountCardReChangeMoney);
                        }

                        @Override
                        public void cancelButton() {

                        }
                    });
                    cardPayResultDialog.setCardPayResult(jsonObject.optString("cardName"), jsonObject.optString("discountCardPayMoney"), discountCardReChangeMoney);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Clearing in finally, even after a parse failure, means each stored record is
                // offered at most once.
                SPUtils.put(getApplicationContext(), "discountCardPayInfo", "");
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    private void updateUi() {

        // Binds each row from the entry's type, its washing marks and its creation time; every
        // branch sets visibility explicitly because list rows are reused.
        commonAdapter = new CommonAdapter<ArrearsBean.ListBean>(this, arrearsBean, R.layout.item_arrears) {
            @Override
            public void convertPosition(ViewHolder helper, ArrearsBean.ListBean item, int position) {

                List<String> washingMarks = item.getWashingMarks();

                // Joins the marks with commas and no trailing comma, so ["A1","A2"] becomes
                // "A1,A2"; a null or empty list hides the line.
                if (washingMarks != null && washingMarks.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < washingMarks.size(); i++) {
                        if (i != washingMarks.size()-1){
                            stringBuffer.append(washingMarks.get(i) + ",");
                        }else {
                            stringBuffer.append(washingMarks.get(i));
                        }
                    }
                    helper.setVisibility(R.id.tvwashingMarks, View.VISIBLE);
                    helper.setText(R.id.tvwashingMarks, "水洗唛编号：" + stringBuffer.toString());
                } else {
                    helper.setVisibility(R.id.tvwashingMarks, View.GONE);
                }


                // Type 3 has no order number and shows its debt fee as a negative amount in the
                // title color.
                if (item.getType() == 3) {
                    helper.setText(R.id.tv_name, "订单：不详");
                    try {
                        helper.setTextColor(R.id.tv_price,getResources().getColor( R.color.color_title));
                        helper.setText(R.id.tv_price, "-" + AmountUtils.changeF2YAndZero(item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 1) {
                    String orderNo = item.getOrderNo();
                    if (orderNo != null) {
                        helper.setText(R.id.tv_name, "订单：" + orderNo);
                    } else {
                        helper.setText(R.id.tv_name, "订单：未知");
                    }
                    try {
                        helper.setTextColor(R.id.tv_price,getResources().getColor( R.color.color_title));
                        helper.setText(R.id.tv_price, "- " + AmountUtils.changeF2YAndZero( item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 2) {
                    helper.setText(R.id.tv_name, "销账");
                    // Path 3 replaces the label set just above with the customer WeChat payment
                    // label.
                    if (item.getPath()==3){
                        helper.setText(R.id.tv_name, "销账(顾客微信支付)");
                    }
                    try {
                        helper.setTextColor(R.id.tv_price,getResources().getColor( R.color.colorAccent));
                        helper.setText(R.id.tv_price, "+ " + AmountUtils.changeF2YAndZero( item.getWriteOffFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getType() == 4) {
                    String orderNo = item.getOrderNo();
                    helper.setText(R.id.tv_name, "挂账+（订单：" + orderNo+ "）");
                    if (orderNo != null) {
                        helper.setText(R.id.tv_name, "挂账+（订单：" + orderNo+ "）");
                    } else {
                        helper.setText(R.id.tv_name, "挂账+（订单：未知）");
                    }
                    try {
                        helper.setTextColor(R.id.tv_price,getResources().getColor( R.color.color_title));
                        helper.setText(R.id.tv_price, "- " + AmountUtils.changeF2YAndZero( item.getDebtFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    helper.setText(R.id.tv_name, "其他");
                    helper.setText(R.id.tv_price, "");
                }

                CreateTimeBean createTime = item.getCreateTime();

                // Show a year/month header when the month changes from the previous item
                if (createTime != null) {
                    long date = createTime.get$date();
                    helper.setText(R.id.tv_date, ToolsUtils.getData(date));
                    Integer[] yearAndMonth = ToolsUtils.getYearAndMonthByTimeStamp(date);
                    // The first row always gets a header.
                    if (position == 0) {
                        helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                        helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                    } else {
                        ArrearsBean.ListBean listBean = arrearsBean.get(position - 1);
                        CreateTimeBean lastcreateTime = listBean.getCreateTime();
                        if (lastcreateTime != null) {
                            long lastdate = lastcreateTime.get$date();
                            Integer[] lastyearAndMonth = ToolsUtils.getYearAndMonthByTimeStamp(lastdate);

                            // A header shows when the previous row's year is greater, or, failing
                            // that, its month is greater. Example: previous month 5 and this month
                            // 4 in the same year gives a header; both month 5 gives none; previous
                            // month 1 of a later year against month 12 passes the year test.
                            if (lastyearAndMonth[0] > yearAndMonth[0]) {
                                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                                helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                            } else {
                                if(lastyearAndMonth[1] > yearAndMonth[1]){
                                    helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                                    helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                                }else {
                                    helper.setVisibility(R.id.tv_tag, View.GONE);
                                }

                            }
                        } else {
                            helper.setVisibility(R.id.tv_tag, View.GONE);
                        }
                    }

                } else {
                    // A row without a creation time gets a blank date and no header.
                    helper.setText(R.id.tv_date, "");
                    helper.setVisibility(R.id.tv_tag, View.GONE);
                }


            }
        };

        mListView.setAdapter(commonAdapter);
        mListView.loadFinsh();

    }

    /**
     * Posts the supplement payment for a discount card and, on success, opens the card record
     * screen for that card and user.
     */
    private void discountCardRechant(final int cardType, final String cardId, final String supplementFeeYuan) {
        OkGo.<LzyResponse<ExcptionOrderBean>>post(Urls.URL_memberPayWriteOffSupplement)
                .tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + memberBean.getUserId().get$oid() + cardId))
                .params("deviceNo", AppUtils.getIMEI(this))
                .params("userId", memberBean.getUserId().get$oid())
                .params("cardId", cardId)
                .params("employeeId", (String) SPUtils.get(this, "employeeId", ""))
                .params("merchantId", (String) SPUtils.get(this, "merchantId", ""))
                .params("supplementFee", AmountUtils.changeY2FLong(supplementFeeYuan))
                .execute(new DialogCallback<LzyResponse<ExcptionOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
                        Intent intent = new Intent(ArrearsActivity.this, MCardNoteActivity.class);
                        intent.putExtra("cardType", cardType);
                        intent.putExtra("cardId", cardId);
                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<ExcptionOrderBean>> response) {

                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        // Both dialog buttons only dismiss, leaving the user on this screen.
                        DialogUtils.showMessageDialog(ArrearsActivity.this, R.mipmap.img_error, "补款失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Asks for the member's exception orders of type 3 and closes only the first one; a null body,
     * null list or empty list does nothing.
     */
    private void getExceptionOrderByType() {
        OkGo.<LzyResponse<ExcptionOrderBean>>post(Urls.URL_newpay_getExceptionOrderByType)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("type", 3)
                .execute(new DialogCallback<LzyResponse<ExcptionOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
                        ExcptionOrderBean eBean = response.body().getData();


                        if (eBean != null) {
                            List<OrdersBean> list = eBean.getList();
                            if (list != null) {
                                if (list.size() > 0) {
                                    OrdersBean ordersBean = list.get(0);
                                    closeTrade(ordersBean.get_id().get$oid());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ExcptionOrderBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);

                        DialogUtils.showMessageDialog(ArrearsActivity.this, R.mipmap.img_error, "异常订单列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // Confirming the error dialog also closes this screen, while
                                // cancelling only dismisses it.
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

    private void closeTrade(String orderId) {
        // A null id returns without sending any request.
        if (orderId == null) return;
        OkLogger.i("--->撤销交易");
        OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade)
                .tag(this)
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

    /**
     * Reloads the member by user id, adding the member's merchant id as originalMid when there is
     * one, and updates the total from the fresh copy.
     */
    private void getUserInfo() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", memberBean.getUserId().get$oid());//用户id
        if (memberBean.getMerchantId() != null) {
            httpParams.put("originalMid", memberBean.getMerchantId().get$oid());
        }
        OkGo.<LzyResponse<MemberBean>>post("https://api.shop.example/xyjacc/soa/appApi/findUserByParam")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        try {
                            // Later requests and the write-off screen use this fresh copy of the
                            // member.
                            memberBean = response.body().getData();


                            long debt = memberBean.getDebtFee();
                            // A positive debt only updates the text and leaves the button
                            // container as it is; zero or less sets "0" and hides the container.
                            if (debt > 0) {
                                mTvAdrrears.setText("-" + AmountUtils.changeF2YAndZero(debt));
                            } else {
                                mTvAdrrears.setText("0");
                                ll_btn.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Exceptions while reading the response or formatting the amount are
                            // printed, not shown.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {

                    }
                });
    }
}
