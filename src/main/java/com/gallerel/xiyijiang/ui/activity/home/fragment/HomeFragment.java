package com.gallerel.xiyijiang.ui.activity.home.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dialog.hqbubble.LemonBubbleView;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HomeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.NumberBean;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.bean.event.FinishEvent;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.other.ScanWashedMarkActivity;
import com.gallerel.xiyijiang.ui.activity.other.SumMiActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {
    private int count;

    private ArrayList<HomeBean> beans;

    private SalesBean salesBean;
    private int networkOrderNum; //网络预约订单个数
    private TextView networkOrderNumText;  // 消息个数
    private TextView tv_kf;
    private Map<String, View> viewMap = new HashMap<>();

    public HomeFragment() {
        count = 1;

    }

    @Override
    public int onCreateResource() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    @Override
    public void initView (View view) {
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // The key must match the one written in newInstance.
        beans = (ArrayList<HomeBean>) getArguments().getSerializable("beans");
        LinearLayout   layout = (LinearLayout) view.findViewById(R.id.tablelayout); //获得layout

        MainActivity activity = (MainActivity) getActivity();
        int key = 0;

        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout tableRow = (LinearLayout) layout.getChildAt(i);

            // Each row holds two tiles, and key advances for every slot even after the beans run
            // out, so a tile's bean index is row * 2 + j. Example: the second slot of the third
            // row is index 5. After the loop key equals twice the row count.
            for (int j = 0; j < 2; j++) {
                if(beans.size() > key) {
                    // Style 1 is a blank filler tile with no icon, title or click handling.
                    if (beans.get(key).getAllTab() == 1) {

                        View v = View.inflate(getContext(), R.layout.item_home_htab, null);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
                        // 设置底部数据
                        tableRow.addView(v, params);


                    } else if (beans.get(key).getAllTab() == 2) {

                        // Whichever tab style reaches an empty background first sets it for the
                        // whole grid. Later tiles of the other style leave it unchanged.
                        if (layout.getBackground() == null) {
                            OkLogger.i("---->设置背景");
                            layout.setBackground(getResources().getDrawable(R.mipmap.ic_home_htab));
                        }

                        // 设置底部数据
                        View v = View.inflate(getContext(), R.layout.item_home_htab, null);
                        ImageView img_icon = (ImageView) v.findViewById(R.id.img_icon);
                        // 名称
                        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
                        final int p = key;
                        tableRow.addView(v, params);
                        img_icon.setImageResource(beans.get(key).getImageId());
                        tv_title.setText(beans.get(key).getTitle());
                        // For this style the listener goes on the whole row rather than the tile
                        // view.
                        tableRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Class activity = beans.get(p).getActivity();
                                if (activity == null) {
                                    showError(beans.get(p).getHint());
                                } else {
                                    Intent intent = new Intent(getActivity(), activity);
                                    zhuGeTrack("主界面-" + beans.get(p).getTitle() + "菜单");
                                    // Request code 1 is used for every tile launch.
                                    startActivityForResult(intent, 1);
                                    zhuGeTrack(beans.get(p).getTitle());
                                }
                            }
                        });
                    } else {
                        if (layout.getBackground() == null) {
                            layout.setBackground(getResources().getDrawable(R.mipmap.ic_home_tab));
                        }
                        View v = View.inflate(getContext(), R.layout.item_home_tab, null);
                        LinearLayout ll_background = (LinearLayout) v.findViewById(R.id.ll_background);
                        // 图标
                        ImageView img_icon = (ImageView) v.findViewById(R.id.img_icon);
                        // 名称
                        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
                        // Even indexes sit on the left and get a 3dp right margin, odd ones sit on
                        // the right and get a 3dp left margin, giving a 6dp gap between the pair.
                        if (key % 2 == 0) {
                            params.setMargins(0, 0, DisplayUtils.dip2px(getContext(), 3), 0);
                        } else {
                            params.setMargins(DisplayUtils.dip2px(getContext(), 3), 0, 0, 0);
                        }
                        final int p = key;
                        /**
                         * 是否显示消息数量
                         */
                        boolean flag = beans.get(key).isFlag();
                        int type = beans.get(key).getType();
                        Class myActivity = beans.get(key).getActivity();
                        if(type == 1){
                            // A type 1 bean must carry an activity class, because its simple name
                            // picks which badge view this tile owns.
                            String myActivityName = myActivity.getSimpleName();
                            if("NewworkAppointListActivity".equals(myActivityName)){
                                // 获取预约订单列表个数
                                networkOrderNumText = (TextView) v.findViewById(R.id.tv_number);
                                // On a fresh instance networkOrderNum is 0, so the badge starts
                                // hidden until an event supplies a count.
                                if(flag && networkOrderNum > 0){
                                    networkOrderNumText.setVisibility(View.VISIBLE);
                                    networkOrderNumText.setText(""+ networkOrderNum);
                                }else{
                                    networkOrderNumText.setVisibility(View.GONE);
                                }
                            }else if("SettingActivity2".equals(myActivityName)){
                                tv_kf = (TextView) v.findViewById(R.id.tv_kf);
                                tv_kf.setVisibility(View.VISIBLE);
                            }else {
                               // 把其他消息数量的视图放入map中
                                if(viewMap.get(myActivityName) == null){
                                    View numberView = v.findViewById(R.id.tv_number);
                                    numberView.setVisibility(View.GONE);
                                    viewMap.put(myActivityName, numberView);
                                }
                            }
                        }


                        tableRow.addView(v, params);

                        // 设置底部数据
                        img_icon.setImageResource(beans.get(key).getImageId());
                        tv_title.setText(beans.get(key).getTitle());
                        ll_background.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if("设备管理".equals(beans.get(p).getTitle())){
                                    // These tiles open the mini program with the stored merchant
                                    // and parent merchant ids as query parameters.
                                    openMini("pages/login/login?type=app&mId="+ SPUtils.get(GApp.getgApp(), "merchantId", "")+"&pMid="+ SPUtils.get(GApp.getgApp(), "pMid", ""));
                                    return;
                                }
                                if ("营销老师".equals(beans.get(p).getTitle())) {
                                    openMini("popularEditionPage/coupon/contactMe?type=app&mId="+SPUtils.get(GApp.getgApp(), "merchantId", "")+"&pMid="+ SPUtils.get(GApp.getgApp(), "pMid", ""));
                                    return;
                                }
                                if ("专属客服".equals(beans.get(p).getTitle())) {
                                    // The sales info is fetched only when no QR is cached yet.
                                    // After one successful fetch, later taps go straight to
                                    // getState.
                                    if(salesBean == null || salesBean.getExclusiveSale() == null
                                            || TextUtils.isEmpty(salesBean.getExclusiveSale().getQr())){
                                        getMercantSale();
                                    }else{
                                        getState(salesBean.getExclusiveSale().getQr(), 1);
                                    }
                                    return;
                                }
                                if ("退出登录".equals(beans.get(p).getTitle())) {
                                    DialogUtils.showMessageDialog(getActivity(),R.mipmap.img_error, "您确定要退出吗？","", "取消", "我要退出", true, new DialogUtils.MyDialogInterface() {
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
                                    return;
                                }


                                Class activity = beans.get(p).getActivity();
                                if("贴牌上架".equals(beans.get(p).getTitle())){
                                    //根据扫码方式和设备型号选择页面
                                    boolean flag = (boolean) SPUtils.get(getActivity(), "scanningMethod", false);
                                    if(flag){
                                        activity = ScanWashedMarkActivity.class;
                                    }else{
                                        activity = ScanCodeActivity.class;
                                    }

                                    String device_model  = Build.MODEL;
                                    // The device model is checked after the saved scanning setting
                                    // and overrides it on these two models.
                                    if(device_model.equals("SQ51")){
                                        activity = SQ51Activity.class;

                                    }else if(device_model.equals("P2lite")) {
                                        activity = SumMiActivity.class;
                                    }
                                }
                                if (activity == null) {
                                    showError(beans.get(p).getHint());
                                } else {
                                    OkLogger.i(activity.getName());
                                    zhuGeTrack("主界面-" + beans.get(p).getTitle() + "菜单");

                                    Intent intent = new Intent(getActivity(), activity);
                                    intent.putExtra("title", beans.get(p).getTitle());

                                    // 把未读消息传递
                                    if("NewworkAppointListActivity".equals(activity.getSimpleName())){
                                        // The list screen is told to refresh before it opens, and
                                        // it receives the current unread count.
                                        EventBus.getDefault().post(new UpDataListEvent(20));
                                        OkLogger.i("-----NewworkAppointListActivity ");
                                        intent.putExtra("count", networkOrderNum);
                                    }
                                    startActivityForResult(intent, 1);
                                }
                            }
                        });
                    }
                }
                key ++;
            }
        }

        OkLogger.i("key ---- " + key);
    }
    /**
     * 微信小程序商家版入口
     */
    private void openMini(String path){
        IWXAPI wxapi=WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 在微信中注册的小程序的原始ID
        /**
         * path需要包含查询参数，除了填写“/pages/index/index?id=11”，还可以填写"/pages/index/index?id=11&name=2" 等等。
         */
        req.path = path;
        /**
         * 可选项：
         * WXMiniProgram.LAUNCH_WXMINIPROGRAM_TYPE_RELEASE：正式版；
         * WXMiniProgram.LAUNCH_WXMINIPROGRAM_TYPE_TEST：测试版；
         * WXMiniProgram.LAUNCH_WXMINIPROGRAM_TYPE_PREVIEW：预览版。
         */
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW; // 0-正式版; 1-测试版; 2-预览版
        wxapi.sendReq(req);
    }

    /**
     * 取消所有通知
     */
    public void removeAllNotification() {
        // Every notification posted by this app is cancelled.
        NotificationManager mNotifyManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancelAll();
    }
    /**
     * APP退出
     */
    private void logout() {
        OkGo.<LzyResponse <Void>>post("https://api.laundry.example/xyjacc/soa/appApi/logout")
                .tag(this)
                .execute(new JsonCallback<LzyResponse <Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse <Void>> response) {
                        // On success, notifications and the saved login flags are cleared before
                        // MainActivity is asked to close and the login screen opens.
                        removeAllNotification();
                        SPUtils.put(getActivity(), "isLogin", false);
                        SPUtils.put(getActivity(), "isShopData", false);
                        SPUtils.put(getActivity(), "loginBean" ,"");

                        EventBus.getDefault().post(new FinishEvent("MainActivity"));
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse <Void>> response) {
                        // The bubble view is hidden before the error dialog is shown.
                        LemonBubbleView.defaultBubbleView().hide();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(getActivity(),R.mipmap.img_error,"退出失败",httpErrorException.getInfo(),"关闭", new DialogUtils.MyDialogInterface() {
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
    // 获取商家专属客服
    private  void  getMercantSale(){
        OkGo.<LzyResponse<SalesBean>>post("https://gw.laundry.example/xyj-merchant/xyjacc/soa/merchant/findMerchantSale")
                .params("id", (String) SPUtils.get(getActivity(), "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<SalesBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<SalesBean>> response) {
                        if(response != null && response.body() != null){
                            // The result is cached in salesBean even when its QR is empty, so the
                            // next tap requests it again.
                            salesBean = response.body().data;
                            if(salesBean != null && salesBean.getExclusiveSale() != null &&
                                    !TextUtils.isEmpty(salesBean.getExclusiveSale().getQr())){
                                getState(salesBean.getExclusiveSale().getQr(), 1);
                            }else {
                                ToastUtils.showShort("未配置联系客服");
                            }
                        }else {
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
    private void getState(String qr, int type) {
        String merchid = (String) SPUtils.get(getActivity(), "merchantId", "");
        // The request goes to the same path with the xyj-merchant segment swapped for
        // xyj-open-api.
        String url = "https://gw.laundry.example/xyj-merchant/xyjacc/soa/api/open/customerService/getState".replace("xyj-merchant", "xyj-open-api");
        OkGo.<LzyResponse<String>>post(url)
                .params("merchid", merchid)
                .params("qr", qr)
                .params("type", type)
                .execute(new DialogCallback<LzyResponse<String>>(getActivity()){
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // The returned data is the customer service chat URL that is handed to
                        // WeChat.
                        String url = response.body().data;
                        // WeChat must be installed, otherwise only a toast is shown.
                        if(!AppUtils.isWeChatAppInstalled(getActivity())){
                            ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                            return;
                        }
                        // 跳转微信
                        openWechatService(url);
                    }
                });
    }

    private void openWechatService(String url) {
        String appID= "YOUR_WECHAT_APP_ID"; //设置你自己的微信appid;
        String corp_id="YOUR_WECHAT_CORP_ID";

        IWXAPI wxApi= WXAPIFactory.createWXAPI(getActivity(),appID);
        int wxSdkVersion= wxApi.getWXAppSupportAPI();
        // Below this supported API level nothing is sent and the user gets no message.
        if(wxSdkVersion>=com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT){
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corp_id; //企业ID
            req.url = url;     //客服URL
            wxApi.sendReq(req);
        }
    }

    private void showError(String hint) {
        ToastUtils.showShort(hint);
    }

    @Subscribe
    public void onEvent(NumberBean bean){
            // For the network order tile the count is replaced, not added to. It is ignored until
            // that tile's badge exists.
            if("NewworkAppointListActivity".equals(bean.getKeyName())){
                if(networkOrderNumText != null){
                    networkOrderNum = bean.getCount();
                    if(networkOrderNum == 0){
                        networkOrderNumText.setVisibility(View.GONE);
                    }else{
                        if(networkOrderNumText.getVisibility() == View.GONE){
                            networkOrderNumText.setVisibility(View.VISIBLE);
                        }
                    }
                    networkOrderNumText.setText(""+ networkOrderNum);
                    OkLogger.i("新的网络预约订单");
                }
                }else{
                // Other tiles are matched by key name. Names with no registered badge are ignored,
                // and a count of zero or less hides the badge.
                if(viewMap != null && viewMap.size() > 0){
                    View view = viewMap.get(bean.getKeyName());
                    if(view != null){
                        TextView textView = (TextView) view;
                        if(bean.getCount() > 0){
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(""+ bean.getCount());
                        }else{
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
    }
    /**
     * 更新
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent){
        /**
         * 18 新的预约订单，消息数加1
         * 19 当有订单被取消时消息数减1
         */
        int type = upDataListEvent.getType();
        // Type 18 and type 19 change the running counter only while the network order badge
        // exists.
        if(type == 18){
            if(networkOrderNumText != null){
                networkOrderNum = networkOrderNum + 1;
                if(networkOrderNumText.getVisibility() == View.GONE){
                    networkOrderNumText.setVisibility(View.VISIBLE);
                }
                networkOrderNumText.setText(""+ networkOrderNum);
                OkLogger.i("新的预约订单");
            }
        }
        if(type == 19){
            if(networkOrderNumText != null){
                networkOrderNum = networkOrderNum - 1;
                // The badge is hidden only when the count lands exactly on 0.
                if(networkOrderNum == 0 && networkOrderNumText.getVisibility() == View.VISIBLE){
                    networkOrderNumText.setVisibility(View.GONE);
                }
                networkOrderNumText.setText(""+ networkOrderNum);
            }
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public static Fragment newInstance(ArrayList<HomeBean> beans){
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        // The beans are kept in the arguments and read back in initView under the same key.
        b.putSerializable("beans", beans);
        f.setArguments(b);
        return f;
    }
}
