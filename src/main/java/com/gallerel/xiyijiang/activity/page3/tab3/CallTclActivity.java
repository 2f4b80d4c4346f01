/*
 * Shows two tabs, titled from titles, whose pages are a PendingReceiveFragment and a
 * PendingDeliverFragment, each given the shared TabLayout. The pager adapter is created with the
 * activity but reads tabLayout in getItem. tabLayout is only set in initView and the adapter is
 * attached in initData, so initView must run first. Selecting the second page records a tracking
 * event.
 */
package com.gallerel.xiyijiang.activity.page3.tab3;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.page3.tab3.fragment.PendingDeliverFragment;
import com.gallerel.xiyijiang.activity.page3.tab3.fragment.PendingReceiveFragment;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 电话确认
 */

public class CallTclActivity extends BaseActivity {

    /**
     * Tab titles in page order; the array length sets the page count.
     */
    String[] titles = {"上门收件待确认", "上门送件待确认"};
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, the only cases the switch handles.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = PendingReceiveFragment.newInstance(tabLayout);
                    break;
                case 1:
                    fragment = PendingDeliverFragment.newInstance(tabLayout);
                    break;

            }
            return fragment;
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
    public int getLayoutId() {
        return R.layout.activity_compensate_list;
    }

    @Override
    public void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_page);

    }

    @Override
    public void initData() {
        setTitleText("电话确认");
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the second page sends an event; going back to the first page sends nothing.
                if (position == 1) {
                    trackEvent("电话确认-上门送件待确认点击量");
                }
            }
        });
        // Both pages are built on first layout, so getItem(1) runs when the screen opens.
        viewPager.setOffscreenPageLimit(2);
    }
}
