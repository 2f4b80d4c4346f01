/*
 * Shows the online appointment orders as six tabs, each a NewworkAppointFragment created with its
 * own integer argument, held in a ViewPager that is bound to a TabLayout. initData first sends an
 * asynchronous request for the merchant's third-party platform settings and saves three flags to
 * SPUtils. It then fills the parallel titles and mFragments lists, which MyFragmentPagerAdapter
 * serves by position. A toolbar menu item opens ZhiJiangNetOrderActivity.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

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
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MerchantThirdBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 功  能：网约订单主页面
 *
 */
public class NewworkAppointListActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mViewPgerAdapter;
    /**
     * titles and mFragments are parallel: index i of one matches index i of the other, and the
     * adapter's count is taken from titles, so both must grow together.
     */
    private List<CharSequence> titles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private TextView tv_tab_name;
    private View view;
    private ImageView img_point;
    private int universal;

    @Override
    public int getLayoutId() {
        return R.layout.activity_newwork_appoint_list;
    }

    @Override
    public void initUI() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
        //加急提示
        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tv_tab_name = (TextView) view.findViewById(R.id.tv_tab_name);
        tv_tab_name.setText("加急");
    }

    @Override
    public void initData() {
        setToolBarTitle("网约订单");

        //获取美团、阿里、抖音的开通情况
        getMerchantThirdInfo();

        titles.add("全部");
        titles.add("自建");
        titles.add("高德");
        titles.add("美团");
        titles.add("微信");
        titles.add("抖音");

        // The order of these arguments must match the order of titles, for example position 1
        // pairs the second title with argument 8.
        mFragments.add(NewworkAppointFragment.newInstance(-1));
        mFragments.add(NewworkAppointFragment.newInstance(8));
        mFragments.add(NewworkAppointFragment.newInstance(4));
        mFragments.add(NewworkAppointFragment.newInstance(3));
        mFragments.add(NewworkAppointFragment.newInstance(2));
        mFragments.add(NewworkAppointFragment.newInstance(7));

        mViewPgerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPgerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so tab labels come
        // from titles.
        mTabLayout.setupWithViewPager(mViewPager);

        // A limit of 6 keeps every other page in memory, so switching tabs never recreates a
        // fragment or reloads its list.
        mViewPager.setOffscreenPageLimit(titles.size());//viewpage缓存界面数设置

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Looks up the last tab (index 5 with six titles) and colours the label white only
                // when that tab is the one selected.
                TabLayout.Tab tabInc = mTabLayout.getTabAt(titles.size() - 1);
                if (tab.equals(tabInc)) {//最后一个标签
                    OkLogger.i("onTabSelected ======= ");
                    tv_tab_name.setTextColor(getResources().getColor(R.color.white));
                } else {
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

        // Stored int flag, read with -1 as the default when nothing has been saved yet.
        universal = (int) SPUtils.get(this, "isUniversal", -1);
    }

    /**
     * 功  能：
     * (获取美团、阿里、抖音平台的开通情况)
     */
    private void getMerchantThirdInfo() {

        Map<String, Object> params = new HashMap<>();
        // merchantId is read from SPUtils, defaulting to an empty string, and sent as the JSON
        // request body.
        params.put("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""));

        JSONObject jsonObject = new JSONObject(params);
        OkGo.<LzyResponse<MerchantThirdBean>>post("https://gw.washshop.example/xyj-merchant/xyjacc/soa/merchant/third/detail")
                .tag(this)
                .upJson(jsonObject)
                .execute(new DialogCallback<LzyResponse<MerchantThirdBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<MerchantThirdBean>> response) {
                        // Each platform config is stored as true when present and false when null;
                        // if data itself is null, the previously saved flags are left as they
                        // were.
                        MerchantThirdBean merchantThirdBean = response.body().data;
                        if (merchantThirdBean != null) {
                            //阿里、美团、抖音的开通情况保存在本地
                            if (merchantThirdBean.getAli_config() != null) {
                                SPUtils.put(NewworkAppointListActivity.this, "aliOpenConfig", true);//已开通阿里
                            } else {
                                SPUtils.put(NewworkAppointListActivity.this, "aliOpenConfig", false);//未开通阿里
                            }
                            if (merchantThirdBean.getMt_config() != null) {
                                SPUtils.put(NewworkAppointListActivity.this, "mtOpenConfig", true);//已开通美团
                            } else {
                                SPUtils.put(NewworkAppointListActivity.this, "mtOpenConfig", false);//未开通美团
                            }
                            if (merchantThirdBean.getDy_config() != null) {
                                SPUtils.put(NewworkAppointListActivity.this, "dyOpenConfig", true);
                            } else {
                                SPUtils.put(NewworkAppointListActivity.this, "dyOpenConfig", false);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<MerchantThirdBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // A failure is only logged, with no dialog, so the screen still opens and
                        // the earlier flags stay in place.
                        OkLogger.i("获取商户美团、阿里、抖音开通情况失败：" + httpErrorException.getInfo());
                    }
                });
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("").setTitle("自建");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(NewworkAppointListActivity.this, ZhiJiangNetOrderActivity.class);
                startActivity(intent);
                // Returning false lets the menu's normal item handling continue after the new
                // screen is started.
                return false;
            }
        });
    }

    /**
     * Returns the prebuilt fragments from mFragments rather than creating new ones, so each page
     * keeps its own instance.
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
            return titles.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
