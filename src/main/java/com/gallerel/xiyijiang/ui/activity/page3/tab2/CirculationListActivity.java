/*
 * Shows collection-point orders as tabs, each a CirculationListFragment filtered by a status
 * string, and offers a button that launches a WeChat mini program page. initUI finds the views and
 * inflates a custom tab view. initData fills titles and mFragments, shows or hides the ll_no_wuliu
 * panel from a saved flag, wires the button, and sets up the pager and tab listener. openMini
 * builds and sends the launch request.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.CirculationListFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.CompensateRecordFragment;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/*代收网点*/
public class CirculationListActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    /**
     * The adapter's page count comes from titles and its page content from mFragments, matched by
     * index.
     */
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private View view;
    private ImageView img_point;
    private TextView tv_tab_name;
    private LinearLayout ll_no_wuliu;
    private TextView bt_go;

    @Override
    public int getLayoutId() {
        return R.layout.activity_circulation_list;
    }

    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
        ll_no_wuliu = (LinearLayout) findViewById(R.id.ll_no_wuliu);
        bt_go = (TextView)findViewById(R.id.bt_go);
        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tv_tab_name = (TextView) view.findViewById(R.id.tv_tab_name);
        tv_tab_name.setText("加急");
    }

    @Override
    public void initData() {
        setToolBarTitle("代收网点");
        titles.add("待收件");
        titles.add("已洗好");
        titles.add("待送件");
        // Status arguments per tab: "1" for the first, "6" for the second, and "5,7" for the
        // third, which passes two statuses in one comma-separated string.
        mFragments.add(CirculationListFragment.newInstance("1"));
        mFragments.add(CirculationListFragment.newInstance("6"));
        mFragments.add(CirculationListFragment.newInstance("5,7"));

        // Reads a stored boolean that defaults to false; when it is true the ll_no_wuliu panel is
        // hidden, otherwise it is shown.
        boolean jingAppId = (boolean)SPUtils.get(this, "jingAppId", false);
        if(jingAppId){
            ll_no_wuliu.setVisibility(View.GONE);
        }else{
            ll_no_wuliu.setVisibility(View.VISIBLE);
        }
        bt_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query carries type=app plus the stored merchantId and pMid, each falling
                // back to an empty string when not stored.
                openMini("pagesCollectShoes/collectShoes/collectShoes" +
                        "?type=app&mId=" +SPUtils.get(GApp.getgApp(),"merchantId","")+
                        "&pMid="+SPUtils.get(GApp.getgApp(),"pMid",""));
            }
        });
        mFragments.add(CompensateRecordFragment.newInstance());
        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        // The single-argument form keeps auto refresh on, so tabs are rebuilt whenever the adapter
        // reports a data change.
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps as many off-screen pages alive as there are titles, three here, so fragments are
        // not destroyed when swiping.
        mViewPager.setOffscreenPageLimit(titles.size());
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The last tab sits at index titles.size() - 1, which is 2 here; only its
                // selection turns tv_tab_name white, and any other tab uses tab_normal.
                TabLayout.Tab tabAt = mTabLayout.getTabAt(titles.size() - 1);
                if (tab.equals(tabAt)) {
                    OkLogger.i(" ======= ");
                    tv_tab_name.setTextColor(getResources().getColor(R.color.white));
                }else{
                    tv_tab_name.setTextColor(getResources().getColor(R.color.tab_normal));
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

    /**
     * Creates an API object for this activity on each call, then builds a launch request naming
     * the mini program by userName and the page by path, query string included, and sends it.
     */
    private void openMini(String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(CirculationListActivity.this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;         //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
