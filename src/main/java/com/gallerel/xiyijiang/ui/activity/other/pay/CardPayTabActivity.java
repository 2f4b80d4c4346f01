/*
 * Screen that pays an order from a member's card, with two tabs whose fragments are
 * AutoRechargeFragment and PassWordFragment. initData reads the order and member from the Intent,
 * builds the pager and a PayBeginManager, then fetches fresh member details to fill the header. A
 * payment attempt goes memberCancel(pwd, forceFlag) → memberPrePay → payBeginManager.payCard, and
 * the manager reports back through OnPayFinish. The shared field tradeNo holds the pending prepay
 * trade: prepay sets it, and success or a cancel clears it. finish() will not close the page while
 * it is set; it first cancels that trade on the server.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MemberPrePayBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.manager.PayBeginManager;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.AutoRechargeFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.PassWordFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CardPayTabActivity extends BaseActivity {
    /**
     * Passed straight to PayBeginManager.setFlag; this class does not read it otherwise.
     */
    private boolean flag;
    private String[] titles = {"手工扣款", "密码支付"};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Fragment[] fragments;

    private ImageView iv_head;
    private ImageView iv_memberSign;
    private TextView tv_member_name;
    private TextView tv_member_phone;
    private TextView tv_group_type_one;
    private TextView tv_group_type_two;
    private TextView tv_balance;

    /**
     * When 1, a successful payment just closes the page; any other value opens BillingOkActivity
     * first.
     */
    private int jump;
    private OrdersBean ordersBean;
    private MemberBean memberBean;
    private String orderId;
    private long orderNo;

    private PayBeginManager payBeginManager;

    private String mUserId;
    /**
     * Trade number returned by memberPrePay. Non-null means a prepaid trade exists that must be
     * cancelled before a retry or before the page closes.
     */
    private String tradeNo;//预付款

    /**
     * Tab count and titles come from titles, and pages come from fragments by index, so both
     * arrays must keep the same length and order.
     */
    private FragmentPagerAdapter mViewPgerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    };

    @Override
    public void initUI() {
        setToolBarTitle("会员卡支付");
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.vp_page);
        iv_head = findViewById(R.id.iv_head);
        iv_memberSign = findViewById(R.id.iv_memberSign);
        tv_member_name = findViewById(R.id.tv_member_name);
        tv_member_phone = findViewById(R.id.tv_member_phone);
        tv_group_type_one = findViewById(R.id.tv_group_type_one);
        tv_group_type_two = findViewById(R.id.tv_group_type_two);
        tv_balance = findViewById(R.id.tv_balance);

    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; it is needed so onEvent receives type-25 events
        // while the page is alive.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        flag = getIntent().getBooleanExtra("flag", false);
        jump = intent.getIntExtra("jump", 0);
        orderId = intent.getStringExtra("orderId");
        mUserId = getIntent().getStringExtra("userId");
        orderNo = intent.getLongExtra("orderNo", 0L);
        // Both beans are cast without a null check, and the lines below dereference them, so
        // callers must always supply memberBean and ordersBean extras.
        memberBean = (MemberBean) intent.getSerializableExtra("memberBean");
        ordersBean = (OrdersBean) intent.getSerializableExtra("ordersBean");

        // setupWithViewPager needs only getCount and getPageTitle, which read titles; fragments is
        // read through getItem and is assigned just below.
        mViewPager.setAdapter(mViewPgerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // With a limit of 2 both pages stay alive, so fragments[1] is still the live
        // PassWordFragment when FinishError casts it.
        mViewPager.setOffscreenPageLimit(2);

        // Both fragments get the order's real fee and the intent's member; only the auto-recharge
        // tab also receives orderNo.
        fragments = new Fragment[]{AutoRechargeFragment.newInstance(ordersBean.getRealFee(), orderNo, memberBean), PassWordFragment.newInstance(ordersBean.getRealFee(), memberBean)};

        // The manager is keyed by the member id from the Intent bean, not by the one later loaded
        // in getUserInfo.
        payBeginManager = new PayBeginManager(this, null, memberBean.getUserId().get$oid(), orderId, new PayBeginManager.OnPayFinish() {
            @Override
            public void FinishCardPay() {
            }

            @Override
            public void FinishMemberPrePay() {
            }

            @Override
            public void FinishYeaCardeMemberPay() {
                Intent intent = new Intent(CardPayTabActivity.this, BillingOkActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }

            @Override
            public void FinishSuccess() {
                // Broadcasts refresh events of types 16 and 17 before leaving so other screens
                // reload their lists.
                EventBus.getDefault().post(new UpDataListEvent(17));
                EventBus.getDefault().post(new UpDataListEvent(16));
                // Clearing tradeNo first stops the overridden finish() from cancelling the trade
                // that has just been paid.
                tradeNo = null;
                if (jump == 1) {
                    finish();
                } else {
                    Intent intent = new Intent(CardPayTabActivity.this, BillingOkActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void FinishError() {
                // Error feedback goes only to the password tab, and only while it is the visible
                // page; on the other tab nothing happens here.
                if (mViewPager.getCurrentItem() == 1) {
                    PassWordFragment fragment = (PassWordFragment) fragments[1];
                    fragment.finishError();
                }
            }
        });
        payBeginManager.setFlag(flag);
        // Runs last, after the manager exists; its success path replaces memberBean and redraws
        // the header.
        getUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_pay_tab;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Any other event type is ignored; type 25 goes through the overridden finish(), so a
        // pending trade is cancelled first.
        if (upDataListEvent.getType() == 25) {
            finish();
        }
    }

    private void getUserInfo() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", mUserId);
        // The merchant id comes from shared preferences and falls back to an empty string if none
        // has been saved.
        httpParams.put("originalMid", (String) SPUtils.get(this, "merchantId", ""));
        PostRequest<LzyResponse<MemberBean>> request = OkGo.<LzyResponse<MemberBean>>post("https://api.example/acc/soa/appApi/findUserByParam")
                .tag(this)
                .params(httpParams);
        request.execute(new DialogCallback<LzyResponse<MemberBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                memberBean = response.body().getData();
                updateUi();
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On failure the dialog shows the server's message; its confirm button closes the
                // page, while cancel only hides the dialog.
                DialogUtils.showMessageDialog(CardPayTabActivity.this, R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        CardPayTabActivity.this.finish();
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

            }
        });
    }

    /**
     * Fills the member header from memberBean; it must run on the UI thread, as it does from the
     * request callback.
     */
    private void updateUi() {
        if (memberBean.getAnnualcard() == 1) {
            iv_memberSign.setVisibility(View.VISIBLE);
        } else {
            iv_memberSign.setVisibility(View.GONE);
        }
        int defaultGroupType = memberBean.getDefaultGroupType();
        String groupName = memberBean.getGroupName();
        int group_type_iamge = R.mipmap.ic_member_fhy;
        String groupType = "非活跃客户";
        // Picks the badge by group type. For example, 1 gives the valuable-customer icon and
        // label, 2 gives the high-value ones, and any other value keeps the inactive default.
        if (defaultGroupType == 1) {
            group_type_iamge = R.mipmap.icon_member_yjz;
            groupType = "有价值客户";
        } else if (defaultGroupType == 2) {
            group_type_iamge = R.mipmap.icon_member_gjz;
            groupType = "高价值客户";
        }
        Drawable dra = getResources().getDrawable(group_type_iamge);
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        tv_group_type_one.setCompoundDrawables(dra, null, null, null);
        tv_group_type_one.setText(groupType);
        tv_group_type_one.setVisibility(View.VISIBLE);
        // The second tag is shown only when a group name exists; otherwise it keeps its visibility
        // from the layout.
        if (!TextUtils.isEmpty(groupName)) {
            tv_group_type_two.setText(groupName);
            tv_group_type_two.setVisibility(View.VISIBLE);
        }
        String mName = "暂无姓名";
        String name = memberBean.getName();
        WxInfoBean wxInfo = memberBean.getWxInfo();

        // A name that is empty or a single space counts as missing. The WeChat nickname is then
        // used only if the member is bound, wxInfo exists and the nickname is non-empty; otherwise
        // the placeholder text stays.
        if (TextUtils.isEmpty(name) || " ".equals(name)) {
            //名字为空
            if (memberBean.getIsBindWx() == 1) {
                //已绑定微信
                if (wxInfo != null) {
                    //有微信信息
                    if (!TextUtils.isEmpty(wxInfo.getNickName())) {
                        mName = wxInfo.getNickName();
                    }
                }
            }
        } else {
            mName = name;
        }

        tv_member_name.setText(mName);

        String phone = memberBean.getPhone();
        // If the phone is null or empty, the view keeps its layout text.
        if (phone != null && phone.length() > 0) {
            tv_member_phone.setText(phone);
        }
        long balance = memberBean.getBalance();
        try {
            // If the amount conversion throws, the trace is printed and the balance view keeps its
            // previous text.
            tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default head is set only when there is no wxInfo and the member is not bound. A
        // bound member with wxInfo gets the avatar only if the URL starts with "http"; any other
        // case leaves the image as it is.
        if (wxInfo == null && memberBean.getIsBindWx() != 1) {
            iv_head.setImageResource(com.gallerel.xiyijiang.R.mipmap.ic_img_head);
        } else {
            if (wxInfo != null) {
                String avatarUrl = wxInfo.getAvatarUrl();
                if(avatarUrl != null && avatarUrl.startsWith("http")) {
                    try {
                        // Loads the avatar at 100×100 and clips it with CircleTransform; load
                        // errors are swallowed so the header still renders.
                        Picasso.with(this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(iv_head);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 撤销会员卡交易后重新预支付
     */
    public void memberCancel(final String pwd, final boolean forceFlag) {
        // With no pending trade the prepay starts at once; otherwise the old trade is cancelled
        // first, and prepay runs only after that cancel succeeds.
        if (tradeNo == null) {
            memberPrePay(pwd, forceFlag);
            return;
        }
        OkLogger.i("--->撤销会员卡交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_memberCancel).tag(this)
                .params("orderId", orderId)
                .params("tradeNo", tradeNo);
        request.execute(new DialogCallback<LzyResponse<Void>>(this, "操作中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                tradeNo = null;
                memberPrePay(pwd, forceFlag);
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // If the cancel fails, tradeNo stays set and no prepay is sent, so the user can
                // retry.
                Toast.makeText(CardPayTabActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 撤销会员卡交易并关闭页面
     */
    public void memberCancel() {
        OkLogger.i("--->撤销会员卡交易");
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_memberCancel).tag(this)
                .params("orderId", orderId)
                .params("tradeNo", tradeNo);
        request.execute(new DialogCallback<LzyResponse<Void>>(this, "操作中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                tradeNo = null;
                finish();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                // tradeNo is cleared even on failure. The finish() below then closes the page
                // instead of calling this method again.
                tradeNo = null;
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                Toast.makeText(CardPayTabActivity.this, httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * sign=MD5(salt+userId+orderId)
     */
    private synchronized void memberPrePay(final String pwd, final boolean forceFlag) {
        // OkGo's execute with a callback returns at once, so the synchronized lock covers only
        // building and sending the request, not the response handling.
        PostRequest<LzyResponse<MemberPrePayBean>> request = OkGo.<LzyResponse<MemberPrePayBean>>post(Urls.URL_newpay_memberPrePay).tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + memberBean.getUserId().get$oid() + orderId))
                .params("userId", memberBean.getUserId().get$oid())
                .params("orderId", orderId)
                .params("pwd", pwd)
                .params("forceFlag", forceFlag);
        request.execute(new DialogCallback<LzyResponse<MemberPrePayBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberPrePayBean>> response) {
                MemberPrePayBean memberPrePayBean = response.body().getData();
                // Storing tradeNo here is what makes a later retry or close cancel this trade.
                tradeNo = memberPrePayBean.getTradeNo();
                String couponId = null;
                if (ordersBean.getCouponId() != null) {
                    couponId = ordersBean.getCouponId().get$oid();
                }
                // For card type 4 the order's existing card amount is used. Other types overwrite
                // it with the prepay's deduct fee. In both cases the remainder passed is realFee
                // minus card amount; for example, realFee 1000 and deduct 600 pass 1000, 400 and
                // 600.
                if (ordersBean.getCardType() == 4) {
                    payBeginManager.setPayData(ordersBean.getCardId().get$oid(), ordersBean.getCardType(), ordersBean, couponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                    payBeginManager.setOriginalMid(ordersBean.getOriginalMid(CardPayTabActivity.this));
                } else {
                    if (ordersBean.getCardType() != 4) {
                        ordersBean.setCardRealPayFee(memberPrePayBean.getDeductFee());
                        payBeginManager.setPayData(ordersBean.getCardId().get$oid(), ordersBean.getCardType(), ordersBean, couponId, ordersBean.getRealFee(), ordersBean.getRealFee() - ordersBean.getCardRealPayFee(), ordersBean.getCardRealPayFee());
                        payBeginManager.setOriginalMid(ordersBean.getOriginalMid(CardPayTabActivity.this));
                    }
                }
                // Password and force flag must be set before payCard, which starts the actual card
                // charge and later reports through OnPayFinish.
                payBeginManager.setPwd(pwd);
                payBeginManager.setForceFlag(forceFlag);
                payBeginManager.payCard();
            }

            @Override
            public void onError(Response<LzyResponse<MemberPrePayBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // A prepay failure only shows the server message; both buttons just dismiss the
                // dialog, and tradeNo is left unchanged.
                DialogUtils.showMessageDialog(CardPayTabActivity.this, R.mipmap.img_error, httpErrorException.getInfo(), "", "关闭", new DialogUtils.MyDialogInterface() {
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
        OkLogger.i("--->autorechargefragment");
        // Request code 11 with RESULT_OK calls the manager's recharHint. Request code 30 with
        // RESULT_OK is handled as a full payment success. Other codes and results fall through to
        // the superclass.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    payBeginManager.recharHint();
                }
                break;
            case 30:
                if (resultCode == RESULT_OK) {
                    payBeginManager.getOnPayFinish().FinishSuccess();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // While a trade is pending, closing is delegated to memberCancel(), whose callbacks clear
        // tradeNo and call finish() again, which then closes the page.
        if (tradeNo == null) {
            super.finish();
        } else {
            memberCancel();
        }
    }

}
