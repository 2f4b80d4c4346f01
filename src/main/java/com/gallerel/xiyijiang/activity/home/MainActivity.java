/*
 * Runs the home screen of a store app: it shows a two-page grid of function tiles, keeps the
 * toolbar title and badge counts current, and handles forced logout, app updates and permission
 * prompts. On create it either rebuilds the shop from the "isShopData" cache or fetches it from
 * the server. Both paths then run the same fixed order: build the tile pages, add one indicator
 * dot per page, attach the pager, then request the unread-message count and the per-status order
 * counts. Results and outside signals travel over the default EventBus. The activity registers on
 * it in initViews and unregisters in onDestroy. Update installs and notification access go through
 * PermissionHelper, with request code 1 for the update permissions and 2 for notifications.
 */
package com.gallerel.xiyijiang.activity.home;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.LoginActivity;
import com.gallerel.xiyijiang.activity.home.fragment.HomeFragmentFactory;
import com.gallerel.xiyijiang.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.activity.page1.tab4.SettingActivity;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.NewworkAppointActivity;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.activity.page2.tab3.CodeSendListActivity;
import com.gallerel.xiyijiang.activity.page2.tab5.FindClotheActivity;
import com.gallerel.xiyijiang.activity.page2.tab6.GetGoodsByStoreListActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.user.MemberListActivity;
import com.gallerel.xiyijiang.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.activity.page3.tab4.CancelOrderListActivity;
import com.gallerel.xiyijiang.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.bean.AppUpdateBean;
import com.gallerel.xiyijiang.bean.HomeBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.NumberBean;
import com.gallerel.xiyijiang.bean.OutLoginError;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.StatusNumberBean;
import com.gallerel.xiyijiang.bean.event.FinshEvent;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.update.UpdatePermissionRequest;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.receiver.HomeWatcherReceiver;
import com.gallerel.xiyijiang.service.TakeGarmentService;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.ShopUtils;
import com.gallerel.xiyijiang.utils.SpUtils;
import com.gallerel.xiyijiang.utils.TimeFormatter;
import com.gallerel.xiyijiang.utils.statusbarutils.StatusBarUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unchecked"})
public class MainActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private ImageView redPoint;
    // Comma-separated status list sent unchanged as the "status" parameter of the status-count
    // request in loadStatusNumbers.
    private String statusQuery = "3,4,5,6,7,8,9,10,11,12,13,14,15";
    // Holds exactly the two fragments added by buildTabs. HomePagerAdapter serves this list and
    // addIndicatorDots draws one dot per entry.
    private List<Fragment> pages;
    // Horizontal distance in pixels between the first two indicator dots, measured once after
    // layout. It stays 0 until that measurement runs.
    private int indicatorOffset;
    private ArrayList<HomeBean> firstGroupItems;
    private ArrayList<HomeBean> secondGroupItems;
    private Toolbar toolbar;
    private ShopBean shop;
    private String deviceModel;
    // Keeps the last count received. If a later response has no data, the old value is posted
    // again rather than reset.
    private int unreadCount;
    private UpdatePermissionRequest updatePermissionRequest;
    private  HomeWatcherReceiver homeKeyReceiver;
    private Intent voiceIntent;
    // Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
    // the very first press always count as a first press.
    private  long lastBackPressed = 0L;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarUtils.setColor(this, 0);
        pages = new ArrayList<>();
        //初始化数据统计功能
        com.zhuge.analysis.b.a.a().a(getApplicationContext());
        //初始化控件
        initViews();

        loadData();

        // Kept in a field so onDestroy can stop the same service. The second service is started
        // without keeping its intent.
        voiceIntent = new Intent(this, VoiceService.class);
        startService(voiceIntent);
        startService(new Intent(this, TakeGarmentService.class));

    }

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_page);
        dotContainer = (LinearLayout) findViewById(R.id.ll_container);
        redPoint = (ImageView) findViewById(R.id.img_red_point);
        // Registering here pairs with the unregister in onDestroy. Without it, none of the
        // @Subscribe handlers below would receive events.
        EventBus.getDefault().register(this);
    }

    public void loadData() {

        // One-shot flag: it is cleared before the overlay request, so the user is sent to the
        // overlay settings only once each time something sets "isHint" back to true.
        boolean isHint = (boolean) SpUtils.get(this, "isHint", false);
        if (isHint) {
            SpUtils.put(this, "isHint", false);
            requestOverlayPermission();
        }

        // When true, the shop comes from the local cache and no network call is made. When false,
        // loadShopInfo fetches it and runs the same page-building sequence in its response
        // handler. trackShopInfo runs only on this cached path.
        boolean isData = (boolean) SpUtils.get(this, "isShopData", false);
        if (!isData) {
            loadShopInfo();
            com.a.a.j.d.a("加载店铺");
        } else {
            //已经加载过数据直接取
            shop = ShopUtils.getShopBean(this);
            setToolbarTitle(shop.getShopName()); // 店铺名显示在Toolbar
            com.a.a.j.d.a("已加载" + shop.getShopName());
            //初始化Tab
            buildTabs();
            // Must run after buildTabs, because the dot count comes from pages.size().
            // setupViewPager in turn needs at least two dots to measure.
            addIndicatorDots();
            setupViewPager();
            //请求未读消息数
            loadMessageCount();
            //统计状态订单数
            loadStatusNumbers();

            trackShopInfo();

        }


        // Both calls run on every loadData, whether or not the shop was cached.
        requestNotificationPolicy(); //允许通知栏显示
        registerPush();
    }


    // Requests the message count with status "1,2" and stores getData().getCount() in unreadCount.
    // It then posts a NumberBean with the count for other subscribers. The onEvent handler for
    // event type 20 calls this again to refresh.
    private void loadMessageCount() {
        c t= com.a.a.a_2.<LzyResponse<MessageBean>>b(ApiUrls.MESSAGE_COUNT).tag(this)
            .params("status", "1,2", new boolean[0]);
        t.execute(new JsonCallback<LzyResponse<MessageBean>>() {

            @Override
            public void a(e<LzyResponse<MessageBean>> response) {

                MessageBean data = response.c().getData();
                if (data != null) {
                    unreadCount = data.getCount();
                }
                EventBus.getDefault().post(new NumberBean(unreadCount));

            }
        });
    }

    // 加载各个状态的订单数量
    private void loadStatusNumbers() {
        // Posts one pair of UpDataListEvent flags from the counts. Status 3 chooses 21 (count
        // above zero) or 22. All other statuses are summed into nonWash, which chooses 23 (sum
        // above zero) or 24. For example, entries (3,0), (5,2), (7,1) post 22, then 23 with
        // nonWash = 3. This activity's own UpDataListEvent handler reacts only to type 20, so
        // these flags are for other subscribers.
        c t = com.a.a.a_2.<LzyResponse<StatusNumberBean>>b(ApiUrls.STATUS_NUMBER).tag(this)
                .params("status", statusQuery, new boolean[0]);
        t.execute(
                new JsonCallback<LzyResponse<StatusNumberBean>>() {

                    @Override
                    public void a(e<LzyResponse<StatusNumberBean>> response) {
                        List<StatusNumberBean.ListBean> list = response.c().getData().getList();
                        if (list != null && list.size() > 0) {
                            int nonWash = 0; // 未洗涤数量
                            for (StatusNumberBean.ListBean bean : list) {
                                int status = bean.getStatus();
                                int count = bean.getCount();
                                if (status == 3) {
                                    if (count > 0) {
                                        EventBus.getDefault().post(new UpDataListEvent(21));
                                    } else {
                                        EventBus.getDefault().post(new UpDataListEvent(22));
                                    }
                                } else {
                                    nonWash += count;
                                }
                            }
                            if (nonWash > 0) {
                                EventBus.getDefault().post(new UpDataListEvent(23));
                            } else {
                                EventBus.getDefault().post(new UpDataListEvent(24));
                            }
                        } else {
                            // An empty or missing list is treated like all counts being zero, so
                            // the same "none" pair 22 and 24 is posted.
                            EventBus.getDefault().post(new UpDataListEvent(22));
                            EventBus.getDefault().post(new UpDataListEvent(24));
                        }
                    }
                });

    }


    /**
     * 申请通知权限
     */
    private void requestNotificationPolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionHelper.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // Request code 2 marks this request, and the update request uses 1.
            PermissionHelper.requestPermissions(this, "需要申请通知栏显示", 2, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * 获取极光推送ID并上报
     */
    private void registerPush() {
        // The upload is skipped when the registration ID is empty. uploadChannelId also skips it
        // when no employee or merchant ID is stored.
        final String jPushRegistrationID = JPushInterface.getRegistrationID(getApplicationContext());
        com.a.a.j.d.a("JPushInterface----->" + jPushRegistrationID);
        if (!jPushRegistrationID.isEmpty()) {
            uploadChannelId(jPushRegistrationID);
        }
    }


    /**
     * 显示浮窗
     */
    public void requestOverlayPermission() {
        // From API 23 the platform check Settings.canDrawOverlays is used. Older versions fall
        // back to the reflective app-ops check below. Either way the settings screen opens only
        // when overlays are not allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                ShopUtils.openOverlaySettings(this);
            }
        } else {
            if (!isOverlayAllowed(this)) {
                ShopUtils.openOverlaySettings(this);
            }
        }
    }

    // Calls AppOpsManager.checkOp through reflection and returns true only when the mode is
    // MODE_ALLOWED. It returns false if the app-ops service is unavailable, and true if any
    // reflective step throws, so an error never triggers the settings screen.
    public boolean isOverlayAllowed(Context context) {
        boolean allow = true;
        try {
            allow = false;
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return allow;
            }
            Method method = object.getClass().getMethod("checkOp", new Class[]{
                    Integer.TYPE
                    , Integer.TYPE
                    , String.class
            });
            if (method != null) {
                // 24 为悬浮窗权限对应的操作码
                Integer tmp = (Integer) method.invoke(object, 24, Binder.getCallingUid(), context.getPackageName());
                allow = tmp == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            allow = true;
        }
        return allow;
    }


    /**
     * 上报推送ID
     *
     * @param jPushRegistrationID 激光推送ID
     */

    private void uploadChannelId(String jPushRegistrationID) {
        //如果未登录则不上报
        String employeeId = (String) SpUtils.get(this, "employeeId", "");
        // Both IDs must be non-empty strings, which stands for being logged in. Otherwise nothing
        // is sent and no callback runs.
        String merchantId = (String) SpUtils.get(this, "merchantId", "");
        if (employeeId.equals("") || merchantId.equals("")) {
            return;
        }

        String infoUrl = "https://api.laundry.example/xyjacc/soa/appApi/setChannelId";
        com.a.a.a_2.<LzyResponse<Void>>b(infoUrl)
                .tag(this)
                .params("channelId", jPushRegistrationID, new boolean[0])
                .execute(new JsonCallback<LzyResponse<Void>>() {

                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        com.a.a.j.d.a("上报成功------");
                    }

                });


    }


    private void buildTabs() {
        //第一组tab
        deviceModel = Build.MODEL;
        // On a device whose Build.MODEL is "SQ51" the scan tile opens SQ51Activity; on any other
        // model it opens ScanCodeActivity. deviceModel is also read by onBackPressed and onPause.
        final Class<?> cls = deviceModel.equals("SQ51") ? SQ51Activity.class : ScanCodeActivity.class;
        firstGroupItems = new ArrayList<>();
        firstGroupItems.add(new HomeBean("门店开单", R.mipmap.ic_page1_tab3, R.color.color_tab2, ReceiveClothesActivity.class));
        firstGroupItems.add(new HomeBean("网约订单", R.mipmap.ic_page2_tab1, R.color.color_tab2, NewworkAppointActivity.class,0,false,1));
        firstGroupItems.add(new HomeBean("衣物钉码", R.mipmap.ic_page2_tab5, R.color.color_tab3, CodeSendListActivity.class, 0, false,2));
        firstGroupItems.add(new HomeBean("扫码挂牌", R.mipmap.ic_page2_tab6, R.color.color_tab4, cls));
        firstGroupItems.add(new HomeBean("衣物查询", R.mipmap.ic_page2_tab8, R.color.color_tab6, FindClotheActivity.class));
        firstGroupItems.add(new HomeBean("衣物交付", R.mipmap.ic_page2_tab4, R.color.color_tab1, GetGoodsByStoreListActivity.class,0,false,2));

        //第二组tab
        secondGroupItems = new ArrayList<>();
        secondGroupItems.add(new HomeBean("会员管理", R.mipmap.ic_page3_tab1, R.color.color_tab6, MemberListActivity.class));
        secondGroupItems.add(new HomeBean("全部订单", R.mipmap.ic_page3_tab2, R.color.color_tab2, AllOrderListActivity.class));
        secondGroupItems.add(new HomeBean("订单赔返", R.mipmap.ic_page3_5, R.color.color_tab5, CancelOrderListActivity.class));
        secondGroupItems.add(new HomeBean("衣物上架", R.mipmap.ic_page1_tab5, R.color.color_tab5, AreaActivity.class));
        // This tile is given a null target class together with a message string, unlike every
        // other tile.
        secondGroupItems.add(new HomeBean("订单流转", R.mipmap.ic_page2_tab3_1, R.color.color_tab3, null, "您还没有附属的收衣点，本功能不可用！"));
        secondGroupItems.add(new HomeBean("系统设置", R.mipmap.ic_page3_tab6, R.color.color_tab4, SettingActivity.class));


        // Each call appends to pages, so running buildTabs twice would leave four pages.
        pages.add(HomeFragmentFactory.newInstance(firstGroupItems));
        pages.add(HomeFragmentFactory.newInstance(secondGroupItems));
    }


    /**
     * 添加 ViewPager 页码指示器
     */
    private void addIndicatorDots() {
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.shape_circle_default);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get an 8 dp left margin, so the spacing between dots is
            // that margin plus the dot width.
            if (i > 0) {
                layoutParams.leftMargin = DensityUtils.dp2px(this, 8.0F);
            }
            dot.setLayoutParams(layoutParams);
            dotContainer.addView(dot);
        }
    }

    /**
     * 适配 ViewPager
     */
    private void setupViewPager() {
        // The red dot slides over the static dots. Its left margin is recomputed from
        // indicatorOffset both after the first layout and on every scroll.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        redPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the measurement runs only
                // once. Child views 0 and 1 exist because buildTabs always adds two pages.
                redPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                indicatorOffset = dotContainer.getChildAt(1).getLeft() - dotContainer.getChildAt(0).getLeft();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                params.leftMargin = indicatorOffset;
                redPoint.setLayoutParams(params);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Margin = indicatorOffset × (position + positionOffset). With a 40 px offset,
                // halfway from page 0 to page 1 gives 40 × 0.5 = 20 px, and fully on page 1 gives
                // 40 px.
                int leftMargin = (int) (indicatorOffset * positionOffset + indicatorOffset * position);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                params.leftMargin = leftMargin;
                redPoint.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the shop name. Any other page shows the stored "LoginPhone" value,
                // or an empty title if none is stored.
                if (position == 0) {
                    setToolbarTitle(shop.getShopName());
                } else {
                    String employName = (String) SpUtils.get(MainActivity.this, "LoginPhone", "");
                    setToolbarTitle(employName);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With only two pages, a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * 获取商铺信息
     */
    private void loadShopInfo() {
        String infoUrl = "https://api.laundry.example/xyjacc/soa/appApi/getMerchantInfoById";
        com.a.a.a_2.<LzyResponse<ShopBean>>b(infoUrl)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<ShopBean>>(this) {


                    @Override
                    public void a(e<LzyResponse<ShopBean>> response) {
                        // The shop is cached as Gson JSON under "shopData", with "isShopData" set
                        // to true. The next loadData then takes the cached path through
                        // ShopUtils.getShopBean.
                        shop = response.c().getData();
                        Gson g = new Gson();
                        String s = g.toJson(shop);
                        com.a.a.j.d.a("保存店铺信息" + s);
                        SpUtils.put(MainActivity.this, "isShopData", true);
                        SpUtils.put(MainActivity.this, "shopData", s);// 保存信息
                        setToolbarTitle(shop.getShopName()); // 店铺名显示在Toolbar
                        //初始化Tab
                        buildTabs();
                        addIndicatorDots();
                        setupViewPager();
                        //请求未读消息数
                        loadMessageCount();
                        //统计状态订单数
                        loadStatusNumbers();

                    }

                    // Shows a dialog with the server's message and a single "关闭" button. Closing
                    // it finishes MainActivity, because the home screen cannot be built without
                    // the shop.
                    @Override
                    public void b(e<LzyResponse<ShopBean>> response) {
                        // 接口返回错误信息
                        com.dialog.lemondialog.a_2.c("店铺信息获取失败", response.d().getMessage())// 提示信息
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d dialogBuilder, b_2 customButton) {
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        MainActivity.this.finish();
                                    }
                                });
                            }
                        })
                                }).a(MainActivity.this);
                    }


                });
    }


    /**
     * 主页退出
     */
    @Subscribe
    public void onEvent(FinshEvent event) {
        // The event carries a class name. Only an event naming this class's simple name,
        // "MainActivity", finishes this screen.
        String name = this.getClass().getSimpleName();
        com.a.a.j.d.a("TAGFinshEvent" + name);
        if (name.equals(event.className)) {
            finish();
        }

    }

    @Subscribe
    public void onEvent(AppUpdateBean bean) {
        com.a.a.j.d.a("更新---->");
        // The install starts only while this activity is in front. Otherwise MainActivity is
        // started to bring the app forward, and onResume then runs startUpdateInstall.
        boolean top = isTopActivity();
        if (top) {
            startUpdateInstall();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            com.a.a.j.d.a("可是自动检测更新---->");
        }


    }


    /**
     * 刷新未读消息数
     */

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 20 is handled here. The 21 to 24 flags that loadStatusNumbers posts are
        // ignored by this activity.
        if (event.getType() == 20) {
            loadMessageCount();
            com.a.a.j.d.a("loadMessage();");
        }
    }


    /**
     * 强制下线
     */
    @Subscribe
    public void onEvent(OutLoginError error) {
        com.a.a.j.d.a("------->强制下线啦");
        // The "isLogin" check makes the handler act only once: the first event clears the flag, so
        // later events return here.
        boolean isLogin = (boolean) SpUtils.get(this, "isLogin", false);
        if (!isLogin) {
            return;
        }
        //清除登录状态
        SpUtils.put(this, "isLogin", false);
        // Clearing "isShopData" makes the next loadData fetch the shop again instead of using the
        // cached copy.
        SpUtils.put(this, "isShopData", false);

        boolean top = isTopActivity();
        if (top) {
            final long lt = error.getLt();
            //创建对话框
            showOutLoginDialog(lt);
        } else {
            // When another screen is on top, MainActivity is started with "outLogin" and "lt"
            // extras. onNewIntent reads these extras to show the same dialog.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("outLogin", true);
            intent.putExtra("lt", error.getLt());
            startActivity(intent);

        }
    }


    private void showOutLoginDialog(final long lt) {
        // Posted to the UI thread because an EventBus handler runs on whatever thread posted the
        // event, and the dialog must be built on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String a2 = "刚刚";
                // A zero timestamp keeps the text "刚刚". Otherwise the time is formatted and turned
                // into relative text prefixed with "于". If formatting throws, "刚刚" is kept.
                if (lt != 0.0) {
                    try {
                        String time = DateUtils.formatDate(lt);
                        String lastLogin = TimeFormatter.toRelativeTime(time);
                        a2 = "于" + lastLogin;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A relative time of zero minutes reads as "于0分钟前", so it is shown as "刚刚"
                // instead.
                if (a2.equals("于0分钟前")) {
                    a2 = "刚刚";
                }
                String xx = "您的帐号" + a2 + "在另外一台设备登录。如非本人操作，则密码可能已泄漏，可联系平台客服修改登录密码。";
                String title = "";
                b_2 right = new b_2("重新登录", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d dialogBuilder, b_2 customButton) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                MainActivity.this.startActivity(intent);
                                MainActivity.this.finish();
                            }
                        });
                    }
                });

                new com.dialog.lemondialog.d().a(xx)
                        .b(title)
                        .a(new b_2[]{right}).a(MainActivity.this);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to pair with initViews and stops the voice service started in
        // onCreate, using the same intent.
        EventBus.getDefault().unregister(this);
        com.zhuge.analysis.b.a.a().b(getApplicationContext());
        stopService(voiceIntent);
        super.onDestroy();
    }

    /**
     * 连点两次退出
     */
    @Override
    public void onBackPressed() {
        // On the "SQ51" model back presses do nothing at all; super.onBackPressed is never called
        // on any model. Elsewhere a second press within 2000 ms finishes. For example, presses at
        // 10000 ms and 11500 ms are 1500 apart, so the second one exits.
        if (!deviceModel.equals("SQ51")) {
            long newTime = System.currentTimeMillis();
            if (newTime - lastBackPressed > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressed = newTime;
            } else {
                finish();
            }
        }

    }

    //////////////////////////////////////////////////////更新安装////////////////////////////////////////////////////////////////////

    /**
     * ----检查是否更新 并且获取权限安装
     */
    private void startUpdateInstall() {
        // Created lazily on first use and then reused. requestUpdatePermissions,
        // onPermissionsDenied and onActivityResult all read its permissions field, so they rely on
        // this method having run first, which onResume ensures.
        if (updatePermissionRequest == null) {
            updatePermissionRequest = new UpdatePermissionRequest(this);

        }
        // Starts the update right away if every required permission is held. Otherwise it asks
        // under request code 1, and the result arrives in onPermissionsGranted or
        // onPermissionsDenied.
        boolean permit = PermissionHelper.hasPermissions(this, updatePermissionRequest.permissions);
        if (permit) {
            updatePermissionRequest.startUpdate();
        } else {
            requestUpdatePermissions();
        }
    }

    /**
     * ---请求权限
     */
    private void requestUpdatePermissions() {
        PermissionHelper.requestPermissions(this, "需要申请权限", 1, updatePermissionRequest.permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.a.a.j.d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Passes the raw result to PermissionHelper, which calls back into onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        com.a.a.j.d.a("onPermissionsGranted:" + requestCode + ":" + list.size());
        // Only request code 1, the update permissions, continues the update. The notification
        // request, code 2, needs no follow-up.
        if (requestCode != 1) {
            return;
        }
        updatePermissionRequest.startUpdate();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode != 1) {
            return;
        }
        // Permanently denied permissions can only be changed in system settings, so a settings
        // dialog is shown. If the user simply declined and the permissions are still missing, the
        // activity finishes.
        boolean per = PermissionHelper.somePermissionPermanentlyDenied(this, list);
        if (per) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            boolean we = PermissionHelper.hasPermissions(this, updatePermissionRequest.permissions);
            if (!we) {
                finish();

            }
        }
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }


    // Serves the pages list as it stands when the adapter reads it. setupViewPager attaches it
    // only after buildTabs has filled the list.
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }



    //////////////////////////////////////////////////////诸葛统计追踪用户信息////////////////////////////////////////////////////////////////////

    private void trackShopInfo(){
        String phone = null;
        JSONObject param = null;
        try {
            // 记录身份信息
            phone = shop.getPhone();
            param = new JSONObject();
            param.put("name", shop.getShopName());
            // Shop type 1 is labelled "总店", type 2 "分店", and any other value "其他".
            if (shop.getShopType() == 1) {
                param.put("店铺类型", "总店");
            } else if ( shop.getShopType() == 2) {
                param.put("店铺类型", "分店");
            } else {
                param.put("店铺类型", "其他");
            }

            com.zhuge.analysis.b.a.a().b(getApplicationContext(), phone, param); // 上报店铺身份信息
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras default to false and 0. A plain restart of the activity therefore shows
        // no dialog, and a missing time displays as "刚刚".
        boolean outLogin = intent.getBooleanExtra("outLogin", false);
        long lt = intent.getLongExtra("lt", 0);
        if (outLogin) {
            showOutLoginDialog(lt);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceModel = Build.MODEL;
        // The home-key receiver exists only on the "SQ51" model. It is registered on each resume
        // and removed on each pause, so at most one registration is active.
        if (deviceModel.equals("SQ51")) {
            registerHomeKeyReceiver(this);
        }
        startUpdateInstall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (deviceModel.equals("SQ51")) {
            unregisterHomeKeyReceiver(this);
        }
    }

    /**
     * 注册监听HOME键
     */
    private void registerHomeKeyReceiver(Context context) {

        com.a.a.j.d.a("registerHomeKeyReceiver");
        homeKeyReceiver = new HomeWatcherReceiver();
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, the broadcast sent when system dialogs are
        // dismissed, which includes pressing the home key.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        context.registerReceiver(homeKeyReceiver, homeFilter);


    }

    /**
     * 取消注册HOME键
     */
    private void unregisterHomeKeyReceiver(Context context) {
        // The null check and reset make a second unregister a no-op, so the receiver is never
        // unregistered twice.
        if (null != homeKeyReceiver) {
            com.a.a.j.d.a("unregisterHomeKeyReceiver");
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    // Asks ActivityManager for the single most recent task. It returns true only when that task's
    // top activity class is MainActivity.
    private boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        String cmdName = cn.getClassName();
        return cmdName.equals(MainActivity.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When this request code returns, the update permissions are checked again, and the
            // activity finishes if any are still missing.
            case 16061:
                if (requestCode == 16061) {
                    // 从应用设置页返回后重新检查权限
                    boolean per = PermissionHelper.hasPermissions(this, updatePermissionRequest.permissions);
                    if (!per) {
                        finish();
                    }
                }
                break;
        }
    }
}
