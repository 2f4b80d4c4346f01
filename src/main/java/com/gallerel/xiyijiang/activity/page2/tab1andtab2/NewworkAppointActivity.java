/*
 * Lists 网约 orders with status 1 or 2 page by page, with pull-to-refresh, load-more and a keyword
 * search. onRefresh resets to page 1, clears the list and calls onLoadMore, which posts the page
 * index, the statuses and any keyword, tagged with this activity. The response's orders go to
 * onOrdersLoaded, which appends them and advances pageIndex. The search watcher cancels tagged
 * requests and starts a fresh refresh. Bus events either mark the list for a reload on the next
 * onResume or adjust the order count line, which starts from the "count" extra.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.a.a.i.c;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own refresh and load-more listener, and both paths end in onLoadMore, so the
 * first page and later pages are fetched the same way.
 */
public class NewworkAppointActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {


    private ClearEditText searchEdit;
    private TextView countView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout orderList;/**订单列表*/
    private List<OrdersBean> orders;
    private CommonAdapter<OrdersBean> orderAdapter;
    /**
     * Next page to request: onRefresh sets it to 1 and each loaded page adds one, so after the
     * first page arrives it is 2.
     */
    private int pageIndex;
    /**
     * Set by a type 3 event and consumed in onResume, so the reload waits until the screen is
     * shown again.
     */
    private boolean needRefresh;
    /**
     * Sent as the cpo param only when non-null and non-empty; otherwise the request asks for all
     * matching orders.
     */
    private String searchKeyword;
    /** 加载中输入的关键字，加载结束后再查询 */
    private String pendingKeyword;
    /**
     * Set only by the search watcher and cleared in onOrdersLoaded or when a request finishes.
     */
    private boolean loading;
    /**
     * Starts from the "count" extra, or 0 when the extra is absent. It moves by one on event types
     * 18 and 19 and is never recomputed from the loaded pages.
     */
    private int orderCount;


    @Override
    public void initView() {

        setTitleText("网约订单");
        searchEdit = (ClearEditText)findViewById(R.id.na_edit_search);
        countView = (TextView) findViewById(R.id.na_tv_number);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        orderList = (EmptyLayout) findViewById(R.id.lv_order);
        // Each text reported by the DebounceTextWatcher becomes the new keyword and restarts the
        // list from page 1.
        searchEdit.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {
            @Override
            public void onTextChanged(String s) {
                // Cancelling by this activity's tag drops any page request still in flight, so its
                // result cannot be appended after the list is cleared for the new keyword.
                OkGo.getInstance().cancelTag(NewworkAppointActivity.this);
                // A cancelled request reports nothing, so the running load ends here.
                loading = false;
                searchKeyword = s;
                pendingKeyword = s;
                // Any earlier load was cancelled above, so the refresh starts now and nothing is
                // left pending.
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

    }

    @Override
    protected void loadData() {
        // A missing extra gives 0, which hides the count line.
        orderCount = getIntent().getIntExtra("count", 0);
        d.a("mCount  " + orderCount);
        updateCountView();
        // onRefresh called from code leaves the spinner off, so it is switched on here; the
        // request's onFinish switches it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void initData() {

        // Registered here and unregistered in onDestroy, so onEvent runs only between those two
        // calls.
        EventBus.getDefault().register(this);
        orders = new ArrayList<>();
        orderAdapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_reserve) {
            @Override
            public void convert(ViewHolder holder, OrdersBean order) {

                holder.setText(R.id.tv_type, "网约");
                holder.setBackgroundRes(R.id.tv_type, R.drawable.shape_getcode_btn_yellow_normal);
                String contact = order.getContact();//联系人
                if(contact!=null&&contact.length()>0){

                    // With a contact the row reads 手机: phone(contact); without one it shows the
                    // phone alone.
                    holder.setText(R.id.tv_phone, "手机: " + order.getPhone() + "(" + contact + ")");

                }else{

                    holder.setText(R.id.tv_phone, "手机: " + order.getPhone());
                }
                // Only status 2 shows iv_verify; since the list asks for statuses 1 and 2, status
                // 1 rows hide it.
                if(order.getStatus()== 2){
                    holder.setVisibility(R.id.iv_verify, View.VISIBLE);
                }else{
                    holder.setVisibility(R.id.iv_verify, View.GONE);
                }

                // If either time is missing or fails to format, the exception is dropped and
                // tv_date shows only its label.
                try {

                    // The start and end parts are joined with no separator, so any separator comes
                    // from the DateUtils results.
                    holder.setText(R.id.tv_date, "预约时间: " + DateUtils.formatRangeStart(order.getOrderStartTime().get$date()) +
                            DateUtils.formatRangeEnd(order.getOrderEndTime().get$date()));

                }catch (Exception e){
                    holder.setText(R.id.tv_date, "预约时间: ");
                }



                holder.setText(R.id.tv_address, "揽件地址: " + order.getAddress());
                holder.setText(R.id.tv_orderNo, "订单编号: " + order.getOrderNo());
            }
        };

        orderList.setAdapter(orderAdapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(NewworkAppointActivity.this, OrderDeterMineActivity.class);
                // position indexes orders directly, so orders must stay the list the adapter was
                // built with; the detail screen receives the order's $oid as orderId.
                intent.putExtra("orderId", orders.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        orderList.bindLoadMore(this, refreshLayout);

    }

    /**
     * Appends one page and reports the new page index with that page's size: a first page of 10
     * orders leaves pageIndex at 2 and reports (2, 10).
     */
    private void onOrdersLoaded(List<OrdersBean> data) {

        pageIndex++;
        orders.addAll(data);
        orderAdapter.notifyDataSetChanged();
        int pageSize = data.size();
        orderList.onLoadComplete(pageIndex, pageSize);
        d.a("-->加载结束");
        loading = false;
        // A keyword left in pendingKeyword starts a fresh refresh with it once this page has been
        // added.
        if (pendingKeyword != null) {
            searchKeyword = pendingKeyword;
            pendingKeyword = null;
            onRefresh();
            d.a("-->在加载--》");
        }
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_newwork_appoint;
    }

    @Override
    public void onRefresh() {

        // pageIndex must be reset before onLoadMore reads it, and orders cleared first so the new
        // first page is not appended to old rows.
        pageIndex = 1;
        orders.clear();
        orderList.resetLoad();
        orderAdapter.notifyDataSetInvalidated();
        onLoadMore();
    }

    @Override
    public void onLoadMore() {

        // Every page request is tagged with this activity, which is what cancelTag in the search
        // watcher matches; "1,2" asks for both statuses in one call.
        c<LzyResponse<OrderListBean>> request = OkGo.<LzyResponse<OrderListBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("status", "1,2");
        if(searchKeyword != null && searchKeyword.length() > 0){
            request.params("cpo", searchKeyword);
        }
        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void a(Response<LzyResponse<OrderListBean>> response) {
                // The orders list inside the body's data goes to onOrdersLoaded; nothing else in
                // the response is read.
                onOrdersLoaded(response.body().getData().getOrders());
            }
            @Override
            public void onFinish() {

                // onFinish runs after success or failure, so the spinner stops and loading clears
                // even when no page arrives. A failed page leaves pageIndex unchanged, so the next
                // load-more asks for that page again.
                super.onFinish();
                refreshLayout.setRefreshing(false);
                loading = false;

            }
        });
    }
    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Type 3 defers a reload to onResume. Types 18 and 19 add or remove one from the count, so 5
     * becomes 6 or 4, and redraw the line. Other types are ignored.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {

        if(event.getType()==3){

            needRefresh = true;
        }

        if(event.getType()== 18){
            orderCount += 1;
            updateCountView();
        }

        if(event.getType()== 19){
            orderCount -= 1;
            updateCountView();
        }
    }

    /**
     * Hides the line only at zero; any other value, negative included, is shown, so 3 gives
     * 网约订单共计3个.
     */
    private void updateCountView() {
        if (orderCount != 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("网约订单共计" + orderCount + "个");
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The flag is cleared before refreshing, so one event causes only one reload.
        if (needRefresh) {
            needRefresh = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
