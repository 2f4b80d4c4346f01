/*
 * Lists members in three tabs (持卡, 散客, 其他), each a MemberListFragment created with type 1, 2 or 3
 * and paged by a ViewPager tied to the tab layout. initData sets up the pager and fragments, then
 * fetches counts from the server for the summary line. The add button opens AddMemberActivity, and
 * the search menu item opens SearchMemberActivity.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.a.a.h.e;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.page3.tab1.user.fragment.MemberListFragment;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberStaticInfo;
import com.gallerel.xiyijiang.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MemberListActivity extends BaseActivity implements View.OnClickListener {

    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView staticInfoText;
    /**
     * The order matches the fragment types 1, 2 and 3 added in initData; the length sets the page
     * count and the offscreen limit.
     */
    private String[] tabTitles = {"持卡", "散客", "其他",};
    private List<MemberListFragment> fragments;

    @Override
    public void initView() {

        tabLayout = (MyTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_page);
        TextView addMemberView = (TextView) findViewById(R.id.tv_addmember);
        staticInfoText = (TextView) findViewById(R.id.tv_member_static);
        addMemberView.setOnClickListener(this);

        tabLayout.setTabMode(0);

    }

    @Override
    public void initData() {

        initTitle("会员管理");
        // The adapter's getItem reads fragments, which is filled a few lines below; the list must
        // hold one fragment per tab title.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs and a limit of 3, each page is kept once created, so switching tabs does
        // not rebuild its list.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        fragments = new ArrayList<>();
        // The argument is the member type for that tab, in the same order as tabTitles.
        fragments.add(MemberListFragment.newInstance(1));
        fragments.add(MemberListFragment.newInstance(2));
        fragments.add(MemberListFragment.newInstance(3));
        getMemberStatistics();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_manager;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_addmember:
                // The label records which button was tapped before the add screen opens.
                recordClickEvent("会员管理-【新增会员】按钮点击量");
                startActivity(new Intent(this, AddMemberActivity.class));
                break;
        }
    }
    @Override
    public void initMenu(Menu menu) {

        MenuItem searchItem = menu.add("").setIcon(R.mipmap.ic_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent = new Intent(MemberListActivity.this,SearchMemberActivity.class);
                startActivity(intent);

                return false;
            }
        });
    }
    /**
     * One request, tagged with this activity, fills the summary line. For example, sum 10, ck 4,
     * sk 5 and gk 1 give "会员共计10，持卡4个，散客5个，其他1个", in tab order.
     */
    private void getMemberStatistics() {

        String statiUrl = ApiUrls.MEMBER_STATIC_URL;
        com.a.a.a_2.<LzyResponse<MemberStaticInfo>>b(statiUrl).tag(this)//
                .execute(new ResponseCallback<LzyResponse<MemberStaticInfo>>(this) {
                    @Override
                    public void a(e<LzyResponse<MemberStaticInfo>> response) {
                        MemberStaticInfo memberStaticInfo = response.c().getData();
                        staticInfoText.setText("会员共计" + memberStaticInfo.getSum() + "，持卡" + memberStaticInfo.getCk() + "个，散客" + memberStaticInfo.getSk() + "个，其他" + memberStaticInfo.getGk() + "个");
                    }

                    @Override
                    public void b(e<LzyResponse<MemberStaticInfo>> response) {

                        // This handler shows the response's message in a dialog with one close
                        // button. The close handler passes null, so unlike the detail screen this
                        // one stays open, and the summary keeps its layout text.
                        com.dialog.lemondialog.a_2.c("获取会员统计信息失败", response.d().getMessage())//
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g lemonDialog, d buttonDialog, b_2 lButton) {
                                                lemonDialog.a(null);
                                            }
                                        })
                                }).a(MemberListActivity.this);
                    }
                });

    }

    /**
     * ViewPager适配器
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    };
}
