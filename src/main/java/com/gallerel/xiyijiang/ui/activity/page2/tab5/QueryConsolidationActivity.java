/*
 * Hosts five QueryConsolidationFragment pages in a ViewPager under a sliding tab bar and pairs
 * each tab title with a fragment created for a status code. Selecting a tab tells the matching
 * fragment to refresh, and the first tab is refreshed once at startup. A menu item opens the
 * consolidation record list unless the stored isUniversal value is 1 or 2.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryConsolidationActivity extends BaseActivity{

    private SlidingTabLayout tabLayout1;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    /**
     * Tab titles, where index i labels mFragments.get(i). getCount uses this size, so both lists
     * must stay the same length and order.
     */
    private List<CharSequence> titles1 = new ArrayList<>();

    /**
     * Read from SPUtils in initData, with -1 when unset; it gates the record-list menu item.
     */
    private int universal;

    private List<QueryConsolidationFragment> mFragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_consolidation;
    }

    @Override
    public void initUI() {
        tabLayout1 = findViewById(R.id.tabLayout1);
        mViewPager = findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        setToolBarTitle("查询盘整");
        titles1.add("全部");
        titles1.add("待钉码");
        titles1.add("待挂牌");
        titles1.add("待上架");
        titles1.add("待签收");
        // Codes are passed in the same order as the titles above, so the second tab builds its
        // fragment with 3, the third with 4, and so on.
        mFragments.add(QueryConsolidationFragment.newInstance(0));
        mFragments.add(QueryConsolidationFragment.newInstance(3));
        mFragments.add(QueryConsolidationFragment.newInstance(4));
        mFragments.add(QueryConsolidationFragment.newInstance(10));
        mFragments.add(QueryConsolidationFragment.newInstance(11));
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        // A limit equal to the page count keeps every fragment alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        tabLayout1.setViewPager(mViewPager);
        universal = (Integer) SPUtils.get(this, "isUniversal", -1);
        // The select listener handles later tab changes, so the first tab, shown at start, is
        // refreshed here.
        mFragments.get(0).tabSelectRefresh();
        tabLayout1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Every case does the same thing: positions 0 to 4 refresh the fragment at that
                // index, and any other position is ignored.
                switch (position) {
                    case 0:
                        mFragments.get(position).tabSelectRefresh();
                        break;
                    case 1:
                        mFragments.get(position).tabSelectRefresh();
                        break;
                    case 2:
                        mFragments.get(position).tabSelectRefresh();
                        break;
                    case 3:
                        mFragments.get(position).tabSelectRefresh();
                        break;
                    case 4:
                        mFragments.get(position).tabSelectRefresh();
                        break;
                }
            }
            @Override
            public void onTabReselect(int position) {

            }
        });
    }
    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("盘整记录");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // With universal at -1 (unset) or any value other than 1 and 2, the record list
                // opens; for 1 or 2 the tap does nothing.
                if (universal != 1 && universal != 2){
                    Intent intent = new Intent(QueryConsolidationActivity.this, ConsolidationRecordListActivity.class);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed for other menu handling.
                return false;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back a restored instance; keep mFragments pointing at it.
            QueryConsolidationFragment fragment = (QueryConsolidationFragment) super.instantiateItem(container, position);
            // Replacing the list entry lets tabSelectRefresh calls from the tab listener reach the
            // fragment actually on screen.
            mFragments.set(position, fragment);
            return fragment;
        }
        @Override
        public int getCount() {
            return titles1.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles1.get(position);
        }
    }





}
