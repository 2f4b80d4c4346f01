package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dialog.hqbubble.LemonBubble;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LogsBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintBean;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.ColorClotheActivity;
import com.gallerel.xiyijiang.ui.activity.common.WashingEffectActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.ConfirmCompensateActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    private PopupWindow otherCodePop;
    private String orderId;
    private OrdersBean ordersBean;
    private View mOtherContentView;
    private MemberBean memberBean;
    private TextView foot_tv12, foot_tv_12;
    private DialogSignView mDialogSignView;

    private void startLogisticsTrackingActivity() {
        Intent intent3 = new Intent(this, LogisticsTrackingActivity.class);
        intent3.putExtra("orderId", orderId);
        startActivityForResult(intent3, 38);
    }


    private void getlogs() {
        String oid = ordersBean.get_id().get$oid();
        OkGo.<LzyResponse2<LogsBean>>get("https://gw.laundry.example/xyj-order/xyjacc/soa/order/point/logs/" + oid)
                .tag(this)
                .execute(new DialogCallback<LzyResponse2<LogsBean>>(this, "发送中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse2<LogsBean>> response) {
                        List<LogsBean> rows = response.body().getData();
                        DialogUtils.showLiuZhuanDataListDialog(OrderDeterMineActivity.this, ordersBean.getStatus(), rows, new DialogUtils.MyDialogIdInterface() {
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void determine(Dialog dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse2<LogsBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    private void payYearOrder() {
        HttpParams params = new HttpParams();
        params.put("orderId", orderId);
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/sendSvipXZ")
                .tag(this)
                .params(params)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "发送中...") {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ToastUtils.showLong("发送成功");
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "发送失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    public void loadCardAvailableService(String mCardId, String mUserId, ShopBean shopBean) {
        OkGo.<LzyResponse<MCCardBean>>get(Urls.URL_getMemberCardById)
                .tag(this)
                .params("userId", mUserId)
                .params("cardId", mCardId)
                .execute(new DialogCallback<LzyResponse<MCCardBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MCCardBean>> response) {
                        MCCardBean mCCard = response.body().data;
                        MCardBean card = mCCard.getCard();
                        Vector<Byte> print = null;
                        try {
                            if (card != null) {
                                if (card.getCardType() == 4) {
                                    print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, AmountUtils.changeF2YAndZero(Long.valueOf(memberBean.getBalance())), "" + card.getRemainCount()));
                                } else {
                                    print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, AmountUtils.changeF2YAndZero(Long.valueOf(memberBean.getBalance())), AmountUtils.changeF2YAndZero(Long.valueOf(card.getBalance()))));
                                }
                            } else {
                                print = PrintContent.printUser(new PrintBean(ordersBean, shopBean, null, null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnPrintXml(print, 20232);
                    }

                    @Override
                    public void onError(Response<LzyResponse<MCCardBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "会员卡详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    private void showRemarksDialog() {
        final EditTextDialog editTextDialog = EditTextDialog.BuildDialog(this, R.style.MyDialogStyle)
                .setTitle("订单备注")
                .setTwoEdit_hint("请输入备注")
                .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                    }
                })
                .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                    @Override
                    public void onConfirmClick(EditTextDialog.DataInfo dataInfo) {
                        String str = dataInfo.getEditInfo2();
                        if (!TextUtils.isEmpty(str)) {
                            updateOrderDesc(str);
                        } else {
                            Toast.makeText(OrderDeterMineActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
        editTextDialog.show();
    }

    /**
     * 提交订单打印任务
     */
    private void postTask(int type) {
        OkGo.<LzyResponse<Void>>post("https://m.laundry.example/xyj-printer/soa/printer/postTask")
                .tag(this)
                .params("sign", MD5Utils.encode("YOUR_PRINTER_SIGN_SALT" + orderId + type).toLowerCase())
                .params("orderId", orderId)
                .params("type", type)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "提交打印任务...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(OrderDeterMineActivity.this, "打印失败\n" + httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateOrderDesc(final String orderNote) {
        OkGo.<LzyResponse<Void>>post(Urls.URL_updateOrderDesc)
                .tag(this)
                .params("orderId", orderId)
                .params("orderNote", orderNote)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "更新备注信息...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新订单备注成功");
                        foot_tv12.setVisibility(View.VISIBLE);
                        foot_tv_12.setVisibility(View.VISIBLE);
                        foot_tv_12.setText(orderNote);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        Toast.makeText(OrderDeterMineActivity.this, "更新订单备注失败\n" + httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void writeOffOnAccountOrder(long debtFee) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("fee", debtFee);
        httpParams.put("userId", memberBean.getUserId().get$oid());
        httpParams.put("oid", orderId);
        Intent intent = new Intent(this, TabPayActivity.class);
        intent.putExtra("userId", memberBean.getUserId().get$oid());
        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
        intent.putExtra("httpParams", httpParams);
        intent.putExtra("isGZ", 5);
        intent.putExtra("httpUrl", Urls.URL_writeOffOnAccountOrder);
        intent.putExtra("httpUrlWZ", Urls.URL_qrPay_writeOffOnAccountOrder);
        startActivityForResult(intent, 30);
    }

    private void createOtherCode_Pop(final ClothesBean item, final int position) {

        mOtherContentView = LayoutInflater.from(this).inflate(R.layout.other_code_popwindow, null);
        otherCodePop = new PopupWindow(mOtherContentView, -1, -2, true);
        otherCodePop.setContentView(mOtherContentView);

        otherCodePop.setBackgroundDrawable(new BitmapDrawable());
        otherCodePop.setOutsideTouchable(true);

        TextView tv_color = mOtherContentView.findViewById(R.id.tv_color);
        TextView tv_other_code = mOtherContentView.findViewById(R.id.tv_other_code);
        TextView tv_time = mOtherContentView.findViewById(R.id.tv_time);
        TextView tv_signatures = mOtherContentView.findViewById(R.id.tv_signature);
        TextView tv_compensation = mOtherContentView.findViewById(R.id.tv_compensation);
        TextView tv_goods_washingover = mOtherContentView.findViewById(R.id.tv_goods_washingover);
        TextView tv_rhangback = mOtherContentView.findViewById(R.id.tv_rhangback);

        //重新挂回
        tv_rhangback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                intent.putExtra("className", "OrderDeterMineActivity");
                intent.putExtra("position", position);
                intent.putExtra("orderId", orderId);
                intent.putExtra("washingMark", item.getWashingMark());//洗涤符号
                startActivityForResult(intent, 9);
            }
        });

        //洗后效果
        tv_goods_washingover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhuGeTrack("验衣页面-【洗后效果】按钮点击量");
                Intent intent = new Intent(OrderDeterMineActivity.this, WashingEffectActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("clothesId", item.getId().get$oid());
                intent.putExtra("orderId", orderId);
                intent.putExtra("washList", (Serializable) item.getWashEffect());
                startActivityForResult(intent, 7);
            }
        });

        //颜色
        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDeterMineActivity.this, ColorClotheActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("clothesId", item.getId().get$oid());
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 28);
            }
        });
        //其它码
        tv_other_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 1;
                hintEdit(type, item);
            }
        });
        //时间
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = 2;
                hintEdit(type, item);
            }
        });
        //查看签名
        tv_signatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OrderDeterMineActivity.this, "查看签名", Toast.LENGTH_SHORT).show();

                List<FlawImgBwan> flawImg = item.getAutograph();

                if (null == flawImg || flawImg.size() == 0) {

                    return;
                }
                mDialogSignView.show(flawImg);
            }
        });
        //赔偿
        tv_compensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherCodePop.dismiss();
                Intent intent = new Intent(OrderDeterMineActivity.this, ConfirmCompensateActivity.class);
                intent.putExtra("bean", item);
                intent.putExtra("userId", ordersBean.getUserId().get$oid());
                intent.putExtra("date", ordersBean.getCreateTime().get$date());
                intent.putExtra("payType", ordersBean.getPayType());
                intent.putExtra("subType", ordersBean.getSubCashType());
                intent.putExtra("orderNo", ordersBean.getOrderNo());
                intent.putExtra("orderId", ordersBean.get_id().get$oid());
                intent.putExtra("getCode", ordersBean.getGetCode());
                intent.putExtra("size", ordersBean.getClothes().size());
                startActivityForResult(intent, 3);
            }
        });

        //再洗一单
        mOtherContentView.findViewById(R.id.clothReWash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOrderDeterWashMark(position);
            }
        });

        //再次打印
        mOtherContentView.findViewById(R.id.clothRePrinter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                ClothesBean tempClothesBean = ordersBean.getClothes().get(position);
                if (TextUtils.isEmpty(tempClothesBean.getWashingMark())) {
                    getBatchWashingMark(tempClothesBean, position);
                } else {
                    washingMarkMap.clear();
                    washingMarkMap.put(tempClothesBean.getId().get$oid(), tempClothesBean.getWashingMark());
                    printerWashingMark(tempClothesBean, position);
                }

            }
        });

        //修改衣挂吊牌/上架
        mOtherContentView.findViewById(R.id.clothModifyShangJia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDeterMineActivity.this, AreaActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("position", position);
                intent.putExtra("hangerCode", item.getHangerCode());
                intent.putExtra("hangerType", item.getHangerType());
                startActivityForResult(intent, 10);
            }
        });
    }

    private String tag = "";

    private HashMap<String, String> washingMarkMap = new HashMap<>();

}
