/*
 * Shows a paged list of compensation records requested with status 14. Each row shows the first
 * clothing item's name, compensation and recharge type names from OrderFormatter, an optional
 * note, the time and the fee. onRefresh bumps loadGeneration, resets paging and clears the list
 * before calling loadOrders. Each request captures the generation, so a page requested before a
 * refresh is dropped instead of appended. appendOrders advances pageIndex and reports the page
 * size to EmptyLayout for load-more.
 */
package com.gallerel.xiyijiang.activity.page3.tab4;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.format.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CompensateRecordActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {
    private SwipeRefreshLayout swipeRefresh;
    private EmptyLayout emptyLayout;
    private int pageIndex = 1;
    /**
     * Incremented by each refresh. Callbacks compare it with the value they captured to tell
     * whether their data is still current.
     */
    private int loadGeneration;
    private List<OrdersBean> orders;
    private CommonAdapter<OrdersBean> adapter;

    @Override
    public void initViews() {
        orders = new ArrayList<>();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);

        adapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_fragment_compensate_list) {
            @Override
            public void convert(ViewHolder viewHolder, OrdersBean orders) {
                viewHolder.setText(R.id.tv_orderid, "订单编号: " + orders.getOrderNo());
                viewHolder.setVisibility(R.id.img_next, View.INVISIBLE);
                viewHolder.setVisibility(R.id.tv_rechargetype, View.VISIBLE);
                viewHolder.setVisibility(R.id.tv_fee, View.VISIBLE);
                int goodsNumber = 0;
                List<ClothesBean> clothes = orders.getClothes();
                // Only the first clothing item is shown, so each order must have a non-null,
                // non-empty clothes list.
                ClothesBean clothesBean = clothes.get(goodsNumber);
                String name = clothesBean.getName();//衣服名称
                viewHolder.setText(R.id.tv_goos_type, "衣服品类: " + name);
                int compensateType = orders.getCompensateType();
                String compensateTypeStr = OrderFormatter.getCompensateTypeName(compensateType);
                viewHolder.setText(R.id.tv_compensateType, "操作类型: " + compensateTypeStr);
                int rechargeType = orders.getRechargeType();
                String rechargeTypeStr = OrderFormatter.getRechargeTypeName(rechargeType);
                viewHolder.setText(R.id.tv_rechargetype, "赔偿方式: " + rechargeTypeStr);
                String compensateDesc = orders.getCompensateDesc();
                // A null or empty note hides tv_desc. Both branches set visibility because rows
                // are recycled.
                if (compensateDesc != null && compensateDesc.length() > 0) {
                    viewHolder.setVisibility(R.id.tv_desc, View.VISIBLE);
                    viewHolder.setText(R.id.tv_desc, "备注:" + orders.getCompensateDesc());
                } else {
                    viewHolder.setVisibility(R.id.tv_desc, View.GONE);
                }
                //赔偿时间

                viewHolder.setText(R.id.tv_data, "赔偿时间: " + DateUtils.formatDateTime(orders.getCreateTime().get$date()));
                // If formatting throws, the stack trace is printed and tv_fee keeps the text it
                // already had.
                try {
                    viewHolder.setText(R.id.tv_fee, "赔偿金额: " + MoneyUtils.formatMoney(orders.getCompensateFee()) + "元");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        emptyLayout.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(this);
        emptyLayout.setupLoadMore(this, swipeRefresh);
    }

    @Override
    public void initData() {
        setToolbarTitle("赔返记录");
    }


    @Override
    protected void startLoading() {
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_empty_listview;
    }


    private void appendOrders(List<OrdersBean> ordersBeen) {
        // pageIndex is incremented before onLoadFinished, so EmptyLayout receives the next page
        // number and this page's size.
        pageIndex++;
        orders.addAll(ordersBeen);
        adapter.notifyDataSetChanged();
        int number = ordersBeen.size();
        emptyLayout.onLoadFinished(pageIndex, number);
    }

    @Override
    public void loadOrders() {
        c getValueadd = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/getCompensateOrderList")
                .tag(this))
                .params("pageIndex", pageIndex))
                .params("status", 14);

        // Each request gets its own callback. A response that arrives after a refresh started is
        // not appended.
        final int generation = loadGeneration;
        getValueadd.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void a(e<LzyResponse<OrderListBean>> response) {
                OrderListBean ordersListBean = response.c().getData();
                List<OrdersBean> orderList = ordersListBean.getOrders();
                // Example: a page-2 request captures generation 3, the user pulls to refresh and
                // the generation becomes 4. The late page-2 data is discarded, and only the new
                // page 1 is appended.
                if (generation == loadGeneration) {
                    appendOrders(orderList);
                }
            }

            @Override
            public void a() {
                super.a();
                // The spinner is turned off even when the response was discarded as stale.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The generation is bumped before clearing, so no response that is still in flight can
        // refill the list that was just emptied.
        loadGeneration++;
        pageIndex = 1;
        orders.clear();
        emptyLayout.reset();
        adapter.notifyDataSetInvalidated();
        loadOrders();
        d.a("------>onRefresh");
    }
}
