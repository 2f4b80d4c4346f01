/*
 * Shows a single-page message screen: a ViewPager whose adapter builds a CompensateListFragment,
 * with page count and titles taken from the titles array. initView binds the views and hides the
 * tab strip. initData sets the title and attaches the adapter, and it uses viewPager, so it
 * depends on initView having bound it first.
 */
package com.gallerel.xiyijiang.activity.page1.tab3;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.page1.tab3.fragment.CompensateListFragment;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 消息界面管理
 */

public class MessageActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Its length drives getCount, so with one entry the pager only asks getItem for position 0;
     * any extra title needs a matching case in getItem, which otherwise returns null.
     */
    String[] titles = new String[]{"订单"};
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CompensateListFragment.newInstance();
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
        tabLayout.setVisibility(View.GONE);
    }
    @Override
    public void initData() {
        setTitleText("业务通知");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
    }
}
