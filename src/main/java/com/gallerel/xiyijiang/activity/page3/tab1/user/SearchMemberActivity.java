/*
 * Shows a paged, searchable member list with an empty-state view and an entry point for adding a
 * member. Typed text, after DebounceTextWatcher, becomes searchKeyword and triggers onRefresh.
 * onRefresh resets pageIndex to 1 and calls onLoadMore, which requests that page. The shared
 * memberCallback clears the list when the response is for page 1, then hands the batch to
 * appendMembers. appendMembers advances the page and replays any keyword typed while a request was
 * running. The loading flag, pendingKeyword and activeRequests are shared by the watcher, the
 * callback and appendMembers, and they decide when a new search may start.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.MemberListBean;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.utils.PhoneUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchMemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private EditText searchEdit;
    private CommonAdapter memberAdapter;
    private List<MemberBean> memberList;
    private LinearLayout emptyView;
    private TextView addButton;
    /**
     * Sent as phoneOrName; null or empty omits the filter, so the whole member list is paged.
     */
    private String searchKeyword;
    /**
     * Holds a keyword that arrived while loading was true; appendMembers consumes it and refreshes
     * once the current page lands.
     */
    private String pendingKeyword;
    private boolean loading;
    /**
     * Incremented by each onLoadMore and decremented in the callback's a(); loading is cleared
     * there only when it reaches zero.
     */
    private int activeRequests;
    /**
     * Page number for the next request; while it is 1, the response replaces the list instead of
     * appending to it.
     */
    private int pageIndex = 1;

    @Override
    public void initView() {
        setTitleText("搜索会员");
    }

    @Override
    public void initData() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        emptyView = (LinearLayout) findViewById(R.id.ll_none);
        addButton = (TextView) findViewById(R.id.sc_tv_ok);

        searchEdit.setHint("姓名、手机号、座机");
        searchEdit.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {
            @Override
            public void onTextChanged(String s) {
                a_2.a().a(this);
                searchKeyword = s;
                // The keyword is always parked as pending first; if no load is running it is taken
                // at once, otherwise appendMembers picks it up.
                pendingKeyword = searchKeyword;
                // Example: typing "138" while the "13" search is loading leaves pendingKeyword
                // "138", and appendMembers then refreshes with it.
                if (!loading) {
                    d.a("-->可进入--》");
                    pendingKeyword = null;
                    loading = true;
                    onRefresh();

                } else {
                    d.a("-->正在加载--》");
                }
            }
        }));

        memberList = new ArrayList<>();
        memberAdapter = new CommonAdapter<MemberBean>(this, memberList, R.layout.item_member_manager) {
            @Override
            public void convert(ViewHolder holder, MemberBean userBean) {
                //用户名字
                String name = userBean.getName();
                // Every optional field sets visibility in both branches, so the row's state
                // depends only on this member.
                if (name != null && name.length() > 0) {
                    holder.setText(R.id.tv_member_name, name);
                } else {
                    holder.setText(R.id.tv_member_name, "暂无姓名");
                }
                //用户手机
                String phone = userBean.getPhone();
                if (phone != null && phone.length() > 0) {
                    holder.setText(R.id.tv_member_phone, phone);
                    holder.setVisibility(R.id.tv_member_phone, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_member_phone, View.GONE);
                }

                // 座机
                String zuoji = userBean.getFixedPhone();
                if (zuoji != null && zuoji.length() > 0) {
                    holder.setText(R.id.tv_member_zuoji, zuoji);
                    holder.setVisibility(R.id.tv_member_zuoji, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_member_zuoji, View.GONE);
                }
                //是否绑定微信以及数据来源
                if (userBean.getWxInfo() != null) {
                    holder.setVisibility(R.id.img_wx, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.img_wx, View.GONE);
                }
                if (userBean.getPath() == 3) {
                    holder.setVisibility(R.id.img_oldsys, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.img_oldsys, View.GONE);
                }
            }
        };
        //存入adapter
        emptyLayout.setAdapter(memberAdapter);        //整个ListView条目点击事件
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentStartDetail = new Intent(SearchMemberActivity.this, MemberDetailActivity.class);
                // position indexes memberList directly, so the adapter must show the list in the
                // same order with no offset.
                intentStartDetail.putExtra("userId", memberList.get(position).getUserId().get$oid());
                intentStartDetail.putExtra("position", position);
                startActivity(intentStartDetail);

            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.setOnLoadMoreListener(this, refreshLayout);
        // Shows the spinner before the first load; onRefresh here runs with a null keyword and
        // loads page 1 of all members.
        refreshLayout.setRefreshing(true);
        onRefresh();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchMemberActivity.this, AddMemberActivity.class);
                // isMobile and isName are checked independently, so the keyword can prefill phone,
                // name, both or neither; an empty keyword opens a blank form.
                if (searchKeyword != null && searchKeyword.length() > 0) {
                    if (PhoneUtils.isMobile(searchKeyword)) {
                        intent.putExtra("phone", searchKeyword);
                    }
                    if (PhoneUtils.isName(searchKeyword)) {
                        intent.putExtra("name", searchKeyword);
                    }
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_member;
    }

    private void appendMembers(List<MemberBean> members) {
        // pageIndex is advanced before onLoadComplete, so after page 1 it receives 2 together with
        // this batch's size.
        pageIndex++;
        memberList.addAll(members);
        memberAdapter.notifyDataSetChanged();
        int allDataSize = members.size();
        emptyLayout.onLoadComplete(pageIndex, allDataSize);
        d.a("-->加载结束");
        loading = false;
        // The replay happens only after loading is cleared, so the refresh it starts is the one
        // running load.
        if (pendingKeyword != null) {
            searchKeyword = pendingKeyword;
            pendingKeyword = null;
            onRefresh();
            d.a("-->在加载--》");
        }
    }

    //获取会员列表
    @Override
    public void onLoadMore() {
        activeRequests++;
        loading = true;
        c<LzyResponse<MemberListBean>> r = a_2.<LzyResponse<MemberListBean>>b("https://api.shop.example/acc/soa/appApi/getMemberList")
                .tag(this).params("pageIndex", pageIndex);
        // The page number is always sent, and the keyword only when non-empty.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            r.params("phoneOrName", searchKeyword);
        }
        r.execute(memberCallback);
    }

    JsonCallback<LzyResponse<MemberListBean>> memberCallback = new JsonCallback<LzyResponse<MemberListBean>>() {

        @Override
        public synchronized void a(e<LzyResponse<MemberListBean>> response) {
            List<MemberBean> memberBeans = response.c().getData().getMemberList();
            // pageIndex is still the requested page at this point, because appendMembers
            // increments it only afterwards.
            if (pageIndex == 1) {
                memberList.clear();
                emptyLayout.resetLoadMore();
                memberAdapter.notifyDataSetInvalidated();
                // An empty first page hides the list and shows emptyView; a non-empty one restores
                // the list.
                if (memberBeans.size() == 0) {
                    //显示空
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    //隐藏空
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            appendMembers(memberBeans);
        }

        @Override
        public synchronized void a() {
            super.a();
            // Clamps the counter at zero so an extra call cannot leave it negative and block
            // loading from being cleared.
            refreshLayout.setRefreshing(false);
            if (--activeRequests <= 0) {
                activeRequests = 0;
                loading = false;
            }
        }
    };


    @Override
    public synchronized void onRefresh() {
        pageIndex = 1;
        onLoadMore();
        d.a("------>onRefresh");
    }
}
