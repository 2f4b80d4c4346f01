/*
 * Shows one member's details and lets staff act on that member. The member is fetched from the
 * server by a query string or a user id taken from the intent. initView binds the views and
 * registers for EventBus, and initData reads the extras, wires the listeners and starts the first
 * load through onRefresh. Each load replaces memberBean, redraws the header, and either creates
 * the card and order fragments (first load) or asks them to refresh. needReload makes the next
 * onResume load the member again, and dataChanged makes finish post a type-7 UpDataListEvent.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h.c;
import com.a.a.h.e;
import com.dialog.lemondialog.a_2;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.flyco.tablayout.SegmentTabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.card.HandleCardActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.coupon.HandleCouponActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.user.fragment.MemberCardFragment;
import com.gallerel.xiyijiang.activity.page3.tab1.user.fragment.MemberOrderFragment;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.dialog.PhoneInputDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PermissionHelper.PermissionCallbacks {

    /**
     * The member from the latest load, passed whole to the edit, arrears, card and coupon screens;
     * it stays null until a load completes, and both onClick and the dialog-close listener check
     * for that.
     */
    private MemberBean memberBean;

    private TextView nameText;
    private TextView phoneText;
    private TextView openOrderText;
    private TextView sendCardText;
    private TextView sendCouponText;
    private TextView wxText;
    private TextView addressText;
    private TextView arrearsText;
    private TextView creditLimitText;
    private TextView fixedPhoneText;
    private ImageView userTypeImage;
    private LinearLayout arrearsLayout;
    private LinearLayout addressLayout;
    private LinearLayout lineLayout;
    private LinearLayout phoneLayout;
    private LinearLayout tabBarLayout;
    private SegmentTabLayout segmentTabLayout;
    private ImageView editImage;
    private SwipeRefreshLayout refreshLayout;

    private MemberCardFragment cardFragment;
    private MemberOrderFragment orderFragment;
    private ArrayList<Fragment> fragments;

    /**
     * Used only for the first lookup; it is cleared after each load, so userId drives every later
     * request.
     */
    private String queryStr;
    /**
     * dataChanged is set by any UpDataListEvent and read in finish; needReload is set before
     * opening screens that can change the member, or by a type-8 event, and is cleared in
     * onResume.
     */
    private boolean dataChanged, needReload;
    private String userId;
    /**
     * The only permission the phone-number tap needs; it is checked before dialing and requested
     * when missing.
     */
    private String[] callPermissions = {Manifest.permission.CALL_PHONE};

    @Override
    public void initView() {
        initTitle("会员详情");
        // Registering here pairs with the unregister in onDestroy, so onEvent only receives events
        // while this screen exists.
        EventBus.getDefault().register(this);

        arrearsLayout = (LinearLayout) findViewById(R.id.ll_arrears);
        sendCardText = (TextView) findViewById(R.id.tv_sendCard);
        sendCouponText = (TextView) findViewById(R.id.tv_sendCoupon);
        userTypeImage = (ImageView) findViewById(R.id.img_usertype);
        nameText = (TextView) findViewById(R.id.tv_uname);
        phoneText = (TextView) findViewById(R.id.tv_uphone);
        wxText = (TextView) findViewById(R.id.tv_uwx);
        addressText = (TextView) findViewById(R.id.tv_address);
        arrearsText = (TextView) findViewById(R.id.tv_arrears);
        creditLimitText = (TextView) findViewById(R.id.tv_credline);
        editImage = (ImageView) findViewById(R.id.img_edit);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        fixedPhoneText = (TextView) findViewById(R.id.tv_zuoji);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        lineLayout = (LinearLayout) findViewById(R.id.ll_line);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        tabBarLayout = (LinearLayout) findViewById(R.id.ll_tabbull);
        openOrderText = (TextView) findViewById(R.id.tv_open_order);
        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.segmentTabLayout);
    }

    @Override
    public void initData() {

        // Either extra may be absent; getMemberInfo uses queryStr when it is non-empty and falls
        // back to userId otherwise.
        queryStr = getIntent().getStringExtra("queryStr");
        userId = getIntent().getStringExtra("userId");
        arrearsLayout.setOnClickListener(this);
        sendCardText.setOnClickListener(this);
        sendCouponText.setOnClickListener(this);
        openOrderText.setOnClickListener(this);

        editImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Calling onRefresh directly does not show the swipe indicator by itself, so it is
        // switched on here for the first load.
        refreshLayout.setRefreshing(true);
        // Starts empty on purpose: getMemberInfo treats size 0 as the first load and creates the
        // fragments only then.
        fragments = new ArrayList<>();

        onRefresh();
    }

    @Override
    public void onRefresh() {
        getMemberInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_detail;
    }

    @Override
    public void onClick(View v) {

        // Every branch reads memberBean, so these clicks do nothing until a member has been loaded.
        if (memberBean == null) {
            return;
        }
        // Read once before the switch; a null or empty phone makes the card and coupon branches
        // ask for a number before going on.
        final String phone = memberBean.getPhone();
        switch (v.getId()) {
            case R.id.img_edit:
                Intent intent = new Intent(this, UpDateMemberActivity.class);
                intent.putExtra("memberBean", memberBean);
                startActivity(intent);
                break;
            case R.id.ll_arrears: {
                Intent intent1 = new Intent(this, ArrearsActivity.class);
                intent1.putExtra("memberBean", memberBean);
                startActivity(intent1);
                break;
            }
            case R.id.tv_sendCard: {

                // Without a phone the member id goes to PhoneInputDialog, and once a number is
                // entered it is put into the local memberBean so the card screen receives it at
                // once.
                if (phone == null || phone.length() == 0) {

                    PhoneInputDialog dialog = new PhoneInputDialog(this, R.style.myDialogTheme, memberBean.getUserId().get$oid());
                    dialog.show();
                    dialog.setOnPhoneInputListener(new PhoneInputDialog.OnPhoneInputListener() {
                        @Override
                        public void onPhoneInput(String phone) {
                            // The entered number was only applied locally, so the server copy is
                            // loaded again when this screen resumes.
                            needReload = true;
                            memberBean.setPhone(phone);
                            Intent intent = new Intent(MemberDetailActivity.this, HandleCardActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            startActivity(intent);
                        }
                    });

                } else {
                    Intent intent1 = new Intent(this, HandleCardActivity.class);
                    intent1.putExtra("memberBean", memberBean);
                    startActivity(intent1);
                }
                break;
            }
            case R.id.tv_sendCoupon:
                // Same flow as the card branch, but it ends at the coupon screen.
                if (phone == null || phone.length() == 0) {

                    PhoneInputDialog dialog = new PhoneInputDialog(this, R.style.myDialogTheme, memberBean.getUserId().get$oid());
                    dialog.show();
                    dialog.setOnPhoneInputListener(new PhoneInputDialog.OnPhoneInputListener() {
                        @Override
                        public void onPhoneInput(String phone) {
                            needReload = true;
                            memberBean.setPhone(phone);
                            Intent intent = new Intent(MemberDetailActivity.this, HandleCouponActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            startActivity(intent);
                        }
                    });

                } else {
                    Intent intent1 = new Intent(this, HandleCouponActivity.class);
                    intent1.putExtra("memberBean", memberBean);
                    startActivity(intent1);
                }

                break;
            case R.id.tv_open_order:
                // Opening an order can change the member's orders and balance, so returning here
                // triggers a reload.
                needReload = true;
                // intent is the variable declared in the img_edit case, because switch cases share
                // one scope; here it is only assigned.
                intent = new Intent(this, ReceiveClothesActivity.class);
                // If any getter throws (for example a missing user id), the exception is swallowed
                // and the order screen still starts with the extras added so far.
                try {
                    intent.putExtra("userId", memberBean.getUserId().get$oid());
                    intent.putExtra("name", memberBean.getName());
                    intent.putExtra("phone", memberBean.getPhone());
                    // wxname is added only when WeChat info exists, so the order screen may
                    // receive no such extra.
                    WxInfoBean wwInfo = memberBean.getWxInfo();
                    if (wwInfo != null) {
                        intent.putExtra("wxname", wwInfo.getNickName());
                    }

                } catch (Exception e) {

                }

                startActivity(intent);
                break;
        }
    }


    /**
     * Builds one lookup parameter and requests the member. The handler that reads the response
     * data stores and shows the member, switches later lookups to the id, and sets up or refreshes
     * the fragments.
     */
    private void getMemberInfo() {
        c paramsGetInfo = new c();
        // Only one key is sent: queryStr while it is non-empty; after the first load it is null,
        // so userId is sent, taken from the loaded member.
        if (queryStr != null && queryStr.length() > 0) {
            paramsGetInfo.put("queryStr", queryStr);
        } else {
            paramsGetInfo.put("userId", userId);

        }
        String getUrl = "https://api.laundry.example/xyjacc/soa/appApi/findUserByParam";
        // Tagged with this activity so the request can be identified by it later.
        com.a.a.a_2.<LzyResponse<MemberBean>>b(getUrl).tag(this)//
                .params(paramsGetInfo)//
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void a(e<LzyResponse<MemberBean>> response) {

                        // getData's result is used without a null check, and showMemberInfo and
                        // the fragment setup below depend on it.
                        memberBean = response.c().getData();
                        showMemberInfo();
                        // later refreshes look the member up by id
                        queryStr = null;
                        userId = memberBean.getUserId().get$oid();
                        // Fragments are created once per activity and bound to userId at that
                        // point; on later loads (swipe, or resume with needReload) the same
                        // instances are told to refresh instead of being recreated.
                        if (fragments.size() == 0) {
                            String[] titles = {"会员卡券", "订单记录"};
                            cardFragment = MemberCardFragment.newInstance(userId);
                            orderFragment = MemberOrderFragment.newInstance(userId);
                            fragments.add(cardFragment);
                            fragments.add(orderFragment);

                            // Installs the two fragments under the titles, in order, into the
                            // R.id.fl_change container.
                            segmentTabLayout.setTabData(titles, MemberDetailActivity.this, R.id.fl_change, fragments);
                        } else {
                            if (cardFragment != null) {
                                cardFragment.refresh();
                            }
                            if (orderFragment != null) {
                                orderFragment.refresh();
                            }
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<MemberBean>> response) {
                        // Shows the server's message, and closing the dialog also finishes this
                        // screen when there is no member to show.
                        a_2.c("用户信息获取失败", response.d().getMessage())//
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g lemonDialog, d buttonDialog, b_2 lButton) {

                                                lemonDialog.a(new g.a() {
                                                    @Override
                                                    public void a() {
                                                        if (memberBean == null) {
                                                            finish();
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                }).a(MemberDetailActivity.this);
                    }

                    @Override
                    public void a() {
                        super.a();
                        // Turns off the indicator that initData or the swipe gesture switched on.
                        refreshLayout.setRefreshing(false);

                    }
                });


    }


    /**
     * Every section is made visible first, so a section hidden by an earlier load comes back if
     * the new data fills it. Example: with no address and no fixed phone, the line, address, phone
     * and tab-bar layouts all end GONE. With an address only, the line and phone layouts end GONE.
     * With both, all stay visible.
     */
    private void showMemberInfo() {
        // "其它" is removed from the region text before the street address is appended; for example
        // "X其它" plus "Y" gives "XY".
        String address = memberBean.getAllAddress().replace("其它", "") + memberBean.getAddress();
        final String fixedPhone = memberBean.getFixedPhone();
        addressLayout.setVisibility(View.VISIBLE);
        lineLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        tabBarLayout.setVisibility(View.VISIBLE);
        if (address != null && address.length() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setTextColor(getResources().getColor(R.color.color_title));
            addressText.setText(address);
        } else {
            lineLayout.setVisibility(View.GONE);
            // The tab bar is hidden only when the address and the fixed phone are both empty.
            if (fixedPhone == null || fixedPhone.length() == 0) {
                tabBarLayout.setVisibility(View.GONE);
            }
            addressLayout.setVisibility(View.GONE);
        }
        if (fixedPhone != null && fixedPhone.length() > 0) {
            phoneLayout.setVisibility(View.VISIBLE);

            fixedPhoneText.setTextColor(getResources().getColor(R.color.color_title));
            fixedPhoneText.setText(fixedPhone);

        } else {
            // The separator line needs both an address and a fixed phone; a missing fixed phone
            // hides it here too.
            lineLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);

        }
        nameText.setText(memberBean.getName());
        final String phone = memberBean.getPhone();
        // The tap-to-call listener is attached only when a phone exists. Without CALL_PHONE the
        // tap requests the permission, and granting it does not place the call:
        // onPermissionsGranted is empty, so the user taps again.
        if (phone != null && phone.length() > 0) {
            phoneText.setText(phone);

            phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (PermissionHelper.hasPermissions(MemberDetailActivity.this, callPermissions)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        requestCallPermission();
                    }
                }
            });
        }
        final WxInfoBean wwInfo = memberBean.getWxInfo();
        if (wwInfo != null) {
            wxText.setVisibility(View.VISIBLE);
            wxText.setText("微信：" + wwInfo.getNickName());
            String headImage = wwInfo.getAvatarUrl();
        } else {
            wxText.setVisibility(View.GONE);
        }

        // A non-zero debt gets a leading "-" so it reads as owed; for debtFee 500 the text is "-"
        // followed by MoneyUtils.formatMoney(500), while 0 shows unsigned.
        long debtFee = memberBean.getDebtFee();
        if (debtFee == 0) {
            // If formatting throws, the stack trace is printed and the view keeps its previous
            // text.
            try {
                arrearsText.setText(MoneyUtils.formatMoney(debtFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                arrearsText.setText("-" + MoneyUtils.formatMoney(debtFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This view shows the member's balance field; a formatting exception leaves the old text
        // in place.
        long balance = memberBean.getBalance();
        try {
            creditLimitText.setText(MoneyUtils.formatMoney(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Types 1 to 3 pick an icon; any other value leaves the image as it was.
        switch (memberBean.getType()) {
            case 1:
                userTypeImage.setImageResource(R.mipmap.img_usertype1);
                break;
            case 2:
                userTypeImage.setImageResource(R.mipmap.img_usertype2);
                break;
            case 3:
                userTypeImage.setImageResource(R.mipmap.img_usertype3);
                break;
        }

    }

    private void requestCallPermission() {
        // Request code 1 is the only one used here; the result comes back through
        // onRequestPermissionsResult.
        PermissionHelper.requestPermissions(this, "需要申请权限", 1, callPermissions);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial, only the system settings screen can grant the permission, so a
        // dialog points the user there. A plain denial does nothing more.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            if (PermissionHelper.hasPermissions(this, callPermissions)) {

            } else {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.a.a.j.d.a("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Passes this activity as the callbacks target, so the result can reach
        // onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        dataChanged = true;
        if (event.getType() == 8) {
            needReload = true;
            com.a.a.j.d.a("更新会员详情");
        } else if (event.getType() == 9) {
            com.a.a.j.d.a("结束会员详情");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before loading, so one flagged resume causes exactly one request.
        if (needReload) {
            needReload = false;
            getMemberInfo();
        }
    }

    @Override
    public void finish() {
        // Any received event results in a type-7 post on close; for example, a type-9 event sets
        // dataChanged and then calls finish, so it posts type 7 too.
        if (dataChanged) {
            EventBus.getDefault().post(new UpDataListEvent(7));
        }
        super.finish();
    }
}
