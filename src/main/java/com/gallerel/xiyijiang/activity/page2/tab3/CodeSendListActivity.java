/*
 * Shows a searchable, paged list of orders requested with status 3, plus a count line for that
 * status. onRefresh resets pageIndex to 1 and calls onLoadMore for the list and loadStatusCount
 * for the count. orderListCallback clears the rows when page 1 arrives, and onOrdersLoaded appends
 * each page and advances pageIndex. A search typed while a debounced load is running is held in
 * pendingKeyword and replayed after that load, guarded by loadingMore. Reloads also follow an
 * order screen returning RESULT_OK, and onResume after an UpDataListEvent of type 0 arrives
 * through EventBus, which is registered in initData and unregistered in onDestroy.
 */
package com.gallerel.xiyijiang.activity.page2.tab3;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.h.c;
import com.a.a.h.e;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.config.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.StatusNumberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CodeSendListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;

    /**
     * The next page to request. While it is 1, the next list response replaces the rows instead of
     * appending.
     */
    private int pageIndex = 1;

    private List<OrdersBean> ordersList;
    private CommonAdapter ordersAdapter;

    /**
     * Set by a type 0 event and consumed in onResume, so the reload waits until the screen is
     * resumed.
     */
    private boolean refreshFlag;

    private ClearEditText searchEdit;
    private TextView statisticsText;
    /**
     * 查询用的关键字
     */
    private String searchKeyword;

    /**
     * True while a search-started load is in flight. It is cleared in onOrdersLoaded and in
     * orderListCallback's override named b.
     */
    private boolean loadingMore;

    /**
     * The latest keyword typed while loadingMore was true, replayed once that load's page arrives.
     */
    private String pendingKeyword;


    @Override
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
        searchEdit = (ClearEditText) findViewById(R.id.edit_search);
        statisticsText = (TextView) findViewById(R.id.tv_statistics);
        statisticsText.setVisibility(View.VISIBLE);//显示统计

        searchEdit.setHint("姓名、手机号、订单编号");
        searchEdit.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {
            @Override
            public void onDebounce(String content) {
                a_2.a().a(this);
                searchKeyword = content;
                // The keyword is stored in both fields first. If no load is running,
                // pendingKeyword is dropped at once and a refresh starts; otherwise it waits for
                // onOrdersLoaded.
                pendingKeyword = content;
                if (!loadingMore) {
                    com.a.a.j.d.a("-->可进入--》");
                    pendingKeyword = null;
                    loadingMore = true;
                    onRefresh();
                } else {
                    com.a.a.j.d.a("-->正在加载--》");
                }
            }

        }));
    }

    @Override
    public void initData() {
        setTitleText("衣物钉码");

        ordersList = new ArrayList<>();
        //1、注册
        EventBus.getDefault().register(this);
        ordersAdapter = new CommonAdapter<OrdersBean>(this, ordersList, R.layout.item_list_common) {

            @Override
            public void convert(ViewHolder holder, final OrdersBean order) {

                int status = order.getStatus();

                OrderFormatter.formatStatus(status);
                holder.setVisibility(R.id.tv_type, View.GONE);
                holder.setBackgroundRes(R.id.tv_type, R.drawable.shape_getcode_btn_normal);


                holder.setText(R.id.tv_orderid, "订单编号：" + order.getOrderNo());
                order.getClothes();
                String contact = order.getContact();
                if (contact != null && contact.length() > 0) {
                    holder.setText(R.id.tv_phone, "手机：" + order.getPhone() + "（" + contact + "）");
                } else {
                    holder.setText(R.id.tv_phone, "手机：" + order.getPhone());
                }
                // getCreateTime() must be non-null for every order; its $date value is what gets
                // formatted.
                holder.setText(R.id.tv_img_type, "开单：" + DateUtils.formatDate(order.getCreateTime().get$date()));
                holder.setVisibility(R.id.tv_goods_counts, View.GONE);//衣服件数
                holder.setVisibility(R.id.tv_order_create, View.GONE);
                holder.setVisibility(R.id.tv_time, View.GONE);


                holder.setVisibility(R.id.tv_order_create, View.GONE);
                //加急
                if (order.isUrgent()) {
                    holder.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.urgent_tag, View.GONE);
                }
            }

        };
        emptyLayout.setAdapter(ordersAdapter);

        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CodeSendListActivity.this, OrderDeterMineActivity.class);
                // ordersList is the adapter's backing list, so position indexes it directly.
                // Request code 26 is matched in onActivityResult.
                intent.putExtra("orderId", ordersList.get(position).get_id().get$oid());
                startActivityForResult(intent, 26);
            }
        });


        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout.attach(CodeSendListActivity.this, refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the order screen reloads from page 1.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }


    @Override
    protected void onFirstLoad() {
        // The spinner is shown by hand because onRefresh is called directly here, not by a pull
        // gesture.
        refreshLayout.setRefreshing(true);
        onRefresh();

    }


    /**
     * One callback shared by every list request. Its synchronized methods serialize its handlers
     * on this object.
     */
    JsonCallback orderListCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void a(e<LzyResponse<OrderListBean>> response) {
            // pageIndex is still 1 only for the first response after onRefresh, because
            // onOrdersLoaded increments it after each page.
            if (pageIndex == 1) {
                ordersList.clear();
                emptyLayout.reset();
                ordersAdapter.notifyDataSetInvalidated();//对于ListView 需要清空
            }


            onOrdersLoaded(response.c().getData().getOrders());
        }

        @Override
        public synchronized void a() {
            super.a();
            // Stops the refresh spinner after the superclass handling.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public synchronized void b(e<LzyResponse<OrderListBean>> response) {
            super.b(response);
            // Clears the flag so that the next debounced search starts a refresh at once.
            loadingMore = false;
        }
    };

    /**
     * A null page is treated as empty. It still posts type 21 or 22 to tell whether rows came;
     * neither is type 0, so this class's onEvent ignores both.
     */
    private void onOrdersLoaded(List<OrdersBean> orders) {
        if (orders == null) orders = new ArrayList<>();
        com.a.a.j.d.a(" orders  " + orders.size());
        if (null != orders && orders.size() > 0) {
            EventBus.getDefault().post(new UpDataListEvent(21));//有数据
        } else {
            EventBus.getDefault().post(new UpDataListEvent(22));//无数据
        }
        // pageIndex is incremented before onLoadFinished, which therefore receives the next page
        // number. For example, after a first page of 20 rows it gets 2 and 20.
        pageIndex++;

        ordersList.addAll(orders);

        ordersAdapter.notifyDataSetChanged();

        int total = orders.size();
        emptyLayout.onLoadFinished(pageIndex, total);

        com.a.a.j.d.a("-->加载结束");
        // Cleared after every page. The follow-up refresh below sets it again, so a keyword
        // typed during that refresh waits in pendingKeyword.
        loadingMore = false;
        // For example, if the user types "li" during a load, then when the page arrives
        // searchKeyword becomes "li" and a new page-1 load with cpo=li starts.
        if (pendingKeyword != null) {//在加载的时候查询内容变了
            searchKeyword = pendingKeyword;
            pendingKeyword = null;
            loadingMore = true;
            onRefresh();
            com.a.a.j.d.a("-->在加载--》");
        }
    }


    @Override
    public void onLoadMore() {
        // Builds the query from the current fields. cpo is added only for a non-empty keyword, so
        // an empty search sends no keyword at all.
        c params = new c();
        // The same status value is sent by loadStatusCount, so the count line and the list share
        // one filter.
        int status = 3;
        if (searchKeyword != null && searchKeyword.length() > 0) {
            params.put("cpo", searchKeyword);
        }
        params.put("pageIndex", pageIndex);
        params.put("status", status);

        a_2.<LzyResponse<OrderListBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus").tag(this)
                .params(params)
                .execute(orderListCallback);
    }

    @Override
    protected void onDestroy() {//反注册
        /**
         * 2、 反注册：取消订阅事件
         */
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        //3、事件订阅者处理事件方法（最后一步)
        if (event.getType() == 0) {
            refreshFlag = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so several type 0 events before one resume cause a
        // single refresh.
        if (refreshFlag) {
            refreshFlag = false;
            refreshLayout.setRefreshing(true);//显示刷新圆圈
            onRefresh();
            com.a.a.j.d.a("刷新衣服钉码列表");
        }
    }

    @Override
    public synchronized void onRefresh() {
        // Resetting to 1 makes orderListCallback clear the old rows when the first page arrives.
        pageIndex = 1;
        onLoadMore();
        loadStatusCount();

        com.a.a.j.d.a("------>onRefresh");
    }

    /**
     * Shows the count of the first entry of the returned list. A null or empty list hides the
     * line.
     */
    private void loadStatusCount() {
        final int status = 3;
        a_2.<LzyResponse<StatusNumberBean>>b(ApiUrls.STATUS_COUNT)
                .tag(this)
                .params("status", status)
                .execute(new JsonCallback<LzyResponse<StatusNumberBean>>() {
                    @Override
                    public void a(e<LzyResponse<StatusNumberBean>> response) {
                        // Assumes the response data is non-null; only its list is checked for
                        // null.
                        StatusNumberBean statistic = response.c().data;
                        List<StatusNumberBean.ListBean> list = statistic.getList();
                        if (null != list && list.size() > 0) {
                            statisticsText.setVisibility(View.VISIBLE);
                            StatusNumberBean.ListBean listBean = list.get(0);
                            int count = listBean.getCount();
                            String trans = "" + count + "个订单待钉码。数据2分钟刷新一次";
                            statisticsText.setText(trans);
                        } else {
                            statisticsText.setVisibility(View.GONE);
                        }

                    }


                    @Override
                    public void b(e<LzyResponse<StatusNumberBean>> response) {
                        // Shows the server message with a close button. That button hands builder
                        // a callback that replaces the count text with a please-refresh message.
                        com.dialog.lemondialog.a_2.c("查询失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(final g builder, com.dialog.lemondialog.d which, b_2 extra) {
                                        builder.a(new g.a() {
                                            @Override
                                            public void a() {
                                                statisticsText.setText("查询失败,请刷新");
                                            }
                                        });

                                    }
                                })})
                                .a(CodeSendListActivity.this);

                    }
                });
    }


}
