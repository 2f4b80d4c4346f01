/*
 * Serves as the home screen: it builds swipeable pages of function grids, keeps the toolbar and
 * badges in step with server data, and runs background housekeeping. onCreate calls initUI and
 * then initData. initData either builds the pages at once from cached shop data or fetches shop
 * info and then merchant config, and only after both succeed builds the fragments, the indicator
 * dots and the ViewPager, in that order. Each onResume calls getIndex, which stores server
 * switches in SPUtils and posts counts to other screens through EventBus. EventBus handlers,
 * registered in initUI and unregistered in onDestroy, handle photo counts, push acknowledgements,
 * update checks, forced logout and finish requests, while member and point lists are pulled into
 * local databases when those tables are empty or a full member pull never finished.
 */
package com.gallerel.xiyijiang.ui.activity.home;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.ClothesImgCapacity;
import com.gallerel.xiyijiang.bean.HomeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.NumberBean;
import com.gallerel.xiyijiang.bean.OutLoginError;
import com.gallerel.xiyijiang.bean.PhotoStatisticBean;
import com.gallerel.xiyijiang.bean.PointListBean;
import com.gallerel.xiyijiang.bean.PushConfirmationBean;
import com.gallerel.xiyijiang.bean.ServiceStatus;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.bean.event.FinishEvent;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.request.AutoBean;
import com.gallerel.xiyijiang.bean.request.IndexBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.manager.UpdateAppManager;
import com.gallerel.xiyijiang.receiver.HomeWatcherReceiver;
import com.gallerel.xiyijiang.service.TakeGarmentService;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.home.fragment.HomeFragment;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.other.SumMiActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AboutActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.DeviceConfigurationNetworkActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.HelpWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MemberLiveCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MessageCenterActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.SettingActivity2;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.NewworkAppointListActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveScanActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab3.CodeSendListActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab5.FindClotheActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.GetGoodsByStoreListActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.CirculationListActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.Utils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.utils.statusbarutils.StatusBarUtil;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**  首页：按页签展示各功能板块 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Toolbar title view; setToolBarTitle sets both its length filter and its click behaviour each
     * time a title is shown.
     */
    private TextView titleText;
    /**
     * Pages for the ViewPager, filled only by initializeUI: one fragment when sourceType is 1, two
     * otherwise. initPoint and MyAdapter read it, so it must be filled before either runs.
     */
    private List<Fragment> fragmentList;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; starts at 0, so the
     * first press always shows the toast.
     */
    private long firstTime = 0;
    /**
     * Build.MODEL, assigned in initializeUI (two-page path) and again on every onResume;
     * onBackPressed and onPause compare it with "SQ51".
     */
    private String device_model;
    /**
     * Created lazily by checkAppUpdate; requestEasyPermissions, onPermissionsGranted,
     * onPermissionsDenied and onActivityResult read its perssiom field, so they rely on
     * checkAppUpdate having run first.
     */
    private UpdateAppManager updateAppManager;

    private LinearLayout ll_xxj, rl_outpit;
    private ViewPager mViewPager;
    private LinearLayout mLlComtainer;
    private ImageView mImgeRedPoint;
    /**
     * Horizontal distance in pixels between the left edges of the first two indicator dots,
     * measured once after layout; it stays 0 with a single dot, so the red dot then never moves
     * while scrolling.
     */
    private int mPointWidth;
    /**
     * Shop data loaded either from preferences or from initAppData; the page-change listener reads
     * its names and employee role to build the title.
     */
    private ShopBean shopBean;
    private ArrayList<HomeBean> tab2beans;
    private ArrayList<HomeBean> tab3beans;
    private CustomInfoDialog customInfoDialog;
    private TextView tv_authentication;
    private TextView tv_pit_count;
    /**
     * Index of the page on screen, 0 being the first; it decides where tv_authentication leads and
     * whether getIndex may overwrite that view's text.
     */
    private int pageSelect = 0;
    /**
     * Photos waiting to be listed. getIndex, countToBePhotoOrder and PhotoStatisticBean events set
     * it; tv_pit_count shows it only when it is above zero, and it is passed to the scan screen.
     */
    private int mPhotoStatisticCount;
    /**
     * Read from preferences in initData (default 0) and sent with every getIndex request.
     */
    private int role;
    /**
     * Parent merchant id read in initData; an empty value triggers the re-login dialog, otherwise
     * it is sent to isAuth.
     */
    private String pMid;
    /**
     * Paging state for getAllMemberList: pageIndex starts at 1 and is advanced after each stored
     * page, and pageCount is derived from the server total; with a total of 2500 and pageSize
     * 1000, pageCount becomes 3.
     */
    int pageIndex = 1;
    int pageSize = 1000;
    int pageCount = 0;
    /**
     * Kept in a field so onDestroy can stop the same service that onCreate started.
     */
    private Intent intentVoiceService;//开启语音的服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setTranslucent(this, 0);
        // initUI must run first: it registers with EventBus and looks up the views that initData
        // may fill straight away when cached shop data exists.
        initUI();
        initData();
        //启动语音的服务
        intentVoiceService = new Intent(this, VoiceService.class);
        // The voice service is started with an empty "voice" extra.
        intentVoiceService.putExtra("voice", "");
        startService(intentVoiceService);
        //启动取衣服务
        Intent intentTakeGarmentService = new Intent(this, TakeGarmentService.class);
        // The take-garment service is started here but never stopped by this activity; only the
        // voice service is stopped in onDestroy.
        startService(intentTakeGarmentService);
    }

    /**
     * 确认消息通告机制
     * @param key
     * @param publishId
     */
    private void confirmMessage(final String key, String publishId) {
        // Acknowledges a push by posting its publish id together with this device's JPush
        // registration id as JSON; on success it clears the preference stored under key, and there
        // is no onError override, so failures are only left to JsonCallback.
        String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("publishId", publishId);
            jsonObject.put("key", registrationId);
        } catch (JSONException e) {
            // A JSONException from put is only printed; the request is still sent with whatever
            // fields were added before it.
            e.printStackTrace();
        }
        PostRequest postRequest = OkGo.<LzyResponse<Void>>post("https://gw.shop.example/xyj-open-api/xyjacc/soa/api/open/push/ackPush")//
            .tag(this)//
            .upJson(jsonObject);
        postRequest.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override public void onSuccess(Response<LzyResponse<Void>> response) {
                SPUtils.put(MainActivity.this, key, "");
            }
        });
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs the wall-clock time on every focus change, both when focus is gained and when it is
        // lost.
        OkLogger.i("ApplicationStopTime=" + System.currentTimeMillis());

    }
    //初始化数据
    public void initUI() {
        // Registering before initData means events posted during startup reach this activity, and
        // a pending sticky AnyEventType is delivered as soon as registration happens; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        fragmentList = new ArrayList<>();
        titleText = findViewById(R.id.titleText);
        ll_xxj = findViewById(R.id.ll_xxj);
        ll_xxj.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The messaging entry first checks the SMS balance; only a positive balance goes
                // on to fetch the member live code.
                getMsgBalance();
            }
        });
        tv_pit_count = findViewById(R.id.tv_pit_count);
        mViewPager = findViewById(R.id.vp_page);
        mLlComtainer = findViewById(R.id.ll_container);
        mImgeRedPoint = findViewById(R.id.img_red_point);
        rl_outpit = findViewById(R.id.rl_outpit);
        rl_outpit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opens the scan-to-pick-up screen with a fixed title and the current
                // waiting-photo count.
                Intent intent = new Intent(MainActivity.this, ScanCodeActivity.class);
                intent.putExtra("title", "扫码取衣");
                intent.putExtra("mPhotoStatisticCount", mPhotoStatisticCount);
                startActivity(intent);
            }
        });
        tv_authentication = findViewById(R.id.tv_authentication);
        tv_authentication.setOnClickListener(v->{
            // On the first page the label opens the account version screen; on any other page it
            // opens a permissions web page whose path is employeeId, merchantId and relationId
            // joined by "/".
            if (pageSelect != 0) {
                Intent accPermissonIntent = new Intent(this, BasicWebViewActivity.class);
                String leftUrl = "https://gw.shop.example/h5/#/permission/";
                String url = leftUrl + SPUtils.get(MainActivity.this, "employeeId", "") + "/" + SPUtils.get(MainActivity.this, "merchantId", "") + "/" + SPUtils.get(MainActivity.this, "relationId", "");
                accPermissonIntent.putExtra("url", url);
                accPermissonIntent.putExtra("title", "账户相关");
                startActivity(accPermissonIntent);
            } else {
                startActivity(new Intent(this, AccountVersionActivity.class));
            }

        });

    }

    /**
     * 微信客服
     * @param url
     */
    private void openWechatService(String url){
        // Creates the WeChat API handle and sends an open-customer-service request only when the
        // installed WeChat reports an API level at least SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT;
        // otherwise it returns without sending anything or telling the user.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        int wxSdkVersion = api.getWXAppSupportAPI();
        //微信版本需支持客服会话
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WECHAT_CORP_ID";                    //企业ID
            req.url = url;//開發者設置的appurl
            api.sendReq(req);
        }
    }

    /**
     * 本地存储取出,门店信息，显示初始化
     */
    public void initData() {
        // refreshParams runs first so every request issued below carries the device, employee and
        // merchant common parameters.
        refreshParams();
        boolean isShopData = (boolean) SPUtils.get(MainActivity.this, "isShopData", false);
        String hasExclusiveSaleQrCode = (String) SPUtils.get(MainActivity.this, "exclusiveSaleQrCode", "");
        // Cached data is used only when the isShopData flag is set and an exclusiveSaleQrCode is
        // stored. Otherwise the shop is fetched, and the pages are built later, asynchronously,
        // once isAuth succeeds.
        if (!isShopData || TextUtils.isEmpty(hasExclusiveSaleQrCode)) {
            initAppData();//查询店铺信息，以及权限
            OkLogger.i("加载店铺");
        } else {
            // The cached path builds the pages right away, in the same order as isAuth:
            // initializeUI fills fragmentList, initPoint adds one dot per fragment, and
            // initViewPager attaches the adapter.
            shopBean = AppUtils.getShopBean(MainActivity.this);
            String shopNameTemp = shopBean.getShortName();
            if (TextUtils.isEmpty(shopNameTemp))
                shopNameTemp = shopBean.getShopName();
            // The short name is preferred and the full name is the fallback; a limit of 9 also
            // keeps the title clickable for store switching.
            setToolBarTitle(shopNameTemp, 9);
            initializeUI();
            initPoint();
            initViewPager();
        }
        role = (int)SPUtils.get(MainActivity.this,"role",0);//用户权限
        // initAppData's network callback, which passes pMid to isAuth, runs only after this method
        // returns, so it sees the value read here.
        pMid = (String)SPUtils.get(MainActivity.this,"pMid","");//父mid，检查店铺的状态

        // With no parent mid, the login and shop flags are cleared and a dialog is shown whose
        // single action hides it, opens the login screen and finishes this activity; the page
        // building above still runs.
        if (TextUtils.isEmpty(pMid)) {
            SPUtils.put(MainActivity.this, "isLogin", false);
            SPUtils.put(MainActivity.this, "isShopData", false);
            LemonHelloInfo info1 = new LemonHelloInfo()
                    .setTitle("APP升级导致需要重新登录，登录后即可正常使用。")
                    .setContent("")
                    .addAction(new LemonHelloAction("重新登录", new LemonHelloActionDelegate() {
                        @Override
                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                            helloView.hide(new LemonHelloView.HideEndBack() {
                                @Override
                                public void back() {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }));
            info1.show(MainActivity.this);
        }
        // Asks for notification permission on Android 13 and later.
        checkNotification();
        //查询会员等级，判断是否需要查询
        int pointTableNum = GApp.pointDbHelper.getTableTotalNum();
        // The member point list is fetched only when the local point table holds no rows.
        if (pointTableNum == 0) {
            merchantPointListUsingGET();
        }
        boolean fristCleanMemberHistory = (boolean) SPUtils.get(this, "fristCleanMemberHistory", true);
        // The flag defaults to true, so the member table is wiped on the first run and the flag is
        // then stored as false, and the wipe is not repeated while that preference remains.
        if(fristCleanMemberHistory) {
            GApp.memberDbHelper.deleteAllRecord();
            SPUtils.put(this, "fristCleanMemberHistory", false);
        }
        boolean memberFlag = (boolean)SPUtils.get(this, SPUtils.getPullAllMemberFinish(), false);
        //拉取全部数据
        int memberTotalNum = GApp.memberDbHelper.getTableTotalNum();
        // A full member pull restarts when the last one was never marked finished or the table is
        // empty; the last id, last time and finish flag are reset first, and pulling starts from
        // the current pageIndex, which is 1 at startup.
        if (!memberFlag || memberTotalNum == 0) {
            SPUtils.put(this, SPUtils.getMemberLastId(), "");
            SPUtils.put(this, SPUtils.getMemberLastTime(), "");
            SPUtils.put(this, SPUtils.getPullAllMemberFinish(), false);
            //拉取全部会员
            getAllMemberList();
        }
    }

    private void checkNotification() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        boolean hasPermissions = EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS);
        if (!hasPermissions) {
            // Uses request code 2, which onPermissionsGranted and onPermissionsDenied ignore
            // because they act only on code 1, so nothing follows from the user's answer here.
            EasyPermissions.requestPermissions(this, "请允许使用通知栏显示权限，以便接收业务通知。", 2, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    //获取待拍照上架的数量
    private void countToBePhotoOrder() {
        // Reloads the waiting-photo count from the server and updates the badge the same way
        // getIndex does; the empty onError leaves the old badge as it was.
        PostRequest postRequest = OkGo.<LzyResponse<MessageBean>>post(Urls.URL_photoTask_countToBePhotoOrder).tag(this);
        postRequest.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                MessageBean leftCountBean = response.body().data;
                mPhotoStatisticCount = leftCountBean.getCount();
                if (mPhotoStatisticCount > 0) {//拍照待上架数
                    tv_pit_count.setText("" + mPhotoStatisticCount);
                    tv_pit_count.setVisibility(View.VISIBLE);
                } else {
                    tv_pit_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
            }

        });
    }

    public void askForPermission() {
        // From API 23 the overlay check uses Settings.canDrawOverlays, and before that it uses
        // getAppOps; in either case a missing grant opens the floating-window settings through
        // AppUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AppUtils.getSettingFloatingWindow(this);
            }
        } else {
            if (!getAppOps(this)) {
                AppUtils.getSettingFloatingWindow(this);
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection with an op code, the calling uid and the
     * package name, and returns true only for MODE_ALLOWED. It returns false when the service is
     * absent and true when any exception is thrown, so a failed lookup never sends the user to
     * settings.
     */
    public boolean getAppOps(Context context) {
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) return false;
            Class managerClass = manager.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = int.class;
            parameterTypes[1] = int.class;
            parameterTypes[2] = String.class;
            Method method = managerClass.getMethod("checkOp", parameterTypes);
            if (method == null) return false;
            Object[] args = new Object[3];
            args[0] = 24;
            // Outside an incoming IPC call, Binder.getCallingUid returns this process's own uid.
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            int mode = (int) method.invoke(manager, args);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    private void updateChannelId(String channelId) {
        // The registration id is reported only when both the employee id and the merchant id are
        // stored; those ids also travel as common parameters set by refreshParams just before this
        // call.
        String employeeId = (String) SPUtils.get(this, "employeeId", "");
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        if (employeeId.equals(""))
            return;
        if (merchantId.equals(""))
            return;
        PostRequest postRequest = OkGo.<LzyResponse<Void>>post("https://api.shop.example/xyjacc/soa/appApi/setChannelId").tag(this);
        postRequest.params("channelId", channelId);
        postRequest.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override public void onSuccess(Response<LzyResponse<Void>> response) {
                OkLogger.i("上报成功------");
            }
        });
    }

    //根据商户来源，展示页签页面
    private void initializeUI() {

        int sourceType = (int) SPUtils.get(this, "sourceType", 0);//商户来源
        // When sourceType is 1 there is a single page of six entries, the title shows the shop
        // phone with an 11-character limit, and the pick-up button is hidden. Any other value
        // gives two pages.
        if (sourceType == 1) {
            setToolBarTitle(shopBean.getPhone(), 11);
            rl_outpit.setVisibility(View.GONE);
            ArrayList<HomeBean> beans = new ArrayList<>();
            beans.add(new HomeBean("设备配网", R.mipmap.ic_page1_sbpw, R.color.color_tab2, DeviceConfigurationNetworkActivity.class));
            beans.add(new HomeBean("设备管理", R.mipmap.ic_page1_sbgl, R.color.color_tab2, null));
            beans.add(new HomeBean("营销老师", R.mipmap.ic_page1_yxls, R.color.color_tab2, null));
            beans.add(new HomeBean("专属客服", R.mipmap.ic_page1_zskf, R.color.color_tab2, null));
            beans.add(new HomeBean("关于我们", R.mipmap.ic_page1_gywm, R.color.color_tab2, AboutActivity.class));
            beans.add(new HomeBean("退出登录", R.mipmap.ic_page1_tcdl, R.color.color_tab2, null));
            fragmentList.add(HomeFragment.newInstance(beans));
        } else {
            // The target of the tagging entry depends on the device model: SQ51 and P2lite each
            // get their own activity, and every other model uses ScanCodeActivity.
            Class codeclass = ScanCodeActivity.class;
            device_model = Build.MODEL;
            if (device_model.equals("SQ51")) {
                codeclass = SQ51Activity.class;
            } else if (device_model.equals("P2lite")) {
                codeclass = SumMiActivity.class;
            }
            tab2beans = new ArrayList<>();
            tab2beans.add(new HomeBean("门店开单", R.mipmap.ic_page1_tab3, R.color.color_tab2, ReceiveClothesActivity.class));
            tab2beans.add(new HomeBean("网约订单", R.mipmap.ic_page2_tab1, R.color.color_tab2, NewworkAppointListActivity.class, 0, false, 1));
            tab2beans.add(new HomeBean("衣物钉码", R.mipmap.ic_page2_tab5, R.color.color_tab3, CodeSendListActivity.class, 0, false, 1));
            tab2beans.add(new HomeBean("贴牌上架", R.mipmap.ic_page2_tab6, R.color.color_tab4, codeclass));
            tab2beans.add(new HomeBean("衣物查询", R.mipmap.ic_page2_tab8, R.color.color_tab6, FindClotheActivity.class));
            tab2beans.add(new HomeBean("衣物交付", R.mipmap.ic_page2_tab4, R.color.color_tab1, GetGoodsByStoreListActivity.class));
            tab3beans = new ArrayList<>();
            tab3beans.add(new HomeBean("会员管理", R.mipmap.ic_page3_tab1, R.color.color_tab6, MemberListActivity.class));
            tab3beans.add(new HomeBean("全部订单", R.mipmap.ic_page3_tab2, R.color.color_tab2, AllOrderListActivity.class));
            tab3beans.add(new HomeBean("帮助中心", R.mipmap.ic_page2_help, R.color.color_tab3, HelpWebViewActivity.class));
            tab3beans.add(new HomeBean("消息中心", R.mipmap.ic_xiaoxizhongxin, R.color.color_tab4, MessageCenterActivity.class, 0, false, 1));
            tab3beans.add(new HomeBean("代收网点", R.mipmap.ic_page2_tab3_1, R.color.color_tab3, CirculationListActivity.class, 0, false, 1));
            tab3beans.add(new HomeBean("后台管理", R.mipmap.icon_ywgl, R.color.color_tab4, SettingActivity2.class));
            tab3beans.add(new HomeBean(1));
            // The order in which fragments are added fixes the page indexes: tab2beans is page 0
            // and tab3beans is page 1, and onPageSelected and tv_authentication treat index 0
            // specially.
            fragmentList.add(HomeFragment.newInstance(tab2beans));
            fragmentList.add(HomeFragment.newInstance(tab3beans));
        }
    }

    /**
     * 点的引导的显示
     */
    private void initPoint() {
        // Adds one dot per fragment using the default circle drawable; every dot after the first
        // gets an 8dp left margin, so the spacing measured later equals the dot width plus 8dp.
        // Each call appends dots, and each start path calls this once.
        for (int i = 0; i < fragmentList.size(); i++) {
            //初始化小圆点
            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.shape_circle_default);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //如果不是第0个就左边距8dp
            if (i > 0) {
                params.leftMargin = DisplayUtils.dip2px(this, 8);
            }
            point.setLayoutParams(params);
            //添加到容器
            mLlComtainer.addView(point);
        }
    }

    /**
     * 初始化ViewPager并监听滑动页面时小圆点的移动距离
     */
    private void initViewPager() {
        // The adapter reads fragmentList directly, so the list must already be complete at this
        // point.
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));//设置适配器
        //当页面布局完成的时候去调用的方法
        mImgeRedPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除监听事件
                mImgeRedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //如果有两个以上的点，那么我们才需要计算
                if (mLlComtainer.getChildCount() > 1) {
                    //初始化两个小圆点的距离
                    mPointWidth = mLlComtainer.getChildAt(1).getLeft() - mLlComtainer.getChildAt(0).getLeft();
                    //将追踪的小圆点设置我们预测的距离
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgeRedPoint.getLayoutParams();
                    params.leftMargin = mPointWidth;
                    mImgeRedPoint.setLayoutParams(params);
                }
            }
        });
        //监听viewPager滑动事件
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面选中事件监听
            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the shop name with a 9-character limit and the universal label, and
                // makes ll_xxj visible; any other page shows the login phone with an 11-character
                // limit, which also turns off store switching, and the employee role text.
                pageSelect = position;
                if (position != 0) {
                    String loginPhone = (String) SPUtils.get(MainActivity.this, "LoginPhone", "");
                    setToolBarTitle(loginPhone, 11);
                    tv_authentication.setText(ToolsUtils.getEmployeeRole(shopBean.getEmployeeRole()));
                } else {
                    String shopNameTemp = shopBean.getShortName();
                    if (TextUtils.isEmpty(shopNameTemp))
                        shopNameTemp = shopBean.getShopName();
                    setToolBarTitle(shopNameTemp, 9);
                    int universal = (int) SPUtils.get(MainActivity.this, "isUniversal", 0);
                    tv_authentication.setText(ToolsUtils.getUniversalName(universal));
                    ll_xxj.setVisibility(View.VISIBLE);
                }
            }

            //页面滚动事件监听
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //两点间移动的距离
                int pointLength = (int) (mPointWidth * positionOffset + mPointWidth * position);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgeRedPoint.getLayoutParams();
                params.leftMargin = pointLength;
                mImgeRedPoint.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 2 keeps up to two pages on each side alive, which covers every page here, so
        // fragments are not destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
    }

    //查询店铺信息，再查询店铺配置
    private void initAppData() {
        // Fetches the shop by relationId. On success it caches the shop JSON and derived flags and
        // then chains into isAuth, which builds the UI; on failure it shows a dialog whose confirm
        // button finishes the activity.
        String relationId = (String) SPUtils.get(MainActivity.this, "relationId", "");
        PostRequest postRequest = OkGo.<LzyResponse<ShopBean>>post("https://api.shop.example/xyjacc/soa/appApi/getMerchantInfoById")//
            .params("relationId", relationId)//
            .tag(this);
        postRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(MainActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                shopBean = response.body().getData();
                Gson gson = new Gson();
                String userInfoData = gson.toJson(shopBean);
                OkLogger.i("保存店铺信息" + userInfoData);
                SPUtils.put(MainActivity.this, "isShopData", true);
                SPUtils.put(MainActivity.this, "shopData", userInfoData);
                String shopNameTemp = shopBean.getShortName();
                if (TextUtils.isEmpty(shopNameTemp))
                    shopNameTemp = shopBean.getShopName();
                setToolBarTitle(shopNameTemp, 9);
                String merchantId = (String) SPUtils.get(getApplicationContext(), "merchantId", "");
                int sourceType=0;
                // A null source type is stored as 0, which gives the two-page layout in
                // initializeUI.
                if(shopBean.getSourceType()==null){
                    sourceType = 0;
                }else{
                    sourceType = shopBean.getSourceType();
                }
                SPUtils.put(MainActivity.this, "sourceType", sourceType);
                SPUtils.put(MainActivity.this, "hasRetailPoint", shopBean.getHasRetailPoint());
                SPUtils.put(MainActivity.this, "merchantOpenAccountTime", shopBean.getCreateTime().get$date());
                // The QR code is stored only when present; without it, initData takes the network
                // path again on the next start, because it also checks for that value.
                if(shopBean.getExclusiveSaleQrCode()!=null){
                    SPUtils.put(MainActivity.this, "exclusiveSaleQrCode", shopBean.getExclusiveSaleQrCode());
                }
                isAuth(pMid,merchantId);
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(MainActivity.this, R.mipmap.img_error, "店铺信息获取失败",
                    httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            MainActivity.this.finish();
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
     * Posts pMid and merchantId as JSON; on success it caches the config JSON and its flag, then
     * builds the pages. This is the only place the network start path builds them, so on failure
     * no pages appear and the dialog's confirm finishes the activity.
     */
    private void isAuth(String pMid, String merchantId) {
        Map<String, String> params = new HashMap<>();
        params.put("pMid", pMid);
        params.put("merchantId", merchantId);
        JSONObject jsonObject = new JSONObject(params);
        PostRequest postRequest = OkGo.<LzyResponse<AutoBean>>post("https://gw.shop.example/xyj-merchant/xyjacc/soa/admin/merchant/config/detail")//
                .tag(this)//
                .upJson(jsonObject);
        postRequest.execute(new DialogCallback<LzyResponse<AutoBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<AutoBean>> response) {
                AutoBean auth = response.body().data;
                Gson gson = new Gson();
                String userInfoData = gson.toJson(auth);
                SPUtils.put(MainActivity.this, "autoBean", userInfoData);
                SPUtils.put(MainActivity.this, "isAutoBean", true);
                initializeUI();
                initPoint();
                initViewPager();
            }
            @Override
            public void onError(Response<LzyResponse<AutoBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(MainActivity.this, R.mipmap.img_error, "店铺配置信息获取失败",
                        httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                MainActivity.this.finish();
                            }
                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    //获取传过来的参数
    @Subscribe
    public void onEvent(final PhotoStatisticBean photoStatisticBean) {
        // Type 2 reloads the count from the server, type 1 adds one, and type 0 takes the event's
        // count; any other type leaves the count but still refreshes the badge. For example, a
        // count of 3 with type 1 becomes 4 and is shown.
        int type = photoStatisticBean.getType();
        if (type == 2) {
            countToBePhotoOrder();
            return;
        }
        if (type == 1)
            mPhotoStatisticCount++;
        else if (type == 0)
            mPhotoStatisticCount = photoStatisticBean.getCount();
        if (mPhotoStatisticCount > 0) {//拍照待上架数
            tv_pit_count.setText("" + mPhotoStatisticCount);
            tv_pit_count.setVisibility(View.VISIBLE);
        } else {
            tv_pit_count.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(FinishEvent memberEvent) {
        // Finishes only when the event's className equals this class's simple name,
        // "MainActivity".
        String activityName = MainActivity.this.getClass().getSimpleName();
        OkLogger.i("MainActivity FinshEvent" + activityName);
        if (activityName.equals(memberEvent.className)) {
            MainActivity.this.finish();
        }
    }

    /**
     * 接收推送消息
     * 消息通告机制
     * @param bean  推送的消息类
     */
    @Subscribe
    public void onEvent(PushConfirmationBean bean) {
        // Acknowledges the publish id under the "versionUpdatePublishId" key; events with a null
        // bean or an empty publish id are ignored.
        if (bean != null && !TextUtils.isEmpty(bean.getPublishId())) {
            confirmMessage("versionUpdatePublishId", bean.getPublishId());
        }
    }

    /**
     * 请求应用更新
     */
    @Subscribe
    public void onEvent(AppUpdateBean appUpdateBean) {
        OkLogger.i("更新---->");
        // An update-done event only acknowledges the stored publish id and clears isUpdate, with
        // no update check.
        if (null != appUpdateBean && appUpdateBean.isUpdated()) {//主动更新推送消息
            String publishId = (String) SPUtils.get(this, "versionUpdatePublishId", "");
            SPUtils.put(this, "isUpdate", false);
            confirmMessage("versionUpdatePublishId", publishId);
            return;
        }
        // When this activity is on top, the update check runs now. Otherwise the isUpdate flag is
        // set and MainActivity is relaunched in a cleared task, so its onResume sees the flag and
        // calls checkAppUpdate.
        Boolean isMainActivityTop = isMainActivityTop();
        if (isMainActivityTop) {//mainAtvity处于栈顶状态,直接请求更新
            checkAppUpdate();
        } else {//跳转到mainAtvity页面，请求网络自动检测是否有更新
            SPUtils.put(this, "isUpdate", true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            OkLogger.i("可是自动检测更新---->");
        }
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Type 35 deletes the OkHttp cache and only prints any failure; type 101 restarts the full
        // member pull from page 1. All other types are ignored.
        if (event.getType() == 35) {//清除网络缓存
            try {
                ToolsUtils.delOkHttpCache(this);
                OkLogger.i("------->价格同步表");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getType() == 101) {
            pageIndex = 1;
            getAllMemberList();
        }
    }

    /**
     * Runs on the main thread and receives sticky events. The sticky event is removed before the
     * order screen opens so a later registration does not deliver it again; orderId and payShow
     * are copied from the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnyEventType<String> event) {
        if (event.getType() == 45) {
            EventBus.getDefault().removeStickyEvent(AnyEventType.class);
            Intent intent = new Intent(MainActivity.this, OrderDeterMineActivity.class);
            intent.putExtra("showShopValue", false);
            intent.putExtra("orderId", event.get("orderId"));
            intent.putExtra("payShow", event.get("payShow"));
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(OutLoginError outLoginError) {
        OkLogger.i("------->强制下线啦");
        // The event is ignored when not logged in, so repeated logout errors lead to a single
        // prompt; the login and shop flags are then cleared before any dialog is shown.
        boolean isLogin = (boolean) SPUtils.get(this, "isLogin", false);
        if (!isLogin)
            return;
        SPUtils.put(MainActivity.this, "isLogin", false);
        SPUtils.put(MainActivity.this, "isShopData", false);
        Boolean isMainActivityTop = isMainActivityTop();
        // On top, the dialog is shown here; otherwise MainActivity is started with the outLogin
        // and lt extras that onNewIntent reads to show the same dialog.
        if (isMainActivityTop) {//mainAtvity页面处于栈顶状态
            outLogin(outLoginError.getLt());
        } else {//跳转到mainAtvity页面，再提示重新登录
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("outLogin", true);
            intent.putExtra("lt", outLoginError.getLt());
            startActivity(intent);
        }
    }

    private void outLogin(final long lt) {
        // Posted to the UI thread because subscribers without a thread mode run on the poster's
        // thread. The dialog's only button opens the login screen and finishes this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String date = "刚刚";
                if (lt != 0) {
                    try {
                        String localTime = DateUtils.fromToday(ToolsUtils.getDateType(lt));
                        date = "于" + localTime;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (date.equals("于0分钟前")) {

                }
                NotifyDialog notifyDialog = NotifyDialog.BuildDialog(MainActivity.this)
                        .setTitle("提示")
                        .setContent3("设备未登录，请重新登录。")
                        .setRightTextOrOnClick("重新登录", new NotifyDialog.OnDialogClickConfirm() {
                            @Override
                            public void onConfirmClick() {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                MainActivity.this.finish();
                            }
                        });
                notifyDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        OkLogger.i("MainActivity调用:onDestroy");
        // Unregistering pairs with initUI's registration so no events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        //关闭语音的服务
        stopService(intentVoiceService);
        super.onDestroy();
    }

    @Override public void onBackPressed() {//SQ51设备上屏蔽回退
        // On SQ51 devices the back key does nothing. Elsewhere a press more than 2000 ms after
        // firstTime shows a toast and records the time, and a press within that window broadcasts
        // "action_app_exit" and finishes. For example, presses at 10000 and 11500 exit, while
        // presses at 10000 and 12500 only show the toast again.
        if (!device_model.equals("SQ51")) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(GApp.getgApp(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {//发送广播，关闭整个应用程序
                Intent intent = new Intent("action_app_exit");
                GApp.getgApp().sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * 检查版本更新
     */
    private void checkAppUpdate() {
        // The manager is created once. The update query runs only when its permissions are held;
        // otherwise permission is requested with code 1, and onPermissionsGranted continues the
        // query.
        if (null == updateAppManager) {
            updateAppManager = new UpdateAppManager(this);
        }
        if (EasyPermissions.hasPermissions(this, updateAppManager.perssiom)) {
            updateAppManager.getUpdateMsg();
        } else {
            requestEasyPermissions();
        }
    }

    private void requestEasyPermissions() {
        // Shows an explanation dialog before the system prompt; updateAppManager is always set
        // here because checkAppUpdate is the only caller and creates it first.
        ToolsUtils.showTopDialog(MainActivity.this, "使用【存储】权限说明：", "为了实现应用下载及更新，需要访问您的【存储】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用存储权限，以便应用下载及更新。", 1, updateAppManager.perssiom);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only code 1, the storage request for updates, continues here; the notification request
        // (code 2) stops at this check.
        if (requestCode != 1) {
            return;
        }
        updateAppManager.getUpdateMsg();
    }

    @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode != 1) {
            return;
        }
        // After a permanent denial the app-settings dialog opens; returning from settings arrives
        // in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {//点击了拒绝以后，显示的提示语
            new AppSettingsDialog.Builder(MainActivity.this)
                .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                .setTitle("必需权限")
                .build().show();
        } else {
            EasyPermissions.hasPermissions(this, updateAppManager.perssiom);
        }
    }

    public void setToolBarTitle(String title, int textLength) {
        // 限制标题长度，避免换行
        InputFilter inputFilter = new InputFilter.LengthFilter(textLength);
        // The LengthFilter also applies to setText, so a 12-character name with a limit of 9 shows
        // only its first 9 characters.
        titleText.setFilters(new InputFilter[]{inputFilter});
        titleText.setText(title);
        // The listener is replaced on each call; a tap opens store switching only when the limit
        // is not 11, the limit used for phone-number titles.
        titleText.setOnClickListener(v->{//避免手机号进去店铺列表页面
            if (textLength != 11) {
                Utils.changeStore(this);
            }
        });
    }

    @Override protected void onNewIntent(Intent intent) {
        OkLogger.i("Mainactivity调用====onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent; the forced-logout extras show the
        // dialog, with lt defaulting to 0.
        setIntent(intent);
        boolean outLogin = intent.getBooleanExtra("outLogin", false);
        long lt = intent.getLongExtra("lt", 0);
        if (outLogin) {
            outLogin(lt);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears ReceiveScanActivity's static first-load map every time this screen comes back
        // into view.
        if (null != ReceiveScanActivity.fristLoadMap) {
            ReceiveScanActivity.fristLoadMap.clear();
        }
        // device_model is set here on every resume because onPause reads it, and it pairs home-key
        // registration on SQ51 with the unregistration in onPause.
        device_model = Build.MODEL;
        if (device_model.equals("SQ51")) {
            registerHomeKeyReceiver(this);
        }
        // The isUpdate flag set by the AppUpdateBean handler is acted on here; this method does
        // not clear it.
        boolean isUpdate = (boolean)SPUtils.get(this,"isUpdate",false);
        if(isUpdate) {
            checkAppUpdate();
        }
        //加载最新的订单数
        getIndex();
        // The stored day is compared with today's formatted date, so the 90-day image cleanup runs
        // at most once per calendar day.
        String todayTemp = ToolsUtils.getDataYMD(System.currentTimeMillis());
        String saveDelLocalPicFileDay = SPUtils.get(this, "saveDelLocalPicFileDay", "").toString();
        if (!todayTemp.equals(saveDelLocalPicFileDay)) {//当前日期不相等
            //存做当前日期
            SPUtils.put(this, "saveDelLocalPicFileDay", todayTemp);
            //删除90天前的本地图片文件
            FileUtils.delete90DayOldFiles();
        }
    }

    //获取首页数据
    private void getIndex() {
        // Sends fixed status and allOrderStatus values with the stored role. The response sets
        // preferences, page badges posted as NumberBean events, the photo badge, update checks and
        // dialogs.
        PostRequest postRequest = OkGo.<LzyResponse<IndexBean>>post("https://api.shop.example/xyjacc/soa/appApi/index")//
            .tag(this)
            .params("status",3)
            .params("role",role)
            .params("allOrderStatus","1,2");
        postRequest.execute(new JsonCallback<LzyResponse<IndexBean>>(){
            @Override public void onSuccess(Response<LzyResponse<IndexBean>> response) {
                OkLogger.i("获取雇员权限------");
                IndexBean indexBean = response.body().getData();

                //是否支持积分
                if (indexBean.isSupportPoint() == null) {
                    SPUtils.put(MainActivity.this, "jingAppId", true);
                } else {
                    SPUtils.put(MainActivity.this, "jingAppId", indexBean.isSupportPoint());
                }
                //打印信息
                int isBindPrinter = indexBean.getPrintInfo().getIsBindPrinter();//0代表未绑定，1代表绑定
                int printerStatus = indexBean.getPrintInfo().getPrinterStatus();//0代表关闭打印，1代表打开打印
                // The printer switch is stored as true only when a printer is bound and its status
                // is non-zero; an unbound printer always stores false.
                if (isBindPrinter == 1) {
                    SPUtils.put(getApplicationContext(), "blueUrlToochPrinterSwitch", printerStatus == 0 ? false : true);
                } else {
                    SPUtils.put(getApplicationContext(), "blueUrlToochPrinterSwitch", false);
                }
                SPUtils.put(getApplicationContext(), "isUniversal",indexBean.getUniversal());
                // The label is overwritten only while page 0 is shown, because other pages show
                // the employee role there.
                if(pageSelect==0){
                    tv_authentication.setText(ToolsUtils.getUniversalName(indexBean.getUniversal()));
                }
                //merchantConfig
                IndexBean.MerchantConfig merchantConfig = indexBean.getMerchantConfig();
                //扫码方式
                int orderMark = merchantConfig.getOrderMark();
                // An orderMark of 0 stores scanningMethod as true, and any other value stores
                // false.
                if(orderMark==0) {
                    SPUtils.put(MainActivity.this, "scanningMethod", true);
                }else{
                    SPUtils.put(MainActivity.this,"scanningMethod",false);
                }
                SPUtils.put(MainActivity.this, "shopValue", indexBean.getShopValue());
                //获取员工权限列表，保存起来
                Object permissionsBean = indexBean.getPermission();
                Gson gson = new Gson();
                String userInfoData = gson.toJson(permissionsBean);
                OkLogger.i("保存雇员权限"+userInfoData);
                SPUtils.put(MainActivity.this,"permissions",userInfoData);

                //刷新首页的数据
                int count = indexBean.getCount();
                // Counts are posted as NumberBean events tagged with the target screen's simple
                // class name, so grid entries on the pages can update their badges.
                EventBus.getDefault().post(new NumberBean("CodeSendListActivity", count));
                //设置首页中消息中心的未读消息数
                IndexBean.UnreadTotalDTO unreadTotal = indexBean.getUnreadTotal();
                if(null!=unreadTotal){
                    EventBus.getDefault().post(new NumberBean("MessageCenterActivity",unreadTotal.getUnread()));
                }
                //拍照待上架数量
                mPhotoStatisticCount = indexBean.getPhotoCount();
                if (mPhotoStatisticCount > 0) {//拍照待上架数
                    tv_pit_count.setText("" + mPhotoStatisticCount);
                    tv_pit_count.setVisibility(View.VISIBLE);
                } else {
                    tv_pit_count.setVisibility(View.GONE);
                }

                //版本检测
                if(indexBean.isForceUpdate()){
                    checkAppUpdate();
                }
                //网约订单数量
                try {
                    IndexBean.AllOrderCountDTO allOrderCountDTO = indexBean.getAllOrderCount();
                    int allOrderCount = allOrderCountDTO.getAllOrderCount();
                    EventBus.getDefault().post(new NumberBean("NewworkAppointListActivity",allOrderCount));
                    if(allOrderCount>0){
                        EventBus.getDefault().post(new UpDataListEvent(23));
                    }else{
                        EventBus.getDefault().post(new UpDataListEvent(24));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                //代收网点
                int pointOrderCount = indexBean.getPointOrderCount();
                EventBus.getDefault().post(new NumberBean("CirculationListActivity",pointOrderCount));

                ServiceStatus serviceStatus = indexBean.getServiceStatus();
                // Status 1 shows a reused dialog. Confirming opens the emergency order list with
                // showBackFlag false and finishes this activity, and a non-empty server info text
                // replaces the default message.
                if(null!=serviceStatus && serviceStatus.getStatus()==1){//status 1代表异常
                    if (customInfoDialog == null) {
                        customInfoDialog = new CustomInfoDialog(MainActivity.this,R.style.myDialogTheme);
                    }
                    customInfoDialog.show();
                    customInfoDialog.setButtonText("确认");
                    customInfoDialog.setOkOnClickListener(new CustomInfoDialog.OkOnClickListener() {
                        @Override public void okButtonClick() {
                            Intent intent = new Intent(MainActivity.this, EmegencyOrderListActivity.class);
                            intent.putExtra("showBackFlag",false);
                            startActivity(intent);
                            MainActivity.this.finish();
                        }
                    }, "温馨提示",TextUtils.isEmpty(serviceStatus.getInfo())?"APP碰到异常情况，点击确认可以进入简易交付模式开单和交付":serviceStatus.getInfo());
                }

                //衣物照片容量检测
                ClothesImgCapacity clothesImgCapacity = indexBean.getClothesImgCapacity();
                if (null != clothesImgCapacity) {
                    // The capacity status is kept in a static GApp field for other code to read.
                    GApp.clothesImgCapacityFlag = clothesImgCapacity.getStatus();
                }

                // 各功能模块开关状态
                Gson gsonSitch = new Gson();
                // The whole merchant config is stored as JSON under modelSwitch.
                String modelSwitch = gsonSitch.toJson(merchantConfig);
                SPUtils.put(MainActivity.this, "modelSwitch", modelSwitch);
            }
        });
    }

    /**
     * 会员积分列表
     */
    private void merchantPointListUsingGET() {
        // The URL doubles as the cache key. With IF_NONE_CACHE_REQUEST a cached response is used
        // when one exists, and the network is asked only otherwise; only the first 1000 records
        // are requested.
        String cacheKey = "https://gw.shop.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList";
        GetRequest getRequest = OkGo.<LzyResponse2<PointListBean>>get(cacheKey) //
            .tag(this)//
            .params("pageIndex", 1)
            .params("pageSize", 1000)
            .cacheKey(cacheKey)
            .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);

        getRequest.execute(new JsonCallback<LzyResponse2<PointListBean>>() {
            @Override public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
                List<PointListBean> pointListBeanData = response.body().data;
                if (pointListBeanData.size() > 0) {
                    // More than 15 records are inserted as one batch, 1 to 15 are inserted one by
                    // one, and an empty list inserts nothing.
                    if (pointListBeanData.size() > 15) {
                        GApp.pointDbHelper.insertList(pointListBeanData);
                    } else {
                        for (PointListBean product : pointListBeanData) {
                            GApp.pointDbHelper.insert(product);
                        }
                    }

                }
            }

            @Override public void onError(Response<LzyResponse2<PointListBean>> response) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume always runs before onPause, so device_model is set here.
        if (device_model.equals("SQ51")) {
            unregisterHomeKeyReceiver(this);
        }
    }

    private HomeWatcherReceiver mHomeKeyReceiver;

    private void registerHomeKeyReceiver(Context context) {
        OkLogger.i("registerHomeKeyReceiver");
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS. Each resume creates a fresh receiver, and
        // unregistering clears the field, which keeps every registration matched by one
        // unregistration.
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            OkLogger.i("unregisterHomeKeyReceiver");
            context.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }

    private boolean isMainActivityTop() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Compares the top activity of the first running task with this class's full name.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String className = cn.getClassName();
        if (className.equals(MainActivity.class.getName())) {
            isTop = true;
        }
        return isTop;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Coming back from app settings still without the update permissions finishes the
            // activity; updateAppManager exists here because the settings dialog opens only on the
            // code-1 path.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                    boolean isHasPermission = EasyPermissions.hasPermissions(this, updateAppManager.perssiom);
                    if (!isHasPermission) {
                        finish();
                    }
                }

                break;
        }
    }

    /**
     * 获取微信客服链接并跳转
     *
     * @param qr
     * @param type
     */
    private void getState(String qr, int type) {
        // The merchant id, qr and type are posted to a gateway path whose service segment is
        // swapped before sending. The returned link opens only when WeChat is installed; otherwise
        // a toast is shown.
        String merchid = (String) SPUtils.get(this, "merchantId", "");
        String url = "https://gw.shop.example/xyj-merchant/xyjacc/soa/api/open/customerService/getState".replace("xyj-merchant", "xyj-open-api");
        PostRequest postRequest = OkGo.<LzyResponse<String>>post(url)//
            .params("merchid", merchid)
            .params("qr", qr).params("type", type);
        postRequest.execute(new DialogCallback<LzyResponse<String>>(this) {
            @Override public void onSuccess(Response<LzyResponse<String>> response) {
                String url = response.body().data;
                if (!AppUtils.isWeChatAppInstalled(MainActivity.this)) {
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                    return;
                }
                openWechatService(url);
            }
        });
    }

    /**
     * 刷新公共参数
     */
    private void refreshParams() {
        // These parameters are added to OkGo's global common parameters, so every later request
        // carries the device number, employee id and merchant id read here.
        HttpParams params = new HttpParams();
        String imei = AppUtils.getIMEI(this);
        params.put("deviceNo", imei);
        String employeeId = (String) SPUtils.get(this, "employeeId", "");
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        params.put("employeeId", employeeId);
        params.put("merchantId", merchantId);
        OkGo.getInstance().addCommonParams(params);
        String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        // The JPush registration id is reported only when non-empty; it may still be empty right
        // after install.
        if (!TextUtils.isEmpty(registrationId)) {
            updateChannelId(registrationId);
        }
    }

    //分页拉取全部会员并存入本地数据库
    private void getAllMemberList() {
        // Pages through members one request at a time, each success storing its page and then
        // requesting the next. When pageIndex reaches pageCount, the last record's id and create
        // time are saved and the finish flag is set; an empty page or an error stops the chain
        // with the flag still false, so the next start pulls again.
        PostRequest<LzyResponse<UserListMemberBean>> postRequest = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.shop.example/xyjacc/soa/appApi/getAllMemberList").tag(this);
        HttpParams params = new HttpParams();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        postRequest.params(params);
        postRequest.execute(new JsonCallback<LzyResponse<UserListMemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
                int count = response.body().getData().getCount();
                // This is ceiling division: a total of 2000 gives 2 pages, 2001 gives 3, and 0
                // gives 0.
                if (count % pageSize == 0) {
                    pageCount = count / pageSize;
                } else {
                    pageCount = count / pageSize + 1;
                }
                List<UserListMemberBean.ListDTO> listDTO1 = response.body().getData().getList();
                if (null != listDTO1 && listDTO1.size() > 0) {
                    GApp.memberDbHelper.insertList(listDTO1);
                    // With a total of 2500 the chain requests pages 1, 2 and 3, and the
                    // bookkeeping runs after page 3.
                    if (pageIndex >= pageCount) {
                        UserListMemberBean.ListDTO listDTO = listDTO1.get(listDTO1.size() - 1);
                        SPUtils.put(MainActivity.this, SPUtils.getMemberLastId(), listDTO.get_id());
                        SPUtils.put(MainActivity.this, SPUtils.getMemberLastTime(), listDTO.getCreateTime());
                        SPUtils.put(MainActivity.this, SPUtils.getPullAllMemberFinish(), true);
                    } else {
                        pageIndex++;
                        getAllMemberList();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<UserListMemberBean>> response) {

            }
        });
    }

    //查询会员通知短信余额
    private void getMsgBalance() {
        PostRequest<LzyResponse<MessageBean>> postRequest = OkGo.<LzyResponse<MessageBean>>post("https://api.shop.example/xyjacc/soa/appApi/getMerchantMsgInfo").tag(this);
        HttpParams params = new HttpParams();
        params.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        postRequest.params(params);
        postRequest.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                int count = response.body().getData().getCount();
                // A balance below 1 opens the balance screen; otherwise the member live code is
                // fetched.
                if (count < 1) {
                    Intent intent = new Intent(MainActivity.this, MsgBalanceActivity.class);
                    startActivity(intent);
                } else {
                    getCodeFetch();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                ToastUtils.showShort("查询通知短信余额失败，请重试！");
            }
        });
    }

    //会员活码
    private void getCodeFetch() {
        // The merchant id is appended to the path. A null response or body shows a failure dialog
        // without details; otherwise the returned string is passed to MemberLiveCodeActivity as
        // the image URL.
        String url = "https://gw.shop.example/xyj-merchant/xyjacc/soa/merchant/loose/code/fetch/" + SPUtils.get(MainActivity.this, "merchantId", "");
        OkGo.<LzyResponse<String>>get(url)//
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        if (response == null || response.body() == null) {
                            DialogUtils.showMessageDialog(MainActivity.this, R.mipmap.img_error, "获取会员活码失败",
                                    "", "关闭", new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            String imgMemberLiveCodeUrl = response.body().data;
                            Intent intent = new Intent(MainActivity.this, MemberLiveCodeActivity.class);
                            intent.putExtra("imgMemberLiveCodeUrl", imgMemberLiveCodeUrl);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MainActivity.this, R.mipmap.img_error, "获取会员活码失败",
                                httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     *适配器
     */
    class MyAdapter extends FragmentPagerAdapter {
        /**
         * Serves the fragments in fragmentList directly, so page positions match the order in
         * which initializeUI added them.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {//添加Fragment类
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {//返回Fragment的数量
            return fragmentList.size();
        }
    }
}
