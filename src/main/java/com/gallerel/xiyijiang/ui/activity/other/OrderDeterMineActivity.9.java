package com.gallerel.xiyijiang.ui.activity.other;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintEvent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WashResultBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.event.UpDataOrderColtheBean;
import com.gallerel.xiyijiang.bean.event.UpImgEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private SwipeRefreshLayout refreshLayout;
    private OrdersBean ordersBean;
    private CommonAdapter commonAdapter;
    private String orderId;
    private boolean isEventBus;
    private int usedClothesPay;  //是否是按衣付款单
    private int eventbusType;
    private String[] callPerssiom = {Manifest.permission.CALL_PHONE};
    private boolean isShowButton = true;
    private String employeeId = "";
    private String tag = "";
    private boolean isSignForAll = false;
    String washResultString="";

    /**
     * 更新清洗 - 操作事件
     */
    private void updateWashingMark(String clothesId,String washingMark) {
        // The order id is read from ordersBean, so the order must already be loaded before a
        // washing mark can be assigned.
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post("https://api.laundry.example/xyjacc/soa/appApi/updateWashingMark")
                .tag(this)
                .params("clothesId", clothesId)
                .params("orderId", ordersBean.get_id().get$oid())
                .params("workerId", employeeId)
                .params("washingMark", washingMark);
        request.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "分配水洗唛中...") {

            @Override
            public void onSuccess( Response<LzyResponse<ShopBean>> response) {
                // The order is reloaded on every success, even when some items failed, so the list
                // shows the server's state.
                onRefresh();
                ShopBean shopBean = response.body().getData();
                List<WashResultBean> washResultBeans = shopBean.getAdList();
                if(washResultBeans != null && washResultBeans.size() > 0) {
                    // The field is reset only when the list has items. An empty or null list
                    // leaves the text from the previous call in place, but shows no dialog.
                    washResultString = "";
                    for (WashResultBean washResultBean: washResultBeans
                    ) {
                        // A negative status marks an item that failed. Their info texts are joined
                        // with newlines, so two failures "A" and "B" give "A\nB".
                        if(washResultBean.getStatus() < 0){
                            if(TextUtils.isEmpty(washResultString)){
                                washResultString += washResultBean.getInfo();
                            }else{
                                washResultString = washResultString + "\n" + washResultBean.getInfo();
                            }
                        }
                    }

                    if(!TextUtils.isEmpty(washResultString)){
                        // The runnable reads the washResultString field when it runs, 500 ms
                        // later. A second result arriving in between changes the text it shows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "分配水洗唛失败", washResultString, "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog diag) {
                                        diag.dismiss();
                                    }
                                    @Override
                                    public void cancel(Dialog diag) {
                                        diag.dismiss();
                                    }
                                });
                            }
                        },500);
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // This uses the same 500 ms delay as the success path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "分配水洗唛失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog diag) {
                                diag.dismiss();
                            }
                            @Override
                            public void cancel(Dialog diag) {
                                diag.dismiss();
                            }
                        });
                    }
                },500);
            }
        });
    }

    /*签收*/
    private void signClothes(final ClothesBean bean) {
        // Status 13 is the value sent for signing. The success handler writes the same value into
        // the local bean.
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesStatus")
                .tag(this)
                .params("orderId",ordersBean.get_id().get$oid())
                .params("clothesId",bean.getId().get$oid())
                .params("workerId",employeeId)
                .params("status",13);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess( Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "签收成功");
                // The local item is updated and the adapter is notified before the reload
                // finishes, so the list shows the new status at once.
                bean.setStatus(13);
                commonAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                onRefresh();
                // After a successful sign, the unpaid reminder may show on top of the refresh.
                hintHint();
                setQueryCOnsolidationResultBundle();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "签收失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog diag) {
                        diag.dismiss();
                    }
                    @Override
                    public void cancel(Dialog diag) {
                        diag.dismiss();
                    }
                });
            }
        });
    }

    private void hintHint() {
        long allFee = ordersBean.getOnAccountFee();
        int payFlag = ordersBean.getPayFlag();
        boolean isPayOrder = OrderUtils.isPayOrder(payFlag, allFee);

        // The reminder shows only when the order is not paid and it is not a pay-per-clothes order
        // (usedClothesPay == 1).
        if(!isPayOrder && usedClothesPay != 1) {
            LemonHelloInfo info1 = new LemonHelloInfo()
                    .setTitle("提示").setContent("该订单还没有完成支付，您需要在交付衣服之前完成支付。")
                    .addAction(new LemonHelloAction("我知道了", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                            view.hide(null);
                        }
                    }));
            info1.show(OrderDeterMineActivity.this);
        }
    }

    private void requestEasyPermissions() {
        // The explanation dialog is shown every time the permission is requested, before the
        // system prompt.
        ToolsUtils.showTopDialog(OrderDeterMineActivity.this,"使用【拨打电话】权限说明：","为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1,callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode,  List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode,  List<String> perms) {
        // When the permission is permanently denied, asking again shows no prompt, so the user is
        // sent to the app settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            // 这个方法会在用户拒绝过请求权限，并勾选了“不在提醒”时调用。
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void call(String phone) {
        if (EasyPermissions.hasPermissions(this, callPerssiom)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // The new-task flag is set on the call intent before it is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // This checks the permission again through the platform API. If it fails, a toast is
            // shown and no call is started.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(intent);
        } else {
            requestEasyPermissions();
        }
    }


    @Override
    public void finish() {
        // The list event is posted before super.finish(), and only when isEventBus is set. Its
        // type comes from eventbusType.
        if (isEventBus) {
            EventBus.getDefault().post(new UpDataListEvent(eventbusType));
        }
        super.finish();
    }

    @Override
    public synchronized void onRefresh() {
        if (!isShowButton) {
            refreshLayout.setRefreshing(false);
            return;
        }
        isSignForAll = false;
        loadOrderDetails();
    }

    @Subscribe
    public void onEvent(UpDataListEvent memberEvent) {
        // Only list events of type 17 or 25 cause a reload. All other types are ignored.
        if (memberEvent.getType() == 17 || memberEvent.getType() == 25) {
            onRefresh();
        }
    }

    @Subscribe
    public void onEvent(final UpImgEvent upImgEvent) {
        if (upImgEvent != null) {
            updateImg(upImgEvent.getClothesBean(),upImgEvent.getPosition());
        }
    }

    @Subscribe
    public void onEvent(final PrintEvent printEvent) {
        // Only print events whose name is this screen's name are handled, so prints sent for other
        // screens are ignored.
        if (printEvent != null &&
                printEvent.getBytes() != null &&
                printEvent.getName().equals("OrderDeterMineActivity")) {
            btnPrintXml(printEvent.getBytes(), 20231);
        }
    }

    @Subscribe
    public void onEvent(final UpDataOrderColtheBean upDataOrderColtheBean) {
        if (upDataOrderColtheBean != null ) {
            updateOrderImg(upDataOrderColtheBean.getBitmapsFilePath());
        }
    }

    @Override
    protected void onDestroy() {
        // This unregisters from EventBus before super.onDestroy(), so no more events reach this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Removes the single entry wash from a copy of objects and sends the rest to the server. type
     * 1 updates the wash effects and type 2 updates the flaws.
     */
    private void updateWashingEffect(final int position, String clothesId, List<String> objects, String wash, final int type) {
        final List<String> newWashEffectList = new ArrayList<>();
        newWashEffectList.addAll(objects);
        // List.remove(Object) drops only the first equal entry. For example, ["A","B","A"] without
        // "A" becomes ["B","A"], sent as "B,A".
        newWashEffectList.remove(wash);
        HttpParams httpParams = new HttpParams();
        // This call uses the orderId field, while the other requests use the id from ordersBean.
        httpParams.put("orderId",orderId);
        httpParams.put("clothesId",clothesId);
        httpParams.put("updateFlag",type);
        String washEffects = ToolsUtils.listToString(newWashEffectList, ",");
        // For any type other than 1 or 2, only updateFlag is sent, with no list.
        switch (type){
            case 1:
                httpParams.put("washEffect",washEffects);
                break;
            case 2:
                httpParams.put("flaw",washEffects);
                break;
        }

        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesWashEffect")
                .tag(this)
                .params(httpParams);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess( Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(OrderDeterMineActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView view, LemonBubbleInfo info) {
                        // The local bean changes only after the bubble hides. By then, position
                        // must still point to the same clothes in ordersBean.
                        switch (type){
                            case 1:
                                ClothesBean bean = ordersBean.getClothes().get(position);
                                bean.setWashEffect(newWashEffectList);
                                break;
                            case 2:
                                ClothesBean bean1 = ordersBean.getClothes().get(position);
                                bean1.setFlaw(newWashEffectList);
                                break;
                        }
                        commonAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                final HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "获取数据失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog diag) {
                        diag.dismiss();
                    }
                    @Override
                    public void cancel(Dialog diag) {
                        diag.dismiss();
                    }
                });
            }
        });
    }
}
