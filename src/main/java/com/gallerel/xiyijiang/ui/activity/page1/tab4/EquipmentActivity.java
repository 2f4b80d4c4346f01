/*
 * Manages a peripheral screen with three printer rows and a device list. Each time it resumes, it
 * checks the base class's printer objects to show which printers are connected. When the network
 * is usable, it also re-fetches shop info and the device list. initUI first fills the adapter from
 * the locally stored list. getWifiList saves the server's list as JSON under "wifiList" and passes
 * it to the adapter. Pull-to-refresh and a RESULT_OK return from the detail screen both run
 * getWifiList again. Tapping the first printer row asks the server whether a printer is bound
 * before any printer screen opens.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.PrintInfoBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

/**
 * Implementing OnRefreshListener lets the swipe gesture call onRefresh below.
 */
public class EquipmentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView mRecyclerView;
    DeviceConfigurationNetworkAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView sxm_staut, bp_staut,xp_staut;
    /**
     * Created on first need in getPrinterInfo and reused for later "no printer bound" prompts.
     */
    private CustomInfoDialog customInfoDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_equipment;
    }

    @Override
    public void initUI() {

        setToolBarTitle( "外设连接");
        sxm_staut = findViewById(R.id.sxm_staut);
        xp_staut = findViewById(R.id.xp_staut);
        bp_staut = findViewById(R.id.bp_staut);
        refreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recycler_deviceinfo);

        findViewById(R.id.ll_sxm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick returns true the tap is ignored, so a quick double tap does not
                // start two requests or screens.
                if (isFastClick()) {
                    return;
                }
                // Navigation for this row happens only inside the request callback, after the
                // binding check succeeds.
                getPrinterInfo();//获取该门店的打印机信息
            }
        });

        findViewById(R.id.ll_bp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                startActivity(new Intent(EquipmentActivity.this, BluetoothBaipaiActivity.class));
            }
        });
        findViewById(R.id.ll_xp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                Intent intents = new Intent(EquipmentActivity.this, BlueToothXiaoPiaoActivity.class);
                startActivity(intents);
            }
        });

        // This layout manager turns off the RecyclerView's own vertical scrolling.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new DeviceConfigurationNetworkAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        //获取存储的设备信息
        List<WifiList> wifiLists = AppUtils.getWifiList(this);
        if (wifiLists != null && wifiLists.size() > 0) {
            mAdapter.setData(wifiLists);//向适配器中添加数据
        }

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(EquipmentActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Connection labels are re-read on every resume, so changes made on the Bluetooth screens
        // appear on return; a non-null port manager counts as connected.
        if (shuiXiMaiBlePrinter.getPortManager() != null) {
            sxm_staut.setText("已连接");
        } else {
            sxm_staut.setText("未连接");
        }
        if (baiPaiBlePrinter.getPortManager() != null) {
            bp_staut.setText("已连接");
        } else {
            bp_staut.setText("未连接");
        }

        //小票打印机
        if (xiaoPiaoPrinter.getPortManager() != null) {
            xp_staut.setText("已连接");
        } else {
            xp_staut.setText("未连接");
        }

        // Without a usable network no request is sent, and the list keeps the locally stored data.
        if (ToolsUtils.isNetSystemUsable(this)){
            initAppData();
            getWifiList();
        }
    }

    /*
    获取店铺信息
     */
    private void initAppData() {
        // On success the shop data is saved as JSON under "shopData", with "isShopData" set to
        // true to mark it as present.
        OkGo.<LzyResponse<ShopBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getMerchantInfoById").tag(EquipmentActivity.this)
                .execute(new DialogCallback<LzyResponse<ShopBean>>(this){
                    @Override
                    public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                        ShopBean shopBean = response.body().getData();
                        Gson gson = new Gson();
                        String data = gson.toJson(shopBean);
                        OkLogger.i("保存店铺信息" + data);
                        SPUtils.put(EquipmentActivity.this, "isShopData", true);//true表示已获取到店铺数据
                        SPUtils.put(EquipmentActivity.this, "shopData", data);
                    }

                    @Override
                    public void onError(Response<LzyResponse<ShopBean>> response) {
                        // Errors are only passed to HttpExceptionUtils; no dialog is shown for
                        // this request.
                        HttpExceptionUtils.getHttpErrorException(response);
                    }
                });
    }

    @Override
    public void initData() {

    }

    private void getPrinterInfo() {

        // merchantId comes from SPUtils with an empty-string default, so a missing id is still
        // sent as an empty parameter.
        OkGo.<LzyResponse<PrintInfoBean>>get(Urls.URL_printerInfo)
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<PrintInfoBean>>(EquipmentActivity.this, "获取门店打印机信息...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<PrintInfoBean>> response) {

                        PrintInfoBean printInfoBean = response.body().getData();

                        int isBindPrinter = printInfoBean.getIsBindPrinter();
                        // When no printer is bound, the printer switch is stored as false and an
                        // info dialog is shown instead of opening the printer screen.
                        if (isBindPrinter == 0) {//0表示未绑定打印机
                            SPUtils.put(getApplicationContext(), "blueUrlToochPrinterSwitch", false);
                            if (customInfoDialog == null) {
                                customInfoDialog = new CustomInfoDialog(EquipmentActivity.this, R.style.myDialogTheme);
                            }
                            customInfoDialog.show();
                            // 确定按钮的点击事件
                            customInfoDialog.setOkOnClickListener(null, "温馨提示", "您还没有购买洗衣匠软件专用水洗唛打印机，请去商户后台购买吧！");
                        } else {

                            int printerStatus = printInfoBean.getPrinterStatus();

                            boolean status = false;
                            // Any printerStatus other than 0, e.g. 1 or 2, enables the switch;
                            // only 0 disables it. The flag is saved before the printer screen
                            // opens so that screen can read it.
                            if (printerStatus == 0) {//打印机开关值0为关
                                status = false;
                            } else {
                                status = true;
                            }
                            //水洗唛打印机是否可以开启
                            SPUtils.put(getApplicationContext(), "blueUrlToochPrinterSwitch", status);
                            startActivity(new Intent(EquipmentActivity.this, BluetoothShuiXiMaiPrinterActivity.class));
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<PrintInfoBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EquipmentActivity.this, R.mipmap.img_error, "获取门店打印机信息失败，请重试！", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    /*
    获取设备列表
     */
    private void getWifiList() {

        // Sends the same merchantId parameter as the printer request; the response carries a list
        // of WifiList records.
        OkGo.<LzyResponse2<WifiList>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/merchantSmartMachine/list")
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .execute(new DialogCallback<LzyResponse2<WifiList>>(this){

                    @Override
                    public void onSuccess(Response<LzyResponse2<WifiList>> response) {

                        List<WifiList> wifiLists = response.body().getData();
                        Gson gson = new Gson();
                        String content = gson.toJson(wifiLists);
                        OkLogger.i("保存设备列表信息" + content);
                        // The list is saved as JSON before the adapter is updated, so the next
                        // initUI can show it without waiting for the network.
                        SPUtils.put(EquipmentActivity.this, "wifiList", content);
                        mAdapter.setData(wifiLists);//向适配器中添加数据

                    }

                    @Override
                    public void onError(Response<LzyResponse2<WifiList>> response) {
                        // Unlike the printer request, this handler also calls the base callback's
                        // onError before showing its own dialog.
                        super.onError(response);
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(EquipmentActivity.this, R.mipmap.img_error, "设备信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                        // Placed in onFinish so the refresh spinner stops after both success and
                        // failure.
                        refreshLayout.setRefreshing(false);//结束刷新动画
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, and the request code is not checked, so any child
        // started for a result that returns OK refreshes the list.
        if(resultCode == RESULT_OK){   //从设备详情界面返回后刷新界面
            onRefresh();
        }
    }

    /**
     * A pull refresh reloads only the device list; shop info and printer labels are updated only
     * in onResume.
     */
    @Override
    public void onRefresh() {
        //重新请求网络获取状态
        getWifiList();
    }
}
