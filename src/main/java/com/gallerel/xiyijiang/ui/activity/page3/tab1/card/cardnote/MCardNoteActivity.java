/*
 * Shows a card's transaction records as a tabbed pager with one MCardNoteFragment per category
 * tab, and lets the user pick a date range for one tab. initData builds the tab list from the
 * intent's card type and relies on the views and adapter that initUI sets up. The calendar menu
 * item opens MCardNoteSearchActivity, and its result applies the returned range to the fragment at
 * the returned tab index, then refreshes it.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.ArrayList;

/**
 * 次卡交易记录
 */
public class MCardNoteActivity extends BaseActivity {

    private ViewPager viewpage;
    private SlidingTabLayout stabLayout;
    private MyPagerAdapter mAdapter;
    /**
     * Holds one fragment per title, in tab order; the adapter's page count is this list's size.
     */
    private ArrayList<MCardNoteFragment> mFragments = new ArrayList<>();
    private int cardType;
    private String userId;
    private String cardId;
    private String[] mTitles;
    //年卡都有，次卡没有赠送
    private final String[] mTitlesAll = {"全部分类", "补款记录", "扣款记录", "充值记录", "订单支付", "订单赔返", "订单退款"};
    //年卡都有，次卡没有赠送
    private final String[] mTitlesYearAll = {"全部分类", "补款记录", "扣款记录", "充值记录", "订单支付", "订单赔返", "赠送记录", "订单退款"};

    @Override
    public void initUI() {
        setToolBarTitle("交易记录");
        stabLayout = findViewById(R.id.stabLayout);
        viewpage = findViewById(R.id.viewpage);
        // The adapter is created before any fragments exist, so initData must fill mFragments
        // before it is attached to the pager.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void initData() {
        cardType = getIntent().getIntExtra("cardType", 0);
        userId = getIntent().getStringExtra("userId");
        cardId = getIntent().getStringExtra("cardId");
        // 卡类型 6 使用含赠送记录的标签
        if (cardType == 6) {
            // Card type 6 gets eight tabs, with a gift-record tab before refunds; any other value,
            // including the default 0, gets seven.
            mTitles = mTitlesYearAll;
        } else {
            mTitles = mTitlesAll;
        }
        for (int i = 0; i < mTitles.length; i++) {
            // Each fragment gets its tab index i, so index 6 means gift records for type 6 but
            // refunds for other types.
            mFragments.add(MCardNoteFragment.getInstance(cardType, cardId, userId, i));
        }
        viewpage.setAdapter(mAdapter);
        stabLayout.setViewPager(viewpage);
        // With a limit equal to the tab count, for example 8, every page stays alive while the
        // user switches tabs.
        viewpage.setOffscreenPageLimit(mTitles.length);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard_note;
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_calendar);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(MCardNoteActivity.this, MCardNoteSearchActivity.class);
                intent.putExtra("cardType", cardType);
                // Request code 24 must match the check in onActivityResult.
                startActivityForResult(intent, 24);
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 24 && resultCode == RESULT_OK) {
            // The index defaults to 0, the all-categories tab, when the result carries none.
            int index = data.getIntExtra("index", 0);
            String startTime = data.getStringExtra("startTime");
            String endTime = data.getStringExtra("endTime");
            // The adapter returns the fragment the pager actually holds, including one restored
            // after the activity was recreated.
            mAdapter.startUpdate(viewpage);
            MCardNoteFragment mCardNoteFragment = (MCardNoteFragment) mAdapter.instantiateItem(viewpage, index);
            mAdapter.finishUpdate(viewpage);
            // Keeps mFragments pointing at the fragment the pager holds, so getItem and later
            // results use the same instance.
            mFragments.set(index, mCardNoteFragment);
            // The range is set before refresh so that the reload uses the new dates.
            mCardNoteFragment.setStartEndTime(startTime, endTime);
            stabLayout.setCurrentTab(index);
            mCardNoteFragment.refresh();
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and fragments come from the same array length, so every position has a title.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
