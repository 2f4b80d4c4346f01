/*
 * Lists orders with status 1 or 2 page by page, with pull-to-refresh and load-more. It labels the
 * pickup button with how many orders are loaded and opens ReceiveClothesActivity from the store
 * button. onRefresh resets to page 1, clears the list and calls onLoadMoreList, whose POST
 * callback passes the orders to onOrdersLoaded, which appends them and advances pageIndex. A type
 * 3 bus event sets needRefresh, and onResume then reloads. initUI must have found the views before
 * initData attaches adapters and click handlers to them.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 收衣开单
 */

public class ReserveListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnMoreListViewListener {

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout orderList;
    private List<OrdersBean> orders;
    private CommonAdapter orderAdapter;
    /**
     * Next page to request. The initializer matches what onRefresh sets, and each loaded page adds
     * one.
     */
    private int pageIndex = 1;
    /**
     * Set by a type 3 event and consumed in onResume, so the reload waits until this screen is
     * visible again.
     */
    private boolean needRefresh;
    /**
     * Shows the number of orders loaded so far, not a server total, so it grows as further pages
     * are appended.
     */
    private TextView pickupButton;
    private TextView homeButton;/** 门店收衣按钮点击量-分析统计*/

    @Override
    public void initUI() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        orderList = (EmptyLayout) findViewById(R.id.lv_order);
        pickupButton = (TextView)findViewById(R.id.tv_reserve);
        homeButton = (TextView)findViewById(R.id.tv_tohome);

    }

    @Override
    protected void loadData() {
        // The spinner is switched on by hand because onRefresh is called directly; onFinish of the
        // request switches it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void initData() {

        setToolBarTitle("收衣开单");
        EventBus.getDefault().register(this);
        orders = new ArrayList<>();
        orderAdapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_reserve) {
            @Override
            public void convert(ViewHolder holder, OrdersBean order) {

                // Every row gets the same 网约 label and yellow background, whatever the order.
                holder.setText(R.id.tv_type, "网约");
                holder.setBackground(R.id.tv_type, R.drawable.shape_getcode_btn_yellow_normal);
                String contact = order.getContact();//联系人
                if(contact!=null&&contact.length()>0){

                    // With a contact the line reads 手机: phone(contact); without one it shows the
                    // phone alone.
                    holder.setText(R.id.tv_phone, "手机: " + order.getPhone() + "(" + contact + ")");

                }else{

                    holder.setText(R.id.tv_phone, "手机: " + order.getPhone());
                }

                // If either time is missing or fails to format, the exception is dropped and
                // tv_date shows the label alone.
                try {

                    holder.setText(R.id.tv_date, "预约时间: " + DateUtils.formatStartTime(order.getOrderStartTime().get$date()) +
                        DateUtils.formatEndTime(order.getOrderEndTime().get$date()));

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

                Intent intent = new Intent(ReserveListActivity.this, OrderDeterMineActivity.class);
                // position indexes orders directly, so orders must stay the list the adapter was
                // built with.
                intent.putExtra("orderId", orders.get(position).get_id().get$oid());
                startActivity(intent);

            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        // Passes this activity, whose onLoadMoreList fetches the next page, together with the
        // refresh layout.
        orderList.setOnMoreListViewListener(this, refreshLayout);
        // The click is recorded through zhuGeTrack before ReceiveClothesActivity opens.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                zhuGeTrack("收衣开单-【门店收件】按钮点击量");
                Intent intent = new Intent(ReserveListActivity.this,ReceiveClothesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reserve_list;
    }

    /**
     * Appends one page and relabels the pickup button from the running total: pages of 10 and 4
     * give 上门收件(14). With no orders at all the count is dropped from the label.
     */
    private void onOrdersLoaded(List<OrdersBean> data) {

        // pageIndex advances even when the page is empty.
        pageIndex++;
        orders.addAll(data);
        if(orders.size()!=0){

            pickupButton.setText("上门收件("+orders.size()+")");

        }else{

            pickupButton.setText("上门收件");
        }

        orderAdapter.notifyDataSetChanged();
        int pageSize = data.size();
        // loadMore receives the next page index and the size of this page.
        orderList.loadMore(pageIndex, pageSize);

    }
    @Override
    public void onLoadMoreList() {
        // Requests pageIndex with statuses 1 and 2, tagged with this activity. Only a successful
        // response appends; on failure pageIndex stays the same, so the next call asks for that
        // page again.
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
            .tag(this)
            .params("pageIndex", pageIndex)
            .params("status", "1,2")
            .execute(new JsonCallback<LzyResponse<OrderListBean>>() {
                @Override
                public void onSuccess(Response<LzyResponse<OrderListBean>> response) {

                    onOrdersLoaded(response.body().getData().getOrders());
                }

                @Override
                public void onFinish() {

                    super.onFinish();
                    // onFinish runs after success or failure, so the spinner stops even when no
                    // page arrives.
                    refreshLayout.setRefreshing(false);

                }
            });
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only type 3 is acted on: it defers the reload to onResume, so the list refreshes when this
     * screen is shown again.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {

        if(event.getType()==3){

            needRefresh = true;
        }

    }


    @Override
    public void onResume() {

        super.onResume();
        if (needRefresh) {
            // The flag is cleared before refreshing, so one event causes one reload.
            needRefresh = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }

    }

    @Override
    public void onRefresh() {

        // pageIndex must be 1 before onLoadMoreList reads it, and orders cleared first so the
        // first page does not land after old rows and inflate the pickup count.
        pageIndex = 1;
        orders.clear();
        orderList.clearAll();
        orderAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
        // Logged once the request has been issued, before its response arrives.
        OkLogger.i("------>onRefresh");
    }




}
