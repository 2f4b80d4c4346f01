package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dialog.hqbubble.LemonBubble;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ReOrderBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.LogisticsPickupActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.SettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen. It loads the order and member, shows the member and debt in the footer, and
 * starts receiving, re-billing, pickup, settlement and image updates for the order.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private String orderId;
    private MemberBean memberBean;
    private SwipeRefreshLayout refreshLayout;
    private RefreshListView mListView;
    private boolean isShowButton = true;
    private LinearLayout mLiSign;
    private OrdersBean ordersBean;
    private TextView foot_tv_name, tv_money;
    private TextView foot_tv_phone;
    private ImageView iv_head,iv_phone;
    private RelativeLayout rlxiaozhang;
    private LinearLayout ll_bottom_button;
    private String tag="";
    private View view_line;
    private CommonAdapter commonAdapter;
    private boolean partOfThe=false;//部分网店订单


    private void startCollectClothes() {
        // The request to remove all clothes is sent without waiting for its result.
        // ReceiveClothesActivity starts at once and this screen finishes, so it is gone from the
        // back stack.
        requestRemoveAllClothes();
        zhuGeTrack("上门收件->订单详情页面【开始收衣】按钮");
        Intent intent = new Intent(this, ReceiveClothesActivity.class);
        intent.putExtra("orderId", orderId);
        // If any getter in this chain returns null, the remaining extras are skipped, but the
        // activity still starts with whatever extras were already added.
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
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    private void orderCheck(boolean pointOrderPick, int... type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // merchantId and pMid come from stored preferences and fall back to an empty string
            // when they are absent.
            jsonObject.put("merchantId", SPUtils.get(this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(this, "pMid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<String>>post("https://gw.xiyijiang.com/xyj-merchant/xyjacc/soa/express/app/order/check")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // For type 1, an order with partOfThe set is stopped here. The check comes
                        // only after the server check has passed, and the user is asked to settle
                        // the order first.
                        if(type!=null&&type.length>0&&type[0]==1){//收送件
                            if(partOfThe){
                                ToastUtils.showLong("请先结算订单！");
                                return;
                            }
                        }
                        Intent intent = new Intent(OrderDeterMineActivity.this, LogisticsPickupActivity.class);
                        intent.putExtra("userId", ordersBean.getUserId().get$oid());
                        intent.putExtra("orderId", ordersBean.get_id().get$oid());
                        intent.putExtra("pointOrderPick", pointOrderPick);
                        // If no type is passed, the "type" extra is left out entirely rather than
                        // set to a default.
                        if(type!=null&&type.length>0) {
                            intent.putExtra("type", type[0]);
                        }
                        // The pickup screen is opened for a result with request code 37.
                        startActivityForResult(intent, 37);
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        NotifyDialog.BuildDialog(OrderDeterMineActivity.this)
                                .setTitle("提示")
                                .setContent1(httpErrorException.getInfo())
                                .setLeftTextOrOnClick("取消", null)
                                .setRightTextOrOnClick("前往商户后台", new NotifyDialog.OnDialogClickConfirm() {
                                    @Override
                                    public void onConfirmClick() {
                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * 流转到本店  达到代收点
     */
    private void pontOperate(final int status) {
        Map<String, Object> params = new HashMap<>();
        // The single current order id is sent under the plural key orderIds.
        params.put("orderIds", orderId);
        params.put("workerId", (String) SPUtils.get(this, "employeeId", ""));
        params.put("status", status);
        JSONObject jsonObject = new JSONObject(params);

        String url = "https://gw.xiyijiang.com/xyj-order/xyjacc/soa/order/point/operate";
        OkGo.<LzyResponse<String>>post(url)
                .tag(this)
                .upJson(jsonObject)
                .execute(new JsonCallback<LzyResponse<String>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // A status of 2 reports the order as moved to this shop. Any other status
                        // tells the user to deliver to the collection point. Both outcomes reload
                        // the order.
                        if (status == 2) {
                            LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "已流转到本店");
                        } else {
                            LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "请送件至代收点");
                        }
                        onRefresh();
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this,
                                R.mipmap.img_error, "订单流转失败", httpErrorException.getInfo(),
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

    private void orderReOrder() {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<ReOrderBean>>post("https://gw.xiyijiang.com/xyj-order/xyjacc/soa/order/reOrder")
                .upJson(body)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<ReOrderBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ReOrderBean>> response) {
                        // A success response with no data makes this dereference throw.
                        ReOrderBean data = response.body().data;
                        // This local orderId is the id the server returns for the re-created
                        // order. It shadows the field, so the new receiving screen works on that
                        // id, not the current one.
                        String orderId = data.get_id();
                        Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                        intent.putExtra("isReBilling", true);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                        // Re-billing opens the receiving screen for a result with request code 8.
                        startActivityForResult(intent, 8);
                    }

                    @Override
                    public void onError(Response<LzyResponse<ReOrderBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取订单id失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // This screen closes only when the failure dialog is confirmed.
                                // Cancelling keeps it open.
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


    public void requestRemoveAllClothes() {
        OkGo.<LzyResponse<Void>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/removeAllClothesByOrderId")
                .tag(this)
                .params("orderId", orderId)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                    }
                });
    }

    /**
     * This hides every action area at the bottom of the order, including the sign row.
     */
    private void setHideTab() {
        findViewById(R.id.ll_tooka).setVisibility(View.GONE);
        findViewById(R.id.ll_collect).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_1).setVisibility(View.GONE);
        findViewById(R.id.ll_sign_and_send).setVisibility(View.GONE);
        mLiSign.setVisibility(View.GONE);
    }
    /**
     * Replaces the item at position with the edited one and saves its mark, front and flaw images
     * to the server. A null item or a null clothes list does nothing.
     */
    private void updateImg(ClothesBean clothesBean,int position) {
        if(null==clothesBean){
            return;
        }
        if (ordersBean.getClothes() ==null) {
            return;
        }
        List<ClothesBean> clotheNow = ordersBean.getClothes();
        // The edited item replaces the old one in the order's own list before the request is sent,
        // so the list already shows the new images. The old item is kept so the error dialog can
        // put it back. position must be a valid index into getClothes(), or get/remove will throw.
        ClothesBean oldbean= clotheNow.get(position);
        clotheNow.remove(position);
        clotheNow.add(position, clothesBean);
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.<LzyResponse<ShopBean>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/updateFixImg")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId",clothesBean.getId().get$oid());
        Gson gson = new Gson();
        // An empty image list is sent as the literal "[]", so the server always receives a JSON
        // array for each field. The three getters must not return null, because size() is called
        // on them directly.
        if(clothesBean.getMarkImg().size()>0){
            postRequest.params("markImg",gson.toJson(clothesBean.getMarkImg()));
        }else{
            postRequest.params("markImg","[]");
        }
        if(clothesBean.getFrontImg().size()>0){
            postRequest.params("frontImg",gson.toJson(clothesBean.getFrontImg()));
        }else{
            postRequest.params("frontImg","[]");
        }
        if(clothesBean.getFlawImg().size()>0){
            postRequest.params("flawImg",gson.toJson(clothesBean.getFlawImg()));
        }else{
            postRequest.params("flawImg","[]");
        }
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "衣服信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {

                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功");
                // The refresh indicator is shown before reloading, so the list refetches the order
                // after a successful image update.
                refreshLayout.setRefreshing(true);
                onRefresh();
                commonAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error,
                        "衣服信息更新失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // The rollback runs only when the dialog's confirm button is
                                // pressed. Dismissing through cancel leaves the unsaved item in
                                // the list.
                                if (ordersBean.getClothes() == null) {
                                    return;
                                }
                                List<ClothesBean> clothes = ordersBean.getClothes();
                                clothes.remove(position);
                                clothes.add(position,oldbean);
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });

            }
        });

    }

    private void updateOrderImg(List<FlawImgBwan> flawImgBwanList) {
        // A null list sends nothing, while an empty list sends "[]" and clears the order photos on
        // the server.
        if(flawImgBwanList==null){
            return ;
        }
        PostRequest<LzyResponse<ShopBean>> postRequest = OkGo.<LzyResponse<ShopBean>>post(Urls.URL_photoTask_changeOrderPhoto)
                .tag(this)
                .params("orderId", orderId);
        Gson gson = new Gson();
        if(flawImgBwanList.size()>0){
            postRequest.params("photoImg",gson.toJson(flawImgBwanList));
        }else{
            postRequest.params("photoImg","[]");
        }
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "订单衣服信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功");
                // The list is copied before it is stored, so later changes to the caller's list do
                // not reach ordersBean. The order is updated only after the server accepts the
                // change.
                List<FlawImgBwan> flawImgBwans = new ArrayList<>();
                flawImgBwans.addAll(flawImgBwanList);
                ordersBean.setClothesImg(flawImgBwans);
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error,
                        "订单衣服信息更新失败", httpErrorException.getInfo(),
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
     * Loads the member for the order, scoped by the order's original merchant id.
     */
    private void loadUserData(String userId, int type) {
        OkGo.<LzyResponse<MemberBean>>post("https://api.xiyijiang.com/xyjacc/soa/appApi/findUserByParam")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", ordersBean.getOriginalMid(this))
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        memberBean = response.body().getData();
                        // A type of 0 only displays the member. Any other value opens settlement
                        // with the freshly loaded member.
                        if (type == 0) {
                            showMemberInfo();
                        } else {
                            gotoSettleAccountActivity();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        showUserInfoError();
                    }
                });
    }

    private void gotoSettleAccountActivity() {
        Intent intent = new Intent(this, SettleAccountActivity.class);
        intent.putExtra("orderId", orderId);
        // The flag is true only when the settling method is 2.
        intent.putExtra("flag", ordersBean.getSettlingMethod()==2);
        intent.putExtra("memberBean", memberBean);
        // Settlement opens for a result with request code 20. The member loaded just before is
        // passed along.
        startActivityForResult(intent, 20);
    }
    /**
     * Refreshes only the debt and balance of the member already shown, then redraws the footer.
     */
    private void findUserBalance(String userId) {
        OkGo.<LzyResponse<MemberBean>>get("https://api.xiyijiang.com/xyjacc/soa/appApi/findUserBalance")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", ordersBean.getOriginalMid(this))
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        MemberBean memberBeanTemp = response.body().data;
                        if (memberBeanTemp != null) {
                            // Only the debt and balance are merged into the member that is already
                            // loaded. memberBean must have been set earlier, or this throws.
                            memberBean.setDebtFee(memberBeanTemp.getDebtFee());
                            memberBean.setBalance(memberBeanTemp.getBalance());
                        }
                        showMemberInfo();
                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        showUserInfoError();
                    }
                });
    }
    private void showMemberInfo() {
        // The adapter is attached only here, so the clothes list appears once member data has
        // loaded, together with the bottom buttons.
        mListView.setAdapter(commonAdapter);
        isShowButton = true;
        ll_bottom_button.setVisibility(View.VISIBLE);
        long debtFee = memberBean.getDebtFee();
        // A debt of exactly 0 hides the debt row. Any other value shows it with a "- ¥" prefix. A
        // conversion failure leaves the amount text unchanged.
        if (debtFee == 0) {
            rlxiaozhang.setVisibility(View.GONE);
        } else {
            rlxiaozhang.setVisibility(View.VISIBLE);
            try {
                tv_money.setText("- ¥" + AmountUtils.changeF2Y(Long.valueOf(debtFee)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String name = memberBean.getName();
        WxInfoBean wxInfo = memberBean.getWxInfo();
        // The display name uses the member's name first, then the WeChat nickname, then a
        // placeholder text. An empty string counts as missing.
        if (name != null && name.length() > 0) {
            foot_tv_name.setText(name);
        } else if (wxInfo != null) {
            String nickName = wxInfo.getNickName();
            if (nickName != null && nickName.length() > 0) {
                foot_tv_name.setText(nickName);
            } else {
                foot_tv_name.setText("暂无姓名");
            }
        } else {
            foot_tv_name.setText("暂无姓名");
        }
        // imgUrl stays null when there is no avatar, so the default head image is used as both
        // placeholder and error image.
        String imgUrl = null;
        if (wxInfo != null) {
            String avatarUrl = wxInfo.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                imgUrl = avatarUrl;
            }
        }
        Picasso.with(this)
                .load(imgUrl)
                .resize(56, 56)
                .error(R.mipmap.ic_img_head)
                .placeholder(R.mipmap.ic_img_head)
                .transform(new CircleTransform())
                .into(iv_head);
        String phone = memberBean.getPhone();
        if(!TextUtils.isEmpty(phone)){
            // For path flags 3 and 4, the phone is shown only when getThird_config() is true.
            // Otherwise the phone, its icon and the divider are hidden.
            if(ordersBean.getPathFlag()==3||ordersBean.getPathFlag()==4){
                //配置 true 显示电话号码
                if(ordersBean.getThird_config()){
                    foot_tv_phone.setText(phone);
                    iv_phone.setVisibility(View.VISIBLE);

                }else{
                    iv_phone.setVisibility(View.GONE);
                    foot_tv_phone.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }
            }else {
                foot_tv_phone.setText(phone);
                iv_phone.setVisibility(View.VISIBLE);

            }
        }else{
            iv_phone.setVisibility(View.GONE);
            foot_tv_phone.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
    }

}
