package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CancelOrderInfo;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen. It handles pull-to-refresh and permission callbacks, and acts on the
 * results of the many screens it launches, keyed by request code.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,EasyPermissions.PermissionCallbacks {

    private MemberBean memberBean;
    private OrdersBean ordersBean;
    private List<ClothesBean> mClothes;

    private String orderId;
    private LinearLayout ll_bottom_button;
    private RefreshListView mListView;
    private TextView foot_tv_phone;
    private ImageView iv_phone;
    private ImageView iv_head;
    private CommonAdapter commonAdapter;
    private LinearLayout showWxQrLayout;
    private TextView tv_cancel;
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    private List<FlawImgBwan> mFlawImgBwans; //照片数组
    private ImageView btn_send_notice;
    private TextView btnBatchDingMa;
    private View view_line;
    private SwipeRefreshLayout refreshLayout;
    private boolean isShowButton = true;
    private String tag = "";
    /**
     * Switches the screen to read-only: isShowButton is cleared, and every action button, the QR
     * area and the head icon are hidden. The phone row shows only for a non-empty phone. When
     * pathFlag is 3 or 4 it also needs getThird_config() to be true; otherwise the phone, its icon
     * and the divider are all hidden.
     */
    private void showUserInfoError() {
        isShowButton = false;
        String phone = null;
        if (ordersBean != null) {
            phone = ordersBean.getPhone();
        }
        if (!TextUtils.isEmpty(phone)) {
            // Orders with pathFlag 3 or 4 show the phone only when getThird_config() is true.
            if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4){
                if (ordersBean.getThird_config()){
                    foot_tv_phone.setText(phone);
                    iv_phone.setVisibility(View.VISIBLE);
                }else {
                    iv_phone.setVisibility(View.GONE);
                    foot_tv_phone.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            }else {
                foot_tv_phone.setText(phone);
                iv_phone.setVisibility(View.VISIBLE);
            }
        } else {
            iv_phone.setVisibility(View.GONE);
            foot_tv_phone.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        hideButton();
    }

    /**
     * Setting the adapter again makes the list rebuild its rows after isShowButton has changed.
     */
    private void hideButton() {
        mListView.setAdapter(commonAdapter);
        ll_bottom_button.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        btn_send_notice.setVisibility(View.GONE);
        btnBatchDingMa.setVisibility(View.GONE);
        showWxQrLayout.setVisibility(View.GONE);
        iv_head.setVisibility(View.GONE);
    }

    private String employeeId = "";
    /**
     * Index into selectClothesList for signing hang-tag pieces one by one. It is reset to 0 before
     * each run starts.
     */
    int count = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                if (resultCode == RESULT_OK) {
                    // Needs ordersBean and its userId to be loaded. Otherwise this throws.
                    findUserBalance(ordersBean.getUserId().get$oid());
                }
                break;
            case 1:
                //订单修改洗护信息
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String washingMark = bd.getString("result");
                    int clothesPosition = bd.getInt("position");
                    // getInt returns 0 when "position" is missing, so a missing extra edits the
                    // first piece.
                    ClothesBean bean = ordersBean.getClothes().get(clothesPosition);
                    updateWashingMark(bean.getId().get$oid(), washingMark);
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // A refresh started from code shows no spinner unless setRefreshing(true) is
                    // called first.
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    ClothesBean clothesInfo = (ClothesBean) bd.getSerializable("clothe");
                    int clothesPosition = bd.getInt("position");
                    updateImg(clothesInfo, clothesPosition);
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    List<String> washEffectLisr = (List<String>) bd.getSerializable("washList");
                    int position = bd.getInt("position");
                    // The washing effect is written to both the order's clothes list and mClothes,
                    // at the same position.
                    ordersBean.getClothes().get(position).setWashEffect(washEffectLisr);
                    mClothes.get(position).setWashEffect(washEffectLisr);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String region = bd.getString("result");
                    int clothesPosition = bd.getInt("position");
                    ClothesBean bean = ordersBean.getClothes().get(clothesPosition);
                    // Status 11 and the region are set only on the local bean. No request is sent
                    // here; the adapter just redraws.
                    bean.setStatus(11);
                    bean.setRegion(region);
                    commonAdapter.notifyDataSetChanged();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    //重新查询余额
                    findUserBalance(ordersBean.getUserId().get$oid());
                }
                break;
            case 38:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 37:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 36:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    List<String> flawMarks = (List<String>) bd.getSerializable("flawList");
                    int position = bd.getInt("position");
                    String clothesId = bd.getString("clothesId");
                    updateWashingEffect(position, clothesId, flawMarks, null, 2);
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    setQueryCOnsolidationResultBundle();
                }
                break;
            case 25:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    ClothesBean clothes = (ClothesBean)bd.getSerializable("clothes");
                    mFlawImgBwans = (List<FlawImgBwan>)bd.getSerializable("signImg");
                    boolean isGuaiPai = bd.getBoolean("isGuaiPai");
                    // Sign-off has three possible targets: one piece (clothes not null), hang-tag
                    // pieces one by one (isGuaiPai), or the whole order (status 16). If signature
                    // images came back, they are uploaded first and updateSign continues the same
                    // way. Otherwise the step goes ahead directly.
                    if (mFlawImgBwans != null && mFlawImgBwans.size()>0){
                        updateSign(clothes,mFlawImgBwans,isGuaiPai);
                    }else {
                        if (clothes != null){
                            signClothes(clothes);
                        }else {
                            if (isGuaiPai){
                                count = 0;
                                // selectClothesList must not be empty here, or get(0) throws.
                                signGuaPaiClothes(selectClothesList.get(count));
                            }else {
                                // Status 16 with hint "全部签收" marks the whole order as signed.
                                // updateOrderStatus then refreshes the screen and calls
                                // hintHint().
                                updateOrderStatus(16, "全部签收", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                            }
                        }
                    }

                }
                break;
            case 28:
                //修改颜色返回
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    String washEffectLisr = bd.getString("color");
                    int postion = bd.getInt("position");
                    // Only the order's clothes list gets the new colour here, not mClothes.
                    ordersBean.getClothes().get(postion).setColor(washEffectLisr);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            case 30:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK){//批量洗护
                    Bundle bd = data.getExtras();
                    String washCode = bd.getString("result");
                    showBatchWashResultDialog(washCode);
                    setQueryCOnsolidationResultBundle();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Tells the caller to reload only when this screen was opened with tag
     * "QueryConsolidationFragment". For any other caller the result stays unset.
     */
    private void setQueryCOnsolidationResultBundle() {
        if (!TextUtils.isEmpty(tag) && "QueryConsolidationFragment".equals(tag)) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Uploads signature images for the order. clothesId is added only when a single piece is
     * signed, which makes the signature apply to that piece instead of the whole order.
     */
    private void updateSign(ClothesBean clothes,List<FlawImgBwan> imgUrl,boolean isGuaiPai) {
        Gson gson = new Gson();
        PostRequest<LzyResponse<Void>> params = OkGo.<LzyResponse<Void>>post(Urls.URL_setAutograph).tag(this)
                .params("orderId", orderId);
        if (clothes != null) {
            params.params("clothesId", clothes.getId().get$oid());
        }
        String value = gson.toJson(imgUrl);
        OkLogger.i("value  "+value);
        // The caller only passes a non-empty list, so value is a JSON array string built from the
        // FlawImgBwan objects.
        if (value != null){
            params.params("autograph",value);
        }else {
            params.params("autograph","[]");
        }
        params.execute(new JsonCallback<LzyResponse<Void>>() {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // This branch must stay in step with the no-signature branch in onActivityResult,
                // since both continue the same sign-off.
                if (clothes != null){
                    signClothes(clothes);
                }else {
                    if (isGuaiPai){
                        count = 0;
                        signGuaPaiClothes(selectClothesList.get(count));
                    }else {
                        updateOrderStatus(16, "全部签收", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                    }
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

    /**
     * 订单撤销
     */
    private void orderCancel() {
        // The cancel gateway takes a JSON body, unlike the other calls here, which send form
        // params. employeeId comes from SPUtils and falls back to "" when it was never stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("pointTemplate", "DSD_REFUND2");
            jsonObject.put("employeeId",(String) SPUtils.get(this,"employeeId",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<CancelOrderInfo>>post("https://gw.laundry.example/order/acc/soa/order/cancel").upJson(jsonObject).tag(this)
                .execute(new DialogCallback<LzyResponse<CancelOrderInfo>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CancelOrderInfo>> response) {
                        // Success reloads the order so the buttons match the new status.
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "订单拒收成功");
                        OrderDeterMineActivity.this.onRefresh();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CancelOrderInfo>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 订单取消
     */
    private void cancelOrder() {
        // Cancels with a fixed staff reason. On success only a dialog is shown; the order is not
        // reloaded.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/cancelOrder").tag(this)
                .params("orderId", orderId)
                .params("cancelReason", "店员取消订单")
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.icon_success, "取消成功", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "撤单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 更新订单状态,status为2且调用的是更新状态接口时跳转到收衣页面,否则重新加载订单详情
     */
    private void updateOrderStatus(final int status, final String hint, final String url, int... deliverType) {
        HttpParams httpParams = new HttpParams();
        // The empty boolean array passes no replace flag, so HttpParams uses its default for that
        // key.
        httpParams.put("orderId", orderId, new boolean[0]);
        httpParams.put("workerId", employeeId, new boolean[0]);
        httpParams.put("status", status, new boolean[0]);
        if (deliverType != null && deliverType.length > 0) {
            httpParams.put("deliverType", deliverType[0], new boolean[0]);
        }

        OkGo.<LzyResponse<Void>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {


                        // The next step waits until the success bubble has hidden, so the user
                        // sees the hint before the screen changes or reloads.
                        LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, hint + "成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                super.alreadyHide(bubbleView, bubbleInfo);

                                // Status 2 on the updateOrderStatus endpoint opens the
                                // receive-clothes screen and closes this one. Status 2 on any
                                // other endpoint only reloads the details.
                                if (2 == status) {
                                    if (url.equals("https://api.laundry.example/acc/soa/appApi/updateOrderStatus")) {//去接衣页面
                                        Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        // Any exception while reading memberBean (for example,
                                        // when it is null) is swallowed. The intent still starts
                                        // with orderId and whatever extras were added before the
                                        // failure.
                                        try {
                                            intent.putExtra("userId", memberBean.getUserId().get$oid());
                                            intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                                            intent.putExtra("name", memberBean.getName());
                                            intent.putExtra("phone", memberBean.getPhone());
                                            WxInfoBean wxInfo = memberBean.getWxInfo();
                                            if (wxInfo != null) {
                                                intent.putExtra("wxname", wxInfo.getNickName());
                                            }
                                        } catch (Exception e) {

                                        }

                                        startActivity(intent);
                                        finish();
                                    } else {
                                        loadOrderDetails();
                                    }
                                } else {
                                    // All statuses other than 2 refresh in place. Status 16 (all
                                    // signed) also calls hintHint().
                                    refreshLayout.setRefreshing(true);
                                    OrderDeterMineActivity.this.onRefresh();
                                    if (status == 16) {
                                        hintHint();
                                    }
                                }
                            }
                        });


                        // The caller's result is set as soon as the request succeeds, before the
                        // bubble hides and before any navigation.
                        setQueryCOnsolidationResultBundle();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, hint + "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
