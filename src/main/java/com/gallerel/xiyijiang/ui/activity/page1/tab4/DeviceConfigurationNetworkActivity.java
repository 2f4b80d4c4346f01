/*
 * Shows a pull-to-refresh list of the merchant's devices as WifiList entries and caches shop and
 * device data through SPUtils. initData asks WifiTools to switch mobile data off, wires the list,
 * and fills it from AppUtils.getWifiList when that returns a non-empty list. On every resume with
 * a usable network, it requests both the shop info and the device list. The device list is also
 * requested after returning from another activity and on a swipe refresh. Successful responses are
 * stored as JSON and the device list is pushed to the adapter; failures open an error dialog.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.WifiTools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

public class DeviceConfigurationNetworkActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView mRecyclerView;
    DeviceConfigurationNetworkAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    @Override
    public int getLayoutId() {
        return R.layout.activity_device_configuration_network;
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initData() {
        //关闭移动网络
        WifiTools.getIntance().setMobileDataStatus(this, false);
        setToolBarTitle("设备配网");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_deviceinfo);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DeviceConfigurationNetworkAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Shows earlier device data right away while the requests run; a null or empty result
        // leaves the adapter untouched.
        List<WifiList> wifiLists = AppUtils.getWifiList(this);
        if (wifiLists != null && wifiLists.size() > 0) {
            mAdapter.setData(wifiLists);
        }
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent);
        // A swipe gesture calls onRefresh, which reloads the device list.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Posts the merchantId from SPUtils, or an empty string if none is stored. On success the list
     * is cached as JSON under wifiList before it is shown. Both callbacks stop the refresh
     * spinner.
     */
    private void getWifiList(){
        String urlApp = "https://gw.laundry.example/xyj-merchant/xyjacc/soa/merchantSmartMachine/list";
        PostRequest<LzyResponse2<WifiList>> request = OkGo.<LzyResponse2<WifiList>>post(urlApp)
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""));
        request.execute(new DialogCallback<LzyResponse2<WifiList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse2<WifiList>> response) {
                refreshLayout.setRefreshing(false);
                List<WifiList> wifiLists = response.body().getData();
                Gson gson = new Gson();
                String json = gson.toJson(wifiLists);
                OkLogger.i("保存设备列表信息" + json);
                SPUtils.put(DeviceConfigurationNetworkActivity.this, "wifiList", json);
                mAdapter.setData(wifiLists);
            }

            @Override
            public void onError(Response<LzyResponse2<WifiList>> response) {
                super.onError(response);
                refreshLayout.setRefreshing(false);
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Both buttons only dismiss the dialog, so the list already on screen stays.
                DialogUtils.showMessageDialog(DeviceConfigurationNetworkActivity.this, R.mipmap.img_error, "设备信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the device list after any returned activity, whatever the request or result
        // code, but only when the network is usable.
        if (ToolsUtils.isNetSystemUsable(this)) {
            getWifiList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on each resume, which refreshes the cache every time the screen comes
        // back. Without a usable network, nothing is requested.
        if (ToolsUtils.isNetSystemUsable(this)) {
            initAppData();
            getWifiList();
        }
    }

    /**
     * Fetches the merchant's shop info and stores it as JSON under shopData, setting the
     * isShopData flag to true.
     */
    private void initAppData() {
        PostRequest<LzyResponse<ShopBean>> request = OkGo.<LzyResponse<ShopBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getMerchantInfoById")
                .tag(this);
        request.execute(new DialogCallback<LzyResponse<ShopBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                ShopBean shopBean = response.body().getData();
                Gson gson = new Gson();
                String json = gson.toJson(shopBean);
                OkLogger.i("保存店铺信息" + json);
                SPUtils.put(DeviceConfigurationNetworkActivity.this, "isShopData", true);
                SPUtils.put(DeviceConfigurationNetworkActivity.this, "shopData", json);
            }
            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(DeviceConfigurationNetworkActivity.this, R.mipmap.img_error, "店铺信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Confirming closes this screen; cancelling only dismisses the dialog.
                        DeviceConfigurationNetworkActivity.this.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, this path does not check network usability before requesting.
        getWifiList();
    }

}
