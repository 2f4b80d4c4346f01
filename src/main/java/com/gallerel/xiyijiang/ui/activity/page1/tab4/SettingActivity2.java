/*
 * An admin settings screen that shows a two-column grid of tiles and routes each tap, matched on
 * the tile's title text, to another activity, a WeChat mini program, a software-update screen, a
 * simple-mode check or logout. initData writes the installed version into the hints, builds the
 * adapter, then calls detectUpdates, whose callback sets isUpdate and refreshes the grid so the
 * update tile shows its badge. Network calls go through OkGo, and most send the merchant id read
 * from SPUtils. Logout clears the stored login keys, posts a FinishEvent and restarts at
 * LoginActivity. Permission results are forwarded to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dialog.hqbubble.LemonBubbleView;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.event.FinishEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.manager.UpdateAppManager;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.page1.DownloadManagementActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity2 extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    RecyclerView rv_content;
    /**
     * titles, icons and hints are parallel arrays read by adapter position, so all three must keep
     * the same length and order: getItemCount uses titles.length while onBindViewHolder indexes
     * all three. Click routing matches on the title string, so renaming a title here also needs
     * the matching case label changed.
     */
    String[] titles = {"营业报表", "门店管理", "外设管理", "挂牌分区", "账户管理", "专属客服", "软件更新", "简易模式", "关于我们", "退出登录"};
    int[] icons = {R.mipmap.icon_yybb, R.mipmap.icon_mdgl, R.mipmap.icon_wsgl, R.mipmap.icon_gpfq, R.mipmap.icon_zhgl, R.mipmap.icon_zskf, R.mipmap.icon_rjgx, R.mipmap.simple_mode, R.mipmap.icon_gywm, R.mipmap.icon_tcdl};
    /**
     * The entry at index 6 is a placeholder that initData overwrites with the real version, so
     * index 6 must stay the "软件更新" slot.
     */
    String[] hints = {"商户后台", "商户后台", "智能洗鞋机", "配置分区", "账户相关", "联系我们", "当前：0.0.0", "简易模式", "协议隐私等", "退出登录"};
    private AppUpdateBean appUpdateBean;
    private UpdateAppManager updateAppManager;
    /**
     * Download path passed to showDownloadDialog when permission request 1 is granted.
     */
    private String urlPath;
    /**
     * Set to true only by detectUpdates when the server version code is higher than the installed
     * one; onBindViewHolder reads it to show the badge on the "软件更新" tile.
     */
    private boolean isUpdate;
    MyAdapter myAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting2;
    }

    @Override
    public void initUI() {
        rv_content = findViewById(R.id.rv_content);
    }

    @Override
    public void initData() {
        setToolBarTitle("后台管理");
        String version = AppUtils.getVersion(this);
        // Only the part after the first underscore is shown when one exists: "1.2.3_4.5.6" gives
        // "当前：4.5.6", "a_b_c" gives "当前：b", and "1.2.3" with no underscore gives "当前：1.2.3".
        String[] vs = version.split("_");
        String versionHint = "当前：";
        if (vs.length > 1) {
            versionHint = versionHint + (vs[1]);
        } else {
            versionHint = versionHint + version;
        }
        // Written before the adapter is created so the first bind already shows the real version.
        hints[6] = versionHint;
        GridLayoutManager manager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        rv_content.setLayoutManager(manager);
        myAdapter = new MyAdapter(this);
        rv_content.setAdapter(myAdapter);
        updateAppManager = new UpdateAppManager(this);
        // Must run after myAdapter is assigned, because the success callback calls
        // myAdapter.notifyDataSetChanged.
        detectUpdates();
    }

    /**
     * @Description 注销登录
     */
    private void logout() {
        // Tagging the request with this activity lets it be cancelled through OkGo by that tag.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/shopacc/soa/appApi/logout").tag(this)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //清除通知栏
                        removeAllNotification();
                        // These three keys are reset so the next launch treats the app as logged
                        // out with no cached shop or login data.
                        SPUtils.put(SettingActivity2.this, "isLogin", false);
                        SPUtils.put(SettingActivity2.this, "isShopData", false);
                        SPUtils.put(SettingActivity2.this, "loginBean", "");
                        // Asks the subscriber registered for "MainActivity" to close before the
                        // login screen starts, so back navigation cannot return into the logged-in
                        // screens.
                        EventBus.getDefault().post(new FinishEvent("MainActivity"));
                        startActivity(new Intent(SettingActivity2.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        LemonBubbleView.defaultBubbleView().hide();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Both dialog buttons only dismiss; the logout is not retried
                        // automatically.
                        DialogUtils.showMessageDialog(SettingActivity2.this, R.mipmap.img_error, "退出失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    public void removeAllNotification() {
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so no stale order alerts
        // remain after logout.
        mNotifyManager.cancelAll();
    }

    /**
     * Holds the last fetched exclusive-sales record; also cached in SPUtils as JSON under
     * "salesBean".
     */
    private SalesBean salesBean;
// 获取专属销售

    private void getMercantSale() {
// 获取专属销售

        OkGo.<LzyResponse<SalesBean>>post("https://gw.laundry.example/shop-merchant/shopacc/soa/merchant/findMerchantSale")
                .params("id", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<SalesBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<SalesBean>> response) {
                        if (response != null && response.body() != null) {
                            salesBean = response.body().data;
                            Gson gson = new Gson();
                            // The JSON is stored even when data is null, in which case Gson writes
                            // the string "null".
                            String json = gson.toJson(salesBean);
                            OkLogger.i("保存客服信息" + json);
                            SPUtils.put(SettingActivity2.this, "salesBean", json);
                            // Only a non-empty QR value on the exclusive sale leads on to getState
                            // with type 1; any missing level shows the same "未配置联系客服" toast.
                            if (salesBean != null && salesBean.getExclusiveSale() != null && (!TextUtils.isEmpty(salesBean.getExclusiveSale().getQr()))) {
                                getState(salesBean.getExclusiveSale().getQr(), 1);
                            } else {
                                ToastUtils.showShort("未配置联系客服");
                            }

                        } else {
                            ToastUtils.showShort("未配置联系客服");
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<SalesBean>> response) {
                        super.onError(response);
                        ToastUtils.showShort("获取客服信息失败，请重试！");
                    }
                });
    }

    /**
     * 获取微信客服链接并打开微信客服
     */
    private void getState(String qr, int type) {
        // getState needs the merchant id and the QR value from getMercantSale, and its result is
        // the link handed to openWechatService.
        String merchid = (String) SPUtils.get(this, "merchantId", "");
        String url = "https://gw.laundry.example/shop-merchant/shopacc/soa/api/open/customerService/getState";
        // Rewrites the gateway path segment, so the request goes to
        // ".../shop-open-api/shopacc/soa/api/open/customerService/getState".
        url = url.replace("shop-merchant", "shop-open-api");
        OkGo.<LzyResponse<String>>post(url).params("merchid", merchid)
                .params("qr", qr).params("type", type).execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<String>> response) {
                String url = response.body().data;
                // The WeChat install check comes after the request, so the link is fetched even
                // when WeChat is missing and is then dropped with a toast.
                if (!AppUtils.isWeChatAppInstalled(SettingActivity2.this)) {
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                    return;
                }
                openWechatService(url);
            }
        });
    }


    /**
     * 检测版本更新
     */
    private void detectUpdates() {
        String device_model = android.os.Build.MODEL;
        // Devices whose model is exactly "P2lite" skip the update check entirely, so the badge
        // never appears on them.
        if ("P2lite".equals(device_model)) {
            return;
        }
        // No onError override here, so a failed check leaves isUpdate unchanged and is handled
        // only by JsonCallback's own behaviour.
        updateAppManager.getUpdateMsg(new JsonCallback<LzyResponse<AppUpdateBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<AppUpdateBean>> response) {
                appUpdateBean = response.body().getData();
                //动态获取本地版本号
                int versionCode = AppUtils.getVersionCode(SettingActivity2.this);
                // Compares integer version codes, e.g. server 120 against installed 118 sets the
                // badge; equal or lower codes leave the grid untouched.
                if (appUpdateBean.getVersion() > versionCode) {
                    isUpdate = true;
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 软件更新
     */
    private void softwareUpdate() {
        // Same model check as detectUpdates, so tapping the update tile on a "P2lite" device does
        // nothing.
        String device_model = android.os.Build.MODEL;
        if ("P2lite".equals(device_model)) {
            return;
        }
        updateAppManager.getUpdateMsg(new JsonCallback<LzyResponse<AppUpdateBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<AppUpdateBean>> response) {
                // No version comparison is made here; the fetched bean is always passed on to
                // DownloadManagementActivity, and putExtra requires AppUpdateBean to be
                // Serializable or Parcelable.
                appUpdateBean = response.body().getData();
                Intent intent = new Intent(SettingActivity2.this, DownloadManagementActivity.class);
                intent.putExtra("appUpdateBean", appUpdateBean);
                startActivity(intent);
            }

            @Override
            public void onError(Response<LzyResponse<AppUpdateBean>> response) {
                super.onError(response);
                ToastUtils.showLong("检测新版本失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Request code 1 is the only code acted on; any other granted request is ignored.
        switch (requestCode) {
            case 1:
                updateAppManager.showDownloadDialog(urlPath);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When the user has chosen not to be asked again, the system prompt cannot reappear, so
        // the app-settings dialog is the only way to grant the permission.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // This will display a dialog directing them to enable the permission in app settings.
            new AppSettingsDialog.Builder(this).build().show();
        }
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Creates the WeChat API client on each call and launches the mini program by its raw id with
     * the given page path and query string.
     */
    private void openMini(String path) {
//打开小程序
        String WX_AP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_AP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path; // 填小程序路径
        // This opens the preview build of the mini program, not the release or the test build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        api.sendReq(req);
    }

    private void openWechatService(String url) {
        String WX_AP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_AP_ID);
        // The customer-service request is sent only when the installed WeChat reports support for
        // it; otherwise the method returns silently with no message to the user.
        int WXSupportAPI = api.getWXAppSupportAPI();
        if (WXSupportAPI >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WECOM_CORP_ID"; //企业ID

            req.url = url;
            api.sendReq(req);
        }
    }

    /**
     * Builds a push request whose body has the form
     * {"pushWay":"JPush","ack":true,"devices":[deviceId],"all":true,"pushObj":{"type":19,"data":{"apk":{"version":version}}}},
     * where deviceId comes from AppUtils.getIMEI.
     */
    private void sendMessage(int version) {
        JSONObject body = new JSONObject();
        JSONArray devices = new JSONArray();
        JSONObject pushObj = new JSONObject();
        JSONObject jUpdateBean = new JSONObject();
        JSONObject apkBean = new JSONObject();
        String device = AppUtils.getIMEI(this);
        OkLogger.i("device：", device);
        try {
            devices.put(device);
            pushObj.put("type", 19);
            apkBean.put("version", version);
            jUpdateBean.put("apk", apkBean);
            pushObj.put("data", jUpdateBean);
            body.put("pushWay", "JPush");
            body.put("ack", true);
            body.put("devices", devices);
            body.put("all", true);
            body.put("pushObj", pushObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<Void>>post("https://gw.laundry.example/shop-open-api/shopacc/soa/api/open/push/sendPush")
                .tag(this)
                .upJson(body)
                .execute(new JsonCallback<LzyResponse<Void>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ToastUtils.showShort("已发送！");
                    }

                });
    }

    /**
     * Binds the tiles from the activity's arrays and reads isUpdate directly, so
     * notifyDataSetChanged is enough to refresh the badge.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        private Context mContext;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout_ attributes are ignored
            // and RecyclerView supplies default layout params.
            return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting, null));
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
            holder.tv_title.setText(titles[position]);
            holder.img_icon.setImageResource(icons[position]);
            holder.tv_hint.setText(hints[position]);
            // Hidden first because holders are recycled; without this a reused holder could keep
            // the badge on a tile other than "软件更新".
            holder.view_updateSign.setVisibility(View.GONE);
            if ("软件更新".equals(titles[position])) {
                if (isUpdate) {
                    holder.view_updateSign.setVisibility(View.VISIBLE);
                }
            }

            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that isFastClick reports as too quick are dropped, which keeps double
                    // taps from opening two screens or sending two requests.
                    if (isFastClick()) {
                        return;
                    }
                    // Routing goes by the tile's title text, not by its position.
                    switch (titles[position]) {
                        case "账户管理":
                            startActivity(new Intent(SettingActivity2.this, AccountRelatedActivity.class));
                            break;
                        case "专属客服":
                            startActivity(new Intent(SettingActivity2.this, ExclusiveSaleActivity.class));
                            break;
                        case "关于我们":
                            startActivity(new Intent(SettingActivity2.this, AboutActivity.class));
                            break;
                        case "退出登录":
                            String content = "您确定要退出吗？";
                            String cancelTextout = "取消";
                            String butTextout = "我要退出";
                            // Logout runs only from the confirm button, after the dialog is
                            // dismissed; cancelling just closes the dialog.
                            DialogUtils.showMessageDialog(SettingActivity2.this, R.mipmap.img_error, content, "", cancelTextout, butTextout, true,
                                    new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            logout();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            break;
                        case "软件更新":
                            softwareUpdate();
                            break;
                        case "简易模式":
                            getUrgentMode();
                            break;
                        case "挂牌分区":
                            startActivity(new Intent(SettingActivity2.this, PartitionActivity.class));
                            break;
                        case "外设管理":
                            startActivity(new Intent(SettingActivity2.this, EquipmentActivity.class));
                            break;
                        case "门店管理":
                        case "营业报表":
                            // Both "门店管理" and "营业报表" open the same mini program login page;
                            // employee roles 1, 2 and 3 get extra query values, giving
                            // "pages/login/login?type=app&merchantId=M&pMid=P&phone=N", while
                            // every other role gets only "pages/login/login?type=app".
                            ShopBean shopBean = AppUtils.getShopBean(SettingActivity2.this);
                            String pathTemp = "pages/login/login?type=app";
                            if (shopBean.getEmployeeRole() == 1 || shopBean.getEmployeeRole() == 2 || shopBean.getEmployeeRole() == 3) {
                                pathTemp = "pages/login/login?type=app&merchantId=" + SPUtils.get(SettingActivity2.this, "merchantId", "") + "&pMid=" + SPUtils.get(SettingActivity2.this, "pMid", "") + "&phone=" + SPUtils.get(SettingActivity2.this, "LoginPhone", "");
                            }
                            OkLogger.i("门店管理跳转链接==" + pathTemp);
                            openMini(pathTemp);
                            break;
                        case "营销老师":
                            openMini("popularEditionPage/coupon/contactMe?type=app&mId=" + (String) SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + (String) SPUtils.get(GApp.getgApp(), "pMid", ""));
                            break;
                        case "会员年卡":
                            openMini("pages/yearToIntroduce?type=app&mId=" + (String) SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + (String) SPUtils.get(GApp.getgApp(), "pMid", ""));
                            break;
                        case "微信营销":
                            openMini("popularEditionPage/marketing/marketing?type=app&mId=" + (String) SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + (String) SPUtils.get(GApp.getgApp(), "pMid", ""));
                            break;
                        case "智匠货架":
                            openMini("popularEditionPage/store/goodsShelves?type=app&mId=" + (String) SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + (String) SPUtils.get(GApp.getgApp(), "pMid", ""));
                            break;
                        case "代收点":
                            openMini("pagesCollectShoes/collectShoes/collectShoes?type=app&mId=" + (String) SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + (String) SPUtils.get(GApp.getgApp(), "pMid", ""));
                            break;
                        case "实验室":
                            // Opens the download screen without an AppUpdateBean extra, unlike
                            // softwareUpdate.
                            startActivity(new Intent(SettingActivity2.this, DownloadManagementActivity.class));
                            break;
                        default:
                            break;
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        /**
         * Caches the item views once per inflated layout so binding does no repeated findViewById
         * lookups.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            TextView tv_title, tv_hint;
            CardView cardview;
            ImageView img_icon;
            View view_updateSign;

            public MyHolder(View v) {
                super(v);
                cardview = (CardView) v.findViewById(R.id.cardview);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                view_updateSign = (View) v.findViewById(R.id.view_updateSign);
                img_icon = (ImageView) v.findViewById(R.id.img_icon);
                tv_hint = (TextView) v.findViewById(R.id.tv_hint);
            }
        }
    }

    /**
     * Created on the first "data == 0" result of getUrgentMode and reused for later taps.
     */
    private CustomInfoDialog customInfoDialog;

    @Override
    protected void addMenu(Menu menu) {
        super.addMenu(menu);
        ShopBean shopBean = AppUtils.getShopBean(this);
        // An advance merchant (value 1) gets a tappable "预开户账户" action opening
        // OpeningAccountActivity; otherwise a non-empty shop number is shown as a plain action
        // with no click handler, and if both checks fail no item is added.
        if (shopBean.getAdvanceMerchant() == 1) {
            MenuItem item = menu.add("预开户账户");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(new Intent(SettingActivity2.this, OpeningAccountActivity.class));
                    // Returning false leaves the click unconsumed, so the menu's other
                    // item-selection handling can still run.
                    return false;
                }
            });
        } else if (!TextUtils.isEmpty(shopBean.getNo())) {
            MenuItem item = menu.add(shopBean.getNo());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private int count = 1;

    private void getUrgentMode() {
        OkGo.<LzyResponse<Integer>>get("https://sapi.laundry.example/shop-sapi/shopacc/soa/api/open/getUrgentMode")
                .params("id", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new JsonCallback<LzyResponse<Integer>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Integer>> response) {
                        // Defaults to 0 when the response, body or data is null, so a missing
                        // value is treated the same as simple mode being off.
                        int data = 0;
                        if (response != null && response.body() != null && response.body().data != null) {
                            data = response.body().data;
                        }
                        // 0 shows the "该功能目前关闭中！" dialog; any other value opens the simple-mode
                        // order list with showBackFlag set to true.
                        if (data == 0) {
                            if (customInfoDialog == null) {
                                customInfoDialog = new CustomInfoDialog(SettingActivity2.this, R.style.myDialogTheme);
                            }
                            customInfoDialog.show();
                            customInfoDialog.setOkOnClickListener(null, "该功能目前关闭中！", "当我们部署于阿里云的服务，遇不可抗力导致不能工作时，实时备份于微信云的服务器，将在一分钟内自动启用，为您提供简易的衣物交付服务。");
                        } else {
                            Intent intent = new Intent(SettingActivity2.this, EmegencyOrderListActivity.class);
                            intent.putExtra("showBackFlag", true);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Integer>> response) {
                        // A failed request only shows a toast; neither the dialog nor the order
                        // list opens.
                        ToastUtils.showShort("获取简易模式信息失败，请重试！");
                    }
                });
    }
}
