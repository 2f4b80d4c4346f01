/*
 * Shows a two-page tabbed screen for phone confirmation, with a ViewPager fed by a
 * FragmentPagerAdapter and a TabLayout that mirrors its pages. initData depends on the views that
 * initUI looks up. Each page fragment gets the shared TabLayout so it can rewrite its own tab
 * label with a count.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab3.fragement.CallGetClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab3.fragement.CallSendClothesFragment;

public class CallTclActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * The length of this array sets the page count and supplies the tab titles, so it must match
     * the cases handled in getItem.
     */
    String titles[] = new String[]{"上门收件待确认","上门送件待确认"};

    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        setToolBarTitle("电话确认");
        mViewPager.setAdapter(mViewPgerAdapter);

        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a switch to the second page is tracked.
                if (position == 1) {
                    zhuGeTrack("电话确认-上门送件待确认点击量");
                }
            }
        });

        // A limit of 2 keeps both pages alive, so each fragment stays loaded and can keep updating
        // its tab label.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_compensate_list;
    }

    /**
     * Positions 0 and 1 each map to a fragment built with the shared TabLayout, and getCount stops
     * paging at titles.length.
     */
    private FragmentPagerAdapter mViewPgerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CallGetClothesFragment.newInstance(mTabLayout);
                case 1:
                    return CallSendClothesFragment.newInstance(mTabLayout);
            }
            return null;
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

}
