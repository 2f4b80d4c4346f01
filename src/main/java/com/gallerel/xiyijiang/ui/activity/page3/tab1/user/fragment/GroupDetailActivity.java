/*
 * Shows the members of one group in a paged list with pull-to-refresh, and lets the user rename
 * the group and open a member's detail screen. initUI reads groupId and name from the launching
 * intent, builds the adapter over memberBeanList and requests page 1 at once. Each successful page
 * goes through the shared jsonCallback into updateUi, which appends the rows, advances pageIndex
 * and reports the page to the list view. onRefresh resets pageIndex and the rows before asking for
 * page 1 again. An UpDataListEvent of type 7 only sets a flag, and the reload runs on the next
 * onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.UserListMemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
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
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupDetailActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows backing the adapter. updateUi appends to it page by page and only onRefresh empties it,
     * so its size is the number of rows loaded so far.
     */
    private List<UserListMemberBean.ListDTO> memberBeanList;
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    /**
     * Page number of the next request, starting at 1. updateUi raises it after each successful
     * page and onRefresh sets it back to 1.
     */
    private int pageIndex = 1;
    private String groupId;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when a type-7 UpDataListEvent arrives and cleared in onResume, so the reload happens
     * when this screen comes back to the front.
     */
    private boolean isEventBusList;
    private LinearLayout ll_share;
    /**
     * Merchant read from SPUtils. It is compared with each member's merchantId when a row is
     * clicked, and it is sent in the mini program path.
     */
    private String merchantId;
    private String name;


    @Override
    public int getLayoutId() {
        return R.layout.common_empty_nodp_member_listview;
    }

    @Override
    public void initUI() {
        groupId = getIntent().getStringExtra("groupId");
        name = getIntent().getStringExtra("name");
        setToolBarTitle(name);
        merchantId = (String) SPUtils.get(this, "merchantId", "");
        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setVisibility(View.GONE);
        // Matches the pageSize of 20 that onLoadMoreList sends with every request.
        mListView.getListView().setPageSize(20);
        memberBeanList = new ArrayList<>();
        // Binds one member row: the avatar or an initial letter, the name, the phone or member
        // number, and the badge icons.
        commonAdapter = new CommonAdapter<UserListMemberBean.ListDTO>(this, memberBeanList, R.layout.item_member_manager) {
            @Override
            public void convert(ViewHolder helper, UserListMemberBean.ListDTO item) {
                // A null name becomes an empty string, so the trim calls below cannot throw.
                String name = item.getName();
                if (name == null) {
                    name = "";
                }
                // Stays empty unless wxInfo gives a URL. The name branch below uses it to choose
                // between the image view and an initial letter.
                String avatarUrl = "";
                UserListMemberBean.ListDTO.WxInfoBean wxInfo = item.getWxInfo();
                ImageView head = (ImageView) helper.getView(R.id.iv_head);
                if (wxInfo != null) {
                    avatarUrl = wxInfo.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // The remote avatar is resized to 100x100, cropped to a circle and tagged
                        // with its own URL. The default image shows while it loads and if it
                        // fails.
                        Picasso.with(GroupDetailActivity.this)
                                .load(avatarUrl)
                                .resize(100, 100)
                                .placeholder(R.mipmap.morentouxiang)
                                .error(R.mipmap.morentouxiang)
                                .transform(new CircleTransform())
                                .tag(avatarUrl)
                                .into(head);
                    } else {
                        Picasso.with(GroupDetailActivity.this)
                                .load(R.mipmap.morentouxiang)
                                .into(head);
                    }
                } else {
                    Picasso.with(GroupDetailActivity.this)
                            .load(R.mipmap.morentouxiang)
                            .into(head);
                }
                // A blank name such as "  " shows the image view and the no-name text. A non-blank
                // name with no avatar URL shows its first non-space character instead, so " Lin"
                // shows "L".
                if (TextUtils.isEmpty(name.trim())) {
                    helper.setVisibility(R.id.tv_head, View.GONE);
                    helper.setVisibility(R.id.iv_head, View.VISIBLE);
                    helper.setText(R.id.tv_member_name, "暂无姓名");
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            char c = name.trim().charAt(0);
                            helper.setVisibility(R.id.tv_head, View.VISIBLE);
                            helper.setText(R.id.tv_head, c + "");
                            helper.setVisibility(R.id.iv_head, View.GONE);
                        } else {
                            helper.setVisibility(R.id.tv_head, View.GONE);
                            helper.setVisibility(R.id.iv_head, View.VISIBLE);
                        }
                        helper.setText(R.id.tv_member_name, name.trim());
                    }
                }
                // The phone number wins over the member number. With phone "13800000000" that
                // number is shown. With no phone and memberNum "25" the row shows "No.25". If both
                // are empty, the no-phone text is shown.
                String phone = item.getPhone();
                String memberNum = item.getMemberNum();
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(memberNum)) {
                    helper.setText(R.id.tv_member_phone, "暂无手机号码");
                } else if (!TextUtils.isEmpty(phone)) {
                    helper.setText(R.id.tv_member_phone, phone);
                } else if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(memberNum)) {
                    helper.setText(R.id.tv_member_phone, "No." + memberNum);
                }
                // The img_xxt badge shows only when the member has a non-empty openid.
                if (!TextUtils.isEmpty(item.getOpenid())) {
                    helper.setVisibility(R.id.img_xxt, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.img_xxt, View.GONE);
                }
                // The WeChat badge is hidden only when wxInfo is null and isBindWx is not 1.
                // Either condition on its own is enough to show it.
                if (wxInfo == null && item.getIsBindWx() != 1) {
                    helper.setVisibility(R.id.img_wx, View.GONE);
                } else {
                    helper.setVisibility(R.id.img_wx, View.VISIBLE);
                }
                // Types 0, 1 and 2 each show exactly one of img_fhy, img_yjz and img_gjz and hide
                // the other two. Any other value changes none of the three.
                int defaultGroupType = item.getDefaultGroupType();
                if (defaultGroupType == 0) {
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
                // Clicks at positions beyond the loaded rows are ignored, which keeps the
                // get(position) calls below in range.
                if (position > memberBeanList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(GroupDetailActivity.this, MemberDetailActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("userId", memberBeanList.get(position).getUserId());
                intent.putExtra("merchantId", memberBeanList.get(position).getMerchantId());
                intent.putExtra("position", position);
                // The original shop name is passed only when the member's merchantId differs from
                // the locally stored merchant.
                if (merchantId != null && !merchantId.equals(memberBeanList.get(position).getMerchantId())) {
                    intent.putExtra("originalShopName", memberBeanList.get(position).getOriginalShopName());
                }
                startActivity(intent);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);

        // Requests page 1 as soon as the screen is built. The rows arrive asynchronously through
        // jsonCallback.
        onLoadMoreList();
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wxAppInstalled = AppUtils.isWeChatAppInstalled(GroupDetailActivity.this);
                if (!wxAppInstalled) {
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                    return;
                }
                openMini();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void addMenu(Menu menu) {
        // The edit icon is always shown in the toolbar. Tapping it opens a rename dialog prefilled
        // with the current group name. Returning false leaves the click unconsumed.
        MenuItem menuItem = menu.add("").setIcon(R.mipmap.img_grop_edit);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogUtils.showAddGroupDialog(GroupDetailActivity.this, "修改分组名称", name, new DialogUtils.MyEditTextDialogInterface() {
                    @Override
                    public void determine(Dialog dialog, String editTestString) {
                        dialog.dismiss();
                        // The dialog closes before the request is sent. The title changes only
                        // after the server reports success.
                        modifyMemberGroup(editTestString);

                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();

                    }
                });
                return false;
            }
        });
    }

    private void openMini() {
        // The launch path carries merchantId, groupId and type=app as query parameters. For
        // example, merchant "m1" and group "g9" give
        // "pages/information?merchantId=m1&groupId=g9&type=app".
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        String path = "?merchantId=" + merchantId + "&groupId=" + groupId + "&type=app";
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
        req.path = "pages/information" + path;// 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Sends the new name with groupId. On success it shows the server's info text, updates the
     * toolbar title, and stores the name in the field so the next rename dialog is prefilled with
     * it. The parameter hides the field, which is why the field is reached through
     * GroupDetailActivity.this.
     */
    public void modifyMemberGroup(String name) {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.shop-service.example/xyjacc/soa/appApi/modifyMemberGroup")//
                .tag(this)//
                .params("name", name)//
                .params("groupId", groupId);//
        request.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toast.makeText(GroupDetailActivity.this, response.body().info, Toast.LENGTH_LONG).show();
                GroupDetailActivity.this.name = name;
                setToolBarTitle(name);
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Runs once per successful page. pageIndex goes up before loadMore is called, so after page 1
     * returns 20 rows the list view receives (2, 20).
     */
    private void updateUi(List<UserListMemberBean.ListDTO> beanList) {
        pageIndex++;
        memberBeanList.addAll(beanList);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, beanList.size());
    }

    @Override
    public void onLoadMoreList() {
        PostRequest<LzyResponse<UserListMemberBean>> request = OkGo.<LzyResponse<UserListMemberBean>>post("https://api.shop-service.example/xyjacc/soa/appApi/listUser")
                .tag(this)
                .params("pageSize", 20)
                .params("pageIndex", pageIndex)
                .params("groupId", groupId);
        request.execute(jsonCallback);
    }

    /**
     * One callback is shared by every page request. onFinish runs after both success and error, so
     * the refresh spinner stops either way.
     */
    DialogCallback jsonCallback = new DialogCallback<LzyResponse<UserListMemberBean>>(GroupDetailActivity.this) {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<UserListMemberBean>> response) {

            // Both lines read response.body().getData().getList(), so the server response must
            // include data with a list.
            OkLogger.i("MemberList==" + response.body().getData().getList());
            updateUi(response.body().getData().getList());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from EventBus before the base class tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public synchronized void onRefresh() {
        // Resets the paging before reloading. Without this, pageIndex would keep the old count and
        // the first page would be appended after stale rows.
        pageIndex = 1;
        memberBeanList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only type 7 marks the list as stale. Other event types are ignored.
        if (upDataListEvent.getType() == 7) {
            isEventBusList = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // 收到列表更新事件后刷新
        if (isEventBusList) {
            isEventBusList = false;
            // The spinner is started by code because this refresh does not come from a pull.
            // jsonCallback's onFinish stops it.
            refreshLayout.setRefreshing(true);
            onRefresh();
            OkLogger.i("刷新会员列表");
        }
    }
}
