/*
 * Shows one member's orders on two swipeable tabs, each a MemberOrderListFragment for the member
 * id passed as the "userId" extra. initData builds the pages and binds the tab strip to the pager,
 * using the views initUI looked up.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.MemberOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/*会员的订单：近期订单和历史订单*/
public class MemberOrderListActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Parallel to mFragments: index i of each list is the same page, and getCount reads only this
     * list, so both lists must grow together.
     */
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void initUI() {
        setToolBarTitle("会员订单");
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        // Null when the extra is absent; it is passed on to both pages as is.
        String userId = getIntent().getStringExtra("userId");
        // Status 0 lists the member's current orders, any other status the archived ones.
        titles.add("近期订单");
        titles.add("历史订单");
        mFragments.add(MemberOrderListFragment.newInstance(0, userId));
        mFragments.add(MemberOrderListFragment.newInstance(1, userId));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // The tabs are built from the adapter's page titles, so the adapter must be set first.
        mTabLayout.setupWithViewPager(mViewPager);
        // With two pages this keeps both alive, so switching tabs does not rebuild either list.
        mViewPager.setOffscreenPageLimit(titles.size());
        // Opened from the member's 历史订单 button, so that page shows first.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_order_list;
    }
}
