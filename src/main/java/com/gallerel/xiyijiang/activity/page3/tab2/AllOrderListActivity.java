/*
 * Shows orders in a tabbed pager with three fixed tabs, each an OrderListFragment created with its
 * tab index, and updateOtherTab adds or removes a fourth tab. titles and fragments are parallel
 * lists: OrderPagerAdapter takes its count and page titles from titles and its pages from
 * fragments, so every change must update both before notifyDataSetChanged. One inflated custom tab
 * view, labelled in initView, is attached to the fourth tab when it is added. Its text colour
 * follows whether the last tab is selected.
 */
package com.gallerel.xiyijiang.activity.page3.tab2;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.page3.tab2.fragment.OrderListFragment;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AllOrderListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private OrderPagerAdapter pagerAdapter;
    private View customTabView;
    private TextView tabNameView;
    private ImageView tabIconView;

    /**
     * Position 1 adds a tab and any other value removes one. Adding works only below four titles:
     * from three titles the new tab gets index 3 and OrderListFragment.newInstance(3).
     */
    public void updateOtherTab(CharSequence title, int position) {
        if (position == 1) {
            if (titles != null && titles.size() < 4) {
                titles.add(title);
                int index = titles.size() - 1;
                fragments.add(OrderListFragment.newInstance(index));
                pagerAdapter.notifyDataSetChanged();
                d.a("otherTitles添加  " + index);
                // The custom view is set after notifyDataSetChanged, once the tab at the new index
                // exists.
                tabLayout.getTabAt(index).setCustomView(customTabView);
            }
        } else {
            // Removal runs only when four tabs exist. The title is removed by value but the
            // fragment always at index 3, so both lists drop back to three entries. The pager then
            // returns to the first page and refreshes its fragment.
            if (titles != null && titles.size() == 4) {
                int i = titles.indexOf(title);
                titles.remove(i);
                fragments.remove(3);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
                OrderListFragment  fragment = (OrderListFragment) fragments.get(0);
                fragment.onRefresh();
            }
        }
    }

    @Override
    public void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_page);
        // Inflated once with no parent; the same view is reused each time a fourth tab is added.
        customTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabNameView = (TextView) customTabView.findViewById(R.id.tv_tab_name);
        tabNameView.setText("加急");
        tabIconView = (ImageView) customTabView.findViewById(R.id.iv_tab_icon);
    }

    @Override
    public void initData() {
        setTitleText("全部订单");
        titles.add("全部");
        titles.add("未签收");
        titles.add("已签收");

        fragments.add(OrderListFragment.newInstance(0));
        fragments.add(OrderListFragment.newInstance(1));
        fragments.add(OrderListFragment.newInstance(2));

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Evaluated while there are three titles, so all three initial pages are kept alive.
        viewPager.setOffscreenPageLimit(titles.size());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The last tab is looked up at selection time: the custom label turns white when
                // the last tab is selected and returns to the normal colour otherwise.
                if (tab.equals(tabLayout.getTabAt(titles.size() - 1))) {
                    d.a(" ======= ");
                    tabNameView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tabNameView.setTextColor(getResources().getColor(R.color.tab_normal));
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

    /**
     * Both lookups index the parallel lists by position, so fragments needs an entry for every
     * title.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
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
