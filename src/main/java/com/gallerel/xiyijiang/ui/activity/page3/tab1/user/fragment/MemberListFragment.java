/*
 * Shows a merchant's members of one type, either all at once from a local database or page by page
 * from the server. The local mode is used when a stored flag says every member was already pulled;
 * otherwise the server is asked for 20 members per page. initView reads that flag and the merchant
 * id, wires swipe-refresh and load-more only in paged mode, and builds the row adapter.
 * onFragmentFirstVisible reads the type and calls onRefresh, which either loads from the database
 * or resets to page 1 and calls onLoadMoreList; both paths end in updateUi. An event of type 7
 * marks the list stale, and the next onResume reloads it.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberListFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Next page to request. It starts at 1, onRefresh resets it, and updateUi advances it after
     * each page in paged mode.
     */
    private int pageIndex = 1;
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private List<UserListMemberBean.ListDTO> memberBeanList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by onEvent and cleared by onResume, so a reload waits until the fragment resumes.
     */
    private boolean isEventBusList;
    private String merchantId;
    /**
     * Member type taken from the arguments; sent as "type" in paged mode and passed to the
     * database query in local mode.
     */
    private int status;
    private boolean hasPullAllMemberFlag = false;//是否已经拉去全部会员

    @Override
    public int onCreateResource() {
        return R.layout.common_empty_nodp_listview;
    }

    @Override
    public void initView(View view) {
        // Read first because the branch below and every later refresh depend on which mode is
        // active.
        hasPullAllMemberFlag = (boolean) SPUtils.get(getContext(), SPUtils.getPullAllMemberFinish(), false);
        //获取eventBus事件
        EventBus.getDefault().register(this);
        merchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) view.findViewById(R.id.lv_order);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        // In local mode pull-to-refresh is disabled and no load-more listener is set, so only
        // onRefresh fills the list.
        if (hasPullAllMemberFlag) {
            refreshLayout.setEnabled(false);
        } else {
            // Kept equal to the pageSize sent in onLoadMoreList.
            mListView.getListView().setPageSize(20);
            refreshLayout.setOnRefreshListener(this); // 下拉刷新事件回调
            mListView.setOnMoreListViewListener(this, refreshLayout);
        }
        memberBeanList = new ArrayList<>();
        commonAdapter = new CommonAdapter<UserListMemberBean.ListDTO>(getActivity(), memberBeanList, R.layout.item_member_manager) {
            @Override
            public void convert(ViewHolder helper, UserListMemberBean.ListDTO item) {
                String name = item.getName();
                // Turns a null name into an empty one so the trim calls below cannot throw.
                if (name == null) {
                    name = "";
                }
                String avatarUrl = "";
                UserListMemberBean.ListDTO.WxInfoBean wxInfo = item.getWxInfo();

                //设置微信头像
                ImageView head = helper.getView(R.id.iv_head);
                // A remote circular avatar is loaded only when wxInfo has a non-empty URL; every
                // other case shows the default image.
                if (wxInfo != null) {
                    avatarUrl = wxInfo.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        //微信头像
                        Picasso.with(getActivity()).load(avatarUrl)
                                .resize(100, 100)
                                .placeholder(R.mipmap.morentouxiang)
                                .error(R.mipmap.morentouxiang)
                                .transform(new CircleTransform())
                                .tag(avatarUrl).into(head);
                    } else {
                        Picasso.with(getActivity()).load(R.mipmap.morentouxiang).into(head);
                    }
                } else {
                    Picasso.with(getActivity()).load(R.mipmap.morentouxiang).into(head);
                }

                // A name that is blank after trimming shows the image view and a placeholder name.
                if (TextUtils.isEmpty(name.trim())) {
                    helper.setVisibility(R.id.tv_head, View.GONE);
                    helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    helper.setText(R.id.tv_member_name, "暂无姓名");
                } else if (!TextUtils.isEmpty(name)) {
                    // With no avatar URL, a text avatar shows the first character of the trimmed
                    // name; for example "  Anna" shows "A".
                    if (TextUtils.isEmpty(avatarUrl)) {
                        char first = name.trim().charAt(0);//截取姓名的第一个字符
                        helper.setVisibility(R.id.tv_head, View.VISIBLE);
                        helper.setText(R.id.tv_head, first + "");
                        helper.setVisibility(R.id.iv_head, View.GONE);
                    } else {
                        helper.setVisibility(R.id.tv_head, View.GONE);
                        helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    }
                    helper.setText(R.id.tv_member_name, name.trim());
                }
                //存在手机号显示手机号码，没有手机号码显示会员编号
                String phoneNum = "暂无手机号码";
                String phone = item.getPhone();
                String memberNum = item.getMemberNum();
                // The phone number is preferred, then "No." plus the member number (memberNum
                // "0012" gives "No.0012"), then a placeholder.
                if (!TextUtils.isEmpty(phone)) {
                    phoneNum = phone;
                } else if (!TextUtils.isEmpty(memberNum)) {
                    phoneNum = "No." + memberNum;
                }
                helper.setText(R.id.tv_member_phone, phoneNum);

                if (!TextUtils.isEmpty(item.getOpenid())) {
                    helper.setVisibility(R.id.img_xxt, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_xxt, View.GONE);
                }

                // The WeChat badge shows when wxInfo is present or the bind flag equals 1.
                if (wxInfo != null || item.getIsBindWx() == 1) {
                    helper.setVisibility(R.id.img_wx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_wx, View.GONE);
                }

                // Values 0, 1 and 2 each show exactly one of the three badges and hide the other
                // two.
                int defaultGroupType = item.getDefaultGroupType();
                if (defaultGroupType == 0) {
                    //0.非会员，1银卡会员,2金卡会员
                    helper.setVisibility(R.id.img_fhy, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_yjz, View.GONE);
                } else if (defaultGroupType == 1) {
                    helper.setVisibility(R.id.img_yjz, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_fhy, View.GONE);
                } else if (defaultGroupType == 2) {
                    helper.setVisibility(R.id.img_gjz, View.VISIBLE);
                    helper.setVisibility(R.id.img_fhy, View.GONE);
                    helper.setVisibility(R.id.img_yjz, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions past the loaded data, such as extra rows the list view adds,
                // are ignored.
                if (position > memberBeanList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MemberDetailActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("userId", memberBeanList.get(position).getUserId());
                intent.putExtra("merchantId", memberBeanList.get(position).getMerchantId());
                intent.putExtra("position", position);
                // The original shop name is passed only when the member belongs to a merchant
                // other than the one stored for this session.
                if (merchantId != null && !merchantId.equals(memberBeanList.get(position).getMerchantId())) {
                    intent.putExtra("originalShopName", memberBeanList.get(position).getOriginalShopName());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The type is read here rather than in initView so it is set before the first onRefresh
        // uses it.
        status = getArguments().getInt("status");
        // The spinner is only shown in paged mode, because refreshLayout is disabled in local
        // mode.
        if (!hasPullAllMemberFlag) {
            refreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    /*获取fragment*/
    public static MemberListFragment newInstance(int status) {
        MemberListFragment f = new MemberListFragment();
        Bundle b = new Bundle();
        b.putInt("status", status);
        f.setArguments(b);
        return f;
    }

    /**
     * In local mode the list is replaced as a whole. In paged mode the page is appended, pageIndex
     * advances, and loadMore gets the new index and the page size. For example, a first page of 20
     * members moves pageIndex from 1 to 2.
     */
    private void updateUi(List<UserListMemberBean.ListDTO> bean) {
        if (hasPullAllMemberFlag) {
            memberBeanList.clear();
            memberBeanList.addAll(bean);
            commonAdapter.notifyDataSetChanged();
        } else {
            pageIndex++;
            memberBeanList.addAll(bean);
            commonAdapter.notifyDataSetChanged();
            mListView.loadMore(pageIndex, bean.size());
        }
    }

    @Override
    public void onLoadMoreList() {
        PostRequest<LzyResponse<UserListMemberBean>> request = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/listUser")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("pageSize", 20)
                .params("type", status);
        request.execute(jsonCallback);
    }

    /**
     * One shared callback handles every page request.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<UserListMemberBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
            FragmentActivity activity = getActivity();
            // Results are dropped once the host activity is gone. isDestroyed exists only from API
            // 17, hence the version check.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed()) {
                return;
            }

            updateUi(response.body().getData().getList());
        }

        @Override
        public void onFinish() {
            // Runs after the request ends, so the spinner stops whether the request succeeded or
            // failed.
            super.onFinish();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public synchronized void onRefresh() {
        // The local path re-queries the database for the current type and replaces the list.
        if (hasPullAllMemberFlag) {
            updateUi(GApp.memberDbHelper.getMemberListByType(status));
        } else {
            // The paged path resets to page 1 and clears both the data and the list view's paging
            // state before fetching the first page.
            pageIndex = 1;
            memberBeanList.clear();
            mListView.clearAll();
            commonAdapter.notifyDataSetInvalidated();
            onLoadMoreList();
            OkLogger.i("------>onRefresh");
        }
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Events of other types are ignored.
        if (upDataListEvent.getType() == 7) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEventBusList) {
            // The flag is cleared before reloading, so one event causes exactly one reload.
            isEventBusList = false;
            if (!hasPullAllMemberFlag) {
                refreshLayout.setRefreshing(true);
            }
            onRefresh();
            OkLogger.i("刷新会员列表");
        }
    }
}
