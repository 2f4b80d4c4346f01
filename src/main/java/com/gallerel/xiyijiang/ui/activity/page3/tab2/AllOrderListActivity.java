/*
 * Shows the order list as four swipeable tabs, each backed by a fragment in mFragments, plus a
 * menu action that opens the abnormal-order list. initUI finds the views, inflates a custom tab
 * view and registers with EventBus. initData then fills titles and mFragments in matching order
 * and wires the pager adapter and tab listener. It also fetches the abnormal-order count now and
 * once more ten minutes later, showing or hiding the img_point badge. EventBus events can switch
 * pages, and onDestroy unregisters, cancels the timer and clears the shared search text.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.StatusNumberBean;
import com.gallerel.xiyijiang.bean.event.StringKeyEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.CompensateRecordFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.OrderListFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*全部订单*/
public class AllOrderListActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    /**
     * titles and mFragments are paired by index: the adapter takes its page count from titles and
     * its pages from mFragments, so both must be filled in the same order and to the same length.
     */
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private View view;
    private ImageView img_point;
    private TextView tv_tab_name;
    /**
     * Static, so one value is shared by every instance of this activity; onDestroy resets it to an
     * empty string.
     */
    public static String searchContext;
    private Timer timer;
    @Override
    public void initUI() {
        // Paired with the unregister in onDestroy; without this call onEvent would never receive
        // StringKeyEvent posts.
        EventBus.getDefault().register(this);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tv_tab_name = (TextView) view.findViewById(R.id.tv_tab_name);
        tv_tab_name.setText("加急");
    }

    /**
     * Posts to the count endpoint tagged with this activity and, on success, shows img_point when
     * the returned count is above zero and hides it at zero; errors are ignored, so the badge
     * keeps its last state.
     */
    private void countExceptionOrder() {
        OkGo.<LzyResponse<StatusNumberBean.ListBean>>post(Urls.URL_newpay_countExceptionOrder)
                .tag(this)
                .execute(new JsonCallback<LzyResponse<StatusNumberBean.ListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<StatusNumberBean.ListBean>> response) {
                        int count = response.body().data.getCount();
                        // addMenu normally sets img_point to the menu badge; only if that has not
                        // happened yet is the badge looked up in the custom tab view, and the
                        // second null check covers that view having none.
                        if(img_point==null){
                            img_point = (ImageView)view.findViewById(R.id.img_point);
                        }
                        if(img_point!=null){
                            if(count>0){
                                img_point.setVisibility(View.VISIBLE);
                            }else{
                                img_point.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<StatusNumberBean.ListBean>> response) {
                    }
                });
    }

    @Override
    public void initData() {
        setToolBarTitle("全部订单");
        titles.add("未签收");
        titles.add("已签收");
        titles.add("历史订单");
        titles.add("赔返订单");
        // The first three tabs use OrderListFragment with arguments 1, 2 and 0 in that order; the
        // fourth is the compensation record list.
        mFragments.add(OrderListFragment.newInstance(1));
        mFragments.add(OrderListFragment.newInstance(2));
        mFragments.add(OrderListFragment.newInstance(0));

        mFragments.add(CompensateRecordFragment.newInstance());

        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        // Passing false stops the TabLayout from rebuilding its tabs when the adapter reports a
        // data change.
        mTabLayout.setupWithViewPager(mViewPager,false);
        // With a limit equal to the title count (4), every page stays created, so switching tabs
        // does not destroy fragments.
        mViewPager.setOffscreenPageLimit(titles.size());
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Index titles.size() - 1 is 3, the last tab; tv_tab_name turns white only when
                // that tab is selected and uses tab_normal for any other.
                TabLayout.Tab tabAt = mTabLayout.getTabAt(titles.size() - 1);
                if (tab.equals(tabAt)) {
                    tv_tab_name.setTextColor(getResources().getColor(R.color.white));
                }else{
                    tv_tab_name.setTextColor(getResources().getColor(R.color.tab_normal));
                }
                // Calls the selected fragment's onResume directly so it reruns its resume work
                // each time its tab is chosen.
                mFragments.get(tab.getPosition()).onResume();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        countExceptionOrder();
        //10分钟后再次获取异常订单数量
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                countExceptionOrder();
            }
        };
        // A single delay of 10*60*1000 = 600000 ms with no period, so the count is refreshed only
        // once more; the task runs on the Timer's own thread.
        timer.schedule(timerTask,10*60*1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_order_list;
    }
    @Override
    public void addMenu(Menu menu) {
        // This local view shadows the field; its img_point becomes the badge that
        // countExceptionOrder toggles, and a tap anywhere on the view opens
        // AbnormalOrderListActivity.
        View view = LayoutInflater.from(this).inflate(R.layout.error_menu, null);
        img_point = (ImageView) view.findViewById(R.id.img_point);
        menu.add("")
                .setActionView(view)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllOrderListActivity.this,AbnormalOrderListActivity.class);
                startActivity(intent);
            }
        });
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
        public int getCount() {
            return titles.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Subscribe
    public void onEvent(StringKeyEvent event) {
        // Key "1" shows page 1 and "2" shows page 2; any other key leaves the current page
        // unchanged.
        if (event.getKey().equals("1")) {
            mViewPager.setCurrentItem(1);
        } else if (event.getKey().equals("2")) {
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        searchContext = "";
        // timer is created in initData, so the null check covers destruction before initData ran;
        // cancel drops the pending ten-minute task.
        if(timer!=null){
            timer.cancel();
        }
    }

}
