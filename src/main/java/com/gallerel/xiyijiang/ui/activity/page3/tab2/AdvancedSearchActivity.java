/*
 * Searches orders by free text, status, pickup type and a date range, showing results page by
 * page. The drop-down menu has four headers. The first two report picks through onFilterDone, and
 * clicks the menu reports to its item-click listener open a date dialog whose choice goes to
 * startTime or endTime. The "查询" menu item resets paging and calls onLoadMoreList, which builds
 * the request from the search box and all stored filters. updateUi appends each page, and tapping
 * a row opens OrderDeterMineActivity with that order's id.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.popwin.dropmenu.DropMenuAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdvancedSearchActivity extends BaseActivity implements OnFilterDoneListener, MoreListView.OnMoreListViewListener {
    private EmptyLayout mListView;
    private DatePickerDialog datePickerDialog;
    private DropDownMenu dropDownMenu;
    /**
     * Position of the last clicked header. The date callback uses it: 2 sets the start time and 3
     * sets the end time.
     */
    private int tag;
    /**
     * Null until a date is picked; once set, a value stays in every later query.
     */
    private String startTime, endTime;
    private int pageIndex = 1;
    private CommonAdapter commonAdapter;
    private List<OrdersBean> orderList;
    private EditText mEditSearch;
    /**
     * Index picked in the first column; 0 means all statuses (see onLoadMoreList).
     */
    private int status;
    private int deliverType;

    @Override
    public void initUI() {
        setToolBarTitle("高级查询");
        mListView = (EmptyLayout) findViewById(R.id.mFilterContentView);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        // The dialog opens on today's date.
        Calendar c = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                dropDownMenu.close();
                // DatePicker months are zero-based, hence the +1. Month 0 and day 5 give "-01-05"
                // after the year.
                String time = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth);
                dropDownMenu.setPositionIndicatorText(tag, time);

                // The start is widened to the start of the day and the end to the end of the day,
                // so both picked days are fully covered.
                if (tag == 2) {
                    startTime = time + " 00:00:00";
                } else if (tag == 3) {
                    endTime = time + " 23:59:59";
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void dismiss() {
                dropDownMenu.close();
                super.dismiss();
            }
        };
    }

    @Override
    public void initData() {
        orderList = new ArrayList<>();
        initFilterDropDownView();

        commonAdapter = new CommonAdapter<OrdersBean>(AdvancedSearchActivity.this, orderList, R.layout.item_list_common) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setVisibility(R.id.tv_type, View.GONE);
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                item.getClothes();
                helper.setText(R.id.tv_phone, "用户手机: " + item.getPhone());

                // Status 1 shows the appointment date plus the end time; any other status shows
                // the creation date.
                if (item.getStatus() == 1) {
                    helper.setText(R.id.tv_img_type, "预约时间: " + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                } else {
                    helper.setText(R.id.tv_img_type, "开单: " + ToolsUtils.getData(item.getCreateTime().get$date()));
                }

                // The clothes-count line is hidden when the count is empty.
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + item.getRecordClothesCount() + "件");
                }

                helper.setVisibility(R.id.tv_order_create, View.GONE);
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks past the loaded orders, such as extra rows the list view adds.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(AdvancedSearchActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });
    }

    private void initFilterDropDownView() {
        String headers[] = {"订单状态", "取衣方式", "开始时间", "结束时间"};

        dropDownMenu.setMenuAdapter(new DropMenuAdapter(this, headers, this));
        dropDownMenu.setOnItemClickListener(new DropDownMenu.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, boolean open) {
                // Records which header was clicked before the dialog opens, so onDateSet knows
                // which time to fill.
                tag = position;
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_advanced_search;
    }

    @Override
    public void addMenu(Menu menu) {
        MenuItem item = menu.add("查询");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new query restarts at page 1 and clears both the data and the list view's
                // paging state before fetching.
                pageIndex = 1;
                orderList.clear();
                mListView.clearAll();
                onLoadMoreList();
                return false;
            }
        });
    }

    @Override
    public void onFilterDone(int position, int selectposition, String value) {
        dropDownMenu.setPositionIndicatorText(position, value);
        dropDownMenu.close();
        // selectposition is the index within that column's list; only columns 0 and 1 are stored
        // here.
        if (position == 0) {
            status = selectposition;//订单状态
        } else if (position == 1) {
            deliverType = selectposition;
        }
    }

    @Override
    public void onLoadMoreList() {
        String cpo = mEditSearch.getText().toString();
        PostRequest<LzyResponse<OrderListBean>> request = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry-shop.example/xyjacc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", pageIndex);
        // The search text is sent only when non-empty.
        if (cpo != null && cpo.length() > 0) {
            request.params("cpo", cpo);
        }
        // Index 0 sends the full comma list. Indices above 7 are shifted up by one, so 8 sends 9;
        // indices 1 to 7 are sent unchanged.
        if (status == 0) {
            request.params("status", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16");
        } else if (status > 7) {
            request.params("status", status + 1);
        } else {
            request.params("status", status);
        }

        // A pickup type of 0 leaves that filter out.
        if (deliverType != 0) {
            request.params("deliverType", deliverType);
        }

        if (startTime != null && startTime.length() > 0) {
            request.params("startTime", startTime);
        }
        if (endTime != null && endTime.length() > 0) {
            request.params("endTime", endTime);
        }
        // Each request gets its own callback, which hands the page to updateUi.
        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void onSuccess(final Response<LzyResponse<OrderListBean>> response) {
                updateUi(response.body().getData().getOrders());
            }
        });
    }

    /**
     * Appends the page, advances pageIndex, and passes the new index and the page size to
     * loadMore.
     */
    private void updateUi(List<OrdersBean> orders) {
        pageIndex++;
        orderList.addAll(orders);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, orders.size());
    }
}
