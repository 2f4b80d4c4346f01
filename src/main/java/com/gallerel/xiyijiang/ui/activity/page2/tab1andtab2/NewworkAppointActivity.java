/*
 * Shows a paged, searchable list of online-booking orders with status 1 or 2, fetched from the
 * server by POST. onRefresh resets to page 1 and clears the list, then onLoadMoreList fetches the
 * current pageIndex, and appendOrders adds the rows and advances the page. Each search keystroke
 * cancels requests tagged with this activity and refreshes with the new searchText. The count at
 * the top starts from the count intent extra and changes with EventBus events, while another event
 * type marks the list for reload on the next onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewworkAppointActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnMoreListViewListener {

    private EmptyLayout      orderListView;
    private CommonAdapter<OrdersBean> orderAdapter;
    private List<OrdersBean> orderList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request: onRefresh sets it to 1 and appendOrders increments it after each page
     * arrives.
     */
    private int pageIndex;

    private ClearEditText searchEdit;
    private TextView      countView;
    /**
     * Count shown in countView; it is seeded from the count extra and changed only by events 18
     * and 19, never by fetched data.
     */
    private int           orderCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_newwork_appoint;
    }

    @Override
    public void initUI() {
        setToolBarTitle("网约订单");
        searchEdit = (ClearEditText) findViewById(R.id.na_edit_search);
        countView = (TextView) findViewById(R.id.na_tv_number);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        orderListView = (EmptyLayout) findViewById(R.id.lv_order);
        searchEdit.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchChars) {
                // Cancels every OkGo request tagged with this activity, including a page load
                // still running, before the new search starts.
                OkGo.getInstance().cancelTag(NewworkAppointActivity.this);
                loadingMore = false;
                searchText = searchChars;
                // Both fields are set first. Any earlier load was cancelled above, so the pending
                // copy is dropped and a refresh starts now.
                pendingSearchText = searchChars;
                // 正在加载时只记下关键字，加载结束后再刷新
                if(!loadingMore) {
                    OkLogger.i("-->可进入--》");
                    pendingSearchText = null;
                    loadingMore = true;
                    onRefresh();
                }else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
    }

    @Override
    protected void loadData() {
        orderCount = getIntent().getIntExtra("count", 0);
        OkLogger.i("mCount  " + orderCount);
        refreshCountView();
        // Shows the spinner before the first fetch; onFinish hides it again whether the request
        // succeeds or fails.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        orderList = new ArrayList<>();
        orderAdapter = new CommonAdapter<OrdersBean>(NewworkAppointActivity.this, orderList, R.layout.item_reserve) {
            @Override
            public void convert(ViewHolder holder, OrdersBean item) {
                holder.setText(R.id.tv_type, "网约");
                holder.setBackground(R.id.tv_type, R.drawable.shape_getcode_btn_yellow_normal);
                String linkman = item.getContact();
                // The contact name is appended in brackets only when it is non-empty; for example,
                // a contact of Li gives 手机: <phone>(Li).
                if(linkman != null && linkman.length() > 0){
                    holder.setText(R.id.tv_phone, "手机: " + item.getPhone() + "(" + linkman + ")");
                }else{
                    holder.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }

                // Status 2 orders show the verify icon; the list request asks only for statuses 1
                // and 2.
                if (item.getStatus() == 2) {
                    holder.setVisibility(R.id.iv_verify, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_verify, View.GONE);
                }

                // Any failure here, such as a missing start or end time, shows the label without a time.
                try {
                    holder.setText(R.id.tv_date, "预约时间: " + DateUtils.formatStartTime(item.getOrderStartTime().get$date()) + DateUtils.formatEndTime(item.getOrderEndTime().get$date()));
                } catch (Exception ignored) {
                    holder.setText(R.id.tv_date, "预约时间: ");
                }
                holder.setText(R.id.tv_address, "揽件地址: " + item.getAddress());
                holder.setText(R.id.tv_orderNo, "订单编号: " + item.getOrderNo());
            }
        };
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks past the last order are ignored, for example position 10 when 10 orders
                // are loaded.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(NewworkAppointActivity.this, OrderDeterMineActivity.class);
                // The detail screen receives the $oid of the order's _id.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                intent.putExtra("payShow", 1);
                NewworkAppointActivity.this.startActivity(intent);
            }
        });

        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        orderListView.setOnMoreListViewListener(this, refreshLayout);
    }

    private void appendOrders(List<OrdersBean> list) {
        // Worked case: after a refresh pageIndex is 1. When page 1 arrives it becomes 2, so the
        // next load-more asks for page 2.
        pageIndex++;
        orderList.addAll(list);
        orderAdapter.notifyDataSetChanged();
        orderListView.loadMore(pageIndex, list.size());
        OkLogger.i("-->加载结束");
        loadingMore = false;
        // A search term saved as pending during a load becomes the active search, and a fresh
        // refresh starts from page 1.
        if(pendingSearchText != null){
            searchText = pendingSearchText;
            pendingSearchText = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    private String searchText;
    private String pendingSearchText;
    private boolean loadingMore;
    @Override
    public void onRefresh() {
        // Resets paging and empties both the backing list and the view before the first page is
        // fetched.
        pageIndex = 1;
        orderList.clear();
        orderListView.clearAll();
        orderAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
    }

    @Override
    public void onLoadMoreList() {
        PostRequest<LzyResponse<OrderListBean>> request = OkGo
                .<LzyResponse<OrderListBean>>post("https://api.laundry-app.example/appacc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", pageIndex)
                .params("status", "1,2")
                .params("sortType", 3);

        // The cpo filter is sent only for a non-empty search; null or empty text omits it.
        if (searchText != null && searchText.length() > 0) {
            request.params("cpo", searchText);
        }

        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                // The orders from the response body are appended as the next page.
                appendOrders(response.body().getData().getOrders());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
                // Re-enables pull-to-refresh after each request, whether it succeeded or failed.
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onError(Response<LzyResponse<OrderListBean>> response) {
                super.onError(response);
                // A failed load clears loadingMore here, because appendOrders, which normally
                // clears it, does not run.
                loadingMore = false;
                HttpErrorException errorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(NewworkAppointActivity.this, R.mipmap.img_error, "查询失败", errorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Confirming the dialog replaces the count text with a prompt to refresh;
                        // cancelling only closes the dialog.
                        countView.setText("查询失败,请刷新");

                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    @Override
    public void onDestroy() {
        // Balances the register call in initData, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Set by a type 0 event and consumed in onResume, so the reload waits until the screen
     * resumes.
     */
    private boolean needRefresh;

    @Subscribe
    public void onEvent(UpDataListEvent mUpDataListEvent) {
        if (mUpDataListEvent.getType() == 0) {
            needRefresh = true;
        }

        // Types 18 and 19 each step the count by one; any other type, apart from 0, changes
        // nothing.
        if (mUpDataListEvent.getType() == 18) {
            orderCount++;
            refreshCountView();
        }

        if (mUpDataListEvent.getType() == 19) {
            orderCount--;
            refreshCountView();
        }
    }

    private void refreshCountView() {
        // Only exactly zero hides the label; any other value, for example 3, shows 网约订单共计3个.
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
        // The flag is cleared first, so one event triggers one reload however many resumes follow.
        if (needRefresh) {
            needRefresh = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

}
