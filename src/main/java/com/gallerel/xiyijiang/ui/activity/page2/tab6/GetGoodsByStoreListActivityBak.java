/*
 * Sets up a six-tab clothes delivery pager: all, overdue, then four PickSelfClothesFragment pages,
 * each given a different type value, all sharing the tab layout and the phone from the intent. The
 * adapter takes its count and titles from titles and its pages from mFragments by position. Unlike
 * the four-tab screen, it starts no network requests and adds no menu item.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.GetClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.OverdueClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.PickSelfClothesFragment;

import java.util.ArrayList;
import java.util.List;

public class GetGoodsByStoreListActivityBak extends BaseActivity {
    /**
     * Six titles matched one-to-one with the six fragments added in initData; positions 2 to 5
     * correspond to type values 4, 3, 1 and 2.
     */
    private String[] titles = {"全部", "逾期", "阿里", "美团", "门店", "小程序"};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private MyFragmentPagerAdapter mViewPgerAdapter;
    private String phone;


    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        setToolBarTitle("衣物交付");
        phone = getIntent().getStringExtra("phone");
        mFragments.add(GetClothesFragment.newInstance(mTabLayout, phone));
        mFragments.add(OverdueClothesFragment.newInstance(mTabLayout, phone));
        // The same fragment class is reused for four tabs, and only the third argument differs
        // between them.
        mFragments.add(PickSelfClothesFragment.newInstance(mTabLayout, phone, 4));
        mFragments.add(PickSelfClothesFragment.newInstance(mTabLayout, phone, 3));
        mFragments.add(PickSelfClothesFragment.newInstance(mTabLayout, phone, 1));
        mFragments.add(PickSelfClothesFragment.newInstance(mTabLayout, phone, 2));
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 6 equals the tab count, so all six fragments are kept alive after creation.
        mViewPager.setOffscreenPageLimit(titles.length);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_compensate_list;
    }

    /**
     * The count comes from titles while getItem reads mFragments, so adding a title without a
     * fragment would make getItem fail for that position.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
