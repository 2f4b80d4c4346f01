/*
 * Transaction-record screen for one card. It shows six tabs, each backed by an MCardNoteFragment
 * built from the same card and user ids plus its tab index. The calendar menu item opens
 * MCardNoteSearchActivity for a result. The returned tab index and date range are applied to the
 * matching fragment, which is then selected and refreshed. The tab titles must keep the same order
 * as the search screen's, because the returned index is used directly as the pager position.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card.cardnote;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.flyco.tablayout.SlidingTabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.ArrayList;

public class MCardNoteActivity extends BaseActivity {

    /**
     * Backs the adapter's getItem and getCount. Entries can be replaced in onActivityResult with
     * the fragment the pager actually holds.
     */
    private ArrayList<MCardNoteFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private NotePagerAdapter pagerAdapter;
    /**
     * The title order fixes the index i passed to each fragment and must match
     * MCardNoteSearchActivity's tab list.
     */
    private final String[] tabTitles = {"全部分类", "补款记录", "扣款记录", "充值记录", "订单支付", "订单赔返"};
    private String userId, cardId;

    @Override
    public void initView() {
        setTitleText("交易记录");
        tabLayout = ((SlidingTabLayout) findViewById(R.id.stabLayout));
        viewPager = ((ViewPager) findViewById(R.id.viewpage));
        pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("userId");
        cardId = getIntent().getStringExtra("cardId");

        for (int i = 0; i < tabTitles.length; i++) {
            fragments.add(MCardNoteFragment.newInstance(cardId, userId, i));
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The offscreen limit equals the tab count, so all six pages stay alive and keep their
        // loaded records when tabs are switched.
        viewPager.setOffscreenPageLimit(tabTitles.length);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard_note;
    }

    private class NotePagerAdapter extends FragmentPagerAdapter {


        public NotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void initMenu(Menu menu) {
        // The item has an empty title and shows only the calendar icon in the action bar.
        MenuItem menuItem = menu.add("").setIcon(R.mipmap.ic_calendar);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(MCardNoteActivity.this, MCardNoteSearchActivity.class);
                // Request code 24 is the case that onActivityResult handles.
                startActivityForResult(intent, 24);
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 24:
                if (resultCode == RESULT_OK) {
                    // The index defaults to 0, the "all categories" tab, if the extra is missing.
                    int index = data.getIntExtra("index", 0);
                    String start = data.getStringExtra("startTime");
                    String end = data.getStringExtra("endTime");


                    // The adapter returns the fragment the pager actually holds, including one
                    // restored after the activity was recreated.
                    pagerAdapter.startUpdate(viewPager);
                    MCardNoteFragment fragment = (MCardNoteFragment) pagerAdapter.instantiateItem(viewPager, index);
                    pagerAdapter.finishUpdate(viewPager);
                    // The list is updated so that later getItem calls return this same live
                    // fragment.
                    fragments.set(index, fragment);
                    // The range is set before refresh() so that the reload uses the new start and
                    // end dates.
                    fragment.setTimeRange(start, end);

                    tabLayout.setCurrentTab(index);
                    fragment.refresh();
                }
                break;
        }
    }
}
