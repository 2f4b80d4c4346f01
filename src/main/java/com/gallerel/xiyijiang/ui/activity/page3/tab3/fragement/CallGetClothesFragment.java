/*
 * Shows a paged, searchable list of status-1 orders and keeps the first tab's label showing how
 * many are loaded. A pull-to-refresh, first visibility, typed search text and a resume after a
 * type-0 event all go through onRefresh, which resets pageIndex to 1 and calls onLoadMoreList. The
 * shared jsonCallback clears the list on page-1 responses and passes the orders to updateUi, which
 * appends them, advances pageIndex and relabels the tab. isSearch and search coordinate typing
 * with in-flight loads, so a keyword typed during a load is held and replayed when the load ends.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab3.fragement;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CallGetClothesFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private EmptyLayout mListView;
    private SwipeRefreshLayout refreshLayout;
    private EditText mEditSearch;
    /**
     * The adapter and the click handler both read this list directly, so every change must be
     * followed by a notify call.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    /**
     * The next page to request: onRefresh resets it to 1, and each successful response increments
     * it.
     */
    private int pageIndex=1;
    /**
     * searchContext is the keyword sent with requests, while search holds a keyword typed during a
     * running load and is null when nothing is pending.
     */
    private String searchContext,search;
    /**
     * isSearch stays true from the start of a search refresh until updateUi or onError clears it,
     * and isEventBusList marks a refresh that is due at the next resume.
     */
    private boolean isSearch,isEventBusList;

    /**
     * Set through newInstance, and it must be set before the first response, because updateUi
     * relabels tab 0 through it.
     */
    private TabLayout mTabLayout;

    public void setmTabLayout(TabLayout mTabLayout) {
        this.mTabLayout = mTabLayout;
    }

    @Override
    public int onCreateResource() {
        return R.layout.common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView =  view.findViewById(R.id.lv_order);
        orderList = new ArrayList<>();
        mEditSearch = (EditText) view.findViewById(R.id.edit_search);
        mEditSearch.setHint("姓名/手机号/订单号");
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String content) {
                // Both fields take the keyword: if no load is running, search is nulled below so
                // nothing replays; otherwise it stays as the pending keyword.
                searchContext = content;
                search = content;
                // 正在加载时暂存关键词，加载结束后再用它刷新
                if(isSearch==false) {
                    OkLogger.i("-->可进入--》");
                    // Drops any request still running under this fragment's tag, so the new search
                    // is the one that loads.
                    OkGo.getInstance().cancelTag(CallGetClothesFragment.this);
                    search = null;
                    isSearch = true;
                    onRefresh();
                }else{
                    OkLogger.i("-->正在加载--》");
                }
            }
        }));
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());

                String contact = item.getContact();
                // The contact name is appended in parentheses only when it is non-empty.
                if (contact!= null && contact.length() > 0 ) {
                    helper.setText(R.id.tv_phone, "手机："+item.getPhone()+"（"+contact+"）");
                }else{
                    helper.setText(R.id.tv_phone, "手机："+item.getPhone());
                }
                helper.setVisibility(R.id.tv_address, View.VISIBLE);
                if (item.getAddress() != null && item.getAddress().length()!= 0) {
                    helper.setVisibility(R.id.tv_address, View.VISIBLE);
                } else{
                    helper.setVisibility(R.id.tv_address, View.GONE);
                }
                helper.setText(R.id.tv_address, "地址：" + item.getAddress());
                helper.setText(R.id.tv_img_type,"预约时间："+ToolsUtils.getData(item.getCreateTime().get$date()));
                helper.setVisibility(R.id.tv_desc, View.GONE);
                if (item.getDesc() != null && item.getDesc().length() > 0) {
                    helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                    helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                } else{
                    helper.setVisibility(R.id.tv_desc, View.GONE);
                }
                helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                // TextUtils.isEmpty also covers null, so a missing count hides the line.
                if (TextUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物：" + item.getRecordClothesCount() + "件");
                }
                if(item.getGetCode()==null){
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                }else{
                    helper.setVisibility(R.id.tv_order_create, View.VISIBLE);
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions with no matching order are ignored, for example position 10
                // when there are 10 orders.
                if (position > orderList.size() - 1)
                    return;
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue",true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivity(intent);
                zhuGeTrack("上门收件->订单详情");
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The list reports scroll-to-end through onLoadMoreList and is given the refresh layout as
        // well.
        mListView.setOnMoreListViewListener(this,refreshLayout);
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The spinner is shown by hand because calling onRefresh directly does not start it.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    public static Fragment newInstance(TabLayout tabLayout) {
        CallGetClothesFragment fragment = new CallGetClothesFragment();
        fragment.setmTabLayout(tabLayout);
        return fragment;
    }

    /**
     * One callback serves both refreshes and paging, and pageIndex at response time decides
     * whether rows are replaced or appended.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {

        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // pageIndex is 1 only after onRefresh, so the old rows are dropped before the new ones
            // are appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            updateUi(response.body().getData().getOrders());
        }

        @Override
        public synchronized void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // A failed load also ends the current search, so the next keyword can start one.
            isSearch = false;
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // onFinish stops the spinner after both success and error.
            refreshLayout.setRefreshing(false);
        }
    };


    private void updateUi(List<OrdersBean> ordersBeen) {
        // After page 1 loads, pageIndex becomes 2, so the next scroll load asks for page 2.
        pageIndex++;
        orderList.addAll(ordersBeen);
        if (orderList.size() != 0) {
            // The label counts loaded rows rather than a server total, so two pages of 10 show
            // (20).
            mTabLayout.getTabAt(0).setText("上门收件待确认(" + orderList.size() + ")");
        } else {
            mTabLayout.getTabAt(0).setText("上门收件待确认");
        }
        commonAdapter.notifyDataSetChanged();

        // The list view is given the next page index and the size of the batch just received.
        mListView.loadMore(pageIndex, ordersBeen.size());
        OkLogger.i("-->加载结束");
        // If "a" starts a load and "ab" is typed during it, search holds "ab", which becomes
        // searchContext here and triggers a fresh refresh.
        isSearch = false;
        if(search!=null){
            searchContext = search;
            search=null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }


    @Override
    public void onLoadMoreList() {
        HttpParams httpParams = new HttpParams();
        // The keyword is sent as cpo only when it is non-empty, so an empty box requests the
        // unfiltered list.
        if (searchContext != null && searchContext.length() > 0) {
            httpParams.put("cpo", searchContext);
        }
        httpParams.put("pageIndex", pageIndex);
        // The status is fixed at 1, which selects the set of orders this page lists.
        httpParams.put("status", 1);
        OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type-0 events flag a refresh, and the reload is deferred to onResume instead of
        // running here.
        if(event.getType()==0)
            isEventBusList=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isEventBusList){
            isEventBusList=false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public synchronized void onRefresh() {
        // Resetting to 1 before the request makes the callback treat the response as a first page
        // and clear the old rows.
        pageIndex = 1;
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

}
