/*
 * Runs the member management screen: three tabbed member-list pages, a line of member counts, and
 * buttons that open the add-member, grouping, search and member-code flows. On start it always
 * requests the count summary, and it also pulls member changes made since a saved timestamp into
 * the local member database through GApp.memberDbHelper, but only once a stored flag says a full
 * pull has finished. The scan-code button chains two requests: the notification SMS balance is
 * checked first, and only a count of at least one leads on to fetching the code image URL and
 * opening MemberLiveCodeActivity. Every request here is tagged with the activity, except the code
 * fetch.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MemberStaticInfo;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MemberLiveCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.GroupingActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MemberListFragment;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.MyTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class MemberListActivity extends BaseActivity implements View.OnClickListener {

    private MyTabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Drives the page count, the tab labels and the offscreen limit, so it must keep the same
     * length and order as fragments (three), or getItem would index past the list.
     */
    private String[] titles = {"持卡", "散客", "其他"};
    /**
     * Filled in initData with three pages in the same order as titles.
     */
    private List<MemberListFragment> fragments;

    /**
     * Filled by getMemberStatisticsInfo once its response arrives.
     */
    private TextView tv_member_static;

    /**
     * getCount reads titles.length, not fragments.size(), so the two lists must grow or shrink
     * together.
     */
    private FragmentPagerAdapter mViewPgerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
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

    @Override
    public void initUI() {
        mTabLayout = (MyTabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.vp_page);
        TextView mAddMember = findViewById(R.id.tv_addmember);
        tv_member_static=findViewById(R.id.tv_member_static);
        mAddMember.setOnClickListener(this);
        // Fixed mode gives all three tabs equal width instead of scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        findViewById(R.id.ll_fz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberListActivity.this, GroupingActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.scanCodeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps, so one tap starts at most one balance-then-code request
                // chain.
                if (isFastClick()) return;
                //如果为0，提示没有通知，跳购买页面
                getMsgBalance();

            }
        });
    }

    @Override
    public void initData() {
        setToolBarTitle("会员管理");
        mViewPager.setAdapter(mViewPgerAdapter);
        // Tabs are built from the adapter's getPageTitle, so the labels come from titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // With the limit equal to the page count, all three pages stay alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(titles.length);
        fragments = new ArrayList<>();
        // The arguments 1, 2 and 3 are passed in the same order as titles.
        fragments.add(MemberListFragment.newInstance(1));
        fragments.add(MemberListFragment.newInstance(2));
        fragments.add(MemberListFragment.newInstance(3));
        findViewById(R.id.edit_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberListActivity.this, SearchMemberActivity.class);
                startActivity(intent);
            }
        });

        // Incremental sync is only attempted after the stored flag is set; without it, only the
        // counts are requested.
        boolean isFinish = (boolean) SPUtils.get(this, SPUtils.getPullAllMemberFinish(), false);
        if (isFinish) {
            getLastMemberList();
        }
        getMemberStatisticsInfo();

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_member_manager;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_addmember) {
            zhuGeTrack("会员管理-【新增会员】按钮点击量");
            Intent intent = new Intent(this, AddMemberActivity.class);
            startActivity(intent);
        }
    }

    private void getMemberStatisticsInfo() {

        // Tagging with the activity lets OkGo cancel the request by that tag.
        PostRequest<LzyResponse<MemberStaticInfo>> post = OkGo.<LzyResponse<MemberStaticInfo>>post(Urls.URL_getMemberStatisticsInfo).tag(this);
        post.execute(new JsonCallback<LzyResponse<MemberStaticInfo>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MemberStaticInfo>> response) {

                MemberStaticInfo data = response.body().getData();

                // Joins the three counts and then the total; for ck=5, sk=2, gk=1 and sum=8 the
                // text reads "数量依次为5、2、1个  共8".
                tv_member_static.setText("数量依次为"+data.getCk()+"、"+data.getSk()+"、"+data.getGk()+"个  共"+data.getSum());

            }

            @Override
            public void onError(Response<LzyResponse<MemberStaticInfo>> response) {
                // Failures go to the shared error handler with a fixed message instead of changing
                // the counts text.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(MemberListActivity.this, "获取会员统计信息失败", httpErrorException);

            }
        });

    }

    private void getLastMemberList() {
        // The saved timestamp is the sync cursor; when it is empty there is nothing to sync from,
        // so no request is sent.
        String lastTime = (String) SPUtils.get(this, SPUtils.getMemberLastTime(), "");
        if (StringUtils.isEmpty(lastTime)) {
            return;
        }
        PostRequest<LzyResponse<UserListMemberBean>> post = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.shop.example/xyjacc/soa/appApi/getLastMemberList").tag(this);
        HttpParams httpParams = new HttpParams();
        httpParams.put("lastTime", lastTime);
        post.params(httpParams);
        post.execute(new JsonCallback<LzyResponse<UserListMemberBean>>() {


            @Override
            public void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {

                final List<UserListMemberBean.ListDTO> list = response.body().getData().getList();


                if (list.size() > 0) {
                    // The last entry's lastTime becomes the new cursor, so the next call asks only
                    // for later changes. It is saved before the entries are applied, and a blank
                    // value keeps the old cursor.
                    UserListMemberBean.ListDTO synMemberBean = list.get(list.size() - 1);
                    if (!StringUtils.isEmpty(synMemberBean.getLastTime())) {
                        SPUtils.put(MemberListActivity.this, SPUtils.getMemberLastTime(), synMemberBean.getLastTime());
                    }

                    for (UserListMemberBean.ListDTO member : list
                    ) {
                        // Each entry has its own try, so one failing database write does not stop
                        // the rest of the batch.
                        try{
                            // synType 0 deletes the row by _id and 1 inserts or updates it; any
                            // other value is skipped.
                            if (member.getSynType() == 0) {
                                GApp.memberDbHelper.delete(member.get_id());
                            } else if (member.getSynType() == 1) {
                                GApp.memberDbHelper.insertOrUpdateMemberBeanListDTO(member);
                            }}catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }


            }

            // Failures are ignored, and because the cursor is unchanged the same range is asked
            // for again on the next sync.
            @Override
            public void onError(Response<LzyResponse<UserListMemberBean>> response) {

            }
        });

    }

    /**
     * Looks up one member by userId and originalMid and writes the returned MemberBean into the
     * local database; errors are ignored.
     */
    private void getUserInfo(String userId, String mid) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("originalMid", mid);
        PostRequest<LzyResponse<MemberBean>> post = OkGo.<LzyResponse<MemberBean>>post("https://api.shop.example/xyjacc/soa/appApi/findUserByParam").tag(this).params(httpParams);
        post.execute(new JsonCallback<LzyResponse<MemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                GApp.memberDbHelper.updateOrInsertMemberBean(response.body().getData());

            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {

            }
        });
    }

    //获取通知短信余额
    private void getMsgBalance() {
        PostRequest<LzyResponse<MessageBean>> post = OkGo.<LzyResponse<MessageBean>>post("https://api.shop.example/xyjacc/soa/appApi/getMerchantMsgInfo").tag(this);
        HttpParams httpParams = new HttpParams();
        // The merchant id is read from preferences; the same key also forms the path in
        // getCodeFetch.
        httpParams.put("merchantId", (String) SPUtils.get(this, "merchantId", ""));
        post.params(httpParams);

        post.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {

                int count = response.body().getData().getCount();
                // A count of 0 or below opens the SMS purchase screen; a count of 3, for example,
                // goes on to the code fetch.
                if (count < 1) {
                    Intent intent = new Intent(MemberListActivity.this, MsgBalanceActivity.class);
                    startActivity(intent);
                } else {
                    // 如果不为0，获取会员活码
                    getCodeFetch();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                // Only a toast is shown, and the code is not fetched.
                ToastUtils.showShort("查询通知短信余额失败，请重试！");
            }
        });
    }


    // 获取会员活码
    private void getCodeFetch() {
        // The merchant id is appended as the last path segment, and this request is a GET with no
        // body parameters.
        String url = "https://gw.shop.example/xyj-merchant/xyjacc/soa/merchant/loose/code/fetch/" + SPUtils.get(this, "merchantId", "");

        OkGo.<LzyResponse<String>>get(url)
                .execute(new DialogCallback<LzyResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // A missing response or body shows the error dialog with an empty detail
                        // line and does not open the code screen.
                        if (response == null || response.body() == null) {
                            DialogUtils.showMessageDialog(MemberListActivity.this, R.mipmap.img_error, "获取会员活码失败", "", "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();

                                }
                            });
                            return;
                        }
                        // The body's data string is taken as the image URL and passed on under the
                        // extra key "imgMemberLiveCodeUrl".
                        String imgMemberLiveCodeUrl = response.body().data;

                        Intent intent = new Intent(MemberListActivity.this, MemberLiveCodeActivity.class);
                        intent.putExtra("imgMemberLiveCodeUrl", imgMemberLiveCodeUrl);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // The dialog shows the detail text taken from the error response; both of
                        // its buttons just dismiss it.
                        DialogUtils.showMessageDialog(MemberListActivity.this, R.mipmap.img_error, "获取会员活码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();

                            }
                        });
                    }
                });
    }
}
