/*
 * Shows two order lists, abnormal orders and cancelled orders, as swipeable tabs. initUI finds the
 * tab bar and pager and inflates a custom tab view. initData fills the titles and fragments lists,
 * gives them to the inner pager adapter, and links the tabs to the pager. A tab listener then
 * recolours the custom tab's text depending on whether the last tab is selected.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.AbnormalCancelOrderFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.AbnormalOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class AbnormalOrderListActivity extends BaseActivity {
    // --------------titles---------------
    private TabLayout mTabLayout;
    // -----------ViewPager--------------
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    /**
     * Index-aligned with mFragments. getCount uses this list's size, so both lists must have the
     * same length.
     */
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private View view;
    private TextView tv_tab_name;
    private String userId;

    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
        // Inflated without a parent; only its text colour is changed by the tab listener.
        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tv_tab_name = (TextView) view.findViewById(R.id.tv_tab_name);
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("userId");
        setToolBarTitle("异常订单");

        titles.add("异常订单");
        titles.add("取消订单");

        mFragments.add(AbnormalOrderFragment.newInstance());
        mFragments.add(AbnormalCancelOrderFragment.newInstance());

        //给ViewPager设置适配器
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);

        //将TabLayout和ViewPager关联起来。
        mTabLayout.setupWithViewPager(mViewPager);

        //缓存全部页面
        mViewPager.setOffscreenPageLimit(titles.size());

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Compares the selected tab with the last one (index 1, the cancelled-orders tab).
                // Selecting it turns the text white; any other tab gets the normal colour.
                TabLayout.Tab tabAt = mTabLayout.getTabAt(titles.size() - 1);
                if (tab.equals(tabAt)) {
                    tv_tab_name.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_tab_name.setTextColor(getResources().getColor(R.color.tab_normal));//设置未选中的字体颜色
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_order_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initData instead of creating new fragments.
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
    }
}
