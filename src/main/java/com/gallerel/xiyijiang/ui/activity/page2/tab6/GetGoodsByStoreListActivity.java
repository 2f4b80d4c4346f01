/*
 * Shows a four-tab clothes delivery screen, where each tab is a fragment built with the shared tab
 * layout and the customer phone taken from the launching intent. After the pager is set up,
 * initData starts two independent asynchronous requests. One fetches an urgent-mode flag that
 * decides what the toolbar item does. The other asks for one overdue order (status 10), and if the
 * reply carries a message it prompts at most once per 24 hours, offering to jump to the overdue
 * tab. Until the flag reply arrives, urgentMode stays 0, so an early tap takes the "off" branch.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.GetClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.OverdueClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.PickSelfClothesFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.SendClothesFragment;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.dialog.CustomInfoDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class GetGoodsByStoreListActivity extends BaseActivity {
    /**
     * Tab titles in display order (all, self-pickup, delivery, overdue); the adapter takes its
     * count from this array and indexes mFragments by the same position, so both must keep the
     * same length and order.
     */
    private String[] titles = {"全部", "自取", "送件", "逾期"};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private MyFragmentPagerAdapter mViewPgerAdapter;
    private String phone;
    /**
     * Created lazily on the first tap in the "off" mode and reused on later taps.
     */
    private CustomInfoDialog customInfoDialog;
    //是否紧急模式
    private int urgentMode = 0;


    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
    }

    @Override
    public void initData() {
        setToolBarTitle("衣物交付");
        // The same phone extra is handed to every fragment below; it is null if the starter did
        // not supply it.
        phone = getIntent().getStringExtra("phone");
        // The add order fixes the tab positions: 0 all, 1 self-pickup (type 2), 2 delivery (type
        // 1), 3 overdue; the overdue prompt's setCurrentItem(3) relies on overdue staying fourth.
        mFragments.add(GetClothesFragment.newInstance(mTabLayout, phone));
        mFragments.add(PickSelfClothesFragment.newInstance(mTabLayout, phone, 2));
        mFragments.add(SendClothesFragment.newInstance(mTabLayout, phone, 1));
        mFragments.add(OverdueClothesFragment.newInstance(mTabLayout, phone));
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // With the limit equal to the tab count (4), every fragment stays alive once created
        // instead of being torn down when swiping.
        mViewPager.setOffscreenPageLimit(titles.length);
        // Both calls return immediately and their callbacks run later, in no fixed order relative
        // to each other.
        getUrgentMode();
        getOverTimeOrderList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_compensate_list;
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("").setTitle("简易交付");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A value of 0 shows an info dialog saying the feature is closed; any other value
                // opens the emergency order list with showBackFlag set.
                if (urgentMode == 0) {
                    if (customInfoDialog == null) {
                        customInfoDialog = new CustomInfoDialog(GetGoodsByStoreListActivity.this, R.style.myDialogTheme);
                    }
                    customInfoDialog.show();
                    // The dialog is shown first, then given a null click handler plus a title and
                    // body text.
                    customInfoDialog.setOkOnClickListener(null, "该功能目前关闭中！", "当我们部署于阿里云的服务，遇不可抗力导致不能工作时，实时备份于微信云的服务器，将在一分钟内自动启用，为您提供简易的衣物交付服务。");
                } else {
                    Intent intent = new Intent(GetGoodsByStoreListActivity.this, EmegencyOrderListActivity.class);
                    intent.putExtra("showBackFlag", true);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so default menu handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * 获取是否紧急模式
     */
    private void getUrgentMode() {
        // The merchant id is read from SharedPreferences through SPUtils, with an empty string
        // when none is stored.
        OkGo.<LzyResponse<Integer>>get("https://sapi.laundry.example/xyj-sapi/xyjacc/soa/api/open/getUrgentMode")
                .params("id", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new JsonCallback<LzyResponse<Integer>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Integer>> response) {
                        // A missing response or body falls back to 0, the "off" branch; onError
                        // leaves urgentMode at whatever value it already had.
                        if (response == null || response.body() == null) {
                            urgentMode = 0;
                        } else {
                            urgentMode = response.body().data;
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<Integer>> response) {
                    }
                });
    }

    /**
     * Reads the activity's own titles and mFragments by position, so it holds no page state of its
     * own.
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

    /**
     * Shared callback for the overdue query; only the message field is used, and a non-empty one
     * means there are overdue orders to handle.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            final OrderListBean orderListBean = response.body().getData();
            if (!TextUtils.isEmpty(orderListBean.getMsg())) {
                // Time in milliseconds of the last prompt; the default 0 means no prompt has been
                // shown yet.
                long overdueHintTime = (long) SPUtils.get(GetGoodsByStoreListActivity.this, "OverdueHintTime", 0l);
                if (overdueHintTime > 0) {
                    long nowTime = System.currentTimeMillis();
                    // 86400000 ms is 24 hours: prompted at T and reopened at T+3h gives 10,800,000
                    // < 86,400,000, so it returns silently; reopened at T+25h, it stores the new
                    // time and shows the dialog.
                    if (nowTime - overdueHintTime < 86400000) {//一天内不需要弹出
                        return;
                    } else {
                        SPUtils.put(GetGoodsByStoreListActivity.this, "OverdueHintTime", nowTime);
                    }
                } else {//首次
                    // First prompt ever: record the time now so the 24-hour window starts here.
                    SPUtils.put(GetGoodsByStoreListActivity.this, "OverdueHintTime", System.currentTimeMillis());
                }
                DialogUtils.showMessageDialog(GetGoodsByStoreListActivity.this, R.mipmap.img_error, orderListBean.getMsg(), "", "取消", "处理", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Index 3 is the overdue tab set up in initData.
                        mViewPager.setCurrentItem(3);
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    //当存在未处理的逾期订单时，进入这个界面时进行提示，自动查询未处理的逾期订单
    public void getOverTimeOrderList() {
        // Page 1 with size 1 and status 10 only checks whether any overdue order exists; the
        // server's message drives the prompt, not the returned rows.
        HttpParams params = new HttpParams();
        params.put("pageIndex", 1);
        params.put("pageSize", 1);
        params.put("status", 10);
        // Tagged with this activity so the request can be looked up or cancelled by that tag.
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOverTimeOrderList")
                .tag(this)
                .params(params)
                .execute(jsonCallback);
    }
}
