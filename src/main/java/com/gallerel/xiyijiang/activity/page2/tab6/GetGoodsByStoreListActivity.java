/*
 * Hosts the clothes-delivery screen as a tab pager that currently holds one page. The layout
 * supplies a TabLayout and a ViewPager. initData attaches pagerAdapter, which builds that page's
 * fragment through TabFragmentFactory and passes it the activity's TabLayout.
 */
package com.gallerel.xiyijiang.activity.page2.tab6;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.page2.tab6.fragment.TabFragmentFactory;
import com.gallerel.xiyijiang.base.BaseActivity;

/**
 * 衣物交付界面
 */
public class GetGoodsByStoreListActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * getCount returns this array's length. getItem only builds position 0, so each added title
     * also needs a matching case there.
     */
    private String[] tabTitles = {"上门送件"};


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
        setTitleText("衣物交付");
        // pagerAdapter is a field initializer, so it exists by now. The ViewPager asks it for
        // fragments lazily, after this point.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
    }

    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            Fragment mfragment = null;
            switch (position) {
                case 0:
                    // This uses the tabLayout found in initView, so the page depends on initView
                    // having run before the adapter is attached.
                    mfragment = TabFragmentFactory.newInstance(tabLayout);
                    break;
                default:
                    break;
            }
            return mfragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    };
}
