package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dialog.hqbubble.LemonBubble;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.TransactionIdBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.ChangeSettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private String orderId;
    private SwipeRefreshLayout refreshLayout;
    private RefreshListView mListView;
    private OrdersBean ordersBean;
    private MemberBean memberBean;
    private CommonAdapter commonAdapter;
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    int count = 0;
    private int scrolledX = 0;
    private boolean isPayAbnorma;
    private String employeeId = "";
    private String tag = "";

    /**
     * 检查是否存在异常交易
     */
    private void checkPayError() {
        //判断是否有异常交易
        boolean existsError = false;
        List<TransactionIdBean> transactionId = ordersBean.getTradeNoArr();
        if (transactionId != null && transactionId.size() > 0) {
            for (TransactionIdBean idBean : transactionId) {
                if (idBean.getStatus() == 0) {
                    existsError = true;
                    break;
                }
            }
        }
        if (existsError) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View rootview = mInflater.inflate(R.layout.activity_order_determine, null);
            View myView = mInflater.inflate(R.layout.dialog_wait_payorder, null);
            final PopupWindow window = new PopupWindow(myView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            TextView tv_realfee = myView.findViewById(R.id.tv_realfee);
            TextView tv_cardName = myView.findViewById(R.id.tv_cardName);
            TextView tv_coupons = myView.findViewById(R.id.tv_coupons);
            TextView tv_wx = myView.findViewById(R.id.tv_wx);
            TextView tv_createTime = myView.findViewById(R.id.tv_createTime);
            LinearLayout ll_coupons = myView.findViewById(R.id.ll_coupons);
            LinearLayout ll_card = myView.findViewById(R.id.ll_card);
            LinearLayout ll_cardprice = myView.findViewById(R.id.ll_cardprice);
            LinearLayout ll_wx = myView.findViewById(R.id.ll_wx);
            TextView tv_cardrealfee = myView.findViewById(R.id.tv_cardrealfee);
            TextView tv_undo = myView.findViewById(R.id.tv_undo);
            TextView tv_continue = myView.findViewById(R.id.tv_continue);
            //显示数据
            try {
                //订单总金额
                long realFee = ordersBean.getRealFee();
                tv_realfee.setText("￥" + AmountUtils.changeF2Y(realFee));

                //会员卡
                IdBean cardId = ordersBean.getCardId();
                if (cardId != null) {
                    tv_cardName.setText(ordersBean.getCardName());
                    ll_card.setVisibility(View.VISIBLE);
                } else {
                    ll_card.setVisibility(View.GONE);
                }

                //从会员卡扣了多少钱
                long cardRealPayFee = ordersBean.getCardRealPayFee();
                if (cardRealPayFee > 0) {
                    tv_cardrealfee.setText("￥" + AmountUtils.changeF2Y(cardRealPayFee));
                    ll_cardprice.setVisibility(View.VISIBLE);
                } else {
                    ll_cardprice.setVisibility(View.GONE);
                }

                //现金支付
                long cashRealPayFee = realFee - cardRealPayFee;
                if (cashRealPayFee > 0) {
                    tv_wx.setText("￥" + AmountUtils.changeF2Y(cashRealPayFee));
                    ll_wx.setVisibility(View.VISIBLE);
                } else {
                    ll_wx.setVisibility(View.GONE);
                }

                //显示优惠券
                IdBean couponIdBean = ordersBean.getCouponId();
                if (couponIdBean != null) {
                    tv_coupons.setText(ordersBean.getCouponName());
                    ll_coupons.setVisibility(View.VISIBLE);
                } else {
                    ll_coupons.setVisibility(View.GONE);
                }

                //交易时间
                tv_createTime.setText(ToolsUtils.getData(ordersBean.getCreateTime().get$date()));
            } catch (Exception e) {
                OkLogger.i("-------->" + e.toString());
                e.printStackTrace();
            }
            tv_undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   closeTrade(window);
                }
            });
            tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发送事件到洗衣单页面
                    EventBus.getDefault().post(new UpDataListEvent(26));
                    //用户id
                    String userId = ordersBean.getUserId().get$oid();
                    //传进来商户单号
                    List<TransactionIdBean> tradeNoArr = ordersBean.getTradeNoArr();
                    String val = null;
                    if (tradeNoArr != null && tradeNoArr.size() > 0) {
                        for (TransactionIdBean transactionIdBean : tradeNoArr) {
                            if (transactionIdBean.getStatus() == 0 && transactionIdBean.getType() != 1) {
                                val = transactionIdBean.getVal();
                                break;
                            }
                        }
                    }

                    HttpParams httpParams = new HttpParams();
                    httpParams.put("orderId", orderId);
                    httpParams.put("userId", userId);
                    String sign = MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + orderId);
                    httpParams.put("sign", sign);
                    //实收减去会员卡价格
                    long fee = ordersBean.getRealFee() - ordersBean.getCardRealPayFee();
                    Intent intent = new Intent(OrderDeterMineActivity.this, TabPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                    if (val != null) {
                        intent.putExtra("valss", val);
                        intent.putExtra("qrCode", ordersBean.getQrCode());
                    }
                    boolean flagError = ordersBean.getSettlingMethod() != 2;
                    intent.putExtra("flagError", flagError);
                    intent.putExtra("cardNeedPayFee", ordersBean.getCardRealPayFee());
                    intent.putExtra("realFee", ordersBean.getRealFee());
                    IdBean cardId = ordersBean.getCardId();
                    if (fee > 0 && cardId != null) {
                        //按照卡里金额进行计算
                        httpParams.put("fee", fee);
                        httpParams.put("divFee", fee);

                        intent.putExtra("isGZ", 6);
                        IdBean couponId = ordersBean.getCouponId();
                        if (couponId != null) {
                            httpParams.put("couponId", couponId.get$oid());
                        }
                    } else {
                        //按照实收金额进行计算
                        httpParams.put("fee", ordersBean.getRealFee() - ordersBean.getCardRealPayFee());
                        intent.putExtra("isGZ", 1);
                    }
                    IdBean merchantId = memberBean.getMerchantId();
                    if (merchantId != null) {
                        String omi = (String) SPUtils.get(OrderDeterMineActivity.this, "merchantId", "");
                        if (!omi.equals(merchantId.get$oid())) {
                            intent.putExtra("isMyMerchantId", true);
                        }
                    }
                    intent.putExtra("flag", true);
                    intent.putExtra("httpParams", httpParams);
                    intent.putExtra("httpUrl", Urls.URL_newpay_cashPayWash);
                    intent.putExtra("httpUrlWZ", Urls.URL_qrPayWash);
                    startActivity(intent);
                    OrderDeterMineActivity.this.finish();
                }
            });
        }
        //恢复列表的滚动位置
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(scrolledX, 0);
            }
        });
    }




    /**
     * 撤销交易
     */
    private void closeTrade(final PopupWindow popupWindow) {
        OkLogger.i("--->撤销交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade).tag(this);
        request.params("orderId", orderId);
        request.execute(new DialogCallback<LzyResponse<Void>>(OrderDeterMineActivity.this, "撤销交易中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                EventBus.getDefault().post(new UpDataListEvent(26));
                popupWindow.dismiss();
                loadOrderDetails();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤销交易失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 去结算界面
     */
    private void washOutPay() {
        if (isPayAbnorma) {
            if (memberBean.getCreateTime() == null) {
                loadUserData(ordersBean.getUserId().get$oid(), 1);
            } else {
                gotoSettleAccountActivity();
            }
        } else {
            Intent intent = new Intent(OrderDeterMineActivity.this, ChangeSettleAccountActivity.class);
            intent.putExtra("orderId", orderId);
            boolean flag = ordersBean.getSettlingMethod() == 2;
            intent.putExtra("flag", flag);
            startActivityForResult(intent, 20);
        }
    }



    /**
     * 逐件签收选中的衣物
     */
    private void signGuaPaiClothes(final ClothesBean clothesBean) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.washapp.example/xyjacc/soa/appApi/updateClothesStatus").tag(this);
        request.params("orderId", ordersBean.get_id().get$oid());//洗衣单Id
        request.params("clothesId", clothesBean.getId().get$oid());//衣物Id
        request.params("workerId", employeeId);
        request.params("status", 13);
        request.execute(new DialogCallback<LzyResponse<Void>>(OrderDeterMineActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                count++;
                if (count < selectClothesList.size()) {
                    signGuaPaiClothes(selectClothesList.get(count));
                } else {
                    LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "签收成功");
                    clothesBean.setStatus(13);
                    commonAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    hintHint();
                    setQueryCOnsolidationResultBundle();
                }
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void hintSign() {
        DialogUtils.showSiginMessageDialog(this, R.mipmap.img_error, "是否全部签收", "", "取消", "确定", new DialogUtils.MySiginDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                dialog.dismiss();
                updateOrderStatus(16, "全部签收", "https://api.washapp.example/xyjacc/soa/appApi/updateOrderStatus");
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void sigindetermine(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                startActivityForResult(intent, 25);
            }
        });
    }
}
