/*
 * Shows a paged list of a merchant's members, filtered by a group type passed in the launching
 * intent, with pull-to-refresh and scroll-to-load-more. initData builds the views and adapter,
 * then starts the first page load. onRefresh resets the page counter and list before calling
 * onLoadMoreList, whose POST reply goes to the shared jsonCallback, which appends rows through
 * updateUi. pageIndex and memberBeanList are the shared state: a refresh clears both before page 1
 * is requested, and each successful page advances pageIndex by one. Tapping a row opens the
 * member's detail screen, and a share row can launch a WeChat mini program for the same group.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberListBean;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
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
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the refresh listener for the swipe layout and the load-more listener for the list,
 * and both paths end in the same request method.
 */
public class InactiveActivity extends BaseActivity implements MoreListView.OnMoreListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    private EmptyLayout mListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of the next page to request; it starts at 1 and only moves forward in updateUi, so it
     * stays one ahead of the pages already shown.
     */
    private int pageIndex = 1;
    /**
     * The same list instance the adapter reads, so rows change only by mutating it in place and
     * then notifying the adapter.
     */
    private List<UserListMemberBean.ListDTO> memberBeanList;
    private CommonAdapter commonAdapter;
    private boolean isEventBusList;
    /**
     * Group filter taken from the intent, defaulting to 0; it is sent with every page request and
     * in the mini program query.
     */
    private int defaultGroupType;
    /**
     * Read from shared preferences with an empty default, so it is non-null unless a null was
     * stored.
     */
    private String merchantId;
    private LinearLayout ll_share;

    @Override
    public int getLayoutId() {
        return R.layout.common_empty_nodp_member_listview;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {

        setToolBarTitle("非活跃用户");
        merchantId = (String) SPUtils.get(this, "merchantId", "");
        defaultGroupType = getIntent().getIntExtra("defaultGroupType", 0);
        // Values 0, 1 and 2 each get their own title; any other value keeps the title set above,
        // so 5 shows the same title as 0.
        if (defaultGroupType == 0) {
            setToolBarTitle("非活跃用户");
        } else if (defaultGroupType == 1) {
            setToolBarTitle("有价值用户");
        } else if (defaultGroupType == 2) {
            setToolBarTitle("高价值用户");
        }
        ll_share = findViewById(R.id.ll_share);
        ll_share.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        // Matches the pageSize of 20 sent in onLoadMoreList.
        mListView.getListView().setPageSize(20);
        memberBeanList = new ArrayList<>();
        commonAdapter = new CommonAdapter<UserListMemberBean.ListDTO>(InactiveActivity.this, memberBeanList, R.layout.item_member_manager) {
            @Override
            public void convert(ViewHolder helper, UserListMemberBean.ListDTO item) {
                // A null name becomes empty so the later trim calls cannot fail.
                String memberName = item.getName();
                if (memberName == null) {
                    memberName = "";
                }
                // Stays empty when there is no WeChat info, which later makes the first-letter
                // fallback apply; a null avatar URL is treated the same way by TextUtils.isEmpty.
                String img = "";
                UserListMemberBean.ListDTO.WxInfoBean wxInfo = item.getWxInfo();
                ImageView ivHead = (ImageView) helper.getView(R.id.iv_head);
                if (wxInfo != null) {
                    img = wxInfo.getAvatarUrl();
                    if (!TextUtils.isEmpty(img)) {
                        // Loads the avatar scaled to 100 by 100 and cropped round, showing the
                        // default head image while loading and on error; the URL doubles as the
                        // request tag.
                        Picasso.with(InactiveActivity.this).load(img).resize(100, 100).placeholder(R.mipmap.morentouxiang)
                                .error(R.mipmap.morentouxiang).transform(new CircleTransform()).tag(img).into(ivHead);
                    } else {
                        Picasso.with(InactiveActivity.this).load(R.mipmap.morentouxiang).into(ivHead);
                    }
                } else {
                    Picasso.with(InactiveActivity.this).load(R.mipmap.morentouxiang).into(ivHead);
                }
                // Trimming first means a name made only of spaces counts as missing, so it gets
                // the no-name text and the image view.
                if (TextUtils.isEmpty(memberName.trim())) {
                    //说明姓名是空的
                    helper.setVisibility(R.id.tv_head, View.GONE);
                    helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    helper.setText(R.id.tv_member_name, "暂无姓名");
                } else if (!TextUtils.isEmpty(memberName)) {
                    // Without an avatar URL, the first character of the trimmed name stands in
                    // for the picture.
                    if (TextUtils.isEmpty(img)) {
                        char c = memberName.trim().charAt(0);
                        helper.setVisibility(R.id.tv_head, View.VISIBLE);
                        helper.setText(R.id.tv_head, "" + c);
                        helper.setVisibility(R.id.iv_head, View.GONE);
                    } else {
                        helper.setVisibility(R.id.tv_head, View.GONE);
                        helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    }
                    helper.setText(R.id.tv_member_name, memberName.trim());
                }

                String phone = item.getPhone();
                String memberNum = item.getMemberNum();
                // A phone number wins over a member number; with only a member number such as
                // "1024" the row shows "No.1024", and with neither it shows the no-phone text.
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(memberNum)) {
                    helper.setText(R.id.tv_member_phone, "暂无手机号码");
                } else if (!TextUtils.isEmpty(phone)) {
                    helper.setText(R.id.tv_member_phone, phone);
                } else if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(memberNum)) {
                    helper.setText(R.id.tv_member_phone, "No." + memberNum);
                }
                String openId = item.getOpenid();
                if (!TextUtils.isEmpty(openId)) {
                    helper.setVisibility(R.id.img_xxt, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_xxt, View.GONE);
                }
                // The WeChat badge shows when wxInfo exists or the bind flag equals 1, so either
                // source alone is enough.
                if (wxInfo != null || item.getIsBindWx() == 1) {
                    helper.setVisibility(R.id.img_wx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_wx, View.GONE);
                }
                int type = item.getDefaultGroupType();
                // Types 0, 1 and 2 each show their own badge and hide the other two, so a reused
                // row view does not keep an earlier member's badge.
                if (type == 0) {
                    helper.setVisibility(R.id.img_fhy, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_yjz, View.GONE);
                } else if (type == 1) {
                    helper.setVisibility(R.id.img_yjz, View.VISIBLE);
                    helper.setVisibility(R.id.img_gjz, View.GONE);
                    helper.setVisibility(R.id.img_fhy, View.GONE);
                } else if (type == 2) {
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
                // Positions past the last member, such as an extra row after the data, are
                // ignored; on an empty list size minus one is -1, so every tap returns here.
                if (position > memberBeanList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(InactiveActivity.this, MemberDetailActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("userId", memberBeanList.get(position).getUserId());
                intent.putExtra("merchantId", memberBeanList.get(position).getMerchantId());
                intent.putExtra("position", position);
                // The original shop name is sent only when the member belongs to a merchant other
                // than the stored one; when the stored id is empty, any member with a non-empty
                // merchant id qualifies.
                if (merchantId != null && !merchantId.equals(memberBeanList.get(position).getMerchantId())) {
                    intent.putExtra("originalShopName", memberBeanList.get(position).getOriginalShopName());
                }
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
        // Loads the first page on open without a pull gesture. The spinner is turned on first, so
        // a pull cannot start a second first-page load while this one is pending.
        refreshLayout.setRefreshing(true);
        onRefresh();
        // Sent once on open, alongside the first page load; its reply is not used.
        refreshMerchantUserActivate();
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for the WeChat app first and shows a short toast instead of launching
                // when it is missing.
                if (!AppUtils.isWeChatAppInstalled(InactiveActivity.this)) {
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                } else {
                    openMini();
                }
            }
        });
    }

    /**
     * Shared by every page request, first or later; onSuccess appends to whatever is already in
     * the list, so a fresh first page relies on onRefresh having cleared it beforehand.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<UserListMemberBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {
            OkLogger.i("MemberList==" + response.body().getData().getList());
            updateUi(response.body().getData().getList());
        }

        @Override
        public void onFinish() {
            // Runs after success or failure alike, so the refresh spinner stops even when a page
            // request fails.
            super.onFinish();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private void updateUi(List<UserListMemberBean.ListDTO> bean) {
        // Increments before the widget call, so after a first page of 20 items the widget gets (2,
        // 20) and the next request asks for page 2.
        pageIndex += 1;
        memberBeanList.addAll(bean);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, bean.size());
    }

    @Override
    public void onLoadMoreList() {// 加载数据
        // Asks for the page in pageIndex with 20 rows and the current group filter; tagging with
        // the activity groups these requests under one OkGo tag.
        PostRequest<LzyResponse<MemberListBean>> postRequest = OkGo.<LzyResponse<MemberListBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/listUser")//
                .tag(this)//
                .params("pageIndex", pageIndex)//
                .params("pageSize", 20)//
                .params("defaultGroupType", defaultGroupType);
        postRequest.execute(jsonCallback);
    }


    public void refreshMerchantUserActivate() {
        PostRequest<LzyResponse<Void>> postRequest = OkGo.<LzyResponse<Void>>post("https://api.laundry-app.example/xyjacc/soa/appApi/refreshMerchantUserActivate")//
                .tag(this);//
        postRequest.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public synchronized void onRefresh() {
        pageIndex = 1;
        memberBeanList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        // Because the list and counter are cleared before this request, its result starts from an
        // empty list at page 1.
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    private void toSever() {
        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        // Opens the customer service chat only when the installed WeChat reports a supported API
        // level at or above the constant for that feature; otherwise it does nothing.
        if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "xxxx";   // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/kfcxxxxx";  // 客服URL
            api.sendReq(req);
        }
    }

    private void openMini() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // For a stored merchant id of "m1" and group 2, the path becomes
        // "pages/information?merchantId=m1&defaultGroupType=2&type=app".
        String query = "?merchantId=" + merchantId + "&defaultGroupType=" + defaultGroupType + "&type=app";
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/information" + query; // 拉起的小程序的路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW; // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
