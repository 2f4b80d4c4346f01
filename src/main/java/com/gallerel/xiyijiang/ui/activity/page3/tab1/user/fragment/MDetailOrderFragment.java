/*
 * Shows a member's recent orders four at a time and loads further pages as the user drags to the
 * bottom of the host activity's outer ScrollView. onRefresh resets the paging state and calls
 * onLoadMoreList, which posts the current pageIndex, adding historyPageIndex when the server
 * reported history. The shared jsonCallback clears the list on page 1, updates history paging from
 * the reply and appends through updateUi, which advances pageIndex. isLoading guards the
 * touch-triggered loads and is reset in onFinish. An UpDataListEvent of type 0 only sets a flag,
 * and the reload runs at the next onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.MemberOrderListActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoMoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MDetailOrderFragment extends BaseFragment
        implements AutoMoreListView.OnMoreListViewListener {

    private AutoMoreListView mAutoMoreListView;
    /**
     * Next page to request, starting at 1; updateUi advances it after each successful page and
     * onRefresh puts it back to 1.
     */
    private int pageIndex = 1;
    private List<OrdersBean> orderList;
    private CommonAdapter<OrdersBean> commonAdapter;
    private String statuss;
    /**
     * Set true when a request starts and false in the callback's onFinish.
     */
    private Boolean isLoading;
    /**
     * Set by a type-0 UpDataListEvent and consumed in onResume, so a change made on another screen
     * reloads the list once when this one comes back.
     */
    private boolean isEventBusList;
    private ScrollView mScrollview;

    public static MDetailOrderFragment getInstance(String useId) {
        MDetailOrderFragment frag = new MDetailOrderFragment();
        frag.userId = useId;
        Bundle args = new Bundle();
        args.putString("userId", useId);
        frag.setArguments(args);
        return frag;
    }

    private TextView mTvCountPrice;
    private LinearLayout ll_empty;
    private String userId;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_mdetail_order;
    }

    @Override
    public void initView(View view) {
        // The argument value replaces the field set in getInstance, so an instance the system
        // recreated still knows the member.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        // Registered here and unregistered in onDestroy; EventBus rejects registering the same
        // subscriber twice, so initView must run only once per instance.
        EventBus.getDefault().register(this);
        mTvCountPrice = (TextView) view.findViewById(R.id.tv_count_price);
        mTvCountPrice.setText("近期订单");
        // The ScrollView is looked up in the host activity's layout, not this fragment's, so the
        // host must contain a view with id scrollview.
        mScrollview = (ScrollView) getActivity().findViewById(R.id.scrollview);
        mAutoMoreListView = (AutoMoreListView) view.findViewById(R.id.lv_order);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        btn_history_order = (TextView) view.findViewById(R.id.btn_history_order);
        btn_history_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.setClass(getActivity(), MemberOrderListActivity.class);
                startActivity(intent);
            }
        });

        // Matches the pageSize of 4 sent in onLoadMoreList, so the two values must change
        // together.
        mAutoMoreListView.setPageSize(4);
        orderList = new ArrayList<>();
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_mdetail_order) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                // The payment tag stays hidden only when the pay flag is 1; otherwise a positive
                // on-account fee selects "已挂账" and anything else "未支付".
                if (item.getPayFlag() == 1) {
                    helper.setVisibility(R.id.tv_orderpay, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_orderpay, View.VISIBLE);

                    if (item.getOnAccountFee() > 0) {
                        helper.setText(R.id.tv_orderpay, "已挂账");
                    } else {
                        helper.setText(R.id.tv_orderpay, "未支付");
                    }
                }

                helper.setText(R.id.tv_stuts, OrderType.getStutsMode(item.getStatus()).name);
                helper.setText(R.id.tv_orderId, item.getOrderNo() + "");

                // The received time is shown when present; orders without one show their creation
                // time.
                if (item.getCReceivedTime() == null) {
                    helper.setText(R.id.tv_date, ToolsUtils.getData(item.getCreateTime().get$date()));
                } else {
                    helper.setText(R.id.tv_date, ToolsUtils.getData(item.getCReceivedTime().get$date()));
                }
                if (TextUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.clothNumLayout, View.GONE);
                } else {
                    helper.setVisibility(R.id.clothNumLayout, View.VISIBLE);
                    helper.setText(R.id.tv_number, item.getRecordClothesCount() + "件");
                }
                try {
                    helper.setText(R.id.tv_orderprice, AmountUtils.changeF2Y(item.getPrice()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mAutoMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrdersBean ordersBean = orderList.get(position);
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", ordersBean.get_id().get$oid());
                startActivity(intent);
            }
        });
        mAutoMoreListView.setAdapter(commonAdapter);
        mAutoMoreListView.setOnMoreListViewListener(this, null);
        mAutoMoreListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bottom is reached when the scroll offset plus the visible height covers the
                // child's measured height, for example 600 + 800 >= 1400.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int scrollY = mScrollview.getScrollY();
                    int height = mScrollview.getHeight();
                    int scrollViewMeasuredHeight = mScrollview.getChildAt(0).getMeasuredHeight();
                    // Reached the bottom of the outer scroll view: load the next page
                    if ((scrollY + height) >= scrollViewMeasuredHeight) {
                        if (!isLoading) {
                            Toast.makeText(getActivity(), "加载更多...", Toast.LENGTH_SHORT).show();
                            onLoadMoreList();
                        }
                    }
                }
                // Returning false leaves the touch event to the list's own handling.
                return false;
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        onRefresh();
    }

    /**
     * Returns the date one year before now, formatted as yyyy-MM-dd and also logged.
     */
    public String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -1);
        String format = sdf.format(calendar.getTime());
        OkLogger.i("format:" + format);
        return format;
    }

    @Override
    public void onLoadMoreList() {
        isLoading = true;
        // The status filter is a fixed comma-separated list of codes, sent unchanged with every
        // page.
        statuss = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,21,22,24,30,31";
        HttpParams httpParams = new HttpParams();
        httpParams.put("pageSize", 4);
        httpParams.put("pageIndex", pageIndex);
        httpParams.put("status", statuss);
        httpParams.put("userId", userId);

        httpParams.put("sortType", 1);
        // historyPageIndex is sent only after a reply said the results contain history, so the
        // first request of a refresh never carries it.
        if (containHistory) {
            httpParams.put("historyPageIndex", historyPageIndex);
        }
        OkLogger.i("---->userId" + userId);
        PostRequest request = OkGo.post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatusNew").tag(this);
        request.params(httpParams);
        request.execute(jsonCallback);
    }

    private boolean containHistory = false;
    private int historyPageIndex =1;

    /**
     * One callback instance serves every page request; pageIndex still holds the sent index when
     * onSuccess runs, because updateUi advances it only afterwards.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // On the first page the old rows are cleared before appending, so a refresh replaces
            // the list rather than extending it; the empty view shows only for an empty first
            // page.
            if (pageIndex == 1) {
                orderList.clear();
                commonAdapter.notifyDataSetChanged();
            }
            List<OrdersBean> orders = response.body().getData().getOrders();
            if (pageIndex == 1) {
                if (orders.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
            } else {
                ll_empty.setVisibility(View.GONE);
            }
            // While replies keep reporting history, historyPageIndex rises by one per reply (1, 2,
            // 3); a reply without history sets it back to 1.
            containHistory = response.body().getData().isContainHistory();
            if (!containHistory){
                historyPageIndex = 1;
            }else{
                historyPageIndex++;
            }
            updateUi(orders);
        }
        @Override
        public void onFinish() {
            super.onFinish();
            isLoading = false;
        }
    };

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only type 0 marks the list for reload; other types are ignored.
        if (upDataListEvent.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEventBusList) {
            isEventBusList = false;
            onRefresh();
        }
    }

    private final Object lock = new Object();

    public void onRefresh() {
        synchronized (lock) {
            // Cancelling by tag first keeps a pending reply from the old paging from being
            // delivered after the counters are reset.
            OkGo.getInstance().cancelTag(this);
            pageIndex = 1;
            containHistory = false;
            historyPageIndex =1;
            onLoadMoreList();
        }
    }

    TextView btn_history_order;

    private void updateUi(List<OrdersBean> ordersBeen) {
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        // Passes the advanced page index and the number of rows received to the list view's
        // loadMore.
        mAutoMoreListView.loadMore(pageIndex, ordersBeen.size());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
