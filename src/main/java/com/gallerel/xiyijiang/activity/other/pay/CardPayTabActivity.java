/*
 * Hosts three payment tabs for a member card order in a ViewPager linked to a TabLayout. initData
 * copies the order, member, card, coupon and price extras from the launching intent and builds one
 * fragment per tab, passing each the subset it needs. The pager adapter hands those fragments out
 * by position. onActivityResult forwards results to the fragment on the visible tab, and selectTab
 * lets other code switch tabs.
 */
package com.gallerel.xiyijiang.activity.other.pay;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.pay.fragment.ManualPayFragment;
import com.gallerel.xiyijiang.activity.other.pay.fragment.PasswordPayFragment;
import com.gallerel.xiyijiang.activity.other.pay.fragment.WechatPayFragment;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MemberBean;

public class CardPayTabActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment[] fragments;
    /**
     * Tab titles. Their count sets the adapter's page count, so it has to match the length of
     * fragments, which is three.
     */
    private String[] tabTitles = new String[]{"手工扣款", "密码支付", "微信扫码"};

    /**
     * Values read from the launching intent in initData. The longs default to 0 and the objects to
     * null when an extra is absent.
     */
    private int jumpType;
    private String orderId;
    private MemberBean memberBean;
    private String couponId;
    private long orderPrice;
    private long orderNo;
    private long cashPrice;
    private long cardPrice;
    private MCardBean mCardBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_pay_tab;
    }

    @Override
    public void initView() {

        setTitleText("会员卡支付");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        jumpType = intent.getIntExtra("jump", 0);
        orderId = intent.getStringExtra("orderId");
        orderNo = intent.getLongExtra("orderNo", 0);
        memberBean = (MemberBean) intent.getSerializableExtra("memberBean");
        mCardBean = (MCardBean) intent.getSerializableExtra("mCardBean");
        couponId = intent.getStringExtra("couponId");

        // Prices are read as longs under exactly these keys and fall back to 0 when a key is not
        // present.
        orderPrice = intent.getLongExtra("orderPirce", 0);
        cashPrice = intent.getLongExtra("cashPrice", 0);
        cardPrice = intent.getLongExtra("cardPrcie", 0);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs, a limit of 3 keeps every page attached, so a fragment keeps its state
        // when the user switches away.
        viewPager.setOffscreenPageLimit(3);

        // Order matches tabTitles: index 0 is ManualPayFragment, 1 is PasswordPayFragment and 2 is
        // WechatPayFragment. The indexes given to selectTab follow this order.
        fragments = new Fragment[]{
                ManualPayFragment.newInstance(jumpType, orderNo, memberBean,mCardBean, couponId, orderId, orderPrice, cashPrice, cardPrice),
                PasswordPayFragment.newInstance(jumpType, memberBean,mCardBean, couponId, orderId, orderPrice, cashPrice, cardPrice),
                WechatPayFragment.newInstance(jumpType, orderId, orderPrice,memberBean)
        };
    }

    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routes the result to the fragment on the visible tab, picked by the pager's current
        // index, then lets the base class handle it as well.
        fragments[viewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Index follows the fragments order, so 2 shows the WechatPayFragment tab.
     */
    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

}
