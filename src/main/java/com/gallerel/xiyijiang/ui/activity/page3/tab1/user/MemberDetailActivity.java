/*
 * Shows one shop member's details, loaded by search text or user id, together with the actions
 * staff can take on that member. getUserInfo fetches a MemberBean, writes it to
 * GApp.memberDbHelper and adopts its user id. updateUi then fills the header views. The first full
 * load also builds three fragment pages (cards, coupons, orders) in a ViewPager, and setTabState
 * keeps the pager and the tab labels in step. Most views report to onClick, which does nothing
 * until a member has loaded; actions post to the server with OkGo and then either reload through
 * getUserInfo or update memberBean and the views directly. UpDataListEvent links this page with
 * other screens: type 8 schedules a reload on resume, type 9 closes the page, and changes made
 * here post type 7. In selection mode (startType 1) the page returns the chosen member to its
 * caller as an activity result.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.GroupBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.TidingsQrBean;
import com.gallerel.xiyijiang.bean.UserIdBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.CameraProfilePicActivity;
import com.gallerel.xiyijiang.ui.activity.common.HeaderPortraitActivity;
import com.gallerel.xiyijiang.ui.activity.common.LocalPhotoProfilePicActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveScanActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.GetGoodsByStoreListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.HandleCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon.HandleCouponActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MDetailCardFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MDetailCouponFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MDetailOrderFragment;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoHeightViewPager;
import com.gallerel.xiyijiang.widget.MyTextView;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.dialog.PassdDeleteDialog;
import com.gallerel.xiyijiang.widget.dialog.PhotoOptionDialog;
import com.gallerel.xiyijiang.widget.dialog.TwoDimensionalCodeDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, swipe-refresh and permission-result listener, so one onClick
 * switch serves most views and onRefresh reloads the member.
 */
public class MemberDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    private LinearLayout mLlArrears;
    private TextView mSendCard;
    private TextView mSendCoupon;
    private TextView mTvName;
    private TextView mTvPhone;
    private ImageView mImguserHead;
    private TextView mTvWx;
    private TextView mTvAddress;
    private TextView mTvAdrrears;
    private TextView mTvCredline;
    private TextView tv_userConsumeFee;
    private TextView tv_userConsumeCount;

    private SwipeRefreshLayout refreshLayout;

    private PhotoOptionDialog photoOptionDialog;//用户头像选择对话框
    /**
     * WeChat info from the last loaded member, or one created in onActivityResult after a new
     * picture. showPhotoSelectDialog reads its avatar to decide whether the delete option does
     * anything.
     */
    private WxInfoBean wxInfo;

    private View line_left, line_center, line_right;
    private TextView tv_left, tv_center, tv_right;
    private AutoHeightViewPager viewPager;
    /**
     * There are three page titles. Their count sets both the adapter's page count and the pager's
     * offscreen limit, so mFragments must hold at least three fragments before the adapter is
     * used.
     */
    private static final String[] mTitles = {"会员卡", "优惠券", "订单记录"};

    private TextView tv_member_time, tv_member_num, ll_wx, tv_score, tv_pay_card;
    private MyTextView tv_group_type_two;
    private TextView tv_add_group;
    private ImageView iv_group_type, iv_member_time, iv_yqk, img_xxt;
    private LinearLayout ll_xxt, ll_jdhy, memberTypeLayout;
    private TextView tv_xxt, wxXcjText;
    private Button select_customer, select_order;
    private LinearLayout ll_bottom_one, ll_bottom_two;//下单选择客户按钮隐藏
    public static final int SELECTE_CUSTOMER = 1;

    private boolean isMerchantId = false;//是否是本店收入的会员
    /**
     * Address of the QR image used to switch a member to WeChat notices. getTidingsQr refreshes it
     * after each member load, and it stays empty until the first such request succeeds.
     */
    private String tiDingsQrUrl = "";
    /**
     * Sent as originalMid on every member lookup, and handed back unchanged as merchantId when a
     * customer is picked in selection mode.
     */
    private String memberMerchantId;//预设的 merchantId
    public boolean isSelectCustomer = false;//是否为选择客户模式

    /**
     * Null until the first successful load. While it is null, onClick and the edit menu do
     * nothing, and the load-error dialog closes the page only in that state.
     */
    private MemberBean memberBean;
    /**
     * Starts as the intent extra and is replaced by the member's id after each successful load, so
     * every later request and every fragment uses the id the server returned.
     */
    private String userId;
    /**
     * Takes priority over userId in getUserInfo and is cleared after the first successful load.
     */
    private String queryStr;//搜索的手机号或则id

    /**
     * Full avatar address. Tapping the head image opens a full-screen view only when this is
     * non-empty.
     */
    private String avatarUrl;

    /**
     * Stays empty until the first load with flag true. Its size is the test that builds the three
     * pages exactly once.
     */
    private ArrayList<Fragment> mFragments;
    private MDetailCardFragment mDetailCardFragment;
    private MDetailCouponFragment mDetailCouponFragment;
    private MDetailOrderFragment mDetailOrderFragment;

    private TextView couponNum;

    @Override
    public void initUI() {
        setToolBarTitle("会员详情");
        // Registered here and unregistered in onDestroy, so onEvent receives UpDataListEvent for
        // the whole life of the page.
        EventBus.getDefault().register(this);

        mLlArrears = (LinearLayout) findViewById(R.id.ll_arrears);
        mSendCard = (TextView) findViewById(R.id.tv_sendCard);
        mSendCoupon = (TextView) findViewById(R.id.tv_sendCoupon);
        mTvName = (TextView) findViewById(R.id.tv_uname);
        mTvPhone = (TextView) findViewById(R.id.tv_uphone);
        mImguserHead = (ImageView) findViewById(R.id.img_userHead);
        // Opens the full picture only when an avatar address is known. Before any member has
        // loaded, or after the avatar is deleted, taps do nothing.
        mImguserHead.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(avatarUrl)) {
                Intent intent = new Intent(this, HeaderPortraitActivity.class);
                intent.putExtra("filePath", avatarUrl);
                startActivity(intent);
            }
        });
        // The camera icon opens the photo options dialog, which offers taking, choosing or
        // deleting the member picture.
        findViewById(R.id.takePicImage).setOnClickListener(v -> showPhotoSelectDialog());
        mTvWx = (TextView) findViewById(R.id.tv_uwx);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvAdrrears = (TextView) findViewById(R.id.tv_arrears);
        mTvCredline = (TextView) findViewById(R.id.tv_credline);
        tv_userConsumeFee = (TextView) findViewById(R.id.tv_userConsumeFee);
        tv_userConsumeCount = (TextView) findViewById(R.id.tv_userConsumeCount);
        memberTypeLayout = (LinearLayout) findViewById(R.id.memberTypeLayout);
        ll_jdhy = (LinearLayout) findViewById(R.id.ll_jdhy);
        iv_group_type = (ImageView) findViewById(R.id.iv_group_type);
        iv_yqk = (ImageView) findViewById(R.id.iv_yqk);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        tv_pay_card = (TextView) findViewById(R.id.tv_pay_card);
        tv_group_type_two = (MyTextView) findViewById(R.id.tv_group_type_two);
        tv_score = (TextView) findViewById(R.id.tv_score);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        tv_member_time = (TextView) findViewById(R.id.tv_member_time);
        iv_member_time = (ImageView) findViewById(R.id.iv_member_time);
        // mTvDesc and tv_open_order are declared further down the class, next to groupId, but are
        // bound here like the other views.
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        tv_open_order = (TextView) findViewById(R.id.tv_open_order);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_right = (TextView) findViewById(R.id.tv_right);
        line_left = findViewById(R.id.line_left);
        line_center = findViewById(R.id.line_center);
        line_right = findViewById(R.id.line_right);
        viewPager = (AutoHeightViewPager) findViewById(R.id.viewPager);
        tv_member_num = (TextView) findViewById(R.id.tv_member_num);

        ll_xxt = (LinearLayout) findViewById(R.id.ll_xxt);
        ll_wx = (TextView) findViewById(R.id.ll_wx);
        ll_wx.setOnClickListener(this);
        wxXcjText = findViewById(R.id.wxXcjText);
        ll_bottom_one = (LinearLayout) findViewById(R.id.ll_bottom_one);
        ll_bottom_two = (LinearLayout) findViewById(R.id.ll_bottom_two);
        select_customer = (Button) findViewById(R.id.select_customer);
        select_order = (Button) findViewById(R.id.select_order);
        tv_pay_card.setOnClickListener(this);
        img_xxt = (ImageView) findViewById(R.id.img_xxt);
        tv_xxt = (TextView) findViewById(R.id.tv_xxt);

        ImageView downImage = findViewById(R.id.downImage);
        LinearLayout tradeLayout = findViewById(R.id.tradeLayout);
        // The arrow toggles the trade summary between shown and hidden and swaps its icon to match
        // the new state.
        downImage.setOnClickListener(v -> {

            if (tradeLayout.getVisibility() == View.GONE) {
                tradeLayout.setVisibility(View.VISIBLE);
                downImage.setImageDrawable(getResources().getDrawable(R.mipmap.up_grey));
            } else {
                tradeLayout.setVisibility(View.GONE);
                downImage.setImageDrawable(getResources().getDrawable(R.mipmap.down_grey));
            }
        });

        findViewById(R.id.whatTotalTrade).setOnClickListener(v -> {
        });
        findViewById(R.id.whatTotalSale).setOnClickListener(v -> {
        });
        couponNum = findViewById(R.id.couponNum);
    }

    @Override
    public void initData() {
        OkLogger.i("initData");
        Intent intent = getIntent();
        // 订单页面跳到会员详情
        int startType = intent.getIntExtra("startType", 0);
        // startType 1 means the caller wants a customer picked. The bar with select_customer and
        // select_order then replaces the normal bottom bar, and isSelectCustomer records the mode.
        if (startType == 1) {
            ll_bottom_two.setVisibility(View.VISIBLE);
            ll_bottom_one.setVisibility(View.GONE);
            isSelectCustomer = true;
        } else {
            ll_bottom_one.setVisibility(View.VISIBLE);
            ll_bottom_two.setVisibility(View.GONE);
            isSelectCustomer = false;

        }
        memberMerchantId = getIntent().getStringExtra("merchantId");

        // Either extra may be missing. getUserInfo uses queryStr when it is non-empty and falls
        // back to userId otherwise.
        queryStr = getIntent().getStringExtra("queryStr");
        userId = getIntent().getStringExtra("userId");

        mLlArrears.setOnClickListener(this);
        tv_add_group.setOnClickListener(this);
        mSendCard.setOnClickListener(this);
        mSendCoupon.setOnClickListener(this);
        tv_open_order.setOnClickListener(this);
        ll_xxt.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The spinner is switched on by hand because onRefresh below is called directly, not
        // started by a swipe. getUserInfo's onFinish turns it off.
        refreshLayout.setRefreshing(true);
        mFragments = new ArrayList<>();

        tv_left.setOnClickListener(this);
        tv_center.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        select_customer.setOnClickListener(this);
        select_order.setOnClickListener(this);

        // The shop value dialog appears only when the caller asks for it and the stored shopValue
        // is still 0, which is also the default when nothing has been stored.
        if (intent.getBooleanExtra("showShopValue", false)) {
            int shopValue = (int) SPUtils.get(GApp.getgApp().getApplicationContext(), "shopValue", 0);
            if (shopValue == 0) {
                DialogUtils.showShopValueDialog(MemberDetailActivity.this);
            }
        }

        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always does a full reload. Once the card, coupon and order pages exist,
        // that reload includes them too.
        getUserInfo(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_detail;
    }

    @Override
    public void onClick(View v) {

        // Every view routed to this method stays inert until getUserInfo has succeeded at least
        // once.
        if (memberBean == null) {//客户信息未加载完
            return;
        }
        // The phone number is read once for the three actions below that refuse to run without
        // one.
        String phone = memberBean.getPhone();
        switch (v.getId()) {
            case R.id.ll_arrears:// 欠款
                // Marks the page for a reload in onResume, so data changed on the arrears screen
                // shows when the user comes back.
                isEventBus = true;
                Intent intent = new Intent(this, ArrearsActivity.class);//传用户对象
                intent.putExtra("memberBean", memberBean);
                startActivity(intent);
                break;
            case R.id.ll_wx://会员小程序
                // An unbound member gets a QR dialog for the customer to scan. Closing it reloads
                // only the header (flag false) to pick up a new binding. A bound member can be
                // unbound only when a phone number is on record.
                if (memberBean.getIsBindWx() != 1) {
                    TwoDimensionalCodeDialog.BuildDialog(MemberDetailActivity.this, R.style.MyDialogStyle)
                            .setTitle("绑定小程序会员")
                            .setContent1("需顾客扫描此码，完成绑定")
                            .setImageUrl(memberBean.getBindWechatImgParam())
                            .setLeftTextOrOnClick("我知道了", new TwoDimensionalCodeDialog.OnDialogClickCancel() {
                                @Override
                                public void onCancelClick() {
                                    getUserInfo(false);
                                }
                            })
                            .show();
                } else {
                    if (TextUtils.isEmpty(memberBean.getPhone())) {
                        NotifyDialog.BuildDialog(MemberDetailActivity.this, R.style.MyDialogStyle)
                                .setTitle("提示")
                                .setContent2("手机号为空，不可解绑")
                                .setRightTextOrOnClick("我知道了", null)
                                .show();
                    } else {
                        //弹出提示框
                        unBindDialog(1);
                    }
                }
                break;
            case R.id.ll_xxt://消息通知
                // With no openid, notices go by SMS: the WeChat-notice QR from tiDingsQrUrl is
                // shown, and the header reloads when the dialog closes. Otherwise unBindDialog(2)
                // offers switching back to SMS.
                if (TextUtils.isEmpty(memberBean.getOpenid())) {
                    TwoDimensionalCodeDialog.BuildDialog(MemberDetailActivity.this, R.style.MyDialogStyle)
                            .setTitle("切换为微信通知")
                            .setContent1("需顾客扫描此码，完成绑定")
                            .setImageUrl(tiDingsQrUrl)
                            .setLeftTextOrOnClick("我知道了", new TwoDimensionalCodeDialog.OnDialogClickCancel() {
                                @Override
                                public void onCancelClick() {
                                    getUserInfo(false);
                                }
                            })
                            .show();
                } else {
                    unBindDialog(2);
                }
                break;
            case R.id.tv_add_group://添加分组
                getGrop();
                break;
            case R.id.tv_pay_card:
                // Without a phone number, confirming the dialog opens the member editor with
                // isNoPhone set so the number can be filled in. The pay-card action itself does
                // not run.
                if (phone == null || phone.length() == 0) {
                    DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "进行该功能前需完善手机号", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(MemberDetailActivity.this, UpDateMemberActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("isNoPhone", true);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                Intent intent1 = new Intent(this, GetGoodsByStoreListActivity.class);
                intent1.putExtra("phone", memberBean.getPhone());
                startActivity(intent1);
                break;
            case R.id.tv_open_order:
                // Empties the shared fristLoadMap held by ReceiveScanActivity before a new order
                // screen starts.
                if (ReceiveScanActivity.fristLoadMap != null) {
                    ReceiveScanActivity.fristLoadMap.clear();
                }
                // The flag makes onResume reload the member when the user returns from the order
                // screen.
                isEventBus = true;
                Intent open_order = new Intent(this, ReceiveClothesActivity.class);//传用户对象
                // Any exception while filling the extras is swallowed, and the extras already
                // added stay. For example, a member without a merchant id still opens the order
                // screen with userId, name and phone.
                try {
                    open_order.putExtra("userId", memberBean.getUserId().get$oid());
                    open_order.putExtra("name", memberBean.getName());
                    open_order.putExtra("phone", memberBean.getPhone());
                    open_order.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                    WxInfoBean wxInfoBean = memberBean.getWxInfo();
                    if (wxInfoBean != null) {
                        open_order.putExtra("wxname", wxInfoBean.getNickName());
                    }
                } catch (Exception e) {
                }
                startActivity(open_order);
                break;
            case R.id.tv_left:
                setTabState(0);
                break;
            case R.id.tv_center:
                setTabState(1);
                break;
            case R.id.tv_right:
                setTabState(2);
                break;
            // 下单选择客户按钮
            case R.id.select_customer:
                // Closes without setResult, so the caller receives no chosen member.
                finish();
                break;
            case R.id.select_order:
                // Returns the chosen member. userId is the id from the last load, while merchantId
                // is the one the caller passed in, not the member's own.
                Intent intentId = new Intent();
                intentId.putExtra("userId", userId);
                intentId.putExtra("name", memberBean.getName());
                intentId.putExtra("phone", memberBean.getPhone());
                intentId.putExtra("merchantId", memberMerchantId);
                WxInfoBean wxInfoBeans = memberBean.getWxInfo();
                if (wxInfoBeans != null) {
                    intentId.putExtra("wxname", wxInfoBeans.getNickName());
                }
                setResult(RESULT_OK, intentId);
                finish();
                break;

            case R.id.tv_sendCard:
                // Same phone guard as for the pay card: without a number the editor is offered and
                // the card flow stops here.
                if (phone == null || phone.length() == 0) {
                    DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "进行该功能前需完善手机号", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(MemberDetailActivity.this, UpDateMemberActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("isNoPhone", true);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    return;
                }
                // Card handling first asks the server about the shop's annual account, and
                // HandleCardActivity starts only from that reply.
                getAnnualCardAccount();
                break;

            case R.id.tv_sendCoupon: {
                // Same phone guard again. With a number, the coupon screen receives the whole
                // member object.
                if (phone == null || phone.length() == 0) {
                    DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "进行该功能前需完善手机号", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(MemberDetailActivity.this, UpDateMemberActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("isNoPhone", true);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    return;
                }
                Intent couponIntent = new Intent(this, HandleCouponActivity.class);
                couponIntent.putExtra("memberBean", memberBean);
                startActivity(couponIntent);
                break;
            }
        }
    }

    /**
     * Posts pMid and merchantId from SPUtils as a JSON body. The Boolean in the reply's data
     * becomes isYearShop for HandleCardActivity. On error only a message dialog appears and the
     * card screen does not open.
     */
    public void getAnnualCardAccount() {

        JSONObject body = new JSONObject();
        try {
            body.put("pMid", (String) SPUtils.get(this, "pMid", ""));
            body.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<LzyResponse<Boolean>>post("https://gw.service.example/xyj-merchant/xyjacc/soa/annualCardAccount/normal")
                .upJson(body)
                .tag(this)//
                .execute(new DialogCallback<LzyResponse<Boolean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Boolean>> response) {
                        // The reply's data is unboxed straight into a boolean and passed on
                        // unchanged.
                        boolean isYearShop = response.body().data;

                        Intent intent = new Intent(MemberDetailActivity.this, HandleCardActivity.class);
                        intent.putExtra("memberBean", memberBean);
                        intent.putExtra("isYearShop", isYearShop);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Boolean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "数据获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Fetches the WeChat-notice QR for userId and keeps its url. A null payload or a failed
     * request leaves the previous value. It runs after every successful member load, so it always
     * uses the id just returned.
     */
    public void getTidingsQr() {
        OkGo.<LzyResponse<TidingsQrBean>>post("https://api.service.example/xyjacc/soa/appApi/getTidingsQr")
                .params("userId", userId)
                .tag(this)//
                .execute(new DialogCallback<LzyResponse<TidingsQrBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<TidingsQrBean>> response) {
                        TidingsQrBean tidingsQrBean = response.body().getData();
                        if (tidingsQrBean != null) {
                            tiDingsQrUrl = tidingsQrBean.getUrl();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Lists the shop's member groups. If groups exist, picking one moves the member into it and
     * cancelling the list opens the new-group dialog. If there are none, the new-group dialog
     * opens at once.
     */
    public void getGrop() {//获取分组列表
        OkGo.<LzyResponse<GroupBean>>post("https://api.service.example/xyjacc/soa/appApi/queryMemberGroup")
                .tag(this)
                .execute(new DialogCallback<LzyResponse<GroupBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<GroupBean>> response) {
                        List<GroupBean.GroupsDTO> groupBeans = response.body().getData().getGroups();
                        if (groupBeans != null && groupBeans.size() > 0) {
                            DialogUtils.showGroupListDialog(MemberDetailActivity.this, groupBeans, new DialogUtils.MyDialogIdInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                    DialogUtils.showAddGroupDialog(MemberDetailActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog, String text) {
                                            dialog.dismiss();
                                            // The name check walks the existing groups. A match
                                            // asks whether to add a duplicate anyway and stops the
                                            // loop; reaching the last index without a match adds
                                            // the group. With groups A and B, typing C passes i=0
                                            // and i=1 and adds C, while typing A stops at i=0 with
                                            // the prompt.
                                            if (groupBeans.size() != 0) {
                                                for (int i = 0; i < groupBeans.size(); i++) {
                                                    if (text.equals(groupBeans.get(i).getName())) {
                                                        DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "该分组名称已经存在是否继续新增", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                                            @Override
                                                            public void determine(Dialog dialog) {
                                                                dialog.dismiss();
                                                                addGrop(text);
                                                            }

                                                            @Override
                                                            public void cancel(Dialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        return;
                                                    }
                                                    if (i == groupBeans.size() - 1) {
                                                        addGrop(text);
                                                    }
                                                }
                                            } else {
                                                addGrop(text);
                                            }
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void determine(Dialog dialog, int id) {
                                    dialog.dismiss();
                                    // id is used as a position in groupBeans and turned into that
                                    // group's server id before the move.
                                    groupId = groupBeans.get(id).get_id();
                                    moveUserToGroup();
                                }
                            });
                        } else {
                            //列表为空
                            DialogUtils.showAddGroupDialog(MemberDetailActivity.this, "", "", new DialogUtils.MyEditTextDialogInterface() {
                                @Override
                                public void determine(Dialog dialog, String text) {
                                    dialog.dismiss();
                                    // With no groups yet, any name entered is created without a
                                    // duplicate check.
                                    addGrop(text);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 新增分组
     */
    public void addGrop(String text) {
        // Uses JsonCallback, so no progress dialog is shown. On success the new group's id becomes
        // groupId, the member is moved into it, and the server's info message is shown as a toast.
        OkGo.<LzyResponse<GroupBean.GroupsDTO>>post("https://api.service.example/xyjacc/soa/appApi/newMemberGroup")
                .tag(this)//
                .params("name", text)
                .execute(new JsonCallback<LzyResponse<GroupBean.GroupsDTO>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                        groupId = response.body().getData().get_id();
                        moveUserToGroup();
                        Toast.makeText(MemberDetailActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Response<LzyResponse<GroupBean.GroupsDTO>> response) {
                        super.onError(response);
                    }
                });
    }


    /**
     * The group chosen or just created. It is set right before each moveUserToGroup call, which
     * reads it.
     */
    private String groupId;//修改分组ID
    private TextView tv_open_order;
    private TextView mTvDesc;

    /**
     * Needs memberBean to be loaded, since both the user id and the member _id come from it;
     * merchantId comes from the stored preferences.
     */
    private void moveUserToGroup() {//修改分组

        PostRequest<LzyResponse<UserIdBean>> request = OkGo.post("https://api.service.example/xyjacc/soa/appApi/mvUserToGroup");
        request.tag(this);
        request.params("userId", memberBean.getUserId().get$oid());
        request.params("memberId", memberBean.get_id().get$oid());
        request.params("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        request.params("groupId", groupId);
        request.execute(new DialogCallback<LzyResponse<UserIdBean>>(MemberDetailActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<UserIdBean>> response) {
                // After the success bubble hides, a full reload runs so the group label and the
                // pages show the new state.
                LemonBubble.showRightAutoHide(MemberDetailActivity.this, "添加分组成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        onRefresh();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<UserIdBean>> response) {
                // Failure shows the server's message; groupId keeps the value that was tried.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "添加分组失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Highlights one tab label and shows its underline, greys the other two and hides their lines,
     * then moves the pager. 0 is the first title, 1 the second, and any other value the third. Tab
     * clicks and onPageSelected both call it.
     */
    private void setTabState(int position) {
        if (position == 0) {
            line_left.setVisibility(View.VISIBLE);
            line_left.setBackgroundColor(getResources().getColor(R.color.color_283055));
            tv_left.setTextColor(getResources().getColor(R.color.color_283055));
            tv_center.setTextColor(getResources().getColor(R.color.color_999999));
            line_center.setVisibility(View.GONE);
            tv_right.setTextColor(getResources().getColor(R.color.color_999999));
            line_right.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);

        } else if (position == 1) {
            line_center.setVisibility(View.VISIBLE);
            line_center.setBackgroundColor(getResources().getColor(R.color.color_283055));
            tv_center.setTextColor(getResources().getColor(R.color.color_283055));
            tv_left.setTextColor(getResources().getColor(R.color.color_999999));
            line_left.setVisibility(View.GONE);
            tv_right.setTextColor(getResources().getColor(R.color.color_999999));
            line_right.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
        } else {
            line_right.setVisibility(View.VISIBLE);
            line_right.setBackgroundColor(getResources().getColor(R.color.color_283055));
            tv_right.setTextColor(getResources().getColor(R.color.color_283055));
            tv_left.setTextColor(getResources().getColor(R.color.color_999999));
            line_left.setVisibility(View.GONE);
            tv_center.setTextColor(getResources().getColor(R.color.color_999999));
            line_center.setVisibility(View.GONE);
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * flag true also builds or reloads the pages; flag false, used after a QR dialog closes,
     * refreshes only the header and the QR url.
     */
    private void getUserInfo(boolean flag) {//获取会员信息
        HttpParams httpParams = new HttpParams();
        // queryStr wins when present. It is cleared after the first success, so a page opened from
        // a phone search sends queryStr once, and every later refresh sends the userId returned by
        // that first reply.
        if (queryStr != null && queryStr.length() > 0) {
            httpParams.put("queryStr", queryStr);
        } else {
            httpParams.put("userId", userId);
        }
        httpParams.put("originalMid", memberMerchantId);

        PostRequest<LzyResponse<MemberBean>> request = OkGo.post("https://api.service.example/xyjacc/soa/appApi/findUserByParam");
        request.tag(this);
        request.params(httpParams);
        request.execute(new DialogCallback<LzyResponse<MemberBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                // The result goes to the local member store, and its id replaces userId before
                // getTidingsQr or the fragments read it.
                memberBean = response.body().getData();
                GApp.memberDbHelper.updateOrInsertMemberBean(memberBean);
                userId = memberBean.getUserId().get$oid();

                getTidingsQr();

                updateUi();
                // Cleared only after success, so a failed first lookup retries the same search on
                // the next refresh.
                queryStr = null;

                if (flag) {

                    // The first full load creates the three pages with this member's ids. Later
                    // full loads keep the same fragments and ask each one to reload.
                    if (mFragments.size() == 0) {
                        OkLogger.i("test--->只加载一次");
                        mDetailCardFragment = MDetailCardFragment.getInstance(userId, memberBean.getMerchantId().get$oid(), memberBean.getName(), memberBean.getPhone());
                        mDetailCouponFragment = MDetailCouponFragment.getInstance(userId, memberBean.getMerchantId().get$oid(), memberBean.getName(), memberBean.getPhone());
                        mDetailOrderFragment = MDetailOrderFragment.getInstance(userId);

                        mFragments.add(mDetailCardFragment);
                        mFragments.add(mDetailCouponFragment);
                        mFragments.add(mDetailOrderFragment);

                        mDetailCouponFragment.getCouponListByUserId();
                        try {
                            // If creating or setting the adapter fails, the error is only logged;
                            // the pager stays without an adapter, but the listener below is still
                            // added.
                            mPageAdapter = new MyPagerAdapter(mFragments, getSupportFragmentManager());
                            viewPager.setAdapter(mPageAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The limit equals the page count, so all three pages stay alive while the
                        // user switches tabs.
                        viewPager.setOffscreenPageLimit(mTitles.length);
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Swipes keep the tab labels in step, and requestLayout asks the
                                // pager to lay itself out again for the page now shown.
                                setTabState(position);
                                viewPager.requestLayout();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    } else {
                        // Existing pages reload in place rather than being rebuilt, so the adapter
                        // and the page listener are only ever added once.
                        if (mDetailCardFragment != null)
                            mDetailCardFragment.getMemberCards();

                        // Every refresh with tabs after the pages are built reloads coupons.
                        if (mDetailCouponFragment != null)
                            mDetailCouponFragment.getCouponListByUserId();

                        if (mDetailOrderFragment != null)
                            mDetailOrderFragment.onRefresh();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirming this dialog closes the page when no member has been shown yet;
                // cancelling keeps it open without member data, so all clicks stay ignored.
                DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        if (memberBean == null) {
                            finish();
                        }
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
                // Runs after both success and error, ending the spinner started in initData or by
                // a swipe.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Copies memberBean into the header views. Several branches set a view only when data is
     * present and otherwise leave it unchanged, so values from an earlier load can remain on
     * screen.
     */
    private void updateUi() {

        IdBean merchantId = memberBean.getMerchantId();
        // isMerchantId becomes true when the member belongs to a shop other than the stored
        // merchantId. Nothing here sets it back to false, and while it is true the delete menu
        // refuses.
        if (merchantId != null) {
            String currentMerchantId = (String) SPUtils.get(this, "merchantId", "");
            if (!currentMerchantId.equals(merchantId.get$oid())) {
                isMerchantId = true;
            }
        }

        // The address is the full region text with the word for "other" removed, followed by the
        // street part.
        String address = memberBean.getAllAddress();
        address = address.replace("其它", "");
        address = address + memberBean.getAddress();
        String userDescribe = memberBean.getNote();
        if (!TextUtils.isEmpty(userDescribe)) {
            userDescribe = userDescribe.trim();
        }

        // The import time, when set, is shown instead of the creation time.
        if (memberBean.getImportTime() != null) {
            tv_member_time.setText(ToolsUtils.getData(memberBean.getImportTime().get$date()));
        } else {
            tv_member_time.setText(ToolsUtils.getData(memberBean.getCreateTime().get$date()));
        }
        // Group types 1 and 2 get their own icons; any other value keeps the default icon.
        int type = memberBean.getDefaultGroupType();
        int group_type_iamge = R.mipmap.ic_member_fhy_wz;
        if (type == 1) {
            group_type_iamge = R.mipmap.icon_member_yjz_wz;
        } else if (type == 2) {
            group_type_iamge = R.mipmap.icon_member_gjz_wz;
        }

        iv_group_type.setImageResource(group_type_iamge);
        // The debt icon follows the current debt on every load.
        if (memberBean.getDebtFee() > 0) {
            iv_yqk.setVisibility(View.VISIBLE);
        } else {
            iv_yqk.setVisibility(View.GONE);
        }

        String groupName = memberBean.getGroupName();
        // A group name hides the add-group button and shows the name instead. An empty name
        // changes neither view.
        if (!TextUtils.isEmpty(groupName)) {
            tv_add_group.setVisibility(View.GONE);
            tv_group_type_two.setText(groupName);
            tv_group_type_two.setVisibility(View.VISIBLE);
        }

        if (address != null && address.length() > 0) {
            mTvAddress.setText(address);
        }
        if (!TextUtils.isEmpty(userDescribe)) {
            mTvDesc.setText(userDescribe);
        }
        // The score is shown as plain text even when it is zero.
        tv_score.setText("" + memberBean.getLastCalcScore());
        String name = memberBean.getName();
        // A name that is empty or exactly one space shows the placeholder. A real name is trimmed
        // and set to 16sp, while the placeholder keeps the layout's size.
        if (!TextUtils.isEmpty(name) && (!" ".equals(name))) {
            name = name.trim();
            mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            name = "暂无姓名";
        }
        mTvName.setText(name);
        final String phone = memberBean.getPhone();
        if (phone != null && phone.length() > 0) {
            mTvPhone.setText(phone);
            // The listener is attached only when a phone number exists. A call starts only with
            // CALL_PHONE granted; otherwise requestEasyPermissions asks for it.
            mTvPhone.setOnClickListener(new View.OnClickListener() {//拨打电话
                @Override
                public void onClick(View v) {
                    //判断是否有拨打电话权限
                    if (EasyPermissions.hasPermissions(MemberDetailActivity.this, callPerssiom)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        requestEasyPermissions();
                    }
                }
            });
        }

        // The member number is shown with a "No." prefix, so 25 becomes "No.25"; an empty value
        // leaves the view as it was.
        if (!TextUtils.isEmpty(memberBean.getMemberNum())) {
            tv_member_num.setText("No." + memberBean.getMemberNum());
        }

        wxInfo = memberBean.getWxInfo();

        if (wxInfo != null) {
            // The nickname appears only for members bound to the mini program; otherwise mTvWx
            // keeps its earlier text.
            if (memberBean.getIsBindWx() == 1) {
                String nickName = wxInfo.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    mTvWx.setVisibility(View.VISIBLE);
                    mTvWx.setText(nickName);
                }
            }
            //加载图片
            avatarUrl = wxInfo.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                try {
                    // Addresses without an http prefix are treated as relative and joined to the
                    // asset host. The picture loads as a 100x100 circle, and any exception is
                    // swallowed, leaving the old image in place.
                    if (!avatarUrl.startsWith("http")) {
                        avatarUrl = "https://assets.example/" + avatarUrl;
                    }
                    Picasso.with(this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(mImguserHead);
                } catch (Exception e) {
                }
            }
        } else {
            // With no WeChat info, the default head and the placeholder nickname are shown, but
            // avatarUrl keeps its previous value.
            mImguserHead.setImageResource(R.mipmap.ic_img_head);
            mTvWx.setText("暂无昵称");
        }

        //欠款
        long debt = memberBean.getDebtFee();
        if (debt == 0) {
            try {
                mTvAdrrears.setText(AmountUtils.changeF2YAndZero(debt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mTvAdrrears.setText("-" + AmountUtils.changeF2YAndZero(debt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //余额
        long balance = memberBean.getBalance();
        try {
            // The balance uses the same formatter with no sign added.
            mTvCredline.setText(AmountUtils.changeF2YAndZero(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //累计消费
        if (memberBean.getMemberCount() != null) {
            tv_userConsumeFee.setText(memberBean.getMemberCount().getClothesCount() + "/" + memberBean.getMemberCount().getPastClothesCount());
            tv_userConsumeCount.setText(memberBean.getMemberCount().getOrderCount() + "/" + memberBean.getMemberCount().getPastOrderCount());
        }

        //会员类型
        int hkMemberType = memberBean.getHkMember();
        String mMerchantId = (String) SPUtils.get(this, "merchantId", "");
        if (hkMemberType == 0) {
            memberTypeLayout.setVisibility(View.GONE);
        } else if (hkMemberType == 1 && merchantId != null && mMerchantId.equals(merchantId.get$oid())) {
            memberTypeLayout.setVisibility(View.VISIBLE);
        }

        //微信通知
        //是否绑定微信标识
        if (!TextUtils.isEmpty(memberBean.getOpenid())) {
            img_xxt.setImageResource(R.drawable.xxt);
            tv_xxt.setText("消息通");
        } else {
            img_xxt.setImageResource(R.drawable.message);
            tv_xxt.setText("短信");
        }

        // The mini program row offers a QR bind with an icon when unbound, and an unbind action
        // with no icon when bound.
        if (memberBean.getIsBindWx() != 1) {
            wxXcjText.setText("未绑定小程序会员");
            ll_wx.setText("扫码绑定");
            ll_wx.setTextColor(getResources().getColor(R.color.color_1CC09E));
            ll_wx.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_qrcode), null);
        } else {
            wxXcjText.setText("已绑定小程序会员");
            ll_wx.setText("解绑小程序");
            ll_wx.setTextColor(getResources().getColor(R.color.color_1CC09E));
            ll_wx.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Shows an explanation at the top first, then requests CALL_PHONE with request code 1. The
     * answer comes back through onRequestPermissionsResult to the EasyPermissions callbacks below.
     */
    private void requestEasyPermissions() {
        ToolsUtils.showTopDialog(MemberDetailActivity.this, "使用【拨打电话】权限说明：", "为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1, callPerssiom);
    }

    /**
     * Initialised with the instance, so it is ready before any click handler reads it, even though
     * it is declared after its users.
     */
    private final String[] callPerssiom = {Manifest.permission.CALL_PHONE};

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A permanent denial opens the app-settings dialog so the user can enable the permission
     * there.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //请求权限已被拒绝
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //权限被永久拒绝时，提示用户前往系统设置开启
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        //请求权限返回结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        OkLogger.i("test--->MemberDetailonDestroy");
        // Matches the register call in initUI; without it the bus would keep delivering events to
        // a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Set before leaving for a screen that may change the member, or by a type 8 event. onResume
     * consumes it with one full reload.
     */
    private boolean isEventBus;
    /**
     * Set when any UpDataListEvent arrives. finish then tells other listeners with type 7.
     */
    private boolean isFinshEventBus;

    /**
     * Every event sets isFinshEventBus. Type 8 defers a reload to onResume, type 9 closes the
     * page, and other types only set the flag.
     */
    @Subscribe
    public void onEvent(UpDataListEvent updateListEvent) {
        isFinshEventBus = true;
        if (updateListEvent.getType() == 8) {
            isEventBus = true;
            OkLogger.i("更新会员详情");
        } else if (updateListEvent.getType() == 9) {
            OkLogger.i("test结束会员详情");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //需要时重新加载会员信息
        if (isEventBus) {
            // The flag is cleared before reloading, so each request leads to exactly one reload.
            isEventBus = false;
            getUserInfo(true);
        }
    }

    @Override
    public void finish() {
        OkLogger.i("testMemberDetailfinish");
        // Type 7 is posted on close only if an event arrived while the page was open. delMember
        // posts type 7 itself before calling this.
        if (isFinshEventBus)
            EventBus.getDefault().post(new UpDataListEvent(7));
        super.finish();
    }

    @Override
    public void addMenu(Menu menu) {
        // Adds edit and delete icons that always show in the toolbar. Both listeners return false.
        MenuItem item_edit = menu.add("").setIcon(R.mipmap.icon_edit);
        item_edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item_edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Edit opens UpDateMemberActivity with the loaded member and does nothing until
                // loading succeeds.
                if (memberBean == null) {
                    return false;
                }
                Intent intent = new Intent(MemberDetailActivity.this, UpDateMemberActivity.class);
                intent.putExtra("memberBean", memberBean);
                startActivity(intent);
                return false;
            }
        });

        MenuItem item_delete = menu.add("").setIcon(R.mipmap.icon_delete);
        item_delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item_delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Delete is refused for members of another shop and for staff without
                // app_del_member. Only when both checks pass is the confirmation dialog shown.
                if (isMerchantId) {
                    Toast.makeText(MemberDetailActivity.this, "非本店会员不能进行删除操作！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                //判断有没有删除会员权限
                if (!ToolsUtils.getPermissions(MemberDetailActivity.this, "app_del_member")) {
                    Toast.makeText(MemberDetailActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return false;
                }

                PassdDeleteDialog passdDeleteDialog = new PassdDeleteDialog(MemberDetailActivity.this, R.style.myDialogTheme, "会员删除后无法恢复，请慎重");
                passdDeleteDialog.show();
                passdDeleteDialog.setOnClickListener(new PassdDeleteDialog.OnClickListener() {
                    // Confirming the dialog calls delMember; the entered text is not passed on.
                    @Override
                    public void backCredLint(String eContent) {
                        delMember();
                    }
                });
                return false;
            }
        });
    }

    /**
     * sign is MD5Utils.encode of a fixed prefix followed by merchantId and userId, so it must be
     * built from the same ids the request sends.
     */
    private void delMember() {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");

        OkGo.<LzyResponse<Void>>post(Urls.URL_member_delMember)
                .tag(this)//
                .params("sign", MD5Utils.encode("YOUR_SIGN_SALT" + merchantId + userId))
                .params("userId", userId)
                .execute(new DialogCallback<LzyResponse<Void>>(MemberDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //如果会员删除成功，直接删除数据库中的数据
                        GApp.memberDbHelper.deleteByUserId(userId);
                        LemonBubble.showRightAutoHide(MemberDetailActivity.this, "删除成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                EventBus.getDefault().post(new UpDataListEvent(7));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 解绑
     * type  1小程序   2短信
     */
    private void unBindDialog(final int type) {

        // Only the wording differs by type. Any type other than 1 gets the SMS text.
        String message;
        if (type == 1) {
            message = "是否解除该会员的小程序？";
        } else {
            message = "切换为短信通知";
        }

        DialogUtils.showTitlContentMessageDialog(MemberDetailActivity.this, message, "", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
            @Override
            public void determine(Dialog dialog) {
                // The request starts before the dialog is closed. Its outcome is reported by
                // bubbles or error dialogs from unbindMemrberWxInfo.
                unbindMemrberWxInfo(type);
                dialog.cancel();
            }

            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Type 1 unbinds the mini program, and any other value switches notices to SMS. Both requests
     * send merchantId and userId.
     */
    private void unbindMemrberWxInfo(final int type) {

        String urlTemp;
        if (type == 1) {
            urlTemp = Urls.URL_unbindMemrberWxInfo;
        } else {
            urlTemp = Urls.URL_unbindWxMsgUser;
        }

        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        OkGo.<LzyResponse<Void>>post(urlTemp)
                .tag(this)//
                .params("merchantId", merchantId)
                .params("userId", userId)
                .execute(new DialogCallback<LzyResponse<Void>>(MemberDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {

                        if (type == 1) {

                            // On success the page does not reload. After the bubble hides it posts
                            // type 7 and patches memberBean and the matching views by hand,
                            // mirroring what updateUi shows for an unbound member.
                            LemonBubble.showRightAutoHide(MemberDetailActivity.this, "已解除会员小程序", new LemonBubbleLifeCycleDelegate.Adapter() {
                                @Override
                                public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                    EventBus.getDefault().post(new UpDataListEvent(7));
                                    memberBean.setIsBindWx(0);
                                    wxXcjText.setText("未绑定小程序会员");
                                    ll_wx.setText("扫码绑定");
                                    ll_wx.setTextColor(getResources().getColor(R.color.color_1CC09E));
                                    ll_wx.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_qrcode), null);
                                }
                            });
                        } else {
                            LemonBubble.showRightAutoHide(MemberDetailActivity.this, "切换成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                                @Override
                                public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                    EventBus.getDefault().post(new UpDataListEvent(7));
                                    // Clearing the openid makes the next ll_xxt tap show the
                                    // WeChat-notice QR again.
                                    memberBean.setOpenid("");
                                    img_xxt.setImageResource(R.drawable.message);
                                    tv_xxt.setText("短信");
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * The dialog is created once and reused. Its three option listeners are looked up and set
     * again on every show, replacing the previous ones.
     */
    private void showPhotoSelectDialog() {
        if (photoOptionDialog == null) {
            photoOptionDialog = new PhotoOptionDialog(this, R.style
                    .dialog_setting);
        }

        photoOptionDialog.show();
        photoOptionDialog.findViewById(R.id.delMemberPhoto).setOnClickListener(v -> {
            // With no avatar, the delete option just closes the dialog. With one, it asks for
            // confirmation first.
            if (wxInfo == null || TextUtils.isEmpty(wxInfo.getAvatarUrl())) {
                //未含图片

            } else {
                DialogUtils.showMessageDialog(this, R.mipmap.img_error, "确认删除用户头像照片吗", "", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        delMemberPhoto();
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
            photoOptionDialog.dismiss();
        });
        photoOptionDialog.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberDetailActivity.this, CameraProfilePicActivity.class);
                intent.putExtra("userId", userId);
                // Both picture sources use request code 33 and pass userId. The result is handled
                // in onActivityResult.
                startActivityForResult(intent, 33);
                photoOptionDialog.dismiss();
            }
        });
        photoOptionDialog.findViewById(R.id.getPhotoByLocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberDetailActivity.this, LocalPhotoProfilePicActivity.class);
                intent.putExtra("userId", userId);
                startActivityForResult(intent, 33);
                photoOptionDialog.dismiss();
            }
        });
    }

    /**
     * Sends type 2 with merchantId, pMid and userId to remove the picture. After the bubble hides,
     * the avatar is cleared locally and the default head is shown, so tapping the head no longer
     * opens a viewer.
     */
    final void delMemberPhoto() {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        OkGo.<LzyResponse<Void>>post("https://api.service.example/xyjacc/soa/appApi/updateUserPhoto")
                .tag(this)//
                .params("merchantId", merchantId)
                .params("pMid", (String) SPUtils.get(this, "pMid", ""))
                .params("userId", userId)
                .params("type", 2)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //通知更新列表
                        LemonBubble.showRightAutoHide(MemberDetailActivity.this, "会员图片已删除", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                EventBus.getDefault().post(new UpDataListEvent(7));


                                if (wxInfo != null) {
                                    wxInfo.setAvatarUrl("");
                                }
                                avatarUrl = "";
                                mImguserHead.setImageResource(R.mipmap.ic_img_head);
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(MemberDetailActivity.this, R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

        // Only a successful result for request 33 counts. The returned path is shown at once and
        // stored as the avatar.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new UpDataListEvent(7));
            String userProfilcPicPath = data.getStringExtra("userProfilcPicPath");

            if (!TextUtils.isEmpty(userProfilcPicPath)) {
                Picasso.with(this).load(userProfilcPicPath).resize(100, 100).transform(new CircleTransform()).into(mImguserHead);
                // wxInfo is created when the member had none, so the delete option then sees a
                // picture.
                if (wxInfo == null) {
                    wxInfo = new WxInfoBean();
                }
                wxInfo.setAvatarUrl(userProfilcPicPath);
                avatarUrl = userProfilcPicPath;
            }
        }
    }

    /**
     * Serves fragments from the list it is given, while the count and titles come from mTitles.
     * The list must therefore hold at least three fragments, which getUserInfo ensures by filling
     * it before creating the adapter.
     */
    static class MyPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments = null;

        public MyPagerAdapter(ArrayList<Fragment> mFragments, FragmentManager fm) {
            super(fm);
            this.mFragments = mFragments;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }

    /**
     * Set once, on the first full load, and kept for the life of the page.
     */
    private FragmentPagerAdapter mPageAdapter = null;

    /**
     * The badge shows a positive count as text, so 3 gives "3"; zero or less hides it.
     */
    public void setCouponNum(int count) {

        if (count > 0) {
            couponNum.setText(count + "");
            couponNum.setVisibility(View.VISIBLE);
        } else {
            couponNum.setVisibility(View.GONE);
        }
    }
}
